/*
 * Builds the cash-up report model: payments per payment type plus the count and amount of unpaid
 * bills. The data comes from IzvjestajiKaseDataService for one waiter or, without a waiter, for
 * the whole till, and is packed into the 60 mm or 80 mm template classes under the attribute
 * model.
 */
package hr.taltalix.pos.print.reports.listeners;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.model.TemplateBlagajnicki60;
import hr.taltalix.pos.model.TemplateBlagajnicki80;
import hr.taltalix.pos.model.TemplateBlagajnickiDetalj60;
import hr.taltalix.pos.model.TemplateBlagajnickiDetalj80;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Blagajnicki izvjestaj (praznjenje blagajne): naplaceno po vrstama placanja, otvoreni racuni i
 * ukupno, za konobara koji ga trazi ili (bez konobara) za cijelu kasu.
 */
public class BlagajnickiIzvjestajListener extends AbstractIzvjestajListener {

	@Override
	protected Map<String, Object> createModel(Kasa kasa, Konobar konobar, Date datumOd, Date datumDo, String traka,
			boolean boldSupport, Map<String, Object> p) {
		// A null waiter id makes both queries cover the whole till, and the user line then shows
		// the bundle's total-turnover label.
		Long konobarId = null == konobar ? null : konobar.getId();
		String korisnik = null == konobar ? BUNDLE.getString("reports.ukupanPrometKase") : konobar.getName();
		List<Object[]> naplate = izvjestajiKaseDataService.findNaplataPoVrstama(kasa, konobarId, datumOd, datumDo);
		Object[] nenaplaceno = izvjestajiKaseDataService.findNenaplaceno(kasa, konobarId, datumOd, datumDo);
		// Only "60" selects the narrow classes; any other width uses the 80 mm ones.
		if ("60".equals(traka)) {
			TemplateBlagajnicki60 model = zaglavlje(new TemplateBlagajnicki60(boldSupport), p);
			TemplateBlagajnickiDetalj60[] detalji = new TemplateBlagajnickiDetalj60[naplate.size()];
			for (int i = 0; i < detalji.length; i++) {
				// Each payment row must hold the payment type name as a String at index 0 and the
				// amount as a BigDecimal at index 1.
				detalji[i] = new TemplateBlagajnickiDetalj60((String) naplate.get(i)[0], (BigDecimal) naplate.get(i)[1]);
			}
			model.setKorisnik(korisnik);
			// The unpaid row holds the bill count as an Integer at index 0 and the amount as a
			// BigDecimal at index 1.
			model.setNenaplacenoRacuna((Integer) nenaplaceno[0]);
			model.setNenaplacenoIznos((BigDecimal) nenaplaceno[1]);
			model.setDetalji(detalji);
			return atributi("model", model);
		}
		TemplateBlagajnicki80 model = zaglavlje(new TemplateBlagajnicki80(boldSupport), p);
		TemplateBlagajnickiDetalj80[] detalji = new TemplateBlagajnickiDetalj80[naplate.size()];
		for (int i = 0; i < detalji.length; i++) {
			detalji[i] = new TemplateBlagajnickiDetalj80((String) naplate.get(i)[0], (BigDecimal) naplate.get(i)[1]);
		}
		model.setKorisnik(korisnik);
		model.setNenaplacenoRacuna((Integer) nenaplaceno[0]);
		model.setNenaplacenoIznos((BigDecimal) nenaplaceno[1]);
		model.setDetalji(detalji);
		return atributi("model", model);
	}
}
