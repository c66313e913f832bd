/*
 * Looks up price-list article entries (ArtikalCjenika) and the values tied to them, such as
 * article, cost centre, tax group, price list, price and active flag, using HQL run through the
 * HibernateTemplate from AbstractService. Each lookup builds a query string, binds positional
 * parameters in the order of the placeholders, and the single-result methods return the first row,
 * or null when nothing matches. The only shared state is the template and the constant query
 * prefixes. Writes go through saveOrUpdate, and deletion is always refused.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.MjestoTroska;
import hr.taltalix.pos.data.PoreznaGrupa;
import hr.taltalix.pos.data.ServiceException;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class ArtikalCjenikaServiceImpl
    extends AbstractService<ArtikalCjenika>
    implements ArtikalCjenikaService
{

    /**
     * Selects whole entities under the alias ac. Several methods append a where clause to this
     * prefix, so the alias must stay as written.
     */
    private static final String SELECT_ARTIKAL_CJENIKA_SQL = "from hr.taltalix.pos.data.ArtikalCjenika ac ";

    private static final String SELECT_ARTIKAL_SQL = "select ac.artikal from hr.taltalix.pos.data.ArtikalCjenika ac where ac.artikal.id = ?";

    private static final String ARTIKAL_AKTIVNO_SQL = "select ac.aktivno from hr.taltalix.pos.data.ArtikalCjenika ac where ac.id = ?";

    private static final String SELECT_MJESTO_TROSKA_SQL = "select ac.mjestoTroska from hr.taltalix.pos.data.ArtikalCjenika ac where ac.id = ?";

    /**
     * The path runs through artikal, so the result is the tax group of the linked article and not
     * a value stored on the price-list entry.
     */
    private static final String SELECT_POREZNA_GRUPA_SQL = "select ac.artikal.poreznaGrupa from hr.taltalix.pos.data.ArtikalCjenika ac where ac.id = ?";

    /**
     * This is a theta join on cjenikId because the entry holds the price-list id as a plain value,
     * not as an association to Cjenik.
     */
    private static final String SELECT_CJENIK_SQL = "select c from hr.taltalix.pos.data.ArtikalCjenika ac, hr.taltalix.pos.data.Cjenik c where c.id = ac.cjenikId and ac.id = ?";

    /**
     * Dohvacanje svih artikala koji su na cjenicima blagajne
     * @param kasa blagajna čiji cjenici se traže
     * @return lista artikala cjenika za zadanu blagajnu
     * @throws ServiceException
     *
     */
    @Override
    public List<ArtikalCjenika> findByKasa(Kasa kasa)
        throws ServiceException
    {
         HibernateTemplate hb = getHibernateTemplate();
         StringBuilder sb = new StringBuilder(SELECT_ARTIKAL_CJENIKA_SQL);
         sb.append("\n where ac.artikal.kasaId = ?");
         // The till filter reads kasaId from the linked article (ac.artikal.kasaId), not from the
         // entry, and the till id is the only bound parameter.
         return (List<ArtikalCjenika>) hb.find( sb.toString(),  kasa.getId() );
    }

    /**
     * Dohvacanje svih aktivnih ili neaktivnih artikala koji su na cjenicima blagajne
     * @param kasa blagajna
     * @param aktivno ishod aktivnosti
     * @return lista cjenika koji zadovoljavaju kriterij
     * @throws ServiceException
     *
     */
    @Override
    public List<ArtikalCjenika> findByKasa(Kasa kasa, boolean aktivno)
        throws ServiceException
    {
         HibernateTemplate hb = getHibernateTemplate();
         StringBuilder sb = new StringBuilder(SELECT_ARTIKAL_CJENIKA_SQL);
         sb.append("\n where ac.artikal.kasaId = ? and ac.aktivno = ? ");
         // The array order must match the placeholders: till id first, then the flag as returned
         // by the base class's convertBoolean.
         return (List<ArtikalCjenika>) hb.find( sb.toString(), new Object[]{ kasa.getId() , convertBoolean( aktivno ) });
    }

    /**
     * Dohvat artikla cjenika po primarnom kljucu promjenljivoj 'id'
     * @throws DataAccessException
     *
     */
    @Override
    public ArtikalCjenika findById(Long id)
        throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder sb = new StringBuilder(SELECT_ARTIKAL_CJENIKA_SQL);
        sb.append( "\n where ac.id = ?" );
        List<ArtikalCjenika> list = (List<ArtikalCjenika>)hb.find( sb.toString(), id );
        // Uses a query instead of loading by key, so an unknown id gives an empty list and the
        // method returns null.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public Artikal findArtikalByArtikalCjenikaId(Long artikalCjenikaId)
        throws ServiceException
    {
        HibernateTemplate hb = getHibernateTemplate();
        // Selecting ac.artikal walks the association, so an entry with no linked article yields no
        // row and the method returns null.
        List<Artikal> list = (List<Artikal>)hb.find( "select ac.artikal from hr.taltalix.pos.data.ArtikalCjenika ac where ac.id = ?", artikalCjenikaId);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public Long findArtikalIdByArtikalCjenikaId(Long artikalCjenikaId)
        throws ServiceException
    {
        HibernateTemplate hb = getHibernateTemplate();
        // Returns only the article's id, without loading the article entity.
        List<Long> list = (List<Long>)hb.find( "select ac.artikal.id from hr.taltalix.pos.data.ArtikalCjenika ac where ac.id = ?", artikalCjenikaId);
        return list.isEmpty() ? null : list.get(0);
    }
    
    @Override
        public MjestoTroska findMjestoTroskaByArtikalCjenikaId(Long artikalCjenikaId)
                throws DataAccessException
        {
            HibernateTemplate hb = getHibernateTemplate();
            // Returns null when no entry has the id or when the entry has no cost centre to
            // select.
            List<MjestoTroska> list = (List<MjestoTroska>)hb.find( SELECT_MJESTO_TROSKA_SQL, artikalCjenikaId);
            return list.isEmpty() ? null : list.get(0);
        }

    @Override
        public PoreznaGrupa findPoreznaGrupaByArtikalCjenikaId(Long artikalCjenikaId)
                throws DataAccessException
        {
            HibernateTemplate hb = getHibernateTemplate();
            List<PoreznaGrupa> list = (List<PoreznaGrupa>)hb.find( SELECT_POREZNA_GRUPA_SQL, artikalCjenikaId);
            return list.isEmpty() ? null : list.get(0);
        }

    @Override
    public Cjenik findCjenikByArtikalCjenikaId(Long artikalCjenikaId)
            throws DataAccessException
    {
            HibernateTemplate hb = getHibernateTemplate();
            List<Cjenik> list = (List<Cjenik>)hb.find( SELECT_CJENIK_SQL, artikalCjenikaId);
            // Returns null when the entry is missing or its cjenikId matches no price list.
            return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public boolean isArtikalAktivan(Long artikalCjenikaId)
        throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        List<Boolean> list = (List<Boolean>)hb.find( ARTIKAL_AKTIVNO_SQL, artikalCjenikaId);
        // Returns false when no entry has the id, and && stops get(0) from being reached on an
        // empty list.
        return !list.isEmpty() && list.get(0);
    }

    /**
     * Dohvat cijene artikla cjenika ciji je primarni kljuc 'id'
     * @param id primarni kljuc promjenljive 'id'
     * @return cijena
     * @throws ServiceException
     *
     */
    @Override
    public BigDecimal findCijena( Long id )
        throws hr.taltalix.common.data.ServiceException
    {
        HibernateTemplate hb = getHibernateTemplate();
        // Returns only the cijena column. A missing entry gives null, which callers must handle
        // separately from a zero price.
        StringBuilder sb = new StringBuilder( "select ac.cijena ");
        sb.append("from hr.taltalix.pos.data.ArtikalCjenika ac ");
        sb.append("\n where ac.id = ?");
        List<BigDecimal> list = (List<BigDecimal>)hb.find( sb.toString(), id  );
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Dohvat ažuriranog artikla cjenika prema novom cjeniku
     * Primjer 1.
     * zadan je artikal cjenika koji ima cjena=9, i provjerava se za novi cjenik cijena istog artikla (ključ cjenika + sifra artikla) - npr. cijena = 9
     * Primjer 2.
     * zadan je artikal cjenika koji ima cjena=9, i traži se za novi cjenik cijena istog artikla - npr. cijena = 10
     * Primjer 3.
     * zadan je artikal cjenika koji ima cjena=9, i traži se za novi cjenik cijena istog artikla - npr. ne postoji u cjeniku pa rezultat je null
     * @param artikalCjenikaId primarni kljuc zadanog artikla cjenika
     * @param cjenik cjenik za kojeg se traži cijena istog artikla
     * @return traženi artikal novog cjenika
     * @throws ServiceException
     *
     */
    @Override
    public ArtikalCjenika findInNewCjenik( Long artikalCjenikaId, Cjenik cjenik )
        throws hr.taltalix.common.data.ServiceException
    {
            HibernateTemplate hb = getHibernateTemplate();
        StringBuilder sb = new StringBuilder(" select ac ");
        sb.append("from hr.taltalix.pos.data.ArtikalCjenika ac ");
        sb.append(" , hr.taltalix.pos.data.ArtikalCjenika ac2");
        sb.append(" where ac2.artikal.id = ac.artikal.id ");
        sb.append("   and ac2.id = ? ");
        sb.append("   and ac.cjenikId = ? ");

        // Self-join: ac2 is the given entry, and ac is any entry for the same article in the
        // target price list. For example, if entry 5 is article 42 in list 1, then passing list 2
        // returns article 42's entry in list 2. Passing list 1 returns entry 5 itself. If article
        // 42 is not in list 2, the result is null. The parameters bind in placeholder order: entry
        // id, then price-list id.
        List<ArtikalCjenika> list = (List<ArtikalCjenika>)hb.find( sb.toString(), new Object[]{ artikalCjenikaId, cjenik.getId() } );
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    @Deprecated
    public Long findIdByKasaCjenikAndArtikal(Long kasaId, String cjenikSifra, String artikalSifra)
        throws hr.taltalix.common.data.ServiceException
    {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder sb = new StringBuilder(" select ac.id ");
        sb.append("from hr.taltalix.pos.data.ArtikalCjenika ac ");
        sb.append(" , hr.taltalix.pos.data.Cjenik c");
        sb.append(" where c.id = ac.cjenikId ");
        // Unlike findByKasaCjenikAndArtikal, this filters on the entry's own kasaId rather than
        // the article's, and it applies no aktivno filter. It also returns only the id.
        sb.append("   and ac.kasaId = ? ");
        sb.append("   and c.sifra = ? ");
        sb.append("   and ac.artikal.sifra = ? ");

        List<Long> list = (List<Long>)hb.find( sb.toString(), new Object[]{ kasaId, cjenikSifra, artikalSifra } );
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public ArtikalCjenika findByKasaCjenikAndArtikal(Long kasaId, String cjenikSifra, String artikalSifra)
            throws hr.taltalix.common.data.ServiceException
    {
            HibernateTemplate hb = getHibernateTemplate();
        StringBuilder sb = new StringBuilder(" select ac ");
        sb.append("from hr.taltalix.pos.data.ArtikalCjenika ac ");
        sb.append(" , hr.taltalix.pos.data.Cjenik c");
        sb.append(" where c.id = ac.cjenikId ");
        sb.append("   and ac.artikal.kasaId = ? ");
        sb.append("   and c.sifra = ? ");
        sb.append("   and ac.artikal.sifra = ? ");
        // Only active entries match. The price list and the article are identified by their sifra
        // codes rather than by ids, and when several rows match, the first one returned is used.
        sb.append("   and ac.aktivno = true ");

        List<ArtikalCjenika> list = (List<ArtikalCjenika>)hb.find( sb.toString(), new Object[]{ kasaId, cjenikSifra, artikalSifra } );
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public ArtikalCjenika findFirstPrepaidInCjenikByTip(Long kasaId, Long cjenikId, Integer prepaidTip)
    {
            HibernateTemplate hb = getHibernateTemplate();
        StringBuilder sb = new StringBuilder(" select ac ");
        sb.append("from hr.taltalix.pos.data.ArtikalCjenika ac ");
        sb.append(" , hr.taltalix.pos.data.Cjenik c");
        sb.append(" where c.id = ac.cjenikId ");
        sb.append("   and ac.artikal.kasaId = ? ");
        sb.append("   and c.id = ? ");
        // The prepaid type is compared with the article's oznakaProizvoda. With no ordering in the
        // query, "first" means whichever matching active row the database returns first.
        sb.append("   and ac.artikal.oznakaProizvoda = ? ");
        sb.append("   and ac.aktivno = true ");

        List<ArtikalCjenika> list = (List<ArtikalCjenika>)hb.find( sb.toString(), new Object[]{ kasaId, cjenikId, prepaidTip } );
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public ArtikalCjenika findFirstPrepaidInCjenikBySifra(Long kasaId, Long cjenikId, Integer prepaidTip, String sifraArtikla)
    {
            HibernateTemplate hb = getHibernateTemplate();
        StringBuilder sb = new StringBuilder(" select ac ");
        sb.append("from hr.taltalix.pos.data.ArtikalCjenika ac ");
        sb.append(" , hr.taltalix.pos.data.Cjenik c");
        sb.append(" where c.id = ac.cjenikId ");
        sb.append("   and ac.artikal.kasaId = ? ");
        sb.append("   and ac.artikal.sifra = ? ");
        sb.append("   and c.id = ? ");
        sb.append("   and ac.artikal.oznakaProizvoda = ? ");
        sb.append("   and ac.aktivno = true ");

        // The array follows the placeholders, not the method signature: till, article code,
        // price-list id, then prepaid type. Reordering either the array or the query would bind
        // values to the wrong columns.
        List<ArtikalCjenika> list = (List<ArtikalCjenika>)hb.find( sb.toString(), new Object[]{ kasaId, sifraArtikla, cjenikId, prepaidTip } );
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<ArtikalCjenika> findByRacun(Long racunId)
    {
            HibernateTemplate hb = getHibernateTemplate();
        StringBuilder sb = new StringBuilder(" select ac ");
        sb.append("from hr.taltalix.pos.data.ArtikalCjenika ac ");
        sb.append(", hr.taltalix.pos.data.Stavka s");
        // Joins items (Stavka) to entries by artikalCjenikaId and skips items whose stornoId is
        // set. The join yields one row per item, so an entry used on several items of the same
        // receipt appears that many times.
        sb.append(" where s.artikalCjenikaId = ac.id");
        sb.append(" and s.stornoId is null");
        sb.append(" and s.racunId = ? ");

        List<ArtikalCjenika> list = (List<ArtikalCjenika>)hb.find( sb.toString(), new Object[]{ racunId } );
        // Returned as is: an empty list when nothing matches, never null.
        return list;
    }

    @Override
    public void save(ArtikalCjenika artikalCjenika)
        throws ServiceException
    {
        HibernateTemplate hb = getHibernateTemplate();
        // saveOrUpdate inserts a transient entry and updates a persistent or detached one, so this
        // one method serves both creation and editing.
        hb.saveOrUpdate(artikalCjenika);
    }

    @Override
    public void delete(ArtikalCjenika artikalCjenika)
        throws ServiceException
    {
        // Deletion is rejected for every argument, including null, before any database access
        // takes place.
        throw new ServiceException("Forbidden!");
    }

}
