/*
 * Splits the controller's current racun into several racuni using the list passed in arguments[1],
 * where each StavkaZaRazdvajanje is tagged with a target racun number. Items tagged with the
 * lowest number stay on the original racun with their quantity overwritten, and every other number
 * becomes a new racun built from its items' new stavke. A processor bean from the application
 * context is given kasa, konobar, racun, the new racuni and the remaining stavke, then finish is
 * called. The controller's racun is replaced with the processor's even when finish fails.
 */
package hr.taltalix.pos.orderman.funkcije;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaZaRazdvajanje;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.RazdvajanjeRacunaFunkcija;
import hr.taltalix.pos.model.RazdvajanjeRacunaProcessor;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RazdvajanjeNarudzbeFunkcijaOman extends RazdvajanjeRacunaFunkcija {

	public RazdvajanjeNarudzbeFunkcijaOman(String name) {
		super(name);
	}
	
	public void execute(RacuniController controller) throws UserException {
		if(null == controller)
			throw new IllegalStateException();
		
		if(!isEnabled(controller))
			throw new hr.taltalix.pos.data.UserException("Nije mogu\u0107e izvr\u0161iti funkciju!");
		
		@SuppressWarnings("unchecked")
		List<StavkaZaRazdvajanje> newRacuni = (List<StavkaZaRazdvajanje>)arguments[1];
		RazdvajanjeRacunaProcessor processor = (RazdvajanjeRacunaProcessor)applicationContext.getBean("razdvajanjeRacunaProcessor");
		processor.setKasa(controller.getKasa());
		processor.setKonobar(controller.getKonobar());
		processor.setRacun(controller.getRacun());
		Map<Integer, List<Stavka>> noviRacuni = getNoviRacuni(newRacuni);
		// HashMap iteration order, so the new racuni reach the processor in no fixed numeric
		// order.
		for(Integer racunId: noviRacuni.keySet())
			processor.addRacun(noviRacuni.get(racunId));
		processor.setStavkeRacuna(getOriginalStavke(newRacuni));
		try {
			processor.finish();
		} catch (ProcessorException e) {
			// Processor failures are rethrown as UserException with the same message, keeping the
			// cause.
			throw new hr.taltalix.pos.data.UserException(e.getMessage(), e);
		} finally {
			// Runs after both success and failure, so the controller always gets the processor's
			// racun, with the true flag.
			controller.setRacun(processor.getRacun(), true);
		}
	}
	
	private Map<Integer, List<Stavka>> getNoviRacuni(List<StavkaZaRazdvajanje> stavke) {
		Map<Integer, List<Stavka>> newRacuni = new HashMap<Integer, List<Stavka>>();
		// Example: with racun numbers 1, 2, 2 and 3, number 1 stays on the original, number 2 gets
		// a list of two new stavke and number 3 a list of one.
		int old = getMinRacun(stavke);
		for(StavkaZaRazdvajanje stavka: stavke) {
			if(stavka.getRacun() == old)
				continue;
			List<Stavka> racun = newRacuni.get(stavka.getRacun());
			if(null == racun) {
				racun = new LinkedList<Stavka>();
				newRacuni.put(stavka.getRacun(), racun);
			}
			racun.add(stavka.getNewStavka());
		}
		return newRacuni;
	}

	private Collection<Stavka> getOriginalStavke(List<StavkaZaRazdvajanje> stavke) {
		List<Stavka> originalStavke = new LinkedList<Stavka>();
		int old = getMinRacun(stavke);
		for(StavkaZaRazdvajanje stavka: stavke) {
			if(stavka.getRacun() == old) {
				Stavka s = stavka.getStavka();
				// Mutates the original Stavka in place, setting it to the quantity that stays on
				// the original racun.
				s.setKolicina(stavka.getKolicina());
				originalStavke.add(s);
			}
		}
		return originalStavke;
	}

	private int getMinRacun(List<StavkaZaRazdvajanje> stavke) {
		// An empty list yields -1, and then both helpers return empty collections.
		int old = -1;
		for(StavkaZaRazdvajanje stavka: stavke) {
			if(old == -1 || stavka.getRacun() < old)
				old = stavka.getRacun();
		}
		return old;
	}

}
