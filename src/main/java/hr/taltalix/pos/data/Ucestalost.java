package hr.taltalix.pos.data;

/**
 * Ucestalost automatske radnje (fiskalizacija, slanje u Gantner) u koracima osvjezavanja: radnja
 * se izvodi na svaki koeficijent-ti korak; vrijednost parametra 0 (ili manja) znaci nikad.
 */
public final class Ucestalost {

	public static final Ucestalost NIKAD = new Ucestalost(0);

	private final int koeficijent;

	private Ucestalost(int koeficijent) {
		this.koeficijent = koeficijent;
	}

	public static Ucestalost getValueOf(Integer vrijednost) {
		if (null == vrijednost || vrijednost <= 0) {
			return NIKAD;
		}
		return new Ucestalost(vrijednost);
	}

	public int getKoeficijent() {
		return koeficijent;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Ucestalost && ((Ucestalost) o).koeficijent == koeficijent;
	}

	@Override
	public int hashCode() {
		return koeficijent;
	}
}
