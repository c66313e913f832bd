/*
 * Declares settable inputs for a Processor run: a Kasa, the date to export for, a deleteExisting
 * flag and an imeKonobara string.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.pos.data.Kasa;

import java.util.Date;

public interface IzvozPrometnihPodatakaProcessor extends Processor {
	Kasa getKasa();

	void setKasa(Kasa kasa);
	
	Date getDatumZaIzvoz();

	void setDatumZaIzvoz(Date datumZaIzvoz);

	void setDeleteExisting(boolean deleteExisting);

	void setImeKonobara(String imeKonobara);

}
