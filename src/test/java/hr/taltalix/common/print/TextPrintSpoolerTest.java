package hr.taltalix.common.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Text jobs are spooled as files under java.io.tmpdir/.pos, printed in turn by one
 * background thread, and jobs left from an earlier run are printed after a restart. The temp dir
 * is redirected to a fresh directory before the spooler class loads; "ports" are plain files.
 */
public class TextPrintSpoolerTest {

    private static File tmp;
    private static File jobDir;
    private static String tmpdir;

    @BeforeClass
    public static void redirectTempDir() throws Exception {
        tmp = Files.createTempDirectory("spooler").toFile();
        tmpdir = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", tmp.getAbsolutePath());
        Field root = TextPrintSpooler.class.getDeclaredField("JOB_ROOT_DIR");
        root.setAccessible(true);
        jobDir = (File) root.get(null);
        System.setProperty("java.io.tmpdir", tmpdir);
        Assume.assumeTrue("spooler already loaded elsewhere", jobDir.getPath().startsWith(tmp.getPath()));

        // a job a previous run saved but did not print
        jobDir.mkdirs();
        Job left = job(new File(tmp, "left.prn"), "left over\n");
        ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(new File(jobDir, "job7")));
        oos.writeObject(left);
        oos.close();
    }

    @AfterClass
    public static void stop() throws Exception {
        if (jobDir != null && jobDir.getPath().startsWith(tmp.getPath())) {
            TextPrintSpooler.getInstance().shutdown();
            FileUtils.deleteQuietly(tmp);
            // later tests of this JVM print through a new spooler, which makes its job directory again
            Field instance = TextPrintSpooler.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private static Job job(File port, String text) {
        TextPrinterSetup setup = new TextPrinterSetup();
        setup.setPrinterPort(port.getAbsolutePath());
        setup.setPrePrintEscapeCodes(new int[]{0x1B, '@'});
        setup.setPostPrintEscapeCodes(new int[]{0x1D, 'V', 0});
        return new Job("POS", setup, text);
    }

    private static void waitUntil(String what, java.util.concurrent.Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 100 && !c.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(what, c.call());
    }

    private static int jobFiles() {
        String[] names = jobDir.list();
        return names == null ? 0 : names.length;
    }

    private static int spoolerThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("TextPrintSpooler".equals(t.getName()) && t.isAlive()) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void savedAndNewJobsArePrintedAndTheirFilesRemoved() throws Exception {
        final File newPort = new File(tmp, "new.prn");
        TextPrintSpooler.getInstance().addJob(job(newPort, "Racun 1/1/1\n"));

        final File leftPort = new File(tmp, "left.prn");
        waitUntil("both printed", () -> leftPort.isFile() && newPort.isFile() && jobFiles() == 0);
        assertEquals("\u001b@left over\n\u001dV\u0000",
                FileUtils.readFileToString(leftPort, StandardCharsets.ISO_8859_1));
        assertEquals("\u001b@Racun 1/1/1\n\u001dV\u0000",
                FileUtils.readFileToString(newPort, StandardCharsets.ISO_8859_1));
    }

    /**
     * A printer that can't be opened keeps its job for a retry, with still one print thread,
     * and prints it once it is there; a missing USB printer's job is dropped.
     */
    @Test
    public void unreachablePrinterKeepsJobForRetryOnOneThread() throws Exception {
        File offline = new File(tmp, "offline");
        final File port = new File(offline, "lp0");
        TextPrintSpooler.getInstance().addJob(job(port, "later\n"));
        Thread.sleep(2600);
        assertEquals(1, jobFiles());
        assertEquals(1, spoolerThreads());

        offline.mkdirs();
        waitUntil("printed after the printer came back", () -> port.isFile() && jobFiles() == 0);

        TextPrintSpooler.getInstance().addJob(job(new File(new File(tmp, "gone"), "USB0"), "lost\n"));
        waitUntil("USB job dropped", () -> jobFiles() == 0);
        assertFalse(new File(tmp, "gone").exists());
        assertEquals(1, spoolerThreads());
    }

    /**
     * A job file that cannot be read (here a truncated one) stays, and the jobs after it still
     * print.
     */
    @Test
    public void unreadableJobFileDoesNotHoldUpTheOthers() throws Exception {
        jobDir.mkdirs();
        File broken = new File(jobDir, "job1");
        FileUtils.writeByteArrayToFile(broken, new byte[]{(byte) 0xAC, (byte) 0xED, 0, 5});
        try {
            final File port = new File(tmp, "after-broken.prn");
            TextPrintSpooler.getInstance().addJob(job(port, "Racun 2/1/1\n"));
            waitUntil("job after the unreadable one printed", () -> port.isFile());
            assertEquals("\u001b@Racun 2/1/1\n\u001dV\u0000",
                    FileUtils.readFileToString(port, StandardCharsets.ISO_8859_1));
            assertTrue(broken.isFile());
        } finally {
            FileUtils.deleteQuietly(broken);
        }
        waitUntil("queue empty", () -> jobFiles() == 0);
        assertEquals(1, spoolerThreads());
    }

    /**
     * A file named like a job that holds some other object (here a date) is not read as one: it
     * stays, and the jobs after it still print.
     */
    @Test
    public void fileOfAnotherObjectIsNotReadAsAJob() throws Exception {
        jobDir.mkdirs();
        File other = new File(jobDir, "job1");
        ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(other));
        oos.writeObject(new java.util.Date(0));
        oos.close();
        try {
            final File port = new File(tmp, "after-other.prn");
            TextPrintSpooler.getInstance().addJob(job(port, "Racun 3/1/1\n"));
            waitUntil("job after the other object printed", () -> port.isFile());
            assertTrue(other.isFile());
        } finally {
            FileUtils.deleteQuietly(other);
        }
        waitUntil("queue empty", () -> jobFiles() == 0);
        assertEquals(1, spoolerThreads());
    }

    /**
     * A fiscal QR code of 33 bytes: the store command's length byte is 36, '$', and goes out as
     * that byte.
     */
    @Test
    public void qrCodeCommandBytesPrintAsTheyAre() throws Exception {
        String url = "https://porezna.gov.hr/rn?izn=100";
        TextPrinterSetup setup = new TextPrinterSetup();
        setup.setCodesForFiskalQRCode(new int[]{0x1B, 'a', 1});
        setup.setCodesForStoringFiskalQRCode(new int[]{0x1D, '(', 'k', url.length() + 3, 0, '1', 'P', '0'});
        setup.setCodesForPrintingQRCode(new int[]{0x1D, '(', 'k', 3, 0, '1', 'Q', '0'});
        setup.setCodesForLeftJustification(new int[]{0x1B, 'a', 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TextPrintSpooler.fillPagableOutputStream(new Job("POS", setup, "<fqr>" + url + "</fqr>\n"), new DataOutputStream(out));

        String expected = "\u001ba\u0001\u001d(k$\u00001P0" + url + "\u001d(k\u0003\u00001Q0\u001ba\u0000\n";
        assertArrayEquals(expected.getBytes(StandardCharsets.ISO_8859_1), out.toByteArray());
    }

    /** A paged job that fills its last page exactly ends there, without a blank numbered page. */
    @Test
    public void pagedJobFillingItsPageGetsNoBlankPage() throws Exception {
        TextPrinterSetup setup = new TextPrinterSetup();
        setup.setPageLineCount(5);
        setup.setNewPageCodes(new int[]{0x0C});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TextPrintSpooler.fillPagableOutputStream(new Job("POS", setup, "L1\nL2\nL3\nL4\n"), new DataOutputStream(out));

        assertArrayEquals("L1\nL2\nL3\nL4\n   1\n\f".getBytes(StandardCharsets.ISO_8859_1), out.toByteArray());
    }

    /**
     * A paged job: each page ends with its number and the new-page codes, the last one is filled
     * with blank lines; bold tags become the bold codes, and code bytes above 0x7F go out as
     * single bytes.
     */
    @Test
    public void pagedJobIsNumberedAndKeepsCodeBytes() throws Exception {
        TextPrinterSetup setup = new TextPrinterSetup();
        setup.setPageLineCount(5);
        setup.setNewPageCodes(new int[]{0x0C});
        setup.setNormalFontEscapeCodes(new int[]{0x1B, '!', 0x88});
        setup.setBoldFontEscapeCodes(new int[]{0x1B, 'E'});
        setup.setBoldSupported(true);
        StringBuilder text = new StringBuilder("<b>L1</b>\n");
        for (int i = 2; i <= 10; i++) {
            text.append('L').append(i).append('\n');
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TextPrintSpooler.fillPagableOutputStream(new Job("POS", setup, text.toString()), new DataOutputStream(out));

        String expected = "\u001b!\u0088\u001bEL1\u001b!\u0088\nL2\nL3\nL4\n   1\n\f"
                + "L5\nL6\nL7\nL8\n   2\n\f"
                + "L9\nL10\n\u001b!\u0088\n\n\n  3\n";
        assertArrayEquals(expected.getBytes(StandardCharsets.ISO_8859_1), out.toByteArray());
    }
}
