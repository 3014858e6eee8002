/*
 * SAX handler that turns an XML answer into an SS_prepagoConsultaSaldo, reading data element
 * attributes rather than text. Three flags track whether parsing is inside datos-personalizacion,
 * perfil or a titulo. A data element inside one of these becomes a Data filed by addDataToSection,
 * while one outside all three is checked for an exception message. Each titulo becomes a
 * ContractNumber, which is kept only if it gathered data. At endDocument the info list and each
 * contract's list are sorted, and all results are set on the response.
 */
package com.zenrilix.crtm.nfc.ws;

import com.zenrilix.crtm.nfc.model.ContractNumber;
import com.zenrilix.crtm.nfc.model.Data;
import com.zenrilix.crtm.nfc.model.SS_prepagoConsultaSaldo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConsultaSaldoNewHandler extends DefaultHandler {

    /**
     * Tag names are compared case-sensitively against localName, while attribute names are
     * compared case-insensitively against qName.
     */
    public static String TAG_DATOSP = "datos-personalizacion";
    public static String TAG_PERFIL = "perfil";
    public static String TAG_TITULO = "titulo";
    public static String TAG_DATA = "data";

    public static String ATTRIBUTE_ORDER = "order";
    public static String ATTRIBUTE_SHOW = "show";
    public static String ATTRIBUTE_NAME = "name";
    public static String ATTRIBUTE_LABEL = "label";
    public static String ATTRIBUTE_VALUE = "value";
    public static String ATTRIBUTE_STYLE = "style";


    /**
     * These flags can be set together, because only perfil's start tag clears
     * datos-personalizacion. addDataToSection decides which one wins.
     */
    private Boolean isDatosPersonalizacion = false;
    private Boolean isPerfil = false;
    private Boolean isTitulos = false;

    /**
     * These hold the entry currently being filled. A new start tag replaces the reference, so
     * objects already added to lists stay intact.
     */
    ContractNumber contractNumber;
    Data data;


    SS_prepagoConsultaSaldo response = null;
    List<ContractNumber> listOfContractsInMain = new ArrayList<ContractNumber>();
    /**
     * This stays empty unless a matching exception element is found, and it is passed to the
     * response as it is.
     */
    String valueError = "";

    private List<Data> listOfDataInMasInfo = new ArrayList<Data>();

    public SS_prepagoConsultaSaldo getResponse() {
        return response;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        response = new SS_prepagoConsultaSaldo();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (localName.equals(TAG_DATOSP)) {
            isDatosPersonalizacion = true;
        }

        // Opening perfil also closes datos-personalizacion, as its own end tag does.
        if (localName.equals(TAG_PERFIL)) {
            isDatosPersonalizacion = false;
            isPerfil = true;
        }

        if (localName.equals(TAG_TITULO)) {
            // Data is added straight into this object's getListOfData(), so that call must return
            // a list.
            contractNumber = new ContractNumber();
            isTitulos = true;
        }

        // The check below calls equalsIgnoreCase on name and show, so both must be non-null after
        // the attributes are read.
        if (localName.equals(TAG_DATA) && (isDatosPersonalizacion || isPerfil || isTitulos)) {
            data = new Data();
            readDataAttributtes(attributes);

            // A TTPNumber entry is filed even when show is not true. Any other entry needs
            // show="true", in any case.
            if (data.getName().equalsIgnoreCase("TTPNumber") || data.getShow().equalsIgnoreCase("true")) {
                addDataToSection();
            }
        }

        // Data outside any section may carry the exception message
        if (localName.equals(TAG_DATA) && !isDatosPersonalizacion && !isPerfil && !isTitulos) {
            readDataMensajeException(attributes);
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (localName.equals(TAG_DATOSP)) {
            isDatosPersonalizacion = false;
        }

        if (localName.equals(TAG_PERFIL)) {
            isPerfil = false;
        }

        if (localName.equals(TAG_TITULO)) {
            // A titulo that gathered no filed data is left out of the contract list.
            if (contractNumber.getListOfData().size() > 0) {
                listOfContractsInMain.add(contractNumber);
            }
            isTitulos = false;
        }
    }

    @Override
    public void endDocument() throws SAXException {
        // Each list is sorted in place using Data's own compareTo.
        Collections.sort(listOfDataInMasInfo);
        for (ContractNumber contractNumber : listOfContractsInMain) {
            Collections.sort(contractNumber.getListOfData());
        }

        response.setListOfDataForMasInfo(listOfDataInMasInfo);
        response.setContracts(listOfContractsInMain);
        response.setMessageError(valueError);
        super.endDocument();
    }

    /**
     * The first flag that is set picks the target, checked in the order datos-personalizacion,
     * perfil, titulo. In datos-personalizacion, a name equal to TTPNumber (any case) sets the
     * response's TTPNumber instead of being listed, and names containing "TTPNumber (" are
     * dropped. Perfil data joins the same info list, and titulo data goes to the current contract.
     */
    private void addDataToSection() {
        if (isDatosPersonalizacion) {
            if (data.getName().equalsIgnoreCase("TTPNumber")) {
                response.setTTPNumber(data.getValue());
            } else {
                if (!data.getName().contains("TTPNumber (")) {
                    listOfDataInMasInfo.add(data);
                }

            }

        } else if (isPerfil) {
            listOfDataInMasInfo.add(data);
        } else if (isTitulos) {
            contractNumber.getListOfData().add(data);
        }
    }

    private void readDataMensajeException(Attributes attributes) {
        int attCount = attributes.getLength();

        boolean isNameMensajeExcepcion = false;
        boolean isShowTrue = false;
        String value = null;

        // value is taken only if the element also has show="true" and name="mensaje-excepcion",
        // in any order. If more than one element matches, the last one wins.
        for (int i = 0; i < attCount; i++) {

            String attName = attributes.getQName(i);
            String attValue = attributes.getValue(i);

            if (attName.equalsIgnoreCase(ATTRIBUTE_SHOW)) {
                if (attValue.equalsIgnoreCase("true")) {
                    isShowTrue = true;
                }
            }

            if (attName.equalsIgnoreCase(ATTRIBUTE_NAME)) {
                if (attValue.equalsIgnoreCase("mensaje-excepcion")) {
                    isNameMensajeExcepcion = true;
                }
            }

            if (attName.equalsIgnoreCase(ATTRIBUTE_VALUE)) {
                value = attValue;
            }
        }

        // A matching element with no value attribute leaves valueError unchanged.
        if (isNameMensajeExcepcion && isShowTrue && value != null) {
            valueError = value;
        }
    }

    /**
     * Attributes fill the current Data, and any unknown attribute names are ignored.
     */
    private void readDataAttributtes(Attributes attributes) {
        int attCount = attributes.getLength();

        for (int i = 0; i < attCount; i++) {

            String attName = attributes.getQName(i);
            String attValue = attributes.getValue(i);

            if (attName.equalsIgnoreCase(ATTRIBUTE_ORDER)) {
                // A non-numeric order throws NumberFormatException, which ends the parse.
                data.setOrder(Integer.parseInt(attValue));
            }
            if (attName.equalsIgnoreCase(ATTRIBUTE_SHOW)) {
                data.setShow(attValue);
            }
            if (attName.equalsIgnoreCase(ATTRIBUTE_NAME)) {
                data.setName(attValue);
            }
            if (attName.equalsIgnoreCase(ATTRIBUTE_LABEL)) {
                data.setLabel(attValue);
            }
            if (attName.equalsIgnoreCase(ATTRIBUTE_VALUE)) {
                data.setValue(attValue);
            }
            if (attName.equalsIgnoreCase(ATTRIBUTE_STYLE)) {
                data.setStyle(attValue);
            }
        }
    }

}
