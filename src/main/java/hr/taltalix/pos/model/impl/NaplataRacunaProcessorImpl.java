/*
 * Settles a bill with one or more payments held in NaplataDataHolder objects, where a holder may
 * be an earlier, already consumed payment or a tip kept outside the bill total. checkFinish
 * validates the waiter's right, the price list, the register, the totals and each payment's plugin
 * and PMS rules. doProcessorStuff then locks the bill, checks the number counters, publishes
 * pre-payment, per-payment, EFT and post-payment events, saves each payment with its details, may
 * switch the price list, fiscalizes the bill and any tip, and exports to the PMS. State is shared
 * through fields: the inherited bill, register and waiter, the holder list, the price list, the
 * last fiscal response and the late-tip and Opera flags. Configuration setters run
 * checkProcessorState first, and subclasses supply the Mish, paycard and prepaid processors.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.model.event.PluginException;
import hr.taltalix.common.processor.NotCriticalProcessorException;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.Utilities;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.paycardplugin.model.PaycardProvjeraProcessor;
import hr.taltalix.paycardplugin.model.prepaid.PrepaidCardNaplataProcessor;
import hr.taltalix.paycardplugin.ui.SwingPinProvider;
import hr.taltalix.persistence.AkcijaKonobaraService;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.NaplataSpecificException;
import hr.taltalix.pos.calc.DefaultIznosRounder;
import hr.taltalix.pos.calc.RacunCalculator;
import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.BrojacRacuna;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.CjenikVrstaNaplateService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NaplataAdresa;
import hr.taltalix.pos.data.NaplataAdresaDataService;
import hr.taltalix.pos.data.NaplataAgencija;
import hr.taltalix.pos.data.NaplataAgencijaDataService;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.NarudzbeGostaService;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Plugins;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.TipDokumenta;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.VrstaNaplateService;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.data.persistence.StavkaServiceImpl;
import hr.taltalix.pos.fiskalizacija.IIIFiskalException;
import hr.taltalix.pos.fiskalizacija.IIIFiskalResponse;
import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;
import hr.taltalix.pos.guestordering.PosGuestOrderingService;
import hr.taltalix.pos.loyalty.OperaLoyaltyService;
import hr.taltalix.pos.model.ChangeCjenikRacunaProcessor;
import hr.taltalix.pos.model.IIIFiskalizacijaRacunaProcessor;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.MishSynchronizeProcessor;
import hr.taltalix.pos.model.NaplataRacunaProcessor;
import hr.taltalix.pos.model.PMSExportProcessor;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.model.event.naplata.EftPostNaplataEvent;
import hr.taltalix.pos.model.event.naplata.NaplataListener;
import hr.taltalix.pos.model.event.naplata.NaplataPluginEvent;
import hr.taltalix.pos.model.event.naplata.PostNaplataPluginEvent;
import hr.taltalix.pos.model.event.naplata.PreNaplataPluginEvent;
import hr.taltalix.pos.pms.PMSExportProcessorProvider;
import hr.taltalix.pos.pms.PMSValidationExportProcessor;
import hr.taltalix.pos.pms.opera.OperaSubtotalDivider;
import hr.taltalix.pos.pms.opera.PMSValidationException;
import hr.taltalix.pos.prepaid.PrepaidManager;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.wellness.PosWellnessService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Implements ApplicationContextAware so the context is handed over; services, plugin listeners,
 * events and the fiscal processors are all taken from it by bean name.
 */
public abstract class NaplataRacunaProcessorImpl extends AbstractRacunProcessor implements NaplataRacunaProcessor,
		ApplicationContextAware {

	private static final Log LOGGER = LogFactory.getLog(NaplataRacunaProcessorImpl.class);
	private NaplataRacunaService naplataRacunaService;
	private AkcijaKonobaraService akcijaKonobaraService;
	private RacunService racunService;
	private KasaService kasaService;
	private VrstaNaplateService vrstaNaplateService;
	private RacunCalculator racunCalculator;
	/**
	 * Price list set through setCjenik and checked in checkFinish. publishPreNaplata replaces it
	 * when a listener has moved the bill to another price list, so later lookups of price-list
	 * payment types use the new one.
	 */
	private Cjenik cjenik;
	private ApplicationContext applicationContext;
	private KagApplication application;
	/**
	 * Action taken from the context in setApplicationContext; checkFinish fails unless
	 * akcijaKonobaraService lets the waiter perform it.
	 */
	private AkcijaKase naplataAkcija;
	/**
	 * Passed unchanged into the PreNaplataPluginEvent.
	 */
	private Map<Class, Object> argumentMap;
	/**
	 * Payment types with this id have no real price-list link of their own. getCjenikVrstaNaplate
	 * resolves them to the first available link, and after saving, obradiVrstuNaplateRacuna gives
	 * the payment an in-memory link carrying this id.
	 */
	private static final Long DUMMY_CJENIK_VN_ID = -1000L;
	/**
	 * Latest fiscal response, from either the bill or the tip fiscalization, whichever ran last;
	 * returned by getFiskalniOdgovor.
	 */
	private IIIFiskalResponse fiskalniOdgovor;
	private PMSExportProcessorProvider pmsExportProvider;
	private CjenikVrstaNaplateService cjenikVrstaNaplateService;
	private NaplataAdresaDataService naplataAdresaDataService;
	private NaplataAgencijaDataService naplataAgencijaDataService;
	private CjenikService cjenikService;
	private StavkaService stavkaService;
	private PosWellnessService posWellnessService;
	private PrepaidManager prepaidManager;
	/**
	 * Errors gathered after payment, from the PSO confirmation and the post-payment event. Any
	 * entry makes publishPostNaplata report failure, and the list is handed to the Mish
	 * synchronizer for its log. Entries are only added, never removed, in this class.
	 */
	private final List<Exception> postNaplataException = new ArrayList<>();
	/**
	 * Payments to process, in order. A holder marked consumed is an earlier, completed payment
	 * that most steps skip; a holder not included in the total is a tip. setNaplateRacuna stores
	 * the caller's list itself.
	 */
	private List<NaplataDataHolder> naplataDataHolders = new ArrayList<>();
	private OperaSubtotalDivider operaSubtotalDivider;
	/**
	 * Used by getTotal to round the summed payments before they are compared with the bill total.
	 */
	private final DefaultIznosRounder iznosRounder = new DefaultIznosRounder(2);
	private ParametriKaseService parametriKaseService;
	/**
	 * Set only when debug logging is on; the end of doProcessorStuff uses it to log the duration.
	 */
	private Date naplataBegin;
	private NarudzbeGostaService narudzbeGostaService;
	/**
	 * Starts true and changes only when the bill has an unfiscalized tip; read through
	 * isFiskalizacijaNapojniceUspjesna.
	 */
	private boolean isFiskalizacijaNapojniceUspjesna = true;
	/**
	 * Late-tip mode: set at the start of doProcessorStuff when every payment in the total is
	 * consumed and a tip is present. Many steps that touch the bill itself (loyalty, reservations,
	 * prepaid, payment count) are skipped in this mode.
	 */
	private boolean isNaknadnoDodavanjeNapojnice;
	private OperaLoyaltyService operaLoyaltyService;
	private PosGuestOrderingService posGuestOrderingService;
	/**
	 * Taken from KasaController at the start of doProcessorStuff, so changeNaplataIfNeeded and
	 * obradiVrstuNaplateRacuna see false if they run before that.
	 */
	private boolean isOpera;
	/**
	 * When true, a failed tip fiscalization keeps the tip payment instead of deleting it.
	 */
	private boolean isNarudzbaNaplacena;

	/**
	 * Rejects the payment before any change is made. The checks run in a fixed order, and the
	 * first failure throws a ProcessorException with its bundle key.
	 */
	@Override
	protected void checkFinish() throws ProcessorException {
		super.checkFinish();
		if (!akcijaKonobaraService.findCanDo(konobar, naplataAkcija.getName())) {
			throw new ProcessorException(BUNDLE, "error.racun.nematePravoNaplatiti");
		}

		// The price list must be set, belong to this register, and be the bill's own price list;
		// the bill must also belong to this register.
		if (null == cjenik) {
			throw new ProcessorException(BUNDLE, "error.cjenik.nijePostavljen");
		}
		if (!cjenik.getKasaId().equals(kasa.getId())) {
			throw new ProcessorException(BUNDLE, "error.cjenik.kasaNeOdgovaraPostavljenojKasi");
		}
		if (!racun.getKasaId().equals(kasa.getId())) {
			throw new ProcessorException(BUNDLE, "error.racun.kasaNeOdgovaraPostavljenojKasi");
		}
		if (!racun.getCjenikId().equals(cjenik.getId())) {
			throw new ProcessorException(BUNDLE, "error.racun.cjenikNeOdgovaraPostavljenom");
		}

		// A bill that is already paid is rejected, except in late-tip mode, where its payments are
		// consumed and only a tip is added.
		if (isRacunNaplacen()) {
			throw new ProcessorException(BUNDLE, "error.racun.vecNaplacen");
		}
		// Each unconsumed payment type needs a link to the current price list.
		if (!areCjeniciVrsteNaplateValid(naplataDataHolders)) {
			throw new ProcessorException(BUNDLE, "error.naplata.nePripadazadanomCjeniku");
		}

		// Only payments included in the total are summed, consumed ones among them, and tips are
		// left out. For example, a bill of 50.00 paid 30.00 + 20.00 with a 5.00 tip sums to 50.00
		// and passes.
		BigDecimal total = getTotal(naplataDataHolders);
		if (racun.getTotal().compareTo(total) != 0) {
			throw new ProcessorException(BUNDLE, "error.racun.moraBitiNaplacenTotal",
					new Object[]{"Ra\\u010dun total", racun.getTotal(), total, racun.getId(), ""});
		}

		// A bill with several payments fails when its second payment alone covers the whole total.
		if(!checkPrvaNaplataNotNula(naplataDataHolders, racun)){
			throw new ProcessorException(BUNDLE, "error.prvaNaplata0");
		}

		// The register is reloaded from the database. When work is not allowed on it, the field is
		// replaced by the stored copy before the error is thrown.
		Kasa dbKasa = kasaService.find(kasa);

		if (!dbKasa.getDozvoljenRad()) {
			kasa = dbKasa;
			throw new ProcessorException(BUNDLE, "message.brojacRacunaNijeUredu");
		}
		// Per-payment plugin rules and PMS validation run last, once the bill-level checks have
		// passed.
		chechAllNaplataSpeciffic(naplataDataHolders, racun);
	}

	/**
	 * In late-tip mode the bill counts as unpaid so the tip can be added; otherwise the stored
	 * payment state decides.
	 */
	private boolean isRacunNaplacen() {
		if (isNaknadnoDodavanjeNapojnice(naplataDataHolders)) {//napojnica
			return false;
		}
		return naplataRacunaService.findNaplacen(racun);
	}

	/**
	 * True when every payment counted in the total is consumed and some payment's NaplataRacuna is
	 * excluded from the total. With no payment in the total, allMatch is true, so tips alone also
	 * qualify.
	 */
	private boolean isNaknadnoDodavanjeNapojnice(List<NaplataDataHolder> naplataDataHolders) {
		boolean naplateRacunaOdradene = naplataDataHolders.stream()
				.filter(NaplataDataHolder::isUkljucenaUTotal)
				.allMatch(NaplataDataHolder::isConsumed);
		boolean naplataContainsNaplataNapojnice = naplataDataHolders.stream()
				.anyMatch(ndh -> !ndh.getNaplataRacuna().isIznosUkljucenUTotal());
		return naplateRacunaOdradene && naplataContainsNaplataNapojnice;
	}

	/**
	 * True when no holder is consumed yet and one of them is a tip, so the bill and its tip are
	 * paid in the same run.
	 */
	private boolean isNaplataRacunaZajednoSaNapojnicom(List<NaplataDataHolder> naplataDataHolders) {
		boolean isNaplataRacunaZajednoSaNapojnicom = naplataDataHolders.stream()
				.noneMatch(NaplataDataHolder::isConsumed);
		//tj nema vec naplacenog racuna
		boolean postojiNapojnica = naplataDataHolders.stream().anyMatch(holder -> !holder.isUkljucenaUTotal());
		return isNaplataRacunaZajednoSaNapojnicom && postojiNapojnica;
	}

	/**
	 * Picks the payment type that drives fiscalization from the unconsumed holders, using
	 * VrstaNaplate.getVrstaNaplateForFiskalizacija. Fails when every holder is consumed.
	 */
	private VrstaNaplate getPrimjenjenaVrstaNaplate(List<NaplataDataHolder> naplataDataHolderi) throws ProcessorException {
		List<NaplataDataHolder> naplataDataHolderList = naplataDataHolderi.stream()
				.filter(ndh -> !ndh.isConsumed())
				.collect(Collectors.toList());
		if (naplataDataHolderList.isEmpty()) {
			throw new ProcessorException(BUNDLE, "error.nemaVrstePlacanja");
		}
		List<VrstaNaplate> vrstaNaplateList = NaplataDataHolder.extractVrsteNaplateList(naplataDataHolderList);
		return VrstaNaplate.getVrstaNaplateForFiskalizacija(vrstaNaplateList);
	}

	/**
	 * Counts the unconsumed holders included in the total; for example, card + cash + tip gives 2.
	 */
	private Integer getBrojNaplataRacuna(List<NaplataDataHolder> naplataDataHolders) {
		Long brojNaplataRacuna = naplataDataHolders.stream()
				.filter(holder -> !holder.isConsumed())
				.filter(NaplataDataHolder::isUkljucenaUTotal).count();
		return brojNaplataRacuna.intValue();
	}

	/**
	 * Removes the tip: clears the tip amount on the bill, takes the unconsumed tip holder with the
	 * highest rbr out of the list, and deletes its stored payment. The same list is returned,
	 * changed in place; with no such holder, only the amount is cleared.
	 */
	private List<NaplataDataHolder> deleteNapojnica(Racun racun, List<NaplataDataHolder> naplate) {
		racun.setNapojnicaIznos(null);
		NaplataDataHolder naplataNapojniceHolder = naplate.stream()
				.filter(holder -> !holder.isConsumed())
				.filter(holder -> !holder.isUkljucenaUTotal())
				.max(Comparator.comparing(NaplataDataHolder::getRbr))
				.orElse(null);

		if (Objects.isNull(naplataNapojniceHolder)) {
			return naplate;
		}
		// The holder leaves the list even when it has no payment to delete.
		naplate.remove(naplataNapojniceHolder);
		NaplataRacuna naplataNapojnice = naplataNapojniceHolder.getNaplataRacuna();

		if (Objects.isNull(naplataNapojnice)) {
			return naplate;
		}
		naplataRacunaService.delete(naplataNapojnice);
		return naplate;
	}

	/**
	 * Main payment run. Order matters: numbers are assigned before payments are saved, payments
	 * are saved before the price-list switch and the EFT remapping, the total is re-checked before
	 * fiscalization, and post-payment publishing comes last.
	 */
	@Override
	public void doProcessorStuff() throws ProcessorException {
		// The bill is locked first, before the counter checks and any save.
		racunService.lockRacun(racun);
		isOpera=application.getKasaController().isOpera();
		// The first holder, consumed or not, decides whether the document is fiscal, which picks
		// RN or IRN and the counters that are checked.
		boolean isZaFiskaliziranje = naplataDataHolders.get(0).getVrstaNaplate().isZaFiskaliziranje();
		this.racun.setTipDokumenta(getTipDokumentaTaRacun(isZaFiskaliziranje));
		// isPogreskaUBrojacuRacuna first repairs counter holes it can; payment stops only when a
		// hole remains or the next number is already taken.
		if (isPogreskaUBrojacuRacuna(kasa, isZaFiskaliziranje)) {
			throw new ProcessorException(BUNDLE, "error.racun.pogreskaUBrojacu");
		}
		if (LOGGER.isDebugEnabled()) {
			naplataBegin = new Date();
			LOGGER.debug("\n\n\n<<<<<<Početak naplate>>>>>> " + racun.getRedniBrojNarudzbe() + "(id " + racun.getId() + ")");
		}

		// Computed once from the holders as passed in; later steps and getFiskalizacijaProcessor
		// read the field.
		isNaknadnoDodavanjeNapojnice = isNaknadnoDodavanjeNapojnice(naplataDataHolders);
		List<NaplataDataHolder> obradeniNaplataHolderi = new ArrayList<>();

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Objava pre-naplate");
		}
		// Listeners may replace the first unconsumed payment and its type and may change the
		// bill's price list, so the fiscal payment type is chosen only after this call.
		publishPreNaplata(racun, naplataDataHolders);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Objava pre-naplate zavrsena");
		}
		VrstaNaplate primjenjenaVrstaNaplate = getPrimjenjenaVrstaNaplate(naplataDataHolders);
		// Makes prepareRacunForNaplata act only for the first unconsumed holder, which
		// recalculates the bill and draws its numbers once. It is set even when that holder is a
		// tip on an already fiscalized bill and preparation was skipped.
		boolean racunSet = false;
		for (NaplataDataHolder dataHolder : naplataDataHolders) {
			// Consumed holders stay in the result list unchanged, so totals and later checks still
			// see them.
			if (dataHolder.isConsumed()) {
				obradeniNaplataHolderi.add(dataHolder);
				continue;
			}
			prepareRacunForNaplata(racun,dataHolder, racunSet);
			racunSet=true;
			//dodaj detalje naplate i sredstvo placanja
			obradeniNaplataHolderi.add(obradiVrstuNaplateRacuna(dataHolder));
		}
		// Runs after every payment has been saved, because setCjenik gives a payment the part of
		// the new total that the other payments do not cover.
		promjeniCjenikIfNeeded(obradeniNaplataHolderi);

		// Card payments may be moved to an issuer-specific payment type here, so the price-list
		// check below sees the final types.
		publishEftPostNaplata(racun,obradeniNaplataHolderi);

		//provjera za sve vrste naplate
		List<VrstaNaplate> vrstaNaplateList = NaplataDataHolder.extractVrsteNaplateList(obradeniNaplataHolderi);
		// Every payment type, consumed ones included, must exist on the bill's price list.
		if(!cjenikVrstaNaplateService.exists(racun.getCjenikId(), vrstaNaplateList)){
			throw new ProcessorException(BUNDLE, "error.cjenik-VP.message",new Object[]{racun.getCjenikNaziv()});
		}
		// When the bill and tip are paid together, the tip is not counted (card + cash + tip gives
		// 2); otherwise every holder counts, consumed ones included. A late tip keeps the stored
		// count.
		if(!isNaknadnoDodavanjeNapojnice){
			Integer brojNaplata = isNaplataRacunaZajednoSaNapojnicom(naplataDataHolders) ?
					getBrojNaplataRacuna(naplataDataHolders) : naplataDataHolders.size();
			racun.setBrojNaplata(brojNaplata);
		}

		zatvoriRacun(racun);
		//provjerimo da naplata odgovara total racunu
		BigDecimal total=getTotal(obradeniNaplataHolderi);
		// Re-checked because setCjenik may have repriced the bill and changed a payment.
		if (racun.getTotal().compareTo(total) != 0) {
			throw new ProcessorException(BUNDLE, "error.racun.moraBitiNaplacenTotal",
					new Object[]{" Racun Toal ", racun.getTotal(), total, racun.getId()," PS"});

		}

		// Loyalty is redeemed only on the first payment of the bill, never for a late tip.
		if(application.isOperaLoyaltyEnabled() && racun.containsOperaLoyalty() && !isNaknadnoDodavanjeNapojnice) {
			useOperaLoyalty(naplataDataHolders);
		}

		// Reservations are confirmed before fiscalization; if fiscaliziraj fails, it cancels them
		// again.
		if (!isNaknadnoDodavanjeNapojnice && racunService.containsRezervaciju(this.racun)) {
			potvrdiRezervaciju();
		}
		
		if (!isNaknadnoDodavanjeNapojnice && this.racun.isMishPrepaid()) {
			posaljiPrepaid(obradeniNaplataHolderi);
		}

		// Card data is sent before the bill is fiscalized.
		sendNacinPotrosnjeCardData(kasa, racun, obradeniNaplataHolderi);
		// Returns without work when the chosen payment type is not for fiscalization.
		fiskalizirajRacun(primjenjenaVrstaNaplate);

		//ako postoji napojnica racun
		if (racun.hasNefiskaliziranaNapojnica()) {
			// In late-tip mode an error response throws; otherwise a failure only leaves this flag
			// false.
			isFiskalizacijaNapojniceUspjesna = fiskalizirajNapojnicu(this.racun);//fiskalizacija
		}

		// A failed tip fiscalization removes the tip payment unless setNarudzbaNaplacena(true) was
		// called. After this, the field refers to the processed list rather than the one passed
		// in.
		if (!isFiskalizacijaNapojniceUspjesna && !isNarudzbaNaplacena) {
			naplataDataHolders = deleteNapojnica(racun, obradeniNaplataHolderi);
		}
		// A late tip skipped prepareRacunForNaplata, whose calculation saves the bill, so the tip
		// amount set on the bill is saved here.
		if (isNaknadnoDodavanjeNapojnice) {
			racunService.save(this.racun);
		}

		// A payment type of external-system kind needs the external system to be started.
		boolean vanjskiSustavStarted=application.isVanjskiSustavStarted();
		if (!vanjskiSustavStarted && primjenjenaVrstaNaplate.isVanjskiSustavType()) {
			throw new ProcessorException(BUNDLE, "error.dopustenaSamoGotovinskaNaplata");
		}

		// Opera splits items by subtotals. The first payment's share is passed on; for example,
		// 30.00 of a 120.00 bill with two payments gives 0.25. The divider's result replaces the
		// processed list.
		if (isOpera) {
			BigDecimal udioNaplate = this.createUdioNaplate(
					obradeniNaplataHolderi.get(0).getNaplataRacuna(), this.racun);
			obradeniNaplataHolderi = this.operaSubtotalDivider.divideStavkePoSubtotalimaINaplati(
					this.stavkaService.findValidneStavke(this.racun), udioNaplate, naplataDataHolders);
		}

		// By Java precedence this reads as: (any PMS enabled and a Mish connection and the
		// external system started), or the fiscal payment type is of external-system kind.
		if (application.isAnyPMSEnabled() && application.hasMishConnection() && vanjskiSustavStarted ||
				primjenjenaVrstaNaplate.isVanjskiSustavType()) {
			for (NaplataDataHolder naplataDataHolder : obradeniNaplataHolderi) {
				if (naplataDataHolder.isConsumed()) {
					continue;
				}
				//ONLY PROTEL
				if (application.isNapojnicaZaProtel(naplataDataHolder)) {
					// Such a tip is only flagged as sent; no export processor runs for it.
					naplataDataHolder.getNaplataRacuna().setPoslanoVanjskiSustav(true);
				}else{
					NaplataRacuna naplataRacuna = naplataDataHolder.getNaplataRacuna();
					VrstaNaplate vrstaNaplate = naplataDataHolder.getVrstaNaplate();
					// Every other unconsumed payment gets its own export processor, run through
					// finish.
					PMSExportProcessor exportProcessor = pmsExportProvider.createExportProcessor(kasa, racun,
							naplataRacuna, vrstaNaplate, vanjskiSustavStarted, application.isOfflineSchema());
					exportProcessor.finish();
				}
			}
		}
		// Under Opera, each unconsumed payment's subtotals, filled by the divider, are written as
		// details and saved.
		if(isOpera) {
			for (NaplataDataHolder naplataDataHolder : obradeniNaplataHolderi) {
				if (naplataDataHolder.isConsumed()) {
					continue;
				}
				NaplataRacuna naplataRacuna = naplataDataHolder.getNaplataRacuna();
				naplataRacunaService.save(this.addDetaljeSubtotala(naplataRacuna));
			}
		}

		// A false result means an exception on the event, a PSO failure, or an error collected
		// earlier. It starts the non-critical Mish revert with revertSuccess false.
		if (!publishPostNaplata(racun, obradeniNaplataHolderi)) {
			mishSyncronizationFailedNotCritical(konobar, kasa, obradeniNaplataHolderi, racun, false);
		}
		// Set after publishPostNaplata has read the field to pick its plugin name.
		if (Objects.isNull(racun.getVanjskiSustav())) {
			ParametarKaseType pms = application.findEnabledPMS();
			racun.setVanjskiSustav(pms);
		}
		// Only the first holder's payment is checked for Opera paycard data.
		operaSavePaycardIdIfNeeded(naplataDataHolders.get(0).getNaplataRacuna());

		if (LOGGER.isDebugEnabled()) {
			Long trajanje = UtilitiesDate.getDateDiffInUnit(new Date(), naplataBegin, TimeUnit.MILLISECONDS);
			LOGGER.debug("Trajanje naplate -> " + trajanje);
			LOGGER.debug("<<<<<<<<<<Kraj naplate>>>>>>>>>>\n\n\n");
		}
	}

	/**
	 * Runs the same Mish revert as a failed post-payment, but with revertSuccess true, over the
	 * current holders and collected errors.
	 */
	public void clearBeforeRollback() {
		mishSyncronizationFailedNotCritical(konobar, kasa, naplataDataHolders, racun, true);
	}

	/**
	 * After repairing holes, also fails when the next number for the document type is already on a
	 * stored bill. For fiscal documents on a register marked HR, the next fiscal number is checked
	 * as well.
	 */
	private boolean isPogreskaUBrojacuRacuna(Kasa kasa, boolean isZaFiskaliziranje) {
		if (checkHoleInRacuniBrojac(isZaFiskaliziranje)) {
			return true;
		}
		if (isZaFiskaliziranje) {
			return racunService.nextRacunExits(kasa, racun.getTipDokumenta())
					|| kasa.getOznakaFiskalnogSustava().equalsIgnoreCase(OznakaFiskalnogSustava.HR.toString()) && racunService.nextFiskRacunExits(kasa);
		} else {
			return racunService.nextRacunExits(kasa, racun.getTipDokumenta());
		}
	}

	/**
	 * Redeems the loyalty card with the bill's loyalty tax data. It records the confirmation, the
	 * remaining amount formatted as currency, and the card number on every holder's payment,
	 * consumed ones included. Any failure becomes a ProcessorException carrying only its message.
	 */
	private void useOperaLoyalty(List<NaplataDataHolder> obradeniNaplataHolderi) {
		try {
			BigDecimal loyaltyAmount = operaLoyaltyService.useLoyaltyCard(racun.getLoyaltyBroj(), kasa, racun, stavkaService.findPorezZaLoyalty(racun));
			for (NaplataDataHolder naplataDataHolder : obradeniNaplataHolderi) {
				NaplataRacuna naplataRacuna = naplataDataHolder.getNaplataRacuna();
				naplataRacuna.addDetalj(new DetaljNaplate(String.valueOf(DetaljiNaplateEnum.LOYALTY_POTVRDA),
						racun.getLoyaltyInvoice(), naplataRacuna));
				naplataRacuna.addDetalj(new DetaljNaplate(String.valueOf(DetaljiNaplateEnum.LOYALTY_AMOUNT_AFTER),
						TextFormatter.getCurrency(loyaltyAmount), naplataRacuna));
				naplataRacuna.addDetalj(new DetaljNaplate(String.valueOf(DetaljiNaplateEnum.LOYALTY_CARD),
						racun.getLoyaltyBroj(), naplataRacuna));
			}
		} catch (Exception e) {
			throw new ProcessorException(e.getMessage());
		}
	}

	/**
	 * When the payment's REQUEST_TYPE detail has the value "2" and an INQUIRY_INFORMATION detail
	 * exists, that detail's value becomes the bill's paycard id.
	 */
	private void operaSavePaycardIdIfNeeded(NaplataRacuna naplataRacuna) {
		DetaljNaplate requestType = naplataRacuna.getDetaljById(DetaljiNaplateEnum.REQUEST_TYPE.getName());
		if (requestType != null && requestType.getVrijednost().equals("2")) {
			DetaljNaplate inquiryInformation = naplataRacuna.getDetaljById(DetaljiNaplateEnum.INQUIRY_INFORMATION.getName());
			if (inquiryInformation != null) {
				this.racun.setPaycardId(inquiryInformation.getVrijednost());
			}
		}
	}

	/**
	 * Skipped under Austrian fiscalization. Otherwise the bill is fiscalized once, with the first
	 * accompanying-document payment type found in holder order (consumed holders included); with
	 * none, nothing happens.
	 */
	private void fiskalizirajPrateciDokument(Racun racun, List<NaplataDataHolder> naplataDataHolderList) {
		if(application.isAtFiskalizacija()){
			return;
		}
		for (NaplataDataHolder naplataDataHolder : naplataDataHolderList) {
			VrstaNaplate vrstaNaplate = naplataDataHolder.getVrstaNaplate();
			if (!vrstaNaplate.isPrateciDokument()) {
				continue;
			}
			fiskaliziraj(racun, vrstaNaplate);
			return;
		}
	}

	/**
	 * Does nothing for a null or non-fiscal payment type.
	 */
	private void fiskalizirajRacun(VrstaNaplate vrstaNaplateZaFiskal) {
		if (null == vrstaNaplateZaFiskal) {
			return;
		}
		if (!vrstaNaplateZaFiskal.isZaFiskaliziranje()) {
			return;
		}
		fiskaliziraj(racun, vrstaNaplateZaFiskal);
	}

	/**
	 * Each unconsumed payment that names a price list to switch to goes through setCjenik.
	 */
	private void promjeniCjenikIfNeeded(List<NaplataDataHolder> naplataDataHolderList) {
		for (NaplataDataHolder dataHolder : naplataDataHolderList) {
			if (dataHolder.isConsumed()) {
				continue;
			}
			NaplataRacuna naplataRacuna = dataHolder.getNaplataRacuna();
			String sifraCjenikaZaPromjenu = naplataRacuna.getSifraCjenikaZapromjenu();
			if (provjeriCjenikZaPromjenu(sifraCjenikaZaPromjenu)) {
				setCjenik(kasa, racun, sifraCjenikaZaPromjenu, naplataRacuna);
			}
		}
	}


	/**
	 * True only for a non-empty code on a bill without a NacinPotrosnje card.
	 */
	private Boolean provjeriCjenikZaPromjenu(String sifraCjenika) {
		return null != sifraCjenika && !sifraCjenika.isEmpty() && !racun.isNacinPotrosnjeCardSet();
	}

	/**
	 * Builds a new synchronizer from the subclass factory, set up as a non-storno
	 * NEUSPJELA_NAPLATA revert over the given holders, passes postNaplataException for its log,
	 * and runs it.
	 */
	private void mishSyncronizationFailedNotCritical(Konobar konobar, Kasa kasa, List<NaplataDataHolder> naplataDataHolderList
			, Racun racun, boolean revertSuccess) {
		MishSynchronizeProcessor mishSynchronizeProcessor = createMishSynchronizeProcessor();
		mishSynchronizeProcessor.setThrowExceptionOnFail(false);
		mishSynchronizeProcessor.setAkcijaStorno(false);
		mishSynchronizeProcessor.setKasa(kasa);
		mishSynchronizeProcessor.setKonobar(konobar);
		mishSynchronizeProcessor.setRacun(racun);
		mishSynchronizeProcessor.setMishRevertType(MishSynchronizeProcessor.MISH_REVERT_TYPES.NEUSPJELA_NAPLATA);
		mishSynchronizeProcessor.setRevertSuccess(revertSuccess);
		mishSynchronizeProcessor.setNaplataRacuna(naplataDataHolderList);
		mishSynchronizeProcessor.setExceptionForLog(postNaplataException);
		mishSynchronizeProcessor.finish();
	}

	/**
	 * An exception recorded on the event is rethrown. When the event reports an EFT payment, each
	 * card payment holder is remapped by card issuer. Every failure here is logged and rethrown as
	 * a ProcessorException, which stops the payment.
	 */
	private void publishEftPostNaplata(Racun racun, List<NaplataDataHolder> holders) {
		EftPostNaplataEvent event = new EftPostNaplataEvent(racun, holders, "0");
		try {
			applicationContext.publishEvent(event);
			if (Objects.nonNull(event.getException())) {
				throw new ProcessorException(event.getException().getMessage(), event.getException());
			}
			if (!event.isEftNaplata()) {
				return;
			}
			for (NaplataDataHolder holder : holders) {
				if (holder.getVrstaNaplate().isKarticnaNaplata()) {
					handleEFTNaplata(racun, holder, event);
				}
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			throw new ProcessorException(e.getMessage(), e);
		}
	}

	/**
	 * Publishes the post-payment event, confirms the PSO payment if enabled, and stamps each
	 * unconsumed payment with this machine's MAC address before saving it. Returns true only while
	 * postNaplataException is empty; an exception thrown inside is logged and gives false.
	 */
	private boolean publishPostNaplata(Racun racun, List<NaplataDataHolder> naplataDataHolderList) {
		ParametarKaseType vanjskiSustav = racun.getVanjskiSustav();
		LOGGER.debug("....publishPostNaplata....");
		String plugin=getPostNaplataVanjskiSustavPlugin(vanjskiSustav,naplataDataHolderList);
		PostNaplataPluginEvent event = new PostNaplataPluginEvent(kasa, racun, naplataDataHolderList, "0",plugin);
		try {

			applicationContext.publishEvent(event);

			//potvrda naplate narudzbe gosta u PSO
			boolean naplataPSOEnabled = parametriKaseService
					.findByTypeAndKey(ParametarKaseType.NARUDZBE_GOSTA, ParametarKaseKeyType.POTVRDA_NAPLATE_PSO)
					.getBooleanValue();
			potvrdaNaplatePSO(racun, naplataPSOEnabled,naplataDataHolderList);
			//zabiljezimo na kojoj je masini napravljena naplata
			for (NaplataDataHolder naplataDataHolder : naplataDataHolderList) {
				if (naplataDataHolder.isConsumed()) {
					continue;
				}
				NaplataRacuna naplataRacuna = naplataDataHolder.getNaplataRacuna();
				// Any earlier MAC detail is removed first, so each payment keeps one.
				naplataRacuna.removeDetalj(DetaljiNaplateEnum.MAC_ADDRESS.getName());
				naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.MAC_ADDRESS.getName(), Utilities.getMacAddress(), true));
				naplataRacunaService.save(naplataRacuna);
			}
			if (null != event.getException()) {
				postNaplataException.add(event.getException());
			}
			// The list is never cleared here, so an error collected earlier in this processor's
			// life also makes this false.
			return postNaplataException.isEmpty();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Gives the bill's external-system name only when it is set and every holder is consumed, as
	 * with a late tip on a paid bill. Any unconsumed holder gives null.
	 */
	private String getPostNaplataVanjskiSustavPlugin(ParametarKaseType vanjskiSustav, List<NaplataDataHolder> naplataDataHolderList) {
		if(UtilitiesText.isNullOrEmpty(vanjskiSustav)){
			return null;
		}
		for (NaplataDataHolder naplataDataHolder : naplataDataHolderList) {
			if (naplataDataHolder.isConsumed()) {
				continue;
			}
			return null;
		}
		return vanjskiSustav.name();
	}

	/**
	 * Replaces any detail with that name by one holding the id as text.
	 */
	private void setDetaljNaplate(NaplataRacuna naplataRacuna, Long pkaKarRnId, DetaljiNaplateEnum detaljiNaplate) {
		String detaljiNaplateName = detaljiNaplate.getName();
		naplataRacuna.removeDetalj(detaljiNaplateName);
		naplataRacuna.addDetalj(new DetaljNaplate(detaljiNaplateName, String.valueOf(pkaKarRnId), naplataRacuna));
	}

	/**
	 * Only for a bill with a NacinPotrosnje card that is not prepaid, and only when some
	 * unconsumed payment is in the total. The card bill is saved through the prepaid manager, and
	 * the returned id is written on every holder's payment, consumed ones and tips included.
	 */
	private void sendNacinPotrosnjeCardData(Kasa kasa, Racun racun, List<NaplataDataHolder> naplate) {
		if(racun.isNacinPotrosnjeCardSet() && !racun.isPrepaid()) {
			if(!npCardHasToBeSend(naplate)){
				return;
			} else {
				long pkaRnId = prepaidManager.saveNpCardRacun(kasa, racun, naplate);
				
				for (NaplataDataHolder naplataDataHolder : naplate) {
					NaplataRacuna naplataRacuna = naplataDataHolder.getNaplataRacuna();
					setDetaljNaplate(naplataRacuna, pkaRnId, DetaljiNaplateEnum.PKA_KAR_NP_RN_ID);
				}
			}
		}
	}
	
	/**
	 * True when any holder is unconsumed and counted in the total, so a late tip alone gives
	 * false.
	 */
	private boolean npCardHasToBeSend(List<NaplataDataHolder> naplate) {
		for (NaplataDataHolder naplataDataHolder : naplate) {
			if (naplataDataHolder.isConsumed() || !naplataDataHolder.isUkljucenaUTotal()) {
				continue;
			}
			return true;
		}
		return false;
	}

	/**
	 * Only for bills taken from PSO with confirmation enabled. A failed confirmation is logged and
	 * collected rather than thrown. The finally block still writes GAS_PSO_POTVRDA on each
	 * unconsumed payment.
	 */
	private void potvrdaNaplatePSO(Racun racun, boolean isPotvrdaNaplatePSOEnabled, List<NaplataDataHolder> naplate) {
		if (!racun.isRacunPreuzetIzPSO()) {
			return;
		}
		if (!isPotvrdaNaplatePSOEnabled) {
			return;
		}
		// Stays -1 in the detail when the confirmation call fails.
		long gasPotvrdaPSOId=-1;
		try {
			gasPotvrdaPSOId = narudzbeGostaService.potvrdaNaplatePSO(racun.getIdNarudzbeGosta(), racun.getRedniBrojZaPsoPotvrdu(kasa.getSifra()));
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			postNaplataException.add(e);
		} finally {
			//spremi id potvrde PSO u svaku naplatu
			for (NaplataDataHolder naplataDataHolder : naplate) {
				if (naplataDataHolder.isConsumed()) {
					continue;
				}
				NaplataRacuna naplataRacuna = naplataDataHolder.getNaplataRacuna();
				naplataRacuna.addDetalj(new DetaljNaplate(String.valueOf(DetaljiNaplateEnum.GAS_PSO_POTVRDA),
						String.valueOf(gasPotvrdaPSOId), naplataRacuna));
			}
			
		}
	}
	
	/**
	 * Saves the prepaid bill through the manager, then saves every holder's payment again,
	 * consumed ones included.
	 */
	private void posaljiPrepaid(List<NaplataDataHolder> naplataRacunaList) {
		prepaidManager.savePrepaidRacun(kasa, racun, naplataRacunaList);
		for (NaplataDataHolder dataHolder : naplataRacunaList) {
			NaplataRacuna naplataRacuna = dataHolder.getNaplataRacuna();
			naplataRacunaService.save(naplataRacuna);
		}
	}

	/**
	 * Uses the bill's year and number, which prepareRacunForNaplata has assigned by now. The first
	 * service failure stops the payment with the bundle message.
	 */
	private void potvrdiRezervaciju() {
		for (Stavka stavka : stavkaService.findAllWithRezervacija(racun)) {
			try {
				posWellnessService.potvrdiRezervaciju(stavka.getIdRezervacije(), kasa.getGasId(), racun.getGodina(), racun.getRedniBrojRacuna());
			} catch (ServiceException e) {
				throw new ProcessorException(BUNDLE, "error.wellness.greskaKodSlanjaRez", e);
			}
		}
	}

	/**
	 * Stops at the first failed cancellation and returns the localized error text; otherwise it
	 * returns an empty string. fiskaliziraj appends the result to its error message.
	 */
	private String stornirajRezervaciju() {
		for (Stavka stavka : stavkaService.findAllWithRezervacija(racun)) {
			try {
				posWellnessService.stornirajRezervaciju(stavka.getIdRezervacije());
			} catch (ServiceException e) {
				return BUNDLE.getString("error.wellness.greskaKodSlanjaRez");
			}
		}
		return "";
	}

	/**
	 * Compares against the price list of the payment's current link. Switching to the bill's own
	 * price list is a no-op. After the bill is repriced and recalculated, the payment takes the part
	 * of the new total not covered by the other payments and is saved.
	 */
	private void setCjenik(Kasa kasa, Racun racun, String cjenikSifra, NaplataRacuna naplataRacuna) throws ProcessorException {
		boolean changed = false;
		// The comparison uses the price list of the payment's current link, not the bill's.
		CjenikVrstaNaplate cvn = this.cjenikVrstaNaplateService.findById(naplataRacuna.getCjenikVrstaNaplateId());
		if (null != cjenikSifra && !cvn.getCjenik().getSifra().equals(cjenikSifra)) {
			Cjenik cjenik = cjenikService.findByKasaSifra(kasa, cjenikSifra);
			if (null == cjenik) {
				throw new ProcessorException(BUNDLE, "error.cjenik.nepostojeci");
			}

			if (racun.getCjenikId().equals(cjenik.getId())) {
				return;
			}
			// On a register with one price list per bill, the new list must contain every article
			// on the bill.
			if ( !canSetCjenik(racun, cjenik) ) {
				throw new ProcessorException(BUNDLE, "error.cjenik.nijeMogucePostaviti");
			}

			VrstaNaplate vrstaNaplate = cvn.getVrstaNaplate();
			// The same payment type must also exist on the new price list.
			CjenikVrstaNaplate cjenikVrstaNaplate = this.getCjenikVrstaNaplate(cjenik, vrstaNaplate);
			if (null == cjenikVrstaNaplate) {
				//nije moguce iskoristiti tu vrstu naplate s novim cjenikom
				throw new ProcessorException(BUNDLE, "error.cjenik.nijeMoguceNaplatitiKoristeciVrstuNaplate",
						new Object[]{cjenik.getSifra(), cjenik.getNaziv(), vrstaNaplate.getSifra(), vrstaNaplate.getNaziv()});
			}

			// The bill is moved to the new price list by its own processor before the payment is
			// relinked and recalculated.
			ChangeCjenikRacunaProcessor changeCjenikRacunaProcessor = createChangeCjenikRacunaProcessor();
			changeCjenikRacunaProcessor.setKasa(kasa);
			changeCjenikRacunaProcessor.setKonobar(konobar);
			changeCjenikRacunaProcessor.setRacun(racun);
			changeCjenikRacunaProcessor.setCjenik(cjenik);
			changeCjenikRacunaProcessor.finish();

			naplataRacuna.setCjenikVrstaNaplateId(cjenikVrstaNaplate.getId());
			racunCalculator.calculateNoChangeNaplata(racun, naplataRacuna);
			// Example with the values read at this point: new bill total 110.00, this payment
			// 60.00, all payments in the total 100.00 gives 60.00 + 110.00 − 100.00 = 70.00, so
			// the payments again add up to the bill.
			naplataRacuna.setTotal(naplataRacuna.getTotal().add(racun.getTotal()).subtract(getTotal(naplataDataHolders)));
			changed = true;
		}

		if (changed) {
			naplataRacunaService.save(naplataRacuna);
		}
	}

	/**
	 * With one price list per bill on the register, the new list must hold every article;
	 * otherwise any non-null list will do.
	 */
	private boolean canSetCjenik(Racun racun, Cjenik cjenik) {
		return null != racun && null != cjenik
				&& (!kasa.isJedanCjenikPoRacunu() || cjenikContainsArtikli(racun, cjenik));
	}

	private boolean cjenikContainsArtikli(Racun racun, Cjenik cjenik) {
		return stavkaService.findCjenikSadrziSveArtikle(racun, cjenik);
	}

	/**
	 * Looks up by the bill's register id, the price list code and the payment type code.
	 */
	private CjenikVrstaNaplate getCjenikVrstaNaplate(Cjenik cjenik, VrstaNaplate vrstaNaplate) {
		return cjenikVrstaNaplateService.findByKasaCjenikSifraAndVrstaNaplateSifra(racun.getKasaId(), cjenik.getSifra(), vrstaNaplate.getSifra());
	}

	//provjerava broj racuna
	private boolean cousesHole() {
		// A hole means the highest stored number for this document type is not exactly one below
		// the register's next number; for example, max 41 with next 43. With no bill stored yet
		// (null or 0), there is no hole.
		Integer lastRbr = racunService.findMaxBrojRacuna(kasa, racun.getTipDokumenta());
		if (null != lastRbr && lastRbr != 0) {
			int brojSlijedecegRacuna = kasaService.findBrojSlijedecegRacuna(kasa, racun.getTipDokumenta());
			return lastRbr != brojSlijedecegRacuna - 1;
		}
		return false;
	}

	//provjerava RRn
	private boolean cousesFiskHole() {
		// Same rule for the fiscal number, applied only to HR fiscal systems.
		if(!(kasa.getFiskalniSustav().equals(OznakaFiskalnogSustava.HR))){
			return false;
		}
		Integer lastRbr = racunService.findMaxFiskBrojRacuna(kasa);
		if (!Objects.isNull(lastRbr) && lastRbr != 0) {
			int brojSlijedecegFiskRacuna = kasaService.findBrojSlijedecegFiskRacuna(kasa);
			return lastRbr != brojSlijedecegFiskRacuna - 1;
		}
		return false;
	}

	/**
	 * The fiscal counter is repaired only for a fiscal bill on an HR register with fiscalization
	 * applied. The ordinary counter is repaired whenever it shows a hole. The result is taken
	 * after these repairs: a hole left in either counter that was to be repaired is an error.
	 */
	private boolean checkHoleInRacuniBrojac(boolean isZaFiskaliziarnje) {
		if(isZaFiskaliziarnje && kasa.getFiskalniSustav().equals(OznakaFiskalnogSustava.HR) && cousesFiskHole() && kasa.isFiskalizacijaPrimjenjena()){
			kasaService.fixSlijedeciBrojFiskRacunaRacuna(kasa);
		}
		if (cousesHole()) {
			kasaService.fixSlijedeciBrojRacunaRacuna(kasa, racun.getTipDokumenta());
		}
		// Both counters are read again, so a repair that worked clears the error.
		return cousesHole() || isZaFiskaliziarnje && kasa.isFiskalizacijaPrimjenjena() && cousesFiskHole();
	}

	/**
	 * Checks each unconsumed payment's maximum amount, the item rules and its plugin's
	 * canAddNaplata. Then, with a PMS enabled and the external system started, each payment is
	 * validated for export.
	 */
	private void chechAllNaplataSpeciffic(List<NaplataDataHolder> naplataDataHolderList, Racun racun) throws ProcessorException {
		// Evaluated once before the loop. It throws when a PSO order already paid elsewhere has a
		// different total.
		boolean isNaplataNarudzbeGostaValid = isNaplataNarudzbeGostaValid(racun);
		for (NaplataDataHolder dataHolder : naplataDataHolderList) {
			if (dataHolder.isConsumed()) {
				continue;
			}
			VrstaNaplate vrstaNaplate = dataHolder.getVrstaNaplate();
			NaplataRacuna naplataRacuna = dataHolder.getNaplataRacuna();
			//provjera max iznosa naplate
			if (dataHolder.isPrekoracenMaxTotal()) {
				throw new ProcessorException(BUNDLE, "error.racun.iznosNaplateJeVeciOdMaksimalnogIznosa",
						new Object[]{vrstaNaplate.getNaziv(), vrstaNaplate.getMaksimalniIznos(), kasa.getDomacaValuta()});
			}

			if (!checkForStavkaSpecific(vrstaNaplate, racun, isNaplataNarudzbeGostaValid)) {
				throw new ProcessorException(BUNDLE, "error.racun.nijeMoguceNaplatitiVN");
			}


			// A payment type without a plugin listener skips the plugin check.
			int pluginTip = vrstaNaplate.getPluginTip();
			NaplataListener naplataListener = Plugins.getNaplataListenerByTip(applicationContext, pluginTip);//dohvatimo plugin
			if (naplataListener == null) {
				continue;
			}
			LOGGER.debug("Racun:" + racun.getRedniBrojNarudzbe() +
					", Vrsta naplate: " + dataHolder.getVrstaNaplate().getSifra() +
					"-" + dataHolder.getVrstaNaplate().getNaziv()
					+ ", npCardAdresaRbr: " + getNpCardAdresaOwner(racun));

			// The listener is given the card owner's address rbr, or null, before it is asked.
			naplataListener.setNpCardAdresaRbr(getNpCardAdresaOwner(racun));
			try {
				if (!naplataListener.canAddNaplata(racun, naplataRacuna)) {
					throw new ProcessorException(BUNDLE, "error.racun.nijeMoguceNaplatiti");
				}
			} catch (NaplataSpecificException e) {
				// A plugin-specific refusal passes its own message through.
				throw new ProcessorException(e.getMessage());
			}
			catch (HibernateException e) {
				// A database error while asking the plugin is reported with the
				// error.plugin.nePostoji message.
				throw new ProcessorException(BUNDLE, "error.plugin.nePostoji", e);
			}
		}

		//validacija za PMS
		if (application.isAnyPMSEnabled() && application.isVanjskiSustavStarted()) {
			try {
				for (NaplataDataHolder naplataDataHolder : naplataDataHolderList) {
					if (naplataDataHolder.isConsumed()) {
						continue;
					}
					PMSValidationExportProcessor validationExportProcessor =
							pmsExportProvider.createValidationExportProcessor(kasa, racun,
									naplataDataHolder.getVrstaNaplate(), naplataDataHolder.getNaplataRacuna(), application.isOfflineSchema());
					validationExportProcessor.validate();
					//za Opera sustav mora biti postavljeno mjesto prihoda
					if(application.getKasaController().isOpera()
							&& (null == racun.getSifraMjestaPrihoda() || racun.getSifraMjestaPrihoda().isEmpty())){
						// Opera also requires a revenue-place code on the bill.
						throw new PMSValidationException(BUNDLE, "error.racun.nemaPostavljenoMjestoPrihoda");

					}
				}
			}
			catch (PMSValidationException e) {
				// PMS validation errors are rethrown with their message and cause.
				throw new ProcessorException(e.getMessage(), e);
			}
		}
	}

	/**
	 * Either returns true or throws. It throws only for a PSO order already marked paid whose
	 * total differs from the bill's.
	 */
	private boolean isNaplataNarudzbeGostaValid(Racun racun) {
		if (!racun.isRacunPreuzetIzPSO()) {
			return true;
		}
		NarudzbaGosta narudzbaGosta = posGuestOrderingService.findById(racun.getIdNarudzbeGosta());
		if (!narudzbaGosta.isOznakaPlaceno()) {
			return true;
		}
		if (narudzbaGosta.getTotal().compareTo(racun.getTotal()) != 0) {
			throw new ProcessorException(BUNDLE, "error.naplaceniRacunUVanjskomSustavuMoraImatiIstiTotal");
		}
		return true;
	}

	/**
	 * Rules in order. A bill with TopliObrok products accepts only the configured mandatory types.
	 * A prepaid bill accepts types allowed for its prepaid item, or any type not on the forbidden
	 * list. Otherwise a valid guest order allows any type, and the forbidden list decides the
	 * rest.
	 */
	private boolean checkForStavkaSpecific(VrstaNaplate vrstaNaplate, Racun racun, boolean isNaplataNarudzbeGostaValid) {
		if (isTopliObrok(racun)) {
			return this.checkVnForTopliObrok(vrstaNaplate);
		}
		if(racun.isPrepaid()){
			return checkVnForPrepaid(vrstaNaplate, racun.getId()) || zabranjenaVrstaNaplate(vrstaNaplate);
		}
		if (isNaplataNarudzbeGostaValid) {
			return true;
		}
		return zabranjenaVrstaNaplate(vrstaNaplate);
	}

	private boolean isTopliObrok(Racun racun) {
		String[] sifreProizvodaZaTopliObrok = application.getKasaController().
				getSifreProizvodaZaTopliObrok();
		return stavkaService.isRacunContainsTopliObrok(racun, sifreProizvodaZaTopliObrok);
	}

	/**
	 * False when the bill has no prepaid item; otherwise the item's product mark selects the
	 * allowed codes.
	 */
	private boolean checkVnForPrepaid(VrstaNaplate vrstaNaplate, Long racunId) {
		Stavka stavka = stavkaService.findPrepaidStavkaByRacunId(racunId);
		if (Objects.isNull(stavka)) {
			return false;
		}
		Integer prepaidType = stavka.getOznakaProizvoda();
		List<String> dozvoljeneVrsteNaplateZaPrepaid = application.getKasaController()
				.getDozvoljeneVrsteNaplateZaPrepaid(prepaidType);
		return isVrstaNaplateForPrepaid(vrstaNaplate, dozvoljeneVrsteNaplateZaPrepaid);
	}

	/**
	 * An empty allowed list permits every type; codes compare without regard to case.
	 */
	private boolean isVrstaNaplateForPrepaid(VrstaNaplate vrstaNaplate, List<String> dozvoljeneVrsteNaplate) {
		if (dozvoljeneVrsteNaplate.isEmpty()) {
			return true;
		}
		return dozvoljeneVrsteNaplate.stream()
				.anyMatch(vn -> vn.equalsIgnoreCase(vrstaNaplate.getSifra()));
	}

	/**
	 * A late tip passes. With no mandatory types configured, every type is refused; otherwise the
	 * code must match exactly, case included.
	 */
	private boolean checkVnForTopliObrok(VrstaNaplate vrstaNaplate) {
		if(isNaknadnoDodavanjeNapojnice(naplataDataHolders)){//napojnica
			return true;
		}
		String[] obavezneVrsteNaplateZaTopliObrok = application.getKasaController().
				getObavezneVrsteNaplateZaTopliObrok();
		if(obavezneVrsteNaplateZaTopliObrok.length==0){
			return false;
		}
		return Arrays.asList(obavezneVrsteNaplateZaTopliObrok).contains(vrstaNaplate.getSifra());
	}

	/**
	 * True when the type's code is not on the forbidden list, compared without regard to case.
	 */
	private boolean zabranjenaVrstaNaplate(VrstaNaplate vrstaNaplate) {
		String[] zabranjeneVrsteNaplate = application.getKasaController().
				getZabranjeneVrsteNaplate();
		return Arrays.stream(zabranjeneVrsteNaplate)
				.noneMatch(vn -> vn.equalsIgnoreCase(vrstaNaplate.getSifra()));
	}


	/**
	 * Without a NacinPotrosnje card, returns null. Otherwise the card is checked through a new
	 * paycard processor, and the address id is returned only when the card owner's node equals the
	 * card's node.
	 */
	private Long getNpCardAdresaOwner(Racun racun) {
		if(!racun.isNacinPotrosnjeCardSet()){
			return null;
		}
		PaycardProvjeraProcessor paycardProvjeraProcessor = createPaycardProvjeraProcessor();
		paycardProvjeraProcessor.setKasa(kasa);
		paycardProvjeraProcessor.setCardNumber(racun.getNacinPotrosnjeCard());
		paycardProvjeraProcessor.finish();
		PayCard paycard = paycardProvjeraProcessor.getPaycard();
		return paycard.getCvorVlasnikaKartice().equals(paycard.getCvor()) ? paycard.getAdresaId() : null;
	}

	/**
	 * Fails at the first unconsumed payment type that has no link to the current price list.
	 */
	private boolean areCjeniciVrsteNaplateValid(List<NaplataDataHolder> naplataDataHolderList) {
		for (NaplataDataHolder dataHolder : naplataDataHolderList) {
			if (dataHolder.isConsumed()) {
				continue;
			}
			VrstaNaplate vrstaNaplate = dataHolder.getVrstaNaplate();
			if (null == getCjenikVrstaNaplate(vrstaNaplate)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Sums holders counted in the total, consumed ones included and tips excluded, then rounds.
	 * For example, 30.00 + 20.00 with a 5.00 tip gives 50.00; an empty list gives zero.
	 */
	private BigDecimal getTotal(List<NaplataDataHolder> ndh) {
		BigDecimal iznos = BigDecimal.ZERO;
		List<NaplataDataHolder> naplataDataHolderList = ndh.stream()
				.filter(NaplataDataHolder::isUkljucenaUTotal)
				.collect(Collectors.toList());
		for (NaplataDataHolder dataHolder : naplataDataHolderList) {
			NaplataRacuna naplataRacuna = dataHolder.getNaplataRacuna();
			iznos = iznos.add(naplataRacuna.getTotal());
		}
		return iznosRounder.round(iznos);
	}



	@Override
	public IIIFiskalResponse getFiskalniOdgovor() {
		return fiskalniOdgovor;
	}
	/**
	 * True when no unconsumed holder is a tip, including when every holder is consumed.
	 */
	private boolean isNaplataRacuna() {
		return naplataDataHolders.stream()
				.filter(holder -> !holder.isConsumed())
				.allMatch(NaplataDataHolder::isUkljucenaUTotal);
	}

	/**
	 * Reports success without work when the register does not fiscalize or no unconsumed tip
	 * exists. An IRN tip only gets its amount and time recorded on the bill. Otherwise the bill
	 * must already be fiscalized and the tip's type fiscal. A ProcessorException during
	 * fiscalization is logged and gives false.
	 */
	private boolean fiskalizirajNapojnicu(Racun racun) {
		if (!kasa.isFiskalizacijaPrimjenjena()) {
			return true;
		}
		if(isNaplataRacuna()){
			return true;
		}
		NaplataDataHolder napojnicaHolder = this.getNapojnicaHolder(naplataDataHolders);
		if(Objects.isNull(napojnicaHolder)){
			return false;
		}
		if(napojnicaHolder.getVrstaNaplate().isNaplataIrn()){
			// The IRN tip is not sent to fiscalization; recording the amount and time counts as
			// success.
			this.racun.setNapojnicaIznos(napojnicaHolder.getNaplataRacuna().getTotal());
			this.racun.setVrijemeFiskalizacijeNapojnice(new Date());
			return true;
		}
		if(!isNapojnicaSetForFiskalizacija(racun, napojnicaHolder)){
			return false;
		}
		boolean errorResponse;
		try {
			fiskalniOdgovor = doFiskalizacijaNapojnice(racun, napojnicaHolder.getVrstaNaplate());
			errorResponse=fiskalniOdgovor.isErrorResponse();
			// In late-tip mode an error response is raised as IIIFiskalException, which the catch
			// below turns into a ProcessorException that stops the payment.
			if(isNaknadnoDodavanjeNapojnice && errorResponse){
				throw new IIIFiskalException(BUNDLE, "error.neuspjesnaFiskalizacijaNapojnice",
							new Object[]{fiskalniOdgovor.getSifraGreskeIPoruka()});
			}
		} catch (ProcessorException e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(e.getMessage(), e);
			}
			return false;
		} catch (IIIFiskalException e) {
			throw new ProcessorException(e.getMessage());
		}
		return !errorResponse;
	}

	/**
	 * The unconsumed tip with the highest rbr, or null.
	 */
	private NaplataDataHolder getNapojnicaHolder(List<NaplataDataHolder> naplataDataHolders) {
		NaplataDataHolder napojnicaHolder = naplataDataHolders.stream()
				.filter(holder -> !holder.isConsumed())
				.filter(holder -> !holder.isUkljucenaUTotal())
				.max(Comparator.comparing(NaplataDataHolder::getRbr))
				.orElse(null);
		return napojnicaHolder;
	}

	/**
	 * The tip needs an amount, a bill already fiscalized, and a payment type marked for
	 * fiscalization.
	 */
	private boolean isNapojnicaSetForFiskalizacija(Racun racun, NaplataDataHolder napojnicaHolder) {
		BigDecimal napojnicaIznos = napojnicaHolder.getNaplataRacuna().getTotal();
		if(Objects.isNull(napojnicaIznos)){
			return false;
		}
		if(!racun.isFiskaliziran()){
			return false;
		}
		VrstaNaplate vrstaNaplate = napojnicaHolder.getVrstaNaplate();
		if(Objects.isNull(vrstaNaplate)){
			return false;
		}
		return vrstaNaplate.isZaFiskaliziranje();
	}

	/**
	 * Does nothing when the register does not apply fiscalization. After a 500 ms pause, the
	 * fiscal processor runs. A ProcessorException or an error response cancels reservations (for
	 * an error response only when the bill holds one) and throws with the fiscal message plus any
	 * cancel error.
	 */
	private void fiskaliziraj(Racun racun, VrstaNaplate vrstaNaplate) throws ProcessorException {
		if (!kasa.isFiskalizacijaPrimjenjena()) {
			return;
		}
		try {
			Thread.sleep(500);
			fiskalniOdgovor = doFiskalizacija(racun, vrstaNaplate);
		} catch (ProcessorException e) {
			String error = stornirajRezervaciju();
			throw new ProcessorException(e.getMessage() + " " + error);
		} catch (InterruptedException e) {
			// An interrupted pause also stops the payment.
			throw new ProcessorException(BUNDLE, "error.fiskal.threadError", e);
		}
		if (fiskalniOdgovor.isErrorResponse()) {
			String error = "";
			if (racunService.containsRezervaciju(racun)) {
				error = stornirajRezervaciju();
			}
			throw new ProcessorException("\n" + fiskalniOdgovor.getSifraGreske() + " "
					+ fiskalniOdgovor.getPoruka() + " " + error);
		}
	}

	/**
	 * Always uses the tip fiscalization bean, with the payment type's fiscal code.
	 */
	private IIIFiskalResponse doFiskalizacijaNapojnice(Racun racun, VrstaNaplate vrstaNaplate) {
		IIIFiskalizacijaRacunaProcessor fiskalizacijaNapojniceProcessor = (IIIFiskalizacijaRacunaProcessor)
				applicationContext.getBean("iiiFiskalizacijaNapojniceProcessor");
		fiskalizacijaNapojniceProcessor.setKasa(kasa);
		fiskalizacijaNapojniceProcessor.setKonobar(konobar);
		fiskalizacijaNapojniceProcessor.setRacun(racun);
		fiskalizacijaNapojniceProcessor.setSifraVrsteNaplate(vrstaNaplate.getSifraZaFiskalizaciju());
		fiskalizacijaNapojniceProcessor.finish();
		return fiskalizacijaNapojniceProcessor.getOdgovor();
	}

	/**
	 * The bean is chosen by getFiskalizacijaProcessor from the bill's pre-bill flag and whether
	 * the type is an accompanying document.
	 */
	private IIIFiskalResponse doFiskalizacija(Racun racun, VrstaNaplate vrstaNaplate) {
		IIIFiskalizacijaRacunaProcessor fiskalizacijaRacunaProcessor = (IIIFiskalizacijaRacunaProcessor)
				applicationContext.getBean(getFiskalizacijaProcessor(racun.includePredracunInFiskalizacija(), vrstaNaplate.isPrateciDokument()));
		fiskalizacijaRacunaProcessor.setKasa(kasa);
		fiskalizacijaRacunaProcessor.setKonobar(konobar);
		fiskalizacijaRacunaProcessor.setRacun(racun);
		fiskalizacijaRacunaProcessor.setSifraVrsteNaplate(vrstaNaplate.getSifraZaFiskalizaciju());
		fiskalizacijaRacunaProcessor.finish();
		return fiskalizacijaRacunaProcessor.getOdgovor();
	}

	/**
	 * Checked in this order: late tip, Austrian fiscalization, accompanying document, pre-bill,
	 * then ordinary bill.
	 */
	private String getFiskalizacijaProcessor(Boolean isPredracun, Boolean prateciDokument) {
		// In late-tip mode even the bill fiscalization in fiskalizirajRacun uses the tip
		// processor.
		if(isNaknadnoDodavanjeNapojnice){
			return "iiiFiskalizacijaNapojniceProcessor";
		}
		if (application.isAtFiskalizacija()) {
			return "iiiAtFiskalizacijaRacunaProcessor";
		}
		if (prateciDokument) {
			return "iiiFiskalizacijaPratecihDokumenataProcessor";
		}
		if (isPredracun) {
			return "iiiFiskalizacijaracunaSPredracunomProcessor";
		}
		return "iiiFiskalizacijaRacunaProcessor";
	}

	/**
	 * Skipped when the bill is already set up, or when it is fiscalized and this holder is a tip.
	 * Copies guest count and discount from the payment, recalculates, stamps the current time and
	 * draws numbers from the counter. An existing bill number is kept, and the fiscal number is
	 * taken only when isForFiskalniRedniBroj allows it.
	 */
	private void prepareRacunForNaplata(Racun racun,NaplataDataHolder naplataDataHolder, Boolean racunAlreadySet){
		if (racunAlreadySet) {
			return;
		}
		if (racun.isFiskaliziran() && isNaplataFiskalneNapojnice(naplataDataHolder)) {
			return;
		}
		NaplataRacuna naplataRacuna = naplataDataHolder.getNaplataRacuna();
		racun.setBrojGostiju(naplataRacuna.getBrojGostiju());
		// The calculation uses this first payment's data for the whole bill.
		racunCalculator.calculateNoChangeNaplata(racun, naplataRacuna);
		racun.setDatumVrijeme(new Date());
		racun.setPopustTip(naplataRacuna.getPopustTip());
		racun.setStopaPopust(naplataRacuna.getStopaPopust());
		racun.setIznosPopust(naplataRacuna.getIznosPopust());
		BrojacRacuna brojacRacuna = kasaService.sljedeciBrojRacuna(
				racun.getKasaId(), racun.getTipDokumenta(), isForFiskalniRedniBroj(naplataDataHolder));

		if(Objects.isNull(racun.getRedniBrojRacuna())){
			racun.setRedniBrojRacuna(brojacRacuna.getNextValue());
		}
		if(isForFiskalniRedniBroj(naplataDataHolder)){
			racun.setRbrData(brojacRacuna.getNextFiskValue());
		}

	}

	/**
	 * True only on an HR register, for a bill without a fiscal number yet, and a payment type that
	 * is not an accompanying document.
	 */
	private boolean isForFiskalniRedniBroj(NaplataDataHolder naplataDataHolder) {
		//racun vec ima fiskalni redni broj
		if(Objects.nonNull(this.racun.getRbrData())){
			return false;
		}
		if(!kasa.getFiskalniSustav().equals(OznakaFiskalnogSustava.HR)){
			return false;
		}
		//prateci dokument ne dobiva fiskalni redni broj
		return !naplataDataHolder.getVrstaNaplate().isPrateciDokument();
	}

	private boolean isNaplataFiskalneNapojnice(NaplataDataHolder naplataDataHolder) {
		return !naplataDataHolder.getNaplataRacuna().isIznosUkljucenUTotal();
	}

	/**
	 * IRN only when the register keeps a separate IRN counter and the document is not for
	 * fiscalization; RN otherwise.
	 */
	private TipDokumenta getTipDokumentaTaRacun(boolean isZaFiskaliziranje) {
		if (kasa.isOdvojeniIRNBrojac() && !isZaFiskaliziranje) {
			return TipDokumenta.IRN;
		}
		return TipDokumenta.RN;
	}

	/**
	 * Matches the price list's GAS id against either of the card's two; a null id never matches.
	 */
	private Boolean isCjenikPresentInPaycard(PayCard payCard, Long currentNp) {
		if(null==currentNp){
			return false;
		}
		return currentNp.equals(payCard.getCjenikGasId())
				|| currentNp.equals(payCard.getCjenikGasId2());
	}


	/**
	 * Handles one unconsumed payment. It copies type data onto the payment, links it to the
	 * price-list type, fiscalizes an accompanying document and records tip data. It then adds the
	 * bill number, year, card and PSO details, publishes the payment event and checks discounts.
	 * The payment is saved three times along the way.
	 */
	private NaplataDataHolder obradiVrstuNaplateRacuna(NaplataDataHolder naplataDataHolder)
			throws ProcessorException {
		NaplataRacuna naplataRacuna = naplataDataHolder.getNaplataRacuna();
		VrstaNaplate vrstaNaplate = naplataDataHolder.getVrstaNaplate();
		naplataRacuna.setSredstvoPlacanjaNaziv(vrstaNaplate.getNaziv());
		naplataRacuna.setSredstvoPlacanjaSifra(vrstaNaplate.getSifra());
		naplataRacuna.setVrstaPlacanjaPluginTip(vrstaNaplate.getPluginTip());
		CjenikVrstaNaplate cjenikVrstaNaplate = getCjenikVrstaNaplate(vrstaNaplate);
		if (Objects.isNull(cjenikVrstaNaplate)) {
			throw new ProcessorException(BUNDLE, "error.naplata.nePripadazadanomCjeniku");
		}
		// Read before the link is set, because the id is swapped for the in-memory link only after
		// the second save.
		boolean dummyCjenikVrstaNaplate = vrstaNaplate.getId().equals(DUMMY_CJENIK_VN_ID);
		// Only the first unconsumed payment counted in the total triggers document fiscalization,
		// once per bill; a tip instead records its amount on the bill.
		if(naplataDataHolder.isUkljucenaUTotal() && naplataDataHolder == naplataDataHolders.stream()
				.filter(ndh -> !ndh.isConsumed() && ndh.isUkljucenaUTotal()).findFirst().orElse(null)){
			fiskalizirajPrateciDokument(racun, naplataDataHolders);
		}

		if(!naplataDataHolder.isUkljucenaUTotal()){
			// A tip's amount is stored on the bill.
			racun.setNapojnicaIznos(naplataDataHolder.getNaplataRacuna().getTotal());//napojnica
		}

		if (isIrnNapojnicaFiskalneKase(naplataDataHolder)) {
			// An IRN tip on a fiscal register is stamped and the bill saved at once.
			racun.setVrijemeFiskalizacijeNapojnice(new Date());
			racunService.save(this.racun);
		}
		// dodijeli cjenik vrstu naplate na naplatu racuna
		naplataRacuna.setCjenikVrstaNaplateId(cjenikVrstaNaplate.getId());
		// The first save happens here, before the number, year and card details are added.
		naplataRacuna.setRacunId(racun.getId());
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Spremanje naplate");
		}
		naplataRacunaService.save(naplataRacuna);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Spremanje naplacenog racuna");
		}
		// redni broj i godina racuna u detalje naplate
		naplataRacuna.addDetalj(
				new DetaljNaplate(DetaljiNaplateEnum.REDNI_BROJ_RACUNA.getName(), racun.getRedniBrojRacuna().toString()));
		naplataRacuna
				.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.GODINA_RACUNA.getName(), String.valueOf(racun.getGodina())));


		// ako je postavljena NP kartica, spremi podatke kartice u detalje naplate
		if (racun.isNacinPotrosnjeCardSet()) {
			// The card is checked again through the paycard bean. Its price-list GAS ids must
			// include the bill's, unless this is an AT tax event for the configured employee unit
			// on the replacement price list.
			PaycardProvjeraProcessor processor = (PaycardProvjeraProcessor) application.getBean("provjeraPaycardaProcessor");
			processor.setCardNumber(racun.getNacinPotrosnjeCard());
			processor.setKasa(kasa);
			processor.finish();
			PayCard payCard = processor.getPaycard();
			Long npGasId=cjenikService.findGasId(racun.getCjenikId());
			//provjera za porezni dogadjaj
			if(!isForPorezniDogadjajNPCard(payCard.getOjZaposlenika())
					//cjenik iz racuna i cardNumbera ne odgovaraju
					&& !isCjenikPresentInPaycard(payCard, npGasId)) {
				throw new UserException(BUNDLE, "error.racun.cjenikNeOdgovaraPostavljenom");
			}

			// The subsidy limit is checked before any card detail is rewritten.
			prepaidManager.provjeriLimitSubvencije(kasa, racun, payCard);
			//brisi postojece unose o kartici
			naplataRacuna.removeDetalj(DetaljiNaplateEnum.NP_CARD_IME.getName());
			naplataRacuna.removeDetalj(DetaljiNaplateEnum.NP_CARD_PREZIME.getName());
			naplataRacuna.removeDetalj(DetaljiNaplateEnum.NP_CARD_ZMP_OJR.getName());
			naplataRacuna.removeDetalj(DetaljiNaplateEnum.NP_CARD_SIFRA.getName());
			naplataRacuna.removeDetalj(DetaljiNaplateEnum.NP_CARD_TIP.getName());
			naplataRacuna.removeDetalj(DetaljiNaplateEnum.NP_CARD_CVOR.getName());
			naplataRacuna.removeDetalj(DetaljiNaplateEnum.NP_CARD_CVOR2.getName());
			naplataRacuna.removeDetalj(DetaljiNaplateEnum.PKAKAR_RACUN_OJ.getName());
			naplataRacuna.removeDetalj(DetaljiNaplateEnum.NP_PAYCARD_ID.getName());
			naplataRacuna.removeDetalj(DetaljiNaplateEnum.NP_BROJ_KARTICE.getName());
			naplataRacuna.removeDetalj(DetaljiNaplateEnum.PAY_CARD_CJENIK_GAS_ID.getName());

			// Card details are written fresh after the removals above, so a repeated run leaves a
			// single value per name.
			naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.NP_CARD_IME.getName(), payCard.getIme()));
			naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.NP_CARD_PREZIME.getName(), payCard.getPrezime()));
			naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.PAY_CARD_CJENIK_GAS_ID.getName(), Long.toString(npGasId)));
			// Under Opera the ZMP OJR detail is added even when null; otherwise only when present.
			if(isOpera) {
				naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.NP_CARD_ZMP_OJR.getName(), payCard.getZmpOjrSifra()));
			}else if(payCard.getZmpOjrSifra()!=null) {
				naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.NP_CARD_ZMP_OJR.getName(), payCard.getZmpOjrSifra()));
			}
			naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.NP_CARD_CVOR.getName(), payCard.getCvor()));
			naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.PKAKAR_RACUN_OJ.getName(), payCard.getCvor()));
			naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.NP_CARD_CVOR2.getName(), payCard.getCvorVlasnikaKartice()));
			naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.NP_BROJ_KARTICE.getName(), payCard.getBrojKartice()));
			naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.NP_PAYCARD_ID.getName(), payCard.getId().toString()));
			// PAYCARD_BASIC_NUMBER is not removed first, unlike the other card details.
			naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.PAYCARD_BASIC_NUMBER.getName(), payCard.getBasicPaycardNumber()));
			populateCardOwnerData(naplataRacuna,payCard);
		}

		if(racun.isRacunPreuzetIzPSO()){
			addPSOChannelDetalj(naplataRacuna);
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Ponovno spremanje naplate");
		}
		naplataRacunaService.save(naplataRacuna);
		// The dummy link is set after the save, so the stored payment keeps the resolved real link
		// until the last save below.
		if (dummyCjenikVrstaNaplate) {
			naplataRacuna.setCjenikVrstaNaplateId(getDummyCjenikVrstaNaplate(vrstaNaplate).getId());
		}
		// publishNaplata copies this payment's discount into racunHelper, so compareRacuni checks
		// the bill's discount against the payment's. Any mismatch in rate, amount or type throws
		// an IllegalArgumentException.
		publishNaplata(racun, naplataRacuna, cjenikVrstaNaplate, vrstaNaplate, naplataDataHolder);
		compareRacuni(racunHelper, racun);
		compareRacunAndNaplataRacuna(racunHelper, naplataRacuna);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Ponovno spremanje naplacenog racuna");
		}
		// The bill must have a number by now; payment stops otherwise.
		if (null == racun.getRedniBrojRacuna()) {
			throw new ProcessorException(BUNDLE, "error.racun.nijeDozvoljenoResetiranjeBroja");
		}

		// Without any PMS, external-system types are refused, and the payment is marked as not
		// sent.
		if(!application.isAnyPMSEnabled()){
			if(vrstaNaplate.isVanjskiSustavType()){
				throw new ProcessorException(BUNDLE, "error.vanjskiSustavIskljucen");
			}
			naplataRacuna.setPoslanoVanjskiSustav(false);
		}
		naplataRacunaService.save(naplataRacuna);

		if (null == racun.getRedniBrojRacuna()) {
			throw new ProcessorException(BUNDLE, "error.racun.nijeDozvoljenoResetiranjeBroja");
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Naplaceni racun ponovno spremljen");
		}

		return naplataDataHolder;
	}

	/**
	 * True only on an AT register, when the card's employee unit equals the configured one and the
	 * bill is on the replacement price list.
	 */
	private boolean isForPorezniDogadjajNPCard(String ojZaposlenika){
		KasaController kasaController= application.getKasaController();
		//samo u Austriji se koristi zamjenski cjenik pri poreznom dogadjaju
		if(!kasa.isAT()){
			return false;
		}
		if(!kasaController.getOjZaposlenikaZaPorezniDogadjaj().equals(ojZaposlenika)){
			return false;
		}
		return racun.getCjenikId().equals(kasaController.getReplacedCjenik().getId());
	}

	/**
	 * Adds the PSO channel detail only when the guest order has a channel.
	 */
	private void addPSOChannelDetalj(NaplataRacuna naplataRacuna) {
		NarudzbaGosta narudzbaGosta = posGuestOrderingService.findById(racun.getIdNarudzbeGosta());
		if(Objects.isNull(narudzbaGosta.getChannel())){
			return;
		}
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.PSO_CHANNEL.getName(),
				narudzbaGosta.getChannel()));
	}

	/**
	 * True on a fiscal register for an IRN payment type used as a tip.
	 */
	private boolean isIrnNapojnicaFiskalneKase(NaplataDataHolder naplataDataHolder) {
		return kasa.isFiskalizacijaPrimjenjena()
				&& (naplataDataHolder.getVrstaNaplate().isNaplataIrn()
						&& !naplataDataHolder.isUkljucenaUTotal());
	}

	/**
	 * An address owner takes precedence over an agency; a card with neither adds no owner detail.
	 */
	private void populateCardOwnerData(NaplataRacuna naplataRacuna, PayCard payCard){
		//vlasnik kartice je adresa ili agencija
		if(null != payCard.getAdresaId()){
			populateAdresaData(naplataRacuna, payCard);
			return;
		}

		if (null != payCard.getAgencijaId()) {
			populateAgencijaData(naplataRacuna, payCard);
		}
	}

	/**
	 * A card naming an agency that cannot be found throws a UserException.
	 */
	private void populateAgencijaData(NaplataRacuna naplataRacuna, PayCard payCard) {
		NaplataAgencija agencija = naplataAgencijaDataService.findAgencijaById(payCard.getAgencijaId());
		if(null != agencija){
			naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.NP_CARD_SIFRA.getName(), agencija.getSifra()));
			naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.NP_CARD_TIP.getName(), "Agencija"));
		} else {
			throw new UserException("Null agencija! " + payCard.getAgencijaId());
		}
	}

	/**
	 * The address is looked up by the card's node and address id; if it is missing, a
	 * UserException is thrown.
	 */
	private void populateAdresaData(NaplataRacuna naplataRacuna, PayCard payCard) {
		NaplataAdresa adresa = naplataAdresaDataService.findNaplataAdresaById(payCard.getCvor(), payCard.getAdresaId());
		if(null != adresa){
			naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.NP_CARD_SIFRA.getName(), adresa.getRbr()));
			naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.NP_CARD_TIP.getName(), "Adresa"));
		} else {
			throw new UserException("Null adresa! " + payCard.getAdresaId() + " / " + payCard.getCvor());
		}
	}

	/**
	 * Fails when rate, amount or type of discount differ between the two bills.
	 */
	private void compareRacuni(Racun racunHelper1, Racun racun1) {
		if (!(racunHelper1.getStopaPopust().equals(racun1.getStopaPopust())
				&& racunHelper1.getIznosPopust().equals(racun1.getIznosPopust())
				&& racunHelper1.getPopustTip().equals(racun1.getPopustTip()))) {

			LOGGER.error("Greška u Naplati (Racun)!!! "
					+ racunHelper1.getStopaPopust() + " - " + racunHelper1.getIznosPopust() + " - " + racunHelper1.getPopustTip()
					+ " // " + racun1.getStopaPopust() + " - " + racun1.getIznosPopust() + " - " + racun1.getPopustTip());
			throw new IllegalArgumentException(
					BUNDLE.getString("error.racun.nemaOdgovarajuceStanjePokusajtePonovoPostavitiStopu"));

		}
	}

	/**
	 * Same comparison between the helper bill and a payment; the message starts on a new line.
	 */
	private void compareRacunAndNaplataRacuna(Racun racunHelper1, NaplataRacuna naplataRacuna1) {
		if (!(racunHelper1.getStopaPopust().equals(naplataRacuna1.getStopaPopust())
				&& racunHelper1.getIznosPopust().equals(naplataRacuna1.getIznosPopust())
				&& racunHelper1.getPopustTip().equals(naplataRacuna1.getPopustTip()))) {

			LOGGER.error("Greška u Naplati (Naplata Racuna)!!! "
					+ racunHelper1.getStopaPopust() + " - " + racunHelper1.getIznosPopust() + " - " + racunHelper1.getPopustTip()
					+ " // " + naplataRacuna1.getStopaPopust() + " - " + naplataRacuna1.getIznosPopust() + " - " + naplataRacuna1.getPopustTip());
			throw new IllegalArgumentException("\n" + BUNDLE.
					getString("error.naplata.nemaOdgovarajuceStanjePokusajtePonovoPostavitiStopu"));

		}
	}

	/**
	 * Plugin name for the pre-payment event: the bill's external system; else the enabled PMS;
	 * else PAYCARD when the bill has a paycard id; else null.
	 */
	private String getPlugin(Racun racun) {
		ParametarKaseType vanjskiSustav = racun.getVanjskiSustav();
		if(!UtilitiesText.isNullOrEmpty(vanjskiSustav)){
			return vanjskiSustav.name();
		}
		if (application.isAnyPMSEnabled() && Objects.nonNull(application.findEnabledPMS())) {
			return application.findEnabledPMS().name();
		} else if (!UtilitiesText.isNullOrEmpty(racun.getPaycardId())) {
			return "PAYCARD";
		}
		return null;
	}

	/**
	 * Publishes the pre-payment event for the first unconsumed holder only, then reloads the
	 * bill's price list and applies the Opera type switch and the event's details to every
	 * unconsumed holder. The register check throws directly; any failure inside the try is wrapped
	 * in a PluginException.
	 */
	private boolean publishPreNaplata(Racun racun, List<NaplataDataHolder> naplataDataHolderi) throws PluginException {
		List<NaplataDataHolder> naplataDataHolderList = naplataDataHolderi.stream()
				.filter(ndh -> !ndh.isConsumed())
				.collect(Collectors.toList());
		if (!kasa.getId().equals(racun.getKasaId())) {
			throw new ProcessorException(BUNDLE, "error.racun.nePripadakasi");
		}
		try {
			String plugin=getPlugin(racun);
			NaplataDataHolder naplataDataHolder = naplataDataHolderList.get(0);
			NaplataRacuna naplataRacuna1 = naplataDataHolder.getNaplataRacuna();
			PreNaplataPluginEvent event = new PreNaplataPluginEvent(
					kasa,
					racun,
					argumentMap,
					naplataRacuna1,
					naplataDataHolder.getVrstaNaplate(),
					plugin);
			applicationContext.publishEvent(event);
			// The holder takes the event's payment type and payment, which listeners may have
			// replaced.
			naplataDataHolder.setVrstaNaplate(event.getVrstaNaplate());
			naplataDataHolder.setNaplataRacuna(event.getNaplataRacuna());
			Cjenik cjenikAfterPrenaplataListener = cjenikService.findById(racun.getCjenikId());
			//listener je mogao promijeniti cjenik racuna
			if (!this.cjenik.equals(cjenikAfterPrenaplataListener)) {
				this.cjenik = cjenikAfterPrenaplataListener;
			}
			for (NaplataDataHolder dataHolder : naplataDataHolderList) {
				NaplataRacuna naplataRacuna = dataHolder.getNaplataRacuna();
				changeNaplataIfNeeded(dataHolder, naplataRacuna.getDetalji());
				for(DetaljNaplate detaljNaplate: event.getDetaljiNaplate()){
					// Every unconsumed payment receives the same details collected on the event.
					naplataRacuna.addDetalj(detaljNaplate);
				}
			}
			// True only when every pre-payment listener consumed the event.
			return event.getConsumed() == Plugins
					.getPreNaplataListeners(applicationContext).length;
		} catch (Exception e) {
			throw new PluginException(e);
		}
	}

	/**
	 * Opera only. When the holder's type is one of the two linked codes and its details carry
	 * REFERENCE_3, that value is compared with the register's OIB. A match selects the internal
	 * code; otherwise the external code is selected.
	 */
	private void changeNaplataIfNeeded(NaplataDataHolder dataHolder, Set<DetaljNaplate> detalji) {
		if (!isOpera) {
			return;
		}
		ParametarKase parametarKase = parametriKaseService.findByTypeAndKey(ParametarKaseType.OPERA,
				ParametarKaseKeyType.SIFRE_VEZANIH_VN);
		if (null == parametarKase.getTextValue() || parametarKase.getTextValue().isEmpty()) {
			return;
		}
		if(null == dataHolder.getVrstaNaplate()){
			return;
		}
		// format parametra: interna-vanjska
		String[] splitted = parametarKase.getTextValue().split("-");
		// The value must contain '-', or reading the second part throws. For example, A-B gives
		// internal A and external B, so type B with REFERENCE_3 equal to the register OIB switches
		// to A.
		String interna = splitted[0];
		String vanjska = splitted[1];
		if (!dataHolder.getVrstaNaplate().getSifra().equals(interna) && !dataHolder.getVrstaNaplate().getSifra().equals(vanjska)) {
			return;
		}
		String oib = getReference3Detalj(detalji);
		if (oib == null) {
			return;
		}
		// A null result leaves the holder's type as it is.
		VrstaNaplate vrstaNaplateToChange = getVrstaNaplateToChange(interna, vanjska, dataHolder.getVrstaNaplate(), isInterniGost(oib));
		if(null==vrstaNaplateToChange){
			return;
		}
		dataHolder.setVrstaNaplate(vrstaNaplateToChange);
	}

	/**
	 * Returns the type unchanged when the wanted code is empty or already its own; otherwise
	 * returns the register's type with that code.
	 */
	private VrstaNaplate getVrstaNaplateToChange(String interna, String vanjska, VrstaNaplate vrstaNaplate, boolean interniGost) {
		String sifraNoveVrsteNaplate = getSifraNoveVrsteNaplate(interniGost, interna, vanjska);
		if (UtilitiesText.isNullOrEmpty(sifraNoveVrsteNaplate) || sifraNoveVrsteNaplate.equals(vrstaNaplate.getSifra())) {
			return vrstaNaplate;
		}
		return getVrstaNaplateBySifra(sifraNoveVrsteNaplate);
	}

	private VrstaNaplate getVrstaNaplateBySifra(String sifra) {
		return vrstaNaplateService.findByKasaSifra(kasa, sifra);
	}

	private String getSifraNoveVrsteNaplate(Boolean interniGost, String interna, String vanjska) {
		return interniGost ? interna : vanjska;
	}

	/**
	 * Returns the value of the first detail named REFERENCE_3, or null.
	 */
	private String getReference3Detalj(Set<DetaljNaplate> detalji) {
		for (DetaljNaplate detaljNaplate : detalji) {
			if (detaljNaplate.getNaziv().equals(DetaljiNaplateEnum.REFERENCE_3.getName())) {
				return detaljNaplate.getVrijednost();
			}
		}
		return null;
	}

	/**
	 * A guest counts as internal when the reference equals the register's OIB.
	 */
	private boolean isInterniGost(String oib) {
		return oib.equals(kasa.getOibObveznika());
	}

	/**
	 * Fails unless isZatvoribilan holds; a null bill is rejected by both methods.
	 */
	private void zatvoriRacun(Racun racun) throws ProcessorException {
		if (null == racun) {
			throw new ProcessorException("Racun == null");
		}
		if (!isZatvoribilan(racun)) {
			throw new ProcessorException(BUNDLE, "error.racun.neMozeZatvoriti");
		}
	}

	/**
	 * A late tip is always closable. Otherwise findNaplacen must now report the bill paid, the
	 * same check that made checkFinish reject it beforehand.
	 */
	private boolean isZatvoribilan(Racun racun) {
		if (null == racun) {
			throw new ProcessorException("Racun == null");
		}
		if (isNaknadnoDodavanjeNapojnice) {
			return true;
		}
		return naplataRacunaService.findNaplacen(racun);
	}

	/**
	 * The holder takes the type the event ends with. The prepaid charge runs next, and then the
	 * payment's discount is copied into racunHelper. If no listener consumed the event, its
	 * exception is wrapped in a NotCriticalProcessorException and thrown after those steps.
	 */
	private void publishNaplata(Racun racun, NaplataRacuna naplata,
			CjenikVrstaNaplate cjenikVrstaNaplate, VrstaNaplate vrstaNaplate,
			NaplataDataHolder naplataDataHolder) throws ProcessorException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Objava naplate");
		}
		LOGGER.debug("....publishNaplata....");
		NaplataPluginEvent event = new NaplataPluginEvent(kasa, racun, naplata, vrstaNaplate, "0");

		applicationContext.publishEvent(event);
		naplataDataHolder.setVrstaNaplate(event.getVrstaNaplate());
		prepaidActions(naplata);
		racunHelper.setPopustTip(naplata.getPopustTip());
		racunHelper.setStopaPopust(naplata.getStopaPopust());
		racunHelper.setIznosPopust(naplata.getIznosPopust());
		if (!event.isConsumed()) {
			Exception exception = event.getException();
			NotCriticalProcessorException pe = new NotCriticalProcessorException(exception);
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(pe.getMessage(), pe);
			}
			throw pe;
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Naplata objavljena");
		}
	}

	/**
	 * Skips consumed and storno holders. Asks KasaController for the price-list link that matches
	 * the card issuer from the event. When it differs from the current link, the holder and
	 * payment take the new type's name, code and link, and the payment is saved.
	 */
	private void handleEFTNaplata(Racun racun, NaplataDataHolder holder, EftPostNaplataEvent event) {
		if (holder.isConsumed()) {
			return;
		}
		if(holder.isStornoNaplata()){
			return;
		}
		String cardIssuer = event.getEftNaplataKarticaTip();
		VrstaNaplate vrstaNaplate = holder.getVrstaNaplate();
		CjenikVrstaNaplate cjenikVrstaNaplate = getCjenikVrstaNaplate(vrstaNaplate);
		CjenikVrstaNaplate newCjenikVrstaNaplate=application.getKasaController()
				.getCjenikVrstaNaplateForCardIssuer(cjenikVrstaNaplate, cjenik.getSifra(), cardIssuer);
		if(newCjenikVrstaNaplate.equals(cjenikVrstaNaplate)){
			return;
		}
		holder.setVrstaNaplate(newCjenikVrstaNaplate.getVrstaNaplate());
		NaplataRacuna naplata = holder.getNaplataRacuna();
		naplata.setSredstvoPlacanjaNaziv(newCjenikVrstaNaplate.getVrstaNaplate().getNaziv());
		naplata.setSredstvoPlacanjaSifra(newCjenikVrstaNaplate.getVrstaNaplate().getSifra());
		naplata.setCjenikVrstaNaplateId(newCjenikVrstaNaplate.getId());
		naplata.setRacunId(racun.getId());
		naplataRacunaService.save(naplata);
	}

	/**
	 * Returns the given link when any listed entry has the same payment type. Otherwise it returns
	 * the last entry, or the given link when the list is empty.
	 */
	private CjenikVrstaNaplate getCjenikVrstaNaplateForEFTPos(List<CjenikVrstaNaplate> vrsteNaplataByCardIssuerZaCjenik, CjenikVrstaNaplate cjenikVrstaNaplate) {
		VrstaNaplate vrstaNaplate=cjenikVrstaNaplate.getVrstaNaplate();
		CjenikVrstaNaplate result=cjenikVrstaNaplate;
		for(CjenikVrstaNaplate cvn:vrsteNaplataByCardIssuerZaCjenik){
			VrstaNaplate newVrstaNaplate=cvn.getVrstaNaplate();
			if(vrstaNaplate.equals(newVrstaNaplate)){
				return cjenikVrstaNaplate;
			}
			result = cvn;
		}
		return result;
	}

	/**
	 * A payment type with the dummy id resolves to the first available link of the price list.
	 */
	private CjenikVrstaNaplate getCjenikVrstaNaplate(VrstaNaplate vrstaNaplate) {
		// ako je fiktivna vrsta naplate
		if (vrstaNaplate.getId().equals(DUMMY_CJENIK_VN_ID)) {
			return getFirstAvailableCjenikVrstaNaplate();
		}
		return application.getKasaController().getCjenikVrstaNaplate(cjenik, vrstaNaplate);
	}

	/**
	 * Prefers the first type with the cash plugin type, else the first in the collection's order;
	 * for example, [card, cash, cheque] gives cash. An empty collection passes null on.
	 */
	private CjenikVrstaNaplate getFirstAvailableCjenikVrstaNaplate() {
		Collection<VrstaNaplate> c = vrstaNaplateService.findAktivniCjeniciVrsteNaplate(cjenik);
		VrstaNaplate vrstaNaplate = null;
		for (VrstaNaplate vn : c) {
			if (null == vrstaNaplate) {
				vrstaNaplate = vn;
			}
			if (vn.getPluginTip() == VrstaNaplate.GOTOVINSKA_NAPLATA) {
				vrstaNaplate = vn;
				break;
			}
		}
		return application.getKasaController().getCjenikVrstaNaplate(cjenik, vrstaNaplate);
	}

	/**
	 * Built in memory and not saved here; its id and version come from DUMMY_CJENIK_VN_ID.
	 */
	private CjenikVrstaNaplate getDummyCjenikVrstaNaplate(VrstaNaplate vrstaNaplate) {
		CjenikVrstaNaplate cjenikVrstaNaplate = new CjenikVrstaNaplate();
		cjenikVrstaNaplate.setAktivno(true);
		cjenikVrstaNaplate.setCjenik(cjenik);
		cjenikVrstaNaplate.setId(DUMMY_CJENIK_VN_ID);
		cjenikVrstaNaplate.setVrstaNaplate(vrstaNaplate);
		cjenikVrstaNaplate.setVerzija(DUMMY_CJENIK_VN_ID.intValue());
		return cjenikVrstaNaplate;
	}

	/**
	 * With more than one payment, the first payment's share is its total over the bill total, to 8
	 * places with rounding mode 4 (ROUND_HALF_UP). For example, 30.00 / 120.00 gives 0.25000000; a
	 * single payment gives 1.
	 */
	private BigDecimal createUdioNaplate(NaplataRacuna prvaNaplata, Racun racun) {
		return racun.getBrojNaplata() > 1 ? prvaNaplata.getTotal().divide(racun.getTotal(), 8, 4) : BigDecimal.ONE;
	}

	/**
	 * Splits between the first two holders: the first gets the share as in createUdioNaplate and
	 * the second gets 1 minus it, for example 0.25 and 0.75. With one payment, only the first
	 * holder is mapped, to 1.
	 */
	private HashMap<NaplataDataHolder, BigDecimal> createUdioNaplateMap(List<NaplataDataHolder> naplataDataHolderList, Racun racun) {
		HashMap<NaplataDataHolder, BigDecimal> udioNaplateMap = new HashMap<>();
		if (racun.getBrojNaplata() > 1) {
			BigDecimal udio1=naplataDataHolderList.get(0).getNaplataRacuna().getTotal().divide(racun.getTotal(), 8, 4);
			BigDecimal udio2=BigDecimal.ONE.subtract(udio1);
			udioNaplateMap.put(naplataDataHolderList.get(0), udio1);
			udioNaplateMap.put(naplataDataHolderList.get(1), udio2);
		} else {
			udioNaplateMap.put(naplataDataHolderList.get(0), BigDecimal.ONE);
		}
		return udioNaplateMap;
	}

	/**
	 * Writes all fifteen subtotals and the TIP value from the divider as details. Each must be
	 * non-null, since toString is called on it.
	 */
	private NaplataRacuna addDetaljeSubtotala(NaplataRacuna naplataRacuna) {
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL1.getName(), naplataRacuna.getSubtotals().getSubtotal1().toString()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL2.getName(), naplataRacuna.getSubtotals().getSubtotal2().toString()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL3.getName(), naplataRacuna.getSubtotals().getSubtotal3().toString()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL4.getName(), naplataRacuna.getSubtotals().getSubtotal4().toString()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL5.getName(), naplataRacuna.getSubtotals().getSubtotal5().toString()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL6.getName(), naplataRacuna.getSubtotals().getSubtotal6().toString()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL7.getName(), naplataRacuna.getSubtotals().getSubtotal7().toString()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL8.getName(), naplataRacuna.getSubtotals().getSubtotal8().toString()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL9.getName(), naplataRacuna.getSubtotals().getSubtotal9().toString()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL10.getName(), naplataRacuna.getSubtotals().getSubtotal10().toString()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL11.getName(), naplataRacuna.getSubtotals().getSubtotal11().toString()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL12.getName(), naplataRacuna.getSubtotals().getSubtotal12().toString()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL13.getName(), naplataRacuna.getSubtotals().getSubtotal13().toString()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL14.getName(), naplataRacuna.getSubtotals().getSubtotal14().toString()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL15.getName(), naplataRacuna.getSubtotals().getSubtotal15().toString()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.TIP.getName(), naplataRacuna.getSubtotals().getTip().toString()));
		return naplataRacuna;
	}

	/**
	 * Pulls the remaining services from the context by bean name. stavkaService is cast to
	 * StavkaServiceImpl, so that bean must be of that class.
	 */
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
		this.racunService = (RacunService) applicationContext.getBean("racunService");
		this.application = (KagApplication) applicationContext.getBean("kagApplication");
		this.naplataAkcija = (AkcijaKase) applicationContext.getBean("AKCIJA_NAPLATA");
		this.cjenikVrstaNaplateService = (CjenikVrstaNaplateService) applicationContext.getBean("cjenikVrstaNaplateService");
		this.naplataAdresaDataService = (NaplataAdresaDataService) applicationContext.getBean("naplataAdresaDataService");
		this.naplataAgencijaDataService = (NaplataAgencijaDataService) applicationContext.getBean("naplataAgencijaDataService");
		this.cjenikService = (CjenikService) applicationContext.getBean("cjenikService");
		this.stavkaService = (StavkaServiceImpl) applicationContext.getBean("stavkaService");
		this.posWellnessService = (PosWellnessService) applicationContext.getBean("posWellnessDataService");
		this.parametriKaseService = (ParametriKaseService) applicationContext.getBean("parametriKaseService");
	}

	@Override
	public void setCjenik(Cjenik cjenik) {
		// Like the other configuration setters, it runs checkProcessorState before storing.
		this.checkProcessorState();
		this.cjenik = cjenik;
	}

	@Override
	public void setRacunPrinter(RacunPrinter racunPrinter) {
		// Only the state check runs; the printer is not kept.
		this.checkProcessorState();
	}

	@Override
	public void setNaplataRacuna(NaplataRacuna naplataRacuna, VrstaNaplate vrstaNaplate) {
		this.checkProcessorState();
		// clear() empties the list object itself, which may be one passed to setNaplateRacuna.
		this.naplataDataHolders.clear();
		this.addNaplataRacuna(vrstaNaplate, naplataRacuna);
	}

	@Override
	public void addNaplataRacuna(VrstaNaplate vrstaNaplate, NaplataRacuna naplataRacuna) {
		this.checkProcessorState();
		// Appends one holder built from the payment and its type.
		this.naplataDataHolders.add(NaplataDataHolder.create(naplataRacuna, vrstaNaplate));
	}

	@Override
	public Racun getRacun() {
		return this.racun;
	}

	@Override
	public Boolean isFiskalizacijaNapojniceUspjesna() {
		return isFiskalizacijaNapojniceUspjesna;
	}

	@Override
	public void setArgumentMap(Map<Class, Object> argumentMap) {
		this.checkProcessorState();
		this.argumentMap = argumentMap;
	}
	
	@Override
	public void setNaplateRacuna(List<NaplataDataHolder> naplataDataHolders) {
		this.checkProcessorState();
		// The caller's list is kept by reference, so later additions and removals change it too.
		this.naplataDataHolders = naplataDataHolders;
	}

	@Override
	public void setNarudzbaNaplacena(boolean narudzbaNaplacena) {
		// No state check here, unlike the other setters.
		this.isNarudzbaNaplacena = narudzbaNaplacena;
	}

	public void setVrstaNaplateService(VrstaNaplateService vrstaNaplateService) {
		this.vrstaNaplateService = vrstaNaplateService;
	}

	public void setKasaService(KasaService kasaService) {
		this.kasaService = kasaService;
	}

	public void setAkcijaKonobaraService(AkcijaKonobaraService akcijaKonobaraService) {
		this.akcijaKonobaraService = akcijaKonobaraService;
	}

	public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
		this.naplataRacunaService = naplataRacunaService;
	}

	public void setRacunCalculator(RacunCalculator racunCalculator) {
		this.racunCalculator = racunCalculator;
	}

	public void setPMSExportProcessorProvider(PMSExportProcessorProvider pmsExportProvider) {
		this.pmsExportProvider = pmsExportProvider;
	}

	public void setOperaSubtotalDivider(OperaSubtotalDivider operaSubtotalDivider) {
		this.operaSubtotalDivider = operaSubtotalDivider;
	}

	/**
	 * Subclasses supply a new processor for prepaid card charges, Mish synchronization and paycard
	 * checks.
	 */
	protected abstract PrepaidCardNaplataProcessor createPrepaidCardNaplataProcessor();
	protected abstract MishSynchronizeProcessor createMishSynchronizeProcessor();
	protected abstract PaycardProvjeraProcessor createPaycardProvjeraProcessor();
	protected ChangeCjenikRacunaProcessor createChangeCjenikRacunaProcessor() {
		// The processor comes from the context by bean name; subclasses may override this.
		return (ChangeCjenikRacunaProcessor) this.applicationContext.getBean("changeCjenikRacunaProcessor");
	}

	/**
	 * Only for Mish prepaid bills and payments counted in the total. It charges the prepaid card
	 * through a new processor that asks for the PIN with a Swing prompt and uses the bill's
	 * prepaid item. A common UserException becomes a ProcessorException.
	 */
	private void prepaidActions(NaplataRacuna naplata) {
		if (!racun.isMishPrepaid()) {
			return;
		}
		if (!naplata.isIznosUkljucenUTotal()) {
			return;
		}
		PrepaidCardNaplataProcessor processor = createPrepaidCardNaplataProcessor();
		processor.setCardNumber(this.racun.getPrepaidCard());
		processor.setKasa(this.kasa);
		processor.setRacun(this.racun);
		processor.setPinProvider(new SwingPinProvider());
		processor.setNaplataRacuna(naplata);
		processor.setPrepaidStavka(stavkaService.findPrepaidStavkaByRacunId(racun.getId()));
		try {
			processor.finish();
		} catch (hr.taltalix.common.UserException e1) {
			throw new ProcessorException(e1);
		}
	}

	/**
	 * A single holder always passes. Otherwise the payment in the total with redni broj 2 must not
	 * equal the whole bill total. Since the included payments must sum to that total, an equal
	 * second payment would leave the rest at zero; for example, bill 40.00 with a second payment
	 * of 40.00 fails, while 15.00 passes.
	 */
	private Boolean checkPrvaNaplataNotNula(List<NaplataDataHolder> naplataDataHolderList, Racun racun) {
		//samo jedan je
		if(naplataDataHolderList.size()==1){
			return true;
		}
		NaplataRacuna drugaNaplataRacuna = naplataDataHolderList.stream()
				.filter(this::isDrugaNaplataRacuna)
				.map(NaplataDataHolder::getNaplataRacuna).findFirst().orElse(null);
		if(Objects.nonNull(drugaNaplataRacuna)){
			//druga naplata nije cjelokupna
			return drugaNaplataRacuna.getTotal().compareTo(racun.getTotal()) != 0;
		}
		// Without a second payment in the total, the rule does not apply.
		return true;
	}

	private boolean isDrugaNaplataRacuna(NaplataDataHolder ndh) {
		return ndh.getNaplataRacuna().isIznosUkljucenUTotal() && ndh.getNaplataRacuna().getRedniBroj() == 2;
	}

	public void setPrepaidManager(PrepaidManager prepaidManager) {
		this.prepaidManager = prepaidManager;
	}

	public void setNarudzbeGostaService(NarudzbeGostaService narudzbeGostaService) {
		this.narudzbeGostaService = narudzbeGostaService;
	}

	public void setOperaLoyaltyService(OperaLoyaltyService operaLoyaltyService) {
		this.operaLoyaltyService = operaLoyaltyService;
	}

	public void setPosGuestOrderingService(PosGuestOrderingService posGuestOrderingService) {
		this.posGuestOrderingService = posGuestOrderingService;
	}
}
