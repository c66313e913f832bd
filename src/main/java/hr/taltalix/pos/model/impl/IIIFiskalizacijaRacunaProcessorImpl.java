/*
 * Fiscalizes one invoice (racun) on the current register (kasa), both inherited from
 * AbstractRacunProcessor. checkFinish rejects invoices that are already fiscalized or a fiscal
 * client that is offline, and doProcessorStuff sends the request. generateFiskalniRacun gathers
 * the tax items and amounts and builds a request for the register's fiscal system (HR or SI). The
 * client sends it, a successful response's JIR, protective code and QR image are saved on the
 * invoice, and every exchange is logged through a separate save processor. The last response stays
 * in odgovor for getOdgovor, and setReferenceInvoice decides which reference an SI request
 * carries.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.calc.OsnovicaZaPorezCalculator;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.FiskalizacijaRacuna;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.ParametarService;
import hr.taltalix.pos.data.PovratnaNaknada;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.TipFiskalnogDokumenta;
import hr.taltalix.pos.fiskalizacija.FiskalniPorez;
import hr.taltalix.pos.fiskalizacija.FiskalniRacun;
import hr.taltalix.pos.fiskalizacija.IIIFiskalClient;
import hr.taltalix.pos.fiskalizacija.IIIFiskalException;
import hr.taltalix.pos.fiskalizacija.IIIFiskalPorezCalculator;
import hr.taltalix.pos.fiskalizacija.IIIFiskalResponse;
import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;
import hr.taltalix.pos.fiskalizacija.hr.factory.FiskalniRacunHRFactory;
import hr.taltalix.pos.fiskalizacija.si.IIIFiskalReferenceInvoice;
import hr.taltalix.pos.fiskalizacija.si.IIIFiskalReferenceSalesBook;
import hr.taltalix.pos.fiskalizacija.si.factory.FiskalniRacunSIFactory;
import hr.taltalix.pos.model.IIIFiskalizacijaRacunaProcessor;
import hr.taltalix.pos.model.SaveFiskalizacijaRacunaProcessor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.codec.binary.Base64;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class IIIFiskalizacijaRacunaProcessorImpl extends AbstractRacunProcessor implements IIIFiskalizacijaRacunaProcessor, ApplicationContextAware {
	/**
	 * Payment-type code passed only to the HR request; setSifraVrsteNaplate lets through only G,
	 * K, O or C.
	 */
	protected String sifraVrsteNaplate;
	protected StavkaService stavkaService;
	protected OsnovicaZaPorezCalculator osnovicaZaPorezCalculator;
	/**
	 * Response of the last send; null until doProcessorStuff reaches the call to the fiscal
	 * client.
	 */
	protected IIIFiskalResponse odgovor;
	protected IIIFiskalClient fiskalClient;
	protected RacunService racunService;
	/**
	 * Optional earlier invoice that SI requests refer to; null means the request carries no
	 * reference at all.
	 */
	private Racun referenceInvoiceRacun;
	/**
	 * Taken from the application context in setApplicationContext; it has no setter of its own.
	 */
	protected SaveFiskalizacijaRacunaProcessor saveFiskalizacijaRacunaProcessor;
	private NaplataRacunaService naplataRacunaService;
	private ParametarService parametarService;
	
	/**
	 * Empty override, so the inherited check does nothing for this processor.
	 */
	@Override
	protected void blagajnaCheck() {}

	@Override
	protected void checkFinish() throws ProcessorException {
		super.checkFinish();
		
		// Pre-invoices flagged for inclusion skip both the already-fiscalized check and the online
		// check below.
		if (racun.includePredracunInFiskalizacija()) {
			return;
		}

		if (racun.isFiskaliziran()) {
			throw new ProcessorException(BUNDLE, "error.racun.vecFiskaliziran", new Object[] { racun.getRedniBrojRacuna() });
		}

		// IIIFiskalException from the online probe is rethrown as ProcessorException with its
		// message and cause kept.
		try {
			if (!fiskalClient.isIIIFiskalOnline()) {
				throw new ProcessorException(BUNDLE, "error.fiskal.nijeOnline", new Object[0]);
			}
		} catch (IIIFiskalException e) {
			throw new ProcessorException(e.getMessage(), e);
		}
	}
	
	protected void doProcessorStuff() throws ProcessorException {
		try {
			// An invoice with no ordinal number is an order and may not be fiscalized, unless it
			// is a pre-invoice; the error names the order number.
			if ((null == racun.getRedniBrojRacuna()) && !racun.isPredracun())
				throw new ProcessorException(BUNDLE, "error.racun.narudzba.neSmijeBitFiskalizirana", new Object[] { racun.getRedniBrojNarudzbe() });

			// valueOf throws IllegalArgumentException for an unknown system label, which the catch
			// below turns into a ProcessorException with the message only and the cause dropped.
			FiskalniRacun fiskalniRacun = generateFiskalniRacun(OznakaFiskalnogSustava.valueOf(kasa.getOznakaFiskalnogSustava()));

			// The sent request is read right after the send, so the log stores the request of this
			// call.
			odgovor = this.fiskalClient.posaljiFiskalniRacun(fiskalniRacun);
			String poslanZahtjev = this.fiskalClient.getPoslanZahtjev();

			// The invoice is saved only for a successful response, but the log line is written for
			// both successful and error responses.
			snimanjeRacuna(odgovor, racun);
			snimanjeLogaFiskalitacije(odgovor, racun, kasa, fiskalClient.getFiskalServerString(), TipFiskalnogDokumenta.RACUN, poslanZahtjev);
		} catch (IIIFiskalException | IllegalArgumentException e) {
			throw new ProcessorException(e.getMessage());
		}
	}
	
	/**
	 * Both label checks fail before any service lookup, so a misconfigured register never touches
	 * the tax data.
	 */
	protected FiskalniRacun generateFiskalniRacun(OznakaFiskalnogSustava oznakaFiskalnogSustava) {
		if (null == kasa.getOznakaPoslovnogProstora())
			throw new IIIFiskalException(BUNDLE, "error.oznakaPoslovnogProstora", new Object[0]);

		if (null == kasa.getOznakaNaplatnogUredjaja())
			throw new IIIFiskalException(BUNDLE, "error.oznakaNaplatnogUredaja", new Object[0]);

		List<Stavka> stavke = stavkaService.findStavkeZaFiskalPorez(racun);
		Collection<FiskalniPorez> pdv = getPdv(stavke);

		BigDecimal porezNePodlijeze_10 = racunService.findIznosNePodlijezePorez_10(racun);
		BigDecimal porezOslobodjeno_11_12_13 = racunService.findIznosZaOslobodjenoOdPorez_11_12_13(racun);

		PovratnaNaknada povratnaNaknada = stavkaService.findPovratnaNaknada(racun);

		// Any system other than HR builds an SI request. The two factories take the exempt and
		// not-subject amounts in opposite order.
		return OznakaFiskalnogSustava.HR.equals(oznakaFiskalnogSustava)
				? generateHRFiskalniRacun(pdv, stavke, porezOslobodjeno_11_12_13, porezNePodlijeze_10, this.sifraVrsteNaplate, povratnaNaknada) 
				: generateSIFiskalniRacun(pdv, porezNePodlijeze_10, porezOslobodjeno_11_12_13, getCustomerVATNumber());
	}

	private FiskalniRacun generateHRFiskalniRacun(Collection<FiskalniPorez> pdv,
			Collection<Stavka> stavke,
			BigDecimal iznosOslobodenoPdv,
			BigDecimal iznosNePodl,
			String vrstaNaplateSifra,
			PovratnaNaknada povratnaNaknada) {

		// Non-VAT consumption tax groups are computed only for HR requests.
		Collection<FiskalniPorez> pnp = getPnp(stavke);
		// May be null, and the HR factory then gets no receiver OIB.
		String oibPrimatelja = getOibPrimatelja();
		FiskalniRacunHRFactory fiskalniRacunHRFactory = FiskalniRacunHRFactory.getFactory();
		FiskalniRacun fiskalniRacun = fiskalniRacunHRFactory.buildFiskalniRacun(racun, kasa, pdv, pnp, iznosOslobodenoPdv, iznosNePodl, vrstaNaplateSifra, povratnaNaknada, oibPrimatelja);
		return fiskalniRacun;
	}
	
	private FiskalniRacun generateSIFiskalniRacun(Collection<FiskalniPorez> pdv, BigDecimal porezNePodlijeze_10, BigDecimal porezOslobodjeno_11_12_13, String customerVatNumber) {		
		// At most one reference is filled: paragonSI on the reference invoice picks a sales-book
		// reference over an invoice reference, and both stay null with no reference invoice.
		Collection<IIIFiskalReferenceInvoice> referenceInvoice = getReferenceInvoice(referenceInvoiceRacun);
		Date referenceInvoiceDateTime = getReferenceInvoiceDateTime(referenceInvoiceRacun);
		Collection<IIIFiskalReferenceSalesBook> referenceSalesBook = getReferenceSalesBook(referenceInvoiceRacun);
				
		FiskalniRacunSIFactory fiskalniRacunSIFactory = FiskalniRacunSIFactory.getFactory();		
		FiskalniRacun fiskalniRacun = fiskalniRacunSIFactory.buildFiskalniRacun(referenceInvoice, referenceSalesBook,
																					    racun, kasa, pdv, porezNePodlijeze_10,
																				     	porezOslobodjeno_11_12_13,
																				     	customerVatNumber,
																				     	referenceInvoiceDateTime);			
		return fiskalniRacun;
	}
	
	/**
	 * Returns the KUPAC_OIB detail of the first payment that has one, else null. Unlike
	 * getOibPrimatelja it does not depend on any parameter.
	 */
	private String getCustomerVATNumber() {
		List<NaplataRacuna> naplataRacunaList = naplataRacunaService.findNaplataRacunaList(racun);
		
		for (NaplataRacuna naplataRacuna: naplataRacunaList) {
			DetaljNaplate detaljNaplate = naplataRacuna.getDetaljById(DetaljiNaplateEnum.KUPAC_OIB.getName());
			if (null != detaljNaplate) {
				return detaljNaplate.getVrijednost();
			}
		}
		
		return null;
	}
	
	private void snimanjeRacuna(IIIFiskalResponse odgovor, Racun racun) throws ProcessorException {
		// On an error response the invoice keeps its earlier fiscal fields and is not saved; the
		// error reaches callers only through getOdgovor and the log.
		if (odgovor.isErrorResponse()) 
			return;

		racun.setJir(odgovor.getJir());
		// The fiscalization time is the local clock at save time, not a value from the response.
		racun.setVrijemeFiskalizacije(new Date());
		racun.setZastitniKod(odgovor.getZastitniKod());
		// The QR code arrives Base64-encoded and is stored as decoded image bytes.
		racun.setQrImage(Base64.decodeBase64(odgovor.getQrCode()));
		racun.setIdFiskalnePoruke(odgovor.getIdPoruke());

		racunService.save(racun);
	}

	/**
	 * The record has to be set on the shared save processor before finish is called, because
	 * finish persists whatever record it holds at that moment.
	 */
	protected void snimanjeLogaFiskalitacije(IIIFiskalResponse odgovor, Racun racun, Kasa kasa, String fiskalServer, TipFiskalnogDokumenta tipDokumenta, String poslanZahtjev) {
		String poruka = getFiskalnaPorukaZaLog(racun, tipDokumenta, odgovor);
		// For example, server "srv" and message "OK" give "srv - OK".
		String fiskalPoruka = fiskalServer + " - " + poruka;

		FiskalizacijaRacuna fiskalizacijaRacuna = new FiskalizacijaRacuna(racun.getId(), odgovor.getIdPoruke(), new Date(), odgovor.getSifraGreske(), fiskalPoruka, kasa.getDatum(), tipDokumenta, poslanZahtjev);
		saveFiskalizacijaRacunaProcessor.setFiskalizacijaRacuna(fiskalizacijaRacuna);

		saveFiskalizacijaRacunaProcessor.finish();
	}

	/**
	 * Documents other than tips log the server message. A tip logs "FISKALIZIRANA" only when its
	 * fiscalization time is set and the error code is null or empty, and an empty string
	 * otherwise.
	 */
	protected String getFiskalnaPorukaZaLog(Racun racun, TipFiskalnogDokumenta tipDokumenta, IIIFiskalResponse odgovor) {
		if (!tipDokumenta.toString().equalsIgnoreCase(TipFiskalnogDokumenta.NAPOJNICA.toString()))
			return odgovor.getPoruka();

		if (Objects.nonNull(racun.getVrijemeFiskalizacijeNapojnice()) && UtilitiesText.isNullOrEmpty(odgovor.getSifraGreske()))
			return "FISKALIZIRANA";

		return "";
	}

	/**
	 * The VAT grouping depends on the register's fiscal system, so HR and SI invoices can group
	 * the same items differently.
	 */
	private Collection<FiskalniPorez> getPdv(Collection<Stavka> stavke) {
		return IIIFiskalPorezCalculator.calculatePdv(stavke, this.osnovicaZaPorezCalculator, OznakaFiskalnogSustava.valueOf(kasa.getOznakaFiskalnogSustava()));
	}

	private Collection<FiskalniPorez> getPnp(Collection<Stavka> stavke) {
		return IIIFiskalPorezCalculator.calculatePnp(stavke, this.osnovicaZaPorezCalculator);
	}
	
	private Date getReferenceInvoiceDateTime(Racun referenceInvoiceRacun) {
		if (null == referenceInvoiceRacun) 
			return null;
		
		return referenceInvoiceRacun.getDatumVrijeme();
	}

	private Collection<IIIFiskalReferenceInvoice> getReferenceInvoice(Racun referenceInvoiceRacun) {
		// The reference uses the current register's location label and code with the referenced
		// invoice's ordinal number, not the referenced invoice's own register.
		if (null != referenceInvoiceRacun && (null == referenceInvoiceRacun.getParagonSI())) { 
			Collection<IIIFiskalReferenceInvoice> referenceInvoice = new ArrayList<>();
			referenceInvoice.add(new IIIFiskalReferenceInvoice(kasa.getOznakaPoslovnogProstora(), kasa.getSifra(), referenceInvoiceRacun.getRedniBrojRacuna()));
			return referenceInvoice;
		}
		return null;
	}
	
	private Collection<IIIFiskalReferenceSalesBook> getReferenceSalesBook(Racun referenceInvoiceRacun) {
		// A sales-book reference is built from the referenced invoice's paragon number, set and
		// series.
		if (null != referenceInvoiceRacun && (null != referenceInvoiceRacun.getParagonSI())) {
			Collection<IIIFiskalReferenceSalesBook> referenceSalesBookList = new ArrayList<>();
			IIIFiskalReferenceSalesBook e = new IIIFiskalReferenceSalesBook(referenceInvoiceRacun.getParagonSI(),
																	        referenceInvoiceRacun.getParagonSet(), 
																	        referenceInvoiceRacun.getParagonSerija());
					
			referenceSalesBookList.add(e);
			return referenceSalesBookList;
		}
		return null;
	}
	
	/**
	 * Any other code throws ProcessorException naming it, so "K" is stored and "X" is refused. A
	 * null code throws NullPointerException at the first equals.
	 */
	public void setSifraVrsteNaplate(String sifraVrsteNaplate) {
		if (!sifraVrsteNaplate.equals("G")
				&& !sifraVrsteNaplate.equals("K")
				&& !sifraVrsteNaplate.equals("O")
				&& !sifraVrsteNaplate.equals("C"))
			throw new ProcessorException(BUNDLE, "error.fiskal.vrstaNaplateNijeZaFisk", new Object[] { sifraVrsteNaplate });

		this.sifraVrsteNaplate = sifraVrsteNaplate;
	}
	
	/**
	 * Returns null while the parameter service reports that sending the receiver OIB is not active
	 * from today. Otherwise it returns the first non-null KUPAC_OIB value among the invoice's
	 * payments, or null.
	 */
	private String getOibPrimatelja() {
		if (!parametarService.isOibPrimateljaFiskalnoSlanjeActiveFromToday()) {
			return null;
		}
		List<NaplataRacuna> naplataRacunaList = naplataRacunaService.findNaplataRacunaList(racun);
		for (NaplataRacuna naplataRacuna : naplataRacunaList) {
			String oibPrimatelja = naplataRacuna.getDetaljVrijednostById(DetaljiNaplateEnum.KUPAC_OIB.getName());
			if (Objects.nonNull(oibPrimatelja)) {
				return oibPrimatelja;
			}
		}
		return null;
	}

	@Override
	public IIIFiskalResponse getOdgovor() {
		return this.odgovor;
	}

	/**
	 * Passing null clears the reference for later SI requests.
	 */
	@Override
	public void setReferenceInvoice(Racun referenceInvoiceRacun) {
		this.referenceInvoiceRacun = referenceInvoiceRacun;
	}

	/**
	 * Looks up the bean by name and casts it, so a bean of another type fails here with
	 * ClassCastException.
	 */
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.saveFiskalizacijaRacunaProcessor = (SaveFiskalizacijaRacunaProcessor) applicationContext.getBean("saveFiskalizacijaRacunaProcessor");
	}

	public void setStavkaService(StavkaService stavkaService) {
		this.stavkaService = stavkaService;
	}

	public void setOsnovicaZaPorezCalculator(OsnovicaZaPorezCalculator osnovicaZaPorezCalculator) {
		this.osnovicaZaPorezCalculator = osnovicaZaPorezCalculator;
	}

	public void setFiskalClient(IIIFiskalClient fiskalClient) {
		this.fiskalClient = fiskalClient;
	}

	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}

	public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
		this.naplataRacunaService = naplataRacunaService;
	}

	public void setParametarService(ParametarService parametarService) {
		this.parametarService = parametarService;
	}
	
	public IIIFiskalClient getFiskalClient() {
		return fiskalClient;
	}
}
