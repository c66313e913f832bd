/*
 * Declares queries over links between a price list and a payment type. A link is addressed by its
 * own id, by price list id, or by kasa id with a price list sifra plus either a payment type sifra
 * or a card issuer. Every method declares Spring's DataAccessException, which is unchecked, so
 * callers are not forced to catch it.
 */
package hr.taltalix.pos.data;

import java.util.List;

import org.springframework.dao.DataAccessException;

public interface CjenikVrstaNaplateService extends BasicKasaDependentService<CjenikVrstaNaplate> {

    VrstaNaplate findVrstaNaplateByCjenikVrstaNaplateId(Long cjenikVrstaNaplateId) throws DataAccessException;

    Cjenik findCjenikByCjenikVrstaNaplateId(Long cjenikVrstaNaplateId) throws DataAccessException;

    CjenikVrstaNaplate findByKasaCjenikSifraAndVrstaNaplateSifra(Long kasaId, String cjenikSifra, String vrstaNaplateSifra) throws DataAccessException;    
    
    /**
     * Returns a list rather than the single link that the sifra lookup above returns.
     */
    List<CjenikVrstaNaplate> findByKasaCjenikSifraAndVrstaNaplateCardIssuer(Long kasaId, String cjenikSifra,String cardIssuer) throws DataAccessException;

    boolean exists(Long cjenikId, VrstaNaplate vrstaNaplate) throws DataAccessException;

    /**
     * List form of the single-type exists check above.
     */
    boolean exists(Long cjenikId, List<VrstaNaplate> vrsteNaplate) throws DataAccessException;

    boolean hasCjenikVrsteNaplate(Long cjenikId) throws DataAccessException;

    List<CjenikVrstaNaplate> findAktivneCjenikVrsteNaplateByCjenik(Long cijenikId) throws DataAccessException;

    /**
     * Active links of the kasa's active price lists whose payment type names a card issuer.
     */
    List<CjenikVrstaNaplate> findAktivniCjeniciVrstaNaplateByKasaWithCardIssuer(Long kasaId) throws DataAccessException;
}
