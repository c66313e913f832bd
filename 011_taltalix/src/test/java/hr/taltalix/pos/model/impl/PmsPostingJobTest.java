package hr.taltalix.pos.model.impl;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.*;
import hr.taltalix.pos.data.persistence.*;
import hr.taltalix.pos.model.PMSExportProcessor;
import hr.taltalix.pos.pms.opera.OperaPMSPostListItem;
import hr.taltalix.pos.pms.opera.Subtotals;
import hr.taltalix.pos.pms.opera.client.OperaPmsHttpServiceImp;
import hr.taltalix.pos.pms.protel.client.ProtelPmsHttpServiceImp;
import hr.taltalix.standin.HttpStandIn;
import hr.taltalix.standin.OperaServer;
import hr.taltalix.standin.ProtelServer;

import java.math.BigDecimal;
import java.util.*;

import org.junit.After;
import org.junit.Test;

/**
 * J39/J40: posting a bill to Opera / Protel over HTTP, against the PMS stand-ins on 127.0.0.1 named
 * by the till's SERVER/PORT/TIMEOUT; the processors run as after the (refusing) licence check.
 */
public class PmsPostingJobTest {

    private static final int PORT = 16102;
    private HttpStandIn pms;
    private final NaplataRacunaService naplataRacunaService = mock(NaplataRacunaService.class);
    private final PosLogService posLogService = mock(PosLogService.class);
    private final StavkaService stavkaService = mock(StavkaService.class);
    private final ParametriKaseService parametri = mock(ParametriKaseService.class);
    private final Kasa kasa = new Kasa(1L);
    private final Racun racun = new Racun();
    private final NaplataRacuna naplata = new NaplataRacuna();
    private final VrstaNaplate vrsta = new VrstaNaplate();

    @After
    public void stopPms() {
        if (pms != null) pms.stop();
    }

    /** The stand-in runs (the one started first in a test); the till and bill point at it. */
    private void startPms(ParametarKaseType type, String tillCode, HttpStandIn standIn) throws Exception {
        if (pms == null) pms = standIn.start(PORT);
        kasa.setSifra(tillCode);
        racun.setRedniBrojRacuna(57);
        racun.setRedniBrojNarudzbe(57);
        racun.setGodina(2026);
        racun.setKonobarId(7L);
        racun.setBrojGostiju(2);
        racun.setTotal(new BigDecimal("12.50"));
        racun.setDatumVrijeme(new Date());
        String[] values = {"127.0.0.1", String.valueOf(PORT), "3000"};
        ParametarKaseKeyType[] keys = {ParametarKaseKeyType.SERVER, ParametarKaseKeyType.PORT, ParametarKaseKeyType.TIMEOUT};
        for (int i = 0; i < keys.length; i++) {
            when(parametri.findByKasaTypeAndKey(kasa, type, keys[i])).thenReturn(new ParametarKase(1L, type, keys[i], values[i]));
        }
    }

    private OperaPmsHttpServiceImp opera() throws Exception {
        startPms(ParametarKaseType.OPERA, "K1", new OperaServer());
        Subtotals subtotals = new Subtotals();
        subtotals.addSubtotal1(new BigDecimal("10.00"));
        subtotals.addSubtotal2(new BigDecimal("2.50"));
        naplata.setSubtotals(subtotals);
        naplata.setIznosUkljucenUTotal(true);
        vrsta.setSifra("05");
        OperaPmsHttpServiceImp service = new OperaPmsHttpServiceImp();
        service.setParametriKaseService(parametri);
        return service;
    }

    private OperaPMSCashExportProcessorImpl operaCash() throws Exception {
        OperaPMSCashExportProcessorImpl processor = new OperaPMSCashExportProcessorImpl();
        processor.setPmsService(opera());
        processor.setStavkaService(stavkaService);
        processor.setNaplataRacunaService(naplataRacunaService);
        processor.setPosLogService(posLogService);
        return forTheBill(processor);
    }

    private ProtelPMSCashExportProcessorImpl protelCash() throws Exception {
        startPms(ParametarKaseType.PROTEL, "31", new ProtelServer());
        Stavka kava = new Stavka(new BigDecimal("12.50"), null, null, new BigDecimal("25"), new BigDecimal("3"), null, null, (Long) null);
        kava.setArtikalCjenikaId(3L);
        kava.setNaziv("Sendvič");
        when(stavkaService.findValidneStavke(racun)).thenReturn(List.of(kava));
        ArtikalCjenikaService artikli = mock(ArtikalCjenikaService.class);
        when(artikli.findArtikalByArtikalCjenikaId(3L)).thenReturn(
                new Artikal(3L, "7", "Kava", "Kava", new PoreznaGrupa(1L, "40", "PDV 25", null, null), false, 1L, null, null, null));
        ProtelPmsHttpServiceImp service = new ProtelPmsHttpServiceImp();
        service.setParametriKaseService(parametri);
        service.setArtikalCjenikaService(artikli);
        vrsta.setSifra("3");
        ProtelPMSCashExportProcessorImpl processor = new ProtelPMSCashExportProcessorImpl();
        processor.setPmsService(service);
        processor.setStavkaService(stavkaService);
        processor.setNaplataRacunaService(naplataRacunaService);
        processor.setPosLogService(posLogService);
        return forTheBill(processor);
    }

    private <P extends PMSExportProcessor> P forTheBill(P processor) {
        processor.setKasa(kasa);
        processor.setRacun(racun);
        processor.setNaplataRacuna(naplata);
        processor.setVrstaNaplate(vrsta);
        return processor;
    }

    private void assertLogged(String prefix) {
        verify(posLogService).save(argThat(log -> log.getLog().startsWith(prefix)));
    }

    @Test
    public void operaCashBillIsPostedAndThePaymentMarkedSent() throws Exception {
        OperaPMSCashExportProcessorImpl processor = operaCash();
        processor.finish();
        assertTrue(processor.isFinishedSuccesfuly());
        assertEquals("Posted 12.50", processor.getAnswerResponseText());
        assertTrue(naplata.isPoslanoVanjskiSustav());
        verify(naplataRacunaService).save(naplata);
        assertLogged("C:Y");

    }

    @Test
    public void refusedOperaGuestChargeStopsThePayment() throws Exception {
        OperaPMSGuestExportProcessorImpl processor = new OperaPMSGuestExportProcessorImpl();
        processor.setPmsService(opera());
        processor.setStavkaService(stavkaService);
        processor.setPosLogService(posLogService);
        forTheBill(processor);
        OperaPMSPostListItem gost = new OperaPMSPostListItem();
        gost.setRoomNumber("103");
        gost.setReservationId(4713);
        gost.setLastName("HORVATIĆ");
        gost.setRequestType("4");
        gost.setIndex(3);
        gost.setReference2("");
        naplata.setVanjskiSustavDataObj(gost, null);
        // the text is Processor.properties error.slanjeUVanjskiSustavRBR, which has no {0} {1} {2}
        // for the bill number, status and Opera's reason (see report)
        ProcessorException e = assertThrows(ProcessorException.class, processor::finish);
        assertTrue(e.getMessage(), e.getMessage().startsWith("Greška pri slanju u vanjski sustav"));
        assertFalse(naplata.isPoslanoVanjskiSustav());
        assertLogged("G:N");
    }

    @Test
    public void protelCashInvoiceIsClosedOnceWithItsTextWhole() throws Exception {
        ProtelPMSCashExportProcessorImpl processor = protelCash();
        processor.finish();
        assertTrue(processor.isFinishedSuccesfuly());
        String godina = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)).substring(2);
        assertEquals("Sendvič 12.50; ", ((ProtelServer) pms).getZatvoreni().get("31/" + godina + "/57"));
        assertTrue(naplata.isPoslanoVanjskiSustav());
        verify(naplataRacunaService).save(naplata);

        processor = protelCash();
        processor.finish();
        assertFalse(processor.isFinishedSuccesfuly());
        assertEquals("Invoice 57 already closed", processor.getAnswerResponseText());
        verify(naplataRacunaService).save(naplata);
        assertLogged("C:N");
    }
}
