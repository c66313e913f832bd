/*
 * Posts one bill payment to a hotel guest's account in the Opera PMS and writes each attempt to
 * the till log. The setters supply the till, bill, payment, payment type and services. Then
 * validate can check posting rights, credit limit and items, and doProcessorStuff connects,
 * resolves the guest, builds the posting target and calls postGuestRacun. The guest comes from an
 * attached OperaPMSPostListItem, from an Opera room lookup for cancelled bills or amounts outside
 * the total, or from the payment's stored details. Every failure is rethrown as a
 * ProcessorException once the answer is recorded, and only an OK answer marks the payment as sent
 * and persists it.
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

public final class OperaPMSGuestExportProcessorImpl 
	extends AbstractProcessor
	implements PMSExportProcessor {
	
	private Kasa kasa;
	private Racun racun;
	private OperaPmsService pmsService;
	private StavkaService stavkaService;
	private OperaSubtotalDivider operaSubtotalDivider;
	private NaplataRacuna naplataRacuna;
	private VrstaNaplate vrstaNaplate;
	/**
	 * The last Opera reply, or a POS error answer; isFinishedSuccesfuly, the catch blocks and
	 * saveLog all read it.
	 */
	private OperaPMSPostAnswer answer;
	private NaplataRacunaService naplataRacunaService;
	private static final Log LOGGER = LogFactory.getLog( PMSExportProcessor.class );
	private PosLogService posLogService;
	/**
	 * The resend flag is passed to postGuestRacun, and it makes a successful post use saveOrUpdate
	 * instead of save.
	 */
	private Boolean ponovnoSlanje = false;

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		// This stays empty when processing fails before the room is known, and saveLog still
		// writes it.
		String roomNumber = "";
		// Cleared so that an answer left from an earlier run on this instance is not taken for
		// this one by isFinishedSuccesfuly, the null check in the ProcessorException catch, or
		// saveLog.
		answer = null;
		try {
			checkFinish();
			// For a cancelled bill, or an amount outside the total, with no list item attached,
			// this asks Opera for the guest, so the branch below then takes the attached item.
			pronadjiGostaZaStornoRacuna();
			OperaPMSPostListItem vanjskiSustavDataObj;
			// An attached list item is used as it is, and its room number is kept for the log.
			if( null != naplataRacuna.getVanjskiSustavDataObj() ) {
				vanjskiSustavDataObj = (OperaPMSPostListItem) naplataRacuna.getVanjskiSustavDataObj();
				roomNumber = vanjskiSustavDataObj.getRoomNumber();
			} else {
				vanjskiSustavDataObj = new OperaPMSPostListItem();
				// podaci o gostu se slazu iz detalja naplate
				vanjskiSustavDataObj.setRequestType( naplataRacuna.getDetaljById( 
						DetaljiNaplateEnum.REQUEST_TYPE.getName() ).getVrijednost() );
				String inquiryinformation = naplataRacuna.getDetaljById( 
						DetaljiNaplateEnum.INQUIRY_INFORMATION.getName() ).getVrijednost();
				if( null == inquiryinformation ) 
					inquiryinformation = "";
				vanjskiSustavDataObj.setInquiryinformation( inquiryinformation );
				roomNumber = naplataRacuna.getDetaljById( DetaljiNaplateEnum.ROOM_NUMBER.getName() ).getVrijednost();
				vanjskiSustavDataObj.setRoomNumber( roomNumber );
				// The reservation id, profile id and post list index must be numeric; a
				// NumberFormatException goes to the generic catch and becomes a
				// ProcessorException.
				vanjskiSustavDataObj.setReservationId( Integer.valueOf( naplataRacuna.getDetaljById( 
						DetaljiNaplateEnum.RESERVATION_ID.getName() ).getVrijednost() ) );
				vanjskiSustavDataObj.setLastName( naplataRacuna.getDetaljById( DetaljiNaplateEnum.PREZIME.getName() ).getVrijednost() );
				vanjskiSustavDataObj.setProfileId( Integer.valueOf( naplataRacuna.getDetaljById( 
						DetaljiNaplateEnum.PROFILE_ID.getName()).getVrijednost() ) );
				vanjskiSustavDataObj.setHotelId( naplataRacuna.getDetaljById( DetaljiNaplateEnum.HOTEL_ID.getName() ).getVrijednost() );
				vanjskiSustavDataObj.setIndex( Integer.parseInt( naplataRacuna.getDetaljById( 
						DetaljiNaplateEnum.POST_LIST_INDEX.getName() ).getVrijednost() ) );
				vanjskiSustavDataObj.setReference2( naplataRacuna.getDetaljById( DetaljiNaplateEnum.REFERENCE_2.getName() ).getVrijednost() );
				vanjskiSustavDataObj.setReference1( naplataRacuna.getDetaljById( DetaljiNaplateEnum.REFERENCE_1.getName() ).getVrijednost() );
			}

			// For example, till code K1 with orderman serial 123 gives K1-123; the orderman serial
			// wins over the Android id, and with neither the plain till code is used.
			String workstationId = kasa.getSifra();
			
			try {
				DetaljNaplate ordermanSerial = naplataRacuna.getDetaljById( DetaljiNaplateEnum.ORDERMAN_SERIAL.getName() );
				DetaljNaplate androidId = naplataRacuna.getDetaljById( DetaljiNaplateEnum.ANDROID_DEV_ID.getName() );
				if( null != ordermanSerial ) { //samo se priplusa serijski od ordermana
					workstationId =  kasa.getSifra() + "-" + ordermanSerial.getVrijednost();
				} else if ( null != androidId ) { //samo se priplusa serijski od android uredaja
					workstationId = kasa.getSifra() + "-" + androidId.getVrijednost();
				}
			} catch( Exception e ) { 
				// samo ignoriraj ako se ne moze procitati serijski broj
			}
			
			// With a card consumption mode, the item's Reference2 value goes into the card
			// description together with the four card details; other bills send an empty string.
			if ( racun.isNacinPotrosnjeCardSet() ) {
				String postingDescriptionExtraCardData = createPostingDescriptionExtraCardData( vanjskiSustavDataObj.getReference2() );
				answer = pmsService.postGuestRacun(
					workstationId, racun, 
					stavkaService.findValidneStavke( racun ),  vanjskiSustavDataObj, vrstaNaplate.getSifra(),
					postingDescriptionExtraCardData, naplataRacuna, this.ponovnoSlanje
				);
			} else {
				answer = pmsService.postGuestRacun(
						workstationId, racun, 
						stavkaService.findValidneStavke( racun ),  vanjskiSustavDataObj, vrstaNaplate.getSifra(),
						"", naplataRacuna, this.ponovnoSlanje
					);
			}
			// A refused post is printed, logged and thrown as a ProcessorException carrying the
			// redni broj narudžbe and the Opera status and text; answer is kept, so the log shows
			// the Opera reply.
			if( !isFinishedSuccesfuly() ) {
				System.out.println("Neuspješno slanje računa u vanjski sustav! RBR:"+racun.getRedniBrojRacuna());
				System.out.println(answer.getAnswerStatus()+" "+answer.getResponseText());
				LOGGER.error("Neuspješno slanje računa u vanjski sustav! RBR:"+racun.getRedniBrojRacuna()+ " "+answer.getAnswerStatus()+" "+answer.getResponseText()); 
				throw new ProcessorException( 
					BUNDLE, "error.slanjeUVanjskiSustavRBR", 
					racun.getRedniBrojNarudzbe(), answer.getAnswerStatus(), 
					answer.getResponseText() );
			}
			// This is reached only on an OK answer, so the payment is always marked as sent here;
			// a resend uses saveOrUpdate and a first send uses save.
			naplataRacuna.setPoslanoVanjskiSustav( isFinishedSuccesfuly() );
			if( this.ponovnoSlanje ) {
				naplataRacunaService.saveOrUpdate( naplataRacuna );
			} else {
				naplataRacunaService.save( naplataRacuna );	
			}
		} catch (ProcessorException e) {
			// A refused post keeps the Opera answer; other processor errors log the POS error answer.
			if( null == answer )
				answer = OperaPMSPostAnswer.createPOSErrorAnswer( "Greška: " + e.getMessage() );
			throw e;
		} catch (Exception e) {
			// Any other failure is logged as the POS error answer with "Greška: " plus the
			// message, and the rethrown exception carries the bill's redni broj računa.
			answer = OperaPMSPostAnswer.createPOSErrorAnswer(
					"Greška: " + e.getMessage() );
			throw new ProcessorException( 
					BUNDLE, "error.slanjeUVanjskiSustavRBR", 
					racun.getRedniBrojRacuna(), answer.getAnswerStatus(), 
					answer.getResponseText() );			
		} finally {
			// Logs every attempt once kasa and racun are set, including failures in checkFinish's
			// connect step, with whatever room number was found so far.
			if( null != kasa && null != racun )
				saveLog( roomNumber );
		}
	}

	/**
	 * Napravi postingDescription--zadnja cjelina sadrzi podatke vezane uz karticu
	 * @return partija postingPartso sadrzi podatke o kartici--ime, prezime, sifra, zmp ojr
	 */
	private String createPostingDescriptionExtraCardData( String hotelId ) {
		// Reads the payment's four card details and passes them, with the given value as the
		// fourth argument, to PostingDescriptionExtraCardData to build one description part.
		String npCardIme = naplataRacuna.getDetaljById( DetaljiNaplateEnum.NP_CARD_IME.getName() ).getVrijednost();
		String npCardPrezime = naplataRacuna.getDetaljById( DetaljiNaplateEnum.NP_CARD_PREZIME.getName() ).getVrijednost();
		String npCardSifra = naplataRacuna.getDetaljById( DetaljiNaplateEnum.NP_CARD_SIFRA.getName() ).getVrijednost();
		String npCardSifraMT = naplataRacuna.getDetaljById( DetaljiNaplateEnum.NP_CARD_ZMP_OJR.getName() ).getVrijednost();
		PostingDescriptionExtraCardData extraCardData = 
				new PostingDescriptionExtraCardData( npCardIme, npCardPrezime, npCardSifra, hotelId, npCardSifraMT );
		return extraCardData.getData();
	}

	/**
	 * Rejects a missing kasa or racun and opens the PMS connection; a connection failure is
	 * wrapped with its message under error.vanjskiSustavSpajanje.
	 */
	protected void checkFinish() throws ProcessorException {
		if (null == kasa) 
			throw new ProcessorException(
				BUNDLE, "error.kasa.nijePostavljena");
		if (null == racun) 
			throw new ProcessorException(
				BUNDLE, "error.racun.nijePostavljen");
		try {
			pmsService.connect( kasa );
		} catch (Exception e) {
			throw new ProcessorException(
				BUNDLE, "error.vanjskiSustavSpajanje",
				e.getMessage() );
		}
	}

	private void saveLog( String roomNumber ) {
		String sucessful = "N";
		if( isFinishedSuccesfuly() )
			sucessful = "Y";
		StringBuilder sb = new StringBuilder( 100 );
		// The entry text has the form "G:N Datum racuna: <bill time>Datum blagajne: <till
		// date>Soba: 204-- <status> // <response>", where G marks a guest posting.
		sb.append( "G:" ).append(sucessful);
		sb.append( " Datum racuna: " ).append(racun.getDatumVrijeme());
		sb.append( "Datum blagajne: " ).append(racun.getDatum());
		sb.append( "Soba: " ).append( roomNumber );
		sb.append( "-- " ).append( answer.getAnswerStatus() ).append( " // " ).append( answer.getResponseText() );
		KasaLog kasaLog = new KasaLog(
			kasa.getId(), racun.getRedniBrojRacuna().toString(), racun.getKonobarPodaci(), 
			sb.toString(), LogType.OPERA_RACUNI );
		posLogService.save(kasaLog);
	}

	@Override
	public boolean isFinishedSuccesfuly() {
		// Having no answer yet counts as failure.
		if( null == answer ) 
			return false;
		return answer.isOkResponse();
	}

	@Override
	public void validate() throws PMSValidationException {
		// Payments whose amount is outside the total skip every check, including the item check at
		// the end.
		if( !naplataRacuna.isIznosUkljucenUTotal() )
			return;
		if( null != naplataRacuna.getVanjskiSustavDataObj() ) {
			OperaPMSPostListItem vanjskiSustavDataObj 
				= (OperaPMSPostListItem) naplataRacuna.getVanjskiSustavDataObj();
			// A noPost flag of "1" bars posting to this guest.
			if( vanjskiSustavDataObj.getNoPost().equals( "1" ) )
				throw new PMSValidationException( BUNDLE, "error.knjizenjeNaGostaNoPost" );
			// For example, a credit limit of 100.0 and a bill total of 120.50 rejects the posting,
			// while equal values pass.
			if( vanjskiSustavDataObj.getCreditLimit() < racun.getTotal().doubleValue() )
				throw new PMSValidationException( BUNDLE, "error.knjizenjeNaGostaPrekoracenjeDopustenogIznosa" );
		} else {
			// Without a list item from an earlier guest lookup, a payment included in the total
			// cannot be validated.
			throw new PMSValidationException( BUNDLE, "error.listItem" );
		}
		operaSubtotalDivider.validateStavke( stavkaService.findValidneStavke( racun ) );
	}	

	private void pronadjiGostaZaStornoRacuna() throws ConnectionClosedException {
		// The lookup runs only for a cancelled bill or an amount outside the total, and only when
		// no list item is attached yet.
		if( ( racun.isStorniran() || !naplataRacuna.isIznosUkljucenUTotal() ) 
			&& ( null == naplataRacuna.getVanjskiSustavDataObj() )
		) {
			//inicijalizirani posting list item svim potrebnim parametrima za novo slanje
			OperaPMSPostListItem gost = 
				pronadjiOperaGostaZaVanjskiSustav( racun, vrstaNaplate, naplataRacuna, kasa );
			// The found item is attached with its Reference1 value; the null check above then
			// keeps later calls on the same payment from repeating the lookup.
			naplataRacuna.setVanjskiSustavDataObj( gost, gost.getReference1() );
		}
	}

	private OperaPMSPostListItem pronadjiOperaGostaZaVanjskiSustav( 
			Racun storno, VrstaNaplate vrstaNaplate, NaplataRacuna naplataRacuna, Kasa kasa ) 
					throws ConnectionClosedException, ProcessorException {
		String roomNumber = naplataRacuna.getDetaljById( DetaljiNaplateEnum.ROOM_NUMBER.getName() ).getVrijednost();
		String reservationId = naplataRacuna.getDetaljById( DetaljiNaplateEnum.RESERVATION_ID.getName() ).getVrijednost();
		String ime = naplataRacuna.getDetaljById( DetaljiNaplateEnum.IME.getName() ).getVrijednost();
		String prezime = naplataRacuna.getDetaljById( DetaljiNaplateEnum.PREZIME.getName() ).getVrijednost();
		DetaljNaplate ravenueCenter = naplataRacuna.getDetaljById( DetaljiNaplateEnum.RAVENUE_CENTER.getName() );
		DetaljNaplate reference2 = naplataRacuna.getDetaljById( DetaljiNaplateEnum.REFERENCE_2.getName() );
		// Starts from the RAVENUE_CENTER detail, or from the till's default organizational unit
		// when that detail is missing; the result is the revenue center sent with the room lookup.
		String sifraMjestaPrihoda = findSifraMjestaPrihoda( ravenueCenter, kasa );
		//sifra mjesta prihoda se uzima iz detalja naplate reference2 ako postoji
		if( reference2 != null )
			sifraMjestaPrihoda = reference2.getVrijednost();
		// The room's guest list is narrowed to the entry with the payment's reservation id; no
		// match is reported with name, surname and room under error.nevezanZaSobu.
		OperaPMSPostList guestList = pmsService
			.getGuestsByRoomNumber( roomNumber, vrstaNaplate.getSifra(), sifraMjestaPrihoda, storno, kasa );
		OperaPMSPostListItem gost = guestList.getGuestByReservationId( Integer.valueOf( reservationId ) );
		if( null == gost ) 
			throw new  ProcessorException( BUNDLE, "error.nevezanZaSobu", ime, prezime, roomNumber);
		return gost;
	}
	
	private String findSifraMjestaPrihoda( DetaljNaplate ravenueCenter, Kasa kasa ) {
		if( null == ravenueCenter )
			return kasa.getDefaultOrganizacijskaJedinica();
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
	public void setVrstaNaplate(VrstaNaplate vrstaNaplate) {
		this.vrstaNaplate = vrstaNaplate;
	}

	public OperaPMSPostAnswer getAnswer() {
		return answer;
	}

	@Override
	public String getAnswerResponseText() {
		// This reads answer directly, so it only works after doProcessorStuff has set it.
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

	@Override
	public void setStornoNaplataRacuna(NaplataRacuna naplataRacuna) {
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

	@Override
	public void setIsStorno( Boolean isStorno ) {
		
	}

}
