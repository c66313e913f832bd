/*
 * Defines the two delimiters of the stored item text: '!' between fields and '#' after each
 * record.
 */
package hr.taltalix.pos.wellness_protrade.model;

public enum GatDataStorageSeparators {

	VALUE_SEPARATOR("!"), LINE_SEPARATOR("#");

	private String separator;

	private GatDataStorageSeparators(String separator) {
		this.separator = separator;
	}

	public String getSeparator() {
		return separator;
	}
}
