package hr.taltalix.pos.data;

import java.util.Collection;

/**
 * Data access for the pictures shown on the payment type buttons of a Kasa.
 */
public interface VrstaNaplateSlikaService {

	Collection<VrstaNaplateSlika> findByKasa(Kasa kasa) throws ServiceException;

	/**
	 * @return the picture of the payment type in the Kasa, or null
	 */
	VrstaNaplateSlika findByVrstaNaplateAndKasa(VrstaNaplate vrstaNaplate, Kasa kasa) throws ServiceException;

	void save(VrstaNaplateSlika vrstaNaplateSlika) throws ServiceException;

	void deleteAll(Collection<VrstaNaplateSlika> vrstaNaplateSlike) throws ServiceException;
}
