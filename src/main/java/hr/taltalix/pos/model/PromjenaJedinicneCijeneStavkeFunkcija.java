/*
 * Changes the unit price of the selected item on an open bill when that item allows price changes.
 * isEnabled also requires a kasa that allows entry. promjenaJedinicneCijene checks the bill and
 * item again, validates the price, saves the item, recalculates the whole bill and fires a change
 * event for the item. Subclasses supply the price input.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.calc.RacunCalculator;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.orderman.funkcije.OmanFunctionArguments;

import java.math.BigDecimal;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Mijenja jedinicnu cijenu stavke s izmjenjivom cijenom na otvorenom racunu i preracunava racun.
 */
@SuppressWarnings("rawtypes")
public abstract class PromjenaJedinicneCijeneStavkeFunkcija extends Funkcija implements ApplicationContextAware {

	/** Pozicijski argumenti poziva, vidi OmanFunctionArguments */
	protected Object[] arguments = new Object[0];

	/**
	 * Holds the kagApplication bean, whose kasa controller receives the change event.
	 */
	protected KagApplication application;

	private StavkaService stavkaService;

	private RacunCalculator racunCalculator;

	public PromjenaJedinicneCijeneStavkeFunkcija(String naziv) {
		super(naziv);
	}

	public void setArguments(Object... arguments) {
		this.arguments = arguments;
	}

	@Override
	public void setFunctionArguments(FunctionArguments functionArguments) {
		super.setFunctionArguments(functionArguments);
		setArguments(OmanFunctionArguments.argumentsOf(this));
	}

	@Override
	public boolean isEnabled(RacuniController controller) {
		if (null == controller || null == controller.getKasa() || !controller.getKasa().isDozvoljenUnos()) {
			return false;
		}
		Racun racun = controller.getRacun();
		Stavka stavka = controller.getStavka();
		return null != racun && racun.isOtvoren() && null != stavka && !stavka.isStornirana()
			&& stavka.isIzmjenjivaCijena();
	}

	protected void promjenaJedinicneCijene(Kasa kasa, Konobar konobar, Racun racun, Stavka stavka, BigDecimal cijena)
			throws UserException {
		// The bill and item conditions are checked again because the bill or item may have changed
		// between isEnabled and this call.
		if (null == racun || !racun.isOtvoren() || null == stavka || stavka.isStornirana()
				|| !stavka.isIzmjenjivaCijena()) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		// Zero is accepted, since signum is 0. For example, -1 has signum -1 and is rejected with
		// error.neispravnaCijena.
		if (null == cijena || cijena.signum() < 0) {
			throw new UserException(BUNDLE, "error.neispravnaCijena");
		}
		// The item is changed in memory before it is saved. If the save fails, a UserException
		// carries the service message, and the recalculation and event are skipped.
		stavka.setJedinicnaCijena(cijena);
		try {
			stavkaService.save(stavka);
		} catch (ServiceException e) {
			throw new UserException(e.getMessage(), e);
		}
		// The calculator recomputes the item amounts and the bill totals and saves them.
		racunCalculator.calculate(racun);
		// The event fires only after the bill totals are recalculated, so listeners see the new
		// amounts.
		application.getKasaController().fireKolicinaStavkeChanged(stavka);
	}

	public void setStavkaService(StavkaService stavkaService) {
		this.stavkaService = stavkaService;
	}

	public void setRacunCalculator(RacunCalculator racunCalculator) {
		this.racunCalculator = racunCalculator;
	}

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.application = (KagApplication) applicationContext.getBean("kagApplication");
	}
}
