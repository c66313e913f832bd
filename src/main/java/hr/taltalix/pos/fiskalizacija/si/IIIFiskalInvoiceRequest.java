/*
 * Holds the data of an invoice request and maps it to XML through JAXB with the EclipseLink MOXy
 * XmlPath extension, under the root element InvoiceRequest. Scalar fields go to text nodes under a
 * Header or Invoice element. The tax, reference invoice and reference sales book collections go to
 * repeated fu-prefixed elements, and a nested sales book request goes to fu:SalesBookInvoice.
 * Values arrive either through unmarshalling via the no-argument constructor or through the full
 * constructor, which stores each argument as given.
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
import javax.xml.bind.annotation.XmlTransient;

import org.eclipse.persistence.oxm.annotations.XmlPath;
import org.eclipse.persistence.oxm.annotations.XmlPaths;

/**
 * With XmlAccessType.FIELD, JAXB reads and writes the fields directly, so what a getter returns
 * has no effect on the XML produced.
 */
@XmlRootElement(name = "InvoiceRequest")
@XmlAccessorType(XmlAccessType.FIELD)
public class IIIFiskalInvoiceRequest implements FiskalniRacun {

	/**
	 * An XmlPath such as Header/MessageID/text() writes the value as the text of a MessageID
	 * element inside Header; fields whose paths start with the same prefix, such as Invoice/, end
	 * up under one common element.
	 */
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
	/**
	 * Written as CustomerVATNumber and read back through getOibPrimateljaRacuna.
	 */
	@XmlPath("Invoice/CustomerVATNumber/text()")
	private String customerVatNumber;
	@XmlPath("Invoice/InvoiceAmount/text()")
	private String iznosUkupno;
	@XmlPath("Invoice/PaymentAmount/text()")
	private String iznosPlaceno;

	/**
	 * Each item of pdv is written as an IIIFiskalTaxesPerSeller element at
	 * fu:Invoice/fu:TaxesPerSeller/fu:VAT; the XmlElement type names that concrete class because
	 * the declared item type is FiskalniPorez.
	 */
	@XmlPaths({ @XmlPath("fu:Invoice/fu:TaxesPerSeller/fu:VAT") })
	@XmlElements({ @XmlElement(type = IIIFiskalTaxesPerSeller.class) })
	private Collection<FiskalniPorez> pdv;

	@XmlPath("Invoice/TaxesPerSeller/ExemptVATTaxableAmount/text()")
	private String iznosOslobodjenaPdv_11_12_13;

	/**
	 * Shares the TaxesPerSeller parent element with ExemptVATTaxableAmount and the VAT items
	 * above.
	 */
	@XmlPath("Invoice/TaxesPerSeller/NontaxableAmount/text()")
	private String IznosNePodlOpor_10_20;

	@XmlPath("Invoice/OperatorTaxNumber/text()")
	private String oibOperatera;

	@XmlPath("Invoice/ForeignOperator/text()")
	private Boolean foreignOperator;

	/**
	 * XmlTransient keeps naknade and nacinPlacanjaSifra out of the XML, so they exist only in
	 * memory; naknade is still returned by getNaknade.
	 */
	@XmlTransient
	private Collection<IIIFiskalNaknada> naknade;

	@XmlTransient
	private String nacinPlacanjaSifra;

	@XmlPath("Invoice/ProtectedID/text()")
	private String zastitniKod;

	@XmlPath("Invoice/SubsequentSubmit/text()")
	private Boolean oznakaNaknadneDostave;
	
	/**
	 * Reference invoice identifiers repeat under fu:ReferenceInvoice, each written as an
	 * IIIFiskalReferenceInvoice, while their issue time is a single value under the same
	 * ReferenceInvoice element.
	 */
	@XmlPaths({ @XmlPath("fu:Invoice/fu:ReferenceInvoice/fu:ReferenceInvoiceIdentifier") })
	@XmlElements({ @XmlElement(type = IIIFiskalReferenceInvoice.class) })
	private Collection<IIIFiskalReferenceInvoice> referenceInvoice;

	@XmlPath("Invoice/ReferenceInvoice/ReferenceInvoiceIssueDateTime/text()")
	private String referenceInvoiceIssueDateTime;

	/**
	 * Works like the reference invoice mapping above, with one issue date shared by all sales book
	 * identifiers.
	 */
	@XmlPaths({ @XmlPath("fu:Invoice/fu:ReferenceSalesBook/fu:ReferenceSalesBookIdentifier") })
	@XmlElements({ @XmlElement(type = IIIFiskalReferenceSalesBook.class) })
	private Collection<IIIFiskalReferenceSalesBook> referenceSalesBook;
	
	@XmlPath("Invoice/ReferenceSalesBook/ReferenceSalesBookIssueDate/text()")
	private String referenceSalesBookIssueDate;

	/**
	 * Maps the nested request object as a fu:SalesBookInvoice element directly under the root,
	 * beside Invoice rather than inside it.
	 */
	@XmlPath("fu:SalesBookInvoice")
	private IIIFiskalSalesBookRequest salesBookRequest;

	/**
	 * Carries no annotation, so under field access JAXB binds it by default to an element named
	 * paragonRacun.
	 */
	private String paragonRacun;

	/**
	 * JAXB needs this no-argument constructor to create the object while unmarshalling; every
	 * field then stays null until its element is read.
	 */
	public IIIFiskalInvoiceRequest() {
		super();
	}

	/**
	 * Stores each argument as given, collections included, without copying or checking. The
	 * parameter order differs from the field order, with customerVatNumber between
	 * oznakaPoslovnogProstora and oznakaNaplatnogUredjaja, so positional String arguments must
	 * follow this list.
	 */
	public IIIFiskalInvoiceRequest(String idPoruke, String datumVrijeme, String oib, String datumVrijemeRacuna, String oznakaSlijednostiBrojaRacuna, String oznakaPoslovnogProstora, String customerVatNumber, String oznakaNaplatnogUredjaja, Integer brojcanaOznakaRacuna, String iznosUkupno, String iznosPlaceno,
		Collection<FiskalniPorez> pdv, String iznosOslobodjenaPdv_11_12_13, String iznosNePodlOpor_10_20, String oibOperatera, Boolean foreignOperator, Collection<IIIFiskalNaknada> naknade, String nacinPlacanjaSifra, String zastitniKod, Boolean oznakaNaknadneDostave,
		Collection<IIIFiskalReferenceInvoice> referenceInvoice, String referenceInvoiceIssueDateTime,Collection<IIIFiskalReferenceSalesBook> referenceSalesBook, String referenceSalesBookIssueDate, String paragonRacun,IIIFiskalSalesBookRequest salesBookRequest) {
		this.idPoruke = idPoruke;
		this.datumVrijeme = datumVrijeme;
		this.oib = oib;
		this.datumVrijemeRacuna = datumVrijemeRacuna;
		this.oznakaSlijednostiBrojaRacuna = oznakaSlijednostiBrojaRacuna;
		this.oznakaPoslovnogProstora = oznakaPoslovnogProstora;
		this.customerVatNumber = customerVatNumber;
		this.oznakaNaplatnogUredjaja = oznakaNaplatnogUredjaja;
		this.brojcanaOznakaRacuna = brojcanaOznakaRacuna;
		this.iznosUkupno = iznosUkupno;
		this.iznosPlaceno = iznosPlaceno;
		this.pdv = pdv;
		this.iznosOslobodjenaPdv_11_12_13 = iznosOslobodjenaPdv_11_12_13;
		IznosNePodlOpor_10_20 = iznosNePodlOpor_10_20;
		this.oibOperatera = oibOperatera;
		this.foreignOperator = foreignOperator;
		this.naknade = naknade;
		this.nacinPlacanjaSifra = nacinPlacanjaSifra;
		this.zastitniKod = zastitniKod;
		this.oznakaNaknadneDostave = oznakaNaknadneDostave;
		this.referenceInvoice = referenceInvoice;
		this.referenceInvoiceIssueDateTime = referenceInvoiceIssueDateTime;
		this.referenceSalesBook = referenceSalesBook;
		this.referenceSalesBookIssueDate = referenceSalesBookIssueDate;
		this.paragonRacun = paragonRacun;
		this.salesBookRequest = salesBookRequest;
	}

	public String getDatumVrijeme() {
		return null;
	}

	public String getOib() {
		return null;
	}

	public Boolean getuSustavuPdv() {
		return null;
	}

	public String getDatumVrijemeRacuna() {
		return null;
	}

	public String getOznakaSlijednostiBrojaRacuna() {
		return null;
	}

	public Integer getBrojcanaOznakaRacuna() {
		return null;
	}

	public String getOznakaPoslovnogProstora() {
		return null;
	}

	public String getOznakaNaplatnogUredjaja() {
		return null;
	}

	public Collection<FiskalniPorez> getPdv() {
		return null;
	}

	public Collection<FiskalniPorez> getPnp() {
		return null;
	}

	public String getIznosOslobodjenaPdv_11_12_13() {
		return null;
	}

	public String getIznosNePodlOpor_10_20() {
		return null;
	}

	public String getIznosUkupno() {
		return null;
	}

	public String getNacinPlacanjaSifra() {
		return null;
	}

	/**
	 * Returns customerVatNumber, the value written under Invoice/CustomerVATNumber.
	 */
	public String getOibPrimateljaRacuna() {
		return customerVatNumber;
	}


	public Collection<IIIFiskalNaknada> getNaknade() {
		return naknade;
	}

	public String getOibOperatera() {
		return null;
	}

	public Boolean getOznakaNaknadneDostave() {
		return oznakaNaknadneDostave;
	}

	public String getParagonRacun() {
		return paragonRacun;
	}

	/**
	 * True for a null amount or an empty string.
	 */
	public boolean hasNoIznosOslobodjenaPdv() {
		return iznosOslobodjenaPdv_11_12_13 == null || "".equals(iznosOslobodjenaPdv_11_12_13);
	}

	/**
	 * Follows the same rule as hasNoIznosOslobodjenaPdv: only null or an empty string counts as
	 * missing, so a value such as "0.00" or a single space returns false.
	 */
	public boolean hasNoIznosNePodlOpor() {
		return IznosNePodlOpor_10_20 == null || "".equals(IznosNePodlOpor_10_20);
	}

	/**
	 * Calls isEmpty directly, so paragonRacun must be non-null; an empty string returns false and
	 * any other text returns true.
	 */
	public boolean isParagon() {
		return !paragonRacun.isEmpty();
	}

	@Override
	public boolean hasZastitniKod() {
		// Has the same precondition as isParagon: zastitniKod must be non-null, and only an empty
		// string gives false.
		return !zastitniKod.isEmpty();
	}

	@Override
	public Boolean getForeignOperator() {
		return foreignOperator;
	}

	@Override
	public String getIdPoruke() {
		return idPoruke;
	}
}
