package hr.taltalix.pos.data;

import java.util.List;

/**
 * Which tax supplies (PoreznaIsporuka) a tax event (PorezniDogadjaj) switches between, per kasa.
 */
public interface PoreznaIsporukaDogadjajaService extends BasicService<PoreznaIsporukaDogadjaja> {

    List<PoreznaIsporukaDogadjaja> findByKasa(Kasa kasa) throws ServiceException;

    List<PoreznaIsporukaDogadjaja> findByKasa(Kasa kasa, boolean aktivno) throws ServiceException;

    PoreznaIsporukaDogadjaja findByDogadjajAndPocetnaIsporuka(PorezniDogadjaj porezniDogadjaj, Long pocetnaIsporukaId)
            throws ServiceException;
}
