/*
 * Queues text print jobs as serialized files in a .pos folder under the system temp directory and
 * prints them one by one on a background thread. addJob writes each job to a file numbered one
 * above the highest present and counts down the latch the worker waits on. The worker takes the
 * file after the previous job's index, wrapping to the lowest. It reads that file through a stream
 * limited to Job, int[] and String, renders it to a TextPrinter writer and then deletes the file.
 * Rendering swaps qr, fqr and b tags for escape codes and, when paging is set, adds page numbers
 * and new-page codes.
 */
package hr.taltalix.common.print;

import hr.taltalix.common.utilities.UtilitiesText;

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
import java.io.StringWriter;
import java.io.Writer;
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

public final class TextPrintSpooler implements PrintSpooler {

	private static final Log LOG = LogFactory.getLog(TextPrintSpooler.class);
	/**
	 * Job files are named job followed by decimal digits; the captured digits are the queue index.
	 */
	private static final Pattern FILE_PATTERN = Pattern.compile("job([0-9]+)");
	private static final File JOB_ROOT_DIR = new File(System.getProperty("java.io.tmpdir"), ".pos/");
	private static final FileFilter FILE_FILTER = new FileFilter() {
		public boolean accept(File pathname) {
			String name = pathname.getName();
			Matcher matcher = FILE_PATTERN.matcher(name);
			return matcher.matches();
		}
	};
	/**
	 * Orders by numeric index, so job10 comes after job9, unlike a plain name sort.
	 */
	private static final Comparator<File> JOB_FILE_COMPARATOR = new Comparator<File>() {
		public int compare(File o1, File o2) {
			return getJobIndex(o1.getName()) - getJobIndex(o2.getName());
		}
	};
	private static TextPrintSpooler instance;
	private volatile CountDownLatch jobLatch;
	private volatile boolean running;

	private static int getJobIndex(String jobFilename) {
		Matcher m = FILE_PATTERN.matcher(jobFilename);
		// matching must run before the group can be read
		m.matches();
		return Integer.parseInt(m.group(1));
	}
	
	private static int getJobIndex(File file) {
		return getJobIndex(file.getName());
	}

	/**
	 * Any class other than Job or a subclass, int[] or String fails with InvalidClassException,
	 * which as an IOException makes the worker treat the file as unreadable.
	 */
	private static ObjectInputStream openJobStream(File file) throws IOException {
		return new ObjectInputStream(new FileInputStream(file)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				Class<?> c = super.resolveClass(desc);
				if (Job.class.isAssignableFrom(c) || c == int[].class || c == String.class) {
					return c;
				}
				throw new InvalidClassException(desc.getName(), "Unexpected class in print job");
			}
		};
	}

	/**
	 * Created lazily on the first call; creating it makes the job folder and starts the worker
	 * thread.
	 */
	public static TextPrintSpooler getInstance() {
		if (instance == null) {
			instance = new TextPrintSpooler();
		}
		return instance;
	}

	private TextPrintSpooler() {
		try {
			FileUtils.forceMkdir(JOB_ROOT_DIR);
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
		jobLatch = new CountDownLatch(1);
		start();
	}

	public void addJob(Job j) {
		// Writing finishes before the countdown; if serialization throws, the latch is not counted
		// down.
		serialize(j);
		jobLatch.countDown();
	}

	private void serialize(Job j) {
		ObjectOutputStream oos = null;
		try {
			String filename = generateNewName();
			j.setJobFilename(filename);
			oos = new ObjectOutputStream(new FileOutputStream(filename));
			oos.writeObject(j);
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
		finally {
			if (null != oos) {
				try { oos.close(); }
				catch (IOException e) {
					LOG.fatal("Can't close file: " + j.getJobFilename());
					new File(j.getJobFilename()).delete();
					throw new RuntimeException(e);
				}
			}
		}
	}

	private String generateNewName() {
		// An empty folder gives index 0, so the first job is job1; indices keep rising while any
		// job file remains.
		int next = getMaxPrintJobIndex() + 1;
		return generateName(next);
	}

	private String generateName(int jobIndex) {
		return new File(JOB_ROOT_DIR, "job" + jobIndex).getAbsolutePath();
	}

	private int getMaxPrintJobIndex() {
		List<File> fileList = Arrays.asList(getJobFiles());
		if (fileList.isEmpty()) {
			return 0;
		}
		File f = Collections.max(fileList, JOB_FILE_COMPARATOR);
		return Integer.parseInt(f.getName().substring(3));
	}

	private File[] getJobFiles() {
		return JOB_ROOT_DIR.listFiles(FILE_FILTER);
	}

	private File getFirstPrintJob() {
		List<File> fileList = Arrays.asList(getJobFiles());
		if (fileList.isEmpty()) {
			return null;
		}
		return Collections.min(fileList, JOB_FILE_COMPARATOR);
	}
	/**
	 * Gives round-robin order: the lowest index above the previous job's, or the lowest overall
	 * when there is no previous job, fewer than two files, or the previous index is at or above
	 * the maximum. Example: files job2, job5, job7 and previous job5 give job7; previous job7
	 * gives job2.
	 */
	private File getNextPrintJob(Job previous) {
		if (null == previous) {
			return getFirstPrintJob();
		}

		List<File> fileList = Arrays.asList(getJobFiles());

		if (fileList.size() < 2) {
			return getFirstPrintJob();
		}

		if (getJobIndex(new File(previous.getJobFilename())) >= getMaxPrintJobIndex()) {
			return getFirstPrintJob();
		}


		List<File> newFileList = new LinkedList<File>(fileList);
		for (File file : fileList) {
			if (getJobIndex(file) <= getJobIndex(new File(previous.getJobFilename()))) {
				newFileList.remove(file);
			}
		}

		return Collections.min(newFileList, JOB_FILE_COMPARATOR);
	}

	private void start() {
		running = true;
		Thread t = new Thread(new Runnable() {
			public void run() {

				LOG.debug("Starting print queue");

				Job j = null;
				// Each pass waits until some job file exists, then prints one; the last job
				// handled is carried into the next pass to choose what follows it.
				while (running) {
					waitIfNoJobs();
					if (running) {
						// running is checked again because shutdown wakes the wait without any job
						// being present.
						j = printNextJob(j);
					}
				}
			}

			private void waitIfNoJobs() {
				// A fresh latch is made before each check, so addJob and shutdown after the check
				// release the wait that follows it.
				jobLatch = new CountDownLatch(1);
				// Files left from earlier runs count as pending, so they are printed without any
				// addJob call; an interrupt is logged and the wait repeats.
				while (!jobsPending() && running) {
					try {
						LOG.debug("No jobs, waiting...");
						jobLatch.await();
						jobLatch = new CountDownLatch(1);
					} catch (InterruptedException e) {
						LOG.debug("Interrupted!");
					}
				}
			}

			private boolean jobsPending() {
				return getJobFiles().length > 0;
			}

			private Job printNextJob(Job previous) {
				Job j = null;
				// A null file, possible if the folder empties between the check and this call,
				// loads as null and makes the next pass start from the lowest index.
				File next = getNextPrintJob(previous);
				try {
					j = loadNextJob(next);
					LOG.debug("Next job: " + j);
					if (j != null) {
						printTextReport(j);
						// The file is deleted only after printing and closing succeed; a failure
						// leaves it queued.
						deleteJob(j);
					}
				}
				catch (IOException e) {
					LOG.warn("Print failed: " + j, e);
					if (j == null) {
						// An unreadable file counts as the previous job, so the others get their
						// turn before it is read again.
						j = new Job();
						j.setJobFilename(next.getAbsolutePath());
					}
					// The one-second pause keeps a failing printer or file from being retried in a
					// tight loop.
					waitAbit();
				}
				return j;
			}

			private void waitAbit() {
				synchronized (this) {
					try {
						wait(1000);
					} catch (InterruptedException e) {
					}
				}
			}

			private void deleteJob(Job j) {
				File f = new File(j.getJobFilename());
				kill(f);
			}

			private Job loadNextJob(File printJob) throws IOException {
				if (printJob == null) {
					return null;
				}
				ObjectInputStream is = null;
				Job j;
				try {
					is = openJobStream(printJob);
					j = (Job) is.readObject();
					j.setJobFilename(printJob.getAbsolutePath());
				} catch (IOException e) {
					// An unreadable file is not deleted; the caller passes over it and pauses.
					LOG.error("Loading nonexistent job: " + printJob.getAbsolutePath(), e);
					throw e;
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				} finally {
					IOUtils.closeQuietly(is);
				}
				return j;
			}

		});
		t.setName("TextPrintSpooler");
		t.start();
	}

	private void printTextReport(Job j) throws IOException {
		Writer printer = null;
		try {
			printer = TextPrinter.create(j);
			fillPagableOutputStream(j, printer);
			printer.close();
		} catch (FileNotFoundException e) {
			// When the message mentions USB, the job file is deleted.
			if (e.getMessage().contains("USB")) {
				kill(j.getJobFilename() );
			}
			throw e;
		} finally {
			IOUtils.closeQuietly(printer);
		}
	}

	/**
	 * With bold support, b tags become the bold codes and closing tags the normal codes; otherwise
	 * both tags are removed.
	 */
	private static String fixBolds(final String report, boolean boldSupport, final int[] normalFont, final int[] boldFont) {
		String ret = report;

		if (boldSupport) {
			ret = ret.replaceAll("<b>", Matcher.quoteReplacement(getString(boldFont)));
			ret = ret.replaceAll("</b>", Matcher.quoteReplacement(getString(normalFont)));
		} else {
			ret = ret.replaceAll("<b>", "");
			ret = ret.replaceAll("</b>", "");
		}

		return ret;
	}

	/**
	 * The opening tag becomes the QR codes followed by the storing codes, the closing tag the
	 * printing codes followed by left-justification codes; quoteReplacement keeps any $ or
	 * backslash in them literal.
	 */
	private static String injectQRCode(String report, int[] codesForStoringQRCode, int[] codesForQRCode, int[] codesForPrintingQR, int[] leftJustificationCodes) {
		String ret;
		ret = report.replaceAll("<qr>", Matcher.quoteReplacement(getString(codesForQRCode) + getString(codesForStoringQRCode)));
		ret = ret.replaceAll("</qr>", Matcher.quoteReplacement(getString(codesForPrintingQR) + getString(leftJustificationCodes)));

		return ret;
	}

	private static String injectFiskalQRCode(String report, int[] codesForStoringQRCode, int[] codesForQRCode, int[] codesForPrintingQR, int[] leftJustificationCodes) {
		String ret;
		ret = report.replaceAll("<fqr>", Matcher.quoteReplacement(getString(codesForQRCode) + getString(codesForStoringQRCode)));
		ret = ret.replaceAll("</fqr>", Matcher.quoteReplacement(getString(codesForPrintingQR) + getString(leftJustificationCodes)));

		return ret;
	}

	/**
	 * Each int is narrowed to one char, keeping its low 16 bits.
	 */
	private static String getString(int[] ints) {
		StringBuilder stringBuilder = new StringBuilder();
		for (int anInt : ints) {
			stringBuilder.append((char) anInt);
		}
		return stringBuilder.toString();
	}

	private static int[] getInts(String text) {
		int[] ints = new int[text.length()];

		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			ints[i] = (int) chars[i];
		}
		return ints;
	}

	private static void escape(Writer out, int[] ints) throws IOException {
		for (int anInt : ints) {
			out.write(anInt);
		}
	}

	/**
	 * The worker ends after its current job; the countdown wakes it if it is waiting for jobs.
	 */
	public void shutdown() {
		this.running = false;
		this.jobLatch.countDown();
	}

	public void kill(String f) {
		kill(new File(f));
	}

	public void kill(File f) {
		try {
			if (f.exists()) {
				FileUtils.forceDelete(f);
				LOG.debug("File deleted: " + f.getAbsolutePath());
			}
			else {
				LOG.debug("File Does not exist NOT deleted: " + f.getAbsolutePath());
			}

		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void killAll() {
		List<File> fileList = Arrays.asList(getJobFiles());
		for (File f : fileList) {
			kill(f);
		}
	}

	/**
	 * Example: pageLineCount 5 and newPageCodes with one 10; lc falls from 5 to 1 after four
	 * report lines, so "   1" and the new-page codes follow, then lc resets to 5 - 1 = 4, giving
	 * three report lines per later page. Pre- and post-print codes are buffered too, so their
	 * newlines count as lines.
	 */
	public static void fillPagableOutputStream(Job j, Writer out) throws IOException {
		if (pagableReport(j)) {
			Writer baos = new StringWriter();
			TextPrintSpooler.fillOutputStream(j, baos);
			String textReport = baos.toString();
			baos.close();
			
			int[] newPageCodes = j.getNewPageCodes();
			int lineCount = j.getPageLineCount();

			// split drops trailing empty lines, and each kept line gets its newline back.
			String[] lines = textReport.split("\\n");
			int page = 1;
			int lc = lineCount;
			for (String line : lines) {
				write(out, line);
				write(out, "\n");
				if (--lc == 1) {
					write(out , "   " + page + "\n");
					write(out, newPageCodes);
					page++;
					lc = lineCount - countLines(newPageCodes);
				}
			}
			// A started but unfilled last page is padded with lc newlines before its number: page
			// 2 with one line leaves lc 3, so three newlines and "  2" follow. A single page gets
			// no number.
			if (page > 1 && lc > 1 && lc < lineCount - countLines(newPageCodes)) {
				while (lc > 0) {
					lc--;
					write(out, "\n");
				}
				write(out, "  " + page + "\n");
			}

		} else {
			TextPrintSpooler.fillOutputStream(j, out);
		}
	}

	/**
	 * Counts line feeds (10), since each one uses a line of the next page.
	 */
	private static int countLines(int[] newPageCodes) {
		int lines = 0;
		for (int newPageCode : newPageCodes) {
			if (newPageCode == 10) {
				lines++;
			}
		}
		return lines;
	}

	private static void write(Writer out, int[] newPageCodes) throws IOException {
		for (int b : newPageCodes) {
			out.write(b);
		}
	}

	private static void write(Writer out, String s) throws IOException {
		out.write(s);
	}

	private static void fillOutputStream(Job j, Writer out) throws IOException {
		// Output order: pre-print codes, normal font, the converted report with tags replaced,
		// normal font again, then post-print codes.
		for (int beforeKey : j.getPrePrintCodes()) {
			out.write(beforeKey);
		}


		String report = UtilitiesText.setCodePage(j.getTextReport(), j.getCodePage());

		int[] normalFont = j.getNormalFontCodes();
		if (report.contains("<qr>")) {
			report = injectQRCode(report, 
					j.getCodesForStoringQRCode(), 
					j.getCodesForQRCode(),
					j.getCodesForPrintingQRCode(),
					j.getLeftJustificationCodes());
		}
		if (report.contains("<fqr>")) {
			report = injectFiskalQRCode(report, 
					j.getCodesForStoringFiskalQRCode(), 
					j.getCodesForFiskalQRCode(),
					j.getCodesForPrintingQRCode(),
					j.getLeftJustificationCodes());
		}
		report = fixBolds(report, j.isBoldSupport(), normalFont, j.getBoldFontCodes());
		escape(out, normalFont);
		escape(out, getInts(report));
		escape(out, normalFont);

		for (int afterKey : j.getPostPrintCodes()) {
			out.write(afterKey);
		}
	}

	/**
	 * Paging needs both a positive line count and at least one new-page code; otherwise the report
	 * is written in one piece.
	 */
	private static boolean pagableReport(Job job) {
		int lineCount = job.getPageLineCount();
		int[] newPageCodes = job.getNewPageCodes();

		return lineCount > 0 && newPageCodes.length > 0;
	}

	public boolean print(PrintJob printJob) {
		return false;
	}

	public static void main(String[] args) throws IOException {
		File file = new File("/tmp/forced/dir");
		FileUtils.forceMkdir(file);
	}

}
