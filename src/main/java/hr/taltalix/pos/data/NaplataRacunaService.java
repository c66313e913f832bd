/*
 * Declares the data-access operations for bill payments: lookups of payments, payment types and
 * price-list payment types by bill or bill id, paged listing, checks and counts of a bill's
 * payments, and saving one payment. Every method declares Spring's DataAccessException, which is
 * unchecked, so callers are not forced to catch it.
 */
package hr.taltalix.pos.data;

import java.util.List;

import org.springframework.dao.DataAccessException;

public interface NaplataRacunaService extends BasicRacunDependentService<NaplataRacuna> {

    NaplataRacuna findFirstNaplataRacuna(Racun racun) throws DataAccessException ;
    List<NaplataRacuna> findNaplataRacunaList(Long racunId) throws DataAccessException ;
    List<NaplataRacuna> findExistingNaplataRacunaList(Long racunId, Integer vrstaPlacanjaPluginTip) throws DataAccessException;
    List<NaplataRacuna> findNaplataRacunaList(Racun racun) throws DataAccessException ;
    /**
     * A paged overload that takes start and count instead of a bill or bill id.
     */
    List<NaplataRacuna> findNaplataRacunaList(Integer start, Integer count) throws DataAccessException ;
    boolean hasNaplata(Racun racun) throws DataAccessException ;
    int  countNaplata(Racun racun) throws DataAccessException;
    boolean findNaplacen(Racun racun) throws DataAccessException ;
    boolean isAllPluginTypeGotovina(Racun pay) throws DataAccessException ;

    List<VrstaNaplate> findVrsteNaplate(Racun racun) throws DataAccessException;
    List<CjenikVrstaNaplate> findCjenikVrstaNaplate(Racun racun) throws DataAccessException;
    VrstaNaplate findVrstaNaplate(NaplataRacuna naplataRacuna) throws DataAccessException;

    void saveOrUpdate(NaplataRacuna naplataRacuna) throws DataAccessException ;

    /**
     * The bill's payments with their payment types, ordered by redniBroj; empty when there are
     * none.
     */
    List<NaplataDataHolder> findNaplataDataHoldersByRacunId(Long racunId) throws DataAccessException;
}
