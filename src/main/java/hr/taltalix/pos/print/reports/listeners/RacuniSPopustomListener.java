/*
 * Builds the print model for receipts with a discount. Rows from findRacuniSPopustom are grouped
 * by column 0, and each group key becomes a heading. Each row gives one detail line: a number
 * formatted by broj, a date and two amounts. The header model goes under "model" and the groups
 * under "grupe".
 */
package hr.taltalix.pos.print.reports.listeners;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.model.TemplateIzvjestaj80;
import hr.taltalix.pos.model.TemplateRacuniSPopustomDetalj80;
import hr.taltalix.pos.model.TemplateRacuniSPopustomGrupa80;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Racuni s popustom po konobarima: racun, iznos i popust, te zbrojevi.
 */
public class RacuniSPopustomListener extends AbstractIzvjestajListener {

	@Override
	protected Map<String, Object> createModel(Kasa kasa, Konobar konobar, Date datumOd, Date datumDo, String traka,
			boolean boldSupport, Map<String, Object> p) {
		List<TemplateRacuniSPopustomGrupa80> grupe = new ArrayList<TemplateRacuniSPopustomGrupa80>();
		for (Map.Entry<String, List<Object[]>> e : grupiraj(izvjestajiKaseDataService.findRacuniSPopustom(kasa, datumOd, datumDo), 0).entrySet()) {
			List<TemplateRacuniSPopustomDetalj80> detalji = new ArrayList<TemplateRacuniSPopustomDetalj80>();
			for (Object[] red : e.getValue()) {
				// Columns 1 to 4 in order: a number passed through broj, a Date, then two
				// BigDecimal amounts.
				detalji.add(new TemplateRacuniSPopustomDetalj80(broj(red[1]), (Date) red[2], (BigDecimal) red[3], (BigDecimal) red[4]));
			}
			grupe.add(new TemplateRacuniSPopustomGrupa80(e.getKey(), detalji));
		}
		return atributi("model", zaglavlje(new TemplateIzvjestaj80(boldSupport), p), "grupe", grupe);
	}
}
