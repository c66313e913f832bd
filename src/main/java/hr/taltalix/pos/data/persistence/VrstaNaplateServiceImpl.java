/*
 * Data access for payment types (VrstaNaplate) and for the link rows (CjenikVrstaNaplate) that tie
 * them to price lists. It uses Hibernate through Spring's HibernateTemplate, mostly with HQL, and
 * uses Criteria on the session for code lookups. Most payment-type queries are scoped to a till
 * through kasaId. Single-result lookups return null when nothing matches and the first row when
 * several match, and some of them log a warning. saveVrstaNaplate creates or reactivates links and
 * deactivateCjenikVrstaNaplate flags them inactive, while delete always throws, so no rows are
 * removed here.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.VrstaNaplateService;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * getHibernateTemplate, getSession and convertBoolean are inherited, and every query in this class
 * runs through them.
 */
public class VrstaNaplateServiceImpl extends AbstractService<VrstaNaplate> implements VrstaNaplateService {

    /**
     * Messages for the IllegalArgumentException thrown on missing arguments come from this bundle.
     */
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
    /**
     * Used only to warn when a lookup that expects one row finds several.
     */
    private static final Log LOG = LogFactory.getLog(VrstaNaplateServiceImpl.class);

    public VrstaNaplateServiceImpl() {
    }

    @Override
    public Collection findAll() throws DataAccessException {

        HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.VrstaNaplate vn");

    }


    @Override
    public Collection findNaziveNaplate( ) throws DataAccessException {

        HibernateTemplate hb = getHibernateTemplate();
		return hb.find("select distinct vn.naziv from hr.taltalix.pos.data.VrstaNaplate as vn order by vn.naziv asc");

    }

    @Override
    public VrstaNaplate findById(Long id) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        List<VrstaNaplate> list =  hb.find("from hr.taltalix.pos.data.VrstaNaplate vn where vn.id = ?", id);
        return (list.isEmpty())?null:list.get(0);
    }

    @Override
    public List<VrstaNaplate> findByKasa(Kasa kasa) throws DataAccessException {

        HibernateTemplate hb = getHibernateTemplate();

        return hb.find("from  hr.taltalix.pos.data.VrstaNaplate k"
                       + " where k.kasaId = ?"
					   + " order by k.redosljed ASC"
                       , new Object[]{kasa.getId()});
    }

    @Override
    public List<VrstaNaplate> findByKasa(Kasa kasa,
                                         boolean aktivno) throws ServiceException {
        return findByKasa( kasa );
    }

	/**
	 * Despite the name, only payment types that do have a gasId are returned.
	 */
	@Override
	public List<VrstaNaplate> findByKasaWithoutGasId( Kasa kasa ) throws ServiceException {

		HibernateTemplate hb = getHibernateTemplate();

		return hb.find( "from  hr.taltalix.pos.data.VrstaNaplate k"
						+ " where k.kasaId = ?"
						+ " and k.gasId is not null"
						+ " order by k.redosljed ASC"
				, new Object[]{kasa.getId()} );
	}


    @Override
    public VrstaNaplate findByKasaSifra(Kasa kasa,
                                        String sifra) throws DataAccessException {

       return findByKasaSifra( kasa.getId(), sifra );
    }

    @Override
    public VrstaNaplate findByKasaSifra(Long kasaid,
                                        String sifra) throws DataAccessException {

        // The Criteria queries below run on getSession(); the template's return value is not used.
        getHibernateTemplate();
        Criteria criteria = getSession().createCriteria(VrstaNaplate.class);
        criteria.add(Restrictions.eq("kasaId", kasaid)).add(Restrictions.eq(
                "sifra", sifra));
        final List<VrstaNaplate> list = criteria.list();
        int size = list.size();
        // Zero rows gives null and one row gives that row. With more than one, a warning is logged
        // and the first row is returned; with no ordering, which row is first is up to the
        // database.
        if (size == 1) {
            return list.get(0);
        }
        if (size == 0) {
            return null;
        }
        LOG.warn(
                "Pronadjeno više vrsta naplate za šifru " + sifra + " vracena prva instanca");
        return list.get(0);
    }

    @Override
    public boolean exists(Kasa kasa, String sifra) throws ServiceException {
        getHibernateTemplate();
        Criteria criteria = getSession().createCriteria(VrstaNaplate.class);
        criteria.add(Restrictions.eq("kasaId", kasa.getId()));
        criteria.add(Restrictions.eq("sifra", sifra));
        // Only existence matters, so at most one row is fetched.
        criteria.setMaxResults(1);
        List list = criteria.list();
        return !list.isEmpty();
    }

    @Override
    public VrstaNaplate findFirstByKasaPluginTip(Long kasaId,
                                                 int pluginTip) throws DataAccessException {

        HibernateTemplate hb = getHibernateTemplate();
        List list = hb.find(
                "from hr.taltalix.pos.data.VrstaNaplate k"
                + " where k.kasaId = ? "
                + "  and k.pluginTip = ?",
                new Object[] {kasaId, Integer.valueOf(pluginTip)});
        int size = list.size();
        if (size == 1) {
            return (VrstaNaplate) list.get(0);
        }
        if (size == 0) {
            return null;
        }
        LOG.warn("Pronadjeno više vrsta naplate za pluginTip '" + pluginTip +
                 "' vracena prva instanca");
        return (VrstaNaplate) list.get(0);
    }

    @Override
    public Collection findByCjenik(Cjenik cjenik) throws DataAccessException {

        HibernateTemplate hb = getHibernateTemplate();
        return hb.find(
                "select k from hr.taltalix.pos.data.VrstaNaplate as k, hr.taltalix.pos.data.CjenikVrstaNaplate as npvn" +
                " where npvn.cjenik = ?" +
                "   and npvn.vrstaNaplate = k", cjenik);
    }

    @Override
    public CjenikVrstaNaplate findCjenikVrstaNaplate(Cjenik cjenik,
            VrstaNaplate vrstaNaplate) throws DataAccessException {

        HibernateTemplate hb = getHibernateTemplate();
        // Both arguments are required, because their ids are bound into the query.
        if ( (null == cjenik) || (null == vrstaNaplate)) {
            // A fixed message here, unlike the bundle messages used by saveVrstaNaplate.
            throw new IllegalArgumentException("Null parametar!");
        }
        String hql = "from hr.taltalix.pos.data.CjenikVrstaNaplate as t" +
                     " where t.cjenik.id = ?" +
                     "   and t.vrstaNaplate.id = ?";
        List list = hb.find(hql, new Object[] {cjenik.getId(), vrstaNaplate.getId()});
        int size = list.size();
        if (size == 1) {
            return (CjenikVrstaNaplate) list.get(0);
        }
        if (size == 0) {
            return null;
        }
        LOG.warn(
                "Pronadjeno vise veza između nacina potrosnje '" + cjenik.getSifra() +
                "' i vrste naplate '" + vrstaNaplate.getSifra() +
                "'! vracena prva instanca");
        return (CjenikVrstaNaplate) list.get(0);
    }

    @Override
    public CjenikVrstaNaplate findCjenikVrstaNaplate(Long cjenikId, VrstaNaplate vrstaNaplate) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        if ( (null == cjenikId) || (null == vrstaNaplate)) {
            throw new IllegalArgumentException("Null parametar!");
        }
        String hql = "select t from hr.taltalix.pos.data.CjenikVrstaNaplate as t" +
                     " where t.cjenik.id = ?" +
                     "   and t.vrstaNaplate.id = ?";
        List<CjenikVrstaNaplate> list = hb.find(hql, new Object[] {cjenikId, vrstaNaplate.getId()});
        // Unlike the overload taking a Cjenik, duplicates are resolved silently to the first row,
        // with no warning.
        return (list.isEmpty())?null:list.get(0);
    }

    @Override
    public Collection findCjeniciVrsteNaplate(Kasa kasa) throws
            DataAccessException {

        HibernateTemplate hb = getHibernateTemplate();
        String hql =
            "select t from hr.taltalix.pos.data.CjenikVrstaNaplate as t" +
            " where t.cjenik.kasaId = ?" +
            "   and t.vrstaNaplate.kasaId = t.cjenik.kasaId";
        return hb.find(hql, new Object[] {kasa.getId(), });
    }

    @Override
    public Collection findAktivniCjeniciVrsteNaplate(Kasa kasa) throws
            DataAccessException {

        HibernateTemplate hb = getHibernateTemplate();
        String hql =
            "select t from hr.taltalix.pos.data.CjenikVrstaNaplate as t" +
            " where t.cjenik.kasaId = ?" +
            "  and t.aktivno = true" +
            "   and t.vrstaNaplate.kasaId = t.cjenik.kasaId";
        return hb.find(hql, new Object[] {kasa.getId(), });
    }


    @Override
    public Collection<CjenikVrstaNaplate> findCjeniciVrsteNaplate(Cjenik cjenik) throws
            DataAccessException {
        HibernateTemplate hb = getHibernateTemplate();
        String hql =
            "select t from hr.taltalix.pos.data.CjenikVrstaNaplate as t" +
            " where t.cjenik = ? ";
        return hb.find(hql, cjenik);
    }

    @Override
    public Collection<CjenikVrstaNaplate> findCjeniciVrsteNaplate(Cjenik cjenik,
            boolean aktivno) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        String hql =
            "select t from hr.taltalix.pos.data.CjenikVrstaNaplate as t" +
            " where t.cjenik = ? and t.aktivno = ?";
        return hb.find(hql, new Object[] {cjenik, convertBoolean(aktivno)});
    }


    @Override
    public Collection<VrstaNaplate> findAktivniCjeniciVrsteNaplate(Cjenik cjenik) throws
            DataAccessException {
        HibernateTemplate hb = getHibernateTemplate();
        // distinct collapses a payment type that is linked to the price list more than once.
        String hql =
                "select distinct t.vrstaNaplate from hr.taltalix.pos.data.CjenikVrstaNaplate as t" +
            " where t.cjenik = ?" +
            "   and t.aktivno = true";
        return hb.find(hql, cjenik);
    }

    @Override
    public Collection<VrstaNaplate> findAktivniCjeniciVrsteNaplateByRedosljed(Long cjenikId) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        String hql =
                "select distinct vn from hr.taltalix.pos.data.CjenikVrstaNaplate as t join t.vrstaNaplate vn" +
                        " where t.cjenik.id = ?" +
                        "   and t.aktivno = true order by vn.redosljed ASC";
        return hb.find(hql, cjenikId);
    }

    @Override
    public void saveVrstaNaplate(Cjenik cjenik, VrstaNaplate vrstaNaplate) throws
            DataAccessException {

        if (cjenik == null) {
            throw new IllegalArgumentException(BUNDLE.getString("error.cjenik"));
        }
        if (vrstaNaplate == null) {
            throw new IllegalArgumentException(BUNDLE.getString("error.vrstaNaplate"));
        }

        HibernateTemplate hb = getHibernateTemplate();
        // The payment type is saved first so that it has an id for the link lookup, which matches
        // on vrstaNaplate.getId().
        hb.saveOrUpdate(vrstaNaplate);
        // If duplicate links exist, only the first one returned by the lookup is reactivated
        // below.
        CjenikVrstaNaplate npvn = findCjenikVrstaNaplate(cjenik, vrstaNaplate);
        if (npvn == null) {
            npvn = new CjenikVrstaNaplate(cjenik, vrstaNaplate);
        }
        // An existing link is reused and reactivated, so saving again restores a previously
        // deactivated link instead of creating a duplicate.
        npvn.setAktivno(true);
        // saveOrUpdate inserts a newly built link and updates one that was found.
        hb.saveOrUpdate(npvn);
    }

    @Override
    public void save(VrstaNaplate vrstaNaplate) {
        if (vrstaNaplate == null) {
            throw new IllegalArgumentException("vrstaNaplate == null.");
        }
        final HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdate(vrstaNaplate);
    }

    @Override
    public void delete(VrstaNaplate vrstaNaplate) throws ServiceException {
        // Payment types are never deleted through this service; links are deactivated instead.
        throw new ServiceException("Forbidden!");
    }

    @Override
    public void deactivateCjenikVrstaNaplate(Cjenik cjenik,
                                             VrstaNaplate vrstaNaplate) throws
            DataAccessException {

        if (cjenik == null) {
            throw new IllegalArgumentException(BUNDLE.getString("error.cjenik"));
        }
        if (vrstaNaplate == null) {
            throw new IllegalArgumentException(BUNDLE.getString(
                    "error.vrstaNaplate"));
        }
        // If there is no link between the two, the helper below throws IllegalArgumentException.
        CjenikVrstaNaplate npvn = findCjenikVrstaNaplate(cjenik, vrstaNaplate);
        deactivateKasaCjenikVrstaNaplate(npvn);

    }

    @Override
    public VrstaNaplate findByGasId(Kasa kasa, Long gasId) throws ServiceException {

        HibernateTemplate hb = getHibernateTemplate();
        List<VrstaNaplate> list =  hb.find("from hr.taltalix.pos.data.VrstaNaplate t where t.kasaId = ? and t.gasId = ?" ,
									new Object[] { kasa.getId() , gasId });

        return ( list.isEmpty() ) ? null : list.get(0);
	}

    @Override
    public String findNazivById(Long vrstaNaplateId) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        List<String> list =  hb.find("select t.naziv from hr.taltalix.pos.data.VrstaNaplate t where t.id = ?", vrstaNaplateId);
        // An unknown id gives an empty string, not null.
        return (list.isEmpty())?"":list.get(0);
    }

    @Override
    public BigDecimal findIrnNaplate( String nazivVrsteNaplate) throws ServiceException {

        HibernateTemplate hb = getHibernateTemplate();
		// The irn is looked up by name across all tills. If payment types with the same name have
		// different irn values, the first distinct value is returned.
		List<BigDecimal> list = hb.find( "select distinct vn.irn from hr.taltalix.pos.data.VrstaNaplate vn where vn.naziv = ? " , nazivVrsteNaplate  );

		return ( list.isEmpty() ) ? null : list.get(0) ;
	}


	@Override
	public Collection findDistinctAktivneNaziveNaplate( ) throws DataAccessException {

		HibernateTemplate hb = getHibernateTemplate();
		// Only names of payment types that have a gasId are listed.
		return hb.find("select distinct vn.naziv from hr.taltalix.pos.data.VrstaNaplate as vn where vn.gasId is not null order by vn.naziv asc");
	}

    private void deactivateKasaCjenikVrstaNaplate(CjenikVrstaNaplate k) throws
            DataAccessException {

        if (k == null) {
            throw new IllegalArgumentException(BUNDLE.getString(
                    "error.cjenikVrstaNaplate")
                    );
        }

        HibernateTemplate hb = getHibernateTemplate();

        // The link is only flagged inactive; the row stays, so saveVrstaNaplate can reactivate it.
        k.setAktivno(false);

        // update writes the changed flag back through the template. The row's identity and its
        // references stay as they were.
        hb.update(k);

    }

	/**
	 * Sifre vrsta naplate kase vezanih uz gastro sustav (gasId postavljen) koje nisu oznacene za
	 * napojnicu.
	 */
	@Override
	public List<String> findNedozvoljeneSifreByKasaWithGasIdForNapojnica(Kasa kasa) {
		// Only the sifra column is selected. The flag is bound as Boolean.FALSE, so under SQL
		// comparison rules rows whose oznakaNapojnice is null do not match.
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("select k.sifra from hr.taltalix.pos.data.VrstaNaplate k"
				+ " where k.kasaId = ?"
				+ " and k.gasId is not null"
				+ " and k.oznakaNapojnice = ?"
				, new Object[]{kasa.getId(), Boolean.FALSE});
	}
}
