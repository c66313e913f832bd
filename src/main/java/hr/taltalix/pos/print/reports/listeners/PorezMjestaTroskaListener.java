/*
 * Builds the print model for taxes per cost centre. Rows from findPorezMjestaTroska are grouped by
 * column 0, and each group key is the heading of one cost centre. Every row in a group becomes one
 * detail line: a label made from its two rates, then three amounts. The header model goes under
 * "model" and the groups under "grupe".
 */
package hr.taltalix.pos.print.reports.listeners;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.model.TemplateIzvjestaj80;
import hr.taltalix.pos.model.TemplatePorezMjestaTroskaDetalj80;
import hr.taltalix.pos.model.TemplatePorezMjestaTroskaGrupa80;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Porezi po mjestima troska: za svako mjesto troska iznos, PDV i PNP po stopama poreza i ukupno.
 */
public class PorezMjestaTroskaListener extends AbstractIzvjestajListener {

	@Override
	protected Map<String, Object> createModel(Kasa kasa, Konobar konobar, Date datumOd, Date datumDo, String traka,
			boolean boldSupport, Map<String, Object> p) {
		List<TemplatePorezMjestaTroskaGrupa80> grupe = new ArrayList<TemplatePorezMjestaTroskaGrupa80>();
		for (Map.Entry<String, List<Object[]>> e : grupiraj(izvjestajiKaseDataService.findPorezMjestaTroska(kasa, datumOd, datumDo), 0).entrySet()) {
			List<TemplatePorezMjestaTroskaDetalj80> detalji = new ArrayList<TemplatePorezMjestaTroskaDetalj80>();
			for (Object[] red : e.getValue()) {
				// The label is the PDV bundle text, the rate from column 1, the PPOT bundle text
				// and the rate from column 2, joined by single spaces. Two rows in the same cost
				// centre with equal rates therefore print with the same label.
				String naziv = BUNDLE.getString("report.label.pdv") + " " + stopa(red[1]) + " " + BUNDLE.getString("report.label.ppot") + " " + stopa(red[2]);
				// Columns 3, 4 and 5 are the three amounts of the detail, in that order. The query
				// has to return at least six columns per row.
				detalji.add(new TemplatePorezMjestaTroskaDetalj80(naziv, (BigDecimal) red[3], (BigDecimal) red[4], (BigDecimal) red[5]));
			}
			grupe.add(new TemplatePorezMjestaTroskaGrupa80(e.getKey(), detalji));
		}
		return atributi("model", zaglavlje(new TemplateIzvjestaj80(boldSupport), p), "grupe", grupe);
	}
}
