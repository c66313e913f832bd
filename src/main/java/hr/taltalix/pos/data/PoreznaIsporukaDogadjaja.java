package hr.taltalix.pos.data;

import java.io.Serializable;

/**
 * Tax supply change of a tax event for one Kasa: when the event (porezniDogadjaj) applies, an item
 * taxed by the starting supply (pocetnaIsporukaId) is taxed by the closing supply
 * (zavrsnaIsporuka).
 */
public class PoreznaIsporukaDogadjaja implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long kasaId;
	private boolean aktivno = true;
	private Long pocetnaIsporukaId;
	private PorezniDogadjaj porezniDogadjaj;
	private PoreznaIsporuka zavrsnaIsporuka;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getKasaId() {
		return kasaId;
	}

	public void setKasaId(Long kasaId) {
		this.kasaId = kasaId;
	}

	public boolean isAktivno() {
		return aktivno;
	}

	public void setAktivno(boolean aktivno) {
		this.aktivno = aktivno;
	}

	public Long getPocetnaIsporukaId() {
		return pocetnaIsporukaId;
	}

	public void setPocetnaIsporukaId(Long pocetnaIsporukaId) {
		this.pocetnaIsporukaId = pocetnaIsporukaId;
	}

	public PorezniDogadjaj getPorezniDogadjaj() {
		return porezniDogadjaj;
	}

	public void setPorezniDogadjaj(PorezniDogadjaj porezniDogadjaj) {
		this.porezniDogadjaj = porezniDogadjaj;
	}

	public PoreznaIsporuka getZavrsnaIsporuka() {
		return zavrsnaIsporuka;
	}

	public void setZavrsnaIsporuka(PoreznaIsporuka zavrsnaIsporuka) {
		this.zavrsnaIsporuka = zavrsnaIsporuka;
	}
}
