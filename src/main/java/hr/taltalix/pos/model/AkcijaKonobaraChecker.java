package hr.taltalix.pos.model;

import hr.taltalix.persistence.AkcijaKonobaraService;
import hr.taltalix.pos.data.Konobar;

import java.util.HashMap;
import java.util.Map;

/**
 * Prava prijavljenog konobara na akcije kase. Odgovor za svaku akciju se pita servis samo prvi
 * put i pamti dok je konobar prijavljen (RacuniController ga stvara pri prijavi).
 */
public class AkcijaKonobaraChecker {

	private final AkcijaKonobaraService akcijaKonobaraService;
	private final Konobar konobar;
	private final Map<String, Boolean> odgovori = new HashMap<String, Boolean>();

	public AkcijaKonobaraChecker(AkcijaKonobaraService akcijaKonobaraService, Konobar konobar) {
		this.akcijaKonobaraService = akcijaKonobaraService;
		this.konobar = konobar;
	}

	public synchronized boolean findCanDo(String akcija) {
		Boolean moze = odgovori.get(akcija);
		if (null == moze) {
			moze = akcijaKonobaraService.findCanDo(konobar, akcija);
			odgovori.put(akcija, moze);
		}
		return moze;
	}
}
