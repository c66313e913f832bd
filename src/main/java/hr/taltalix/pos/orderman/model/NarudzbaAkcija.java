/*
 * Defines four fixed order actions as constants, each pairing a code and a label with its
 * executor, and exposes them through one read-only list.
 */
package hr.taltalix.pos.orderman.model;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Akcije nad otvorenom narudzbom (lista "NAAK" na uredjaju).
 */
public final class NarudzbaAkcija extends Akcija {

	public static final NarudzbaAkcija PROMJENA_STOLA =
		new NarudzbaAkcija("PROMJENA_STOLA", "Promjena stola", new PromjenaStolaAkcijaExecutor());

	public static final NarudzbaAkcija PROMJENA_CIJENE =
		new NarudzbaAkcija("PROMJENA_CIJENE", "Promjena cijene", new PromjenaCijeneAkcijaExecutor());

	public static final NarudzbaAkcija RAZDVAJANJE_NARUDZBE =
		new NarudzbaAkcija("RAZDVAJANJE_NARUDZBE", "Razdvajanje", new RazdvajanjeNarudzbeAkcijaExecutor());

	public static final NarudzbaAkcija STORNO_NARUDZBE =
		new NarudzbaAkcija("STORNO_NARUDZBE", "Storno narudzbe", new StornoNarudzbaAkcijaExecutor());

	/**
	 * This list order is the display order that getAll returns, so a new constant must also be
	 * added here or getAll will not include it.
	 */
	private static final Collection<NarudzbaAkcija> ALL = Collections.unmodifiableList(
		Arrays.asList(PROMJENA_STOLA, PROMJENA_CIJENE, RAZDVAJANJE_NARUDZBE, STORNO_NARUDZBE));

	/**
	 * The constructor is private and the class final, so the constants are the only actions.
	 */
	private NarudzbaAkcija(String sifra, String naziv, AkcijaExecutor executor) {
		super(sifra, naziv, executor);
	}

	/** Sve akcije narudzbe, redom kojim se prikazuju */
	public static Collection<NarudzbaAkcija> getAll() {
		return ALL;
	}
}
