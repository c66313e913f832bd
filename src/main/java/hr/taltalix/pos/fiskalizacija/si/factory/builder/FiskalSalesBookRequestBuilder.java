/*
 * Gathers the fields of one sales-book invoice through chained with-methods and turns them into an
 * IIIFiskalSalesBookRequest in buid(). The result is passed to
 * FiskalInvoiceRequestBuilder.withSalesBookRequest, which nests it inside an InvoiceRequest. The
 * with-methods only store values, so the order of calls does not matter and an unset value stays
 * null.
 */
package hr.taltalix.pos.fiskalizacija.si.factory.builder;

import hr.taltalix.pos.fiskalizacija.FiskalniPorez;
import hr.taltalix.pos.fiskalizacija.si.IIIFiskalSalesBookRequest;

import java.util.Collection;

/**
 * Builds the sales-book (paragon) part of a Slovenian InvoiceRequest.
 */
public class FiskalSalesBookRequestBuilder {

    private String oib;
    private String datumRacuna;
    /**
     * Number of the invoice within the paragon book; it is written together with setNumber and
     * serialNumber under SalesBookIdentifier.
     */
    private String brojcanaOznakaParagonRacuna;
    private String setNumber;
    private String serialNumber;
    private String oznakaPoslovnogProstora;
    private String customerVatNumber;
    private String iznosUkupno;
    private String iznosPlaceno;
    /**
     * VAT lines, for example ones built with IIIFiskalTaxesPerSeller.createFromBigDecimal; stored
     * by reference, not copied.
     */
    private Collection<FiskalniPorez> pdv;
    private String iznosOslobodjenaPdv;
    private String iznosNePodlOpor;

    /**
     * Each call gives a new, empty builder.
     */
    public static FiskalSalesBookRequestBuilder aBuilder() {
        return new FiskalSalesBookRequestBuilder();
    }

    public FiskalSalesBookRequestBuilder withOib(String oib) {
        this.oib = oib;
        return this;
    }

    public FiskalSalesBookRequestBuilder withDatumRacuna(String datumRacuna) {
        this.datumRacuna = datumRacuna;
        return this;
    }

    public FiskalSalesBookRequestBuilder withBrojcanaOznakaParagonRacuna(String brojcanaOznakaParagonRacuna) {
        this.brojcanaOznakaParagonRacuna = brojcanaOznakaParagonRacuna;
        return this;
    }

    public FiskalSalesBookRequestBuilder withSetNumber(String setNumber) {
        this.setNumber = setNumber;
        return this;
    }

    public FiskalSalesBookRequestBuilder withSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        return this;
    }

    public FiskalSalesBookRequestBuilder withOznakaPoslovnogProstora(String oznakaPoslovnogProstora) {
        this.oznakaPoslovnogProstora = oznakaPoslovnogProstora;
        return this;
    }

    public FiskalSalesBookRequestBuilder withCustomerVatNumber(String customerVatNumber) {
        this.customerVatNumber = customerVatNumber;
        return this;
    }

    public FiskalSalesBookRequestBuilder withIznosUkupno(String iznosUkupno) {
        this.iznosUkupno = iznosUkupno;
        return this;
    }

    public FiskalSalesBookRequestBuilder withIznosPlaceno(String iznosPlaceno) {
        this.iznosPlaceno = iznosPlaceno;
        return this;
    }

    public FiskalSalesBookRequestBuilder withPdv(Collection<FiskalniPorez> pdv) {
        this.pdv = pdv;
        return this;
    }

    public FiskalSalesBookRequestBuilder withIznosOslobodjenaPdv(String iznosOslobodjenaPdv) {
        this.iznosOslobodjenaPdv = iznosOslobodjenaPdv;
        return this;
    }

    public FiskalSalesBookRequestBuilder withIznosNePodlOpor(String iznosNePodlOpor) {
        this.iznosNePodlOpor = iznosNePodlOpor;
        return this;
    }

    /**
     * Passes the twelve values in the exact order of the IIIFiskalSalesBookRequest constructor.
     * Eleven of them are Strings, so a swapped pair would compile and land in the wrong XML
     * element. Can be called repeatedly; each call makes a new request from the current values.
     */
    public IIIFiskalSalesBookRequest buid() {
        return new IIIFiskalSalesBookRequest(oib, datumRacuna, brojcanaOznakaParagonRacuna, setNumber, serialNumber, oznakaPoslovnogProstora, customerVatNumber, iznosUkupno, iznosPlaceno, pdv, iznosOslobodjenaPdv, iznosNePodlOpor);
    }
}
