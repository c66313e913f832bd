/*
 * STAND-IN for the maker's external-hardware library (hr.taltalix.externalhw), which no registry
 * serves. The dispenser's wire protocol is not known here, so this stand-in does what can be done
 * without it: initComPort really opens (and closes) the serial port through RXTX to check it, and
 * posaljiStavke checks that a port was set up and logs each item it would hand to the dispenser.
 * It sends nothing to the device.
 */
package hr.taltalix.externalhw.sankomat;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.plugins.model.impl.SankomatConfigurationProcessorImpl;

import java.util.Collection;
import java.util.prefs.Preferences;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SankomatServiceImpl implements SankomatService {

	private static final Log LOG = LogFactory.getLog(SankomatServiceImpl.class);

	private String port;
	private int speed;

	@Override
	public void initComPort(String port, int speed) throws UserException {
		try {
			CommPortIdentifier identifier = CommPortIdentifier.getPortIdentifier(port);
			SerialPort serialPort = (SerialPort) identifier.open("Sankomat", 2000);
			try {
				serialPort.setSerialPortParams(speed, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			} finally {
				serialPort.close();
			}
		} catch (Exception e) {
			throw new UserException("Sankomat: port " + port + " nije moguce otvoriti (" + e.getMessage() + ")", e);
		}
		this.port = port;
		this.speed = speed;
	}

	@Override
	public void posaljiStavke(Collection stavke, Long kasaId, String konobarPodaci) throws SankomatException {
		if (null == port) {
			// The port and speed the Sankomat configuration step stored.
			Preferences prefs = UtilitiesConfiguration.getClassPreferences(SankomatConfigurationProcessorImpl.class);
			String comPort = prefs.get("comPort", null);
			if (null == comPort) {
				throw new SankomatException("Sankomat: port nije postavljen");
			}
			try {
				initComPort(comPort, Integer.parseInt(prefs.get("portSpeed", "2400")));
			} catch (UserException e) {
				throw new SankomatException(e.getMessage());
			}
		}
		for (Object o : stavke) {
			Stavka stavka = (Stavka) o;
			LOG.info("Sankomat " + port + "@" + speed + " kasa " + kasaId + " konobar " + konobarPodaci + ": " + stavka.getNaziv()
					+ " x " + stavka.getKolicina());
		}
	}
}
