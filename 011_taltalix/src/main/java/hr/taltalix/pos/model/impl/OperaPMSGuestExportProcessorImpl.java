/*
 * Sends a POS bill to an Opera PMS as a charge on a guest's room, and records the result. Callers
 * inject the services and set the till, bill, payment record and payment type through setters;
 * validate() can check the chosen guest before posting. doProcessorStuff() connects, resolves the
 * guest (looking it up again for reversed bills), builds the post item, posts the items, and marks
 * and saves the payment record. A KasaLog entry is always written. The answer field is shared
 * state: it is read by isFinishedSuccesfuly(), saveLog() and getAnswerResponseText().
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.DetaljNaplate;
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
import hr.taltalix.pos.pms.opera.OperaPMSPostAnswer;
import hr.taltalix.pos.pms.opera.OperaPMSPostList;
import hr.taltalix.pos.pms.opera.OperaPMSPostListItem;
import hr.taltalix.pos.pms.opera.OperaSubtotalDivider;
import hr.taltalix.pos.pms.opera.PMSValidationException;
import hr.taltalix.pos.pms.opera.client.OperaPmsService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.ConnectionClosedException;

public final class OperaPMSGuestExportProcessorImpl extends AbstractProcessor
		implements PMSExportProcessor {

        private Kasa kasa;
        
	private Racun racun;
	private OperaPmsService pmsService;
	private StavkaService stavkaService;
        private OperaSubtotalDivider operaSubtotalDivider;
	private NaplataRacuna naplataRacuna;
        private VrstaNaplate vrstaNaplate;

	/**
	 * Last PMS reply. It is null until a post is attempted, and is replaced by a POS-side error
	 * answer when posting throws.
	 */
	private OperaPMSPostAnswer answer;

	private NaplataRacunaService naplataRacunaService;
	
	/**
	 * The logger category is the interface class, so this processor logs under the same name as
	 * the Protel processor.
	 */
	private static final Log LOGGER = LogFactory.getLog(PMSExportProcessor.class);
	
	private PosLogService posLogService;
	 
	/**
	 * Resend flag. It is passed through to the PMS call and makes the payment record go through
	 * saveOrUpdate instead of save.
	 */
	private Boolean ponovnoSlanje = false;
        
        @Override
	protected void doProcessorStuff() throws ProcessorException {
            // Starts empty so the finally block can log even when failure comes before the room is
            // known.
            String roomNumber = "";

            try {
                // Fails fast when the till or bill is missing, and opens the PMS connection that
                // the later calls rely on.
                checkFinish();

                // For a reversed bill with no stored guest, this looks the guest up again and
                // stores it on naplataRacuna, so the branch below then takes the stored object.
                pronadjiGostaZaStornoRacuna(); // OPEN STORNO

                OperaPMSPostListItem vanjskiSustavDataObj;
                if (null != naplataRacuna.getVanjskiSustavDataObj()) {

                    vanjskiSustavDataObj = (OperaPMSPostListItem) naplataRacuna.getVanjskiSustavDataObj();

                    roomNumber = vanjskiSustavDataObj.getRoomNumber();

                } else {
                    vanjskiSustavDataObj = new OperaPMSPostListItem();
                    // The post item is rebuilt from the detail values saved on the payment record.
                    // Integer.valueOf throws on a non-numeric reservation, profile or index value,
                    // and the outer catch wraps that.
                    vanjskiSustavDataObj.setRequestType(naplataRacuna.getDetaljById(DetaljiNaplateEnum.REQUEST_TYPE.getName()).getVrijednost());

                    String inquiryinformation = naplataRacuna.getDetaljById(DetaljiNaplateEnum.INQUIRY_INFORMATION.getName()).getVrijednost();
                    // A missing inquiry value is sent as an empty string rather than null.
                    if (null == inquiryinformation) {
                        inquiryinformation = "";
                    }
                    vanjskiSustavDataObj.setInquiryinformation(inquiryinformation);

                    roomNumber = naplataRacuna.getDetaljById(DetaljiNaplateEnum.ROOM_NUMBER.getName()).getVrijednost();
                    vanjskiSustavDataObj.setRoomNumber(roomNumber);


                    vanjskiSustavDataObj.setReservationId(Integer.valueOf(naplataRacuna.getDetaljById(DetaljiNaplateEnum.RESERVATION_ID.getName()).getVrijednost()));

                    vanjskiSustavDataObj.setLastName(naplataRacuna.getDetaljById(DetaljiNaplateEnum.PREZIME.getName()).getVrijednost());
                    vanjskiSustavDataObj.setProfileId(Integer.valueOf(naplataRacuna.getDetaljById(DetaljiNaplateEnum.PROFILE_ID.getName()).getVrijednost()));
                    vanjskiSustavDataObj.setHotelId(naplataRacuna.getDetaljById(DetaljiNaplateEnum.HOTEL_ID.getName()).getVrijednost());
                    vanjskiSustavDataObj.setIndex(Integer.valueOf(naplataRacuna.getDetaljById(DetaljiNaplateEnum.POST_LIST_INDEX.getName()).getVrijednost()));

                    vanjskiSustavDataObj.setReference2(naplataRacuna.getDetaljById(DetaljiNaplateEnum.REFERENCE_2.getName()).getVrijednost());
                    vanjskiSustavDataObj.setReference1(naplataRacuna.getDetaljById(DetaljiNaplateEnum.REFERENCE_1.getName()).getVrijednost());
                }

                // The workstation id is the till code, suffixed by the Orderman serial when
                // present, otherwise by the Android device id. For example, till "K1" with serial
                // "77" gives "K1-77".
                String workstationId = kasa.getSifra();
                    try {
                        DetaljNaplate ordermanSerial = naplataRacuna.getDetaljById(DetaljiNaplateEnum.ORDERMAN_SERIAL.getName());
                        DetaljNaplate androidId = naplataRacuna.getDetaljById(DetaljiNaplateEnum.ANDROID_DEV_ID.getName());

                        if (null != ordermanSerial) {
                            workstationId = kasa.getSifra() + "-" + ordermanSerial.getVrijednost();
                        } else if (null != androidId) {
                            workstationId = kasa.getSifra() + "-" + androidId.getVrijednost();
                        }
                    } catch (Exception e) {};
                    
                if (racun.isNacinPotrosnjeCardSet()) {

                    // Card-type consumption adds card holder data to the posting description,
                    // keyed by the item's reference2. Otherwise an empty description is sent.
                    String postingDescriptionExtraCardData = createPostingDescriptionExtraCardData(vanjskiSustavDataObj.getReference2());

                    answer = pmsService.postGuestRacun(workstationId, racun, stavkaService.findValidneStavke(racun), vanjskiSustavDataObj, vrstaNaplate.getSifra(), postingDescriptionExtraCardData, naplataRacuna, ponovnoSlanje);
                } 
                else {
                    answer = pmsService.postGuestRacun(workstationId, racun, stavkaService.findValidneStavke(racun), vanjskiSustavDataObj, vrstaNaplate.getSifra(), "", naplataRacuna, ponovnoSlanje);
                }

                // This exception is caught by the catch below, which replaces answer with a POS
                // error answer. The log therefore records "Greška: " plus this message rather than
                // the raw PMS status.
                if (!isFinishedSuccesfuly()) {
                    System.out.println("Neuspješno slanje računa u vanjski sustav! RBR:" + racun.getRedniBrojRacuna());
                    System.out.println(answer.getAnswerStatus() + " " + answer.getResponseText());
                    LOGGER.error("Neuspješno slanje računa u vanjski sustav! RBR:" + racun.getRedniBrojRacuna() + " " + answer.getAnswerStatus() + " " + answer.getResponseText());

                    throw new ProcessorException("Neuspješno slanje računa u vanjski sustav! RBR:" + racun.getRedniBrojRacuna() + " " + answer.getAnswerStatus() + " " + answer.getResponseText());
                }

		// Reached only on success, so the flag is always set to true here.
		naplataRacuna.setPoslanoVanjskiSustav(isFinishedSuccesfuly());
                
                // A resend updates the existing record; a first send inserts it.
                if(ponovnoSlanje){
                    naplataRacunaService.saveOrUpdate(naplataRacuna);
                } else {
                    naplataRacunaService.save(naplataRacuna);
                }

            } catch (Exception e) {
                answer = OperaPMSPostAnswer.createPOSErrorAnswer("Greška: " + e.getMessage());
                throw new ProcessorException(BUNDLE.getString("error.slanjeUVanjskiSustavRBR")
                    + racun.getRedniBrojRacuna() + " "
                    + answer.getAnswerStatus() + " " + answer.getResponseText());
            
            } finally {
                // Runs on success and failure alike, so every attempt leaves a KasaLog row.
                saveLog(roomNumber);
            }
	}

    /**
     * Collects the card holder's first name, last name, code and the ZMP/OJR code from payment
     * details. It formats them via the cash processor's nested PostingDescriptionExtraCardData,
     * with the given value as its hotel id argument.
     */
    private String createPostingDescriptionExtraCardData(String hotelId) {

        String npCardIme = naplataRacuna.getDetaljById(DetaljiNaplateEnum.NP_CARD_IME.getName()).getVrijednost();
        String npCardPrezime = naplataRacuna.getDetaljById(DetaljiNaplateEnum.NP_CARD_PREZIME.getName()).getVrijednost();
        String npCardSifra = naplataRacuna.getDetaljById(DetaljiNaplateEnum.NP_CARD_SIFRA.getName()).getVrijednost();
        String npCardSifraMT = naplataRacuna.getDetaljById(DetaljiNaplateEnum.NP_CARD_ZMP_OJR.getName()).getVrijednost();

        OperaPMSCashExportProcessorImpl.PostingDescriptionExtraCardData extraCardData = new OperaPMSCashExportProcessorImpl.PostingDescriptionExtraCardData(npCardIme, npCardPrezime, npCardSifra, hotelId, npCardSifraMT);
    
	return extraCardData.getData();
    }
    
    @Override
    protected void checkFinish() throws ProcessorException {

	if (null == kasa) {
            throw new ProcessorException(BUNDLE.getString("error.kasa.nijePostavljena"));
	}
	if (null == racun) {
            throw new ProcessorException(BUNDLE.getString("error.racun.nijePostavljen"));
	}

        try {
            pmsService.connect(kasa);
        } catch (Exception e) {
            throw new ProcessorException(BUNDLE.getString("error.vanjskiSustavSpajanje") + e.getMessage());
        }
    }


    /**
     * Writes one Opera log line per attempt. For example: "G:N Datum racuna: <time>Datum blagajne:
     * <date>Soba: 105-- <status> // <text>". No separators are inserted between the segments.
     */
    private void saveLog(String roomNumber) {

        String sucessful = "N";
        if (isFinishedSuccesfuly()) {
	    sucessful = "Y";
	}

        StringBuilder sb = new StringBuilder(100);
        sb.append("G:").append(sucessful);
        sb.append(" Datum racuna: ").append(racun.getDatumVrijeme());
        sb.append("Datum blagajne: ").append(racun.getDatum());
        sb.append("Soba: ").append(roomNumber);
        sb.append("-- ").append(answer.getAnswerStatus()).append(" // ").append(answer.getResponseText());
        KasaLog kasaLog = new KasaLog(kasa.getId(), racun.getRedniBrojRacuna().toString(),
            racun.getKonobarPodaci(), sb.toString(),LogType.OPERA_RACUNI );
        posLogService.save(kasaLog);
    }
    
    @Override
    public boolean isFinishedSuccesfuly() {
	// False until a post has produced an answer.
	if (null == answer) {
            return false;
	}
	return answer.isOkResponse();
    }
    
    @Override
    public void validate() throws PMSValidationException {
        if (null == naplataRacuna.getVanjskiSustavDataObj()) {
            throw new PMSValidationException(BUNDLE.getString("error.listItem"));
        }

        OperaPMSPostListItem vanjskiSustavDataObj = (OperaPMSPostListItem) naplataRacuna.getVanjskiSustavDataObj();

        if (vanjskiSustavDataObj.getNoPost().equals("1")) {
            throw new PMSValidationException(BUNDLE.getString("error.knjizenjeNaGostaNoPost"));
        }

        if (vanjskiSustavDataObj.getCreditLimit() < racun.getTotal().doubleValue()) {
            throw new PMSValidationException(BUNDLE.getString("error.knjizenjeNaGostaPrekoracenjeDopustenogIznosa"));
        }

        operaSubtotalDivider.validateStavke(stavkaService.findValidneStavke(racun));
    }
    
    
    private void pronadjiGostaZaStornoRacuna() throws ConnectionClosedException {

        // Only reversed bills without a stored guest item are looked up. Otherwise the stored item
        // is reused as is.
        if (racun.isStorniran() && null == naplataRacuna.getVanjskiSustavDataObj()) {

            OperaPMSPostListItem gost = pronadjiOperaGostaZaVanjskiSustav(racun, vrstaNaplate, naplataRacuna, kasa);
            naplataRacuna.setVanjskiSustavDataObj(gost, gost.getReference1());
        }
    }

    private OperaPMSPostListItem pronadjiOperaGostaZaVanjskiSustav(Racun storno, VrstaNaplate vrstaNaplate, NaplataRacuna naplataRacuna, Kasa kasa) throws ConnectionClosedException, ProcessorException {

        String roomNumber = naplataRacuna.getDetaljById(DetaljiNaplateEnum.ROOM_NUMBER.getName()).getVrijednost();

        String profileId = naplataRacuna.getDetaljById(DetaljiNaplateEnum.PROFILE_ID.getName()).getVrijednost();
        String ime = naplataRacuna.getDetaljById(DetaljiNaplateEnum.IME.getName()).getVrijednost();
        String prezime = naplataRacuna.getDetaljById(DetaljiNaplateEnum.PREZIME.getName()).getVrijednost();

        DetaljNaplate ravenueCenter = naplataRacuna.getDetaljById(DetaljiNaplateEnum.RAVENUE_CENTER.getName());
        DetaljNaplate reference2 = naplataRacuna.getDetaljById(DetaljiNaplateEnum.REFERENCE_2.getName());

        String sifraMjestaPrihoda = findSifraMjestaPrihoda(ravenueCenter, kasa);
        // A stored reference2 detail overrides the revenue centre code, or the till default when
        // no revenue centre is stored.
        if (null != reference2) {
            sifraMjestaPrihoda = reference2.getVrijednost();
        }

        OperaPMSPostList guestList = pmsService.getGuestsByRoomNumber(roomNumber, vrstaNaplate.getSifra(), sifraMjestaPrihoda, storno, kasa);
        
        OperaPMSPostListItem gost = guestList.getGuestByProfileId(Integer.valueOf(profileId));

        if (null == gost) {
            throw new ProcessorException(ime + " " + prezime + " " + BUNDLE.getString("error.nevezanZaSobu") + " " + roomNumber);
        }

        gost.setIndex(guestList.getItemIndex(gost));
        gost.setRequestType("4");
        gost.setInquiryinformation(roomNumber + sifraMjestaPrihoda);

        return gost;
    }

   private String findSifraMjestaPrihoda(DetaljNaplate ravenueCenter, Kasa kasa) {
        // Uses the stored revenue centre when there is one, and the till's default organisational
        // unit otherwise.
        if (null == ravenueCenter) {
            return kasa.getDefaultOrganizacijskaJedinica();
    }
        return ravenueCenter.getVrijednost();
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
    	public void setStornoNaplataRacuna(NaplataRacuna naplataRacuna) {
            // NOP
        }

        @Override
    	public void setVrstaNaplate(VrstaNaplate vrstaNaplate) {
		this.vrstaNaplate = vrstaNaplate;
	}
       public OperaPMSPostAnswer getAnswer() {
            return answer;
        }

        @Override
        public String getAnswerResponseText() {
            return answer.getResponseText();
        }
        
        @Override
        public void setPonovnoSlanje(Boolean ponovnoSlanje) {
            this.ponovnoSlanje = ponovnoSlanje;
        }
        
        @Override
        public void setNaplataRacuna(NaplataRacuna naplataRacuna) {
            this.naplataRacuna = naplataRacuna;
        }
        
	public void setPmsService(OperaPmsService pmsService) {
		this.pmsService = pmsService;
	}

	public void setStavkaService(StavkaService stavkaService) {
		this.stavkaService = stavkaService;
	}
        
        public void setOperaSubtotalDivider(OperaSubtotalDivider operaSubtotalDivider) {
		this.operaSubtotalDivider = operaSubtotalDivider;
	}
        
        public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
		this.naplataRacunaService = naplataRacunaService;
	}

	public void setPosLogService(PosLogService posLogService) {
        this.posLogService = posLogService;
    }
}
