/*
 * Validates a card number by stripping it to digits and running length, prefix type, acceptance,
 * Luhn and optional expiry checks in that order, stopping at the first failure. getType and
 * isLuhnValid are static helpers that only read their argument. The outcome is kept in instance
 * fields that each call overwrites.
 */
package com.quavoto.forms;

import java.util.Calendar;
import java.util.List;

/**
 * Provjera broja kreditne kartice za demo CcvsTest: vrsta kartice po prefiksu, prihvacene vrste
 * ("All" prihvaca sve), Luhn kontrolna znamenka i, ako se trazi, datum isteka (mjesec i godina ne
 * smiju biti prosli). Rezultat je u javnim poljima CCVS*; kod odbijanja razlog je u CCVSError.
 */
public class CreditCardValidationSolution {

	public String CCVSError;
	public String CCVSType;
	public String CCVSNumber;
	public String CCVSNumberLeft;
	public String CCVSNumberRight;
	public String CCVSExpiration;

	public boolean validateCreditCard(String number, String language, List<String> accepted, String requireExp, String month, String year) {
		CCVSError = null;
		CCVSType = null;
		CCVSExpiration = null;
		// A null number becomes empty and so fails the length check; "4111-1111 1111 1111" becomes
		// 16 digits.
		CCVSNumber = null == number ? "" : number.replaceAll("[^0-9]", "");
		// Passing this check guarantees at least four digits for the substring calls in getType
		// and below.
		if (CCVSNumber.length() < 13 || CCVSNumber.length() > 19) {
			CCVSError = "The number has the wrong length";
			return false;
		}
		CCVSType = getType(CCVSNumber);
		if (null == CCVSType) {
			CCVSError = "The first digits of the number are of no known card type";
			return false;
		}
		// A null list rejects every card, and matching uses the exact type names returned by
		// getType.
		if (null == accepted || !(accepted.contains("All") || accepted.contains(CCVSType))) {
			CCVSError = CCVSType + " cards are not accepted";
			return false;
		}
		if (!isLuhnValid(CCVSNumber)) {
			CCVSError = "The number is invalid (check digit)";
			return false;
		}
		CCVSNumberLeft = CCVSNumber.substring(0, 4);
		CCVSNumberRight = CCVSNumber.substring(CCVSNumber.length() - 4);
		if ("Y".equalsIgnoreCase(requireExp)) {
			int m;
			int y;
			try {
				m = Integer.parseInt(month);
				y = Integer.parseInt(year);
			} catch (NumberFormatException e) {
				CCVSError = "The expiration date is invalid";
				return false;
			}
			// The year must have four digits, so "25" is rejected rather than read as a later
			// year.
			if (m < 1 || m > 12 || y < 1000 || y > 9999) {
				CCVSError = "The expiration date is invalid";
				return false;
			}
			Calendar now = Calendar.getInstance();
			int thisYear = now.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so one is added to compare it with the 1 to 12 month.
			int thisMonth = now.get(Calendar.MONTH) + 1;
			// A card stays valid through its whole expiry month: month 5 of this year passes in
			// May and fails from June.
			if (y < thisYear || (y == thisYear && m < thisMonth)) {
				CCVSError = "The card has expired";
				return false;
			}
			CCVSExpiration = (m < 10 ? "0" + m : String.valueOf(m)) + "/" + y;
		}
		return true;
	}

	private static String getType(String number) {
		// The order of the tests matters: prefix 65 is Discover before the Maestro range 56 to 69
		// is reached.
		int two = Integer.parseInt(number.substring(0, 2));
		int three = Integer.parseInt(number.substring(0, 3));
		int four = Integer.parseInt(number.substring(0, 4));
		if (number.startsWith("4")) {
			return "Visa";
		}
		if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
			return "MasterCard";
		}
		if (two == 34 || two == 37) {
			return "American Express";
		}
		if (four == 6011 || two == 65) {
			return "Discover/Novus";
		}
		if ((three >= 300 && three <= 305) || two == 36 || two == 38) {
			return "Diners Club";
		}
		if (two == 35) {
			return "JCB";
		}
		if (two == 50 || (two >= 56 && two <= 69)) {
			return "Maestro";
		}
		return null;
	}

	private static boolean isLuhnValid(String number) {
		int sum = 0;
		boolean dvostruko = false;
		// Every second digit from the right is doubled, and a result above 9 loses 9, so 7 becomes
		// 14 and then 5.
		for (int i = number.length() - 1; i >= 0; i--) {
			int d = number.charAt(i) - '0';
			if (dvostruko) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
			dvostruko = !dvostruko;
		}
		// For "4111111111111111" the sum is 8 + 14 + 8 = 30, so the number passes.
		return sum % 10 == 0;
	}
}
