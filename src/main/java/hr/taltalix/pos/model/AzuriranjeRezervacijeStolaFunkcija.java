/*
 * Either saves the table reservation carried in the function arguments or, with none, switches to
 * the KONZUMACIJA_REZERVACIJE_STOLA function so the user can pick one. Both paths first require a
 * controller with a logged-in waiter. Any runtime failure while saving is rethrown as a
 * UserException, so callers handle a single exception type.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.RezervacijaStola;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.data.persistence.RezervacijaStolaService;
import hr.taltalix.pos.model.functionarguments.builders.impl.AzuriranjeRezervacijeStolaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.AzuriranjeRezervacijeStolaFunkcijaArguments;

/**
 * Sprema izmijenjenu rezervaciju stola iz argumenata (npr. otkazanu rezervaciju iz pregleda
 * rezervacija); bez rezervacije u argumentima otvara pregled rezervacija.
 */
public class AzuriranjeRezervacijeStolaFunkcija extends Funkcija<AzuriranjeRezervacijeStolaFunkcijaArguments, AzuriranjeRezervacijeStolaFunkcijaArgumentsBuilder> {

	/**
	 * Set through setRezervacijaStolaService and used without a null check, so it must be injected
	 * before a reservation is saved.
	 */
	private RezervacijaStolaService rezervacijaStolaService;

	public AzuriranjeRezervacijeStolaFunkcija(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	@Override
	public boolean isEnabled(RacuniController controller) {
		return null != controller && null != controller.getKonobar();
	}

	@Override
	public void execute(RacuniController controller) throws UserException {
		if (null == controller) {
			throw new IllegalStateException();
		}
		// A missing arguments object is treated the same as arguments without a reservation.
		RezervacijaStola rezervacijaStola = null == getFunctionArguments() ? null : getFunctionArguments().getRezervacijaStola();
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		if (null == rezervacijaStola) {
			// tipka menija: rezervacija se bira u pregledu rezervacija
			controller.executeFunkcija("KONZUMACIJA_REZERVACIJE_STOLA", "FUNKCIJA");
			return;
		}
		// Any RuntimeException from the service is rewrapped with its own message so it reaches
		// the user as a UserException.
		try {
			rezervacijaStolaService.saveRezervacijaStola(rezervacijaStola);
		} catch (RuntimeException e) {
			throw new UserException(e.getMessage(), e);
		}
	}

	public void setRezervacijaStolaService(RezervacijaStolaService rezervacijaStolaService) {
		this.rezervacijaStolaService = rezervacijaStolaService;
	}

	@Override
	protected AzuriranjeRezervacijeStolaFunkcijaArgumentsBuilder createBuilderInstance() {
		return AzuriranjeRezervacijeStolaFunkcijaArgumentsBuilder.getInstance();
	}
}
