/*
 * Runs a background thread that waits until its job queue is non-empty or the spooler is stopped.
 * It then takes the head job, passes it to print and removes it with kill. A CountDownLatch wakes
 * the waiting thread. addJob and shutdown count it down, and the worker replaces it with a fresh
 * latch before and after each wait. The queue list is guarded by synchronizing on itself, while
 * running and jobLatch are volatile so the worker thread sees changes.
 */
package hr.taltalix.common.print;

import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class DriverPrintSpooler implements PrintSpooler {

	private static final Log LOG = LogFactory.getLog(DriverPrintSpooler.class);
	/**
	 * Made lazily on first getInstance call, and the constructor starts the worker thread at once.
	 */
	private static DriverPrintSpooler instance;

	public static DriverPrintSpooler getInstance() {
        if (instance == null) {
            instance = new DriverPrintSpooler();
        }
		return instance;
	}

	private volatile CountDownLatch jobLatch;
	private volatile boolean running;
    private LinkedList<PrintJob> printJobQueue = new LinkedList<>();

	private DriverPrintSpooler() {
		jobLatch = new CountDownLatch(1);
		start();
	}

	public void addJob(Job j) {
		jobLatch.countDown();
	}

	private void start() {
		running = true;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				LOG.debug("Starting print queue");
				while (running) {
					waitIfNoJobs();
					if (running) {
						printNextJob();
					}
				}
			}

			private void waitIfNoJobs() {
				// A fresh latch is made before each check of the condition, so a countDown from
				// addJob or shutdown after the check releases the wait that follows it.
				jobLatch = new CountDownLatch(1);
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
				synchronized (printJobQueue) {
					return printJobQueue.size() > 0;
				}
			}

			// The job is only peeked, so it stays at the head of the queue while print runs, and
			// deleteJob removes it afterwards.
			private void printNextJob() {
				PrintJob j = loadNextJob();
				LOG.debug("Next job: " + j);
				if (j != null) {
					print(j);
					deleteJob(j);
				}
			}

			private void deleteJob(PrintJob j) {
				kill(j);
			}

			private PrintJob loadNextJob() {
				synchronized (printJobQueue) {
					return printJobQueue.peek();
				}
			}
		});
		t.setName("TextPrintSpooler");
		t.start();
	}

	@Override
	public boolean print(PrintJob j) {
		System.out.println(j);
		return false;
	}

	/**
	 * running is cleared before the latch is released. The woken worker then sees false and leaves
	 * both loops instead of taking another job.
	 */
	public void shutdown() {
		running = false;
		jobLatch.countDown();
	}

	public void kill(PrintJob printJob) {
		synchronized (printJobQueue) {
			printJobQueue.remove(printJob);
		}
	}

	public void killAll() {
		synchronized (printJobQueue) {
			printJobQueue.clear();
		}
	}

}
