package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Racun;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Procesor nad jednim ili vise racuna kase; barem jedan racun mora biti postavljen prije finish.
 * Racuni se drze u vlastitoj listi koju podklase smiju mijenjati.
 */
public abstract class AbstractRacuniProcessor extends AbstractKasaKonobarProcessor {

	protected List<Racun> racuni = new ArrayList<Racun>();

	public void setRacuni(Collection<Racun> racuni) throws ProcessorException {
		checkProcessorState();
		this.racuni = new ArrayList<Racun>(racuni);
	}

	public List<Racun> getRacuni() {
		return racuni;
	}

	public void setRacun(Racun racun) throws ProcessorException {
		checkProcessorState();
		racuni = new ArrayList<Racun>();
		racuni.add(racun);
	}

	public void addRacun(Racun racun) throws ProcessorException {
		checkProcessorState();
		racuni.add(racun);
	}

	@Override
	protected void checkFinish() throws ProcessorException {
		super.checkFinish();
		if (racuni.isEmpty()) {
			throw new ProcessorException(BUNDLE, "error.racun.nijePostavljen");
		}
	}
}
