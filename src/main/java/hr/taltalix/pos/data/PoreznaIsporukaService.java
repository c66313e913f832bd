package hr.taltalix.pos.data;

import java.math.BigDecimal;
import java.util.List;

/**
 * Access to the tax supply types (porezne isporuke) of a kasa and their rates.
 */
public interface PoreznaIsporukaService extends BasicKasaDependentService<PoreznaIsporuka> {

	PoreznaIsporuka findById(Long id) throws ServiceException;

	List<PoreznaIsporuka> findByKasa(Kasa kasa) throws ServiceException;

	List<PoreznaIsporuka> findByKasa(Kasa kasa, boolean aktivno) throws ServiceException;

	PoreznaIsporuka findByKasaAndSifra(Kasa kasa, String sifra) throws ServiceException;

	PoreznaIsporuka findByGasId(Kasa kasa, long gasId) throws ServiceException;

	BigDecimal findStopa(Long poreznaIsporukaId) throws ServiceException;
}
