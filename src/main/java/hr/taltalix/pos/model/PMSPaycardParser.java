package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.UtilitiesText;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Izdvaja broj kartice gosta (kljuc sobe) iz podataka magnetske trake za upit prema PMS-u. Koristi
 * iste postavke parsiranja kartica kao PaycardParser: prvi red traga, bez oznake pocetka sloga i
 * do oznake kraja reda, ili prvi pogodak regularnog izraza kad je on ukljucen.
 */
public class PMSPaycardParser implements MagneticStripeCardParser {

	private String cardNumber;

	public MagneticStripeCardParser parse(String text) throws ParseException {
		if (text == null || text.trim().length() == 0) {
			cardNumber = "";
			throw new ParseException("Nema podataka kartice!", 0);
		}
		String dodajPocetak = PREFERENCES.get(ADD_BEGIN_KEY, ADD_BEGIN_DEFAULT);
		String dodajKraj = PREFERENCES.get(ADD_END_KEY, ADD_END_DEFAULT);
		String trag = text.split("\n")[0];

		if (PREFERENCES.getBoolean(KORISTI_REGEX_KEY, KORISTI_REGEX_DEFAULT)) {
			Matcher m = Pattern.compile(PREFERENCES.get(REGEX_PATTERN_KEY, REGEX_PATTERN_DEFAULT)).matcher(trag);
			if (!m.find()) {
				cardNumber = "Nevaljana kartica";
				throw new ParseException("Nije moguće izdvojiti broj kartice!", 0);
			}
			cardNumber = dodajPocetak + m.group() + dodajKraj;
			return this;
		}

		// Each comma-separated start marker is removed once if the track starts with it.
		for (String pocetak : PREFERENCES.get(SLOG_POCETAK_KEY, SLOG_POCETAK_DEFAULT).split(",")) {
			if (pocetak.length() > 0 && trag.startsWith(pocetak)) {
				trag = trag.substring(pocetak.length());
			}
		}
		// The number ends at the first end-of-line marker or at the track end sentinel '?'.
		int kraj = trag.length();
		for (String krajReda : (PREFERENCES.get(RED_KRAJ_KEY, RED_KRAJ_DEFAULT) + ",?").split(",")) {
			int idx = krajReda.length() > 0 ? trag.indexOf(krajReda) : -1;
			if (idx >= 0 && idx < kraj) {
				kraj = idx;
			}
		}
		trag = trag.substring(0, kraj).trim();
		if (UtilitiesText.isNullOrEmpty(trag)) {
			cardNumber = "Nevaljana kartica";
			throw new ParseException("Nije moguće izdvojiti broj kartice!", 0);
		}
		cardNumber = dodajPocetak + trag + dodajKraj;
		return this;
	}

	public String getParsed() {
		return cardNumber;
	}
}
