/*
 * Holds one fiscal bill request and maps it to XML through EclipseLink MOXy path annotations: a
 * Zaglavlje header with the message id and time, then a Racun body with the bill's fields, VAT and
 * other tax lists, and fees. The full constructor fills every field as given. The FiskalniRacun
 * getters and has/is checks read the same fields back. Amounts are kept as already formatted
 * strings, so this class does no number handling.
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

/**
 * Every non-static field is bound directly because of FIELD access; getters play no part in
 * marshalling.
 */
@XmlRootElement(name = "RacunZahtjev")
@XmlAccessorType(XmlAccessType.FIELD)
public class IIIFiskalniRacun implements FiskalniRacun{

    
    // zaglavlje
    @XmlPath(value = "Zaglavlje/IdPoruke/text()")
    private String idPoruke;

    @XmlPath(value = "Zaglavlje/DatumVrijeme/text()")
    private String datumVrijeme;

    //racun elements
    @XmlPath(value = "Racun/Oib/text()")
    private String oib;

    @XmlPath(value = "Racun/USustPdv/text()")
    private Boolean uSustavuPdv;


    @XmlPath(value = "Racun/DatVrijeme/text()")
    private String datumVrijemeRacuna;
	/**
	 * Defaults to "N" only for the no-arg constructor; the full constructor overwrites it with
	 * whatever is passed, null included.
	 */
	@XmlPath(value = "Racun/OznSlijed/text()")
    private String oznakaSlijednostiBrojaRacuna = "N";

    @XmlPath(value = "Racun/BrRac/BrOznRac/text()")
    private Integer brojcanaOznakaRacuna;

    @XmlPath(value = "Racun/BrRac/OznPosPr/text()")
    private String oznakaPoslovnogProstora;

    @XmlPath(value = "Racun/BrRac/OznNapUr/text()")
    private String oznakaNaplatnogUredjaja;

    /**
     * Each item is written as a Porez element under the tns-prefixed Racun/Pdv path and read back
     * as IIIFiskalPorez; the pnp list below works the same way under Pnp.
     */
    @XmlPaths(value = {
			@XmlPath(value = "tns:Racun/tns:Pdv/tns:Porez")
		})
	@XmlElements(value = {
			@XmlElement(type = IIIFiskalPorez.class)
		})
	private Collection<FiskalniPorez> pdv;
    
    @XmlPaths(value = {
			@XmlPath(value = "tns:Racun/tns:Pnp/tns:Porez")
		})
	@XmlElements(value = {
			@XmlElement(type = IIIFiskalPorez.class)
		})
	private Collection<FiskalniPorez> pnp;
    
    /**
     * A null amount leaves this element out of the XML, but hasNoIznosOslobodjenaPdv only reports
     * true for an empty string.
     */
    @XmlPath(value = "Racun/IznosOslobPdv/text()")
    private String iznosOslobodjenaPdv_11_12_13;

    /**
     * The field name starts with a capital letter; getIznosNePodlOpor_10_20 and
     * hasNoIznosNePodlOpor read it.
     */
    @XmlPath(value = "Racun/IznosNePodlOpor/text()")
    private String IznosNePodlOpor_10;
    
    @XmlPaths(value = { @XmlPath(value = "tns:Racun/tns:Naknade/tns:Naknada") })
	@XmlElements(value = { @XmlElement(type = IIIFiskalNaknada.class) })
	private Collection<IIIFiskalNaknada> naknade;

    @XmlPath(value = "Racun/IznosUkupno/text()")
    private String iznosUkupno;

    @XmlPath(value = "Racun/NacinPlac/text()")
    private String nacinPlacanjaSifra;

    @XmlPath(value = "Racun/OibOper/text()")
    private String oibOperatera;
	
    @XmlPath(value = "Racun/ZastKod/text()")
    private String zastitniKod;

    /**
     * Defaults to false only for the no-arg constructor; the full constructor stores the argument
     * as is, so null is possible.
     */
    @XmlPath(value = "Racun/NakDost/text()")
    private Boolean oznakaNaknadneDostave = false;

	@XmlPath(value = "Racun/ParagonBrRac/text()")
	private String paragonRacun;

	/**
	 * Stores each argument without checks; the three collections are kept by reference, so later
	 * changes by the caller show up in the marshalled XML.
	 */
	public IIIFiskalniRacun(String idPoruke, String datumVrijeme, String oib,
			Boolean uSustavuPdv, String datumVrijemeRacuna,
			String oznakaSlijednostiBrojaRacuna, Integer brojcanaOznakaRacuna,
			String oznakaPoslovnogProstora, String oznakaNaplatnogUredjaja,
			Collection<FiskalniPorez> pdv, Collection<FiskalniPorez> pnp,
			String iznosOslobodjenaPdv_11_12_13, String iznosNePodlOpor_10,
			Collection<IIIFiskalNaknada> naknade,
			String iznosUkupno, String nacinPlacanjaSifra, String oibOperatera,
			String zastitniKod, Boolean oznakaNaknadneDostave, String paragonRacun) {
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
		IznosNePodlOpor_10 = iznosNePodlOpor_10;
		this.naknade = naknade;
		this.iznosUkupno = iznosUkupno;
		this.nacinPlacanjaSifra = nacinPlacanjaSifra;
		this.oibOperatera = oibOperatera;
		this.zastitniKod = zastitniKod;
		this.oznakaNaknadneDostave = oznakaNaknadneDostave;
		this.paragonRacun = paragonRacun;
	}

	/**
	 * JAXB needs this no-arg constructor to unmarshal; it leaves only the "N" and false defaults
	 * set.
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
	public boolean hasNoIznosOslobodjenaPdv() {
		// True only for an empty string; null gives false.
		return "".equals(iznosOslobodjenaPdv_11_12_13);
	}

	@Override
	public boolean hasNoIznosNePodlOpor() {
		return "".equals(IznosNePodlOpor_10);
	}
	
	@Override
	public boolean isParagon() {
		// Expects paragonRacun to be non-null; an empty string means the bill is not a paragon.
		return !paragonRacun.isEmpty();
	}
	
	@Override
	public boolean hasZastitniKod() {
		// Like isParagon, needs a non-null zastitniKod, and an empty string counts as having none.
		return ! zastitniKod.isEmpty();
	}

	/**
	 * A constant false that no field backs, so it never reaches the XML.
	 */
	@Override
	public Boolean getForeignOperator() {
		return false;
	}
}
