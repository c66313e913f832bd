/*
 * Builds the print model for the summary cash report, one line per row returned by
 * findZbirnoPoKasama. The query takes only the date range; the kasa argument is not passed on.
 * There is no grouping: the lines go directly under "detalji" beside the header under "model".
 */
package hr.taltalix.pos.print.reports.listeners;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.model.TemplateIzvjestaj80;
import hr.taltalix.pos.model.TemplateZbirniBlagajnickiDetalj80;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Zbirni blagajnicki izvjestaj: po kasi naplaceno, nenaplaceno i broj otvorenih racuna.
 */
public class ZbirniBlagajnickiListener extends AbstractIzvjestajListener {

	@Override
	protected Map<String, Object> createModel(Kasa kasa, Konobar konobar, Date datumOd, Date datumDo, String traka,
			boolean boldSupport, Map<String, Object> p) {
		List<TemplateZbirniBlagajnickiDetalj80> detalji = new ArrayList<TemplateZbirniBlagajnickiDetalj80>();
		for (Object[] red : izvjestajiKaseDataService.findZbirnoPoKasama(datumOd, datumDo)) {
			// Column 0 is the register label, columns 1 and 2 are two amounts, and column 3 is a
			// count formatted by broj.
			detalji.add(new TemplateZbirniBlagajnickiDetalj80((String) red[0], (BigDecimal) red[1], (BigDecimal) red[2], broj(red[3])));
		}
		return atributi("model", zaglavlje(new TemplateIzvjestaj80(boldSupport), p), "detalji", detalji);
	}
}
