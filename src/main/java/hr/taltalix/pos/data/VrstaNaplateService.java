/*
 * Declares the lookups and saves for payment methods on top of the kasa-scoped operations it
 * inherits. Methods can find payment methods by kasa, code, plugin type or gas id. Others reach
 * the pairing of price lists and payment methods through CjenikVrstaNaplate. Some methods declare
 * Spring's DataAccessException and others ServiceException, so callers must handle both kinds.
 */
package hr.taltalix.pos.data;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import org.springframework.dao.DataAccessException;

/**
 * Access to the payment methods (vrste naplate) of a kasa and to the price lists allowed for each.
 */
public interface VrstaNaplateService extends BasicKasaDependentService<VrstaNaplate> {

	/**
	 * The result is a raw Collection, so its element type is not checked at compile time and
	 * callers cast.
	 */
	Collection findAll() throws DataAccessException;

	Collection findNaziveNaplate( ) throws DataAccessException;

	VrstaNaplate findById(Long id) throws ServiceException;

	List<VrstaNaplate> findByKasa(Kasa kasa) throws DataAccessException;

	List<VrstaNaplate> findByKasa(Kasa kasa, boolean aktivno) throws ServiceException;

	List<VrstaNaplate> findByKasaWithoutGasId( Kasa kasa ) throws ServiceException;

	/**
	 * The two overloads differ only in taking the Kasa or its id.
	 */
	VrstaNaplate findByKasaSifra(Kasa kasa, String sifra) throws DataAccessException;

	VrstaNaplate findByKasaSifra(Long kasaid, String sifra) throws DataAccessException;

	boolean exists(Kasa kasa, String sifra) throws ServiceException;

	/**
	 * Several payment methods can share a plugin type, but only one is returned.
	 */
	VrstaNaplate findFirstByKasaPluginTip(Long kasaId, int pluginTip) throws DataAccessException;

	Collection findByCjenik(Cjenik cjenik) throws DataAccessException;

	CjenikVrstaNaplate findCjenikVrstaNaplate(Cjenik cjenik, VrstaNaplate vrstaNaplate) throws DataAccessException;

	/**
	 * This does the same lookup by price-list id but declares ServiceException instead.
	 */
	CjenikVrstaNaplate findCjenikVrstaNaplate(Long cjenikId, VrstaNaplate vrstaNaplate) throws ServiceException;

	Collection findCjeniciVrsteNaplate(Kasa kasa) throws DataAccessException;

	Collection findAktivniCjeniciVrsteNaplate(Kasa kasa) throws DataAccessException;

	Collection<CjenikVrstaNaplate> findCjeniciVrsteNaplate(Cjenik cjenik) throws DataAccessException;

	Collection<CjenikVrstaNaplate> findCjeniciVrsteNaplate(Cjenik cjenik, boolean aktivno) throws ServiceException;

	Collection<VrstaNaplate> findAktivniCjeniciVrsteNaplate(Cjenik cjenik) throws DataAccessException;

	Collection<VrstaNaplate> findAktivniCjeniciVrsteNaplateByRedosljed(Long cjenikId) throws ServiceException;

	/**
	 * This also takes the price list the payment method is saved under, while save takes only the
	 * payment method and declares no exception.
	 */
	void saveVrstaNaplate(Cjenik cjenik, VrstaNaplate vrstaNaplate) throws DataAccessException;

	void save(VrstaNaplate vrstaNaplate);

	void delete(VrstaNaplate vrstaNaplate) throws ServiceException;

	/**
	 * This takes both the price list and the payment method, so it acts on their pairing.
	 */
	void deactivateCjenikVrstaNaplate(Cjenik cjenik, VrstaNaplate vrstaNaplate) throws DataAccessException;

	/**
	 * gasId is the same field that VrstaNaplate.isFound and equalsByGasId test.
	 */
	VrstaNaplate findByGasId(Kasa kasa, Long gasId) throws ServiceException;

	String findNazivById(Long vrstaNaplateId) throws ServiceException;

	/**
	 * This looks the method up by naziv, not sifra. On the entity, isNaplataIrn treats any
	 * non-null irn as an IRN payment.
	 */
	BigDecimal findIrnNaplate( String nazivVrsteNaplate) throws ServiceException;

	/**
	 * Unlike findNaziveNaplate, this returns names of active methods only, each name once.
	 */
	Collection findDistinctAktivneNaziveNaplate( ) throws DataAccessException;

	/**
	 * Sifre of the kasa's payment methods that are linked to the gastro system (gasId set) but
	 * not marked for tips (oznakaNapojnice false).
	 */
	List<String> findNedozvoljeneSifreByKasaWithGasIdForNapojnica(Kasa kasa);
}
