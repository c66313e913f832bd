package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.GasRacunJIR;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.model.MishTypedDataService;
import hr.taltalix.posgas.model.data.GasRacun;

import java.util.Collection;
import java.util.Date;

/**
 * Write side of the register data; every operation declares ServiceException.
 */
public interface PraPosGasUpdateService extends MishTypedDataService {

	/**
	 * Receives GasRacun objects with no Kasa argument, unlike prijepisJIR and delete, which are
	 * scoped by a Kasa.
	 */
	void save(Collection<GasRacun> daoList) throws ServiceException;

	/**
	 * Prijepis JIR-ova na racune predane kase.
	 *
	 * @param kasa - kasa cijim se racunima prepisuju JIR-ovi
	 * @param daoJirList - lista JIR-ova za prijepis
	 * @throws ServiceException
	 */
	void prijepisJIR(Kasa kasa, Collection<GasRacunJIR> daoJirList) throws ServiceException;

	/**
	 * Brisanje svih zapisa racuna i stavki racuna za predani datum od peinjvi do kraja dana
	 *
	 * @param kasa {@link Kasa}
	 * @param datum {@link Date} datum racunanja, ako postoji
	 * @throws ServiceException
	 */
	void delete(Kasa kasa, Date datum) throws ServiceException;

	/**
	 * Punjenje n0 u live-u za restoranski dio gdje se salje od apl0
	 * */
	void insertGasRacun(Collection<GasRacun> desilObjects) throws ServiceException;

}
