package hr.taltalix.pos.data;

import java.math.BigDecimal;

import org.springframework.dao.DataAccessException;

/**
 * Lookups keyed by an ArtikalCjenika id. The unqualified ServiceException resolves to this
 * package, while the fully qualified one from hr.taltalix.common.data is a different type.
 * DataAccessException is unchecked.
 */
public interface ArtikalCjenikaService extends BasicKasaDependentService<ArtikalCjenika> {

    Artikal findArtikalByArtikalCjenikaId(Long aArtikalCjenikaId) throws ServiceException;

    Long findArtikalIdByArtikalCjenikaId(Long aArtikalCjenikaId) throws ServiceException;

    MjestoTroska findMjestoTroskaByArtikalCjenikaId(Long aArtikalCjenikaId) throws DataAccessException;

    PoreznaGrupa findPoreznaGrupaByArtikalCjenikaId(Long aArtikalCjenikaId) throws DataAccessException;

    Cjenik findCjenikByArtikalCjenikaId(Long aArtikalCjenikaId) throws DataAccessException;

    boolean isArtikalAktivan(Long aArtikalCjenikaId) throws DataAccessException;

    BigDecimal findCijena(Long aArtikalCjenikaId) throws hr.taltalix.common.data.ServiceException;

    ArtikalCjenika findInNewCjenik(Long aArtikalCjenikaId, Cjenik novi) throws hr.taltalix.common.data.ServiceException;

    Long findIdByKasaCjenikAndArtikal(Long aKasaId, String aCjenikSifra, String aArtikalSifra) throws hr.taltalix.common.data.ServiceException;


}
