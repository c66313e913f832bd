package hr.taltalix.pos.model.impl;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.dataSerilaizers.XmlSerializerImpl;
import hr.taltalix.pos.calc.OsnovicaZaPorezCalculator;
import hr.taltalix.pos.data.*;
import hr.taltalix.pos.fiskalizacija.IIIFiskalClient;
import hr.taltalix.pos.fiskalizacija.IIIFiskalException;
import hr.taltalix.pos.model.SaveFiskalizacijaRacunaProcessor;
import hr.taltalix.standin.FiskalniServis;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.context.ApplicationContext;

/**
 * Fiscalisation of an HR or SI bill through IIIFiskalClient, against the fiscal service stand-in on
 * 127.0.0.1 named by the client's own preferences "server"/"port" (put back afterwards), as the bean
 * reads them.
 */
public class IIIFiskalizacijaRacunaJobTest {

    /**
     * These preferences are shared by every IIIFiskalClient, so what a test writes must be put
     * back in restore.
     */
    private static final Preferences PREFS = IIIFiskalClient.PREFERENCES;
    /**
     * Captured when JUnit creates the test instance, before any test writes; null means the key
     * was absent.
     */
    private final String[] oldPrefs = {PREFS.get("server", null), PREFS.get("port", null)};
    /**
     * A fixed port. The unreachable test relies on nothing listening there when no service was
     * started.
     */
    private static final int PORT = 16101;
    private FiskalniServis service;
    private final RacunService racunService = mock(RacunService.class);
    private final SaveFiskalizacijaRacunaProcessor logProcessor = mock(SaveFiskalizacijaRacunaProcessor.class);
    private final Racun racun = new Racun();

    @After
    public void restore() throws Exception {
        if (service != null) service.stop();
        // Index 0 stands for "server" and 1 for "port": a missing old value removes the key, and
        // any other value is written back.
        for (int i = 0; i < 2; i++) {
            if (oldPrefs[i] == null) PREFS.remove(i == 0 ? "server" : "port");
            else PREFS.put(i == 0 ? "server" : "port", oldPrefs[i]);
        }
        // flush writes the restored values to the backing store.
        PREFS.flush();
    }

    /** The stand-in serves the till's fiscal system. */
    private IIIFiskalizacijaRacunaProcessorImpl processor(String sustav, String oib) throws Exception {
        service = (FiskalniServis) new FiskalniServis().start(PORT);
        // The overload fills the till with HR and a default OIB, which the two lines below then
        // replace.
        IIIFiskalizacijaRacunaProcessorImpl processor = processor(PORT);
        processor.getKasa().setOznakaFiskalnogSustava(sustav);
        processor.getKasa().setOibObveznika(oib);
        return processor;
    }

    private IIIFiskalizacijaRacunaProcessorImpl processor(int port) {
        PREFS.put("server", "127.0.0.1");
        PREFS.putInt("port", port);
        IIIFiskalClient client = new IIIFiskalClient();
        client.setXmlSerializer(new XmlSerializerImpl());
        Kasa kasa = new Kasa(1L);
        kasa.setSifra("2");
        kasa.setOznakaFiskalnogSustava("HR");
        kasa.setOznakaPoslovnogProstora("PP1");
        kasa.setOibObveznika("12345678903");
        kasa.setUSustavuPdv(true);
        Konobar konobar = new Konobar();
        konobar.setKasaId(1L);
        racun.setRedniBrojRacuna(57);
        racun.setRbrData(57);
        racun.setDatumVrijeme(new Date());
        racun.setKonobarOib("01234567896");
        racun.setTotal(new BigDecimal("12.50"));
        // Gross 12.50 with 2.50 tax at 25% gives base 12.50 − 2.50 = 10.00, which the HR test
        // looks for in the XML.
        Stavka stavka = new Stavka(new BigDecimal("12.50"), new BigDecimal("2.50"), BigDecimal.ZERO, new BigDecimal("25.00"),
                BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ONE, 1L);
        StavkaService stavkaService = mock(StavkaService.class);
        when(stavkaService.findStavkeZaFiskalPorez(racun)).thenReturn(List.of(stavka));
        // Zero non-taxable and zero exempt amounts keep the request to the one 25% line.
        when(racunService.findIznosNePodlijezePorez_10(racun)).thenReturn(BigDecimal.ZERO);
        when(racunService.findIznosZaOslobodjenoOdPorez_11_12_13(racun)).thenReturn(BigDecimal.ZERO);
        ApplicationContext context = mock(ApplicationContext.class);
        when(context.getBean("saveFiskalizacijaRacunaProcessor")).thenReturn(logProcessor);
        IIIFiskalizacijaRacunaProcessorImpl processor = new IIIFiskalizacijaRacunaProcessorImpl();
        processor.setApplicationContext(context);
        processor.setFiskalClient(client);
        processor.setStavkaService(stavkaService);
        processor.setRacunService(racunService);
        processor.setNaplataRacunaService(mock(NaplataRacunaService.class));
        processor.setParametarService(mock(ParametarService.class));
        processor.setOsnovicaZaPorezCalculator(new OsnovicaZaPorezCalculator());
        processor.setSifraVrsteNaplate("G");
        processor.setKasa(kasa);
        processor.setKonobar(konobar);
        processor.setRacun(racun);
        return processor;
    }

    private FiskalizacijaRacuna loggedRow() {
        ArgumentCaptor<FiskalizacijaRacuna> row = ArgumentCaptor.forClass(FiskalizacijaRacuna.class);
        verify(logProcessor).setFiskalizacijaRacuna(row.capture());
        verify(logProcessor).finish();
        return row.getValue();
    }

    @Test
    public void hrBillIsFiscalisedAndGetsItsJirZkiAndQrCode() throws Exception {
        processor("HR", "12345678903").finish();
        String xml = loggedRequest();
        for (String part : new String[] {"PP1", "01234567896", "<tns:IznosUkupno>12.50", "<tns:Stopa>25.00", "<tns:Osnovica>10.00",
                "<tns:Iznos>2.50"}) {
            assertTrue(xml, xml.contains(part));
        }
        // JIR is in lower-case hex 8-4-4-4-12 form, and the protective code is 32 lower-case hex
        // digits.
        assertTrue(racun.getJir(), racun.getJir().matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertTrue(racun.getZastitniKod(), racun.getZastitniKod().matches("[0-9a-f]{32}"));
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(racun.getQrImage(), 4));
        verify(racunService).save(racun);
    }

    @Test
    public void siBillIsFiscalisedThroughTheSameService() throws Exception {
        processor("SI", "94114100").finish();
        // The request itself is read from the log row, so this checks the OIB went out as
        // TaxNumber.
        assertTrue(loggedRequest(), loggedRequest().contains("<fu:TaxNumber>94114100</fu:TaxNumber>"));
        assertNotNull(racun.getJir());
        assertTrue(racun.getZastitniKod(), racun.getZastitniKod().matches("[0-9a-f]{32}"));
        verify(racunService).save(racun);
    }

    @Test
    public void refusedBillStaysUnfiscalisedAndTheRefusalIsLogged() throws Exception {
        // The service refuses this OIB while accepting 12345678903.
        processor("HR", "12345678901").finish();
        assertNull(racun.getJir());
        verify(racunService, never()).save(any(Racun.class));
        assertEquals("s001", loggedRow().getSifraGreske());
        // Refusal gives error code s001 and a message naming the OIB, and the bill gets no JIR and
        // is not saved.
        assertTrue(loggedRow().getPoruka(), loggedRow().getPoruka().contains("Neispravan OIB: 12345678901"));
    }

    @Test
    public void unreachableServiceNamesTheServerItTried() throws Exception {
        // No service is started on PORT. The failure message names the host and port tried, ending
        // in ")".
        ProcessorException e = assertThrows(ProcessorException.class, processor(PORT)::finish);
        assertTrue(e.getMessage(), e.getMessage().contains("127.0.0.1:" + PORT + ")"));
        verify(racunService, never()).save(any(Racun.class));
    }

    @Test
    public void clientWithoutAServerSaysSo() {
        PREFS.remove("server");
        // The client is built before assertThrows, so only isAllServicesOnline may throw, and it
        // does so when no server is set.
        IIIFiskalException e = assertThrows(IIIFiskalException.class, new IIIFiskalClient()::isAllServicesOnline);
        assertEquals("Nema servera", e.getMessage());
    }

    private String loggedRequest() {
        // The logged request is raw bytes, decoded here as UTF-8 for substring checks.
        return new String(loggedRow().getPoslanZahtjev(), StandardCharsets.UTF_8);
    }
}
