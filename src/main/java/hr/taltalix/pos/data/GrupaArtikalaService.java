package hr.taltalix.pos.data;

import java.util.Collection;

/**
 * Data access for the article groups of a Kasa.
 */
public interface GrupaArtikalaService {

	GrupaArtikala findById(Long id) throws ServiceException;

	/**
	 * @param aktivno
	 *            true gives only the active groups, false every group of the Kasa
	 */
	Collection<GrupaArtikala> findByKasa(Kasa kasa, boolean aktivno) throws ServiceException;
}
