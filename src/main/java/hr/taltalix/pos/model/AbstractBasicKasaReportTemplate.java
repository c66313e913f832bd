package hr.taltalix.pos.model;

/**
 * Base of a text report of the till printed on a text printer: the report is built as text, with
 * the till's name in its header and bold parts marked only when the printer supports bold.
 */
public abstract class AbstractBasicKasaReportTemplate {

	/**
	 * The printer supports bold text (marked &lt;b&gt;...&lt;/b&gt; in the report).
	 */
	protected final boolean boldSupport;

	protected AbstractBasicKasaReportTemplate(boolean boldSupport) {
		this.boldSupport = boldSupport;
	}

	/**
	 * The report's text.
	 */
	public abstract String createReport();

	/**
	 * The till shown in the header.
	 */
	public abstract String getKasa();

	public abstract void setKasa(String kasa);
}
