/*
 * An accommodation unit: an id, a unit number, a description and the property it belongs to. The
 * two sets of key-name constants, English and "_HR", are not used within this class. Equality and
 * hashing rest on the unit number and the property, so the same number in two different properties
 * gives two distinct units, while id and description are ignored.
 */
package hr.taltalix.pos.data;

import java.io.Serializable;

/**
 * Smjestajna jedinica.
 *
 */
public class SmjestajnaJedinica implements Serializable {

	public static final String SJ_ID_NAME = "unit_id";
	public static final String SJ_BROJ_NAME = "unit_code";
	public static final String SJ_OPIS_NAME = "unit_description";

	public static final String SJ_ID_NAME_HR = "sj_id";
	public static final String SJ_BROJ_NAME_HR = "sj_broj";
	public static final String SJ_OPIS_NAME_HR = "sj_opis";


    protected Long id = null;
    protected String broj = null;
    protected String opis = null;

	private SmjestajniObjekt smjestajniObjekt;

	/**
	 * The sifra argument becomes the unit number and naziv becomes the description.
	 */
	public SmjestajnaJedinica(Long id, String sifra, String naziv, SmjestajniObjekt smjestajniObjekt) {
		this.id = id;
		this.broj = sifra;
		this.opis = naziv;
		this.smjestajniObjekt = smjestajniObjekt;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getBroj() {
		return broj;
	}

	public void setBroj(String broj) {
		this.broj = broj;
	}

	public String getOpis() {
		return opis;
	}

	public void setOpis(String opis) {
		this.opis = opis;
	}

	public SmjestajniObjekt getGostSmjestajniObjekt() {
		return smjestajniObjekt;
	}

	public void setGostSmjestajniObjekt(SmjestajniObjekt smjestajniObjekt) {
		this.smjestajniObjekt = smjestajniObjekt;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;

		if (!(o instanceof SmjestajnaJedinica)) return false;

		SmjestajnaJedinica smjestajnaJedinica = (SmjestajnaJedinica) o;

		if (broj != null ? !broj.equals(smjestajnaJedinica.broj) : smjestajnaJedinica.broj != null) return false;
		// This delegates to SmjestajniObjekt.equals, which compares only the property code, so two
		// property instances with the same code count as the same property here.
		if (smjestajniObjekt != null ? !smjestajniObjekt.equals(smjestajnaJedinica.smjestajniObjekt) : smjestajnaJedinica.smjestajniObjekt != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = broj != null ? broj.hashCode() : 0;
		// The property's hash is its code's hash, so the result matches equals: the same number
		// and the same property code always give the same hash.
		result = 29 * result + (smjestajniObjekt != null ? smjestajniObjekt.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		StringBuilder buffy = new StringBuilder("SmjestajnaJedinica {");
		buffy.append("id=");
		buffy.append(id);
		buffy.append(", ");
		if (broj == null)
			buffy.append("broj=null");
		else {
			buffy.append("broj='");
			buffy.append(broj);
			buffy.append('\'');
		}
		buffy.append(", ");
		if (opis == null)
			buffy.append("opis=null");
		else {
			buffy.append("opis='");
			buffy.append(opis);
			buffy.append('\'');
		}
		buffy.append(", ");
		if (smjestajniObjekt == null)
			buffy.append("smjestajniObjekt=null");
		else {
			buffy.append("smjestajniObjekt='");
			// The nested property is printed through its own toString, which adds its id, code and
			// name.
			buffy.append(smjestajniObjekt);
			buffy.append('\'');
		}
		buffy.append("}");
		return buffy.toString();
	}

}
