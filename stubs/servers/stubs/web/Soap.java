/*
 * Small helpers of the SOAP replacements: a field of the request, escaping, the envelope.
 */
package stubs.web;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Soap {

    private Soap() {
    }

    /** The text of the first element of that local name in the request, whatever its prefix; null if absent. */
    static String field(String request, String localName) {
        Matcher m = Pattern.compile("<(?:[\\w-]+:)?" + localName + ">([^<]*)</(?:[\\w-]+:)?" + localName + ">")
                .matcher(request);
        return m.find() ? m.group(1).trim() : null;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String element(String name, String value) {
        return "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    static String envelope(String body) {
        return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + body
                + "</s:Body></s:Envelope>";
    }

    static String fault(String reason) {
        return envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>" + escape(reason)
                + "</faultstring></s:Fault>");
    }
}
