/*
 * Sends a settled bill to a Protel property-management service as a charge on a hotel guest's
 * reservation, then records the outcome. Callers first inject the till, bill, payment record and
 * services through setters. doProcessorStuff then checks the till and bill and connects. It reuses
 * or rebuilds the reservation object, then closes the guest invoice for a normal bill or opens it
 * for a reversed one. The response is kept in the answer field, which isFinishedSuccesfuly, the
 * stored sent flag and the log entry all read, so they reflect the latest run only.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaLog;
import hr.taltalix.pos.data.LogType;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.PosLogService;
import hr.taltalix.pos.model.PMSExportProcessor;
import hr.taltalix.pos.pms.opera.PMSValidationException;
import hr.taltalix.pos.pms.protel.ProtelPMSReservation;
import hr.taltalix.pos.pms.protel.ProtelPMSReservationList;
import hr.taltalix.pos.pms.protel.ProtelPMSResponse;
import hr.taltalix.pos.pms.protel.client.ProtelPmsService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.ConnectionClosedException;

/**
 * All inputs and the result live in instance fields, so one instance handles one bill per run and
 * every setter it needs must be called before processing.
 */
public final class ProtelPMSGuestExportProcessorImpl extends AbstractProcessor implements PMSExportProcessor {
    private Kasa kasa;
    private Racun racun;
    private ProtelPmsService pmsService;
    /**
     * Latest PMS response, or a POS-side error response built after a failure; null until the
     * first send, which isFinishedSuccesfuly treats as failure.
     */
    private ProtelPMSResponse answer;
    private StavkaService stavkaService;
    private NaplataRacuna naplataRacuna;
    /**
     * Payment record of the reversal; when set, it is saved with the same sent flag as
     * naplataRacuna after a successful send.
     */
    private NaplataRacuna stornoNaplataRacuna;

    private VrstaNaplate vrstaNaplate;
    private NaplataRacunaService naplataRacunaService;

    private static final Log LOGGER = LogFactory.getLog(PMSExportProcessor.class);
    private PosLogService posLogService;
    private boolean isStorno;
    /**
     * True makes naplataRacuna go through saveOrUpdate instead of save after a successful send.
     */
    private Boolean ponovnoSlanje = false;

    protected void doProcessorStuff() throws ProcessorException {
        // Declared before the try so the finally block can pass it to saveLog.
        String roomNumber = "";

        try {
            // Stops before any request when the till or bill is missing, and opens the PMS
            // connection first.
            checkFinish();
            final ProtelPMSReservation vanjskiSustavDataObj;
                // A reservation attached earlier is reused as is; otherwise one is rebuilt from
                // the stored payment details, one detail key per field, e.g. the ROOM detail feeds
                // both roomNumber and the reservation's room.
                if(null != naplataRacuna.getVanjskiSustavDataObj()) {
                    vanjskiSustavDataObj = (ProtelPMSReservation) naplataRacuna.getVanjskiSustavDataObj();
                    roomNumber = vanjskiSustavDataObj.getRoom();
                } else {
                    vanjskiSustavDataObj = new ProtelPMSReservation();
                    roomNumber = naplataRacuna.getDetaljById(DetaljiNaplateEnum.ROOM.getName()).getVrijednost();
                    vanjskiSustavDataObj.setRoom(roomNumber);
                    vanjskiSustavDataObj.setResNo(naplataRacuna.getDetaljById(DetaljiNaplateEnum.RES_NO.getName()).getVrijednost());
                    vanjskiSustavDataObj.setArrival(naplataRacuna.getDetaljById(DetaljiNaplateEnum.ARRIVAL.getName()).getVrijednost());
                    vanjskiSustavDataObj.setBalance(naplataRacuna.getDetaljById(DetaljiNaplateEnum.BALANCE.getName()).getVrijednost());
                    vanjskiSustavDataObj.setBlocked(naplataRacuna.getDetaljById(DetaljiNaplateEnum.BLOCKED.getName()).getVrijednost());
                    vanjskiSustavDataObj.setCreditLimit(naplataRacuna.getDetaljById(DetaljiNaplateEnum.CREDIT_LIMIT.getName()).getVrijednost());
                    vanjskiSustavDataObj.setDeparture(naplataRacuna.getDetaljById(DetaljiNaplateEnum.DEPARTURE.getName()).getVrijednost());
                    vanjskiSustavDataObj.setFirstName(naplataRacuna.getDetaljById(DetaljiNaplateEnum.FIRST_NAME.getName()).getVrijednost());
                    vanjskiSustavDataObj.setLastName(naplataRacuna.getDetaljById(DetaljiNaplateEnum.LAST_NAME.getName()).getVrijednost());
                    vanjskiSustavDataObj.setMPEHotel(naplataRacuna.getDetaljById(DetaljiNaplateEnum.MPE_HOTEL.getName()).getVrijednost());
                    vanjskiSustavDataObj.setProfile(naplataRacuna.getDetaljById(DetaljiNaplateEnum.PROFILE.getName()).getVrijednost());
                    vanjskiSustavDataObj.setRoomRate(naplataRacuna.getDetaljById(DetaljiNaplateEnum.ROOM_RATE.getName()).getVrijednost());
                }

            // A normal bill closes the guest invoice and a reversed bill opens it; both calls send
            // only the bill's valid line items.
            if(!racun.isStorniran()) {
                answer = pmsService.closeGuestInvoice(kasa.getSifra(), racun, stavkaService.findValidneStavke(racun),
                                                      vanjskiSustavDataObj);
            } else {
                answer = pmsService.openGuestInvoice(kasa.getSifra(), racun, stavkaService.findValidneStavke(racun),
                                                     vanjskiSustavDataObj);
            }

            // A missing or non-OK answer aborts here; the exception is caught below and rethrown
            // with the bill number again.
            if(!isFinishedSuccesfuly()) {
                System.out.println("Neuspješno slanje računa u vanjski sustav! RBR:" + racun.getRedniBrojRacuna());
                System.out.println(answer.getResponseText());
                LOGGER.error("Neuspješno slanje računa u vanjski sustav! RBR:" + racun.getRedniBrojRacuna() + " " +answer.getResponseText());
                throw new ProcessorException(BUNDLE.getString("error.slanjeUVanjskiSustavRBR") + racun.getRedniBrojRacuna() + " " + answer.getResponseText());
            }

            System.out.println("USPJESNO slanje računa u vanjski sustav! RBR:" + racun.getRedniBrojRacuna());

            // Reached only when the check above passed, so the flag stored here is true.
            naplataRacuna.setPoslanoVanjskiSustav(isFinishedSuccesfuly());
            if(ponovnoSlanje) {
                naplataRacunaService.saveOrUpdate(naplataRacuna);
            } else {
                naplataRacunaService.save(naplataRacuna);
            }

            // The reversal's payment record, when supplied, is marked and saved the same way,
            // always with save.
            if(null != stornoNaplataRacuna) {
                stornoNaplataRacuna.setPoslanoVanjskiSustav(isFinishedSuccesfuly());
                naplataRacunaService.save(stornoNaplataRacuna);
            }

        } catch(Exception e) {
            // A ProcessorException with no bill set, as thrown by checkFinish, passes through
            // unchanged.
            if(e instanceof ProcessorException && null == racun) {
                throw (ProcessorException) e;
            }
            // Any other failure, including the unsuccessful-send exception above, replaces answer
            // with a POS error response. saveLog and getAnswerResponseText then report the error
            // message instead of the PMS reply.
            answer = ProtelPMSResponse.createPOSErrorAnswer(BUNDLE.getString("title.greska") + ": " + e.getMessage());
            throw new ProcessorException(
                    BUNDLE.getString("error.slanjeUVanjskiSustavRBR") + racun.getRedniBrojRacuna() + " " + answer
                            .getResponseText());
        } finally {
            // Runs after success and after any failure, so every send attempt with a till and bill
            // set is logged; roomNumber stays empty if the failure happens before the room is read.
            saveLog(roomNumber);
        }

    }

    /**
     * Send preconditions: till and bill must be set, then pmsService.connect(kasa) is tried, and
     * any connection failure becomes a ProcessorException carrying the original message.
     */
    protected void checkFinish() throws ProcessorException {
        if(null == kasa) {
            throw new ProcessorException(BUNDLE.getString("error.kasa.nijePostavljena"));
        }
        if(null == racun) {
            throw new ProcessorException(BUNDLE.getString("error.racun.nijePostavljen"));
        }

        try {
            pmsService.connect(kasa);
        } catch(Exception e) {
            throw new ProcessorException(BUNDLE.getString("error.vanjskiSustavSpajanje") + e.getMessage());
        }
    }

    /**
     * Writes one PROTEL till log entry per attempt, skipped when the till or bill is missing. For
     * a successful send to room 101 the text reads 'G:Y Datum racuna: <time>Datum blagajne:
     * <date>Soba: 101-- <response>', with N in place of Y otherwise.
     */
    private void saveLog(String roomNumber) {
        if(null == racun || null == kasa) {
            return;
        }
        String sucessful = "N";
        if(isFinishedSuccesfuly()) {
            sucessful = "Y";
        }
        StringBuilder sb = new StringBuilder(100);

        sb.append("G:").append(sucessful);
        sb.append(" Datum racuna: ").append(racun.getDatumVrijeme());
        sb.append("Datum blagajne: ").append(racun.getDatum());
        sb.append("Soba: ").append(roomNumber);
        sb.append("-- ").append(answer.getResponseText());

        KasaLog kasaLog = new KasaLog(kasa.getId(), racun.getRedniBrojRacuna().toString(), racun.getKonobarPodaci(),
                                      sb.toString(), LogType.PROTEL);

        posLogService.save(kasaLog);
    }


    /**
     * Success needs a response that reports OK; before any send this returns false.
     */
    @Override
    public boolean isFinishedSuccesfuly() {
        if(null == answer) {
            return false;
        }
        return answer.isOkResponse();
    }


    /**
     * Rejects a payment with no reservation attached, or one whose blocked value is exactly "1",
     * which is reported with the no-post error; a NumberFormatException is turned into a
     * validation error too.
     */
    @Override
    public void validate() throws PMSValidationException {
        try {
            if(null == naplataRacuna.getVanjskiSustavDataObj()) {
                    throw new PMSValidationException(BUNDLE.getString("error.listItem"));
            }
            final ProtelPMSReservation vanjskiSustavGuest = (ProtelPMSReservation) naplataRacuna
                    .getVanjskiSustavDataObj();

            if(vanjskiSustavGuest.getBlocked().equals("1")) {
                    throw new PMSValidationException(BUNDLE.getString("error.knjizenjeNaGostaNoPost"));
            }

        } catch(NumberFormatException e) {
            throw new PMSValidationException("Number format exception: " + e.getMessage());
        }
    }



    /**
     * Only for a reversed bill with no reservation attached: looks the guest up again and attaches
     * the result to the payment record.
     */
    private void pronadjiGostaZaStornoRacuna() throws ConnectionClosedException {
        if(racun.isStorniran() && null == naplataRacuna.getVanjskiSustavDataObj()) {
            final ProtelPMSReservation gost = pronadjiGostaZaVanjskiSustav(racun, vrstaNaplate, naplataRacuna, kasa);
            naplataRacuna.setVanjskiSustavDataObj(gost, "");

        }
    }

    /**
     * Asks the PMS for the guests in the stored room and picks the one whose profile id matches
     * the stored PROFILE detail. That detail is parsed with Integer.valueOf, so a non-numeric
     * value throws NumberFormatException. No match throws a ProcessorException naming the guest
     * and room.
     */
    private ProtelPMSReservation pronadjiGostaZaVanjskiSustav(Racun storno, VrstaNaplate hotelskaVrstaNaplate,
            NaplataRacuna finalnaNaplataRacuna, Kasa kasa)
            throws ConnectionClosedException, ProcessorException {

            final String roomNumber = finalnaNaplataRacuna
                    .getDetaljById(DetaljiNaplateEnum.ROOM.getName())
                    .getVrijednost();

            final String profileId = finalnaNaplataRacuna.getDetaljById(DetaljiNaplateEnum.PROFILE.getName())
                    .getVrijednost();
            final String ime = finalnaNaplataRacuna.getDetaljById(DetaljiNaplateEnum.FIRST_NAME.getName())
                    .getVrijednost();
            final String prezime = finalnaNaplataRacuna.getDetaljById(DetaljiNaplateEnum.LAST_NAME.getName())
                    .getVrijednost();

            final ProtelPMSReservationList guestList = pmsService.getGuestsByRoomNumber(roomNumber,
                                                                                        hotelskaVrstaNaplate
                                                                                                .getSifra(),
                                                                                        "",
                                                                                        storno, kasa);
            final ProtelPMSReservation gost = guestList.getGuestByProfileId(Integer.valueOf(profileId));
            if(null == gost) {
                throw new ProcessorException(
                        ime + " " + prezime + " " + BUNDLE.getString("error.nevezanZaSobu") + " " + roomNumber);
            }
            return gost;

    }


    //GETTERI I SETTERI
    @Override
    public void setKasa(Kasa kasa) {

        this.kasa = kasa;
    }

    @Override
    public void setRacun(Racun racun) {
        this.racun = racun;
    }

    @Override
    public void setVrstaNaplate(VrstaNaplate vrstaNaplate) {
        this.vrstaNaplate = vrstaNaplate;
    }

    /**
     * Meant for use after a send, since answer is only set once a send has been tried.
     */
    @Override
    public String getAnswerResponseText() {
        return answer.getResponseText();
    }

    @Override
    public void setStornoNaplataRacuna(NaplataRacuna stornoNaplataRacuna) {
        this.stornoNaplataRacuna = stornoNaplataRacuna;
    }

    @Override
    public void setPonovnoSlanje(Boolean ponovnoSlanje) {
        this.ponovnoSlanje = ponovnoSlanje;
    }

    @Override
    public void setNaplataRacuna(NaplataRacuna naplataRacuna) {
        this.naplataRacuna = naplataRacuna;
    }

    public void setPmsService(ProtelPmsService pmsService) {
        this.pmsService = pmsService;
    }

    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }

    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }

    public void setPosLogService(PosLogService posLogService) {
        this.posLogService = posLogService;
    }

    @Override
    public void setIsStorno(Boolean isStorno) {
        this.isStorno = isStorno;
    }
}
