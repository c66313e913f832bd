package hr.taltalix.pos.model;

import hr.taltalix.common.print.PrinterException;
import hr.taltalix.pos.data.Kasa;

import java.util.Collection;

/**
 * Ispis narudzbi (neispisanih stavki) konobara na pisace narudzbi; nacin ispisa (printMode) se
 * pamti po kasi i konobaru.
 */
public interface PrintNarudzbaController {

	void print(Kasa kasa, Long konobarId, Collection<Long> stavkaIds) throws PrinterException;

	void print(Kasa kasa, Long konobarId) throws PrinterException;

	void setPrintMode(Kasa kasa, Long konobarId, int printMode) throws PrinterException;

	int getPrintMode(Kasa kasa, Long konobarId);
}
