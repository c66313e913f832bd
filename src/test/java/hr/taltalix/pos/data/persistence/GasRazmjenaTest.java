/*
 * Two tests drive GastroFinderOfflineImpl over a mocked PosLogService and check the per-day list
 * it builds from export logs. The log text is JSON holding the bill count, the sum, and the first
 * and last bill numbers. The third test wires MishCheckedRacunToGasConverter with mocked services
 * and look-ups into a GenericConversionService and hands that service to GastroUpdaterSPImpl. It
 * saves one bill and captures the GasRacun passed to the mocked central updater, then makes the
 * waiter look-up fail and checks that nothing more is sent. All dates come from dan(), so values
 * computed by the code under test can be compared to midnight of a given day.
 */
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
 * The calendar of exported days the FILE/offline finder builds from the till's logs, and a
 * closed bill turned into the GAS bill for the central updater (it and the GAS look-ups are mocks).
 */
public class GasRazmjenaTest {

    /**
     * Midnight of the given day in a fixed month and year, with milliseconds cleared. Two calls
     * with the same day therefore give equal Dates, both for the mock's argument matching and for
     * the date assertions.
     */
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
        // The stub matches only these exact arguments, so the finder must pass the range on
        // unchanged; any other call would get Mockito's default empty list.
        when(posLogService.findPrometLogs(kasa, dan(1), dan(3))).thenReturn(Arrays.asList(log));
        GastroFinderOfflineImpl finder = new GastroFinderOfflineImpl();
        finder.setPosLogService(posLogService);

        List<KalendarPrometaDescriptor> dani = finder.findPrometIzvezenRange(kasa, dan(1), dan(3));

        // One entry per day from the 1st to the 3rd inclusive. A day without a log is still
        // listed, with a null sum.
        assertEquals(3, dani.size());
        assertNull(dani.get(0).getSuma());
        KalendarPrometaDescriptor drugi = dani.get(1);
        // compareTo ignores scale, so the 35.50 from SUMA matches whatever scale the finder
        // parses. The count comes from BR_RACUNA and the highest bill number from ZADNJI_RACUN,
        // which is 12 here.
        assertEquals(0, new BigDecimal("35.50").compareTo(drugi.getSuma()));
        assertEquals(0, new BigDecimal(3).compareTo(drugi.getBrojRacuna()));
        assertEquals(Integer.valueOf(12), drugi.getMaksimalniRacun());
        assertEquals(dan(3), dani.get(2).getDatum());
    }

    @Test
    public void kalendarDanaIzvezenogDvaputaUzimaNajnovijiLog() throws Exception {
        Kasa kasa = new Kasa();
        // the 2nd exported twice: the logs come newest first, the later export has one more bill
        KasaLog novi = new KasaLog();
        novi.setLogDatum(DateUtilities.add(dan(2), Calendar.HOUR_OF_DAY, 18));
        novi.setLog("{\"BR_RACUNA\":\"4\",\"SUMA\":\"40.00\",\"PRVI_RACUN\":\"10\",\"ZADNJI_RACUN\":\"13\"}");
        KasaLog stari = new KasaLog();
        stari.setLogDatum(DateUtilities.add(dan(2), Calendar.HOUR_OF_DAY, 15));
        stari.setLog("{\"BR_RACUNA\":\"3\",\"SUMA\":\"35.50\",\"PRVI_RACUN\":\"10\",\"ZADNJI_RACUN\":\"12\"}");
        PosLogService posLogService = mock(PosLogService.class);
        when(posLogService.findPrometLogs(kasa, dan(1), dan(3))).thenReturn(Arrays.asList(novi, stari));
        GastroFinderOfflineImpl finder = new GastroFinderOfflineImpl();
        finder.setPosLogService(posLogService);

        // Of the two logs for the same day, the entry takes 40.00 and 13 from the first one in the
        // list, the 18:00 export.
        KalendarPrometaDescriptor drugi = finder.findPrometIzvezenRange(kasa, dan(1), dan(3)).get(1);

        assertEquals(0, new BigDecimal("40.00").compareTo(drugi.getSuma()));
        assertEquals(Integer.valueOf(13), drugi.getMaksimalniRacun());
    }

    /**
     * Shared by the stavka() calls of one test. Each call stubs its own id, so items with
     * different rbr get their own article.
     */
    private final ArtikalCjenikaService artikalCjenikaService = mock(ArtikalCjenikaService.class);

    /**
     * rbr serves both as the item's ordinal and as its price-list article id. The final tax supply
     * of the article's tax group carries GAS id 33, which the converted item must show. The
     * returnable fee is 0.50 per unit.
     */
    private Stavka stavka(int rbr, String kolicina) {
        PoreznaIsporuka zavrsna = new PoreznaIsporuka();
        zavrsna.setGasId(33L);
        PoreznaGrupa grupa = new PoreznaGrupa();
        grupa.setZavrsnaPoreznaIsporuka(zavrsna);
        Artikal artikal = new Artikal();
        artikal.setPoreznaGrupa(grupa);
        ArtikalCjenika artikalCjenika = new ArtikalCjenika();
        artikalCjenika.setArtikal(artikal);
        when(artikalCjenikaService.findById((long) rbr)).thenReturn(artikalCjenika);
        when(artikalCjenikaService.findArtikalByArtikalCjenikaId((long) rbr)).thenReturn(artikal);
        Stavka s = new Stavka();
        s.setRedniBroj(rbr);
        s.setArtikalCjenikaId((long) rbr);
        s.setKolicina(new BigDecimal(kolicina));
        s.setIznosPovratnaNaknada(new BigDecimal("0.50"));
        return s;
    }

    /**
     * cjenikVrstaNaplateId ties the payment to one of the CjenikVrstaNaplate ids set up in the
     * test, 21 or 22.
     */
    private static NaplataRacuna naplata(int rbr, long cjenikVrstaNaplateId, String total) {
        NaplataRacuna n = new NaplataRacuna();
        n.setRedniBroj(rbr);
        n.setCjenikVrstaNaplateId(cjenikVrstaNaplateId);
        n.setTotal(new BigDecimal(total));
        return n;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void zakljuceniRacunPrelaziUGasRacun() throws Exception {
        Kasa kasa = new Kasa();
        Konobar konobar = new Konobar();
        konobar.setSifra("1");
        Cjenik cjenik = new Cjenik();
        VrstaNaplate gotovina = new VrstaNaplate();
        VrstaNaplate kartica = new VrstaNaplate();
        kartica.setSifra("K");
        // Payment 1 points at id 21, the cash type, which is looked up as 701. Payment 2 points at
        // id 22, the card type, looked up as 702.
        CjenikVrstaNaplate g = new CjenikVrstaNaplate(null, gotovina);
        g.setId(21L);
        CjenikVrstaNaplate k = new CjenikVrstaNaplate(null, kartica);
        k.setId(22L);
        Racun racun = new Racun();
        racun.setRedniBrojRacuna(42);
        // The bill is dated 21:00 on the 2nd, but the GAS bill must carry plain midnight of that
        // day.
        racun.setDatum(DateUtilities.add(dan(2), Calendar.HOUR_OF_DAY, 21));
        racun.setCjenikId(5L);
        racun.setKonobarId(6L);
        // Two payments, matching the two that findNaplataRacunaList returns.
        racun.setBrojNaplata(2);
        NaplataRacunaService naplataRacunaService = mock(NaplataRacunaService.class);
        when(naplataRacunaService.findNaplataRacunaList(racun)).thenReturn(Arrays.asList(naplata(1, 21L, "5.00"), naplata(2, 22L, "1.00")));
        when(naplataRacunaService.findCjenikVrstaNaplate(racun)).thenReturn(Arrays.asList(g, k));
        StavkaService stavkaService = mock(StavkaService.class);
        // Item 2 has quantity 0.00 and must be left out of the GAS bill.
        List<Stavka> stavke = Arrays.asList(stavka(1, "3"), stavka(2, "0.00"));
        when(stavkaService.findValidneStavke(racun)).thenReturn(stavke);
        CjenikService cjenikService = mock(CjenikService.class);
        when(cjenikService.findById(5L)).thenReturn(cjenik);
        KonobarService konobarService = mock(KonobarService.class);
        when(konobarService.findById(6L)).thenReturn(konobar);
        MaticniPodaciFinder gastroFinder = mock(MaticniPodaciFinder.class);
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
        GenericConversionService conversionService = new GenericConversionService();
        // The updater is given this service below, so the GasRacun that reaches the central
        // updater comes from the converter registered here.
        conversionService.addConverter(converter);
        GastroUpdater centralniUpdater = mock(GastroUpdater.class);
        // Only the central updater is inspected; the multitenant support is an unstubbed mock.
        GastroUpdaterSPImpl updater = new GastroUpdaterSPImpl(mock(MultitenantSupport.class), centralniUpdater, null);
        updater.setConversionService(conversionService);

        updater.save(kasa, Collections.singletonList(racun));

        ArgumentCaptor<Collection<GasRacun>> poslano = ArgumentCaptor.forClass(Collection.class);
        verify(centralniUpdater).save(poslano.capture());
        GasRacun gasRacun = poslano.getValue().iterator().next();
        // Bill number 42 is padded with zeros to six characters.
        assertEquals("000042", gasRacun.getRbr());
        assertEquals(Long.valueOf(600L), gasRacun.getKonobarId());
        assertEquals(Long.valueOf(701L), gasRacun.getVrstaPlacanjaId());
        assertEquals(Long.valueOf(702L), gasRacun.getVrstaPlacanja2Id());
        // The first payment's type goes to vrstaPlacanjaId. The second payment's type and its 1.00
        // amount become the second payment fields.
        assertEquals(0, new BigDecimal("1.00").compareTo(gasRacun.getIznosPlacanja2()));
        assertEquals(dan(2), gasRacun.getDatum());
        // the item with quantity 0 stays out; the returnable fee counts per unit
        assertEquals(1, gasRacun.getStavke().size());
        GasStavka gasStavka = gasRacun.getStavke().iterator().next();
        assertEquals(Long.valueOf(800L), gasStavka.getProizvodId());
        assertEquals(Long.valueOf(33L), gasStavka.getPoreznaIsporukaId());
        // 0.50 per unit times quantity 3 gives 1.50.
        assertEquals(0, new BigDecimal("1.50").compareTo(gasStavka.getIznosPovratneNaknade()));

        // a waiter without a GAS counterpart: the bill is not sent
        when(gastroFinder.findKonobarIdBySifra(kasa, konobar)).thenReturn(null);
        try {
            updater.save(kasa, Collections.singletonList(racun));
            fail("waiter without a GAS id sent");
        } catch (org.springframework.binding.convert.ConversionException expected) {
            // The converter's failure arrives wrapped in ConversionException, and its cause's
            // message names the waiter by code, '1'.
            assertTrue(expected.getCause().getMessage(), expected.getCause().getMessage().contains("Korisnik '1"));
        }
        // There is still one call in total, the one from the first save, so the failed conversion
        // sent nothing.
        verify(centralniUpdater, times(1)).save(anyCollection());
    }
}
