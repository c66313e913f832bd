/*
 * Checks whether the current bill may be paid, opens the payment dialog with plugin panels, and
 * runs the payment when the dialog is committed. A commit runs a fixed chain: an optional
 * pre-payment sync, an internet ticket, subsidy recalculation and extra payment details, then the
 * payment processor, printing, choosing the next active bill and publishing an event. If any step
 * before printing throws, discounts are reset, the sync is reverted and the error is rethrown as a
 * UserException. Cancelling the dialog also resets discounts and removes an automatically added
 * prepaid item. The concrete processors come from abstract factory methods that subclasses
 * implement; collaborators are injected through setters.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.processor.SyncProcessorExecutor;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.eftpos.PaymentProvider;
import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.paycardplugin.PrepaidSubvencijaLimit;
import hr.taltalix.paycardplugin.model.PaycardProvjeraProcessor;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.calc.RacunIznosCalculator;
import hr.taltalix.pos.calc.StavkaPrepiadIznosCalculator;
import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CustomerDisplayService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Plugins;
import hr.taltalix.pos.data.PopustTip;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.CustomerDisplayServiceImpl;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.guestordering.PosGuestOrderingService;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.model.event.naplata.PostNaplataListener;
import hr.taltalix.pos.model.event.naplata.PostNaplataVanjskiSustavEvent;
import hr.taltalix.pos.model.event.naplata.PreNaplataListener;
import hr.taltalix.pos.model.functionarguments.builders.impl.NaplataFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.builders.impl.NapomenaNaNarudzbuFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.builders.impl.SpajanjeRacunaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.builders.impl.StornoStavkeFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.builders.impl.ZatvoreniRacuniFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.NaplataFunkcijaArguments;
import hr.taltalix.pos.model.functionarguments.impl.NapomenaNaNarudzbuFunkcijaArguments;
import hr.taltalix.pos.model.functionarguments.impl.SpajanjeRacunaFunkcijaArguments;
import hr.taltalix.pos.model.functionarguments.impl.ZatvoreniRacuniFunkcijaArguments;
import hr.taltalix.pos.plugins.model.impl.CustomerDisplayConfigurationProcessorImpl;
import hr.taltalix.pos.prepaid.MisHPrepaidManager;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.ui.PozivNaplata;
import hr.taltalix.pos.ui.naplata.NaplataPluginPanel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

import java.net.HttpURLConnection;

/**
 * Every method below reads the injected fields without null checks, so the setters (and
 * setApplicationContext) must have run before isEnabled or execute is called.
 */
public abstract class NaplataFunkcija extends Funkcija<NaplataFunkcijaArguments, NaplataFunkcijaArgumentsBuilder> implements ApplicationContextAware {

	private static final Log LOGGER = LogFactory.getLog(NaplataFunkcija.class);
	protected KagApplication application;
	/**
	 * Its name is the permission key that controller.findCanDo checks in isEnabledRemote.
	 */
	private AkcijaKase naplataAkcija;
	protected RacunService racunService;
	/**
	 * Source of the pre- and post-payment plugin listeners, and the target of the published
	 * post-payment event.
	 */
	private ApplicationContext applicationContext;
	private NaplataRacunaService naplataRacunaService;
	private KonobarService konobarService;
	protected StavkaService stavkaService;
	protected RacunIznosCalculator racunIznosCalculator;
	protected StavkaPrepiadIznosCalculator stavkaPrepaidIznosCalculator;
	/**
	 * Replaced with a fresh processor from the factory on each internet-ticket call; it only holds
	 * the most recent one.
	 */
	private CreateRacunInternetTicketProcessor createRacunInternetTicketProcessor;
	private MisHPrepaidManager prepaidManager;
	/**
	 * Overwritten by both sinkronizirajMishRacun overloads, so after a failed payment it holds the
	 * revert processor, not the pre-payment one.
	 */
	private MishSynchronizeProcessor mishSynchronizeProcessor;

	protected PosGuestOrderingService posGuestOrderingService;
	/**
	 * Runs the payment processor in startProcessorNaplate; payments fail with a
	 * NullPointerException if it was never set.
	 */
	private SyncProcessorExecutor syncProcessorExecutor;

	public NaplataFunkcija(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	@Override
	public boolean isEnabled(RacuniController controller) {
		// Uses the controller's current bill and waiter, so the result follows whatever bill the
		// controller shows at that moment.
		if (null == controller) {return false;}
		Konobar konobar = controller.getKonobar();
		Racun racun = controller.getRacun();
		return isEnabledRemote(controller, racun, konobar);
	}

	/**
	 * Guards run in order and the first failing one returns false. Bills that pass every guard end
	 * at the final total-zero rule.
	 */
	public boolean isEnabledRemote(RacuniController controller, Racun racun, Konobar konobar) {
		if (null == controller) {return false;}
		Kasa kasa = controller.getKasa();
		if (null == racun) {return false;}
		if (!controller.isDozvoljenRad()) {return false;}
		// A bill with only cancelled (storno) items or no items cannot be paid.
		if (!stavkaService.findContainsNestorniraneStavke(racun)) {return false;}
		if (racunService.containsHoldedStavke(racun)) {return false;}
		if (!controller.findCanDo(naplataAkcija.getName())) {return false;}
		if (!controller.isOtvoreniRacuniMode()) {return false;}
		if (!kasa.isDozvoljenUnos()) {return false;}
		// A null total is rejected here because the isNotZero call further down reads it.
		if (Objects.isNull(racun.getTotal())) {return false;}

		boolean isPrepaidKontrola = prepaidManager.isPrepaidKontrolaIznosa(kasa.getId());
		// Under prepaid amount control, a positive prepaid bill is blocked when it has no prepaid
		// item, or when that item's product mark is PREPAID or PREPAID_POVRAT.
		if (isPrepaidKontrola && racun.isPrepaid() && racun.isPositive() && checkOznakaProizvoda(racun)) {return false;}

		if (naplataRacunaService.findNaplacen(racun)) {return false;}

		// The total-zero parameter, together with prepaid, card consumption mode and loyalty
		// bills, decides which branch applies.
		boolean isDopustenTotal0 = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.NAPLATA_SA_TOTAl_0);
		// Example: with the parameter off, an ordinary bill with total 0 returns false even if the
		// waiter may choose its price list. A bill of 12.50 returns true only when the waiter may
		// choose that price list.
		if (!isDopustenTotal0 && !racun.isPrepaid() && !racun.isNacinPotrosnjeCardSet() && !racun.containsOperaLoyalty()) {
			return racun.isNotZero() && konobarService.findCanChoose(konobar, racun.getCjenikId());
		} else {
			// In this branch a prepaid or card-consumption bill is payable even when the waiter
			// may not choose its price list, and a zero total is allowed.
			return konobarService.findCanChoose(konobar, racun.getCjenikId()) || racun.isPrepaid() || racun.isNacinPotrosnjeCardSet();
		}

	}

	@Override
	public void execute(RacuniController controller) throws UserException {
		if (null == controller) {
			// A null controller is a programming error, not a user error, so it is not reported as
			// a UserException.
			throw new IllegalStateException();
		}
		// The guards are repeated here so that direct calls, not just enabled buttons, get the
		// same checks.
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		// A table number of -1 or lower means the bill is not on a table, so merging is never
		// offered for it.
		if (controller.getRacun().getStol() > -1) {
			List<Racun> racuni = controller.getRacuniWithoutPrepaidAndForTable(controller.getRacun().getStol());

			// Merging is offered only when the table has two or more non-prepaid bills. Any answer
			// other than YES leaves them separate and payment goes on with the current bill.
			if (racuni.size() > 1) {
				int i = TouchscreenOptionDialog.showConfirmationDialog(BUNDLE.getString("message.postojiViseRacunaDaLiZeliteSpojiti"),
						0);
				if (TouchscreenOptionDialog.YES == i) {
					SpajanjeRacunaFunkcijaArguments functionArguments = SpajanjeRacunaFunkcijaArgumentsBuilder.getInstance().withRacuni(racuni).createArguments();
					controller.executeFunkcija("SPAJANJE_RACUNA", "FUNKCIJA", functionArguments);
				}
			}
		}
		// This can throw before any dialog opens, so the user must first take over the tip from
		// the pre-bill.
		checkForNonIncludedNapojnica(controller.getRacun());
		// The bill is read only after a possible merge, so it may differ from the one checked in
		// isEnabled.
		Racun r = controller.getRacun();
		Cjenik cjenik = controller.getCjenik();

		// Pre-payment panels come first, then post-payment panels, and the LinkedList keeps that
		// order for the dialog.
		List<NaplataPluginPanel> pluginPanels = new LinkedList<>();

		for (PreNaplataListener preNaplataListener : Plugins.getPreNaplataListeners(applicationContext)) {
			if (preNaplataListener.isEnabled()) {
				NaplataPluginPanel panel = preNaplataListener.getNewPanel();
				if (null != panel) {
					pluginPanels.add(panel);
					panel.setStavkaService(stavkaService);
					panel.setRacun(r);
				}
			}
		}
		for (PostNaplataListener postNaplataListener : Plugins.getPostNaplataListeners(applicationContext)) {
			if (postNaplataListener.isEnabled()) {
				// Post-payment listeners get the controller before their panel is built, so the
				// panel can use it. setPostNaplataListeners sets it again at payment time.
				postNaplataListener.setController(controller);
				NaplataPluginPanel panel = postNaplataListener.getNewPanel();
				if (null != panel) {
					pluginPanels.add(panel);
					panel.setStavkaService(stavkaService);
					panel.setRacun(r);
				}

			}
		}

		NarudzbaGosta narudzbaGosta = controller.getNarudzbaGosta(r);
		// A paid guest order turns off the second payment option and the paycard plugin, and is
		// passed on so that tip fiscalization failures are not reported.
		boolean isNarudzbaGostaNaplacena = Objects.nonNull(narudzbaGosta) && narudzbaGosta.isOznakaPlaceno();

		List<Stavka> stavke = stavkaService.findByRacun(r);
		// Taken before the dialog opens. A prepaid item that is already on the bill counts as
		// added by hand, and cancelling then keeps it instead of reversing it.
		boolean prepaidAddedManually = stavke.stream().anyMatch(Stavka::isPrepaid);

		PozivNaplata pn = PozivNaplata.getPozivNaplata(application, racunIznosCalculator,
				r, stavke, cjenik, controller.canChangePopust(), r.getTotal(),
				pluginPanels,
				isDrugaNaplataAvailable(controller, isNarudzbaGostaNaplacena), controller, isPluginPaycardEnabled(isNarudzbaGostaNaplacena), true, stavkaPrepaidIznosCalculator, narudzbaGosta);
		pn.addCommitCancelListener(new CommitCancelListener<Object>() {

			@Override
			public void onCommit(CommitEvent<Object> e) {
				try {
					// The bill note is asked for before payment and is required for the configured
					// price lists. The note prompt repeats until a note exists.
					generateCjenikNapomena(controller, application.getKasaController().getCjeniciSObaveznomNapomenom());
					naplataRacuna(controller.getRacun(), getFunctionArguments().getTerminalData(), pn.getNaplataDataHolders(), pn.getRacunPrinter(), controller, controller.getKonobar(),
							pn.getArgumentMap(), isNarudzbaGostaNaplacena, prepaidAddedManually);
					writeGoodByeToCustomerDisplay();
				} catch (Exception e1) {
					LOGGER.error(e1.getMessage(), e1);
					TouchscreenOptionDialog.showErrorDialog(e1);
				}
				pn.dispose();

			}

			@Override
			public void onCancel(CancelEvent e) {
				// Items are read again from the controller because the dialog may have changed
				// discounts on them.
				List<Stavka> stavke = (List<Stavka>) controller.getStavke();
				Racun r = controller.getRacun();
				// For a prepaid bill the items are reloaded from the service so the prepaid item
				// is included and can be found for reversal.
				List<Stavka> stavkeWithPrepaid =  r.isPrepaid() ?  stavkaService.findByRacun(r) : stavke;
				resetPopusti(controller, r, stavkeWithPrepaid, prepaidAddedManually);
				pn.dispose();
			}
		});
		// The size is set and then centered, so centering uses the final 1280x1024 size.
		UtilitiesSwing.safeSetSize(pn, 1280, 1024);
		UtilitiesSwing.centerOnScreen(pn);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Prikaz panela naplate");
		}
		pn.setVisible(true);

	}

	/**
	 * Returns true when the bill has no prepaid item, or when that item's product mark equals
	 * PREPAID or PREPAID_POVRAT. Any other mark, including null, returns false.
	 */
	private boolean checkOznakaProizvoda(Racun racun) {
		Stavka prepaidStavka = stavkaService.findPrepaidStavkaByRacunId(racun.getId());

		if (Objects.isNull(prepaidStavka)) {
			return true;
		}

		Integer oznakaProizvoda = prepaidStavka.getOznakaProizvoda();

		return Stavka.PREPAID.equals(oznakaProizvoda) || Stavka.PREPAID_POVRAT.equals(oznakaProizvoda);
	}

	private boolean isPluginPaycardEnabled(boolean isNarudzbaGostaPlacena) {
		// Paycard payment in the dialog is offered only while the guest order is not marked paid.
		if (isNarudzbaGostaPlacena) {return false;}
		return true;
	}

	/**
	 * Throws only when all of these hold: the bill came from a pre-bill, it has no tip item with
	 * the configured tip product code, invoice preview is enabled, and the WPR tip is not zero.
	 * For example, a pre-bill with a WPR tip of 2.00 and no tip item fails with
	 * message.nijePreuzetaNapojnica.
	 */
	protected void checkForNonIncludedNapojnica(Racun racun) {
		if (null == racun.getPredracunRBR()) {return;}
		Kasa kasa = application.getKasa();
		if (stavkaService.containsNapojnicaRacuna(kasa, racun, application.getKasaController().getSifraProizvodaNapojnice())) {return;}
		boolean isInvoicePreviewEnabled = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.INVOICE_PREVIEW);
		if (!isInvoicePreviewEnabled) {return;}
		BigDecimal napojnicaRacunaFromWPR = stavkaService.findNapojnicaRacunaFromWPR(racun);
		// compareTo is used so that 0 and 0.00 both count as no tip, which BigDecimal.equals would
		// not do.
		if (napojnicaRacunaFromWPR.compareTo(BigDecimal.ZERO) == 0) {return;}
		throw new UserException(BUNDLE, "message.nijePreuzetaNapojnica");
	}

	protected void generateCjenikNapomena(RacuniController controller, String sifreCjenika) {
		if (cjenikNeedsNapomena(controller.getCjenik(), controller.getRacun(), sifreCjenika)) {
			generateNapomena(controller);
		}
	}

	/**
	 * Reads the comma-separated list of price-list codes that require a note from the register
	 * settings.
	 */
	protected boolean cjenikNeedsNapomena(Cjenik cjenik, Racun narudzba) {
		String sifreCjenika = application.getKasaController().getCjeniciSObaveznomNapomenom();
		return cjenikNeedsNapomena(cjenik, narudzba, sifreCjenika);
	}

	/**
	 * Returns false when no codes are configured or the bill already has a note. Codes are matched
	 * exactly and are not trimmed, so "A1, B2" matches "A1" but not "B2", because the second entry
	 * is " B2".
	 */
	protected boolean cjenikNeedsNapomena(Cjenik cjenik, Racun narudzba, String sifreCjenika) {
		if (UtilitiesText.isNullOrEmpty(sifreCjenika)) {return false;}
		if (!UtilitiesText.isNullOrEmpty(narudzba.getNapomena())) {return false;}
		String[] sifre = sifreCjenika.split(",");

		return Arrays.stream(sifre).anyMatch(sifra -> sifra.equals(cjenik.getSifra()));
	}

	/**
	 * Runs the NAPOMENA function and calls itself again while the bill note stays empty, so it
	 * returns only once the user has entered a note.
	 */
	private String generateNapomena(RacuniController controller) {
		NapomenaNaNarudzbuFunkcijaArguments functionArguments = NapomenaNaNarudzbuFunkcijaArgumentsBuilder.getInstance().createArguments();
		controller.executeFunkcija("NAPOMENA", "FUNKCIJA", functionArguments);
		String napomena = controller.getRacun().getNapomena();
		if (UtilitiesText.isNullOrEmpty(napomena)) {
			return generateNapomena(controller);
		}
		return napomena;
	}

	/**
	 * A second payment method is offered only if the register allows several payments, the PROTEL
	 * parameter is off and the guest order is unpaid.
	 */
	private Boolean isDrugaNaplataAvailable(RacuniController controller, boolean narudzbaGostaPlacena) {
		return controller.getKasa().isViseNaplata() && !parametriKaseService
				.isParametarKaseEnabled(ParametarKaseType.PROTEL) && !narudzbaGostaPlacena;
	}

	/**
	 * Any non-null loyalty amount or rate counts, even zero, so a bill reset earlier to 0 still
	 * goes through resetLoyaltyPopust.
	 */
	private boolean isLoyaltyPopust(Racun racun) {
		return Objects.nonNull(racun.getLoyaltyIznosPopust()) || Objects.nonNull(racun.getLoyaltyStopaPopust());
	}

	/**
	 * The order matters. Discounts are cleared first, then an automatically added prepaid item is
	 * reversed, then totals are recalculated, and last the bill is saved and shown again.
	 */
	private void resetPopusti(RacuniController controller, Racun racun, List<Stavka> stavke, boolean prepaidAddedManually) {
		resetRacunPopust(racun);
		resetStavkePopust(stavke);

		if (racun.isPrepaid() && !prepaidAddedManually) {
			// The card number is saved before removePrepaid blanks it, then moved to the
			// consumption-mode card, so the bill keeps the card without the prepaid item.
			String prepaidCard = racun.getPrepaidCard();
			removePrepaid(controller, racun, "FUNKCIJA", stavke);
			racun.setNacinPotrosnjeCard(prepaidCard);
		}

		racunIznosCalculator.calculate(racun, stavke);

		saveRacun(controller.getKasa(), controller.getKonobar(), racun, stavke);
		controller.setRacun(racun, true);
	}

	/**
	 * Loyalty values are cleared only if one was set. The ordinary discount is always reset to
	 * zero and to the percentage type.
	 */
	private void resetRacunPopust(Racun racun) {
		if (isLoyaltyPopust(racun)) {
			resetLoyaltyPopust(racun);
		}

		racun.setStopaPopust(BigDecimal.ZERO);
		racun.setIznosPopust(Stavka.ZERO);
		racun.setPopustTip(PopustTip.POSTOTAK);
	}

	private void resetLoyaltyPopust(Racun racun) {
		racun.setLoyaltyStopaPopust(BigDecimal.ZERO);
		racun.setLoyaltyIznosPopust(BigDecimal.ZERO);
		racun.setLoyaltyBroj(null);
	}

	private void resetStavkePopust(List<Stavka> stavke) {
		for (Stavka stavka : stavke) {
			// Prepaid items keep their amounts; only ordinary items lose their loyalty and regular
			// discounts.
			if (stavka.isPrepaid()) {continue;}
			stavka.setLoyaltyIznosPopust(BigDecimal.ZERO);
			stavka.setLoyaltyStopaPopust(BigDecimal.ZERO);
			stavka.setStopaPopust(Stavka.ZERO);
			stavka.setIznosPopust(Stavka.ZERO);
		}
	}

	private void saveRacun(Kasa kasa, Konobar konobar, Racun racun, List<Stavka> stavke) {
		// A new save processor is created for each reset and runs synchronously through finish.
		SaveRacunProcessor saveRacunProcessor = createSaveRacunProcessor();
		saveRacunProcessor.setKasa(kasa);
		saveRacunProcessor.setKonobar(konobar);
		saveRacunProcessor.setRacun(racun);
		saveRacunProcessor.setStavke(stavke);
		saveRacunProcessor.finish();
	}

	protected void naplataRacuna(Racun r, TerminalEft terminalData, List<NaplataDataHolder> naplataRacunaDataHolderList, RacunPrinter racunPrinter,
			RacuniController controller, Konobar konobar, boolean isNaplacenoContext, boolean prepaidAddedManually) throws UserException {
		// This overload passes a null argument map to the payment processor.
		naplataRacuna(r, terminalData, naplataRacunaDataHolderList, racunPrinter, controller, konobar, null, isNaplacenoContext, prepaidAddedManually);
	}

	private void naplataRacuna(Racun r, TerminalEft terminalData, List<NaplataDataHolder> naplataDataHolders, RacunPrinter racunPrinter, RacuniController controller, Konobar konobar,
			Map<Class, Object> argumentMap, boolean isNaplacenoContext, boolean prepaidAddedManually) throws UserException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Naplata racuna");
		}
		Kasa kasa = controller.getKasa();
		doNaplata(r, terminalData, naplataDataHolders, racunPrinter, controller, konobar, argumentMap, kasa, isNaplacenoContext, prepaidAddedManually);

		// Login at payment runs only after the whole chain has succeeded, because doNaplata throws
		// on failure.
		if (kasa.isPrijavaPriNaplati()) {controller.prijava();}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Racun naplacen");
		}
	}

	/**
	 * executeNaplata throws on failure, so printing, choosing the next bill and the event happen
	 * only after a successful payment.
	 */
	protected void doNaplata(Racun r, TerminalEft terminalData, List<NaplataDataHolder> naplataDataHolders, RacunPrinter racunPrinter, RacuniController controller, Konobar konobar,
			Map<Class, Object> argumentMap, Kasa kasa, boolean isNaplacenoContext, boolean prepaidAddedManually) {
		executeNaplata(controller, kasa, r, naplataDataHolders, racunPrinter, konobar, argumentMap, isNaplacenoContext, prepaidAddedManually);
		printOrSendViaMail(r, naplataDataHolders, racunPrinter, konobar, kasa, controller, terminalData);
		setActiveRacunNakonNaplate(controller, r);
		publishPostNaplataVanjskiSustavEvent(kasa, r, naplataDataHolders);
	}

	private void executeNaplata(RacuniController controller, Kasa kasa, Racun r, List<NaplataDataHolder> naplataDataHolders, RacunPrinter racunPrinter,
			Konobar konobar, Map<Class, Object> argumentMap, boolean isNaplacenoContext, boolean prepaidAddedManually) {
		try {
			// Listeners get the controller again here, since this path can be reached without
			// execute having set it.
			setPostNaplataListeners(controller);

			// Synced only when the bill is not yet synced. This sync throws on failure, which
			// sends control to the catch block before any payment is made.
			if (!r.isRacunMishSyncronized()) {
				sinkronizirajMishRacun(kasa, controller.getKonobar(), controller.getRacun());
			}
			boolean isInternteTicketingEnabled = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.TICKET);
			boolean containsPrepaidArtikal = containsInternetPrepaidArtikal();
			// A ticket is created when free internet ticketing is on, or when prepaid article
			// codes are configured. Both flags are passed so the processor knows which kind is
			// wanted.
			if (isInternteTicketingEnabled || containsPrepaidArtikal) {
				createInternetTicket(kasa, controller.getKonobar(), r, isInternteTicketingEnabled, containsPrepaidArtikal);
			}

			if (isSubvencija(kasa)) {
				doSubvencija(controller, r, naplataDataHolders);
			}

			// The two ticket details are added to every payment before the payment processor runs,
			// so they are stored with the payment.
			if (parametriKaseService.isParametarKaseEnabled(ParametarKaseType.PONDI_TICKET)) {
				addPondiTicketDetalje(kasa, naplataDataHolders);
			}
			this.actualNaplataRacuna(r, naplataDataHolders, racunPrinter, controller, konobar, argumentMap, isNaplacenoContext);
		} catch (Exception e1) {
			// The bill is loaded again from storage so discounts are reset on its saved state, not
			// on the object changed in memory.
			Racun racun = racunService.find(r);
			List<Stavka> stavke = (List<Stavka>) controller.getStavke();
			resetPopusti(controller, racun, stavke, prepaidAddedManually);
			// Only a bill that was synced is reverted. The revert does not throw, so the original
			// error is the one rethrown.
			if (controller.getRacun().isRacunMishSyncronized()) {
				sinkronizirajMishRacun(naplataDataHolders, controller.getKasa(), controller.getKonobar(), controller.getRacun(), controller);
			}
			// The view moves on from the failed bill the same way it does after a successful
			// payment, so the user leaves it as well.
			setActiveRacunNakonNaplate(controller, racun);
			if (LOGGER.isFatalEnabled()) {LOGGER.fatal(e1.getMessage(), e1);}

			// Any failure, including runtime errors, reaches the caller as a UserException with
			// the original as cause.
			throw new UserException(e1.getMessage(), e1);
		}
	}

	private void setPostNaplataListeners(RacuniController controller) {
		for (PostNaplataListener postNaplataListener : Plugins.getPostNaplataListeners(applicationContext)) {
			if (postNaplataListener.isEnabled()) {
				postNaplataListener.setController(controller);
			}
		}
	}

	/**
	 * Adds two details: the configured ticket text and the first line returned from the ticket
	 * URL. The same detail objects are passed to each payment's addDetalj.
	 */
	private void addPondiTicketDetalje(Kasa kasa, List<NaplataDataHolder> naplataDataHolders) {
		DetaljNaplate pondiTekstDetalj = new DetaljNaplate();
		pondiTekstDetalj.setNaziv(DetaljiNaplateEnum.PONDI_INTERNET_TICKET_TEKST.getName());
		pondiTekstDetalj.setVrijednost(getPondiTicketText(kasa));
		addDetalj(pondiTekstDetalj, naplataDataHolders);
		DetaljNaplate pondiInternetTicket = new DetaljNaplate();
		pondiInternetTicket.setNaziv(DetaljiNaplateEnum.PONDI_INTERNET_TICKET.getName());
		// The network call runs here, inside the payment, and can wait up to the configured
		// timeout for connecting and again for reading.
		pondiInternetTicket.setVrijednost(getPondiTicket());
		addDetalj(pondiInternetTicket, naplataDataHolders);
	}

	private void doSubvencija(RacuniController controller, Racun racun, List<NaplataDataHolder> naplataDataHolders) {
		// The address comes from the first payment, so the list must not be empty. A prepaid bill
		// takes it from the card lookup instead.
		Long adresaId = getAdresaId(controller.getKasa(), racun, naplataDataHolders.get(0));
		// The limit is fetched before the recalculation, and the details record that limit against
		// the discounts as they stand after it.
		PrepaidSubvencijaLimit limit = prepaidManager.getSubvencijaLimit(racun, adresaId);
		executeSubvencijaCalculatorProcessor(controller, racun, naplataDataHolders, adresaId);
		setSubvencijaDetalji(racun, naplataDataHolders, limit);
	}

	private void executeSubvencijaCalculatorProcessor(RacuniController racuniController, Racun racun, List<NaplataDataHolder> naplataDataHolders, Long adresaId) {
		// The recalculator is looked up by bean name on each call, and the holders are passed with
		// the flag set to true.
		RacunSubvencijaRecalculatorProcessor recalculator = (RacunSubvencijaRecalculatorProcessor) application.getBean("racunSubvencijaRecalculatorProcessor");

		recalculator.setKonobar(racuniController.getKonobar());
		recalculator.setKasa(racuniController.getKasa());
		recalculator.setRacun(racun);
		recalculator.setAdresaId(adresaId);
		recalculator.setNaplataDataHolders(naplataDataHolders, true);
		recalculator.finish();
	}

	/**
	 * For a prepaid bill an unknown card throws ProcessorException. Otherwise the ADRESA_ID
	 * payment detail is used, or null when that detail is missing.
	 */
	private Long getAdresaId(Kasa kasa, Racun racun, NaplataDataHolder naplataDataHolder) {

		if (racun.isPrepaid()) {
			PayCard paycard = getPaycard(kasa, racun.getPrepaidCard());
			if (Objects.isNull(paycard)) {throw new ProcessorException(BUNDLE, "error.kartica.nijeValjana");}
			return paycard.getAdresaId();
		}

		DetaljNaplate adresaIdDetalj = naplataDataHolder.getNaplataRacuna().getDetaljById(DetaljiNaplateEnum.ADRESA_ID.getName());
		return Objects.nonNull(adresaIdDetalj) ? adresaIdDetalj.getLongValue() : null;
	}

	private PayCard getPaycard(Kasa kasa, String prepaidCard) {
		PaycardProvjeraProcessor processor = createProvjeraPaycardaProcessor();
		processor.setCardNumber(prepaidCard);
		processor.setKasa(kasa);
		processor.finish();

		// The result is the paycard found by the check processor, or null when none was found.
		return processor.getPaycard();
	}

	private boolean isSubvencija(Kasa kasa) {
		Boolean isSubvencija = prepaidManager.isSubvencijaKontrola(kasa.getId());
		// Subsidy runs only when subsidy control is on for this register and the application has a
		// Mish connection.
		return isSubvencija && application.hasMishConnection();
	}

	private String getPondiTicketText(Kasa kasa) {
		return parametriKaseService.findByTypeAndKey(ParametarKaseType.PONDI_TICKET, ParametarKaseKeyType.TEKST).getTextValue();
	}

	protected void publishPostNaplataVanjskiSustavEvent(Kasa kasa, Racun r, List<NaplataDataHolder> naplataRacuna) {
		// The event carries the register, the paid bill and its payments plus two fixed strings,
		// and is published synchronously through the Spring context.
		PostNaplataVanjskiSustavEvent event = new PostNaplataVanjskiSustavEvent(kasa, r, naplataRacuna, "0", "GANTNER");
		applicationContext.publishEvent(event);
	}

	private void setActiveRacunNakonNaplate(RacuniController controller, Racun naplaceniRacun) {
		// Orders are left as the active item; only ordinary bills change the active bill here.
		if (naplaceniRacun.isNarudzba()) {return;}
		boolean pregledNaplacenogRacuna = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.PREGLED_RACUNA);
		// With paid-bill review on, the paid bill stays active and the closed-bills view is
		// opened. Otherwise the next bill is used, then the previous one, or null if there is
		// neither.
		Racun racunToSetActive = getRacunToSetActive(controller, naplaceniRacun, pregledNaplacenogRacuna);
		setNaplaceniRacunActive(pregledNaplacenogRacuna, controller);
		// This runs after the possible switch to closed-bills mode, so the bill is set in the mode
		// the user will see.
		controller.setRacun(racunToSetActive, true);
	}

	private void setNaplaceniRacunActive(boolean pregledNaplacenogRacuna, RacuniController controller) {
		if (!pregledNaplacenogRacuna) {return;}

		// Opening the closed-bills view is skipped when it is already open, which avoids running
		// the function a second time.
		if (controller.isZatvoreniRacuniMode()) {return;}

		ZatvoreniRacuniFunkcijaArguments arguments = ZatvoreniRacuniFunkcijaArgumentsBuilder.getInstance().createArguments();
		controller.executeFunkcija("ZATVORENI_RACUNI", "FUNKCIJA", arguments);
	}

	private Racun getRacunToSetActive(RacuniController controller, Racun naplaceniRacun, boolean pregledNaplacenogRacuna) {
		if (pregledNaplacenogRacuna) {
			return naplaceniRacun;
		} else {
			Racun nextRacun = controller.getNextRacun();
			return null != nextRacun ? nextRacun : controller.getPreviousRacun();
		}
	}

	private void addDetalj(DetaljNaplate detaljNaplate, List<NaplataDataHolder> naplataRacunaList) {
		// A null detail is ignored. A non-null detail is handed to every payment in the list.
		if (null != detaljNaplate) {
			for (NaplataDataHolder naplataRacuna : naplataRacunaList) {
				naplataRacuna.getNaplataRacuna().addDetalj(detaljNaplate);
			}
		}
	}

	protected void sinkronizirajMishRacun(Kasa kasa, Konobar konobar, Racun racun) {
		mishSynchronizeProcessor = createMishSynchronizeProcessor();
		mishSynchronizeProcessor.setKasa(kasa);
		mishSynchronizeProcessor.setKonobar(konobar);
		mishSynchronizeProcessor.setRacun(racun);
		mishSynchronizeProcessor.setThrowExceptionOnFail(true);
		// This pre-payment sync throws on failure, so a failed sync stops the payment before the
		// payment processor runs.
		mishSynchronizeProcessor.setMishRevertType(MishSynchronizeProcessor.MISH_REVERT_TYPES.NEUSPJELI_REVERT);
		mishSynchronizeProcessor.finish();
	}

	protected void sinkronizirajMishRacun(List<NaplataDataHolder> naplataRacuna, Kasa kasa, Konobar konobar, Racun racun, RacuniController controller) {
		mishSynchronizeProcessor = createMishSynchronizeProcessor();
		mishSynchronizeProcessor.setKasa(kasa);
		mishSynchronizeProcessor.setKonobar(konobar);
		mishSynchronizeProcessor.setRacun(racun);
		mishSynchronizeProcessor.setNaplataRacuna(naplataRacuna);
		// The revert after a failed payment uses the payments being made, marks it as not a
		// storno, and swallows errors so the original failure can be reported.
		mishSynchronizeProcessor.setAkcijaStorno(false);
		mishSynchronizeProcessor.setThrowExceptionOnFail(false);
		mishSynchronizeProcessor.setMishRevertType(MishSynchronizeProcessor.MISH_REVERT_TYPES.NEUSPJELA_NAPLATA);
		mishSynchronizeProcessor.finish();

		// The bill is set on the controller again so the view shows the state after the revert.
		controller.setRacun(racun, true);
	}

	private void setSubvencijaDetalji(Racun r, List<NaplataDataHolder> naplataRacuna, PrepaidSubvencijaLimit limitIznos) {
		for (NaplataDataHolder naplata : naplataRacuna) {
			setSubvencijaDetalji(r, naplata.getNaplataRacuna(), limitIznos);
		}
	}

	private void setSubvencijaDetalji(Racun r, NaplataRacuna naplataRacuna, PrepaidSubvencijaLimit limit) {
		if (Objects.isNull(limit)) {return;}
		// Details are written only when a limit exists, the bill has no consumption-mode card and
		// the bill allows discounts. The first pair compares limit with the discount amount, the
		// second compares limit2 with the loyalty discount.
		if (UtilitiesText.isNullOrEmpty(r.getNacinPotrosnjeCard()) && !r.isWithoutPopust()) {
			addLimitDetails(r.getIznosPopust(), limit.getLimit(), naplataRacuna, DetaljiNaplateEnum.IZN_SUBV_PRIJE_NAPLATE, DetaljiNaplateEnum.IZN_SUBV_POSLIJE_NAPLATE);
			addLimitDetails(r.getLoyaltyIznosPopust(), limit.getLimit2(), naplataRacuna, DetaljiNaplateEnum.IZN_SUBV2_PRIJE_NAPLATE, DetaljiNaplateEnum.IZN_SUBV2_POSLIJE_NAPLATE);
		}
	}

	/**
	 * Null amounts count as zero. Example: limit 50.00 and discount 12.30 give before "50.00" and
	 * after "37.70". A null limit gives before "0" and after "0.00".
	 */
	private void addLimitDetails(BigDecimal popust, BigDecimal limit, NaplataRacuna naplataRacuna, DetaljiNaplateEnum iznSubvPrijeNaplate, DetaljiNaplateEnum iznSubvPoslijeNaplate) {
		BigDecimal popustSubvencije = Objects.isNull(popust) ? BigDecimal.ZERO : popust;
		BigDecimal limitIznos = Objects.isNull(limit) ? BigDecimal.ZERO : limit;
		BigDecimal subvencijaPoslijeNaplate = getSubtract(limitIznos, popustSubvencije);
		DetaljNaplate subvencijaPrijeNaplate = new DetaljNaplate();
		subvencijaPrijeNaplate.setNaziv(iznSubvPrijeNaplate.getName());
		subvencijaPrijeNaplate.setVrijednost(limitIznos.toString());
		naplataRacuna.addDetalj(subvencijaPrijeNaplate);

		DetaljNaplate subvencijaPoslijeNaplateDetalj = new DetaljNaplate();
		subvencijaPoslijeNaplateDetalj.setNaziv(iznSubvPoslijeNaplate.getName());
		subvencijaPoslijeNaplateDetalj.setVrijednost(subvencijaPoslijeNaplate.toString());
		naplataRacuna.addDetalj(subvencijaPoslijeNaplateDetalj);
	}

	private BigDecimal getSubtract(BigDecimal limit, BigDecimal popustSubvencije) {
		// A zero limit, whatever its scale, returns 0.00 no matter how large the discount is. A
		// non-zero limit returns limit minus discount, which can be negative.
		if (Objects.isNull(limit) || limit.compareTo(BigDecimal.ZERO) == 0) {
			return BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
		} else {
			return limit.subtract(popustSubvencije);
		}
	}

	/**
	 * Subclasses can override this step; the base runs the processor synchronously on the current
	 * thread.
	 */
	protected void actualNaplataRacuna(Racun r, List<NaplataDataHolder> naplataRacuna, RacunPrinter racunPrinter, RacuniController controller, Konobar konobar,
			Map<Class, Object> argumentMap, boolean isNaplacenoContext) throws UserException {
		syncNaplata(r, naplataRacuna, racunPrinter, controller, konobar, argumentMap, isNaplacenoContext);
	}

	private void syncNaplata(Racun racun, List<NaplataDataHolder> naplataDataHolders, RacunPrinter racunPrinter, RacuniController controller, Konobar konobar, Map<Class, Object> argumentMap,
			boolean isNaplacenoContext) throws ProcessorException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Poziv procesora naplate: " + Thread.currentThread().getName());
		}
		Kasa kasa = controller.getKasa();
		startProcessorNaplate(racun, naplataDataHolders, racunPrinter, controller, konobar, argumentMap, kasa, isNaplacenoContext);

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Procesor završen: " + Thread.currentThread().getName());
		}
	}

	private void startProcessorNaplate(Racun racun, List<NaplataDataHolder> naplataDataHolders, RacunPrinter racunPrinter, RacuniController controller, Konobar konobar,
			Map<Class, Object> argumentMap, Kasa kasa, boolean isNaplacenoContext) {
		// A fresh processor is configured with every input and then run through the executor. Its
		// tip-fiscalization result is read only after the run.
		NaplataRacunaProcessor naplataRacunaProcessor = createNaplataRacunaProcessor();
		naplataRacunaProcessor.setKasa(kasa);
		naplataRacunaProcessor.setKonobar(konobar);
		naplataRacunaProcessor.setRacun(racun);
		naplataRacunaProcessor.setCjenik(controller.getCjenik());
		naplataRacunaProcessor.setKonobar(konobar);
		naplataRacunaProcessor.setRacunPrinter(racunPrinter);
		naplataRacunaProcessor.setNaplateRacuna(naplataDataHolders);
		naplataRacunaProcessor.setNarudzbaNaplacena(isNaplacenoContext);
		naplataRacunaProcessor.setArgumentMap(argumentMap);
		syncProcessorExecutor.executeProcessor(naplataRacunaProcessor);

		// A failed tip fiscalization only shows a message and does not undo the payment. It is not
		// reported in a paid guest-order context.
		if (!naplataRacunaProcessor.isFiskalizacijaNapojniceUspjesna() && !isNaplacenoContext) {
			showNefiskaliziranaNapojnicaDialog();
		}
	}

	protected void showNefiskaliziranaNapojnicaDialog() {
		TouchscreenOptionDialog.showMessageDialog(BUNDLE.getString("error.neuspjesnaFiskalizacijaNapojnice"));
	}

	private void printOrSendViaMail(Racun racun, List<NaplataDataHolder> naplataDataHolders, RacunPrinter racunPrinter, Konobar konobar, Kasa kasa, RacuniController controller,
			TerminalEft terminalData) {
		// When the terminal name is to be used, printing is skipped unless the terminal identifier
		// equals the checked PaymentProvider constant, so terminalData must not be null in that
		// case.
		if (getFunctionArguments().isUseTerminalName() && !terminalData.getIdentifier().equals(PaymentProvider.WORLDLINE.toString()))
			return;
		boolean hasToBeSendToInvoicePreview = controller.hasToBeSendToInvoicePreview(racun, naplataDataHolders);
		print(racun, naplataDataHolders, racunPrinter, konobar, kasa, hasToBeSendToInvoicePreview, false, controller, terminalData);

	}

	private void print(Racun racun, List<NaplataDataHolder> naplataRacuna, RacunPrinter racunPrinter, Konobar konobar, Kasa kasa, boolean hasToBeSendToInvoicePreview,
			boolean forcePrintWithoutSignature, RacuniController controller, TerminalEft terminalData) {
		// The signature requirement is worked out again on each call, including each retry below.
		boolean isPotpisRequired = controller.isPotpisRequired(racun, naplataRacuna);

		PrintanjeRacunaProcessor printanjeRacunaProcessor = createPrintanjeRacunaProcessor();
		printanjeRacunaProcessor.setKasa(kasa);
		printanjeRacunaProcessor.setKonobar(konobar);
		printanjeRacunaProcessor.setRacun(racun);
		printanjeRacunaProcessor.setKonobar(konobar);
		printanjeRacunaProcessor.setRacunPrinter(racunPrinter);
		printanjeRacunaProcessor.setNaplateRacuna(naplataRacuna);
		printanjeRacunaProcessor.setPotpisRequired(isPotpisRequired);
		printanjeRacunaProcessor.hasToBeSendToInvoicePreview(hasToBeSendToInvoicePreview);
		printanjeRacunaProcessor.hasToBePrintAfterInvoicePreview(controller.getKasaController().isIspisRacunaInvoicePreviewEnabled());
		printanjeRacunaProcessor.forcePrintWithoutSignature(forcePrintWithoutSignature);
		printanjeRacunaProcessor.setTerminalData(terminalData);
		printanjeRacunaProcessor.finish();

		// The controller gets the bill after every print attempt, so the view reflects any
		// printing changes even while waiting for a signature.
		controller.setRacun(racun, true);

		if (printanjeRacunaProcessor.isPrintFinished()) {return;}

		// ponavlja ispis dok se potpis ne pronađe ili se ne odabere ispis bez potpisa
		boolean withoutSignature = (TouchscreenOptionDialog.YES != resolveNoPotpisFound()) || forcePrintWithoutSignature;
		// Retries never send to invoice preview again. Once printing without signature is forced,
		// it stays forced, so the loop ends after the user declines to wait.
		print(racun, naplataRacuna, racunPrinter, konobar, kasa, false, withoutSignature, controller, terminalData);
	}

	protected int resolveNoPotpisFound() {
		// The result is compared with YES in print, where YES means keep waiting for the
		// signature.
		return TouchscreenOptionDialog.showConfirmationDialog(application.getPosMainWindow(), BUNDLE.getString("message.cekanjeNaPotpis"), 2);
	}

	private boolean containsInternetPrepaidArtikal() {
		ParametarKase parametarKase = parametriKaseService.findByTypeAndKey(ParametarKaseType.TICKET, ParametarKaseKeyType.SIFRE_PREPAID_ARTIKALA);
		// Returns true whenever any prepaid article codes are configured for tickets; the bill's
		// items are not checked here.
		return !UtilitiesText.isNullOrEmpty(parametarKase.getTextValue());
	}

	/**
	 * The two flags tell the processor whether a free ticket, a prepaid ticket or both are wanted.
	 */
	private void createInternetTicket(Kasa kasa, Konobar konobar, Racun racun, boolean internteTicketingEnabled, boolean containsPrepaidArtikal) throws ProcessorException {
		createRacunInternetTicketProcessor = createRacunInternetTicketProcessor();
		createRacunInternetTicketProcessor.setIsFreeInternetTicket(internteTicketingEnabled);
		createRacunInternetTicketProcessor.setIsPrepaidInternetTicket(containsPrepaidArtikal);
		createRacunInternetTicketProcessor.setKasa(kasa);
		createRacunInternetTicketProcessor.setKonobar(konobar);
		createRacunInternetTicketProcessor.setRacun(racun);
		createRacunInternetTicketProcessor.finish();
		// A failed ticket does not stop the payment; its message is shown.
		if (null != createRacunInternetTicketProcessor.getPorukaGreske()) {
			TouchscreenOptionDialog.showMessageDialog(createRacunInternetTicketProcessor.getPorukaGreske());
		}
	}

	/**
	 * Returns the first line of the response. It returns "" when an IOException occurs (also when
	 * the server does not answer within the PONDI_TICKET TIMEOUT, default 3000 ms), and may return
	 * null when the body is empty.
	 */
	private String getPondiTicket() {
		String result = "";
		ParametarKase parametarKase = parametriKaseService.findByTypeAndKey(ParametarKaseType.PONDI_TICKET, ParametarKaseKeyType.URL);
		String pondiUrl = parametarKase.getTextValue();
		try {
			URL url = new URL(pondiUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// The same timeout, 3000 ms by default, is applied separately to connecting and to
			// reading.
			int timeout = parametriKaseService.findByTypeAndKey(ParametarKaseType.PONDI_TICKET, ParametarKaseKeyType.TIMEOUT).getIntegerValueOrDefault(3000);
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			// The reader is closed by try-with-resources, and the finally block disconnects even
			// when reading fails.
			try (BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
				result = rd.readLine();
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Callers set every input on the returned processor and then run it, either with finish or
	 * through the executor.
	 */
	protected abstract NaplataRacunaProcessor createNaplataRacunaProcessor();

	protected abstract PrintanjeRacunaProcessor createPrintanjeRacunaProcessor();

	protected abstract SaveFiskalizacijaRacunaProcessor createSaveFiskalizacijaRacunaProcessor();

	protected abstract PrintRacunInternetTicketProcessor createPrintRacunInternetTicketProcessor();

	protected abstract CreateRacunInternetTicketProcessor createRacunInternetTicketProcessor();

	protected abstract MishSynchronizeProcessor createMishSynchronizeProcessor();

	protected abstract SaveRacunProcessor createSaveRacunProcessor();


	/**
	 * Called by Spring when the bean is created; without it the plugin lookups and the event
	 * publish fail.
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	public void setApplication(KagApplication application) {
		this.application = application;
	}

	public void setNaplataAkcija(AkcijaKase naplataAkcija) {
		this.naplataAkcija = naplataAkcija;
	}

	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}

	public void setPrepaidManager(MisHPrepaidManager prepaidManager) {
		this.prepaidManager = prepaidManager;
	}

	public MisHPrepaidManager getPrepaidManager() {
		return prepaidManager;
	}

	public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
		this.naplataRacunaService = naplataRacunaService;
	}

	public void setKonobarService(KonobarService konobarService) {
		this.konobarService = konobarService;
	}

	public void setStavkaService(StavkaService stavkaService) {
		this.stavkaService = stavkaService;
	}

	public void setPosGuestOrderingService(PosGuestOrderingService posGuestOrderingService) {
		this.posGuestOrderingService = posGuestOrderingService;
	}

	public StavkaService getStavkaService() {
		return stavkaService;
	}

	public void setRacunIznosCalculator(RacunIznosCalculator racunIznosCalculator) {
		this.racunIznosCalculator = racunIznosCalculator;
	}

	public void setStavkaPrepaidIznosCalculator(StavkaPrepiadIznosCalculator stavkaPrepaidIznosCalculator) {
		this.stavkaPrepaidIznosCalculator = stavkaPrepaidIznosCalculator;
	}

	public KonobarService getKonobarService() {
		return konobarService;
	}

	private void writeGoodByeToCustomerDisplay() {
		// The display is written only when the customerDisplayEnabled preference is true, and it
		// defaults to false.
		if (!CustomerDisplayConfigurationProcessorImpl.PREFERENCES.getBoolean("customerDisplayEnabled", false)) {return;}
		CustomerDisplayService customerDisplay = CustomerDisplayServiceImpl.getInstance();
		// The goodbye message is written with a 500 ms value.
		customerDisplay.writeGoodbyeMessage(500L);
	}

	protected abstract PaycardProvjeraProcessor createProvjeraPaycardaProcessor();

	@Override
	protected NaplataFunkcijaArgumentsBuilder createBuilderInstance() {
		// Function arguments for this function are built by the shared
		// NaplataFunkcijaArgumentsBuilder instance.
		return NaplataFunkcijaArgumentsBuilder.getInstance();
	}

	public void setSyncProcessorExecutor(SyncProcessorExecutor syncProcessorExecutor) {
		this.syncProcessorExecutor = syncProcessorExecutor;
	}

	private void removePrepaid(RacuniController controller, Racun racun, String guiType, List<Stavka> stavke) {
		// The card is blanked even when no prepaid item is found, so the caller saves the card
		// number beforehand.
		racun.setPrepaidCard("");

		Stavka prepaidStavka = stavkaService.findPrepaidStavkaByRacunId(racun.getId());

		if (Objects.isNull(prepaidStavka)) {return;}
		// The item is removed from the caller's list so the following recalculation leaves it out.
		// The storno function then reverses it on the bill.
		stavke.remove(prepaidStavka);

		controller.executeFunkcija("STORNO_STAVKE", guiType,
				StornoStavkeFunkcijaArgumentsBuilder.getInstance().withStavka(prepaidStavka).withNarudzba(racun).createArguments());
	}

	protected void addPsoNapojnica(Racun racun, List<NaplataDataHolder> naplataDataHoldersList, NarudzbaGosta narudzbaGosta) {
		// Only a non-null, non-zero tip is handled. The first payment's type decides whether the
		// tip is allowed.
		if (!Objects.isNull(racun.getNapojnicaIznos()) && !(racun.getNapojnicaIznos().compareTo(BigDecimal.ZERO) == 0)) {
			NaplataDataHolder naplataDataHolder1 = naplataDataHoldersList.get(0);
			boolean isNarudzbaGostaPlacena = Objects.nonNull(narudzbaGosta) && narudzbaGosta.isOznakaPlaceno();
			if (!canAddNapojnicaNaplataHolder(naplataDataHolder1.getVrstaNaplate(), racun, isNarudzbaGostaPlacena)) {
				// A tip that is not allowed is dropped from the bill by setting it to null, and no
				// tip payment is added.
				racun.setNapojnicaIznos(null);
				return;
			}

			// Example: with two payments and a tip of 3.00, a third payment with sequence number 3
			// and total 3.00 is added, and it is kept out of the bill total.
			NaplataDataHolder naplataDataHolderNapojnice = createHolderNapojnice(naplataDataHolder1, racun.getNapojnicaIznos(), naplataDataHoldersList.size());
			naplataDataHoldersList.add(naplataDataHolderNapojnice);
		}
	}

	protected void checkPreNaplataNapojnica(Racun racun, NaplataDataHolder napojnicaHolder) {
		// A null or zero tip always passes. Any other tip throws unless tips are allowed for this
		// payment type and price list.
		if (!Objects.isNull(racun.getNapojnicaIznos()) && !(racun.getNapojnicaIznos().compareTo(BigDecimal.ZERO) == 0)) {
			if (isDozvoljenoFiskalnoDodavanjeNapojniceZaVrstuNaplateICjenik(racun, napojnicaHolder)) {return;}

			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
	}

	private boolean isDozvoljenoFiskalnoDodavanjeNapojniceZaVrstuNaplateICjenik(Racun racun, NaplataDataHolder naplataDataHolder) {
		return application.getKasaController().isDozvoljenoFiskalnoDodavanjeNapojniceZaVrstuNaplateICjenik(naplataDataHolder.getVrstaNaplate(), racun.getCjenikId());
	}

	private boolean canAddNapojnicaNaplataHolder(VrstaNaplate vrstaNaplate, Racun racun, boolean isNarudzbaGostaPlacena) {

		// A positive tip on a paid guest order is always allowed. Negative tips and unpaid orders
		// still need the configured permission.
		if ((racun.getNapojnicaIznos().compareTo(BigDecimal.ZERO) > 0) && isNarudzbaGostaPlacena) {return true;}

		if (!application.getKasaController().isDozvoljenoFiskalnoDodavanjeNapojniceZaVrstuNaplateICjenik(vrstaNaplate, racun.getCjenikId())) {return false;}

		return true;
	}

	private NaplataDataHolder createHolderNapojnice(NaplataDataHolder naplataDataHolder, BigDecimal napojnicaIznos, Integer holderesSize) {
		NaplataRacuna nr = naplataDataHolder.getNaplataRacuna();

		// The tip payment starts as a copy of the first payment, then takes the next sequence
		// number, the tip as total and exclusion from the bill total.
		NaplataRacuna naplataNapojnice = new NaplataRacuna(nr);
		naplataNapojnice.setRedniBroj(holderesSize + 1);
		naplataNapojnice.setIznosUkljucenUTotal(false);
		naplataNapojnice.setTotal(napojnicaIznos);
		if (nr.isFromVanjskiSustav()) {
			// External-system data is carried over together with the price-list change code so the
			// tip payment stays linked to the same external record.
			naplataNapojnice.setVanjskiSustavDataObj(nr.getVanjskiSustavDataObj(), nr.getSifraCjenikaZapromjenu());
		}

		NaplataDataHolder naplataDataHolderNapojnice = new NaplataDataHolder(naplataNapojnice, naplataDataHolder.getVrstaNaplate());
		return naplataDataHolderNapojnice;
	}
}
