/*
 * Holds the data of a protected ID request and maps it to XML under the root element
 * ProtectedIDRequest. It uses the same JAXB and MOXy XmlPath layout for header, invoice, tax and
 * reference invoice values as the invoice request. Unlike that class, it has no customer VAT
 * number, fee, payment code or sales book fields, and its exempt and non-taxable amounts start as
 * "0.00". Its getters return the stored fields, except those for values this request does not
 * carry, and its has/is checks decide whether amounts, a protective code and a paragon receipt are
 * present.
 */
package hr.taltalix.pos.fiskalizacija.si;

import hr.taltalix.pos.fiskalizacija.FiskalniPorez;
import hr.taltalix.pos.fiskalizacija.FiskalniRacun;
import hr.taltalix.pos.fiskalizacija.hr.IIIFiskalNaknada;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.persistence.oxm.annotations.XmlPath;
import org.eclipse.persistence.oxm.annotations.XmlPaths;

/**
 * Field access means JAXB works on the fields, so the getters below shape only what Java callers
 * see.
 */
@XmlRootElement(name = "ProtectedIDRequest")
@XmlAccessorType(XmlAccessType.FIELD)
public class IIIFiskalProtectedIdRequest implements FiskalniRacun {

	@XmlPath("Header/MessageID/text()")
	private String idPoruke;
	@XmlPath("Header/DateTime/text()")
	private String datumVrijeme;
	@XmlPath("Invoice/TaxNumber/text()")
	private String oib;
	@XmlPath("Invoice/IssueDateTime/text()")
	private String datumVrijemeRacuna;
	@XmlPath("Invoice/NumberingStructure/text()")
	private String oznakaSlijednostiBrojaRacuna;
	@XmlPath("Invoice/InvoiceIdentifier/BusinessPremiseID/text()")
	private String oznakaPoslovnogProstora;
	@XmlPath("Invoice/InvoiceIdentifier/ElectronicDeviceID/text()")
	private String oznakaNaplatnogUredjaja;
	@XmlPath("Invoice/InvoiceIdentifier/InvoiceNumber/text()")
	private Integer brojcanaOznakaRacuna;
	@XmlPath("Invoice/InvoiceAmount/text()")
	private String iznosUkupno;
	@XmlPath("Invoice/PaymentAmount/text()")
	private String iznosPlaceno;

	/**
	 * Not among the full constructor's parameters, so pdv stays null after that constructor and is
	 * filled only by unmarshalling.
	 */
	@XmlPaths({ @XmlPath("fu:Invoice/fu:TaxesPerSeller/fu:VAT") })
	@XmlElements({ @XmlElement(type = IIIFiskalTaxesPerSeller.class) })
	private Collection<FiskalniPorez> pdv;

	/**
	 * The "0.00" default survives only when nothing replaces it. The full constructor always
	 * assigns its argument, so passing null there leaves null, and unmarshalling overwrites the
	 * default when the element is present.
	 */
	@XmlPath("Invoice/TaxesPerSeller/ExemptVATTaxableAmount/text()")
	private String iznosOslobodjenaPdv = "0.00";

	/**
	 * Starts with the same "0.00" default as the exempt amount above, and the same constructor and
	 * unmarshalling rules apply.
	 */
	@XmlPath("Invoice/TaxesPerSeller/NontaxableAmount/text()")
	private String IznosNePodlOpor = "0.00";

	@XmlPath("Invoice/OperatorTaxNumber/text()")
	private String oibOperatera;

	@XmlPath("Invoice/ForeignOperator/text()")
	private Boolean foreignOperator;

	@XmlPath("Invoice/ProtectedID/text()")
	private String zastitniKod;

	@XmlPath("Invoice/SubsequentSubmit/text()")
	private Boolean oznakaNaknadneDostave;

	/**
	 * Identifiers repeat under fu:ReferenceInvoice, each written as an IIIFiskalReferenceInvoice,
	 * while the issue time below is a single shared value.
	 */
	@XmlPaths({ @XmlPath("fu:Invoice/fu:ReferenceInvoice/fu:ReferenceInvoiceIdentifier") })
	@XmlElements({ @XmlElement(type = IIIFiskalReferenceInvoice.class) })
	private Collection<IIIFiskalReferenceInvoice> referenceInvoice;

	@XmlPath("Invoice/ReferenceInvoice/ReferenceInvoiceIssueDateTime/text()")
	private String referenceInvoiceIssueDateTime;

	/**
	 * Unannotated, so JAXB field access binds it by default to an element named paragonRacun;
	 * isParagon reads it.
	 */
	private String paragonRacun;

	/**
	 * Used by JAXB when unmarshalling; at this point only the two amount fields hold a value,
	 * their "0.00" defaults, and every other field is null.
	 */
	public IIIFiskalProtectedIdRequest() {
		super();
	}

	/**
	 * Stores each argument as given. The two amount parameters come last and are assigned to the
	 * shorter fields iznosOslobodjenaPdv and IznosNePodlOpor, so a caller passing values by
	 * position must keep that order.
	 */
	public IIIFiskalProtectedIdRequest(String idPoruke, String datumVrijeme, String oib, String datumVrijemeRacuna, String oznakaSlijednostiBrojaRacuna, String oznakaPoslovnogProstora, String customerVatNumber, String oznakaNaplatnogUredjaja, Integer brojcanaOznakaRacuna, String iznosUkupno, String iznosPlaceno,
		String oibOperatera, Boolean foreignOperator, String zastitniKod, Boolean oznakaNaknadneDostave, Collection<IIIFiskalReferenceInvoice> referenceInvoice, String referenceInvoiceIssueDateTime, String iznosOslobodjenaPdv_11_12_13, String iznosNePodlOpor_10_20) {

		super();
		this.idPoruke = idPoruke;
		this.datumVrijeme = datumVrijeme;
		this.oib = oib;
		this.datumVrijemeRacuna = datumVrijemeRacuna;
		this.oznakaSlijednostiBrojaRacuna = oznakaSlijednostiBrojaRacuna;
		this.oznakaPoslovnogProstora = oznakaPoslovnogProstora;
		this.oznakaNaplatnogUredjaja = oznakaNaplatnogUredjaja;
		this.brojcanaOznakaRacuna = brojcanaOznakaRacuna;
		this.iznosUkupno = iznosUkupno;
		this.iznosPlaceno = iznosPlaceno;
		this.oibOperatera = oibOperatera;
		this.foreignOperator = foreignOperator;
		this.zastitniKod = zastitniKod;
		this.oznakaNaknadneDostave = oznakaNaknadneDostave;
		this.referenceInvoice = referenceInvoice;
		this.referenceInvoiceIssueDateTime = referenceInvoiceIssueDateTime;
		this.iznosOslobodjenaPdv = iznosOslobodjenaPdv_11_12_13;
		this.IznosNePodlOpor = iznosNePodlOpor_10_20;
	}

	@Override
	public String getIdPoruke() {
		return idPoruke;
	}

	public String getDatumVrijeme() {
		return datumVrijeme;
	}

	public String getOib() {
		return oib;
	}

	public Boolean getuSustavuPdv() {
		return null;
	}

	public String getDatumVrijemeRacuna() {
		return datumVrijemeRacuna;
	}

	public String getOznakaSlijednostiBrojaRacuna() {
		return oznakaSlijednostiBrojaRacuna;
	}

	public Integer getBrojcanaOznakaRacuna() {
		return brojcanaOznakaRacuna;
	}

	public String getOznakaPoslovnogProstora() {
		return oznakaPoslovnogProstora;
	}

	public String getOznakaNaplatnogUredjaja() {
		return oznakaNaplatnogUredjaja;
	}

	public Collection<FiskalniPorez> getPdv() {
		return pdv;
	}

	public Collection<FiskalniPorez> getPnp() {
		return null;
	}

	/**
	 * Returns the field iznosOslobodjenaPdv under the interface's longer name; the value may still
	 * be the "0.00" default.
	 */
	public String getIznosOslobodjenaPdv_11_12_13() {
		return iznosOslobodjenaPdv;
	}

	public String getIznosNePodlOpor_10_20() {
		return IznosNePodlOpor;
	}

	public String getIznosUkupno() {
		return iznosUkupno;
	}

	public String getNacinPlacanjaSifra() {
		return null;
	}

	/**
	 * Always null, because this request carries no buyer's tax number.
	 */
	public String getOibPrimateljaRacuna() {
		return null;
	}


	/**
	 * Always null, because this request carries no fees.
	 */
	public Collection<IIIFiskalNaknada> getNaknade() {
		return null;
	}

	public String getOibOperatera() {
		return oibOperatera;
	}

	public Boolean getOznakaNaknadneDostave() {
		return oznakaNaknadneDostave;
	}

	public String getParagonRacun() {
		return paragonRacun;
	}

	/**
	 * A present default of "0.00" counts as an amount. Only null or an empty string returns true.
	 */
	public boolean hasNoIznosOslobodjenaPdv() {
		return iznosOslobodjenaPdv == null || "".equals(iznosOslobodjenaPdv);
	}

	/**
	 * Applies the same rule as hasNoIznosOslobodjenaPdv to the non-taxable amount.
	 */
	public boolean hasNoIznosNePodlOpor() {
		return IznosNePodlOpor == null || "".equals(IznosNePodlOpor);
	}

	/**
	 * Returns false while paragonRacun is null, which is its state after either
	 * constructor.
	 */
	public boolean isParagon() {
		return paragonRacun != null && !paragonRacun.isEmpty();
	}

	/**
	 * Unlike isParagon, this has no null guard, so zastitniKod must be set before the call; only
	 * an empty string returns false.
	 */
	public boolean hasZastitniKod() {
		return !zastitniKod.isEmpty();
	}

	/**
	 * Returns the payment amount that is written under Invoice/PaymentAmount.
	 */
	public String getIznosPlaceno() {
		return iznosPlaceno;
	}

	/**
	 * Returns the Boolean as stored, so callers get null when no value was set or read.
	 */
	@Override
	public Boolean getForeignOperator() {
		return foreignOperator;
	}

}
