/*
 * Interface for a processor that reverses a paid bill. Its setters configure the reversal: the
 * payments involved, who authorised it and why, the reversal type, the card terminal and optional
 * switches. getStornoRacun and getFiskalniOdgovori expose the resulting reversal bill and the
 * fiscalisation replies.
 */
package hr.taltalix.pos.model;

import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.pos.data.FiskalizacijaRacuna;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.StornoTip;

import java.util.Collection;
import java.util.List;

/**
 * Stornira naplaceni racun (storno racun s negativnim stavkama).
 */
public interface RemoveRacuniProcessor extends RacunProcessor {

	void setIgnoreNarudzbe(boolean ignore);

	void setNaplataRacunaList(List<NaplataRacuna> naplataRacunaList);

	void setStornoAutorizirao(Konobar stornoAutorizirao);

	void setStornoNapomena(String stornoNapomena);

	void setStornoTip(StornoTip stornoTip);

	void setTerminalEft(TerminalEft terminalEft);

	void setUkljucenPsoStorno(boolean isPsoStorno);

	void setUkljucenStornoNapojnice(boolean isStornoNapojnice);

	Racun getStornoRacun();

	Collection<FiskalizacijaRacuna> getFiskalniOdgovori();
}
