/*
 * Sends one bill payment to the Opera PMS as a cash posting and writes each attempt to the till
 * log. Callers supply the till, bill, payment, payment type and services through the setters, then
 * run doProcessorStuff. First checkFinish checks the till and bill and connects. Then the
 * unfiscalized-tip rule is applied, and postCashRequest receives the bill's valid items plus
 * optional card data. An OK answer marks the payment as sent and saves it, and saveLog then writes
 * a KasaLog entry whatever the outcome. Exceptions are not rethrown but kept as a POS error
 * answer, so callers learn the outcome from isFinishedSuccesfuly and getAnswer.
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
import hr.taltalix.pos.pms.opera.OperaPMSPostAnswer;
import hr.taltalix.pos.pms.opera.OperaSubtotalDivider;
import hr.taltalix.pos.pms.opera.SubtotalException;
import hr.taltalix.pos.pms.opera.client.OperaPmsService;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class OperaPMSCashExportProcessorImpl 
	extends AbstractProcessor
	implements PMSExportProcessor {
	
	private Kasa kasa;
	private Racun racun;
	private OperaPmsService pmsService;
	private NaplataRacuna naplataRacuna;	
	private StavkaService stavkaService;
	private OperaSubtotalDivider operaSubtotalDivider;
	private VrstaNaplate vrstaNaplate;
	/**
	 * The last Opera reply, or the POS error answer built from a caught exception; it is null
	 * until doProcessorStuff has run, and isFinishedSuccesfuly treats null as failure.
	 */
	private OperaPMSPostAnswer answer;
	/**
	 * Entries are logged under the PMSExportProcessor interface's name, not this class's.
	 */
	private static final Log LOGGER = LogFactory.getLog( PMSExportProcessor.class );
	private PosLogService posLogService;
	private NaplataRacunaService naplataRacunaService;
	private BigDecimal udioNaplate;
	/**
	 * The resend flag is passed through to postCashRequest, and it makes a successful post use
	 * saveOrUpdate instead of save.
	 */
	private Boolean ponovnoSlanje = false;

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		try {
			// This must come first: it rejects a missing kasa or racun and opens the PMS
			// connection that the post below uses.
			checkFinish();
			// A payment whose amount is not included in the total cannot be sent while the bill
			// still has an unfiscalized tip; the catch below turns this plain Exception into a POS
			// error answer.
			if( isSlanjeNefiskaliziraneNaplateNapojnice( racun, naplataRacuna ) ) {
				throw new Exception( BUNDLE.getString( "error.nijeMogucePoslatiNefiskaliziranuNapojnicuUOperu" ) );
			}
			// Bills with a card consumption mode carry the cardholder data in the posting
			// description; other bills send an empty string.
			if ( racun.isNacinPotrosnjeCardSet() ) {
				String postingDescriptionExtraCardData = createPostingDescriptionExtraCardData();
				answer = pmsService.postCashRequest( 
					kasa.getSifra(), kasa.getDefaultOrganizacijskaJedinica(), 
 					racun, stavkaService.findValidneStavke( racun ),
 					vrstaNaplate.getSifra(), postingDescriptionExtraCardData, naplataRacuna, this.ponovnoSlanje );
			} else {
				answer = pmsService.postCashRequest( 
	 				kasa.getSifra(), kasa.getDefaultOrganizacijskaJedinica(), 
	 				racun, stavkaService.findValidneStavke( racun ),
	 				vrstaNaplate.getSifra(), "", naplataRacuna, this.ponovnoSlanje );
			}
			// Only an OK answer marks the payment as sent and persists it; a refused post is just
			// printed and logged, and no exception is raised.
			if( isFinishedSuccesfuly() ) {
				naplataRacuna.setPoslanoVanjskiSustav( isFinishedSuccesfuly() );				
				if( this.ponovnoSlanje ) {
					naplataRacunaService.saveOrUpdate( naplataRacuna );
				} else {
					naplataRacunaService.save( naplataRacuna );			
				}
			} else {
				System.out.println("Neuspješno slanje računa u vanjski sustav! RBR:"+racun.getRedniBrojRacuna());
				System.out.println(answer.getAnswerStatus()+" "+answer.getResponseText());
				LOGGER.error("Neuspješno slanje računa u vanjski sustav! RBR:"+racun.getRedniBrojRacuna()+ " "+answer.getAnswerStatus()+" "+answer.getResponseText()); 
			}
		} catch (Exception e) {
			// Every exception, including a ProcessorException from checkFinish, ends here: its
			// message goes into a POS error answer prefixed with "Greška: " and the method returns
			// normally, so callers must check isFinishedSuccesfuly.
			answer = OperaPMSPostAnswer.createPOSErrorAnswer(
					"Greška: " + e.getMessage() );			
			return;
		} finally {
			// This runs on success, refusal and error alike, so each attempt leaves a log entry.
			saveLog();
		}

	}

	/**
	 * Napravi postingDescription--zadnja cjelina sadrzi podatke vezane uz karticu
	 * @return partija postingPartso sadrzi podatke o kartici--ime, prezime, sifra, zmp ojr
	 */
	private String createPostingDescriptionExtraCardData() {
		// Reads the payment's four card details (name, surname, code, ZMP OJR) and lets
		// PostingDescriptionExtraCardData join them into one description part.
		String npCardIme = naplataRacuna.getDetaljById( DetaljiNaplateEnum.NP_CARD_IME.getName() ).getVrijednost();
		String npCardPrezime = naplataRacuna.getDetaljById( DetaljiNaplateEnum.NP_CARD_PREZIME.getName() ).getVrijednost();
		String npCardSifra = naplataRacuna.getDetaljById( DetaljiNaplateEnum.NP_CARD_SIFRA.getName() ).getVrijednost();
		String npCardSifraMT = naplataRacuna.getDetaljById( DetaljiNaplateEnum.NP_CARD_ZMP_OJR.getName() ).getVrijednost();
		PostingDescriptionExtraCardData extraCardData = 
				new PostingDescriptionExtraCardData( npCardIme, npCardPrezime, npCardSifra, npCardSifraMT );
		return extraCardData.getData();
	}

	private void saveLog() {
		// Without kasa and racun there is nothing to write the log entry against.
		if (null == kasa || null == racun)
			return;
		// The entry text has the form "C:Y Datum racuna: <bill time>Datum blagajne: <till date>--
		// <status> // <response>", where C marks a cash posting and Y or N gives the outcome.
		String sucessful = "N";
		if (isFinishedSuccesfuly()) {
			sucessful = "Y";
		}
		StringBuilder sb = new StringBuilder( 100 );
		sb.append( "C:" ).append(sucessful);
		sb.append(" Datum racuna: ").append( racun.getDatumVrijeme() );
		sb.append( "Datum blagajne: ").append(racun.getDatum() );
		sb.append( "-- " ).append( answer.getAnswerStatus() ).append( " // " ).append( answer.getResponseText() );
		// The entry is keyed by the till id and the bill's redni broj računa, and it is typed
		// OPERA_RACUNI.
		KasaLog kasaLog = new KasaLog(
			kasa.getId(), racun.getRedniBrojRacuna().toString(), racun.getKonobarPodaci(), 
			sb.toString(), LogType.OPERA_RACUNI );
		posLogService.save(kasaLog);
	}

	protected void checkFinish() throws ProcessorException {
		if (null == kasa) 
			throw new ProcessorException(BUNDLE, 
				"error.kasa.nijePostavljena");
		if (null == racun) 
			throw new ProcessorException(BUNDLE, 
					"error.racun.nijePostavljen");	
		try {
			// Any connection failure is wrapped, with its message, under the
			// error.vanjskiSustavSpajanje key.
			pmsService.connect( kasa );
		} catch (Exception e) {
			throw new ProcessorException(BUNDLE, 
					"error.vanjskiSustavSpajanje", e.getMessage() );
		}
	}
	
	@Override
	public boolean isFinishedSuccesfuly() {
		// Having no answer yet, as before processing, counts as failure.
		if( null == answer )
			return false;
		return answer.isOkResponse();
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
	public void setPonovnoSlanje( Boolean ponovnoSlanje ) {
		this.ponovnoSlanje = ponovnoSlanje;
	}

	public void setPmsService(OperaPmsService pmsService) {
		this.pmsService = pmsService;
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
	public void validate() throws SubtotalException {
		// Checks the bill's valid items through the subtotal divider; it needs racun to be set and
		// does not look at the payment.
		operaSubtotalDivider.validateStavke( stavkaService.findValidneStavke( racun ) );
	}	

	@Override
	public void setNaplataRacuna(NaplataRacuna naplataRacuna) {
		this.naplataRacuna = naplataRacuna;
	}

	@Override
	public void setStornoNaplataRacuna(NaplataRacuna naplataRacuna) {
	}

	@Override
	public void setVrstaNaplate(VrstaNaplate vrstaNaplate) {
		this.vrstaNaplate = vrstaNaplate;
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
	
	private boolean isSlanjeNefiskaliziraneNaplateNapojnice( Racun racun, NaplataRacuna naplataRacuna ) {
		// Returns true only when the amount is left out of the total and the bill has an
		// unfiscalized tip; for example, an amount included in the total gives false whatever the
		// tip.
		if( naplataRacuna.isIznosUkljucenUTotal() )
			return false;
		return racun.hasNefiskaliziranaNapojnica();
	}

	@Override
	public void setIsStorno( Boolean isStorno ) {
		
	}

}
