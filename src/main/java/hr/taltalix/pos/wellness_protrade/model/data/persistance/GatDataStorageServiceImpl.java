/*
 * Stores item counts on a card through GatWriterClient, which keeps two text stores reached by its
 * plain and Trosak methods. Each save checks that the card is active, reads the current text and
 * appends the new records through the encoder. Each find makes the same check, decodes the text
 * and narrows the quantities to Integer. The writable and readable checks both come down to the
 * same isCardActive call.
 */
package hr.taltalix.pos.wellness_protrade.model.data.persistance;

import hr.taltalix.common.model.event.PluginException;
import hr.taltalix.pos.communication.CommunicationException;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.wellness_protrade.communication.GatException;
import hr.taltalix.pos.wellness_protrade.communication.GatWriterClient;
import hr.taltalix.pos.wellness_protrade.model.ArtikalDecoder;
import hr.taltalix.pos.wellness_protrade.model.ArtikalEncoder;
import hr.taltalix.pos.wellness_protrade.model.DataStorageStavkaDecoder;
import hr.taltalix.pos.wellness_protrade.model.DataStorageStavkaEncoder;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class GatDataStorageServiceImpl implements DataStorageService {

	private GatWriterClient gatWriterClient;

	private ArtikalEncoder stavkaEncoder;
	private ArtikalDecoder stavkaDecoder;

	/**
	 * The encoder and decoder are fixed here; only the client is supplied by the caller.
	 */
	public GatDataStorageServiceImpl(GatWriterClient gatWriterClient) {
		this.gatWriterClient = gatWriterClient;
		this.stavkaEncoder = new DataStorageStavkaEncoder();
		this.stavkaDecoder = new DataStorageStavkaDecoder();
	}

	@Override
	public boolean isCardWritable(String cardId) throws CommunicationException, GatException {
		return gatWriterClient.isCardActive(cardId);
	}

	@Override
	public boolean isCardReadable(String cardId) throws CommunicationException, GatException {
		return gatWriterClient.isCardActive(cardId);
	}

	@Override
	public void saveArtikli(String cardId, Map<Artikal, Integer> artikli) throws CommunicationException, GatException {
		if (!isCardWritable(cardId)) {
			throw new PluginException("Narukvica nije aktivna!");
		}
		String artikliData = gatWriterClient.getArtikliFromStorage(cardId);
		gatWriterClient.writeArtikliToStorage(cardId, stavkaEncoder.encode(artikliData, artikli));
	}

	@Override
	public void saveArtikliTrosak(String cardId, Map<Artikal, Integer> artikli) throws CommunicationException, GatException {
		if (!isCardWritable(cardId)) {
			throw new PluginException("Narukvica nije aktivna!");
		}
		String artikliData = gatWriterClient.getArtikliFromStorageTrosak(cardId);
		gatWriterClient.writeArtikliToStorageTrosak(cardId, stavkaEncoder.encode(artikliData, artikli));
	}

	/**
	 * Overwrites the Trosak store with only the given items and skips the read. It is not part of
	 * DataStorageService, so callers need this concrete type to use it.
	 */
	public void saveArtikliTrosakClearPrevious(String cardId, Map<Artikal, Integer> artikli) throws CommunicationException, GatException {
		if (!isCardWritable(cardId)) {
			throw new PluginException("Narukvica nije aktivna!");
		}
		String artikliData = "";
		gatWriterClient.writeArtikliToStorageTrosak(cardId, stavkaEncoder.encode(artikliData, artikli));
	}

	@Override
	public Map<String, Integer> findArikliMap(String cardId) throws CommunicationException, GatException {
		if (!isCardReadable(cardId)) {
			throw new PluginException("Nije moguće čitati podatke sa narukvice!");
		}
		Map<String, Integer> map = new HashMap<String, Integer>();
		String artikliData = gatWriterClient.getArtikliFromStorage(cardId);
		Map<String, BigDecimal> excees = stavkaDecoder.parse(artikliData);
		for (String stavka : excees.keySet()) {
			map.put(stavka, excees.get(stavka).intValue());
		}
		return map;
	}

	@Override
	public Map<String, Integer> findArikliMapTrosak(String cardId) throws CommunicationException, GatException {
		if (!isCardReadable(cardId)) {
			throw new PluginException("Nije moguće čitati podatke sa narukvice!");
		}
		Map<String, Integer> map = new HashMap<String, Integer>();
		String artikliData = gatWriterClient.getArtikliFromStorageTrosak(cardId);
		Map<String, BigDecimal> troskovi = stavkaDecoder.parse(artikliData);
		for (String stavka : troskovi.keySet()) {
			map.put(stavka, troskovi.get(stavka).intValue());
		}
		return map;
	}

}
