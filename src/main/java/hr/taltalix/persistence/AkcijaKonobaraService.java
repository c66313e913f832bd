package hr.taltalix.persistence;

import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.AkcijaKonobara;
import hr.taltalix.pos.data.Konobar;

import java.util.Collection;
import java.util.List;

/**
 * Prava konobara na akcije kase (sifre akcija kao "STORNO_RACUNA", "NAPLATA"...), bean
 * "akcijaKonobaraService".
 */
public interface AkcijaKonobaraService {

	/**
	 * Smije li konobar izvesti akciju zadane sifre.
	 */
	boolean findCanDo(Konobar konobar, String sifraAkcije);

	boolean findCanDo(Long konobarId, String sifraAkcije);

	boolean findCanDo(Konobar konobar, AkcijaKase akcija);

	List<AkcijaKonobara> findByKorisnik(Konobar konobar);

	void saveAll(Collection<AkcijaKonobara> akcije);

	void deleteAll(Collection<AkcijaKonobara> akcije);
}
