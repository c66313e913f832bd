package hr.taltalix.pos.model.functionarguments.impl;

import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;

/**
 * Arguments of opening a new bill, under the package name the functions and their builders use;
 * the data are those of the remote (POS-T) arguments.
 */
public class NoviRacunFunkcijaArguments
		extends hr.taltalix.pos.model.postfunctionarguments.NoviRacunFunkcijaArguments
		implements FunctionArguments {

	public NoviRacunFunkcijaArguments(Integer brojGostiju, BasicStol basicStol, boolean ignoreTableReservationCheck) {
		super(brojGostiju, basicStol, ignoreTableReservationCheck);
	}
}
