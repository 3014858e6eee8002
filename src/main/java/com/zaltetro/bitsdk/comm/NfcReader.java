package com.zaltetro.bitsdk.comm;

import android.content.Intent;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Parcelable;

import com.zaltetro.bitsdk.codec.Hex;
import com.zaltetro.bitsdk.core.operation.Operation;
import com.zaltetro.bitsdk.log.Logger;

import java.io.IOException;
import java.util.HashMap;

/**
 * Module responsible for managing the card NFC reading.
 */
public class NfcReader {

    //NFC Objects
    private Intent intent;
    private Parcelable tag = null;
    private IsoDep isoDep;

    //Current operation that reader should manage
    private Operation operation;

    /**
     * @param intent    current NFC intent from Activity
     * @param operation current operation that reader should manage
     */
    public NfcReader(Intent intent, Operation operation) {
        this.intent = intent;
        this.operation = operation;
    }

    /**
     * Send a NFC command to intent tag and return its response
     *
     * @param command plain text in hexadecimal that contains the command to send
     * @return plain text in hexadecimal that contains the response
     */
    private String exchangeApdu(String command) {
        // Returns null when the tag is not connected or transceive fails. readCard treats null as
        // the end of the exchange.
        byte[] response = null;
        byte[] commandBytes = Hex.toBytes(command);
        String responseStr = null;

        if (!isoDep.isConnected()) {
            Logger.debug("Desconectado del NFC");
        } else {
            try {
                response = isoDep.transceive(commandBytes);
            } catch (IOException e) {
                Logger.error("Error enviando comando a la tarjeta: " + e);
            }

            if (response != null) {
                responseStr = Hex.toHex(response);
            }
        }

        return responseStr;
    }

    /**
     * Close the current NFC connection. This should be called ALWAYS to avoid further errors.
     */
    private void closeConnection() {
        Logger.info("Terminando la lectura NFC");
        try {
            isoDep.close();
            Logger.info("Cerrada la conexi\u00f3n NFC");
        } catch (IOException e) {
            Logger.error("Error cerrando la conexi\u00f3n NFC " + e);
        }
    }


    /**
     * Read a card tag.
     *
     * @param hs key/value set of instructions for current card
     * @return updated key/value set with the latest instructions to send to server
     */
    public HashMap<String, String> readCard(HashMap<String, String> hs) {
        String responseStr = null;
        RemoteClient remoteClient;
        // IsoDep.get returns null for a tag without ISO-DEP support, which is not read.
        this.tag = intent.getParcelableExtra("android.nfc.extra.TAG");
        this.isoDep = IsoDep.get((Tag) this.tag);
        if (this.isoDep == null) {
            return null;
        }

        remoteClient = new RemoteClient();
        try {
            isoDep.connect();
            Logger.info("Se ha conectado con la tarjeta");
            if (isoDep.isConnected()) {

                // While the server answers STATUS "AF", send its CMD to the card and forward the
                // card's reply. A null map or a reply without STATUS from the server ends the loop.
                while (hs != null && "AF".equals(hs.get("STATUS"))) {
                    responseStr = exchangeApdu(hs.get("CMD"));

                    if (responseStr != null) {
                        hs = remoteClient.sendResponse(this.operation, responseStr);
                    } else {
                        // Marking "FF" ends the loop after a failed card exchange and is what the
                        // caller receives.
                        hs.put("STATUS", "FF");
                    }
                }
            }

        } catch (IOException e) {
            Logger.error("Error conectando con la tarjeta: " + e.getMessage());
        } finally {
            //ALWAYS close the connection to prevent further errors
            closeConnection();
        }

        return hs;
    }

}
