package hr.taltalix.pos.model.impl;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.*;
import hr.taltalix.pos.data.persistence.*;
import hr.taltalix.pos.model.PMSExportProcessor;
import hr.taltalix.pos.pms.LocalHttpPeer;
import hr.taltalix.pos.pms.opera.OperaPMSPostListItem;
import hr.taltalix.pos.pms.opera.Subtotals;
import hr.taltalix.pos.pms.opera.client.OperaPmsHttpServiceImp;
import hr.taltalix.pos.pms.protel.client.ProtelPmsHttpServiceImp;

import java.math.BigDecimal;
import java.util.*;

import org.junit.After;
import org.junit.Test;

/**
 * J39/J40: posting a bill to Opera / Protel over HTTP, against an interface double on 127.0.0.1 named
 * by the till's SERVER/PORT/TIMEOUT; the processors run as after the (refusing) licence check.
 */
public class PmsPostingJobTest {

    private static final String OK = "<PostAnswer AnswerStatus=\"OK\" ResponseText=\"Posted\"/>";
    private LocalHttpPeer pms;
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
        if (pms != null) pms.close();
    }

    /** The interface answers every request through the function; the till and bill point at it. */
    private void startPms(ParametarKaseType type, String tillCode, java.util.function.Function<LocalHttpPeer.Request, LocalHttpPeer.Answer> answers) throws Exception {
        pms = new LocalHttpPeer(answers);
        kasa.setSifra(tillCode);
        racun.setRedniBrojRacuna(57);
        racun.setRedniBrojNarudzbe(57);
        racun.setGodina(2026);
        racun.setKonobarId(7L);
        racun.setBrojGostiju(2);
        racun.setTotal(new BigDecimal("12.50"));
        racun.setDatumVrijeme(new Date());
        String[] values = {"127.0.0.1", String.valueOf(pms.getPort()), "3000"};
        ParametarKaseKeyType[] keys = {ParametarKaseKeyType.SERVER, ParametarKaseKeyType.PORT, ParametarKaseKeyType.TIMEOUT};
        for (int i = 0; i < keys.length; i++) {
            when(parametri.findByKasaTypeAndKey(kasa, type, keys[i])).thenReturn(new ParametarKase(1L, type, keys[i], values[i]));
        }
    }

    /** Opera answers the LinkStart with OK, every posting with the given answer. */
    private OperaPmsHttpServiceImp opera(String postingAnswer) throws Exception {
        startPms(ParametarKaseType.OPERA, "K1", r -> new LocalHttpPeer.Answer(200, r.body().contains("<LinkStart") ? OK : postingAnswer));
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

    private OperaPMSCashExportProcessorImpl operaCash(String postingAnswer) throws Exception {
        OperaPMSCashExportProcessorImpl processor = new OperaPMSCashExportProcessorImpl();
        processor.setPmsService(opera(postingAnswer));
        processor.setStavkaService(stavkaService);
        processor.setNaplataRacunaService(naplataRacunaService);
        processor.setPosLogService(posLogService);
        return forTheBill(processor);
    }

    private ProtelPMSCashExportProcessorImpl protelCash(LocalHttpPeer.Answer answer) throws Exception {
        startPms(ParametarKaseType.PROTEL, "31", r -> answer);
        Stavka kava = new Stavka(new BigDecimal("12.50"), null, null, new BigDecimal("25"), new BigDecimal("3"), null, null, (Long) null);
        kava.setArtikalCjenikaId(3L);
        kava.setNaziv("Kava");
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
        OperaPMSCashExportProcessorImpl processor = operaCash(OK);
        processor.finish();
        assertTrue(processor.isFinishedSuccesfuly());
        assertTrue("the link is checked first", pms.requests.get(0).body().contains("<LinkStart Date="));
        LocalHttpPeer.assertContains(pms.last("<PostRequest").body(), "<?xml", "CheckNumber=\"K157\"", "SequenceNumber=\"57\"",
                "TotalAmount=\"1250\"", "Subtotal1=\"1000\"", "Subtotal2=\"250\"", "PaymentMethod=\"05\"", "WorkstationId=\"K1\"", "Covers=\"2\"");
        assertTrue(naplata.isPoslanoVanjskiSustav());
        verify(naplataRacunaService).save(naplata);
        assertLogged("C:Y");
    }

    @Test
    public void refusedOperaCashPostingKeepsTheReasonAndLeavesThePaymentUnsent() throws Exception {
        OperaPMSCashExportProcessorImpl processor = operaCash("<PostAnswer AnswerStatus=\"NG\" ResponseText=\"Check already posted\"/>");
        processor.finish();
        assertFalse(processor.isFinishedSuccesfuly());
        assertEquals("Check already posted", processor.getAnswerResponseText());
        assertFalse(naplata.isPoslanoVanjskiSustav());
        verify(naplataRacunaService, never()).save(any());
        assertLogged("C:N");
    }

    @Test
    public void refusedOperaGuestChargeStopsThePayment() throws Exception {
        OperaPMSGuestExportProcessorImpl processor = new OperaPMSGuestExportProcessorImpl();
        processor.setPmsService(opera("<PostAnswer AnswerStatus=\"NG\" ResponseText=\"No post allowed\"/>"));
        processor.setStavkaService(stavkaService);
        processor.setPosLogService(posLogService);
        forTheBill(processor);
        OperaPMSPostListItem gost = new OperaPMSPostListItem();
        gost.setRoomNumber("101");
        gost.setReservationId(4711);
        gost.setLastName("HORVAT");
        gost.setRequestType("4");
        gost.setIndex(3);
        gost.setReference2("");
        naplata.setVanjskiSustavDataObj(gost, null);
        // the text is Processor.properties error.slanjeUVanjskiSustavRBR, which has no {0} {1} {2}
        // for the bill number, status and Opera's reason (see report)
        ProcessorException e = assertThrows(ProcessorException.class, processor::finish);
        assertTrue(e.getMessage(), e.getMessage().startsWith("Greška pri slanju u vanjski sustav"));
        LocalHttpPeer.assertContains(pms.last("<PostRequest").body(), "RoomNumber=\"101\"", "ReservationId=\"4711\"",
                "LastName=\"HORVAT\"", "MatchfromPostList=\"3\"", "RequestType=\"4\"");
        assertFalse(naplata.isPoslanoVanjskiSustav());
        assertLogged("G:N");
    }

    @Test
    public void protelCashInvoiceIsClosedAndThePaymentMarkedSent() throws Exception {
        // Protel reports success in a "Success: 0" header, with no body length
        ProtelPMSCashExportProcessorImpl processor = protelCash(new LocalHttpPeer.Answer(200, null, "Success", "0"));
        processor.finish();
        assertTrue(processor.isFinishedSuccesfuly());
        LocalHttpPeer.Request request = pms.last("<Invoice>57</Invoice>");
        assertEquals("CloseInvoice", request.uri());
        assertEquals("31", request.headers().get("Outlet"));
        assertEquals("26057", request.headers().get("Transaction"));
        LocalHttpPeer.assertContains(request.body(), "<Outlet>31</Outlet>", "<User>7</User>", "<Productgroup>40</Productgroup>",
                "<TaxClassification>253</TaxClassification>", "<Text>Kava</Text>", "<Payment>3</Payment>");
        assertTrue(naplata.isPoslanoVanjskiSustav());
        verify(naplataRacunaService).save(naplata);
    }

    @Test
    public void protelsErrortextIsKeptAndThePaymentLeftUnsent() throws Exception {
        ProtelPMSCashExportProcessorImpl processor = protelCash(
                new LocalHttpPeer.Answer(200, "<Body><Errortext>Invoice 57 already closed</Errortext></Body>"));
        processor.finish();
        assertFalse(processor.isFinishedSuccesfuly());
        assertEquals("Invoice 57 already closed", processor.getAnswerResponseText());
        verify(naplataRacunaService, never()).save(any());
        assertLogged("C:N");
    }
}
