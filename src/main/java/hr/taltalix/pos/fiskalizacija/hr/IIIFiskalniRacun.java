/*
 * Carries one fiscal invoice request and maps each field to a path in a RacunZahtjev XML document
 * through EclipseLink MOXy XmlPath annotations. Field access is used, so the getters play no part
 * in marshalling. The message id and timestamp go under Zaglavlje and everything else under Racun.
 * The PDV and PNP tax lists and the Naknade list are written as repeated elements of the named
 * concrete classes. Instances are filled through the long constructors and then read through the
 * FiskalniRacun getters and a few presence checks.
 */
package hr.taltalix.pos.fiskalizacija.hr;

import hr.taltalix.pos.fiskalizacija.FiskalniPorez;
import hr.taltalix.pos.fiskalizacija.FiskalniRacun;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.persistence.oxm.annotations.XmlPath;
import org.eclipse.persistence.oxm.annotations.XmlPaths;

@XmlRootElement(name = "RacunZahtjev")
@XmlAccessorType(XmlAccessType.FIELD)
public class IIIFiskalniRacun implements FiskalniRacun {

    /**
     * The message id and timestamp sit in the Zaglavlje header, apart from the invoice's own date
     * in Racun/DatVrijeme.
     */
    @XmlPath("Zaglavlje/IdPoruke/text()")
    protected String idPoruke;

    @XmlPath("Zaglavlje/DatumVrijeme/text()")
    protected String datumVrijeme;

    @XmlPath("Racun/Oib/text()")
    protected String oib;

    @XmlPath("Racun/USustPdv/text()")
    protected Boolean uSustavuPdv;

    @XmlPath("Racun/DatVrijeme/text()")
    protected String datumVrijemeRacuna;

    /**
     * This N default and the false default of oznakaNaknadneDostave hold only for the no-argument
     * constructor. The full constructors overwrite both with whatever is passed, null included.
     */
    @XmlPath("Racun/OznSlijed/text()")
    protected String oznakaSlijednostiBrojaRacuna = "N";

    /**
     * The invoice number is split into three elements under BrRac: this numeric part and the two
     * string marks that follow.
     */
    @XmlPath("Racun/BrRac/BrOznRac/text()")
    protected Integer brojcanaOznakaRacuna;

    @XmlPath("Racun/BrRac/OznPosPr/text()")
    protected String oznakaPoslovnogProstora;

    @XmlPath("Racun/BrRac/OznNapUr/text()")
    protected String oznakaNaplatnogUredjaja;

    /**
     * The list is declared with the FiskalniPorez interface but bound to IIIFiskalPorez, so that
     * class's mapping is used for each Porez element and that class is instantiated when reading.
     */
    @XmlPaths(value = {@XmlPath("tns:Racun/tns:Pdv/tns:Porez")})
    @XmlElements(value = {@XmlElement(type = IIIFiskalPorez.class)})
    protected Collection<FiskalniPorez> pdv;

    @XmlPaths(value = {@XmlPath("tns:Racun/tns:Pnp/tns:Porez")})
    @XmlElements(value = {@XmlElement(type = IIIFiskalPorez.class)})
    protected Collection<FiskalniPorez> pnp;

    /**
     * Amounts are kept as preformatted strings, so formatting and rounding are the caller's job.
     */
    @XmlPath("Racun/IznosOslobPdv/text()")
    protected String iznosOslobodjenaPdv_11_12_13;

    @XmlPath("Racun/IznosNePodlOpor/text()")
    protected String IznosNePodlOpor_10;

    @XmlPaths(value = {@XmlPath("tns:Racun/tns:Naknade/tns:Naknada")})
    @XmlElements(value = {@XmlElement(type = IIIFiskalNaknada.class)})
    protected Collection<IIIFiskalNaknada> naknade;

    @XmlPath("Racun/IznosUkupno/text()")
    protected String iznosUkupno;

    @XmlPath("Racun/NacinPlac/text()")
    protected String nacinPlacanjaSifra;

    @XmlPath("Racun/OibOper/text()")
    protected String oibOperatera;

    @XmlPath("Racun/ZastKod/text()")
    protected String zastitniKod;

    @XmlPath("Racun/NakDost/text()")
    protected Boolean oznakaNaknadneDostave = false;

    @XmlPath("Racun/ParagonBrRac/text()")
    protected String paragonRacun;

    @XmlPath("Racun/OibPrimateljaRacuna/text()")
    protected String oibPrimateljaRacuna;


    /**
     * Delegates to the full constructor and leaves oibPrimateljaRacuna null.
     */
    public IIIFiskalniRacun(String idPoruke, String datumVrijeme, String oib, Boolean uSustavuPdv, String datumVrijemeRacuna, String oznakaSlijednostiBrojaRacuna, Integer brojcanaOznakaRacuna, String oznakaPoslovnogProstora, String oznakaNaplatnogUredjaja, Collection<FiskalniPorez> pdv, Collection<FiskalniPorez> pnp, String iznosOslobodjenaPdv_11_12_13, String iznosNePodlOpor_10, Collection<IIIFiskalNaknada> naknade, String iznosUkupno, String nacinPlacanjaSifra, String oibOperatera, String zastitniKod, Boolean oznakaNaknadneDostave, String paragonRacun) {
        this(idPoruke, datumVrijeme, oib, uSustavuPdv, datumVrijemeRacuna, oznakaSlijednostiBrojaRacuna, brojcanaOznakaRacuna, oznakaPoslovnogProstora, oznakaNaplatnogUredjaja, pdv, pnp, iznosOslobodjenaPdv_11_12_13, iznosNePodlOpor_10, naknade, iznosUkupno, nacinPlacanjaSifra, oibOperatera, zastitniKod, oznakaNaknadneDostave, paragonRacun, null);
    }


    /**
     * Stores each argument as given, collections included by reference, without defaults or
     * checks.
     */
    public IIIFiskalniRacun(String idPoruke, String datumVrijeme, String oib, Boolean uSustavuPdv, String datumVrijemeRacuna, String oznakaSlijednostiBrojaRacuna, Integer brojcanaOznakaRacuna, String oznakaPoslovnogProstora, String oznakaNaplatnogUredjaja, Collection<FiskalniPorez> pdv, Collection<FiskalniPorez> pnp, String iznosOslobodjenaPdv_11_12_13, String iznosNePodlOpor_10, Collection<IIIFiskalNaknada> naknade, String iznosUkupno, String nacinPlacanjaSifra, String oibOperatera, String zastitniKod, Boolean oznakaNaknadneDostave, String paragonRacun, String oibPrimateljaRacuna) {
        this.idPoruke = idPoruke;
        this.datumVrijeme = datumVrijeme;
        this.oib = oib;
        this.uSustavuPdv = uSustavuPdv;
        this.datumVrijemeRacuna = datumVrijemeRacuna;
        this.oznakaSlijednostiBrojaRacuna = oznakaSlijednostiBrojaRacuna;
        this.brojcanaOznakaRacuna = brojcanaOznakaRacuna;
        this.oznakaPoslovnogProstora = oznakaPoslovnogProstora;
        this.oznakaNaplatnogUredjaja = oznakaNaplatnogUredjaja;
        this.pdv = pdv;
        this.pnp = pnp;
        this.iznosOslobodjenaPdv_11_12_13 = iznosOslobodjenaPdv_11_12_13;
        this.IznosNePodlOpor_10 = iznosNePodlOpor_10;
        this.naknade = naknade;
        this.iznosUkupno = iznosUkupno;
        this.nacinPlacanjaSifra = nacinPlacanjaSifra;
        this.oibOperatera = oibOperatera;
        this.zastitniKod = zastitniKod;
        this.oznakaNaknadneDostave = oznakaNaknadneDostave;
        this.paragonRacun = paragonRacun;
        this.oibPrimateljaRacuna = oibPrimateljaRacuna;
    }

    /**
     * JAXB needs this constructor: it creates the object empty and then sets fields while
     * unmarshalling.
     */
    public IIIFiskalniRacun() {
    }


    @Override
    public String getIdPoruke() {
        return idPoruke;
    }

    @Override
    public String getDatumVrijeme() {
        return datumVrijeme;
    }

    @Override
    public String getOib() {
        return oib;
    }

    @Override
    public Boolean getuSustavuPdv() {
        return uSustavuPdv;
    }

    @Override
    public String getDatumVrijemeRacuna() {
        return datumVrijemeRacuna;
    }

    @Override
    public String getOznakaSlijednostiBrojaRacuna() {
        return oznakaSlijednostiBrojaRacuna;
    }

    @Override
    public Integer getBrojcanaOznakaRacuna() {
        return brojcanaOznakaRacuna;
    }

    @Override
    public String getOznakaPoslovnogProstora() {
        return oznakaPoslovnogProstora;
    }

    @Override
    public String getOznakaNaplatnogUredjaja() {
        return oznakaNaplatnogUredjaja;
    }

    @Override
    public Collection<FiskalniPorez> getPdv() {
        return pdv;
    }

    @Override
    public Collection<FiskalniPorez> getPnp() {
        return pnp;
    }

    @Override
    public String getIznosOslobodjenaPdv_11_12_13() {
        return iznosOslobodjenaPdv_11_12_13;
    }

    /**
     * Returns the IznosNePodlOpor_10 field, even though the interface method name carries a
     * different suffix.
     */
    @Override
    public String getIznosNePodlOpor_10_20() {
        return IznosNePodlOpor_10;
    }

    @Override
    public String getIznosUkupno() {
        return iznosUkupno;
    }

    @Override
    public String getNacinPlacanjaSifra() {
        return nacinPlacanjaSifra;
    }

    @Override
    public String getOibOperatera() {
        return oibOperatera;
    }

    @Override
    public Boolean getOznakaNaknadneDostave() {
        return oznakaNaknadneDostave;
    }

    @Override
    public String getParagonRacun() {
        return paragonRacun;
    }

    @Override
    public String getOibPrimateljaRacuna() {
        return oibPrimateljaRacuna;
    }

    /**
     * A null amount and the empty string both count as absent.
     */
    @Override
    public boolean hasNoIznosOslobodjenaPdv() {
        return iznosOslobodjenaPdv_11_12_13 == null || "".equals(iznosOslobodjenaPdv_11_12_13);
    }

    @Override
    public boolean hasNoIznosNePodlOpor() {
        return IznosNePodlOpor_10 == null || "".equals(IznosNePodlOpor_10);
    }

    /**
     * Unlike the two checks above, this check and hasZastitniKod assume a non-null value. A null
     * paragonRacun throws NullPointerException, so callers must pass an empty string when there is
     * no paragon number.
     */
    @Override
    public boolean isParagon() {
        return !paragonRacun.isEmpty();
    }

    /**
     * zastitniKod must be non-null for the same reason; an empty string means none.
     */
    @Override
    public boolean hasZastitniKod() {
        return !zastitniKod.isEmpty();
    }

    @Override
    public Collection<IIIFiskalNaknada> getNaknade() {
        return naknade;
    }

    /**
     * Always false for this request type, whatever fields are set.
     */
    @Override
    public Boolean getForeignOperator() {
        return false;
    }

}
