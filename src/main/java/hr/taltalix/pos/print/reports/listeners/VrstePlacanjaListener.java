/*
 * Builds a three-level model for receipts by payment type. Rows from findNaplateRacuna are grouped
 * by column 0 into user groups. Each user's rows are grouped again by column 1 into payment types,
 * and each row gives one receipt line. The header model goes under "model" and the user groups
 * under "grupe".
 */
package hr.taltalix.pos.print.reports.listeners;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.model.TemplateIzvjestaj80;
import hr.taltalix.pos.model.TemplateKorisniciGrupa80;
import hr.taltalix.pos.model.TemplateRacunDetalj80;
import hr.taltalix.pos.model.TemplateVrstePlacanjaGrupa80;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Racuni po vrstama placanja: za svakog konobara, po vrsti placanja, naplaceni racuni i zbrojevi.
 */
public class VrstePlacanjaListener extends AbstractIzvjestajListener {

	@Override
	protected Map<String, Object> createModel(Kasa kasa, Konobar konobar, Date datumOd, Date datumDo, String traka,
			boolean boldSupport, Map<String, Object> p) {
		List<TemplateKorisniciGrupa80> grupe = new ArrayList<TemplateKorisniciGrupa80>();
		for (Map.Entry<String, List<Object[]>> korisnik : grupiraj(izvjestajiKaseDataService.findNaplateRacuna(kasa, datumOd, datumDo), 0).entrySet()) {
			List<TemplateVrstePlacanjaGrupa80> vrste = new ArrayList<TemplateVrstePlacanjaGrupa80>();
			// Grouping the same rows a second time, by column 1, splits each user's receipts by
			// payment type. A payment type used by two users appears once under each of them.
			for (Map.Entry<String, List<Object[]>> vrsta : grupiraj(korisnik.getValue(), 1).entrySet()) {
				List<TemplateRacunDetalj80> racuni = new ArrayList<TemplateRacunDetalj80>();
				for (Object[] red : vrsta.getValue()) {
					// Columns 2 to 4 are the receipt number (through broj), its date and its
					// amount.
					racuni.add(new TemplateRacunDetalj80(broj(red[2]), (Date) red[3], (BigDecimal) red[4]));
				}
				vrste.add(new TemplateVrstePlacanjaGrupa80(vrsta.getKey(), racuni));
			}
			grupe.add(new TemplateKorisniciGrupa80(korisnik.getKey(), vrste));
		}
		return atributi("model", zaglavlje(new TemplateIzvjestaj80(boldSupport), p), "grupe", grupe);
	}
}
