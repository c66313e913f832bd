/*
 * Provides one calculated bill with its mocks and printer for the print tests. The constructor
 * sets up a till with print header and footer, a mocked RacunService, and bill 7. racun(id, sign)
 * builds two lines, one at 25 % and one at 13 % VAT, and runs the real calculator chain over them.
 * It also replaces the stavkaService and naplataRacunaService mocks with stubs returning those
 * lines and a single cash payment of the total. printer() reads the fields when called, so a test
 * that swaps in another bill must call racun() first and printer() or ispis() afterwards.
 */
package hr.taltalix.pos.print;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.calc.DefaultIznosRounder;
import hr.taltalix.pos.calc.DefaultRacunIznosCalculator;
import hr.taltalix.pos.calc.DefaultRacunPopustCalculator;
import hr.taltalix.pos.calc.DefaultRacunPopustFromIznosCalculator;
import hr.taltalix.pos.calc.DefaultRacunPopustFromPostotakCalculator;
import hr.taltalix.pos.calc.DefaultRacunPorezCalculator;
import hr.taltalix.pos.calc.DefaultRacunTotalIznosCalculator;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.PovratnaNaknada;
import hr.taltalix.pos.data.PrintParametri;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.WebPregledRacuna;
import hr.taltalix.pos.data.persistence.ParametriKaseService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Racun izracunat pravim kalkulatorima, servisi kao Mockito, RacunPrinter kao bean "80". */
class IspisRacunaFixture {

    /**
     * Package-private so tests can read the mocks and swap the bill. racun() reassigns this field
     * and the next three.
     */
    StavkaService stavkaService;
    NaplataRacunaService naplataRacunaService;
    Racun racun;
    List<Stavka> stavke;
    Kasa kasa;
    RacunService racunService;
    /** Tekstovi koje je printer predao na ispis (print() salje tekst za traku od 80 mm). */
    final List<String> ispisano = new ArrayList<String>();

    /** Kalkulator racuna kao bean racunIznosCalculator, bez subvencije i loyaltyja (racun ih nema). */
    static DefaultRacunIznosCalculator kalkulator() {
        // The discount calculator delegates to two sub-calculators, one for amount discounts and
        // one for percentage discounts. The chain then adds the tax and total calculators.
        DefaultRacunPopustCalculator popust = new DefaultRacunPopustCalculator();
        popust.setRacunPopustFromIznosCalculator(new DefaultRacunPopustFromIznosCalculator());
        popust.setRacunPopustFromPostotakCalculator(new DefaultRacunPopustFromPostotakCalculator());
        DefaultRacunIznosCalculator k = new DefaultRacunIznosCalculator();
        k.setRacunPopustCalculator(popust);
        k.setRacunPorezCalculator(new DefaultRacunPorezCalculator());
        k.setRacunTotalIznosCalculator(new DefaultRacunTotalIznosCalculator());
        return k;
    }

    static Stavka stavka(String naziv, String kolicina, String cijena, String stopaPdv) {
        // A two-decimal rounder is applied to price, amount and rates.
        DefaultIznosRounder r = new DefaultIznosRounder(2);
        Stavka s = new Stavka();
        s.setNaziv(naziv);
        s.setKolicina(new BigDecimal(kolicina));
        s.setJedinicnaCijena(r.round(new BigDecimal(cijena)));
        // The amount is price times quantity, rounded: 3.50 × 2 = 7.00 for Pivo, or 3.50 × -2 =
        // -7.00 for a storno.
        s.setIznos(r.round(new BigDecimal(cijena).multiply(new BigDecimal(kolicina))));
        s.setStopaPdv(r.round(new BigDecimal(stopaPdv)));
        // A zero PPOT rate and a 100 % maximum discount.
        s.setStopaPpot(r.round(BigDecimal.ZERO));
        s.setStopaPopustMax(BigDecimal.valueOf(100));
        s.setIdKalkulacije(1L);
        return s;
    }

    IspisRacunaFixture() {
        // Till id 1 matches the kasaId that racun() gives every bill.
        kasa = new Kasa();
        kasa.setId(1L);
        kasa.setDozvoljenUnos(true);
        kasa.setSifra("K1");
        kasa.setOznakaFiskalnogSustava("HR");
        kasa.setDomacaValuta("EUR");
        kasa.setValuta("EUR");
        // The tests look for this header and footer in the printed text.
        PrintParametri pp = new PrintParametri();
        pp.setRacunHeader("CAFFE BAR ANA");
        pp.setRacunFooter("Hvala na posjeti");
        kasa.setPrintParametri(pp);
        // Created before the bill so tests can stub findById on it later. racun() does not replace
        // it.
        racunService = mock(RacunService.class);
        racun = racun(7L, "");
    }

    /** Racun s dvije stavke (25 % i 13 % PDV-a) izracunat pravim kalkulatorom; predznak -1 daje storno racun. */
    Racun racun(long id, String predznak) {
        Racun r = new Racun();
        r.setId(id);
        r.setKasaId(1L);
        r.setGodina(2026);
        // Ordinal numbers are id + 8: bill 7 gets 15 and bill 8 gets 16.
        r.setRedniBrojRacuna((int) id + 8);
        r.setRedniBrojNarudzbe((int) id + 8);
        r.setRbrData((int) id + 8);
        r.setDatum(new Date());
        r.setDatumVrijeme(new Date());
        r.setDomacaValuta("EUR");
        r.setKonobarPodaci("3 Ana");
        r.setNazivKonZaIspis("Ana");
        // The sign is prefixed to the quantity text. "" gives 2 and 1; "-" gives -2 and -1. Prices
        // stay positive, so the total is 7.00 + 5.65 = 12.65, or -12.65.
        stavke = new ArrayList<Stavka>(Arrays.asList(stavka("Pivo", predznak + "2", "3.50", "25"),
                stavka("Sendvic", predznak + "1", "5.65", "13")));
        // Fills the bill's totals from the lines. The payment below reads r.getTotal() after this.
        kalkulator().calculate(r, stavke);

        // New mocks on every call replace the previous bill's stubs. any(Racun.class) makes them
        // answer for whichever bill is asked.
        stavkaService = mock(StavkaService.class);
        when(stavkaService.findValidneStavke(any(Racun.class))).thenReturn(stavke);
        when(stavkaService.findStavkeZaFiskalPorez(any(Racun.class))).thenReturn(stavke);
        when(stavkaService.findPovratnaNaknada(any(Racun.class))).thenReturn(new PovratnaNaknada());
        when(stavkaService.findWPR(any(Racun.class), any())).thenReturn(new WebPregledRacuna());
        // One cash payment for the full calculated total.
        NaplataRacuna naplata = new NaplataRacuna(1L, "Gotovina", "G", r.getTotal(), 1, 0);
        naplataRacunaService = mock(NaplataRacunaService.class);
        // Stubbed for this id only; other ids get Mockito's default empty list.
        when(naplataRacunaService.findNaplataDataHoldersByRacunId(id)).thenReturn(
                Collections.singletonList(new NaplataDataHolder(naplata, new VrstaNaplate("G", "Gotovina", 1))));
        return r;
    }

    RacunPrinter printer() {
        RacunPrinter printer = new RacunPrinter("reports/racun.jasper") {
            @Override
            protected RacunDataSource createRacunDataSource() {
                // The data source is built on each call with whatever stavkaService the fixture
                // holds at that moment.
                RacunDataSource ds = new RacunDataSource();
                ds.setStavkaService(stavkaService);
                ds.setArtikalCjenikaService(mock(ArtikalCjenikaService.class));
                return ds;
            }

            @Override
            public void print() {
                // Captures the "80" text for printer "POS80" instead of sending it, so anything
                // that calls print() lands in ispisano.
                ispisano.add(getTextReportContent("POS80", "80"));
            }
        };
        // Deep stubs make chained getters on these mocks return further mocks instead of null.
        printer.setKagApplication(mock(KagApplication.class, RETURNS_DEEP_STUBS));
        printer.setParametriKaseService(mock(ParametriKaseService.class, RETURNS_DEEP_STUBS));
        printer.setRacunService(racunService);
        printer.setStavkaService(stavkaService);
        printer.setNaplataRacunaService(naplataRacunaService);
        printer.setBoldSupport(false);
        printer.setRacun(racun);
        printer.setKasa(kasa);
        return printer;
    }

    /**
     * Builds a fresh printer each call, so it uses the current racun. "80" or "60" selects the
     * layout.
     */
    String ispis(String traka) {
        return printer().getTextReportContent("POS80", traka);
    }
}
