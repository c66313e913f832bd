/*
 * Holds wellness proxy settings (host and port) and three flags for one Kasa. setKasa must be
 * called first: it stores the Kasa and loads every value, and each getter and setter except
 * getKasa then runs checkProcessorState, which throws ProcessorException while no Kasa is set.
 * Setters only change the fields until doProcessorStuff saves them. cancel sets the inherited
 * state to CANCELLED.
 */
package hr.taltalix.pos.wellness_protrade.model.impl;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.processor.ProcessorState;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.model.event.naplata.WellnessStorageListener;
import hr.taltalix.pos.wellness_protrade.communication.GatWriterConnectionProvider;
import hr.taltalix.pos.wellness_protrade.model.WellnessConfigurationProcessor;

import java.util.prefs.Preferences;

/**
 * Settings are loaded from the shared Preferences when the Kasa is set, and written back only by
 * doProcessorStuff.
 */
public class WellnessConfigurationProcessorImpl extends AbstractProcessor implements WellnessConfigurationProcessor {

	/**
	 * Static, so every instance reads and writes the same node that WellnessStorageListener
	 * exposes; values saved by one instance are what the next setKasa call on any instance loads.
	 */
	private static final Preferences preferences = WellnessStorageListener.PREFS;

	private Kasa kasa;
	protected boolean enabled;
	protected boolean internaKasa;
	protected boolean naplataBarcode;
	protected String host;
	protected Integer port;

	@Override
	public void setKasa(Kasa kasa) {
		// A null Kasa is rejected here because every accessor's state check requires one.
		if (null == kasa) {
			throw new IllegalArgumentException("Kasa == null");
		}
		this.kasa = kasa;
		host = preferences.get("proxy.host", "127.0.0.1");
		port = preferences.getInt("proxy.port", GatWriterConnectionProvider.DEFAULT_PORT);
		enabled = preferences.getBoolean("enabled", false);
		internaKasa = preferences.getBoolean("internaKasa", false);
		naplataBarcode = preferences.getBoolean("naplataBarcode", false);
	}

	@Override
	public Kasa getKasa() throws ProcessorException {
		// No state check here, so this returns null until setKasa has run.
		return kasa;
	}

	@Override
	public String getHost() throws ProcessorException {
		checkProcessorState();
		return host;
	}

	@Override
	public void setHost(String host) throws ProcessorException {
		checkProcessorState();
		this.host = host;
	}

	@Override
	public Integer getPort() throws ProcessorException {
		checkProcessorState();
		return port;
	}

	@Override
	public void setPort(Integer port) throws ProcessorException {
		checkProcessorState();
		this.port = port;
	}

	@Override
	public boolean isEnabled() throws ProcessorException {
		checkProcessorState();
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) throws ProcessorException {
		checkProcessorState();
		this.enabled = enabled;
	}

	@Override
	public boolean isInternaKasa() throws ProcessorException {
		checkProcessorState();
		return internaKasa;
	}

	@Override
	public void setInternaKasa(boolean internaKasa) throws ProcessorException {
		checkProcessorState();
		this.internaKasa = internaKasa;
	}

	@Override
	public void setNaplataBarcode(boolean naplataBarcode) {
		checkProcessorState();
		this.naplataBarcode = naplataBarcode;
	}

	@Override
	public boolean isNaplataBarcode() {
		checkProcessorState();
		return naplataBarcode;
	}

	@Override
	public void doProcessorStuff() throws ProcessorException {
		// Persists the in-memory values; the setters alone change nothing stored.
		preferences.put("proxy.host", host);
		// port is unboxed here, so a null passed to setPort makes this throw NullPointerException.
		preferences.putInt("proxy.port", port);
		preferences.putBoolean("enabled", enabled);
		preferences.putBoolean("internaKasa", internaKasa);
		preferences.putBoolean("naplataBarcode", naplataBarcode);
	}

	/**
	 * Turns the state check into a boolean: it returns false when the base check fails or no Kasa
	 * is set.
	 */
	public boolean canFinish() {
		try {
			checkProcessorState();
		} catch (ProcessorException ex) {
			return false;
		}
		return true;
	}

	@Override
	public void cancel() throws ProcessorException {
		// Uses only the base check, so cancelling works even before a Kasa is set.
		super.checkProcessorState();
		state = ProcessorState.CANCELLED;
	}

	@Override
	protected void checkProcessorState() throws ProcessorException {
		// The base check runs first, then the Kasa requirement that this subclass adds.
		super.checkProcessorState();
		if (null == kasa) {
			throw new ProcessorException("null==kasa");
		}
	}

}
