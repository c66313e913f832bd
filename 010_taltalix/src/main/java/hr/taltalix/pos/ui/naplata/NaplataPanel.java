/*
 * Builds and drives the Swing panel where a cashier settles a bill: it shows the bill amount,
 * discount, total and tip, hosts a detail panel for the chosen payment type and an optional second
 * payment panel, and looks up loyalty members. Discount edits flow through calculatePopust into
 * racunIznosCalculator, which recalculates racun; the new total is then shown, sent to the
 * customer display and passed to the second payment panel. When payment ends, collectDetails and
 * getNaplataRacunaHoldersWithAllDetails copy totals from racun into the shared naplataRacuna and
 * build the list of payment holders, adding a separate tip payment when a tip was entered.
 * setDetaljiPanel must run before any method that delegates to the current detail panel.
 */
package hr.taltalix.pos.ui.naplata;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import hr.taltalix.common.ParserProvider;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.ui.ImageCache;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.Utilities;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.persistence.AkcijaKonobaraService;
import hr.taltalix.plaf.AbstractApplicationUIManager;
import hr.taltalix.plaf.PosUIManager;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.plaf.touchscreen.UtilitiesInput;
import hr.taltalix.plaf.touchscreen.event.KeyboardListener;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.calc.Napojnica;
import hr.taltalix.pos.calc.NapojnicaCalculator;
import hr.taltalix.pos.calc.RacunIznosCalculator;
import hr.taltalix.pos.data.CustomerDisplayService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.LoyaltyClan;
import hr.taltalix.pos.data.LoyaltyDataService;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.PopustTip;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.TipNapojnice;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.CustomerDisplayServiceImpl;
import hr.taltalix.pos.model.NaplataRacunaContainer;
import hr.taltalix.pos.nfc.NfcReader;
import hr.taltalix.pos.orderman.OrdermanCardReader;
import hr.taltalix.pos.plugins.model.impl.CustomerDisplayConfigurationProcessorImpl;
import hr.taltalix.pos.ui.CitanjeKarticePanel;
import hr.taltalix.pos.ui.NapojnicaPanel;
import hr.taltalix.pos.ui.UnosPopustaPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Panel za unos detalja naplate.
 */
public class NaplataPanel extends JPanel implements NaplataRacunaContainer {

    /**
     * Recalculates racun over its items whenever a discount is pushed into the bill; see
     * calculatePopust.
     */
    private final RacunIznosCalculator racunIznosCalculator;
    protected final Racun racun;
    private final String nazivDodatnogPopusta;
    /**
     * Items of the bill handed to the calculator; updateStavke replaces them and refreshes the
     * whole panel.
     */
    private List<Stavka> stavke;
	/**
	 * The single payment record for the first payment. It is handed to every detail panel and to
	 * the second payment panel, and collectCommon overwrites its totals from racun before it is
	 * read.
	 */
	protected final NaplataRacuna naplataRacuna;
	
	protected JFormattedTextField iznosText;

	protected JPanel detaljiPanel;
	protected JPanel drugaNaplataPanel;
	
	private JPanel mainPanel;
	/**
	 * Bill amount shown read-only in iznosText, both at construction and on each refresh.
	 */
	protected final BigDecimal cijena;
	protected BigDecimal popust;
	private final KagApplication application;
	private final Kasa kasa;
	
	private JFormattedTextField popustText;
	private JFormattedTextField ukupnoText;
    
    /**
     * Shared by iznosText and popustText. On focus loss the total is recalculated, deferred with
     * invokeLater so it runs on a later event-queue turn, after the current focus event has been
     * handled.
     */
    private final FocusListener iznosChangeListener = new FocusListener() {
        
        @Override
        public void focusGained(FocusEvent e) {
        }
        
        @Override
        public void focusLost(FocusEvent e) {
            SwingUtilities.invokeLater( () -> setUkupnoTextValue() );
        }
    };

    /**
     * Caches one detail panel per payment type, so switching back to a type reuses that panel and
     * what was entered in it. The same map is handed to the second payment panel.
     */
    protected final Map<VrstaNaplate, DetaljiNaplatePanel> detaljiPanelMap = new HashMap<>();
    /**
     * Detail panel of the currently selected payment type, set by getDetaljiPanel. updateDetails,
     * resetDetails, updateFromDetails, collectDetails, canFinish and tryToFix all delegate to it,
     * so it stays null until setDetaljiPanel or getDetaljiPanel has run.
     */
    private DetaljiNaplatePanel detaljiNaplatePanel;
    /**
     * Second payment panel; getDrugaNaplataPanel builds a new one on every call instead of caching
     * it.
     */
    private DrugaNaplataPanel drugaNaplata;
    private final PosUIManager posUIManager;
    
    private JToggleButton tipPopustaPostotakToggle;
    private JToggleButton tipPopustaIznosToggle;
    private JPanel loyaltyPanel;
    private JButton readLoyaltyCardButton;
    private JTextField loyaltyClanTextField;
    private JButton findLoyaltyButton;
    private JFormattedTextField napojnicaText;
    private JButton napojnicaDodatnoButton;
    private JLabel loyaltyPopustLabel;
    private JFormattedTextField loyaltPopustTextField;

    private JLabel napojnicaJLabel;
    
    /**
     * Whether the operator may edit the discount. When false, the discount rate and amount are
     * read from racun instead of popustText.
     */
    private boolean popustChangable;
    private final ActionListener commitLisener;
    /**
     * Defaults to percentage, but the constructor replaces it with the discount type stored on
     * racun.
     */
    private PopustTip popustTip = PopustTip.POSTOTAK;
    private final OrdermanCardReader ordermanMSR;

    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("NaplataPanel");
    private final LoyaltyDataService loyaltyDataService;

    private final AkcijaKonobaraService akcijaKonobaraService;

    /**
     * Assumed true until setMishConnection tests it at the end of the constructor. Detail panels
     * created after that receive the tested value.
     */
    private boolean hasMishConnection = true;
    private NfcReader nfcReader;
    /**
     * Set by setDrugaNaplataPanel. It is true only when the current payment type can be combined,
     * and only then does canFinish also check the second payment panel.
     */
    private Boolean needToCheckDrugaNaplata = false;
    /**
     * Result list reused by getNaplataRacunaHoldersWithAllDetails. Each call clears it first and
     * returns this same list, so callers keep a reference to the field itself.
     */
    private final List<NaplataDataHolder> naplataDataHolders = new ArrayList<>();

    private OrganizacijskaJedinica organizacijskaJedinica;

    /**
     * Second payment panels that must follow total changes. setDrugaNaplataPanel clears the map
     * and registers at most one panel, under key 2.
     */
    private final Map<Integer, DrugaNaplataPanel> panelsToBeUpdated = new HashMap<>();
    private EftPosActive eftPosActive;

    /**
     * Last tip chosen in the tip dialog. It is kept so that a percentage tip can be recomputed
     * when the total changes.
     */
    private Napojnica napojnica;
    private boolean dodavanjeNapojniceEnabled = true;

    private boolean radSaSubvencijom;
    
    /**
     * Tracks which of the two payments, first or second, has the card terminal active. Setting one
     * flag to true clears the other, so both are never true together. Setting a flag to false
     * leaves the other unchanged, so both can be false. The first payment starts active.
     */
    class EftPosActive {
        
        private boolean active1 = true;
        private boolean active2 = false;
        
        public EftPosActive() {
            super();
        }
        
        /**
         * Routes to the second flag when isDrugaNaplata is true and to the first otherwise. For
         * example, setAtivePrvaNaplata(true, true) leaves active2 true and active1 false.
         */
        public void setAtivePrvaNaplata(boolean isDrugaNaplata, boolean isActive) {
            if (isDrugaNaplata) {
                setActive2(isActive);
            }
            else {
                setActive1(isActive);
            }
        }

        public void setActive1(boolean active1) {
            this.active1 = active1;
            if (active1) {
                active2 = false;
            }
        }

        public void setActive2(boolean active2) {
            this.active2 = active2;
            if (active2) {
                active1 = false;
            }
        }
        
        public boolean isActive1() {
            return active1;
        }
        
        public boolean isActive2() {
            return active2;
        }
        
    }
	
	/**
	 * konstruktor.
	 * @param application - kag aplikacija
	 * @param cijena - iznos cijene naplate
	 * @param popust - iznos popusta naplate
	 * @param commitLisener - akcija koja se poziva kod naplate
	 * @param dodavanjeNapojniceEnabled 
	 * @param nazivDodatnogPopusta naziv dodatnog popusta
	 */
	public NaplataPanel(KagApplication application, RacunIznosCalculator racunIznosCalculator,
	        boolean popustChangable, Kasa kasa, Racun racun, List<Stavka> stavke, BigDecimal cijena,
	        BigDecimal popust, ActionListener commitLisener, boolean dodavanjeNapojniceEnabled,
	        boolean radSaSubvencijom, String nazivDodatnogPopusta) {
	    
		// Builds the components first, because every step below, including initialize, configures
		// fields that this call assigns.
		$$$setupUI$$$();
		this.application = application;
		this.racunIznosCalculator = racunIznosCalculator;
		this.radSaSubvencijom = radSaSubvencijom;
		// A prepaid bill never allows a discount edit, whatever the caller passes in.
		if (racun.isPrepaid()) {
		    this.popustChangable = false;
		}
		else {
		    this.popustChangable = popustChangable;
		}
		this.racun = racun;
        this.stavke = stavke;
		this.commitLisener = commitLisener;
        this.posUIManager = application.getPosUIManager();
        this.kasa = kasa;
		this.cijena = cijena;
		this.popust = popust;
		this.naplataRacuna = new NaplataRacuna();
		// The card reader, NFC reader, loyalty data service and waiter action service are looked
		// up from the application by bean name and cast to these types.
		this.ordermanMSR = (OrdermanCardReader) application.getBean("ordermanCardReader");
		this.nfcReader = (NfcReader) application.getBean("nfcReader");
		this.loyaltyDataService = (LoyaltyDataService) application.getBean("loyaltyDataService");
		this.akcijaKonobaraService = (AkcijaKonobaraService) application.getBean("akcijaKonobaraService");
		this.dodavanjeNapojniceEnabled = dodavanjeNapojniceEnabled;
		this.eftPosActive = new EftPosActive();
		this.nazivDodatnogPopusta = nazivDodatnogPopusta;
		// Read before initialize so that the discount toggles and popustText start with the bill's
		// own discount type.
		if (Objects.nonNull(racun)) {
		    this.popustTip = racun.getPopustTip();
		}
		// Order matters here. initialize sets formatters and listeners, layoutComponents adds
		// mainPanel, and fillUkupnoTextValue needs the currency formatter already on ukupnoText.
		initialize();
		layoutComponents();
		fillUkupnoTextValue();
		// Runs last, so hasMishConnection keeps its default of true while initialize runs.
		setMishConnection();
	}

    /**
     * Restores the base state after a refresh: the amount is read-only, the tip resets to zero,
     * and the tip field and button follow dodavanjeNapojniceEnabled.
     */
    private void refreshData() {
        iznosText.setValue(cijena);
        iznosText.setEnabled(false);
        napojnicaText.setValue(BigDecimal.ZERO);
        napojnicaText.setEnabled(dodavanjeNapojniceEnabled);
        napojnicaDodatnoButton.setEnabled(dodavanjeNapojniceEnabled);

        refreshOperaLoyaltyData();
    }

    /**
     * Does nothing unless racun.containsOperaLoyalty() is true. In that case the loyalty discount
     * field and its label are made visible and show the bill's loyalty discount amount in currency
     * format.
     */
    private void refreshOperaLoyaltyData() {
        if (!this.racun.containsOperaLoyalty()) {
            return;
        }
        posUIManager.setLookAndFeel(loyaltPopustTextField);
        this.loyaltPopustTextField.setVisible(true);
        this.loyaltyPopustLabel.setVisible(true);
        loyaltPopustTextField.setFormatterFactory(TextFormatter.CURRENCY_FACTORY);
        loyaltPopustTextField
                .setValue(this.racun.getLoyaltyIznosPopust());
    }

	/**
	 * Recomputes whether the discount is editable, resets the shown values, re-adds mainPanel and
	 * recalculates the total. updateStavke calls it after the item list changes.
	 */
	public void refreshPanel() {
        this.popustChangable = isPopustChangable();
        refreshData();
	    layoutComponents();
		setUkupnoTextValue();
	}
	
    /**
     * The discount is editable when the bill has a loyalty entry. Otherwise it is editable only
     * when the bill's discount amount is zero, compared with compareTo so that 0 and 0.00 both
     * count as zero.
     */
    private boolean isPopustChangable() {
        if (this.racun.containsOperaLoyalty()) {
            return true;
        }
        return this.racun.getIznosPopust().compareTo(BigDecimal.ZERO) == 0;
    }

    public void updateStavke(List<Stavka> stavke) {
	    this.stavke = stavke;
	    refreshPanel();
	}
	
	/**
	 * Marks the card terminal on the second payment as active or inactive; EftPosActive keeps the
	 * two flags from both being true.
	 */
	public void setActiveDrugaNaplataEftPos(boolean isSelected) {
	    eftPosActive.setAtivePrvaNaplata(true, isSelected);
	}
	
    public void setActivePrvaNaplataEftPos(boolean isSelected) {
        eftPosActive.setAtivePrvaNaplata(false, isSelected);
    }

    public boolean isPrvaNaplataEftActive() {
        return eftPosActive.isActive1();
    }
    
    public boolean isDrugaNaplataActive() {
        return eftPosActive.isActive2();
    }
    
    /**
     * Needs the second payment panel that setDrugaNaplataPanel builds; before that, drugaNaplata
     * is null.
     */
    public void updateFromRoot() {
        this.drugaNaplata.updateFromRoot();
    }
    
    /**
     * Queries the application once. The stored result is passed to each detail panel when it is
     * created.
     */
    private void setMishConnection() {
        this.hasMishConnection = this.application.testMishConnection();
    }
    
    protected void setLookAndFeel(AbstractButton component) {
        application.getPosUIManager().setLookAndFeel(component);
    }
    
    /**
     * Only a percentage tip is recomputed, from the total currently shown in ukupnoText, so the
     * tip follows discount changes. A fixed-amount tip, or no tip chosen through the dialog, is
     * left unchanged.
     */
    private void fillNapojnicaValue() {
        if (Objects.isNull(this.napojnica)) {
            return;
        }
        TipNapojnice tipNapojnice = this.napojnica.getTip();
        if (tipNapojnice.equals(TipNapojnice.POSTOTAK)) {
            BigDecimal ukupno = TextFormatter.currency2BigDecimal(this.ukupnoText.getText());
            this.napojnica = NapojnicaCalculator.calculateIznosSaPostotkom(ukupno, this.napojnica.getUneseniIznos());
            this.napojnicaText.setText(TextFormatter.getCurrency(this.napojnica.getIznosNapojnice()));
        }
    }

    /**
     * Shows racun's current total, then refreshes a percentage tip only when tips are allowed, the
     * tip field is enabled and it holds more than zero. A negative total is drawn in red: for
     * example, -5.00 has signum -1. A zero or positive total is drawn in black. Finally the second
     * payment area is shown or hidden and the total is sent to the customer display.
     */
    private void fillUkupnoTextValue() {
	    final BigDecimal total = this.racun.getTotal();
	    this.ukupnoText.setValue(total);
	    if (this.dodavanjeNapojniceEnabled && this.napojnicaText.isEnabled()
	            && TextFormatter.currency2BigDecimal(this.napojnicaText.getText()).compareTo(BigDecimal.ZERO) > 0) {
	        fillNapojnicaValue();
	    }
        if (-1 == total.signum()) {
            this.ukupnoText.setForeground(Color.RED);
        } else {
            this.ukupnoText.setForeground(Color.BLACK);
        }
        setDrugaNaplataPanelVisibility();
        writeIznosToCustomerDisplay();
    }

    /**
     * Full recalculation entry point used by the discount listeners. The discount is pushed into
     * racun and recalculated only when isCalculatePopust allows it. Then the total is shown, and
     * every registered second payment panel receives the new total.
     */
    protected void setUkupnoTextValue() {
        if(isCalculatePopust()) {
            calculatePopust();
            refreshOperaLoyaltyData();
        }
        fillUkupnoTextValue();
        for (DrugaNaplataPanel panel : this.panelsToBeUpdated.values()) {
            panel.updateRacunTotal();
        }
        setDrugaNaplataPanelVisibility();
    }

    /**
     * True when the discount field holds a value above zero, or when the bill has a loyalty entry
     * and the panel is not working with a subsidy. For example, a discount of 0 on a bill without
     * loyalty skips the recalculation and keeps racun's existing totals.
     */
    private boolean isCalculatePopust() {
        if (UtilitiesInput.getTextFieldValue(popustText).compareTo(BigDecimal.ZERO) > 0) {
            return true;
        }
        if (this.racun.containsOperaLoyalty() && !radSaSubvencijom) {
            return true;
        }
        return false;
    }

    /**
     * The second payment area is hidden only when the bill total is exactly zero. Any other total,
     * negative ones included, shows it.
     */
    private void setDrugaNaplataPanelVisibility() {
        this.drugaNaplataPanel.setVisible(racun.getTotal().compareTo(BigDecimal.ZERO) != 0);
    }

    private void initialize() {
	    // One ButtonGroup makes the percentage and amount toggles mutually exclusive.
	    ButtonGroup tip = new ButtonGroup();
	    tip.add(tipPopustaIznosToggle);
	    tip.add(tipPopustaPostotakToggle);
		setIznosText();
		setPopustText();
		setNapojnica();
		setTipPopustaIznosToggle();
		setTipPopustaPostotakToggle();
		setUkupnoText();
        setLoyaltyData();
	}

    /**
     * When tips are handled through bill items, the tip controls are hidden and no tip listeners
     * are installed.
     */
    private void setNapojnica() {
        if (this.application.getKasaController().isRadSNapojnicomPrekoStavke()) {
            enbledNapojnica(false);
            return;
        }
        setNapojnicaText();
        setNapojnicaDodatnoButton();
    }

    private void enbledNapojnica(boolean enabled) {
        this.napojnicaText.setVisible(enabled);
        this.napojnicaDodatnoButton.setVisible(enabled);
        this.napojnicaJLabel.setVisible(enabled);
    }

    private void setTipPopustaIznosToggle() {
        tipPopustaIznosToggle.setBackground(AbstractApplicationUIManager.COLOR_BUTTON);
        // Switching the discount type recalculates the total at once and refreshes the current
        // detail panel with the new values.
        tipPopustaIznosToggle.addActionListener(e -> {
            this.popustTip = PopustTip.IZNOS;
            setUkupnoTextValue();
            updateFromDetails();
        });
        // Enabled state follows popustChangable as it stood during construction.
        tipPopustaIznosToggle.setEnabled(popustChangable);
        tipPopustaIznosToggle.setSelected(popustTip.equals(PopustTip.IZNOS));
        posUIManager.setLookAndFeel(tipPopustaIznosToggle);
    }

    private void setTipPopustaPostotakToggle() {
        tipPopustaPostotakToggle.setBackground(AbstractApplicationUIManager.COLOR_BUTTON);
        tipPopustaPostotakToggle.addActionListener(e -> {
            this.popustTip = PopustTip.POSTOTAK;
            setUkupnoTextValue();
            updateFromDetails();
        });
        tipPopustaPostotakToggle.setEnabled(popustChangable);
        tipPopustaPostotakToggle.setSelected(popustTip.equals(PopustTip.POSTOTAK));
        posUIManager.setLookAndFeel(tipPopustaPostotakToggle);
    }
    
	/**
	 * Replaces the detail area with the cached panel for this payment type and makes that panel
	 * the current one. A BorderLayout is installed when missing, so the single child fills the
	 * area. The loyalty box is shown only when the till has loyalty enabled and the type's irn is
	 * null or compares equal to zero.
	 */
	public void setDetaljiPanel(VrstaNaplate vrstaNaplate) {
        detaljiPanel.removeAll();
        
        LayoutManager layout = detaljiPanel.getLayout();
        if (! (layout instanceof BorderLayout)) {
            detaljiPanel.setLayout(new BorderLayout());
        }
        detaljiPanel.add(getDetaljiPanel(vrstaNaplate));
        
        setLoyaltyPanelVisible(kasa.isLoyaltySustavEnabled() && (vrstaNaplate.getIrn() == null || vrstaNaplate.getIrn().compareTo(BigDecimal.ZERO) == 0));
        detaljiPanel.updateUI();
    }
    
    /**
     * Rebuilds the second payment area for the chosen type. Registrations are cleared first, so
     * for a type that cannot be combined nothing stays registered and canFinish ignores the second
     * payment. Otherwise a new panel is created, given the shared detail map and the waiter action
     * service, and registered under key 2 so that total changes reach it.
     */
    public void setDrugaNaplataPanel(VrstaNaplate vrstaNaplate, List<VrstaNaplate> vrsteNaplateList) {
        panelsToBeUpdated.clear();
        drugaNaplataPanel.removeAll();
        
        if (! vrstaNaplate.canBeCombined()) {
            this.needToCheckDrugaNaplata = false;
            return;
        }
        this.needToCheckDrugaNaplata = true;
        LayoutManager layout = drugaNaplataPanel.getLayout();
        if (! (layout instanceof BorderLayout)) {
            drugaNaplataPanel.setLayout(new BorderLayout());
        }
        drugaNaplataPanel.add(this.getDrugaNaplataPanel(vrstaNaplate, vrsteNaplateList));
        drugaNaplataPanel.updateUI();
        drugaNaplata.setDetaljiPanelMap(detaljiPanelMap);
        drugaNaplata.setAkcijaKonobaraService(akcijaKonobaraService);
        panelsToBeUpdated.put(2, drugaNaplata);
    }

    protected DrugaNaplataPanel getDrugaNaplataPanel() {
        return drugaNaplata;
    }

    /**
     * Returns the cached detail panel for the type, creating it on the first request. Unlike
     * getDetaljiPanel, it does not change which panel is current.
     */
    private synchronized DetaljiNaplatePanel getDetaljiNaplatePanel(VrstaNaplate vrstaNaplate) {

        if (null == detaljiPanelMap.get(vrstaNaplate)) {
            DetaljiNaplatePanel panel = DetaljiNaplatePanel.getDetaljiNaplatePanel(application, kasa,
                    this, vrstaNaplate, naplataRacuna, vrstaNaplate.getPluginTip(), racun,
                    hasMishConnection, akcijaKonobaraService, false);
            detaljiPanelMap.put(vrstaNaplate, panel);
        }
        return detaljiPanelMap.get(vrstaNaplate);
    }

    /**
     * Same cache lookup as above, but the result is also stored as the current detail panel, which
     * the delegating methods then use.
     */
    public DetaljiNaplatePanel getDetaljiPanel(VrstaNaplate vrstaNaplate) {
        if (null == detaljiPanelMap.get(vrstaNaplate)) {
            detaljiPanelMap.put(vrstaNaplate, DetaljiNaplatePanel.getDetaljiNaplatePanel(
                    application, kasa, this, vrstaNaplate, naplataRacuna,
                    vrstaNaplate.getPluginTip(), racun, hasMishConnection, akcijaKonobaraService, false));
        }
        detaljiNaplatePanel = detaljiPanelMap.get(vrstaNaplate);
        return detaljiNaplatePanel;
    }
    
    /**
     * Always creates a new panel, replaces drugaNaplata with it, and resets it from its details
     * before returning it.
     */
    public DrugaNaplataPanel getDrugaNaplataPanel(VrstaNaplate vrstaNaplate, List<VrstaNaplate> vrsteNaplateList) {
        drugaNaplata = DetaljiNaplatePanel.getDrugaNaplataPanel(application, kasa, this, vrstaNaplate, naplataRacuna,
                vrstaNaplate.getPluginTip(), racun, hasMishConnection, akcijaKonobaraService, vrsteNaplateList);
        drugaNaplata.resetPanelFromDetails();
        return drugaNaplata;
    }
	
	/**
	 * Ova metoda vraća da li je napojnica dopuštena za vrstu naplate,
	 * tj. da se vrsta naplate ne nalazi među nedozvoljenim vrstama naplate za napojnicu.
	 * @param sifraVrsteNaplate šifra vrste naplate
	 * @return true ako je napojnica dopuštena, false ako nije
	 */
	public boolean isNapojnicaEnabledForVrstaNaplate(String sifraVrsteNaplate) {
	    // Returns false when the configured list of payment type codes that disallow tips contains
	    // the given code. The match uses String.equals, so it is exact and case sensitive.
	    String[] nedozvoljeneVrsteNaplataZaNapojnicu = this.application
	            .getKasaController().getNedozvoljeneVrsteNaplateZaNapojnicu();
	    List<String> nedozvoljeneVrsteNaplata = Arrays.asList(nedozvoljeneVrsteNaplataZaNapojnicu);
        return (!nedozvoljeneVrsteNaplata.contains(sifraVrsteNaplate));
	}

	public void updateDetails(BigDecimal iznosNaplate) {
		detaljiNaplatePanel.updatePanelFromDetail(iznosNaplate);
	}
	
	/**
	 * Before updating the current detail panel for a second payment type, the tip controls are
	 * enabled or cleared to suit that type. This happens only while tips are allowed and the tip
	 * field is enabled.
	 */
	public void updateDetails(VrstaNaplate drugaVrstaNaplate) {
	    if (this.dodavanjeNapojniceEnabled && this.napojnicaText.isEnabled()) {
            updateNapojnica(drugaVrstaNaplate);
	    }
		detaljiNaplatePanel.updatePanelFromDetail(drugaVrstaNaplate);
	}

    /**
     * Ova metoda omogućava ili onemogućava unos napojnice ovisno o tome je li napojnica dopuštena
     * za vrstu naplate; ako nije, napojnica se postavlja na nulu.
     * @param vrstaNaplate vrsta naplate
     */
    public void updateNapojnica(VrstaNaplate vrstaNaplate) {
        // For a disallowed type the tip is first set to zero, so an earlier tip does not carry
        // over, and then the field and button are disabled.
        boolean isNapojnicaEnabled = this.isNapojnicaEnabledForVrstaNaplate(vrstaNaplate.getSifra());
        if (!isNapojnicaEnabled) {
            this.napojnicaText.setValue(BigDecimal.ZERO);
        }
        this.napojnicaText.setEnabled(isNapojnicaEnabled);
        this.napojnicaDodatnoButton.setEnabled(isNapojnicaEnabled);
    }
	
	/**
	 * Called after each discount change so that the current detail panel shows the recalculated
	 * values.
	 */
	public void updateFromDetails() {
		detaljiNaplatePanel.updatePanelFromDetail();
	}
	
	public void resetDetails() {
		detaljiNaplatePanel.resetPanelFromDetails();
	}

	public void setLoyaltyPanelVisible(boolean visible) {
	    loyaltyPanel.setVisible(visible);
	}

	private void setUkupnoText() {
	    posUIManager.setLookAndFeel(ukupnoText);
        ukupnoText.setFormatterFactory(TextFormatter.CURRENCY_FACTORY);
        ukupnoText.setFocusable(false);
    }
	
	public JFormattedTextField getUkupnoTextField() {
	    return ukupnoText;
	}

    /**
     * Opens a modal keypad dialog that writes the entered number into textField; a disabled field
     * opens nothing. isNegativanIznosDozvoljen is true for the discount and false for the tip.
     * Because setValue on popustText fires its value listener, a committed discount recalculates
     * the total at once. dialog.setVisible(true) blocks until the dialog closes.
     */
    protected void kreirajUnosPanel(String title, boolean isNegativanIznosDozvoljen,
            final JFormattedTextField textField) {

        if (!textField.isEnabled()) {
            return;
        }

        final UnosPopustaPanel panelPopust = new UnosPopustaPanel(isNegativanIznosDozvoljen);
        final JDialog dialog = panelPopust.getDialog(title, true);

        panelPopust.addCommitCancelListener(new KeyboardListener() {

            @Override
            public void onCommit(CommitEvent e) {
                try {
                    textField.setFormatterFactory(TextFormatter.CURRENCY_FACTORY);
                    textField.setValue(panelPopust.getPopust());
                    dialog.dispose();
                    ordermanMSR.clearLisener();
                }catch(Exception e2) {
                    TouchscreenOptionDialog.showErrorDialog(e2);
                } finally {
                    dialog.dispose();
                }
            }

            @Override
            public void onCancel(CancelEvent e) {
                dialog.dispose();
            }
        });
        UtilitiesSwing.safeSetSize(dialog, 500, 500);
        UtilitiesSwing.centerOnScreen(dialog);
        dialog.setVisible(true);
    }

    /**
     * A click opens the keypad. The value starts at zero in currency format, and
     * getNaplataRacunaHoldersWithAllDetails compares the field's text against zero in that same
     * format.
     */
    public void setNapojnicaText() {
        posUIManager.setLookAndFeel(napojnicaText);
        napojnicaText.setEnabled(dodavanjeNapojniceEnabled);
        napojnicaText.setFormatterFactory(TextFormatter.CURRENCY_FACTORY);
        napojnicaText.setValue(BigDecimal.ZERO);
        napojnicaText.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseReleased(MouseEvent e) {
                kreirajUnosPanel(BUNDLE.getString("label.unosNapojnice"), false, napojnicaText);
            }
        });
        napojnicaText.addFocusListener(Utilities.SELECT_ON_FOCUS_LISTENER);
    }
    
    private void setPopustText() {
        posUIManager.setLookAndFeel(popustText);
        popustText.setFormatterFactory(TextFormatter.CURRENCY_FACTORY);
        popustText.setValue(BigDecimal.ZERO);
        popustText.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseReleased(MouseEvent e) {
                kreirajUnosPanel(BUNDLE.getString("label.unosPopusta"), true, popustText);
            }
        });
        // Any committed change of the discount value, whether from the keypad or from code such as
        // calculatePopustNaGosta, recalculates the total and updates the current detail panel.
        popustText.addPropertyChangeListener("value", evt -> {
            setUkupnoTextValue();
            updateFromDetails();
        });
        popustText.addFocusListener(iznosChangeListener);
        popustText.addFocusListener(Utilities.SELECT_ON_FOCUS_LISTENER);
        // Editable only when the discount may be changed and the type is amount or percentage.
        popustText.setEnabled(popustChangable && (popustTip.equals(PopustTip.IZNOS) || popustTip.equals(PopustTip.POSTOTAK)));
    }
    
    /**
     * Writes the discount type, rate and amount onto racun; when editable, rate and amount both
     * come from the one popustText value, otherwise racun's own values are written back.
     * racunIznosCalculator then recalculates racun over stavke, and fillUkupnoTextValue reads the
     * new total afterwards.
     */
    private void calculatePopust() {
        racun.setPopustTip(this.popustTip);
        racun.setStopaPopust(getStopaPopust());
        racun.setIznosPopust(getIznosPopust());
        this.racunIznosCalculator.calculate(this.racun, this.stavke);
    }

    /**
     * The bill amount is read-only, but the shared focus listener still recalculates the total on
     * focus loss.
     */
    private void setIznosText() {
        iznosText.setFormatterFactory(TextFormatter.CURRENCY_FACTORY);
        iznosText.setValue(cijena);
        iznosText.setEnabled(false);
        iznosText.addFocusListener(iznosChangeListener);
        iznosText.addFocusListener(Utilities.SELECT_ON_FOCUS_LISTENER);
        posUIManager.setLookAndFeel(iznosText);
        UtilitiesInput.showKeyboardOnClick(iznosText);
    }

    private void setNapojnicaDodatnoButton() {
        setLookAndFeel(napojnicaDodatnoButton);
        this.napojnicaDodatnoButton.setEnabled(dodavanjeNapojniceEnabled);
        this.napojnicaDodatnoButton.addActionListener(e -> {
            openNapojnicaPanel();
        });
    }
    
    /**
     * Tips cannot be added while the bill has a loyalty entry; a message is shown instead. The
     * dialog is seeded with the currently displayed total and the configured default and offered
     * percentages. On commit the chosen tip is stored in napojnica, and a negative amount is
     * written to the field as zero.
     */
    private void openNapojnicaPanel() {
        if (this.racun.containsOperaLoyalty()) {
            TouchscreenOptionDialog.showMessageDialog(application.getPosMainWindow(), BUNDLE,
                    "message.racunSadrziLoyalty");
            return;
        }
        final NapojnicaPanel napojnicaPanel = NapojnicaPanel.getNapojnicaPanel(posUIManager,
                        TextFormatter.currency2BigDecimal(this.ukupnoText.getText()), "",
                        this.application.getKasaController().getDefaultPostotakZaNapojnicu(), application
                                .getKasaController().getPostotciZaNapojnicu());
                final JDialog dialog = new JDialog(application.getPosMainWindow(), BUNDLE.getString("label.unosNapojnice"), true);
                napojnicaPanel.addCommitCancelListener(new KeyboardListener() {
            
            @Override
            public void onCommit(CommitEvent e) {
                dialog.dispose();
                napojnica = napojnicaPanel.getNapojnicaObjekt();
                BigDecimal iznosNapojnice = napojnica.getIznosNapojnice();
                if (iznosNapojnice.compareTo(BigDecimal.ZERO) < 0) {
                    iznosNapojnice = BigDecimal.ZERO;
                }
                napojnicaText.setText(TextFormatter.getCurrency(iznosNapojnice));
            }
            
            @Override
            public void onCancel(CancelEvent e) {
                dialog.dispose();
            }
        });
        dialog.add(napojnicaPanel.getMainPanel());
        UtilitiesSwing.safeSetSize(dialog, 850, 450);
        UtilitiesSwing.centerOnScreen(dialog);
        dialog.setVisible(true);
    }

    /**
     * Manual entry of a member id is enabled only when the bill has a waiter id and the waiter
     * action service grants that waiter the RUCNI_UNOS_LOYALTY_CLANA action. The loyalty box and
     * the loyalty discount field start hidden; setDetaljiPanel and refreshOperaLoyaltyData show
     * them later.
     */
    private void setLoyaltyData() {
        setReadCardButton();
        setLoyaltyPanelVisible(false);
        boolean rucniUnosEnabled = false;
        if (null != this.racun.getKonobarId()) {
            rucniUnosEnabled = akcijaKonobaraService.findCanDo(racun.getKonobarId(), "RUCNI_UNOS_LOYALTY_CLANA");
        }
        setLoyaltyClanTextField(rucniUnosEnabled);
        setFindLoyalityButton(rucniUnosEnabled);
        loyaltPopustTextField.setVisible(false);
        loyaltyPopustLabel.setVisible(false);
        loyaltyPopustLabel.setText(nazivDodatnogPopusta);
    }

    private void setFindLoyalityButton(boolean rucniUnosEnabled) {
        setLookAndFeel(findLoyaltyButton);
        findLoyaltyButton.setEnabled(rucniUnosEnabled);
        findLoyaltyButton.addActionListener(e -> {
            findLoyaltyClan(loyaltyClanTextField.getText());
        });
    }
    
    private void setLoyaltyClanTextField(boolean rucniUnosEnabled) {
        posUIManager.setLookAndFeel(loyaltyClanTextField);
        loyaltyClanTextField.setEnabled(rucniUnosEnabled);
        UtilitiesInput.showKeyboardOnClick(loyaltyClanTextField);
    }

    private void setReadCardButton() {
        readLoyaltyCardButton.setIcon(ImageCache.getInstance().getIcon("images/credit_card50x35.gif"));
        setLookAndFeel(readLoyaltyCardButton);
        // Opens a modal card-reading dialog. On commit the parsed card id is looked up. If that
        // throws, an error is shown and the reader's temporary listener is set again so another
        // read can follow. Cancel clears the ordermanMSR listener.
        readLoyaltyCardButton.addActionListener(e -> {
            ParserProvider parserProvider = (ParserProvider) application.getBean("parserProvider");
            final CitanjeKarticePanel panel = new CitanjeKarticePanel(parserProvider, ordermanMSR, nfcReader);
            final JDialog dialog = panel.getDialog(BUNDLE.getString("label.kartica.citanje"), true);
            panel.addCommitCancelListener(new CommitCancelListener() {
                
                @Override
                public void onCommit(CommitEvent e) {
                    try {
                        panel.setText(BUNDLE.getString("label.trazim"));
                        dialog.dispose();
                        findLoyaltyClan(panel.getParser().getParsed());
                        ordermanMSR.clearLisener();
                    }catch(Exception e2) {
                        TouchscreenOptionDialog.showErrorDialog(e2);
                        panel.setOrdermanMSRTempLisener();
                    }finally {
                        dialog.dispose();
                    }
                }
                
                @Override
                public void onCancel(CancelEvent e) {
                    dialog.dispose();
                    ordermanMSR.clearLisener();
                }
            });
            UtilitiesSwing.safeSetSize(dialog, 270, 150);
            UtilitiesSwing.centerOnScreen(dialog);
            dialog.setVisible(true);
        });
    }

    /**
     * A null or empty id, or an id that matches no member, clears the text field and shows the
     * not-found message.
     */
    private void findLoyaltyClan(String id) {
        final LoyaltyClan loyaltyClan = fetchLoyaltyClanDetails(id);
        if (null != loyaltyClan) {
            fillLoyaltyDetails(loyaltyClan);
        } else {
            loyaltyClanTextField.setText("");
            TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "message.nijePronadjenLoyaltyClan");
        }
    }
    
    private LoyaltyClan fetchLoyaltyClanDetails(String loyaltyClanId) {
        if (null != loyaltyClanId && !loyaltyClanId.isEmpty()) {
            return loyaltyDataService.findClanByLoyaltyCardId(loyaltyClanId);
        }
        return null;
    }
    
    /**
     * Writes the member's card id and full name onto racun, so the member travels with the bill.
     * The field shows the id, a hyphen, then first and last name.
     */
    private void fillLoyaltyDetails(LoyaltyClan loyaltyClan) {
        String imePrezime = loyaltyClan.getIme() + " " + loyaltyClan.getPrezime();
        this.loyaltyClanTextField.setText(loyaltyClan.getLoyaltyCardId() + "-" + imePrezime);
        this.racun.setLoyaltyBroj(loyaltyClan.getLoyaltyCardId());
        this.racun.setLoyaltyImePrezime(imePrezime);

    }

	/**
	 * Also runs from refreshPanel: setLayout replaces the layout and add places mainPanel in the
	 * center again.
	 */
	private void layoutComponents() {
		setLayout(new BorderLayout());
		add(mainPanel);
	}
	
	/**
	 * Refreshes the total, discount, type and guest count from racun before returning the shared
	 * payment record, so callers see current values.
	 */
	@Override
	public NaplataRacuna getNaplataRacuna() {
		collectCommon();
		return naplataRacuna;
	}
	
	public Racun getRacun() {
		// Also refreshes the shared payment record as a side effect.
		collectCommon();
		return racun;
	}

    /**
     * Creates the tip payment as a copy of the given payment, numbered after the holders already
     * collected and flagged as not included in the bill total. Its total is the amount parsed from
     * napojnicaText, and external-system data is copied when the source payment came from one. For
     * example, with a first and a second payment already in the list, size is 2 and the tip
     * becomes number 3.
     */
    private NaplataDataHolder createHolderNapojnice(NaplataDataHolder naplataDataHolder) {
        NaplataRacuna nr = naplataDataHolder.getNaplataRacuna();
        NaplataRacuna naplataNapojnice = new NaplataRacuna(nr);
        naplataNapojnice.setRedniBroj(naplataDataHolders.size() + 1);
        naplataNapojnice.setIznosUkljucenUTotal(false);
        naplataNapojnice.setTotal(TextFormatter.currency2BigDecimal(this.napojnicaText.getText()));
        if (nr.isFromVanjskiSustav()) {
            naplataNapojnice.setVanjskiSustavDataObj(nr.getVanjskiSustavDataObj(), nr.getSifraCjenikaZapromjenu());
        }
        NaplataDataHolder naplataDataHolderNapojnice = new NaplataDataHolder(naplataNapojnice, naplataDataHolder.getVrstaNaplate());
        return naplataDataHolderNapojnice;
    }

    /**
     * The tip goes to the second payment when one exists and its type allows tips; otherwise it
     * goes to the first payment.
     */
    private NaplataDataHolder getNaplataHolderForNapojnica(NaplataDataHolder prvaNaplataHolder, NaplataDataHolder drugaNaplataHolder) {
        if (Objects.nonNull(drugaNaplataHolder) && isNapojnicaEnabledForVrstaNaplate(drugaNaplataHolder.getVrstaNaplate().getSifra())) {
            NaplataDataHolder holderNapojnice = createHolderNapojnice(drugaNaplataHolder);
            return holderNapojnice;
        }
        NaplataDataHolder holderNapojnice = createHolderNapojnice(prvaNaplataHolder);
        return holderNapojnice;
    }
	
	/**
	 * Builds the final list of payments. collectDetails runs first, so naplataRacuna holds current
	 * totals and the detail panel's data, and it may throw UserException. The first payment is
	 * number 1 and the second is added when used. A tip payment is appended only when fiscal tip
	 * adding is allowed for this type and price list, the field is enabled, and its text differs
	 * from zero in currency format. A first payment plus a tip gives two holders, numbered 1 and
	 * 2.
	 */
	public List<NaplataDataHolder> getNaplataRacunaHoldersWithAllDetails(VrstaNaplate vrstaNaplate) throws UserException {
        collectDetails();
        naplataRacuna.setRedniBroj(1);
        naplataDataHolders.clear();
        NaplataDataHolder naplata1 = new NaplataDataHolder(naplataRacuna, vrstaNaplate);
        naplataDataHolders.add(naplata1);
        NaplataDataHolder naplata2 = getNaplataRacunaHoldersForDrugaNaplata(naplata1);
        boolean isDodavanjeNapojniceEnabled = this.application.getKasaController()
                .isDozvoljenoFiskalnoDodavanjeNapojniceZaVrstuNaplateICjenik(vrstaNaplate, this.racun.getCjenikId());
        if (isDodavanjeNapojniceEnabled && this.napojnicaText.isEnabled()
                && !this.napojnicaText.getText().equalsIgnoreCase(TextFormatter.getCurrency(BigDecimal.ZERO))) {
            NaplataDataHolder naplataDataHolderNapojnice = getNaplataHolderForNapojnica(naplata1, naplata2);
            naplataDataHolders.add(naplataDataHolderNapojnice);
        }
        return naplataDataHolders;
    }
	
    /**
     * Walks the registered second payment panels. The first panel in use yields a second holder,
     * which is added to the list and returned. A panel not in use is updated with the first
     * payment instead. Returns null when no panel is in use or none is registered.
     */
    private NaplataDataHolder getNaplataRacunaHoldersForDrugaNaplata(NaplataDataHolder prvaNaplataHolder) throws UserException {
        for (DrugaNaplataPanel panel : panelsToBeUpdated.values()) {
            if (panel.getDrugaNaplataUsed()) {
                NaplataDataHolder drugaNaplataHolder = getDrugaNaplata(prvaNaplataHolder);
                naplataDataHolders.add(drugaNaplataHolder);
                return drugaNaplataHolder;
            }
            panel.updatePrvaNaplata(this.naplataRacuna);
        }
        return null;
    }

    /*
     * Sakupljanje detalja za naplatu. Ako popust nije unesen, a postoji stopa popusta gosta
     * koja pripada cjeniku, primjenjuje se popust gosta.
     */
	protected void collectDetails() throws UserException {
		// Totals are copied before the detail panel adds its own details to the shared record.
		collectCommon();
		detaljiNaplatePanel.collectDetaljiNaplate();
		DetaljNaplate stopaPopustaGostaDetalj = naplataRacuna.getDetaljById(DetaljiNaplateEnum.STOPA_POPUSTA_GOSTA.getName());
        DetaljNaplate pripadaCjeniku = naplataRacuna.getDetaljById(DetaljiNaplateEnum.STOPA_POPUSTA_PRIPADA_CJENIKU.getName());
		// The guest discount applies only when no discount was entered, a guest discount rate
		// detail exists and its value is not the text 0, and the price-list detail reads the text
		// true.
		if (isPopustEmpty() && stopaPopustaGostaDetalj != null
				&& !stopaPopustaGostaDetalj.getVrijednost().equals("0") && pripadaCjeniku.getVrijednost().equals("true")) {
			calculatePopustNaGosta(popustChangable);
		}
	}
	
	private NaplataDataHolder getDrugaNaplata(NaplataDataHolder prvaNaplataDataHolder) throws UserException {
	    // The second payment is collected against the first payment and racun, then synchronized
	    // with the first payment record.
	    NaplataDataHolder drugaNaplataHolder = this.drugaNaplata.collectDetailsForDrugaNaplata(prvaNaplataDataHolder.getNaplataRacuna(), racun);
	    NaplataRacuna drugaNaplata = drugaNaplataHolder.getNaplataRacuna();
	    drugaNaplata.syncronizeNaplata(prvaNaplataDataHolder.getNaplataRacuna());
	    return drugaNaplataHolder;
	}

	/**
	 * Temporarily forces the percentage type and an editable discount so the rate is read from
	 * popustText. It writes the guest rate into that field, recalculates, copies the totals, then
	 * restores the earlier editability. Setting the field value also fires the value listener,
	 * which recalculates once more. popustTip remains percentage afterwards.
	 */
	private void calculatePopustNaGosta(boolean oldPopustChangable) {
		this.popustTip = PopustTip.POSTOTAK;
		this.popustChangable = true;
		this.popustText.setValue(new BigDecimal(naplataRacuna.getDetaljById(DetaljiNaplateEnum.STOPA_POPUSTA_GOSTA.getName()).getVrijednost()));
		calculatePopust();
		collectCommon();
		this.popustChangable = oldPopustChangable;
	}

	/**
	 * Copies from racun the total, overall discount amount and rate, discount type and guest count
	 * into the shared payment record.
	 */
	private void collectCommon() {
		naplataRacuna.setTotal(racun.getTotal());
		naplataRacuna.setIznosPopust(racun.getUkupanIznosPopust());
		naplataRacuna.setStopaPopust(racun.getUkupnaStopaPopusta());
		naplataRacuna.setPopustTip(racun.getPopustTip());
		naplataRacuna.setBrojGostiju(racun.getBrojGostiju());
	}

    private BigDecimal getIznosPopust() {
        BigDecimal popust = getIznosPopustDisplayedValue();
        return popust;
    }

	private BigDecimal getStopaPopust() {
        BigDecimal popust = getStopaPopustDisplayedValue();
        return popust;
    }

	/**
	 * Returns false only when the rate is not equal to BigDecimal.ZERO and the amount is not equal
	 * to 0.00. BigDecimal.equals also compares scale, so 0 equals ZERO but not 0.00, and 0.00
	 * equals the second constant but not ZERO.
	 */
	private boolean isPopustEmpty() {
		if (!getStopaPopust().equals(BigDecimal.ZERO)
				&& !getIznosPopust().equals(new BigDecimal("0.00"))) {
			return false;
		}
		return true;
	}

    /**
     * When the discount is editable, amount and rate both come from the one popustText field;
     * otherwise they come from racun.
     */
    private BigDecimal getIznosPopustDisplayedValue() {
        return popustChangable ? UtilitiesInput.getTextFieldValue(popustText) : racun.getIznosPopust();
	}
	
	private BigDecimal getStopaPopustDisplayedValue() {
	    return popustChangable ? UtilitiesInput.getTextFieldValue(popustText) : racun.getStopaPopust();
	}
	
	/*
	 * Metoda provjerava da li se panel moze zatvoriti. Uglavnom se provjerava da
     * li su svi detalji potrebni za naplatu unešeni i da su u validnom obliku.
	 */
	public boolean canFinish() {
	    // The current detail panel must be able to finish. The second payment panel must be able
	    // to finish too, but only when a combinable type set one up.
	    return detaljiNaplatePanel.canFinish() && canDrugaNaplataFinish();
	}

    private boolean canDrugaNaplataFinish() {
        if (drugaNaplata != null && needToCheckDrugaNaplata) {
            return drugaNaplata.canFinish();
        }
        return true;
    }
    
    /**
     * Ova metoda služi za popunjavanje defaultnih vrijednosti polja koji su potrebni za završetak naplate
     */
    public void tryToFix() {
        detaljiNaplatePanel.tryToFix();
    }
    
    /**
     * Skipped unless the customerDisplayEnabled preference is set; it defaults to false. The shown
     * total's value is converted to a BigDecimal through its string form.
     */
    private void writeIznosToCustomerDisplay() {
        if (!CustomerDisplayConfigurationProcessorImpl.PREFERENCES.getBoolean("customerDisplayEnabled", false)) {
            return;
        }
        CustomerDisplayService customerDisplay = CustomerDisplayServiceImpl.getInstance();
        customerDisplay.writeIznos(new BigDecimal(ukupnoText.getValue().toString()));
    }

    public void naplati() {
        // Fires the commit action with a null event, so the listener cannot read anything from the
        // event.
        commitLisener.actionPerformed(null);
    }

    public boolean hasMishConnection() {
        return hasMishConnection;
    }

    public void setNfcReader(NfcReader nfcReader) {
        this.nfcReader = nfcReader;
    }

    public OrganizacijskaJedinica getOrganizacijskaJedinica() {
        return organizacijskaJedinica;
    }

    public void setOrganizacijskaJedinica(OrganizacijskaJedinica organizacijskaJedinica) {
        this.organizacijskaJedinica = organizacijskaJedinica;
    }
    
    /**
     * Changes only the displayed first payment amount; cijena is unchanged.
     */
    public void setIznosPrveNaplate(BigDecimal total) {
        iznosText.setValue(total);
    }

    public JFormattedTextField getNapojnicaText() {
        return napojnicaText;
    }

    public JButton getNapojnicaDodatnoButton() {
        return napojnicaDodatnoButton;
    }

    public boolean isDodavanjeNapojniceEnabled() {
        return dodavanjeNapojniceEnabled;
    }

    /**
     * Builds the fixed component tree. mainPanel is a 5 by 1 grid: row 0 holds the amount grid,
     * row 1 the detail area, row 2 the second payment area, row 3 the loyalty box and row 4 a
     * vertical spacer. The amount grid is 6 by 5: amount and total labels in row 0 with their
     * fields in row 1; the discount and loyalty discount labels in row 2; the discount field, both
     * toggles and the loyalty discount field in row 3; the tip label, field and button in rows 4
     * and 5.
     */
    private void $$$setupUI$$$() {
        final JPanel panel1 = new JPanel();
        mainPanel = panel1;
        panel1.setLayout(new GridLayoutManager(5, 1, new Insets(5, 5, 0, 0), -1, -1, false, false));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(6, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label1 = new JLabel();
        this.$$$loadLabelText$$$(label1, ResourceBundle.getBundle("bundles/NaplataPanel").getString("label.iznos"));
        panel2.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JFormattedTextField formattedTextField1 = new JFormattedTextField();
        iznosText = formattedTextField1;
        panel2.add(formattedTextField1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(250, -1), new Dimension(250, -1), new Dimension(250, -1)));
        final JLabel label2 = new JLabel();
        this.$$$loadLabelText$$$(label2, ResourceBundle.getBundle("bundles/NaplataPanel").getString("label.popust"));
        panel2.add(label2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JFormattedTextField formattedTextField2 = new JFormattedTextField();
        popustText = formattedTextField2;
        panel2.add(formattedTextField2, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(250, -1), new Dimension(250, -1), new Dimension(250, -1)));
        final JToggleButton toggleButton1 = new JToggleButton();
        tipPopustaPostotakToggle = toggleButton1;
        // Percentage starts selected here; initialize later sets both toggles from popustTip.
        toggleButton1.setSelected(true);
        toggleButton1.setText("%");
        panel2.add(toggleButton1, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label3 = new JLabel();
        this.$$$loadLabelText$$$(label3, ResourceBundle.getBundle("bundles/NaplataPanel").getString("label.ukupnoUppercase"));
        panel2.add(label3, new GridConstraints(0, 1, 1, 4, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JFormattedTextField formattedTextField3 = new JFormattedTextField();
        ukupnoText = formattedTextField3;
        panel2.add(formattedTextField3, new GridConstraints(1, 1, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(250, -1), new Dimension(250, -1), new Dimension(250, -1)));
        final JToggleButton toggleButton2 = new JToggleButton();
        tipPopustaIznosToggle = toggleButton2;
        toggleButton2.setSelected(false);
        this.$$$loadButtonText$$$(toggleButton2, ResourceBundle.getBundle("bundles/NaplataPanel").getString("label.popustIznos"));
        panel2.add(toggleButton2, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final com.intellij.uiDesigner.core.Spacer spacer1 = new com.intellij.uiDesigner.core.Spacer();
        panel2.add(spacer1, new GridConstraints(1, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JLabel label4 = new JLabel();
        napojnicaJLabel = label4;
        this.$$$loadLabelText$$$(label4, ResourceBundle.getBundle("bundles/NaplataPanel").getString("label.napojnica"));
        panel2.add(label4, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JFormattedTextField formattedTextField4 = new JFormattedTextField();
        napojnicaText = formattedTextField4;
        formattedTextField4.setEnabled(true);
        panel2.add(formattedTextField4, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(250, -1), new Dimension(250, -1), new Dimension(250, -1)));
        final JButton button1 = new JButton();
        napojnicaDodatnoButton = button1;
        button1.setText("...");
        panel2.add(button1, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label5 = new JLabel();
        loyaltyPopustLabel = label5;
        label5.setText("Loyalty popust");
        label5.setVisible(true);
        panel2.add(label5, new GridConstraints(2, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JFormattedTextField formattedTextField5 = new JFormattedTextField();
        loyaltPopustTextField = formattedTextField5;
        formattedTextField5.setEditable(true);
        formattedTextField5.setEnabled(false);
        formattedTextField5.setFocusable(false);
        formattedTextField5.setVerifyInputWhenFocusTarget(true);
        formattedTextField5.setVisible(true);
        panel2.add(formattedTextField5, new GridConstraints(3, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(100, -1), new Dimension(150, -1), new Dimension(250, -1)));
        final com.intellij.uiDesigner.core.Spacer spacer2 = new com.intellij.uiDesigner.core.Spacer();
        panel2.add(spacer2, new GridConstraints(3, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JPanel panel3 = new JPanel();
        // No layout is set here; setDetaljiPanel installs a BorderLayout on first use.
        detaljiPanel = panel3;
        panel1.add(panel3, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final com.intellij.uiDesigner.core.Spacer spacer3 = new com.intellij.uiDesigner.core.Spacer();
        panel1.add(spacer3, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JPanel panel4 = new JPanel();
        loyaltyPanel = panel4;
        panel4.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel4, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        panel4.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Loyalty", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JButton button2 = new JButton();
        readLoyaltyCardButton = button2;
        button2.setText("Button");
        panel4.add(button2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JTextField textField1 = new JTextField();
        loyaltyClanTextField = textField1;
        panel4.add(textField1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(260, -1), null));
        final JButton button3 = new JButton();
        findLoyaltyButton = button3;
        button3.setText("...");
        panel4.add(button3, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final com.intellij.uiDesigner.core.Spacer spacer4 = new com.intellij.uiDesigner.core.Spacer();
        panel4.add(spacer4, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, new Dimension(150, -1), null));
        final JPanel panel5 = new JPanel();
        // Starts as a one-cell grid holding a spacer; setDrugaNaplataPanel removes both and
        // installs a BorderLayout.
        drugaNaplataPanel = panel5;
        panel5.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel5, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final com.intellij.uiDesigner.core.Spacer spacer5 = new com.intellij.uiDesigner.core.Spacer();
        panel5.add(spacer5, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$() {
        // Root of the built tree, which layoutComponents adds to this panel.
        return mainPanel;
    }

    /** @noinspection ALL */
    private void $$$loadLabelText$$$(JLabel component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /** @noinspection ALL */
    private void $$$loadButtonText$$$(AbstractButton component, String text) {
        // Same parsing as the label variant, but the mnemonic is set on the button as a key
        // mnemonic.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
