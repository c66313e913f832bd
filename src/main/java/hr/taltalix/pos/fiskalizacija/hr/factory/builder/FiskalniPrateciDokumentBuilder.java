/*
 * Collects the fields of an accompanying document through chained with calls, and build passes all
 * of them to the IIIFiskalniPrateciDokument constructor. Nothing is checked or defaulted: any
 * field never set reaches the document as null, and the calls may come in any order. The builder
 * keeps mutable, unsynchronized state, and build can be called again to make another document from
 * the same values.
 */
package hr.taltalix.pos.fiskalizacija.hr.factory.builder;

import hr.taltalix.pos.fiskalizacija.FiskalniPrateciDokument;
import hr.taltalix.pos.fiskalizacija.hr.IIIFiskalniPrateciDokument;

/**
 * Builds a Croatian accompanying-document request (PrateciDokumentiZahtjev).
 */
public class FiskalniPrateciDokumentBuilder {

    private String idPoruke;
    /**
     * This is the message time and is separate from datumVrijemeRacuna, the document's own time.
     * Both are passed on as preformatted text.
     */
    private String datumVrijeme;
    private String oib;
    private String datumVrijemeRacuna;
    private String brojcanaOznakaRacuna;
    private String oznakaPoslovnogProstora;
    private String oznakaNaplatnogUredjaja;
    private String iznosUkupno;
    /**
     * The FiskalniPrateciDokument interface has no accessor for the protective code, so this
     * builder is where it is supplied.
     */
    private String zastitniKod;
    /**
     * Boolean rather than boolean, so a flag that is never set stays null instead of becoming
     * false.
     */
    private Boolean oznakaNaknadneDostave;

    /**
     * Each call returns a fresh builder with every field null.
     */
    public static FiskalniPrateciDokumentBuilder aBuilder() {
        return new FiskalniPrateciDokumentBuilder();
    }

    public FiskalniPrateciDokumentBuilder withIdPoruke(String idPoruke) {
        this.idPoruke = idPoruke;
        return this;
    }

    public FiskalniPrateciDokumentBuilder withDatumVrijeme(String datumVrijeme) {
        this.datumVrijeme = datumVrijeme;
        return this;
    }

    public FiskalniPrateciDokumentBuilder withOib(String oib) {
        this.oib = oib;
        return this;
    }

    public FiskalniPrateciDokumentBuilder withDatumVrijemeRacuna(String datumVrijemeRacuna) {
        this.datumVrijemeRacuna = datumVrijemeRacuna;
        return this;
    }

    public FiskalniPrateciDokumentBuilder withBrojcanaOznakaRacuna(String brojcanaOznakaRacuna) {
        this.brojcanaOznakaRacuna = brojcanaOznakaRacuna;
        return this;
    }

    public FiskalniPrateciDokumentBuilder withOznakaPoslovnogProstora(String oznakaPoslovnogProstora) {
        this.oznakaPoslovnogProstora = oznakaPoslovnogProstora;
        return this;
    }

    public FiskalniPrateciDokumentBuilder withOznakaNaplatnogUredjaja(String oznakaNaplatnogUredjaja) {
        this.oznakaNaplatnogUredjaja = oznakaNaplatnogUredjaja;
        return this;
    }

    public FiskalniPrateciDokumentBuilder withIznosUkupno(String iznosUkupno) {
        this.iznosUkupno = iznosUkupno;
        return this;
    }

    public FiskalniPrateciDokumentBuilder withZastitniKod(String zastitniKod) {
        this.zastitniKod = zastitniKod;
        return this;
    }

    public FiskalniPrateciDokumentBuilder withOznakaNaknadneDostave(Boolean oznakaNaknadneDostave) {
        this.oznakaNaknadneDostave = oznakaNaknadneDostave;
        return this;
    }

    public FiskalniPrateciDokument build() {
        // The arguments must follow the constructor's parameter order. Because all but the last
        // are Strings, swapping two of them still compiles but sends the wrong values.
        return new IIIFiskalniPrateciDokument(idPoruke, datumVrijeme, oib, datumVrijemeRacuna, brojcanaOznakaRacuna, oznakaPoslovnogProstora, oznakaNaplatnogUredjaja, iznosUkupno, zastitniKod, oznakaNaknadneDostave);
    }
}
