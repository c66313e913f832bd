package hr.taltalix.pos.guestordering;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.Racun;

/**
 * Azurira narudzbu gosta (PSO) nakon sto je preuzeta u racun kase.
 */
public interface NarudzbaGostaProcessor extends Processor {

	void setKasa(Kasa kasa);

	void setKonobar(Konobar konobar);

	void setRacun(Racun racun);

	void setNarudzbaGosta(NarudzbaGosta narudzbaGosta);
}
