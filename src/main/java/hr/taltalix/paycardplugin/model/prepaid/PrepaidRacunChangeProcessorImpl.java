/*
 * Re-applies the paycard discount rate to a bill (Racun) and its payment record (NaplataRacuna),
 * and saves the payment when the rate changed. Callers first fill the per-run state through the
 * setters that call checkProcessorState, and the injected services through the plain setters;
 * doProcessorStuff then reads all of it. The rate comes from PayCard.getStopaPopusta over the two
 * configured rates. The second rate is replaced by zero when the bill's price list code is not
 * among the codes the kasa allows for guest discounts. setCjenikGasId throws on every call, so
 * this processor does not take a price-list change.
 */
package hr.taltalix.paycardplugin.model.prepaid;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.calc.RacunCalculator;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.PopustTip;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.prepaid.PrepaidManager;

import java.math.BigDecimal;
import java.util.List;
import java.util.ResourceBundle;

public class PrepaidRacunChangeProcessorImpl extends AbstractProcessor implements PrepaidRacunChangeProcessor {

	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Paycard");

	/** Injected value */
	private CjenikService cjenikService;
	
	/** Injected value */
	private RacunCalculator racunCalculator;

	/** Injected value */
	private NaplataRacunaService naplataRacunaService;
	
	/** Injected value */
	private MaticniPodaciFinder gastroFinder;

	/** Processing data */
	private BigDecimal stopaPopusta1;

	/** Processing data */
	private BigDecimal stopaPopusta2;

	/** Processing data */
	private NaplataRacuna naplataRacuna;

	/** Processing data */
	private Racun racun;

	/** Processing data */
	private Kasa kasa;

	/** Injected value */
	private PrepaidManager prepaidManager;

	/*
	 * (non-Javadoc)
	 * @see hr.taltalix.common.processor.AbstractProcessor#doProcessorStuff()
	 */
	@Override
	protected void doProcessorStuff() throws ProcessorException {
		// Set only after both objects were updated, so an unchanged rate or an active subsidy
		// control for the bill's kasa leaves the payment unsaved.
		boolean changed = false;
		// Uzmi popust za paycard
		BigDecimal stopaPopustPaycard = getStopaPopusta();
		// Provjeri je li promjena
		if (stopaPopustPaycard.compareTo(naplataRacuna.getStopaPopust()) != 0
				&& !prepaidManager.isSubvencijaKontrola(racun.getKasaId())) {
			// The comparison above uses compareTo, which ignores BigDecimal scale, so a rate of
			// 10.0 against a stored 10.00 counts as unchanged and nothing is written.
			changed = true;
			// Vrijednosti na NaplataRacuna objektu
			naplataRacuna.setStopaPopust(stopaPopustPaycard);
			// The bill and the payment both get the same rate and the POSTOTAK type, so the
			// recalculation below sees one consistent percentage discount.
			naplataRacuna.setPopustTip(PopustTip.POSTOTAK);
			// Vrijednosti na Racun objektu
			racun.setStopaPopust(stopaPopustPaycard);
			racun.setPopustTip(PopustTip.POSTOTAK);
			// Ponovni izracun racuna i naplate
			racunCalculator.calculateNoChangeNaplata(racun, naplataRacuna);
		}
		/* Save */
		if (changed) {
			// Only the payment object is passed to a save call; the recalculated bill is not saved
			// here.
			naplataRacunaService.save(naplataRacuna);
		}
	}
	
	/**
	 * Vraca stopu popusta za paycard.
	 */
	private BigDecimal getStopaPopusta(){
		// The && short-circuits, so the price list lookup and the allowed-code lookup run only
		// when the second rate is nonzero. Zeroing a rate that is already zero would change
		// nothing.
		if( stopaPopusta2.compareTo(BigDecimal.ZERO)!=0 &&  isNotDozvoljenCjenik() ){
			return PayCard.getStopaPopusta(stopaPopusta1, BigDecimal.ZERO);
		}else{
			return PayCard.getStopaPopusta(stopaPopusta1, stopaPopusta2);
		}		
	}
	
	/**
	 * Provjerava da cjenik koji je upisan na racunu nije u postavci dozvoljenih cjenika za popust gosta.
	 */
	private boolean isNotDozvoljenCjenik(){
		// Matches the bill's price list by its code (sifra) against the codes allowed for this
		// kasa, so kasa must be set before processing.
		Cjenik cjenik = cjenikService.findById( racun.getCjenikId() );
		List<String> dozvoljeniCjenici = gastroFinder.findNacinePotrosnjeZaPopustGosta(kasa);
		// List.contains uses String equality, so a code that differs in case or spacing counts as
		// not allowed, and the second rate is dropped.
		if( dozvoljeniCjenici.contains(cjenik.getSifra()) ){
			return false;
		}else{
			return true;
		}		
	}
	
	public void setKasa(final Kasa kasa) throws ProcessorException {
		checkProcessorState();
		this.kasa = kasa;
	}
	public void setRacun(final Racun racun) throws ProcessorException {
		checkProcessorState();
		this.racun = racun;
	}
	public void setNaplataRacuna(final NaplataRacuna naplata) throws ProcessorException {
		checkProcessorState();
		this.naplataRacuna = naplata;
	}
	public void setCjenikGasId(final Long cjenikGasId) throws ProcessorException {
		// Throws on every call, before any state check, with the error.promjenaCjenika message
		// from the Paycard bundle.
		throw new RuntimeException(BUNDLE.getString("error.promjenaCjenika"));
	}
	public void setStopaPopusta1(final BigDecimal stopaPopusta1) throws ProcessorException {
		checkProcessorState();
		this.stopaPopusta1 = stopaPopusta1;
	}
	public void setStopaPopusta2(final BigDecimal stopaPopusta2) throws ProcessorException {
		checkProcessorState();
		this.stopaPopusta2 = stopaPopusta2;
	}

	public void setRacunCalculator(RacunCalculator racunCalculator) {
		this.racunCalculator = racunCalculator;
	}

	public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
		this.naplataRacunaService = naplataRacunaService;
	}

	public void setPrepaidManager(PrepaidManager prepaidManager) {
		this.prepaidManager = prepaidManager;
	}

	public void setCjenikService(CjenikService cjenikService) {
		this.cjenikService = cjenikService;
	}
	
	public void setGastroFinder(final MaticniPodaciFinder gastroFinder) {
		this.gastroFinder = gastroFinder;
	}
	
}
