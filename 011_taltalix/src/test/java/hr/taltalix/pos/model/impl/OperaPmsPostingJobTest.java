package hr.taltalix.pos.model.impl;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.*;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.licences.LicenceType;
import hr.taltalix.pos.data.*;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.data.persistence.ParametriKaseServiceImpl;
import hr.taltalix.pos.data.persistence.PosLogService;
import hr.taltalix.pos.pms.LocalHttpPeer;
import hr.taltalix.pos.pms.opera.OperaPMSPostListItem;
import hr.taltalix.pos.pms.opera.Subtotals;
import hr.taltalix.pos.pms.opera.client.OperaPmsHttpServiceImp;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * J39: posting a bill to Opera over HTTP, against an Opera interface double on 127.0.0.1 that the
 * till's OPERA SERVER/PORT/TIMEOUT parameters point at. The processors are run as the program runs
 * them once the OPERA licence check has passed (the last test shows that check refusing).
 */
public class OperaPmsPostingJobTest {

    private static final String OK = "<PostAnswer AnswerStatus=\"OK\" ResponseText=\"Posted\"/>";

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

    /** Opera answers the LinkStart with OK and every posting with the given answer. */
    private void startOpera(String postingAnswer) throws Exception {
        peer = new LocalHttpPeer("UTF-8", r -> new LocalHttpPeer.Answer(200,
                r.body.contains("<LinkStart") ? OK : postingAnswer, "Content-Type", "text/xml; charset=UTF-8"));
    }

    private OperaPmsHttpServiceImp operaService(int port) {
        ParametriKaseService parametri = mock(ParametriKaseService.class);
        when(parametri.findByKasaTypeAndKey(kasa, ParametarKaseType.OPERA, ParametarKaseKeyType.SERVER))
                .thenReturn(new ParametarKase(1L, ParametarKaseType.OPERA, ParametarKaseKeyType.SERVER, "127.0.0.1"));
        when(parametri.findByKasaTypeAndKey(kasa, ParametarKaseType.OPERA, ParametarKaseKeyType.PORT))
                .thenReturn(new ParametarKase(1L, ParametarKaseType.OPERA, ParametarKaseKeyType.PORT, String.valueOf(port)));
        when(parametri.findByKasaTypeAndKey(kasa, ParametarKaseType.OPERA, ParametarKaseKeyType.TIMEOUT))
                .thenReturn(new ParametarKase(1L, ParametarKaseType.OPERA, ParametarKaseKeyType.TIMEOUT, "3000"));
        OperaPmsHttpServiceImp service = new OperaPmsHttpServiceImp();
        service.setParametriKaseService(parametri);
        return service;
    }

    private void bill() {
        kasa.setId(1L);
        kasa.setSifra("K1");
        kasa.setDefaultOrganizacijskaJedinica("11");
        racun.setRedniBrojRacuna(57);
        racun.setRedniBrojNarudzbe(57);
        racun.setTotal(new BigDecimal("12.50"));
        racun.setBrojGostiju(2);
        racun.setSifraMjestaPrihoda("11");
        racun.setKonobarPodaci("7");
        racun.setDatumVrijeme(new Date());
        Subtotals subtotals = new Subtotals();
        subtotals.addSubtotal1(new BigDecimal("10.00"));
        subtotals.addSubtotal2(new BigDecimal("2.50"));
        naplata.setSubtotals(subtotals);
        naplata.setIznosUkljucenUTotal(true);
    }

    private VrstaNaplate vrstaNaplate(String sifra) {
        VrstaNaplate vrsta = new VrstaNaplate();
        vrsta.setSifra(sifra);
        return vrsta;
    }

    private OperaPMSCashExportProcessorImpl cashProcessor(int port) {
        bill();
        OperaPMSCashExportProcessorImpl processor = new OperaPMSCashExportProcessorImpl();
        processor.setPmsService(operaService(port));
        processor.setStavkaService(mock(StavkaService.class));
        processor.setNaplataRacunaService(naplataRacunaService);
        processor.setPosLogService(posLogService);
        processor.setKasa(kasa);
        processor.setRacun(racun);
        processor.setNaplataRacuna(naplata);
        processor.setVrstaNaplate(vrstaNaplate("05"));
        return processor;
    }

    private String loggedText() {
        ArgumentCaptor<KasaLog> log = ArgumentCaptor.forClass(KasaLog.class);
        verify(posLogService).save(log.capture());
        return log.getValue().getLog();
    }

    @Test
    public void cashBillIsPostedToOperaAndThePaymentMarkedSent() throws Exception {
        startOpera(OK);
        OperaPMSCashExportProcessorImpl processor = cashProcessor(peer.getPort());

        processor.finish();

        assertTrue(processor.isFinishedSuccesfuly());
        assertEquals("the link is checked before the posting", 2, peer.requests.size());
        assertTrue(peer.requests.get(0).body.contains("<LinkStart Date="));
        String xml = peer.last("<PostRequest").body;
        assertTrue(xml, xml.startsWith("<?xml"));
        for (String attribute : new String[] {"CheckNumber=\"K157\"", "SequenceNumber=\"57\"", "TotalAmount=\"1250\"",
                "Subtotal1=\"1000\"", "Subtotal2=\"250\"", "PaymentMethod=\"05\"", "WorkstationId=\"K1\"", "RequestType=\"1\"",
                "Covers=\"2\"", "RevenueCenter=\"11\""}) {
            assertTrue(attribute + " in " + xml, xml.contains(attribute));
        }
        assertTrue(peer.last("<PostRequest").headers.get("Content-Type").startsWith("text/xml"));
        assertTrue(naplata.isPoslanoVanjskiSustav());
        verify(naplataRacunaService).save(naplata);
        assertTrue(loggedText().startsWith("C:Y"));
    }

    @Test
    public void refusedCashPostingKeepsOperasReasonAndLeavesThePaymentUnsent() throws Exception {
        startOpera("<PostAnswer AnswerStatus=\"NG\" ResponseText=\"Check already posted\"/>");
        OperaPMSCashExportProcessorImpl processor = cashProcessor(peer.getPort());

        processor.finish();

        assertFalse(processor.isFinishedSuccesfuly());
        assertEquals("Check already posted", processor.getAnswerResponseText());
        assertFalse(naplata.isPoslanoVanjskiSustav());
        verify(naplataRacunaService, never()).save(any());
        assertTrue(loggedText().startsWith("C:N"));
    }

    @Test
    public void unreachableOperaGivesThePosErrorAnswer() throws Exception {
        OperaPMSCashExportProcessorImpl processor = cashProcessor(LocalHttpPeer.closedPort());

        processor.finish();

        assertFalse(processor.isFinishedSuccesfuly());
        assertEquals("ER", processor.getAnswer().getAnswerStatus());
        assertTrue(processor.getAnswerResponseText(), processor.getAnswerResponseText().startsWith("Greška: "));
        verify(naplataRacunaService, never()).save(any());
    }

    @Test
    public void unknownReplyToAPostingIsAnError() throws Exception {
        startOpera("<html>busy</html>");
        OperaPMSCashExportProcessorImpl processor = cashProcessor(peer.getPort());

        processor.finish();

        assertFalse(processor.isFinishedSuccesfuly());
        assertTrue(processor.getAnswerResponseText(), processor.getAnswerResponseText().contains("<html>busy</html>"));
    }

    @Test
    public void refusedGuestChargeBecomesTheProgramsError() throws Exception {
        startOpera("<PostAnswer AnswerStatus=\"NG\" ResponseText=\"No post allowed\"/>");
        bill();
        OperaPMSPostListItem gost = new OperaPMSPostListItem();
        gost.setRoomNumber("101");
        gost.setReservationId(4711);
        gost.setProfileId(99);
        gost.setLastName("HORVAT");
        gost.setHotelId("H1");
        gost.setRequestType("4");
        gost.setIndex(3);
        gost.setReference2("");
        naplata.setVanjskiSustavDataObj(gost, null);
        OperaPMSGuestExportProcessorImpl processor = new OperaPMSGuestExportProcessorImpl();
        processor.setPmsService(operaService(peer.getPort()));
        processor.setStavkaService(mock(StavkaService.class));
        processor.setNaplataRacunaService(naplataRacunaService);
        processor.setPosLogService(posLogService);
        processor.setKasa(kasa);
        processor.setRacun(racun);
        processor.setNaplataRacuna(naplata);
        processor.setVrstaNaplate(vrstaNaplate("9"));

        try {
            processor.finish();
            fail("a refused guest charge must stop the payment");
        } catch (ProcessorException e) {
            // the message is built from Processor.properties error.slanjeUVanjskiSustavRBR, whose
            // text has no {0} {1} {2} for the bill number, status and Opera's reason (see report)
            assertTrue(e.getMessage(), e.getMessage().startsWith("Greška pri slanju u vanjski sustav"));
        }
        String xml = peer.last("<PostRequest").body;
        for (String attribute : new String[] {"RoomNumber=\"101\"", "ReservationId=\"4711\"", "LastName=\"HORVAT\"",
                "MatchfromPostList=\"3\"", "RequestType=\"4\"", "HotelId=\"H1\""}) {
            assertTrue(attribute + " in " + xml, xml.contains(attribute));
        }
        assertFalse(naplata.isPoslanoVanjskiSustav());
        assertTrue(loggedText().startsWith("G:N"));
    }

    @Test
    public void theOperaLicenceCheckRefusesAStoredKey() {
        bill();
        HibernateTemplate db = mock(HibernateTemplate.class);
        when(db.find(any(String.class), any(Object[].class))).thenReturn(Collections.singletonList(
                new ParametarKase(1L, ParametarKaseType.LICENCA, null, "K1-OPERA-KEY")));
        ParametriKaseServiceImpl parametri = new ParametriKaseServiceImpl();
        parametri.setHibernateTemplate(db);

        assertFalse(parametri.isLicenceValid(kasa, LicenceType.OPERA));
        verify(db).find(any(String.class), eq(1L), eq("OPERA"), eq("LICENCA"));
    }
}
