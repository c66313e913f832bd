/*
 * Offline implementation of the gastro receipt update service; its two getters report which
 * connection types and record types it applies to.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.pos.data.GasRacunJIR;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.plugins.model.RecType;
import hr.taltalix.posgas.model.data.GasRacun;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

public class GastroUpdaterOfflineImpl extends AbstractOracleService implements
		PraPosGasUpdateService {

	@Override
	public void save(Collection<GasRacun> gasRacuni) throws ServiceException {
	}

	@Override
	public void prijepisJIR(Kasa kasa, Collection<GasRacunJIR> racuni)
			throws ServiceException {
	}

	@Override
	public void delete(Kasa kasa, Date datum) throws ServiceException {
	}

	@Override
	public void insertGasRacun(Collection<GasRacun> gasRacuni)
			throws ServiceException {
	}

	@Override
	public Collection<ConnectionType> getConnectionType() {
		// Returns a fixed-size list naming FILE and UNDEFINED, so callers can't add or remove
		// entries, though elements could still be replaced.
		return Arrays
				.asList(ConnectionType.FILE, ConnectionType.UNDEFINED);
	}

	@Override
	public Collection<RecType> getRecType() {
		// A one-element list, so MISH_REC is the only record type this implementation reports.
		return Arrays.asList(RecType.MISH_REC);
	}

}
