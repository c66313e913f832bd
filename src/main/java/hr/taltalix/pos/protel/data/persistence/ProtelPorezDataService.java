/*
 * Contract for listing Protel tax entries and saving a batch of them.
 */
package hr.taltalix.pos.protel.data.persistence;

import hr.taltalix.pos.data.ProtelPorez;

import java.util.List;

public interface ProtelPorezDataService {
	List<ProtelPorez> findAll();

	void saveAll(List<ProtelPorez> protelPoreze);
}
