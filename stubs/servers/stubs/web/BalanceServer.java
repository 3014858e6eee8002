/*
 * Replacement for the prepaid balance web service (SOAP ConsultaSaldoTarjeta1 over HTTPS POST at
 * /VENTAPREPAGOTITULO/VentaPrepagoTitulo.svc). Each card's record is stubs/data/saldo/<TTP number>.xml;
 * the answer carries the record of the card whose number ends with tem:sNumeroTP, escaped inside
 * a:sResulXMLField, or an exception message when there is none.
 */
package stubs.web;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class BalanceServer extends StubServer {

    public static final int PORT = 50081;
    private static final String ACTION = "http://tempuri.org/IVentaPrepagoTitulo/ConsultaSaldoTarjeta1";

    public BalanceServer() {
        super(PORT, true);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/VENTAPREPAGOTITULO/VentaPrepagoTitulo.svc")
                || !soapAction(exchange).equals(ACTION)) {
            reply(exchange, 500, XML, Soap.fault("unknown operation"));
            return;
        }
        String request = body(exchange);
        String number = Soap.field(request, "sNumeroTP");
        String record = record(number);
        if (record == null) {
            String message = "en".equalsIgnoreCase(Soap.field(request, "sLenguaje"))
                    ? "There is no card with number " + number
                    : "No existe ninguna tarjeta con el número " + number;
            record = "<saldo><data show=\"true\" name=\"mensaje-excepcion\" value=\""
                    + Soap.escape(message).replace("\"", "&quot;") + "\"/></saldo>";
        }
        reply(exchange, 200, XML, Soap.envelope("<ConsultaSaldoTarjeta1Response xmlns=\"http://tempuri.org/\">"
                + "<ConsultaSaldoTarjeta1Result xmlns:a=\"http://schemas.datacontract.org/2004/07/VentaPrepago\">"
                + Soap.element("a:sResulXMLField", record) + "</ConsultaSaldoTarjeta1Result>"
                + "</ConsultaSaldoTarjeta1Response>"));
    }

    private static String record(String number) throws IOException {
        File[] cards = Records.file("saldo").listFiles();
        if (number == null || number.isEmpty() || cards == null) {
            return null;
        }
        for (File card : cards) {
            if (card.getName().endsWith(number + ".xml")) {
                return new String(Files.readAllBytes(card.toPath()), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
