package hr.taltalix.pos.data;

import java.util.Collection;
import java.util.List;

/**
 * Stavke menija kase (artikli i funkcije na slojevima menija), bean "menuItemService".
 */
public interface MenuItemService {

	List<MenuItem> findAll(MenuSloj menuSloj) throws ServiceException;

	MenuItem findMenuItemById(Long id) throws ServiceException;

	MenuItem findMenuItemByPosition(MenuSloj menuSloj, int x, int y) throws ServiceException;

	void saveAll(Collection<MenuItem> menuItems) throws ServiceException;
}
