/*
 * Represents a table with its group, table number and seat count for JAXB and StoredFPCall
 * mapping.
 */
package hr.taltalix.pos.data.maticni;

import hr.taltalix.common.data.StoredFPCall;

import java.sql.Types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Stol")
@XmlAccessorType(XmlAccessType.FIELD)
public class Stol {
	/**
	 * Has no XmlAttribute, so with FIELD access JAXB binds it as a child element named id rather
	 * than as an attribute.
	 */
	@StoredFPCall(parametarName = "ID", targetType = Types.NUMERIC)
	private Long id;
	
	/**
	 * A primitive long defaults to 0 when the attribute is missing from XML, and its getter can
	 * never return null.
	 */
	@XmlAttribute(name = "IdGrupeKasa")
	@StoredFPCall(parametarName = "ID_GRUPE_KASA", targetType = Types.VARCHAR)
	private long idGrupeKasa;
	
	/**
	 * An Integer, so a missing BrojStola attribute leaves this field null.
	 */
	@XmlAttribute(name = "BrojStola")
	@StoredFPCall(parametarName = "BROJ_STOLA", targetType = Types.NUMERIC)
	private Integer brojStola;
	
	@XmlAttribute(name = "BrojStolica")
	@StoredFPCall(parametarName = "BROJ_STOLICA", targetType = Types.NUMERIC)
	private Integer brojStolica;
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public long getIdGrupeKasa() {
		return idGrupeKasa;
	}

	public void setIdGrupeKasa(long idGrupeKasa) {
		this.idGrupeKasa = idGrupeKasa;
	}

	public Integer getBrojStola() {
		return brojStola;
	}

	public void setBrojStola(Integer brojStola) {
		this.brojStola = brojStola;
	}

	public Integer getBrojStolica() {
		return brojStolica;
	}

	public void setBrojStolica(Integer brojStolica) {
		this.brojStolica = brojStolica;
	}

}
