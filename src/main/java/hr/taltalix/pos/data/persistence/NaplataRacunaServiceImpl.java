/*
 * Reads and stores NaplataRacuna rows, the payments of a Racun, through Spring's
 * HibernateTemplate. Most queries start from the shared "from NaplataRacuna nr" fragment, filter
 * by racunId and sort by redniBroj, so results come back in payment order. The payment-type
 * lookups join each payment to CjenikVrstaNaplate on cjenikVrstaNaplateId and read its
 * vrstaNaplate, either as entities, as pluginTip codes, or paired with the payment in
 * NaplataDataHolder objects. hasNaplata, countNaplata and findNaplacen all rest on the same count
 * query.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.DetaljNaplateService;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.VrstaNaplate;

import java.util.ArrayList;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class NaplataRacunaServiceImpl extends AbstractService<NaplataRacuna> implements NaplataRacunaService
{
    /**
     * Base HQL fragment. Callers append where and order by clauses, each starting with a space or
     * newline so the words do not run together.
     */
    private static final String SELECT_NAPLATA_RACUNA_SQL = "from hr.taltalix.pos.data.NaplataRacuna nr";

    /**
     * Counts the payments recorded against one bill id.
     */
    private static final String COUNT_NAPLATA_RACUNA_SQL = "select Count(*) from hr.taltalix.pos.data.NaplataRacuna nr " +
            " where nr.racunId = ?";

    private static final String SUM_NAPLATA_RACUNA_SQL = "select sum(nr.iznosPopust) from hr.taltalix.pos.data.NaplataRacuna nr " +
            " where nr.racunId = ?";

    private static final String SUM_POPUST_SQL = "select sum(nr.iznosPopust) from hr.taltalix.pos.data.NaplataRacuna nr " +
                                                 " where nr.racunId = ?";


    private DetaljNaplateService detaljNaplateService;

    public NaplataRacunaServiceImpl()
    {
    }


    public NaplataRacuna findById( Long id ) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();

        StringBuilder sb = new StringBuilder( SELECT_NAPLATA_RACUNA_SQL );
        // Matches the payment's own id; an unknown id gives null below.
        sb.append( "\n where nr.id = ?" );

        @SuppressWarnings( "unchecked" )
        List<NaplataRacuna> list = hb.find( sb.toString(), id );
        return list.isEmpty() ? null : list.get( 0 );
    }


    public List<NaplataRacuna> findByRacun( Racun racun ) throws ServiceException
    {
        HibernateTemplate hb = getHibernateTemplate();

        StringBuilder sb = new StringBuilder( SELECT_NAPLATA_RACUNA_SQL );
        // Loads every payment of the bill, ordered by redniBroj, and an unmatched id gives an
        // empty list. racun must be non-null, since its id is read first.
        sb.append( "\n where nr.racunId = ?" );
        sb.append( "\n order by nr.redniBroj" );

        @SuppressWarnings( "unchecked" )
        List<NaplataRacuna> list = hb.find( sb.toString(), racun.getId() );
        return list;
    }



    /**
     *  Prva naplata
     */
    public NaplataRacuna findFirstNaplataRacuna( Racun racun ) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();

        StringBuilder sb = new StringBuilder( SELECT_NAPLATA_RACUNA_SQL );
        sb.append( "\n where nr.racunId = ?" );
        sb.append( "\n order by nr.redniBroj" );

        @SuppressWarnings( "unchecked" )
        List<NaplataRacuna> list = hb.find( sb.toString(), racun.getId() );
        // Same query as findByRacun. The first element is the payment with the lowest redniBroj,
        // or null when the bill has none.
        return list.isEmpty() ? null : list.get( 0 );
    }



    /**
     *  Read naplate by racun id
     */
    public List<NaplataRacuna> findNaplataRacunaList( Long racunId ) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();

        StringBuilder sb = new StringBuilder( SELECT_NAPLATA_RACUNA_SQL );
        sb.append( "\n where nr.racunId = ?" );
        sb.append( "\n order by nr.redniBroj" );

        @SuppressWarnings( "unchecked" )
        List<NaplataRacuna> list = hb.find( sb.toString(), racunId );
        // The HQL result is returned as is, so a bill without payments gives an empty list rather
        // than null.
        return list;

    }



    /**
     *  Read naplate postojećeg računa po rednom broju naplate
     *  ako nema naplata vraca praznu listu
     */
    public List<NaplataRacuna> findExistingNaplataRacunaList( Long racunId,
            Integer redniBrojNaplate ) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();

        StringBuilder sb = new StringBuilder( SELECT_NAPLATA_RACUNA_SQL );
        sb.append( "\n where nr.racunId = ?" );
        sb.append( "\n and nr.redniBroj = ?" );
        sb.append( "\n order by nr.redniBroj" );

        // Both parameters bind by position: racunId to the first placeholder, and redniBrojNaplate
        // to the second.
        @SuppressWarnings( "unchecked" )
        List<NaplataRacuna> list = hb.find( sb.toString(), new Object[] { racunId, redniBrojNaplate } );
        return list;

    }



    /**
     *  Read naplate by racun id
     */
    public List<NaplataRacuna> findNaplataRacunaList( Racun racun ) throws DataAccessException
    {
        // Delegates with the bill's id, so the result is the same as findNaplataRacunaList(Long).
        return findNaplataRacunaList( racun.getId() );
    }



    /**
     *  Read naplate by godina racuna i redni broj narudzbe racuna
     */
    public List<NaplataRacuna> findNaplataRacunaList( Integer godina, Integer redniBrojNarudzbe )
            throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();

        // With two entities in the from clause, HQL would return Object[] pairs. The leading
        // "select nr", which yields "select nr from ...", keeps the result a list of
        // NaplataRacuna.
        StringBuilder sb = new StringBuilder( "select nr " + SELECT_NAPLATA_RACUNA_SQL );
        sb.append( " , hr.taltalix.pos.data.Racun r " );
        // Joins each payment to its bill so the filter can use the bill's godina and
        // redniBrojNarudzbe. Payments of every bill matching both values come back together.
        sb.append( " where nr.racunId = r.id" );

        sb.append( "   and r.godina = ?" );
        sb.append( "   and r.redniBrojNarudzbe = ?" );
        sb.append( "\n order by nr.redniBroj" );

        @SuppressWarnings( "unchecked" )
        List<NaplataRacuna> list = hb.find( sb.toString(), new Object[] { godina, redniBrojNarudzbe } );
        return list;

    }


    public boolean hasNaplata( Racun racun ) throws DataAccessException
    {
        // True once the count query finds at least one payment for the bill.
        return countNaplata( racun ) > 0;
    }



    private int countNaplata( Long racunId ) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        List list = hb.find( COUNT_NAPLATA_RACUNA_SQL, racunId );
        // The count row is turned into an int by the inherited getCountValue; an empty result
        // counts as zero.
        return list.isEmpty() ? 0 : getCountValue( list.get( 0 ) );
    }


    public int countNaplata( Racun racun ) throws DataAccessException
    {
        return countNaplata( racun.getId() );
    }


    public void save( NaplataRacuna naplataRacuna ) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        // save always inserts, unlike saveOrUpdate below.
        hb.save( naplataRacuna );
    }


    public void saveOrUpdate( NaplataRacuna naplataRacuna ) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        // Writes pending changes first, so clearing the session does not drop them.
        hb.flush();
        // Clearing detaches every entity, so saveOrUpdate cannot collide with another instance of
        // the same id already held by the session. Objects loaded earlier are detached afterwards.
        hb.clear();
        hb.saveOrUpdate( naplataRacuna );

    }

    public boolean findNaplacen( Racun racun ) throws DataAccessException
    {
        // Same check as hasNaplata: a bill counts as paid as soon as one payment row exists.
        return countNaplata( racun ) > 0;
    }



    /**
     * Provjerva da li su sve vrste naplate racuna tipa gotovine
     * Ako postoji barem jedna vrsta naplate POS_PLUGIN tipa kartica ili neki drugi tip onda je rezultat bool false
     *  @param racun
     *  @return boolean
     *  @throws DataAccessException on failure
     */
    @SuppressWarnings( {"unchecked"} )
    public boolean isAllPluginTypeGotovina( Racun racun ) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder sb = new StringBuilder( " select cvn.vrstaNaplate.pluginTip " );
        sb.append( "from hr.taltalix.pos.data.NaplataRacuna nr" );
        sb.append( " , hr.taltalix.pos.data.CjenikVrstaNaplate cvn " );
        sb.append( " where nr.racunId = ?" );
        sb.append( " and nr.cjenikVrstaNaplateId = cvn.id" );

        List<Integer> list = hb.find( sb.toString(), racun.getId() );

        // A bill with no payments is not reported as all-cash.
        if (list.isEmpty()) return false;
        boolean isGotovina = true;
        for (Integer pluginTip : list)
        {
            // Any single pluginTip other than the cash constant makes the result false: tips
            // [cash, cash] give true, and [cash, other] give false. The loop does not stop early,
            // so every row is checked.
            if ( ! ( pluginTip == VrstaNaplate.GOTOVINSKA_NAPLATA ) ) isGotovina = false;
        }
        
        return isGotovina;
    }



    /**
     * Dohvat svih vrsta naplate racuna
     *
     *  Vraca naplate po rednom broju naplate, null ako ih nema
     *  
     *  @param racun
     *  @return vrsta naplate
     *  @throws DataAccessException on failure
     */
    @SuppressWarnings( {"unchecked"} )
    public List<VrstaNaplate> findVrsteNaplate( Racun racun ) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder sb = new StringBuilder( " select cvn.vrstaNaplate " );
        sb.append( "from hr.taltalix.pos.data.NaplataRacuna nr" );
        sb.append( " , hr.taltalix.pos.data.CjenikVrstaNaplate cvn " );
        sb.append( " where nr.racunId = ?" );
        sb.append( " and nr.cjenikVrstaNaplateId = cvn.id" );
        sb.append( " order by nr.redniBroj" );

        List<VrstaNaplate> list = hb.find( sb.toString(), racun.getId() );
        // Callers must handle null, because a bill without payments yields null rather than an
        // empty list.
        return list.isEmpty() ? null : list;
    }


    /**
     * Cjenik vrsta naplate za naplate racuna, po rednom broju naplate, null ako ih nema
     *  @param racun
     *  @return cjenik vrsta naplate
     *  @throws DataAccessException on failure
     */
    @SuppressWarnings( {"unchecked"} )
    public List<CjenikVrstaNaplate> findCjenikVrstaNaplate( Racun racun ) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder sb = new StringBuilder( " select cvn " );
        sb.append( "from hr.taltalix.pos.data.NaplataRacuna nr" );
        sb.append( " , hr.taltalix.pos.data.CjenikVrstaNaplate cvn " );
        sb.append( " where nr.racunId = ?" );
        sb.append( " and nr.cjenikVrstaNaplateId = cvn.id" );
        // Sorting by redniBroj keeps each CjenikVrstaNaplate at the position of its payment. With
        // no distinct, a type used by two payments appears twice.
        sb.append( " order by nr.redniBroj" );
        List<CjenikVrstaNaplate> list = hb.find( sb.toString(), racun.getId() );
        return list.isEmpty() ? null : list;
    }


    /**
     * Dohvat vrste naplate za jednu naplatu
     *  @param naplataRacuna
     *  @return vrsta naplate
     *  @throws DataAccessException on failure
     */
    @SuppressWarnings( {"unchecked"} )
    public VrstaNaplate findVrstaNaplate( NaplataRacuna naplataRacuna ) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder sb = new StringBuilder( " select cvn.vrstaNaplate " );
        sb.append( "from hr.taltalix.pos.data.NaplataRacuna nr" );
        sb.append( " , hr.taltalix.pos.data.CjenikVrstaNaplate cvn " );
        sb.append( " where nr.id = ?" );
        sb.append( " and nr.cjenikVrstaNaplateId = cvn.id" );

        List<VrstaNaplate> list = hb.find( sb.toString(), naplataRacuna.getId() );
        // Filters by the payment's own id and returns the first joined row, or null when none
        // matches.
        return list.isEmpty() ? null : list.get( 0 );
    }

    /**
     * Each payment of the bill paired with its payment type, by redniBroj.
     */
    @SuppressWarnings( {"unchecked"} )
    public List<NaplataDataHolder> findNaplataDataHoldersByRacunId( Long racunId ) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder sb = new StringBuilder( " select nr, cvn.vrstaNaplate " );
        sb.append( "from hr.taltalix.pos.data.NaplataRacuna nr" );
        sb.append( " , hr.taltalix.pos.data.CjenikVrstaNaplate cvn " );
        sb.append( " where nr.racunId = ?" );
        sb.append( " and nr.cjenikVrstaNaplateId = cvn.id" );
        sb.append( " order by nr.redniBroj" );

        // Selecting two values makes each row an Object[], with the payment at index 0 and its
        // VrstaNaplate at index 1.
        List<Object[]> rows = hb.find( sb.toString(), racunId );
        // Sized to the row count. Unlike findVrsteNaplate, a bill without payments gives an empty
        // list, not null.
        List<NaplataDataHolder> holders = new ArrayList<NaplataDataHolder>( rows.size() );
        for ( Object[] row : rows )
        {
            // NaplataDataHolder.create pairs the two values of each row, keeping the query's
            // redniBroj order.
            holders.add( NaplataDataHolder.create( (NaplataRacuna) row[0], (VrstaNaplate) row[1] ) );
        }
        return holders;
    }

    public void setDetaljNaplateService( DetaljNaplateService detaljNaplateService )
    {
        this.detaljNaplateService = detaljNaplateService;
    }
}
