/*
 * Shared base for charging a tip. Setters record the tip amount, the bills controller and the
 * payment type, each guarded by checkProcessorState. checkFinish adds two checks to the parent's:
 * the amount must be present and above zero, and a payment type must be set. naplati then hands a
 * bill and its payments to a payment processor built by the subclass. noviRacun and
 * sendToInvoicePreview are only read here and are left for subclasses to fill.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.NaplataRacunaProcessor;
import hr.taltalix.pos.model.RacuniController;

import java.math.BigDecimal;
import java.util.List;

/**
 * Zajednicki dio naplate napojnice (fiskalne i nefiskalne): iznos napojnice mora biti veci od 0, a
 * naplata ide kroz procesor naplate racuna (bean "naplataRacunaProcessor") s cjenikom racuna.
 */
public abstract class AbstractNaplataNapojniceProcessorImpl extends AbstractRacunProcessor implements NaplataNapojniceProcessor {

	protected BigDecimal iznosNapojnice;
	protected RacuniController racuniController;
	protected VrstaNaplate vrstaNaplate;
	protected CjenikService cjenikService;
	protected Racun noviRacun;
	protected boolean sendToInvoicePreview;

	@Override
	public void setIznosNapojnice(BigDecimal iznosNapojnice) {
		checkProcessorState();
		this.iznosNapojnice = iznosNapojnice;
	}

	@Override
	public void setRacunControler(RacuniController racuniController) {
		checkProcessorState();
		this.racuniController = racuniController;
	}

	@Override
	public void setVrstaNaplate(VrstaNaplate vrstaNaplate) {
		checkProcessorState();
		this.vrstaNaplate = vrstaNaplate;
	}

	@Override
	public Racun getNoviRacun() {
		return noviRacun;
	}

	@Override
	public boolean hasToBeSendToInvoicePreview() {
		return sendToInvoicePreview;
	}

	@Override
	protected void checkFinish() throws ProcessorException {
		super.checkFinish();
		// Rejects null, zero and negative amounts: compareTo gives 0 for 0.00 and -1 for -5, while
		// 0.01 gives 1 and passes. compareTo ignores scale, so 0.00 counts as zero just as 0 does.
		if (null == iznosNapojnice || iznosNapojnice.compareTo(BigDecimal.ZERO) <= 0) {
			throw new ProcessorException(BUNDLE, "error.iznosNapojnice");
		}
		if (null == vrstaNaplate) {
			throw new ProcessorException(BUNDLE, "error.vrstaNaplate");
		}
	}

	/**
	 * Naplacuje racun zadanim naplatama procesorom naplate racuna, s cjenikom racuna.
	 */
	protected NaplataRacunaProcessor naplati(Racun racunZaNaplatu, List<NaplataDataHolder> naplate) throws ProcessorException {
		// Each call builds a fresh processor through the subclass factory, and this processor's
		// till and waiter are passed on to it.
		NaplataRacunaProcessor naplataRacunaProcessor = createNaplataRacunaProcessor();
		naplataRacunaProcessor.setKasa(kasa);
		naplataRacunaProcessor.setKonobar(konobar);
		naplataRacunaProcessor.setRacun(racunZaNaplatu);
		// The price list is looked up by the id stored on the bill being paid, so cjenikService
		// must be injected before naplati runs.
		naplataRacunaProcessor.setCjenik(cjenikService.findById(racunZaNaplatu.getCjenikId()));
		naplataRacunaProcessor.setNaplateRacuna(naplate);
		// Runs the payment processor's own checks and work; any ProcessorException it throws
		// reaches the caller of naplati.
		naplataRacunaProcessor.finish();
		return naplataRacunaProcessor;
	}

	public void setCjenikService(CjenikService cjenikService) {
		this.cjenikService = cjenikService;
	}

	public abstract NaplataRacunaProcessor createNaplataRacunaProcessor();
}
