/*
 * Immutable report row: every field is final and set once in a constructor, and there are no
 * setters. The shorter constructor passes to the full one with both cancellation types null. The
 * two name getters turn a null type into an empty string, so display code never has to handle a
 * null type.
 */
package hr.taltalix.pos.data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Red izvjestaja storniranih racuna: racun i racun kojim je storniran (storno), svaki sa svojim
 * konobarom, datumom, iznosom i tipom storna, te domaca valuta racuna. Puni se HQL upitom
 * "select new StornoRacun(...)".
 */
public class StornoRacun {

	private final Integer racun;
	private final String konobar;
	private final Date datumRacuna;
	private final BigDecimal iznos;
	private final Integer storno;
	private final String konobarStorna;
	private final Date datumStorna;
	private final BigDecimal iznosStorna;
	private final StornoTip stornoTip;
	private final StornoTip stornoTipStorna;
	private final String domacaValuta;

	/**
	 * Used when the query selects no cancellation types. Both types become null, so
	 * getStornoTipNaziv and getStornoTipStornaNaziv return an empty string.
	 */
	public StornoRacun(Integer racun, String konobar, Date datumRacuna, BigDecimal iznos, Integer storno, String konobarStorna,
			Date datumStorna, BigDecimal iznosStorna, String domacaValuta) {
		this(racun, konobar, datumRacuna, iznos, storno, konobarStorna, datumStorna, iznosStorna, null, null, domacaValuta);
	}

	/**
	 * The argument order must match the order of the expressions in the select new query, because
	 * the constructor is chosen by their types.
	 */
	public StornoRacun(Integer racun, String konobar, Date datumRacuna, BigDecimal iznos, Integer storno, String konobarStorna,
			Date datumStorna, BigDecimal iznosStorna, StornoTip stornoTip, StornoTip stornoTipStorna, String domacaValuta) {
		this.racun = racun;
		this.konobar = konobar;
		this.datumRacuna = datumRacuna;
		this.iznos = iznos;
		this.storno = storno;
		this.konobarStorna = konobarStorna;
		this.datumStorna = datumStorna;
		this.iznosStorna = iznosStorna;
		this.stornoTip = stornoTip;
		this.stornoTipStorna = stornoTipStorna;
		this.domacaValuta = domacaValuta;
	}

	public Integer getRacun() {
		return racun;
	}

	public String getKonobar() {
		return konobar;
	}

	public Date getDatumRacuna() {
		return datumRacuna;
	}

	public BigDecimal getIznos() {
		return iznos;
	}

	public Integer getStorno() {
		return storno;
	}

	public String getKonobarStorna() {
		return konobarStorna;
	}

	public Date getDatumStorna() {
		return datumStorna;
	}

	public BigDecimal getIznosStorna() {
		return iznosStorna;
	}

	public StornoTip getStornoTip() {
		return stornoTip;
	}

	public StornoTip getStornoTipStorna() {
		return stornoTipStorna;
	}

	/**
	 * Naziv tipa storna racuna; prazan tekst kad tip nije zapisan.
	 */
	public String getStornoTipNaziv() {
		// name() gives the constant's own name, so PSO_GRESKA yields "PSO_GRESKA".
		return null == stornoTip ? "" : stornoTip.name();
	}

	/**
	 * The same rule applies to the type of the cancelling bill.
	 */
	public String getStornoTipStornaNaziv() {
		return null == stornoTipStorna ? "" : stornoTipStorna.name();
	}

	public String getDomacaValuta() {
		return domacaValuta;
	}
}
