/*
 * Stores a card number on an open racun as its consumption-method card and saves it, after
 * checking that the kasa accepts entries and the racun is still open.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.model.PostaviCjenikSaKarticeProcessor;

public class PostaviCjenikSaKarticeProcessorImpl extends
		AbstractRacunProcessor implements PostaviCjenikSaKarticeProcessor {
	private RacunService racunService;
	private String brojKartice;

	@Override
	protected void checkFinish() throws ProcessorException {
		// The base checks run first; the kasa must then allow entry before the racun's open state
		// is checked.
		super.checkFinish();
		if (!kasa.isDozvoljenUnos()) {
			throw new ProcessorException(BUNDLE, "error.kasa.nijeOtvorena");
		}
		if (!racun.isOtvoren()) {
			throw new ProcessorException(BUNDLE,
					"error.brGostiju.smijeSeAzuriratiSamoNarudzbama");
		}
	}

	@Override
	public void doProcessorStuff() throws ProcessorException {
		racun.setNacinPotrosnjeCard(brojKartice);
		racunService.save(racun);
		
	}	
	
	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}

	@Override
	public void setBrojKartice(String brojKartice) throws ProcessorException {
		// If the state check throws, the previous card number is kept.
		checkProcessorState();
		this.brojKartice = brojKartice;
		
	}
	
	
}
