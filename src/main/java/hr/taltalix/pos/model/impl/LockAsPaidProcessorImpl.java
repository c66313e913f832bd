/*
 * Sets the placeno flag of the assigned Racun to the configured value and saves it through
 * RacunService. Because paid starts as false, a racun processed without setPaid is saved as not
 * paid. setRacun and setRacunService must both be called before processing.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.model.LockAsPaidProcessor;

public class LockAsPaidProcessorImpl extends AbstractRacunProcessor implements LockAsPaidProcessor
{
	private RacunService racunService;
	private Boolean paid;
	
	public LockAsPaidProcessorImpl()
	{
		this.paid = false;
	}
	
	@Override
	protected void doProcessorStuff() throws ProcessorException
	{
		racun.setPlaceno(paid);
		racunService.save(racun);
	}

	@Override
	public void setPaid(boolean paid)
	{	
		this.paid = paid;
	}

	@Override
	public void setRacun(Racun racun)
	{
		this.racun = racun;
	}
	
	public void setRacunService(RacunService racunService)
	{
		this.racunService = racunService;
	}

}
