/*
 * Reads and saves MjestoTroska records through Spring's HibernateTemplate, which each method gets
 * from AbstractService and uses to run one HQL query with positional ? parameters. Most lookups
 * are scoped to a Kasa by its id. Single-result lookups take the first row of the list, or return
 * null or false when it is empty. findFromStavke and findContainsStavka reach the MjestoTroska
 * through ArtikalCjenika, matching each Stavka on its artikalCjenikaId. Deleting is refused with a
 * ServiceException, so records can only be added or changed through save.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.MjestoTroska;
import hr.taltalix.pos.data.MjestoTroskaService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class MjestoTroskaServiceImpl extends AbstractService<MjestoTroska> implements MjestoTroskaService {

    /**
     * Used only to warn when a sifra matches more than one record in findByKasaSifra.
     */
    static final Logger logger = Logger.getLogger(MjestoTroskaServiceImpl.class.getName());

    @Override    
    public Collection findAll() throws DataAccessException {
        HibernateTemplate hb = getHibernateTemplate();
        // Returns every MjestoTroska of every Kasa, active or not, with no ordering.
        return hb.find("from hr.taltalix.pos.data.MjestoTroska");
    }

    @Override
    public Collection<MjestoTroska> findAktivniByKasa(final Kasa kasa)
        throws ServiceException {

        HibernateTemplate hb = getHibernateTemplate();

        // Only the active records of the given Kasa are returned; kasa must be non-null because
        // its id is read for the parameter.
        return hb.find("from hr.taltalix.pos.data.MjestoTroska as t where t.kasaId = ? and t.aktivno = true",
                      kasa.getId());
    }

    @Override
    public List<MjestoTroska> findFromStavke(Collection<Stavka> stavke)
        throws ServiceException {

        // An empty collection would produce "in ()", which is not valid HQL, so an empty list is
        // returned without running a query.
        if (stavke.isEmpty()) {
            return new LinkedList<MjestoTroska>();
        }
        // distinct merges stavke that share an article, and articles that share a cost center,
        // into one MjestoTroska each; for example, five stavke spread over two centers give two
        // results.
        StringBuilder hql = new StringBuilder(
            "select distinct ac.mjestoTroska from hr.taltalix.pos.data.ArtikalCjenika as ac ");
        hql.append(" , hr.taltalix.pos.data.Stavka as s ");
        hql.append(" where s.artikalCjenikaId = ac.id");
        hql.append("   and s.id in (");
        List<Long> args = new LinkedList<Long>();
        int i = 0;
        // One placeholder per Stavka, comma-separated, bound in iteration order. For example,
        // three stavke give "in (?, ?, ?)" with their three ids.
        for (Stavka stavka : stavke) {
            args.add(stavka.getId());
            hql.append("?");
            i++;
            // The comma goes only between placeholders, never after the last one.
            if (i < stavke.size()) {
                hql.append(", ");
            }            
        }
        hql.append(")");

        // The ids are passed as an array so that they bind to the placeholders in the same order.
        return getHibernateTemplate().find(hql.toString(), args.toArray(new Long[args.size()]));
    }

    @Override
    public boolean findContainsStavka(MjestoTroska mjestoTroska, Stavka stavka)
        throws ServiceException {

        // Only the id of the cost center behind the stavka's price-list article is selected, so
        // the check compares ids and loads no entity.
        StringBuilder hql = new StringBuilder(
            "select distinct ac.mjestoTroska.id from hr.taltalix.pos.data.ArtikalCjenika as ac ");
        hql.append(" , hr.taltalix.pos.data.Stavka as s ");
        hql.append(" where s.artikalCjenikaId = ac.id");
        hql.append("   and s.id = ?");

        List<Long> list = getHibernateTemplate().find(hql.toString(), stavka.getId());
        // Only the first row is compared. For example, a stavka whose article belongs to center 7
        // gives true for a MjestoTroska with id 7 and false for any other, and a stavka with no
        // match gives false.
        return !list.isEmpty() && list.get(0).equals(mjestoTroska.getId());
    }

    @Override
    public MjestoTroska findById(Long id) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();

        List<MjestoTroska> list = hb.find("from hr.taltalix.pos.data.MjestoTroska o where o.id = ?", id);

        return list.isEmpty() ? null : list.get(0);
    }

    @Override    
    public List<MjestoTroska> findByKasa(final Kasa kasa)
        throws DataAccessException {

        HibernateTemplate hb = getHibernateTemplate();

        return hb.find("from hr.taltalix.pos.data.MjestoTroska as t where t.kasaId = ?",
                       kasa.getId());                             
    }

    @Override
    public List<MjestoTroska> findByKasa(Kasa kasa, boolean aktivno)
        throws ServiceException {

        HibernateTemplate hb = getHibernateTemplate();

        // The value bound for aktivno is whatever convertBoolean from AbstractService returns for
        // the flag, whereas findAktivniByKasa writes true into the query text.
        return hb.find("from hr.taltalix.pos.data.MjestoTroska as t where t.kasaId = ? and t.aktivno = ? ",
                       kasa.getId(), convertBoolean(aktivno) );
        
    }

    @Override
    public MjestoTroska findByKasaSifra(Kasa kasa, String sifra) throws DataAccessException {
        if (null == kasa) {
            throw new IllegalArgumentException("Kasa == null");
        }

        HibernateTemplate hb = getHibernateTemplate();        
        List list = hb.find("from hr.taltalix.pos.data.MjestoTroska t "
            + "where t.kasaId = ? "
            + "  and t.sifra = ?",
            kasa.getId(), sifra);

        // One match is returned as is and no match gives null. Several matches log a warning and
        // still return the first row, whose order the query does not fix.
        long size = list.size();
        if (1 == size) {
            return (MjestoTroska) list.get(0);
        } if (0 == size) {
            return null;
        } else {
            logger.warning("Pronadjeno više mjesto troska za šifru " + sifra + " vracena prva instanca");
            return (MjestoTroska) list.get(0);
        }        
    }

    @Override
    public boolean isIspisNarudzbe(Kasa kasa, String mjestoTroskaSifra)
        throws ServiceException {
        
        if (null == kasa) {
            throw new IllegalArgumentException("Kasa == null");
        }

        HibernateTemplate hb = getHibernateTemplate();
        List<Boolean> list = hb.find("select t.ispisNarudzbe from hr.taltalix.pos.data.MjestoTroska t "
            + "where t.kasaId = ? "
            + "  and t.sifra = ?",
            kasa.getId(), mjestoTroskaSifra);

        // Only the ispisNarudzbe column is read. A sifra with no match counts as false, and with
        // duplicate sifras the first row decides.
        return !list.isEmpty() && list.get(0);
    }

    @Override
    public MjestoTroska findByGasId(final Kasa kasa, final Long gasId)
        throws ServiceException {
        
        HibernateTemplate hb = getHibernateTemplate();
        List list = hb.find("from hr.taltalix.pos.data.MjestoTroska as t where t.kasaId = ? and t.gasId = ?",
                       kasa.getId(), gasId);

        // Both a null list and an empty one give null.
        return null != list && !list.isEmpty()
            ? (MjestoTroska) list.get(0)
            : null;
    }

   
    @Override
    public void save(MjestoTroska mjestoTroska) throws DataAccessException {
        if (mjestoTroska == null) {
            throw new IllegalArgumentException("MjestoTroska ne smije biti null.");
        }

        HibernateTemplate hb = getHibernateTemplate();
        // saveOrUpdate inserts a transient instance and updates a persistent or detached one, so
        // the same call serves both creating and editing.
        hb.saveOrUpdate(mjestoTroska);
    }
    
    @Override
    public void delete(MjestoTroska mjestoTroska) throws ServiceException {
      // Every call refuses, so a cost center is never removed through this service.
      throw new ServiceException("Forbidden!");
    }        
}
