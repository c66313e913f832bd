package hr.taltalix.pos.model;

/**
 * Rekapitulacija poreza za 80 mm papir (40 znakova), hrvatski fiskalni sustav.
 */
public class PorezReportBuilder80HR extends PorezReportBuilder {

	@Override
	protected int getSirina() {
		return 40;
	}

	@Override
	protected String getKrajRetka() {
		return "\n";
	}

	@Override
	protected String[] getNaslovi() {
		return new String[] {"Porez", "Stopa", "Osnovica", "Iznos"};
	}
}
