package hr.taltalix.pos.data;

/**
 * What the sifra akcije of a {@link ScancodeAkcija} names: an article, an Orderman article group or
 * a filter over the articles.
 */
public enum ScancodeTip {
	ARTIKAL, GRUPA, FILTER
}
