package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.model.MagneticStripeCardParser;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaycardParser implements MagneticStripeCardParser {

	private String cardNumber;

	public PaycardParser() {
	}

	@Override
	public MagneticStripeCardParser parse(String text) throws ParseException {

		// koje znakove brisati s pocetka sloga
		String pocetakSloga = UtilitiesText.regExFix(PREFERENCES.get("slog.pocetak", "%"));

		// da li se koristi regex ili tekstualno parsiranje
		Boolean koristiRegex = PREFERENCES.getBoolean("koristi.regex", KORISTI_REGEX_DEFAULT);

		// Text shorter than the start marker gives an empty card number, not an exception.
		if(text.length()<pocetakSloga.length()){			
			// prekratak tekst - nema broja kartice
			cardNumber="";
			return this;
		}

		if (koristiRegex){
			parseRegex(text);
		} else {
			parseNormal(text);
		}
		return this;
	}

	private void parseNormal(String text){
		// koje znakove brisati s pocetka sloga
		String pocetakSloga = UtilitiesText.regExFix(PREFERENCES.get("slog.pocetak", "%"));					
		
		// koji znak oznacava kraj reda
		String krajReda = UtilitiesText.regExFix(PREFERENCES.get("red.kraj", "_"));				
		
		// koji znak oznacava novi red
		String noviRed = UtilitiesText.regExFix(PREFERENCES.get("red.novi", "č"));				
		
		// sto dodati na pocetak broja kartice
		String dodajPocetak = UtilitiesText.regExFix(PREFERENCES.get("dodaj.pocetak", ""));
		
		// sto dodati na kraj broja kartice
		String dodajKraj = UtilitiesText.regExFix(PREFERENCES.get("dodaj_kraj", ""));
		
		// razdvaja li se slog na 2 reda odjednom. ako se razdvaja, 2. red je ono sto nas zanima
		Boolean razdvojiNoviRed = PREFERENCES.getBoolean("razdvoji.red", RAZDVOJI_RED_DEFAULT);
		
		String[] textArr = text.split("\n");
		
		// ako razdvajamo redove, uzet cemo uvijek drugi red
		if(razdvojiNoviRed){
			// ako ima barem 2 linije, uzmi drugu
			if(textArr.length>=2) text = textArr[1];				
		}
		
		// ako je zadan neshto koji nas ne zanima na pocetku sloga
		if(null!=pocetakSloga && !"".equals(pocetakSloga))  {
			// makni dane znakove sa pocetka sloga			
			String[] pocetakSlogaArr = getZnakovi(pocetakSloga);
			// Each listed prefix is stripped at most once, in list order, and only if the text
			// starts with it.
			for (String znak : pocetakSlogaArr) {
				text = removePocetakSlogaIfExists(text, znak);
			}
		}
				
		if(null!=krajReda && !"".equals(krajReda)){
			// zamijeni znakove kraja reda sa ^
			String[] krajRedaArr = getZnakovi(krajReda);
			for (String znak : krajRedaArr) {
				// The markers are used as regular expressions here, which is why they pass through
				// regExFix.
				text = text.replaceAll(znak,"^");
			}

		}

		if(null!=noviRed && !"".equals(noviRed) && razdvojiNoviRed){
			// The greedy match removes everything from the first ^ to the last. "1234^ab^" becomes
			// "1234".
			text = text.replaceAll("\\^.*\\^","");
			cardNumber = dodajPocetak + text + dodajKraj;							
		} else {
			// svaki kraj reda zamijeni s dodajKraj
			cardNumber = dodajPocetak + text.replaceAll("\\^", dodajKraj + "\n").replaceAll("\n","");
		}		
	}
	
	private void parseRegex(String text) throws  ParseException {
		// The default pattern needs at least 7 alphanumeric characters in one run. With it,
		// "%1234567_" yields "1234567", while "%12345_" has no match.
		String regexPattern = PREFERENCES.get("regex.pattern", "([0-9a-zA-Z]+){7,12}");
		Pattern calculatedCsv = Pattern.compile(regexPattern);				
		
		// Now create matcher object.
		Matcher m = calculatedCsv.matcher(text);
		if (m.find( )) {						
			try{				
				cardNumber = m.toMatchResult().group();				
			} catch (IllegalStateException ex){
				// ovo ne bi smjelo doci
				throw new ParseException("Nije moguće izdvojiti broj kartice!",0);
			}
		}else {
			// The card number is set before throwing, so getParsed returns this text after a
			// failed parse.
			cardNumber = "Nevaljana kartica";
			throw new ParseException("Nije moguće izdvojiti broj kartice!",0);
		}		
	}

	private String removePocetakSlogaIfExists(String text, String pocetakSloga) {
		// mora biti duljine barem koliko i pocetni slog
		if(text.length()<pocetakSloga.length()) return text;
		// makni pocetni slog sa stringa
		String s = text.substring(0,pocetakSloga.length());
		if(s.equals(pocetakSloga)) return text.substring(pocetakSloga.length());		
		return text;
	}

	// od vise znakova u stringu vraca string array
	private String[] getZnakovi(String znakovi){
		// Markers are comma-separated, so a comma cannot itself be a marker.
		return znakovi.split(",");
	}

	@Override
	public String getParsed() {
		return cardNumber;
	}	

}
