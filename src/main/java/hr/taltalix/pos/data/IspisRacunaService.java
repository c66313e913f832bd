package hr.taltalix.pos.data;

/**
 * Zapis ispisa racuna (vrsta ispisa, parametri pisaca, slika ispisa).
 */
public interface IspisRacunaService {

	void save(IspisRacuna ispisRacuna) throws ServiceException;
}
