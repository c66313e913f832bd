/*
 * Setter-driven contract, extending RacunProcessor, for adding one price-list article to a bill as
 * an item. A caller sets the article and any optional details such as quantity, course, comment,
 * reservation or price overrides. The created item is read back with getStavka and a failure text
 * with getError.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Slijed;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.wellness.Rezervacija;

import java.math.BigDecimal;
import java.util.List;

/**
 * Dodaje stavku artikla cjenika na racun; bean "addStavkaProcessor".
 */
public interface AddStavkaProcessor extends RacunProcessor {

	void setArtikalCjenika(ArtikalCjenika artikalCjenika);

	ArtikalCjenika getArtikalCjenika();

	void setKolicina(BigDecimal kolicina);

	/**
	 * Integer wrapper, unlike the BigDecimal of setKolicina, so null can be passed.
	 */
	void setRaspodjelaKolicina(Integer raspodjelaKolicina);

	void setSlijed(Slijed slijed);

	void setKomentar(String komentar);

	void setRezervacija(Rezervacija rezervacija);

	void setPansionskaStavka(boolean pansionskaStavka);

	void setNonPrintingArtikliCjenika(List<Long> nonPrintingArtikliCjenika);

	/**
	 * Two separate price inputs; the interface does not say which wins when both are set.
	 */
	void setCijenaStavkeIzPsoNarudzbe(BigDecimal cijena);

	void setPreuzetaCijena(BigDecimal preuzetaCijena);

	void setHoldStavka(boolean holdStavka);

	void setStolica(Integer stolica);

	void setPaycard(PayCard paycard);

	void setPrepaidNapojnicaIznos(BigDecimal iznos);

	/**
	 * Integer wrapper, so null can be passed.
	 */
	void setOznakaProizvodaOverride(Integer oznakaProizvoda);

	void setPoslanaNarudzba(boolean poslanaNarudzba);

	void setIdStavkePriloga(Long idStavkePriloga);

	void setIzvornaStavkaId(Long izvornaStavkaId);

	Stavka getStavka();

	/**
	 * The problem is reported as a String rather than as a thrown exception.
	 */
	String getError();
}
