/*
 * Settles a bill (racun) with one or more payments (NaplataRacuna), each keyed by its payment type
 * (VrstaNaplate). checkFinish rejects the settlement unless the waiter may pay, the price list,
 * bill and cash register (kasa) agree, the bill counter has no gap, the bill is unpaid and the
 * payment totals equal the bill total. doProcessorStuff publishes a pre-payment event. It then
 * saves each payment and the recalculated bill, may switch the bill's price list, and checks the
 * bill now counts as paid. Last, it fiscalises and exports to PMS where those are enabled. The
 * bill, kasa, waiter and racunHelper come from the inherited processor state; the setters below
 * check that state before changing inputs.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.model.event.PluginException;
import hr.taltalix.common.processor.NotCriticalProcessorException;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.calc.RacunCalculator;
import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.AkcijaKonobaraService;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.CjenikVrstaNaplateService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Plugins;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.VrstaNaplateService;
import hr.taltalix.pos.data.persistence.StavkaServiceImpl;
import hr.taltalix.pos.fiskalizacija.IIIFiskalClient;
import hr.taltalix.pos.fiskalizacija.IIIFiskalResponse;
import hr.taltalix.pos.model.ChangeCjenikRacunaProcessor;
import hr.taltalix.pos.model.IIIFiskalizacijaRacunaProcessor;
import hr.taltalix.pos.model.NaplataRacunaProcessor;
import hr.taltalix.pos.model.event.naplata.NaplataListener;
import hr.taltalix.pos.model.event.naplata.NaplataPluginEvent;
import hr.taltalix.pos.model.event.naplata.PreNaplataPluginEvent;
import hr.taltalix.pos.pms.PMSExportProcessorProvider;
import hr.taltalix.pos.pms.opera.PMSValidationException;
import hr.taltalix.pos.print.RacunPrinter;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class NaplataRacunaProcessorImpl
		extends AbstractRacunProcessor
		implements NaplataRacunaProcessor, ApplicationContextAware {
	
	private final static transient Log LOGGER = LogFactory.getLog(NaplataRacunaProcessorImpl.class);
	
	private NaplataRacunaService naplataRacunaService;
	private AkcijaKonobaraService akcijaKonobaraService;
	private RacunService racunService;
	private KasaService kasaService;
	private VrstaNaplateService vrstaNaplateService;
	private RacunCalculator racunCalculator;
	/**
	 * Price list the bill must belong to. It also drives every payment-type link lookup in
	 * getCjenikVrstaNaplate(VrstaNaplate).
	 */
	private Cjenik cjenik;
	/**
	 * HashMap, so iteration order is unspecified. doProcessorStuff uses whichever entry comes last
	 * for the price-list change, fiscalisation and PMS export. publishPreNaplata attaches plugin
	 * details to whichever entry comes first.
	 */
	private Map<VrstaNaplate, NaplataRacuna> naplateRacuna
											= new HashMap<VrstaNaplate, NaplataRacuna>();
	private ApplicationContext applicationContext;
	private KagApplication application;
	/**
	 * Cash-register action whose name is checked against the waiter's rights before payment is
	 * allowed.
	 */
	private AkcijaKase naplataAkcija;
	/**
	 * Passed unchanged to the PreNaplataPluginEvent for the pre-payment listeners.
	 */
	private Map<Class, Object> argumentMap;
	
	/**
	 * When a payment type's own id equals this value, its payment is relinked to an unsaved
	 * CjenikVrstaNaplate carrying this id. This happens after the payment is saved and before the
	 * payment event is published.
	 */
	private static final Long DUMMY_CJENIK_VN_ID = Long.valueOf(-1000);
	/**
	 * Set only when fiscalisation runs; otherwise it keeps whatever value it had before.
	 */
	private IIIFiskalResponse fiskalniOdgovor;
	private PMSExportProcessorProvider pmsExportProvider;
	private CjenikVrstaNaplateService cjenikVrstaNaplateService;
	private CjenikService cjenikService;
	private StavkaService stavkaService;
	
	/**
	 * Checks run in a fixed order, and the first failing one picks the message. Plugin and PMS
	 * checks come last, once the cheaper consistency checks have passed.
	 */
	protected void checkFinish() throws ProcessorException {
		super.checkFinish();

		if (!akcijaKonobaraService.findCanDo(konobar, naplataAkcija.getName())) {
			throw new ProcessorException(BUNDLE.getString("error.racun.nematePravoNaplatiti"));
		}
		
		if (null == cjenik) {
			throw new ProcessorException(BUNDLE.getString("error.cjenik.nijePostavljen"));
		} else if (!cjenik.getKasaId().equals(kasa.getId())) {
			throw new ProcessorException(BUNDLE.getString("error.cjenik.kasaNeOdgovaraPostavljenojKasi"));
		}
		if (!racun.getKasaId().equals(kasa.getId())) {
			throw new ProcessorException(BUNDLE.getString("error.racun.kasaNeOdgovaraPostavljenojKasi"));
		} else if (!racun.getCjenikId().equals(cjenik.getId())) {
			throw new ProcessorException(BUNDLE.getString("error.racun.cjenikNeOdgovaraPostavljenom"));
		} else if (racunService.nextRacunExits(kasa) || checkHoleInRacuniBrojac()) {
			throw new ProcessorException(BUNDLE.getString("error.racun.pogreskaUBrojacu"));
		} else if (naplataRacunaService.findNaplacen(racun)) {
			throw new ProcessorException(BUNDLE.getString("error.racun.vecNaplacen"));
		} else if (!areCjeniciVrsteNaplateValid()) {
			throw new ProcessorException(BUNDLE.getString("error.naplata.nePripadazadanomCjeniku"));
		} else if (racun.getTotal().compareTo(getTotal()) != 0) {
			throw new ProcessorException(BUNDLE.getString("error.racun.moraBitiNaplacen"));
		} 
		
		chechAllNaplataSpeciffic();

	}

	/**
	 * If the payment map is empty, publishPreNaplata fails on iterator().next(). That
	 * NoSuchElementException is wrapped in a PluginException before the loop below is reached.
	 */
	public void doProcessorStuff() throws ProcessorException {
		
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("Objava pre-naplate");
		}	
		// objava prije naplate
		publishPreNaplata();
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("Objava pre-naplate zavrsena");
		}	
		

		VrstaNaplate naplate = null;
		NaplataRacuna naplataRacuna = null;
		
		// Every payment is saved and published. After the loop, naplate and naplataRacuna refer to
		// the last entry iterated.
		for(VrstaNaplate nplt : naplateRacuna.keySet()) {
			obradiVrstuNaplateRacuna(nplt);
			naplate = nplt;
			naplataRacuna = naplateRacuna.get(nplt);
		}
		
		// A price-list code carried by the payment asks for the bill to be moved to that price
		// list; null or empty means no change.
		String sifra = naplataRacuna.getSifraCjenikaZapromjenu();
		if (null != sifra && !"".equals(sifra)) {
			setCjenik(kasa, racun, sifra, naplataRacuna);

		}
		
		// Runs after all saves and throws unless naplataRacunaService now reports the bill as
		// paid.
		zatvoriRacun(racun);
		
		// fiskalizacija
		
		if(kasa.isFiskalizacijaPrimjenjena() && naplate.isZaFiskaliziranje() && IIIFiskalClient.isFiskalizacijaEnabled()) {
			fiskalniOdgovor = fiskaliziraj(naplate);
			if(fiskalniOdgovor.isErrorResponse()) {
				// By this point every payment and the bill have already been passed to save.
				throw new ProcessorException("\n" + fiskalniOdgovor.getSifraGreske() + " " + fiskalniOdgovor.getPoruka());
			}
		}
		
		// The export uses the last payment and its type, and is skipped while the register is
		// offline.
		if(application.isAnyPMSEnabled() && kasa.isOnline()) {
			// export...
			pmsExportProvider.createExportProcessor(kasa, racun, naplataRacuna, naplate).finish();
		}

	}

	/**
	 * save moves to 1 only after a real price-list switch; every other path leaves the payment
	 * unsaved here.
	 */
	private void setCjenik(Kasa kasa, Racun racun, String sifra, NaplataRacuna naplataRacuna)
			throws ProcessorException {
		// Can Set Cjenik? ako ima artikala kojih nema na cjeniku, ne moze se postavit
		int save = 0;


		CjenikVrstaNaplate cvn = (CjenikVrstaNaplate)cjenikVrstaNaplateService.findById(naplataRacuna.getCjenikVrstaNaplateId());
		// Nothing changes when the requested code equals the gasId of the price list the payment
		// is already linked to.
		if ((null != sifra) && (!cvn.getCjenik().getGasId().equals(sifra))) {
			Cjenik cjenik = cjenikService.findByKasaSifra(kasa, sifra);

			if (null == cjenik) {
				throw new ProcessorException(BUNDLE.getString("error.cjenik.nepostojeci"));
			} else if (racun.getCjenikId().equals(cjenik.getId())) {
				// nista ne radimo
				return;
			} else if (!canSetCjenik(racun, cjenik)) {
				throw new ProcessorException(BUNDLE.getString("error.cjenik.nijeMogucePostaviti"));
			}

			VrstaNaplate vrstaNaplate = cvn.getVrstaNaplate();
			// Looks up the same payment type on the new price list by register id, price-list code
			// and payment-type code.
			CjenikVrstaNaplate cjenikVrstaNaplate = getCjenikVrstaNaplate(cjenik, vrstaNaplate);

			if (null == cjenikVrstaNaplate) {
				throw new ProcessorException(
						BUNDLE.getString("label.cjenik")
								+ " '" + cjenik.getSifra() + " " + cjenik.getNaziv()+ "' "
								+ BUNDLE.getString("error.nijeMoguceNaplatitiKoristeci") + " '"
								+ vrstaNaplate.getSifra() + " " + vrstaNaplate.getNaziv() + "'!");
			}

			// The actual move of the bill onto the new price list is delegated to a
			// ChangeCjenikRacunaProcessor fetched from the context.
			ChangeCjenikRacunaProcessor changeCjenikProcessor = createChangeCjenikRacunaProcessor();
			changeCjenikProcessor.setKasa(kasa);
			changeCjenikProcessor.setKonobar(konobar);
			changeCjenikProcessor.setRacun(racun);
			changeCjenikProcessor.setCjenik(cjenik);
			changeCjenikProcessor.finish();

			// The payment is relinked to the same payment type on the new price list, the bill is
			// recalculated, and the payment takes the part of its new total not covered by the other
			// payments.
			naplataRacuna.setCjenikVrstaNaplateId(cjenikVrstaNaplate.getId());
			racunCalculator.calculateNoChangeNaplata(racun, naplataRacuna);
			// Example: payments A=60 and this one B=40 sum to 100, and the recalculated bill total
			// is 90. B becomes 40 + 90 - 100 = 30, so the payments again sum to the bill total.
			naplataRacuna.setTotal(naplataRacuna.getTotal().add(racun.getTotal()).subtract(getTotal()));

			save = 1;
		}

		if (save != 0) {
			naplataRacunaService.save(naplataRacuna);
		}

	}
	
	/**
	 * When the register allows more than one price list per bill, any non-null price list is
	 * accepted. Otherwise every article on the bill must also be on the new list.
	 */
	private boolean canSetCjenik(Racun re, Cjenik postavljeniCjenik) {
		return (null != re)
				&& (null != postavljeniCjenik)
				&& ((!kasa.isJedanCjenikPoRacunu()) || (cjenikContainsArtikli(
						re, postavljeniCjenik)));
	}

	private boolean cjenikContainsArtikli(Racun r, Cjenik postavljeniCjenik) {
		return stavkaService.findCjenikSadrziSveArtikle(r, postavljeniCjenik);
	}

	private CjenikVrstaNaplate getCjenikVrstaNaplate(Cjenik cjenik, VrstaNaplate vn) {
		return cjenikVrstaNaplateService
				.findByKasaCjenikSifraAndVrstaNaplateSifra(racun.getKasaId(), cjenik.getSifra(),
						vn.getSifra());
	}
	
	/**
	 * Example: highest bill number 41 and next counter 42 give no gap; a next counter of 44
	 * reports one. A null or 0 maximum means the register has no bills yet, so there is no gap.
	 */
	private boolean cousesHole() {
		Integer maxBrojRacuna = racunService.findMaxBrojRacuna(kasa);
		if (null == maxBrojRacuna || maxBrojRacuna == 0) {
			return false;
		}

		int brojSlijedecegRacuna = kasaService.findBrojSlijedecegRacuna(kasa);
		return maxBrojRacuna != (brojSlijedecegRacuna - 1);

	}
	
	/**
	 * Repairs the counter at most once, then re-checks; it returns true only when the gap survives
	 * the repair.
	 */
	private boolean checkHoleInRacuniBrojac() {
		if (cousesHole()) {
			kasaService.fixSlijedeciBrojRacunaRacuna(kasa);
		}
		return cousesHole();
	}
	
	/**
	 * Each payment type's plugin listener, chosen by its pluginTip, must accept the payment. A
	 * HibernateException during that check is reported as a missing plugin.
	 */
	private void chechAllNaplataSpeciffic() throws ProcessorException{
		for(VrstaNaplate vrstaNaplate : naplateRacuna.keySet()) {
			int pluginTip = vrstaNaplate.getPluginTip();
			NaplataListener naplataListener = Plugins.getNaplataListenerByTip(applicationContext, pluginTip);
			try {
				if (!naplataListener.canAddNaplata(racun, naplateRacuna.get(vrstaNaplate))) {
					throw new ProcessorException(BUNDLE.getString("error.racun.nijeMoguceNaplatiti"));
				}
			} catch (HibernateException he) {
				throw new ProcessorException(BUNDLE.getString("error.plugin.nePostoji"), he);
			}
			
			if(application.isAnyPMSEnabled()) {
				try {
					// PMS validation runs per payment, and the bill must also have a revenue-place
					// code. Both failures surface as PMSValidationException and are rewrapped with
					// the same message.
					pmsExportProvider.createValidationExportProcessor(kasa, racun, vrstaNaplate, naplateRacuna.get(vrstaNaplate))
							.validate();
					if(null == racun.getSifraMjestaPrihoda() || racun.getSifraMjestaPrihoda().equals("")) {
						throw new PMSValidationException(BUNDLE.getString("error.racun.nemaPostavljenoMjestoPrihoda"));
					}
				} catch (PMSValidationException pmsve) {
					throw new ProcessorException(pmsve.getMessage(), pmsve);
				}
			}
		}
	}
	
	/**
	 * Because the lookup falls back to the first available link, false is returned only when even
	 * that fallback finds nothing.
	 */
	private boolean areCjeniciVrsteNaplateValid() {
		
		for(VrstaNaplate vrstaNaplate : naplateRacuna.keySet()) {
			CjenikVrstaNaplate cjenikVrstaNaplate = getCjenikVrstaNaplate(vrstaNaplate);
			if(null == cjenikVrstaNaplate) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Sums the totals of all payments in the map; an empty map gives zero.
	 */
	private BigDecimal getTotal() {
		BigDecimal total = BigDecimal.ZERO;
		for(VrstaNaplate vrstaNaplate : naplateRacuna.keySet()) {
			total = total.add(naplateRacuna.get(vrstaNaplate).getTotal());
		}
		
		return total;
	}
	
	private IIIFiskalResponse fiskaliziraj(final VrstaNaplate naplata) throws ProcessorException {
		try {
			// kratka pauza prije fiskalizacije
			Thread.sleep(500);
		} catch (InterruptedException e) {
			// The interruption is reported as a ProcessorException, so fiscalisation is not
			// attempted.
			throw new ProcessorException(BUNDLE.getString("error.fiskal.threadError"), e);
		}
		
		return fiskalizirajRacun(racun, naplata.getSifraZaFiskalizaciju());
	}
	
	public IIIFiskalResponse getFiskalniOdgovor() {
		return fiskalniOdgovor;
	}
	
	/**
	 * The fiscalisation processor bean is fetched by name and filled with the current register,
	 * waiter and bill before finish. Its response is returned to the caller.
	 */
	private IIIFiskalResponse fiskalizirajRacun(final Racun racun, final String sifraVrsteNaplate) throws ProcessorException {
		IIIFiskalizacijaRacunaProcessor fiskalizacijaRacunaProcessor = 
			(IIIFiskalizacijaRacunaProcessor) applicationContext.getBean("iiiFiskalizacijaRacunaProcessor");
		fiskalizacijaRacunaProcessor.setKasa(kasa);
		fiskalizacijaRacunaProcessor.setKonobar(konobar);
		fiskalizacijaRacunaProcessor.setRacun(racun);
		fiskalizacijaRacunaProcessor.setSifraVrsteNaplate(sifraVrsteNaplate);
		fiskalizacijaRacunaProcessor.finish();
		
		return fiskalizacijaRacunaProcessor.getOdgovor();
	}
	
	/**
	 * Each payment is saved twice: once with its type name, code and price-list link, and again
	 * after the bill calculation has filled in its amounts. The bill itself is saved once, at the
	 * end.
	 */
	private void obradiVrstuNaplateRacuna(VrstaNaplate vrstaNaplate) throws ProcessorException {
		NaplataRacuna naplataRacuna = naplateRacuna.get(vrstaNaplate);
		naplataRacuna.setSredstvoPlacanjaNaziv(vrstaNaplate.getNaziv());
		naplataRacuna.setSredstvoPlacanjaSifra(vrstaNaplate.getSifra());
		
		// dodajem postojeci broj gostiju na racun
		racun.setBrojGostiju(naplataRacuna.getBrojGostiju());
		
		CjenikVrstaNaplate cjenikVrstaNaplate = getCjenikVrstaNaplate(vrstaNaplate);
		boolean useDummyCjenikVrstaNaplate = vrstaNaplate.getId().equals(DUMMY_CJENIK_VN_ID);
		
		
		naplataRacuna.setCjenikVrstaNaplateId(cjenikVrstaNaplate.getId());
		naplataRacuna.setRacunId(racun.getId());
		
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("Spremanje naplate");
		}
		naplataRacunaService.save(naplataRacuna);

		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("Spremanje naplacenog racuna");
		}		
		racun.setDatumVrijeme(new Date());
		
		
		// popust s naplate se prenosi na racun
		racun.setPopustTip(naplataRacuna.getPopustTip());
		// The payment's discount is copied onto the bill before calculation, so calculate works
		// with the payment's discount.
		racun.setStopaPopust(naplataRacuna.getStopaPopust());
		racun.setIznosPopust(naplataRacuna.getIznosPopust());
		
		// ako racun nema redni broj, dodjeljuje se sljedeci broj kase
		if(null == racun.getRedniBrojRacuna()) {
			// The bill keeps any number it already has; only an unnumbered bill draws the
			// register's next number.
			racun.setRedniBrojRacuna(kasaService.sljedeciBrojRacuna(racun.getKasaId()));
		}
		
		racunCalculator.calculate(racun, naplataRacuna);
		// Records the bill number on the payment as a detail, in string form.
		naplataRacuna.addDetalj(
				new DetaljNaplate("redniBrojRacuna", racun.getRedniBrojRacuna().toString()));

		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("Ponovno spremanje naplate");
		}			
		naplataRacunaService.save(naplataRacuna);
		
		// The second save has already stored the real link; only the published event and later
		// in-memory use see the substituted id.
		if(useDummyCjenikVrstaNaplate) {
			naplataRacuna.setCjenikVrstaNaplateId(getDummyCjenikVrstaNaplate(vrstaNaplate).getId());
		}
		
		publishNaplata(racun, naplataRacuna, vrstaNaplate);
		// racunHelper received the payment's discount in publishNaplata. These checks therefore
		// fail, with an unchecked IllegalArgumentException, if plugins left the bill or payment
		// with different discount values.
		compareRacuni(racunHelper, racun);
		compareRacunAndNaplataRacuna(racunHelper, naplataRacuna);

		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("Ponovno spremanje naplacenog racuna");
		}		
		
		// provjera za error koji se javlja u nekim situacijama
		if(null == racun.getRedniBrojRacuna()) {
			throw new ProcessorException(BUNDLE.getString("error.racun.nijeDozvoljenoResetiranjeBroja"));
		}
		
		if (!application.isAnyPMSEnabled()) {
			// bez PMS-a racun se odmah oznacava kao poslan vanjskom sustavu
			racun.setPoslanoVanjskiSustav(true);
		}
		
		racunService.save(racun);
		
		// provjera za error koji se javlja u nekim situacijama
		if(null == racun.getRedniBrojRacuna()) {
			throw new ProcessorException(BUNDLE.getString("error.racun.nijeDozvoljenoResetiranjeBroja"));
		}

		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("Naplaceni racun ponovno spremljen");
		}		
	}
	
	/**
	 * All three discount fields must be equal. On a mismatch, both sets of values are logged
	 * before the exception is thrown.
	 */
	private void compareRacuni(Racun racun1, Racun racun2){
		if (
				racun1.getStopaPopust().equals(racun2.getStopaPopust())
				&&
				racun1.getIznosPopust().equals(racun2.getIznosPopust())
				&&
				racun1.getPopustTip().equals(racun2.getPopustTip())
				) {
			return;
		} else {
			// ovo se ne bi smjelo dogoditi, kada se javi treba pogledati...
			LOGGER.error("Greška u Naplati (Racun)!!! " 
					+ racun1.getStopaPopust() + " - " 
					+ racun1.getIznosPopust() + " - " 
					+ racun1.getPopustTip() + " // " 
					+ racun2.getStopaPopust() + " - " 
					+ racun2.getIznosPopust() + " - " 
					+ racun2.getPopustTip() 
					);
			throw new IllegalArgumentException("\n" + BUNDLE.getString("error.racun.nemaOdgovarajuceStanjePokusajtePonovoPostavitiStopu"));
		}
		
	}
	
	/**
	 * Same three-field comparison as compareRacuni, but between the bill and a payment, with its
	 * own message.
	 */
	private void compareRacunAndNaplataRacuna(Racun racun1, NaplataRacuna naplataRacun2){
		
		if (
				racun1.getStopaPopust().equals(naplataRacun2.getStopaPopust())
				&&
				racun1.getIznosPopust().equals(naplataRacun2.getIznosPopust())
				&&
				racun1.getPopustTip().equals(naplataRacun2.getPopustTip())
				) {
			return;
		} else {
			// ovo se ne bi smjelo dogoditi, kada se javi treba pogledati...
			LOGGER.error("Greška u Naplati (Naplata Racuna)!!! " 
					+ racun1.getStopaPopust() + " - " 
					+ racun1.getIznosPopust() + " - " 
					+ racun1.getPopustTip() + " // " 
					+ naplataRacun2.getStopaPopust() + " - " 
					+ naplataRacun2.getIznosPopust() + " - " 
					+ naplataRacun2.getPopustTip() 
					);
			throw new IllegalArgumentException("\n" + BUNDLE.getString("error.naplata.nemaOdgovarajuceStanjePokusajtePonovoPostavitiStopu"));
		}
		
	}	
	
	/**
	 * Returns true only if the number of listeners that consumed the event equals the number of
	 * registered pre-payment listeners. The ownership check above sits outside the try, so its
	 * ProcessorException is not wrapped.
	 */
	private boolean publishPreNaplata() throws PluginException {
		if (!kasa.getId().equals(racun.getKasaId())) {
			throw new ProcessorException(BUNDLE.getString("error.racun.nePripadakasi"));
		}
		
		try {
			PreNaplataPluginEvent preNaplataPluginEvent = new PreNaplataPluginEvent(racun, argumentMap);
			applicationContext.publishEvent(preNaplataPluginEvent);
			
			// All details returned by listeners go to one payment, whichever entry the map yields
			// first.
			NaplataRacuna naplataRacuna = naplateRacuna.get(naplateRacuna.keySet().iterator().next());
			for(DetaljNaplate detaljNaplate : preNaplataPluginEvent.getDetaljiNaplate()) {
				naplataRacuna.addDetalj(detaljNaplate);
			}
			
			return preNaplataPluginEvent.getConsumed() == Plugins.getPreNaplataListeners(applicationContext).length;
		} catch (Exception e) {
			if(e instanceof PluginException) { 
				throw (PluginException) e;
			} else {
				throw new PluginException(e);
			}
		}
		
		
	}
	
	private void zatvoriRacun(Racun racun) throws ProcessorException{
		
		if(null == racun) {
			throw new ProcessorException("Racun == null");
		}

		if(!isZatvoribilan(racun)){
			throw new ProcessorException(BUNDLE.getString("error.racun.neMozeZatvoriti"));
		}
		
	}
	
	/**
	 * A bill counts as closable exactly when the payment service finds it paid.
	 */
	private boolean isZatvoribilan(Racun racun) {
		
		if(null == racun) {
			throw new ProcessorException("Racun == null");
		}	
		
		return naplataRacunaService.findNaplacen(racun);
	}
	
	private void publishNaplata(final Racun racun, final NaplataRacuna naplataRacuna
			, final VrstaNaplate vrstaNaplate) throws ProcessorException {
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("Objava naplate");
		}		
		NaplataPluginEvent naplataPluginEvent = new NaplataPluginEvent(
				kasa,
				racun,
				naplataRacuna,
				vrstaNaplate,
				"0");
		applicationContext.publishEvent(naplataPluginEvent );
		
		// Copied from the payment after listeners have run, so the comparisons in
		// obradiVrstuNaplateRacuna see any change the listeners made.
		racunHelper.setPopustTip(naplataRacuna.getPopustTip());
		racunHelper.setStopaPopust(naplataRacuna.getStopaPopust());
		racunHelper.setIznosPopust(naplataRacuna.getIznosPopust());
		
		// An unconsumed event is turned into a NotCriticalProcessorException around the exception
		// the listener stored, logged at error level and thrown. An EFT payment returns early,
		// skipping only the debug line.
		if (!naplataPluginEvent.isConsumed()) {
			Exception exception = naplataPluginEvent.getException();
			NotCriticalProcessorException notCriticalProcessorException
					= new NotCriticalProcessorException(exception);
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(notCriticalProcessorException.getMessage(), notCriticalProcessorException);
			}
			throw notCriticalProcessorException;
		} else if(naplataPluginEvent.isEftNaplata()) {
			return;
		}
		
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("Naplata objavljena");
		}		
	}
	
	/**
	 * Asks the register controller for the link between the current price list and this payment
	 * type. If there is none, it falls back to the first suitable active link of the price list.
	 */
	private CjenikVrstaNaplate getCjenikVrstaNaplate(VrstaNaplate vn) {
		
		CjenikVrstaNaplate cvn = application
				.getKasaController()
				.getCjenikVrstaNaplate(cjenik, vn);
		
		return null != cvn ? cvn : getFirstAvailableCjenikVrstaNaplate();
	}
	
	/**
	 * Prefers the first active payment type whose pluginTip is 0; failing that, it takes the first
	 * one found. An empty collection passes null to the controller.
	 */
	private CjenikVrstaNaplate getFirstAvailableCjenikVrstaNaplate() {
		
		Collection vrsteNaplate =
				vrstaNaplateService.findAktivniCjeniciVrsteNaplate(cjenik);
		
		VrstaNaplate vrstaNaplate = null;
		
		for(VrstaNaplate vn : (Collection<VrstaNaplate>) vrsteNaplate) {
			if(null == vrstaNaplate) {
				vrstaNaplate = vn;
			}
			if(vn.getPluginTip() == 0) {
				vrstaNaplate = vn;
				break;
			}
		}
		
		return application.getKasaController().getCjenikVrstaNaplate(
				cjenik, vrstaNaplate);
	}
	
	/**
	 * Built in memory only and never saved here. Its id and its version both carry the marker
	 * value.
	 */
	private CjenikVrstaNaplate getDummyCjenikVrstaNaplate(VrstaNaplate vn) {
		
		CjenikVrstaNaplate cjenikVrstaNaplate = new CjenikVrstaNaplate();
		cjenikVrstaNaplate.setAktivno(true);
		cjenikVrstaNaplate.setCjenik(cjenik);
		cjenikVrstaNaplate.setId(DUMMY_CJENIK_VN_ID);
		cjenikVrstaNaplate.setVrstaNaplate(vn);
		cjenikVrstaNaplate.setVerzija(DUMMY_CJENIK_VN_ID.intValue());
		
		return cjenikVrstaNaplate;
	}
	
	/**
	 * Six collaborators are pulled from the context by bean name; the other services arrive
	 * through setters. The stavkaService bean must be a StavkaServiceImpl, or the cast fails.
	 */
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
		racunService = (RacunService) applicationContext.getBean("racunService");
		application = (KagApplication) applicationContext.getBean("kagApplication");
		naplataAkcija = (AkcijaKase) applicationContext.getBean("AKCIJA_NAPLATA");
		cjenikVrstaNaplateService = (CjenikVrstaNaplateService)applicationContext.getBean("cjenikVrstaNaplateService");
		cjenikService = (CjenikService)applicationContext.getBean("cjenikService");
		stavkaService = (StavkaServiceImpl)applicationContext.getBean("stavkaService");
	}
	
	public void setCjenik(Cjenik cjenik) {
		checkProcessorState();
		this.cjenik = cjenik;
	}

	/**
	 * Accepts a printer only to keep the state check; the printer itself is ignored.
	 */
	public void setRacunPrinter(RacunPrinter racunPrinter) {
		checkProcessorState();
		// nista
	}

	/**
	 * Replaces every earlier payment with this single one.
	 */
	public void setNaplataRacuna(NaplataRacuna naplataRacuna
			, VrstaNaplate vrstaNaplate) {
		checkProcessorState();
		naplateRacuna.clear();
		addNaplataRacuna(vrstaNaplate, naplataRacuna);
	}

	public void addNaplataRacuna(VrstaNaplate vn, NaplataRacuna naplataRacuna) {
		checkProcessorState();
		// Adding a payment under a payment type equal to an existing key replaces that key's
		// payment.
		naplateRacuna.put(vn, naplataRacuna);
	}

	public Racun getRacun() {
		return racun;
	}

	public void setArgumentMap(Map<Class, Object> argsMap) {
		checkProcessorState();
		argumentMap = argsMap;
	}
	
    /**
     * Unlike the input setters above, these service setters do not call checkProcessorState.
     */
    public void setVrstaNaplateService(VrstaNaplateService vrstaNaplateService) {
		this.vrstaNaplateService = vrstaNaplateService;
	}

	public void setKasaService(KasaService kasaService) {
		this.kasaService = kasaService;
	}

	public void setAkcijaKonobaraService(
			AkcijaKonobaraService akcijaKonobaraService) {
		this.akcijaKonobaraService = akcijaKonobaraService;
	}

	public void setNaplataRacunaService(
			NaplataRacunaService naplataRacunaService) {
		this.naplataRacunaService = naplataRacunaService;
	}
	
	public void setRacunCalculator(RacunCalculator racunCalculator){
		this.racunCalculator = racunCalculator;
	}
	
	public void setPMSExportProcessorProvider(PMSExportProcessorProvider pmsExportProvider) {
		this.pmsExportProvider = pmsExportProvider;
	}
	
	/**
	 * Protected so a subclass can supply a different processor for the price-list change.
	 */
	protected ChangeCjenikRacunaProcessor createChangeCjenikRacunaProcessor() {
		return (ChangeCjenikRacunaProcessor)applicationContext.getBean("changeCjenikRacunaProcessor");
	}
}
