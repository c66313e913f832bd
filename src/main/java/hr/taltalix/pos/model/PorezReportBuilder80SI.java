package hr.taltalix.pos.model;

/**
 * Rekapitulacija poreza za 80 mm papir (40 znakova), slovenski fiskalni sustav.
 */
public class PorezReportBuilder80SI extends PorezReportBuilder {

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
		return new String[] {"DDV", "Stopnja", "Osnova", "Znesek"};
	}
}
