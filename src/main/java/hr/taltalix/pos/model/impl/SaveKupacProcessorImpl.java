/*
 * Edits one customer record (Kupac) through working copies of its fields. setKupac or noviKupac
 * loads the record's values into those fields, and the getters and setters then read and change
 * only the copies. checkFinish validates the required fields and the uniqueness of sifra through
 * KupacService, and finish writes the copies back onto the record and saves it. The processor
 * starts in STARTED; after finish or cancel, every method guarded by checkProcessorState throws.
 * kupacService is looked up in setApplicationContext and must be present before checkFinish,
 * finish or getNextSifra is called.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorAlreadyFinishedException;
import hr.taltalix.common.processor.ProcessorCancelledException;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.processor.ProcessorState;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.KupacService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.SaveKupacProcessor;

import java.util.ResourceBundle;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SaveKupacProcessorImpl implements SaveKupacProcessor, ApplicationContextAware {

	/**
	 * Message bundle used for the keys of the UserExceptions raised by checkFinish.
	 */
	private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Processor"); 

	/**
	 * Lifecycle flag: finish sets FINISHED and cancel sets CANCELLED. Nothing here sets it back to
	 * STARTED, so one instance serves a single edit.
	 */
	ProcessorState state = ProcessorState.STARTED;

	protected KupacService kupacService;
	protected Kupac kupac;

	/**
	 * Working copies of the customer's fields; the Kupac object stays unchanged until finish
	 * copies these back through collectChanges.
	 */
	protected String sifra = null;
	protected String naziv = null;
	protected String maticniBroj = null;
	protected String oib = null;
	protected String adresa = null;
	protected String postanskiBroj = null;
	protected String grad = null;


	/**
	 * Starts an edit on a new Kupac, whose values are loaded into the working fields just as for
	 * an existing customer.
	 */
	public void noviKupac() throws ProcessorException {
		checkProcessorState();

		kupac = new Kupac();
		setKupac(kupac);

	}

	/**
	 * Throws IllegalArgumentException on null, not ProcessorException. Calling it again reloads
	 * every working field, so any edits not yet saved are discarded.
	 */
	public void setKupac(Kupac kupac) throws ProcessorException {
		checkProcessorState();

		if (null == kupac) {
			throw new IllegalArgumentException("kupac == null");
		}

		this.kupac = kupac;

		this.sifra = kupac.getSifra();
		this.naziv = kupac.getNaziv();
		this.maticniBroj = kupac.getMaticniBroj();
		this.oib = kupac.getOib();
		this.adresa = kupac.getAdresa();
		this.postanskiBroj = kupac.getPostanskiBroj();
		this.grad = kupac.getGrad();
	}

	/**
	 * Unlike the field accessors, it checks neither state nor null, so it can return null before a
	 * customer is set and still answers after finish or cancel.
	 */
	public Kupac getKupac() throws ProcessorException {
		return kupac;
	}

	/**
	 * Every field getter and setter first goes through checkKupac, so each one throws before a
	 * customer is set or once the processor has finished or been cancelled.
	 */
	public String getGrad() throws ProcessorException {
		checkKupac();
		return grad;
	}

	public void setGrad(String grad) throws ProcessorException {
		checkKupac();
		this.grad = grad;
	}

	public String getPostanskiBroj() throws ProcessorException {
		checkKupac();
		return postanskiBroj;
	}

	public void setPostanskiBroj(String postanskiBroj) throws ProcessorException {
		checkKupac();
		this.postanskiBroj = postanskiBroj;
	}

	public String getSifra() throws ProcessorException {
		checkKupac();
		return sifra;
	}

	public void setSifra(String sifra) throws ProcessorException {
		checkKupac();
		this.sifra = sifra;
	}

	public String getMaticniBroj() throws ProcessorException {
		checkKupac();
		return maticniBroj;
	}

	public void setMaticniBroj(String maticniBroj) throws ProcessorException {
		checkKupac();
		this.maticniBroj = maticniBroj;
	}

	public String getOib() throws ProcessorException {
		checkKupac();
		return oib;
	}

	public void setOib(String oib) throws ProcessorException {
		checkKupac();
		this.oib = oib;
	}

	public String getAdresa() throws ProcessorException {
		checkKupac();
		return adresa;
	}

	public void setAdresa(String adresa) throws ProcessorException {
		checkKupac();
		this.adresa = adresa;
	}

	public String getNaziv() throws ProcessorException {
		checkKupac();
		return naziv;
	}

	public void setNaziv(String naziv) throws ProcessorException {
		checkKupac();
		this.naziv = naziv;
	}

	/**
	 * Not guarded by processor state, and finish does not call it, so callers run it before
	 * finish. Checks run in a fixed order and only the first failure is reported: with both sifra
	 * and oib empty, only the sifra error is thrown.
	 */
	public void checkFinish() throws ProcessorException, UserException {

		//OBAVEZNI PODACI
		if (null == sifra || "".equals(sifra)) {
			throw new UserException(BUNDLE, "error.obavezanPodatak.sifra",  "SIFRA");
		}

		if (null == oib || "".equals(oib)) {
			throw new UserException(BUNDLE, "error.obavezanPodatak.oib",  "OIB");
		}

		if (null == naziv || "".equals(naziv)) {
			throw new UserException(BUNDLE, "error.obavezanPodatak.naziv",  "NAZIV");
		}

		if (null == adresa || "".equals(adresa)) { 
			throw new UserException(BUNDLE, "error.obavezanPodatak.adresa",  "ADRESA");
		}

		if (null == postanskiBroj || "".equals(postanskiBroj)) {
			throw new UserException(BUNDLE, "error.obavezanPodatak.postanskiBr",  "POSTANSKI_BROJ");
		}

		if (null == grad || "".equals(grad)) {
			throw new UserException(BUNDLE, "error.obavezanPodatak.grad",  "GRAD");
		}

		//SIFRE MORAJU BITI JEDINSTVENE
		if (null != kupacService.find(sifra, kupac.getId())) {
			throw new UserException(BUNDLE, "error.postojiKupacSaSifrom", "SIFRA", sifra);
		}

	}

	/**
	 * State becomes FINISHED before saving, so later calls are rejected even if save throws.
	 */
	public void finish() throws ProcessorException {
		checkKupac();

		state = ProcessorState.FINISHED;

		if (kupac != null) {
			collectChanges();
			kupacService.save(kupac);
		}
	}

	/**
	 * Overwrites every field of the Kupac, including fields the caller never changed, which still
	 * hold the values loaded by setKupac.
	 */
	private void collectChanges() {
		kupac.setAdresa(adresa);
		kupac.setGrad(grad);
		kupac.setOib(oib);
		kupac.setMaticniBroj(maticniBroj);
		kupac.setNaziv(naziv);
		kupac.setPostanskiBroj(postanskiBroj);
		kupac.setSifra(sifra);
	}

	/**
	 * Allowed in any state, including after finish; only later calls fail, with
	 * ProcessorCancelledException.
	 */
	public void cancel() throws ProcessorException {
		state = ProcessorState.CANCELLED;
	}

	/**
	 * Turns the service's next code into text and checks neither state nor customer.
	 */
	public String getNextSifra() {
		return String.valueOf(kupacService.findNextSifra());
	}

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// The bean is fetched by the name "kupacService"; a bean of another type fails the cast
		// with ClassCastException.
		kupacService = (KupacService) applicationContext.getBean("kupacService");
	}

	private void checkKupac() throws ProcessorException {
		checkProcessorState();

		if (null == kupac) {
			throw new ProcessorException("kupac == null");
		}
	}

	/**
	 * Only STARTED passes, and each of the two end states raises its own exception type.
	 */
	private void checkProcessorState() throws ProcessorException {
		if (state.equals(ProcessorState.CANCELLED)) {
			throw new ProcessorCancelledException();
		}

		if (state.equals(ProcessorState.FINISHED)) {
			throw new ProcessorAlreadyFinishedException();
		}		
	}

}
