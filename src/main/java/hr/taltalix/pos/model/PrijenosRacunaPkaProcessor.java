/*
 * Declares a Processor that is given a Kasa, a Konobar and the Racun collection to transfer.
 * Afterwards it reports the transferred and total counts, and the KasaLog entries of failed
 * synchronizations.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KasaLog;
import hr.taltalix.pos.data.Racun;

import java.util.Collection;
import java.util.List;

public interface PrijenosRacunaPkaProcessor extends Processor {

	int getBrojPrebacenihRacuna();

	int getUkupnoRacuna();

	/** Set the receipts to transfer. */
	void setRacuni(Collection<Racun> racuni) throws ProcessorException;

	void setKasa(Kasa kasa);

	void setKonobar(Konobar konobar);

	void throwSynchronizeExceptionOnFails(Boolean throwOnFails);

	/** @return logs of failed synchronizations **/
	List<KasaLog> getFailedLogs();
}
