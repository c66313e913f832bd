/*
 * Handles payments whose plugin type is 1. canAddNaplata needs both an accommodation-object id and
 * a guest id. consumeEvent then looks the guest up for the till and the bill's date, and throws
 * UserException if the guest is missing. The class also holds the static helpers getLong and
 * addDetalj, which the address and agency listeners use to read payment details.
 */
package hr.taltalix.pos.model.event.naplata;

import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataGost;
import hr.taltalix.pos.data.NaplataGostDataService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.ui.naplata.NaplataGostPanel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;

/**
 * Naplata na gosta (plugin tip 1): detalje (smjestajni objekt, soba, gost) skuplja
 * NaplataGostPanel ili PaycardNaplataListener; slusac provjerava da gost postoji (prijavljen je)
 * na datum racuna. Storno racun se prihvaca bez provjere, knjizenje na gosta radi PMS izvoz.
 */
public class NaplataGostListener extends NaplataListener {
	private static final Log LOGGER = LogFactory.getLog(NaplataGostListener.class);
	/**
	 * Matched by isCorrectType against the plugin type of the event's VrstaNaplate.
	 */
	public static final int TIP = 1;

	private NaplataGostDataService naplataGostDataService;

	public NaplataGostListener() {
		setTip(TIP);
		setUiClass(NaplataGostPanel.class);
	}

	@Override
	public boolean canAddNaplata(Racun racun, NaplataRacuna naplataRacuna) throws HibernateException {
		if (racun.isStorniran()) {
			return true;
		}
		// The room number is not required; only the object id and the guest id decide whether the
		// payment may be added.
		return null != getLong(naplataRacuna, DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_ID)
				&& null != getLong(naplataRacuna, DetaljiNaplateEnum.GOST_ID);
	}

	@Override
	public boolean consumeEvent(Kasa kasa, Racun racun, NaplataRacuna naplata) throws HibernateException {
		if (null == naplata || null == racun) {
			throw new IllegalArgumentException();
		}
		if (racun.isStorniran()) {
			return true;
		}
		Long smjestajniObjektId = getLong(naplata, DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_ID);
		Long gostId = getLong(naplata, DetaljiNaplateEnum.GOST_ID);
		if (null == smjestajniObjektId || null == gostId) {
			throw new UserException("Nije odabran gost za naplatu!");
		}
		// The lookup is tied to the bill's date, so a guest with valid ids who is not present on
		// that date still fails.
		NaplataGost gost = naplataGostDataService.findById(kasa, smjestajniObjektId, gostId, racun.getDatum());
		if (null == gost) {
			// The log adds the object id and the date, which the user's message leaves out.
			LOGGER.error("Gost " + gostId + " (SO " + smjestajniObjektId + ") ne postoji na datum " + racun.getDatum());
			throw new UserException("Nije moguće pronaći gosta! \n ID: " + gostId);
		}
		return true;
	}

	@Override
	public Collection<DetaljNaplate> getHumanReadableDetalji(NaplataRacuna naplataRacuna) {
		List<DetaljNaplate> detalji = new ArrayList<DetaljNaplate>();
		addDetalj(detalji, naplataRacuna, DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_NAZIV);
		addDetalj(detalji, naplataRacuna, DetaljiNaplateEnum.SMJESTAJNA_JEDINICA_BROJ);
		addDetalj(detalji, naplataRacuna, DetaljiNaplateEnum.IME_I_PREZIME);
		return detalji;
	}

	/**
	 * Reads the detail under the enum's name and skips only null, so an empty string is still
	 * added.
	 */
	static void addDetalj(List<DetaljNaplate> detalji, NaplataRacuna naplataRacuna, DetaljiNaplateEnum naziv) {
		String vrijednost = naplataRacuna.getDetaljVrijednostById(naziv.getName());
		if (null != vrijednost) {
			detalji.add(new DetaljNaplate(naziv.getName(), vrijednost));
		}
	}

	/**
	 * Brojcana vrijednost detalja; null kad ga nema ili je prazan ("null" iz String.valueOf).
	 */
	static Long getLong(NaplataRacuna naplataRacuna, DetaljiNaplateEnum naziv) {
		// Example: " 42 " gives 42, "" or " null " gives null, and "abc" throws
		// NumberFormatException from Long.valueOf.
		String vrijednost = naplataRacuna.getDetaljVrijednostById(naziv.getName());
		if (null == vrijednost || vrijednost.trim().isEmpty() || "null".equals(vrijednost.trim())) {
			return null;
		}
		return Long.valueOf(vrijednost.trim());
	}

	/**
	 * Must be set before consumeEvent; if it is left null, the guest lookup throws
	 * NullPointerException.
	 */
	public void setNaplataGostDataService(NaplataGostDataService naplataGostDataService) {
		this.naplataGostDataService = naplataGostDataService;
	}
}
