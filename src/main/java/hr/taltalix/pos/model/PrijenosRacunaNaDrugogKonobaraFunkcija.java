/*
 * Base for functions that hand an open bill to another waiter. A subclass gets the receiving
 * waiter's code and calls prebaciRacunNaKonobara. That method checks the bill, finds the waiter by
 * code through the security controller, refuses a hand-over to the waiter who already owns the
 * bill, sets the new waiter id and saves the bill. Setting function arguments also refreshes the
 * positional arguments from OmanFunctionArguments. isEnabled needs an open current bill.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.orderman.funkcije.OmanFunctionArguments;

/**
 * Predaje otvoreni racun konobaru cija je sifra upisana.
 */
@SuppressWarnings("rawtypes")
public abstract class PrijenosRacunaNaDrugogKonobaraFunkcija extends Funkcija {

	/** Pozicijski argumenti poziva, vidi OmanFunctionArguments */
	protected Object[] arguments = new Object[0];

	/**
	 * prebaciRacunNaKonobara saves through this service, so it has to be injected before a
	 * transfer runs.
	 */
	private RacunService racunService;

	public PrijenosRacunaNaDrugogKonobaraFunkcija(String naziv) {
		super(naziv);
	}

	public void setArguments(Object... arguments) {
		this.arguments = arguments;
	}

	@Override
	public void setFunctionArguments(FunctionArguments functionArguments) {
		super.setFunctionArguments(functionArguments);
		// Each call replaces any earlier setArguments values with the arguments derived for this
		// function.
		setArguments(OmanFunctionArguments.argumentsOf(this));
	}

	@Override
	public boolean isEnabled(RacuniController controller) {
		return null != controller && null != controller.getRacun() && controller.getRacun().isOtvoren();
	}

	/**
	 * @param trenutniKonobar konobar koji racun predaje
	 * @param sifra sifra konobara koji racun preuzima
	 */
	protected void prebaciRacunNaKonobara(RacuniController controller, Konobar trenutniKonobar, String sifra,
			Racun racun) throws UserException {
		// The bill is tested again because it is passed in as an argument and may not be the
		// controller's current bill that isEnabled checked.
		if (null == racun || !racun.isOtvoren()) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		Konobar noviKonobar = controller.getKasaController().getSecurityController().getKonobar(sifra, true);
		// A code that matches no waiter stops the transfer before the bill is touched.
		if (null == noviKonobar) {
			throw new UserException(BUNDLE, "error.konobarNePostoji");
		}
		// Waiters are compared by id, not by object, so the same waiter loaded twice still counts
		// as the owner. trenutniKonobar must not be null here.
		if (noviKonobar.getId().equals(trenutniKonobar.getId())) {
			throw new UserException(BUNDLE, "error.racunVecPripadaKonobaru");
		}
		// Only the waiter id changes. If saving fails, the bill object still holds the new id
		// while the service error is rethrown as a UserException.
		racun.setKonobarId(noviKonobar.getId());
		try {
			racunService.save(racun);
		} catch (ServiceException e) {
			throw new UserException(e.getMessage(), e);
		}
	}

	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}
}
