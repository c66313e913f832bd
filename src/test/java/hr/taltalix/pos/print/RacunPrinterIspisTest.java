/*
 * Checks the text RacunPrinter lays out from the fixture's bill for the 80 mm and 60 mm layouts,
 * and for a storno bill that points back to the original. sadrziRedak compiles the regex anchored
 * to a whole line in MULTILINE mode, so each expectation must match one complete printed line. On
 * failure it shows the full text.
 */
package hr.taltalix.pos.print;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.when;

import hr.taltalix.pos.data.Racun;

import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Racun za printer od 80 i 60 mm kako ga RacunPrinter (bean "80") slaze iz racuna, stavki,
 * naplate i obracuna poreza; tekst je ono sto dobiva spooler.
 */
public class RacunPrinterIspisTest {

    private final IspisRacunaFixture f = new IspisRacunaFixture();

    /**
     * "Pivo *" matches a line holding only "Pivo" plus trailing spaces, meaning the name is
     * printed on its own line.
     */
    public static void sadrziRedak(String tekst, String regex) {
        assertTrue(tekst, Pattern.compile("^" + regex + "$", Pattern.MULTILINE).matcher(tekst).find());
    }

    @Test
    public void racun80() {
        String tekst = f.ispis("80");
        sadrziRedak(tekst, " +CAFFE BAR ANA +");
        sadrziRedak(tekst, "Pivo *");
        // Quantity, unit price and amount with decimal commas: 2,00 × 3,50 = 7,00.
        sadrziRedak(tekst, " +2,00 +3,50 +7,00");
        sadrziRedak(tekst, " +1,00 +5,65 +5,65");
        sadrziRedak(tekst, "Total EUR +12,65");
        sadrziRedak(tekst, "Gotovina +12,65");
        // porez po stopi, svaki u svom retku: 7,00/1,25 = 5,60 + 1,40; 5,65/1,13 = 5,00 + 0,65
        sadrziRedak(tekst, "PDV +25.00 +5,60 +1,40");
        sadrziRedak(tekst, "PDV +13.00 +5,00 +0,65");
        // The tax total is 1,40 + 0,65 = 2,05.
        sadrziRedak(tekst, "Porez ukupno: +2,05");
        sadrziRedak(tekst, " +Hvala na posjeti +");
    }

    @Test
    public void racun60() {
        // oznake {n} odjeljaka postaju prijelomi redaka
        String tekst = f.ispis("60");
        assertFalse(tekst, tekst.contains("{n}"));
        sadrziRedak(tekst, "Pivo *");
        sadrziRedak(tekst, "Total EUR +12,65");
        sadrziRedak(tekst, "PDV +25.00 +5,60 +1,40");
        sadrziRedak(tekst, "PDV +13.00 +5,00 +0,65");
    }

    @Test
    public void stornoRacunImaNegativneStavkeIPorez() {
        // Bill 7 is marked as reversed by 8, and the new bill 8 with negative quantities points
        // back to 7. findById(7) returns bill 7 for lookups of the reversed bill.
        Racun original = f.racun;
        original.setStornoId(8L);
        f.racun = f.racun(8L, "-");
        f.racun.setStornoId(7L);
        when(f.racunService.findById(7L)).thenReturn(original);
        String tekst = f.ispis("80");
        sadrziRedak(tekst, " +(?i:storno) +");
        // The line ends with 15/2026: the original bill's number (7 + 8) and year, not the storno
        // bill's own 16.
        sadrziRedak(tekst, ".*15/2026");
        // A negative quantity times a positive price gives -7,00.
        sadrziRedak(tekst, " +-2,00 +3,50 +-7,00");
        sadrziRedak(tekst, "Total EUR +-12,65");
        sadrziRedak(tekst, "PDV +25.00 +-5,60 +-1,40");
        sadrziRedak(tekst, "PDV +13.00 +-5,00 +-0,65");
        sadrziRedak(tekst, "Porez ukupno: +-2,05");
    }
}
