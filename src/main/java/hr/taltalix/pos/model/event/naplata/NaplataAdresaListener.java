/*
 * Handles payments whose plugin type is 3. NaplataListener.onApplicationEvent first calls
 * canAddNaplata, which checks that an address id is present and, when an NP card address number is
 * set, that the two match. Only then does it call consumeEvent, which needs both the
 * organisational-unit id and the address id and looks the address up through
 * NaplataAdresaDataService. Details are read with NaplataGostListener's static helpers.
 */
package hr.taltalix.pos.model.event.naplata;

import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataAdresa;
import hr.taltalix.pos.data.NaplataAdresaDataService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.ui.naplata.NaplataAdresaPanel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;

/**
 * Naplata na adresu (plugin tip 3): detalje (organizacijska jedinica, adresa) skuplja
 * NaplataAdresaPanel ili PaycardNaplataListener; slusac provjerava da adresa postoji u
 * organizacijskoj jedinici. Kad racun nosi NP karticu vlasnika adrese, naplata mora ici na tu
 * adresu. Storno racun se prihvaca bez provjere.
 */
public class NaplataAdresaListener extends NaplataListener {
	private static final Log LOGGER = LogFactory.getLog(NaplataAdresaListener.class);
	/**
	 * Matched by isCorrectType against the plugin type of the event's VrstaNaplate.
	 */
	public static final int TIP = 3;

	/**
	 * Must be injected through the setter before consumeEvent runs; if it is left null, the
	 * address lookup throws NullPointerException.
	 */
	private NaplataAdresaDataService naplataAdresaDataService;

	public NaplataAdresaListener() {
		setTip(TIP);
		setUiClass(NaplataAdresaPanel.class);
	}

	@Override
	public boolean canAddNaplata(Racun racun, NaplataRacuna naplataRacuna) throws HibernateException {
		// Storno is checked before anything else, so a storno bill needs no address details at
		// all.
		if (racun.isStorniran()) {
			return true;
		}
		// getLong gives null for a missing, blank or "null" value, and a non-numeric value throws
		// NumberFormatException.
		Long adresaId = NaplataGostListener.getLong(naplataRacuna, DetaljiNaplateEnum.ADRESA_ID);
		if (null == adresaId) {
			return false;
		}
		// With no NP card address any address passes. With npCardAdresaRbr 5, adresaId 5 gives
		// true and adresaId 7 gives false; Long.equals compares the values.
		return null == getNpCardAdresaRbr() || getNpCardAdresaRbr().equals(adresaId);
	}

	@Override
	public boolean consumeEvent(Kasa kasa, Racun racun, NaplataRacuna naplata) throws HibernateException {
		// This and the UserExceptions below are unchecked here, so onApplicationEvent catches them
		// and stores them on the event.
		if (null == naplata || null == racun) {
			throw new IllegalArgumentException();
		}
		if (racun.isStorniran()) {
			return true;
		}
		Long organizacijskaJedinicaId = NaplataGostListener.getLong(naplata, DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_ID);
		Long adresaId = NaplataGostListener.getLong(naplata, DetaljiNaplateEnum.ADRESA_ID);
		// Both ids are needed because the address is looked up within its organisational unit.
		if (null == organizacijskaJedinicaId || null == adresaId) {
			throw new UserException("Nije odabrana adresa za naplatu!");
		}
		NaplataAdresa adresa = naplataAdresaDataService.findNaplataAdresaById(organizacijskaJedinicaId, adresaId);
		if (null == adresa) {
			// Both ids go to the log, while the user's message shows only the address id.
			LOGGER.error("Adresa " + adresaId + " (OJ " + organizacijskaJedinicaId + ") ne postoji");
			throw new UserException("Nije moguće pronaći adresu! \n ID: " + adresaId);
		}
		// Returning true lets onApplicationEvent mark the event consumed.
		return true;
	}

	@Override
	public Collection<DetaljNaplate> getHumanReadableDetalji(NaplataRacuna naplataRacuna) {
		// Only details that are present are added, in the order unit name, address number, address
		// name, so the list may be empty.
		List<DetaljNaplate> detalji = new ArrayList<DetaljNaplate>();
		NaplataGostListener.addDetalj(detalji, naplataRacuna, DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_NAZIV);
		NaplataGostListener.addDetalj(detalji, naplataRacuna, DetaljiNaplateEnum.ADRESA_RBR);
		NaplataGostListener.addDetalj(detalji, naplataRacuna, DetaljiNaplateEnum.ADRESA_NAZIV);
		return detalji;
	}

	public void setNaplataAdresaDataService(NaplataAdresaDataService naplataAdresaDataService) {
		this.naplataAdresaDataService = naplataAdresaDataService;
	}
}
