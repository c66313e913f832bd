package hr.taltalix.pos.remote.funkcije.print;

import java.util.ArrayList;

/**
 * A printout made for a remote (POS-T) device: print() does not send it to a printer but keeps the
 * text, which is sent to the device to print on its own (belt) printer.
 */
public interface PostPrintable {

	void print();

	/**
	 * The texts printed so far.
	 */
	ArrayList<String> getPrintStringArr();
}
