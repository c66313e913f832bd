/*
 * Declares the persistence operations for scan-code actions and for Orderman article groups with
 * their article links, all scoped to a Kasa or a group id. Deleting groups, and deleting groups
 * together with their links, are offered as separate calls.
 */
package hr.taltalix.pos.orderman.data;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.OmanGrupaArtikalaVeza;
import hr.taltalix.pos.data.OmanGrupaArtikla;
import hr.taltalix.pos.data.ScancodeAkcija;
import hr.taltalix.pos.data.ServiceException;

import java.util.Collection;

import org.springframework.dao.DataAccessException;

public interface OrdermanService {


    Collection<ScancodeAkcija> findAll() throws DataAccessException;

    Collection<ScancodeAkcija> findByKasa(Kasa kasa) throws DataAccessException;

    void save(ScancodeAkcija scancodeAkcija) throws DataAccessException;

    void saveAll(Collection<ScancodeAkcija> scancodeAkcije) throws DataAccessException;

    /**
     * Checks whether an action has the fields needed for storing; save rejects any action that
     * fails this check.
     */
    boolean isValidLink(ScancodeAkcija osa);

    void deleteAll(Kasa kasa);

    void deleteAllOmanGrupe(Kasa kasa);

    Collection<OmanGrupaArtikalaVeza> findByGrupaOmanGrupaArtikalaVeza(Long grupaId) throws ServiceException;
    
    void save(OmanGrupaArtikla omanGrupaArtikla) throws ServiceException;

    void deleteAllOmanGrupeAndVezeByKasa(Kasa kasa) throws ServiceException;


    void deleteAllGartVezeByGrupa(OmanGrupaArtikla og) throws ServiceException;


    Collection<OmanGrupaArtikla> findByKasaOmanGrupe(Kasa kas) throws ServiceException;
    
}
