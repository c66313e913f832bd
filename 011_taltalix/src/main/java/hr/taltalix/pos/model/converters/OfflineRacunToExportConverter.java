/*
 * Turns a stored bill (Racun) into an OfflineRacun transfer object, replacing internal ids with
 * codes and names looked up through injected services. doConvert copies the bill's own fields,
 * resolves its price list, waiter, creator, tax event and storno bill, then builds the payment
 * list, each with its details, and the item list. Once all items are built, each attachment item
 * is nested under the item it references. The services are plain fields set through setters and
 * are used without null checks, so each one doConvert reaches must be set before the first
 * conversion. getSourceClasses and getTargetClasses register the Racun to OfflineRacun pairing
 * with the Spring binding conversion support.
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
import hr.taltalix.pos.data.persistence.PoreznaIsporukaServiceImpl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.springframework.binding.convert.ConversionContext;
import org.springframework.binding.convert.support.AbstractConverter;

public class OfflineRacunToExportConverter extends AbstractConverter {

    private ArtikalCjenikaService artikalCjenikaService;
    private CjenikVrstaNaplateService cjenikVrstaNaplateService;
    private CjenikService cjenikService;
    private KonobarService konobarService;
    private NaplataRacunaService naplataRacunaService;
    private StavkaService stavkaService;
    private RacunService racunService;
    private PorezniDogadjajService porezniDogadjajService;
    /**
     * Typed as the implementation class, so its setter accepts only that class and not an
     * interface.
     */
    private PoreznaIsporukaServiceImpl  poreznaIsporukaService;

    @Override
    protected Object doConvert(Object o, Class aClass, ConversionContext conversionContext) throws Exception {
        Racun racun = (Racun)o;
        OfflineRacun racunSer = new OfflineRacun();

        racunSer.setBrojIspisa(racun.getBrojIspisa());
        // The code and the name both come from the bill's price list, looked up once for each of
        // the two values.
        racunSer.setSifraCjenika(cjenikService.findById(racun.getCjenikId()).getSifra());
        racunSer.setCjenikNaziv(cjenikService.findById(racun.getCjenikId()).getNaziv());
        racunSer.setDatum(racun.getDatum());
        racunSer.setDatumVrijeme(racun.getDatumVrijeme());
        racunSer.setVrijemeOtvaranja(racun.getVrijemeOtvaranja());
        racunSer.setDomacaValuta(racun.getDomacaValuta());
        racunSer.setGodina(racun.getGodina());
        racunSer.setKonobarPodaci(racun.getKonobarPodaci());
        racunSer.setNazivKonZaIspis(racun.getNazivKonZaIspis());
        // The waiter code doubles as the creator code when the bill has no creator id.
        String korisnikSifra =konobarService.findById(racun.getKonobarId()).getSifra();
        racunSer.setSifraKonobara(korisnikSifra);
        // Example: konobarId pointing to a waiter with code "K1" and a null creatorId gives
        // sifraCreator "K1"; a set creatorId is looked up on its own.
        racunSer.setSifraCreator(null != racun.getCreatorId() ?
                konobarService.findById(racun.getCreatorId()).getSifra() : korisnikSifra );
        PorezniDogadjaj porezniDogadjaj = getPorezniDogadjaj(racun);
        // The tax event code is set only when the bill references a tax event, while its name is
        // always copied straight from the bill.
        if(null != porezniDogadjaj) {
            racunSer.setPorezniDogadjajSifra(porezniDogadjaj.getSifra());
        }
        racunSer.setPorezniDogadjajNaziv(racun.getPorezniDogadjajNaziv());
        racunSer.setRedniBrojNarudzbe(racun.getRedniBrojNarudzbe());
        Integer redniBrojRacuna = racun.getRedniBrojRacuna();
        // A missing invoice number is exported as -1 rather than null.
        racunSer.setRedniBrojRacuna((null == redniBrojRacuna) ? -1 : redniBrojRacuna);
        racunSer.setStol(racun.getStol());
        racunSer.setStolica(racun.getStolica());
        racunSer.setBrojGostiju(racun.getBrojGostiju());
        // For a storno the referenced bill's order number (redniBrojNarudzbe) is exported, not its
        // invoice number; no storno reference gives -1.
        Racun storno = (null != racun.getStornoId()) ? racunService.findById(racun.getStornoId()) : null;
        racunSer.setRedniBrojStorno((null == storno) ? -1 : storno.getRedniBrojNarudzbe());
        StornoTip stornoTip = racun.getStornoTip();
        if (stornoTip != null)
        {
            // The enum constant's name is exported, and the field stays unset when there is no
            // storno type.
            racunSer.setTipStorna(racun.getStornoTip().name());
        }
        racunSer.setStranaValuta(racun.getStranaValuta());
        BigDecimal decimal = racun.getTecaj();
        // A missing exchange rate is exported as -1.
        racunSer.setTecaj(null == decimal ? BigDecimal.valueOf(-1) : decimal);
        racunSer.setNapomena(racun.getNapomena());
        racunSer.setPopustIznos(racun.getIznosPopust());
        racunSer.setPopustStopa(racun.getStopaPopust());
        racunSer.setTotal(racun.getTotal());
        // toString is called directly on the discount type, so this line expects a non-null value.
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
        racunSer.setBrojNaplata(racun.getBrojNaplata());
        ParametarKaseType vanjskiSustav = racun.getVanjskiSustav();
        if (vanjskiSustav != null)
        {
            // The external system is exported by enum name and left unset when absent.
            racunSer.setVanjskiSustav(vanjskiSustav.name());
        }
        racunSer.setPaycardId(racun.getPaycardId());
        // Payments are fetched by the bill id and items by the bill object; both lists keep the
        // order the services return.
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
     * Returns null when the bill has no tax event id, so no lookup runs for it.
     */
    private PorezniDogadjaj getPorezniDogadjaj(Racun racun) {
        if(null == racun.getPorezniDogadjajId()) {
            return null;
        }
        return porezniDogadjajService.findById(racun.getPorezniDogadjajId());
    }

    /**
     * An empty collection yields an empty list; each payment becomes one OfflineNaplata in
     * iteration order.
     */
    private List<OfflineNaplata> getOfflineNaplateRacuna(Collection<NaplataRacuna> naplateRacuna) {
        List<OfflineNaplata> offlineNaplate = new ArrayList<>();
        for (NaplataRacuna naplataRacuna : naplateRacuna) {
            offlineNaplate.add(getOfflineNaplataRacuna(naplataRacuna));
        }
        return offlineNaplate;
    }

    private OfflineNaplata getOfflineNaplataRacuna(NaplataRacuna naplataRacuna) {
        OfflineNaplata naplataRacunaSer = new OfflineNaplata();
        naplataRacunaSer.setBrojGostiju(naplataRacuna.getBrojGostiju());
        // The payment type link is resolved only to read the code of the price list it belongs to,
        // which is what gets exported.
        CjenikVrstaNaplate cjenikVrstaNaplate = cjenikVrstaNaplateService.findById(naplataRacuna.getCjenikVrstaNaplateId());
        naplataRacunaSer.setCjenikVnSifra(cjenikVrstaNaplate.getCjenik().getSifra());
        naplataRacunaSer.setDetaljiNaplate(getOfflineDetaljiNaplate(naplataRacuna.getDetalji()));
        naplataRacunaSer.setTotal(naplataRacuna.getTotal());
        naplataRacunaSer.setIznosPopust(naplataRacuna.getIznosPopust());
        naplataRacunaSer.setStopaPopust(naplataRacuna.getStopaPopust());
        // As on the bill, the discount type is expected non-null here.
        naplataRacunaSer.setPopustTip(naplataRacuna.getPopustTip().toString());
        naplataRacunaSer.setSredstvoPlaNaziv(naplataRacuna.getSredstvoPlacanjaNaziv());
        naplataRacunaSer.setSredstvoPlaSifra(naplataRacuna.getSredstvoPlacanjaSifra());
        naplataRacunaSer.setRedniBroj(naplataRacuna.getRedniBroj());
        // Booleans are exported as the strings "Y" and "N".
        naplataRacunaSer.setExportVanjskiSustav((naplataRacuna.isPoslanoVanjskiSustav()) ? "Y" : "N");
        return naplataRacunaSer;
    }

    /**
     * Copies only the name and value of each payment detail, in iteration order.
     */
    private List<OfflineDetaljNaplate> getOfflineDetaljiNaplate(Collection<DetaljNaplate> detaljiNaplate) {
        List<OfflineDetaljNaplate> offlineDetaljNaplateList = new ArrayList<>();
        for (DetaljNaplate detaljNaplate : detaljiNaplate) {
            offlineDetaljNaplateList.add(getOfflineDetaljNaplate(detaljNaplate));
        }
        return offlineDetaljNaplateList;
    }

    private OfflineDetaljNaplate getOfflineDetaljNaplate(DetaljNaplate detaljNaplate) {
        OfflineDetaljNaplate detaljNaplateSer = new OfflineDetaljNaplate();
        detaljNaplateSer.setNaziv(detaljNaplate.getNaziv());
        detaljNaplateSer.setVrijednost(detaljNaplate.getVrijednost());
        return detaljNaplateSer;
    }

    /**
     * All items are converted before any nesting, because a parent is found by the exported id
     * that createOfflineStavka sets.
     */
    private List<OfflineStavka> getStavkeRacuna(Collection<Stavka> stavke) {
        List<OfflineStavka> offlineStavke = new ArrayList<>();

        for (Stavka stavka : stavke) {
            OfflineStavka offlineStavka = createOfflineStavka(stavka);
            offlineStavke.add(offlineStavka);
        }

        // Runs after the list is complete, so an attachment can find a parent that comes later in
        // the list.
        checkInsertPrilog(offlineStavke);

        return offlineStavke;
    }

    /**
     * Nests every attachment that finds its parent with no attachment nested yet. Iterating over a
     * copy keeps the for-each from failing with a ConcurrentModificationException on the modified
     * list.
     */
    private void checkInsertPrilog(List<OfflineStavka> offlineStavke) {
        // Example: A(id 10), B(id 11, idStavkePriloga 10), C(id 12, idStavkePriloga 10) leaves A
        // holding B and C at the top level. The result depends on order: if D references B and B
        // is nested first, D no longer finds B in the live list and stays top-level.
        for (OfflineStavka prilog : new ArrayList<>(offlineStavke)) {
            prilogInserted(offlineStavke, prilog);
        }
    }

    /**
     * An attachment whose parent id matches no item in the list, or whose parent already holds an
     * attachment, stays a top-level item.
     */
    private boolean prilogInserted(List<OfflineStavka> offlineStavke, OfflineStavka prilog) {
        Long idStavkePriloga = prilog.getIdStavkePriloga();
        if (isPrilog(idStavkePriloga)) {
            // Searches the live list, not the copy, so items already nested under a parent are no
            // longer candidates.
            for (OfflineStavka stavkaPriloga : offlineStavke) {
                // The first item whose id matches and whose attachment slot is empty wins.
                if (idStavkePriloga.equals(stavkaPriloga.getId()) && null == stavkaPriloga.getPrilog()) {
                    insertPrilog(offlineStavke, prilog, stavkaPriloga);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isPrilog(Long idStavkePriloga) {
        // Null, zero or a negative id all mean the item is not an attachment.
        return Objects.nonNull(idStavkePriloga) && idStavkePriloga > 0;
    }

    private void insertPrilog(List<OfflineStavka> offlineStavke, OfflineStavka prilog, OfflineStavka stavkaPriloga) {
        stavkaPriloga.setPrilog(prilog);
        // Removing the attachment from the top level means it appears only once, under its parent.
        offlineStavke.remove(prilog);
    }

    private OfflineStavka createOfflineStavka(Stavka stavka) {
        OfflineStavka stavkaSer = new OfflineStavka();
        // The item's price list code comes from the price list of its price-list article, which is
        // looked up separately from the bill's price list.
        ArtikalCjenika artikalCjenika = artikalCjenikaService.findById(stavka.getArtikalCjenikaId());
        stavkaSer.setArtiklSifra(artikalCjenika.getArtikal().getSifra());
        Cjenik cjenik = cjenikService.findById(artikalCjenika.getCjenikId());
        stavkaSer.setCjenikSifra(cjenik.getSifra());
        // The sequence number and the order within that sequence are combined into one Slijed
        // object.
        Slijed slijed = new Slijed(stavka.getSlijed());
        slijed.setRedoslijedSlijeda(stavka.getRedoslijedSljeda());
        stavkaSer.setSlijed(slijed);
        stavkaSer.setJedinicnaCijenaOriginal(stavka.getJedinicnaCijenaOriginal());
        stavkaSer.setJedinicnaCijena(stavka.getJedinicnaCijena());
        stavkaSer.setKolicina(stavka.getKolicina());
        stavkaSer.setKomentar(stavka.getKomentar());
        stavkaSer.setNaziv(stavka.getNaziv());
        stavkaSer.setKraciNaziv(stavka.getKraciNaziv());
        stavkaSer.setPoslanaNarudzba((stavka.isPoslanaNarudzba()) ? "Y" : "N");
        stavkaSer.setPostotakRacuna(stavka.getPostotakRacuna());
        // The int order number is widened to long for the transfer object.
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
        // Exporting the item id is what lets checkInsertPrilog match attachments to their parents.
        stavkaSer.setId(stavka.getId());
        // With no cost centre stored on the item, the code, name and id are taken from the cost
        // centre of the price-list article, looked up once for each value.
        if(null == stavka.getMjestoTroskaGasId()) {
            stavkaSer.setMjestoTroskaGasId(artikalCjenikaService.findById(stavka.getArtikalCjenikaId()).getMjestoTroska().getGasId());
            stavkaSer.setMjestoTroskaSifra(artikalCjenikaService.findById(stavka.getArtikalCjenikaId()).getMjestoTroska().getSifra());
            stavkaSer.setMjestoTroskaNaziv(artikalCjenikaService.findById(stavka.getArtikalCjenikaId()).getMjestoTroska().getNaziv());
        }else {
            stavkaSer.setMjestoTroskaGasId(stavka.getMjestoTroskaGasId());
            stavkaSer.setMjestoTroskaSifra(stavka.getMjestoTroskaSifra());
            stavkaSer.setMjestoTroskaNaziv(stavka.getMjestoTroskaNaziv());
        }        
        // The item's tax supply id is resolved to its code, and the lookup result is used without
        // a null check.
        stavkaSer.setPoreznaIsporukaSifra(poreznaIsporukaService.findById(stavka.getPoreznaIsporukaId()).getSifra());
        // For a storno item the referenced item's order number is exported as a long, or -1 when
        // there is no storno reference.
        Stavka storno = (null != stavka.getStornoId()) ? stavkaService.findById(stavka.getStornoId()) : null;
        stavkaSer.setStornoRedniBroj((long) ((null == storno) ? -1 : storno.getRedniBroj()));
        stavkaSer.setIdRezervacije(stavka.getIdRezervacije());
        stavkaSer.setIdTerapeuta(stavka.getIdTerapeuta());
        stavkaSer.setImePrezimeTerapeuta(stavka.getImePrezimeTerapeuta());
        stavkaSer.setPreuzetaCijena(stavka.getPreuzetaCijena());
        // The raw parent reference is kept so the nesting step can find the parent; items whose
        // reference is null or not positive stay top-level.
        stavkaSer.setIdStavkePriloga(stavka.getIdStavkePriloga());
        stavkaSer.setIskoristenaKolicina(stavka.getIskoristenaKolicina());
        return stavkaSer;
    }

    /**
     * The setters inject collaborators one by one; none is checked, so a missing service surfaces
     * as a NullPointerException during doConvert.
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

    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
    }

    public void setPorezniDogadjajService(PorezniDogadjajService porezniDogadjajService) {
        this.porezniDogadjajService = porezniDogadjajService;
    }

    public void setPoreznaIsporukaService(PoreznaIsporukaServiceImpl poreznaIsporukaService) {
        this.poreznaIsporukaService = poreznaIsporukaService;
    }

    public void setCjenikVrstaNaplateService(CjenikVrstaNaplateService cjenikVrstaNaplateService) {
        this.cjenikVrstaNaplateService = cjenikVrstaNaplateService;
    }

    public void setArtikalCjenikaService(ArtikalCjenikaService artikalCjenikaService) {
        this.artikalCjenikaService = artikalCjenikaService;
    }

    @Override
    public Class[] getSourceClasses() {
        // Only Racun is accepted as a source.
        return new Class[]{Racun.class};
    }

    @Override
    public Class[] getTargetClasses() {
        // OfflineRacun is the only target produced.
        return new Class[]{OfflineRacun.class};
    }
}
