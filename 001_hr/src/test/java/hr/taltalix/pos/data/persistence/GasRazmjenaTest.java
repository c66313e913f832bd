package hr.taltalix.pos.data.persistence;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import hr.taltalix.common.utilities.DateUtilities;
import hr.taltalix.persistence.MultitenantSupport;
import hr.taltalix.pos.data.*;
import hr.taltalix.posgas.model.converters.MishCheckedRacunToGasConverter;
import hr.taltalix.posgas.model.data.GasRacun;
import hr.taltalix.posgas.model.data.GasStavka;

import java.math.BigDecimal;
import java.util.*;

import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.binding.convert.support.GenericConversionService;

/**
 * What the program computes in the exchange with the central GAS side: the calendar of exported days
 * the FILE/offline finder builds from the till's export logs (J60/J64), and a closed bill turned into
 * the GAS bill handed to the central updater (J63; it and the GAS code look-ups are mocks).
 */
public class GasRazmjenaTest {

    private static Date dan(int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, dayOfMonth, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    @Test
    public void kalendarIzvezenogPrometaIzLogovaKase() throws Exception {
        Kasa kasa = new Kasa();
        KasaLog log = new KasaLog();
        // logged in the afternoon of the 2nd: the day still counts as exported
        log.setLogDatum(DateUtilities.add(dan(2), Calendar.HOUR_OF_DAY, 15));
        log.setLog("{\"BR_RACUNA\":\"3\",\"SUMA\":\"35.50\",\"PRVI_RACUN\":\"10\",\"ZADNJI_RACUN\":\"12\"}");
        PosLogService posLogService = mock(PosLogService.class);
        when(posLogService.findPrometLogs(kasa, dan(1), dan(3))).thenReturn(Arrays.asList(log));
        GastroFinderOfflineImpl finder = new GastroFinderOfflineImpl();
        finder.setPosLogService(posLogService);

        List<KalendarPrometaDescriptor> dani = finder.findPrometIzvezenRange(kasa, dan(1), dan(3));

        assertEquals(3, dani.size());
        assertEquals(dan(1), dani.get(0).getDatum());
        assertNull(dani.get(0).getSuma());
        KalendarPrometaDescriptor drugi = dani.get(1);
        assertEquals(0, new BigDecimal("35.50").compareTo(drugi.getSuma()));
        assertEquals(0, new BigDecimal(3).compareTo(drugi.getBrojRacuna()));
        assertEquals(Integer.valueOf(10), drugi.getMinimalniRacun());
        assertEquals(Integer.valueOf(12), drugi.getMaksimalniRacun());
        assertEquals(false, drugi.postojeGasNefiskaliziraniRacuni());
        assertEquals(dan(3), dani.get(2).getDatum());
        assertNull(dani.get(2).getSuma());
    }

    // ------------------------------------------------------------------ bill to GAS

    private final MaticniPodaciFinder gastroFinder = mock(MaticniPodaciFinder.class);
    private final NaplataRacunaService naplataRacunaService = mock(NaplataRacunaService.class);
    private final StavkaService stavkaService = mock(StavkaService.class);
    private final ArtikalCjenikaService artikalCjenikaService = mock(ArtikalCjenikaService.class);
    private final GastroUpdater centralniUpdater = mock(GastroUpdater.class);
    private final Kasa kasa = new Kasa();
    private final Konobar konobar = new Konobar();
    private final VrstaNaplate gotovina = new VrstaNaplate();
    private final VrstaNaplate kartica = new VrstaNaplate();

    private GastroUpdaterSPImpl updater() {
        kasa.setId(1L);
        kasa.setGasId(100L);
        konobar.setSifra("1");
        gotovina.setSifra("G");
        kartica.setSifra("K");
        Cjenik cjenik = new Cjenik();
        cjenik.setSifra("C1");
        CjenikService cjenikService = mock(CjenikService.class);
        when(cjenikService.findById(5L)).thenReturn(cjenik);
        KonobarService konobarService = mock(KonobarService.class);
        when(konobarService.findById(6L)).thenReturn(konobar);
        when(gastroFinder.findCjenikIdBySifra(kasa, cjenik)).thenReturn(500L);
        when(gastroFinder.findKonobarIdBySifra(kasa, konobar)).thenReturn(600L);
        when(gastroFinder.findVrstaNaplateIdBySifra(kasa, gotovina)).thenReturn(701L);
        when(gastroFinder.findVrstaNaplateIdBySifra(kasa, kartica)).thenReturn(702L);
        when(gastroFinder.findArtikalId(any(), any())).thenReturn(800L);
        when(gastroFinder.findPoreznaGrupaIdBySifra(any(), any())).thenReturn(900L);
        when(gastroFinder.findMjestoTroskaIdBySifra(any(Kasa.class), any(), any())).thenReturn(950L);

        MishCheckedRacunToGasConverter converter = new MishCheckedRacunToGasConverter();
        converter.setGastroFinder(gastroFinder);
        converter.setCjenikService(cjenikService);
        converter.setKonobarService(konobarService);
        converter.setNaplataRacunaService(naplataRacunaService);
        converter.setStavkaService(stavkaService);
        converter.setArtikalCjenikaService(artikalCjenikaService);
        converter.setPoreznaIsporukaService(mock(PoreznaIsporukaService.class));
        GenericConversionService conversionService = new GenericConversionService();
        conversionService.addConverter(converter);
        MultitenantSupport multitenantSupport = mock(MultitenantSupport.class);
        GastroUpdaterSPImpl updater = new GastroUpdaterSPImpl(multitenantSupport, centralniUpdater, mock(GastroUpdater.class));
        updater.setConversionService(conversionService);
        return updater;
    }

    private Racun racun(int brojNaplata, NaplataRacuna... naplate) {
        Racun racun = new Racun();
        racun.setId(9L);
        racun.setRedniBrojRacuna(42);
        racun.setGodina(2024);
        racun.setDatum(DateUtilities.add(dan(2), Calendar.HOUR_OF_DAY, 21));
        racun.setDatumVrijeme(racun.getDatum());
        racun.setCjenikId(5L);
        racun.setKonobarId(6L);
        racun.setBrojNaplata(brojNaplata);
        racun.setParagonRbr("P7");
        racun.setParagonSI("SI");
        when(naplataRacunaService.findNaplataRacunaList(racun)).thenReturn(Arrays.asList(naplate));
        CjenikVrstaNaplate g = new CjenikVrstaNaplate(null, gotovina);
        g.setId(21L);
        CjenikVrstaNaplate k = new CjenikVrstaNaplate(null, kartica);
        k.setId(22L);
        when(naplataRacunaService.findCjenikVrstaNaplate(racun)).thenReturn(Arrays.asList(g, k));
        return racun;
    }

    private static NaplataRacuna naplata(int rbr, long cjenikVrstaNaplateId, String total) {
        NaplataRacuna n = new NaplataRacuna();
        n.setRedniBroj(rbr);
        n.setCjenikVrstaNaplateId(cjenikVrstaNaplateId);
        n.setTotal(new BigDecimal(total));
        return n;
    }

    private Stavka stavka(int rbr, String kolicina) {
        PoreznaIsporuka zavrsna = new PoreznaIsporuka();
        zavrsna.setGasId(33L);
        PoreznaGrupa grupa = new PoreznaGrupa();
        grupa.setZavrsnaPoreznaIsporuka(zavrsna);
        Artikal artikal = new Artikal();
        artikal.setSifra("A" + rbr);
        artikal.setPoreznaGrupa(grupa);
        ArtikalCjenika artikalCjenika = new ArtikalCjenika();
        artikalCjenika.setArtikal(artikal);
        when(artikalCjenikaService.findById((long) rbr)).thenReturn(artikalCjenika);
        when(artikalCjenikaService.findArtikalByArtikalCjenikaId((long) rbr)).thenReturn(artikal);
        Stavka s = new Stavka();
        s.setRedniBroj(rbr);
        s.setArtikalCjenikaId((long) rbr);
        s.setKolicina(new BigDecimal(kolicina));
        s.setJedinicnaCijena(new BigDecimal("2.00"));
        s.setIznosPovratnaNaknada(new BigDecimal("0.50"));
        return s;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void zakljuceniRacunPrelaziUGasRacun() throws Exception {
        GastroUpdaterSPImpl updater = updater();
        Racun racun = racun(2, naplata(1, 21L, "5.00"), naplata(2, 22L, "1.00"));
        List<Stavka> stavke = Arrays.asList(stavka(1, "3"), stavka(2, "0.00"));
        when(stavkaService.findValidneStavke(racun)).thenReturn(stavke);

        updater.save(kasa, Collections.singletonList(racun));

        ArgumentCaptor<Collection<GasRacun>> poslano = ArgumentCaptor.forClass(Collection.class);
        verify(centralniUpdater).save(poslano.capture());
        assertEquals(1, poslano.getValue().size());
        GasRacun gasRacun = poslano.getValue().iterator().next();
        assertEquals("000042", gasRacun.getRbr());
        assertEquals(Long.valueOf(100L), gasRacun.getKasaId());
        assertEquals(Long.valueOf(600L), gasRacun.getKonobarId());
        assertEquals(Long.valueOf(500L), gasRacun.getNacinPotrosnjeId());
        assertEquals(Long.valueOf(701L), gasRacun.getVrstaPlacanjaId());
        assertEquals(Long.valueOf(702L), gasRacun.getVrstaPlacanja2Id());
        assertEquals(0, new BigDecimal("1.00").compareTo(gasRacun.getIznosPlacanja2()));
        assertEquals(dan(2), gasRacun.getDatum());
        assertEquals("P7 SI", gasRacun.getParagon());
        // the item with quantity 0 stays out; the returnable fee counts per unit
        assertEquals(1, gasRacun.getStavke().size());
        GasStavka gasStavka = gasRacun.getStavke().iterator().next();
        assertEquals(Long.valueOf(800L), gasStavka.getProizvodId());
        assertEquals(Long.valueOf(33L), gasStavka.getPoreznaIsporukaId());
        assertEquals(0, new BigDecimal("1.50").compareTo(gasStavka.getIznosPovratneNaknade()));
    }

    @Test
    public void racunBezGasSifreIliDrugeNaplateSeNePrenosi() throws Exception {
        GastroUpdaterSPImpl updater = updater();
        when(stavkaService.findValidneStavke(any())).thenReturn(new ArrayList<Stavka>());

        // the bill says two payments but has only the first
        try {
            updater.save(kasa, Collections.singletonList(racun(2, naplata(1, 21L, "5.00"))));
            fail("bill without its second payment converted");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("druge naplate"));
        }
        // the waiter has no GAS counterpart
        when(gastroFinder.findKonobarIdBySifra(kasa, konobar)).thenReturn(null);
        try {
            updater.save(kasa, Collections.singletonList(racun(1, naplata(1, 21L, "5.00"))));
            fail("waiter without a GAS id sent");
        } catch (org.springframework.binding.convert.ConversionException expected) {
            assertTrue(expected.getCause() instanceof ServiceException);
            assertTrue(expected.getCause().getMessage(), expected.getCause().getMessage().contains("Korisnik '1"));
        }
        verify(centralniUpdater, never()).save(anyList());
    }
}
