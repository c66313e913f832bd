package hr.taltalix.pos.model;

import hr.taltalix.multitenant.MishSynchronizeService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.RecRacun;

import java.sql.SQLException;
import java.util.List;

/**
 * Extends MishSynchronizeService, so every export implementation is also a synchronization
 * service.
 */
public interface RecExportService extends MishSynchronizeService {

	long insertRacun(final Kasa kasa, final Racun racun, final List<NaplataDataHolder> naplataDataHolders)
			throws ServiceException;

	/**
	 * This overload can also raise SQLException and IllegalAccessException, so callers must handle
	 * more than ServiceException.
	 */
	long insertRacun(RecRacun recRacun) throws ServiceException, SQLException, IllegalAccessException;

	boolean racunExists(Long idRestorana, Kasa kasa, Racun racun) throws ServiceException;

	String getVrstaPoreznihPlacanjaNazivForVPId(VrstaNaplate vrstaNaplate) throws ServiceException;

	boolean postojiRacun(Long gasId, Long brojRacuna) throws ServiceException;
}
