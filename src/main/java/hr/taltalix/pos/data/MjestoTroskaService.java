/*
 * Declares lookups, saves and deletes of MjestoTroska records, most of them scoped to a Kasa. Some
 * methods report failure with Spring's DataAccessException and others with ServiceException, so
 * callers that mix them must handle both.
 */
package hr.taltalix.pos.data;

import java.util.Collection;
import java.util.List;
import org.springframework.dao.DataAccessException;

/**
 * Access to the cost centres (mjesta troška) of a kasa: kitchen, bar and the like, where orders are printed.
 */
public interface MjestoTroskaService extends BasicKasaDependentService<MjestoTroska> {

	/**
	 * Raw Collection: no element type is declared, so callers have to cast each element.
	 */
	Collection findAll() throws DataAccessException;

	Collection<MjestoTroska> findAktivniByKasa(Kasa kasa) throws ServiceException;

	List<MjestoTroska> findFromStavke(Collection<Stavka> stavke) throws ServiceException;

	boolean findContainsStavka(MjestoTroska mjestoTroska, Stavka stavka) throws ServiceException;

	MjestoTroska findById(Long id) throws ServiceException;

	List<MjestoTroska> findByKasa(Kasa kasa) throws DataAccessException;

	List<MjestoTroska> findByKasa(Kasa kasa, boolean aktivno) throws ServiceException;

	MjestoTroska findByKasaSifra(Kasa kasa, String sifra) throws DataAccessException;

	boolean isIspisNarudzbe(Kasa kasa, String mjestoTroskaSifra) throws ServiceException;

	/**
	 * gasId is the same value a MjestoTroska exposes through getGasId.
	 */
	MjestoTroska findByGasId(Kasa kasa, Long gasId) throws ServiceException;

	void save(MjestoTroska mjestoTroska) throws DataAccessException;

	void delete(MjestoTroska mjestoTroska) throws ServiceException;
}
