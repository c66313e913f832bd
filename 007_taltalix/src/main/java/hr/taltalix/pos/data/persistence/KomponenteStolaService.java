/*
 * Declares the persistence operations for table-plan layouts (LayoutStola) and the components
 * placed on them (KomponentaStola): lookups by layout, by object id or through a Kasa's object,
 * counts, saves of single items or lists, and deletes.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KomponentaStola;
import hr.taltalix.pos.data.LayoutStola;

import java.util.List;

public interface KomponenteStolaService {
	List<KomponentaStola> findAllByLayoutStola(LayoutStola layoutStola);

	void saveAll(List<KomponentaStola> komponenteStola);

	void saveAllLayouts(List<LayoutStola> layoutoviStola);

	List<LayoutStola> findAllLayouts(Long idObjekta);

	List<LayoutStola> findAllLayoutsForKasa(Kasa kasa);

	List<LayoutStola> findAllLayoutsForIdObjekta(long idObjekta);

	int findKomponenteStolaCount(LayoutStola layoutStola);

	void save(KomponentaStola komponentaStola);

	void save(LayoutStola layoutStola);

	int countAllKomponente(Kasa kasa);

	void deleteAllLayouts(Kasa kasa);

	void deleteAllLayouts(List<LayoutStola> layoutsToDelete);

	List<KomponentaStola> findDistinctTablesForObjekt(Long idObjekta);

}
