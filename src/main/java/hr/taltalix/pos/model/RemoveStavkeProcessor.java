package hr.taltalix.pos.model;

import java.util.List;
import java.util.Collection;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StornoTipStavke;

/**
 * Uklanja (brise ili stornira) stavku s otvorenog racuna.
 */
public interface RemoveStavkeProcessor extends RacunProcessor {

	void setStavka(Stavka stavka) throws ProcessorException;

	void setTipStorna(StornoTipStavke stornoTip);

	void setStavke(Collection<Stavka> stavke) throws ProcessorException;

	/** Stavke stornirane zadnjim izvrsavanjem. */
	List<Stavka> getStorniraneStavke();
}
