/*
 * Reads a transport card over NFC and fetches its balance, then turns the returned key-value map
 * into a Tarjeta with its profiles and titles. The caller sets the intent, the listener and an
 * optional sale point, then executes the task. doInBackground reads the card and queries the
 * balance off the UI thread. onPostExecute hands the card, or null, to the listener together with
 * any collected Settings messages. The parsing helpers read the sdk field that doInBackground
 * assigns, so they only work once it has started.
 */
package com.zaltetro.bitsdk.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.zaltetro.bitsdk.R;
import com.zaltetro.bitsdk.ZaltetroBITSDK;
import com.zaltetro.bitsdk.comm.NfcReader;
import com.zaltetro.bitsdk.comm.RemoteClient;
import com.zaltetro.bitsdk.core.Severity;
import com.zaltetro.bitsdk.core.operation.Operation;
import com.zaltetro.bitsdk.dao.Perfil;
import com.zaltetro.bitsdk.dao.Settings;
import com.zaltetro.bitsdk.dao.Tarjeta;
import com.zaltetro.bitsdk.dao.Titulo;
import com.zaltetro.bitsdk.log.Logger;
import com.zaltetro.bitsdk.task.listener.IConsultaSaldoListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ConsultaSaldoTask extends AsyncTask<Void, Void, Tarjeta> {

	/**
	 * Assigned at the start of doInBackground; parseTarjeta and fillTarjeta take their date
	 * pattern from it.
	 */
	private ZaltetroBITSDK sdk;
	private Intent intent;
	private IConsultaSaldoListener listener;
	private String salePoint;
	/**
	 * Created fresh in doInBackground on each run and handed to the listener in onPostExecute.
	 */
	private List<Settings> messages;

	@Override
	protected Tarjeta doInBackground(Void... params) {
		Tarjeta tarjeta = null;
		
		sdk = ZaltetroBITSDK.getInstance();
		messages = new ArrayList<Settings>();
		
		Context ctx = sdk.getContext();
		
		// Problems are only recorded in messages, and the listener receives them with the result. The
		// card read below runs only when there is a card intent to read.
		if (!sdk.isInitialized()) {
			Settings message = new Settings(Severity.RUNTIME_ERROR.name(), ctx.getString(R.string.sdk_err), ctx.getString(R.string.sdk_err_not_init));			
			messages.add(message);
		}
		
		if (intent == null) {			
			Settings message = new Settings(Severity.RUNTIME_ERROR.name(), ctx.getString(R.string.sdk_err), ctx.getString(R.string.sdk_err_intent));
			messages.add(message);
		}
		
		// Clears the static session cookie, which every RemoteClient instance shares, before this
		// query's client is built.
		RemoteClient.sessionCookie = null;
		RemoteClient remoteClient = new RemoteClient();
		
		// Without a sale point the client keeps whatever value it had by default.
		if (salePoint != null) { 
			remoteClient.setTdSalePoint(salePoint);	
		}
		
		NfcReader reader = new NfcReader(intent, Operation.LECTURA);	
		// With no intent the card is not read, readCard stays null, and the task returns null with
		// the intent error already in messages; otherwise the reader is given the client's fetched
		// command.
		HashMap<String, String> readCard = intent == null ? null : reader.readCard(remoteClient.fetchCommand());
		
		// Only a map whose STATUS is exactly "00" leads to the balance request; any other status,
		// or none at all, returns null without adding a message.
		if (readCard != null && readCard.containsKey("STATUS") && readCard.get("STATUS").equals("00")) {
			HashMap<String, String> balance = remoteClient.getBalance();
			
			// A missing balance or a malformed date discards the whole card. The listener then
			// receives null, and the error is only logged.
			try {
				tarjeta = balance == null ? null : parseTarjeta(balance);
			} catch (ParseException e) {
				Logger.error("Error: " + e.getMessage());
			}
		}
		
		return tarjeta;
	}

	private Tarjeta parseTarjeta(HashMap<String, String> balance) throws ParseException {
		Tarjeta tarjeta = new Tarjeta();
		
		fillTarjeta(tarjeta, balance);
		
		// Perfiles
		int keyIdx = 1;
		List<Perfil> perfiles = new ArrayList<Perfil>();
		
		// Profiles are numbered from 1 and read until the first missing name key: with P1N, P2N
		// and P4N present, only two profiles are built and P4 is ignored. Each date uses the SDK
		// pattern with English month and day names, and one unparsable value throws ParseException
		// out of the whole parse.
		while (balance.containsKey("P" + keyIdx + "N")) {
			Perfil perfil = new Perfil();
			perfil.setNombre(balance.get("P" + keyIdx + "N"));
			
			if (balance.containsKey("P" + keyIdx + "FI")) {
				perfil.setFechaValidezInicio(new SimpleDateFormat(sdk.getDateFormat(), Locale.ENGLISH).parse(balance.get("P" + keyIdx + "FI")));
			}
			
			if (balance.containsKey("P" + keyIdx + "FF")) {
				perfil.setFechaValidezFinal(new SimpleDateFormat(sdk.getDateFormat(), Locale.ENGLISH).parse(balance.get("P" + keyIdx + "FF")));
			}
						
			perfiles.add(perfil);
			
			keyIdx++;
		}

		// Titulos
		List<Titulo> titulos = new ArrayList<Titulo>();
		keyIdx = 1;
		
		// Titles use the same numbering and stop at the first absent TnN key. The profile is read
		// with a plain get, so it is null when TnP is missing; the other fields stay unset when
		// their key is absent.
		while (balance.containsKey("T" + keyIdx + "N")) {
			Titulo titulo = new Titulo();
			
			titulo.setNombreTitulo(balance.get("T" + keyIdx + "N"));
			titulo.setPerfilTitulo(balance.get("T" + keyIdx + "P"));
			
			if (balance.containsKey("T" + keyIdx + "ID")) {
				titulo.setIdTitulo(balance.get("T" + keyIdx + "ID"));
			}
			
			if (balance.containsKey("T" + keyIdx + "VC")) {
				titulo.setViajesDisponibles(balance.get("T" + keyIdx + "VC"));
			}
						
			if (balance.containsKey("T" + keyIdx + "VCFI")) {
				titulo.setFechaInicioCarga(new SimpleDateFormat(sdk.getDateFormat(), Locale.ENGLISH).parse(balance.get("T" + keyIdx + "VCFI")));
			}
			
			if (balance.containsKey("T" + keyIdx + "VCFF")) {
				titulo.setFechaFinCarga(new SimpleDateFormat(sdk.getDateFormat(), Locale.ENGLISH).parse(balance.get("T" + keyIdx + "VCFF")));
			}
			
			if (balance.containsKey("T" + keyIdx + "CFPU")) {
				titulo.setFechaPrimerUsoCarga(new SimpleDateFormat(sdk.getDateFormat(), Locale.ENGLISH).parse(balance.get("T" + keyIdx + "CFPU")));				
			}
			
			if (balance.containsKey("T" + keyIdx + "CFPV")) {
				titulo.setFechaTopeValidacionCarga(new SimpleDateFormat(sdk.getDateFormat(), Locale.ENGLISH).parse(balance.get("T" + keyIdx + "CFPV")));				
			}
						
			// Recarga
			
			if (balance.containsKey("T" + keyIdx + "VRFI")) {
				titulo.setFechaInicioRecarga(new SimpleDateFormat(sdk.getDateFormat(), Locale.ENGLISH).parse(balance.get("T" + keyIdx + "VRFI")));
			}
			
			if (balance.containsKey("T" + keyIdx + "VRFF")) {
				titulo.setFechaFinRecarga(new SimpleDateFormat(sdk.getDateFormat(), Locale.ENGLISH).parse(balance.get("T" + keyIdx + "VRFF")));
			}
			
			if (balance.containsKey("T" + keyIdx + "RFPU")) {
				titulo.setFechaPrimerUsoRecarga(new SimpleDateFormat(sdk.getDateFormat(), Locale.ENGLISH).parse(balance.get("T" + keyIdx + "RFPU")));				
			}
			
			if (balance.containsKey("T" + keyIdx + "RFPV")) {
				titulo.setFechaTopeValidacionRecarga(new SimpleDateFormat(sdk.getDateFormat(), Locale.ENGLISH).parse(balance.get("T" + keyIdx + "RFPV")));				
			}
			
			titulos.add(titulo);
			
			// These savings and warning keys carry no title index, so every title in the loop
			// receives the same values from T1Ahorro, T1AhorroCO2 and the warning keys.
			if (balance.containsKey("T1Ahorro")) {
				titulo.setAhorro(Float.parseFloat(balance.get("T1Ahorro")));
			}
			
			if (balance.containsKey("T1AhorroCO2")) {
				titulo.setAhorroCO2(Float.parseFloat(balance.get("T1AhorroCO2")));
			}
			
			if (balance.containsKey("NumWarningMsg")) {
				// The count drives the loop: a NumWarningMsg of 2 adds WarningMsg_0 and
				// WarningMsg_1, and a missing message key adds null.
				titulo.setNumWarnings(Integer.parseInt(balance.get("NumWarningMsg")));
				
				for (int idxWarn = 0; idxWarn < titulo.getNumWarnings(); idxWarn++) {
					titulo.getWarningMessages().add(balance.get("WarningMsg_" + idxWarn));
				}				
			}
			
			keyIdx++;
		}

		tarjeta.setPerfiles(perfiles);
		tarjeta.setTitulos(titulos);
		
		return tarjeta;
	}

	/**
	 * Copies the identity fields straight from the map, and an absent key leaves its field null
	 * because HashMap.get returns null. The three dates are parsed only when present, with the
	 * same pattern and locale as the profile dates.
	 */
	private void fillTarjeta(Tarjeta tarjeta, HashMap<String, String> balance) throws ParseException {
		tarjeta.setEmisor(balance.get("EMI"));
		tarjeta.setFabricante(balance.get("FAB"));
		tarjeta.setPrepersonalizador(balance.get("PRE"));
		tarjeta.setPersonalizador(balance.get("PER"));
		tarjeta.setCardNumber(balance.get("CRN"));
		tarjeta.setNumChip(balance.get("NUM"));
		tarjeta.setLote(balance.get("LOTE"));
		tarjeta.setNumSerieLote(balance.get("SNLOTE"));
		
		if (balance.containsKey("NOW")) {
			tarjeta.setNow(new SimpleDateFormat(sdk.getDateFormat(), Locale.ENGLISH).parse(balance.get("NOW")));
		}
		
		if (balance.containsKey("FIV")) {
			tarjeta.setFechaInicioValidez(new SimpleDateFormat(sdk.getDateFormat(), Locale.ENGLISH).parse(balance.get("FIV")));
		}
		
		if (balance.containsKey("FFV")) {
			tarjeta.setFechaFinalValidez(new SimpleDateFormat(sdk.getDateFormat(), Locale.ENGLISH).parse(balance.get("FFV")));
		}
	}
	
	@Override
	protected void onPostExecute(Tarjeta result) {
		// Runs on the UI thread and uses the listener without a check, so setListener must be
		// called before execute. The result is null after any failed step, and messages may be
		// empty even then.
		listener.finalizeConsultaSaldo(result, messages);
	}

	/**
	 * The three setters only store values; they must be called before execute because
	 * doInBackground reads the fields.
	 */
	public void setIntentNFC(Intent intent) {
		this.intent = intent; 
	}

	public void setListener(IConsultaSaldoListener listener) {
		this.listener = listener;
	}

	public void setTdSalePoint(String value) {
		this.salePoint = value;
	}

}
