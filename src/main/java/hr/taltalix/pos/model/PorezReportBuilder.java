package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.UtilitiesText;

/**
 * Rekapitulacija poreza na racunu. Podklase daju sirinu papira, kraj retka i nazive stupaca
 * fiskalnog sustava (HR, SI, AT). Osnovica se ispisuje na R1 racunu ili kad je prikaz osnovice
 * ukljucen.
 */
public abstract class PorezReportBuilder {

	protected abstract int getSirina();

	protected abstract String getKrajRetka();

	/** Nazivi stupaca: porez, stopa, osnovica, iznos. */
	protected abstract String[] getNaslovi();

	public String getRekapitulacijaPoreza(PorezDataReportContainer[] porezi, boolean r1, boolean prikazOsnovice) {
		boolean osnovica = r1 || prikazOsnovice;
		String[] naslovi = getNaslovi();
		StringBuilder sb = new StringBuilder();
		sb.append(redak(naslovi[0], naslovi[1], osnovica ? naslovi[2] : "", naslovi[3])).append(getKrajRetka());
		if (null != porezi) {
			for (PorezDataReportContainer porez : porezi) {
				sb.append(redak(porez.getNaziv(), porez.getStopa(), osnovica ? porez.getOsnovica() : "", porez.getIznos()))
						.append(getKrajRetka());
			}
		}
		return sb.toString();
	}

	private String redak(String naziv, String stopa, String osnovica, String iznos) {
		if (getSirina() <= 32) {
			return UtilitiesText.getFourColumnsFormatedString(naziv, stopa, osnovica, iznos, -8, 6, 10, 8);
		}
		return UtilitiesText.getFourColumnsFormatedString(naziv, stopa, osnovica, iznos, -10, 7, 12, 11);
	}
}
