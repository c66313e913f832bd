/*
 * Record of one article group of a kasa. Groups link into a tree by parentId, and a new group
 * starts active.
 */
package hr.taltalix.pos.data;

import java.io.Serializable;

/**
 * Article group of one Kasa. Groups form a tree through parentId (null for a top group).
 */
public class GrupaArtikala implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until assigned. Child groups refer to this value through their parentId.
	 */
	private Long id;
	private Long kasaId;
	/**
	 * Null marks a top-level group. Otherwise it holds the id of the parent group.
	 */
	private Long parentId;
	private String sifra;
	private String naziv;
	/**
	 * Starts true, so a group counts as active until setAktivno(false) is called.
	 */
	private boolean aktivno = true;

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

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public String getSifra() {
		return sifra;
	}

	public void setSifra(String sifra) {
		this.sifra = sifra;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public boolean isAktivno() {
		return aktivno;
	}

	public void setAktivno(boolean aktivno) {
		this.aktivno = aktivno;
	}
}
