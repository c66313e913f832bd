/*
 * Describes the read-only view of a fiscal receipt that a sender serializes: issuer identity and
 * VAT status, receipt numbering by premises and device, tax breakdowns as FiskalniPorez
 * collections, totals carried as strings, payment and operator data, and flags that let callers
 * skip optional parts such as exempt amounts, the protective code or deferred delivery.
 */
package hr.taltalix.pos.fiskalizacija;

import java.util.Collection;

public interface FiskalniRacun  extends FiskalniDokument {

    public String getIdPoruke();

    public String getDatumVrijeme();

    public  String getOib();

    public Boolean getuSustavuPdv();

    public String getDatumVrijemeRacuna();

    public String getOznakaSlijednostiBrojaRacuna();

    public Integer getBrojcanaOznakaRacuna();

    public String getOznakaPoslovnogProstora();

    public String getOznakaNaplatnogUredjaja();

    public Collection<FiskalniPorez> getPdv();

    public Collection<FiskalniPorez> getPnp();

    public String getIznosOslobodjenaPdv_11_12_13();

    public String getIznosNePodlOpor_10_20();

    public String getIznosUkupno();

    public String getNacinPlacanjaSifra();

    public String getOibOperatera();

     Boolean getOznakaNaknadneDostave();

    String getParagonRacun();

    boolean hasNoIznosOslobodjenaPdv();

    boolean hasNoIznosNePodlOpor();

    boolean isParagon();

    boolean hasZastitniKod();

    Boolean getForeignOperator();

}
