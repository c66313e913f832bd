/*
 * A fixed set of till actions, each bound to its executor. The private constructor limits the set
 * to the constants declared here.
 */
package hr.taltalix.pos.orderman.model;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Akcije kase iz glavnog izbornika (lista "KAAK" na uredjaju).
 */
public final class KasaAkcija extends Akcija {

	/**
	 * The executor is built once and shared by every run of this action.
	 */
	public static final KasaAkcija KOPIRANJE_RACUNA =
		new KasaAkcija("KOPIRANJE_RACUNA", "Kopiranje racuna", new KopiranjeRacunaAkcijaExecutor());

	public static final KasaAkcija PROVJERI_PAYCARD =
		new KasaAkcija("PROVJERI_PAYCARD", "Provjera paycard", new ProvjeriPaycardAkcijaExecutor());

	/**
	 * getAll returns this unmodifiable list, so callers see the declaration order and cannot
	 * change it.
	 */
	private static final Collection<KasaAkcija> ALL = Collections.unmodifiableList(
		Arrays.asList(KOPIRANJE_RACUNA, PROVJERI_PAYCARD));

	private KasaAkcija(String sifra, String naziv, AkcijaExecutor executor) {
		super(sifra, naziv, executor);
	}

	/** Sve akcije kase, redom kojim se prikazuju */
	public static Collection<KasaAkcija> getAll() {
		return ALL;
	}
}
