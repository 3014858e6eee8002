/*
 * Holds one data element of a balance answer: display order, show, name, label, value and style
 * strings. compareTo looks only at order, so sorting a list of elements puts them in ascending
 * order and ignores every other field.
 */
package com.zenrilix.crtm.nfc.model;

import java.io.Serializable;

/**
 * One data element of a balance answer. Lists of them are sorted by order.
 */
public class Data implements Comparable<Data>, Serializable {

	private int order;
	private String show;
	private String name;
	private String label;
	private String value;
	private String style;

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getShow() {
		return show;
	}

	public void setShow(String show) {
		this.show = show;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	@Override
	public int compareTo(Data another) {
		// Integer.compare does not overflow where a subtraction would, for example with orders
		// Integer.MIN_VALUE and 1. Elements with equal order compare as 0, so their relative
		// position depends on the sort that is used.
		return Integer.compare(order, another.order);
	}
}
