package hr.taltalix.paycardplugin.model;

import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.data.PayCard;

import java.math.BigDecimal;

/**
 * Paycard operations for the till. PINs are passed as char[], never as String.
 */
public interface PaycardService {

	PayCard findPayCard(Kasa kasa, String kartica, char[] pin, BigDecimal orderAmount);

	boolean isPotrebanPin(Kasa kasa, Long konobarId, String kartica);

	boolean isPinIspravan(Kasa kasa, Long konobarId, String kartica, char[] pin);

	/**
	 * Saves the payment against the card and returns the resulting payment details.
	 */
	DetaljNaplate[] saveNaplataRacuna(NaplataRacuna naplataRacuna, Long konobarId, String kartica, char[] pin);

	void stornoRacun(Racun racun, String naziv, Long konobarId);

	/**
	 * Books a prepaid bill (its prepaid stavka) on the card; returns PKA_KAR_RN_ID and the card's
	 * organisational unit / accommodation object as payment details.
	 */
	DetaljNaplate[] saveRacunPrepaid(Racun racun, Long idKartice, String cvor, char[] pin, Stavka stavka, Long cjenikGasId);

	/**
	 * Books a bill paid by an NP card; returns PKA_KAR_NP_RN_ID and the card's organisational
	 * unit / accommodation object as payment details.
	 */
	DetaljNaplate[] saveRacunNPCard(Racun racun, Long idKartice, String cvor, char[] pin, Long cjenikGasId);

	DetaljNaplate[] stornoRacunPrepaid(Racun storno, String brojKartice, Long organizacijskaJedinicaId, Stavka stavka, Integer oznaka, Long cjenikGasId);

	DetaljNaplate[] stornoRacunNPCard(Racun storno, String brojKartice, Long organizacijskaJedinicaId, Long cjenikGasId);

	void ponistiGantnerNarukvicu(Kasa kasa, String transactionId);
}
