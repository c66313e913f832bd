/*
 * Builds the print model for receipts printed more than once. Rows from findVisestrukoIspisani are
 * grouped by column 0, and each group key becomes a heading. Each row gives one line: a number, a
 * date, an amount and a print count. The header model goes under "model" and the groups under
 * "grupe".
 */
package hr.taltalix.pos.print.reports.listeners;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.model.TemplateIzvjestaj80;
import hr.taltalix.pos.model.TemplateVisestrukoStampaniRacuniDetalj80;
import hr.taltalix.pos.model.TemplateVisestrukoStampaniRacuniGrupa80;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Racuni ispisani vise puta (duplikati) po konobarima: racun, iznos, broj ispisa.
 */
public class VisestrukoIspisaniListener extends AbstractIzvjestajListener {

	@Override
	protected Map<String, Object> createModel(Kasa kasa, Konobar konobar, Date datumOd, Date datumDo, String traka,
			boolean boldSupport, Map<String, Object> p) {
		List<TemplateVisestrukoStampaniRacuniGrupa80> grupe = new ArrayList<TemplateVisestrukoStampaniRacuniGrupa80>();
		for (Map.Entry<String, List<Object[]>> e : grupiraj(izvjestajiKaseDataService.findVisestrukoIspisani(kasa, datumOd, datumDo), 0).entrySet()) {
			List<TemplateVisestrukoStampaniRacuniDetalj80> detalji = new ArrayList<TemplateVisestrukoStampaniRacuniDetalj80>();
			for (Object[] red : e.getValue()) {
				// Both column 1 and column 4 go through broj. Column 4 is the count of times the
				// receipt was printed, between the date and the amount of the receipt.
				detalji.add(new TemplateVisestrukoStampaniRacuniDetalj80(broj(red[1]), (Date) red[2], (BigDecimal) red[3], broj(red[4])));
			}
			grupe.add(new TemplateVisestrukoStampaniRacuniGrupa80(e.getKey(), detalji));
		}
		return atributi("model", zaglavlje(new TemplateIzvjestaj80(boldSupport), p), "grupe", grupe);
	}
}
