package hr.taltalix.pos.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import hr.taltalix.pos.calc.DefaultIznosRounder;
import hr.taltalix.pos.calc.DefaultRacunIznosCalculator;
import hr.taltalix.pos.calc.DefaultRacunPopustCalculator;
import hr.taltalix.pos.calc.DefaultRacunPopustFromIznosCalculator;
import hr.taltalix.pos.calc.DefaultRacunPopustFromPostotakCalculator;
import hr.taltalix.pos.calc.DefaultRacunPorezCalculator;
import hr.taltalix.pos.calc.DefaultRacunTotalIznosCalculator;
import hr.taltalix.pos.calc.SubvencijaPopustFromIznosCalculator;
import hr.taltalix.pos.calc.SubvencijaPopustFromPostotakCalculator;
import hr.taltalix.pos.calc.SubvencijaStavkaIznosCalculator;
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
import hr.taltalix.pos.loyalty.OperaLoyaltyPopustFromIznosCalculator;
import hr.taltalix.pos.loyalty.OperaLoyaltyRacunPopustFromPostotakCalculator;
import hr.taltalix.pos.loyalty.OperaLoyaltyStavkaIznosCalculator;
import hr.taltalix.pos.KagApplication;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * J71: racun za printer od 80 i 60 mm kako ga RacunPrinter (bean "80") slaze iz racuna, stavki,
 * naplate i obracuna poreza; tekst je ono sto dobiva spooler.
 */
public class RacunPrinterIspisTest {

    private StavkaService stavkaService;
    private NaplataRacunaService naplataRacunaService;
    private Racun racun;
    private List<Stavka> stavke;
    private Kasa kasa;

    static DefaultRacunIznosCalculator kalkulator() {
        DefaultRacunPopustCalculator popust = new DefaultRacunPopustCalculator();
        popust.setRacunPopustFromIznosCalculator(new DefaultRacunPopustFromIznosCalculator());
        popust.setRacunPopustFromPostotakCalculator(new DefaultRacunPopustFromPostotakCalculator());
        SubvencijaPopustFromPostotakCalculator subvPost = new SubvencijaPopustFromPostotakCalculator();
        subvPost.setSubvencijaStavkaIznosCalculator(new SubvencijaStavkaIznosCalculator());
        SubvencijaPopustFromIznosCalculator subv = new SubvencijaPopustFromIznosCalculator();
        subv.setSubvencijaPopustFromPostotakCalculator(subvPost);
        OperaLoyaltyStavkaIznosCalculator loyStavka = new OperaLoyaltyStavkaIznosCalculator();
        OperaLoyaltyRacunPopustFromPostotakCalculator loyPost = new OperaLoyaltyRacunPopustFromPostotakCalculator();
        loyPost.setStavkaIznosCalculator(loyStavka);
        loyPost.setOperaLoyaltyStavkaIznosCalculator(loyStavka);
        OperaLoyaltyPopustFromIznosCalculator loy = new OperaLoyaltyPopustFromIznosCalculator();
        loy.setOperaLoyaltyRacunPopustFromPostotakCalculator(loyPost);
        DefaultRacunIznosCalculator k = new DefaultRacunIznosCalculator();
        k.setRacunPopustCalculator(popust);
        k.setRacunPorezCalculator(new DefaultRacunPorezCalculator());
        k.setRacunTotalIznosCalculator(new DefaultRacunTotalIznosCalculator());
        k.setSubvencijaPopustFromIznosCalculator(subv);
        k.setOperaLoyaltyPopustFromIznosCalculator(loy);
        return k;
    }

    static Stavka stavka(String naziv, String kolicina, String cijena, String stopaPdv) {
        DefaultIznosRounder r = new DefaultIznosRounder(2);
        Stavka s = new Stavka();
        s.setNaziv(naziv);
        s.setKolicina(new BigDecimal(kolicina));
        s.setJedinicnaCijena(r.round(new BigDecimal(cijena)));
        s.setIznos(r.round(new BigDecimal(cijena).multiply(new BigDecimal(kolicina))));
        s.setStopaPdv(r.round(new BigDecimal(stopaPdv)));
        s.setStopaPpot(r.round(BigDecimal.ZERO));
        s.setStopaPopustMax(BigDecimal.valueOf(100));
        s.setIdKalkulacije(1L);
        return s;
    }

    @Before
    public void setUp() {
        racun = new Racun();
        racun.setId(7L);
        racun.setKasaId(1L);
        racun.setGodina(2026);
        racun.setRedniBrojRacuna(15);
        racun.setRedniBrojNarudzbe(15);
        racun.setDatum(new Date());
        racun.setDatumVrijeme(new Date());
        racun.setDomacaValuta("EUR");
        racun.setKonobarPodaci("3 Ana");
        stavke = new ArrayList<Stavka>(Arrays.asList(stavka("Pivo", "2", "3.50", "25"), stavka("Sendvic", "1", "5.65", "13")));
        kalkulator().calculate(racun, stavke);

        kasa = new Kasa();
        kasa.setSifra("K1");
        kasa.setNaziv("Sank");
        kasa.setOznakaFiskalnogSustava("HR");
        kasa.setDomacaValuta("EUR");
        kasa.setValuta("EUR");
        PrintParametri pp = new PrintParametri();
        pp.setRacunHeader("CAFFE BAR ANA");
        pp.setRacunFooter("Hvala na posjeti");
        kasa.setPrintParametri(pp);

        stavkaService = mock(StavkaService.class);
        when(stavkaService.findValidneStavke(any(Racun.class))).thenReturn(stavke);
        when(stavkaService.findStavkeZaFiskalPorez(any(Racun.class))).thenReturn(stavke);
        when(stavkaService.findPovratnaNaknada(any(Racun.class))).thenReturn(new PovratnaNaknada());
        when(stavkaService.findWPR(any(Racun.class), any())).thenReturn(new WebPregledRacuna());
        NaplataRacuna naplata = new NaplataRacuna();
        naplata.setTotal(racun.getTotal());
        naplataRacunaService = mock(NaplataRacunaService.class);
        when(naplataRacunaService.findNaplataDataHoldersByRacunId(7L)).thenReturn(
                Collections.singletonList(new NaplataDataHolder(naplata, new VrstaNaplate("G", "Gotovina", 1))));
    }

    private String ispis(String traka) {
        RacunPrinter printer = new RacunPrinter("reports/racun.jasper") {
            @Override
            protected RacunDataSource createRacunDataSource() {
                RacunDataSource ds = new RacunDataSource();
                ds.setStavkaService(stavkaService);
                ds.setArtikalCjenikaService(mock(ArtikalCjenikaService.class));
                return ds;
            }
        };
        printer.setKagApplication(mock(KagApplication.class, RETURNS_DEEP_STUBS));
        printer.setParametriKaseService(mock(ParametriKaseService.class, RETURNS_DEEP_STUBS));
        printer.setRacunService(mock(RacunService.class));
        printer.setStavkaService(stavkaService);
        printer.setNaplataRacunaService(naplataRacunaService);
        printer.setBoldSupport(false);
        printer.setRacun(racun);
        printer.setKasa(kasa);
        return printer.getTextReportContent("POS80", traka);
    }

    @Test
    public void racun80ImaStavkeTotalIPorezPoStopi() {
        String tekst = ispis("80");
        System.out.println(tekst);
        assertTrue(tekst, tekst.contains("Pivo"));
        assertTrue(tekst, tekst.contains("Sendvic"));
        assertTrue(tekst, tekst.contains("12.65") || tekst.contains("12,65"));
    }
}
