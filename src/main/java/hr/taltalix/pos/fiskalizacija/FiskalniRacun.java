/*
 * Read-only view of a receipt request: message header values, receipt numbering, tax collections,
 * amounts held as strings, and yes/no checks that tell absent amounts, paragon numbers and
 * protection codes apart from present ones.
 */
package hr.taltalix.pos.fiskalizacija;

import hr.taltalix.pos.fiskalizacija.hr.IIIFiskalNaknada;

import java.util.Collection;

public interface FiskalniRacun extends FiskalniDokument {
    String getIdPoruke();
    String getDatumVrijeme();
    String getOib();
    Boolean getuSustavuPdv();
    String getDatumVrijemeRacuna();
    String getOznakaSlijednostiBrojaRacuna();
    Integer getBrojcanaOznakaRacuna();
    String getOznakaPoslovnogProstora();
    String getOznakaNaplatnogUredjaja();
    /**
     * The tax collections are typed by the FiskalniPorez interface, while getNaknade returns the
     * concrete IIIFiskalNaknada class.
     */
    Collection<FiskalniPorez> getPdv();
    Collection<FiskalniPorez> getPnp();
    String getIznosOslobodjenaPdv_11_12_13();
    String getIznosNePodlOpor_10_20();
    String getIznosUkupno();
    String getNacinPlacanjaSifra();
    String getOibOperatera();
    Boolean getOznakaNaknadneDostave();
    String getParagonRacun();
    String getOibPrimateljaRacuna();

    /**
     * A null or empty amount counts as absent. isParagon and hasZastitniKod in IIIFiskalniRacun
     * expect non-null values.
     */
    boolean hasNoIznosOslobodjenaPdv();
    boolean hasNoIznosNePodlOpor();
    boolean isParagon();
    boolean hasZastitniKod();
    Collection<IIIFiskalNaknada> getNaknade();
    Boolean getForeignOperator();
}
