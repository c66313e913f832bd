package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KomponentaStola;
import hr.taltalix.pos.data.LayoutStola;

import java.util.List;

/**
 * This service provides database access capabilities for KomponentaStola and LayoutStola POJO's.
 * @see hr.taltalix.pos.data.KomponentaStola
 * @see hr.taltalix.pos.data.LayoutStola
 * @see hr.taltalix.pos.data.persistence.KomponenteStolaServiceImpl
 */

public interface KomponenteStolaService {
	
	/**
	 * Finds all KomponenteStola associated with specified LayoutStola.
	 * @param layoutStola
	 * @return
	 * @see hr.taltalix.pos.data.LayoutStola
	 */
	public List<KomponentaStola> findAllByLayoutStola(LayoutStola layoutStola);
	
	/**
	 * Stores all given POJO's of KomponentaStola to persistent storage.
	 * @param komponenteStola
	 * @see hr.taltalix.pos.data.KomponentaStola
	 */
	public void saveAll(List<KomponentaStola> komponenteStola);
	
	/**
	 * Stores all given POJO's of LayoutStola to persistent storage.
	 * @param layoutoviStola
	 * @see hr.taltalix.pos.data.LayoutStola
	 */
	
	public void saveAllLayouts(List<LayoutStola> layoutoviStola);
	
	/**
	 * Finds all LayoutStola(s) associated to given Kasa.
	 * @param kasa
	 * @return
	 * @see hr.taltalix.pos.data.Kasa 
	 */
	public List<LayoutStola> findAllLayoutsByKasa(Kasa kasa);
	
	/**
	 * Finds number of table KomponentaStola(s) associated with given LayoutStola.
	 * @param layoutStola
	 * @return
	 */
	public int findKomponenteStolaCount(LayoutStola layoutStola);
	
	/**
	 * Stores POJO KomponentaStola to persistent storage.
	 * @param komponentaStola
	 * @see hr.taltalix.pos.data.KomponentaStola
	 */
	public void save(KomponentaStola komponentaStola);
	
	/**
	 * Stores POJO LayoutStola to persistent storage.
	 * @param layoutStola
	 * @see hr.taltalix.pos.data.LayoutStola
	 */
	public void save(LayoutStola layoutStola);
	
	/**
	 * Finds how many KomponentaStola are assigned to given Kasa.
	 * @param kasa
	 * @return
	 * @see hr.taltalix.pos.data.KomponentaStola
	 * @see hr.taltalix.pos.data.Kasa
	 */
	public int countAllKomponenteForKasa(Kasa kasa);

	/**
	 * Deletes all LayoutStola(s) for given Kasa from persistent storage.
	 * @param kasa
	 * @see hr.taltalix.pos.data.LayoutStola
	 * @see hr.taltalix.pos.data.Kasa
	 */
	public void deleteAllLayoutsForKasa(Kasa kasa);

	/**
	 * Deletes all LayoutStola(s) of the given Kasa's object (idObjekta) from persistent storage.
	 * @param kasa
	 */
	public void deleteAllLayouts(Kasa kasa);

	/**
	 * Deletes all given LayoutStola(s) from persistent storage.
	 * @param layoutsToDelete
	 * @see hr.taltalix.pos.data.LayoutStola
	 */
	public void deleteAllLayouts(List<LayoutStola> layoutsToDelete);

}
