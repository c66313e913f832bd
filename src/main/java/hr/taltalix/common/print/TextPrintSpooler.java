/*
 * Spools print jobs to disk as serialized files named "job" plus a number in a ".pos" folder under
 * the JVM temp directory, and prints them on one background thread. addJob writes each job under
 * the index one above the highest on disk, then counts down the shared latch to wake the worker.
 * The worker waits on a fresh latch while no job files exist. Otherwise it takes the file after
 * the one it last handled, wrapping to the lowest, reads it through a class-restricted object
 * stream and writes its report to the stream TextPrinter opens. Printed files are deleted;
 * shutdown clears the running flag and releases the latch.
 */
package hr.taltalix.common.print;

import hr.taltalix.common.print.util.CodePage;
import hr.taltalix.common.utilities.UtilitiesText;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class TextPrintSpooler implements PrintSpooler
{

    private static final Log LOG = LogFactory.getLog(TextPrintSpooler.class);

    /**
     * Whole-name match only, because callers use matches(): "job12" passes with group 1 = "12",
     * while "job12.tmp" or "Job12" do not.
     */
    private static final Pattern FILE_PATTERN = Pattern.compile("job([0-9]+)");

    /**
     * Files left from an earlier run are still here at startup, and the worker prints them before
     * it first waits.
     */
    private static final File JOB_ROOT_DIR = new File(
            System.getProperty("java.io.tmpdir"),
            ".pos/");



    /**
     * Limits every listing (index lookup, pending check, killAll) to names FILE_PATTERN matches,
     * so other files in the folder are ignored.
     */
    private static final FileFilter FILE_FILTER = new FileFilter()
    {

        @Override
        public boolean accept(File pathname)
        {
            String name = pathname.getName();
            Matcher matcher = FILE_PATTERN.matcher(name);

            return matcher.matches();
        }
    };

    /**
     * Numeric order on the parsed index, so job10 sorts after job9, where plain name order would
     * put it before.
     */
    private static final Comparator<File> JOB_FILE_COMPARATOR
            = new Comparator<File>()
            {

                @Override
                public int compare(File o1, File o2)
                {
                    return getJobIndex(o1.getName()) - getJobIndex(o2.getName());
                }
            };

    /**
     * Recreated by the worker before each empty-folder check and counted down by addJob and
     * shutdown on other threads; volatile so each side sees the current instance.
     */
    private volatile CountDownLatch jobLatch;

    /**
     * Set by start before the thread exists and cleared by shutdown; the worker reads it on each
     * loop pass and after every wait.
     */
    private volatile boolean running;

    /**
     * Callers pass only names FILE_FILTER accepted or paths built from such files; matches() must
     * run before group(1). Example: "job42" gives 42, while a digit run too large for int makes
     * parseInt throw NumberFormatException.
     */
    private static int getJobIndex(String jobFilename)
    {
        Matcher m = FILE_PATTERN.matcher(jobFilename);

        m.matches();

        return Integer.parseInt(m.group(1));
    }

    private static int getJobIndex(File file)
    {
        return getJobIndex(file.getName());
    }

    /**
     * resolveClass admits only Job and its subclasses, int[] and String. Any other class in the
     * file raises InvalidClassException, an IOException, so loadNextJob treats it like any
     * unreadable file.
     */
    private static ObjectInputStream openJobStream(File file) throws IOException
    {
        return new ObjectInputStream(new FileInputStream(file))
        {

            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
                Class<?> c = super.resolveClass(desc);

                if (Job.class.isAssignableFrom(c) || c == int[].class || c == String.class) {
                    return c;
                }

                throw new InvalidClassException(desc.getName(), "Unexpected class in print job");
            }
        };
    }

    /**
     * The first call runs the constructor, which creates the job folder and starts the worker
     * thread; later calls return that same object.
     */
    public static TextPrintSpooler getInstance()
    {
        if (instance == null) {
            instance = new TextPrintSpooler();
        }

        return instance;
    }
    private static TextPrintSpooler instance;

    /**
     * If forceMkdir fails, the constructor throws and neither the instance nor the thread exists.
     * The latch is made before start because addJob and shutdown may count it down before the
     * worker replaces it.
     */
    private TextPrintSpooler()
    {
        try {
            FileUtils.forceMkdir(JOB_ROOT_DIR);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        jobLatch = new CountDownLatch(1);

        start();
    }

    /**
     * The file is fully written and closed before the countdown, so the worker it wakes finds a
     * finished file; a serialize failure throws before any countdown.
     */
    public void addJob(Job j)
    {
        serialize(j);

        jobLatch.countDown();
    }

    /**
     * The path is stored on the job before writing so the serialized copy carries it. Open or
     * write failures reach the caller as RuntimeException; so does a failed close, which also
     * deletes the incomplete file.
     */
    private void serialize(Job j)
    {
        ObjectOutputStream oos = null;

        try {
            String filename = generateNewName();

            j.setJobFilename(filename);

            oos = new ObjectOutputStream(
                            new FileOutputStream(filename));

            oos.writeObject(j);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // oos stays null when naming or opening the file failed, leaving nothing to close.
            if (null != oos) {
                try {
                    oos.close();
                } catch (IOException e) {
                    LOG.fatal("Can't close file: " + j.getJobFilename());
                    new File(j.getJobFilename()).delete();
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Indices go one above the current maximum and gaps are not reused: with job3 and job7 on disk
     * the new file is job8; an empty folder gives job1.
     */
    private String generateNewName()
    {
        int next = getMaxPrintJobIndex() + 1;

        return generateName(next);
    }

    /**
     * Absolute path, the same form loadNextJob stores, so deleteJob and kill target the same file.
     */
    private String generateName(int jobIndex)
    {
        return new File(JOB_ROOT_DIR, "job" + jobIndex).
                    getAbsolutePath();
    }

    /**
     * Returns 0 for an empty folder, so numbering starts at 1; substring(3) strips the "job"
     * prefix the filter guarantees.
     */
    private int getMaxPrintJobIndex()
    {
        List<File> fileList = Arrays.asList(getJobFiles());

        if (fileList.isEmpty()) {
            return 0;
        }

        File f = Collections.max(fileList, JOB_FILE_COMPARATOR);

        return Integer.parseInt(f.getName().substring(3));
    }

    private File[] getJobFiles()
    {
        return JOB_ROOT_DIR.listFiles(FILE_FILTER);
    }

    private File getFirstPrintJob()
    {
        List<File> fileList = Arrays.asList(getJobFiles());

        if (fileList.isEmpty()) {
            return null;
        }

        return Collections.min(fileList, JOB_FILE_COMPARATOR);
    }

    /**
     * Round robin: returns the smallest index above the previous job's, or the lowest when there
     * is no previous job, fewer than two files, or the previous index is the highest. Example with
     * job2, job5 and job9: previous job5 gives job9, previous job9 gives job2. A failed job stays
     * on disk, so the others are tried before it again.
     */
    private File getNextPrintJob(Job previous)
    {
        if (null == previous) {
            return getFirstPrintJob();
        }

        List<File> fileList = Arrays.asList(getJobFiles());

        // A single file is returned even when it is the previous job, so a lone failing job is
        // retried after the pause in printNextJob.
        if (fileList.size() < 2) { // fewer than two jobs
            return getFirstPrintJob();
        }

        if (getJobIndex(new File(previous.getJobFilename())) >=
                getMaxPrintJobIndex()) {
            return getFirstPrintJob();
        }

        // Arrays.asList gives a fixed-size list that rejects remove, so removals go to a
        // LinkedList copy while the loop walks the original.
        List<File> newFileList = new LinkedList<File>(fileList);

        // Keep only jobs that come after the previous one
        for (File file : fileList) {
            if (getJobIndex(file) <= getJobIndex(new File(
                    previous.getJobFilename()))) {
                newFileList.remove(file);
            }
        }

        // Not empty here: the check above found an index larger than the previous one.
        return Collections.min(newFileList, JOB_FILE_COMPARATOR);
    }

    private void start()
    {
        running = true;

        Thread t = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                LOG.debug("Starting print queue");

                // Carries the last handled job between passes so getNextPrintJob can move past it.
                Job j = null;

                while (running) {
                    waitIfNoJobs();

                    // Checked again because shutdown releases the wait; without it one more job
                    // would print after shutdown.
                    if (running) {
                        j = printNextJob(j);
                    }
                }
            }

            // Returns once job files exist or running is false. The new latch is installed before
            // the file check, so an addJob countdown arriving after the check releases await
            // instead of being lost; an interrupt just loops back to the checks.
            private void waitIfNoJobs()
            {
                while (true) {
                    jobLatch = new CountDownLatch(1);

                    if (jobsPending()) {
                        break;
                    }

                    if (!running) {
                        break;
                    }

                    try {
                        LOG.debug("No jobs, waiting...");

                        jobLatch.await();
                    } catch (InterruptedException e) {
                        LOG.debug("Interrupted!");
                    }
                }
            }

            private boolean jobsPending()
            {
                return getJobFiles().length > 0;
            }

            // Returns the job to treat as previous next time. If the file vanished after the
            // pending check, next is null, nothing prints and null restarts the scan at the lowest
            // index. On a print failure the loaded job, holding its path, is returned and its file
            // kept unless printTextReport removed it.
            private Job printNextJob(Job previous)
            {
                Job j = null;
                File next = getNextPrintJob(previous);

                try {
                    j = loadNextJob(next);

                    LOG.debug("Next job: " + j);

                    if (j != null) {
                        printTextReport(j);
                        deleteJob(j);
                    }
                } catch (IOException e) {
                    LOG.warn("Print failed: " + j, e);

                    if (j == null) {
                        // An unreadable file counts as the previous job, so the others get their
                        // turn before it is read again.
                        j = new Job();
                        j.setJobFilename(next.getAbsolutePath());
                    }

                    // Wait a while if it failed
                    waitAbit();
                }

                return j;
            }

            // Waits up to one second on the Runnable's own monitor; nothing in this class notifies
            // it, so it acts as a pause that an interrupt ends early.
            private void waitAbit()
            {
                synchronized (this) {
                    try {
                        this.wait(1000L);
                    } catch (InterruptedException e) {
                    }
                }
            }

            private void deleteJob(Job j)
            {
                File f = new File(j.getJobFilename());
                kill(f);
            }

            // The path is reset to the file actually read, so deletion and the round robin use it.
            // A ClassNotFoundException becomes a RuntimeException, which printNextJob does not
            // catch, so it leaves the worker's run method.
            private Job loadNextJob(File printJob) throws IOException
            {
                if (printJob == null) {
                    // No jobs, return immediately
                    return null;
                }

                ObjectInputStream is = null;

                Job job;

                try {
                    is = openJobStream(printJob);

                    job = (Job) is.readObject();

                    job.setJobFilename(printJob.getAbsolutePath());
                } catch (IOException e) {
                    // An unreadable file is not deleted; the caller passes over it and pauses.
                    LOG.error("Loading nonexistent job: " +
                            printJob.getAbsolutePath(), e);
                    throw e;
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                } finally {
                    // Close the stream QUIETLY!
                    IOUtils.closeQuietly(is);
                }

                return job;
            }
        });

        t.setName("TextPrintSpooler");

        t.start();
    }

    /**
     * close runs inside the try so a failure while closing surfaces as IOException; closeQuietly
     * covers paths that threw earlier. A FileNotFoundException whose message contains "USB"
     * deletes the job file before rethrowing, so that job is not retried; other failures keep it.
     */
    private void printTextReport(Job j) throws IOException
    {
        DataOutputStream printer = null;

        try {
            final TextPrinter textPrinter = TextPrinter.getInstance();

            printer = textPrinter.create(j.getPort());

            fillPagableOutputStream(j, printer);

            printer.close();
        } catch (FileNotFoundException e) {

            if (e.getMessage().contains("USB")) {
                kill(j.getJobFilename());
            }
            throw e;
        } finally {
            IOUtils.closeQuietly(printer);
        }
    }

    /**
     * With bold support "<b>" becomes the boldFont characters and "</b>" the normalFont ones;
     * without it both tags are removed. quoteReplacement keeps any '$' or '\' among the codes from
     * being read as group references.
     */
    private static String fixBolds(
            String report, boolean boldSupport,
            int[] normalFont, int[] boldFont)
    {
        if (boldSupport) {
            report = report.replaceAll("<b>", Matcher.quoteReplacement(getString(boldFont)));
            report = report.replaceAll("</b>", Matcher.quoteReplacement(getString(normalFont)));
        } else {
            report = report.replaceAll("<b>", "");
            report = report.replaceAll("</b>", "");
        }

        return report;
    }

    /**
     * "<qr>" becomes codesForQRCode then codesForStoringQRCode, "</qr>" becomes the printing codes
     * then the justification codes; the text between the tags stays between them, for every
     * occurrence.
     */
    private static String injectQRCode(String report,
            int[] codesForStoringQRCode,
            int[] codesForQRCode, int[] codesForPrintingQR,
            int[] leftJustificationCodes)
    {
        report = report.replaceAll("<qr>", Matcher.quoteReplacement(
                getString(codesForQRCode) + getString(codesForStoringQRCode)));

        report = report.replaceAll("</qr>", Matcher.quoteReplacement(
                getString(codesForPrintingQR) +
                        getString(leftJustificationCodes)));

        return report;
    }
    
    /**
     * Same layout as injectQRCode for "<fqr>" tags; the caller passes this tag's own arrays but
     * the shared printing and justification arrays.
     */
    private static String injectFiskalQRCode(String report,
            int[] codesForStoringQRCode,
            int[] codesForQRCode, int[] codesForPrintingQR,
            int[] leftJustificationCodes)
    {
        report = report.replaceAll("<fqr>", Matcher.quoteReplacement(
                getString(codesForQRCode) + getString(codesForStoringQRCode)));

        report = report.replaceAll("</fqr>", Matcher.quoteReplacement(
                getString(codesForPrintingQR) +
                        getString(leftJustificationCodes)));

        return report;
    }

    /**
     * Like injectQRCode for "<gatqr>" tags, except the closing tag gets only the printing codes.
     */
    private static String injectGantnerQRCode(String report,
            int[] codesForStoringQRCode,
            int[] codesForQRCode, int[] codesForPrintingQR)
    {
        report = report.replaceAll("<gatqr>", Matcher.quoteReplacement(
                getString(codesForQRCode) + getString(codesForStoringQRCode)));

        report = report.replaceAll("</gatqr>", Matcher.quoteReplacement(getString(codesForPrintingQR)));

        return report;
    }

    /**
     * Each code is cast to a char, keeping its low 16 bits; escape later writes only the low 8
     * bits, so codes 0 to 255 come out unchanged while 300 becomes 44.
     */
    private static String getString(int[] ints)
    {
        StringBuilder stringBuilder = new StringBuilder();
        for (int anInt : ints) {
			stringBuilder.append((char) anInt);
		}

        return stringBuilder.toString();
    }

    private static int[] getInts(String text)
    {
        int[] ints = new int[text.length()];

        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
			ints[i] = chars[i];
		}

        return ints;
    }

    /**
     * DataOutputStream.write(int) writes the low 8 bits of each value as one byte.
     */
    private static void escape(DataOutputStream out, int[] ints)
            throws IOException
    {
        for (int anInt : ints) {
            out.write(anInt);
        }
    }

    /**
     * running is cleared before the countdown so the woken worker sees false and leaves its loop;
     * a job already printing finishes first.
     */
    public void shutdown()
    {
        running = false;

        jobLatch.countDown();
    }

    public void kill(String f)
    {
        kill(new File(f));
    }

    /**
     * A missing file is only logged; forceDelete would also remove a directory with its contents,
     * and a delete failure is rethrown as RuntimeException.
     */
    public void kill(File f)
    {
        try {
            if (f.exists()) {
                FileUtils.forceDelete(f);
                LOG.debug("File deleted: " + f.getAbsolutePath());
            } else {
                LOG.debug("File Does not exist NOT deleted: " + f.getAbsolutePath());
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The first delete failure stops the loop with a RuntimeException, leaving later files.
     */
    public void killAll()
    {
        List<File> fileList = Arrays.asList(getJobFiles());
                
        for (File f : fileList) {
            kill(f);
        }
    }

    /**
     * Unpaged jobs go straight to out. Otherwise the output is rendered in memory and copied line
     * by line, adding a page-number line and the new-page codes whenever lc reaches 1. Example
     * with line count 5 and codes holding one newline: page 1 gets four lines then "   1", later
     * pages three, since lc restarts at 5 - 1 = 4.
     */
    public static DataOutputStream 
            fillPagableOutputStream(Job j, DataOutputStream out)
            throws IOException
    {
        if (! pagableReport(j)) {
            return fillOutputStream(j, out);
        }

        // Render the report into memory first, then split it into pages
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream baos = new DataOutputStream(bytes);

        fillOutputStream(j, baos);

        // ISO-8859-1 maps each byte to the char of equal value, so escape codes survive and
        // write() turns them back into the same bytes.
        String textReport = bytes.toString("ISO-8859-1");
        baos.close();

        int[] newPageCodes = j.getNewPageCodes();

        int lineCount = j.getPageLineCount();

        // split drops trailing empty strings, so blank lines at the very end are lost; every kept
        // line, the last included, gets a newline.
        String[] lines = textReport.split("\\n");

        int page = 1, lc = lineCount;

        for (String line : lines) {
            write(out, line);
            
            write(out, "\n");

            if (--lc == 1) {
                write(out, "   " + page + "\n");
                write(out, newPageCodes);

                ++page;
                lc = lineCount - countLines(newPageCodes);
            }
        }

        // A partly filled last page is padded and numbered only in multi-page reports. Continuing
        // the example, a final page holding one line leaves lc at 3, so three blank lines precede
        // "  2".
        if (page > 1 && lc > 1 && lc < lineCount - countLines(newPageCodes)) {
            while (lc > 0) {
                --lc;
                write(out, "\n");
            }

            write(out, "  " + page + "\n");
        }

        return out;
    }

    /**
     * Example: codes containing two newline values count 2 lines toward the next page.
     */
    private static int countLines(int[] newPageCodes)
    {
        int lines = 0;

        for (int newPageCode : newPageCodes) {
            if (newPageCode == '\n') {
                ++lines;
            }
        }

        return lines;
    }

    private static void write(DataOutputStream out, int[] newPageCodes)
            throws IOException
    {
        for (int b : newPageCodes) {
            out.write(b);
        }
    }

    /**
     * One byte per char; a char above 255 becomes '?'.
     */
    private static void write(DataOutputStream out, String s)
            throws IOException
    {
        out.write(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * Byte order: pre-print codes, optional code-page command, normal-font codes, the report with
     * tags replaced, normal-font codes again, post-print codes. QR tags are replaced before bold
     * ones, so "<b>" inside a QR block is still handled, and output ends in normal-font codes even
     * if a "</b>" is missing.
     */
    private static DataOutputStream fillOutputStream(Job j,
            DataOutputStream out)
            throws IOException
    {
        out.flush();

        for (int beforeKey : j.getPrePrintCodes())
        {
            out.write(beforeKey);
        }

        // Only the exact lowercase "cp1252" sends the command; a null code page just skips it.
        if ("cp1252".equals(j.getCodePage()))
        {
            out.write(CodePage.CP_1252.getCommand());
        }

        String report = UtilitiesText.setCodePage(j.getTextReport(), j.getCodePage());

        int[] normalFontCodes = j.getNormalFontCodes();

        if (report.contains("<qr>"))
        {
            report = injectQRCode(
                    report,
                    j.getCodesForStoringQRCode(),
                    j.getCodesForQRCode(),
                    j.getCodesForPrintingQRCode(),
                    j.getLeftJustificationCodes());
        }

        if (report.contains("<fqr>"))
        {
            report = injectFiskalQRCode(
                    report,
                    j.getCodesForStoringFiskalQRCode(),
                    j.getCodesForFiskalQRCode(),
                    j.getCodesForPrintingQRCode(),
                    j.getLeftJustificationCodes());
        }

        if (report.contains("<gatqr>"))
        {
            report = injectGantnerQRCode(
                    report,
                    j.getCodesForStoringGantnerQRCode(),
                    j.getCodesForGantnerQRCode(),
                    j.getCodesForPrintingQRCode());
        }

        report = fixBolds(report, j.isBoldSupport(),
                normalFontCodes, j.getBoldFontCodes());

        escape(out, normalFontCodes);
        // Each char is written as its low 8 bits, so a char above 255 after setCodePage does not
        // come out as itself.
        escape(out, getInts(report));
        escape(out, normalFontCodes);

        out.flush();

        for (int afterKey : j.getPostPrintCodes())
        {
            out.write(afterKey);
        }

        return out;
    }

    /**
     * Paging needs a positive line count and at least one new-page code; otherwise the report is
     * written in one block without page numbers.
     */
    private static boolean pagableReport(Job job)
    {
        int lineCount = job.getPageLineCount();
        int[] newPageCodes = job.getNewPageCodes();

        return lineCount > 0 && newPageCodes.length > 0;
    }

    /**
     * Takes no action on the job and always returns false.
     */
    @Override
    public boolean print(PrintJob printJob)
    {
        return false;
    }
    
    public static void main(String[] args) throws IOException{
    	FileUtils.forceMkdir(new File("/tmp/forced/dir"));
    }

}
