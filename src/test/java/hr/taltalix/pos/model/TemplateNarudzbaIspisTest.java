/*
 * Builds order tickets with the 80 mm and 60 mm templates from a fixed set of items and checks the
 * plain text they produce. The checks cover header lines, one item per line padded to the paper
 * width, a comment or discount line under its item, a dashed separator, the storno line and the
 * closing note. An order with no items must give an empty string.
 */
package hr.taltalix.pos.model;

import static hr.taltalix.pos.print.RacunPrinterIspisTest.sadrziRedak;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Test;

/**
 * Narudzba za sank/kuhinju (ISPIS_NARUDZBI) kao tekst za printer mjesta troska, 80 i 60 mm.
 */
public class TemplateNarudzbaIspisTest {

    /**
     * Quantity is parsed from a string into an exact BigDecimal; the tickets show it with a comma
     * and two decimals, so 2 becomes 2,00.
     */
    private static TemplateNarudzbaStavka stavka(String naziv, String kolicina, String komentar, boolean storno) {
        TemplateNarudzbaStavka s = new TemplateNarudzbaStavka();
        s.setNaziv(naziv);
        s.setKolicina(new BigDecimal(kolicina));
        s.setKomentar(komentar);
        s.setStorniranaStavka(storno);
        return s;
    }

    /**
     * Shared by the 80 and 60 mm tests: a plain item, one with a comment, and a cancelled item
     * with negative quantity.
     */
    private static final TemplateNarudzbaStavka[] STAVKE = {stavka("Pivo", "2", null, false),
            stavka("Sendvic", "1", "bez luka", false), stavka("Kava", "-1", null, true)};

    private static TemplateNarudzba80 narudzba(TemplateNarudzbaStavka... stavke) {
        TemplateNarudzba80 t = new TemplateNarudzba80(false);
        t.setBroj("42");
        t.setMjestoTroska("Sank");
        t.setKasa("K1");
        t.setDatumKase(new Date());
        t.setVrijemeIspisa(new Date());
        t.setKonobar("Ana");
        t.setStavke(stavke);
        return t;
    }

    @Test
    public void narudzba80() {
        TemplateNarudzba80 t = narudzba(STAVKE);
        t.setStol("5");
        t.setKomentarNarudzbe("Hitno");
        String tekst = t.createReport();
        sadrziRedak(tekst, "Narud.ba +42");
        sadrziRedak(tekst, "Mjesto tro.ka: +Sank");
        sadrziRedak(tekst, "Stol: +5");
        // svaka stavka u svom retku (40 znakova), komentar ispod nje, pa crta
        assertTrue(tekst, tekst.contains(String.format("%-36s%s", "Pivo", "2,00") + "\n----------------------------------------\n"));
        // The quantity ends the item line, the comment takes its own line beneath it, and the
        // separator follows the comment rather than the item.
        assertTrue(tekst, tekst.contains("1,00\nbez luka\n----------------------------------------\n"));
        sadrziRedak(tekst, " -Storno +-1,00");
        // The order's note is the last thing on the ticket, with no trailing newline.
        assertTrue(tekst, tekst.endsWith("Napomena:\nHitno"));
    }

    @Test
    public void narudzba60() {
        TemplateNarudzba60 t = new TemplateNarudzba60(false);
        t.setBroj("42");
        t.setMjestoTroska("Sank");
        t.setKasa("K1");
        t.setDatumKase(new Date());
        t.setVrijemeIspisa(new Date());
        t.setKonobar("Ana");
        t.setStavke(STAVKE);
        String tekst = t.createReport();
        // At 60 mm the line is 32 characters, with the name padded to 28 and the 4-character
        // quantity filling the rest, just as 36 plus 4 makes 40 at 80 mm.
        assertTrue(tekst, tekst.contains(String.format("%-28s%s", "Pivo", "2,00") + "\n--------------------------------\n"));
    }

    @Test
    public void popustStavkeIdeUzStavkuBezCrte() {
        // A discount flagged as specific to an item is printed directly under that item, and the
        // separator comes only after it.
        TemplateNarudzbaStavka popust = stavka("Popust 10%", "1", null, false);
        popust.setHasSpecificPopust(true);
        String tekst = narudzba(stavka("Pivo", "2", null, false), popust).createReport();
        assertTrue(tekst, tekst.contains("2,00\nPopust 10%\n----------------------------------------\n"));
    }

    @Test
    public void praznaNarudzbaSeNeIspisuje() {
        // With no items the report is empty even though every header field is set.
        assertEquals("", narudzba().createReport());
    }
}
