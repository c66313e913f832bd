package hr.taltalix.pos.data;

/**
 * Daje kasu na kojoj aplikacija radi.
 */
public interface KasaResolvable {

	Kasa getKasa();
}
