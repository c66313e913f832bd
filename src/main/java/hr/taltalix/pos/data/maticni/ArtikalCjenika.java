/*
 * Holds one price-list entry of an article for JAXB XML binding with field access, and tags each
 * stored field with a StoredFPCall parameter name and a java.sql.Types code. Money values are kept
 * as BigDecimal inside, but the public accessors expose Double and convert on every get and set.
 * Artikal and MjestoTroska are written as child elements, and the scalar fields become XML
 * attributes.
 */
package hr.taltalix.pos.data.maticni;

import hr.taltalix.common.data.StoredFPCall;

import java.math.BigDecimal;
import java.sql.Types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ArtikalCjenika")
@XmlAccessorType(XmlAccessType.FIELD)
public class ArtikalCjenika {
	/**
	 * This is the only field without a StoredFPCall annotation, so it has no parameter name,
	 * though it still maps to the Id attribute.
	 */
	@XmlAttribute(name = "Id")
	private Long id;

	@XmlAttribute(name = "Cijena")
	@StoredFPCall(parametarName = "ACJ_CIJENA", targetType = Types.NUMERIC)
	private BigDecimal cijena;
	
	@XmlAttribute(name = "MaksimalanPopust")
	@StoredFPCall(parametarName = "ACJ_MAXPOPUST", targetType = Types.NUMERIC)
	private BigDecimal maksimalanPopust;

	@XmlAttribute(name = "ObavezanPopust")
	@StoredFPCall(parametarName = "ACJ_OBAVEZAN_POPUST", targetType = Types.NUMERIC)
	private BigDecimal obavezanPopust;

	@XmlAttribute(name = "Aktivno")
	@StoredFPCall(parametarName = "ACJ_AKTIVNO", targetType = Types.BOOLEAN)
	private Boolean aktivno;

	/**
	 * Tagged NUMERIC with innerObject naming the nested type, unlike the scalar fields.
	 */
	@StoredFPCall(parametarName = "ACJ_ARTIKAL", targetType = Types.NUMERIC,
			innerObject = Artikal.class)
	@XmlElement(name = "Artikal")
	private Artikal artikal;

	@StoredFPCall(parametarName = "ACJ_MJESTO_TROSKA", targetType = Types.NUMERIC,
			innerObject = MjestoTroska.class)
	@XmlElement(name = "MjestoTroska")
	private MjestoTroska mjestoTroska;
	
	@StoredFPCall(parametarName = "ACJ_KPD", targetType = Types.VARCHAR)
	@XmlAttribute(name = "Kpd")
	private String kpd;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Needs cijena to be set, because a null field makes doubleValue throw NullPointerException;
	 * values with more digits than a double can hold lose precision here.
	 */
	public Double getCijena() {
		return cijena.doubleValue();
	}

	/**
	 * BigDecimal.valueOf goes through Double.toString, so 12.5 is stored as 12.5 with scale 1
	 * rather than its binary expansion; a null argument throws NullPointerException on unboxing.
	 */
	public void setCijena(Double cijena) {
		this.cijena = BigDecimal.valueOf(cijena);
	}

	public Double getMaksimalanPopust() {
		return maksimalanPopust.doubleValue();
	}

	public void setMaksimalanPopust(Double maksimalanPopust) {
		this.maksimalanPopust = BigDecimal.valueOf(maksimalanPopust);
	}

	public Double getObavezanPopust() {
		return obavezanPopust.doubleValue();
	}

	public void setObavezanPopust(Double obavezanPopust) {
		this.obavezanPopust = BigDecimal.valueOf(obavezanPopust);
	}

	public Boolean getAktivno() {
		return aktivno;
	}

	public void setAktivno(Boolean aktivno) {
		this.aktivno = aktivno;
	}

	public Artikal getArtikal() {
		return artikal;
	}

	public void setArtikal(Artikal artikal) {
		this.artikal = artikal;
	}

	public MjestoTroska getMjestoTroska() {
		return mjestoTroska;
	}

	public void setMjestoTroska(MjestoTroska mjestoTroska) {
		this.mjestoTroska = mjestoTroska;
	}

	public String getKpd() {
		return kpd;
	}

	public void setKpd(String kpd) {
		this.kpd = kpd;
	}

}
