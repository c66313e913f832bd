package hr.taltalix.pos.model.impl;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.dataSerilaizers.XmlSerializerImpl;
import hr.taltalix.pos.calc.OsnovicaZaPorezCalculator;
import hr.taltalix.pos.data.*;
import hr.taltalix.pos.fiskalizacija.IIIFiskalClient;
import hr.taltalix.pos.model.SaveFiskalizacijaRacunaProcessor;
import hr.taltalix.pos.pms.LocalHttpPeer;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.context.ApplicationContext;

/**
 * Fiscalisation of an HR bill through IIIFiskalClient, against a fiscal service double on 127.0.0.1
 * named by the client's own preferences "server"/"port" (put back afterwards), as the bean reads them.
 */
public class IIIFiskalizacijaRacunaJobTest {

    private static final Preferences PREFS = IIIFiskalClient.PREFERENCES;
    private final String[] oldPrefs = {PREFS.get("server", null), PREFS.get("port", null)};
    private LocalHttpPeer service;
    private final RacunService racunService = mock(RacunService.class);
    private final SaveFiskalizacijaRacunaProcessor logProcessor = mock(SaveFiskalizacijaRacunaProcessor.class);
    private final Racun racun = new Racun();

    @After
    public void restore() throws Exception {
        if (service != null) service.close();
        for (int i = 0; i < 2; i++) {
            if (oldPrefs[i] == null) PREFS.remove(i == 0 ? "server" : "port");
            else PREFS.put(i == 0 ? "server" : "port", oldPrefs[i]);
        }
        PREFS.flush();
    }

    /** The service reports itself online to a GET and answers a receipt with the given XML. */
    private IIIFiskalizacijaRacunaProcessorImpl processor(String status, String answer) throws Exception {
        service = new LocalHttpPeer(r -> new LocalHttpPeer.Answer(200, r.method().equals("GET") ? status : answer));
        return processor(service.getPort());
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
        racun.setKonobarOib("01234567890");
        racun.setTotal(new BigDecimal("12.50"));
        Stavka stavka = new Stavka(new BigDecimal("12.50"), new BigDecimal("2.50"), BigDecimal.ZERO, new BigDecimal("25.00"),
                BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ONE, 1L);
        StavkaService stavkaService = mock(StavkaService.class);
        when(stavkaService.findStavkeZaFiskalPorez(racun)).thenReturn(List.of(stavka));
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
        processor("III Fiskal Service\tOK\nFiskal Server\tOK\n", "<Response><IdPoruke>m1</IdPoruke><Jir>a1b2-c3d4</Jir>"
                + "<ZastitniKod>6d64e01c15db9c61efa706787caebc43</ZastitniKod><QRCode>AQID</QRCode></Response>").finish();
        String xml = service.last("12345678903").body();
        LocalHttpPeer.assertContains(xml, "PP1", "01234567890", "<tns:IznosUkupno>12.50", "<tns:Stopa>25.00",
                "<tns:Osnovica>10.00", "<tns:Iznos>2.50");
        assertEquals("a1b2-c3d4", racun.getJir());
        assertEquals("6d64e01c15db9c61efa706787caebc43", racun.getZastitniKod());
        assertArrayEquals(new byte[] {1, 2, 3}, racun.getQrImage());
        verify(racunService).save(racun);
        assertEquals(xml, new String(loggedRow().getPoslanZahtjev(), StandardCharsets.UTF_8));
    }

    @Test
    public void refusedBillStaysUnfiscalisedAndTheRefusalIsLogged() throws Exception {
        processor("III Fiskal Service\tOK\n", "<Response><IdPoruke>m2</IdPoruke><SifraGreske>s006</SifraGreske>"
                + "<PorukaGreske>Neispravan OIB</PorukaGreske></Response>").finish();
        assertNull(racun.getJir());
        verify(racunService, never()).save(any(Racun.class));
        assertEquals("s006", loggedRow().getSifraGreske());
    }

    @Test
    public void unreachableServiceNamesTheServerItTried() throws Exception {
        int port = LocalHttpPeer.closedPort();
        ProcessorException e = assertThrows(ProcessorException.class, processor(port)::finish);
        assertTrue(e.getMessage(), e.getMessage().contains("127.0.0.1:" + port + ")"));
        verify(racunService, never()).save(any(Racun.class));
    }
}
