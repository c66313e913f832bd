/*
 * STAND-IN for the maker's external-hardware library (hr.taltalix.externalhw), which no registry
 * serves: the Sankomat drink dispenser on a serial port.
 */
package hr.taltalix.externalhw.sankomat;

import hr.taltalix.pos.data.UserException;

import java.util.Collection;

public interface SankomatService {

	/**
	 * Opens the serial port at the given speed to check that the dispenser's port is usable.
	 */
	void initComPort(String port, int speed) throws UserException;

	/**
	 * Hands the unbooked items of a waiter on a till to the dispenser.
	 */
	void posaljiStavke(Collection stavke, Long kasaId, String konobarPodaci) throws SankomatException;
}
