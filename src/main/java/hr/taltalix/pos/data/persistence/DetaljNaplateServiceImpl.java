/*
 * Loads and deletes the payment details of one bill payment through the inherited
 * HibernateTemplate. Details are found either by the payment's id, or by joining payment, bill and
 * price-list payment type on year, order number and two codes. Both queries return details in id
 * order, and deletion reuses the id query.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljNaplateService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.ServiceException;

import java.util.List;

import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Payment details (DetaljNaplate) of one payment (NaplataRacuna), found by the payment itself or by
 * the order it pays: year and order number of the bill, price list and payment type codes.
 */
public class DetaljNaplateServiceImpl extends AbstractService<DetaljNaplate> implements DetaljNaplateService {

    private static final String SELECT_BY_NAPLATA_SQL = "from hr.taltalix.pos.data.DetaljNaplate dn"
            + " where dn.naplataRacuna.id = ? order by dn.id";

    /**
     * Joins four entities in the where clause, so a detail is returned only when its payment, that
     * payment's bill and its price-list payment type all match.
     */
    private static final String SELECT_BY_NARUDZBA_SQL = "select dn from hr.taltalix.pos.data.DetaljNaplate dn,"
            + " hr.taltalix.pos.data.NaplataRacuna nr, hr.taltalix.pos.data.Racun r,"
            + " hr.taltalix.pos.data.CjenikVrstaNaplate cvn"
            + " where dn.naplataRacuna.id = nr.id and nr.racunId = r.id and nr.cjenikVrstaNaplateId = cvn.id"
            + " and r.godina = ? and r.redniBrojNarudzbe = ? and cvn.cjenik.sifra = ? and cvn.vrstaNaplate.sifra = ?"
            + " order by dn.id";

    @SuppressWarnings("unchecked")
    @Override
    public List<DetaljNaplate> findByNaplataRacuna(NaplataRacuna naplataRacuna) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        return hb.find(SELECT_BY_NAPLATA_SQL, naplataRacuna.getId());
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DetaljNaplate> findByNaplataRacuna(Integer godina, Integer redniBrojNarudzbe, String cjenikSifra,
            String vrstaNaplateSifra) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // The four values bind to the placeholders in order: year, order number, price list code,
        // payment type code.
        return hb.find(SELECT_BY_NARUDZBA_SQL, new Object[] {godina, redniBrojNarudzbe, cjenikSifra, vrstaNaplateSifra });
    }

    @Override
    public void deleteByNaplataRacuna(NaplataRacuna naplataRacuna) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        List<DetaljNaplate> detalji = findByNaplataRacuna(naplataRacuna);
        for (DetaljNaplate detalj : detalji) {
            // Each found detail is also taken out of the payment's own collection, so the object
            // passed in no longer lists rows that deleteAll removes.
            naplataRacuna.getDetalji().remove(detalj);
        }
        hb.deleteAll(detalji);
    }
}
