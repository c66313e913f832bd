/*
 * Imports turnover data from a point-of-sale register, meaning its receipts, their items and their
 * payments, from an encrypted XML file into the database. getPrometFromFile reads the whole file
 * as UTF-8, decrypts it and deserializes an OfflineRacunList. update then checks and refreshes the
 * register, saves every receipt with its items and payments, links storno pairs in a second pass,
 * and records the list's date in kaseDatumi. updateJir takes a separate path that only copies the
 * JIR and fiscalization time onto receipts that are already stored. The services are injected
 * through setters and used without null checks, and kaseDatumi keeps growing across calls on the
 * same instance.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.MultitenantHashEncrypterDecrypter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.dataSerilaizers.XmlSerializer;
import hr.taltalix.pos.calc.DefaultIznosRounder;
import hr.taltalix.pos.calc.IznosRounder;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalService;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.ParametarService;
import hr.taltalix.pos.data.PopustTip;
import hr.taltalix.pos.data.PoreznaIsporukaService;
import hr.taltalix.pos.data.PorezniDogadjaj;
import hr.taltalix.pos.data.PorezniDogadjajService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.StornoTipStavke;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.VrstaNaplateService;
import hr.taltalix.pos.data.offline_data_transfer.OfflineDetaljNaplate;
import hr.taltalix.pos.data.offline_data_transfer.OfflineKasa;
import hr.taltalix.pos.data.offline_data_transfer.OfflineNaplata;
import hr.taltalix.pos.data.offline_data_transfer.OfflineRacun;
import hr.taltalix.pos.data.offline_data_transfer.OfflineRacunList;
import hr.taltalix.pos.data.offline_data_transfer.OfflineStavka;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Abstract processor for promet import from xml
 *
 */
public abstract class AbstractPrometniPodaciImportProcessorImpl extends AbstractProcessor {

    /**
     * Supplies the texts for error messages; each ProcessorException message joins these strings
     * with values taken from the imported file.
     */
    private final static ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

    /**
     * Built with 2 and applied to every amount and rate that getStavka copies onto an imported
     * item; receipt and payment totals are copied unrounded.
     */
    private final IznosRounder iznosRounder = new DefaultIznosRounder(2);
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
     * Dates grouped per register and filled by addKasaDatum; nothing here clears the map, so
     * successive imports on one instance add to it, and grouping relies on Kasa's equals and
     * hashCode.
     */
    private final Map<Kasa, List<Date>> kaseDatumi = new HashMap<>();
    private ParametarService parametarService;
    private XmlSerializer xmlSerializer;
    protected Kasa selectedKasa;

    /**
     * Returns the map itself rather than a copy, so changes a caller makes show up in this
     * processor.
     */
    public Map<Kasa, List<Date>> getKaseDatumi() {
        return kaseDatumi;
    }

    /**
     * The list for a register is created on its first date; repeated dates are appended, not
     * merged.
     */
    protected void addKasaDatum(Kasa kasa, Date datum) {
        List<Date> datumi = kaseDatumi.get(kasa);
        if (null == datumi) {
            datumi = new LinkedList<>();
            kaseDatumi.put(kasa, datumi);
        }

        datumi.add(datum);
    }

    private void updateRacuniJir(Kasa kasa, List<OfflineRacun> racuni) {
        for (OfflineRacun offlineRacun : racuni) {
            updateRacunJir(kasa, offlineRacun);
        }
    }

    /**
     * Two passes: every receipt is saved before any storno link is made, so updateStorno can find
     * both receipts of a pair wherever they sit in the list; a RedniBrojStorno of -1 or lower
     * means the receipt has no storno.
     */
    protected void updateRacuni(Kasa kasa, List<OfflineRacun> racunList) {
        for (OfflineRacun racun : racunList) {
            updateRacun(kasa, racun);
        }
        for (OfflineRacun offlineRacun : racunList) {
            if (offlineRacun.getRedniBrojStorno() > -1) {
                updateStorno(kasa, offlineRacun);
            }
        }
    }

    /**
     * Looks the receipt up by year and receipt number and throws if it is missing; fiscalized
     * receipts and orders are left as they are, so an existing JIR is never overwritten from the
     * file.
     */
    private void updateRacunJir(Kasa kasa, OfflineRacun racunSer) {
        Racun racun = racunService.findByRedniBrojRacuna(kasa, racunSer.getGodina(), racunSer.getRedniBrojRacuna());

        if (null == racun) {
            throw new ProcessorException(BUNDLE.getString("error.racunNRBR") + racunSer.getRedniBrojNarudzbe()
                    + " " + BUNDLE.getString("error.racunRBR") + racunSer.getRedniBrojRacuna());
        }

        if (racun.isFiskaliziran() || racun.isNarudzba()) {
            return;
        }

        racun.setJir(racunSer.getJir());
        racun.setVrijemeFiskalizacije(racunSer.getVrijemeFiskalizacije());
        racunService.save(racun);
    }

    /**
     * Loads the entire file into memory before decrypting, so memory use grows with file size; an
     * IOException from reading is passed to the caller.
     */
    protected OfflineRacunList getPrometFromFile(File file) throws IOException {
        String content = decrypt(file);
        return xmlSerializer.deserializeFromString(content, OfflineRacunList.class);
    }

    private String decrypt(File file) throws IOException {
        return MultitenantHashEncrypterDecrypter.decrypt(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Builds a fresh Racun from the file on every call and gives it the id of a stored receipt
     * with the same year and receipt number, or -1 when there is none; items and payments are
     * saved afterwards so they can take racun.getId().
     */
    private void updateRacun(Kasa kasa, OfflineRacun racunSer) {
        Racun racun = new Racun();

        racun.setBrojIspisa(racunSer.getBrojIspisa());

        // The price list must exist for this register under the file's code, because its id, its
        // name fallback and its revenue-place code are read from it without a null check.
        Cjenik cjenik = getCjenik(kasa, racunSer.getSifraCjenika());
        racun.setCjenikId(cjenik.getId());
        racun.setDatum(racunSer.getDatum());
        racun.setDatumVrijeme(racunSer.getDatumVrijeme());
        racun.setDomacaValuta(racunSer.getDomacaValuta());
        racun.setGodina(racunSer.getGodina());
        racun.setKasaId(kasa.getId());
        // Both the waiter and the creator are looked up by code within the register and must
        // exist, since their ids are read directly.
        racun.setKonobarId(getKorisnik(kasa, racunSer.getSifraKonobara()).getId());
        racun.setCreatorId(getKorisnik(kasa, racunSer.getSifraCreator()).getId());
        racun.setKonobarPodaci(racunSer.getKonobarPodaci());
        racun.setNazivKonZaIspis(racunSer.getNazivKonZaIspis());
        racun.setKonobarOib(racunSer.getKonobarOib());
        racun.setForeignOperator(racunSer.getForeignOperator());
        racun.setRedniBrojNarudzbe(racunSer.getRedniBrojNarudzbe());

        int redniBrojRacuna = racunSer.getRedniBrojRacuna();
        // A receipt number of -1 in the file is stored as null; any other value is stored as it
        // is.
        racun.setRedniBrojRacuna(redniBrojRacuna == -1 ? null : redniBrojRacuna);
        racun.setStol(racunSer.getStol());
        racun.setStolica(racunSer.getStolica());
        racun.setBrojGostiju(racunSer.getBrojGostiju());

        racun.setStranaValuta(racunSer.getStranaValuta());
        racun.setZastitniKod(racunSer.getZastitniKod());
        racun.setJir(racunSer.getJir());
        racun.setVrijemeFiskalizacije(racunSer.getVrijemeFiskalizacije());
        racun.setParagonRbr(racunSer.getParagonRbr());
        racun.setPrepaidCard(racunSer.getPrepaidCard());
        racun.setVrijemeOtvaranja(racunSer.getVrijemeOtvaranja());


        // When the file names a tax event code that the register knows, its id is stored; the
        // stored name is the file's own name if given, otherwise the code and description joined
        // by a space, so code "A1" with description "X" gives "A1 X".
        PorezniDogadjaj porezniDogadjaj = getPorezniDogadjaj(kasa, racunSer);
        if (null != porezniDogadjaj) {
            racun.setPorezniDogadjajNaziv(porezniDogadjaj.getSifra() + " " + porezniDogadjaj.getOpis());
            racun.setPorezniDogadjajId(porezniDogadjaj.getId());
            if (null != racunSer.getPorezniDogadjajNaziv()) {
                racun.setPorezniDogadjajNaziv(racunSer.getPorezniDogadjajNaziv());
            } else {
                racun.setPorezniDogadjajNaziv(porezniDogadjaj.getSifra() + " " + porezniDogadjaj.getOpis());
            }
        }

        BigDecimal tecaj = racunSer.getTecaj();
        racun.setTecaj(tecaj);
        racun.setNapomena(racunSer.getNapomena());

        // The price list name from the file takes precedence and falls back to the stored price
        // list's name only when the file gives none.
        if (null != racunSer.getCjenikNaziv()) {
            racun.setCjenikNaziv(racunSer.getCjenikNaziv());
        } else {
            racun.setCjenikNaziv(cjenik.getNaziv());
        }

        racun.setSifraMjestaPrihoda(cjenik.getSifraMjestaPrihoda());

        racun.setTotal(racunSer.getTotal());
        racun.setStopaPopust(racunSer.getPopustStopa());
        racun.setIznosPopust(racunSer.getPopustIznos());
        // PopustTip.valueOf needs the exact name of a constant; any other string throws
        // IllegalArgumentException and null throws NullPointerException, which aborts the import
        // of this receipt.
        racun.setPopustTip(PopustTip.valueOf(racunSer.getPopustTip()));
        racun.setId(findRacunIdIfExists(racunSer, kasa));
        racun.setBrojNaplata(racunSer.getBrojNaplata());
        // The external system is optional, but when present it must match a ParametarKaseType
        // constant name exactly.
        String vanjskiSustav = racunSer.getVanjskiSustav();
        if (vanjskiSustav != null) {
            racun.setVanjskiSustav(ParametarKaseType.valueOf(vanjskiSustav));
        }
        racun.setPaycardId(racunSer.getPaycardId());
        racunService.saveImportedRacun(racun);

        updateStavke(kasa, racun, racunSer.getStavkeRacuna());
        updateNaplateRacuna(kasa, racun, racunSer.getNaplateRacuna());
    }

    private Long findRacunIdIfExists(OfflineRacun racunSer, Kasa kasa) {
        return doFind(kasa, racunSer.getGodina(), racunSer.getRedniBrojRacuna());
    }

    /**
     * Returns -1L as the marker for "not stored yet", which updateRacun passes on as the receipt
     * id.
     */
    private Long doFind(Kasa kasa, Integer godina, Integer redniBrojRacuna) {
        Racun racun = racunService.findByRedniBrojRacuna(kasa, godina, redniBrojRacuna);

        if (null != racun) {
            return racun.getId();
        }

        return -1L;
    }

    /**
     * A missing code yields null with no lookup; the lookup itself may also return null, and
     * updateRacun treats both cases alike by leaving the tax event fields unset.
     */
    private PorezniDogadjaj getPorezniDogadjaj(Kasa kasa, OfflineRacun racunSer) {
        String porezniDogadjajSifra = racunSer.getPorezniDogadjajSifra();
        if (null == porezniDogadjajSifra) {
            return null;
        }
        return porezniDogadjajService.findByKasaAndSifra(kasa, porezniDogadjajSifra);
    }

    /**
     * Unlike updateRacunJir, this lookup uses racunService.find with order numbers: the receipt's
     * own order number and its RedniBrojStorno. The two receipts are then pointed at each other
     * through stornoId and both are saved. It throws if either is missing.
     */
    private void updateStorno(Kasa kasa, OfflineRacun racunSer) {
        Racun racun = racunService.find(kasa, racunSer.getGodina(), racunSer.getRedniBrojNarudzbe());
        if (null == racun) {
            throw new ProcessorException(BUNDLE.getString("error.narudzba") + racunSer.getRedniBrojNarudzbe() + " "
                    + BUNDLE.getString("error.racunRBR") + racunSer.getRedniBrojRacuna());
        }
        Racun storno = racunService.find(kasa, racunSer.getGodina(), racunSer.getRedniBrojStorno());
        if (null == storno) {
            throw new ProcessorException(BUNDLE.getString("error.storno") + racunSer.getRedniBrojNarudzbe() + " "
                    + BUNDLE.getString("error.racunPrometRBR") + racunSer.getRedniBrojRacuna());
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

    private void updateNaplateRacuna(Kasa kasa, Racun racun, List<OfflineNaplata> offlineNaplataList) {
        for (OfflineNaplata offlineNaplata : offlineNaplataList) {
            updateNaplataRacuna(kasa, racun, offlineNaplata);
        }
    }

    /**
     * Reuses the stored payment with the same receipt id and sequence number, or starts a new one,
     * so importing the same file twice updates the payment instead of adding a second; its details
     * are always replaced by a new set built from the file.
     */
    private void updateNaplataRacuna(Kasa kasa, Racun racun, OfflineNaplata offlineNaplata) {
        NaplataRacuna naplataRacuna = findNaplataRacunaIdIfExists(racun, offlineNaplata.getRedniBroj());

        naplataRacuna.setBrojGostiju(offlineNaplata.getBrojGostiju());
        naplataRacuna.setCjenikVrstaNaplateId(getCjenikVrstaNaplate(kasa, offlineNaplata.getCjenikVnSifra(),
                offlineNaplata.getSredstvoPlaSifra()).getId());
        naplataRacuna.setDetalji(getDetaljiNeplate(naplataRacuna, offlineNaplata.getDetaljiNaplate()));
        naplataRacuna.setTotal(offlineNaplata.getTotal());
        naplataRacuna.setStopaPopust(offlineNaplata.getStopaPopust());
        naplataRacuna.setIznosPopust(offlineNaplata.getIznosPopust());
        naplataRacuna.setPopustTip(PopustTip.valueOf(offlineNaplata.getPopustTip()));
        naplataRacuna.setSredstvoPlacanjaNaziv(offlineNaplata.getSredstvoPlaNaziv());
        naplataRacuna.setSredstvoPlacanjaSifra(offlineNaplata.getSredstvoPlaSifra());
        naplataRacuna.setRacunId(racun.getId());
        naplataRacuna.setRedniBroj(offlineNaplata.getRedniBroj());

        naplataRacunaService.save(naplataRacuna);
    }

    /**
     * When several stored payments match, the first in the list the service returns is used.
     */
    private NaplataRacuna findNaplataRacunaIdIfExists(Racun racun, Integer redniBrojNaplate) {
        List<NaplataRacuna> naplataRacunaLista = naplataRacunaService.findExistingNaplataRacunaList(racun.getId(), redniBrojNaplate);

        if (naplataRacunaLista.isEmpty()) {
            return new NaplataRacuna();
        }

        return naplataRacunaLista.get(0);
    }

    /**
     * Resolves the price list and the payment method by code within the register, then returns the
     * pairing of the two that the service finds.
     */
    private CjenikVrstaNaplate getCjenikVrstaNaplate(Kasa kasa, String cjenikSifra, String vrstaNaplateSifra) {
        Cjenik cjenik = cjenikService.findByKasaSifra(kasa, cjenikSifra);
        VrstaNaplate vrstaNaplate = vrstaNaplateService.findByKasaSifra(kasa, vrstaNaplateSifra);

        return vrstaNaplateService.findCjenikVrstaNaplate(cjenik, vrstaNaplate);
    }

    /**
     * Collected into a HashSet, so details that are equal under DetaljNaplate's equals are kept
     * only once.
     */
    private Set<DetaljNaplate> getDetaljiNeplate(NaplataRacuna naplataRacuna, List<OfflineDetaljNaplate> detaljiNaplateSer) {
        Set<DetaljNaplate> detaljiNaplate = new HashSet<>();
        for (OfflineDetaljNaplate detaljNaplateSer : detaljiNaplateSer) {
            DetaljNaplate detaljNaplate = getDetaljNeplate(naplataRacuna, detaljNaplateSer);
            if (null != detaljNaplate) {
                detaljiNaplate.add(detaljNaplate);
            }
        }
        return detaljiNaplate;
    }

    /**
     * Each detail points back to the payment it belongs to, which may still be unsaved when it
     * comes from findNaplataRacunaIdIfExists.
     */
    private DetaljNaplate getDetaljNeplate(NaplataRacuna naplataRacuna, OfflineDetaljNaplate detaljNaplateSer) {
        DetaljNaplate detaljNaplate = new DetaljNaplate();
        detaljNaplate.setNaplataRacuna(naplataRacuna);
        detaljNaplate.setNaziv(detaljNaplateSer.getNaziv());
        detaljNaplate.setVrijednost(detaljNaplateSer.getVrijednost());
        return detaljNaplate;
    }

    /**
     * The first pass builds each item, takes the stored id for a matching item (or -1), saves any
     * attached item before its parent, and collects all of them; the second pass links storno
     * pairs found only among this receipt's items.
     */
    private void updateStavke(Kasa kasa, Racun racun, List<OfflineStavka> stavkeSer) {
        Set<Stavka> stavke = new HashSet<>();

        for (OfflineStavka stavkaSer : stavkeSer) {
            System.out.println("Rbr: " + racun.getRedniBrojRacuna() + ",");
            Stavka stavka = getStavka(kasa, racun, stavkaSer);
            stavka.setId(findStavkaIdIfExists(racun.getId(), stavka));

            // The attached item comes from the file data copied in getStavka; it is built and
            // saved through the same path as its parent, without the lookup for an existing id.
            OfflineStavka prilogSer = stavka.getPrilog();
            if (stavkaHasPrilog(prilogSer)) {
                Stavka prilog = getStavka(kasa, racun, prilogSer);
                stavkaService.saveImportedStavka(prilog);
                stavke.add(prilog);
            }

            stavkaService.saveImportedStavka(stavka);

            stavke.add(stavka);
        }
        for (OfflineStavka stavkaSer : stavkeSer) {
            if (isStavkeStorned(stavkaSer)) {
                updateStorno(stavke, stavkaSer.getRedniBroj(), stavkaSer.getStornoRedniBroj());
            }
        }
    }

    private boolean stavkaHasPrilog(OfflineStavka prilogSer) {
        return Objects.nonNull(prilogSer);
    }

    /**
     * A null or negative storno sequence number means the item was not cancelled.
     */
    private boolean isStavkeStorned(OfflineStavka stavka) {
        return stavka.getStornoRedniBroj() != null && stavka.getStornoRedniBroj() > -1;
    }

    /**
     * Uses -1L as the marker for an item not yet stored, just as doFind does for receipts.
     */
    private Long findStavkaIdIfExists(Long idracuna, Stavka stavka) {
        Stavka stavkaBaza = racunService.findStavka(idracuna, stavka);
        if (null != stavkaBaza) {
            return stavkaBaza.getId();
        }
        return -1L;
    }

    /**
     * Scans this receipt's items, attached items included, for the two sequence numbers and stops
     * early once both are found. If either is absent nothing is linked and no error is raised.
     * Otherwise each item gets the other's id and both are saved again.
     */
    private void updateStorno(Set<Stavka> stavke, long rb, long stornoRb) {
        Stavka stavka = null;
        Stavka storno = null;

        for (Stavka s : stavke) {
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
            stavkaService.saveImportedStavka(storno);
            stavka.setStornoId(storno.getId());
            stavkaService.saveImportedStavka(stavka);
        }
    }

    /**
     * Copies the file item field by field. The sequence (slijed), the sent-order flag and the tax
     * delivery code must all be present, because they are dereferenced. The article-derived fields
     * come from the stored article, not from the file.
     */
    private Stavka getStavka(Kasa kasa, Racun racun, OfflineStavka stavkaSer) {
        Stavka stavka = new Stavka();

        ArtikalCjenika artikalCjenika = getArtikalCjenika(kasa, stavkaSer.getCjenikSifra(), stavkaSer.getArtiklSifra());

        stavka.setPrilog(stavkaSer.getPrilog());
        stavka.setIdStavkePriloga(stavkaSer.getIdStavkePriloga());

        stavka.setArtikalCjenikaId(artikalCjenika.getId());

        stavka.setSlijed(stavkaSer.getSlijed().getNaziv());
        stavka.setPrilog(stavkaSer.getPrilog());
        stavka.setRedoslijedSljeda(stavkaSer.getSlijed().getRedoslijedSlijeda());

        stavka.setJedinicnaCijena(stavkaSer.getJedinicnaCijena());
        stavka.setJedinicnaCijenaOriginal(stavkaSer.getJedinicnaCijenaOriginal());
        stavka.setKolicina(stavkaSer.getKolicina());
        stavka.setKomentar(stavkaSer.getKomentar());
        stavka.setNaziv(stavkaSer.getNaziv());
        stavka.setKraciNaziv(stavkaSer.getKraciNaziv());
        // Only "Y" counts as sent, compared case-insensitively, so "y" gives true and "N" or ""
        // give false; a null value throws.
        stavka.setPoslanaNarudzba(stavkaSer.getPoslanaNarudzba().equalsIgnoreCase("Y"));
        stavka.setPostotakRacuna(stavkaSer.getPostotakRacuna());
        stavka.setRacunId(racun.getId());
        stavka.setRedniBroj(stavkaSer.getRedniBroj().intValue());
        // The tax delivery must exist for this register under the file's code, since its id is
        // read without a check.
        stavka.setPoreznaIsporukaId(poreznaIsporukaService.findByKasaAndSifra(kasa, stavkaSer.getPoreznaIsporukaSifra()).getId());

        stavka.setIdKalkulacije(artikalCjenika.getArtikal().getIdKalkulacije());
        stavka.setGasId(artikalCjenika.getArtikal().getGasId());
        stavka.setIzmjenjivaCijena(artikalCjenika.getArtikal().isIzmjenjivaCijena());

        stavka.setIznos(iznosRounder.round(stavkaSer.getIznos()));
        stavka.setIznosPopust(iznosRounder.round(stavkaSer.getIznosPopust()));
        stavka.setIznosPdv(iznosRounder.round(stavkaSer.getIznosPdv()));
        stavka.setIznosPpot(iznosRounder.round(stavkaSer.getIznosPpot()));
        stavka.setStopaPopustMax(iznosRounder.round(stavkaSer.getStopaPopustMax()));
        stavka.setStopaPopust(iznosRounder.round(stavkaSer.getStopaPopust()));
        stavka.setStopaPdv(iznosRounder.round(stavkaSer.getStopaPdv()));
        stavka.setStopaPpot(iznosRounder.round(stavkaSer.getStopaPpot()));

        stavka.setMjestoTroskaGasId(stavkaSer.getMjestoTroskaGasId());
        stavka.setMjestoTroskaSifra(stavkaSer.getMjestoTroskaSifra());
        stavka.setMjestoTroskaNaziv(stavkaSer.getMjestoTroskaNaziv());

        stavka.setIznosPovratnaNaknada(stavkaSer.getIznosPovratneNaknade());
        stavka.setKnjigovodstvenaGrupa(stavkaSer.getKnjigovodstvenaGrupa());

        stavka.setOznakaProizvoda(stavkaSer.getOznakaProizvoda());

        stavka.setVrijemeDodavanja(stavkaSer.getVrijemeDodavanja());
        // Storno type is optional; when present it must be the exact name of a StornoTipStavke
        // constant.
        stavka.setStornoTip(stavkaSer.getStornoTip() == null ? null : StornoTipStavke.valueOf(stavkaSer.getStornoTip()));
        stavka.setIskoristenaKolicina(stavkaSer.getIskoristenaKolicina());
        return stavka;
    }

    /**
     * Looks up the article before the price list, so when both are missing the article error is
     * reported, with the price list name appended only if that list was found. Every failure
     * inside the try block, including the two thrown here, is rethrown as a new ProcessorException
     * with the same message.
     */
    private ArtikalCjenika getArtikalCjenika(Kasa kasa, String cjenikSifra, String artikalSifra) {
        try {
            Artikal artikal = artikalService.findByKasaSifra(kasa, artikalSifra);
            Cjenik cjenik = cjenikService.findByKasaSifra(kasa, cjenikSifra);
            if (null == artikal) {
                throw new ProcessorException(BUNDLE.getString("error.artikalSifra")
                        + artikalSifra + " " + BUNDLE.getString("error.cjenikSifra")
                        + cjenikSifra + (null != cjenik ? " / " + cjenik.getNaziv() : ""));
            }
            if (null == cjenik) {
                throw new ProcessorException(BUNDLE.getString("error.pronalazakCjenika")
                        + cjenikSifra);
            }
            return artikalService.findArtikalCjenika(artikal, cjenik);
        } catch (Exception e) {
            throw new ProcessorException(e.getMessage(), e);
        }
    }

    /**
     * Three checks in order. The "version" parameter must equal the file's database version,
     * compared with Objects.equals so two nulls count as equal. The register found by code must be
     * active. The register's stored values then move forward only.
     */
    private Kasa updateKasa(OfflineKasa offlineKasa) {
        Integer dbVersion = parametarService.getInteger("version");
        if (!Objects.equals(offlineKasa.getVerzijaBaze(), dbVersion)) {
            throw new ProcessorException(BUNDLE.getString("error.kasa.verzijaOfflineBaze") + " "
                    + offlineKasa.getVerzijaBaze() + " " + BUNDLE.getString("error.kasa.nijeUSkladuSVerzijomOnlineBaze")
                    + " " + dbVersion + ". " + BUNDLE.getString("error.kasa.uskladiteVerzije"));
        }

        String sifra = offlineKasa.getSifra();
        Kasa kasa = kasaService.findBySifra(sifra);

        if (!kasa.isAktivno()) {
            throw new ProcessorException(MessageFormat.format(BUNDLE.getString("error.kasaNeaktivna"), sifra));
        }

        Date datum = offlineKasa.getDatum();
        // Date, year, exchange rate and next order and receipt numbers are overwritten only when
        // the stored date is on or before the file's date; a file dated a day earlier leaves the
        // register unchanged, yet its receipts are still imported.
        if (kasa.getDatum().compareTo(datum) <= 0) {
            kasa.setDatum(datum);
            kasa.setGodina(offlineKasa.getGodina());
            kasa.setTecaj(offlineKasa.getTecaj());

            kasaService.setBrojSlijedeceNarudzbe(kasa, offlineKasa.getRedniBrojNarudzbe());
            kasaService.saveBrojSlijedecegRacuna(kasa, offlineKasa.getRedniBrojRacuna());
            kasaService.save(kasa);

            // Reads the register again after saving, so the returned object reflects what the
            // services stored, including the two counters saved separately.
            kasa = kasaService.findBySifra(sifra);
        }

        return kasa;
    }

    /**
     * Setter injection: every service below is used without a null check, so all of them must be
     * set before update or updateJir runs.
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
     * The register is checked and refreshed first because receipts are resolved against it. The
     * date is recorded last, so an exception while saving receipts leaves no entry in kaseDatumi.
     */
    protected Kasa update(OfflineRacunList racunList) {
        Kasa kasa = updateKasa(racunList.getOfflineKasa());
        updateRacuni(kasa, racunList.getOfflineKasa().getOfflineRacuni());
        addKasaDatum(kasa, racunList.getDatum());
        return kasa;
    }

    /**
     * Skips the version, active and date checks done in update; it only looks up the register by
     * code and copies fiscalization data onto receipts that already exist.
     */
    protected Kasa updateJir(OfflineRacunList racunList) {
        String sifra = racunList.getOfflineKasa().getSifra();
        Kasa kasa = kasaService.findBySifra(sifra);

        updateRacuniJir(kasa, racunList.getOfflineKasa().getOfflineRacuni());
        return kasa;
    }

    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }

    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }

    public void setParametarService(ParametarService parametarService) {
        this.parametarService = parametarService;
    }

    public void setXmlSerializer(XmlSerializer xmlSerializer) {
        this.xmlSerializer = xmlSerializer;
    }
}
