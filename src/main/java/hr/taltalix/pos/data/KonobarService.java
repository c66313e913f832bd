/*
 * Declares the lookups and updates for waiters (Konobar) on top of BasicKasaDependentService.
 * Waiters are found by Kasa or Kasa id, code, password, OIB, filter text or active state. Each
 * waiter's allowed register actions (AkcijaKonobara) and price lists (CjenikKonobara) can be read
 * and changed, and passwords updated or waiters deactivated. Most methods declare
 * ServiceException, a few declare Spring's unchecked DataAccessException, and some declare
 * nothing.
 */
package hr.taltalix.pos.data;

import java.util.Collection;

import org.springframework.dao.DataAccessException;

/**
 * Definicija sucelja za uslugu koja pruza pristup do objekata tipa {@link Konobar}-a.
 */
public interface KonobarService extends BasicKasaDependentService<Konobar>{

    public Collection<Konobar> find(Kasa kasa) throws ServiceException;

    /**
     * Metoda za dohvat aktivnog konobara s danom lozinkom i šifrom kase
     *
     * @param kasa
     * @param lozinka
     * @return konobar
     * @throws ServiceException
     */
    public Konobar findAktivniByKasaLozinka(Kasa kasa, String lozinka) throws ServiceException;

    /**
     * Same lookup as the Kasa overload but keyed by the Kasa id, as with findByKasaSifra.
     */
    public Konobar findAktivniByKasaLozinka(Long kasaId, String lozinka) throws ServiceException;

    /**
     * Returns a collection, so one password and OIB pair may match several waiters; this overload
     * also narrows by gasId.
     */
    public Collection<Konobar> findKonobareByLozinka(Long gasId, String oib, String lozinka) throws ServiceException;

    public Collection<Konobar> findKonobareByLozinka(String oib, String lozinka) throws ServiceException;

    /**
     * Dohvat aktivnih konobara
     *
     * @return Collection
     */
    public Collection<Konobar> findAktivni() throws ServiceException;

    public Collection<Konobar> findByFilterAktivni(String operator, String filter) throws ServiceException;
    
    /**
     * Dohvat aktivnih konobara
     *
     * @param kasa
     * @return Collection
     */
    public Collection<Konobar> findAktivni(Kasa kasa) throws ServiceException;

    public Collection<Konobar> findAktivni(Collection<Kasa> kase);

    /**
     * Takes a plain array of BaseKonobar rather than a collection and declares no checked
     * exception.
     */
    public Collection<Konobar> findAktivni(BaseKonobar[] konobari);

    public void save(Konobar konobar) throws ServiceException;

    public void save(Collection<Konobar> konobari) throws ServiceException;

    public Collection<AkcijaKase> findDozvoljeneAkcije(Konobar konobar) throws ServiceException;

    public Collection<CjenikKonobara> findDozvoljeniCjenici(Konobar konobar) throws ServiceException;

    /**
     * The boolean selects active price lists; the single-argument overload leaves that choice to
     * the implementation.
     */
    public Collection<CjenikKonobara> findDozvoljeniCjenici(Konobar konobar, boolean aktivniCjenici) throws ServiceException;

    public Collection<Cjenik> findDozvoljeniCjeniciZaKonobara(Konobar konobar, boolean aktivniCjenici) throws ServiceException;

    /**
     * Dohvat za pridruživanje konobara na poništenje
     *
     * @param kasa -- kasa na kojoj se vrši poništenje
     * @param kon -- konobar kojemu je poništenje dozvoljeno
     * @return Boolean
     */
    public boolean findCanChoose(Konobar kon, Long kasa) throws DataAccessException;

    public AkcijaKonobara findByKonobarAkcijaKase(Konobar konobar, AkcijaKase akcijaKase) throws ServiceException;

    public void save(AkcijaKonobara akcijaKonobara) throws ServiceException;

    public void saveAkcijeKonobara(Collection<AkcijaKonobara> akcije) throws ServiceException;

    public void delete(AkcijaKonobara akcijaKonobara) throws ServiceException;

    public void deleteAllAkcije(Konobar konobar) throws ServiceException;

    public void save(Konobar konobar, Cjenik cjenik) throws ServiceException;

    /**
     * The wildcard lets callers pass a collection of any BaseCjenik subtype.
     */
    public void deleteAllExcept(Konobar konobar, Collection<? extends BaseCjenik> cjenici) throws ServiceException;

    public Collection<Konobar> findAll() throws ServiceException;

    public Collection<Konobar> findByKasaAktivni(Kasa kasa) throws ServiceException;

    public Collection<Konobar> findByKasaAndFilterAktivni(Kasa kasa, String oznaka) throws ServiceException;

    public Konobar findByKasaSifra(Kasa kasa, String sifraKon) throws ServiceException;

    public Konobar findByKasaSifra(Long kasaId, String sifraKon) throws ServiceException;

    public boolean konobarExists(Kasa kasa, String lozinka) throws ServiceException;

    /**
     * The isChefLocal flag is the only difference from the two-argument overload, and
     * updateLozinka and updateLozinke take the same flag.
     */
    public Konobar findByKasaLozinka(Long id, String lozinka, boolean isChefLocal) throws ServiceException;

    public Konobar findByKasaLozinka(Long id, String lozinka) throws ServiceException;

    public void saveKonobar(Konobar[] ltKonobar) throws ServiceException;

    public void updateLozinka(Kasa kasa, Konobar konobar, String newLozinka, boolean isChefLocal) throws ServiceException;

    /**
     * Takes both new passwords at once, matching the lozinka and omanLozinka fields of Konobar.
     */
    public void updateLozinke(Kasa kasa, Konobar konobar, String newLozinka, String newOmanLozinka, boolean isChefLocal) throws ServiceException;

    /**
     * This method and saveAll declare DataAccessException instead of ServiceException.
     */
    public void deleteAll(Collection<CjenikKonobara> cjenici) throws DataAccessException;

    public void saveAll(Collection<CjenikKonobara> cjenici) throws DataAccessException;

    public void deactivateKonobar(Collection<Konobar> ltKonobar) throws ServiceException;
    
}
