/*
 * Manages three Hibernate entities of a kasa through HibernateTemplate HQL queries with positional
 * parameters. ScancodeAkcija links a scancode to an action code, OmanGrupaArtikla is an article
 * group with a scancode, and OmanGrupaArtikalaVeza links a group id to a price-list article id.
 * Saves of actions and single groups first pass isValidLink or isValidGrupa. Links are found and
 * deleted by their id pair rather than by entity identity. deleteAllOmanGrupeAndVezeByKasa removes
 * a kasa's links before its groups.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.OmanGrupaArtikalaVeza;
import hr.taltalix.pos.data.OmanGrupaArtikla;
import hr.taltalix.pos.data.OrdermanService;
import hr.taltalix.pos.data.ScancodeAkcija;
import hr.taltalix.pos.data.ScancodeTip;
import hr.taltalix.pos.data.ServiceException;

import java.util.Collection;
import java.util.List;

import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * @see OrdermanService
 *
 */
public class OrdermanServiceImpl extends HibernateDaoSupport implements OrdermanService {

    /**
     * There is no filter, so actions of every kasa are returned.
     */
    @SuppressWarnings("unchecked")
    public Collection<ScancodeAkcija> findAll() throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.ScancodeAkcija");
    }

    @SuppressWarnings("unchecked")
    public Collection<ScancodeAkcija> findByKasa(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // The kasa must not be null, because its id is read to bind the query.
        return hb.find("from hr.taltalix.pos.data.ScancodeAkcija as osa where osa.kasaId = ?", kasa.getId());
    }

    public void save(ScancodeAkcija scancodeAkcija) throws ServiceException {
        // A null action, or one without sifraAkcije, kasaId or scancode, fails with
        // ServiceException before Hibernate is called.
        if (!isValidLink(scancodeAkcija)) {
            throw new ServiceException("scancodeAkcija illegal: potrebni fieldovi su null.");
        }
        HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdate(scancodeAkcija);
    }

    public void saveAll(Collection<ScancodeAkcija> scancodeArtiklis) throws ServiceException {
        // Elements are saved one by one, so an invalid element stops the loop after the earlier
        // elements were already passed to saveOrUpdate.
        for (ScancodeAkcija scancodeAkcija : scancodeArtiklis) {
            save(scancodeAkcija);
        }
    }

    /* Deletes the entry matching kasa, scancode and sifra akcije; more than one match is an error. */
    @SuppressWarnings("unchecked")
    public void delete(ScancodeAkcija scancodeAkcija) throws ServiceException {
        if (scancodeAkcija == null) {
            throw new IllegalArgumentException("scancodeAkcija = null");
        }
        HibernateTemplate hb = getHibernateTemplate();
        // The match uses these three fields rather than the id, so the argument does not have to
        // be the persistent instance.
        List list = hb
            .find("from hr.taltalix.pos.data.ScancodeAkcija as osa where osa.kasaId = ? and   osa.scancode = ? and   osa.sifraAkcije = ?",
                new Object[]{scancodeAkcija.getKasaId(), scancodeAkcija.getScancode(), scancodeAkcija.getSifraAkcije()});
        // No match is not an error; the call simply does nothing.
        if (list.size() == 0) {
            return;
        } else if (list.size() == 1) {
            hb.delete(list.get(0));
            return;
        } else {
            throw new ServiceException("Multiple entries found for single instance!");
        }
    }

    public void deleteAll(Collection<ScancodeAkcija> scancodeArtiklis) throws ServiceException {
        // Unlike delete, which ignores a missing entry, an empty collection is reported as an
        // error.
        if (scancodeArtiklis.isEmpty()) {
            throw new ServiceException("Lista je prazna!");
        }
        for (ScancodeAkcija osa : scancodeArtiklis) {
            delete(osa);
        }
    }

    /**
     * Deletes all ScancodeAkcija of the given kasa.
     *
     */
    public void deleteAllScancodeAkcijaByKasa(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        hb.deleteAll(findByKasa(kasa));
        // Flushing makes Hibernate send the deletes before the method returns instead of at a
        // later session flush.
        hb.flush();
    }

    @SuppressWarnings("unchecked")
    public OmanGrupaArtikla findByKasaAndScancode(Kasa kasa, Integer scancode) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        List<OmanGrupaArtikla> list = hb
            .find("from hr.taltalix.pos.data.OmanGrupaArtikla as oga where oga.kasaId = ? and oga.scancode = ?", new Object[]{kasa.getId(), scancode});
        // Returns the first match or null; callers must check for null.
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public void save(OmanGrupaArtikla grupa) throws ServiceException {
        // A group must already have an id and a kasaId, so a new group without an id is rejected
        // here.
        if (!isValidGrupa(grupa)) {
            throw new ServiceException("Grupa artikala illegal: potrebni fieldovi su null.");
        }
        HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdate(grupa);
    }

    @SuppressWarnings("unchecked")
    public Collection<OmanGrupaArtikla> findByKasaOmanGrupe(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        List<OmanGrupaArtikla> list = hb.find("from hr.taltalix.pos.data.OmanGrupaArtikla as oga where oga.kasaId = ?", kasa.getId());
        return list;
    }

    @SuppressWarnings("unchecked")
    public ScancodeAkcija findByKasaOmanGrupaArtikla(Kasa kasa, OmanGrupaArtikla oga) throws ServiceException {
        ScancodeAkcija result = null;
        HibernateTemplate hb = getHibernateTemplate();
        // The action is found through the group's scancode within this kasa. The result is null
        // when there is none and the first match when there are several.
        List<ScancodeAkcija> temp = hb.find("from hr.taltalix.pos.data.ScancodeAkcija as sa where sa.scancode = ? and sa.kasaId = ?", new Object[]{
            oga.getScancode(), kasa.getId()});
        if (temp.size() > 0) {
            result = temp.get(0);
        }
        return result;
    }

    /**
     * Links are saved with no validation, unlike actions and groups.
     */
    public void save(OmanGrupaArtikalaVeza grupaArtikalVeza) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdate(grupaArtikalVeza);
    }

    @SuppressWarnings("unchecked")
    public Collection<Artikal> findArtikleByOmanGrupaArtikala(OmanGrupaArtikla grupa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // The select builds Artikal objects that hold only id, sifra and naziv through the
        // constructor expression.
        StringBuilder hql = new StringBuilder(" select new hr.taltalix.pos.data.Artikal( a.id, a.sifra, a.naziv ) ");
        hql.append(" from hr.taltalix.pos.data.Artikal a, hr.taltalix.pos.data.OmanGrupaArtikalaVeza v,hr.taltalix.pos.data.ArtikalCjenika ac  ");
        hql.append(" where v.grupaId = ? ");
        // Articles are joined to links through ArtikalCjenika: the link holds the price-list
        // entry's id, and that entry holds the article.
        hql.append(" and a.id = ac.artikal ");
        hql.append(" and ac.id = v.artikalCjenikaId ");
        // Results are sorted by the link's redosljed and then by name, so two links with redosljed
        // 1 named "Pivo" and "Cola" come out as Cola, Pivo.
        hql.append(" order by v.redosljed, a.naziv asc ");

        return getHibernateTemplate().find(hql.toString(), grupa.getId());
    }

    @SuppressWarnings("unchecked")
    public Collection<ScancodeAkcija> findScancodeByType(Kasa kasa, ScancodeTip tip) {
        HibernateTemplate hb = getHibernateTemplate();
        // The TIP property is compared with tip.toString(), so it is stored as text.
        List list = hb.find("from hr.taltalix.pos.data.ScancodeAkcija as osa where osa.kasaId = ? and osa.TIP = ?", new Object[]{kasa.getId(),
            tip.toString()});
        return list;
    }

    public void delete(OmanGrupaArtikla grupa) throws ServiceException {
        if (grupa == null) {
            throw new IllegalArgumentException("scancodeAkcija = null");
        }
        HibernateTemplate hb = getHibernateTemplate();
        // The given entity is deleted directly, with no lookup first.
        hb.delete(grupa);
    }

    /* (non-Javadoc)
     * @see hr.taltalix.pos.data.OrdermanService#delete(java.lang.Long, java.lang.Long)
     */
    @Override
    public void delete(Long artikalCjenikaId, Long grupaId) {
        if (artikalCjenikaId == null || grupaId == null) {
            throw new IllegalArgumentException("artikal ili grupa = null");
        }
        HibernateTemplate hb = getHibernateTemplate();
        List list = hb.find("from hr.taltalix.pos.data.OmanGrupaArtikalaVeza as osa where osa.artikalCjenikaId = ? and   osa.grupaId = ?",
            new Object[]{artikalCjenikaId, grupaId});
        // When no link matches nothing happens, and when several match only the first one returned
        // is deleted.
        if (list.size() == 0) {
            return;
        }
        hb.delete(list.get(0));
    }

    @SuppressWarnings("unchecked")
    public void deleteAllOmanGrupeByKasa(Kasa kasa) throws ServiceException {

        HibernateTemplate hb = getHibernateTemplate();
        // Only group rows are deleted here; their links are left in place.
        hb.deleteAll(hb.find("from  hr.taltalix.pos.data.OmanGrupaArtikla oga where oga.kasaId=? ", new Object[]{kasa.getId()}));

    }

    public void deleteAllOmanGrupeAndVezeByKasa(Kasa kasa) throws ServiceException {
        // Links are removed first, so no link is left holding the id of a deleted group.
        deleteAllVeze(kasa);
        deleteAllOmanGrupeByKasa(kasa);
    }

    private void deleteAllVeze(Kasa kasa) {
        // Each group of the kasa is handled separately, and each call flushes its own deletes.
        for (OmanGrupaArtikla grupa : findByKasaOmanGrupe(kasa)) {
            deleteAllGartVezeByGrupa(grupa);
        }
    }

    @SuppressWarnings("unchecked")
    public Collection<OmanGrupaArtikalaVeza> findByGrupaOmanGartVeza(OmanGrupaArtikla grupa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.OmanGrupaArtikalaVeza as ogaVez where ogaVez.grupaId = ? ", grupa.getId());
    }

    @SuppressWarnings("unchecked")
    public void saveAllOmanGrupaArtVeza(Collection<OmanGrupaArtikalaVeza> newOgaVeze) {
        HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdateAll(newOgaVeze);
    }

    @SuppressWarnings("unchecked")
    public void saveAllOmanGrupeArtikala(Collection<OmanGrupaArtikla> omanGrupe) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdateAll(omanGrupe);
    }

    @SuppressWarnings("unchecked")
    public void deleteAllGartVezeByGrupa(OmanGrupaArtikla omanGrupa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        List list = hb.find("from hr.taltalix.pos.data.OmanGrupaArtikalaVeza as v where v.grupaId = ? ", omanGrupa.getId());
        // Each link is deleted as its own entity, and the flush then sends the deletes at once.
        for (Object item : list) {
            hb.delete(item);
        }
        hb.flush();
    }

    @Override
    public boolean checkIfGrupaArtikliVezaExists(Long grupaId, Long artikalCjenikId) {
        HibernateTemplate hb = getHibernateTemplate();
        List list = hb.find("from hr.taltalix.pos.data.OmanGrupaArtikalaVeza as v where v.grupaId = ? and v.artikalCjenikaId = ? ", new Object[]{
            grupaId, artikalCjenikId});
        // Any match at all, even more than one, counts as existing.
        if (list.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public OmanGrupaArtikalaVeza findOmanGrupaArtikalaVeza(Long omanGrupaId, Long artikalCjenikaId) {
        HibernateTemplate hb = getHibernateTemplate();
        List list = hb.find("from hr.taltalix.pos.data.OmanGrupaArtikalaVeza as v where v.grupaId = ? and v.artikalCjenikaId = ? ", new Object[]{
            omanGrupaId, artikalCjenikaId});
        if (list.size() == 0) {
            return null;
        }
        // Returns the first link with this group and price-list article, or null when there is
        // none.
        return (OmanGrupaArtikalaVeza) list.get(0);
    }

    @Override
    public boolean checkIfGrupaArtikliVezaExists(OmanGrupaArtikalaVeza grupaArtikalVeza) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // Same check as the id-based overload, with both ids taken from the given link.
        List list = hb
            .find("from hr.taltalix.pos.data.OmanGrupaArtikalaVeza as v where v.grupaId = ? and v.artikalCjenikaId = ? ", new Object[]{
                grupaArtikalVeza.getGrupaId(), grupaArtikalVeza.getArtikalCjenikaId()});
        if (list.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isValidLink(ScancodeAkcija scancodeAkcija) {
        // All three fields are required because delete looks entries up by exactly kasaId,
        // scancode and sifraAkcije.
        return scancodeAkcija != null && scancodeAkcija.getSifraAkcije() != null && scancodeAkcija.getKasaId() != null
            && scancodeAkcija.getScancode() != null;
    }

    public boolean isValidGrupa(OmanGrupaArtikla grupaArtikla) {
        // Returns false for a null group or one without an id or kasaId.
        return grupaArtikla != null && grupaArtikla.getId() != null && grupaArtikla.getKasaId() != null;
    }

}
