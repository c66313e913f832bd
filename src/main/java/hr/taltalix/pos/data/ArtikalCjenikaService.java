package hr.taltalix.pos.data;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.dao.DataAccessException;

/**
 * Service for price-list articles, scoped per kasa through the base service.
 */
public interface ArtikalCjenikaService extends BasicKasaDependentService<ArtikalCjenika> {
	public Artikal findArtikalByArtikalCjenikaId(Long artikalCjenikaId) throws ServiceException;

	public Long findArtikalIdByArtikalCjenikaId(Long artikalCjenikaId) throws ServiceException;

	public MjestoTroska findMjestoTroskaByArtikalCjenikaId(Long artikalCjenikaId) throws DataAccessException;


	public PoreznaGrupa findPoreznaGrupaByArtikalCjenikaId(Long artikalCjenikaId) throws DataAccessException;

	public Cjenik findCjenikByArtikalCjenikaId(Long artikalCjenikaId) throws DataAccessException;

	public boolean isArtikalAktivan(Long artikalCjenikaId) throws DataAccessException;

	/**
	 * Fully qualified, so this is hr.taltalix.common.data.ServiceException. The unqualified
	 * ServiceException above resolves to the type in this package, which is a different class.
	 */
	public BigDecimal findCijena(Long id) throws hr.taltalix.common.data.ServiceException;

	/**
	 * Nadje isti artikal u novom cjeniku
	 */
	public ArtikalCjenika findInNewCjenik(Long kasaId, Cjenik noviCjenik) throws hr.taltalix.common.data.ServiceException;

	/**
	 * Returns artikalCjenika id by cjenik sifra and artikal sifra
	 *
	 * @param cjenikSifra
	 * @param artikalSifra
	 */
	public Long findIdByKasaCjenikAndArtikal(Long kasaId, String cjenikSifra, String
			artikalSifra) throws hr.taltalix.common.data.ServiceException;

	public ArtikalCjenika findByKasaCjenikAndArtikal(Long kasaId, String cjenikSifra, String
			artikalSifra) throws hr.taltalix.common.data.ServiceException;

	/**
	 * Declares no checked exception, unlike the lookups above.
	 */
	public ArtikalCjenika findFirstPrepaidInCjenikByTip(Long kasaId, Long cjenikId, Integer tipPrepaida);

	public ArtikalCjenika findFirstPrepaidInCjenikBySifra(Long kasaId, Long cjenikId, Integer
			tipPrepaida, String sifra);

    /**
     * The price-list items of the bill's items that are not cancelled, one entry per item.
     */
    List<ArtikalCjenika> findByRacun(Long racunId);
}
