package hr.taltalix.pos.plugins.model;

import hr.taltalix.pos.nfc.NfcReader;

/**
 * Postavke NFC citaca kase (citanje telefona i/ili kartice), bean "nfcConfigurationProcessor".
 * Isti procesor kao MagneticStripeReaderProcessor, koji ga prosiruje.
 */
public interface NfcConfigurationProcessor extends PluginConfigurationProcessor {

	NfcReader getNfcReader();

	boolean isPhoneEnabled();

	void setPhoneEnabled(boolean phoneEnabled);

	boolean isCardEnabled();

	void setCardEnabled(boolean cardEnabled);
}
