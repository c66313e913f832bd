/*
 * Copies the chosen tax event onto the bill and saves the bill as one processor step. The event is
 * given through setPorezniDogadjaj, checkFinish refuses to finish without it, and doProcessorStuff
 * then writes the event's id and name to the bill and saves it through the injected RacunService.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.PorezniDogadjaj;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.model.impl.AbstractRacunProcessor;

/**
 * Sets the tax event of a bill (the bill is taxed by it) and saves the bill.
 */
public class OdabirPoreznogDogadjajaProcessor extends AbstractRacunProcessor {

	private static final long serialVersionUID = 1L;

	private PorezniDogadjaj porezniDogadjaj;
	private RacunService racunService;

	public void setPorezniDogadjaj(PorezniDogadjaj porezniDogadjaj) {
		// Unlike setRacunService, this setter goes through checkProcessorState.
		checkProcessorState();
		this.porezniDogadjaj = porezniDogadjaj;
	}

	@Override
	protected void checkFinish() throws ProcessorException {
		super.checkFinish();
		// Checked here so that doProcessorStuff can read the event without its own null test.
		if (null == porezniDogadjaj) {
			throw new ProcessorException(BUNDLE, "error.porezniDogadjaj.nijePostavljen");
		}
	}

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		// Both the id and the name are stored on the bill, so the bill carries the event's name
		// without a later lookup.
		racun.setPorezniDogadjajId(porezniDogadjaj.getId());
		racun.setPorezniDogadjajNaziv(porezniDogadjaj.getNaziv());
		racunService.save(racun);
	}

	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}
}
