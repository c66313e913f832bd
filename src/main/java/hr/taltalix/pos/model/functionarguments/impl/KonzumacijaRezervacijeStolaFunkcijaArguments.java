package hr.taltalix.pos.model.functionarguments.impl;

import hr.taltalix.pos.data.RezervacijaStola;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;

/**
 * Arguments of consuming a table reservation, under the package name the functions and their
 * builders use; the data are those of the remote (POS-T) arguments.
 */
public class KonzumacijaRezervacijeStolaFunkcijaArguments
		extends hr.taltalix.pos.model.postfunctionarguments.KonzumacijaRezervacijeStolaFunkcijaArguments
		implements FunctionArguments {

	public KonzumacijaRezervacijeStolaFunkcijaArguments(RezervacijaStola reservation, boolean ignoreTableCheck) {
		super(reservation, ignoreTableCheck);
	}
}
