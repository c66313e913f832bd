package hr.taltalix.paycardplugin.model;

/**
 * Postavke citanja kartice (magnetske, QR) kojima se parseri mogu podesiti umjesto citanja iz
 * postavki klase MagneticStripeCardParser: znakovi pocetka sloga, regex izdvajanje, pretvorbe
 * decimalno/heksadecimalno, dodaci na pocetak i kraj broja, razdvajanje reda i separator
 * podataka QR koda.
 */
public class CardParserConfigData {

	private final String pocetakSloga;
	private final Boolean koristiRegex;
	private final String regexPattern;
	private final Boolean decimalToHex;
	private final String dodajPocetak;
	private final String dodajKraj;
	private final Boolean razdvojiNoviRed;
	private final Boolean hexToDecimalPost;
	private final String dataSeparator;

	public CardParserConfigData(String pocetakSloga, Boolean koristiRegex, String regexPattern, Boolean decimalToHex,
			String dodajPocetak, String dodajKraj, Boolean razdvojiNoviRed, Boolean hexToDecimalPost, String dataSeparator) {
		this.pocetakSloga = pocetakSloga;
		this.koristiRegex = koristiRegex;
		this.regexPattern = regexPattern;
		this.decimalToHex = decimalToHex;
		this.dodajPocetak = dodajPocetak;
		this.dodajKraj = dodajKraj;
		this.razdvojiNoviRed = razdvojiNoviRed;
		this.hexToDecimalPost = hexToDecimalPost;
		this.dataSeparator = dataSeparator;
	}

	public String getPocetakSloga() {
		return pocetakSloga;
	}

	public Boolean getKoristiRegex() {
		return koristiRegex;
	}

	public String getRegexPattern() {
		return regexPattern;
	}

	public Boolean getDecimalToHex() {
		return decimalToHex;
	}

	public String getDodajPocetak() {
		return dodajPocetak;
	}

	public String getDodajKraj() {
		return dodajKraj;
	}

	public Boolean getRazdvojiNoviRed() {
		return razdvojiNoviRed;
	}

	public Boolean getHexToDecimalPost() {
		return hexToDecimalPost;
	}

	public String getDataSeparator() {
		return dataSeparator;
	}
}
