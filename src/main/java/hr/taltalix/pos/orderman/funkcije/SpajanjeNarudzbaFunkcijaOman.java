/*
 * Merges the bills selected on an Orderman device by checking the controller and the function's
 * enabled state, then passing the bill list from this instance's arguments to the superclass
 * merge.
 */
package hr.taltalix.pos.orderman.funkcije;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.SpajanjeRacunaFunkcija;

import java.util.List;

public class SpajanjeNarudzbaFunkcijaOman extends SpajanjeRacunaFunkcija {

	public SpajanjeNarudzbaFunkcijaOman(String name) {
		super(name, null);
	}

	@SuppressWarnings("unchecked")
	public void execute(RacuniController controller)  throws UserException {
		// A missing controller is a programming error, so it fails with IllegalStateException
		// rather than a user-facing UserException.
		if(null == controller)
			throw new IllegalStateException();
		final Object[] arguments = OmanFunctionArguments.argumentsOf(this);
		
		// A disabled function is reported to the user as a UserException, and no merge is
		// attempted.
		if(!isEnabled(controller))
			throw new hr.taltalix.pos.data.UserException("Nije mogu\u0107e izvr\u0161iti funkciju!");
		
		// arguments[1] must hold the List<Racun> to merge. The merge itself is done by spojiRacune
		// in the superclass.
		List<Racun> selectedRacuni = (List<Racun>)arguments[1];
		super.spojiRacune(selectedRacuni, controller);
	}
	
}
