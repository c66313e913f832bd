/*
 * Stores bill print records; HibernateTemplate.saveOrUpdate inserts a record without an identifier
 * and updates one that already has one.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.IspisRacuna;
import hr.taltalix.pos.data.IspisRacunaService;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Hibernate spremanje zapisa ispisa racuna.
 */
public class IspisRacunaServiceImpl extends HibernateDaoSupport implements IspisRacunaService {

	public void save(IspisRacuna ispisRacuna) {
		getHibernateTemplate().saveOrUpdate(ispisRacuna);
	}
}
