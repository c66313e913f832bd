/*
 * Moves an open invoice to another table: the table is required, the waiter and date are optional,
 * and the changed invoice is written through RacunService.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.model.SetStolProcessor;

import java.util.Date;

/**
 * Premjesta otvoreni racun na stol (i stolicu) zadanog stola, vodi ga na konobara koji je premjestaj
 * odobrio i na radni datum kase, te ga sprema.
 */
public class SetStolProcessorImpl extends AbstractRacunProcessor implements SetStolProcessor {

	private RacunService racunService;

	private Date datum;

	private BasicStol stol;

	public void setDatum(Date datum) {
		checkProcessorState();
		this.datum = datum;
	}

	public void setStol(BasicStol stol) {
		checkProcessorState();
		this.stol = stol;
	}

	@Override
	protected void checkFinish() throws ProcessorException {
		super.checkFinish();
		if (null == stol) {
			throw new ProcessorException(Processor.BUNDLE, "error.stol.nijePostavljen");
		}
		// Only an open invoice can be moved; a closed one fails here with a bundle message.
		if (!racun.isOtvoren()) {
			throw new ProcessorException(Processor.BUNDLE, "error.racun.nijeOtvoren");
		}
	}

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		racun.setStol(stol.getBroj());
		// The chair, waiter and date overwrite the invoice only when given, so a table without a
		// chair leaves the invoice's old chair in place.
		if (null != stol.getStolica()) {
			racun.setStolica(stol.getStolica());
		}
		if (null != konobar) {
			racun.setKonobarId(konobar.getId());
		}
		if (null != datum) {
			racun.setDatum(datum);
		}
		try {
			racunService.save(racun);
		} catch (ServiceException e) {
			// The service error is rethrown as a ProcessorException with the same message and the
			// original as its cause.
			throw new ProcessorException(e.getMessage(), e);
		}
	}

	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}
}
