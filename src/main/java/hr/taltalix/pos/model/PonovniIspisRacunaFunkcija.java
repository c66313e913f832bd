/*
 * Reprints a closed or cancelled bill as a duplicate on a printer that the user picks. isEnabled
 * and _isEnabled gate the function on two permissions, a per-register reprint limit and the
 * controller's viewing mode. execute reloads the bill and opens a printer chooser. On commit it
 * gathers any stored card-terminal response for the bill and passes everything to a
 * PrintRacunProcessor through ponovniIspis. The terminal response is rebuilt from numbered payment
 * details and parsed as Worldline data, with Monri as the fallback; Spring supplies the context,
 * the services and both actions through setters.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.eftpos.worldline.WpiPurchaseResponse;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.functionarguments.builders.impl.PonovniIspisRacunaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PonovniIspisRacunaFunkcijaArguments;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.ui.RacunPrinterChooserPanel;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.JDialog;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class PonovniIspisRacunaFunkcija extends
    Funkcija<PonovniIspisRacunaFunkcijaArguments, PonovniIspisRacunaFunkcijaArgumentsBuilder> implements
    ApplicationContextAware {
	/**
	 * Both actions are checked by name in _isEnabled and must be set before it runs, since neither
	 * is null-checked.
	 */
	private AkcijaKase pregledZatvorenihRacunaAkcija;
	private AkcijaKase ponovniIspisRacunaAkcija;
	
	private KagApplication application;	
	private ApplicationContext applicationContext;
	
	private RacunService racunService;

	/**
	 * Protected and used by getTerminalData to load the payments of the bill being reprinted.
	 */
	protected NaplataRacunaService naplataRacunaService;
	
	public PonovniIspisRacunaFunkcija(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}
	
	@Override
	public boolean isEnabled(RacuniController controller) {
		if (null == controller) {
			return false;
		}
		
		Racun racun = controller.getRacun();
		
		if (null == racun) {
			return false;
		}
		
		// A null controller or a controller with no current bill always disables the function
		// before any permission is checked.
		return _isEnabled(racun, controller);
	}
	
	/**
	 * All four rules must pass: both permissions, the print limit and a closed-bills or
	 * cancelled-bills mode.
	 */
	public boolean _isEnabled(Racun racun, RacuniController controller) {
		Integer maxBrojIspisaRacuna = controller.getKasa().getMaxBrojIspisaRacuna();
	
		if (!controller.findCanDo(pregledZatvorenihRacunaAkcija.getName())) {
			return false;
		}
		
		if (!controller.findCanDo(ponovniIspisRacunaAkcija.getName())) {
			return false;
		}
		
		// A null maximum means no limit. Example: with a maximum of 3, a bill printed 3 times is
		// still enabled because 3 > 3 is false, but one printed 4 times is not.
		if (Objects.nonNull(maxBrojIspisaRacuna) && racun.getBrojIspisa() > maxBrojIspisaRacuna.intValue()) {
			return false;
		}
		
		if (!controller.isZatvoreniRacuniMode() && !controller.isStorniraniRacuniMode()) {
			return false;
		}
		
		return true;
	}

	@Override
	public void execute(final RacuniController controller) throws UserException {
		if (null == controller) {
			throw new IllegalStateException();			
		}
		
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		
		// The bill is fetched again by id from RacunService, so the print uses the stored record
		// and not the controller's copy.
		final Racun racun = racunService.findById(controller.getRacun().getId());
		RacunPrinterChooserPanel panel = new RacunPrinterChooserPanel(application);
		final JDialog dialog = panel.getDialog(BUNDLE.getString("title.ponovniIspis"), true);
		panel.addCommitCancelListener(new CommitCancelListener() {

			@Override
			public void onCommit(CommitEvent e) {
				dialog.dispose();
				// The signature check gets a new empty list as its second argument.
				boolean isPotpisRequired = controller.isPotpisRequired(racun, new LinkedList<>());
				
				try {
					// Terminal data is looked up only after the user commits, and it is fetched
					// anew for each commit.
					TerminalEft terminalData = getTerminalData(racun.getId());
					ponovniIspis(controller.getKasa(), controller.getKonobar(), racun, panel.getRacunPrinter(), isPotpisRequired, terminalData);
					// the print saved the bill (broj ispisa): the shown copy is read again
					controller.refreshRacun();
				} catch (ProcessorException e1) {
					// A ProcessorException is shown with its message in a bundle dialog instead of
					// being passed on to the caller.
					TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "message.racun.nijeMoguceIspisati", e1.getMessage());
				}
			}

			@Override
			public void onCancel(CancelEvent e) {
				dialog.dispose();
			}
		});
		UtilitiesSwing.safeSetSize(dialog, 300, 200);
		UtilitiesSwing.centerOnScreen(dialog);		
		dialog.setVisible(true);
	}
	
	protected TerminalEft getTerminalData(Long racunId) {
		// Only the first payment with isIznosUkljucenUTotal true is used; if there is none, or it
		// has no CT_Response details, the default TerminalEft.getInstance() is returned.
		List<NaplataRacuna> naplateRacuna = naplataRacunaService.findNaplataRacunaList(racunId);
		
		NaplataRacuna naplataRacuna = naplateRacuna.stream().filter(NaplataRacuna::isIznosUkljucenUTotal).findFirst().orElse(null);
		
		if (Objects.isNull(naplataRacuna)) {
			return TerminalEft.getInstance();
		}
			
		// Null details are dropped before getNaziv is read, and a prefix match collects every
		// numbered response part.
		List<DetaljNaplate> terminalResponseJsonDetails = naplataRacuna
														   .getDetalji()
														   .stream()
														   .filter(dn -> Objects.nonNull(dn) && dn.getNaziv().startsWith("CT_Response"))
			                                               .collect(Collectors.toList());
			

		if (terminalResponseJsonDetails.isEmpty()) {
			return TerminalEft.getInstance();
		}
			
		// Dohvati full json
		String fullJson = getFullJson(terminalResponseJsonDetails);

		// Mapiraj na terminal objekt (Worldline ili Monri)
		TerminalEft terminalData = getTerminalEft(fullJson);
		
		return terminalData;
	}

	/**
	 * Joins the parts by their number and not by list order. Example: parts CT_Response2,
	 * CT_Response1 give part 1 followed by part 2; with parts 1 and 3 only, the search for part 2
	 * fails and only part 1 is returned.
	 */
	private String getFullJson(List<DetaljNaplate> terminalResponseJsonDetails) {
		StringBuilder fullJson = new StringBuilder();
		
		for (int i = 0; i < terminalResponseJsonDetails.size(); i++) {
			int responseOrder = i + 1;
			// Uses an exact equals match, so CT_Response1 never picks up CT_Response10 the way a
			// prefix match would.
			DetaljNaplate detaljNaplate = terminalResponseJsonDetails.stream().filter(dn -> dn.getNaziv().equals("CT_Response" + responseOrder)).findFirst().orElse(null);
			if (Objects.isNull(detaljNaplate)) {
				return fullJson.toString();
			}
			
			fullJson.append(detaljNaplate.getVrijednost());
		}
		return fullJson.toString();
	}

	private TerminalEft getTerminalEft(String terminalData) {
		// A non-null Worldline parse result selects the Worldline mapping; any other text,
		// including text that fails that parse, is mapped as Monri.
		WpiPurchaseResponse wpiResponse = TerminalEft.getWorldlineTerminalData(terminalData);
		if (Objects.nonNull(wpiResponse)) {
			TerminalEft terminal = TerminalEft.getWorldline(wpiResponse, terminalData);
			return terminal;
		}
		
		TerminalEft terminal = TerminalEft.getMonri(terminalData);
		return terminal;
	}

	/**
	 * Prints one duplicate copy through a PrintRacunProcessor bean taken from the stored
	 * application context, and all its settings are applied before finish.
	 */
	public void ponovniIspis(Kasa kasa, Konobar konobar, Racun racun, RacunPrinter racunPrinter, boolean isPotpisRequired, TerminalEft terminalData) {
		// Ispis računa
        PrintRacunProcessor printRacunProcessor = (PrintRacunProcessor) applicationContext.getBean("printRacunProcessor");
        printRacunProcessor.setKasa(kasa);
        printRacunProcessor.setKonobar(konobar);
        printRacunProcessor.setRacun(racun);
        printRacunProcessor.setBrojKopija(1);
        printRacunProcessor.setRacunPrinter(racunPrinter);
        printRacunProcessor.setPotpisRequired(isPotpisRequired);
        // The signature flag is passed on, but printing is also forced to go ahead without a
        // signature.
        printRacunProcessor.forcePrintWithoutSignature(true);
        printRacunProcessor.setIsDuplikat(true);
        printRacunProcessor.setTerminalData(terminalData);
        printRacunProcessor.finish();		
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// Both the raw context, needed for the printRacunProcessor lookup, and the KagApplication
		// bean are kept.
		this.applicationContext = applicationContext;
		this.application = (KagApplication) applicationContext.getBean("kagApplication");
	}
	
    public void setPregledZatvorenihRacunaAkcija(AkcijaKase pregledZatvorenihRacunaAkcija) {
        this.pregledZatvorenihRacunaAkcija = pregledZatvorenihRacunaAkcija;
    }
	
    public void setPonovniIspisRacunaAkcija(AkcijaKase ponovniIspisRacunaAkcija) {
        this.ponovniIspisRacunaAkcija = ponovniIspisRacunaAkcija;
    }

    @Override
    protected PonovniIspisRacunaFunkcijaArgumentsBuilder createBuilderInstance() {
        return PonovniIspisRacunaFunkcijaArgumentsBuilder.getInstance();
    }

    public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}

	public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
		this.naplataRacunaService = naplataRacunaService;
	}
}
