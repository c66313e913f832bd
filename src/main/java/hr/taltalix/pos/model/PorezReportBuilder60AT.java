package hr.taltalix.pos.model;

/**
 * Rekapitulacija poreza za 60 mm papir (32 znakova), austrijski fiskalni sustav.
 */
public class PorezReportBuilder60AT extends PorezReportBuilder {

	@Override
	protected int getSirina() {
		return 32;
	}

	@Override
	protected String getKrajRetka() {
		return "{n}";
	}

	@Override
	protected String[] getNaslovi() {
		return new String[] {"MwSt", "Satz", "Netto", "Betrag"};
	}
}
