package hr.taltalix.pos.model;

import java.text.ParseException;
import java.util.Date;

/**
 * Citanje podataka kreditne kartice (broj, ime, vrijedi do) iz zapisa magnetskog citaca.
 */
public interface CreditCardParser {

	void parse(String s) throws ParseException;

	void parse(String s, String startString, String endString, String newLineString, String dataSeparator, String beforeDateString,
			String nameTrash) throws ParseException;

	String getParsed();

	String getNumber();

	String getName();

	Date getValidUntil();

	boolean isValid();
}
