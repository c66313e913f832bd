/*
 * Checks the local clock against the time returned by the date-time data service and stops the
 * processor run with a ProcessorException when they differ by more than an allowed number of
 * seconds. The user name given through setKorisnik is used only in the log line and in the error
 * message, so it should be set before the run; otherwise both show null.
 */
package hr.taltalix.common.utilities;

import hr.taltalix.common.data.DateTimeDataService;
import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provjera sata racunala prema vremenu baze: odstupanje vece od dozvoljenog (sekunde) prekida rad
 * porukom s podacima o korisniku/racunalu.
 */
public class DateTimeProcessor extends AbstractProcessor {

	private static final Log LOG = LogFactory.getLog(DateTimeProcessor.class);

	private final DateTimeDataService dateTimeDataService;
	private String korisnik;
	/**
	 * Default limit of 60 seconds, compared with the truncated whole-second difference.
	 */
	private int dozvoljenoOdstupanje = 60;

	public DateTimeProcessor(DateTimeDataService dateTimeDataService) {
		this.dateTimeDataService = dateTimeDataService;
	}

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		Date lokalno = new Date();
		Date baza = dateTimeDataService.getDate();
		// Absolute, so a clock that is ahead or behind counts the same, and truncated to whole
		// seconds: a gap of 60 999 ms gives 60 and passes the default limit, while 61 000 ms gives
		// 61 and fails.
		long razlika = Math.abs(lokalno.getTime() - baza.getTime()) / 1000L;
		// Strictly greater, so a difference exactly equal to the limit still passes.
		if (razlika > dozvoljenoOdstupanje) {
			LOG.warn("Vrijeme racunala " + lokalno + " odstupa od vremena baze " + baza + " (" + korisnik + ")");
			// Message arguments, in order: local time, database time, user, with both times in the
			// long date-time format.
			throw new ProcessorException(BUNDLE, "error.vrijemeRacunalaNeOdgovara",
					TextFormatter.getDateTime(lokalno, TextFormatter.getLongDateTimeFormat()),
					TextFormatter.getDateTime(baza, TextFormatter.getLongDateTimeFormat()), korisnik);
		}
	}

	public void setKorisnik(String korisnik) {
		this.korisnik = korisnik;
	}

	public void setDozvoljenoOdstupanje(int dozvoljenoOdstupanje) {
		this.dozvoljenoOdstupanje = dozvoljenoOdstupanje;
	}
}
