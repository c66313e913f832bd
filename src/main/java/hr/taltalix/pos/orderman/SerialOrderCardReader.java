package hr.taltalix.pos.orderman;

/**
 * Citac Orderman ordercard kartica Columbus stanice na serijskim portovima; cita kao MSR citac
 * (jedan redak po kartici), pod svojim imenom pri otvaranju porta.
 */
public class SerialOrderCardReader extends SerialMSRCardReader {

	@Override
	protected String getAppName() {
		return "SerialOrderCardReader";
	}
}
