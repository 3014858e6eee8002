/*
 * Replacement for the transit information web service (SOAP over HTTP POST at
 * /WSMultimodalInformation/MultimodalInformation.svc, dispatched on SOAPAction) and for the image
 * files its answers link to (GET /images/...). Records come from stubs/data.
 */
package stubs.web;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class InformationServer extends StubServer {

    public static final int PORT = 8080;
    static final String BASE = "http://www.transit-info.example:" + PORT;
    private static final String ACTION = "GEIS.MultimodalInfoWebService/MultimodalInformation/";
    /** The secret the app shares with the service: connection keys are the issued key under it. */
    private static final String SHARED_SECRET = "PRIVATE_KEY_PLACEHOLDER_32BYTES!";

    private final Set<String> issuedKeys = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    public InformationServer() {
        super(PORT);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/images/")) {
            File image = Records.file(path.substring(1));
            if (!image.isFile()) {
                reply(exchange, 404, "text/plain", "not found");
                return;
            }
            reply(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
            return;
        }
        if (!path.equals("/WSMultimodalInformation/MultimodalInformation.svc")) {
            reply(exchange, 404, "text/plain", "not found");
            return;
        }
        String action = soapAction(exchange);
        String request = body(exchange);
        String answer;
        if (action.equals(ACTION + "GetPublicKey")) {
            answer = publicKey();
        } else if (action.equals(ACTION + "GetBanner")) {
            answer = banners(Soap.field(request, "banner"), Soap.field(request, "app"));
        } else if (action.equals(ACTION + "GetSponsors")) {
            answer = sponsors();
        } else if (action.equals(ACTION + "GetPois")) {
            answer = pois(Soap.field(request, "sponsor"));
        } else if (action.equals(ACTION + "GetOffices")) {
            if (!knownConnectionKey(Soap.field(request, "connectionKey"))) {
                reply(exchange, 500, XML, Soap.fault("a valid connectionKey is required"));
                return;
            }
            answer = offices(Soap.field(request, "type"));
        } else {
            reply(exchange, 500, XML, Soap.fault("unknown action " + action));
            return;
        }
        reply(exchange, 200, XML, Soap.envelope(answer));
    }

    private String publicKey() {
        StringBuilder key = new StringBuilder();
        String digits = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        for (int i = 0; i < 24; i++) {
            key.append(digits.charAt(random.nextInt(digits.length())));
        }
        issuedKeys.add(key.toString());
        return "<GetPublicKeyResponse xmlns=\"GEIS.MultimodalInfoWebService\"><PublicKeyResponse>"
                + Soap.element("key", key.toString()) + "</PublicKeyResponse></GetPublicKeyResponse>";
    }

    /** The connection key is an issued public key, AES-CBC under the shared secret, zero IV, Base64. */
    private boolean knownConnectionKey(String connectionKey) {
        if (connectionKey == null || connectionKey.isEmpty()) {
            return false;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(SHARED_SECRET.getBytes(StandardCharsets.US_ASCII), "AES"),
                    new IvParameterSpec(new byte[16]));
            byte[] key = cipher.doFinal(Base64.getMimeDecoder().decode(connectionKey));
            return issuedKeys.contains(new String(key, StandardCharsets.US_ASCII));
        } catch (Exception e) {
            return false;
        }
    }

    /** banners.csv: banner;app;image;type;publishDate;visibleTime;link;max */
    private String banners(String banner, String app) {
        StringBuilder list = new StringBuilder();
        String max = "0";
        for (String[] r : Records.read("banners.csv")) {
            if (r[0].equalsIgnoreCase(banner) && r[1].equalsIgnoreCase(app)) {
                list.append("<Banner>").append(Soap.element("url", BASE + "/images/" + r[2]))
                        .append(Soap.element("type", r[3])).append(Soap.element("publishDate", r[4]))
                        .append(Soap.element("visibleTime", r[5])).append(Soap.element("link", r[6]))
                        .append("</Banner>");
                max = r[7];
            }
        }
        return "<GetBannerResponse xmlns=\"GEIS.MultimodalInfoWebService\"><BannerResponse><banners>" + list
                + "</banners>" + Soap.element("max", max) + "</BannerResponse></GetBannerResponse>";
    }

    /** sponsors.csv: codSponsor;name;logo image;type */
    private String sponsors() {
        StringBuilder list = new StringBuilder();
        for (String[] r : Records.read("sponsors.csv")) {
            list.append("<Sponsor>").append(Soap.element("codSponsor", r[0])).append(Soap.element("name", r[1]))
                    .append(Soap.element("logo", BASE + "/images/" + r[2])).append(Soap.element("type", r[3]))
                    .append("</Sponsor>");
        }
        return "<GetSponsorsResponse xmlns=\"GEIS.MultimodalInfoWebService\"><SponsorResponse><sponsors>" + list
                + "</sponsors></SponsorResponse></GetSponsorsResponse>";
    }

    /** pois.csv: codPoi;codSponsor;address;openTime;latitude;longitude */
    private String pois(String sponsor) {
        StringBuilder list = new StringBuilder();
        for (String[] r : Records.read("pois.csv")) {
            if (r[1].equals(sponsor)) {
                list.append("<Poi>").append(Soap.element("codPoi", r[0])).append(Soap.element("codSponsor", r[1]))
                        .append(Soap.element("address", r[2])).append(Soap.element("openTime", r[3]))
                        .append(Soap.element("latitude", r[4])).append(Soap.element("longitude", r[5]))
                        .append("</Poi>");
            }
        }
        return "<GetPoisResponse xmlns=\"GEIS.MultimodalInfoWebService\"><PoiResponse><pois>" + list
                + "</pois></PoiResponse></GetPoisResponse>";
    }

    /** offices.csv: category (OFICINA or RECARGA);type;name;address;openTime;latitude;longitude */
    private String offices(String category) {
        StringBuilder list = new StringBuilder();
        for (String[] r : Records.read("offices.csv")) {
            if (r[0].equalsIgnoreCase(category)) {
                list.append("<Office>").append(Soap.element("name", r[2])).append(Soap.element("address", r[3]))
                        .append(Soap.element("openTime", r[4])).append(Soap.element("latitude", r[5]))
                        .append(Soap.element("longitude", r[6])).append(Soap.element("type", r[1]))
                        .append("</Office>");
            }
        }
        return "<GetOfficesResponse xmlns=\"GEIS.MultimodalInfoWebService\"><OfficesResponse><offices>" + list
                + "</offices></OfficesResponse></GetOfficesResponse>";
    }
}
