/*
 * Implements CjenikService without any storage, so every call is answered from the code alone and
 * no state is shared between calls. Most finders return null, exists and cjenikContains return
 * false, and findAktivniByKasa returns a new empty list. Every save, delete, deactivate, flush and
 * clear does nothing, so calls can come in any order and writes are never seen by later reads. The
 * one method that builds a result from its input is findByGasId.
 */
package pos.data.persistance;

import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.BaseCjenik;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.MjestoTroska;
import hr.taltalix.pos.data.ServiceException;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class MockedCjenikService implements CjenikService {

    /**
     * A new empty LinkedList is made on each call, so a caller may add to it without changing what
     * later calls return.
     */
    @Override
    public Collection<Cjenik> findAktivniByKasa(Kasa kasa) throws ServiceException {
        return new LinkedList<Cjenik>();
    }

    public Cjenik findFirst(Kasa kasa) throws ServiceException {
        return null;
    }

    public boolean cjenikContains(Cjenik cjenik, Artikal artikal) throws ServiceException {
        return false;
    }

    public Collection<Cjenik> findAll() throws ServiceException {
        return null;
    }

    /**
     * Returns null rather than an empty collection, so a caller that loops over the result gets a
     * NullPointerException for any list of kasa ids.
     */
    public Collection<BaseCjenik> findAktivneWhereKasaIdEquals(Collection<Long> kasaIds) throws ServiceException {
        return null;
    }

    /**
     * Both findByKasaSifra overloads return null, so a lookup by code never finds a price list.
     */
    @Override
    public Cjenik findByKasaSifra(Kasa kasa, String id) throws ServiceException {
        return null;
    }

    @Override
    public Cjenik findByKasaSifra(Long kasaId, String sifra) throws ServiceException {
        return null;
    }

    /**
     * Both exists overloads return false, matching the finders that never find anything.
     */
    public boolean exists(Kasa kasa, String id) throws ServiceException {
        return false;
    }

    public boolean exists(Cjenik cjenik) throws ServiceException {
        return false;
    }

    /**
     * Nothing is kept, so an ArtikalCjenika saved here is not returned by
     * findArtikalCjenikaByCjenikArtikalMjestoTroska or findArtikliCjenikaByKasa.
     */
    public void save(ArtikalCjenika artikalCjenika) throws ServiceException {
    }

    public void save(Collection<ArtikalCjenika> artCjenika) throws ServiceException {
    }

    public ArtikalCjenika findArtikalCjenikaByCjenikArtikalMjestoTroska(Cjenik cjenik, Artikal artikal, MjestoTroska mjestoTroska)
            throws ServiceException {
        return null;
    }

    public Collection<ArtikalCjenika> findArtikliCjenikaByKasa(Kasa kasa) {
        return null;
    }

    /**
     * Builds a new active Cjenik on every call, whatever gasId is given. Example: a kasa with id 7
     * and gasId 42 give a Cjenik with kasaId 7, aktivno true and gasId 42, with its other fields
     * as the Cjenik constructor leaves them. A null kasa throws NullPointerException at getId,
     * while a null gasId is stored as it is.
     */
    @Override
    public Cjenik findByGasId(Kasa kasa, Long gasId) throws ServiceException {
        Cjenik cjenik = new Cjenik();
        cjenik.setKasaId(kasa.getId());
        cjenik.setAktivno(true);
        cjenik.setGasId(gasId);
        return cjenik;
    }

    /**
     * Returns null even for an id taken from a Cjenik built by findByGasId, because that object is
     * never stored.
     */
    @Override
    public Long findGasId(Long id) throws ServiceException {
        return null;
    }

    @Override
    public void deactivateCjenik(Collection<Cjenik> cjenici) throws ServiceException {
    }

    public Cjenik findByKasaSifraNaziv(Kasa kasa, String id, String naziv) throws ServiceException {
        return null;
    }

    @Override
    public Cjenik findById(Long id) throws ServiceException {
        return null;
    }

    @Override
    public Cjenik findCjenikByRacunId(Long racunId) throws ServiceException {
        return null;
    }

    @Override
    public Cjenik findAktivanByKasaSifra(Kasa kasa, String sifra) throws ServiceException {
        return null;
    }

    /**
     * Both findByKasa overloads return null, unlike findAktivniByKasa, which returns an empty
     * list.
     */
    public List<Cjenik> findByKasa(Kasa kasa) throws ServiceException {
        return null;
    }

    public List<Cjenik> findByKasa(Kasa kasa, boolean aktivno) throws ServiceException {
        return null;
    }

    /**
     * Like delete, flush and clear below, this does nothing.
     */
    @Override
    public void save(Cjenik cjenik) throws ServiceException {

    }

    @Override
    public void delete(Cjenik cjenik) throws ServiceException {

    }

    public void flush() throws ServiceException {

    }

    public void clear() throws ServiceException {

    }

}
