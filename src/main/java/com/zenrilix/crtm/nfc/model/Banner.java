/*
 * Holds a banner's URL, type, publish date, visible time and link. It has custom Java
 * serialization of three of those fields and a toString built by reflection.
 */
package com.zenrilix.crtm.nfc.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;

public class Banner {
	private String url;
	private String type;
	private String publishDate;
	private String visibleTime;
	private String link;

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
	/**
	 * Writes only url, type and publishDate, in this order, and readObject reads them in the same
	 * order, so visibleTime and link come back null. writeUTF does not accept null, so these three
	 * must be set first.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.writeUTF(url);
		oos.writeUTF(type);
		oos.writeUTF(publishDate);
	}
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		url = ois.readUTF();
		type = ois.readUTF();
		publishDate = ois.readUTF();
	}
	public String getVisibleTime() {
		return visibleTime;
	}
	public void setVisibleTime(String visibleTime) {
		this.visibleTime = visibleTime;
	}
	/**
	 * Lists every declared field as "name: value" on its own line, in the order getDeclaredFields
	 * returns, which the platform does not fix. A null prints as null, and a failed read adds an
	 * error line instead of throwing.
	 */
	@Override
	public String toString(){
		String field = "";
		Class<? extends Banner> c = this.getClass();
		Field[] fields = c.getDeclaredFields();
	    for(Field Field:fields){
	        Field.setAccessible(true);
	        try {
	        	Object value = Field.get(this);
        		if (value!=null) {	
        			field += Field.getName() + ": " + value +"\n";
        		} else {
        			field += Field.getName() + ": null\n";
        		}
	        } catch (IllegalArgumentException e) {
	        	field += Field.getName() + ": error getting value (" + e.getMessage()+ ")\n";
	        	e.printStackTrace();
			} catch (IllegalAccessException e) {
				field += Field.getName() + ": error getting value (" + e.getMessage()+ ")\n";
	        	e.printStackTrace();
			}
	    }
		return field;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	
}
