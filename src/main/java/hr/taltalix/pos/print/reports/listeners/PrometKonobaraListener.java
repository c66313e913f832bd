/*
 * Builds the print model for register turnover per waiter from PrometPoKorisnicima records rather
 * than raw query rows. The records are gathered per waiter name, and the same grouped data then
 * fills either the 60-wide or the 80-wide templates, depending on traka. Both branches put the
 * header under "model" and the waiter groups under "grupe". The data service has to be injected
 * through its setter before createModel runs.
 */
package hr.taltalix.pos.print.reports.listeners;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.PrometPoKorisnicima;
import hr.taltalix.pos.data.persistence.PrometPoKorisnicimaDataService;
import hr.taltalix.pos.model.TemplateIzvjestaj60;
import hr.taltalix.pos.model.TemplateIzvjestaj80;
import hr.taltalix.pos.model.TemplatePrometKaseKonobariDetalj60;
import hr.taltalix.pos.model.TemplatePrometKaseKonobariDetalj80;
import hr.taltalix.pos.model.TemplatePrometKaseKonobariGrupa60;
import hr.taltalix.pos.model.TemplatePrometKaseKonobariGrupa80;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Promet kase po konobarima: ukupan promet kase po vrstama naplate, zatim promet svakog konobara
 * (PrometPoKorisnicimaDataService.findByRazdoblje).
 */
public class PrometKonobaraListener extends AbstractIzvjestajListener {

	/**
	 * Injected through setPrometPoKorisnicimaDataService; createModel reads it with no null check.
	 */
	private PrometPoKorisnicimaDataService prometPoKorisnicimaDataService;

	@Override
	protected Map<String, Object> createModel(Kasa kasa, Konobar konobar, Date datumOd, Date datumDo, String traka,
			boolean boldSupport, Map<String, Object> p) {
		// LinkedHashMap keeps waiters in the order they first appear in the result. Records of one
		// waiter are collected into a single group even when they are not next to each other.
		Map<String, List<PrometPoKorisnicima>> poKonobaru = new LinkedHashMap<String, List<PrometPoKorisnicima>>();
		for (PrometPoKorisnicima promet : prometPoKorisnicimaDataService.findByRazdoblje(kasa, datumOd, datumDo)) {
			if (!poKonobaru.containsKey(promet.getKonobar())) {
				poKonobaru.put(promet.getKonobar(), new ArrayList<PrometPoKorisnicima>());
			}
			poKonobaru.get(promet.getKonobar()).add(promet);
		}
		// Only the exact string "60" selects the narrow templates. Any other value, including
		// null, falls through to the 80-wide branch.
		if ("60".equals(traka)) {
			List<TemplatePrometKaseKonobariGrupa60> grupe = new ArrayList<TemplatePrometKaseKonobariGrupa60>();
			for (Map.Entry<String, List<PrometPoKorisnicima>> e : poKonobaru.entrySet()) {
				List<TemplatePrometKaseKonobariDetalj60> detalji = new ArrayList<TemplatePrometKaseKonobariDetalj60>();
				for (PrometPoKorisnicima promet : e.getValue()) {
					// Each record becomes one line, keyed by its payment method.
					detalji.add(new TemplatePrometKaseKonobariDetalj60(promet.getSredstvoNaplate(), promet.getIznosNETTO(), promet.getIznosNETTO()));
				}
				grupe.add(new TemplatePrometKaseKonobariGrupa60(e.getKey(), detalji));
			}
			return atributi("model", zaglavlje(new TemplateIzvjestaj60(boldSupport), p), "grupe", grupe);
		}
		// The 80-wide branch mirrors the 60-wide one, with the 80 template types and header.
		List<TemplatePrometKaseKonobariGrupa80> grupe = new ArrayList<TemplatePrometKaseKonobariGrupa80>();
		for (Map.Entry<String, List<PrometPoKorisnicima>> e : poKonobaru.entrySet()) {
			List<TemplatePrometKaseKonobariDetalj80> detalji = new ArrayList<TemplatePrometKaseKonobariDetalj80>();
			for (PrometPoKorisnicima promet : e.getValue()) {
				detalji.add(new TemplatePrometKaseKonobariDetalj80(promet.getSredstvoNaplate(), promet.getIznosNETTO(), promet.getIznosNETTO()));
			}
			grupe.add(new TemplatePrometKaseKonobariGrupa80(e.getKey(), detalji));
		}
		return atributi("model", zaglavlje(new TemplateIzvjestaj80(boldSupport), p), "grupe", grupe);
	}

	/**
	 * Setter used for injecting the data service. It has to be called before any report is built.
	 */
	public void setPrometPoKorisnicimaDataService(PrometPoKorisnicimaDataService prometPoKorisnicimaDataService) {
		this.prometPoKorisnicimaDataService = prometPoKorisnicimaDataService;
	}
}
