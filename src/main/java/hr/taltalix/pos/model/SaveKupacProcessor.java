package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.UserException;

/**
 * Edits a customer (a new one or an existing one) and saves it when finished.
 */
public interface SaveKupacProcessor {

	/**
	 * Starts editing a new, empty customer.
	 */
	void noviKupac() throws ProcessorException;

	void setKupac(Kupac kupac) throws ProcessorException;

	Kupac getKupac() throws ProcessorException;

	String getSifra() throws ProcessorException;

	void setSifra(String sifra) throws ProcessorException;

	String getNaziv() throws ProcessorException;

	void setNaziv(String naziv) throws ProcessorException;

	String getMaticniBroj() throws ProcessorException;

	void setMaticniBroj(String maticniBroj) throws ProcessorException;

	String getOib() throws ProcessorException;

	void setOib(String oib) throws ProcessorException;

	String getAdresa() throws ProcessorException;

	void setAdresa(String adresa) throws ProcessorException;

	String getPostanskiBroj() throws ProcessorException;

	void setPostanskiBroj(String postanskiBroj) throws ProcessorException;

	String getGrad() throws ProcessorException;

	void setGrad(String grad) throws ProcessorException;

	/**
	 * Checks the entered data; a missing or taken value raises a UserException whose key names the
	 * field.
	 */
	void checkFinish() throws ProcessorException, UserException;

	/**
	 * Saves the customer.
	 */
	void finish() throws ProcessorException;

	void cancel() throws ProcessorException;

	/**
	 * The code the next new customer gets.
	 */
	String getNextSifra();
}
