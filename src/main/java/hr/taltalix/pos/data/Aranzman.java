/*
 * Persistent code and name pair whose two fields are exposed to Gson and carry @StoredFPCall under
 * the same names "sifra" and "naziv". Identity rests on sifra alone: equals and hashCode ignore id
 * and naziv. isFound reports only whether an id has been assigned.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.common.data.SuperClass;
import hr.taltalix.common.model.data.Codable;
import hr.taltalix.common.model.data.PersistentData;
import hr.taltalix.multitenant.MultitenantResponseValidator;

@SuperClass(superClass = PersistentData.class)
public class Aranzman extends PersistentData implements Codable, MultitenantResponseValidator {


	private static final String SIFRA_SERIALIZED_NAME = "sifra";
	private static final String NAZIV_SERIALIZED_NAME = "naziv";


	@Expose
	@SerializedName(value = SIFRA_SERIALIZED_NAME)
	@StoredFPCall(parametarName = SIFRA_SERIALIZED_NAME, targetType = 12)
	protected String sifra = null;

	@Expose
	@SerializedName(value = NAZIV_SERIALIZED_NAME)
	@StoredFPCall(parametarName = NAZIV_SERIALIZED_NAME, targetType = 12)
	protected String naziv = null;


	public Aranzman(Long id, String sifra, String naziv) {
		this.setId(id);
		this.sifra = sifra;
		this.naziv = naziv;
	}


	public Aranzman() {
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


	/**
	 * Two instances with the same sifra are equal even if their ids or names differ. Two instances
	 * whose sifra is null are also equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Aranzman)) {
			return false;
		}

		Aranzman smjestajniObjekt = (Aranzman) o;

		return sifra != null ? sifra.equals(smjestajniObjekt.sifra) : smjestajniObjekt.sifra == null;

	}

	/**
	 * A null sifra hashes to 0, which stays consistent with equals, where a null sifra matches
	 * only another null sifra.
	 */
	@Override
	public int hashCode() {
		return sifra != null ? sifra.hashCode() : 0;
	}

	/**
	 * True once an id is set, for example after the three-argument constructor receives a non-null
	 * id. A plain new Aranzman() reports false.
	 */
	@Override
	public Boolean isFound() {
		return null != this.getId();
	}

	@Override
	public String toString() {
		return "SmjestajniObjekt{" +
				"id=" + this.getId() +
				", sifra='" + sifra + '\'' +
				", naziv='" + naziv + '\'' +
				'}';
	}
}
