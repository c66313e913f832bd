package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.calc.RacunCalculator;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.model.impl.AbstractKasaKonobarProcessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Joins open orders into one: the items of all the orders go to the order with the lowest order
 * number, the emptied orders are removed and the joined order is recalculated. getRacun() returns
 * the joined order.
 */
public class SpajanjeRacunaProcessor extends AbstractKasaKonobarProcessor {

	private static final long serialVersionUID = 1L;

	private Collection<Racun> racuni;
	private Racun racun;
	private RacunService racunService;
	private StavkaService stavkaService;
	private RacunCalculator racunCalculator;

	public void setRacuni(Collection<Racun> racuni) {
		checkProcessorState();
		this.racuni = racuni;
	}

	/**
	 * The joined order, after finish().
	 */
	public Racun getRacun() {
		return racun;
	}

	@Override
	protected void checkFinish() throws ProcessorException {
		super.checkFinish();
		if (null == racuni || racuni.size() < 2) {
			throw new ProcessorException(BUNDLE, "error.spajanje.odaberiteViseRacuna");
		}
		for (Racun r : racuni) {
			if (!r.isOtvoren() || r.isStorniran()) {
				throw new ProcessorException(BUNDLE, "error.spajanje.racunNijeOtvoren", r.getRedniBrojNarudzbe());
			}
		}
	}

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		List<Racun> poRedu = new ArrayList<Racun>(racuni);
		poRedu.sort(Comparator.comparing(Racun::getRedniBrojNarudzbe, Comparator.nullsLast(Comparator.naturalOrder())));
		Racun cilj = poRedu.get(0);
		try {
			// moved items continue the joined order's ordinals: an item is the pair (order, ordinal)
			int redniBroj = stavkaService.findNextRedniBroj(cilj);
			for (Racun izvor : poRedu.subList(1, poRedu.size())) {
				List<Stavka> stavke = stavkaService.findValidneStavke(izvor);
				for (Stavka stavka : stavke) {
					stavka.setRacunId(cilj.getId());
					stavka.setRedniBroj(redniBroj++);
				}
				stavkaService.saveAll(stavke);
				racunService.delete(izvor);
			}
			racunCalculator.calculate(cilj);
			racun = racunService.findById(cilj.getId());
		} catch (ServiceException e) {
			throw new ProcessorException(e.getMessage(), e);
		}
	}

	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}

	public void setStavkaService(StavkaService stavkaService) {
		this.stavkaService = stavkaService;
	}

	public void setRacunCalculator(RacunCalculator racunCalculator) {
		this.racunCalculator = racunCalculator;
	}
}
