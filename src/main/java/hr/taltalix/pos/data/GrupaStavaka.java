package hr.taltalix.pos.data;

import java.io.Serializable;

/**
 * Named group of bill items of one Kasa (e.g. a course), printed as a heading above its items.
 */
public class GrupaStavaka implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long kasaId;
	private String naziv;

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

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	@Override
	public String toString() {
		return naziv;
	}
}
