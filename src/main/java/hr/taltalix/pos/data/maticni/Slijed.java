package hr.taltalix.pos.data.maticni;

import hr.taltalix.common.data.StoredFPCall;

import java.sql.Types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A course (slijed) in the master-data and offline transfer: its name and its place in the order
 * of courses.
 */
@XmlRootElement(name = "Slijed")
@XmlAccessorType(XmlAccessType.FIELD)
public class Slijed {

	@StoredFPCall(parametarName = "SLIJED_NAZIV", targetType = Types.VARCHAR)
	@XmlAttribute(name = "Naziv")
	private String naziv;

	@StoredFPCall(parametarName = "SLIJED_REDOSLIJED", targetType = Types.NUMERIC)
	@XmlAttribute(name = "RedoslijedSlijeda")
	private Integer redoslijedSlijeda;

	public Slijed() {
	}

	public Slijed(String naziv) {
		this.naziv = naziv;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public Integer getRedoslijedSlijeda() {
		return redoslijedSlijeda;
	}

	public void setRedoslijedSlijeda(Integer redoslijedSlijeda) {
		this.redoslijedSlijeda = redoslijedSlijeda;
	}

	/**
	 * Courses are the same when their names are, as in the stored Slijed.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Slijed slijed = (Slijed) o;
		return naziv != null ? naziv.equals(slijed.naziv) : slijed.naziv == null;
	}

	@Override
	public int hashCode() {
		return naziv != null ? naziv.hashCode() : 0;
	}
}
