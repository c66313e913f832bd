/*
 * Turns a bill (Racun), its register (Kasa) and precomputed tax figures into a FiskalniRacun
 * request, choosing the kind of request from which reference collections are given and whether the
 * bill carries a paragon number. Every path starts from a builder filled with a fresh random
 * message id, the current time and the bill and register fields. The storno paths reuse that base
 * builder, then blank the protected code and attach the references and the original issue date. A
 * separate entry point builds protected-id requests in a plain or referenced form. Amounts are cut
 * to two decimals, and optional amounts that are zero are dropped as null.
 */
package hr.taltalix.pos.fiskalizacija.si.factory;

import hr.taltalix.common.utilities.DateUtilities;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.fiskalizacija.FiskalniPorez;
import hr.taltalix.pos.fiskalizacija.FiskalniRacun;
import hr.taltalix.pos.fiskalizacija.si.IIIFiskalReferenceInvoice;
import hr.taltalix.pos.fiskalizacija.si.IIIFiskalReferenceSalesBook;
import hr.taltalix.pos.fiskalizacija.si.IIIFiskalSalesBookRequest;
import hr.taltalix.pos.fiskalizacija.si.factory.builder.FiskalInvoiceRequestBuilder;
import hr.taltalix.pos.fiskalizacija.si.factory.builder.FiskalSalesBookRequestBuilder;
import hr.taltalix.pos.fiskalizacija.si.factory.builder.ProtectedIdRequestBuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

public final class FiskalniRacunSIFactory {

    /**
     * Created on the first getFactory call and returned unchanged by every later call.
     */
    private static FiskalniRacunSIFactory INSTANCE;

    /**
     * Full timestamp pattern, used for the send time, the bill time and the original invoice time
     * in storno requests.
     */
    private final String DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Date-only pattern used for paragon (sales book) dates, both in the nested sales book request
     * and in the storno paragon reference date.
     */
    public static final String DATE_TIME_PARAGON = "yyyy-MM-dd";

    public static FiskalniRacunSIFactory getFactory() {
        if (null == INSTANCE) {
            INSTANCE = new FiskalniRacunSIFactory();
        }
        return INSTANCE;
    }

    private FiskalniRacunSIFactory() {

    }


    /**
     * Selects the request kind from its inputs. With both reference collections null, the bill's
     * paragon number decides between a regular invoice and a sales book request. An invoice
     * reference alone gives a storno invoice, and a sales book reference alone gives a storno
     * paragon. datumOriginalRacuna is read only on the two storno paths. racun must be non-null,
     * because getParagonSI is called whenever both reference collections are null.
     */
    public FiskalniRacun buildFiskalniRacun

            (final Collection<IIIFiskalReferenceInvoice> referenceInvoice,
             final Collection<IIIFiskalReferenceSalesBook> referenceSalesBook,
             final Racun racun,
             final Kasa kasa,
             final Collection<FiskalniPorez> pdv,
             final BigDecimal porezNePodlijeze_10,
             final BigDecimal porezOslobodjeno_11_12_13,
             final String customerVatNumber,
             final Date datumOriginalRacuna) {
        if (null == referenceInvoice && null == referenceSalesBook && null == racun.getParagonSI()) {
            return getFiskalInvoiceRequestBuilder(racun, kasa, pdv, porezNePodlijeze_10, porezOslobodjeno_11_12_13, customerVatNumber).build();
        } else if (null == referenceInvoice && null == referenceSalesBook && null != racun.getParagonSI()){
            return getSalesBookRequestBuilder(racun,kasa,pdv,porezNePodlijeze_10,porezOslobodjeno_11_12_13,customerVatNumber).build();
        } else if(null != referenceInvoice && null == referenceSalesBook){
            return getStornoFiskalniRacunBuilder(racun,kasa,pdv,porezNePodlijeze_10,porezOslobodjeno_11_12_13,customerVatNumber,referenceInvoice,datumOriginalRacuna).build();
        } else if (null != referenceSalesBook && null == referenceInvoice){
            return getStornoParagonaBuilder(racun,kasa,pdv,porezNePodlijeze_10,porezOslobodjeno_11_12_13,customerVatNumber,referenceSalesBook,datumOriginalRacuna).build();
        }
        // Reached only when both reference collections are non-null; the caller then receives null
        // instead of a request.
        return null;
    }


    /**
     * A null referenceInvoice gives the plain protected-id request; otherwise the same request is
     * built with the references and the original issue time. Unlike buildFiskalniRacun, this path
     * takes no customer VAT number and has no sales book variant.
     */
    public FiskalniRacun buildPretectedIdRequest(final Collection<IIIFiskalReferenceInvoice> referenceInvoice, final Racun racun,final Kasa kasa,final Collection<FiskalniPorez> pdv,final BigDecimal porezNePodlijeze,final BigDecimal porezOslobodjeno,final Date datumOriginalRacuna) {
        if(null == referenceInvoice){
            return getProtectedIdRequestBuilder(racun, kasa, pdv, porezNePodlijeze, porezOslobodjeno).build();
        }
        return getStornoProtecedIdRequestBuilder(racun, kasa, pdv, porezNePodlijeze, porezOslobodjeno, datumOriginalRacuna, referenceInvoice).build();
    }


    private ProtectedIdRequestBuilder getProtectedIdRequestBuilder(final Racun racun, final Kasa kasa, final Collection<FiskalniPorez> pdv, final BigDecimal porezNePodlijeze, final BigDecimal porezOslobodjeno) {
        // A new UUID is drawn on every call, so building the same bill twice yields two different
        // message ids.
        final String idPoruke = UUID.randomUUID().toString();
        // The total is formatted as required, so a zero total is sent as "0.00" rather than being
        // dropped. The same string fills both the total and the paid amount.
        final String racunTotal = formatNumberValues(racun.getTotal(),true);
        return ProtectedIdRequestBuilder.aBuilder()
                .withIdPoruke(idPoruke)
                .withDatumVrijeme(DateUtilities.getFormatted(new Date(), DATE_TIME))
                .withOib(kasa.getOibObveznika())
                .withDatumVrijemeRacuna(DateUtilities.getFormatted(racun.getDatumVrijeme(), DATE_TIME))
                .withOznakaSlijednostiBrojaRacuna("B")
                .withOznakaPoslovnogProstora(kasa.getOznakaPoslovnogProstora())
                .withOznakaNaplatnogUredjaja(kasa.getOznakaNaplatnogUredjaja())
                .withBrojcanaOznakaRacuna(racun.getRedniBrojRacuna())
                .withIznosUkupno(racunTotal)
                .withIznosPlaceno(racunTotal)
                .withPdv(pdv)
                .withOibOperatera(racun.getKonobarOib())
                .withForeignOperator(racun.getForeignOperator())
                .withOznakaNaknadneDostave(racun.isNaknadnaDostavaFiskRacuna())
                .withZastitniKod(racun.getZastitniKod())
                .withIznosNePodlOpor_10_20(formatNumberValues(porezNePodlijeze, false))
                .withIznosOslobodjenaPdv_11_12_13(formatNumberValues(porezOslobodjeno, false));
    }

    /**
     * Extends the plain protected-id builder. The original issue time is passed straight to
     * DateUtilities with the full timestamp pattern, not through formatDateValues.
     */
    private ProtectedIdRequestBuilder getStornoProtecedIdRequestBuilder(final Racun racun, final Kasa kasa, final Collection<FiskalniPorez> pdv, final BigDecimal porezNePodlijeze, final BigDecimal porezOslobodjeno, final Date datumOriginalRacuna, final Collection<IIIFiskalReferenceInvoice> referenceInvoice) {
        return getProtectedIdRequestBuilder(racun, kasa, pdv, porezNePodlijeze, porezOslobodjeno)
                .withReferenceInvoice(referenceInvoice)
                .withReferenceInvoiceIssueDateTime(DateUtilities.getFormatted(datumOriginalRacuna, DATE_TIME));
    }


    /**
     * Fills the same fields as the protected-id builder plus the customer VAT number. Non-taxable
     * and exempt amounts are optional, so a zero or null value leaves the field null.
     */
    private FiskalInvoiceRequestBuilder getFiskalInvoiceRequestBuilder(final Racun racun, final Kasa kasa, final Collection<FiskalniPorez> pdv, final BigDecimal porezNePodlijeze_10_20, final BigDecimal porezOslobodjeno_11_12_13, final String customerVatNumber) {
        final String idPoruke = UUID.randomUUID().toString();
        final String racunTotal = formatNumberValues(racun.getTotal(),true);
        return FiskalInvoiceRequestBuilder.aBuilder()
                .withIdPoruke(idPoruke)
                .withDatumVrijeme(DateUtilities.getFormatted(new Date(), DATE_TIME))
                .withOib(kasa.getOibObveznika())
                .withDatumVrijemeRacuna(DateUtilities.getFormatted(racun.getDatumVrijeme(), DATE_TIME))
                .withOznakaSlijednostiBrojaRacuna("B")
                .withOznakaPoslovnogProstora(kasa.getOznakaPoslovnogProstora())
                .withOznakaNaplatnogUredjaja(kasa.getOznakaNaplatnogUredjaja())
                .withBrojcanaOznakaRacuna(racun.getRedniBrojRacuna())
                .withCustomerVatNumber(customerVatNumber)
                .withIznosUkupno(racunTotal)
                .withIznosPlaceno(racunTotal)
                .withPdv(pdv)
                .withOibOperatera(racun.getKonobarOib())
                .withForeignOperator(racun.getForeignOperator())
                .withOznakaNaknadneDostave(racun.isNaknadnaDostavaFiskRacuna())
                .withZastitniKod(racun.getZastitniKod())
                .withIznosNePodlOpor_10_20(formatNumberValues(porezNePodlijeze_10_20, false))
                .withIznosOslobodjenaPdv_11_12_13(formatNumberValues(porezOslobodjeno_11_12_13, false));
    }

    /**
     * The outer builder holds only the message id and the send time. All of the bill data travels
     * in the nested sales book request built by getSalesBookRequest.
     */
    private FiskalInvoiceRequestBuilder getSalesBookRequestBuilder(final Racun racun, final Kasa kasa, final Collection<FiskalniPorez> pdv,  final BigDecimal porezNePodlijeze_10_20,  final BigDecimal porezOslobodjeno_11_12_13,  final String customerVatNumber) {
        final String idPoruke = UUID.randomUUID().toString();
        final IIIFiskalSalesBookRequest salesBookRequest = getSalesBookRequest(racun, kasa, pdv, porezNePodlijeze_10_20, porezOslobodjeno_11_12_13, customerVatNumber);
        return FiskalInvoiceRequestBuilder.aBuilder()
                .withIdPoruke(idPoruke)
                .withDatumVrijeme(DateUtilities.getFormatted(new Date(), DATE_TIME))
                .withSalesBookRequest(salesBookRequest);
    }


    private FiskalInvoiceRequestBuilder getStornoFiskalniRacunBuilder(final Racun racun, final Kasa kasa, final Collection<FiskalniPorez> pdv, final BigDecimal porezNePodlijeze_10_20, final BigDecimal porezOslobodjeno_11_12_13, final String customerVatNumber, final Collection<IIIFiskalReferenceInvoice> referenceInvoice, final Date datumIvrijemeoriginalRacuna ) {
        // The base builder has already set the bill's protected code, so it is overwritten here
        // with an empty string. formatDateValues leaves the reference issue time null when no
        // original date is given.
        return getFiskalInvoiceRequestBuilder(racun, kasa, pdv, porezNePodlijeze_10_20, porezOslobodjeno_11_12_13, customerVatNumber)
                .withZastitniKod("")
                .withReferenceInvoice(referenceInvoice)
                .withReferenceInvoiceIssueDateTime(formatDateValues(datumIvrijemeoriginalRacuna,DATE_TIME));
    }

    private FiskalInvoiceRequestBuilder getStornoParagonaBuilder(final Racun racun, final Kasa kasa, final Collection<FiskalniPorez> pdv, final BigDecimal porezNePodlijeze_10_20, final BigDecimal porezOslobodjeno_11_12_13, final String customerVatNumber, final Collection<IIIFiskalReferenceSalesBook> referenceSalesBook, final Date datumIvrijemeoriginalRacuna) {
        // Mirrors the storno invoice builder, but references the sales book and formats the
        // original date with the date-only paragon pattern.
        return getFiskalInvoiceRequestBuilder(racun, kasa, pdv, porezNePodlijeze_10_20, porezOslobodjeno_11_12_13, customerVatNumber)
                .withZastitniKod("")
                .withReferenceSalesBook(referenceSalesBook)
                .withReferenceSalesBookIssueDate(formatDateValues(datumIvrijemeoriginalRacuna,DATE_TIME_PARAGON));
    }

    /**
     * Truncates toward zero to two decimals: 12.349 gives "12.34" and -1.005 gives "-1.00". A null
     * value always gives null. A zero value, checked with compareTo so that 0.00 also counts,
     * gives "0.00" when required is true and null when it is false.
     */
    private String formatNumberValues(final BigDecimal value, final Boolean required){
        if(null == value){
            return null;
        }
        if(value.compareTo(BigDecimal.ZERO)==0 && !required){
            return null;
        }
        return value.setScale(2, RoundingMode.DOWN).toString();
    }

    /**
     * A null-tolerant wrapper, so optional dates become an absent field rather than reaching
     * DateUtilities.
     */
    private String formatDateValues(final Date date, String format){
        if(null == date){
            return null;
        }
        return DateUtilities.getFormatted(date,format);
    }


    /**
     * Builds the nested sales book part of a paragon request. The bill date uses the date-only
     * pattern, and the paragon number, set and serial number come from the bill. The total fills
     * both the total and the paid amount. Exempt and non-taxable amounts are dropped when zero.
     */
    private IIIFiskalSalesBookRequest getSalesBookRequest(final Racun racun, final Kasa kasa, final Collection<FiskalniPorez> pdv, final BigDecimal porezNePodlijeze_10_20, final BigDecimal porezOslobodjeno_11_12_13, final String customerVatNumber ){
        final String racunTotal = formatNumberValues(racun.getTotal(), true);
        return FiskalSalesBookRequestBuilder.aBuilder()
                .withOib(kasa.getOibObveznika())
                .withDatumRacuna(DateUtilities.getFormatted(racun.getDatumVrijeme(), DATE_TIME_PARAGON))
                .withOznakaPoslovnogProstora(kasa.getOznakaPoslovnogProstora())
                .withBrojcanaOznakaParagonRacuna(racun.getParagonSI())
                .withSetNumber(racun.getParagonSet())
                .withSerialNumber(racun.getParagonSerija())
                .withOznakaPoslovnogProstora(kasa.getOznakaPoslovnogProstora())
                .withCustomerVatNumber(customerVatNumber)
                .withIznosUkupno(racunTotal)
                .withIznosPlaceno(racunTotal)
                .withPdv(pdv)
                .withIznosOslobodjenaPdv(formatNumberValues(porezOslobodjeno_11_12_13, false))
                .withIznosNePodlOpor(formatNumberValues(porezNePodlijeze_10_20, false))
                .buid();
    }


}
