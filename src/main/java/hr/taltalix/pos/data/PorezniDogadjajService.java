package hr.taltalix.pos.data;

import java.util.List;

/**
 * Tax events of a kasa, looked up by id, sifra or gas id.
 */
public interface PorezniDogadjajService extends BasicKasaDependentService<PorezniDogadjaj> {

    PorezniDogadjaj findById(Long id) throws ServiceException;

    List<PorezniDogadjaj> findByKasa(Kasa kasa) throws ServiceException;

    List<PorezniDogadjaj> findByKasa(Kasa kasa, boolean aktivno) throws ServiceException;

    PorezniDogadjaj findByKasaAndSifra(Kasa kasa, String sifra) throws ServiceException;

    PorezniDogadjaj findByGasId(Kasa kasa, Long gasId) throws ServiceException;

    boolean findAktivno(Long porezniDogadjajId) throws ServiceException;
}
