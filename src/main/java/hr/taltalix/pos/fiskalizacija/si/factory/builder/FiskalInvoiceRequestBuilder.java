/*
 * Collects the values of one Slovenian invoice request through chained with-methods and turns them
 * into an IIIFiskalInvoiceRequest in build(). Each with-method only stores its argument and
 * returns the same builder, so calls can come in any order, a repeated call replaces the earlier
 * value, and nothing is checked. The sales-book part is assembled separately by
 * FiskalSalesBookRequestBuilder and handed in whole through withSalesBookRequest. build() can be
 * called more than once; each call makes a new request from the current field values and shares
 * any collections passed in.
 */
package hr.taltalix.pos.fiskalizacija.si.factory.builder;

import hr.taltalix.pos.fiskalizacija.FiskalniPorez;
import hr.taltalix.pos.fiskalizacija.si.IIIFiskalInvoiceRequest;
import hr.taltalix.pos.fiskalizacija.si.IIIFiskalReferenceInvoice;
import hr.taltalix.pos.fiskalizacija.si.IIIFiskalReferenceSalesBook;
import hr.taltalix.pos.fiskalizacija.si.IIIFiskalSalesBookRequest;

import java.util.Collection;

/**
 * Builds a Slovenian InvoiceRequest; values not set stay null and are left out of the XML.
 */
public class FiskalInvoiceRequestBuilder {

    private String idPoruke;
    private String datumVrijeme;
    private String oib;
    private String datumVrijemeRacuna;
    private String oznakaSlijednostiBrojaRacuna;
    private String oznakaPoslovnogProstora;
    private String customerVatNumber;
    private String oznakaNaplatnogUredjaja;
    /**
     * Integer rather than int, so an invoice number that was never set stays null instead of
     * becoming 0.
     */
    private Integer brojcanaOznakaRacuna;
    private String iznosUkupno;
    private String iznosPlaceno;
    /**
     * Kept by reference and not copied, so the built request and the caller share the same
     * collection.
     */
    private Collection<FiskalniPorez> pdv;
    /**
     * Amounts arrive as strings and are passed on as they are; the builder neither parses nor
     * rounds them.
     */
    private String iznosOslobodjenaPdv_11_12_13;
    private String iznosNePodlOpor_10_20;
    private String oibOperatera;
    private Boolean foreignOperator;
    private String zastitniKod;
    private Boolean oznakaNaknadneDostave;
    /**
     * Both a referenced invoice and a referenced sales book can be set on one builder; nothing
     * here stops setting both.
     */
    private Collection<IIIFiskalReferenceInvoice> referenceInvoice;
    private String referenceInvoiceIssueDateTime;
    private Collection<IIIFiskalReferenceSalesBook> referenceSalesBook;
    private String referenceSalesBookIssueDate;
    /**
     * Null unless withSalesBookRequest is called; in that case the prebuilt sales-book object goes
     * into the request unchanged.
     */
    private IIIFiskalSalesBookRequest salesBookRequest;

    /**
     * Returns a fresh builder with every field null, so nothing carries over from an earlier
     * request.
     */
    public static FiskalInvoiceRequestBuilder aBuilder() {
        return new FiskalInvoiceRequestBuilder();
    }

    public FiskalInvoiceRequestBuilder withIdPoruke(String idPoruke) {
        this.idPoruke = idPoruke;
        return this;
    }

    public FiskalInvoiceRequestBuilder withDatumVrijeme(String datumVrijeme) {
        this.datumVrijeme = datumVrijeme;
        return this;
    }

    public FiskalInvoiceRequestBuilder withOib(String oib) {
        this.oib = oib;
        return this;
    }

    public FiskalInvoiceRequestBuilder withDatumVrijemeRacuna(String datumVrijemeRacuna) {
        this.datumVrijemeRacuna = datumVrijemeRacuna;
        return this;
    }

    public FiskalInvoiceRequestBuilder withOznakaSlijednostiBrojaRacuna(String oznakaSlijednostiBrojaRacuna) {
        this.oznakaSlijednostiBrojaRacuna = oznakaSlijednostiBrojaRacuna;
        return this;
    }

    public FiskalInvoiceRequestBuilder withOznakaPoslovnogProstora(String oznakaPoslovnogProstora) {
        this.oznakaPoslovnogProstora = oznakaPoslovnogProstora;
        return this;
    }

    public FiskalInvoiceRequestBuilder withCustomerVatNumber(String customerVatNumber) {
        this.customerVatNumber = customerVatNumber;
        return this;
    }

    public FiskalInvoiceRequestBuilder withOznakaNaplatnogUredjaja(String oznakaNaplatnogUredjaja) {
        this.oznakaNaplatnogUredjaja = oznakaNaplatnogUredjaja;
        return this;
    }

    public FiskalInvoiceRequestBuilder withBrojcanaOznakaRacuna(Integer brojcanaOznakaRacuna) {
        this.brojcanaOznakaRacuna = brojcanaOznakaRacuna;
        return this;
    }

    public FiskalInvoiceRequestBuilder withIznosUkupno(String iznosUkupno) {
        this.iznosUkupno = iznosUkupno;
        return this;
    }

    public FiskalInvoiceRequestBuilder withIznosPlaceno(String iznosPlaceno) {
        this.iznosPlaceno = iznosPlaceno;
        return this;
    }

    public FiskalInvoiceRequestBuilder withPdv(Collection<FiskalniPorez> pdv) {
        this.pdv = pdv;
        return this;
    }

    public FiskalInvoiceRequestBuilder withIznosOslobodjenaPdv_11_12_13(String iznosOslobodjenaPdv_11_12_13) {
        this.iznosOslobodjenaPdv_11_12_13 = iznosOslobodjenaPdv_11_12_13;
        return this;
    }

    public FiskalInvoiceRequestBuilder withIznosNePodlOpor_10_20(String iznosNePodlOpor_10_20) {
        this.iznosNePodlOpor_10_20 = iznosNePodlOpor_10_20;
        return this;
    }

    public FiskalInvoiceRequestBuilder withOibOperatera(String oibOperatera) {
        this.oibOperatera = oibOperatera;
        return this;
    }

    public FiskalInvoiceRequestBuilder withForeignOperator(Boolean foreignOperator) {
        this.foreignOperator = foreignOperator;
        return this;
    }

    public FiskalInvoiceRequestBuilder withZastitniKod(String zastitniKod) {
        this.zastitniKod = zastitniKod;
        return this;
    }

    /**
     * Boolean, so leaving it unset passes null rather than false.
     */
    public FiskalInvoiceRequestBuilder withOznakaNaknadneDostave(Boolean oznakaNaknadneDostave) {
        this.oznakaNaknadneDostave = oznakaNaknadneDostave;
        return this;
    }

    public FiskalInvoiceRequestBuilder withReferenceInvoice(Collection<IIIFiskalReferenceInvoice> referenceInvoice) {
        this.referenceInvoice = referenceInvoice;
        return this;
    }

    public FiskalInvoiceRequestBuilder withReferenceInvoiceIssueDateTime(String referenceInvoiceIssueDateTime) {
        this.referenceInvoiceIssueDateTime = referenceInvoiceIssueDateTime;
        return this;
    }

    public FiskalInvoiceRequestBuilder withReferenceSalesBook(Collection<IIIFiskalReferenceSalesBook> referenceSalesBook) {
        this.referenceSalesBook = referenceSalesBook;
        return this;
    }

    public FiskalInvoiceRequestBuilder withReferenceSalesBookIssueDate(String referenceSalesBookIssueDate) {
        this.referenceSalesBookIssueDate = referenceSalesBookIssueDate;
        return this;
    }

    public FiskalInvoiceRequestBuilder withSalesBookRequest(IIIFiskalSalesBookRequest salesBookRequest) {
        this.salesBookRequest = salesBookRequest;
        return this;
    }

    /**
     * Arguments are matched to the constructor purely by position and most of them are Strings, so
     * swapping two of them still compiles; keep this list in the constructor's parameter order.
     * The 17th, 18th and 25th arguments are always null, because no with-method feeds them.
     */
    public IIIFiskalInvoiceRequest build() {
        return new IIIFiskalInvoiceRequest(idPoruke, datumVrijeme, oib, datumVrijemeRacuna, oznakaSlijednostiBrojaRacuna, oznakaPoslovnogProstora, customerVatNumber, oznakaNaplatnogUredjaja, brojcanaOznakaRacuna, iznosUkupno, iznosPlaceno, pdv, iznosOslobodjenaPdv_11_12_13, iznosNePodlOpor_10_20, oibOperatera, foreignOperator, null, null, zastitniKod, oznakaNaknadneDostave, referenceInvoice, referenceInvoiceIssueDateTime, referenceSalesBook, referenceSalesBookIssueDate, null, salesBookRequest);
    }
}
