/*
 * Reads and saves the menu items of a kasa menu layer through the inherited HibernateTemplate; all
 * layer queries start from the shared layer filter.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.MenuItem;
import hr.taltalix.pos.data.MenuItemService;
import hr.taltalix.pos.data.MenuSloj;
import hr.taltalix.pos.data.ServiceException;

import java.util.Collection;
import java.util.List;

import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Stavke menija kase (bean "menuItemService"): artikli i funkcije po slojevima menija.
 */
public class MenuItemServiceImpl extends AbstractService<MenuItem> implements MenuItemService {

	private static final String FIND_BY_SLOJ = "from hr.taltalix.pos.data.MenuItem k where k.menuSlojId = ?";

	@Override
	@SuppressWarnings("unchecked")
	public List<MenuItem> findAll(MenuSloj menuSloj) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find(FIND_BY_SLOJ, menuSloj.getId());
	}

	@Override
	public MenuItem findMenuItemById(Long id) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		// HibernateTemplate.get returns null when no item has this id.
		return hb.get(MenuItem.class, id);
	}

	/**
	 * Stavka na zadanom mjestu sloja, ili null ako je mjesto prazno.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public MenuItem findMenuItemByPosition(MenuSloj menuSloj, int x, int y) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		// Parameters bind as layer id, x, y; if several items share a position, the first row
		// returned is used.
		List<MenuItem> list = hb.find(FIND_BY_SLOJ + " and k.x = ? and k.y = ?", new Object[] { menuSloj.getId(), x, y });
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public void saveAll(Collection<MenuItem> menuItems) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		// Each item is inserted or updated depending on whether it already has an identifier.
		hb.saveOrUpdateAll(menuItems);
	}
}
