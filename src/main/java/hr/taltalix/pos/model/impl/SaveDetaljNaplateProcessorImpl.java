/*
 * Persists one payment detail through Hibernate as a processor step: the detail comes in through
 * its setter, and doProcessorStuff stores it with saveOrUpdate.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.model.SaveDetaljNaplateProcessor;

import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Sprema detalj naplate (bean "saveDetaljNaplate"); detalj mora biti postavljen.
 */
public class SaveDetaljNaplateProcessorImpl extends AbstractProcessor implements SaveDetaljNaplateProcessor {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is not serialized with the processor and is null after deserialization
	 * until set again.
	 */
	private transient HibernateTemplate hibernateTemplate;
	private DetaljNaplate detaljNaplate;

	@Override
	public void setDetaljNaplate(DetaljNaplate detaljNaplate) {
		checkProcessorState();
		this.detaljNaplate = detaljNaplate;
	}

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		// Without a detail there is nothing to store, so the run fails instead of passing null to
		// Hibernate.
		if (null == detaljNaplate) {
			throw new ProcessorException("DetaljNaplate == null");
		}
		hibernateTemplate.saveOrUpdate(detaljNaplate);
	}

	public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
		this.hibernateTemplate = hibernateTemplate;
	}
}
