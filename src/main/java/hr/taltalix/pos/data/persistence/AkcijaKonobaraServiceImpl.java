/*
 * Answers whether a waiter may perform a register action by counting AkcijaKonobara rows for the
 * waiter id and action code through the HibernateTemplate. It also loads, saves and deletes a
 * waiter's rows. The Konobar and AkcijaKase overloads reduce to the id and code query. No
 * permission is cached, so each check runs a query.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.AkcijaKonobara;
import hr.taltalix.pos.data.AkcijaKonobaraService;
import hr.taltalix.pos.data.Konobar;

import java.util.Collection;
import java.util.List;

import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Prava konobara na akcije kase (bean "akcijaKonobaraService"): konobar smije izvesti akciju ako
 * za njega postoji AkcijaKonobara sa sifrom te akcije.
 */
public class AkcijaKonobaraServiceImpl extends AbstractService<AkcijaKonobara> implements AkcijaKonobaraService {

    /**
     * Shared HQL prefix. The permission check prepends a count and appends the action condition,
     * and the list lookup uses it as it stands.
     */
    private static final String FIND_AKCIJA_KONOBARA = "from hr.taltalix.pos.data.AkcijaKonobara k where k.konobarId = ?";

    @Override
    public boolean findCanDo(final Konobar konobar, final String sifraAkcije) {
        // A null konobar returns false without running a query.
        return null != konobar && findCanDo(konobar.getId(), sifraAkcije);
    }

    @Override
    public boolean findCanDo(final Long konobarId, final String sifraAkcije) {
        final HibernateTemplate hb = getHibernateTemplate();
        final List list = hb.find("select count(*) " + FIND_AKCIJA_KONOBARA + " and k.sifraAkcije = ?",
                new Object[]{konobarId, sifraAkcije});
        // The count query returns one row. Zero rows or a count of 0 mean no permission, and
        // duplicate rows only raise the count.
        return !list.isEmpty() && getCountValue(list.get(0)) > 0;
    }

    @Override
    public boolean findCanDo(final Konobar konobar, final AkcijaKase akcijaKase) {
        // The action's getName() value is compared with sifraAkcije, so akcijaKase must not be
        // null.
        return findCanDo(konobar, akcijaKase.getName());
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<AkcijaKonobara> findByKorisnik(final Konobar konobar) {
        final HibernateTemplate hb = getHibernateTemplate();
        // Unlike findCanDo, this dereferences konobar directly, so the caller must pass a non-null
        // waiter.
        return hb.find(FIND_AKCIJA_KONOBARA, konobar.getId());
    }

    @Override
    public void saveAll(final Collection<AkcijaKonobara> akcije) {
        final HibernateTemplate hb = getHibernateTemplate();
        // saveOrUpdateAll inserts transient entities and updates persistent ones in a single call.
        hb.saveOrUpdateAll(akcije);
    }

    @Override
    public void deleteAll(final Collection<AkcijaKonobara> akcije) {
        final HibernateTemplate hb = getHibernateTemplate();
        hb.deleteAll(akcije);
    }
}
