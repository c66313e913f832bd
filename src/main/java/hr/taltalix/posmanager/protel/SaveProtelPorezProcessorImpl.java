/*
 * Saves the configured tax group list with a single saveAll call on the data service when the
 * processor runs. Both the list and the data service must be set before processing.
 */
package hr.taltalix.posmanager.protel;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.ProtelPorez;
import hr.taltalix.pos.protel.data.persistence.ProtelPorezDataService;

import java.util.List;

/**
 * Processor za spašavanje Protel poreza.
 */
public class SaveProtelPorezProcessorImpl extends AbstractProcessor implements SaveProtelPorezProcessor {

	private ProtelPorezDataService protelPorezDataService;

	private List<ProtelPorez> protelPorezList;

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		protelPorezDataService.saveAll(protelPorezList);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setProtelPorezList(List<ProtelPorez> protelPorezList) {
		// Lets the base class check the processor state before the list is replaced.
		checkProcessorState();
		this.protelPorezList = protelPorezList;
	}

	public void setProtelPorezDataService(ProtelPorezDataService protelPorezDataService) {
		this.protelPorezDataService = protelPorezDataService;
	}
}
