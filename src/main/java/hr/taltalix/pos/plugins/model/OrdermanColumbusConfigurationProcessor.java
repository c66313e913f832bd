package hr.taltalix.pos.plugins.model;

/**
 * Postavke citaca kartica Orderman Columbus stanice (MSR i ordercard): ukljucenost i serijski port
 * svakog, te dostupni portovi.
 */
public interface OrdermanColumbusConfigurationProcessor extends PluginConfigurationProcessor {

	String[] getAvailablePorts();

	boolean isMSREnabled();

	void setMSREnabled(boolean enabled);

	String getMSRComPort();

	void setMSRComPort(String comPort);

	boolean isOrdercardEnabled();

	void setOrdercardEnabled(boolean ordercardEnabled);

	String getOrdercardComPort();

	void setOrdercardComPort(String ordercardComPort);
}
