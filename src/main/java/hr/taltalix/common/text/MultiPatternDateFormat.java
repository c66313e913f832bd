package hr.taltalix.common.text;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * {@link SimpleDateFormat} koji moze parsirati String-ove razlicitim formatima
 * datuma, iako parsira i parsira jednako kao {@link SimpleDateFormat} i
 * ispisuje kao {@link SimpleDateFormat}.<br/>
 * Primjer:<br/>
 * 
 * <pre>
 * MultiPatternDateFormat dateFormat = new MultiPatternDateFormat(&quot;dd.MM.yyyy.&quot;,
 * 		new String[] { &quot;yyyy-MM-dd&quot;, &quot;MM/yyyy&quot;, &quot;dd.MM.yyyy.&quot;, &quot;dd. mm. yyyy&quot; });
 * String[] sourceDatums = new String[] { &quot;1.7.2011.&quot;, &quot;12/2010&quot;, &quot;2012-07-10&quot;, &quot;23. 9. 2009&quot; };
 * for (String sourceDatum : sourceDatums) {
 * 	try {
 * 		Date date = dateFormat.parse(sourceDatum);
 * 		System.out.println(dateFormat.format(date));
 * 	} catch (ParseException e) {
 * 		e.printStackTrace();
 * 	}
 * }
 * </pre>
 */
public class MultiPatternDateFormat extends SimpleDateFormat {
	/**
	 * Definira formate, ovaj {@link SimpleDateFormat} ce imati parsirani pattern za svaki od
	 * <code>inputPatterns</code>, te jedan kojiga stvara preko <code>displayPattern</code>.
	 * 
	 * @param displayPattern
	 *            bice korisiten za {@link #format(Date)} kao i za parsiranje.
	 * @param inputPatterns
	 *            dodatni patterni pomocu xojih ce parsiranje biti prosireno, npr.
	 *            <code>new String[] { "yyyy-MM-dd", "MM/yyyy", "dd.MM.yyyy.", "dd. mm. yyyy" }</code>
	 * @throws IllegalArgumentException
	 */
	public MultiPatternDateFormat(String displayPattern, String[] inputPatterns) {
		// The display pattern is tried last in parse and is the only one used by format.
		super(displayPattern);
		// A null inputPatterns throws NullPointerException here; an empty array means only the
		// display pattern parses.
		formats = new SimpleDateFormat[inputPatterns.length];
		for (int i = 0; i < inputPatterns.length; i++) {
			String inputPattern = inputPatterns[i];
			formats[i] = new SimpleDateFormat(inputPattern);
		}
	}

	/**
	 * Parsira <code>text</code> s danim formatima navedenima u konstruktoru te
	 * ukoliko to ne uspije, s ovim originalnim formatom.
	 * 
	 * @param text
	 */
	@Override
	public Date parse(String text) throws ParseException {
		if (null == text)
			throw new ParseException("source == null", 0);
		// Patterns are tried in array order and the first one that parses wins, so put the more
		// specific patterns first. Example: "1.7.2011." fails "yyyy-MM-dd" and "MM/yyyy" at the
		// first "." and then matches "dd.MM.yyyy.".
		for (SimpleDateFormat format : formats) {
			try {
				return format.parse(text);
			} catch (ParseException e) {
				// ignore, try diferent format
			}
		}
		// Its ParseException is the only one the caller sees.
		return super.parse(text);
	}

	private SimpleDateFormat[] formats;
}
