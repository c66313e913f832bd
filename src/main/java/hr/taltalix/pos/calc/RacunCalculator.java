package hr.taltalix.pos.calc;

import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Preracunava spremljeni racun: ucitava njegove valjane stavke, racuna iznose
 * (RacunIznosCalculator) i sprema racun i stavke. Uz naplatu racun preuzima popust naplate, a
 * total naplate se (ako changeNaplataTotal) izjednacava s novim totalom racuna.
 */
public class RacunCalculator {

	private static final Log LOG = LogFactory.getLog(RacunCalculator.class);

	private RacunIznosCalculator racunIznosCalculator;
	private StavkaPrepiadIznosCalculator stavkaPrepaidIznosCalculator;
	private RacunService racunService;
	private StavkaService stavkaService;
	private NaplataRacunaService naplataRacunaService;
	private boolean changeNaplataTotal = true;

	public void calculate(Long racunId) {
		calculate(racunService.findById(racunId));
	}

	public void calculate(Racun racun) {
		List<Stavka> stavke = stavkaService.findValidneStavke(racun);
		racunIznosCalculator.calculate(racun, stavke);
		stavkaService.saveAll(stavke);
		racunService.save(racun);
		if (LOG.isDebugEnabled()) {
			LOG.debug("Racun " + racun.getId() + " total " + racun.getTotal());
		}
	}

	/**
	 * Kao calculate(racun), uz iznos prepaid stavke racuna (StavkaPrepiadIznosCalculator); s
	 * forceMaxPrepaidIznosStavke prepaid stavka uzima najvise preostali iznos kartice.
	 */
	public void calculate(Racun racun, boolean forceMaxPrepaidIznosStavke) {
		List<Stavka> stavke = stavkaService.findValidneStavke(racun);
		racunIznosCalculator.calculate(racun, stavke);
		stavkaPrepaidIznosCalculator.calculate(racun, stavke, forceMaxPrepaidIznosStavke);
		stavkaService.saveAll(stavke);
		racunService.save(racun);
	}

	/**
	 * Racun s popustom naplate; total naplate slijedi novi total racuna ako je changeNaplataTotal
	 * ukljucen. Zastavica vrijedi za jedan poziv i zatim se vraca na ukljuceno.
	 */
	public void calculate(Racun racun, NaplataRacuna naplataRacuna) {
		boolean changeTotal = changeNaplataTotal;
		changeNaplataTotal = true;
		calculateWithNaplata(racun, naplataRacuna);
		if (changeTotal) {
			naplataRacuna.setTotal(racun.getTotal());
			naplataRacunaService.save(naplataRacuna);
		}
	}

	public void calculateNoChangeNaplata(Racun racun, NaplataRacuna naplataRacuna) {
		calculateWithNaplata(racun, naplataRacuna);
	}

	private void calculateWithNaplata(Racun racun, NaplataRacuna naplataRacuna) {
		racun.setPopustTip(naplataRacuna.getPopustTip());
		racun.setStopaPopust(naplataRacuna.getStopaPopust());
		racun.setIznosPopust(naplataRacuna.getIznosPopust());
		calculate(racun);
	}

	public void setChangeNaplataTotal(boolean changeNaplataTotal) {
		this.changeNaplataTotal = changeNaplataTotal;
	}

	public void setStavkaPrepaidIznosCalculator(StavkaPrepiadIznosCalculator stavkaPrepaidIznosCalculator) {
		this.stavkaPrepaidIznosCalculator = stavkaPrepaidIznosCalculator;
	}

	public void setRacunIznosCalculator(RacunIznosCalculator racunIznosCalculator) {
		this.racunIznosCalculator = racunIznosCalculator;
	}

	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}

	public void setStavkaService(StavkaService stavkaService) {
		this.stavkaService = stavkaService;
	}

	public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
		this.naplataRacunaService = naplataRacunaService;
	}
}
