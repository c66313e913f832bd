package hr.taltalix.pos.ui.prijepisTecaja;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.pos.model.data.Banka;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.model.data.Valuta;

import java.util.Collection;

/**
 * Prepisuje tecaj odabrane valute odabrane banke u tecaj prikaza kase, pod zadanom oznakom
 * valute (bean "prijepisTecajaProcessor").
 */
public interface PrijepisTecajaProcessor extends Processor {

	/** Banke iz kojih se tecaj moze prepisati */
	Collection<Banka> getBanke();

	/** Danasnje tecajne liste banke */
	Collection<Valuta> getValute(Banka banka);

	void setKasa(Kasa kasa);

	void setBanka(Banka banka);

	void setValuta(Valuta valuta);

	/** Oznaka valute pod kojom kasa prikazuje iznose */
	void setValutaOznaka(String valutaOznaka);
}
