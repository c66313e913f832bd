package hr.taltalix.pos.data;

import java.util.List;

/**
 * Details (name/value pairs, such as room or guest data) stored with a bill payment.
 */
public interface DetaljNaplateService {

    List<DetaljNaplate> findByNaplataRacuna(NaplataRacuna naplataRacuna) throws ServiceException;

    /**
     * Details of the payment identified by the bill's year and order number and the codes of its
     * price list and payment type.
     */
    List<DetaljNaplate> findByNaplataRacuna(Integer godina, Integer redniBrojNarudzbe, String cjenikSifra,
            String vrstaNaplateSifra) throws ServiceException;

    void deleteByNaplataRacuna(NaplataRacuna naplataRacuna) throws ServiceException;
}
