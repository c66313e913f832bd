package hr.taltalix.pos.model;

/**
 * Rekapitulacija poreza za 60 mm papir (32 znakova), hrvatski fiskalni sustav.
 */
public class PorezReportBuilder60HR extends PorezReportBuilder {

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
		return new String[] {"Porez", "Stopa", "Osnovica", "Iznos"};
	}
}
