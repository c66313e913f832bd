/*
 * Reads and writes Konobar rows and their links to Cjenik and register actions through the
 * HibernateTemplate that AbstractService supplies on each call, so no query state is kept between
 * calls. Lookups filter by Kasa id, sifra, one of the two columns lozinka and omanLozinka, and the
 * aktivno flag; single-result lookups return null when nothing matches, otherwise the first row.
 * Allowed actions are AkcijaKonobara rows whose codes are resolved to beans of the Spring
 * application context, so setApplicationContext must have run before findDozvoljeneAkcije. Allowed
 * price lists are CjenikKonobara rows maintained by save, deleteAllExcept, deleteAll and saveAll.
 * Konobar rows are never deleted here; deactivateKonobar switches them off instead.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.utilities.UtilitiesText;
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
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class KonobarServiceImpl extends AbstractService<Konobar> implements KonobarService, ApplicationContextAware {
    /**
     * Supplies the message for the IllegalArgumentException that saveKonobar throws on a null
     * element.
     */
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
    /**
     * Used by findByKasaSifra to report a sifra that matches more than one Konobar on the same
     * Kasa.
     */
    private static final Log LOG = LogFactory.getLog(KonobarServiceImpl.class);
    /**
     * Injected by Spring through setApplicationContext; until then it is null, and
     * findDozvoljeneAkcije needs it.
     */
    private ApplicationContext applicationContext;

    public Collection<Konobar> findAll() throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.Konobar");
    }

    public Konobar findById(Long id) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // Returns the first match or null, so an unknown id gives null rather than an exception.
        List<Konobar> list = hb.find("from hr.taltalix.pos.data.Konobar o where o.id = ?", id);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<Konobar> findByKasa(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        return hb.find("select konobar from hr.taltalix.pos.data.Konobar as konobar where konobar.kasaId = ?", kasa.getId());
    }

    public List<Konobar> findByKasa(Kasa kasa, boolean aktivno) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // The flag goes through convertBoolean, as in findDozvoljeniCjenici, whereas
        // findByKasaAktivni writes true into the query.
        return hb.find("select konobar from hr.taltalix.pos.data.Konobar as konobar where konobar.kasaId = ? and konobar.aktivno = ?", new Object[]{kasa.getId(), convertBoolean(aktivno)});
    }

    public Collection<Konobar> findByKasaAktivni(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        return hb.find("select konobar from hr.taltalix.pos.data.Konobar as konobar where konobar.kasaId = ? and konobar.aktivno = true", kasa.getId());
    }

    public Collection<Konobar> findByKasaAndFilterAktivni(Kasa kasa, String filter) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // The filter is wrapped in % on both sides, so it matches anywhere inside sifra; a % or _
        // inside the filter also acts as a wildcard, and the match is case-sensitive, unlike the
        // IME branch of findByFilterAktivni.
        return hb.find("select konobar from hr.taltalix.pos.data.Konobar as konobar where konobar.kasaId = ? and konobar.sifra like ? and konobar.aktivno = true", new Object[]{kasa.getId(), "%"+filter+"%"});
    }

    public Konobar findByKasaSifra(Kasa kasa, String sifra) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        List<Konobar> list = hb.find(
                "from hr.taltalix.pos.data.Konobar k where k.kasaId = ? and k.sifra = ?",
                new Object[]{kasa.getId(), sifra});
        // Distinguishes three cases: exactly one match is returned, none gives null, and several
        // matches are logged and the first one is still returned.
        long size = list.size();
        if (size == 1)
            return list.get(0);
        else if (size == 0)
            return null;
        else { // vise od jednog
            LOG.warn("Pronadjeno više konobara za šifru "+sifra+" vracena prva instanca");
            return list.get(0);
        }
    }

    /**
     * Same query as the Kasa overload, but it takes the id directly and returns the first row
     * without the duplicate warning.
     */
    public Konobar findByKasaSifra(Long kasaId, String sifra) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        List<Konobar> list = hb.find(
                "from hr.taltalix.pos.data.Konobar k where k.kasaId = ? and k.sifra = ?",
                new Object[]{kasaId, sifra});
        return list.isEmpty() ? null : list.get(0);
    }

    public boolean konobarExists(Kasa kasa, String sifra) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // The count is only tested for being above zero (no ROWNUM, so it runs on PostgreSQL too).
        List list = hb.find("select Count(*) from hr.taltalix.pos.data.Konobar k WHERE k.kasaId = ? and k.sifra = ?",
                new Object[]{kasa.getId(), sifra});
        // The null and empty checks guard the get(0) call; any count above zero means that at
        // least one Konobar with this sifra exists on the Kasa.
        return null != list && !list.isEmpty() && getCountValue(list.get(0)) > 0;
    }

    /**
     * Selects which column is matched: local true checks lozinka, local false checks omanLozinka
     * and marks the found Konobar as non-local before returning it. Both paths only find rows with
     * aktivno true.
     */
    public Konobar findByKasaLozinka(Long kasaId, String MD5Password, boolean local) throws ServiceException {
        Konobar konobar;
        if (!local) {
            konobar = findByKasaOmanLozinka(kasaId, MD5Password);
            if (null != konobar)
                konobar.setLocal(false);
        } else
            konobar = findByKasaLozinka(kasaId, MD5Password);
        return konobar;
    }

    public Konobar findByKasaLozinka(Long kasaId, String MD5Password) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        List<Konobar> list = hb.find("from hr.taltalix.pos.data.Konobar k where k.kasaId = ? and k.lozinka = ? and k.aktivno = true",
                new Object[]{kasaId, MD5Password});
        if (list.isEmpty())
            return null;
        return list.get(0);
    }

    public Konobar findByKasaOmanLozinka(Long kasaId, String MD5Password) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        List<Konobar> list = hb.find("from hr.taltalix.pos.data.Konobar k where k.kasaId = ? and k.omanLozinka = ? and k.aktivno = true",
                new Object[]{kasaId, MD5Password});
        if (list.isEmpty())
            return null;
        return list.get(0);
    }

    public Collection<Konobar> find(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // Returns every Konobar of the Kasa whatever its aktivno value.
        return hb.find("from Konobar k where k.kasaId = ?", kasa.getId());
    }

    public Konobar findAktivniByKasaLozinka(Kasa kasa, String lozinka) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        List list = hb.find("from Konobar k where k.kasaId = ? and k.lozinka = ? and k.aktivno = true", new Object[]{kasa.getId(), lozinka});
        if (list.isEmpty())
            return null;
        return (Konobar) list.get(0);
    }

    public Konobar findAktivniByKasaLozinka(Long kasaId, String lozinka) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        List list = hb.find("from Konobar k where k.kasaId = ? and k.lozinka = ? and k.aktivno = true", new Object[]{kasaId, lozinka});
        if (list.isEmpty())
            return null;
        return (Konobar) list.get(0);
    }

    /**
     * Runs the same query twice, first matching either column against lozinka and then against
     * omanLozinka, and appends the second result to the first list. Rows are not deduplicated, so
     * a Konobar matched by both values appears twice. An empty combined result gives null, not an
     * empty collection.
     */
    public Collection<Konobar> findKonobareByLozinka(Long kasaId, String lozinka, String omanLozinka) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        Collection<Konobar> list = hb.find("from Konobar k where k.kasaId = ? and (k.lozinka = ? or k.omanLozinka = ?) and k.aktivno = true",
                new Object[]{kasaId, lozinka, lozinka});
        Collection<Konobar> list2 = hb.find("from Konobar k where k.kasaId = ? and (k.lozinka = ? or k.omanLozinka = ?) and k.aktivno = true",
                new Object[]{kasaId, omanLozinka, omanLozinka});
        for (Konobar konobar: list2) {
            list.add(konobar);
        }
        if (list.isEmpty())
            return null;
        return list;
    }

    /**
     * Same as the overload above but over every Kasa; the result is also null when empty.
     */
    public Collection<Konobar> findKonobareByLozinka(String lozinka, String omanLozinka) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        Collection<Konobar> list = hb.find("from Konobar k where (k.lozinka = ? or k.omanLozinka = ?) and k.aktivno = true",
                new Object[]{lozinka, lozinka});
        Collection<Konobar> list2 = hb.find("from Konobar k where (k.lozinka = ? or k.omanLozinka = ?) and k.aktivno = true",
                new Object[]{omanLozinka, omanLozinka});
        for (Konobar konobar: list2) {
            list.add(konobar);
        }
        if (list.isEmpty())
            return null;
        return list;
    }

    public Collection<Konobar> findAktivni() throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // The join with Kasa keeps only Konobar rows whose own Kasa is active as well.
        return hb.find("select k from Konobar k, Kasa ka where k.aktivno = true and k.kasaId = ka.id and ka.aktivno = true");
    }

    /**
     * tip chooses the filter: SIFRA is a case-sensitive substring match on sifra, IME a
     * case-insensitive one on ime through UPPER on both sides; any other value returns findAktivni
     * unfiltered.
     */
    public Collection<Konobar> findByFilterAktivni(String filter, String tip) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        if(tip.equals("SIFRA")) {
            return hb.find("select k from Konobar k, Kasa ka where k.aktivno = true and k.kasaId = ka.id and ka.aktivno = true and k.sifra like ?", "%"+filter+"%");
        }
        else if(tip.equals("IME")) {
            return hb.find("select k from Konobar k, Kasa ka where k.aktivno = true and k.kasaId = ka.id and ka.aktivno = true and UPPER(k.ime) like UPPER(?)", "%"+filter+"%");
        } else
            return findAktivni();
    }

    public Collection<Konobar> findAktivni(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // Unlike findAktivni(), this also requires a non-null lozinka and does not check whether
        // the Kasa itself is active.
        return hb.find("from Konobar k where k.aktivno = true and not k.lozinka is null and k.kasaId = ?", new Object[]{kasa.getId()});
    }

    /**
     * Builds an IN list from the ids themselves rather than from parameters, skipping null entries
     * and ids of -1 or below.
     */
    public Collection<Konobar> findAktivni(Collection<Kasa> kase) {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder sql = new StringBuilder("from Konobar k where k.aktivno = true\n");
        sql.append("and k.kasaId in (\n ");
        for (Kasa kasa : kase) {
            if (null == kasa || kasa.getId() <= -1)
                continue;
            // Each id is followed by a comma; for ids 3 and 7 the text ends in 3, and 7, and the
            // step below turns the last comma into the closing bracket, giving in (3, 7).
            sql.append(kasa.getId()+",\n");
        }
        int zadnjiZarez = sql.lastIndexOf(",");
        // No comma means no usable Kasa was appended, so an empty list is returned instead of
        // running a query with an empty IN list.
        if (-1 == zadnjiZarez)
            return new ArrayList<Konobar>();
        sql.replace(zadnjiZarez, zadnjiZarez+1, ")");
        return hb.find(sql.toString());
    }

    /**
     * Same IN-list construction as the Kasa version, but each sifra is bound as a ? parameter
     * collected in sifre in the same order as the placeholders.
     */
    public Collection<Konobar> findAktivni(BaseKonobar[] baseKonobari) {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder sql = new StringBuilder("from Konobar k where k.aktivno = true\n");
        sql.append("and k.sifra in (\n ");
        List<Object> sifre = new ArrayList<Object>();
        for (BaseKonobar baseKonobar : baseKonobari) {
            if (null == baseKonobar)
                continue;
            String sifra = baseKonobar.getSifra();
            if (null == sifra)
                continue;
            sql.append("?,\n");
            sifre.add(sifra);
        }
        int zadnjiZarez = sql.lastIndexOf(",");
        if (-1 == zadnjiZarez)
            return new ArrayList<Konobar>();
        sql.replace(zadnjiZarez, zadnjiZarez+1, ")");
        return hb.find(sql.toString(), sifre.toArray());
    }

    public void save(Konobar konobar) throws ServiceException {
        // Delegates to saveKonobar, which rejects a null Konobar before saving.
        saveKonobar(new Konobar[] {konobar});
    }

    public void save(Collection<Konobar> konobari) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdateAll(konobari);
    }

    /**
     * Each AkcijaKonobara code is looked up as the bean named AKCIJA_ followed by the code;
     * collecting into a HashSet means equal actions found through repeated codes are returned
     * once.
     */
    public Collection<AkcijaKase> findDozvoljeneAkcije(Konobar konobar) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        List list = hb.find("from AkcijaKonobara k where k.konobarId = ?", konobar.getId());
        Set<AkcijaKase> akcije = new HashSet<AkcijaKase>();
        for (Object o : list) {
            String sifraAkcije = ((AkcijaKonobara) o).getSifraAkcije();
            AkcijaKase akcija;
            try {
                akcija = (AkcijaKase) applicationContext.getBean("AKCIJA_"+sifraAkcije);
                akcije.add(akcija);
            } catch (BeansException e) {
                // akcija bez odgovarajuceg beana se preskace
            }
        }
        return akcije;
    }

    public Collection<CjenikKonobara> findDozvoljeniCjenici(Konobar konobar) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.CjenikKonobara k where k.konobarId = ?",
                konobar.getId());
    }

    public Collection<CjenikKonobara> findDozvoljeniCjenici(Konobar konobar, boolean aktivno)
            throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // Joins CjenikKonobara to Cjenik so the aktivno filter applies to the price list, and
        // returns the link rows.
        StringBuilder sb = new StringBuilder(" select ck ");
        sb.append(" from hr.taltalix.pos.data.CjenikKonobara ck ");
        sb.append("    , hr.taltalix.pos.data.Cjenik c ");
        sb.append(" where c.id = ck.cjenikId ");
        sb.append("   and ck.konobarId = ? ");
        sb.append("   and c.aktivno = ? ");
        return hb.find(sb.toString(), new Object[] {konobar.getId(), convertBoolean(aktivno)});
    }

    public Collection<Cjenik> findDozvoljeniCjeniciZaKonobara(Konobar konobar, boolean aktivno)
            throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // Same join as the previous method but selects the Cjenik entities themselves.
        StringBuilder sb = new StringBuilder(" select c ");
        sb.append(" from hr.taltalix.pos.data.CjenikKonobara ck ");
        sb.append("    , hr.taltalix.pos.data.Cjenik c ");
        sb.append(" where c.id = ck.cjenikId ");
        sb.append("   and ck.konobarId = ? ");
        sb.append("   and c.aktivno = ? ");
        return hb.find(sb.toString(), new Object[] {konobar.getId(), convertBoolean(aktivno)});
    }

    public boolean findCanChoose(Konobar konobar, Long cjenikId) throws DataAccessException {
        HibernateTemplate hb = getHibernateTemplate();
        List list = hb.find("select Count(*) from hr.taltalix.pos.data.CjenikKonobara k WHERE k.konobarId = ? and k.cjenikId = ?",
                new Object[]{konobar.getId(), cjenikId});
        // A Count query always yields one row, so get(0) is available; above zero means the
        // Konobar is allowed that Cjenik.
        return (getCountValue(list.get(0)) > 0);
    }

    public AkcijaKonobara findByKonobarAkcijaKase(Konobar konobar, AkcijaKase akcijaKase) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        List list = hb.find("from AkcijaKonobara k where k.konobarId = ? and k.sifraAkcije = ?",
                new Object[]{konobar.getId(), akcijaKase.getName()});
        if (list.isEmpty())
            return null;
        return (AkcijaKonobara) list.get(0);
    }

    public void save(AkcijaKonobara akcijaKonobara) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdate(akcijaKonobara);
    }

    public void saveAkcijeKonobara(Collection<AkcijaKonobara> akcijeKonobara)
            throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdateAll(akcijeKonobara);
    }

    public void delete(AkcijaKonobara akcijaKonobara) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        hb.delete(akcijaKonobara);
    }

    public void deleteAllAkcije(Konobar konobar) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // Loads every AkcijaKonobara of the Konobar first and then deletes the loaded entities.
        hb.deleteAll(hb.find("from AkcijaKonobara k where k.konobarId = ?", konobar.getId()));
    }

    public void save(Konobar konobar, Cjenik cjenik) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // Looks for an existing link first, so calling this again for the same pair does not add a
        // second CjenikKonobara row.
        CjenikKonobara cjenikKonobara = find(konobar, cjenik);
        if (null == cjenikKonobara) {
            hb.saveOrUpdate(new CjenikKonobara(cjenik, konobar));
        }
    }

    public CjenikKonobara find(Konobar konobar, Cjenik cjenik) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        List list = hb.find("from CjenikKonobara k where k.konobarId = ? and k.cjenikId = ?",
                new Object[]{konobar.getId(), cjenik.getId()});
        if (list.isEmpty())
            return null;
        return (CjenikKonobara) list.get(0);
    }

    /**
     * Deletes the CjenikKonobara links of the Konobar whose Cjenik sifra matches none of the given
     * ones.
     */
    public void deleteAllExcept(Konobar konobar, Collection<? extends BaseCjenik> cjenici)
            throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder sql = new StringBuilder("select ck from CjenikKonobara ck ");
        sql.append(" , hr.taltalix.pos.data.Cjenik c ");
        sql.append(" where c.id = ck.cjenikId ");
        sql.append("   and ck.konobarId = ? ");
        List objects = new ArrayList();
        objects.add(konobar.getId());
        for (BaseCjenik baseCjenik : cjenici) {
            // Each kept Cjenik adds one condition, and its sifra goes into objects in the same
            // order as the placeholders after the konobarId parameter. An empty collection adds no
            // condition and so removes all links of the Konobar.
            sql.append("and not c.sifra = ? \n");
            objects.add(baseCjenik.getSifra());
        }
        hb.deleteAll(hb.find(sql.toString(), objects.toArray(new Object[objects.size()])));
    }

    /**
     * Nije za uporabu!
     * */
    public void delete(Konobar konobar) throws ServiceException {
        // Always throws, so a Konobar cannot be removed through this service; deactivateKonobar is
        // used instead.
        throw new ServiceException("Forbidden!");
    }

    public void saveKonobar(Konobar[] konobari) throws ServiceException {
        // Elements are saved one at a time, so when a null appears later in the array the earlier
        // ones have already been passed to saveOrUpdate.
        for (Konobar konobar : konobari) {
            if (konobar == null)
                throw new IllegalArgumentException(BUNDLE.getString("error.konobar"));
            HibernateTemplate hb = getHibernateTemplate();
            hb.saveOrUpdate(konobar);
        }
    }

    public void deactivateKonobar(Collection<Konobar> konobari) throws ServiceException {
        for (Konobar konobar : konobari) {
            if (konobar == null) {
                throw new IllegalArgumentException("Konobar ne smije biti null.");
            }

            // Deactivation sets aktivno to false and replaces lozinka with a dash, so the lozinka
            // lookups that require aktivno true no longer find this row.
            konobar.setAktivno(false);
            konobar.setLozinka("-");

            HibernateTemplate hb = getHibernateTemplate();
            hb.saveOrUpdate(konobar);
        }
    }

    /**
     * Bulk update by sifra: with sveKase false only the row on the given Kasa changes, with
     * sveKase true every Kasa's row with that sifra gets the new lozinka; kasa is only read in the
     * first case.
     */
    public void updateLozinka(Kasa kasa, Konobar konobar,
                              String novaLozinka, boolean sveKase) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder sb = new StringBuilder("update hr.taltalix.pos.data.Konobar set " +
                "lozinka = ? ");
        sb.append("\n where sifra = ?");
        if (!sveKase) {
            sb.append("\n and kasaId = ?");
            hb.bulkUpdate(sb.toString(), new Object[] {novaLozinka,
                konobar.getSifra(), kasa.getId()});
        } else {
            hb.bulkUpdate(sb.toString(), new Object[] {novaLozinka,
                konobar.getSifra()});
        }
    }

    public void updateLozinke(Kasa kasa, Konobar konobar,
                              String novaLozinka, String novaOmanLozinka,
                              boolean sveKase) throws ServiceException {
        // An empty new value leaves that column unchanged, so either column can be updated on its
        // own; both non-empty values result in two separate bulk updates.
        if (!novaLozinka.equals(""))
            updateLozinka(kasa, konobar, "lozinka = ? ", novaLozinka, sveKase);
        if (!novaOmanLozinka.equals(""))
            updateLozinka(kasa, konobar, "omanLozinka = ? ", novaOmanLozinka, sveKase);
    }

    /**
     * selectString is the SET clause written into the query, such as lozinka = ? or omanLozinka =
     * ?, and must contain exactly one placeholder, for the lozinka value bound first.
     */
    public void updateLozinka(Kasa kasa, Konobar konobar,
                              String selectString, String lozinka, boolean sveKase) {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder sb = new StringBuilder("update hr.taltalix.pos.data.Konobar " +
                "set ");
        sb.append("\n");
        sb.append(selectString);
        sb.append("\n where sifra = ?");
        // The Kasa condition and its parameter are added together so the placeholder count matches
        // the array passed to bulkUpdate.
        if (!sveKase) {
            sb.append("\n and kasaId = ?");
            hb.bulkUpdate(sb.toString(), new Object[] {lozinka,
                konobar.getSifra(), kasa.getId()});
        } else {
            hb.bulkUpdate(sb.toString(), new Object[] {lozinka,
                konobar.getSifra()});
        }
    }

    /**
     * Together with saveAll, lets a caller apply a computed set of removed and added
     * CjenikKonobara links.
     */
    public void deleteAll(Collection<CjenikKonobara> dozvoljeniCjeniciToRemove) throws DataAccessException {
        HibernateTemplate hibernateTemplate = getHibernateTemplate();
        hibernateTemplate.deleteAll(dozvoljeniCjeniciToRemove);
    }

    public void saveAll(Collection<CjenikKonobara> dozvoljeniCjenici) throws DataAccessException {
        HibernateTemplate hibernateTemplate = getHibernateTemplate();
        hibernateTemplate.saveOrUpdateAll(dozvoljeniCjenici);
    }

    /**
     * Called by Spring because the class implements ApplicationContextAware; the stored context is
     * what findDozvoljeneAkcije uses for bean lookups.
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
