package hr.taltalix.pos.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hr.taltalix.common.application.ApplicationInformations;
import hr.taltalix.paycardplugin.model.PayCardPluginAction;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.TestnaBaza;
import hr.taltalix.pos.applicationevents.PosStartEvent;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.OtvaranjeBlagajneProcessor;
import hr.taltalix.pos.model.event.naplata.NaplataPluginEvent;
import hr.taltalix.pos.remote.licensing.LicenseBootstrapServiceImpl;
import hr.taltalix.pos.fiskalizacija.IIIFiskalClient;
import hr.taltalix.pos.remote.funkcije.RemoteFunkcijaSifra;
import hr.taltalix.standin.DokumentServer;
import hr.taltalix.standin.FiskalniServis;
import hr.taltalix.standin.HttpStandIn;
import hr.taltalix.standin.LicencniServer;

import java.math.BigDecimal;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;

/**
 * The remote server of the waiter app (POS-T) as the program runs it: the program's context with the
 * PayCard plug-in installed (pos-data-context.xml, pos-app-context.xml and
 * plugins/paycard/paycard-context.xml, as PosMain loads ./plugins from target/classes; beans made
 * on first use, no display), a new database built by the updater, the till imported from the
 * example file, its remote server started as at the till's start (DALJINSKO parameters, here on
 * a free port) and spoken to over HTTP as the app does it. The licensing server (refuses every
 * licence) and the document server (checks flexi cards) are the stand-ins, on 17092 and 17093.
 * <p>
 * Needs -Dpos.test.db.url, -Dpos.test.db.user, -Dpos.test.db.password (see PrviStartKaseTest).
 * </p>
 */
public class RemoteServerJobsTest {

    private static int PORT;
    /** A Flexi card number with a right (Luhn) check digit, which the document server takes. */
    private static final String FLEXI_KARTICA = "79927398713";

    private static GenericXmlApplicationContext context;
    private static ApacheRemoteLowVerApplicationServer server;
    private static HttpStandIn licensing, documents, fiscal;
    private static Kasa kasa;
    private static String auth;
    private static java.io.File racunPort;

    @BeforeClass
    public static void setUp() throws Exception {
        TestnaBaza.stvori("remote");
        // the licensing server the program asks (M_POS_PARAMETAR POST_LICENCA_URL)
        try (Connection connection = TestnaBaza.veza();
             PreparedStatement ps = connection.prepareStatement("INSERT INTO M_POS_PARAMETAR (ID, KEY, VALUE) VALUES (nextval('hibernate_sequence'), 'POST_LICENCA_URL', ?)")) {
            ps.setString(1, "http://127.0.0.1:17092");
            ps.execute();
        }
        licensing = new LicencniServer().start(17092);
        documents = new DokumentServer().start(17093);
        // the till fiscalises (FISKALIZACIJA_ENABLED) through the fiscal service stand-in
        fiscal = new FiskalniServis().start(17094);
        IIIFiskalClient.PREFERENCES.put("server", "127.0.0.1");
        IIIFiskalClient.PREFERENCES.putInt("port", 17094);

        racunPort = TestnaBaza.printerRacuna("RemotePrinter");
        context = TestnaBaza.kontekst("pos-app-context.xml", "classpath:plugins/paycard/paycard-context.xml");
        TestnaBaza.uveziPrimjer();
        try (Connection connection = TestnaBaza.veza();
             PreparedStatement ps = connection.prepareStatement("UPDATE M_POS_KASE SET FISKALIZACIJA_ENABLED = DATE '2026-01-01' WHERE SIFRA = 'K1'")) {
            ps.execute();
        }
        kasa = ((hr.taltalix.pos.data.KasaService) context.getBean("kasaService")).findBySifra("K1");
        try (ServerSocket slobodan = new ServerSocket(0)) {
            PORT = slobodan.getLocalPort();
        }
        parametar(ParametarKaseType.DALJINSKO, ParametarKaseKeyType.PORT, String.valueOf(PORT));
        parametar(ParametarKaseType.DALJINSKO, ParametarKaseKeyType.SIFRA_ASYNC_KONOBARA, "1");
        // flexi pension: Opera till with the flexi product, paid by payment type K; the card is
        // checked on the document server
        parametar(ParametarKaseType.OPERA, ParametarKaseKeyType.ENABLED, "1");
        CjenikService cjenici = (CjenikService) context.getBean("cjenikService");
        Cjenik cjenik = cjenici.findByKasaSifra(kasa, "C1");
        cjenik.setSifraMjestaPrihoda("RC1");
        cjenici.save(cjenik);
        parametar(ParametarKaseType.OPERA, ParametarKaseKeyType.SIFRA_FLEXI_PROIZVODA, "FX");
        parametar(ParametarKaseType.OPERA, ParametarKaseKeyType.SIFRA_FLEXI_IRN, "K");
        parametar(ParametarKaseType.INVOICE_PREVIEW, ParametarKaseKeyType.ENABLED, "1");
        parametar(ParametarKaseType.INVOICE_PREVIEW, ParametarKaseKeyType.SERVER, "127.0.0.1");
        parametar(ParametarKaseType.INVOICE_PREVIEW, ParametarKaseKeyType.PORT, "17093");
        parametar(ParametarKaseType.INVOICE_PREVIEW, ParametarKaseKeyType.TEMPLATE, "racun-mail");

        KagApplication application = (KagApplication) context.getBean("kagApplication");
        application.setKasa(kasa);
        server = (ApacheRemoteLowVerApplicationServer) context.getBean("remoteAppServer");
        // the till's start, as KagApplication.run announces it
        context.publishEvent(new PosStartEvent(application, kasa));
        // "Otvaranje blagajne" for today (the server restarts with the till's new state)
        OtvaranjeBlagajneProcessor otvaranje = (OtvaranjeBlagajneProcessor) context.getBean("otvaranjeBlagajneProcessor");
        otvaranje.setKasa(kasa);
        otvaranje.setDatum(new Date());
        otvaranje.setKasaController(application.getKasaController());
        otvaranje.finish();
        assertTrue(server.isStarted());
        auth = login("1111").getHeaderField("Authorization");
        assertNotNull(auth);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        if (null != server) {
            server.stop();
        }
        for (HttpStandIn standIn : new HttpStandIn[] { licensing, documents, fiscal }) {
            if (null != standIn) {
                standIn.stop();
            }
        }
        if (TestnaBaza.obrisi()) {
            IIIFiskalClient.PREFERENCES.remove("server");
            IIIFiskalClient.PREFERENCES.remove("port");
        }
    }

    /** Item 1: the server starts with the PayCard plug-in (and its core context holds no pay-card bean). */
    @Test
    public void serverStartsAndTheWaiterLogsIn() throws Exception {
        assertEquals(401, login("9999").getResponseCode());
        long narudzba = novaNarudzba();
        // the pay-card link is attached and refuses with the reason (the card is unknown), where a link-less chain says 405
        Odgovor paycard = call("POST", "/orders/" + narudzba + "/paycard_payments", "{\"msrTrack2\":\";1234567=?\"}");
        assertEquals(400, paycard.status);
        assertEquals("Nije moguće izvršiti naplatu: Greška u PaycardServiceImpl#findPayCard()", json(paycard.body).get("content").getAsString());
        // PAYCARD licence refused: the pay card is not offered, not at the till nor to the app
        assertFalse(((PayCardPluginAction) context.getBean("payCardPluginAction")).isLicenceValid());
        Odgovor placanja = call("GET", "/orders/" + narudzba + "/payments", null);
        assertEquals(200, placanja.status);
        assertFalse(placanja.body, placanja.body.contains("Paycard"));
        // without the plug-in's context no bean tells the handlers to attach the pay-card links
        DefaultListableBeanFactory core = new DefaultListableBeanFactory();
        new XmlBeanDefinitionReader(core).loadBeanDefinitions(new ClassPathResource("pos-app-context.xml"));
        for (String name : new String[] { "payCardNaplataProcessor", "ordersPayCardPaymentPost", "flexiPansionPayment" }) {
            assertFalse(name, core.containsBean(name));
        }
    }

    /** A new order with a price list that does not exist is refused before the order is opened (no open order is left on the table). */
    @Test
    public void newOrderWithUnknownPriceListOpensNoOrder() throws Exception {
        int racuni = brojRacuna();
        Odgovor odgovor = call("POST", "/orders", "{\"table\":1,\"priceListId\":987654321}");
        assertEquals(odgovor.body, 400, odgovor.status);
        assertEquals("Nije moguće pronaći traženi cjenik", json(odgovor.body).get("content").getAsString());
        assertEquals(racuni, brojRacuna());
    }

    /** A new order with the till's price list C1 opens on it: the price change runs as the till's function. */
    @Test
    public void newOrderWithPriceListOpensOnIt() throws Exception {
        long c1;
        try (Connection connection = TestnaBaza.veza();
             PreparedStatement ps = connection.prepareStatement("SELECT ID FROM M_POS_CJENICI WHERE SIFRA = 'C1'")) {
            java.sql.ResultSet rs = ps.executeQuery();
            rs.next();
            c1 = rs.getLong(1);
        }
        Odgovor odgovor = call("POST", "/orders", "{\"table\":1,\"priceListId\":" + c1 + "}");
        assertEquals(odgovor.body, 200, odgovor.status);
    }

    /** The preview of a receipt that does not exist answers 400 with the reason. */
    @Test
    public void previewOfUnknownReceiptIsRefused() throws Exception {
        Odgovor odgovor = call("GET", "/receipts/987654321/preview", null);
        assertEquals(odgovor.body, 400, odgovor.status);
        assertEquals("Nije odabran niti jedan račun", json(odgovor.body).get("content").getAsString());
    }

    /** A receipt that does not exist answers 400 with the reason. */
    @Test
    public void unknownReceiptIsRefused() throws Exception {
        Odgovor odgovor = call("GET", "/receipts/987654321", null);
        assertEquals(odgovor.body, 400, odgovor.status);
        assertEquals("Nije odabran niti jedan račun!", json(odgovor.body).get("content").getAsString());
    }

    /** The storno check of a session whose receipt does not exist answers "false". */
    @Test
    public void stornoOfUnknownReceiptIsNotCompleted() throws Exception {
        Odgovor odgovor = call("GET", "/receipts/S-987654321-750/remove_completed", null);
        assertEquals(odgovor.body, 200, odgovor.status);
        assertEquals("false", json(odgovor.body).get("content").getAsString());
    }

    /** Item 2: item storno and order storno run the POST_ functions, with no question on the till's screen (headless). */
    @Test
    public void itemAndOrderStorno() throws Exception {
        long narudzba = novaNarudzba();
        JsonObject order = json(call("POST", "/orders/" + narudzba + "/items",
                "{\"lineItems\":[{\"identifier\":\"1\",\"quantity\":2},{\"identifier\":\"4\"}]}").body);
        assertEquals(0, new BigDecimal("7.5").compareTo(order.get("total").getAsBigDecimal()));
        long sendvic = stavka(order.getAsJsonArray("lineItems"), "Sendvič");
        Odgovor storno = call("DELETE", "/orders/" + narudzba + "/items/" + sendvic, null);
        assertEquals(storno.body, 200, storno.status);
        assertEquals(0, new BigDecimal("3").compareTo(json(storno.body).get("total").getAsBigDecimal()));
        long druga = novaNarudzba();
        call("POST", "/orders/" + druga + "/items", "{\"identifier\":\"2\"}");
        Odgovor stornoNarudzbe = call("DELETE", "/orders/" + druga, null);
        assertEquals(stornoNarudzbe.body, 200, stornoNarudzbe.status);
        assertTrue(racun(druga).isStorniran());
    }

    /** Item 3: the declined-card slip comes back to the app, one slip per request. */
    @Test
    public void declinedCardSlipComesBack() throws Exception {
        String[] polja = new String[93];
        java.util.Arrays.fill(polja, "");
        polja[0] = "MONRI"; polja[1] = "T01"; polja[2] = "300"; polja[3] = "300"; polja[5] = "EUR"; polja[6] = "****1234";
        polja[7] = "000123"; polja[10] = "05"; polja[12] = "0"; polja[13] = "1"; polja[92] = "Banka d.d.";
        String zahtjev = "{\"request\":\"PURCHASE\",\"data\":\"" + String.join("|", polja) + "\"}";
        call("POST", "/orders/print_error_slip", zahtjev);
        Odgovor odgovor = call("POST", "/orders/print_error_slip", zahtjev);
        assertEquals(odgovor.body, 200, odgovor.status);
        JsonArray slip = json(odgovor.body).getAsJsonArray("printContents");
        assertEquals(1, slip.size());
        String tekst = slip.get(0).getAsString();
        assertTrue(tekst, tekst.contains("Caffe bar Primjer") && tekst.contains("****1234") && tekst.contains("ODBIJENO"));
    }

    /** PayCard plug-in: the flexi pension payment pays an order on a card the document server confirms. */
    @Test
    public void flexiPansionPayment() throws Exception {
        long narudzba = novaNarudzba();
        call("POST", "/orders/" + narudzba + "/items", "{\"identifier\":\"1\"}");
        Odgovor odbijena = call("POST", "/orders/" + narudzba + "/flexi_payments", "{\"cardNumber\":\"79927398710\"}");
        assertEquals(400, odbijena.status);
        assertTrue(odbijena.body, odbijena.body.contains("Kartica nije valjana"));
        Odgovor placeno = call("POST", "/orders/" + narudzba + "/flexi_payments", "{\"cardNumber\":\"" + FLEXI_KARTICA + "\"}");
        assertEquals(placeno.body, 200, placeno.status);
        List<NaplataRacuna> naplate = ((hr.taltalix.pos.data.NaplataRacunaService) context.getBean("naplataRacunaService")).findNaplataRacunaList(narudzba);
        assertEquals(1, naplate.size());
        assertEquals("K", naplate.get(0).getSredstvoPlacanjaSifra());
        assertEquals(FLEXI_KARTICA, naplate.get(0).getDetaljById("FlexiBrojKartice").getVrijednost());
    }

    /** PayCard plug-in: its storno listener takes the storno of a pay-card payment only (picked in canAddNaplata). */
    @Test
    public void payCardStornoListenerTakesOnlyPayCardPayments() {
        Racun storno = new Racun();
        storno.setKasaId(kasa.getId());
        storno.setStornoId(1L);
        VrstaNaplate gotovina = new VrstaNaplate();
        gotovina.setPluginTip(VrstaNaplate.GOTOVINSKA_NAPLATA);
        NaplataRacuna paycard = new NaplataRacuna();
        paycard.addDetalj(new DetaljNaplate("NaplataPluginName", "PayCardPlugin"));
        paycard.addDetalj(new DetaljNaplate("PaycardBrojKartice", "1234567"));
        paycard.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaID", "1"));
        NaplataPluginEvent event = new NaplataPluginEvent(kasa, storno, paycard, gotovina, "0");
        context.publishEvent(event);
        // the card is given back on the central system (PRA_POS_PKAKAR), which this till has not got
        assertNotNull(event.getException());
        assertTrue(String.valueOf(event.getException()), hasInChain(event.getException(), "PaycardServiceImpl"));

        // a cash payment's storno is left to the cash listener
        NaplataPluginEvent gotovinski = new NaplataPluginEvent(kasa, storno, new NaplataRacuna(), gotovina, "0");
        context.publishEvent(gotovinski);
        assertNull(String.valueOf(gotovinski.getException()), gotovinski.getException());
        assertTrue(gotovinski.isConsumed());
    }

    /** Item 5: device activation (GET /config/{device}/activate) runs against the licensing server, which refuses. */
    @Test
    public void deviceActivationIsRefused() throws Exception {
        Odgovor odgovor = call("GET", "/config/POST-1/activate", null);
        assertTrue(odgovor.body, odgovor.status >= 400);
        assertTrue(odgovor.body, odgovor.body.contains("activation refused for device POST-1"));
        assertFalse(((LicenseBootstrapServiceImpl) context.getBean("licenseBootstrapService")).isDeviceLicensed("POST-1", null));
    }

    /** Item 5: the MDP sync (resend of digital invoices) answers on the async path. */
    @Test
    public void mdpSyncOnTheAsyncPath() throws Exception {
        int neprebaceni = ((RacunService) context.getBean("racunService")).findNeprebaceneInvoiceRacune(kasa).size();
        Odgovor odgovor = call("GET", "/async/invoices/mdp_sync", null);
        assertEquals(odgovor.body, 200, odgovor.status);
        JsonObject sync = json(odgovor.body);
        assertEquals("K1", sync.get("kasa").getAsString());
        // one status per bill not yet handed to the document server
        assertEquals(odgovor.body, neprebaceni, sync.getAsJsonObject("syncStatus").size());
    }

    /** Quick payment: the whole order is paid with the till's default payment type (it built no payment before). */
    @Test
    public void quickPaymentPaysTheOrdersSum() throws Exception {
        long narudzba = novaNarudzba();
        call("POST", "/orders/" + narudzba + "/items", "{\"lineItems\":[{\"identifier\":\"1\",\"quantity\":2},{\"identifier\":\"4\"}]}");
        Odgovor odgovor = call("POST", "/orders/" + narudzba + "/quick_payments", null);
        assertEquals(odgovor.body, 200, odgovor.status);
        List<NaplataRacuna> naplate = ((hr.taltalix.pos.data.NaplataRacunaService) context.getBean("naplataRacunaService")).findNaplataRacunaList(narudzba);
        assertEquals(1, naplate.size());
        assertEquals("G", naplate.get(0).getSredstvoPlacanjaSifra());
        assertEquals(0, new BigDecimal("7.5").compareTo(naplate.get(0).getTotal()));
    }

    /** Payment change: a paid receipt is changed to card, a storno bill and a new bill paid by card (function POST_PROMJENA_SREDSTVA_NAPLATE). */
    @Test
    public void paidReceiptPaymentChangesToCard() throws Exception {
        long narudzba = novaNarudzba();
        call("POST", "/orders/" + narudzba + "/items", "{\"identifier\":\"2\"}");
        long kartica = -1;
        for (JsonElement vrsta : JsonParser.parseString(call("GET", "/orders/" + narudzba + "/payments", null).body).getAsJsonArray()) {
            if ("K".equals(vrsta.getAsJsonObject().get("identifier").getAsString())) {
                kartica = vrsta.getAsJsonObject().get("id").getAsLong();
            }
        }
        assertEquals(200, call("POST", "/orders/" + narudzba + "/quick_payments", null).status);
        Odgovor promjena = call("POST", "/receipts/" + narudzba + "/change_payment/card_payments", "{\"id\":" + kartica + ",\"total\":2.0}");
        assertEquals(promjena.body, 200, promjena.status);
        assertTrue(racun(narudzba).isStorniran());
        try (Connection connection = TestnaBaza.veza();
             PreparedStatement ps = connection.prepareStatement("SELECT n.SREDSTVO_PLACANJA_SIFRA, r.TOTAL FROM T_POS_RACUNI r JOIN T_POS_NAPLATE_RACUNA n ON n.ID_RACUNA = r.ID"
                     + " WHERE r.ID > ? AND r.ID_STORNA IS NULL AND r.REDNI_BROJ_RACUNA IS NOT NULL")) {
            ps.setLong(1, narudzba);
            java.sql.ResultSet novi = ps.executeQuery();
            assertTrue(novi.next());
            assertEquals("K", novi.getString(1));
            assertEquals(0, new BigDecimal("2").compareTo(novi.getBigDecimal(2)));
        }
    }

    /**
     * Pre-bill: with RAD_S_PREDRACUNOM an open order's pre-bill is fiscalised and goes to the receipt printer (the
     * document server's preview off); the bill paid after it is fiscalised as a bill with its pre-bill.
     */
    @Test
    public void preBillPrintsOnTheReceiptPrinter() throws Exception {
        long narudzba = novaNarudzba();
        call("POST", "/orders/" + narudzba + "/items", "{\"identifier\":\"3\"}");
        parametar(ParametarKaseType.RAD_S_PREDRACUNOM, ParametarKaseKeyType.ENABLED, "1");
        parametar(ParametarKaseType.INVOICE_PREVIEW, ParametarKaseKeyType.ENABLED, "0");
        java.nio.file.Files.write(racunPort.toPath(), new byte[0]);
        try {
            Odgovor odgovor = call("POST", "/orders/" + narudzba + "/pre_payment", null);
            assertEquals(odgovor.body, 200, odgovor.status);
        } finally {
            parametar(ParametarKaseType.INVOICE_PREVIEW, ParametarKaseKeyType.ENABLED, "1");
        }
        String ispis = TestnaBaza.procitajPort();
        assertTrue(ispis, ispis.contains("Sok od naran"));
        assertNotNull(racun(narudzba).getPredracunJIR());
        Odgovor placeno = call("POST", "/orders/" + narudzba + "/quick_payments", null);
        assertEquals(placeno.body, 200, placeno.status);
        try (Connection connection = TestnaBaza.veza();
             PreparedStatement ps = connection.prepareStatement("SELECT TIP_DOKUMENTA FROM T_POS_FISKALIZACIJE_RACUNA WHERE ID_RACUNA = ? ORDER BY ID")) {
            ps.setLong(1, narudzba);
            java.sql.ResultSet fiskalizacije = ps.executeQuery();
            assertTrue(fiskalizacije.next() && "PREDRACUN".equals(fiskalizacije.getString(1)));
            assertTrue(fiskalizacije.next());
            assertEquals("RACUN_S_PRATECIM_DOKUMENTOM", fiskalizacije.getString(1));
        }
    }

    /** Every function the remote server runs (RemoteFunkcijaSifra) has its POST_ bean. */
    @Test
    public void everyRemoteFunctionHasItsBean() {
        for (RemoteFunkcijaSifra sifra : RemoteFunkcijaSifra.values()) {
            assertTrue(sifra.name(), RemoteFunkcijaSifra.NULL == sifra || context.containsBean("POST_" + sifra));
        }
    }

    /** MDP sync: a bill the document server has taken (and mailed) once is not sent to it again. */
    @Test
    public void sentBillIsNotResent() throws Exception {
        long narudzba = novaNarudzba();
        call("POST", "/orders/" + narudzba + "/items", "{\"identifier\":\"1\"}");
        assertEquals(200, call("POST", "/orders/" + narudzba + "/quick_payments", null).status);
        call("GET", "/async/invoices/mdp_sync", null);
        JsonObject sync = json(call("GET", "/async/invoices/mdp_sync", null).body);
        assertFalse(sync.toString(), sync.getAsJsonObject("syncStatus").has(String.valueOf(narudzba)));
    }

    private static void parametar(ParametarKaseType tip, ParametarKaseKeyType kljuc, String vrijednost) {
        ParametriKaseService service = (ParametriKaseService) context.getBean("parametriKaseService");
        ParametarKase parametar = service.findByKasaTypeAndKey(kasa, tip, kljuc);
        parametar.setIdKase(kasa.getId());
        parametar.setTip(tip);
        parametar.setKey(kljuc);
        parametar.setValue(vrijednost);
        service.save(parametar);
    }

    private static Racun racun(long id) {
        return ((RacunService) context.getBean("racunService")).findById(id);
    }

    private static int brojRacuna() throws Exception {
        try (Connection connection = TestnaBaza.veza();
             PreparedStatement ps = connection.prepareStatement("SELECT count(*) FROM T_POS_RACUNI")) {
            java.sql.ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getInt(1);
        }
    }

    private static long novaNarudzba() throws Exception {
        Odgovor odgovor = call("POST", "/orders", "{\"table\":1}");
        assertEquals(odgovor.body, 200, odgovor.status);
        return json(odgovor.body).get("id").getAsLong();
    }

    private static long stavka(JsonArray stavke, String naziv) {
        for (JsonElement stavka : stavke) {
            if (naziv.equals(stavka.getAsJsonObject().get("name").getAsString())) {
                return stavka.getAsJsonObject().get("id").getAsLong();
            }
        }
        throw new AssertionError(naziv + " not in " + stavke);
    }

    private static boolean hasInChain(Throwable e, String text) {
        for (Throwable t = e; null != t; t = t.getCause()) {
            if (String.valueOf(t.getMessage()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject json(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static HttpURLConnection login(String lozinka) throws Exception {
        HttpURLConnection connection = open("POST", "/auth/login");
        send(connection, "{\"username\":\"K1\",\"password\":\"" + lozinka + "\"}");
        connection.getResponseCode();
        return connection;
    }

    private static final class Odgovor {
        final int status;
        final String body;

        Odgovor(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private static Odgovor call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = open(method, path);
        connection.setRequestProperty("Authorization", auth);
        if (null != body) {
            send(connection, body);
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new Odgovor(status, null == in ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    private static HttpURLConnection open(String method, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("post-proto-version", ApplicationInformations.getPosTApi());
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(30000);
        return connection;
    }

    private static void send(HttpURLConnection connection, String body) throws Exception {
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
    }
}
