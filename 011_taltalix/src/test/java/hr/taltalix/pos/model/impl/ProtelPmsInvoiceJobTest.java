package hr.taltalix.pos.model.impl;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.*;

import hr.taltalix.pos.data.*;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.data.persistence.PosLogService;
import hr.taltalix.pos.pms.LocalHttpPeer;
import hr.taltalix.pos.pms.protel.client.ProtelPmsHttpServiceImp;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

/**
 * J40: closing (and reopening) a cash invoice in Protel over HTTP, against a Protel interface double
 * on 127.0.0.1 that the till's PROTEL SERVER/PORT/TIMEOUT parameters point at. The processor runs
 * as the program runs it once the PROTEL licence check has passed.
 */
public class ProtelPmsInvoiceJobTest {

    private LocalHttpPeer peer;
    private final NaplataRacunaService naplataRacunaService = mock(NaplataRacunaService.class);
    private final PosLogService posLogService = mock(PosLogService.class);
    private final Kasa kasa = new Kasa();
    private final Racun racun = new Racun();
    private final NaplataRacuna naplata = new NaplataRacuna();

    @After
    public void stopPeer() {
        if (peer != null) {
            peer.close();
        }
    }

    private ProtelPMSCashExportProcessorImpl processor(int port) {
        kasa.setId(1L);
        kasa.setSifra("31");
        racun.setRedniBrojRacuna(57);
        racun.setGodina(2026);
        racun.setKonobarId(7L);
        racun.setTotal(new BigDecimal("12.50"));
        racun.setDatumVrijeme(new Date());
        Stavka stavka = new Stavka();
        stavka.setArtikalCjenikaId(3L);
        stavka.setNaziv("Kava");
        stavka.setIznos(new BigDecimal("12.50"));
        stavka.setStopaPdv(new BigDecimal("25"));
        stavka.setStopaPpot(new BigDecimal("3"));
        StavkaService stavkaService = mock(StavkaService.class);
        when(stavkaService.findValidneStavke(racun)).thenReturn(Collections.singletonList(stavka));
        Artikal artikal = mock(Artikal.class);
        when(artikal.getPoreznaGrupa()).thenReturn(new PoreznaGrupa(1L, "40", "PDV 25", null, null));
        ArtikalCjenikaService artikli = mock(ArtikalCjenikaService.class);
        when(artikli.findArtikalByArtikalCjenikaId(3L)).thenReturn(artikal);

        ParametriKaseService parametri = mock(ParametriKaseService.class);
        when(parametri.findByKasaTypeAndKey(kasa, ParametarKaseType.PROTEL, ParametarKaseKeyType.SERVER))
                .thenReturn(new ParametarKase(1L, ParametarKaseType.PROTEL, ParametarKaseKeyType.SERVER, "127.0.0.1"));
        when(parametri.findByKasaTypeAndKey(kasa, ParametarKaseType.PROTEL, ParametarKaseKeyType.PORT))
                .thenReturn(new ParametarKase(1L, ParametarKaseType.PROTEL, ParametarKaseKeyType.PORT, String.valueOf(port)));
        when(parametri.findByKasaTypeAndKey(kasa, ParametarKaseType.PROTEL, ParametarKaseKeyType.TIMEOUT))
                .thenReturn(new ParametarKase(1L, ParametarKaseType.PROTEL, ParametarKaseKeyType.TIMEOUT, "3000"));
        ProtelPmsHttpServiceImp service = new ProtelPmsHttpServiceImp();
        service.setParametriKaseService(parametri);
        service.setArtikalCjenikaService(artikli);

        VrstaNaplate gotovina = new VrstaNaplate();
        gotovina.setSifra("3");
        ProtelPMSCashExportProcessorImpl processor = new ProtelPMSCashExportProcessorImpl();
        processor.setPmsService(service);
        processor.setStavkaService(stavkaService);
        processor.setNaplataRacunaService(naplataRacunaService);
        processor.setPosLogService(posLogService);
        processor.setKasa(kasa);
        processor.setRacun(racun);
        processor.setNaplataRacuna(naplata);
        processor.setVrstaNaplate(gotovina);
        return processor;
    }

    private String loggedText() {
        ArgumentCaptor<KasaLog> log = ArgumentCaptor.forClass(KasaLog.class);
        verify(posLogService).save(log.capture());
        return log.getValue().getLog();
    }

    @Test
    public void cashInvoiceIsClosedInProtelAndThePaymentMarkedSent() throws Exception {
        // Protel reports success in a "Success: 0" header with no body length
        peer = new LocalHttpPeer("ISO-8859-1", r -> new LocalHttpPeer.Answer(200, null, "Success", "0"));
        ProtelPMSCashExportProcessorImpl processor = processor(peer.getPort());

        processor.finish();

        assertTrue(processor.isFinishedSuccesfuly());
        LocalHttpPeer.Request request = peer.last("<Invoice>57</Invoice>");
        assertTrue(request.uri, request.uri.endsWith("CloseInvoice"));
        assertEquals("31", request.headers.get("Outlet"));
        assertEquals("26057", request.headers.get("Transaction"));
        for (String element : new String[] {"<Outlet>31</Outlet>", "<User>7</User>", "<Productgroup>40</Productgroup>",
                "<TaxClassification>253</TaxClassification>", "<Text>Kava</Text>", "<Payment>3</Payment>"}) {
            assertTrue(element + " in " + request.body, request.body.contains(element));
        }
        assertFalse("the payment replaces its placeholder", request.body.contains("$VP$"));
        assertTrue(naplata.isPoslanoVanjskiSustav());
        verify(naplataRacunaService).save(naplata);
        assertTrue(loggedText().startsWith("C:Y"));
    }

    @Test
    public void stornoReopensTheInvoiceUnderItsOwnTransaction() throws Exception {
        peer = new LocalHttpPeer("ISO-8859-1", r -> new LocalHttpPeer.Answer(200, "<Body>OK</Body>"));
        ProtelPMSCashExportProcessorImpl processor = processor(peer.getPort());
        processor.setIsStorno(true);

        processor.finish();

        assertTrue(processor.isFinishedSuccesfuly());
        LocalHttpPeer.Request request = peer.last("<Invoice>57</Invoice>");
        assertTrue(request.uri, request.uri.endsWith("ReOpenInvoice"));
        assertEquals("26157", request.headers.get("Transaction"));
    }

    @Test
    public void protelsErrortextIsKeptAndThePaymentLeftUnsent() throws Exception {
        peer = new LocalHttpPeer("ISO-8859-1", r -> new LocalHttpPeer.Answer(200,
                "<Body><Errortext>Invoice 57 already closed</Errortext></Body>"));
        ProtelPMSCashExportProcessorImpl processor = processor(peer.getPort());

        processor.finish();

        assertFalse(processor.isFinishedSuccesfuly());
        assertEquals("Invoice 57 already closed", processor.getAnswerResponseText());
        assertFalse(naplata.isPoslanoVanjskiSustav());
        verify(naplataRacunaService, never()).save(any());
        assertTrue(loggedText().startsWith("C:N"));
    }

    @Test
    public void unreachableProtelGivesThePosErrorAnswer() throws Exception {
        ProtelPMSCashExportProcessorImpl processor = processor(LocalHttpPeer.closedPort());

        processor.finish();

        assertFalse(processor.isFinishedSuccesfuly());
        assertTrue(processor.getAnswerResponseText(), processor.getAnswerResponseText().startsWith("Greška: "));
        verify(naplataRacunaService, never()).save(any());
        assertTrue(loggedText().startsWith("C:N"));
    }
}
