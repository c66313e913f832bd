/*
 * STAND-IN for the maker's external-hardware library (hr.taltalix.externalhw), which no registry
 * serves: the error of sending items to the Sankomat drink dispenser. A printing error, so the
 * order printing that sends to the dispenser reports it like any printer failure.
 */
package hr.taltalix.externalhw.sankomat;

import hr.taltalix.common.print.PrinterException;

public class SankomatException extends PrinterException {

	private static final long serialVersionUID = 1L;

	public SankomatException(String message) {
		super(message);
	}
}
