/*
 * Lookups of units within one accommodation object: a filtered list, or one unit by its number,
 * for a kasa and a date.
 */
package hr.taltalix.pos.data;

import java.util.Date;
import java.util.List;

/**
 * Smjestajne jedinice (sobe) smjestajnih objekata, za naplatu na gosta.
 */
public interface SmjestajnaJedinicaDataService {

	List<SmjestajnaJedinica> findByKasaSmjestajniObjektIdDatumAndFilter(Kasa kasa, Long smjestajniObjektId, Date datum, String filter)
			throws ServiceException;

	SmjestajnaJedinica findByKasaSmjestajniObjektIdBrojAndDatum(Kasa kasa, Long smjestajniObjektId, String sjBroj, Date datum)
			throws ServiceException;

	/**
	 * Unlike the other two lookups, this one resolves a unit's id without a kasa or a date.
	 */
	Long findSmjestajnaJedinicaIdBySmjestajniObjektIdAndBrojSmjestajneJedinice(Long smjestajniObjektId, String brojSmjestajneJedinice)
			throws ServiceException;
}
