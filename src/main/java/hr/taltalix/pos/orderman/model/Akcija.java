package hr.taltalix.pos.orderman.model;

import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.OrdermanRacuniController;

/**
 * Akcija koju konobar bira s liste akcija na uredjaju. Svaka akcija zna svog izvrsitelja.
 */
public abstract class Akcija {

	private final String sifra;

	private final String naziv;

	private final AkcijaExecutor executor;

	protected Akcija(String sifra, String naziv, AkcijaExecutor executor) {
		this.sifra = sifra;
		this.naziv = naziv;
		this.executor = executor;
	}

	/** Naziv koji se prikazuje u listi akcija na uredjaju */
	public String getNaziv() {
		return naziv;
	}

	/**
	 * Predaje akciju njenom izvrsitelju.
	 */
	public void execute(OrdermanKonobar konobar, OrdermanRacuniController controller, AbstractContext context,
			AkcijaExecutorContext executorContext) {
		executor.execute(konobar, controller, context, this, executorContext);
	}

	@Override
	public String toString() {
		return sifra;
	}
}
