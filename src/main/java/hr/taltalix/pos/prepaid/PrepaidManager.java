/*
 * Declares the prepaid-card and subsidy operations the POS runs on a bill. They decide whether an
 * article or item is a prepaid one, set up a top-up or a card payment from a PayCard, and check
 * the card's balance and the subsidy limits. They also save bills paid by card and expose the card
 * readers and the paycard check processor.
 */
package hr.taltalix.pos.prepaid;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.paycardplugin.PrepaidSubvencijaLimit;
import hr.taltalix.paycardplugin.model.PaycardProvjeraProcessor;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.AddStavkaProcessor;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.nfc.NfcReader;
import hr.taltalix.pos.orderman.OrdermanCardReader;

import java.math.BigDecimal;
import java.util.List;

/**
 * Prepaid (kartice s iznosom) i subvencije na racunu; bean "prepaidManager".
 */
public interface PrepaidManager {

	boolean isValidPrepaidArtikal(Artikal artikal, BigDecimal kolicina) throws ProcessorException;

	boolean isValidPrepaidStavka(Stavka stavka) throws ProcessorException;

	void performUplataSetup(Racun racun, AddStavkaProcessor addStavkaProcessor, PayCard payCard);

	void performPrepaidSetup(Racun racun, AddStavkaProcessor addStavkaProcessor, PayCard payCard, RacuniController controller, boolean povrat);

	void removePrepaidFromRacun(Racun racun);

	/**
	 * Two overloads: this one checks against a till and unit price and declares
	 * ProcessorException, and the PayCard one declares no checked exception.
	 */
	void checkIfDovoljanIznos(Racun racun, Kasa kasa, BigDecimal jedinicnaCijena) throws ProcessorException;

	void checkIfDovoljanIznos(Racun racun, PayCard payCard);

	boolean isPrepaidKontrolaIznosa(Long kasaId);

	String getSifraArtiklaZaPovratSredstava(Long kasaId);

	boolean isSifraArtiklaZaPovratSredstavaSet(Long kasaId);

	boolean isSubvencijaKontrola(Long kasaId);

	/**
	 * Three ways to get the subsidy limit: from a bill and an address id, from a card, till and
	 * price list, or from a till, bill and card number as text.
	 */
	PrepaidSubvencijaLimit getSubvencijaLimit(Racun racun, Long adresaId);

	PrepaidSubvencijaLimit getSubvencijaLimit(PayCard payCard, Kasa kasa, Cjenik cjenik);

	PrepaidSubvencijaLimit getSubvencijaLimit(Kasa kasa, Racun racun, String prepaidCard);

	/**
	 * The first and the second limit are checked separately against the bill, each taking a limit
	 * returned by a getSubvencijaLimit overload.
	 */
	boolean isFirstSubvencijaLimitPrekoracen(PrepaidSubvencijaLimit limit, Racun racun);

	boolean isSecondSubvencijaLimitPrekoracen(PrepaidSubvencijaLimit limit, Racun racun);

	Stavka openCardDataFetchAndSetup(Racun racun, Kasa kasa, Stavka prepaidStavka) throws ProcessorException;

	void savePrepaidRacun(Kasa kasa, Racun racun, List<NaplataDataHolder> naplataRacunaList);

	void provjeriLimitSubvencije(Kasa kasa, Racun racun, PayCard payCard);

	long saveNpCardRacun(Kasa kasa, Racun racun, List<NaplataDataHolder> naplataDataHolderlist);

	OrdermanCardReader getOrdermanCardReader();

	NfcReader getNfcReader();

	PaycardProvjeraProcessor getProvjeraPaycardaProcessor();

	void checkRacunContainsPrepaidStavkeException(Racun racun);
}
