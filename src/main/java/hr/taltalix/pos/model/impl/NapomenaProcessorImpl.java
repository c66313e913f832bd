package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.Napomena;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.model.NapomenaProcessor;

/**
 * Postavlja i sprema napomenu racuna. Uz saveTodatabase (parametar kase SPREMANJE_NAPOMENA, kao kod
 * StornoRacunaFunkcija.saveNapomenaToDatabase) ili spremiUNapomeneKase neprazna napomena koje jos
 * nema medu napomenama kase sprema se i medju njih, da se kasnije moze odabrati s popisa.
 */
public class NapomenaProcessorImpl extends AbstractRacunProcessor implements NapomenaProcessor {

	private RacunService racunService;
	private KasaService kasaService;

	private String napomena;
	private boolean saveTodatabase;
	private boolean spremiUNapomeneKase;

	@Override
	public void setNapomena(String napomena) {
		checkProcessorState();
		this.napomena = napomena;
	}

	@Override
	public void setSaveTodatabase(boolean saveTodatabase) {
		checkProcessorState();
		this.saveTodatabase = saveTodatabase;
	}

	@Override
	public void setSpremiUNapomeneKase(boolean spremiUNapomeneKase) {
		checkProcessorState();
		this.spremiUNapomeneKase = spremiUNapomeneKase;
	}

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		racun.setNapomena(napomena);
		racunService.save(racun);
		if ((saveTodatabase || spremiUNapomeneKase) && !UtilitiesText.isNullOrEmpty(napomena)
				&& null == kasaService.findNapomena(kasa.getId(), napomena)) {
			kasaService.save(new Napomena(kasa.getId(), napomena));
		}
	}

	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}

	public void setKasaService(KasaService kasaService) {
		this.kasaService = kasaService;
	}
}
