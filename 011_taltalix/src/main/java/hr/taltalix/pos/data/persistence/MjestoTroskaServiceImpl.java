/*
 * Looks up MjestoTroska rows through Spring's HibernateTemplate, most of them scoped to one Kasa
 * by matching its id against kasaId, and stores them with saveOrUpdate. Finders that expect a
 * single row return the first match or null. findByKasaSifra also logs a warning when one kasa and
 * sifra pair matches several rows. Two methods reach MjestoTroska through ArtikalCjenika joined to
 * Stavka, to find which cost places a set of stavke belongs to. Deletion is refused: delete always
 * throws.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.MjestoTroska;
import hr.taltalix.pos.data.MjestoTroskaService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class MjestoTroskaServiceImpl extends AbstractService<MjestoTroska> implements MjestoTroskaService
{
    /**
     * Source of localized exception messages; save reads its "error.mjestoTroska" key from here.
     */
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName( "CommonsBundle" );
    /**
     * Used only by findByKasaSifra, to report duplicate matches.
     */
    final static Logger logger = Logger.getLogger( MjestoTroskaServiceImpl.class.getName() );


    /**
     * Returns every MjestoTroska, whatever its kasa or active flag, as a raw collection.
     */
    public Collection findAll() throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        return hb.find( "from hr.taltalix.pos.data.MjestoTroska"  );

    }


    /**
     * Return active MjestoTroska of kasa
     *  return empty list if no match
     *  @throws ServiceException on failure
     */
    @SuppressWarnings( { "unchecked" } )
    public Collection<MjestoTroska> findAktivniByKasa( Kasa kasa ) throws ServiceException
    {
        HibernateTemplate hb = getHibernateTemplate();
        // kasa must be non-null because its id is read before the query runs. The aktivno = true
        // literal keeps only active rows, and no match gives an empty list.
        return (List<MjestoTroska>) hb.find( "from hr.taltalix.pos.data.MjestoTroska as t where t.kasaId = ? and t.aktivno = true", kasa.getId() );
    }




    @SuppressWarnings( {"unchecked"} )
    public List<MjestoTroska> findFromStavke( Collection<Stavka> stavke ) throws ServiceException
    {
        // Returns early because the loop below would otherwise leave "in ()" with no placeholders,
        // which is not valid HQL.
        if (stavke.isEmpty()) return new LinkedList<MjestoTroska>();
        // distinct collapses repeats, so several stavke that lead to the same cost place yield
        // that MjestoTroska once.
        StringBuilder hql = new StringBuilder( "select distinct ac.mjestoTroska from hr.taltalix.pos.data.ArtikalCjenika as ac " );

        hql.append( " , hr.taltalix.pos.data.Stavka as s " );
        hql.append( " where s.artikalCjenikaId = ac.id" );

        hql.append( "   and s.id in (" );
        List<Long> args = new LinkedList<Long>();
        // i counts the placeholders already written, so a comma goes only between them. For three
        // stavke the clause becomes "s.id in (?, ?, ?)", and args holds the three ids in iteration
        // order.
        int i = 0;
        for (Stavka stavka : stavke)
        {
            args.add( stavka.getId() );
            hql.append( "?" );
            i++;
            if (i < stavke.size()) hql.append( ", " );
        }
        hql.append( ")" );
        // The ids bind by position, so args must keep the same order as the placeholders appended
        // above.
        return getHibernateTemplate().find( hql.toString(), args.toArray( new Long[ args.size() ] ) );
    }


    
    @SuppressWarnings( {"unchecked"} )
    public boolean findContainsStavka( MjestoTroska mjestoTroska, Stavka stavka ) throws ServiceException
    {
        // Selects only the id of the cost place linked to the stavka's ArtikalCjenika, so the
        // check below compares ids rather than loaded entities.
        StringBuilder hql = new StringBuilder( "select distinct ac.mjestoTroska.id from hr.taltalix.pos.data.ArtikalCjenika as ac " );

        hql.append( " , hr.taltalix.pos.data.Stavka as s " );
        hql.append( " where s.artikalCjenikaId = ac.id" );

        hql.append( "   and s.id = ?" );     
        List<Long> list = getHibernateTemplate().find( hql.toString(), stavka.getId() );
        // A stavka with no link gives an empty list and false. Otherwise only the first id is
        // compared, with equals, against the given MjestoTroska's id.
        return !list.isEmpty() && list.get( 0 ).equals( mjestoTroska.getId() );
    }



    /**
     * Return MjesteTroska of given id
     *  @throws ServiceException on failure
     */
    public MjestoTroska findById( Long id ) throws ServiceException
    {
        HibernateTemplate hb = getHibernateTemplate();
        List<MjestoTroska> list = hb.find( "from hr.taltalix.pos.data.MjestoTroska o where o.id = ?", id );
        // An unknown id gives null rather than an exception.
        return list.isEmpty() ? null : list.get( 0 );
    }



    /**
     * Sva mjesta troska pripadajuce kase
     *  @param kasa
     *  @return list
     *  @throws DataAccessException on failure
     */
    @SuppressWarnings( {"unchecked"} )
    public List<MjestoTroska> findByKasa( Kasa kasa ) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        // Returns active and inactive cost places alike; an unknown kasa id gives an empty list.
        return hb.find( "from hr.taltalix.pos.data.MjestoTroska as t where t.kasaId = ?", kasa.getId() );
    }



    /**
     * Sva aktivna ili neaktivna mjesta troska jedne kase, ovisno o parametru
     *  @param kasa
     *  @param aktivno - treba li dohvatiti aktivna mjesta troska
     *  @return list
     *  @throws ServiceException on failure
     */
    @SuppressWarnings( {"unchecked"} )
    public List<MjestoTroska> findByKasa( Kasa kasa, boolean aktivno ) throws ServiceException
    {
        HibernateTemplate hb = getHibernateTemplate();
        // The flag passes through the inherited convertBoolean before binding. findAktivniByKasa
        // instead compares against a true literal in its HQL.
        return hb.find( "from hr.taltalix.pos.data.MjestoTroska as t where t.kasaId = ? and t.aktivno = ? ",
                new Object[] { kasa.getId(), convertBoolean( aktivno ) } );
    }



    /**
     *  Mjesto troska za kasu i sifru
     */
    public MjestoTroska findByKasaSifra( Kasa kasa, String sifra ) throws DataAccessException
    {
        // Checked explicitly, so a null kasa fails with an IllegalArgumentException before any
        // query runs.
        if (null == kasa) throw new IllegalArgumentException( "Kasa == null" );
        HibernateTemplate hb = getHibernateTemplate();
        List list = hb.find( "from hr.taltalix.pos.data.MjestoTroska t where t.kasaId = ?  " +
                " and t.sifra = ?",
                new Object[] { kasa.getId(), sifra } );
        long size = list.size();
        if (size == 1) return (MjestoTroska) list.get( 0 );
        if (size == 0) return null;

        // More than one row for the kasa and sifra is tolerated: a warning is logged and the first
        // row is returned, in whatever order the query yields the rows.
        logger.warning( "Pronadjeno više mjesto troska za šifru " + sifra + " vracena prva instanca" );
        return (MjestoTroska) list.get( 0 );
    }



    /**
     *  Ispisuje li mjesto troska za dane parametre narudzbu
     */
    @SuppressWarnings( {"unchecked"} )
    public boolean isIspisNarudzbe( Kasa kasa, String mjestoTroskaSifra ) throws ServiceException
    {
        if (null == kasa) throw new IllegalArgumentException( "Kasa == null" );
        HibernateTemplate hb = getHibernateTemplate();
        // Projects only the ispisNarudzbe column, so the list holds Boolean values instead of
        // entities.
        List<Boolean> list  = hb.find( "select t.ispisNarudzbe from hr.taltalix.pos.data.MjestoTroska t where t.kasaId = ?  " +
                " and t.sifra = ?",
                new Object[] { kasa.getId(), mjestoTroskaSifra } );
        // No matching cost place gives false; when several match, only the first row's flag
        // counts.
        return !list.isEmpty() && list.get( 0 );
    }



    /**
     * Dohvacanje mjesta troska jedne kase po GAS_ID-u
     *  @param kasa
     *  @param gasId
     *  @return mjesto troska ili null
     *  @throws ServiceException on failure
     */
    public MjestoTroska findByGasId( Kasa kasa, Long gasId ) throws ServiceException
    {        
        HibernateTemplate hb = getHibernateTemplate();
        @SuppressWarnings( {"unchecked"} )
        List<MjestoTroska> list = hb.find( "from hr.taltalix.pos.data.MjestoTroska as t where t.kasaId = ? and t.gasId = ?",
                new Object[] { kasa.getId(), gasId } );
        // An unmatched gasId returns null instead of an empty result.
        return ( null != list && !list.isEmpty() ) ? list.get( 0 ) : null;
    }



    public void save( MjestoTroska mjestoTroska ) throws DataAccessException
    {
        // Null is rejected before it reaches Hibernate, with the message taken from the bundle.
        if (mjestoTroska == null) throw new IllegalArgumentException( BUNDLE.getString( "error.mjestoTroska" ) );
        HibernateTemplate hb = getHibernateTemplate();

        // saveOrUpdate inserts a transient instance and updates a detached or persistent one, so
        // new and edited cost places both go through here.
        hb.saveOrUpdate( mjestoTroska );
    }



    public void delete( MjestoTroska mjestoTroska ) throws ServiceException
    {
        // Unconditional: every call throws, whatever the argument.
        throw new ServiceException( "Forbidden!" );
    }
}
