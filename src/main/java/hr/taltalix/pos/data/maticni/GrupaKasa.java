/*
 * Maps a cash-register group's code, name and display flag to XML child elements through JAXB
 * field access, and tags each field with a StoredFPCall parameter name and SQL type.
 */
package hr.taltalix.pos.data.maticni;

import hr.taltalix.common.data.StoredFPCall;

import java.sql.Types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "GrupaKasa")
@XmlAccessorType(XmlAccessType.FIELD)
public class GrupaKasa {
	@StoredFPCall(parametarName = "GRUPA_SIFRA", targetType = Types.VARCHAR)
	@XmlElement(name = "Sifra")
	private String sifra;
	
	@StoredFPCall(parametarName = "GRUPA_NAZIV", targetType = Types.VARCHAR)
	@XmlElement(name = "Naziv")
	private String naziv;
	
	@StoredFPCall(parametarName = "PRIKAZI_GRUPU", targetType = Types.BOOLEAN)
	@XmlElement(name = "PrikaziGrupu")
	private Boolean prikaziGrupu;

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

	public Boolean getPrikaziGrupu() {
		return prikaziGrupu;
	}

	/**
	 * Takes a primitive boolean, so this setter never stores null; the field is null only when it
	 * was never set or was absent from unmarshalled XML.
	 */
	public void setPrikaziGrupu(boolean prikaziGrupu) {
		this.prikaziGrupu = prikaziGrupu;
	}
}
