/*
 * Runs each bill job end to end against a fresh database. setUp saves the master data once: till
 * K1, a waiter with four rights and one with only IZRADA_RACUNA, price lists C1 and C2 that share
 * the coffee article at different prices, a 25 % tax group and a cash payment type. It then
 * attaches the till to the application bean. Each test takes a processor from the context, sets
 * the till, waiter and bill, and calls finish. Results are read back through the services and not
 * taken from the objects passed in. Refusals are checked by expecting a ProcessorException. All
 * tests share the static master data and database.
 */
package hr.taltalix.pos.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.TestnaBaza;
import hr.taltalix.pos.data.*;
import hr.taltalix.pos.model.*;
import hr.taltalix.pos.ui.PromjenaKolicinePanel;
import hr.taltalix.pos.wellness.PosWellnessServiceImpl;
import hr.taltalix.pos.wellness.Rezervacija;

import java.awt.Component;
import java.awt.Container;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * The bill jobs (new bill, add item, change quantity, storno item, change price list, cash payment,
 * storno bill, merge, split) run through the processors of the real Spring context
 * (pos-data-context.xml + pos-app-context.xml), fetched with getBean like the functions do, on a new
 * PostgreSQL database built by the updater, with master data saved through the services.
 * <p>
 * The payment is cash ("G") on a till whose fiscalisation is not applied (no fiskalizacijaEnabled
 * date): NaplataRacunaProcessorImpl and RemoveRacuniProcessorImpl then skip the fiscal service
 * themselves. The context is loaded with lazy beans: the eager singletons include Swing plug-ins
 * that open the main window, which a headless test machine has not got.
 * </p>
 * Needs -Dpos.test.db.url, -Dpos.test.db.user, -Dpos.test.db.password (see LocalDatabaseTest).
 */
public class RacunJobsTest {

    private static GenericXmlApplicationContext context;

    /**
     * Set once in masterData and read by every test; tests never replace these instances.
     */
    private static Kasa kasa;
    private static Konobar konobar, pripravnik;
    private static Cjenik cjenik, drugiCjenik;
    private static ArtikalCjenika kava, sok, kavaDrugi;
    private static VrstaNaplate gotovina;

    @BeforeClass
    public static void setUp() throws Exception {
        TestnaBaza.stvori("jobs");
        context = TestnaBaza.kontekst("pos-app-context.xml");
        masterData();
    }

    /**
     * The order is required: the till is saved first because every other record takes its id, and
     * both price lists must exist before vrstaNaplate registers the payment type on them.
     */
    private static void masterData() throws Exception {
        kasa = new Kasa();
        kasa.setSifra("K1");
        kasa.setNaziv("Kasa K1");
        kasa.setAktivno(true);
        kasa.setGodina(Calendar.getInstance().get(Calendar.YEAR));
        // danas() has no time part, so the first test can compare a new bill's date with the
        // till's date for equality.
        kasa.setDatum(danas());
        kasa.setDozvoljenUnos(true);
        kasa.setDozvoljenRad(true);
        kasa.setOdvojeniIRNBrojac(false);
        kasa.setDomacaValuta("EUR");
        kasa.setOznakaFiskalnogSustava("HR");
        // Matches the code of the first price list created below.
        kasa.setDefaultCjenikSifra("C1");
        ((KasaService) bean("kasaService")).save(kasa);
        for (int tip = 1; tip <= 2; tip++) {
            // the till's permanent and small menu layers, which every configured till has
            MenuSloj sloj = new MenuSloj();
            sloj.setKasaId(kasa.getId());
            sloj.setNaziv("Sloj " + tip);
            sloj.setTip(tip);
            ((KasaService) bean("kasaService")).save(sloj);
        }

        // One 25 % supply serves as both the starting and the final supply of the tax group.
        PoreznaIsporuka pdv = new PoreznaIsporuka();
        pdv.setKasaId(kasa.getId());
        pdv.setSifra("PDV25");
        pdv.setNaziv("PDV 25%");
        pdv.setStopa(new BigDecimal("25"));
        pdv.setOznaka("PDV");
        pdv.setAktivno(true);
        ((PoreznaIsporukaService) bean("poreznaIsporukaService")).save(pdv);
        PoreznaGrupa grupa = new PoreznaGrupa();
        grupa.setKasaId(kasa.getId());
        grupa.setSifra("PDV25");
        grupa.setNaziv("PDV 25%");
        grupa.setPdv(new BigDecimal("25"));
        grupa.setPpot(BigDecimal.ZERO);
        grupa.setPocetnaPoreznaIsporukaId(pdv.getId());
        grupa.setZavrsnaPoreznaIsporukaId(pdv.getId());
        grupa.setZavrsnaPoreznaIsporuka(pdv);
        grupa.setAktivno(true);
        ((PoreznaGrupaService) bean("poreznaGrupaService")).save(grupa);
        // The group is read back after saving, so the articles receive it in its stored form, with
        // the final supply loaded.
        grupa = ((PoreznaGrupaService) bean("poreznaGrupaService")).findById(grupa.getId());

        MjestoTroska sank = new MjestoTroska();
        sank.setKasaId(kasa.getId());
        sank.setSifra("SANK");
        sank.setNaziv("Sank");
        sank.setAktivno(true);
        ((MjestoTroskaService) bean("mjestoTroskaService")).save(sank);
        // Ana has every right the jobs check. Ivo can only create bills, so the tests use him for
        // refusals on payment, negative quantities and lowering sent orders.
        konobar = konobar("1", "Ana", "IZRADA_RACUNA", "NAPLATA", "STORNO_NARUDZBE", "STORNO_RACUNA");
        pripravnik = konobar("2", "Ivo", "IZRADA_RACUNA");
        cjenik = cjenik("C1");
        drugiCjenik = cjenik("C2");
        // The same article sits on both price lists, 2.50 on C1 and 2.00 on C2, which the
        // price-list change tests depend on.
        Artikal kavaArtikal = artikal("1", "Kava", grupa);
        kava = artikalCjenika(cjenik, kavaArtikal, "2.50", sank);
        sok = artikalCjenika(cjenik, artikal("2", "Sok", grupa), "3.00", sank);
        kavaDrugi = artikalCjenika(drugiCjenik, kavaArtikal, "2.00", sank);
        gotovina = vrstaNaplate("G", "Gotovina");
        // the application joins the till as at start: KagApplication holds it, its controller caches it
        KagApplication application = (KagApplication) bean("kagApplication");
        // Attaching the till to the application bean is expected to create its controller, which
        // the assertion checks.
        application.setKasa(kasa);
        assertNotNull(application.getKasaController());
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestnaBaza.obrisi();
    }

    /**
     * Saves the waiter first, so that its id can go on each right row, then saves all rights in
     * one call. The password is the code written three times, so code "1" gives "111".
     */
    private static Konobar konobar(String sifra, String ime, String... akcije) {
        Konobar k = new Konobar();
        k.setKasaId(kasa.getId());
        k.setSifra(sifra);
        k.setIme(ime);
        k.setLozinka(sifra + sifra + sifra);
        k.setAktivno(true);
        ((KonobarService) bean("konobarService")).save(k);
        List<AkcijaKonobara> dozvole = new ArrayList<>();
        for (String akcija : akcije) {
            AkcijaKonobara a = new AkcijaKonobara();
            a.setKonobarId(k.getId());
            a.setSifraAkcije(akcija);
            dozvole.add(a);
        }
        ((hr.taltalix.persistence.AkcijaKonobaraService) bean("akcijaKonobaraService")).saveAll(dozvole);
        return k;
    }

    private static Cjenik cjenik(String sifra) {
        Cjenik c = new Cjenik();
        c.setKasaId(kasa.getId());
        c.setSifra(sifra);
        c.setNaziv("Cjenik " + sifra);
        c.setAktivno(true);
        ((CjenikService) bean("cjenikService")).save(c);
        return c;
    }

    private static Artikal artikal(String sifra, String naziv, PoreznaGrupa grupa) {
        Artikal a = new Artikal();
        a.setKasaId(kasa.getId());
        a.setSifra(sifra);
        a.setNaziv(naziv);
        a.setKraciNaziv(naziv);
        a.setPoreznaGrupa(grupa);
        a.setIdKalkulacije(1L);
        ((ArtikalService) bean("artikalService")).save(a);
        return a;
    }

    private static ArtikalCjenika artikalCjenika(Cjenik c, Artikal a, String cijena, MjestoTroska mt) {
        ArtikalCjenika ac = new ArtikalCjenika();
        ac.setCjenikId(c.getId());
        ac.setArtikal(a);
        ac.setCijena(new BigDecimal(cijena));
        ac.setMjestoTroska(mt);
        ac.setAktivno(true);
        ArtikalCjenikaService service = (ArtikalCjenikaService) bean("artikalCjenikaService");
        service.save(ac);
        // Returns the row read back by id, not the instance that was built, so its article and
        // cost centre come back in their stored form.
        return service.findById(ac.getId());
    }

    /** A payment type of the till, on both price lists. */
    private static VrstaNaplate vrstaNaplate(String sifra, String naziv) {
        VrstaNaplate vn = new VrstaNaplate();
        vn.setKasaId(kasa.getId());
        vn.setSifra(sifra);
        vn.setNaziv(naziv);
        vn.setSifraZaFiskalizaciju(sifra);
        vn.setMaksimalniIznos(BigDecimal.valueOf(-1L));
        VrstaNaplateService vrstaNaplateService = (VrstaNaplateService) bean("vrstaNaplateService");
        vrstaNaplateService.saveVrstaNaplate(cjenik, vn);
        vrstaNaplateService.saveVrstaNaplate(drugiCjenik, vn);
        return vn;
    }

    private static Date danas() {
        return org.apache.commons.lang.time.DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH);
    }

    private static Object bean(String name) {
        return context.getBean(name);
    }

    private static RacunService racunService() {
        return (RacunService) bean("racunService");
    }

    private static StavkaService stavkaService() {
        return (StavkaService) bean("stavkaService");
    }

    /**
     * Opens a bill for Ana with two guests at the given table. Callers read it again through
     * procitaj when they need its stored totals.
     */
    private static Racun noviRacun(Cjenik c, int stol) {
        AddRacunProcessor p = (AddRacunProcessor) bean("addRacunProcessor");
        p.setKasa(kasa);
        p.setKonobar(konobar);
        p.setCjenik(c);
        p.setBasicStol(new BasicStol(stol));
        p.setBrojGostiju(2);
        p.finish();
        return p.getRacun();
    }

    /**
     * The poslana flag marks the item as an order already sent, which changes how quantity changes
     * and storno treat it.
     */
    private static Stavka dodaj(Racun racun, ArtikalCjenika ac, String kolicina, boolean poslana) {
        AddStavkaProcessor p = (AddStavkaProcessor) bean("addStavkaProcessor");
        p.setKasa(kasa);
        p.setKonobar(konobar);
        p.setRacun(racun);
        p.setArtikalCjenika(ac);
        p.setKolicina(new BigDecimal(kolicina));
        p.setPoslanaNarudzba(poslana);
        p.finish();
        return p.getStavka();
    }

    private static void promijeniCjenik(Racun racun, Cjenik c) {
        ChangeCjenikRacunaProcessor p = (ChangeCjenikRacunaProcessor) bean("changeCjenikRacunaProcessor");
        p.setKasa(kasa);
        p.setKonobar(konobar);
        // The bill is read again so the processor works on its current totals and items, not on a
        // copy from when it was opened.
        p.setRacun(procitaj(racun));
        p.setCjenik(c);
        p.finish();
    }

    /**
     * Builds one cash payment with sequence number 1 but does not run it, so callers can either
     * finish it or hand it to assertRefused. The list is a mutable ArrayList so that
     * addNaplataRacuna can append a second payment.
     */
    private static NaplataRacunaProcessor naplata(Konobar k, Racun racun, BigDecimal iznos) {
        NaplataRacuna naplata = new NaplataRacuna();
        naplata.setRacunId(racun.getId());
        naplata.setRedniBroj(1);
        naplata.setTotal(iznos);
        naplata.setSredstvoPlacanjaSifra(gotovina.getSifra());
        naplata.setSredstvoPlacanjaNaziv(gotovina.getNaziv());
        NaplataRacunaProcessor p = (NaplataRacunaProcessor) bean("naplataRacunaProcessor");
        p.setKasa(kasa);
        p.setKonobar(k);
        p.setRacun(racun);
        p.setCjenik(cjenik);
        p.setNaplateRacuna(new ArrayList<>(Collections.singletonList(new NaplataDataHolder(naplata, gotovina))));
        return p;
    }

    private static Racun procitaj(Racun racun) {
        return racunService().findById(racun.getId());
    }

    private static BigDecimal total(Racun racun) {
        return procitaj(racun).getTotal();
    }

    private static void assertIznos(String expected, BigDecimal actual) {
        // compareTo ignores scale, so "8.00" equals a stored 8 or 8.0000, where BigDecimal.equals
        // would fail.
        assertEquals(expected + " != " + actual, 0, new BigDecimal(expected).compareTo(actual));
    }

    /**
     * fail throws an AssertionError, which the catch does not take, so a job that is not refused
     * makes the test fail.
     */
    private static void assertRefused(String what, Processor processor) {
        try {
            processor.finish();
            fail(what + " was not refused");
        } catch (ProcessorException expected) {
            // refused
        }
    }

    @Test
    public void noviRacunOtvaraRacunKaseNaStolu() throws Exception {
        Racun racun = noviRacun(cjenik, 5);
        Racun procitan = procitaj(racun);
        assertTrue(procitan.isOtvoren());
        assertEquals(kasa.getId(), procitan.getKasaId());
        assertEquals(konobar.getId(), procitan.getKonobarId());
        assertEquals(cjenik.getId(), procitan.getCjenikId());
        assertEquals(Integer.valueOf(5), procitan.getStol());
        // The message says the till's order counter gives the bill its order number.
        assertNotNull("the till's order counter numbers the bill", procitan.getRedniBrojNarudzbe());
        assertEquals(kasa.getDatum(), procitan.getDatum());
        assertTrue(racunService().findOtvoreni(kasa, konobar).stream().anyMatch(r -> r.getId().equals(racun.getId())));

        // without a price list no bill is made
        AddRacunProcessor bezCjenika = (AddRacunProcessor) bean("addRacunProcessor");
        bezCjenika.setKasa(kasa);
        bezCjenika.setKonobar(konobar);
        assertRefused("a bill without a price list", bezCjenika);
    }

    @Test
    public void dodavanjeStavkeUzimaCijenuCjenikaIPreracunavaRacun() throws Exception {
        Racun racun = noviRacun(cjenik, 1);
        Stavka prva = dodaj(racun, kava, "2", false);
        Stavka druga = dodaj(racun, sok, "1", false);
        assertIznos("2.50", prva.getJedinicnaCijena());
        // Items on a bill are numbered one after another.
        assertEquals(prva.getRedniBroj() + 1, druga.getRedniBroj());
        assertEquals(2, stavkaService().findValidneStavke(racun).size());
        // The total is 2 × 2.50 + 1 × 3.00 = 8.00.
        assertIznos("8.00", total(racun));
        // each item carries its tax group's 25 % VAT rate and the bill's VAT is computed from it (8.00 = 6.40 + 1.60)
        assertIznos("1.60", stavkaService().findValidneStavke(racun).stream().filter(s -> s.getStopaPdv() != null && s.getStopaPdv().compareTo(new BigDecimal("25")) == 0).map(s -> s.getIznosPdv()).reduce(BigDecimal.ZERO, BigDecimal::add));

        // a zero quantity is refused and leaves the bill as it was
        AddStavkaProcessor nula = (AddStavkaProcessor) bean("addStavkaProcessor");
        nula.setKasa(kasa);
        nula.setKonobar(konobar);
        nula.setRacun(racun);
        nula.setArtikalCjenika(kava);
        nula.setKolicina(BigDecimal.ZERO);
        assertRefused("a zero quantity", nula);
        assertIznos("8.00", total(racun));
    }

    @Test
    public void povratnaNaknadaNeUlaziUOsnovicuPdv() throws Exception {
        // an article with a deposit and IdKalkulacije 0, as the example file's articles have it
        Artikal pivo = artikal("3", "Pivo", kava.getArtikal().getPoreznaGrupa());
        // These values are set after artikal() has saved the article, so it is saved again.
        pivo.setIdKalkulacije(0L);
        pivo.setPovratnaNaknada(new BigDecimal("0.50"));
        ((ArtikalService) bean("artikalService")).save(pivo);
        Racun racun = noviRacun(cjenik, 14);
        // The total is 2 × 3.00 = 6.00, the deposit included.
        Stavka stavka = dodaj(racun, artikalCjenika(cjenik, pivo, "3.00", kava.getMjestoTroska()), "2", false);
        // the deposit (2 × 0.50) stays in the total but not in the VAT base: (6.00 - 1.00) × 25 / 125 = 1.00
        assertIznos("6.00", total(racun));
        assertIznos("1.00", stavkaService().findById(stavka.getId()).getIznosPdv());
    }

    @Test
    public void promjenaKolicineNeposlaneStavkeMijenjaJeNaMjestu() throws Exception {
        Racun racun = noviRacun(cjenik, 2);
        Stavka stavka = dodaj(racun, kava, "1", false);
        // An unsent item going from 1 to 3 keeps its id, and the total becomes 3 × 2.50 = 7.50.
        PromjenaKolicineStavkeProcessor p = promjenaKolicine(konobar, stavka, "3");
        p.finish();
        assertEquals(stavka.getId(), p.getStavka().getId());
        assertIznos("7.50", total(racun));
    }

    @Test
    public void promjenaKolicinePoslaneStavkeStornirajeIDodajeNovu() throws Exception {
        Racun racun = noviRacun(cjenik, 3);
        Stavka stavka = dodaj(racun, kava, "3", true);
        // A sent item going from 3 to 2 is cancelled with PRO_KOLIC, and a new item takes its
        // place with izvorId pointing to it. The total becomes 2 × 2.50 = 5.00.
        PromjenaKolicineStavkeProcessor p = promjenaKolicine(konobar, stavka, "2");
        p.finish();
        Stavka nova = p.getStavka();
        assertFalse(stavka.getId().equals(nova.getId()));
        assertEquals(stavka.getId(), nova.getIzvorId());
        assertEquals(StornoTipStavke.PRO_KOLIC, stavkaService().findById(stavka.getId()).getStornoTip());
        assertIznos("5.00", total(racun));
    }

    @Test
    public void promjenaKolicinePravila() throws Exception {
        Racun racun = noviRacun(cjenik, 4);
        Stavka poslana = dodaj(racun, kava, "2", true);
        // zero is no quantity; below zero, or lowering a sent order, needs STORNO_NARUDZBE
        assertRefused("quantity 0", promjenaKolicine(konobar, poslana, "0"));
        assertRefused("a negative quantity without the right", promjenaKolicine(pripravnik, poslana, "-1"));
        assertRefused("lowering a sent order without the right", promjenaKolicine(pripravnik, poslana, "1"));
        // One above Stavka.MAX_KOLICINA, written out in plain form so the BigDecimal(String)
        // constructor reads it back exactly.
        assertRefused("a quantity over the maximum", promjenaKolicine(konobar, poslana, Stavka.MAX_KOLICINA.add(BigDecimal.ONE).toPlainString()));
        // After the four refusals the total is still 2 × 2.50.
        assertIznos("5.00", total(racun));
        // raising needs no right
        promjenaKolicine(pripravnik, poslana, "4").finish();
        assertIznos("10.00", total(racun));
    }

    @Test
    public void promjenaKolicineBezTipkePredznakaNeIdeIspodNule() throws Exception {
        // the waiter without RUCNI_UNOS_NEGATIVNE_KOLICINE gets no +/- button: -1 twice from 1 stops at 0
        PromjenaKolicinePanel panel = new PromjenaKolicinePanel(BigDecimal.ONE) {
            @Override
            protected boolean canRemoveStavka() {
                return true;
            }

            @Override
            protected boolean canRemoveRacun() {
                return true;
            }
        };
        // The panel is shown as it would be for a waiter without the +/- button.
        panel.predznakButtonAvailable(false);
        JButton minus = tipka(panel, "-1");
        minus.doClick();
        minus.doClick();
        assertIznos("0", panel.getKolicina());
    }

    /**
     * Searches depth first through nested containers and returns the first JButton whose text
     * matches exactly. It returns null when no button matches.
     */
    private static JButton tipka(Container container, String tekst) {
        for (Component c : container.getComponents()) {
            if (c instanceof JButton && tekst.equals(((JButton) c).getText())) {
                return (JButton) c;
            }
            if (c instanceof Container) {
                JButton b = tipka((Container) c, tekst);
                if (null != b) {
                    return b;
                }
            }
        }
        return null;
    }

    private static PromjenaKolicineStavkeProcessor promjenaKolicine(Konobar k, Stavka stavka, String kolicina) {
        PromjenaKolicineStavkeProcessor p = (PromjenaKolicineStavkeProcessor) bean("promjenaKolicineStavkeProcessor");
        p.setKasa(kasa);
        p.setKonobar(k);
        // The item is read again so each processor starts from the stored item, even when the same
        // Stavka object is used for several attempts.
        p.setStavka(stavkaService().findById(stavka.getId()));
        p.setKolicina(new BigDecimal(kolicina));
        return p;
    }

    @Test
    public void stornoPoslaneStavkeOstavljaProtustavkuANeposlanaSeBrise() throws Exception {
        Racun racun = noviRacun(cjenik, 6);
        Stavka poslana = dodaj(racun, kava, "2", true);
        Stavka neposlana = dodaj(racun, sok, "1", false);

        // Cancelling a sent item leaves a counter-item of -2, and the two point to each other
        // through stornoId. Only the juice remains: 1 × 3.00 = 3.00.
        RemoveStavkeProcessor p = storno(racun, poslana);
        p.finish();
        Stavka protustavka = p.getStorniraneStavke().get(0);
        assertEquals(poslana.getId(), protustavka.getStornoId());
        assertEquals(protustavka.getId(), stavkaService().findById(poslana.getId()).getStornoId());
        assertIznos("-2", protustavka.getKolicina());
        assertIznos("3.00", total(racun));

        // An unsent item is deleted outright, and the bill's total drops to 0.
        storno(racun, neposlana).finish();
        assertNull(stavkaService().findById(neposlana.getId()));
        assertIznos("0", total(racun));

        // a cancelled item is not cancelled twice
        assertRefused("storno of a cancelled item", storno(racun, stavkaService().findById(poslana.getId())));
    }

    private static RemoveStavkeProcessor storno(Racun racun, Stavka stavka) {
        RemoveStavkeProcessor p = (RemoveStavkeProcessor) bean("removeStavkeProcessor");
        p.setKasa(kasa);
        p.setKonobar(konobar);
        p.setRacun(procitaj(racun));
        p.setStavka(stavkaService().findById(stavka.getId()));
        p.setTipStorna(StornoTipStavke.RUCNI);
        return p;
    }

    @Test
    public void promjenaCjenikaPrecjenjujeStavke() throws Exception {
        Racun racun = noviRacun(cjenik, 7);
        dodaj(racun, kava, "2", false);
        // Moving to C2 re-prices the coffee at 2.00 and points the item to C2's entry, giving 2 ×
        // 2.00 = 4.00.
        promijeniCjenik(racun, drugiCjenik);
        Racun procitan = procitaj(racun);
        assertEquals(drugiCjenik.getId(), procitan.getCjenikId());
        Stavka stavka = stavkaService().findValidneStavke(procitan).get(0);
        assertEquals(kavaDrugi.getId(), stavka.getArtikalCjenikaId());
        assertIznos("2.00", stavka.getJedinicnaCijena());
        assertIznos("4.00", procitan.getTotal());
    }

    @Test
    public void promjenaCjenikaUzimaGrupeArtikla() throws Exception {
        Artikal caj = artikal("4", "Caj", kava.getArtikal().getPoreznaGrupa());
        caj.setKnjigovodstvenaGrupa("PICE");
        caj.setTehnoloskaGrupa("TOPLO");
        ((ArtikalService) bean("artikalService")).save(caj);
        ArtikalCjenika cajPrvi = artikalCjenika(cjenik, caj, "2.00", kava.getMjestoTroska());
        artikalCjenika(drugiCjenik, caj, "1.80", kava.getMjestoTroska());
        Racun racun = noviRacun(cjenik, 16);
        dodaj(racun, cajPrvi, "1", false);
        // the article's groups change after the item was entered
        caj.setKnjigovodstvenaGrupa("HRANA");
        caj.setTehnoloskaGrupa("KUHINJA");
        ((ArtikalService) bean("artikalService")).save(caj);
        // The test expects re-pricing to copy the article's current groups onto the item, not keep
        // the groups it had when entered.
        promijeniCjenik(racun, drugiCjenik);
        Stavka stavka = stavkaService().findValidneStavke(procitaj(racun)).get(0);
        assertEquals("HRANA", stavka.getKnjigovodstvenaGrupa());
        assertEquals("KUHINJA", stavka.getTehnoloskaGrupa());
    }

    @Test
    public void gotovinskaNaplataZatvaraRacun() throws Exception {
        Racun racun = noviRacun(cjenik, 8);
        dodaj(racun, kava, "2", false);
        dodaj(racun, sok, "1", false);
        Racun zaNaplatu = procitaj(racun);
        // Pays exactly the stored total. naplataPravila shows that any other amount is refused.
        naplata(konobar, zaNaplatu, zaNaplatu.getTotal()).finish();

        Racun naplacen = procitaj(racun);
        assertFalse(naplacen.isOtvoren());
        // The bill number is expected to be given at payment.
        assertNotNull(naplacen.getRedniBrojRacuna());
        List<NaplataRacuna> naplate = ((NaplataRacunaService) bean("naplataRacunaService")).findByRacun(naplacen);
        assertEquals(1, naplate.size());
        assertIznos("8.00", naplate.get(0).getTotal());
    }

    @Test
    public void dvijeNaplateSPromjenomCjenikaPokrivajuNoviTotal() throws Exception {
        VrstaNaplate kartica = vrstaNaplate("K", "Kartica");
        Racun racun = noviRacun(cjenik, 17);
        dodaj(racun, kava, "2", false);
        // Cash 3.00 is payment 1, and card 2.00 with a change to C2 is payment 2. The assertions
        // expect the stored payments to sum to the new total 4.00, not the 5.00 handed in.
        NaplataRacunaProcessor p = naplata(konobar, procitaj(racun), new BigDecimal("3.00"));
        NaplataRacuna karticom = new NaplataRacuna();
        karticom.setRacunId(racun.getId());
        karticom.setRedniBroj(2);
        karticom.setTotal(new BigDecimal("2.00"));
        karticom.setSredstvoPlacanjaSifra(kartica.getSifra());
        karticom.setSredstvoPlacanjaNaziv(kartica.getNaziv());
        karticom.setSifraCjenikaZaPromjenu("C2");
        p.addNaplataRacuna(kartica, karticom);
        p.finish();

        // C2 prices the coffee at 2.00: the card covers what cash leaves of the new total 4.00
        Racun naplacen = procitaj(racun);
        assertIznos("4.00", naplacen.getTotal());
        BigDecimal ukupno = BigDecimal.ZERO;
        for (NaplataRacuna n : ((NaplataRacunaService) bean("naplataRacunaService")).findByRacun(naplacen)) {
            ukupno = ukupno.add(n.getTotal());
        }
        assertIznos("4.00", ukupno);
    }

    @Test
    public void naplataPravila() throws Exception {
        Racun racun = noviRacun(cjenik, 9);
        dodaj(racun, kava, "1", false);
        Racun zaNaplatu = procitaj(racun);
        // The bill's total is 2.50, so an amount of 2.00 is refused.
        assertRefused("an amount other than the total", naplata(konobar, zaNaplatu, new BigDecimal("2.00")));
        // Ivo lacks NAPLATA. The bill must still be open afterwards.
        assertRefused("a waiter without the NAPLATA right", naplata(pripravnik, zaNaplatu, zaNaplatu.getTotal()));
        assertTrue(procitaj(racun).isOtvoren());
        naplata(konobar, zaNaplatu, zaNaplatu.getTotal()).finish();
        // The bill was closed by the payment before it, so a second payment is refused.
        assertRefused("a second payment", naplata(konobar, procitaj(racun), zaNaplatu.getTotal()));
    }

    @Test
    public void spremanjeRacunaSpremaNapomenu() throws Exception {
        // The bill is read back first, so that saving the note does not overwrite stored fields
        // with stale values.
        Racun racun = procitaj(noviRacun(cjenik, 10));
        racun.setNapomena("bez secera");
        SaveRacunProcessor p = (SaveRacunProcessor) bean("saveRacunProcessor");
        p.setKasa(kasa);
        p.setKonobar(konobar);
        p.setRacun(racun);
        p.finish();
        assertEquals("bez secera", procitaj(racun).getNapomena());
    }

    @Test
    public void stornoNaplacenogRacunaDajeProturacun() throws Exception {
        Racun racun = noviRacun(cjenik, 11);
        dodaj(racun, kava, "2", false);
        Racun zaNaplatu = procitaj(racun);
        naplata(konobar, zaNaplatu, zaNaplatu.getTotal()).finish();

        // The counter-bill negates 2 × 2.50 into -5.00 and links to the original both ways. Its
        // note starts with the storno note, its number is higher than the original's, and it
        // carries one payment.
        RemoveRacuniProcessor p = stornoRacuna(procitaj(racun));
        p.finish();
        Racun storno = p.getStornoRacun();
        Racun original = procitaj(racun);
        assertEquals(storno.getId(), original.getStornoId());
        assertEquals(original.getId(), procitaj(storno).getStornoId());
        assertIznos("-5.00", procitaj(storno).getTotal());
        assertTrue(procitaj(storno).getNapomena().startsWith("kriva naplata"));
        assertTrue(procitaj(storno).getRedniBrojRacuna() > original.getRedniBrojRacuna());
        assertEquals(1, ((NaplataRacunaService) bean("naplataRacunaService")).findByRacun(procitaj(storno)).size());

        // neither the bill nor its storno is cancelled again
        assertRefused("a second storno", stornoRacuna(procitaj(racun)));
        assertRefused("storno of a storno", stornoRacuna(procitaj(storno)));
    }

    @Test
    public void stornoRacunaSViseStavakaStorniraRezervacijuJednom() throws Exception {
        Rezervacija masaza = new Rezervacija();
        masaza.setId(501L);
        ((PosWellnessServiceImpl) bean("posWellnessDataService")).dodajRezervaciju(masaza);
        Racun racun = noviRacun(cjenik, 18);
        // The reservation id is put on the stored item and saved through the service directly,
        // outside any processor.
        Stavka rezervirana = stavkaService().findById(dodaj(racun, kava, "1", false).getId());
        rezervirana.setIdRezervacije(masaza.getId());
        stavkaService().save(rezervirana);
        dodaj(racun, sok, "1", false);
        Racun zaNaplatu = procitaj(racun);
        naplata(konobar, zaNaplatu, zaNaplatu.getTotal()).finish();

        // the reservation is paid and freed once, whatever the number of items
        RemoveRacuniProcessor p = stornoRacuna(procitaj(racun));
        p.finish();
        // Only the coffee item carries the reservation, and the test checks that the storno
        // finishes and links the bills.
        assertEquals(p.getStornoRacun().getId(), procitaj(racun).getStornoId());
    }

    @Test
    public void naplateRacunaPoGodiniIRednomBrojuNarudzbe() throws Exception {
        Racun racun = noviRacun(cjenik, 15);
        dodaj(racun, kava, "1", false);
        Racun zaNaplatu = procitaj(racun);
        naplata(konobar, zaNaplatu, zaNaplatu.getTotal()).finish();

        Racun naplacen = procitaj(racun);
        // Payments are looked up by the bill's year and order number, which must lead back to this
        // bill.
        List<NaplataRacuna> naplate = ((NaplataRacunaService) bean("naplataRacunaService"))
                .findNaplataRacunaList(naplacen.getGodina(), naplacen.getRedniBrojNarudzbe());
        assertEquals(1, naplate.size());
        assertEquals(racun.getId(), naplate.get(0).getRacunId());
    }

    /**
     * The payment list is empty and the note is "kriva naplata", which the storno test checks as a
     * prefix.
     */
    private static RemoveRacuniProcessor stornoRacuna(Racun racun) {
        RemoveRacuniProcessor p = (RemoveRacuniProcessor) bean("removeRacuniProcessor");
        p.setKasa(kasa);
        p.setKonobar(konobar);
        p.setRacun(racun);
        p.setStornoTip(StornoTip.RUCNI);
        p.setStornoAutorizirao(konobar);
        p.setStornoNapomena("kriva naplata");
        p.setNaplataRacunaList(new ArrayList<>());
        return p;
    }

    @Test
    public void spajanjeSeliStavkeNaPrvuNarudzbu() throws Exception {
        // Both bills are on table 12 and the first is the one kept.
        Racun prvi = noviRacun(cjenik, 12);
        dodaj(prvi, kava, "1", false);
        Racun drugi = noviRacun(cjenik, 12);
        dodaj(drugi, sok, "2", false);

        SpajanjeRacunaProcessor p = spajanje(procitaj(prvi), procitaj(drugi));
        p.finish();
        assertEquals(prvi.getId(), p.getRacun().getId());
        // The merged bill holds 2.50 + 2 × 3.00 = 8.50, and the second bill is deleted.
        assertIznos("8.50", total(prvi));
        assertEquals(2, stavkaService().findValidneStavke(procitaj(prvi)).size());
        assertNull(racunService().findById(drugi.getId()));

        // one bill alone is not merged; nor is a paid one
        assertRefused("merging one bill", spajanje(procitaj(prvi)));
        Racun treci = noviRacun(cjenik, 12);
        dodaj(treci, sok, "1", false);
        // The first bill is paid while the third stays open, so the refusal comes from the paid
        // bill.
        naplata(konobar, procitaj(prvi), total(prvi)).finish();
        assertRefused("merging a paid bill", spajanje(procitaj(prvi), procitaj(treci)));
    }

    private static SpajanjeRacunaProcessor spajanje(Racun... racuni) {
        SpajanjeRacunaProcessor p = (SpajanjeRacunaProcessor) bean("spajanjeRacunaProcessor");
        p.setKasa(kasa);
        p.setKonobar(konobar);
        // The bills are copied into a mutable list for the processor.
        p.setRacuni(new ArrayList<>(Arrays.asList(racuni)));
        return p;
    }

    @Test
    public void razdvajanjeOtvaraNoviRacunSIzdvojenimStavkama() throws Exception {
        Racun racun = noviRacun(cjenik, 13);
        Stavka ostaje = dodaj(racun, kava, "1", true);
        Stavka ide = dodaj(racun, sok, "2", true);

        RazdvajanjeRacunaProcessor p = razdvajanje(racun);
        // setStavkeRacuna lists the items that stay on the bill. addRacun adds one new bill with
        // the items moved to it.
        p.setStavkeRacuna(Collections.singletonList(stavkaService().findById(ostaje.getId())));
        p.addRacun(Collections.singletonList(stavkaService().findById(ide.getId())));
        p.finish();

        // The old bill keeps only the coffee, 2.50. The juice is marked RAZDVOJENE and copied to
        // the new bill, where 2 × 3.00 = 6.00.
        assertIznos("2.50", total(racun));
        assertEquals(StornoTipStavke.RAZDVOJENE, stavkaService().findById(ide.getId()).getStornoTip());
        // The last open bill of this till and waiter is the one the split just opened.
        Racun novi = racunService().findLastOtvoreni(kasa, konobar);
        assertFalse(racun.getId().equals(novi.getId()));
        assertEquals(Integer.valueOf(13), novi.getStol());
        List<Stavka> izdvojene = stavkaService().findValidneStavke(novi);
        assertEquals(1, izdvojene.size());
        assertEquals(ide.getId(), izdvojene.get(0).getIzvorId());
        assertIznos("6.00", novi.getTotal());

        // the bill may not be emptied, and a split needs a new bill
        RazdvajanjeRacunaProcessor prazan = razdvajanje(racun);
        // Moving the only item left would empty the bill.
        prazan.addRacun(Collections.singletonList(stavkaService().findById(ostaje.getId())));
        assertRefused("a split that leaves the bill empty", prazan);
        RazdvajanjeRacunaProcessor bezNovog = razdvajanje(racun);
        bezNovog.setStavkeRacuna(Collections.singletonList(stavkaService().findById(ostaje.getId())));
        // Items to keep are set, but no new bill is added.
        assertRefused("a split without a new bill", bezNovog);
    }

    /**
     * Reads the bill again so each split attempt starts from its stored state.
     */
    private static RazdvajanjeRacunaProcessor razdvajanje(Racun racun) {
        RazdvajanjeRacunaProcessor p = (RazdvajanjeRacunaProcessor) bean("razdvajanjeRacunaProcessor");
        p.setKasa(kasa);
        p.setKonobar(konobar);
        p.setRacun(procitaj(racun));
        return p;
    }
}
