/*
 * Holds a card's number, its contracts, extra Data entries and an error message from a balance
 * query. It also has static helpers that style TextViews and that check or reformat yyyy-MM-dd
 * dates. The style and color names are public mutable statics that setStyleForTextView reads.
 */
package com.zenrilix.crtm.nfc.model;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SS_prepagoConsultaSaldo implements Serializable {
	
	private String TTPNumber = "";
	private List<ContractNumber> Contracts = new ArrayList<ContractNumber>();
	private List<Data> listOfDataForMasInfo = new ArrayList<Data>();
	private String messageError; 
	
	//Stiles
	public static String STYLE_TARJETA = "tarjeta";
	public static String STYLE_DATOS = "datos";
	public static String STYLE_TITULO = "titulo";
	public static String STYLE_FECHA = "fecha-rojo";
	//Colors
	public static String BLACK_COLOR = "#222222";
	public static String RED_COLOR = "#FFE20A16";
	
	/**
	 * With format true, the trimmed number is split into four 3-character groups and the
	 * remainder, e.g. 123456789012345 becomes 123 456 789 012 345. Fewer than 12 characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public String getTTPNumber(boolean format) {
		if(!format){
			return this.TTPNumber.trim();
		} else {
			String ttp = TTPNumber.trim();
			String ttp1 = ttp.substring(0, 3);
			String ttp2 = ttp.substring(3, 6);
			String ttp3 = ttp.substring(6, 9);
			String ttp4 = ttp.substring(9, 12);
			String ttp5 = ttp.substring(12, ttp.length());
			return ttp1 + " " + ttp2 + " " + ttp3 + " " + ttp4 + " " + ttp5;
		}			
	}

	public void setTTPNumber(String tTPNumber) {
		TTPNumber = tTPNumber;
	}
	
	public List<ContractNumber> getContracts() {
		return Contracts;
	}

	public void setContracts(List<ContractNumber> contracts) {
		Contracts = contracts;
	}

	public void setListOfDataForMasInfo(List<Data> listOfDataForMasInfo) {
		this.listOfDataForMasInfo = listOfDataForMasInfo;
	}

	public List<Data> getListOfDataForMasInfo() {
		return listOfDataForMasInfo;
	}
	
	/**
	 * Matches style case-insensitively: tarjeta and datos use the black value, titulo and
	 * fecha-rojo the red one, and tarjeta and titulo also make the existing typeface bold. Any
	 * other style leaves the view unchanged, and a null style throws.
	 */
	public static void setStyleForTextView(String style, TextView tv){
		if (style.equalsIgnoreCase(SS_prepagoConsultaSaldo.STYLE_TARJETA)){
			tv.setTextColor(Color.parseColor(SS_prepagoConsultaSaldo.BLACK_COLOR));
			tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
		}else{
			if (style.equalsIgnoreCase(SS_prepagoConsultaSaldo.STYLE_DATOS)){
				tv.setTextColor(Color.parseColor(SS_prepagoConsultaSaldo.BLACK_COLOR));
			}else{
				if (style.equalsIgnoreCase(SS_prepagoConsultaSaldo.STYLE_TITULO)){
					tv.setTextColor(Color.parseColor(SS_prepagoConsultaSaldo.RED_COLOR));
					tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
				}else{
					if (style.equalsIgnoreCase(SS_prepagoConsultaSaldo.STYLE_FECHA)){
						tv.setTextColor(Color.parseColor(SS_prepagoConsultaSaldo.RED_COLOR));
					}
				}
			}
		}
	}
	
	public static Boolean isDate(String date){
		if(date==null){
			return false;
		}
		// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
		// over; only a ParseException yields false.
		SimpleDateFormat sdfrmt = new SimpleDateFormat("yyyy-MM-dd");
	    sdfrmt.setLenient(false);
	    /* Create Date object
	     * parse the string into date 
	     */
	    try{
	        Date javaDate = sdfrmt.parse(date); 
	        System.out.println(javaDate);
	    }
	    /* Date format is invalid */
	    catch (ParseException e){
	        e.printStackTrace();
	        return false;
	    }
	    return true;
	}
	
	public static String getFechaInCorrectFormat(String fecha, boolean isInformacionCompleta){
		if(isInformacionCompleta){
			return fecha;
		}else{
			// Unlike isDate this parser is lenient. A yyyy-MM-dd input becomes dd-MM-yyyy, and on
			// a ParseException the input is returned unchanged.
			SimpleDateFormat sdfrmt = new SimpleDateFormat("yyyy-MM-dd");
			Date fechaInDate;
			try {
				fechaInDate = sdfrmt.parse(fecha);
				SimpleDateFormat sdfrmt2 = new SimpleDateFormat("dd-MM-yyyy");
				fecha = sdfrmt2.format(fechaInDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}	
			return fecha;
		}	
	}

	public String getMessageError() {
		return messageError;
	}

	public void setMessageError(String messageError) {
		this.messageError = messageError;
	}
}
