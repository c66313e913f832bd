/*
 * Reads and saves CjenikVrstaNaplate rows, which tie a VrstaNaplate to a Cjenik and carry their
 * own aktivno flag. Lookups run HQL through the HibernateTemplate from AbstractService, usually
 * reaching a Kasa or Cjenik id through the cjenik association. Most queries that filter on
 * activity require both the link and its Cjenik to be active. Single-row lookups return the first
 * match or null, list lookups return the rows as found, and the existence checks answer from a
 * Criteria or a count. Saving uses saveOrUpdate, and deleting is always refused.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.CjenikVrstaNaplateService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.VrstaNaplate;

import java.sql.SQLException;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class CjenikVrstaNaplateServiceImpl extends AbstractService<CjenikVrstaNaplate> implements CjenikVrstaNaplateService {

	/**
	 * Base HQL for a Kasa's links. findByKasa(Kasa, boolean) appends its aktivno filter to this
	 * text, which works only because the text ends in a where clause.
	 */
	private static final String SELECT_CJENIK_VRSTA_NAPLATE_BY_KASA_SQL = "from hr.taltalix.pos.data.CjenikVrstaNaplate cvn"
		+" where cvn.cjenik.kasaId = ?";
	
	/**
	 * Joins on vrstaNaplateId rather than through an association, and returns the VrstaNaplate of
	 * the link with the given id.
	 */
	private static final String SELECT_VRSTA_NAPLATE_SQL = "select vn"
		+" from hr.taltalix.pos.data.CjenikVrstaNaplate cvn, hr.taltalix.pos.data.VrstaNaplate vn"
		+" where vn.id = cvn.vrstaNaplateId"
		+" and cvn.id = ?";
	
	/**
	 * Returns the Cjenik referenced by the link with the given id.
	 */
	private static final String SELECT_CJENIK_SQL = "select c"
		+" from hr.taltalix.pos.data.CjenikVrstaNaplate cvn, hr.taltalix.pos.data.Cjenik c"
		+" where c.id = cvn.cjenik.id"
		+" and cvn.id = ?";
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * hr.taltalix.pos.data.CjenikVrstaNaplateService#findVrstaNaplateByCjenikVrstaNaplateId
	 * (java.lang.Long)
	 */
	@Override
	public VrstaNaplate findVrstaNaplateByCjenikVrstaNaplateId(final Long cjenikVrstaNaplateId)
			throws DataAccessException {
		final HibernateTemplate ht = getHibernateTemplate();		
		List<VrstaNaplate> list = ht.find(SELECT_VRSTA_NAPLATE_SQL, cjenikVrstaNaplateId);
		// An empty result, such as no link with that id, gives null.
		return list.isEmpty() ? null : list.get(0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * hr.taltalix.pos.data.CjenikVrstaNaplateService#findCjenikByCjenikVrstaNaplateId
	 * (java.lang.Long)
	 */
	@Override
	public Cjenik findCjenikByCjenikVrstaNaplateId(final Long cjenikVrstaNaplateId)
			throws DataAccessException {
		final HibernateTemplate ht = getHibernateTemplate();		
		List<Cjenik> list = ht.find(SELECT_CJENIK_SQL, cjenikVrstaNaplateId);
		return list.isEmpty() ? null : list.get(0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * hr.taltalix.pos.data.CjenikVrstaNaplateService#findByKasaCjenikSifraAndVrstaNaplateSifra
	 * (java.lang.Long, java.lang.String, java.lang.String)
	 */
	@Override
	public CjenikVrstaNaplate findByKasaCjenikSifraAndVrstaNaplateSifra(
			final Long kasaId, final String cjanikSifra, final String vrstaNaplateSifra)
			throws DataAccessException {
		// Matches on the sifra of the Kasa's Cjenik and of the VrstaNaplate, ignoring both aktivno
		// flags. If several links match, the first is returned without a warning.
		final HibernateTemplate ht = getHibernateTemplate();	
		StringBuilder sb = new StringBuilder("from hr.taltalix.pos.data.CjenikVrstaNaplate o ");
		sb.append(" where o.cjenik.kasaId = ? ");
		sb.append(" and o.cjenik.sifra = ? ");
		sb.append(" and o.vrstaNaplate.sifra = ? ");
		List<CjenikVrstaNaplate> list = ht.find(sb.toString(), new Object[] {kasaId, cjanikSifra, vrstaNaplateSifra});
		return list.isEmpty() ? null : list.get(0);
	}
	
	@Override
	public List<CjenikVrstaNaplate> findByKasaCjenikSifraAndVrstaNaplateCardIssuer(
			final Long kasaId, final String cjenikSifra, final String cardIssuer)
			throws DataAccessException {
		// Returns every link of the named Cjenik whose VrstaNaplate has the given cardIssuer,
		// active or not, or an empty list when none match.
		final HibernateTemplate ht = getHibernateTemplate();	
		StringBuilder sb = new StringBuilder("from hr.taltalix.pos.data.CjenikVrstaNaplate o ");
		sb.append(" where o.cjenik.kasaId = ? ");
		sb.append(" and o.cjenik.sifra = ? ");
		sb.append(" and o.vrstaNaplate.cardIssuer = ? ");
		List<CjenikVrstaNaplate> list = ht.find(sb.toString(), new Object[] {kasaId, cjenikSifra, cardIssuer});
		return list;
	}

	@Override
	public List<CjenikVrstaNaplate> findAktivniCjeniciVrstaNaplateByKasaWithCardIssuer(final Long kasaId)
			throws DataAccessException {
		// Returns only active links of active price lists for the Kasa whose VrstaNaplate has a
		// card issuer set.
		final HibernateTemplate ht = getHibernateTemplate();
		StringBuilder sb = new StringBuilder("from hr.taltalix.pos.data.CjenikVrstaNaplate o ");
		sb.append(" where o.cjenik.kasaId = ? ");
		sb.append(" and o.cjenik.aktivno = true ");
		sb.append(" and o.aktivno = true ");
		sb.append(" and o.vrstaNaplate.cardIssuer is not null ");
		List<CjenikVrstaNaplate> list = ht.find(sb.toString(), new Object[] {kasaId});
		return list;
	}

	@Override
	public boolean exists(final Long cjenikId, final VrstaNaplate vrstaNaplate) throws DataAccessException {
		// Joins to cjenik and to vrstaNaplate through two sub-criteria. The result is true when an
		// active link ties the active Cjenik cjenikId to this VrstaNaplate's id, and a null
		// vrstaNaplate throws NullPointerException.
		final HibernateTemplate ht = getHibernateTemplate();
		Criteria criteria = getSession().createCriteria(CjenikVrstaNaplate.class);
		Criteria cjenikCriteria = criteria.createCriteria("cjenik");
		Criteria vrstaNaplateCriteria = criteria.createCriteria("vrstaNaplate");
		cjenikCriteria.add(Restrictions.eq("id", cjenikId));
		cjenikCriteria.add(Restrictions.eq("aktivno", true));
		vrstaNaplateCriteria.add(Restrictions.eq("id", vrstaNaplate.getId()));
		criteria.add(Restrictions.eq("aktivno", true));
		List list = criteria.list();
		return !list.isEmpty();
	}


	/**
	 * True only when every given VrstaNaplate is active on the active Cjenik (see the single
	 * variant above).
	 */
	public boolean exists(final Long cjenikId, final List<VrstaNaplate> vrsteNaplate) throws DataAccessException {
		// Stops at the first missing link. An empty list gives true, and each element costs a
		// separate query.
		for (VrstaNaplate vrstaNaplate : vrsteNaplate) {
			if (!exists(cjenikId, vrstaNaplate)) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public boolean hasCjenikVrsteNaplate(final Long cjenikId) throws DataAccessException {
		
		final HibernateTemplate ht = getHibernateTemplate();	
		// The row limit is set on this query only: the template is shared by concurrent requests,
		// and a limit set on it would cut their finds to one row.
		final StringBuilder sb = new StringBuilder(" select Count(*) ");
		sb.append(" from hr.taltalix.pos.data.CjenikVrstaNaplate o ");
		sb.append(" WHERE o.cjenik.id = ? ");
		sb.append(" and o.aktivno = true ");
		sb.append(" and o.cjenik.aktivno = true ");
		// The callback runs on the template's session, and the single positional parameter is
		// bound at index 0, as Hibernate's Query.setParameter expects.
		List list = ht.execute(new HibernateCallback<List>() {
			@Override
			public List doInHibernate(Session session) throws HibernateException, SQLException {
				Query query = session.createQuery(sb.toString());
				query.setParameter(0, cjenikId);
				query.setMaxResults(1);
				return query.list();
			}
		});
		// The count comes back as one row, and getCountValue from the base class turns it into a
		// number. Any count above zero means the active Cjenik has at least one active link.
		return !list.isEmpty() && getCountValue(list.get(0)) > 0 ? true : false;
	}
	
	@Override
	public List<CjenikVrstaNaplate> findAktivneCjenikVrsteNaplateByCjenik(final Long cjenikId) throws DataAccessException {		
		// Applies the same filters as hasCjenikVrsteNaplate but returns the rows themselves.
		final HibernateTemplate ht = getHibernateTemplate();
		StringBuilder sb = new StringBuilder("from hr.taltalix.pos.data.CjenikVrstaNaplate o ");
		sb.append(" where o.aktivno = true ");
		sb.append(" and o.cjenik.id = ? ");
		sb.append(" and o.cjenik.aktivno = true ");
		List list = ht.find(sb.toString(), new Object[]{cjenikId});
		return list;
	}
	
	@Override
	public CjenikVrstaNaplate findById(final Long id) throws ServiceException {
		final HibernateTemplate ht = getHibernateTemplate();
		List<CjenikVrstaNaplate> list = ht.find("from hr.taltalix.pos.data.CjenikVrstaNaplate o where o.id = ?", id);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<CjenikVrstaNaplate> findByKasa(final Kasa kasa) throws ServiceException {
		final HibernateTemplate ht = getHibernateTemplate();
		// Returns all links of the Kasa, active or not; a null kasa throws NullPointerException.
		return ht.find(SELECT_CJENIK_VRSTA_NAPLATE_BY_KASA_SQL, kasa.getId());
	}

	@Override
	public List<CjenikVrstaNaplate> findByKasa(final Kasa kasa, final boolean aktivno) throws ServiceException {
		// Filters on the link's own aktivno flag only, not on the Cjenik's, and passes the flag
		// through convertBoolean before binding.
		final HibernateTemplate ht = getHibernateTemplate();
		StringBuilder sb = new StringBuilder(SELECT_CJENIK_VRSTA_NAPLATE_BY_KASA_SQL);
		sb.append(" and cvn.aktivno = ?");
		return ht.find(sb.toString(), new Object[] {kasa.getId(), convertBoolean(aktivno)});
	}
	

	@Override
	public void save(final CjenikVrstaNaplate cjenikVrstaNaplate) throws ServiceException {
		final HibernateTemplate ht = getHibernateTemplate();
		// saveOrUpdate inserts a new link or updates an existing one.
		ht.saveOrUpdate(cjenikVrstaNaplate);
	}

	@Override
	public void delete(final CjenikVrstaNaplate o) throws ServiceException {
		// Always throws, so links are never removed through this service.
		throw new ServiceException("Forbidden!");
	}

}
