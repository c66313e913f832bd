/*
 * Implements KonobarService without storage. Only the findAktivni overload that takes no arguments
 * returns data: a new one-element list holding a Konobar built from "001" and "Ime".
 * findAktivni(Kasa) returns an empty list. The other finders return null or false, and every save,
 * update, delete and deactivate does nothing. Because no state is kept, calls can come in any
 * order, and a lookup by password never finds a waiter, so any login check made through this
 * service fails.
 */
package pos.data.persistance;

import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.AkcijaKonobara;
import hr.taltalix.pos.data.BaseCjenik;
import hr.taltalix.pos.data.BaseKonobar;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikKonobara;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.ServiceException;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.springframework.dao.DataAccessException;

public class MockedKonobariService implements KonobarService {

    public Collection<Konobar> find(Kasa kasa) throws ServiceException {
        return null;
    }

    /**
     * Both password overloads ignore the hash and return null.
     */
    public Konobar findAktivniByKasaLozinka(Kasa kasa, String lozinkaHash) throws ServiceException {
        return null;
    }

    public Konobar findAktivniByKasaLozinka(Long kasaId, String lozinkaHash) throws ServiceException {
        return null;
    }

    /**
     * With or without a kasa id, the lookup by the two passwords returns null rather than an empty
     * collection.
     */
    public Collection<Konobar> findKonobareByLozinka(Long kasaId, String lozinkaHash, String orderManLozinka)
            throws ServiceException {
        return null;
    }

    public Collection<Konobar> findKonobareByLozinka(String lozinkaHash, String orderManLozinka) throws ServiceException {
        return null;
    }

    /**
     * A new list and a new Konobar are made on each call, so changes a caller makes to either do
     * not reach later calls.
     */
    public Collection<Konobar> findAktivni() throws ServiceException {
        Collection<Konobar> konobari = new LinkedList<Konobar>();
        konobari.add(new Konobar("001", "Ime"));
        return konobari;
    }

    public Collection<Konobar> findByFilterAktivni(String filter, String tip) throws ServiceException {
        return null;
    }

    /**
     * An empty list, not the single waiter from findAktivni(), so the result depends on whether a
     * kasa is passed.
     */
    @Override
    public Collection<Konobar> findAktivni(Kasa kasa) throws ServiceException {
        return new LinkedList<Konobar>();
    }

    /**
     * Unlike findAktivni(Kasa), the overloads for many kase and for an array of BaseKonobar return
     * null.
     */
    public Collection<Konobar> findAktivni(Collection<Kasa> kase) {
        return null;
    }

    public Collection<Konobar> findAktivni(BaseKonobar[] baseKonobari) {
        return null;
    }

    /**
     * Nothing is stored, so a waiter saved here is not found afterwards by findById, findAll or
     * findByKasaSifra.
     */
    @Override
    public void save(Konobar konobar) throws ServiceException {
    }

    @Override
    public void delete(Konobar konobar) throws ServiceException {
    }

    public void flush() throws ServiceException {
    }

    public void clear() throws ServiceException {
    }

    public void save(Collection<Konobar> konobari) throws ServiceException {
    }

    /**
     * The permission finders return null, so callers get no allowed actions or price lists for any
     * waiter.
     */
    public Collection<AkcijaKase> findDozvoljeneAkcije(Konobar konobar) throws ServiceException {
        return null;
    }

    public Collection<CjenikKonobara> findDozvoljeniCjenici(Konobar konobar) throws ServiceException {
        return null;
    }

    public Collection<CjenikKonobara> findDozvoljeniCjenici(Konobar konobar, boolean aktivno) throws ServiceException {
        return null;
    }

    public Collection<Cjenik> findDozvoljeniCjeniciZaKonobara(Konobar konobar, boolean aktivno) throws ServiceException {
        return null;
    }

    /**
     * Declares Spring's DataAccessException rather than ServiceException, but it never throws and
     * always answers false.
     */
    public boolean findCanChoose(Konobar konobar, Long cjenikId) throws DataAccessException {
        return false;
    }

    public AkcijaKonobara findByKonobarAkcijaKase(Konobar konobar, AkcijaKase akcija) throws ServiceException {
        return null;
    }

    public void save(AkcijaKonobara akcijaKonobara) throws ServiceException {
    }

    public void saveAkcijeKonobara(Collection<AkcijaKonobara> akcijeKonobara) throws ServiceException {
    }

    public void delete(AkcijaKonobara akcijaKonobara) throws ServiceException {
    }

    public void deleteAllAkcije(Konobar konobar) throws ServiceException {
    }

    /**
     * Linking a waiter to a price list does nothing, and so does deleteAllExcept below.
     */
    public void save(Konobar konobar, Cjenik cjenik) throws ServiceException {
    }

    public void deleteAllExcept(Konobar konobar, Collection<? extends BaseCjenik> dozvoljeniCjenici) throws ServiceException {
    }

    public Collection<Konobar> findAll() throws ServiceException {
        return null;
    }

    public Collection<Konobar> findByKasaAktivni(Kasa kasa) throws ServiceException {
        return null;
    }

    public Collection<Konobar> findByKasaAndFilterAktivni(Kasa kasa, String filter) throws ServiceException {
        return null;
    }

    public Konobar findByKasaSifra(Kasa kasa, String id) throws ServiceException {
        return null;
    }

    public Konobar findByKasaSifra(Long kasaId, String sifra) throws ServiceException {
        return null;
    }

    /**
     * Returns false for every code, matching findByKasaSifra, which returns null.
     */
    public boolean konobarExists(Kasa kasa, String sifra) throws ServiceException {
        return false;
    }

    /**
     * Both findByKasaLozinka overloads return null, whatever the local flag.
     */
    public Konobar findByKasaLozinka(Long kasaId, String hashedPassword, boolean local) throws ServiceException {
        return null;
    }

    public Konobar findByKasaLozinka(Long kasaId, String hashedPassword) throws ServiceException {
        return null;
    }

    public void saveKonobar(Konobar[] konobars) throws ServiceException {
    }

    /**
     * Neither password update changes anything, even when sveKase is true.
     */
    public void updateLozinka(Kasa kasa, Konobar konobar, String lozinkaHash, boolean sveKase) throws ServiceException {
    }

    public void updateLozinke(Kasa kasa, Konobar konobar, String lozinkaHashKonobara, String lozinkaManagerHash,
            boolean sveKase) throws ServiceException {
    }

    /**
     * deleteAll and saveAll declare DataAccessException like findCanChoose, and both do nothing.
     */
    public void deleteAll(Collection<CjenikKonobara> dozvoljeniCjenici) throws DataAccessException {
    }

    public void saveAll(Collection<CjenikKonobara> dozvoljeniCjenici) throws DataAccessException {
    }

    /**
     * Nothing is deactivated, so findAktivni() still returns its one waiter afterwards.
     */
    @Override
    public void deactivateKonobar(Collection<Konobar> konobari) throws ServiceException {
    }

    @Override
    public Konobar findById(Long id) throws ServiceException {
        return null;
    }

    /**
     * Both findByKasa overloads return null, whatever the aktivno flag.
     */
    public List<Konobar> findByKasa(Kasa kasa) throws ServiceException {
        return null;
    }

    public List<Konobar> findByKasa(Kasa kasa, boolean aktivno) throws ServiceException {
        return null;
    }

}
