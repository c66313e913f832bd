/*
 * Sends one bill to the PMS against a guest reservation, reopening the guest invoice for a storno
 * and closing it otherwise. The caller injects the services and sets the register, bill, payment
 * record and storno flag through setters. The processing hook then runs checkFinish, which
 * connects, builds or reuses the reservation, calls the service, and on success marks the payment
 * records as sent. The answer field holds the last reply and drives isFinishedSuccesfuly, saveLog
 * and getAnswerResponseText, while validate only inspects the attached reservation.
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
 * Posts one bill to a hotel guest's account in the Protel PMS. Unlike the cash export, any failure
 * is thrown as a ProcessorException, after the log is written when the register and bill are set.
 */
public final class ProtelPMSGuestExportProcessorImpl extends AbstractProcessor implements PMSExportProcessor {

	private Kasa kasa;
	private Racun racun;
	private ProtelPmsService pmsService;
	/**
	 * Last PMS reply, or a local error answer made in the catch block; null until the first
	 * processing run, so isFinishedSuccesfuly reports false before then.
	 */
	private ProtelPMSResponse answer;
	private StavkaService stavkaService;
	private NaplataRacuna naplataRacuna;
	/**
	 * Optional second payment record; when set it is given the same sent flag as naplataRacuna
	 * after a successful call.
	 */
	private NaplataRacuna stornoNaplataRacuna;
	private VrstaNaplate vrstaNaplate;
	private NaplataRacunaService naplataRacunaService;
	private static final Log LOGGER = LogFactory.getLog(PMSExportProcessor.class);
	private PosLogService posLogService;
	private boolean isStorno;

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		// Declared outside the try so the finally block can log it; stays empty if the failure
		// comes before the room is read.
		String roomNumber = "";
		try {
			// Throws before any PMS call if the register or bill is missing or the connection
			// fails; the catch below then turns that into its own exception.
			checkFinish();
			ProtelPMSReservation vanjskiSustavDataObj;
			// namjestamo guest -> ProtelPMSReservation
			if (null != naplataRacuna.getVanjskiSustavDataObj()) {
				// A reservation already attached to the payment record is used as is; only its
				// room is read here, for the log.
				vanjskiSustavDataObj = (ProtelPMSReservation) naplataRacuna.getVanjskiSustavDataObj();
				roomNumber = vanjskiSustavDataObj.getRoom();
			} else {
				// Otherwise the reservation is rebuilt from the payment record's stored details,
				// one detail per field, with the room also kept for the log.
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
			// A storno reopens the guest invoice and a normal bill closes it; both send only the
			// bill's valid items.
			if(isStorno){
				answer = pmsService.openGuestInvoice(kasa, racun, stavkaService.findValidneStavke(racun),
						vanjskiSustavDataObj);
			}else {
				answer = pmsService.closeGuestInvoice(kasa, racun, stavkaService.findValidneStavke(racun),
						vanjskiSustavDataObj);
			}
			
			// This throw lands in the catch below, which replaces answer and throws again, so
			// callers see the text built there rather than the PMS reply.
			if (!isFinishedSuccesfuly()) {
				System.out.println("Neuspješno slanje računa u vanjski sustav! RBR:" + racun.getRedniBrojRacuna());
				System.out.println(answer.getResponseText());
				LOGGER.error("Neuspješno slanje računa u vanjski sustav! RBR:" + racun.getRedniBrojRacuna() + " "
						+ answer.getResponseText());
				throw new ProcessorException(BUNDLE, "error.slanjeUVanjskiSustavRBR", racun.getRedniBrojRacuna(),
						answer.getResponseText(), "");
			} else {
				System.out.println("USPJESNO slanje računa u vanjski sustav! RBR:" + racun.getRedniBrojRacuna());
			}
			// Reached only after an OK reply, so the stored sent flag is true.
			naplataRacuna.setPoslanoVanjskiSustav(isFinishedSuccesfuly());
			naplataRacunaService.save(naplataRacuna);

			if (null != stornoNaplataRacuna) {
				stornoNaplataRacuna.setPoslanoVanjskiSustav(isFinishedSuccesfuly());
				naplataRacunaService.save(stornoNaplataRacuna);
			}
		} catch (Exception e) {
			// With the bill unset the original exception is rethrown as it is, since the
			// replacement below needs the bill number.
			if (e instanceof ProcessorException && null == racun)
				throw (ProcessorException) e;
			// Any failure, including a reply that was not OK, replaces answer with the error title
			// followed by the exception message, which is what the log and getAnswerResponseText
			// then show.
			answer = ProtelPMSResponse.createPOSErrorAnswer(BUNDLE.getString("title.greska") + ": " + e.getMessage());
			throw new ProcessorException(BUNDLE, "error.slanjeUVanjskiSustavRBR", racun.getRedniBrojRacuna(),
					answer.getResponseText(), "");
		} finally {
			// Runs after the catch has set answer, so every attempt with register and bill set
			// leaves a log entry.
			saveLog(roomNumber);
		}
	}

	/**
	 * The register is checked before the bill, so with both unset the register error is reported;
	 * a connect failure is wrapped with the cause's message.
	 */
	protected void checkFinish() throws ProcessorException {
		if (null == kasa)
			throw new ProcessorException(BUNDLE, "error.kasa.nijePostavljena");
		if (null == racun)
			throw new ProcessorException(BUNDLE, "error.racun.nijePostavljen");
		try {
			pmsService.connect(kasa);
		} catch (Exception e) {
			throw new ProcessorException(BUNDLE, "error.vanjskiSustavSpajanje", e.getMessage());
		}
	}

	/**
	 * Writes a PROTEL register log entry with a G: marker, Y or N for the outcome, the bill and
	 * till dates, the room and the reply text. It returns without logging when the bill or
	 * register is unset; otherwise answer has been set either by the PMS call or by the catch.
	 */
	private void saveLog(String roomNumber) {
		if (null == racun || null == kasa)
			return;
		String sucessful = "N";
		if (isFinishedSuccesfuly())
			sucessful = "Y";
		StringBuilder sb = new StringBuilder(100);
		sb.append("G:").append(sucessful);
		sb.append(" Datum racuna: ").append(racun.getDatumVrijeme());
		sb.append("Datum blagajne: ").append(racun.getDatum());
		sb.append("Soba: ").append(roomNumber);
		sb.append("-- ").append(answer.getResponseText());
		KasaLog kasaLog = new KasaLog(kasa.getId(), racun.getRedniBrojRacuna().toString(), racun.getKonobarPodaci(), sb.toString(),
				LogType.PROTEL);
		posLogService.save(kasaLog);
	}

	/**
	 * True only when a reply exists and the reply itself reports OK.
	 */
	@Override
	public boolean isFinishedSuccesfuly() {
		if (null == answer)
			return false;
		return answer.isOkResponse();
	}

	/**
	 * Rejects a payment record with no reservation attached, then a reservation whose blocked
	 * value is the string 1; a NumberFormatException from these steps is reported as a validation
	 * error.
	 */
	@Override
	public void validate() throws PMSValidationException {
		try {
			if (null == naplataRacuna.getVanjskiSustavDataObj()) {
				throw new PMSValidationException(BUNDLE, "error.listItem");
			}
			ProtelPMSReservation vanjskiSustavDataObj = (ProtelPMSReservation) naplataRacuna.getVanjskiSustavDataObj();
			if (vanjskiSustavDataObj.getBlocked().equals("1"))
				throw new PMSValidationException(BUNDLE, "error.knjizenjeNaGostaNoPost");
		} catch (NumberFormatException e) {
			throw new PMSValidationException(BUNDLE, "message.numberFormatExeption", e.getMessage());
		}
	}

	private void pronadjiGostaZaStornoRacuna() throws ConnectionClosedException {
		if (racun.isStorniran() && null == naplataRacuna.getVanjskiSustavDataObj()) {
			ProtelPMSReservation gost = pronadjiGostaZaVanjskiSustav(racun, vrstaNaplate, naplataRacuna, kasa);
			naplataRacuna.setVanjskiSustavDataObj(gost, "");
		}
	}

	private ProtelPMSReservation pronadjiGostaZaVanjskiSustav(Racun storno, VrstaNaplate vrstaNaplate,
			NaplataRacuna naplataRacuna, Kasa kasa) throws ConnectionClosedException, ProcessorException {
		String roomNumber = naplataRacuna.getDetaljById(DetaljiNaplateEnum.ROOM.getName()).getVrijednost();
		String profileId = naplataRacuna.getDetaljById(DetaljiNaplateEnum.PROFILE.getName()).getVrijednost();
		String ime = naplataRacuna.getDetaljById(DetaljiNaplateEnum.FIRST_NAME.getName()).getVrijednost();
		String prezime = naplataRacuna.getDetaljById(DetaljiNaplateEnum.LAST_NAME.getName()).getVrijednost();
		ProtelPMSReservationList guestList = pmsService.getGuestsByRoomNumber(roomNumber, vrstaNaplate.getSifra(), "",
				storno, kasa);
		ProtelPMSReservation gost = guestList.getGuestByProfileId(Integer.valueOf(profileId));
		if (null == gost) {
			throw new ProcessorException(BUNDLE, "error.nevezanZaSobu", ime, prezime, roomNumber);
		}
		return gost;
	}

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
	 * Call only after processing has run, since answer is null until then.
	 */
	@Override
	public String getAnswerResponseText() {
		return answer.getResponseText();
	}

	@Override
	public void setStornoNaplataRacuna(NaplataRacuna stornoNaplataRacuna) {
		this.stornoNaplataRacuna = stornoNaplataRacuna;

	}

	/**
	 * The resend flag is ignored here; payment records are always written with save.
	 */
	@Override
	public void setPonovnoSlanje(Boolean ponovnoSlanje) {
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
