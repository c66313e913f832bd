/*
 * Card storage contract that checks whether a card can be read or written. It saves item counts
 * into two separate stores, the plain one and the Trosak one, and reads each store back as counts
 * per string key.
 */
package hr.taltalix.pos.wellness_protrade.model.data.persistance;

import hr.taltalix.pos.communication.CommunicationException;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.wellness_protrade.communication.GatException;

import java.util.Map;

public interface DataStorageService {

	boolean isCardWritable(String cardId) throws CommunicationException, GatException;
	boolean isCardReadable(String cardId) throws CommunicationException, GatException;

	void saveArtikli(String cardId, Map<Artikal, Integer> artikliExcess) throws CommunicationException, GatException;
	void saveArtikliTrosak(String cardId, Map<Artikal, Integer> artikliTrosak) throws CommunicationException, GatException;

	/**
	 * Keys are strings rather than Artikal because the stored text keeps only each item's key.
	 */
	Map<String, Integer> findArikliMap(String cardId) throws CommunicationException, GatException;
	Map<String, Integer> findArikliMapTrosak(String cardId) throws CommunicationException, GatException;

}
