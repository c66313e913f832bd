/*
 * Reads, counts, sums and deletes the NaplataRacuna payments recorded against a Racun, running HQL
 * through the HibernateTemplate from AbstractService. Most queries start from the shared
 * SELECT_NAPLATA_RACUNA_SQL base with alias nr and append a where clause on nr.racunId or nr.id.
 * The Racun overloads pass the racun's id to the Long versions. countNaplata backs hasNaplata and
 * findNaplacen, and findPopustPostotak calls findNaplacen so it can skip its query for unpaid
 * bills. deleteByRacun relies on the DetaljNaplateService set through setDetaljNaplateService to
 * clear each payment's details before the payment itself is removed.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.DetaljNaplateService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.VrstaNaplate;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class NaplataRacunaServiceImpl
    extends AbstractService<NaplataRacuna>
    implements NaplataRacunaService {

    /**
     * Base query with alias nr. Callers append their own where and order by clauses that refer to
     * nr, so the alias must stay unchanged.
     */
    private static final String SELECT_NAPLATA_RACUNA_SQL = "from hr.taltalix.pos.data.NaplataRacuna nr";
    /**
     * The count, sum and discount-sum queries each take the racun id as their only positional
     * parameter.
     */
    private static final String COUNT_NAPLATA_RACUNA_SQL = "select Count(*) from hr.taltalix.pos.data.NaplataRacuna nr"
            + "  where nr.racunId = ?";
    private static final String SUM_NAPLATA_RACUNA_SQL = "select sum(nr.total) from hr.taltalix.pos.data.NaplataRacuna nr"
            + "  where nr.racunId = ?";
    private static final String SUM_POPUST_SQL = "select sum(nr.iznosPopust) from hr.taltalix.pos.data.NaplataRacuna nr"
            + "  where nr.racunId = ?";
    /**
     * Injected through setDetaljNaplateService and used only by deleteByRacun, so it must be set
     * before that method is called.
     */
    private DetaljNaplateService detaljNaplateService;

    @Override
    public NaplataRacuna findById(Long id) throws DataAccessException {
        HibernateTemplate hb = getHibernateTemplate();

        StringBuilder sb = new StringBuilder(SELECT_NAPLATA_RACUNA_SQL);
        sb.append("\n where nr.id = ?");

        List<NaplataRacuna> list = hb.find(sb.toString(), id);

        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<NaplataRacuna> findByRacun(Racun racun)
        throws ServiceException {

        HibernateTemplate hb = getHibernateTemplate();

        StringBuilder sb = new StringBuilder(SELECT_NAPLATA_RACUNA_SQL);
        sb.append("\n where nr.racunId = ?");

        return  hb.find(sb.toString(), racun.getId());
    }

    @Override
    public NaplataRacuna findFirstNaplataRacuna(Racun racun) throws DataAccessException {

        HibernateTemplate hb = getHibernateTemplate();

        StringBuilder sb = new StringBuilder(SELECT_NAPLATA_RACUNA_SQL);
        sb.append("\n where nr.racunId = ?");
        // Ordering by id makes the first payment the one with the lowest id; findByRacun applies
        // no ordering.
        sb.append("\n order by nr.id");

        List<NaplataRacuna> list = hb.find(sb.toString(), racun.getId());

        return list.isEmpty() ? null : list.get(0);


    }

    @Override
    public List<NaplataRacuna> findNaplataRacunaList(Long racunId) throws DataAccessException {
        HibernateTemplate hb = getHibernateTemplate();

        StringBuilder sb = new StringBuilder(SELECT_NAPLATA_RACUNA_SQL);
        sb.append("\n where nr.racunId = ?");
        sb.append("\n order by nr.id");

        return hb.find(sb.toString(), racunId);
    }

    @Override
    public List<NaplataRacuna> findNaplataRacunaList(Racun racun) throws DataAccessException {
        return findNaplataRacunaList(racun.getId());
    }

    @Override
    public List<NaplataRacuna> findNaplataRacunaList(Integer godina, Integer redniBrojNarudzbe) throws DataAccessException {
        HibernateTemplate hb = getHibernateTemplate();

        // Because Racun is also in the from clause, the explicit "select nr" keeps each result a
        // NaplataRacuna rather than a pair of entities.
        StringBuilder sb = new StringBuilder("select nr " + SELECT_NAPLATA_RACUNA_SQL);
        // Payments are joined to the Racun through the where condition nr.racunId = r.id, then
        // filtered by year and by the order's sequence number.
        sb.append(" , hr.taltalix.pos.data.Racun r ");
        sb.append(" where nr.racunId = r.id");
        sb.append("   and r.godina = ?");
        sb.append("   and r.redniBrojNarudzbe = ?");
        sb.append("\n order by nr.id");

        // Both values go in one Object array and bind in order to godina and then
        // redniBrojNarudzbe.
        return hb.find(sb.toString(), new Object[] { godina, redniBrojNarudzbe });
    }

    @Override
    public boolean hasNaplata(Long racunId) throws DataAccessException {
        return countNaplata(racunId) > 0;
    }

    @Override
    public boolean hasNaplata(Racun racun) throws DataAccessException {
        return countNaplata(racun) > 0;
    }

    private int countNaplata(Long racunId) throws DataAccessException {
        HibernateTemplate hb = getHibernateTemplate();
        List list = hb.find(COUNT_NAPLATA_RACUNA_SQL, racunId);

        // getCountValue from AbstractService converts the single count row into an int; an empty
        // result is treated as zero.
        return list.isEmpty() ?  0 : getCountValue(list.get(0));
    }

    @Override
    public int countNaplata(Racun racun) throws DataAccessException {
        return countNaplata(racun.getId());
    }


    @Override
    public void save(NaplataRacuna naplataRacuna) throws DataAccessException {
        HibernateTemplate hb = getHibernateTemplate();
        // save persists the instance as a new row, so this method is meant for payments that are
        // not yet stored.
        hb.save(naplataRacuna);
    }

    @Override
    public void deleteByRacun(Racun racun) throws DataAccessException {


        HibernateTemplate hb = getHibernateTemplate();

        // Each payment's details are deleted before the payment, so no detail row is left pointing
        // at a removed payment. A racun with no payments deletes nothing.
        for (NaplataRacuna naplataRacuna : findNaplataRacunaList(racun)) {
            detaljNaplateService.deleteByNaplataRacuna(naplataRacuna);

            hb.delete(naplataRacuna);
        }

    }
    
    
    @Override
    public BigDecimal findNaplaceno(Racun racun) throws DataAccessException {
        List<BigDecimal> list = getHibernateTemplate().find(
            SUM_NAPLATA_RACUNA_SQL, racun.getId());

        
        // An empty result gives ZERO; otherwise the sum from the database is returned unchanged.
        return list.isEmpty()
            ? BigDecimal.ZERO
            : list.get(0);
    }
    
    @Override
    public BigDecimal findPopustPostotak(Racun racun) throws DataAccessException {
        // An unpaid bill returns ZERO without running the ratio query.
        if( ! findNaplacen(racun)){
            return BigDecimal.ZERO;
        }
        // Discount is divided by total for each payment. The where clauses drop rows with a null
        // value or a zero total, so the division never has a zero divisor.
        StringBuilder sb = new StringBuilder("select nr.iznosPopust/nr.total ");
        sb.append( "from hr.taltalix.pos.data.NaplataRacuna nr " );
        sb.append( " where nr.racunId = ? " );
        sb.append( " and not nr.iznosPopust is null " );
        sb.append( " and not nr.total is null ");
        sb.append( " and not nr.total = 0");
        
        
        List<BigDecimal> list = getHibernateTemplate().find(sb.toString(), racun.getId());

        
        // Only the first qualifying row is used, rounded half-up to six decimals; for example,
        // iznosPopust 5 over total 40 gives 0.125000.
        return list.isEmpty()
            ? BigDecimal.ZERO
            : list.get(0).setScale(6, BigDecimal.ROUND_HALF_UP);
    }

    @Override
    public BigDecimal findPopust(Racun racun) throws DataAccessException {
        HibernateTemplate hb = getHibernateTemplate();
        List<BigDecimal> list = hb.find(SUM_POPUST_SQL, racun.getId());

        // Works like findNaplaceno but sums iznosPopust instead of total.
        return list.isEmpty() ? BigDecimal.ZERO : list.get(0);
    }

    @Override
    public boolean findNaplacen(Racun racun) throws DataAccessException {
        return countNaplata( racun ) > 0;
    }

    @Override
    public Integer findPluginTip(Racun racun) throws DataAccessException {
        HibernateTemplate hb = getHibernateTemplate();


        // The payment type is reached through the CjenikVrstaNaplate row named by
        // nr.cjenikVrstaNaplateId. With several payments the query has no order by, so whichever
        // row comes back first decides.
        StringBuilder sb = new StringBuilder(" select cvn.vrstaNaplate.pluginTip ");
        sb.append( "from hr.taltalix.pos.data.NaplataRacuna nr" );
        sb.append( " , hr.taltalix.pos.data.CjenikVrstaNaplate cvn " );
        sb.append( " where nr.racunId = ?" );
        sb.append( " and nr.cjenikVrstaNaplateId = cvn.id" );

        List<Integer> list = hb.find(sb.toString(), racun.getId());

        // A racun with no payment gives null, not zero.
        return list.isEmpty() ? null : list.get(0);    }


    @Override
    public VrstaNaplate findVrstaNaplate(Racun racun) throws DataAccessException {
        HibernateTemplate hb = getHibernateTemplate();


        // Uses the same join as findPluginTip but returns the whole VrstaNaplate entity.
        StringBuilder sb = new StringBuilder(" select cvn.vrstaNaplate ");
        sb.append( "from hr.taltalix.pos.data.NaplataRacuna nr" );
        sb.append( " , hr.taltalix.pos.data.CjenikVrstaNaplate cvn " );
        sb.append( " where nr.racunId = ?" );
        sb.append( " and nr.cjenikVrstaNaplateId = cvn.id" );

        List<VrstaNaplate> list = hb.find(sb.toString(), racun.getId());

        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public VrstaNaplate findVrstaNaplate(NaplataRacuna naplataRacuna) throws DataAccessException {
        HibernateTemplate hb = getHibernateTemplate();


        StringBuilder sb = new StringBuilder(" select cvn.vrstaNaplate ");
        sb.append( "from hr.taltalix.pos.data.NaplataRacuna nr" );
        sb.append( " , hr.taltalix.pos.data.CjenikVrstaNaplate cvn " );
        // The filter is on the payment's own id, not its racun, so the result is this payment's
        // type alone.
        sb.append( " where nr.id = ?" );
        sb.append( " and nr.cjenikVrstaNaplateId = cvn.id" );

        List<VrstaNaplate> list = hb.find(sb.toString(), naplataRacuna.getId());

        return list.isEmpty() ? null : list.get(0);
    }

    public void setDetaljNaplateService(DetaljNaplateService detaljNaplateService) {
        this.detaljNaplateService = detaljNaplateService;
    }
}
