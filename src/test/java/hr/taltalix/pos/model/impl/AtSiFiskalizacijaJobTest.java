/*
 * Builds AT and SI fiscal receipts with the real processor and factory code and checks what is
 * sent and stored. For AT, atProcessor wires IIIAtFiskalizacijaRacunaProcessorImpl to mocked
 * services and to a mocked IIIFiskalClient whose send answer comes from JSON. The bill, the
 * racunService mock and the log processor are per-test fields, so assertions read what finish
 * wrote into them. The monthly closing test instead runs a real IIIFiskalClient against an
 * HttpServer on a free local port. The SI test only builds and serialises the storno invoice to
 * XML.
 */
package hr.taltalix.pos.model.impl;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.dataSerilaizers.XmlSerializerImpl;
import hr.taltalix.pos.calc.OsnovicaZaPorezCalculator;
import hr.taltalix.pos.data.*;
import hr.taltalix.pos.fiskalizacija.*;
import hr.taltalix.pos.fiskalizacija.at.util.AtVat;
import hr.taltalix.pos.fiskalizacija.si.IIIFiskalInvoiceRequest;
import hr.taltalix.pos.fiskalizacija.si.IIIFiskalReferenceInvoice;
import hr.taltalix.pos.fiskalizacija.si.factory.FiskalniRacunSIFactory;
import hr.taltalix.pos.model.SaveFiskalizacijaRacunaProcessor;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.context.ApplicationContext;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

/**
 * The AT receipt, the AT monthly closing receipt and the SI receipt as the till builds them; the fiscal
 * service is a mocked IIIFiskalClient, except for the monthly receipt, read over HTTP from a local peer.
 */
public class AtSiFiskalizacijaJobTest {

    private final IIIFiskalClient client = mock(IIIFiskalClient.class);
    private final RacunService racunService = mock(RacunService.class);
    private final SaveFiskalizacijaRacunaProcessor logProcessor = mock(SaveFiskalizacijaRacunaProcessor.class);
    /**
     * The processor writes its results (ids, signature, QR) into this object, which the tests then
     * read.
     */
    private final Racun racun = new Racun();

    /**
     * Stands for one unit with gross amount iznos, tax pdv and rate stopa; the name carries the
     * rate.
     */
    private static Stavka stavka(String iznos, String pdv, String stopa) {
        Stavka stavka = new Stavka(new BigDecimal(iznos), new BigDecimal(pdv), BigDecimal.ZERO, new BigDecimal(stopa),
                BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ONE, 1L);
        stavka.setNaziv("Artikl " + stopa);
        stavka.setJedinicnaCijena(new BigDecimal(iznos));
        return stavka;
    }

    /**
     * Bill 41 of till K1, total 35.00, paid by one 35.00 payment whose type code is also the
     * processor's payment type. The log bean is looked up by name in the mocked context.
     */
    private IIIAtFiskalizacijaRacunaProcessorImpl atProcessor(String vrstaNaplate, Stavka... stavke) throws Exception {
        Kasa kasa = new Kasa(1L);
        kasa.setSifra("K1");
        Konobar konobar = new Konobar();
        konobar.setKasaId(1L);
        racun.setKasaId(1L);
        racun.setRedniBrojRacuna(41);
        racun.setDatumVrijeme(new Date());
        racun.setTotal(new BigDecimal("35.00"));
        StavkaService stavkaService = mock(StavkaService.class);
        // Items are returned only for this bill object; any other argument gets the mock's empty
        // default.
        when(stavkaService.findValidneStavke(racun)).thenReturn(Arrays.asList(stavke));
        NaplataRacunaService naplataService = mock(NaplataRacunaService.class);
        when(naplataService.findByRacun(racun))
                .thenReturn(List.of(new NaplataRacuna(1L, "Gotovina", vrstaNaplate, new BigDecimal("35.00"), 1, 0)));
        ArtikalCjenikaService artikalService = mock(ArtikalCjenikaService.class);
        when(artikalService.findByRacun(any())).thenReturn(new ArrayList<ArtikalCjenika>());
        when(client.isIIIFiskalOnline()).thenReturn(true);
        // The log message must start with this server string followed by " - ".
        when(client.getFiskalServerString()).thenReturn("srv");
        ApplicationContext context = mock(ApplicationContext.class);
        when(context.getBean("saveFiskalizacijaRacunaProcessor")).thenReturn(logProcessor);
        IIIAtFiskalizacijaRacunaProcessorImpl processor = new IIIAtFiskalizacijaRacunaProcessorImpl();
        processor.setApplicationContext(context);
        processor.setFiskalClient(client);
        processor.setStavkaService(stavkaService);
        processor.setRacunService(racunService);
        processor.setNaplataRacunaService(naplataService);
        processor.setArtikalCjenikaService(artikalService);
        processor.setOsnovicaZaPorezCalculator(new OsnovicaZaPorezCalculator());
        processor.setSifraVrsteNaplate(vrstaNaplate);
        processor.setKasa(kasa);
        processor.setKonobar(konobar);
        processor.setRacun(racun);
        return processor;
    }

    private void serviceAnswers(String json) throws Exception {
        // Only sends for till "K1" get the answer; Gson fills the response from the JSON field
        // names.
        when(client.posaljiAtFiskalniRacun(any(), eq("K1"), any(AtFiskalniRacun.class)))
                .thenReturn(new Gson().fromJson(json, IIIAtFiskalResponse.class));
    }

    private FiskalizacijaRacuna loggedRow() {
        ArgumentCaptor<FiskalizacijaRacuna> row = ArgumentCaptor.forClass(FiskalizacijaRacuna.class);
        // verify defaults to exactly once, so this also checks that one row was set and finished.
        verify(logProcessor).setFiskalizacijaRacuna(row.capture());
        verify(logProcessor).finish();
        return row.getValue();
    }

    @Test
    public void atBillIsSignedWithOneTaxLinePerRateAndGetsItsQrCode() throws Exception {
        serviceAnswers("{\"_id\":\"rcpt-7\",\"cash_register_id\":\"K1\",\"receipt_number\":\"41\",\"signature\":\"c2ln\","
                + "\"qr_code_data\":\"_R1-AT1_K1_41_2026-12-17T03:00:00_20,00_10,00\"}");
        // Per rate, base = gross − tax. Rate 20: (24 + 6) − (4 + 1) = 25.00 with tax 5.00. Rate
        // 10: 11 − 1 = 10.00 with tax 1.00. That gives one line per rate instead of three.
        atProcessor("G", stavka("24.00", "4.00", "20"), stavka("11.00", "1.00", "10"), stavka("6.00", "1.00", "20")).finish();
        ArgumentCaptor<AtFiskalniRacun> sent = ArgumentCaptor.forClass(AtFiskalniRacun.class);
        verify(client).posaljiAtFiskalniRacun(any(), eq("K1"), sent.capture());
        assertEquals("41", sent.getValue().getBrojRacuna());
        Map<AtVat, String> porezi = new EnumMap<AtVat, String>(AtVat.class);
        for (AtFiskalniRacun.AtPorez porez : sent.getValue().getPorezi()) {
            porezi.put(porez.getVat(), porez.getOsnovica() + "/" + porez.getIznos());
        }
        assertEquals(Map.of(AtVat.STANDARD, "25.00/5.00", AtVat.REDUCED_2, "10.00/1.00"), porezi);
        // The payment line carries the type code and its amount.
        assertEquals("G/35.00", sent.getValue().getNaplate().get(0).getVrstaNaplate() + "/" + sent.getValue().getNaplate().get(0).getIznos());
        // The answer's _id, signature, receipt_number and qr_code_data land on the bill as jir,
        // zastitniKod, rbrData and qrText.
        assertEquals("rcpt-7", racun.getJir());
        assertEquals("c2ln", racun.getZastitniKod());
        assertEquals("41", racun.getRbrData());
        assertEquals("_R1-AT1_K1_41_2026-12-17T03:00:00_20,00_10,00", racun.getQrText());
        byte[] png = racun.getQrImage();
        // The image begins with the PNG signature bytes, so an image was rendered from the QR
        // text.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        verify(racunService).save(racun);
        assertTrue(loggedRow().getPoruka().startsWith("srv - "));
    }

    @Test
    public void nothingIsSentForAnUnknownAtRateOrANonFiscalPaymentType() throws Exception {
        // The method reference builds the processor before assertThrows, so only finish must
        // throw. Rate 25 has no AT counterpart, and the message ends with that rate formatted as
        // 25.00.
        ProcessorException e = assertThrows(ProcessorException.class, atProcessor("G", stavka("12.50", "2.50", "25"))::finish);
        assertTrue(e.getMessage(), e.getMessage().endsWith(":25.00"));
        IIIAtFiskalizacijaRacunaProcessorImpl voucher = atProcessor("V", stavka("12.00", "2.00", "20"));
        voucher.finish();
        // Payment type "V" finishes without error but leaves no answer.
        assertNull(voucher.getOdgovor());
        // The client is shared by both processors, so this covers the rejected rate and the
        // voucher.
        verify(client, never()).posaljiAtFiskalniRacun(any(), any(), any());
        verify(racunService, never()).save(any(Racun.class));
    }

    @Test
    public void answerForAnotherTillLeavesTheBillUnsignedButIsLogged() throws Exception {
        // The request goes to K1 but the answer names till K9.
        serviceAnswers("{\"_id\":\"rcpt-8\",\"cash_register_id\":\"K9\",\"signature\":\"c2ln\"}");
        IIIAtFiskalizacijaRacunaProcessorImpl processor = atProcessor("K", stavka("12.00", "2.00", "20"));
        processor.finish();
        assertTrue(processor.getOdgovor().isErrorResponse());
        assertNull(racun.getJir());
        assertNull(racun.getZastitniKod());
        verify(racunService, never()).save(any(Racun.class));
        // The mismatch is logged with error code AT_KASA, while the bill stays unsigned and
        // unsaved.
        assertEquals("AT_KASA", loggedRow().getSifraGreske());
    }

    @Test
    public void monthlyClosingReceiptIsTheLastSignedOneTheServiceLists() throws Exception {
        // Four entries are listed. "unsigned" has no time_signature. Of the signed ones, "dec" (a
        // YEARLY_CLOSE) has the largest time_signature, 1704067199.5, above 1701388800 and
        // 1698796800.
        byte[] odgovor = ("{\"data\":[{\"_id\":\"unsigned\",\"receipt_type\":\"MONTHLY_CLOSE\"},"
                + "{\"_id\":\"nov\",\"receipt_type\":\"MONTHLY_CLOSE\",\"time_signature\":1701388800},"
                + "{\"_id\":\"dec\",\"receipt_type\":\"YEARLY_CLOSE\",\"time_signature\":1704067199.5,"
                + "\"amounts_per_vat_rate\":[{\"vat_rate\":\"STANDARD\",\"net_amount\":\"10.00\",\"vat_amount\":\"2.00\"}]},"
                + "{\"_id\":\"oct\",\"receipt_type\":\"MONTHLY_CLOSE\",\"time_signature\":1698796800}]}").getBytes(StandardCharsets.UTF_8);
        List<String> zahtjevi = new ArrayList<String>();
        // Port 0 gives a free port. Every request path is answered with the same fixed body, and
        // each request line is recorded.
        HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        service.createContext("/", exchange -> {
            zahtjevi.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            exchange.sendResponseHeaders(200, odgovor.length);
            exchange.getResponseBody().write(odgovor);
            exchange.close();
        });
        service.start();
        try {
            // The client is built straight from this server's host and port instead of from
            // preferences.
            IIIAtFiskalResponse mjesecni = new IIIFiskalClient("127.0.0.1", service.getAddress().getPort()).getAtMjesecniRacun("K1");
            assertEquals("dec", mjesecni.getId());
            // The fractional seconds become milliseconds: 1704067199.5 × 1000 = 1704067199500.
            assertEquals(1704067199500L, mjesecni.getVrijemePotpisa().getTime());
            assertEquals("20.00", mjesecni.getPorezi().iterator().next().getStopa());
            // One GET asks for both closing types, newest first, limit 1; the [] in the parameter
            // names arrives encoded as %5B%5D.
            assertEquals(List.of("GET /cash-register/K1/receipt?receipt_types%5B%5D=MONTHLY_CLOSE&receipt_types%5B%5D=YEARLY_CLOSE"
                    + "&order=DESC&limit=1"), zahtjevi);
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            service.stop(0);
        }
    }

    @Test
    public void siStornoInvoiceRefersToTheOriginalCarriesNoProtectedIdAndTaxesPerRate() throws Exception {
        Kasa kasa = new Kasa(1L);
        kasa.setOibObveznika("94114100");
        kasa.setOznakaPoslovnogProstora("PP1");
        kasa.setSifra("1005");
        racun.setRedniBrojRacuna(507);
        racun.setDatumVrijeme(new Date());
        // The storno total −23.15 is the sum of the two negative items below: −12.20 + −10.95.
        racun.setTotal(new BigDecimal("-23.15"));
        racun.setKonobarOib("12345678");
        racun.setZastitniKod("zki-of-the-original");
        List<Stavka> stavke = List.of(stavka("-12.20", "-2.20", "22"), stavka("-10.95", "-0.95", "9.5"));
        // Groups the items per rate for the SI system, keeping their negative signs.
        Collection<FiskalniPorez> pdv = IIIFiskalPorezCalculator.calculatePdv(stavke, new OsnovicaZaPorezCalculator(),
                OznakaFiskalnogSustava.SI);
        // Refers to invoice 506 of premise PP1 and device 1005, which the XML must show back.
        FiskalniRacun storno = FiskalniRacunSIFactory.getFactory().buildFiskalniRacun(
                List.of(new IIIFiskalReferenceInvoice("PP1", "1005", 506)), null, racun, kasa, pdv, BigDecimal.ZERO,
                BigDecimal.ZERO, null, new Date());
        String xml = new XmlSerializerImpl().serializeToString(storno, IIIFiskalInvoiceRequest.class);
        // Per rate, base = gross − tax: 22%: −12.20 − (−2.20) = −10.00, and 9.5%: −10.95 − (−0.95)
        // = −10.00. The rates are printed with two decimals, and ProtectedID is empty although the
        // bill holds a zastitniKod.
        for (String dio : new String[] {"<fu:InvoiceAmount>-23.15</fu:InvoiceAmount>", "<fu:VAT><fu:TaxRate>22.00</fu:TaxRate>"
                + "<fu:TaxableAmount>-10.00</fu:TaxableAmount><fu:TaxAmount>-2.20</fu:TaxAmount>", "<fu:VAT><fu:TaxRate>9.50</fu:TaxRate>"
                + "<fu:TaxableAmount>-10.00</fu:TaxableAmount><fu:TaxAmount>-0.95</fu:TaxAmount>", "<fu:ProtectedID></fu:ProtectedID>",
                "<fu:ReferenceInvoiceIdentifier><fu:BusinessPremiseID>PP1</fu:BusinessPremiseID><fu:ElectronicDeviceID>1005"
                + "</fu:ElectronicDeviceID><fu:InvoiceNumber>506</fu:InvoiceNumber>", "<fu:ReferenceInvoiceIssueDateTime>"}) {
            assertTrue(xml, xml.contains(dio));
        }
        // No exempt-amount element appears in this storno.
        assertFalse(xml, xml.contains("<fu:ExemptVATTaxableAmount>"));
    }
}
