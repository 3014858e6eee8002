/*
 * Serializable record of a previously used card: its name, number, zones, type, last-use time and
 * list position. Instances sort most recently used first, and toString dumps every declared field
 * by reflection.
 */
package com.zenrilix.crtm.nfc.model;

import java.io.Serializable;
import java.lang.reflect.Field;

public class TarjetaHistorial implements Comparable<TarjetaHistorial>, Serializable {
	
	private static final long serialVersionUID = 1L;
	public static final String KEY = "TarjetaHistorial";
	
	private String nombre;
	private String numeroTarjeta;
	private String zonas;
	private String tipo;
	private long ultimoUso;
	private int position;
	
	public TarjetaHistorial() {
		super();
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getNumeroTarjeta() {
		return numeroTarjeta;
	}

	public void setNumeroTarjeta(String numeroTarjeta) {
		this.numeroTarjeta = numeroTarjeta;
	}

	public String getZonas() {
		return zonas;
	}

	public void setZonas(String zonas) {
		this.zonas = zonas;
	}
	
	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public long getUltimoUso() {
		return ultimoUso;
	}

	public void setUltimoUso(long ultimoUso) {
		this.ultimoUso = ultimoUso;
	}


	/**
	 * getDeclaredFields also returns the static serialVersionUID and KEY, so they appear in the
	 * output alongside the instance fields. Primitives are boxed, so they never print as null.
	 */
	@Override
	public String toString(){
		String field = "";
		Class<? extends TarjetaHistorial> c = this.getClass();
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

	/*
	 * Se comprueba el último uso,
	 * si su último uso es mayor a otro, se ordena antes
	 */
	@Override
	public int compareTo(TarjetaHistorial another) {
		// With ultimoUso 200 against 100, Long.compare(100, 200) is -1, so the card with 200 comes
		// first; equal times compare as 0.
		return Long.compare(another.getUltimoUso(), this.getUltimoUso());
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
