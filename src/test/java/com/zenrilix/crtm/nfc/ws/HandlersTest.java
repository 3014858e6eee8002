/*
 * Tests the SAX handlers that read the balance, offices, points-of-interest and banner replies,
 * together with the banner date filter and the date helpers of SS_prepagoConsultaSaldo. Each reply
 * is an XML string parsed by a fresh handler through the parse helper, and the test reads the
 * handler's getResponse. The balance cases show how sections are sorted, how hidden entries are
 * dropped, and where the card number and the error message end up.
 */
package com.zenrilix.crtm.nfc.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenrilix.crtm.nfc.model.Banner;
import com.zenrilix.crtm.nfc.model.Data;
import com.zenrilix.crtm.nfc.model.Office;
import com.zenrilix.crtm.nfc.model.Poi;
import com.zenrilix.crtm.nfc.model.SS_prepagoConsultaSaldo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.helpers.DefaultHandler;

@RunWith(RobolectricTestRunner.class)
public class HandlersTest {

    /**
     * Parses the UTF-8 bytes of the string with a new SAX parser and returns the same handler, so
     * a caller can chain getResponse on the result.
     */
    private static <H extends DefaultHandler> H parse(String xml, H handler) throws Exception {
        SAXParserFactory.newInstance().newSAXParser()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
        return handler;
    }

    private static Banner banner(String publishDate) {
        Banner banner = new Banner();
        banner.setPublishDate(publishDate);
        return banner;
    }

    @Test
    public void deleteNotValidDropsFutureBannersOnly() {
        BannerResponse response = new BannerResponse();
        // Of the four banners, the two dated 2099 are in the future and must go. The 2020 one
        // stays, and so does "not a date", which shows that a date that cannot be read is not
        // removed: two remain, with 2020 first.
        List<Banner> banners = new ArrayList<>(List.of(banner("2099-01-01T10:00:00"), banner("2099-02-01T10:00:00"),
                banner("2020-01-01T10:00:00"), banner("not a date")));
        response.setBanners(banners);
        response.deleteNotValid();
        assertEquals(2, banners.size());
        assertEquals("2020-01-01T10:00:00", banners.get(0).getPublishDate());
    }

    @Test
    public void balanceHandlerSortsSectionsAndKeepsTheTtpNumberApart() throws Exception {
        // The TTPNumber entry is hidden and padded with spaces, the entries in each section are
        // out of order, and the second titulo section holds only a hidden entry.
        String xml = "<saldo><datos-personalizacion>"
                + "<data order=\"2\" show=\"true\" name=\"tipo\" label=\"Tipo:\" value=\"Personal\" style=\"datos\"/>"
                + "<data order=\"1\" show=\"false\" name=\"TTPNumber\" label=\"N\" value=\" 2500010123456789 \" style=\"tarjeta\"/>"
                + "<data order=\"3\" show=\"true\" name=\"TTPNumber (old)\" label=\"N\" value=\"1\" style=\"datos\"/>"
                + "</datos-personalizacion><perfil>"
                + "<data order=\"1\" show=\"true\" name=\"perfil\" label=\"Perfil:\" value=\"Joven\" style=\"datos\"/>"
                + "<data order=\"0\" show=\"false\" name=\"oculto\" label=\"x\" value=\"x\" style=\"datos\"/>"
                + "</perfil><titulo>"
                + "<data order=\"2\" show=\"true\" name=\"b\" label=\"B\" value=\"2\" style=\"datos\"/>"
                + "<data order=\"1\" show=\"true\" name=\"a\" label=\"A\" value=\"1\" style=\"titulo\"/>"
                + "</titulo><titulo><data order=\"1\" show=\"false\" name=\"c\" label=\"C\" value=\"3\" style=\"datos\"/></titulo>"
                + "</saldo>";
        SS_prepagoConsultaSaldo balance = parse(xml, new ConsultaSaldoNewHandler()).getResponse();

        // Without grouping the number is only trimmed. With grouping its 16 digits are split
        // 3-3-3-3-4, giving "250 001 012 345 6789".
        assertEquals("2500010123456789", balance.getTTPNumber(false));
        assertEquals("250 001 012 345 6789", balance.getTTPNumber(true));
        List<String> masInfo = new ArrayList<>();
        for (Data d : balance.getListOfDataForMasInfo()) {
            masInfo.add(d.getName());
        }
        // The profile entries come before the personal data, each list is sorted by order, hidden
        // entries are left out, and neither TTPNumber entry appears.
        assertEquals(List.of("perfil", "tipo"), masInfo);
        // Only the first titulo section becomes a contract, because the second holds nothing but a
        // hidden entry. Its first data is "a", the entry with order 1.
        assertEquals(1, balance.getContracts().size());
        assertEquals("a", balance.getContracts().get(0).getListOfData().get(0).getName());
        // With no mensaje-excepcion entry the error is an empty string, not null.
        assertEquals("", balance.getMessageError());

        // A data element named mensaje-excepcion directly under saldo becomes the error message.
        String unknown = "<saldo><data show=\"true\" name=\"mensaje-excepcion\" value=\"No existe\"/></saldo>";
        assertEquals("No existe", parse(unknown, new ConsultaSaldoNewHandler()).getResponse().getMessageError());

        String noProfile = "<saldo><datos-personalizacion>"
                + "<data order=\"1\" show=\"true\" name=\"tipo\" label=\"Tipo:\" value=\"Personal\" style=\"datos\"/>"
                + "</datos-personalizacion><titulo>"
                + "<data order=\"1\" show=\"true\" name=\"a\" label=\"A\" value=\"1\" style=\"titulo\"/>"
                + "</titulo><data show=\"true\" name=\"mensaje-excepcion\" value=\"Aviso\"/></saldo>";
        // With no perfil section the extra-info list holds only "tipo", and the contract and the
        // warning are still read alongside it.
        balance = parse(noProfile, new ConsultaSaldoNewHandler()).getResponse();
        assertEquals(1, balance.getContracts().size());
        assertEquals(1, balance.getListOfDataForMasInfo().size());
        assertEquals("Aviso", balance.getMessageError());
    }

    @Test
    public void balanceDatesAreCheckedStrictlyAndShownDayFirst() {
        assertTrue(SS_prepagoConsultaSaldo.isDate("2026-12-30"));
        // February 30 is rejected, so dates are checked for real calendar days rather than just
        // for their pattern, and null gives false instead of throwing.
        assertFalse(SS_prepagoConsultaSaldo.isDate("2026-02-30"));
        assertFalse(SS_prepagoConsultaSaldo.isDate(null));
        // false turns year-month-day into day-month-year. true returns the date unchanged, and a
        // text that is not a date, such as "Zona A", passes through as it is.
        assertEquals("30-12-2026", SS_prepagoConsultaSaldo.getFechaInCorrectFormat("2026-12-30", false));
        assertEquals("2026-12-30", SS_prepagoConsultaSaldo.getFechaInCorrectFormat("2026-12-30", true));
        assertEquals("Zona A", SS_prepagoConsultaSaldo.getFechaInCorrectFormat("Zona A", false));
    }

    @Test
    public void officesAndPoisHandlersReadTheirLists() throws Exception {
        // The offices come inside a SOAP envelope with a default namespace and an empty openTime,
        // and are still expected to be read by their element names.
        String offices = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<r xmlns=\"GEIS.MultimodalInfoWebService\"><OfficesResponse><offices><Office><name>Sol</name>"
                + "<address>Puerta del Sol 1</address><openTime>9-19</openTime><latitude>40.41</latitude>"
                + "<longitude>-3.70</longitude><type>GESTION</type></Office><Office><name>Info</name><address>a</address>"
                + "<openTime></openTime><latitude>40.5</latitude><longitude>-3.6</longitude><type>INFORMACION</type>"
                + "</Office></offices></OfficesResponse></r></s:Body></s:Envelope>";
        OfficesResponse response = parse(offices, new OfficesHandler()).getResponse();
        assertEquals(2, response.getOffices().size());
        Office sol = response.getOffices().get(0);
        assertEquals("Sol / Puerta del Sol 1 / 9-19 / GESTION", sol.getName() + " / " + sol.getAddress() + " / "
                + sol.getOpenTime() + " / " + sol.getType());
        assertEquals(40.41, sol.getLatitude(), 1e-9);
        assertEquals(-3.70, sol.getLongitude(), 1e-9);
        // The office types are listed in document order.
        assertEquals(List.of("GESTION", "INFORMACION"), response.getOfficesType());

        String pois = "<PoiResponse><pois><Poi><codPoi>P1</codPoi><codSponsor>S1</codSponsor><address>Callao</address>"
                + "<openTime>8-14</openTime><latitude>40.42</latitude><longitude>-3.71</longitude></Poi></pois></PoiResponse>";
        List<Poi> list = parse(pois, new PoisHandler()).getResponse().getPois();
        assertEquals(1, list.size());
        assertEquals("P1 S1 Callao 8-14", list.get(0).getCodPoi() + " " + list.get(0).getCodSponsor() + " "
                + list.get(0).getAddress() + " " + list.get(0).getOpenTime());
        assertEquals(-3.71, list.get(0).getLongitude(), 1e-9);
    }

    @Test
    public void bannerHandlerDropsTheIndentationBetweenTags() throws Exception {
        // Replacing every "><" puts a newline and indentation between all tags. Each value is
        // still expected without that whitespace, as are the visible time 3 and the max 1.
        String indented = ("<BannerResponse><banners><Banner><url>http://x.example/b.png</url>"
                + "<publishDate>2020-01-01T10:00:00</publishDate><visibleTime>3</visibleTime><link>http://x.example</link>"
                + "</Banner></banners><max>1</max></BannerResponse>").replace("><", ">\n    <");
        BannerResponse banners = parse(indented, new BannerHandler()).getResponse();
        Banner banner = banners.getBanners().get(0);
        assertEquals("http://x.example/b.png 2020-01-01T10:00:00 3 http://x.example 1", banner.getUrl() + " "
                + banner.getPublishDate() + " " + banner.getVisibleTime() + " " + banner.getLink() + " " + banners.getMax());
    }
}
