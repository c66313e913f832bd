/*
 * Keeps one shared registry of spoolers and viewers, each held in a LinkedList used as a stack.
 * The newest spooler or viewer is tried first, and the chain stops at the first one that returns
 * true. getInstance is synchronized, but the lists themselves are not.
 */
package hr.taltalix.common.print;

import java.util.LinkedList;

public class PrintService {

	protected static PrintService instance;

	public synchronized static PrintService getInstance() {
		if (null == instance) {
			instance = new PrintService();
		}
		return instance;
	}

	private LinkedList<PrintSpooler> printSpoolers = new LinkedList<PrintSpooler>();

	private LinkedList<PrintViewer> printViewers = new LinkedList<PrintViewer>();

	protected PrintService() {
	}

	/**
	 * Adds at the head, so this spooler is asked before any pushed earlier. pollSpooler removes
	 * the most recently pushed one.
	 */
	public void pushSpooler(PrintSpooler printSpooler) {
		if (null == printSpooler)
			throw new IllegalArgumentException();
		printSpoolers.addFirst(printSpooler);
	}

	public void pollSpooler() {
		printSpoolers.poll();
	}

	public void pushViewer(PrintViewer printViewer) {
		if (null == printViewer)
			throw new IllegalArgumentException();
		printViewers.addFirst(printViewer);
	}

	public void pollViewer() {
		printViewers.poll();
	}

	/**
	 * When no spooler returns true, including when none is registered, the job is silently left
	 * unprinted.
	 */
	public void print(PrintJob printJob) {
		for (PrintSpooler printSpooler : printSpoolers) {
			if (printSpooler.print(printJob)) {
				break;
			}
		}
	}

	public void preview(PrintJob printJob) {
		for (PrintViewer printViewer : printViewers) {
			if (printViewer.preview(printJob)) {
				break;
			}
		}
	}

}
