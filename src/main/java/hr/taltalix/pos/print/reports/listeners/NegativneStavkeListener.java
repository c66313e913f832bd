/*
 * Builds the print model for the report of receipts with negative items. Rows from
 * findNegativneStavke for the register and date range are grouped by their first column through
 * grupiraj, and each group key becomes a group heading. Columns 1 to 4 of each row become one
 * detail line. The header model goes under "model" and the groups under "grupe". The konobar and
 * traka arguments are not read here.
 */
package hr.taltalix.pos.print.reports.listeners;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.model.TemplateIzvjestaj80;
import hr.taltalix.pos.model.TemplateRacuniNegStavkeDetalj80;
import hr.taltalix.pos.model.TemplateRacuniNegStavkeGrupa80;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Racuni s negativnim stavkama (koje nisu storno) po konobarima: racun, artikl, iznos.
 */
public class NegativneStavkeListener extends AbstractIzvjestajListener {

	@Override
	protected Map<String, Object> createModel(Kasa kasa, Konobar konobar, Date datumOd, Date datumDo, String traka,
			boolean boldSupport, Map<String, Object> p) {
		List<TemplateRacuniNegStavkeGrupa80> grupe = new ArrayList<TemplateRacuniNegStavkeGrupa80>();
		for (Map.Entry<String, List<Object[]>> e : grupiraj(izvjestajiKaseDataService.findNegativneStavke(kasa, datumOd, datumDo), 0).entrySet()) {
			List<TemplateRacuniNegStavkeDetalj80> detalji = new ArrayList<TemplateRacuniNegStavkeDetalj80>();
			for (Object[] red : e.getValue()) {
				// Columns are read by position, so the query's column order has to match these
				// casts. A non-null value of another type in columns 2 to 4 stops model building
				// with a ClassCastException.
				detalji.add(new TemplateRacuniNegStavkeDetalj80(broj(red[1]), (Date) red[2], (String) red[3], (BigDecimal) red[4]));
			}
			grupe.add(new TemplateRacuniNegStavkeGrupa80(e.getKey(), detalji));
		}
		return atributi("model", zaglavlje(new TemplateIzvjestaj80(boldSupport), p), "grupe", grupe);
	}
}
