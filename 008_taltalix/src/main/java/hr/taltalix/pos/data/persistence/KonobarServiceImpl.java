/*
 * Stores and queries waiter records (Konobar) through Spring's HibernateTemplate, along with their
 * links to permitted price lists (CjenikKonobara) and cash-register actions (AkcijaKonobara). Most
 * lookups are scoped by a register id (kasaId). Password lookups compare a supplied hash with the
 * lozinka or omanLozinka column and only return rows with aktivno = true. Several queries build
 * HQL text dynamically, appending one clause or placeholder per input element and then trimming
 * the trailing comma. Permitted actions are resolved by mapping stored action codes to beans in
 * the Spring context, so setApplicationContext must run before findDozvoljeneAkcije is used.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.AkcijaKonobara;
import hr.taltalix.pos.data.BaseCjenik;
import hr.taltalix.pos.data.BaseKonobar;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikKonobara;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.ServiceException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * The HibernateTemplate comes from AbstractService through getHibernateTemplate(), and every
 * method fetches it per call; the class holds no entity state of its own beyond the injected
 * context.
 */
public class KonobarServiceImpl extends AbstractService<Konobar> implements KonobarService, ApplicationContextAware {

    /**
     * Used only by findByKasaSifra(Kasa, String), to warn when a waiter code is not unique within
     * a register.
     */
    private static final Log LOG = LogFactory.getLog(KonobarServiceImpl.class);

    /**
     * Injected by Spring through setApplicationContext and read only by findDozvoljeneAkcije,
     * which looks up action beans by name; it must be set before that method is called.
     */
    private ApplicationContext applicationContext;

    public Collection<Konobar> findAll() throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        Collection<Konobar> list = hb.find("from hr.taltalix.pos.data.Konobar");
        return list;
    }

    public Konobar findById(Long id) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // Returns null rather than throwing when no row has this id; rows after the first are
        // ignored.
        List<Konobar> list = hb.find("from hr.taltalix.pos.data.Konobar o where o.id = ?", id);
        return list.isEmpty() ? null : (Konobar)list.get(0);
    }

    /* (non-Javadoc)
    * @see hr.taltalix.pos.data.KonobarService#findByKasa(hr.taltalix.pos.data.Kasa)
    */
    @SuppressWarnings("unchecked")
    public List<Konobar> findByKasa(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // Filters only by the register's id, whatever the aktivno flag; kasa must be non-null
        // because its id is read before the query runs.
        return hb.find("select konobar from hr.taltalix.pos.data.Konobar as konobar where konobar.kasaId = ?", kasa.getId());
    }

    @SuppressWarnings("unchecked")
    public List<Konobar> findByKasa(Kasa kasa, boolean aktivno) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // The flag passes through the base class's convertBoolean before binding, whereas
        // findByKasaAktivni writes true directly into the HQL.
        return hb.find("select konobar from hr.taltalix.pos.data.Konobar as konobar where konobar.kasaId = ? and konobar.aktivno = ?", new Object[]{kasa.getId(), convertBoolean(aktivno)});
    }

    /* (non-Javadoc)
    * @see hr.taltalix.pos.data.KonobarService#findByKasaAktivni(hr.taltalix.pos.data.Kasa)
    */
    @SuppressWarnings("unchecked")
    public Collection<Konobar> findByKasaAktivni(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        return hb.find("select konobar from hr.taltalix.pos.data.Konobar as konobar where konobar.kasaId = ? and konobar.aktivno = true", kasa.getId());
    }

    /* (non-Javadoc)
    * @see hr.taltalix.pos.data.KonobarService#findByKasaSifra(hr.taltalix.pos.data.Kasa, java.lang.String)
    */
    public Konobar findByKasaSifra(Kasa kasa, String sifra) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        List<Konobar> list = hb.find("from hr.taltalix.pos.data.Konobar k where k.kasaId = ? and k.sifra = ?", new Object[]{kasa.getId(), sifra});
        long size = list.size();

        // A waiter code is expected to be unique per register. When several rows match, the first
        // row returned by the query is used and a warning is logged, so callers never get an
        // exception for the ambiguity.
        if (size == 1) {
            return (Konobar)list.get(0);
        } else if (size == 0) {
            return null;
        } else {
            LOG.warn("Pronadjeno više konobara za šifru " + sifra + " vracena prva instanca");
            return (Konobar)list.get(0);
        }
    }

    public Konobar findByKasaSifra(Long kasaId, String sifra) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        @SuppressWarnings("unchecked")
        List<Konobar> list = hb.find("from hr.taltalix.pos.data.Konobar k where k.kasaId = ? and k.sifra = ?", new Object[]{kasaId, sifra});
        // Unlike the Kasa overload, this one resolves duplicate codes by taking the first row and
        // logs nothing.
        return list.isEmpty() ? null : (Konobar)list.get(0);
    }

    public boolean konobarExists(Kasa kasa, String sifra) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // The count query yields its count as the first list element, read through the base
        // class's getCountValue; the null and empty checks turn a missing row into false.
        List list = hb.find("select Count(*) from hr.taltalix.pos.data.Konobar k where k.kasaId = ? and k.sifra = ?", new Object[]{kasa.getId(), sifra});
        return null != list && !list.isEmpty() && getCountValue(list.get(0)) > 0;
    }

    /**
     * local selects the password column. With local=false the hash is compared with omanLozinka,
     * and a waiter that is found is flagged setLocal(false). With local=true it is compared with
     * lozinka, and the flag is left as loaded. Both paths return null when no active waiter
     * matches.
     */
    public Konobar findByKasaLozinka(Kasa kasa, String MD5Password, boolean local) throws ServiceException {
        Konobar konobar;

        if (!local) {
            konobar = findByKasaOmanLozinka(kasa.getId(), MD5Password);

            if (null != konobar) {
                konobar.setLocal(false);
            }
        } else {
            konobar = findByKasaLozinka(kasa.getId(), MD5Password);
        }
        return konobar;
    }

    public Konobar findByKasaLozinka(Long kasaId, String MD5Password) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // Only active waiters qualify, so a deactivated waiter is not found by password even if
        // the hash matches.
        List<Konobar> list = hb.find("from hr.taltalix.pos.data.Konobar k where k.kasaId = ? and k.lozinka = ? and k.aktivno = true", new Object[]{kasaId, MD5Password});
        return list.isEmpty() ? null : (Konobar)list.get(0);
    }

    public Konobar findByKasaOmanLozinka(Long kasaId, String MD5Password) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        List<Konobar> list = hb.find("from hr.taltalix.pos.data.Konobar k where k.kasaId = ? and k.omanLozinka = ? and k.aktivno = true", new Object[]{kasaId, MD5Password});
        return list.isEmpty() ? null : (Konobar)list.get(0);
    }

    /* (non-Javadoc)
     * @see hr.taltalix.pos.data.KonobarService#find(hr.taltalix.pos.data.Kasa)
     */
    public Collection<Konobar> find(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // Returns the same rows as findByKasa(Kasa) but writes the entity name without its
        // package.
        Collection<Konobar> lista = hb.find("from Konobar k where k.kasaId = ?", kasa.getId());
        return lista;
    }

    /* (non-Javadoc)
     * @see hr.taltalix.pos.data.KonobarService#findAktivniByKasaLozinka(hr.taltalix.pos.data.Kasa, java.lang.String)
     */
    public Konobar findAktivniByKasaLozinka(Kasa kasa, String lozinka) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // Same query as findByKasaLozinka(Long, String) but takes the register object; returns the
        // first matching active row or null.
        List list = hb.find("from Konobar k where k.kasaId = ? and k.lozinka = ? and k.aktivno = true", new Object[]{kasa.getId(), lozinka});

        if (list.isEmpty()) {
            return null;
        } else {
            return (Konobar)list.get(0);
        }
    }

    public Konobar findAktivniByKasaLozinka(Long kasaId, String lozinka) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        List list = hb.find("from Konobar k where k.kasaId = ? and k.lozinka = ? and k.aktivno = true", new Object[]{kasaId, lozinka});

        if (list.isEmpty()) {
            return null;
        } else {
            return (Konobar)list.get(0);
        }
    }

    public Collection<Konobar> findKonobareByLozinka(Long kasaId, String lozinka, String omanLozinka) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // Each input value is checked against both password columns, so a lozinka argument "a"
        // also matches a waiter whose omanLozinka is "a". Rows from the second query are appended
        // to the first list, so a waiter matched by both values appears twice.
        Collection<Konobar> list = hb.find("from Konobar k where k.kasaId = ? and (k.lozinka = ? or k.omanLozinka = ?) and k.aktivno = true", new Object[]{kasaId, lozinka, lozinka});
        Collection<Konobar> list2 = hb.find("from Konobar k where k.kasaId = ? and (k.lozinka = ? or k.omanLozinka = ?) and k.aktivno = true", new Object[]{kasaId, omanLozinka, omanLozinka});

        for (Konobar konobar : list2) {
            list.add(konobar);
        }

        // Returns null, not an empty collection, when neither query finds an active waiter.
        if (list.isEmpty()) {
            return null;
        } else {
            return list;
        }
    }

    public Collection<Konobar> findKonobareByLozinka(String lozinka, String omanLozinka) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // Same two-query scheme as the register-scoped overload but across all registers, so a
        // hash stored on several registers yields one row per register.
        Collection<Konobar> list = hb.find("from Konobar k where (k.lozinka = ? or k.omanLozinka = ?) and k.aktivno = true", new Object[]{lozinka, lozinka});
        Collection<Konobar> list2 = hb.find("from Konobar k where (k.lozinka = ? or k.omanLozinka = ?) and k.aktivno = true", new Object[]{omanLozinka, omanLozinka});

        for (Konobar konobar : list2) {
            list.add(konobar);
        }

        if (list.isEmpty()) {
            return null;
        } else {
            return list;
        }
    }

    /* (non-Javadoc)
     * @see hr.taltalix.pos.data.KonobarService#findAktivni()
     */
    @SuppressWarnings("unchecked")
    public Collection<Konobar> findAktivni() throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from Konobar k where k.aktivno = true");
    }

    /* (non-Javadoc)
     * @see hr.taltalix.pos.data.KonobarService#findAktivni(hr.taltalix.pos.data.Kasa)
     */
    @SuppressWarnings("unchecked")
    public Collection<Konobar> findAktivni(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // Besides aktivno = true, a waiter must have a non-null lozinka to be returned, so waiters
        // without a password are left out for this register.
        return hb.find("from Konobar k where k.aktivno = true and not k.lozinka is null and k.kasaId = ?", new Object[]{kasa.getId()});
    }

    /* (non-Javadoc)
     * @see hr.taltalix.pos.data.KonobarService#findAktivni(java.util.Collection)
     */
    public Collection<Konobar> findAktivni(Collection<Kasa> kase) {
        HibernateTemplate hb = getHibernateTemplate();

        // For registers with ids 3 and 7 the text becomes "... k.kasaId in (\n 3,\n7,\n", and the
        // final comma is then replaced to give "in (\n 3,\n7)\n". Null registers and negative ids
        // are skipped, and ids are concatenated into the HQL rather than bound as parameters.
        StringBuilder sql = new StringBuilder("from Konobar k where k.aktivno = true\n");
        sql.append("and k.kasaId in (\n ");
        for (Kasa kasa : kase) {
            if (null != kasa && kasa.getId() > -1) {
                sql.append(kasa.getId() + ",\n");
            }
        }
        // The fixed prefix contains no comma, so lastIndexOf returns -1 exactly when no id was
        // appended; an empty list is returned then instead of running an "in (" with nothing
        // inside.
        int zadnjiZarez = sql.lastIndexOf(",");
        if (-1 == zadnjiZarez) {
            return new ArrayList<Konobar>();
        }
        sql.replace(zadnjiZarez, (zadnjiZarez + 1), ")");

        return hb.find(sql.toString());
    }

    public Collection<Konobar> findAktivni(BaseKonobar[] baseKonobari) {
        HibernateTemplate hb = getHibernateTemplate();

        // Uses the same trimming scheme as the register variant, but binds each code as a
        // positional parameter. For two codes the clause becomes "in (\n ?,\n?)\n", and sifre
        // supplies the values in the same order. Null entries and entries with a null code are
        // skipped; if none remain, no query is run.
        StringBuilder sql = new StringBuilder("from Konobar k where k.aktivno = true\n");
        sql.append("and k.sifra in (\n ");
        List<String> sifre = new ArrayList<String>();
        for (BaseKonobar baseKonobar : baseKonobari) {
            String sifra = null != baseKonobar ? baseKonobar.getSifra() : null;
            if (null != baseKonobar && null != sifra) {
                sql.append("?,\n");
                sifre.add(sifra);
            }
        }
        int zadnjiZarez = sql.lastIndexOf(",");
        if (-1 == zadnjiZarez) {
            return new ArrayList<Konobar>();
        }
        sql.replace(zadnjiZarez, (zadnjiZarez + 1), ")");

        return hb.find(sql.toString(), sifre.toArray());
    }

    /* (non-Javadoc)
     * @see hr.taltalix.pos.data.KonobarService#save(hr.taltalix.pos.data.Konobar)
     */
    public void save(Konobar konobar) throws ServiceException {
        // Delegates to saveKonobar so that the single-entity path gets the same null check as the
        // array path.
        saveKonobar(new Konobar[]{konobar});
    }

    /* (non-Javadoc)
     * @see hr.taltalix.pos.data.KonobarService#save(java.util.Collection)
     */
    public void save(Collection<Konobar> konobari) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // Passes the whole collection to saveOrUpdateAll, without the per-element null check that
        // saveKonobar performs.
        hb.saveOrUpdateAll(konobari);
    }

    /* (non-Javadoc)
     * @see hr.taltalix.pos.data.KonobarService#findDozvoljeneAkcije(hr.taltalix.pos.data.Konobar)
     */
    public Collection<AkcijaKase> findDozvoljeneAkcije(Konobar konobar) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // Each stored action code becomes a bean name by adding the prefix "AKCIJA_", so code "X"
        // resolves to the bean "AKCIJA_X". A code with no matching bean throws BeansException,
        // which is caught so that only that code is skipped. The HashSet collapses repeats when
        // the same bean comes back for duplicate codes.
        List akcijeKonobara = hb.find("from AkcijaKonobara k where k.konobarId = ?", konobar.getId());
        Set<AkcijaKase> akcije = new HashSet<AkcijaKase>();
        for (Object o : akcijeKonobara) {
            String sifraAkcije = ((AkcijaKonobara)o).getSifraAkcije();
            try {
                AkcijaKase akcija = (AkcijaKase)applicationContext.getBean("AKCIJA_" + sifraAkcije);
                akcije.add(akcija);
            } catch (BeansException e) {
                //ne pronadjena akcija
            }
        }
        return akcije;
    }

    /* (non-Javadoc)
     * @see hr.taltalix.pos.data.KonobarService#findDozvoljeniCjenici(hr.taltalix.pos.data.Konobar)
     */
    public Collection<CjenikKonobara> findDozvoljeniCjenici(Konobar konobar) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // Returns the link rows themselves, whether or not the linked price list is active.
        return hb.find("from hr.taltalix.pos.data.CjenikKonobara k where k.konobarId = ?", konobar.getId());
    }

    /**
     * Joins the link rows to Cjenik by id so that the price list's aktivno flag can filter them;
     * the link entity ck is what is selected.
     */
    public Collection<CjenikKonobara> findDozvoljeniCjenici(Konobar konobar, boolean aktivno) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder sb = new StringBuilder(" select ck ");
        sb.append(" from hr.taltalix.pos.data.CjenikKonobara ck ");
        sb.append("    , hr.taltalix.pos.data.Cjenik c ");
        sb.append(" where c.id = ck.cjenikId ");
        sb.append("   and ck.konobarId = ? ");
        sb.append("   and c.aktivno = ? ");
        return hb.find(sb.toString(), new Object[]{konobar.getId(), convertBoolean(aktivno)});
    }

    /**
     * Same join and filter as findDozvoljeniCjenici(Konobar, boolean), but selects the price list
     * entity c instead of the link.
     */
    public Collection<Cjenik> findDozvoljeniCjeniciZaKonobara(Konobar konobar, boolean aktivno) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder sb = new StringBuilder(" select c ");
        sb.append(" from hr.taltalix.pos.data.CjenikKonobara ck ");
        sb.append("    , hr.taltalix.pos.data.Cjenik c ");
        sb.append(" where c.id = ck.cjenikId ");
        sb.append("   and ck.konobarId = ? ");
        sb.append("   and c.aktivno = ? ");
        return hb.find(sb.toString(), new Object[]{konobar.getId(), convertBoolean(aktivno)});
    }

    public boolean findCanChoose(Konobar konobar, Long cjenikId) throws DataAccessException {
        HibernateTemplate hb = getHibernateTemplate();
        List list = hb.find("select Count(*) from hr.taltalix.pos.data.CjenikKonobara k where k.konobarId = ? and k.cjenikId = ?", new Object[]{konobar.getId(), cjenikId});
        // A count query returns one row, so get(0) is present; the result is true when at least
        // one link exists between this waiter and this price list id.
        return getCountValue(list.get(0)) > 0;
    }

    public AkcijaKonobara findByKonobarAkcijaKase(Konobar konobar, AkcijaKase akcijaKase) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // Compares sifraAkcije with the action's getName(); returns the first matching link or
        // null.
        List list = hb.find("from AkcijaKonobara k where k.konobarId = ? and k.sifraAkcije = ?", new Object[]{konobar.getId(), akcijaKase.getName()});

        if (list.isEmpty()) {
            return null;
        } else {
            return (AkcijaKonobara)list.get(0);
        }
    }

    /* (non-Javadoc)
     * @see hr.taltalix.pos.data.KonobarService#save(hr.taltalix.pos.data.AkcijaKonobara)
     */
    public void save(AkcijaKonobara akcijaKonobara) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdate(akcijaKonobara);
    }

    /* (non-Javadoc)
     * @see hr.taltalix.pos.data.KonobarService#saveAkcijeKonobara(java.util.Collection)
     */
    public void saveAkcijeKonobara(Collection<AkcijaKonobara> akcijeKonobara) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdateAll(akcijeKonobara);
    }

    /* (non-Javadoc)
     * @see hr.taltalix.pos.data.KonobarService#delete(hr.taltalix.pos.data.AkcijaKonobara)
     */
    public void delete(AkcijaKonobara akcijaKonobara) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        hb.delete(akcijaKonobara);
    }

    /* (non-Javadoc)
     * @see hr.taltalix.pos.data.KonobarService#deleteAllAkcije(hr.taltalix.pos.data.Konobar)
     */
    public void deleteAllAkcije(Konobar konobar) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // Loads every action link of this waiter and removes them in one deleteAll call; when the
        // waiter has no links, the list is empty and nothing is deleted.
        hb.deleteAll(hb.find("from AkcijaKonobara k where k.konobarId = ?", konobar.getId()));
    }

    public void save(Konobar konobar, Cjenik cjenik) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // Checks for an existing link first, so repeated calls do not insert a second row for the
        // same waiter and price list.
        CjenikKonobara cjenikKonobara = find(konobar, cjenik);
        if (null == cjenikKonobara) {
            hb.saveOrUpdate(new CjenikKonobara(cjenik, konobar));
        }
    }

    public CjenikKonobara find(Konobar konobar, Cjenik cjenik) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        List list = hb.find("from CjenikKonobara k where k.konobarId = ? and k.cjenikId = ?", new Object[]{konobar.getId(), cjenik.getId()});

        if (list.isEmpty()) {
            return null;
        } else {
            return (CjenikKonobara)list.get(0);
        }
    }

    /* (non-Javadoc)
     * @see hr.taltalix.pos.data.KonobarService#deleteAllExcept(hr.taltalix.pos.data.Konobar, java.util.Collection)
     */
    public void deleteAllExcept(Konobar konobar, Collection<? extends BaseCjenik> cjenici) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder sql = new StringBuilder("select ck from CjenikKonobara ck ");
        sql.append(" , hr.taltalix.pos.data.Cjenik c ");
        sql.append(" where c.id = ck.cjenikId ");
        sql.append("   and ck.konobarId = ? ");
        List objects = new ArrayList();
        objects.add(konobar.getId());
        // Adds one "and not c.sifra = ?" condition per price list to keep, with its parameter
        // placed after the waiter id in the same order. Keeping codes A and B deletes every link
        // of this waiter whose price list code is neither A nor B. An empty collection adds no
        // condition, so all of the waiter's links are deleted.
        for (BaseCjenik baseCjenik : cjenici) {
            sql.append("and not c.sifra = ? \n");
            objects.add(baseCjenik.getSifra());
        }

        hb.deleteAll(hb.find(sql.toString(), objects.toArray(new Object[objects.size()])));
    }

    public void delete(Konobar konobar) throws ServiceException {
        // Waiters are never deleted through this service; deactivateKonobar marks them inactive
        // instead.
        throw new ServiceException("Forbidden!");
    }

    public void saveKonobar(Konobar[] konobari) throws ServiceException {
        // Saves the elements one by one in array order. A null element throws
        // IllegalArgumentException after the earlier elements have already been passed to
        // saveOrUpdate.
        for (Konobar konobar : konobari) {
            if (konobar == null) {
                throw new IllegalArgumentException("Konobar ne smije biti null.");
            }

            HibernateTemplate hb = getHibernateTemplate();
            hb.saveOrUpdate(konobar);
        }

    }

    public void deactivateKonobar(Collection<Konobar> konobari) throws ServiceException {
        for (Konobar konobar : konobari) {
            if (konobar == null) {
                throw new IllegalArgumentException("Konobar ne smije biti null.");
            }

            // Marks the waiter inactive and overwrites lozinka with "-", so the password lookups,
            // which require aktivno = true, no longer return it. The passed objects are changed in
            // place before saving, and a null element stops the loop after the earlier ones were
            // saved.
            konobar.setAktivno(false);
            konobar.setLozinka("-");

            HibernateTemplate hb = getHibernateTemplate();
            hb.saveOrUpdate(konobar);
        }
    }

    public void updateLozinka(Kasa kasa, Konobar konobar, String novaLozinka, boolean sveKase) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // A bulk HQL update keyed by waiter code. With sveKase true it changes the row for that
        // code on every register; otherwise it changes only the given register's row. Entities
        // already loaded in the session keep their old lozinka, and kasa is read only when sveKase
        // is false.
        StringBuilder sb = new StringBuilder("update hr.taltalix.pos.data.Konobar set lozinka = ? ");
        sb.append("\n where sifra = ?");
        if (!sveKase) {
            sb.append("\n and kasaId = ?");
            hb.bulkUpdate(sb.toString(), new Object[]{novaLozinka, konobar.getSifra(), kasa.getId()});
        } else {
            hb.bulkUpdate(sb.toString(), new Object[]{novaLozinka, konobar.getSifra()});
        }
    }

    public void updateLozinke(Kasa kasa, Konobar konobar, String novaLozinka, String novaOmanLozinka, boolean sveKase) throws ServiceException {
        // An empty string means "leave unchanged", so each column is updated only when its new
        // value is non-empty; for example ("", "x") updates only omanLozinka.
        if (!novaLozinka.equals("")) {
            updateLozinka(kasa, konobar, "lozinka = ? ", novaLozinka, sveKase);
        }
        if (!novaOmanLozinka.equals("")) {
            updateLozinka(kasa, konobar, "omanLozinka = ? ", novaOmanLozinka, sveKase);
        }
    }

    /**
     * selectString is the SET fragment placed after "set", such as "lozinka = ? ", and its single
     * placeholder receives lozinka. The remaining placeholders bind the waiter code and, when
     * sveKase is false, the register id.
     */
    public void updateLozinka(Kasa kasa, Konobar konobar, String selectString, String lozinka, boolean sveKase) {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder sb = new StringBuilder("update hr.taltalix.pos.data.Konobar set ");
        sb.append("\n");
        sb.append(selectString);
        sb.append("\n where sifra = ?");
        if (!sveKase) {
            sb.append("\n and kasaId = ?");
            hb.bulkUpdate(sb.toString(), new Object[]{lozinka, konobar.getSifra(), kasa.getId()});
        } else {
            hb.bulkUpdate(sb.toString(), new Object[]{lozinka, konobar.getSifra()});
        }
    }

    public void deleteAll(Collection<CjenikKonobara> dozvoljeniCjeniciToRemove) throws DataAccessException {
        HibernateTemplate hibernateTemplate = getHibernateTemplate();
        hibernateTemplate.deleteAll(dozvoljeniCjeniciToRemove);
    }

    public void saveAll(Collection<CjenikKonobara> dozvoljeniCjenici) throws DataAccessException {
        HibernateTemplate hibernateTemplate = getHibernateTemplate();
        hibernateTemplate.saveOrUpdateAll(dozvoljeniCjenici);
    }

    /**
     * Spring calls this when the bean is created because the class implements
     * ApplicationContextAware; the context is kept for the action-bean lookup in
     * findDozvoljeneAkcije.
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
