package hr.taltalix.pos.data;

import java.util.Date;
import java.util.List;

/**
 * Gosti smjestajnih objekata kojima se naplata moze teretiti (hotelski sustav preko MISH-a).
 * Metode s listom allGosti filtriraju vec ucitane goste kad lista nije prazna, inace ih citaju.
 */
public interface NaplataGostDataService {

	NaplataGost findById(Kasa kasa, Long smjestajniObjektId, Long id, Date datum) throws ServiceException;

	List<NaplataGost> findBySmjestajniObjektIdSmjestajnaJedinicaIdAndDatum(Kasa kasa, Long smjestajniObjektId, Long smjestajnaJedinicaId,
			Date datum) throws ServiceException;

	List<NaplataGost> findBySmjestajniObjektIdSmjestajnaJedinicaBrojAndDatum(List<NaplataGost> allGosti, Kasa kasa, Long smjestajniObjektId,
			String smjestajnaJedinicaBroj, Date datum, String filter) throws ServiceException;

	List<NaplataGost> findBySmjestajniObjektIdDatumAndFilter(List<NaplataGost> allGosti, Kasa kasa, Long smjestajniObjektId, Date datum,
			String filter) throws ServiceException;
}
