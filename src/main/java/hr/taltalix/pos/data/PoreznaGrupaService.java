package hr.taltalix.pos.data;

import java.util.Collection;
import java.util.List;

/**
 * Tax groups of a kasa, looked up by id, sifra or gas id.
 */
public interface PoreznaGrupaService extends BasicKasaDependentService<PoreznaGrupa> {

    Collection<PoreznaGrupa> findAll() throws ServiceException;

    PoreznaGrupa findById(Long id) throws ServiceException;

    List<PoreznaGrupa> findByKasa(Kasa kasa) throws ServiceException;

    List<PoreznaGrupa> findByKasa(Kasa kasa, boolean aktivno) throws ServiceException;

    PoreznaGrupa findByKasaSifra(Kasa kasa, String sifra) throws ServiceException;

    PoreznaGrupa findByGasId(Kasa kasa, Long gasId) throws ServiceException;

    /**
     * The placeholder tax group of the kasa.
     */
    PoreznaGrupa findDummy(Kasa kasa) throws ServiceException;
}
