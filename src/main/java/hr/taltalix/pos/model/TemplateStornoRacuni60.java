/*
 * Builds the reversed-receipts report as one string of fixed-width lines. buildString writes the
 * header block and then four lines for each receipt and reversal pair: number, type and amount,
 * then date and user, for each of the two. It ends with the summed amounts of the receipts and of
 * the reversals. Every line goes through linija or crta, so the row width chosen in the
 * constructor governs the whole report. The setters and inherited fields must be filled before
 * buildString runs.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.ResourceBundle;

/**
 * Tekstualni izvjestaj storniranih racuna za pisac trake 60 mm (32 znaka u redu; podklasa za
 * 80 mm siri redove na 40 znakova): zaglavlje, naslov, kasa, razdoblje, vrijeme ispisa, prvi i
 * zadnji racun, za svaki par racun - storno po dva reda, te zbroj iznosa racuna i storna.
 */
public class TemplateStornoRacuni60 extends TemplateIzvjestaj60 {

	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Reports");

	private final int sirinaReda;
	private String racunNaziv;
	private String pocetniRacun;
	private String zavrsniRacun;
	/**
	 * Starts empty so that buildString works even if setDetalji is never called, and setDetalji
	 * keeps it non-null.
	 */
	private Collection<TemplateStornoRacunDetalj80> detalji = Collections.emptyList();

	/**
	 * sirina je oznaka trake pisaca, "60" ili "80".
	 */
	public TemplateStornoRacuni60(boolean boldSupport, String sirina) {
		super(boldSupport);
		// Any label other than "80", null included, gives 32 columns.
		this.sirinaReda = "80".equals(sirina) ? 40 : 32;
	}

	public void setRacunNaziv(String racunNaziv) {
		this.racunNaziv = racunNaziv;
	}

	public void setPocetniRacun(String pocetniRacun) {
		this.pocetniRacun = pocetniRacun;
	}

	public void setZavrsniRacun(String zavrsniRacun) {
		this.zavrsniRacun = zavrsniRacun;
	}

	public void setDetalji(Collection<TemplateStornoRacunDetalj80> detalji) {
		this.detalji = null == detalji ? Collections.<TemplateStornoRacunDetalj80>emptyList() : detalji;
	}

	public String buildString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getHeader()).append('\n');
		sb.append(getTitle()).append('\n');
		sb.append(linija(BUNDLE.getString("report.label.kasa"), getKasa()));
		sb.append(linija(getDatumOd() + " -", getDatumDo()));
		sb.append(linija(BUNDLE.getString("report.label.vrijemeIspisa"), getVrijeme()));
		sb.append(linija(BUNDLE.getString("report.label.pocetniRacun"), pocetniRacun));
		sb.append(linija(BUNDLE.getString("report.label.zavrsniRacun"), zavrsniRacun));
		sb.append(crta());
		// Both totals start at zero with scale 2, so with no pairs the two total lines still print
		// zero amounts.
		BigDecimal ukupnoRacuni = BigDecimal.ZERO.setScale(2);
		BigDecimal ukupnoStorna = BigDecimal.ZERO.setScale(2);
		for (TemplateStornoRacunDetalj80 detalj : detalji) {
			sb.append(linija(racunNaziv + " " + detalj.getRacun() + " " + detalj.getStornoTip(), TextFormatter.getCurrency(detalj.getIznosAsNumber())));
			// The user names are trimmed before linija's null guard runs, so getKorisnik and
			// getStornoKorisnik must return non-null values. Both amounts must be non-null too,
			// because they are added to the totals.
			sb.append(linija(detalj.getDatum(), detalj.getKorisnik().trim()));
			sb.append(linija(BUNDLE.getString("report.stornoSmall") + " " + detalj.getStorno() + " " + detalj.getStornoTipStorna(),
					TextFormatter.getCurrency(detalj.getStornoIznosAsNumber())));
			sb.append(linija(detalj.getStornoDatum(), detalj.getStornoKorisnik().trim()));
			ukupnoRacuni = ukupnoRacuni.add(detalj.getIznosAsNumber());
			ukupnoStorna = ukupnoStorna.add(detalj.getStornoIznosAsNumber());
		}
		sb.append(crta());
		sb.append(linija(BUNDLE.getString("report.label.iznos") + " " + racunNaziv, TextFormatter.getCurrency(ukupnoRacuni)));
		sb.append(linija(BUNDLE.getString("report.label.iznos") + " " + BUNDLE.getString("report.stornoSmall"),
				TextFormatter.getCurrency(ukupnoStorna)));
		// The trailing newline leaves one blank line after the totals.
		return sb.append('\n').toString();
	}

	private String linija(String lijevo, String desno) {
		// A null side prints as empty, and every line ends in its own newline.
		return UtilitiesText.getLeftRightFormattedLine(null == lijevo ? "" : lijevo, null == desno ? "" : desno, sirinaReda) + "\n";
	}

	private String crta() {
		return UtilitiesText.fillAfter("", '-', sirinaReda) + "\n";
	}
}
