/*
 * Handles payments whose plugin type is 2. onApplicationEvent runs canAddNaplata first, which only
 * checks that an agency id is present. It then runs consumeEvent, which confirms through
 * NaplataAgencijaDataService that the agency exists and throws UserException if the id is missing
 * or unknown. Storno bills pass both steps unchecked. Details are read with NaplataGostListener's
 * static helpers.
 */
package hr.taltalix.pos.model.event.naplata;

import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataAgencija;
import hr.taltalix.pos.data.NaplataAgencijaDataService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.ui.naplata.NaplataAgencijaPanel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;

/**
 * Naplata na agenciju (plugin tip 2): detalje agencije skuplja NaplataAgencijaPanel ili
 * PaycardNaplataListener; slusac provjerava da agencija postoji. Storno racun se prihvaca bez
 * provjere.
 */
public class NaplataAgencijaListener extends NaplataListener {
	private static final Log LOGGER = LogFactory.getLog(NaplataAgencijaListener.class);
	/**
	 * Matched by isCorrectType against the plugin type of the event's VrstaNaplate.
	 */
	public static final int TIP = 2;

	/**
	 * Set through the setter; if it is left null, the lookup in consumeEvent throws
	 * NullPointerException.
	 */
	private NaplataAgencijaDataService naplataAgencijaDataService;

	public NaplataAgencijaListener() {
		setTip(TIP);
		setUiClass(NaplataAgencijaPanel.class);
	}

	@Override
	public boolean canAddNaplata(Racun racun, NaplataRacuna naplataRacuna) throws HibernateException {
		if (racun.isStorniran()) {
			return true;
		}
		// Presence only; whether the agency exists is checked later in consumeEvent.
		return null != NaplataGostListener.getLong(naplataRacuna, DetaljiNaplateEnum.AGENCIJA_ID);
	}

	@Override
	public boolean consumeEvent(Kasa kasa, Racun racun, NaplataRacuna naplata) throws HibernateException {
		// Null arguments are rejected before the storno check, so even a storno payment needs a
		// bill and a payment.
		if (null == naplata || null == racun) {
			throw new IllegalArgumentException();
		}
		if (racun.isStorniran()) {
			return true;
		}
		Long agencijaId = NaplataGostListener.getLong(naplata, DetaljiNaplateEnum.AGENCIJA_ID);
		if (null == agencijaId) {
			throw new UserException("Nije odabrana agencija za naplatu!");
		}
		NaplataAgencija agencija = naplataAgencijaDataService.findAgencijaById(agencijaId);
		if (null == agencija) {
			// The id is both logged and shown to the user, so the failing agency can be traced.
			LOGGER.error("Agencija " + agencijaId + " ne postoji");
			throw new UserException("Nije moguće pronaći agenciju! \n ID: " + agencijaId);
		}
		return true;
	}

	@Override
	public Collection<DetaljNaplate> getHumanReadableDetalji(NaplataRacuna naplataRacuna) {
		// Adds the code and then the name, each only when present.
		List<DetaljNaplate> detalji = new ArrayList<DetaljNaplate>();
		NaplataGostListener.addDetalj(detalji, naplataRacuna, DetaljiNaplateEnum.AGENCIJA_SIFRA);
		NaplataGostListener.addDetalj(detalji, naplataRacuna, DetaljiNaplateEnum.AGENCIJA_NAZIV);
		return detalji;
	}

	public void setNaplataAgencijaDataService(NaplataAgencijaDataService naplataAgencijaDataService) {
		this.naplataAgencijaDataService = naplataAgencijaDataService;
	}
}
