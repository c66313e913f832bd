/*
 * Persists the fiscalization record of an invoice as a processor step; the record comes in through
 * its setter and is written when the processor runs.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.FiskalizacijaRacuna;
import hr.taltalix.pos.model.SaveFiskalizacijaRacunaProcessor;

import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Sprema zapis fiskalizacije racuna (bean "saveFiskalizacijaRacunaProcessor"); zapis mora biti
 * postavljen.
 */
public class SaveFiskalizacijaRacunaProcessorImpl extends AbstractProcessor implements SaveFiskalizacijaRacunaProcessor {

	private static final long serialVersionUID = 1L;

	/**
	 * Not serialized with the processor, so after deserialization it stays null until
	 * setHibernateTemplate is called again.
	 */
	private transient HibernateTemplate hibernateTemplate;
	private FiskalizacijaRacuna fiskalizacijaRacuna;

	@Override
	public void setFiskalizacijaRacuna(FiskalizacijaRacuna fiskalizacijaRacuna) {
		checkProcessorState();
		this.fiskalizacijaRacuna = fiskalizacijaRacuna;
	}

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		if (null == fiskalizacijaRacuna) {
			throw new ProcessorException("FiskalizacijaRacuna == null");
		}
		// saveOrUpdate inserts a record Hibernate sees as new and updates one it already knows, so
		// the same processor serves both cases.
		hibernateTemplate.saveOrUpdate(fiskalizacijaRacuna);
	}

	public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
		this.hibernateTemplate = hibernateTemplate;
	}
}
