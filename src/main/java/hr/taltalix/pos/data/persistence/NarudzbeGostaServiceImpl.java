/*
 * Passes guest order reads, pickup marking and payment confirmation straight to PsoService, and
 * filters the orders of a day by delivery time. Availability is checked against one current
 * instant per call.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.NarudzbeGostaService;
import hr.taltalix.pos.data.StavkaNarudzbeGosta;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Narudzbe gostiju (PSO) kase iz MISH sustava preko PsoService (bean "narudzbeGostaDataService").
 * Za preuzimanje su dostupne sve narudzbe kase za datum; uz ukljucenu provjeru samo one cija je
 * dostava bez vremena, vec prosla ili najvise tolerance minuta u buducnosti (vrijeme dostave
 * ranije od vremena narudzbe znaci dostavu sljedeci dan).
 */
public class NarudzbeGostaServiceImpl implements NarudzbeGostaService {

	private static final Log LOG = LogFactory.getLog(NarudzbeGostaServiceImpl.class);

	/**
	 * Set through setPsoService; every method uses it, so it must be set before the first call.
	 */
	private PsoService psoService;

	@Override
	public List<NarudzbaGosta> findAllNarudzbeGosta(Long kasaGasId, Date datum) {
		return psoService.findAllNarudzbeGosta(kasaGasId, datum);
	}

	@Override
	public Collection<NarudzbaGosta> findAvailableNarudzbeGosta(Long kasaGasId, Date datum, boolean provjeraEnabled, Integer tolerance) {
		List<NarudzbaGosta> sve = psoService.findAllNarudzbeGosta(kasaGasId, datum);
		// With the check off or no tolerance, the unfiltered list from PsoService is returned.
		if (!provjeraEnabled || null == tolerance) {
			return sve;
		}
		List<NarudzbaGosta> dostupne = new ArrayList<NarudzbaGosta>();
		// Taken once, so all orders are judged against the same instant.
		Date sada = new Date();
		for (NarudzbaGosta narudzbaGosta : sve) {
			if (isDostupna(narudzbaGosta, sada, tolerance)) {
				dostupne.add(narudzbaGosta);
			}
		}
		return dostupne;
	}

	private boolean isDostupna(NarudzbaGosta narudzbaGosta, Date sada, int tolerance) {
		if (null == narudzbaGosta.getVrijemeDostave() || null == narudzbaGosta.getDatumIVrijeme()) {
			return true;
		}
		Date dostava;
		try {
			// Puts the delivery time onto the order's date.
			dostava = UtilitiesDate.setTimeToDate(narudzbaGosta.getDatumIVrijeme(), narudzbaGosta.getVrijemeDostave(),
					UtilitiesDate.DEFAULT_TIME_FORMAT);
		} catch (ParseException e) {
			LOG.warn("Neispravno vrijeme dostave narudzbe gosta " + narudzbaGosta.getRbr() + ": " + narudzbaGosta.getVrijemeDostave());
			// An unparseable delivery time is logged and the order stays available.
			return true;
		}
		// Example: for an order placed at 23:30 with delivery at 00:15, the combined time falls
		// before the order, so it moves one day ahead.
		if (narudzbaGosta.getDatumIVrijeme().after(dostava)) {
			dostava = UtilitiesDate.add(dostava, Calendar.DAY_OF_MONTH, 1);
		}
		if (dostava.before(sada)) {
			return true;
		}
		// Example with tolerance 30 at 12:00: delivery at 12:20 is 20 minutes ahead and available,
		// while delivery at 12:45 is 45 minutes ahead and is not.
		return UtilitiesDate.getDateDiffInUnit(sada, dostava, TimeUnit.MINUTES) <= tolerance;
	}

	@Override
	public NarudzbaGosta findNarudzbaGostaById(Long gasId) {
		return psoService.findNarudzbaGostaById(gasId);
	}

	@Override
	public List<StavkaNarudzbeGosta> findStavkeNarudzbeGosta(Long gasIdNarudzbeGosta) {
		return psoService.findStavkeNarudzbeGosta(gasIdNarudzbeGosta);
	}

	@Override
	public void updateDatumPreuzimanjaNarudzbe(Long idNarudzbeGosta) {
		psoService.updateDatumPreuzimanja(idNarudzbeGosta);
	}

	@Override
	public long potvrdaNaplatePSO(Long idNarudzbeGosta, String potvrdaPsoNarudzbe) {
		return psoService.posaljiPotvrduNaplate(idNarudzbeGosta, potvrdaPsoNarudzbe);
	}

	public void setPsoService(PsoService psoService) {
		this.psoService = psoService;
	}
}
