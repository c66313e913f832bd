/*
 * Builds the XML request for an accompanying document of a fiscal bill, marshalled through JAXB
 * with EclipseLink MOXy path mappings. The static factory creates the object and then fills the
 * accompanying-document JIR and ZKI from the bill. The no-argument constructor exists for JAXB,
 * and the two setters implement the accompanying-document interface.
 */
package hr.taltalix.pos.fiskalizacija.hr;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.PovratnaNaknada;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.fiskalizacija.FiskalniPorez;
import hr.taltalix.pos.fiskalizacija.FiskalniRacun;
import hr.taltalix.pos.fiskalizacija.PrateciDokumentFiskalnogRacuna;

import java.math.BigDecimal;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.persistence.oxm.annotations.XmlPath;

/**
 * Root element RacunPDZahtjev. All RacunZahtjev fields are inherited from the superclass, and the
 * accompanying-document ZKI and JIR are added.
 */
@XmlRootElement(name = "RacunPDZahtjev")
@XmlAccessorType(XmlAccessType.FIELD)
public class IIIPrateciDokumentFiskalnogRacuna extends IIIFiskalniRacun implements PrateciDokumentFiskalnogRacuna {
	
	/**
	 * Both fields are written under one PrateciDokument element.
	 */
	@XmlPath("PrateciDokument/ZastKodPD/text()")
	private String prateciDokumentZKI;
	
	@XmlPath("PrateciDokument/JIRPD/text()")
	private String prateciDokumentJIR;
	
	/**
	 * racun must not be null. The accompanying document's JIR and ZKI are copied from racun after
	 * the object is built.
	 */
	public static FiskalniRacun createNewFiskalniRacun(Racun racun, Kasa kasa, Collection<FiskalniPorez> pdv,
		Collection<FiskalniPorez> pnp, BigDecimal porezNePodlijeze_10, BigDecimal porezOslobodjeno_11_12_13, String vrstaNaplateSifra,
			PovratnaNaknada povratnaNaknada) {
		
		IIIPrateciDokumentFiskalnogRacuna prateciDokumentFiskalnogRacuna = new IIIPrateciDokumentFiskalnogRacuna(racun,
				kasa, pdv, pnp, porezNePodlijeze_10, porezOslobodjeno_11_12_13, vrstaNaplateSifra, povratnaNaknada);
		
		// The bill's values are stored as given, with no check for null or empty strings.
		prateciDokumentFiskalnogRacuna.setPrateciDokumentJIR(racun.getPdJIR());
		prateciDokumentFiskalnogRacuna.setPrateciDokumentZKI(racun.getPdZKI());
		
		// The declared return type is FiskalniRacun, so a caller must hold the concrete type to
		// read the ZKI and JIR back through the getters.
		return prateciDokumentFiskalnogRacuna;
	}

	
	public IIIPrateciDokumentFiskalnogRacuna(Racun racun, Kasa kasa, Collection<FiskalniPorez> pdv,
	Collection<FiskalniPorez> pnp, BigDecimal porezNePodlijeze_10, BigDecimal porezOslobodjeno_11_12_13, 
			String vrstaNaplateSifra, PovratnaNaknada povratnaNaknada) {
	}
	
	/**
	 * JAXB needs a no-argument constructor to create instances when it unmarshals.
	 */
	public IIIPrateciDokumentFiskalnogRacuna() {
	}
	
	/**
	 * Because access type is FIELD, JAXB reads and writes the two fields directly, so these
	 * getters and setters play no part in marshalling.
	 */
	public String getPrateciDokumentZKI() {
		return prateciDokumentZKI;
	}
	@Override
	public void setPrateciDokumentZKI(String prateciDokumentZKI) {
		this.prateciDokumentZKI = prateciDokumentZKI;
	}
	public String getPrateciDokumentJIR() {
		return prateciDokumentJIR;
	}
	@Override
	public void setPrateciDokumentJIR(String prateciDokumentJIR) {
		this.prateciDokumentJIR = prateciDokumentJIR;
	}
	

	
}
