/*
 * Builds the print model for cancelled receipt items. Rows from findStornoStavke are grouped by
 * column 0, and each group key becomes a heading. Each row becomes one detail with ten columns
 * read by position. Columns 1 to 5 go to the constructor and columns 6 to 9 are set afterwards.
 * The header model goes under "model" and the groups under "grupe".
 */
package hr.taltalix.pos.print.reports.listeners;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.model.TemplateIzvjestaj80;
import hr.taltalix.pos.model.TemplateStornoStavkeRacunaDetalj80;
import hr.taltalix.pos.model.TemplateStornoStavkeRacunaGrupa80;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stornirane stavke racuna po konobarima: racun, artikl, kolicina i iznos storna, tip storna,
 * vrijeme dodavanja i storna stavke.
 */
public class StornoStavkeListener extends AbstractIzvjestajListener {

	@Override
	protected Map<String, Object> createModel(Kasa kasa, Konobar konobar, Date datumOd, Date datumDo, String traka,
			boolean boldSupport, Map<String, Object> p) {
		List<TemplateStornoStavkeRacunaGrupa80> grupe = new ArrayList<TemplateStornoStavkeRacunaGrupa80>();
		for (Map.Entry<String, List<Object[]>> e : grupiraj(izvjestajiKaseDataService.findStornoStavke(kasa, datumOd, datumDo), 0).entrySet()) {
			List<TemplateStornoStavkeRacunaDetalj80> detalji = new ArrayList<TemplateStornoStavkeRacunaDetalj80>();
			for (Object[] red : e.getValue()) {
				TemplateStornoStavkeRacunaDetalj80 detalj = new TemplateStornoStavkeRacunaDetalj80(broj(red[1]), (Date) red[2], (String) red[3],
						(BigDecimal) red[4], (BigDecimal) red[5]);
				// Columns 6 to 9 are, in order, the cancelled quantity, the cancellation type, the
				// time the item was added and the time it was cancelled.
				detalj.setKolicinaStornoArtikla((BigDecimal) red[6]);
				// String.valueOf accepts any type, so the type column can be a non-String value. A
				// null value prints as the text "null".
				detalj.setStornoTipNaziv(String.valueOf(red[7]));
				detalj.setVrijemeDodavanja((Date) red[8]);
				detalj.setVrijemeStorniranja((Date) red[9]);
				detalji.add(detalj);
			}
			grupe.add(new TemplateStornoStavkeRacunaGrupa80(e.getKey(), detalji));
		}
		return atributi("model", zaglavlje(new TemplateIzvjestaj80(boldSupport), p), "grupe", grupe);
	}
}
