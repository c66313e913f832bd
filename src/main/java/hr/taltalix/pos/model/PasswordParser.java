package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.paycardplugin.model.CardParserConfigData;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser lozinke za prijavu: lozinka se upisuje ili prevlaci karticom konobara. Prevucenoj
 * kartici miceju se znakovi pocetka sloga i kraja reda (postavke citaca kartice); kad je ukljuceno
 * regex izdvajanje, lozinka je prvi dio teksta koji odgovara uzorku. Upisana lozinka bez tih
 * znakova ostaje kakva jest.
 */
public class PasswordParser implements MagneticStripeCardParser {

	private String password;
	private CardParserConfigData cardParserConfigData;

	@Override
	public void setParserConfigData(CardParserConfigData cardParserConfigData) {
		this.cardParserConfigData = cardParserConfigData;
	}

	@Override
	public MagneticStripeCardParser parse(String text) throws ParseException {
		CardParserConfigData config = null == cardParserConfigData ? getCardParserConfigData() : cardParserConfigData;
		String pocetakSloga = config.getPocetakSloga();
		String krajReda = UtilitiesText.regExFix(PREFERENCES.get(RED_KRAJ_KEY, RED_KRAJ_DEFAULT));
		String tekst = text;
		if (!UtilitiesText.isNullOrEmpty(pocetakSloga)) {
			tekst = tekst.replaceFirst("^" + pocetakSloga, "");
		}
		if (!UtilitiesText.isNullOrEmpty(krajReda)) {
			tekst = tekst.replaceFirst(krajReda + "$", "");
		}
		if (Boolean.TRUE.equals(config.getKoristiRegex()) && !tekst.equals(text)) {
			Matcher matcher = Pattern.compile(config.getRegexPattern()).matcher(tekst);
			if (!matcher.find()) {
				throw new ParseException(text, 0);
			}
			tekst = matcher.group();
		}
		password = tekst;
		return this;
	}

	@Override
	public String getParsed() {
		return password;
	}
}
