/*
 * Imports exported cash-register traffic into the local POS data model through the injected
 * services: register state, receipts with their items, and their payments with payment details. A
 * subclass calls update, which refreshes the register through updateKasa, stores each receipt with
 * its items and payments through updateRacuni, and then records the processed date in the shared
 * kaseDatumi map. Receipts and items are handled in two passes, so that storno links are set only
 * after every row in the batch has been saved. updateJir only copies JIR values onto receipts that
 * already exist. Every service must be injected through its setter before either entry point is
 * called.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.calc.DefaultIznosRounder;
import hr.taltalix.pos.calc.IznosRounder;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalService;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.PopustTip;
import hr.taltalix.pos.data.PoreznaIsporukaService;
import hr.taltalix.pos.data.PorezniDogadjaj;
import hr.taltalix.pos.data.PorezniDogadjajService;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.VrstaNaplateService;
import hr.taltalix.posexporter.data.DetaljNaplate;
import hr.taltalix.posexporter.data.KasaPromet;
import hr.taltalix.posexporter.data.NaplataRacuna;
import hr.taltalix.posexporter.data.Racun;
import hr.taltalix.posexporter.data.Stavka;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractPrometniPodaciImportProcessorImpl extends AbstractProcessor {
    /**
     * Shared rounder used only in getStavka for the item amounts and rates; the other BigDecimal
     * values in this class are built straight from doubles.
     */
    private IznosRounder iznosRounder = new DefaultIznosRounder(2);
    private KasaService kasaService;
    private RacunService racunService;
    private CjenikService cjenikService;
    private KonobarService konobarService;
    private VrstaNaplateService vrstaNaplateService;
    private ArtikalService artikalService;
    private PorezniDogadjajService porezniDogadjajService;
    private PoreznaIsporukaService poreznaIsporukaService;
    private NaplataRacunaService naplataRacunaService;
    private StavkaService stavkaService;

    /**
     * Holds, per register, the dates passed to update in call order; duplicates are kept, and
     * nothing in this class removes entries, so the map grows across calls; lookups depend on
     * Kasa's equals and hashCode.
     */
    private Map<Kasa, List<Date>> kaseDatumi = new HashMap<Kasa, List<Date>>();

    /**
     * Returns the live map, so callers see later additions and can change its contents.
     */
    public Map<Kasa, List<Date>> getKaseDatumi() {
        return kaseDatumi;
    }

    /**
     * Creates the date list the first time a register is seen, then appends to it.
     */
    protected void addKasaDatum(Kasa kasa, Date datum) {
        List<Date> datumi = kaseDatumi.get(kasa);
        if (null == datumi) {
            datumi = new LinkedList<Date>();
            kaseDatumi.put(kasa, datumi);
        }
        datumi.add(datum);
    }

    /**
     * Two passes are needed because a storno receipt may refer to a receipt later in the same
     * array; linking in the first pass would make updateStorno's lookup fail and throw
     * ProcessorException. A storno value of -1 means the receipt cancels nothing.
     */
    protected void updateRacuni(Kasa kasa, Racun[] racuniSer) {
        for (Racun racunSer : racuniSer) {
            updateRacun(kasa, racunSer);
        }
        for (Racun racunSer : racuniSer) {
            if (racunSer.getStorno() > -1) {
                updateStorno(kasa, racunSer);
            }
        }
    }

    protected void updateRacuniJir(Kasa kasa, Racun[] racuniSer) {
        for (Racun racunSer : racuniSer) {
            updateRacunJir(kasa, racunSer);
        }

    }

    /**
     * Finds the receipt by register, year and order number and throws if it is absent; fiscalized
     * receipts and orders keep their stored JIR unchanged.
     */
    private void updateRacunJir(Kasa kasa, Racun racunSer) {
        hr.taltalix.pos.data.Racun racun = racunService.find(kasa, racunSer.getGodina(), racunSer.getRedniBrojNarudzbe());
        if (null == racun) {
            throw new ProcessorException("Račun: NRBR:" + racunSer.getRedniBrojNarudzbe() + "ne postoji u bazi podataka. RBR: " + racunSer.getRedniBrojRacuna());
        }

        if (!racun.isFiskaliziran() && !racun.isNarudzba()) {
            racun.setJir(racunSer.getJir());
            racunService.save(racun);
        }
    }

    /**
     * Always builds a new receipt entity from the exported one rather than loading an existing
     * one; the price list, waiter, creator and tax event are resolved by code within the given
     * register.
     */
    private void updateRacun(Kasa kasa, Racun racunSer) {
        hr.taltalix.pos.data.Racun racun = new hr.taltalix.pos.data.Racun();
        racun.setBrojIspisa(racunSer.getBrojIspisa());
        Cjenik cjenik = getCjenik(kasa, racunSer.getCjenikSifra());
        racun.setCjenikId(cjenik.getId());
        racun.setDatum(racunSer.getDatum().toDate());
        racun.setDatumVrijeme(racunSer.getDatumVrijeme());
        racun.setDomacaValuta(racunSer.getDomacaValuta());
        racun.setGodina(racunSer.getGodina());

        racun.setKasaId(kasa.getId());
        racun.setKonobarId(getKorisnik(kasa, racunSer.getKorisnikSifra()).getId());

        racun.setCreatorId(getKorisnik(kasa, racunSer.getCreatorSifra()).getId());
        racun.setKonobarPodaci(racunSer.getKonobarPodaci());
        racun.setKonobarOib(racunSer.getKonobarOib());
        racun.setRedniBrojNarudzbe(racunSer.getRedniBrojNarudzbe());
        int redniBrojRacuna = racunSer.getRedniBrojRacuna();
        // The export uses -1 for "no receipt number", which is stored as null.
        racun.setRedniBrojRacuna(redniBrojRacuna == -1 ? null : redniBrojRacuna);
        racun.setStol(racunSer.getStol());
        racun.setBrojGostiju(racunSer.getBrojGostiju());

        racun.setStranaValuta(racunSer.getStranaValuta());
        racun.setZastitniKod(racunSer.getZastitniKod());
        racun.setJir(racunSer.getJir());
        racun.setParagonRbr(racunSer.getParagonRbr());

        PorezniDogadjaj porezniDogadjaj = getPorezniDogadjaj(kasa, racunSer);
        if (null != porezniDogadjaj) {
            racun.setPorezniDogadjajNaziv(porezniDogadjaj.getSifra() + " " + porezniDogadjaj.getOpis());
            racun.setPorezniDogadjajId(porezniDogadjaj.getId());
            // A name carried in the export takes precedence; otherwise the name is the tax event's
            // code, a space and its description, e.g. code "A1" with description "Opis" gives "A1
            // Opis".
            if (null != racunSer.getPorezniDogadjajNaziv()) {
                racun.setPorezniDogadjajNaziv(racunSer.getPorezniDogadjajNaziv());
            } else {
                racun.setPorezniDogadjajNaziv(porezniDogadjaj.getSifra() + " " + porezniDogadjaj.getOpis());
            }
        }

        double tecaj = racunSer.getTecaj();

        // A rate of -1 means no rate and becomes null; any other value goes through new
        // BigDecimal(double), which keeps the double's exact binary value (0.1 becomes
        // 0.1000000000000000055511151231257827...).
        racun.setTecaj(tecaj == -1?null:new BigDecimal(tecaj));
        racun.setNapomena(racunSer.getNapomena());
        // As with the tax event, a price list name from the export wins over the name stored on
        // the resolved price list.
        if(null!=racunSer.getCjenikNaziv()){
            racun.setCjenikNaziv(racunSer.getCjenikNaziv());
        } else {
        racun.setCjenikNaziv(cjenik.getNaziv());
        }
        racun.setSifraMjestaPrihoda(cjenik.getSifraMjestaPrihoda());

        racun.setTotal(new BigDecimal(racunSer.getTotal()));
        racun.setStopaPopust(new BigDecimal(racunSer.getStopaPopust()));
        racun.setIznosPopust(new BigDecimal(racunSer.getIznosPopust()));
        // Enum valueOf throws IllegalArgumentException when the exported string matches no
        // PopustTip constant name exactly.
        racun.setPopustTip(PopustTip.valueOf(racunSer.getPopustTip()));

        // The receipt is saved before its items and payments, because both are linked to it
        // through racun.getId().
        racunService.save(racun);
        updateStavke(kasa, racun, racunSer.getStavka());
        updateNaplateRacuna(kasa, racun, racunSer.getNaplataRacuna());
    }

    /**
     * Returns null when the export has no tax event code; otherwise returns whatever the service
     * finds, and a null result leaves the receipt without a tax event.
     */
    private PorezniDogadjaj getPorezniDogadjaj(Kasa kasa, Racun racunSer) {
        String porezniDogadjajSifra = racunSer.getPorezniDogadjajSifra();
        if (null == porezniDogadjajSifra) {
            return null;
        }
        return porezniDogadjajService.findByKasaAndSifra(kasa, porezniDogadjajSifra);
    }

    /**
     * Links a cancelling receipt with the receipt it cancels, in both directions. getStorno is
     * looked up as an order number in the same year and register, and both records must already be
     * saved, either from this batch's first pass or from an earlier import; otherwise
     * ProcessorException is thrown.
     */
    private void updateStorno(Kasa kasa, Racun racunSer) {
        hr.taltalix.pos.data.Racun racun = racunService.find(kasa, racunSer.getGodina(), racunSer.getRedniBrojNarudzbe());

        if (null == racun) {
            throw new ProcessorException("Narudžba: " + racunSer.getRedniBrojNarudzbe() + "ne postoji u bazi podataka. RBR: " + racunSer.getRedniBrojRacuna());
        }

        hr.taltalix.pos.data.Racun storno = racunService.find(kasa, racunSer.getGodina(), racunSer.getStorno());

        if (null == storno) {
            throw new ProcessorException("Storno: " + racunSer.getStorno() + "ne postoji u bazi podataka. \n Nije prepisan sav promet za prijašnje datume. RBR: " + racunSer.getRedniBrojRacuna());
        }

        racun.setStornoId(storno.getId());
        storno.setStornoId(racun.getId());

        racunService.save(racun);
        racunService.save(storno);

    }

    private Cjenik getCjenik(Kasa kasa, String cjenikSifra) {
        return cjenikService.findByKasaSifra(kasa, cjenikSifra);
    }

    private Konobar getKorisnik(Kasa kasa, String korisnikSifra) {
        return konobarService.findByKasaSifra(kasa, korisnikSifra);
    }

    /**
     * Creates one payment row per exported payment, in array order; an empty array leaves the
     * receipt with no payments.
     */
    private void updateNaplateRacuna(Kasa kasa, hr.taltalix.pos.data.Racun racun, NaplataRacuna[] naplateRacunaSer) {
        for (NaplataRacuna naplataRacunaSer : naplateRacunaSer) {
            updateNaplataRacuna(kasa, racun, naplataRacunaSer);
        }
    }

    private void updateNaplataRacuna(Kasa kasa, hr.taltalix.pos.data.Racun racun, NaplataRacuna naplataRacunaSer) {
        hr.taltalix.pos.data.NaplataRacuna naplataRacuna = new hr.taltalix.pos.data.NaplataRacuna();

        naplataRacuna.setBrojGostiju(naplataRacunaSer.getBrojGostiju());
        // The payment is tied to the pairing of price list and payment type, which is resolved
        // from the two codes in getCjenikVrstaNaplate.
        naplataRacuna.setCjenikVrstaNaplateId(getCjenikVrstaNaplate(kasa, naplataRacunaSer.getCjenikSifra(), naplataRacunaSer.getVrstaNaplateSifra()).getId());

        // Details reference this not-yet-saved payment entity and are stored in its set, so they
        // are saved together with it below.
        naplataRacuna.setDetalji(getDetaljiNeplate(naplataRacuna, naplataRacunaSer.getDetaljNaplate()));
        naplataRacuna.setTotal(new BigDecimal(naplataRacunaSer.getTotal()));
        naplataRacuna.setStopaPopust(new BigDecimal(naplataRacunaSer.getStopaPopust()));
        naplataRacuna.setIznosPopust(new BigDecimal(naplataRacunaSer.getIznosPopust()));
        naplataRacuna.setPopustTip(PopustTip.valueOf(naplataRacunaSer.getPopustTip()));
        naplataRacuna.setSredstvoPlacanjaNaziv(naplataRacunaSer.getSredstvoPlacanjaNaziv());
        naplataRacuna.setSredstvoPlacanjaSifra(naplataRacunaSer.getSredstvoPlacanjaSifra());
        naplataRacuna.setRacunId(racun.getId());

        naplataRacunaService.save(naplataRacuna);
    }

    /**
     * Resolves the price list and the payment type separately by code within the register, then
     * asks for the row that combines them.
     */
    private CjenikVrstaNaplate getCjenikVrstaNaplate(Kasa kasa, String cjenikSifra, String vrstaNaplateSifra) {
        Cjenik cjenik = cjenikService.findByKasaSifra(kasa, cjenikSifra);
        VrstaNaplate vrstaNaplate = vrstaNaplateService.findByKasaSifra(kasa, vrstaNaplateSifra);
        return vrstaNaplateService.findCjenikVrstaNaplate(cjenik, vrstaNaplate);
    }

    /**
     * getDetaljNeplate always returns a new object, so each exported detail reaches the set;
     * whether equal details collapse depends on that class's equals.
     */
    private Set<hr.taltalix.pos.data.DetaljNaplate> getDetaljiNeplate(hr.taltalix.pos.data.NaplataRacuna naplataRacuna, DetaljNaplate[] detaljiNaplateSer) {
        Set<hr.taltalix.pos.data.DetaljNaplate> detaljiNaplate = new HashSet<hr.taltalix.pos.data.DetaljNaplate>();
        for (DetaljNaplate detaljNaplateSer : detaljiNaplateSer) {
            hr.taltalix.pos.data.DetaljNaplate detaljNaplate = getDetaljNeplate(naplataRacuna, detaljNaplateSer);
            if (null != detaljNaplate) {
                detaljiNaplate.add(detaljNaplate);
            }
        }
        return detaljiNaplate;
    }

    private hr.taltalix.pos.data.DetaljNaplate getDetaljNeplate(hr.taltalix.pos.data.NaplataRacuna naplataRacuna, DetaljNaplate detaljNaplateSer) {
        hr.taltalix.pos.data.DetaljNaplate detaljNaplate = new hr.taltalix.pos.data.DetaljNaplate();
        detaljNaplate.setNaplataRacuna(naplataRacuna);
        detaljNaplate.setNaziv(detaljNaplateSer.getNaziv());
        detaljNaplate.setVrijednost(detaljNaplateSer.getVrijednost());
        return detaljNaplate;
    }

    /**
     * Uses the same two-pass pattern as receipts: every item is saved first so it has an id, then
     * storno pairs are linked within this receipt's set only.
     */
    private void updateStavke(Kasa kasa, hr.taltalix.pos.data.Racun racun, Stavka[] stavkeSer) {
        Set<hr.taltalix.pos.data.Stavka> stavke = new HashSet<hr.taltalix.pos.data.Stavka>();
        for (Stavka stavkaSer : stavkeSer) {
            hr.taltalix.pos.data.Stavka stavka = getStavka(kasa, racun, stavkaSer);
            stavkaService.save(stavka);
            stavke.add(stavka);
        }
        for (Stavka stavkaSer : stavkeSer) {
            int stornoRb = stavkaSer.getStorno();
            if (stornoRb > -1) {
                updateStorno(stavke, stavkaSer.getRedniBroj(), stornoRb);
            }
        }
    }

    /**
     * Scans the receipt's items for the cancelling item (rb) and the cancelled one (stornoRb),
     * stopping once both are found. For example, if item 3 cancels item 1, item 1 gets item 3's id
     * and item 3 gets item 1's id. Unlike receipt stornos, a missing partner is skipped silently,
     * with no exception.
     */
    private void updateStorno(Set<hr.taltalix.pos.data.Stavka> stavke, int rb, int stornoRb) {
        hr.taltalix.pos.data.Stavka stavka = null;
        hr.taltalix.pos.data.Stavka storno = null;

        for (hr.taltalix.pos.data.Stavka s : stavke) {
            if (s.getRedniBroj() == rb) {
                stavka = s;
            }

            if (s.getRedniBroj() == stornoRb) {
                storno = s;
            }

            if (null != storno && null != stavka) {
                break;
            }
        }

        if (null != storno && null != stavka) {
            storno.setStornoId(stavka.getId());
            stavkaService.save(storno);

            stavka.setStornoId(storno.getId());
            stavkaService.save(stavka);
        }
    }

    /**
     * Builds an unsaved item; its article, tax supply and article attributes (calculation id, gas
     * id, editable price) come from lookups in the register, while the texts, quantities and
     * cost-centre data are copied from the export.
     */
    private hr.taltalix.pos.data.Stavka getStavka(Kasa kasa, hr.taltalix.pos.data.Racun racun, Stavka stavkaSer) {
        hr.taltalix.pos.data.Stavka stavka = new hr.taltalix.pos.data.Stavka();
        ArtikalCjenika artikalCjenika = getArtikalCjenika(kasa, stavkaSer.getCjenikSifra(), stavkaSer.getArtikalSifra());

        stavka.setArtikalCjenikaId(artikalCjenika.getId());
        stavka.setGrupa(stavkaSer.getGrupa());
        stavka.setJedinicnaCijena(new BigDecimal(stavkaSer.getJedinicnaCijena()));
        stavka.setJedinicnaCijenaOriginal(new BigDecimal(stavkaSer.getJedinicnaCijenaOriginal()));
        stavka.setKolicina(new BigDecimal(stavkaSer.getKolicina()));
        stavka.setKomentar(stavkaSer.getKomentar());
        stavka.setNaziv(stavkaSer.getNaziv());
        stavka.setKraciNaziv(stavkaSer.getKraciNaziv());
        stavka.setPoslanaNarudzba(stavkaSer.getPoslanaNarudzba());
        stavka.setPostotakRacuna(new BigDecimal(stavkaSer.getPostotakRacuna()));
        stavka.setRacunId(racun.getId());
        stavka.setRedniBroj(stavkaSer.getRedniBroj());
        // Each int is narrowed to a byte, which keeps only its low 8 bits, so 200 is stored as -56
        // and 300 as 44.
        stavka.setSlikovniKomentar(getInts(stavkaSer.getSlikovniKomentar()));
        stavka.setPoreznaIsporukaId(poreznaIsporukaService.findByKasaAndSifra(kasa, stavkaSer.getPoreznaIsporukaSifra()).getId());
        stavka.setIdKalkulacije(artikalCjenika.getArtikal().getIdKalkulacije());
        stavka.setGasId(artikalCjenika.getArtikal().getGasId());
        stavka.setIzmjenjivaCijena(artikalCjenika.getArtikal().isIzmjenjivaCijena());

        // Amounts and rates pass through iznosRounder, whereas unit prices, quantity, receipt
        // percentage and deposit amount are converted directly with new BigDecimal(double).
        stavka.setIznos(iznosRounder.round(stavkaSer.getIznos()));
        stavka.setIznosPopust(iznosRounder.round(stavkaSer.getIznosPopust()));
        stavka.setIznosPdv(iznosRounder.round(stavkaSer.getIznosPdv()));
        stavka.setIznosPpot(iznosRounder.round(stavkaSer.getIznosPpot()));

        stavka.setStopaPopustMax(iznosRounder.round(stavkaSer.getStopaPopustMax()));
        stavka.setStopaPopust(iznosRounder.round(stavkaSer.getStopaPopust()));
        stavka.setStopaPdv(iznosRounder.round(stavkaSer.getStopaPdv()));
        stavka.setStopaPpot(iznosRounder.round(stavkaSer.getStopaPpot()));
        stavka.setMjestoTroskaGasId(stavkaSer.getMjestoTroskaId());
        stavka.setMjestoTroskaSifra(stavkaSer.getMjestoTroskaSifra());
        stavka.setMjestoTroskaNaziv(stavkaSer.getMjestoTroskaNaziv());
        stavka.setIznosPovratnaNaknada(new BigDecimal(stavkaSer.getIznosPovratnaNaknada()));
        stavka.setKnjigovodstvenaGrupa(stavkaSer.getKnjigovodstvenaGrupa());
        return stavka;
    }

    private byte[] getInts(int[] ints) {
        byte[] bytes = new byte[ints.length];
        for (int i = 0; i < ints.length; i++) {
            bytes[i] = (byte) ints[i];
        }
        return bytes;
    }

    /**
     * The article is checked before the price list so that the error message can still name the
     * price list when it exists. Any exception, including the ProcessorExceptions thrown here, is
     * rewrapped as a ProcessorException that keeps the same message.
     */
    private ArtikalCjenika getArtikalCjenika(Kasa kasa, String cjenikSifra, String artikalSifra) {
        Artikal artikal = null;
        Cjenik cjenik = null;
        try {
            artikal = artikalService.findByKasaSifra(kasa, artikalSifra);
            cjenik = cjenikService.findByKasaSifra(kasa, cjenikSifra);
            if (null == artikal) {
                throw new ProcessorException("Artikal sifra: " + artikalSifra + " ne postoji u cjeniku: " + cjenikSifra + " / " + (null == cjenik ? null : cjenik.getNaziv()));
            }
            if (null == cjenik) {
                throw new ProcessorException("Ne mogu pronaci cjenik:" + cjenikSifra);
            }
            return artikalService.findArtikalCjenika(artikal, cjenik);
        } catch (Exception e) {
            throw new ProcessorException(e.getMessage(), e);
        }
    }


    /**
     * Rejects inactive registers. Register data and counters change only when the exported date is
     * the same as or later than the stored one: with a stored date of the 10th, an import for the
     * 9th leaves the register untouched, while one for the 10th or later overwrites it. The
     * register is then reloaded so the caller receives the saved state.
     */
    protected Kasa updateKasa(KasaPromet kasaPromet) throws ProcessorException {
        String sifra = kasaPromet.getSifra();
        Kasa kasa = kasaService.findBySifra(sifra);
        if (!kasa.isAktivno()) {
            throw new ProcessorException(MessageFormat.format("Kasa {0} nije aktivna!", sifra));
        }

        Date datum = kasaPromet.getDatum().toDate();
        if (kasa.getDatum().compareTo(datum) <= 0) {
            kasa.setDatum(datum);
            kasa.setDozvoljenUnos(kasaPromet.getDozvoljenUnos());
            kasa.setGodina(kasaPromet.getGodina());
            kasa.setTecaj(new BigDecimal(kasaPromet.getTecaj()));
            kasaService.setBrojSlijedeceNarudzbe(kasa, kasaPromet.getSlijedeciBrojNarudzbe());
            kasaService.saveBrojSlijedecegRacuna(kasa, kasaPromet.getSlijedeciBrojRacuna());
            kasaService.save(kasa);
            kasa = kasaService.findBySifra(sifra);
        }

        return kasa;
    }

    /**
     * Each service setter must be called before update or updateJir; the fields are used without
     * null checks.
     */
    public void setKasaService(KasaService kasaService) {
        this.kasaService = kasaService;
    }

    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
    }

    public void setCjenikService(CjenikService cjenikService) {
        this.cjenikService = cjenikService;
    }

    public void setKonobarService(KonobarService konobarService) {
        this.konobarService = konobarService;
    }

    public void setVrstaNaplateService(VrstaNaplateService vrstaNaplateService) {
        this.vrstaNaplateService = vrstaNaplateService;
    }

    public void setArtikalService(ArtikalService artikalService) {
        this.artikalService = artikalService;
    }

    public void setPorezniDogadjajService(PorezniDogadjajService porezniDogadjajService) {
        this.porezniDogadjajService = porezniDogadjajService;
    }

    public void setPoreznaIsporukaService(PoreznaIsporukaService poreznaIsporukaService) {
        this.poreznaIsporukaService = poreznaIsporukaService;
    }

    /**
     * The register is updated before its receipts, and the date is recorded only if both steps
     * finish without an exception.
     */
    protected void update(KasaPromet kasaPromet, Racun[] racuni, Date datum) {
        Kasa kasa = updateKasa(kasaPromet);
        updateRacuni(kasa, racuni);
        addKasaDatum(kasa, datum);
    }


    /**
     * Unlike update, this loads the register directly, without the activity and date checks in
     * updateKasa, and records nothing in kaseDatumi.
     */
    protected void updateJir(KasaPromet kasaPromet, Racun[] racuni, Date datum) {
        String sifra = kasaPromet.getSifra();
        Kasa kasa = kasaService.findBySifra(sifra);
        updateRacuniJir(kasa, racuni);
    }

    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }

    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }
}
