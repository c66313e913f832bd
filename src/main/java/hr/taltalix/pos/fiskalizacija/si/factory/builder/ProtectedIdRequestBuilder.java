/*
 * Gathers the values of a protective-code request through chained with-methods and builds an
 * IIIFiskalProtectedIdRequest in build(). It follows FiskalInvoiceRequestBuilder in names and
 * behaviour, but has no with-method for the customer VAT number, the referenced sales book or the
 * sales-book part, so none of these reach build(). Each with-method only stores its argument and
 * returns this. Nothing is validated, and a later call overwrites an earlier one.
 */
package hr.taltalix.pos.fiskalizacija.si.factory.builder;

import hr.taltalix.pos.fiskalizacija.FiskalniPorez;
import hr.taltalix.pos.fiskalizacija.si.IIIFiskalProtectedIdRequest;
import hr.taltalix.pos.fiskalizacija.si.IIIFiskalReferenceInvoice;

import java.util.Collection;

/**
 * Builds a Slovenian ProtectedIDRequest (the request for the protective code). The request
 * carries no tax lines, so the pdv given here is kept only on the builder.
 */
public class ProtectedIdRequestBuilder {

    private String idPoruke;
    private String datumVrijeme;
    private String oib;
    private String datumVrijemeRacuna;
    private String oznakaSlijednostiBrojaRacuna;
    private String oznakaPoslovnogProstora;
    private String oznakaNaplatnogUredjaja;
    /**
     * Integer, so an unset invoice number reaches the request as null, not 0.
     */
    private Integer brojcanaOznakaRacuna;
    private String iznosUkupno;
    private String iznosPlaceno;
    private Collection<FiskalniPorez> pdv;
    private String oibOperatera;
    /**
     * Boolean flags stay null, not false, when their with-method is not called.
     */
    private Boolean foreignOperator;
    /**
     * zastitniKod is taken as a ready string; the builder does not compute it.
     */
    private String zastitniKod;
    private Boolean oznakaNaknadneDostave;
    /**
     * Stored by reference, so the built request shares this collection with the caller.
     */
    private Collection<IIIFiskalReferenceInvoice> referenceInvoice;
    private String referenceInvoiceIssueDateTime;
    /**
     * Amounts stay strings that the builder neither parses nor rounds. build() passes these two
     * last, after referenceInvoiceIssueDateTime.
     */
    private String iznosOslobodjenaPdv_11_12_13;
    private String iznosNePodlOpor_10_20;

    /**
     * Each call returns a new builder with all fields null.
     */
    public static ProtectedIdRequestBuilder aBuilder() {
        return new ProtectedIdRequestBuilder();
    }

    /**
     * The message id is taken as given; the builder generates none.
     */
    public ProtectedIdRequestBuilder withIdPoruke(String idPoruke) {
        this.idPoruke = idPoruke;
        return this;
    }

    public ProtectedIdRequestBuilder withDatumVrijeme(String datumVrijeme) {
        this.datumVrijeme = datumVrijeme;
        return this;
    }

    public ProtectedIdRequestBuilder withOib(String oib) {
        this.oib = oib;
        return this;
    }

    public ProtectedIdRequestBuilder withDatumVrijemeRacuna(String datumVrijemeRacuna) {
        this.datumVrijemeRacuna = datumVrijemeRacuna;
        return this;
    }

    public ProtectedIdRequestBuilder withOznakaSlijednostiBrojaRacuna(String oznakaSlijednostiBrojaRacuna) {
        this.oznakaSlijednostiBrojaRacuna = oznakaSlijednostiBrojaRacuna;
        return this;
    }

    public ProtectedIdRequestBuilder withOznakaPoslovnogProstora(String oznakaPoslovnogProstora) {
        this.oznakaPoslovnogProstora = oznakaPoslovnogProstora;
        return this;
    }

    public ProtectedIdRequestBuilder withOznakaNaplatnogUredjaja(String oznakaNaplatnogUredjaja) {
        this.oznakaNaplatnogUredjaja = oznakaNaplatnogUredjaja;
        return this;
    }

    public ProtectedIdRequestBuilder withBrojcanaOznakaRacuna(Integer brojcanaOznakaRacuna) {
        this.brojcanaOznakaRacuna = brojcanaOznakaRacuna;
        return this;
    }

    public ProtectedIdRequestBuilder withIznosUkupno(String iznosUkupno) {
        this.iznosUkupno = iznosUkupno;
        return this;
    }

    public ProtectedIdRequestBuilder withIznosPlaceno(String iznosPlaceno) {
        this.iznosPlaceno = iznosPlaceno;
        return this;
    }

    public ProtectedIdRequestBuilder withPdv(Collection<FiskalniPorez> pdv) {
        this.pdv = pdv;
        return this;
    }

    public ProtectedIdRequestBuilder withOibOperatera(String oibOperatera) {
        this.oibOperatera = oibOperatera;
        return this;
    }

    public ProtectedIdRequestBuilder withForeignOperator(Boolean foreignOperator) {
        this.foreignOperator = foreignOperator;
        return this;
    }

    public ProtectedIdRequestBuilder withZastitniKod(String zastitniKod) {
        this.zastitniKod = zastitniKod;
        return this;
    }

    public ProtectedIdRequestBuilder withOznakaNaknadneDostave(Boolean oznakaNaknadneDostave) {
        this.oznakaNaknadneDostave = oznakaNaknadneDostave;
        return this;
    }

    public ProtectedIdRequestBuilder withReferenceInvoice(Collection<IIIFiskalReferenceInvoice> referenceInvoice) {
        this.referenceInvoice = referenceInvoice;
        return this;
    }

    public ProtectedIdRequestBuilder withReferenceInvoiceIssueDateTime(String referenceInvoiceIssueDateTime) {
        this.referenceInvoiceIssueDateTime = referenceInvoiceIssueDateTime;
        return this;
    }

    public ProtectedIdRequestBuilder withIznosOslobodjenaPdv_11_12_13(String iznosOslobodjenaPdv_11_12_13) {
        this.iznosOslobodjenaPdv_11_12_13 = iznosOslobodjenaPdv_11_12_13;
        return this;
    }

    public ProtectedIdRequestBuilder withIznosNePodlOpor_10_20(String iznosNePodlOpor_10_20) {
        this.iznosNePodlOpor_10_20 = iznosNePodlOpor_10_20;
        return this;
    }

    /**
     * Arguments go to the constructor by position and most of them are Strings, so a swap compiles
     * without warning; the order here must follow the constructor's parameter order. The seventh
     * argument is always null, because no with-method feeds it. Repeated calls each give a new
     * request from the current values.
     */
    public IIIFiskalProtectedIdRequest build() {
        return new IIIFiskalProtectedIdRequest(idPoruke, datumVrijeme, oib, datumVrijemeRacuna, oznakaSlijednostiBrojaRacuna, oznakaPoslovnogProstora, null, oznakaNaplatnogUredjaja, brojcanaOznakaRacuna, iznosUkupno, iznosPlaceno, oibOperatera, foreignOperator, zastitniKod, oznakaNaknadneDostave, referenceInvoice, referenceInvoiceIssueDateTime, iznosOslobodjenaPdv_11_12_13, iznosNePodlOpor_10_20);
    }
}
