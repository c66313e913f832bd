/*
 * Setters that extend PrintRacunProcessor with a target printer name and a second RacunPrinter.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.print.RacunPrinter;

public interface PredracunPrinterProcessor extends PrintRacunProcessor {

    public void setPrinterName(String printerName);

    @Override
    public void setRacunPrinter(RacunPrinter racunPrinter);

    public void setPostRacunPrinter(RacunPrinter postRacunPrinter);
}
