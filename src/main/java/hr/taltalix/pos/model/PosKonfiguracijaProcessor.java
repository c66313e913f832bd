package hr.taltalix.pos.model;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.TipDokumenta;
import hr.taltalix.pos.data.UserException;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Odabir i provjera kase s kojom aplikacija radi (bean "posKonfiguracijaProcessor"). Drzi sifru
 * odabrane kase, provjerava njezine podatke u bazi (aktivna kasa, naplacene narudzbe bez broja
 * racuna) i po potrebi popravlja brojace racuna. finish sprema sifru kase u postavke aplikacije.
 */
public class PosKonfiguracijaProcessor extends AbstractProcessor {

	private static final long serialVersionUID = 1L;

	private static final Log LOG = LogFactory.getLog(PosKonfiguracijaProcessor.class);

	private KasaService kasaService;

	private Collection<Kasa> kase = new ArrayList<Kasa>();

	private String kasaSifra;

	private Kasa kasa;

	/**
	 * Ponovo cita aktivne kase i odabranu kasu iz baze.
	 */
	public void refresh() throws ServiceException {
		kase = kasaService.findAktivne();
		kasa = null == kasaSifra ? null : kasaService.findAktivnaBySifra(kasaSifra);
	}

	public boolean hasKase() {
		return null != kase && !kase.isEmpty();
	}

	public Collection<Kasa> getKase() {
		return kase;
	}

	public void setKasaSifra(String kasaSifra) throws ProcessorException {
		checkProcessorState();
		this.kasaSifra = kasaSifra;
		this.kasa = null == kasaSifra ? null : kasaService.findAktivnaBySifra(kasaSifra);
	}

	public String getKasaSifra() {
		return kasaSifra;
	}

	public Kasa getKasa() {
		return kasa;
	}

	/**
	 * Kasa mora postojati i biti aktivna, a u bazi ne smije biti naplacenih narudzbi bez broja
	 * racuna.
	 */
	public void checkObjects() throws UserException {
		if (null == kasa) {
			throw new UserException(BUNDLE, "error.kasa.nijePostavljena");
		}
		try {
			kasaService.consistencyCheck(kasa);
		} catch (ServiceException e) {
			throw new UserException(e.getMessage(), e);
		}
	}

	/**
	 * Popravlja brojace racuna odabrane kase i ponovo je provjerava. Vraca true ako je kasa nakon
	 * toga ispravna; bez odabrane kase ne popravlja nista.
	 */
	public boolean autoFix() {
		if (null == kasa) {
			return false;
		}
		try {
			kasaService.fixSlijedeciBrojRacunaRacuna(kasa, TipDokumenta.RN);
			kasaService.fixSlijedeciBrojFiskRacunaRacuna(kasa);
			checkObjects();
			return true;
		} catch (RuntimeException e) {
			LOG.warn(e.getMessage(), e);
			return false;
		}
	}

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		if (null == kasaSifra) {
			throw new ProcessorException(BUNDLE, "error.kasa.nijePostavljena");
		}
		KagApplication.PREFERENCES.put(KagApplication.KEY_SIFRA_KASE, kasaSifra);
	}

	public void setKasaService(KasaService kasaService) {
		this.kasaService = kasaService;
	}
}
