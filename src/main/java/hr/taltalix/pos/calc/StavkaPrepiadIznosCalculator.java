package hr.taltalix.pos.calc;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;

import java.util.List;

/**
 * Iznos prepaid stavke racuna: prepaid stavka poravnava ostale stavke do raspolozivog iznosa na
 * kartici, a racun dobiva total bez prepaid stavke (bean "stavkaPrepaidIznosCalculator").
 */
public interface StavkaPrepiadIznosCalculator {

	void calculate(Racun racun, List<Stavka> stavke, Boolean forceMaxPrepaidIznosStavke);
}
