/*
 * Changes how a finished bill is paid by copying it, charging the copy with the new payment record
 * and payment type, cancelling the original with a PAYCARD storno note that cites the copy's bill
 * number, and then printing. Before any of this, the waiter must hold at least one of two
 * cash-register actions. The setters call checkProcessorState, so inputs must be supplied before
 * finish runs. Concrete subclasses supply the four sub-processors through the factory methods, and
 * each step runs its sub-processor to completion before the next one starts.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.AkcijaKonobaraService;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stol;
import hr.taltalix.pos.data.StornoTip;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.CopyRacunProcessor;
import hr.taltalix.pos.model.NaplataRacunaProcessor;
import hr.taltalix.pos.model.PrintanjeRacunaProcessor;
import hr.taltalix.pos.model.RemoveRacuniProcessor;
import hr.taltalix.pos.model.impl.AbstractRacunProcessor;
import hr.taltalix.pos.print.RacunPrinter;

public abstract class PaycardPromjenaNaplateProcesorImpl extends AbstractRacunProcessor implements
		PaycardPromjenaNaplateProcesor {

	private CjenikService cjenikService;

	private RacunService racunService;
	private AkcijaKonobaraService akcijaKonobaraService;

	private RacunPrinter racunPrinter;
	/**
	 * The payment record and payment type are handed unchanged to both the charging step and the
	 * print step, so the bill is printed with the same payment that was charged.
	 */
	private NaplataRacuna naplataRacuna;
	private VrstaNaplate vrstaNaplate;

	/**
	 * These two actions are alternatives: permission for either one is enough to run the change.
	 */
	private AkcijaKase stornoRacunaAkcija;
	private AkcijaKase stornoPaycardAkcija;

	@Override
	public void setRacunPrinter(final RacunPrinter racunPrinter) {
		checkProcessorState();
		this.racunPrinter = racunPrinter;
	}

	@Override
	public void setNaplataRacuna(final NaplataRacuna naplata) {
		checkProcessorState();
		this.naplataRacuna = naplata;
	}

	@Override
	public void setVrstaNaplate(final VrstaNaplate vrstaNaplate) {
		checkProcessorState();
		this.vrstaNaplate = vrstaNaplate;
	}

	private void checkEnabled() {
		// The exception is thrown only when both lookups return false. For example, a waiter who
		// may cancel paycard bills but not ordinary bills still passes.
		if (!this.akcijaKonobaraService.findCanDo(this.konobar, this.stornoRacunaAkcija)) {
			if (!this.akcijaKonobaraService.findCanDo(this.konobar, this.stornoPaycardAkcija)) {
				throw new ProcessorException("Nemate dozvolu stornirati račun!");
			}
		}
	}

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		// This runs outside the try block, so a missing permission reaches the caller as this
		// ProcessorException itself rather than wrapped in a second one.
		checkEnabled();
		try {
			final CopyRacunProcessor copyRacunProcessor = createCopyRacunProcessor();
			copyRacunProcessor.setKasa(this.kasa);
			copyRacunProcessor.setKonobar(this.konobar);
			copyRacunProcessor.setRacun(this.racun);
			// The copy is placed on a new Stol built from the original bill's table value, so it
			// lands on the same table.
			copyRacunProcessor.setStol(new Stol(this.racun.getStol()));
			copyRacunProcessor.setIgnoreNarudzbe(true);
			copyRacunProcessor.finish();

			// The copy must be finished before the removal step, because the storno note below
			// reads the copy's bill number.
			Racun noviRacun = copyRacunProcessor.getRacun();

			final NaplataRacunaProcessor naplataRacunaProcessor = createNaplataRacunaProcessor();
			naplataRacunaProcessor.setKasa(this.kasa);
			naplataRacunaProcessor.setKonobar(this.konobar);
			naplataRacunaProcessor.setRacun(noviRacun);
			// The copy is charged against the original bill's price list, which is looked up by
			// the original's cjenik id.
			naplataRacunaProcessor.setCjenik((Cjenik) this.cjenikService.findById(this.racun.getCjenikId()));
			naplataRacunaProcessor.setNaplataRacuna(this.naplataRacuna, this.vrstaNaplate);
			naplataRacunaProcessor.finish();

			// The removal step receives the original bill, not the copy. This cancels the bill
			// being replaced and uses the same printer as the print step.
			RemoveRacuniProcessor removeRacuniProcessor = createRemoveRacuniProcessor();
			removeRacuniProcessor.setIgnoreNarudzbe(true);
			removeRacuniProcessor.setKasa(this.kasa);
			removeRacuniProcessor.setKonobar(this.konobar);
			removeRacuniProcessor.setRacun(this.racun);
			removeRacuniProcessor.setRacunPrinter(this.racunPrinter);
			removeRacuniProcessor.setStornoTip(StornoTip.PAYCARD);
			// For example, if the copy received number 57, the note is the PAYCARD constant's text
			// followed by " Novi RBR 57".
			removeRacuniProcessor.setStornoNapomena(StornoTip.PAYCARD.toString() + " Novi RBR "
					+ noviRacun.getRedniBrojRacuna());
			removeRacuniProcessor.finish();

			// From here on this.racun refers to the charged copy. The original was already handed
			// to the removal step, so the print step and getRacun use the new bill.
			this.racun = naplataRacunaProcessor.getRacun();

			final PrintanjeRacunaProcessor printanjeRacunaProcessor = createPrintanjeRacunaProcessor();
			printanjeRacunaProcessor.setKasa(this.kasa);
			printanjeRacunaProcessor.setKonobar(this.konobar);
			printanjeRacunaProcessor.setRacun(this.racun);
			printanjeRacunaProcessor.setKonobar(this.konobar);
			printanjeRacunaProcessor.setRacunPrinter(this.racunPrinter);
			printanjeRacunaProcessor.setNaplataRacuna(this.naplataRacuna, this.vrstaNaplate);
			printanjeRacunaProcessor.finish();

			// After printing, getRacun returns the charging result, the bill that was printed.
			this.racun = naplataRacunaProcessor.getRacun();
		} catch (final Exception e) {
			// Any failure inside the try, including a ProcessorException from a sub-processor, is
			// rewrapped as a new ProcessorException with the original as its cause.
			throw new ProcessorException(e);
		}
	}

	@Override
	public Racun getRacun() {
		return this.racun;
	}

	protected abstract CopyRacunProcessor createCopyRacunProcessor();

	protected abstract NaplataRacunaProcessor createNaplataRacunaProcessor();

	protected abstract RemoveRacuniProcessor createRemoveRacuniProcessor();

	protected abstract PrintanjeRacunaProcessor createPrintanjeRacunaProcessor();

	public void setCjenikService(final CjenikService cjenikService) {
		this.cjenikService = cjenikService;
	}

	public void setRacunService(final RacunService racunService) {
		this.racunService = racunService;
	}

	public void setAkcijaKonobaraService(final AkcijaKonobaraService akcijaKonobaraService) {
		this.akcijaKonobaraService = akcijaKonobaraService;
	}

	public void setStornoRacunaAkcija(final AkcijaKase stornoRacunaAkcija) {
		this.stornoRacunaAkcija = stornoRacunaAkcija;
	}

	public void setStornoPaycardAkcija(final AkcijaKase stornoPaycardAkcija) {
		this.stornoPaycardAkcija = stornoPaycardAkcija;
	}
}
