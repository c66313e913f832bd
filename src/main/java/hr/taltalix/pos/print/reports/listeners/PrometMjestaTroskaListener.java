/*
 * Builds the print model for turnover per cost centre. Rows from findPrometMjestaTroska are
 * grouped by column 0, and each group key is the cost centre heading. Each row adds one line with
 * a text from column 1 and an amount from column 2. The header model goes under "model" and the
 * groups under "grupe".
 */
package hr.taltalix.pos.print.reports.listeners;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.model.TemplateIzvjestaj80;
import hr.taltalix.pos.model.TemplatePrometMjestaTroskaDetalj80;
import hr.taltalix.pos.model.TemplatePrometMjestaTroskaGrupa80;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Promet po mjestima troska: za svako mjesto troska promet po artiklima i ukupno.
 */
public class PrometMjestaTroskaListener extends AbstractIzvjestajListener {

	@Override
	protected Map<String, Object> createModel(Kasa kasa, Konobar konobar, Date datumOd, Date datumDo, String traka,
			boolean boldSupport, Map<String, Object> p) {
		List<TemplatePrometMjestaTroskaGrupa80> grupe = new ArrayList<TemplatePrometMjestaTroskaGrupa80>();
		for (Map.Entry<String, List<Object[]>> e : grupiraj(izvjestajiKaseDataService.findPrometMjestaTroska(kasa, datumOd, datumDo), 0).entrySet()) {
			List<TemplatePrometMjestaTroskaDetalj80> detalji = new ArrayList<TemplatePrometMjestaTroskaDetalj80>();
			for (Object[] red : e.getValue()) {
				// Only columns 1 and 2 are read, so the query has to deliver them as String and
				// BigDecimal.
				detalji.add(new TemplatePrometMjestaTroskaDetalj80((String) red[1], (BigDecimal) red[2]));
			}
			grupe.add(new TemplatePrometMjestaTroskaGrupa80(e.getKey(), null, detalji));
		}
		return atributi("model", zaglavlje(new TemplateIzvjestaj80(boldSupport), p), "grupe", grupe);
	}
}
