/*
 * Adjusts an existing NaplataRacuna of a racun for paycard use in two independent steps. The first
 * step optionally moves the racun to the cjenik identified by cjenikGasId. The second applies the
 * discount rate that PayCard.getStopaPopusta derives from stopaPopusta1 and stopaPopusta2. Each
 * step recalculates the racun against the payment, and the payment is saved once at the end, only
 * if at least one step changed something. Before switching, the code checks that the cjenik
 * exists, that the racun may use it, and that the current VrstaNaplate has a pairing under it.
 * Only then does it delegate the switch to a ChangeCjenikRacunaProcessor from a subclass factory.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.calc.RacunCalculator;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.CjenikVrstaNaplateService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.PopustTip;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.ChangeCjenikRacunaProcessor;
import hr.taltalix.pos.model.data.PayCard;

import java.math.BigDecimal;
import java.util.ResourceBundle;

public abstract class PaycardRacunProcessorImpl extends AbstractProcessor 
	implements PaycardRacunProcessor {
    
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Paycard");
	
	//services
	private CjenikService cjenikService;
	private CjenikVrstaNaplateService cjenikVrstaNaplateService;
	private RacunCalculator racunCalculator;
	private KonobarService konobarService;
	private StavkaService stavkaService;
	private NaplataRacunaService naplataRacunaService;
	
	private Long cjenikGasId;
	private BigDecimal stopaPopusta1;
	private BigDecimal stopaPopusta2;
	private NaplataRacuna naplataRacuna;
	private Racun racun;
	private Kasa kasa;
	
	protected void doProcessorStuff() throws ProcessorException {
		
		// Set by either step; it decides whether the single save at the end happens.
		boolean changed = false;
		
		// The payment's current pairing supplies both the cjenik to compare against and the
		// VrstaNaplate kept through a switch.
		CjenikVrstaNaplate cvn =
			cjenikVrstaNaplateService.findById(naplataRacuna.getCjenikVrstaNaplateId());
		
		// Mjenjanje CjenikVrstaNaplate ako dolazi nesto drugo nego postojece...
		if (null != cjenikGasId && !cvn.getCjenik().getGasId().equals(cjenikGasId)) {
			// The lookup is scoped to this kasa. A gas id that is null or equal to the current
			// cjenik's gas id skips this whole block.
			Cjenik cjenik = cjenikService.findByGasId(kasa, cjenikGasId);
			if (null == cjenik) {
				throw new ProcessorException(BUNDLE.getString("error.nepostojeciCjenik"));
			}
			// Runs before anything is modified, so a rejected cjenik leaves the racun and payment
			// untouched.
			if (!canSetCjenik(racun, cjenik)) {
				throw new ProcessorException(BUNDLE.getString("error.nijeMogucePostaviti"));
			}
			VrstaNaplate vrstaNaplate = cvn.getVrstaNaplate();
			// Only the cjenik changes while the VrstaNaplate stays the same, so the new pairing
			// must exist under the target cjenik.
			CjenikVrstaNaplate cjenikVrstaNaplate = getCjenikVrstaNaplate(cjenik, vrstaNaplate);
			if (null == cjenikVrstaNaplate) {
				// The message names both sides as code and name, e.g. error.cjenik 'A1 Bar'
				// error.nijeMoguceNaplatiti 'G Gotovina'!
				throw new ProcessorException(BUNDLE.getString("error.cjenik") + " '" + cjenik.getSifra() + " " + cjenik.getNaziv() + "' " +
					BUNDLE.getString("error.nijeMoguceNaplatiti") + " '" + vrstaNaplate.getSifra() + " " + vrstaNaplate.getNaziv() + "'!");
			}
			
			ChangeCjenikRacunaProcessor changeCjenikRacunaProcessor = createChangeCjenikRacunaProcessor();
			changeCjenikRacunaProcessor.setKasa(kasa);
			// The konobar is loaded from the racun's own konobarId, since this processor takes no
			// konobar from its caller.
			changeCjenikRacunaProcessor.setKonobar(konobarService.findById(racun.getKonobarId()));
			changeCjenikRacunaProcessor.setRacun(racun);
			changeCjenikRacunaProcessor.setCjenik(cjenik);
			changeCjenikRacunaProcessor.finish();
			
			// The payment is repointed to the new pairing and given the racun total that applies
			// after the cjenik change; only then is the recalculation run.
			naplataRacuna.setCjenikVrstaNaplateId(cjenikVrstaNaplate.getId());
			naplataRacuna.setTotal(racun.getTotal());
			racunCalculator.calculate(racun, naplataRacuna);
			changed = true;
			
		}
		
		// Mjenjanje popusta
		BigDecimal stopaPopustPaycard = getStopaPopusta();
		// compareTo ignores scale, so 10 and 10.00 count as equal and cause no update. A null rate
		// on the payment throws NullPointerException here.
		if (stopaPopustPaycard.compareTo(naplataRacuna.getStopaPopust()) != 0) {
			changed = true;
			naplataRacuna.setStopaPopust(stopaPopustPaycard);
			naplataRacuna.setPopustTip(PopustTip.POSTOTAK);
			
			// The rate is written as a percentage to both the payment and the racun before
			// recalculating, so the two stay consistent.
			racun.setStopaPopust(stopaPopustPaycard);
			racun.setPopustTip(PopustTip.POSTOTAK);
			
			racunCalculator.calculate(racun, naplataRacuna);
			
		}
		if (changed) {
			// One save covers both steps, and nothing is written when neither step changed
			// anything.
			naplataRacunaService.save(naplataRacuna);
		}
		
	}
	
	private BigDecimal getStopaPopusta() {
		// Combines the two injected rates via PayCard. It runs on every call, even when no cjenik
		// switch happens.
		return PayCard.getStopaPopusta(stopaPopusta1, stopaPopusta2);
	}
	
	private CjenikVrstaNaplate getCjenikVrstaNaplate(Cjenik cjenik, VrstaNaplate vrstaNaplate) {
		// Searches by the racun's kasa id and the codes of the cjenik and VrstaNaplate, and
		// returns null when no pairing matches.
		return cjenikVrstaNaplateService.findByKasaCjenikSifraAndVrstaNaplateSifra(
				racun.getKasaId(), cjenik.getSifra(), vrstaNaplate.getSifra());
	}
	
	protected abstract ChangeCjenikRacunaProcessor createChangeCjenikRacunaProcessor();
	
	/**
	 * False for a null racun or cjenik. Otherwise it is true when kasa.isJedanCjenikPoRacunu() is
	 * false, and only then asks the stavka service whether the cjenik contains every item on the
	 * racun.
	 */
	private boolean canSetCjenik(Racun racun, Cjenik cjenik) {
		return null != racun && null != cjenik && (
				!kasa.isJedanCjenikPoRacunu() ||
				cjenikContainsArtikli(racun, cjenik));
	}

	private boolean cjenikContainsArtikli(Racun racun, Cjenik cjenik) {
		return stavkaService.findCjenikSadrziSveArtikle(racun, cjenik);
	}

	@Override
	public void setKasa(Kasa kasa) throws ProcessorException {
		checkProcessorState();
		this.kasa = kasa;
	}

	@Override
	public void setRacun(Racun racun) throws ProcessorException {
		checkProcessorState();
		this.racun = racun;
	}
	
	@Override
	public void setNaplataRacuna(NaplataRacuna naplata) throws ProcessorException {
		checkProcessorState();
		this.naplataRacuna = naplata;
	}
	
	@Override
	public void setCjenikGasId(Long cjenikGasId) throws ProcessorException {
		checkProcessorState();
		this.cjenikGasId = cjenikGasId;
	}

	@Override
	public void setStopaPopusta1(BigDecimal stopaPopusta1) throws ProcessorException {
		checkProcessorState();
		this.stopaPopusta1 = stopaPopusta1;
	}

	@Override
	public void setStopaPopusta2(BigDecimal stopaPopusta2) throws ProcessorException {
		checkProcessorState();
		this.stopaPopusta2 = stopaPopusta2;
	}

	public void setCjenikService(CjenikService cjenikService) {
		this.cjenikService = cjenikService;
	}

	public void setCjenikVrstaNaplateService(
			CjenikVrstaNaplateService cjenikVrstaNaplateService) {
		this.cjenikVrstaNaplateService = cjenikVrstaNaplateService;
	}

	public void setRacunCalculator(RacunCalculator racunCalculator) {
		this.racunCalculator = racunCalculator;
	}

	public void setKonobarService(KonobarService konobarService) {
		this.konobarService = konobarService;
	}

	public void setStavkaService(StavkaService stavkaService) {
		this.stavkaService = stavkaService;
	}

	public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
		this.naplataRacunaService = naplataRacunaService;
	}
	
}
