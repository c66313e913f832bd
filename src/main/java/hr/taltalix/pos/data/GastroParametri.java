/*
 * Groups a Kasa, a gastro register id and the cvor and shema strings; identity rests only on id,
 * which starts at -1.
 */
package hr.taltalix.pos.data;

public class GastroParametri
		extends VersionControl {

	protected long id = -1;

	protected Kasa kasa = null;

	protected long gastroKasaId = -1;

	protected String cvor = null;

	protected String shema = null;

	public GastroParametri() {}

	/**
	 * Copies everything but id, which stays -1, so the copy is not equal to its source until an id
	 * is set; the Kasa reference is shared, not cloned.
	 */
	public GastroParametri(GastroParametri gastroParametri) {
		this.gastroKasaId = gastroParametri.gastroKasaId;
		this.kasa = gastroParametri.kasa;
		this.shema = gastroParametri.shema;
		this.cvor = gastroParametri.cvor;
	}

	public GastroParametri(long gastroKasaId) {
		this.gastroKasaId = gastroKasaId;
	}

	public long getGastroKasaId() {
		return gastroKasaId;
	}

	public void setGastroKasaId(long gastroKasaId) {
		this.gastroKasaId = gastroKasaId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Kasa getKasa() {
		return kasa;
	}

	public void setKasa(Kasa kasa) {
		this.kasa = kasa;
	}

	public String getCvor() {
		return cvor;
	}

	public void setCvor(String cvor) {
		this.cvor = cvor;
	}

	public String getShema() {
		return shema;
	}

	public void setShema(String shema) {
		this.shema = shema;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Uses instanceof rather than getClass, so a subclass instance with the same id compares
		// equal.
		if (!(o instanceof GastroParametri)) return false;

		GastroParametri gastroParametri = (GastroParametri) o;

		return id == gastroParametri.id;

	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by XOR of its halves, the same value Long.hashCode
		// gives.
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString() {
		// The cvor value is printed under the label baza.
		return "GastroParametri{" +
				"baza='" + cvor + '\'' +
				", id=" + id +
				", kasa=" + kasa +
				", shema=" + shema +
				", gastroKasaId=" + gastroKasaId +
				'}';
	}
}
