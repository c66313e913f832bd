/*
 * Builds an export copy of a stored Racun. doConvert copies the racun's plain fields. It swaps
 * each internal id it meets (price list, waiter, creator, porezni dogadjaj, storno racun) for a
 * code or order number fetched through the injected services, then fills two nested lists.
 * Payments come from getOfflineNaplateRacuna, which maps each payment and, through
 * getOfflineDetaljiNaplate, its details; items come from getStavkeRacuna, which builds each item
 * with createOfflineStavka. The only state is the nine service references set through the setters,
 * which conversion reads but never changes.
 */
package hr.taltalix.pos.model.converters;

import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.CjenikVrstaNaplateService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.PorezniDogadjaj;
import hr.taltalix.pos.data.PorezniDogadjajService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.StornoTip;
import hr.taltalix.pos.data.maticni.Slijed;
import hr.taltalix.pos.data.offline_data_transfer.OfflineDetaljNaplate;
import hr.taltalix.pos.data.offline_data_transfer.OfflineNaplata;
import hr.taltalix.pos.data.offline_data_transfer.OfflineRacun;
import hr.taltalix.pos.data.offline_data_transfer.OfflineStavka;
import hr.taltalix.pos.data.PoreznaIsporukaService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.binding.convert.ConversionContext;
import org.springframework.binding.convert.support.AbstractConverter;

/**
 * Turns a Racun into an OfflineRacun for export. Internal ids are replaced by codes (sifre) looked
 * up through the services, so every service setter must be called before conversion. Each
 * referenced entity is expected to exist, because the lookups are dereferenced directly.
 */
public class OfflineRacunToExportConverter extends AbstractConverter {

    /**
     * Lookup services injected by the setters, which conversion only reads. A field left null
     * fails with a NullPointerException only when a racun reaches a lookup that uses it. So an
     * unset racunService, for example, shows up only once a racun with a stornoId is exported.
     */
    private ArtikalCjenikaService artikalCjenikaService;
    private CjenikVrstaNaplateService cjenikVrstaNaplateService;
    private CjenikService cjenikService;
    private KonobarService konobarService;
    private NaplataRacunaService naplataRacunaService;
    private StavkaService stavkaService;
    private RacunService racunService;
    private PorezniDogadjajService porezniDogadjajService;
    private PoreznaIsporukaService poreznaIsporukaService;

    /**
     * Builds a new OfflineRacun on every call; aClass and conversionContext are never read, so the
     * result does not depend on the requested target type. Lookups run in the order written. The
     * first one that returns null stops the conversion with an exception, and no partial result is
     * returned.
     */
    @Override
    protected Object doConvert(Object o, Class aClass, ConversionContext conversionContext) throws Exception {
        final Racun racun = (Racun) o;
        final OfflineRacun racunSer = new OfflineRacun();
        racunSer.setBrojIspisa(racun.getBrojIspisa());
        // This line and the next both look up the racun's own cjenik id, so the exported code and
        // name describe the same price list.
        racunSer.setSifraCjenika(cjenikService.findById(racun.getCjenikId()).getSifra());
        racunSer.setCjenikNaziv(cjenikService.findById(racun.getCjenikId()).getNaziv());
        racunSer.setDatum(racun.getDatum());
        racunSer.setDatumVrijeme(racun.getDatumVrijeme());
        racunSer.setVrijemeOtvaranja(racun.getVrijemeOtvaranja());
        racunSer.setDomacaValuta(racun.getDomacaValuta());
        racunSer.setGodina(racun.getGodina());
        racunSer.setKonobarPodaci(racun.getKonobarPodaci());
        racunSer.setNazivKonZaIspis(racun.getNazivKonZaIspis());
        // The waiter code is fetched once and kept in a local, so it can serve as the creator code
        // below without a second lookup.
        final String korisnikSifra = konobarService.findById(racun.getKonobarId()).getSifra();
        racunSer.setSifraKonobara(korisnikSifra);
        // With no creator id, the creator code falls back to the waiter's code.
        racunSer.setSifraCreator(null != racun.getCreatorId() ? konobarService.findById(racun.getCreatorId()).getSifra() : korisnikSifra);
        // The porezni dogadjaj code is set only when the racun carries a porezniDogadjajId. The
        // porezniDogadjajNaziv on the following line is copied from the racun itself either way.
        final PorezniDogadjaj porezniDogadjaj = getPorezniDogadjaj(racun);
        if (null != porezniDogadjaj) {
            racunSer.setPorezniDogadjajSifra(porezniDogadjaj.getSifra());
        }
        racunSer.setPorezniDogadjajNaziv(racun.getPorezniDogadjajNaziv());
        racunSer.setRedniBrojNarudzbe(racun.getRedniBrojNarudzbe());
        final Integer redniBrojRacuna = racun.getRedniBrojRacuna();
        // A missing receipt number is exported as -1.
        racunSer.setRedniBrojRacuna(null == redniBrojRacuna ? -1 : redniBrojRacuna.intValue());
        racunSer.setStol(racun.getStol());
        racunSer.setStolica(racun.getStolica());
        racunSer.setBrojGostiju(racun.getBrojGostiju());
        // The storno racun is fetched only when stornoId is set. Example: a stornoId pointing at a
        // racun whose redniBrojNarudzbe is 7 exports 7, while a null stornoId skips racunService
        // entirely.
        final Racun storno = null != racun.getStornoId() ? racunService.findById(racun.getStornoId()) : null;
        // -1 means no storno. When a storno exists, the referenced racun's order number (redni
        // broj narudzbe) is exported, not its receipt number.
        racunSer.setRedniBrojStorno(null == storno ? -1 : storno.getRedniBrojNarudzbe().intValue());
        StornoTip stornoTip = racun.getStornoTip();
        if(stornoTip!=null){
            // The enum is exported by its name, and the field stays unset when the storno type is
            // null.
            racunSer.setTipStorna(racun.getStornoTip().name());
        }
        racunSer.setStranaValuta(racun.getStranaValuta());
        final BigDecimal decimal = racun.getTecaj();
        // A missing exchange rate is exported as -1.
        racunSer.setTecaj(null == decimal ? BigDecimal.valueOf(-1L) : decimal);
        racunSer.setNapomena(racun.getNapomena());
        racunSer.setPopustIznos(racun.getIznosPopust());
        racunSer.setPopustStopa(racun.getStopaPopust());
        racunSer.setTotal(racun.getTotal());
        // Unlike stornoTip and vanjskiSustav, popustTip has no null check, so it must be set on
        // every exported racun.
        racunSer.setPopustTip(racun.getPopustTip().toString());
        racunSer.setZastitniKod(racun.getZastitniKod());
        racunSer.setJir(racun.getJir());
        racunSer.setPdJir(racun.getPdJIR());
        racunSer.setPdZki(racun.getPdZKI());
        racunSer.setKonobarOib(racun.getKonobarOib());
        racunSer.setParagonRbr(racun.getParagonRbr());
        racunSer.setSifraMjestaPrihoda(racun.getSifraMjestaPrihoda());
        racunSer.setParagonSI(racun.getParagonSI());
        racunSer.setParagonSet(racun.getParagonSet());
        racunSer.setParagonSerija(racun.getParagonSerija());
        racunSer.setLoyaltyBroj(racun.getLoyaltyBroj());
        racunSer.setLoyaltyImePrezime(racun.getLoyaltyImePrezime());
        racunSer.setForeignOperator(racun.getForeignOperator());
        // Copied as stored, not recomputed from the size of the payment list built further down.
        racunSer.setBrojNaplata(racun.getBrojNaplata());
        ParametarKaseType vanjskiSustav = racun.getVanjskiSustav();
        if(vanjskiSustav!=null){
            // The external system is exported by its enum name and left unset when absent.
            racunSer.setVanjskiSustav(vanjskiSustav.name());
        }
        racunSer.setPaycardId(racun.getPaycardId());
        // Payments are looked up by the racun id and items by the racun entity. Both are copied in
        // the order the services return them.
        racunSer.setNaplateRacuna(getOfflineNaplateRacuna(naplataRacunaService.findNaplataRacunaList(racun.getId())));
        racunSer.setStavkeRacuna(getStavkeRacuna(stavkaService.findByRacun(racun)));
        racunSer.setKomentarNarudzbe(racun.getKomentarNarudzbe());
        racunSer.setBrojIspisaPredracuna(racun.getBrojIspisaPredracuna());
        racunSer.setPredracunRBR(racun.getPredracunRBR());
        racunSer.setIdStornoAutorizirao(racun.getIdStornoAutorizirao());
        racunSer.setStornoAutorizirao(racun.getStornoAutorizirao());
        return racunSer;
    }

    /**
     * Returns null when the racun has no porezniDogadjajId, so porezniDogadjajService is only
     * touched for racuni that carry one. A non-null id is passed to findById as is.
     */
    private PorezniDogadjaj getPorezniDogadjaj(final Racun racun) {
        if (null == racun.getPorezniDogadjajId()) {
            return null;
        } else {
            return porezniDogadjajService.findById(racun.getPorezniDogadjajId());
        }
    }

    /**
     * Maps payments one to one, keeping iteration order. An empty collection yields an empty list,
     * while a null collection throws a NullPointerException from the for-each loop.
     */
    private List<OfflineNaplata> getOfflineNaplateRacuna(Collection<NaplataRacuna> naplateRacuna) {
        List<OfflineNaplata> offlineNaplate = new ArrayList<>();
        for (NaplataRacuna naplataRacuna: naplateRacuna) {
            offlineNaplate.add(getOfflineNaplataRacuna(naplataRacuna));
        }
        return offlineNaplate;
    }

    /**
     * Converts one payment, replacing its cjenikVrstaNaplateId with a code and flattening its
     * details. The CjenikVrstaNaplate record and its cjenik must both exist, since both are
     * dereferenced directly.
     */
    private OfflineNaplata getOfflineNaplataRacuna(NaplataRacuna naplataRacuna) {
        final OfflineNaplata naplataRacunaSer = new OfflineNaplata();
        naplataRacunaSer.setBrojGostiju(naplataRacuna.getBrojGostiju());
        // A payment identifies its price-list payment type only by the code of that type's price
        // list.
        final CjenikVrstaNaplate cjenikVrstaNaplate = cjenikVrstaNaplateService.findById(naplataRacuna.getCjenikVrstaNaplateId());
        naplataRacunaSer.setCjenikVnSifra(cjenikVrstaNaplate.getCjenik().getSifra());
        naplataRacunaSer.setDetaljiNaplate(getOfflineDetaljiNaplate(naplataRacuna.getDetalji()));
        naplataRacunaSer.setTotal(naplataRacuna.getTotal());
        naplataRacunaSer.setIznosPopust(naplataRacuna.getIznosPopust());
        naplataRacunaSer.setStopaPopust(naplataRacuna.getStopaPopust());
        // popustTip is turned into text with toString, so it must be non-null on every payment,
        // just as on the racun.
        naplataRacunaSer.setPopustTip(naplataRacuna.getPopustTip().toString());
        naplataRacunaSer.setSredstvoPlaNaziv(naplataRacuna.getSredstvoPlacanjaNaziv());
        naplataRacunaSer.setSredstvoPlaSifra(naplataRacuna.getSredstvoPlacanjaSifra());
        naplataRacunaSer.setRedniBroj(naplataRacuna.getRedniBroj());
        // Boolean flags are exported as "Y" or "N".
        naplataRacunaSer.setExportVanjskiSustav(naplataRacuna.isPoslanoVanjskiSustav() ? "Y" : "N");
        return naplataRacunaSer;
    }

    /**
     * Applies the same one-to-one, order-keeping mapping to a payment's details, so an empty
     * detail collection gives an empty list.
     */
    private List<OfflineDetaljNaplate> getOfflineDetaljiNaplate(Collection<DetaljNaplate> detaljiNaplate) {
        List<OfflineDetaljNaplate> offlineDetaljNaplateList = new ArrayList<>();
        for (DetaljNaplate detaljNaplate: detaljiNaplate) {
            offlineDetaljNaplateList.add(getOfflineDetaljNaplate(detaljNaplate));
        }
        return offlineDetaljNaplateList;
    }

    /**
     * Only the name and value of a detail are carried over into the export.
     */
    private OfflineDetaljNaplate getOfflineDetaljNaplate(DetaljNaplate detaljNaplate) {
        final OfflineDetaljNaplate detaljNaplateSer = new OfflineDetaljNaplate();
        detaljNaplateSer.setNaziv(detaljNaplate.getNaziv());
        detaljNaplateSer.setVrijednost(detaljNaplate.getVrijednost());
        return detaljNaplateSer;
    }

    private List<OfflineStavka> getStavkeRacuna(Collection<Stavka> stavke) {
        List<OfflineStavka> offlineStavke = new ArrayList<>();
        for (Stavka stavka: stavke) {
            offlineStavke.add(createOfflineStavka(stavka));
        }
        return offlineStavke;
    }

    /**
     * Builds one export item. The item must have an existing ArtikalCjenika, whose article and
     * cjenik exist, plus a tax supply. It also needs a cost centre on that ArtikalCjenika when
     * none is stored on the item, because every lookup result is dereferenced directly.
     */
    private OfflineStavka createOfflineStavka(Stavka stavka) {
        final OfflineStavka stavkaSer = new OfflineStavka();
        final ArtikalCjenika artikalCjenika = artikalCjenikaService.findById(stavka.getArtikalCjenikaId());
        stavkaSer.setArtiklSifra(artikalCjenika.getArtikal().getSifra());
        // The cjenik comes from the price-list article, not from the racun, so an item's cjenik
        // code can differ from the racun's sifraCjenika.
        final Cjenik cjenik = cjenikService.findById(artikalCjenika.getCjenikId());
        stavkaSer.setCjenikSifra(cjenik.getSifra());
        // The sequence keeps both the item's slijed and its order within that slijed.
        final Slijed slijed = new Slijed(stavka.getSlijed());
        slijed.setRedoslijedSlijeda(stavka.getRedoslijedSljeda());
        stavkaSer.setSlijed(slijed);
        stavkaSer.setJedinicnaCijenaOriginal(stavka.getJedinicnaCijenaOriginal());
        stavkaSer.setJedinicnaCijena(stavka.getJedinicnaCijena());
        stavkaSer.setKolicina(stavka.getKolicina());
        stavkaSer.setKomentar(stavka.getKomentar());
        stavkaSer.setNaziv(stavka.getNaziv());
        stavkaSer.setKraciNaziv(stavka.getKraciNaziv());
        stavkaSer.setPoslanaNarudzba(stavka.isPoslanaNarudzba() ? "Y" : "N");
        stavkaSer.setPostotakRacuna(stavka.getPostotakRacuna());
        // Cast to long for the export. This same number is what an item that reverses this one
        // exports as its stornoRedniBroj.
        stavkaSer.setRedniBroj((long) stavka.getRedniBroj());
        stavkaSer.setIznos(stavka.getIznos());
        stavkaSer.setIznosPopust(stavka.getIznosPopust());
        stavkaSer.setIznosPdv(stavka.getIznosPdv());
        stavkaSer.setIznosPpot(stavka.getIznosPpot());
        stavkaSer.setStopaPopustMax(stavka.getStopaPopustMax());
        stavkaSer.setStopaPopust(stavka.getStopaPopust());
        stavkaSer.setStopaPdv(stavka.getStopaPdv());
        stavkaSer.setStopaPpot(stavka.getStopaPpot());
        stavkaSer.setVrijemeDodavanja(stavka.getVrijemeDodavanja());
        stavkaSer.setKnjigovodstvenaGrupa(stavka.getKnjigovodstvenaGrupa());
        stavkaSer.setIznosPovratneNaknade(stavka.getIznosPovratnaNaknada());
        // An item with no stored cost-centre GAS id takes all three cost-centre fields from its
        // price-list article's current cost centre. Otherwise the values stored on the item are
        // exported unchanged.
        if(null==stavka.getMjestoTroskaGasId()){
            // Each of these three lines repeats the ArtikalCjenika lookup by the item's
            // artikalCjenikaId, so that record must have a cost centre set or the conversion
            // fails.
            stavkaSer.setMjestoTroskaGasId(artikalCjenikaService.findById(stavka.getArtikalCjenikaId()).getMjestoTroska().getGasId());
            stavkaSer.setMjestoTroskaSifra(artikalCjenikaService.findById(stavka.getArtikalCjenikaId()).getMjestoTroska().getSifra());
            stavkaSer.setMjestoTroskaNaziv(artikalCjenikaService.findById(stavka.getArtikalCjenikaId()).getMjestoTroska().getNaziv());
        } else {
            stavkaSer.setMjestoTroskaGasId(stavka.getMjestoTroskaGasId());
            stavkaSer.setMjestoTroskaSifra(stavka.getMjestoTroskaSifra());
            stavkaSer.setMjestoTroskaNaziv(stavka.getMjestoTroskaNaziv());
        }
        // Tax supply is exported by its code, and the item must reference an existing one.
        stavkaSer.setPoreznaIsporukaSifra(poreznaIsporukaService.findById(stavka.getPoreznaIsporukaId()).getSifra());
        // Example: an item whose stornoId points at an item with redniBroj 3 exports
        // stornoRedniBroj 3. With no stornoId, stavkaService is not called at all.
        final Stavka storno = null != stavka.getStornoId() ? stavkaService.findById(stavka.getStornoId()) : null;
        // The reversed item is referenced by its redni broj, and -1 means there is none. The
        // result is widened to long.
        stavkaSer.setStornoRedniBroj((long) (null == storno ? -1 : storno.getRedniBroj()));
        stavkaSer.setIdRezervacije(stavka.getIdRezervacije());
        stavkaSer.setIdTerapeuta(stavka.getIdTerapeuta());
        stavkaSer.setImePrezimeTerapeuta(stavka.getImePrezimeTerapeuta());
        stavkaSer.setPreuzetaCijena(stavka.getPreuzetaCijena());
        return stavkaSer;
    }

    /**
     * Each setter only stores its reference and checks nothing, so a null passed here surfaces
     * only during conversion.
     */
    public void setCjenikService(CjenikService cjenikService) {
        this.cjenikService = cjenikService;
    }

    public void setKonobarService(KonobarService konobarService) {
        this.konobarService = konobarService;
    }

    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }

    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }

    /**
     * racunService is used only for racuni with a stornoId. stavkaService serves both the item
     * list and the lookup of any reversed item.
     */
    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
    }

    /**
     * porezniDogadjajService is consulted only for racuni that carry a porezniDogadjajId.
     */
    public void setPorezniDogadjajService(PorezniDogadjajService porezniDogadjajService) {
        this.porezniDogadjajService = porezniDogadjajService;
    }

    /**
     * poreznaIsporukaService is used for every item, so it is required whenever a racun has items.
     */
    public void setPoreznaIsporukaService(PoreznaIsporukaService poreznaIsporukaService) {
        this.poreznaIsporukaService = poreznaIsporukaService;
    }

    /**
     * cjenikVrstaNaplateService is used once per payment, so it is required whenever a racun has
     * payments.
     */
    public void setCjenikVrstaNaplateService(CjenikVrstaNaplateService cjenikVrstaNaplateService) {
        this.cjenikVrstaNaplateService = cjenikVrstaNaplateService;
    }

    /**
     * artikalCjenikaService is used once per item for its article and cjenik, and three more times
     * when the cost centre is taken from the ArtikalCjenika.
     */
    public void setArtikalCjenikaService(ArtikalCjenikaService artikalCjenikaService) {
        this.artikalCjenikaService = artikalCjenikaService;
    }

    /**
     * Registered only for Racun to OfflineRacun, so doConvert can cast its input to Racun.
     */
    @Override
    public Class[] getSourceClasses() {
        return new Class[] {Racun.class};
    }

    @Override
    public Class[] getTargetClasses() {
        // Paired with getSourceClasses, this declares OfflineRacun as the only output type.
        // doConvert returns an OfflineRacun whatever target class is passed in.
        return new Class[] {OfflineRacun.class};
    }

}
