/*
 * Renders a bill through BeltRacunPrinter using an in-memory text template, in-memory parameters
 * and in-memory item rows supplied by a subclass. The output goes to an OrdermanDevice whose
 * command queue only records telegrams. Each test then strips the fixed lead-in and closing
 * telegrams, joins the chunk payloads back into text split on CR, and checks the text's layout.
 * The checks cover 32-column lines, 7-bit transliteration, a group label only on a group's first
 * item, and amounts aligned to one column.
 */
package hr.taltalix.pos.orderman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hr.taltalix.orderman.driver.OmanInstruction;
import hr.taltalix.orderman.framework.BeltPrinter;
import hr.taltalix.orderman.framework.CommandQueue;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.print.RacunDataSource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import org.junit.Test;

/**
 * A bill rendered as 32-column text for the handheld's belt printer and sent to the
 * Orderman as ASCII-screen telegrams. The template file reports/BeltRacunReportText60.txt is not
 * among the project's resources, so the test hands a small one in; parameters and items stand in
 * for what RacunPrinter reads from the database.
 */
public class BeltRacunPrinterTest {

    /**
     * The template has no widths or padding, so the spaces seen in the output come from the values
     * the printer puts into the model. The group label is printed whenever s.grupa is non-empty,
     * so repeating the label only once depends on the model blanking it.
     */
    private static final String TEMPLATE = "group belt;\n"
            + "izvjestaj(model) ::= <<\n"
            + "<model.racunHeader>\n<model.brojRacuna><model.r1>\n"
            + "<model.stavke:{s|<if(s.grupa)>[<s.grupa>]<endif><s.naziv>\n<s.kolicina><s.cijena><s.iznos>\n}>"
            + "<model.domacaValutaString><model.iznosDomaca>\n<model.racunFooter>\n>>\n";

    /** Commands the device would send, one entry per telegram. */
    private static class Recording implements CommandQueue {
        /**
         * Payloads are kept in send order, which is the order the index arithmetic in the tests
         * relies on.
         */
        final List<int[]> sent = new ArrayList<int[]>();

        /**
         * These assertions run inside print(), so a wrong instruction or an oversized telegram
         * fails the test at the moment it is sent.
         */
        public void send(int serial, OmanInstruction instruction, int[] data) {
            assertEquals(OmanInstruction.ASCII_SCREEN_INSTR, instruction);
            assertTrue("more than 195 values in one telegram", data.length <= 195);
            sent.add(data);
        }

        /**
         * Returning 0 makes the queue always report nothing pending.
         */
        public int commandsPending() {
            return 0;
        }

        public void dispose() {
        }
    }

    private static class Printer extends BeltRacunPrinter {
        final Map<String, Object> params = new HashMap<String, Object>();
        final List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();

        Printer() throws Exception {
            super("reports/BeltRacun60.jasper");
        }

        @Override
        protected InputStream getTextReportInputStream() {
            return new ByteArrayInputStream(TEMPLATE.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public Map<String, Object> getParameters() {
            return params;
        }

        @Override
        protected JRDataSource getDataSource() {
            // Each call wraps a fresh copy of rows, so repeated reads each start from the first
            // item.
            return new JRMapCollectionDataSource(new ArrayList<Map<String, ?>>(rows));
        }

        @Override
        protected RacunDataSource createRacunDataSource() {
            return null;
        }
    }

    /**
     * The keys are the field names the printer reads. Price arrives as a ready string, while
     * quantity and amount are BigDecimal and formatted by the printer.
     */
    private static Map<String, Object> row(String grupa, String naziv, String kolicina, String cijena, String iznos) {
        Map<String, Object> r = new HashMap<String, Object>();
        r.put("Grupa", grupa);
        r.put("Stavka", naziv);
        r.put("Kolicina", new BigDecimal(kolicina));
        r.put("CijenaIliPostotakStr", cijena);
        r.put("StopaPopust", BigDecimal.ZERO);
        r.put("Iznos", new BigDecimal(iznos));
        return r;
    }

    @Test
    public void billIsPrintedAsBeltPrinterTelegrams() throws Exception {
        Printer printer = new Printer();
        printer.setRacun(new Racun());
        Kasa kasa = new Kasa();
        kasa.setDomacaValuta("EUR");
        printer.setKasa(kasa);
        Map<String, Object> p = printer.params;
        p.put("RacunHeader", "Caffe Čaša");
        p.put("Racun", "12/1/1");
        p.put("IsR1", Boolean.TRUE);
        p.put("IsPrikazOsnovice", Boolean.FALSE);
        p.put("IsBrojGostiju", Boolean.FALSE);
        p.put("isIRN", Boolean.FALSE);
        p.put("DatumRacuna", new Date());
        p.put("DatumIspisa", new Date());
        p.put("DomacaValuta", "EUR");
        p.put("TotalIznos", new BigDecimal("7.50"));
        p.put("RacunFooter", "Hvala");
        p.put("ObracunPorezaDataSource", new JRMapCollectionDataSource(new ArrayList<Map<String, ?>>()));
        // There are twelve rows at 0.625 each, which totals 7.50 and matches TotalIznos. Rows 0–5
        // are Pića and rows 6–11 are Jela.
        for (int i = 0; i < 12; i++) {
            printer.rows.add(row(i < 6 ? "Pića" : "Jela", "Stavka broj " + i, "1", "0.625", "0.625"));
        }

        OrdermanDevice device = new OrdermanDevice();
        device.setHardwareOption("bluetoothInterface", "true");
        Recording queue = new Recording();
        device.setCommandQueue(queue);
        printer.setOrderman(device);

        printer.print();

        // link, clear, font, markers; then per chunk header + length + text in one telegram; feed, job
        int chunks = queue.sent.size() - 6;
        // At least two chunks proves the bill was split across telegrams.
        assertTrue(chunks >= 2);
        assertArrayEquals(new int[]{0x1B, 0xAE, 0x00, 0x02, 0x00, 0x00}, queue.sent.get(0));
        assertArrayEquals(new int[]{0x1B, 0xAF, 0x02, 0x00}, queue.sent.get(queue.sent.size() - 1));
        StringBuilder text = new StringBuilder();
        for (int[] t : queue.sent.subList(4, 4 + chunks)) {
            // Each chunk starts with the same three values. The fourth is the payload length, so a
            // 50-value telegram carries 46 text values.
            assertArrayEquals(new int[]{0x1B, 0xAF, 0x03}, Arrays.copyOf(t, 3));
            assertEquals(t.length - 4, t[3]);
            for (int i = 4; i < t.length; i++) {
                // Lines are separated by CR only, which is why the text is split on "\r" below.
                assertTrue("7-bit text only", t[i] < 0x80 && t[i] != '\n');
                text.append((char) t[i]);
            }
        }
        String[] lines = text.toString().split("\r");
        // "Čaša" must arrive as "Casa", with diacritics reduced to ASCII.
        assertEquals("Caffe Casa", lines[0].trim());
        // The bill number and the R1 marker are padded into fixed positions on their own line.
        assertTrue(text.toString().contains("\r        12/1/1      R1\r"));
        // the group heads only its first item
        assertEquals(text.indexOf("[Pica]"), text.lastIndexOf("[Pica]"));
        assertTrue(text.indexOf("[Pica]Stavka broj 0") > 0 && text.indexOf("[Jela]Stavka broj 6") > 0);
        for (String line : lines) {
            assertTrue("wider than the 32-column paper: '" + line + "'", line.length() <= 32);
        }
        assertTrue(text.toString().contains("EUR"));
        // Either decimal separator is accepted here, while the second test requires a comma.
        assertTrue(text.toString().contains("7,50") || text.toString().contains("7.50"));
    }

    /** The amount of every item ends in column 30, whatever the lengths of quantity and price. */
    @Test
    public void itemAmountsEndInTheSameColumn() throws Exception {
        Printer printer = new Printer();
        printer.setRacun(new Racun());
        printer.setKasa(new Kasa());
        Map<String, Object> p = printer.params;
        // All flags are switched off, so only items and totals shape the output.
        for (String kljuc : new String[]{"IsR1", "IsPrikazOsnovice", "IsBrojGostiju", "isIRN"}) {
            p.put(kljuc, Boolean.FALSE);
        }
        p.put("DatumRacuna", new Date());
        p.put("DatumIspisa", new Date());
        p.put("TotalIznos", new BigDecimal("151.50"));
        p.put("ObracunPorezaDataSource", new JRMapCollectionDataSource(new ArrayList<Map<String, ?>>()));
        printer.rows.add(row(null, "Kava", "1", "1,50", "1.50"));
        printer.rows.add(row(null, "Pivo", "12", "12,50", "150.00"));
        OrdermanDevice device = new OrdermanDevice();
        device.setHardwareOption("bluetoothInterface", "true");
        Recording queue = new Recording();
        device.setCommandQueue(queue);
        printer.setOrderman(device);

        printer.print();

        StringBuilder text = new StringBuilder();
        // Skipping the four leading and two trailing telegrams leaves only the chunk payloads.
        for (int[] t : queue.sent.subList(4, queue.sent.size() - 2)) {
            for (int i = 4; i < t.length; i++) {
                text.append((char) t[i]);
            }
        }
        List<String> lines = Arrays.asList(text.toString().split("\r"));
        // The line after an item's name carries its quantity, price and amount.
        String kava = lines.get(lines.indexOf("Kava") + 1), pivo = lines.get(lines.indexOf("Pivo") + 1);
        assertTrue(kava, kava.endsWith("1,50") && pivo.endsWith("150,00"));
        // "1 / 1,50 / 1,50" and "12 / 12,50 / 150,00" differ in width, yet both lines must be
        // padded to exactly 30 columns.
        assertEquals(30, kava.length());
        assertEquals(30, pivo.length());
    }
}
