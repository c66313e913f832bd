package hr.taltalix.pos.data;

import hr.taltalix.common.model.data.Codable;

import java.io.Serializable;

/**
 * An object a scheduled job ({@link ChronJob}) works on, given by its sifra and naziv. index is its
 * place (1, 2, ...) in the job's list; objects sort by index, then by sifra.
 */
public class ChronObject implements Codable, Serializable, Comparable<ChronObject> {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long chronJobId;
	private String sifra;
	private String naziv;
	private int index;

	public ChronObject() {
	}

	/**
	 * Copies everything but the id, so the copy is saved as a new row.
	 */
	public ChronObject(ChronObject chronObject) {
		this.chronJobId = chronObject.chronJobId;
		this.sifra = chronObject.sifra;
		this.naziv = chronObject.naziv;
		this.index = chronObject.index;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getChronJobId() {
		return chronJobId;
	}

	public void setChronJobId(Long chronJobId) {
		this.chronJobId = chronJobId;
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

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int compareTo(ChronObject o) {
		if (index != o.index) {
			return index < o.index ? -1 : 1;
		}
		if (null == sifra) {
			return null == o.sifra ? 0 : -1;
		}
		return null == o.sifra ? 1 : sifra.compareTo(o.sifra);
	}

	/**
	 * Two objects are equal when they belong to the same job and have the same sifra.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ChronObject)) return false;
		ChronObject that = (ChronObject) o;
		if (chronJobId != null ? !chronJobId.equals(that.chronJobId) : that.chronJobId != null) return false;
		return sifra != null ? sifra.equals(that.sifra) : that.sifra == null;
	}

	@Override
	public int hashCode() {
		int result = chronJobId != null ? chronJobId.hashCode() : 0;
		return 31 * result + (sifra != null ? sifra.hashCode() : 0);
	}

	@Override
	public String toString() {
		return "ChronObject{id=" + id + ", chronJobId=" + chronJobId + ", sifra=" + sifra + ", naziv=" + naziv
				+ ", index=" + index + "}";
	}
}
