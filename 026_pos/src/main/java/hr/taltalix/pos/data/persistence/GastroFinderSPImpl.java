/*
 * Serves master data for a cash register (Kasa) by delegating to PraPosGasFinderService, then
 * stamps each returned record with the register's id and fills derived fields such as tax group,
 * cost centre, payment plugin type or local price list id. Bulk find...ByKasa methods return fresh
 * records from the delegate on every call. The id lookups for price lists, articles, payment
 * types, waiters, tax groups and one cost-centre overload go through localCheck against per-type
 * in-memory lists. They call the delegate only on a miss and remember the answer until resetCache
 * empties the lists. Article price list rows also depend on cjenikService to turn a price list gas
 * id into a local id.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.common.utilities.Utilities;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.AkcijaKonobara;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.ExportOptimizable;
import hr.taltalix.pos.data.KalendarPrometaDescriptor;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.data.MaticniPodataciHolder;
import hr.taltalix.pos.data.MjestoTroska;
import hr.taltalix.pos.data.PoreznaGrupa;
import hr.taltalix.pos.data.PoreznaIsporuka;
import hr.taltalix.pos.data.PoreznaIsporukaDogadjaja;
import hr.taltalix.pos.data.PorezniDogadjaj;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

public class GastroFinderSPImpl extends AbstractOracleService implements MaticniPodaciFinder {

    /**
     * Shared bundle of error message prefixes; the exception text is the bundle entry with the
     * underlying message or offending id appended.
     */
    protected final static ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
    
    /**
     * Each list caches holders already resolved by the matching find...IdBySifra method, so
     * repeated lookups in one session avoid the delegate; the lists only grow until resetCache.
     */
    private final List<MaticniPodataciHolder<Cjenik>> listaCjenika = new ArrayList<>();
    private final List<MaticniPodataciHolder<Artikal>> listaArtikala = new ArrayList<>();
    private final List<MaticniPodataciHolder<VrstaNaplate>> listaVrstaNaplate = new ArrayList<>();
    private final List<MaticniPodataciHolder<Konobar>> listaKonobara = new ArrayList<>();
    private final List<MaticniPodataciHolder<PoreznaGrupa>> listaPoreznihGrupa = new ArrayList<>();
    private final List<MaticniPodataciHolder<MjestoTroska>> listaMjestaTroska = new ArrayList<>();
    /**
     * Delegate that performs every database lookup; this class only post-processes its results.
     */
    private final PraPosGasFinderService maticniPodaciFinder;
    /**
     * Used only to map price list gas ids to local Cjenik records while loading article price list
     * rows.
     */
    private final CjenikService cjenikService;

    public GastroFinderSPImpl(PraPosGasFinderService praPosGasFinderService, CjenikService cjenikService) {
        this.maticniPodaciFinder = praPosGasFinderService;
        this.cjenikService = cjenikService;
    }
    
    @Override
    public Collection<Kasa> findKaseAll() throws ServiceException {
        return maticniPodaciFinder.findKaseAll();
    }

    @Override
    public Collection<Kasa> findKaseBySifre(List<String> sifreList) throws ServiceException {
        return maticniPodaciFinder.findKaseBySifre(sifreList);
    }

    /**
     * Counts by loading the full register collection, so the cost equals a findKaseAll call; a
     * failure is rethrown with a bundled prefix in front of the original message.
     */
    public int countKaseAll() throws ServiceException {
        try {
            return findKaseAll().size();
        } catch (ServiceException e) {
            throw new ServiceException(BUNDLE.getString("error.countKaseAll") + e.getMessage());
        }
    }
    
    @Override
    public Collection<AkcijaKonobara> findKonobariDozvoleByKasa(Kasa kasa, Konobar konobar) throws ServiceException {
        Collection<AkcijaKonobara> dozvoleKonobara = maticniPodaciFinder.findKonobariDozvoleByKasa(kasa, konobar);
        
        // Each permission is tagged with the waiter it was loaded for, because the delegate result
        // alone does not record which waiter the rows belong to.
        for(AkcijaKonobara akcijaKonobara : dozvoleKonobara) {
            akcijaKonobara.setKonobarId(konobar.getId());
        }
        
        return dozvoleKonobara;
    }
    
    @Override
    public Collection<Cjenik> findKonobariDozvoljeniCjeniciByKasa(Kasa kasa, Konobar konobar) throws ServiceException {
        return maticniPodaciFinder.findKonobariDozvoljeniCjeniciByKasa(kasa, konobar);
    }

    @Override
    public Collection<Konobar> findKonobariByKasa(Kasa kasa) throws ServiceException {
        Collection<Konobar> konobari = maticniPodaciFinder.findKonobariByKasa(kasa);

        for (Konobar konobar : konobari) {
            konobar.setKasaId(kasa.getId());
            // The stored password is replaced by its MD5 hash, so callers compare hashes rather
            // than the raw value.
            konobar.setLozinka(Utilities.getMD5(konobar.getLozinka()));

            // valueOf requires the register's fiscal system code to name an OznakaFiskalnogSustava
            // constant, otherwise an IllegalArgumentException escapes. A waiter outside HR with a
            // null or empty OIB is flagged as a foreign operator; an HR register never sets the
            // flag here.
            if (!OznakaFiskalnogSustava.valueOf(kasa.getOznakaFiskalnogSustava()).equals(OznakaFiskalnogSustava.HR)
                    && ("".equals(konobar.getOib()) || konobar.getOib() == null)) {
                konobar.setForeignOperator(true);
            }
        }
        
        return konobari;
    }

    /**
     * Every price list is tagged with the register id so later local lookups can tie it to this
     * register.
     */
    @Override
    public Collection<Cjenik> findCjeniciByKasa(Kasa kasa) throws ServiceException {
        Collection<Cjenik> cjenici = maticniPodaciFinder.findCjeniciByKasa(kasa);
        
        for (Cjenik cjenik : cjenici) {
            cjenik.setKasaId(kasa.getId());
        }
        
        return cjenici;
    }
    
    /**
     * @param kasa
     * @return Kompletna lista kombinacija cjenik_id i vrsta_naplate_id. 
     * @throws ServiceException 
     */
    @Override
    public List<CjenikVrstaNaplate> findCjeniciVrstaNaplateByKasa(Kasa kasa) throws ServiceException { 
        List<CjenikVrstaNaplate> list = new LinkedList<>();
        
        // Issues one delegate query per price list, so the cost grows with the number of price
        // lists. Results are grouped by price list in the order the delegate returns them, and a
        // price list with no payment types adds no pairs.
        for (Cjenik cjenik : findCjeniciByKasa(kasa)) {
            for (VrstaNaplate vrstaNaplate : findVrsteNaplateByKasaCjenik(kasa, cjenik)) {
                list.add(new CjenikVrstaNaplate(cjenik, vrstaNaplate));
            }
        }
        
        return list;
    }

    @Override
    public Collection<VrstaNaplate> findVrsteNaplateByKasaCjenik(Kasa kasa, Cjenik cjenik) throws ServiceException {
        Collection<VrstaNaplate> vrsteNaplate = maticniPodaciFinder.findVrsteNaplateByKasaCjenik(kasa, cjenik);
        
        for (VrstaNaplate vrstaNaplate : vrsteNaplate) {
            vrstaNaplate.setKasaId(kasa.getId());
            // The plugin type comes from irn when present, otherwise from the fiscalisation code.
            BigDecimal irn = vrstaNaplate.getIrn();
            
            if(null != irn) {
                // BigDecimal.intValue drops any fraction, so an irn of 3 gives plugin type 3.
                vrstaNaplate.setPluginTip(vrstaNaplate.getIrn().intValue());
                continue;
            }
            
            // Without irn, fiscal code "K" maps to -1 and any other code to 0; e.g. code "K" gives
            // -1, code "G" gives 0.
            vrstaNaplate.setPluginTip(vrstaNaplate.getSifraZaFiskalizaciju().equals("K") ? -1 : 0);
        }
        
        return vrsteNaplate;
    }

    @Override
    public Collection<MjestoTroska> findMjestaTroskaByKasa(Kasa kasa) throws ServiceException {
        Collection<MjestoTroska> mjestaTroška = maticniPodaciFinder.findMjestaTroskaByKasa(kasa);
        
        for (MjestoTroska mjestoTroska : mjestaTroška) {
            mjestoTroska.setKasaId(kasa.getId());
        }
        
        return mjestaTroška;
    }

    @Override
    public Collection<PoreznaGrupa> findPorezneGrupeByKasa(Kasa kasa) throws ServiceException {
        Collection<PoreznaGrupa> porezneGrupe = maticniPodaciFinder.findPorezneGrupeByKasa(kasa);

        for (PoreznaGrupa poreznaGrupa : porezneGrupe) {
            poreznaGrupa.setKasaId(kasa.getId());

            // The final tax delivery is rebuilt from its gas id only, so the group carries a
            // reference object rather than a fully loaded delivery.
            PoreznaIsporuka poreznaIsporuka = PoreznaIsporuka.createPoreznaIsporukaWithGasId(poreznaGrupa.getZavrsnaPoreznaIsporukaId());
            poreznaGrupa.setZavrsnaPoreznaIsporuka(poreznaIsporuka);
        }
        
        return porezneGrupe;
    }

    @Override
    public Collection<Artikal> findArtikliByKasa(Kasa kasa) throws ServiceException {
        Collection<Artikal> artikli = maticniPodaciFinder.findArtikliByKasa(kasa);
        // Collecting into a HashSet collapses articles that Artikal's equals/hashCode treat as the
        // same, and the returned collection has no defined order.
        HashSet<Artikal> artikliSet = new HashSet<>();
        
        for (Artikal artikal : artikli) {
            artikal.setKasaId(kasa.getId());
            artikal.setPoreznaGrupa(PoreznaGrupa.poreznaGrupaForGasId(artikal.getPoreznaGrupaId()));
            artikliSet.add(artikal);
        }
        
        return artikliSet;
    }

    @Override
    public Collection<ArtikalCjenika> findArtikliCjenikaByKasa(Kasa kasa) throws ServiceException {
        Collection<ArtikalCjenika> artikliCjenika = maticniPodaciFinder.findArtikliCjenikaByKasa(kasa);

        for (ArtikalCjenika ac : artikliCjenika) {
            // The cost centre is created from its gas id alone, mirroring how tax groups are
            // attached to articles.
            ac.setMjestoTroska(MjestoTroska.createMjestoTroskaFromGasId(ac.getMtGasId()));

            // Each row costs one lookup in cjenikService, which resolves the row's price list gas
            // id within this register.
            Cjenik cjenikGasId = cjenikService.findByGasId(kasa,ac.getCjenikGasId()); 

            // An unknown price list aborts the whole load; rows handled before it have already
            // been modified in place.
            if (null == cjenikGasId) {
                throw new ServiceException(BUNDLE.getString("error.nepostojeciCjenikGasId") + ac.getCjenikGasId() + ")");
            }
            
            // The row keeps the local price list id, not the gas id, from here on.
            ac.setCjenikId(cjenikGasId.getId());

            Artikal artikal = ac.getArtikal();
            artikal.setKasaId(kasa.getId());
            artikal.setPoreznaGrupa(PoreznaGrupa.poreznaGrupaForGasId(artikal.getPoreznaGrupaId()));
            // Every loaded row is marked active regardless of what the delegate returned.
            ac.setAktivno(true);
        }
        
        return artikliCjenika;
    }

    @Override
    public Collection<PorezniDogadjaj> findPorezniDogadjajiByKasa(Kasa kasa) throws ServiceException {
        return maticniPodaciFinder.findPorezniDogadjajiByKasa(kasa);
    }

    @Override 
    public Collection<PoreznaIsporuka> findPorezneIsporukeByKasa(Kasa kasa) throws ServiceException { 
        Collection<PoreznaIsporuka> porezneIsporuke = maticniPodaciFinder.findPorezneIsporukeByKasa(kasa);

        for (PoreznaIsporuka poreznaIsporuka : porezneIsporuke) {
            poreznaIsporuka.setKasaId(kasa.getId());
        }
        
        return porezneIsporuke;
    }

    @Override
    public Collection<PoreznaIsporukaDogadjaja> findPorezneIsporukeDogadjajaByKasa(Kasa kasa) throws ServiceException {
        return maticniPodaciFinder.findPorezneIsporukeDogadjajaByKasa(kasa);
    }

    @Override
    public boolean findPrometIzvezen(Kasa kasa, Date datum) throws ServiceException {
        return maticniPodaciFinder.findPrometIzvezen(kasa, datum);
    }

    public List<KalendarPrometaDescriptor> findPrometIzvezenRange(Kasa kasa, Date datumOd, Date datumDo) {
        return maticniPodaciFinder.findPrometIzvezenRange(kasa, datumOd, datumDo);
    }

    @Override
    public boolean postojiDnevniObracun(Date datum) throws ServiceException {
        return maticniPodaciFinder.postojiDnevniObracun(datum);
    }

    @Override
    public Long findPoreznaGrupaIdBySifra(Kasa kasa, PoreznaGrupa poreznaGrupa, boolean checkMaticniPodaci) throws ServiceException {
        // localCheck either supplies the gas id directly, returns a cached holder, or returns a
        // new holder holding only the code.
        MaticniPodataciHolder<PoreznaGrupa> poreznaGrupaHolder = localCheck(poreznaGrupa, listaPoreznihGrupa, checkMaticniPodaci);
        
        // On a miss, the id is fetched from the delegate and the holder is appended to the cache,
        // so a later lookup of an equal holder is answered from the list.
        if (!poreznaGrupaHolder.isPresent()) {
            Long gasGrupaId = maticniPodaciFinder.findPoreznaGrupaIdBySifra(kasa, poreznaGrupa);
            poreznaGrupaHolder.setId(gasGrupaId);
            listaPoreznihGrupa.add(poreznaGrupaHolder);
        }
        
        return poreznaGrupaHolder.getId();
    }
    
    public Long findPoreznaIsporukaIdBySifra(Kasa kasa, PoreznaIsporuka poreznaIsporuka) throws ServiceException {
        return maticniPodaciFinder.findPoreznaIsporukaIdBySifra(kasa, poreznaIsporuka);
    }
    
    /**
     * Same cache-then-delegate sequence as the tax group lookup, using the waiter list.
     */
    @Override
    public Long findKonobarIdBySifra(Kasa kasa, Konobar konobar, boolean checkMaticniPodaci) throws ServiceException {
        MaticniPodataciHolder<Konobar> konobarHolder = localCheck(konobar, listaKonobara, checkMaticniPodaci);
        
        if (!konobarHolder.isPresent()) {
            Long gasKonobarId = maticniPodaciFinder.findKonobarIdBySifra(kasa, konobar);
            konobarHolder.setId(gasKonobarId);
            listaKonobara.add(konobarHolder);
        }
        
        return konobarHolder.getId();
    }

    /**
     * Same cache-then-delegate sequence, using the payment type list.
     */
    @Override
    public Long findVrstaNaplateIdBySifra(Kasa kasa, VrstaNaplate vrstaNaplate, boolean checkMaticniPodaci) throws ServiceException {
        MaticniPodataciHolder<VrstaNaplate> vrstaNaplateHolder = localCheck(vrstaNaplate, listaVrstaNaplate, checkMaticniPodaci);
        
        if (!vrstaNaplateHolder.isPresent()) {
            Long gasVrstaNaplateId = maticniPodaciFinder.findVrstaNaplateIdBySifra(kasa, vrstaNaplate);
            vrstaNaplateHolder.setId(gasVrstaNaplateId);
            listaVrstaNaplate.add(vrstaNaplateHolder);
        }

        return vrstaNaplateHolder.getId();
    }

    /**
     * Same cache-then-delegate sequence, using the price list list.
     */
    @Override
    public Long findCjenikIdBySifra(Kasa kasa, Cjenik cjenik, boolean checkMaticniPodaci) throws ServiceException {
        MaticniPodataciHolder<Cjenik> cjenikHolder = localCheck(cjenik, listaCjenika, checkMaticniPodaci);
        
        if (!cjenikHolder.isPresent()) {
            Long cjenikGasId = maticniPodaciFinder.findCjenikIdBySifra(kasa, cjenik);
            cjenikHolder.setId(cjenikGasId);
            listaCjenika.add(cjenikHolder);
        }
        
        return cjenikHolder.getId();
    }
    
    /**
     * This overload goes straight to the delegate on every call and does not touch
     * listaMjestaTroska.
     */
    public Long findMjestoTroskaIdBySifra(Kasa kasa, MjestoTroska mjestoTroska, boolean checkMaticniPodaci) throws ServiceException {
        return maticniPodaciFinder.findMjestoTroskaIdBySifra(kasa, mjestoTroska);
    }
    
    @Override
    public Long findMjestoTroskaIdBySifra(Kasa kasa, Long mjestoTroskaGasId, String mjestoTroskaSifra, boolean checkMaticniPodaci) throws ServiceException {
        // Cost centres arrive as a separate gas id and code rather than an ExportOptimizable item,
        // so the id/code variant of localCheck is used.
        MaticniPodataciHolder<MjestoTroska> mjestoTroskaHolder = localCheck(mjestoTroskaGasId, mjestoTroskaSifra, listaMjestaTroska, checkMaticniPodaci);
        
        if (!mjestoTroskaHolder.isPresent()) {
            Long newMjestoTroskaGasId = maticniPodaciFinder.findMjestoTroskaIdBySifra(kasa, mjestoTroskaGasId, mjestoTroskaSifra);
            mjestoTroskaHolder.setId(newMjestoTroskaGasId);
            listaMjestaTroska.add(mjestoTroskaHolder);
        }
        
        return mjestoTroskaHolder.getId();
    }
    
    /**
     * Same cache-then-delegate sequence, using the article list; an article with a gas id and
     * checkMaticniPodaci false never reaches the delegate.
     */
    @Override
    public Long findArtikalId(Kasa kasa, Artikal artikal, boolean checkMaticniPodaci) throws ServiceException {
        MaticniPodataciHolder<Artikal> artikalHolder = localCheck(artikal, listaArtikala, checkMaticniPodaci);
        
        if (!artikalHolder.isPresent()) {
            Long artikalGasId = maticniPodaciFinder.findArtikalId(kasa, artikal);
            artikalHolder.setId(artikalGasId);
            listaArtikala.add(artikalHolder);
        }
        
        return artikalHolder.getId();
    }

    @Override
    public boolean dozvoljenPrijepisMaticnihPodataka(Date datumBlagajne) {
        // A missing register date falls back to today, so the delegate always receives a date.
        Date datum = (Objects.isNull(datumBlagajne))? UtilitiesDate.getToday() : datumBlagajne;    
        return maticniPodaciFinder.dozvoljenPrijepisMaticnihPodataka(datum);
    }

    /**
     * Clears all six id caches, forcing the next lookup of each type back to the delegate.
     */
    @Override
    public void resetCache() {
        listaVrstaNaplate.clear();
        listaArtikala.clear();
        listaCjenika.clear();
        listaKonobara.clear();
        listaMjestaTroska.clear();
        listaPoreznihGrupa.clear();
    }

    public BigDecimal findSumaSvihRacunaZaDatum(Kasa kasa, Date datum) throws ServiceException {
        return maticniPodaciFinder.findSumaSvihRacunaZaDatum(kasa, datum);
    }

    public BigDecimal findBrojRacunaZaDatum(Kasa kasa, Date datum) throws ServiceException {
        return maticniPodaciFinder.findBrojRacunaZaDatum(kasa, datum);
    }

    public boolean isAutomastskaSinkronizacijaMaticnih(Kasa kasa) throws ServiceException {
        return maticniPodaciFinder.isAutomastskaSinkronizacijaMaticnih(kasa);
    }

    public List<String> findNacinePotrosnjeZaPopustGosta(Kasa kasa) throws ServiceException {
        return maticniPodaciFinder.findNacinePotrosnjeZaPopustGosta(kasa);
    }

    public void finishedAutomastskaSinkronizacijaMaticnih(Kasa kasa) throws ServiceException {
        maticniPodaciFinder.finishedAutomastskaSinkronizacijaMaticnih(kasa);
    }

    /**
     * Nije implementirano - uvijek vraća prazno polje.
     */
    @Deprecated
    public Integer[] findPrviIZadnjiBrojRacunaZaDatum(Kasa kasa, Date date) {
        return new Integer[0];
    } 
    
    /**
     * Decides how an id lookup is satisfied: a known gas id is trusted outright unless
     * checkMaticniPodaci forces verification, otherwise the cache is searched.
     */
    private <T extends ExportOptimizable> MaticniPodataciHolder<T> localCheck(T item, List<MaticniPodataciHolder <T>> lista, boolean checkMaticniPodaci) {
        MaticniPodataciHolder<T> maticniPodataciHolder = MaticniPodataciHolder.create(item);
        // The gas id is read from the item itself, so an item that was already exported can skip
        // both cache and database.
        Long gasId = item.getGasId();
        
        // Example: an item with gas id 42 and checkMaticniPodaci false returns a holder carrying
        // 42 immediately. With checkMaticniPodaci true, the same item is searched in the list
        // instead.
        if(Objects.nonNull(gasId) && !checkMaticniPodaci) {
            maticniPodataciHolder.setId(gasId);
            return maticniPodataciHolder;
        }
        
        // Matching depends on MaticniPodataciHolder.equals; the first equal cached holder is
        // returned as is, so callers reuse its stored id.
        for(MaticniPodataciHolder<T> holder : lista) {
            if(maticniPodataciHolder.equals(holder)) {
                return holder;
            }
        }

        // A miss returns a holder built from the code alone, which the caller fills with the
        // delegate's id and adds to the list.
        return MaticniPodataciHolder.create(item.getSifra()); 
    }
    
    /**
     * Id/code variant of the item-based check, for callers that hold only a gas id and code rather
     * than an ExportOptimizable object.
     */
    private <T extends ExportOptimizable> MaticniPodataciHolder<T> localCheck(Long id, String sifra, List<MaticniPodataciHolder <T>> lista, boolean checkMaticniPodaci) {
        MaticniPodataciHolder<T> maticniPodataciHolder = MaticniPodataciHolder.create(id, sifra);
        
        // A non-null id with checkMaticniPodaci false is trusted without searching the cache or
        // querying the delegate.
        if(Objects.nonNull(id) && !checkMaticniPodaci) {
            maticniPodataciHolder.setId(id);
            return maticniPodataciHolder;
        }
        
        for(MaticniPodataciHolder<T> holder : lista) {
            if(maticniPodataciHolder.equals(holder)) {
                return holder;
            }
        }

        // As in the item variant, a miss yields a code-only holder for the caller to complete and
        // cache.
        return MaticniPodataciHolder.create(sifra); 
    }
}
