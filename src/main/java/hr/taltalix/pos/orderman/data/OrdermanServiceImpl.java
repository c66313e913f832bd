/*
 * Implements the service on Spring's HibernateTemplate with HQL queries that take positional ?
 * parameters, so a session factory must be set on the DAO support before any call. Scan-code
 * actions are validated before saveOrUpdate, and bulk deletes first load the matching entities and
 * then delete them. Deleting groups by Kasa runs in two passes: links are removed through each
 * group of the Kasa, then the groups themselves.
 */
package hr.taltalix.pos.orderman.data;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.OmanGrupaArtikalaVeza;
import hr.taltalix.pos.data.OmanGrupaArtikla;
import hr.taltalix.pos.data.ScancodeAkcija;
import hr.taltalix.pos.data.ServiceException;

import java.util.Collection;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class OrdermanServiceImpl extends HibernateDaoSupport implements OrdermanService {

    public Collection<ScancodeAkcija> findAll() throws DataAccessException {
        List result = getHibernateTemplate().find("from hr.taltalix.pos.data.ScancodeAkcija");
        // Gives null, not an empty collection, when no action exists, so callers must check for
        // null.
        return result.isEmpty() ? null : result;
    }


    public Collection<ScancodeAkcija> findByKasa(Kasa kasa) throws DataAccessException {
        // Matches on the Kasa id, so kasa must be non-null; an empty list comes back when nothing
        // matches.
        return getHibernateTemplate().find("from hr.taltalix.pos.data.ScancodeAkcija osa where osa.kasaId = ?", kasa.getId());
    }


    public Collection<OmanGrupaArtikla> findOmanGrupeByKasa(Kasa kas) throws DataAccessException {
        return getHibernateTemplate().find("from hr.taltalix.pos.data.OmanGrupaArtikla osa where osa.kasaId = ?", kas.getId());
    }


    public void save(ScancodeAkcija ordermanScancodeAkcija) throws DataAccessException {
        // Actions failing isValidLink are rejected with IllegalStateException before the session
        // is touched; saveOrUpdate then inserts a new entity or updates a persistent one.
        if (!isValidLink(ordermanScancodeAkcija)) {
            throw new IllegalStateException("ScancodeAkcija illegal: potrebni fieldovi su null.");
        }
        getHibernateTemplate().saveOrUpdate(ordermanScancodeAkcija);
    }

    public void saveAll(Collection<ScancodeAkcija> scancodeAkcije) throws DataAccessException {
        // Saves one by one, so an invalid action stops the loop after the earlier ones were
        // already passed to saveOrUpdate.
        for(ScancodeAkcija akcija: scancodeAkcije){
            save(akcija);
        }
    }


    public boolean isValidLink(ScancodeAkcija osa) {
        if (osa == null || osa.getSifraAkcije() == null || osa.getKasaId() == null) {
            return false;
        }
        return true;
    }


    public void deleteAll(Kasa k) {
        getHibernateTemplate().deleteAll(findByKasa(k));
    }


    public void deleteAllOmanGrupe(Kasa kas) {
        getHibernateTemplate().deleteAll(findOmanGrupeByKasa(kas));
    }

    public Collection<OmanGrupaArtikalaVeza> findByGrupaOmanGrupaArtikalaVeza(Long grupaId) throws ServiceException {
        // Returns the links of one group, sorted ascending by redosljed.
        return getHibernateTemplate().find("from hr.taltalix.pos.data.OmanGrupaArtikalaVeza as ogaVez " +
                                           "where ogaVez.grupaId = ? order by ogaVez.redosljed asc",
                                           new Object[]{grupaId});
    }
    
    public void save(OmanGrupaArtikla omanGrupaArtikla) throws ServiceException {
        getHibernateTemplate().saveOrUpdate(omanGrupaArtikla);
    }


    public void deleteAllOmanGrupeAndVezeByKasa(Kasa kas) throws ServiceException {

        // Links must go first: deleteAllVeze reaches them only through the groups of the Kasa, so
        // once the groups were deleted their links could no longer be found.
        deleteAllVeze(kas);

        deleteAllOmanGrupe(kas);
    }


    public void deleteAllGartVezeByGrupa(OmanGrupaArtikla og) throws ServiceException {

        HibernateTemplate ht = getHibernateTemplate();
        Collection veze = ht.find("from hr.taltalix.pos.data.OmanGrupaArtikalaVeza as v " +
                                  "where v.grupaId = ? ",
                                  new Object[]{og.getId()});

        for(Object vez: veze){
            ht.delete(vez);
        }
    }


    public Collection<OmanGrupaArtikla> findByKasaOmanGrupe(Kasa kas) throws ServiceException {
        return (Collection<OmanGrupaArtikla>)getHibernateTemplate().find("from hr.taltalix.pos.data.OmanGrupaArtikla as oga " +
                                       "where oga.kasaId = ?",
                                       kas.getId());
    }

    private void deleteAllVeze(Kasa kas) {
        for(OmanGrupaArtikla grupa: findByKasaOmanGrupe((kas))){
            deleteAllGartVezeByGrupa(grupa);
        }
    }

}
