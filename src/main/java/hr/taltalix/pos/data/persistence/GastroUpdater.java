package hr.taltalix.pos.data.persistence;

import hr.taltalix.multitenant.MishSynchronizeService;
import hr.taltalix.pos.data.GasRacunJIR;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.posgas.model.data.GasRacun;

import java.util.Collection;
import java.util.Date;

/**
 * Transfers POS receipts and their JIR values into the GAS database and removes them by kasa and
 * date; synchronisation methods come from MishSynchronizeService.
 */
public interface GastroUpdater extends MishSynchronizeService {
	
	/**
	 * Prenosi račune u GAS bazu.
	 *
	 * @param racuni
	 *            račune koji će se prenijeti u GAS aplikaciju.
	 * @throws ServiceException
	 *             ako dođe do pogreške
	 */
	void save(Kasa kasa, Collection<Racun> racuni) throws ServiceException;

	/**
	 * Prenosi račune u GAS bazu.
	 * @param gasRacuni
	 * @throws ServiceException
	 */
	void save(Collection<GasRacun> gasRacuni) throws ServiceException;

	/**
	 * Prenosi JIR račune u GAS bazu.
	 * @param gasRacunJIRi
	 * @throws ServiceException
	 */
	void prijepisJIR(Kasa kasa, Collection<GasRacunJIR> gasRacunJIRi) throws ServiceException;

	/**
	 * Briše račune sa zadanog datuma za zadanu kasu.
	 *
	 * @param kasa
	 *            kasa sa koje se brišu računi.
	 * @param datum
	 *            datum za koji želimo da se izbrišu računi.
	 */
	void delete(Kasa kasa, Date datum) throws ServiceException;

	long onlinePrijepisRacuna(Kasa kasa, Racun racun) throws ServiceException;

	/**
	 * Takes receipts already in GAS form, like save(Collection<GasRacun>).
	 */
	void insertGasRacun(Collection<GasRacun> racuni) throws ServiceException;
}
