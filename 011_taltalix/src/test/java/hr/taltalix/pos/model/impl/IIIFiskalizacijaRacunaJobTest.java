package hr.taltalix.pos.model.impl;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.*;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.dataSerilaizers.XmlSerializerImpl;
import hr.taltalix.pos.calc.OsnovicaZaPorezCalculator;
import hr.taltalix.pos.data.*;
import hr.taltalix.pos.fiskalizacija.IIIFiskalClient;
import hr.taltalix.pos.model.SaveFiskalizacijaRacunaProcessor;
import hr.taltalix.pos.pms.LocalHttpPeer;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.context.ApplicationContext;

/**
 * Fiscalisation of an HR bill through IIIFiskalClient, against a fiscal service double on
 * 127.0.0.1 that the client's own preferences ("server", "port") point at, as the Spring bean
 * reads them. The preferences are put back afterwards.
 */
public class IIIFiskalizacijaRacunaJobTest {

    private static final String ONLINE = "III Fiskal Service\tOK\nFiskal Server\tOK\n";

    private LocalHttpPeer peer;
    private final String oldServer = IIIFiskalClient.PREFERENCES.get("server", null);
    private final String oldPort = IIIFiskalClient.PREFERENCES.get("port", null);
    private final RacunService racunService = mock(RacunService.class);
    private final SaveFiskalizacijaRacunaProcessor logProcessor = mock(SaveFiskalizacijaRacunaProcessor.class);
    private final Racun racun = new Racun();

    @After
    public void restore() throws Exception {
        if (peer != null) {
            peer.close();
        }
        put("server", oldServer);
        put("port", oldPort);
        IIIFiskalClient.PREFERENCES.flush();
    }

    private static void put(String key, String value) {
        if (value == null) {
            IIIFiskalClient.PREFERENCES.remove(key);
        } else {
            IIIFiskalClient.PREFERENCES.put(key, value);
        }
    }

    private void startService(Function<LocalHttpPeer.Request, String> answers) throws Exception {
        peer = new LocalHttpPeer("UTF-8", r -> new LocalHttpPeer.Answer(200, answers.apply(r), "Content-Type", "text/xml"));
    }

    private IIIFiskalizacijaRacunaProcessorImpl processor(int port) {
        put("server", "127.0.0.1");
        put("port", String.valueOf(port));
        IIIFiskalClient client = new IIIFiskalClient();
        client.setXmlSerializer(new XmlSerializerImpl());

        Kasa kasa = new Kasa();
        kasa.setId(1L);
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
        racun.setKonobarOib("01234567890");
        racun.setTotal(new BigDecimal("12.50"));
        Stavka stavka = new Stavka();
        stavka.setIznos(new BigDecimal("12.50"));
        stavka.setStopaPdv(new BigDecimal("25.00"));
        stavka.setIznosPdv(new BigDecimal("2.50"));
        stavka.setStopaPpot(BigDecimal.ZERO);
        stavka.setIznosPpot(BigDecimal.ZERO);
        StavkaService stavkaService = mock(StavkaService.class);
        when(stavkaService.findStavkeZaFiskalPorez(racun)).thenReturn(Collections.singletonList(stavka));
        when(racunService.findIznosNePodlijezePorez_10(racun)).thenReturn(BigDecimal.ZERO);
        when(racunService.findIznosZaOslobodjenoOdPorez_11_12_13(racun)).thenReturn(BigDecimal.ZERO);
        ApplicationContext context = mock(ApplicationContext.class);
        when(context.getBean("saveFiskalizacijaRacunaProcessor")).thenReturn(logProcessor);

        IIIFiskalizacijaRacunaProcessorImpl processor = new IIIFiskalizacijaRacunaProcessorImpl();
        processor.setApplicationContext(context);
        processor.setFiskalClient(client);
        processor.setStavkaService(stavkaService);
        processor.setRacunService(racunService);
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
    public void hrBillIsFiscalisedAndGetsItsJir() throws Exception {
        startService(r -> r.method.equals("GET") ? ONLINE
                : "<Response><IdPoruke>msg-1</IdPoruke><Jir>a1b2c3d4-0000-1111-2222-333344445555</Jir>"
                + "<ZastitniKod>6d64e01c15db9c61efa706787caebc43</ZastitniKod><QRCode>AQID</QRCode></Response>");
        IIIFiskalizacijaRacunaProcessorImpl processor = processor(peer.getPort());

        processor.finish();

        String xml = peer.last("12345678903").body;
        for (String value : new String[] {"PP1", "01234567890", "12.50", "25.00", "2.50", "10.00"}) {
            assertTrue(value + " in " + xml, xml.contains(value));
        }
        assertEquals("a1b2c3d4-0000-1111-2222-333344445555", racun.getJir());
        assertEquals("6d64e01c15db9c61efa706787caebc43", racun.getZastitniKod());
        assertArrayEquals(new byte[] {1, 2, 3}, racun.getQrImage());
        verify(racunService).save(racun);
        assertEquals(xml, new String(loggedRow().getPoslanZahtjev(), java.nio.charset.StandardCharsets.UTF_8));
    }

    @Test
    public void refusedBillStaysUnfiscalisedAndTheRefusalIsLogged() throws Exception {
        startService(r -> r.method.equals("GET") ? ONLINE
                : "<Response><IdPoruke>msg-2</IdPoruke><SifraGreske>s006</SifraGreske>"
                + "<PorukaGreske>Neispravan OIB</PorukaGreske></Response>");
        IIIFiskalizacijaRacunaProcessorImpl processor = processor(peer.getPort());

        processor.finish();

        assertNull(racun.getJir());
        verify(racunService, never()).save(any(Racun.class));
        FiskalizacijaRacuna row = loggedRow();
        assertEquals("s006", row.getSifraGreske());
        assertTrue(row.getPoruka(), row.getPoruka().endsWith("Neispravan OIB"));
    }

    @Test
    public void serviceReportingItselfOfflineStopsTheBillBeforeSending() throws Exception {
        startService(r -> "III Fiskal Service\tNEDOSTUPAN\nFiskal Server\tOK\n");
        IIIFiskalizacijaRacunaProcessorImpl processor = processor(peer.getPort());

        try {
            processor.finish();
            fail("an offline fiscal service must stop the bill");
        } catch (ProcessorException e) {
            assertEquals("only the status was asked", 1, peer.requests.size());
        }
        assertNull(racun.getJir());
    }

    @Test
    public void unreachableServiceNamesTheServerItTried() throws Exception {
        int port = LocalHttpPeer.closedPort();
        IIIFiskalizacijaRacunaProcessorImpl processor = processor(port);

        try {
            processor.finish();
            fail("an unreachable fiscal service must stop the bill");
        } catch (ProcessorException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("127.0.0.1:" + port));
        }
        verify(racunService, never()).save(any(Racun.class));
    }
}
