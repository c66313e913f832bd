/*
 * This plugin listener takes over a payment-method change when the chosen payment type has no
 * code. It runs the paycard change processor on the Swing event thread with the print mode
 * temporarily set to 1, then stores the resulting bill back on the event. Callers off that thread
 * block until the work finishes and see its failure rethrown.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.ExceptionUtils;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.PrintNarudzbaController;
import hr.taltalix.pos.model.event.naplata.PromjenaNaplateMethodReplacerListener;
import hr.taltalix.pos.model.event.naplata.PromjenaNaplateMethodReplacerPluginEvent;

import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class PaycardPromjenaNaplateMethodReplacerListener extends PromjenaNaplateMethodReplacerListener {

	private static final Log LOG = LogFactory.getLog(PayCardNaplataProcessorImpl.class);

	private CjenikService cjenikService;

	protected PrintNarudzbaController printNarudzbaController;

	@Override
	protected boolean isConsumable(PromjenaNaplateMethodReplacerPluginEvent pluginEvent) {
		final Racun racun = pluginEvent.getRacun();

		if (LOG.isDebugEnabled()) {
			LOG.debug("Checking permissions ...");
		}

		// A missing bill or an order is treated as an invalid state and raises an exception; it is
		// not simply declined.
		if (null == racun || racun.isNarudzba()) {
			throw new IllegalStateException("Nedozvoljeno stanje!!!");
		}

		if (null == pluginEvent.getVrstaNaplate().getSifra()) {
			return true;
		}

		return false;
	}

	@Override
	public void consumeEvent(final PromjenaNaplateMethodReplacerPluginEvent pluginEvent) {
		// The check is name-based, so work started on the event thread runs inline, and any other
		// thread hands the work over and waits.
		if (isSwingThread()) {
			syncPromjena(pluginEvent);
		} else {
			final CountDownLatch countDownLatch = new CountDownLatch(1);
			// A one-element array lets the Runnable pass its exception back to the waiting thread.
			final Exception[] thrown = { null };
			SwingUtilities.invokeLater(new Runnable() {

				@SuppressWarnings("synthetic-access")
				@Override
				public void run() {
					try {
						syncPromjena(pluginEvent);
					} catch (final Exception e) {
						thrown[0] = e;
					}
					// This is counted down after the catch, so a thrown Exception still releases
					// the waiting caller.
					countDownLatch.countDown();
				}
			});

			try {
				countDownLatch.await();
			} catch (final InterruptedException e) {
				throw ExceptionUtils.wrap(e);
			}
			// A failure on the event thread resurfaces here, wrapped, in the calling thread.
			if (null != thrown[0]) {
				throw ExceptionUtils.wrap(thrown[0]);
			}
		}
	}

	private void syncPromjena(final PromjenaNaplateMethodReplacerPluginEvent pluginEvent) {
		// The current print mode for this register and waiter is saved so that the finally block
		// can restore it after the temporary value 1.
		final int printMode = this.printNarudzbaController.getPrintMode(pluginEvent.getKasa(), pluginEvent.getKonobar()
				.getId());
		this.printNarudzbaController.setPrintMode(pluginEvent.getKasa(), pluginEvent.getKonobar().getId(), 1);
		try {
			final PaycardPromjenaNaplateProcesor procesor = createPaycardPromjenaNaplateProcesor();
			procesor.setKasa(pluginEvent.getKasa());
			procesor.setKonobar(pluginEvent.getKonobar());
			procesor.setNaplataRacuna(pluginEvent.getNaplataRacuna());
			procesor.setRacun(pluginEvent.getRacun());
			procesor.setRacunPrinter(pluginEvent.getRacunPrinter());
			procesor.setVrstaNaplate(pluginEvent.getVrstaNaplate());
			procesor.finish();
			// The event receives the processor's resulting bill, which replaces the bill the
			// change started with.
			pluginEvent.setRacun(procesor.getRacun());
		} finally {
			this.printNarudzbaController.setPrintMode(pluginEvent.getKasa(), pluginEvent.getKonobar().getId(),
					printMode);
		}
	}

	private boolean isSwingThread() {
		return Thread.currentThread().getName().contains("AWT-EventQueue");
	}

	protected abstract PaycardPromjenaNaplateProcesor createPaycardPromjenaNaplateProcesor();

	public void setCjenikService(final CjenikService cjenikService) {
		this.cjenikService = cjenikService;
	}

	public void setPrintNarudzbaController(final PrintNarudzbaController printNarudzbaController) {
		this.printNarudzbaController = printNarudzbaController;
	}
}
