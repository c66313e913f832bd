/*
 * Builds the list of Protel tax entries from the (pdv, ppot) rate pairs in use and reuses stored
 * entries where they exist. findAll collects distinct pairs from tax groups, and from delivery
 * events joined to tax groups with the same cash register. It looks up each pair in the
 * ProtelPorez table and creates an unsaved entry for any pair without a stored row. saveAll saves
 * or updates the whole list through Hibernate.
 */
package hr.taltalix.pos.protel.data.persistence;

import hr.taltalix.pos.data.Porez;
import hr.taltalix.pos.data.ProtelPorez;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class ProtelPorezDataServiceImpl extends HibernateDaoSupport implements
		ProtelPorezDataService, Serializable {

	@SuppressWarnings("unchecked")
	@Override
	public List<ProtelPorez> findAll() {
		final HibernateTemplate hibernateTemplate = getHibernateTemplate();

		final StringBuilder sb = new StringBuilder(
				" select distinct new hr.taltalix.pos.data.Porez(pg.pdv, pg.ppot) ");
		sb.append(" from hr.taltalix.pos.data.PoreznaGrupa pg");
		// Copies the results into a LinkedList so the second query's rows can be appended.
		// distinct works only within each query, so one pair can appear in porezi twice.
		final List<Porez> porezi = new LinkedList<Porez>(
				(List<Porez>) hibernateTemplate.find(sb.toString()));

		final StringBuilder sb2 = new StringBuilder(
				" select distinct new hr.taltalix.pos.data.Porez(pi.stopa, pg.ppot) ");
		sb2.append(" from hr.taltalix.pos.data.PoreznaGrupa pg");
		sb2.append("    , hr.taltalix.pos.data.PoreznaIsporukaDogadjaja pid");
		sb2.append("    , hr.taltalix.pos.data.PoreznaIsporuka pi");
		sb2.append(" where pi.kasaId = pg.kasaId");
		sb2.append("   and pid.zavrsnaIsporuka.id = pi.id");
		porezi.addAll((List<Porez>) hibernateTemplate.find(sb2.toString()));
		final List<ProtelPorez> result = new LinkedList<ProtelPorez>();
		// Runs one find query per collected pair, so the number of database round trips grows with
		// the number of pairs.
		for (final Porez porez : porezi) {
			ProtelPorez protelPorez = find(porez.getStopaPdv(), porez.getStopaPpot());
			if (null == protelPorez) {
				protelPorez = new ProtelPorez(porez.getStopaPdv(), porez.getStopaPpot());
			}
			// contains compares with ProtelPorez.equals, and that method decides whether a pair
			// returned by both queries is listed once.
			if (!result.contains(protelPorez)) {
				result.add(protelPorez);
			}
		}
		return result;
	}

	/**
	 * Binds the two rates as positional HQL parameters. If several rows match, the first one
	 * returned is used, and if none matches it returns null.
	 */
	@SuppressWarnings("unchecked")
	private ProtelPorez find(final BigDecimal stopaPdv, final BigDecimal stopaPpot) {
		final HibernateTemplate hibernateTemplate = getHibernateTemplate();
		final StringBuilder hql = new StringBuilder(
				" from hr.taltalix.pos.data.ProtelPorez");
		hql.append(" where stopaPdv = ?");
		hql.append("   and stopaPpot = ?");
		final List<ProtelPorez> result = (List<ProtelPorez>) hibernateTemplate
				.find(hql.toString(), new Object[] { stopaPdv, stopaPpot});
		return result.isEmpty() ? null : result.get(0);
	}

	/**
	 * Hibernate decides per object whether to insert or update, so new entries from findAll and
	 * stored ones can be saved in one call.
	 */
	@Override
	public void saveAll(final List<ProtelPorez> protelPoreze) {
		getHibernateTemplate().saveOrUpdateAll(protelPoreze);
	}
}
