/*
 * Applies paycard-driven changes to an existing payment record. It can move the bill to the price
 * list identified by a gas id, and it sets a percentage discount derived from two rates. The bill
 * is recalculated after each change. The payment record is saved once at the end, and only if at
 * least one change happened. Inputs are set through setters guarded by checkProcessorState, so
 * they must be supplied before finish. Services are injected by plain setters, and the price-list
 * change is delegated to a sub-processor supplied by the subclass.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.calc.RacunCalculator;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.CjenikVrstaNaplateService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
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

public abstract class PaycardRacunProcessorImpl extends AbstractProcessor implements PaycardRacunProcessor {

	private CjenikService cjenikService;
	private CjenikVrstaNaplateService cjenikVrstaNaplateService;
	private RacunCalculator racunCalculator;
	private KonobarService konobarService;
	private StavkaService stavkaService;
	private NaplataRacunaService naplataRacunaService;

	/**
	 * When null, no price-list switch is attempted; only the discount step runs.
	 */
	private Long cjenikGasId;
	private BigDecimal stopaPopusta1;
	private BigDecimal stopaPopusta2;
	private NaplataRacuna naplataRacuna;
	private Racun racun;
	private Kasa kasa;

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		// This gathers both optional changes, so a single save covers the price-list switch, the
		// discount change, or both.
		boolean changed = false;

		// This link between price list and payment type gives the payment's current price list,
		// whose gas id is compared below, and its payment type, which is kept.
		final CjenikVrstaNaplate cvn = (CjenikVrstaNaplate) this.cjenikVrstaNaplateService.findById(this.naplataRacuna
				.getCjenikVrstaNaplateId());
		// The switch happens only for a non-null gas id that differs from the current one. For
		// example, a current gas id of 5 with a requested 7 switches, while a requested 5 skips
		// the whole block.
		if ((null != this.cjenikGasId) && !cvn.getCjenik().getGasId().equals(this.cjenikGasId)) {
			final Cjenik cjenik = this.cjenikService.findByGasId(this.kasa, this.cjenikGasId);
			if (null == cjenik) {
				throw new ProcessorException("Nepostojući cjenik!");
			}
			if (!canSetCjenik(this.racun, cjenik)) {
				throw new ProcessorException("Nije moguće postaviti cjenik!");
			}
			// Only the price list changes. The payment type stays the same, so the new price list
			// must offer this same type at this register.
			final VrstaNaplate vrstaNaplate = cvn.getVrstaNaplate();
			final CjenikVrstaNaplate cjenikVrstaNaplate = getCjenikVrstaNaplate(cjenik, vrstaNaplate);
			if (null == cjenikVrstaNaplate) {
				throw new ProcessorException("Cjenik '" + cjenik.getSifra() + " " + cjenik.getNaziv()
						+ "' nije moguće naplatiti koristeći '" + vrstaNaplate.getSifra() + " " + vrstaNaplate.getNaziv()
						+ "'!");
			}

			final ChangeCjenikRacunaProcessor changeCjenikRacunaProcessor = createChangeCjenikRacunaProcessor();
			changeCjenikRacunaProcessor.setKasa(this.kasa);
			// The waiter is loaded from the bill's own konobar id; it is not taken from the
			// caller.
			changeCjenikRacunaProcessor.setKonobar((Konobar) this.konobarService.findById(this.racun.getKonobarId()));
			changeCjenikRacunaProcessor.setRacun(this.racun);
			changeCjenikRacunaProcessor.setCjenik(cjenik);
			changeCjenikRacunaProcessor.finish();

			// The payment is pointed at the new price list's link, and its total is reset from the
			// bill after the price-list change, before recalculating.
			this.naplataRacuna.setCjenikVrstaNaplateId(cjenikVrstaNaplate.getId());
			this.naplataRacuna.setTotal(this.racun.getTotal());
			this.racunCalculator.calculate(this.racun, this.naplataRacuna);
			changed = true;
		}

		final BigDecimal stopaPopustPaycard = getStopaPopusta();
		// Values are compared with compareTo, so differences in scale are ignored. For example, 10
		// and 10.00 count as equal and leave the record untouched.
		if (stopaPopustPaycard.compareTo(this.naplataRacuna.getStopaPopust()) != 0) {
			changed = true;
			this.naplataRacuna.setStopaPopust(stopaPopustPaycard);
			// The bill and its payment both get the same rate and the POSTOTAK type before
			// recalculation, so the two stay consistent.
			this.naplataRacuna.setPopustTip(PopustTip.POSTOTAK);
			this.racun.setStopaPopust(stopaPopustPaycard);
			this.racun.setPopustTip(PopustTip.POSTOTAK);
			this.racunCalculator.calculate(this.racun, this.naplataRacuna);
		}
		
		if (changed) {
			this.naplataRacunaService.save(this.naplataRacuna);
		}
	}

	/**
	 * The rule that combines the two configured rates is left to PayCard.getStopaPopusta.
	 */
	private BigDecimal getStopaPopusta() {
		return PayCard.getStopaPopusta(this.stopaPopusta1, this.stopaPopusta2);
	}

	/**
	 * The lookup uses the bill's register id together with the codes of the price list and the
	 * payment type. A null result means the combination is not offered, and the caller turns that
	 * into an error.
	 */
	private CjenikVrstaNaplate getCjenikVrstaNaplate(final Cjenik cjenik, final VrstaNaplate vrstaNaplate) {
		final CjenikVrstaNaplate cjenikVrstaNaplate = this.cjenikVrstaNaplateService
				.findByKasaCjenikSifraAndVrstaNaplateSifra(this.racun.getKasaId(), cjenik.getSifra(), vrstaNaplate
						.getSifra());
		return cjenikVrstaNaplate;
	}

	protected abstract ChangeCjenikRacunaProcessor createChangeCjenikRacunaProcessor();

	/**
	 * Both arguments must be non-null. On a register that allows only one price list per bill,
	 * every article on the bill must also exist in the new price list. On other registers, no
	 * article check is made.
	 */
	private boolean canSetCjenik(final Racun racun, final Cjenik cjenik) {
		return (null != racun) && (null != cjenik)
				&& (!this.kasa.isJedanCjenikPoRacunu() || cjenikContainsArtikli(racun, cjenik));
	}

	private boolean cjenikContainsArtikli(final Racun racun, final Cjenik cjenik) {
		return this.stavkaService.findCjenikSadrziSveArtikle(racun, cjenik);
	}

	@Override
	public void setKasa(final Kasa kasa) throws ProcessorException {
		checkProcessorState();
		this.kasa = kasa;
	}

	@Override
	public void setRacun(final Racun racun) throws ProcessorException {
		checkProcessorState();
		this.racun = racun;
	}

	@Override
	public void setNaplataRacuna(final NaplataRacuna naplata) throws ProcessorException {
		checkProcessorState();
		this.naplataRacuna = naplata;
	}

	@Override
	public void setCjenikGasId(final Long cjenikGasId) throws ProcessorException {
		checkProcessorState();
		this.cjenikGasId = cjenikGasId;
	}

	@Override
	public void setStopaPopusta1(final BigDecimal stopaPopusta1) throws ProcessorException {
		checkProcessorState();
		this.stopaPopusta1 = stopaPopusta1;
	}

	@Override
	public void setStopaPopusta2(final BigDecimal stopaPopusta2) throws ProcessorException {
		checkProcessorState();
		this.stopaPopusta2 = stopaPopusta2;
	}

	public void setCjenikService(final CjenikService cjenikService) {
		this.cjenikService = cjenikService;
	}

	public void setCjenikVrstaNaplateService(final CjenikVrstaNaplateService cjenikVrstaNaplateService) {
		this.cjenikVrstaNaplateService = cjenikVrstaNaplateService;
	}

	public void setRacunCalculator(final RacunCalculator racunCalculator) {
		this.racunCalculator = racunCalculator;
	}

	public void setKonobarService(final KonobarService konobarService) {
		this.konobarService = konobarService;
	}

	public void setStavkaService(final StavkaService stavkaService) {
		this.stavkaService = stavkaService;
	}

	public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
		this.naplataRacunaService = naplataRacunaService;
	}
}
