package hr.taltalix.pos.data;

import java.util.List;

/**
 * Smjestajni objekti (hoteli, kampovi) za naplatu na gosta.
 */
public interface SmjestajniObjektDataService {

	List<SmjestajniObjekt> findSOAll() throws ServiceException;

	SmjestajniObjekt findSOById(Long id) throws ServiceException;

	SmjestajniObjekt findSOByCode(String sifra) throws ServiceException;
}
