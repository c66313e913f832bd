/*
 * Contract for an EFT slip processor: adds terminal data, request string, printer and
 * authorization-confirmation flag.
 */
package hr.taltalix.pos.model;

import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.pos.print.RacunPrinter;

public interface IspisEftSlipaProcessor extends KasaKonobarProcessor {
	void setEftData(TerminalEft eftData);

	void setFromRequest(String fromRequest);

	void setRacunPrinter(RacunPrinter racunPrinter);

	void setIspisPotvrdeAutorizacije(boolean ispisPotvrdeAutorizacije);
}
