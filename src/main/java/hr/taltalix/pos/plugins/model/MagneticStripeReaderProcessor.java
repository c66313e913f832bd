/*
 * Declares what a card-reader settings step reads and writes: for the magnetic stripe reader, the
 * record start, the data separator, text added at the beginning and end, newline splitting, regex
 * use and pattern, and the decimal/hex conversions; for NFC, the phone and card flags. It extends
 * NfcConfigurationProcessor, so one implementation serves as both the magnetic and the NFC
 * processor. setKasa, getKasa and the NFC members repeat inherited signatures, so each is a single
 * method that an implementation writes once.
 */
package hr.taltalix.pos.plugins.model;

import hr.taltalix.common.ParserProvider;
import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.nfc.NfcReader;

/**
 * Procesor postavki citaca kartica kase: magnetski citac (pocetak sloga, separator, dodaci,
 * regex, pretvorbe) i NFC citac (telefon, kartica).
 */
public interface MagneticStripeReaderProcessor extends Processor, NfcConfigurationProcessor {

	/** Provjera postavki prije spremanja. */
	void checkStateForFinish() throws ProcessorException;

	/**
	 * Same signature as in PluginConfigurationProcessor, which is inherited through
	 * NfcConfigurationProcessor, so it adds no second method.
	 */
	void setKasa(Kasa kasa) throws ProcessorException;

	Kasa getKasa() throws ProcessorException;

	void setStepLabel(String stepLabel);

	String getPocetakSloga() throws ProcessorException;

	void setPocetakSloga(String pocetakSloga) throws ProcessorException;

	String getDataSeparator() throws ProcessorException;

	void setDataSeparator(String dataSeparator) throws ProcessorException;

	String getAddBegining();

	String getAddEnd();

	void setAddBegining(String addBegining);

	void setAddEnd(String addEnd);

	Boolean getRazdvojiNoviRed();

	void setRazdvojiNoviRed(Boolean razdvojiOibIzSlogaSlog);

	boolean isRegexKoristi();

	void setRegexKoristi(boolean regexKoristi);

	boolean isDecimalToHex();

	boolean isHexToDecimalPost();

	void setDecimalToHex(boolean decimalToHex);

	void setHexToDecimalPost(boolean hexToDecimalPost);

	String getRegexPattern();

	void setRegexPattern(String regexPattern);

	boolean isPhoneEnabled();

	void setPhoneEnabled(boolean phoneEnabled);

	boolean isCardEnabled();

	void setCardEnabled(boolean cardEnabled);

	/**
	 * Also declared in NfcConfigurationProcessor; the identical signatures merge into one.
	 */
	NfcReader getNfcReader();

	ParserProvider getParserProvider();
}
