/*
 * Generic base for the Hibernate services. It wraps HibernateDaoSupport's template for save,
 * delete, flush and clear of one entity type. It also supplies helpers for subclasses: the "Y"/"N"
 * form of booleans, lenient number parsing, and SQL date fragments that change with whether the
 * configured driver is the Postgres one.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.jdbc.Database;
import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.pos.data.IdResolvable;
import hr.taltalix.pos.data.ServiceException;

import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class AbstractService<T> extends HibernateDaoSupport {

	public void save(T obj) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		hb.saveOrUpdate(obj);
	}

	protected Long getId(IdResolvable obj) {
		return null == obj ? null : obj.getId();
	}

	public void delete(T obj) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		hb.delete(obj);
	}

	public void flush() throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		hb.flush();
	}

	public void clear() throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		hb.clear();
	}

	/**
	 * Subclasses bind this string, not the boolean, as the aktivno query parameter.
	 */
	protected String convertBoolean(boolean val) {
		return val ? "Y" : "N";
	}

	/**
	 * Lenient parse: null or text that is not a plain integer gives 0, so "7" gives 7 but "7.0"
	 * gives 0.
	 */
	protected int getCountValue(Object countObj) {
		if (null == countObj) {
			return 0;
		}
		try {
			return Integer.parseInt(countObj.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	protected Float getFloatValue(Object countObj) {
		if (null == countObj) {
			return new Float(0);
		}
		try {
			return Float.valueOf(countObj.toString());
		} catch (NumberFormatException e) {
			return new Float(0);
		}
	}

	/**
	 * Builds a SQL fragment that cuts a timestamp to the minute. For "r.datum" on Postgres it is
	 * "date_trunc( 'minute',r.datum)", otherwise "trunc( r.datum,'mi')".
	 */
	protected String getTruncStringWithTime(String string) {
		if (Database.POSTGRES.getDriver().equals(DbUtil.getDriver())) {
			return "date_trunc( 'minute'," + string + ")";
		} else {
			return "trunc( " + string + ",'mi')";
		}
	}

	protected String getTruncStringNoTime(String string) {
		if (Database.POSTGRES.getDriver().equals(DbUtil.getDriver())) {
			return "date_trunc( 'day'," + string + ")";
		} else {
			return "trunc( " + string + ")";
		}

	}

	protected String getSysdate() {
		if (Database.POSTGRES.getDriver().equals(DbUtil.getDriver())) {
			return "current_date";
		} else {
			return "sysdate";
		}

	}

}
