/*
 * Equality rests on vrstaNaplateSifra alone: equals and hashCode ignore aktivno, so a set of these
 * entries keeps one per sifra.
 */
package hr.taltalix.pos.data.maticni;

import hr.taltalix.common.data.StoredFPCall;

import java.sql.Types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A payment type allowed on a price list, in the master-data transfer; the payment type travels by
 * its sifra.
 */
@XmlRootElement(name = "CjenikVrsteNaplate")
@XmlAccessorType(XmlAccessType.FIELD)
public class CjenikVrsteNaplate {

	@StoredFPCall(parametarName = "CVN_VRSTA_NAPLATE_SIFRA", targetType = Types.VARCHAR)
	@XmlAttribute(name = "VrstaNaplateSifra")
	private String vrstaNaplateSifra;

	@StoredFPCall(parametarName = "CVN_AKTIVNO", targetType = Types.BOOLEAN)
	@XmlAttribute(name = "Aktivno")
	private Boolean aktivno;

	public String getVrstaNaplateSifra() {
		return vrstaNaplateSifra;
	}

	public void setVrstaNaplateSifra(String vrstaNaplateSifra) {
		this.vrstaNaplateSifra = vrstaNaplateSifra;
	}

	public Boolean getAktivno() {
		return aktivno;
	}

	public void setAktivno(Boolean aktivno) {
		this.aktivno = aktivno;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// This uses getClass rather than instanceof, so an instance of a subclass is never equal
		// to a plain one.
		if (o == null || getClass() != o.getClass()) return false;
		CjenikVrsteNaplate that = (CjenikVrsteNaplate) o;
		// Example: entries with sifra G and aktivno true, and sifra G and aktivno false, are
		// equal, so a HashSet keeps whichever was added first and drops the other; two null sifre
		// also count as equal.
		return vrstaNaplateSifra != null ? vrstaNaplateSifra.equals(that.vrstaNaplateSifra) : that.vrstaNaplateSifra == null;
	}

	@Override
	public int hashCode() {
		// A null sifra hashes to 0, in step with equals, which treats two nulls as equal.
		return vrstaNaplateSifra != null ? vrstaNaplateSifra.hashCode() : 0;
	}
}
