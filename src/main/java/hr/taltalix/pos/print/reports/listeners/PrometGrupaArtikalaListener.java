/*
 * Builds a two-level model: cost centre, then article group with its rates, then one line per row.
 * Rows from findPrometGrupa are first grouped by column 0. Inside each cost centre the rows get an
 * extra key column from oznaceno and are grouped again by that key. Unlike most listeners, it uses
 * TemplatePrometGrupeByMjesta80, which also carries the first and last receipt, and it returns
 * only the "model" attribute.
 */
package hr.taltalix.pos.print.reports.listeners;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.model.TemplateGrupaArtikalaGrupa80;
import hr.taltalix.pos.model.TemplateMjestoTroskaGrupa80;
import hr.taltalix.pos.model.TemplatePrometGrupeByMjesta80;
import hr.taltalix.pos.model.TemplatePrometGrupeByMjestaDetalj80;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Promet grupa artikala po mjestima troska: mjesto troska, u njemu grupa artikla sa stopama PDV-a
 * i PNP-a, u njoj artikli s iznosom, PDV-om i PNP-om.
 */
public class PrometGrupaArtikalaListener extends AbstractIzvjestajListener {

	@Override
	protected Map<String, Object> createModel(Kasa kasa, Konobar konobar, Date datumOd, Date datumDo, String traka,
			boolean boldSupport, Map<String, Object> p) {
		List<TemplateMjestoTroskaGrupa80> mjesta = new ArrayList<TemplateMjestoTroskaGrupa80>();
		for (Map.Entry<String, List<Object[]>> mjesto : grupiraj(izvjestajiKaseDataService.findPrometGrupa(kasa, datumOd, datumDo), 0).entrySet()) {
			List<TemplateGrupaArtikalaGrupa80> grupe = new ArrayList<TemplateGrupaArtikalaGrupa80>();
			// Grouping on column 8 instead of column 1 keeps apart rows of the same article group
			// that have different rates. For example, group "A" at rates 25 and 0 gets the key
			// "A|25|0", which differs from "A|13|0".
			for (List<Object[]> grupa : grupiraj(oznaceno(mjesto.getValue()), 8).values()) {
				// The heading is taken from the first row. Every row in this list has the same
				// key, so their columns 1 to 3 have the same string form.
				Object[] prvi = grupa.get(0);
				List<TemplatePrometGrupeByMjestaDetalj80> detalji = new ArrayList<TemplatePrometGrupeByMjestaDetalj80>();
				for (Object[] red : grupa) {
					detalji.add(new TemplatePrometGrupeByMjestaDetalj80((String) red[4], (BigDecimal) red[5], (BigDecimal) red[6], (BigDecimal) red[7]));
				}
				// A null article group is printed as "-"; the two rates are formatted by stopa.
				grupe.add(new TemplateGrupaArtikalaGrupa80(null == prvi[1] ? "-" : (String) prvi[1], stopa(prvi[2]), stopa(prvi[3]), detalji));
			}
			mjesta.add(new TemplateMjestoTroskaGrupa80(mjesto.getKey(), grupe));
		}
		TemplatePrometGrupeByMjesta80 model = zaglavlje(new TemplatePrometGrupeByMjesta80(boldSupport), p);
		// The first and last receipt come from the parameter map that was passed in, and are
		// expected under these keys as Strings.
		model.setPocetniRacun((String) p.get("PocetniRacun"));
		model.setZavrsniRacun((String) p.get("ZavrsniRacun"));
		// The template takes an array, so the list is copied into one sized exactly to the number
		// of cost centres.
		model.setGrupe(mjesta.toArray(new TemplateMjestoTroskaGrupa80[mjesta.size()]));
		return atributi("model", model);
	}

	/**
	 * Redak dobiva oznaku grupe (grupa artikla i stope) kao deveti stupac.
	 */
	private static List<Object[]> oznaceno(List<Object[]> retci) {
		List<Object[]> oznaceni = new ArrayList<Object[]>();
		for (Object[] red : retci) {
			// The copy has nine slots: the eight original columns plus the key. Any columns past
			// the eighth are dropped, and a row shorter than eight columns makes arraycopy throw.
			Object[] r = new Object[9];
			System.arraycopy(red, 0, r, 0, 8);
			// String concatenation turns a null column into the text "null". A null group
			// therefore still gets a key and is grouped with the other null groups of the same
			// rates.
			r[8] = red[1] + "|" + red[2] + "|" + red[3];
			oznaceni.add(r);
		}
		return oznaceni;
	}
}
