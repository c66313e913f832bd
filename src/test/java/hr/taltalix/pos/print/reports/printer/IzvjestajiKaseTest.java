/*
 * Checks that the till's period reports come out as fixed-width printer text with correct totals.
 * The helper stornoIzvjestaj builds a till with a print header and mocks the storno data service.
 * The mock returns the given storno pairs and fixed first and last bill numbers, and the helper
 * returns the printer's text report. The tests then match whole lines with sadrziRedak, where '.'
 * stands in for accented letters and ' +' for padding of varying width. The last test builds the
 * cashier, tax-per-cost-centre and per-waiter templates directly and checks their padded,
 * comma-decimal totals.
 */
package hr.taltalix.pos.print.reports.printer;

import static hr.taltalix.pos.print.RacunPrinterIspisTest.sadrziRedak;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import hr.taltalix.common.print.PrinterException;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.PrintParametri;
import hr.taltalix.pos.data.StornoRacun;
import hr.taltalix.pos.data.StornoTip;
import hr.taltalix.pos.data.persistence.StornoRacuniDataService;
import hr.taltalix.pos.model.TemplateBlagajnicki80;
import hr.taltalix.pos.model.TemplateBlagajnickiDetalj80;
import hr.taltalix.pos.model.TemplatePorezMjestaTroskaDetalj80;
import hr.taltalix.pos.model.TemplatePorezMjestaTroskaGrupa80;
import hr.taltalix.pos.model.TemplatePrometKaseKonobariDetalj80;
import hr.taltalix.pos.model.TemplatePrometKaseKonobariGrupa80;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * Izvjestaji kase za razdoblje kao tekst za pisac (storno racuni kroz IzvjestajStornoRacuniPrinter,
 * blagajnicki izvjestaj, porez po mjestu troska, promet po konobaru).
 */
public class IzvjestajiKaseTest {

    /**
     * Builds from a string so the scale is exact: "12.65" keeps two decimals, and the printed
     * totals depend on that scale.
     */
    private static BigDecimal iznos(String s) {
        return new BigDecimal(s);
    }

    /**
     * Every stub accepts any till, dates and type list, so the report sees the given pairs
     * whatever period or storno types the printer asks for. The first and last bill numbers are
     * always 10 and 21. The printer is limited to the RUCNI and PSO_GRESKA types.
     */
    private String stornoIzvjestaj(List<StornoRacun> storna) {
        Kasa kasa = new Kasa();
        kasa.setSifra("K1");
        PrintParametri pp = new PrintParametri();
        pp.setRacunHeader("CAFFE BAR ANA");
        kasa.setPrintParametri(pp);
        StornoRacuniDataService service = mock(StornoRacuniDataService.class);
        when(service.findByRazdobljeAndTip(any(Kasa.class), any(Date.class), any(Date.class), anyList())).thenReturn(storna);
        when(service.findPocetniRacunRedniBroj(any(Kasa.class), any(Date.class), any(Date.class))).thenReturn(10);
        when(service.findZavrsniRacunRedniBroj(any(Kasa.class), any(Date.class), any(Date.class))).thenReturn(21);
        IzvjestajStornoRacuniPrinter printer = new IzvjestajStornoRacuniPrinter("reports/stornoRacuni.jasper", kasa, new Date(),
                new Date(), "POS80", null, true, Arrays.asList(StornoTip.RUCNI.name(), StornoTip.PSO_GRESKA.name()));
        // The service has to be set before getTextReportContent, because the report reads all of
        // its rows through it.
        printer.setStornoRacuniDataService(service);
        return printer.getTextReportContent("POS80", "80");
    }

    @Test
    public void stornoRacuni80() {
        Date d = new Date();
        // Two bill/storno pairs: bill 15 with 12.65 reversed by storno 16, and bill 20 with 4.00
        // reversed by storno 21, each with its own storno type.
        String tekst = stornoIzvjestaj(Arrays.asList(
                new StornoRacun(15, "Ana", d, iznos("12.65"), 16, "Ivo", d, iznos("-12.65"), null, StornoTip.RUCNI, "EUR"),
                new StornoRacun(20, "Ana", d, iznos("4.00"), 21, "Ana", d, iznos("-4.00"), null, StornoTip.PSO_GRESKA, "EUR")));
        sadrziRedak(tekst, " *CAFFE BAR ANA *");
        sadrziRedak(tekst, "Po.etni ra.un +10");
        sadrziRedak(tekst, "Zavr.ni ra.un +21");
        sadrziRedak(tekst, "Ra.un 15 +12,65");
        sadrziRedak(tekst, "storno 16 RUCNI +-12,65");
        sadrziRedak(tekst, "storno 21 PSO_GRESKA +-4,00");
        // zbroj racuna i zbroj storna razdoblja
        sadrziRedak(tekst, "Iznos Ra.un +16,65");
        // The storno total is -12.65 + -4.00 = -16.65, printed with a comma as the decimal
        // separator.
        sadrziRedak(tekst, "Iznos storno +-16,65");
        // On the 80 layout every line must fit in 40 characters, header and padded amounts
        // included.
        for (String redak : tekst.split("\n")) {
            assertTrue(redak, redak.length() <= 40);
        }
    }

    @Test
    public void stornoRacuniURazlicitimValutamaSeNeZbrajaju() {
        Date d = new Date();
        try {
            // These pairs use the constructor without a storno type and carry two currencies, EUR
            // and HRK. The report must refuse to add them together rather than print a mixed
            // total.
            stornoIzvjestaj(Arrays.asList(new StornoRacun(15, "Ana", d, iznos("12.65"), 16, "Ana", d, iznos("-12.65"), "EUR"),
                    new StornoRacun(3, "Ana", d, iznos("30.00"), 4, "Ana", d, iznos("-30.00"), "HRK")));
            fail("izvjestaj s dvije valute se ne smije ispisati");
        } catch (PrinterException e) {
            // The exception's message has to name both currencies so the user can see which ones
            // clash.
            assertTrue(e.getMessage(), e.getMessage().contains("EUR") && e.getMessage().contains("HRK"));
        }
    }

    @Test
    public void blagajnickiPorezIPrometPoMjestuTroskaIKonobaruZbrajajuIStorno() {
        // The cashier report has 3 unpaid bills worth 86.00; the payment rows set next include a
        // negative storno row.
        TemplateBlagajnicki80 t = new TemplateBlagajnicki80("Caffe Ana", "Ana d.o.o.", "PP1", "1", "Ana", new Date(), 3,
                iznos("86.00"), false);
        t.setDetalji(new TemplateBlagajnickiDetalj80[] {new TemplateBlagajnickiDetalj80("Gotovina", iznos("1200.60")),
                new TemplateBlagajnickiDetalj80("Viza/Mastercard", iznos("180.00")),
                new TemplateBlagajnickiDetalj80("Gotovina storno", iznos("-30.00"))});
        // Paid = 1200.60 + 180.00 - 30.00 = 1350.60. It is formatted with a dot for thousands and
        // a comma for decimals, and right-aligned to 23 characters.
        assertEquals(String.format("%23s", "1.350,60"), t.getNaplaceno());
        // Total = paid 1350.60 + unpaid 86.00 = 1436.60, right-aligned to 14 characters.
        assertEquals(String.format("%14s", "1.436,60"), t.getUkupno());
        // The unpaid count is printed bare and the unpaid amount is padded to 18 characters, so
        // together they form one report line.
        assertEquals("3" + String.format("%18s", "86,00"), t.getNenaplacenoRacuna() + t.getNenaplacenoIznos());
        List<TemplatePorezMjestaTroskaDetalj80> porezi = new ArrayList<TemplatePorezMjestaTroskaDetalj80>(Arrays.asList(
                new TemplatePorezMjestaTroskaDetalj80("PDV 25%", iznos("7.00"), iznos("1.40"), iznos("0.00")),
                new TemplatePorezMjestaTroskaDetalj80("PDV 13%", iznos("5.65"), iznos("0.65"), iznos("0.00"))));
        // Sums for the group: amount 7.00 + 5.65 = 12.65, VAT 1.40 + 0.65 = 2.05, and the zero
        // third column gives 0,00.
        TemplatePorezMjestaTroskaGrupa80 sank = new TemplatePorezMjestaTroskaGrupa80("Sank", porezi);
        assertEquals(String.format("%13s", "12,65"), sank.getUkupanIznosSum());
        assertEquals(String.format("%13s", "2,05"), sank.getIznosPdvSum());
        assertEquals(String.format("%12s", "0,00"), sank.getIznosPpotSum());
        // A storno row cancels the 25% line. setDetalji is called again with the grown list before
        // the sums are read, giving 12.65 - 7.00 = 5.65 and 2.05 - 1.40 = 0.65.
        porezi.add(new TemplatePorezMjestaTroskaDetalj80("PDV 25%", iznos("-7.00"), iznos("-1.40"), iznos("0.00")));
        sank.setDetalji(porezi);
        assertEquals(String.format("%13s", "5,65"), sank.getUkupanIznosSum());
        assertEquals(String.format("%13s", "0,65"), sank.getIznosPdvSum());
        // The waiter's net is 12.65 - 12.65 + 4.00 = 4.00: storno rows reduce the waiter's
        // turnover.
        TemplatePrometKaseKonobariGrupa80 ana = new TemplatePrometKaseKonobariGrupa80("Ana", Arrays.asList(
                new TemplatePrometKaseKonobariDetalj80("Gotovina", iznos("12.65"), iznos("12.65")),
                new TemplatePrometKaseKonobariDetalj80("Gotovina", iznos("-12.65"), iznos("-12.65")),
                new TemplatePrometKaseKonobariDetalj80("Kartica", iznos("4.00"), iznos("4.00"))));
        assertEquals(String.format("%12s", "4,00"), ana.getUkupnoNetto());
    }
}
