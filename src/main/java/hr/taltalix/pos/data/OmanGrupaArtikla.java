package hr.taltalix.pos.data;

import java.io.Serializable;

/**
 * Article group of the Orderman handheld for one Kasa, opened by its scancode on the menu card.
 * Its articles are linked through {@link OmanGrupaArtikalaVeza}.
 */
public class OmanGrupaArtikla implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long kasaId;
	private String naziv;
	private Integer scancode;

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

	public Integer getScancode() {
		return scancode;
	}

	public void setScancode(Integer scancode) {
		this.scancode = scancode;
	}

	@Override
	public String toString() {
		return "OmanGrupaArtikla{id=" + id + ", kasaId=" + kasaId + ", naziv=" + naziv + ", scancode=" + scancode + "}";
	}
}
