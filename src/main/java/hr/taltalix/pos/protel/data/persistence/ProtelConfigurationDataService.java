/*
 * Contract for loading and storing the single Protel settings record.
 */
package hr.taltalix.pos.protel.data.persistence;

import hr.taltalix.pos.protel.data.ProtelConfiguration;

public interface ProtelConfigurationDataService {
	ProtelConfiguration find();

	void save(ProtelConfiguration protelConfiguration);
}
