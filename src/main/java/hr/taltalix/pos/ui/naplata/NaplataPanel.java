package hr.taltalix.pos.ui.naplata;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import hr.taltalix.common.ParserProvider;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.ui.ImageCache;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.Utilities;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.eftpos.EftPosConfiguration;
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
import hr.taltalix.pos.calc.StavkaPrepiadIznosCalculator;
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
import java.awt.Component;
import java.awt.Container;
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

public class NaplataPanel extends JPanel implements NaplataRacunaContainer {

    private final RacunIznosCalculator racunIznosCalculator;
    private Racun racun;
    private final String nazivDodatnogPopusta;
    private final boolean isNarudzbaNaplacena;
    private List<Stavka> stavke;
    protected final NaplataRacuna naplataRacuna;
    protected JFormattedTextField iznosText;
    protected JPanel detaljiPanel;
    protected JPanel drugaNaplataPanel;
    private JPanel mainPanel;
    protected final BigDecimal cijena;
    protected BigDecimal popust;
    private final KagApplication application;
    private final Kasa kasa;
    private JFormattedTextField popustText;
    private JFormattedTextField ukupnoText;
    private final FocusListener iznosChangeListener =  new FocusListener() {
        @Override
        public void focusGained(final FocusEvent e) {
        }

        @Override
        public void focusLost(final FocusEvent e) {
            SwingUtilities.invokeLater(() -> setUkupnoTextValue());
        }
    };
    protected final Map<VrstaNaplate, DetaljiNaplatePanel > detaljiPanelMap = new HashMap<>();
    private DetaljiNaplatePanel detaljiNaplatePanel;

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
    private boolean popustChangable;
    private final ActionListener commitLisener;
    private PopustTip popustTip = PopustTip.POSTOTAK;
    private final OrdermanCardReader ordermanMSR;
    private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("NaplataPanel");
    private final LoyaltyDataService loyaltyDataService;
    private final AkcijaKonobaraService akcijaKonobaraService;
    private boolean hasMishConnection = true;
    private NfcReader nfcReader;
    private Boolean needToCheckDrugaNaplata = false;
    private final List<NaplataDataHolder> naplataDataHolders = new ArrayList<>();
    private OrganizacijskaJedinica organizacijskaJedinica;
    private final Map<Integer, DrugaNaplataPanel> panelsToBeUpdated = new HashMap<>();
    private EftPosActive eftPosActive;
    private Napojnica napojnica;
    private boolean dodavanjeNapojniceEnabled = true;
    private boolean radSaSubvencijom;
    private final StavkaPrepiadIznosCalculator stavkaPrepaidIznosCalculator;
    private BigDecimal napojnicaPSO;
    private List<VrstaNaplate> dozvoljeneVrsteNaplata = new ArrayList<>();

    public NaplataPanel(final KagApplication application, final RacunIznosCalculator racunIznosCalculator, final boolean popustChangable,
            final Kasa kasa, final Racun racun, final List<Stavka> stavke, final BigDecimal cijena, final BigDecimal popust,
            final ActionListener commitLisener, final boolean dodavanjeNapojniceEnabled, final boolean radSaSubvencijom, final String nazivDodatnogPopusta,
            final boolean isNarudzbaNaplacena, final VrstaNaplate prvoOdabranaVrstaNaplate) {
        $$$setupUI$$$();

        this.application = application;
        this.racunIznosCalculator = racunIznosCalculator;
        this.stavkaPrepaidIznosCalculator = (StavkaPrepiadIznosCalculator) application.getBean("stavkaPrepaidIznosCalculator");
        this.radSaSubvencijom = radSaSubvencijom;
        
        if(isRacunPrepaidWithPopust(racun)){
            this.popustChangable = false;
        }else{
            this.popustChangable = popustChangable;
        }
        
       
        this.racun = racun;
        this.stavke = stavke;
        this.commitLisener = commitLisener;
        posUIManager = application.getPosUIManager();
        this.kasa = kasa;
        this.cijena = cijena;
        this.popust = popust;
        naplataRacuna = new NaplataRacuna();

        ordermanMSR = (OrdermanCardReader) application.getBean("ordermanCardReader");
        nfcReader = (NfcReader) application.getBean("nfcReader");
        loyaltyDataService = (LoyaltyDataService) application.getBean("loyaltyDataService");
        akcijaKonobaraService = (AkcijaKonobaraService) application.getBean("akcijaKonobaraService");
        this.dodavanjeNapojniceEnabled = dodavanjeNapojniceEnabled;
        eftPosActive = new EftPosActive();
        this.nazivDodatnogPopusta = nazivDodatnogPopusta;
        popustTip = racun.getPopustTip();
        this.isNarudzbaNaplacena = isNarudzbaNaplacena;
        initialize();
        layoutComponents();
        fillUkupnoTextValue();
        setMishConnection();

        if (racun.isPrepaid()) {
            tipPopustaIznosToggle.setSelected(true);
            tipPopustaPostotakToggle.setEnabled(false);
            popustTip = PopustTip.IZNOS;
        }

        if (Objects.nonNull(racun.getNapojnicaIznos()) && racun.getNapojnicaIznos().compareTo(BigDecimal.ZERO)!=0){
            this.napojnicaPSO = racun.getNapojnicaIznos();
            napojnicaText.setText(TextFormatter.getCurrency(this.napojnicaPSO));
        }

        localizePanel(this.mainPanel, BUNDLE);
    }

    public void localizePanel(JPanel panel, ResourceBundle bundle) {
        for (Component comp : panel.getComponents()) {
            if (comp instanceof JLabel) {
                JLabel label = (JLabel) comp;
                String key = findKeyForValue(ResourceBundle.getBundle(bundle.getBaseBundleName()), label.getText());
                if (key != null && bundle.containsKey(key)) {
                    label.setText(bundle.getString(key));
                }
            }
            if (comp instanceof JPanel) {
                localizePanel((JPanel) comp, bundle);
            }

        }
    }

    public String findKeyForValue(ResourceBundle bundle, String value) {
        for (String key : bundle.keySet()) {
            if (value.equals(bundle.getString(key))) {
                return key;
            }
        }
        return null;
    }
    
    private boolean isRacunPrepaidWithPopust(Racun racun){
        return racun.isPrepaid() && racun.getStopaPopust().compareTo(BigDecimal.ZERO)!=0;
    }

    private void refreshData() {
        iznosText.setValue(cijena);
        iznosText.setEnabled(false);

        napojnicaText.setValue(BigDecimal.ZERO);
        napojnicaText.setEnabled(dodavanjeNapojniceEnabled);
        napojnicaDodatnoButton.setEnabled(dodavanjeNapojniceEnabled);

        refreshOperaLoyaltyData();

    }

    private void refreshOperaLoyaltyData() {
        if (!racun.containsOperaLoyalty()) {
            return;
        }
        posUIManager.setLookAndFeel(loyaltPopustTextField);
        loyaltPopustTextField.setVisible(true);
        loyaltyPopustLabel.setVisible(true);
        loyaltPopustTextField.setFormatterFactory(TextFormatter.CURRENCY_FACTORY);
        loyaltPopustTextField.setValue(racun.getLoyaltyIznosPopust());

        popustChangable = false;
        tipPopustaPostotakToggle.setEnabled(false);
        tipPopustaIznosToggle.setEnabled(false);
        popustText.setEnabled(false);
    }

    public void refreshPanel() {
        popustChangable = isPopustChangable();
        refreshData();
        layoutComponents();
        setUkupnoTextValue();
    }

    private boolean isPopustChangable() {
        if (racun.containsOperaLoyalty()) {
            return true;
        }
        return racun.getIznosPopust().compareTo(BigDecimal.ZERO) == 0;
    }

    public void updateStavke(final List<Stavka> stavke) {
        this.stavke = stavke;
        refreshPanel();
    }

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

    public void updateFromRoot() {
        drugaNaplata.updateFromRoot();
    }

    private void setMishConnection() {
        this.hasMishConnection = application.testMishConnection();
    }

    protected void setLookAndFeel(final AbstractButton component) {
        application.getPosUIManager().setLookAndFeel(component);
    }

    private void fillNapojnicaValue() {
        if (Objects.isNull(napojnica)) {
            return;
        }
        TipNapojnice tipNapojnice = napojnica.getTip();
        if (tipNapojnice.equals(TipNapojnice.POSTOTAK)) {
            BigDecimal ukupno = TextFormatter.currency2BigDecimal(ukupnoText.getText());
            napojnica = NapojnicaCalculator.calculateIznosSaPostotkom(ukupno, napojnica.getUneseniIznos());
            napojnicaText.setText(TextFormatter.getCurrency(napojnica.getIznosNapojnice()));
        }
    }

    private void fillUkupnoTextValue() {
        final BigDecimal total = racun.getTotal();
        ukupnoText.setValue(total);
        if (dodavanjeNapojniceEnabled && napojnicaText.isEnabled() && TextFormatter.currency2BigDecimal(napojnicaText.getText()).compareTo(BigDecimal.ZERO)>0){
            fillNapojnicaValue();
        }

        if (-1 == total.signum()) {
            ukupnoText.setForeground(Color.RED);
        } else {
            ukupnoText.setForeground(Color.BLACK);
        }

        setDrugaNaplataPanelVisibility();
        writeIznosToCustomerDisplay();
    }

    protected void setUkupnoTextValue() {
        if (isCalculatePopust()) {
            calculatePopust();
            refreshOperaLoyaltyData();
        }

        fillUkupnoTextValue();

        for (DrugaNaplataPanel panel: panelsToBeUpdated.values()) {
            panel.updateRacunTotal();
        }

        setDrugaNaplataPanelVisibility();

    }

    private boolean isCalculatePopust() {
        if (UtilitiesInput.getTextFieldValue(popustText).compareTo(BigDecimal.ZERO) > 0) {
            return true;
        }

        if (racun.containsOperaLoyalty() && !radSaSubvencijom) {
            return true;
        }

        return false;
    }

    private void setDrugaNaplataPanelVisibility() {
        drugaNaplataPanel.setVisible(racun.getTotal().compareTo(BigDecimal.ZERO) != 0);
    }

    private void initialize() {
        final ButtonGroup tip = new ButtonGroup();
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

    private void setNapojnica() {
        if(application.getKasaController().isRadSNapojnicomPrekoStavke()){
            enbledNapojnica(false);
            return;
        }
        setNapojnicaText();
        setNapojnicaDodatnoButton();


    }

    private void enbledNapojnica(boolean enabled){
        napojnicaText.setVisible(enabled);
        napojnicaDodatnoButton.setVisible(enabled);
        napojnicaJLabel.setVisible(enabled);
    }

    private void setTipPopustaIznosToggle() {
        tipPopustaIznosToggle.setBackground(AbstractApplicationUIManager.COLOR_BUTTON);
        tipPopustaIznosToggle.addActionListener(e -> {

            popustTip = PopustTip.IZNOS;

            setUkupnoTextValue();
            updateFromDetails();
        });

        tipPopustaIznosToggle.setEnabled(popustChangable);
        tipPopustaIznosToggle.setSelected(popustTip.equals(PopustTip.IZNOS));
        posUIManager.setLookAndFeel(tipPopustaIznosToggle);
    }

    private void setTipPopustaPostotakToggle() {
        tipPopustaPostotakToggle.setBackground(AbstractApplicationUIManager.COLOR_BUTTON);
        tipPopustaPostotakToggle.addActionListener(e -> {

            popustTip = PopustTip.POSTOTAK;
            setUkupnoTextValue();
            updateFromDetails();
        });

        tipPopustaPostotakToggle.setEnabled(popustChangable);
        tipPopustaPostotakToggle.setSelected(popustTip.equals(PopustTip.POSTOTAK));
        posUIManager.setLookAndFeel(tipPopustaPostotakToggle);
    }

    public void setDetaljiPanel(final VrstaNaplate vrstaNaplate) {
        detaljiPanel.removeAll();
        final LayoutManager layout = detaljiPanel.getLayout();
        if (!(layout instanceof BorderLayout)) {
            detaljiPanel.setLayout(new BorderLayout());
        }
        detaljiPanel.add(getDetaljiPanel(vrstaNaplate));
        setLoyaltyPanelVisible(kasa.isLoyaltySustavEnabled() && (vrstaNaplate.getIrn() == null || vrstaNaplate.getIrn().compareTo(BigDecimal.ZERO) == 0));
        detaljiPanel.updateUI();
    }

    public void setDrugaNaplataPanel(final VrstaNaplate vrstaNaplate, final List<VrstaNaplate> vrsteNaplateList) {
        panelsToBeUpdated.clear();

        drugaNaplataPanel.removeAll();
        boolean isPovezanaEftNaplata = EftPosConfiguration.isEftPosAktivan()? EftPosConfiguration.isVrstaNaplatePovezana(vrstaNaplate): false;
        if (!vrstaNaplate.canBeCombined(isPovezanaEftNaplata)) {
            dozvoljeneVrsteNaplata = vrsteNaplateList;
            needToCheckDrugaNaplata = false;
            return;
        }

        needToCheckDrugaNaplata = true;

        final LayoutManager layout = drugaNaplataPanel.getLayout();
        if (!(layout instanceof BorderLayout)) {
            drugaNaplataPanel.setLayout(new BorderLayout());
        }
        drugaNaplataPanel.add(getDrugaNaplataPanel(vrstaNaplate, vrsteNaplateList));
        drugaNaplataPanel.updateUI();
        drugaNaplata.setDetaljiPanelMap(detaljiPanelMap);
        drugaNaplata.setAkcijaKonobaraService(akcijaKonobaraService);
        panelsToBeUpdated.put(2, drugaNaplata);
    }

    public void setDrugaNaplataPanel(final VrstaNaplate vrstaNaplate, final boolean cantBeCombined) {
        if(cantBeCombined){
            return;
        }
        panelsToBeUpdated.clear();
        
        drugaNaplataPanel.removeAll();
        if (!vrstaNaplate.canBeCombined()) {
            needToCheckDrugaNaplata = false;
            return;
        }

        needToCheckDrugaNaplata = true;

        final LayoutManager layout = drugaNaplataPanel.getLayout();
        if (!(layout instanceof BorderLayout)) {
            drugaNaplataPanel.setLayout(new BorderLayout());
        }
        drugaNaplataPanel.add(getDrugaNaplataPanel(vrstaNaplate, dozvoljeneVrsteNaplata));
        drugaNaplataPanel.updateUI();
        drugaNaplata.setDetaljiPanelMap(detaljiPanelMap);
        drugaNaplata.setAkcijaKonobaraService(akcijaKonobaraService);
        panelsToBeUpdated.put(2, drugaNaplata);
    }

    protected DrugaNaplataPanel getDrugaNaplataPanel() {
        return drugaNaplata;
    }

    private synchronized DetaljiNaplatePanel getDetaljiNaplatePanel(final VrstaNaplate vrstaNaplate) {
        if (null == detaljiPanelMap.get(vrstaNaplate)) {
            final DetaljiNaplatePanel panel = DetaljiNaplatePanel.getDetaljiNaplatePanel(application, kasa, this,
                    vrstaNaplate, naplataRacuna, vrstaNaplate.getPluginTip(), racun, hasMishConnection,
                    akcijaKonobaraService, false);
            detaljiPanelMap.put(vrstaNaplate, panel);
        }
        return detaljiPanelMap.get(vrstaNaplate);
    }

    public DetaljiNaplatePanel getDetaljiPanel(final VrstaNaplate vrstaNaplate) {
        if (null == detaljiPanelMap.get(vrstaNaplate)) {
            detaljiPanelMap.put(vrstaNaplate,
                    DetaljiNaplatePanel
                            .getDetaljiNaplatePanel(application, kasa, this, vrstaNaplate, naplataRacuna,
                                    vrstaNaplate.getPluginTip(), racun, hasMishConnection, akcijaKonobaraService, false));
        }
        this.detaljiNaplatePanel = detaljiPanelMap.get(vrstaNaplate);
        return detaljiNaplatePanel;
    }

    public DrugaNaplataPanel getDrugaNaplataPanel(final VrstaNaplate vrstaNaplate, final List<VrstaNaplate> vrsteNaplateList) {
        this.drugaNaplata = DetaljiNaplatePanel.getDrugaNaplataPanel(application, kasa, this, vrstaNaplate,
                naplataRacuna, vrstaNaplate.getPluginTip(), racun, hasMishConnection, akcijaKonobaraService,
                vrsteNaplateList);
        drugaNaplata.resetPanelFromDetails();
        return drugaNaplata;
    }

    public void updateDetails(final BigDecimal iznosNaplate) {
        detaljiNaplatePanel.updatePanelFromDetail(iznosNaplate);
    }

    public void updateDetails(final VrstaNaplate drugaVrstaNaplate) {
       if(dodavanjeNapojniceEnabled && napojnicaText.isEnabled()){
           updateNapojnica(drugaVrstaNaplate);
       }
       detaljiNaplatePanel.updatePanelFromDetail(drugaVrstaNaplate);
    }
    
    public void updateNapojnica(VrstaNaplate vrstaNaplate){
        final boolean isNapojnicaEnabled = application.getKasaController().isNapojnicaEnabledForVrstaNaplate(vrstaNaplate.getSifra());
        if(!isNapojnicaEnabled){
            napojnicaText.setValue(BigDecimal.ZERO);
        }
        
        napojnicaText.setEnabled(isNapojnicaEnabled);
        napojnicaDodatnoButton.setEnabled(isNapojnicaEnabled);
    }

    public void updateFromDetails() {
        detaljiNaplatePanel.updatePanelFromDetail();
    }

    public void resetDetails() {
        detaljiNaplatePanel.resetPanelFromDetails();
    }

    public void setLoyaltyPanelVisible(final boolean visible) {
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

    protected void kreirajUnosPanel(final String title, final boolean isNegativanIznosDozvoljen,
            final JFormattedTextField textField) {

        if (!textField.isEnabled()) {
            return;
        }

        final UnosPopustaPanel panelPopust = new UnosPopustaPanel(isNegativanIznosDozvoljen);
        final JDialog dialog = panelPopust.getDialog(title, true);
        panelPopust.addCommitCancelListener(new KeyboardListener() {
            @Override
            public void onCommit(final CommitEvent e) {
                try {
                    textField.setFormatterFactory(TextFormatter.CURRENCY_FACTORY);
                    textField.setValue(panelPopust.getPopust());
                    dialog.dispose();
                    ordermanMSR.clearLisener();
                } catch (Exception e2) {
                    TouchscreenOptionDialog.showErrorDialog(e2);
                } finally {
                    dialog.dispose();
                }
            }

            @Override
            public void onCancel(final CancelEvent e) {
                dialog.dispose();
            }
        });
        UtilitiesSwing.safeSetSize(dialog, 500, 500);
        UtilitiesSwing.centerOnScreen(dialog);
        dialog.setVisible(true);
    }

    public void setNapojnicaText() {
        posUIManager.setLookAndFeel(napojnicaText);
        napojnicaText.setEnabled(dodavanjeNapojniceEnabled);
        napojnicaText.setFormatterFactory(TextFormatter.CURRENCY_FACTORY);
        napojnicaText.setValue(BigDecimal.ZERO);
        napojnicaText.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(final MouseEvent e) {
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
            public void mouseReleased(final MouseEvent e) {
                kreirajUnosPanel(BUNDLE.getString("label.unosPopusta"), true, popustText);
            }
        });
        popustText.addPropertyChangeListener("value", (evt) -> {
            setUkupnoTextValue();
            updateFromDetails();
        });


        popustText.addFocusListener(iznosChangeListener);

        popustText.addFocusListener(Utilities.SELECT_ON_FOCUS_LISTENER);
        popustText.setEnabled(popustChangable && (popustTip.equals(PopustTip.IZNOS) || popustTip.equals(PopustTip.POSTOTAK)));
    }

    private void calculatePopust() {
        racun.setPopustTip(popustTip);
        racun.setStopaPopust(getStopaPopust());
        racun.setIznosPopust(getIznosPopust());
        if (racun.isPrepaid()) {
            racunIznosCalculator.calculate(racun, stavke);
            stavkaPrepaidIznosCalculator.calculate(racun, stavke, false);
        }
        racunIznosCalculator.calculate(racun, stavke);
    }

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
        napojnicaDodatnoButton.setEnabled(dodavanjeNapojniceEnabled);
        napojnicaDodatnoButton.addActionListener(e -> {
            openNapojnicaPanel();
        });
    }

    private void openNapojnicaPanel() {
        if(racun.containsOperaLoyalty()){
            TouchscreenOptionDialog.showMessageDialog(application.getPosMainWindow(), BUNDLE, "message.racunSadrziLoyalty");
            return;
        }
        final NapojnicaPanel napojnicaPanel = NapojnicaPanel.getNapojnicaPanel(posUIManager,
                TextFormatter.currency2BigDecimal(ukupnoText.getText()), "", application.getKasaController().getDefaultPostotakZaNapojnicu(), application.getKasaController().getPostotciZaNapojnicu());
        final JDialog dialog = new JDialog(application.getPosMainWindow(), BUNDLE.getString("label.unosNapojnice"), true);
        napojnicaPanel.addCommitCancelListener(new KeyboardListener() {
            @Override
            public void onCommit(final CommitEvent e) {
                dialog.dispose();
                napojnica = napojnicaPanel.getNapojnicaObjekt();
                
                BigDecimal iznosNapojnice = napojnica.getIznosNapojnice();
                if(iznosNapojnice.compareTo(BigDecimal.ZERO)<0){
                    iznosNapojnice = BigDecimal.ZERO;
                }
                napojnicaText.setText(TextFormatter.getCurrency(iznosNapojnice));
            }
            @Override
            public void onCancel(final CancelEvent e) {
                dialog.dispose();
            }
        });
        dialog.add(napojnicaPanel.getMainPanel());
        UtilitiesSwing.safeSetSize(dialog, 850, 450);
        UtilitiesSwing.centerOnScreen(dialog);
        dialog.setVisible(true);

    }

    private void setLoyaltyData() {
        setReadCardButton();
        setLoyaltyPanelVisible(false);
        boolean rucniUnosEnabled = false;
        if (null != racun.getKonobarId()) {
            rucniUnosEnabled = akcijaKonobaraService.findCanDo(racun.getKonobarId(), "RUCNI_UNOS_LOYALTY_CLANA");
        }
        setLoyaltyClanTextField(rucniUnosEnabled);
        setFindLoyalityButton(rucniUnosEnabled);

        loyaltPopustTextField.setVisible(false);
        loyaltyPopustLabel.setVisible(false);
        loyaltyPopustLabel.setText(nazivDodatnogPopusta);
    }

    private void setFindLoyalityButton(final boolean rucniUnosEnabled) {
        setLookAndFeel(findLoyaltyButton);
        findLoyaltyButton.setEnabled(rucniUnosEnabled);
        findLoyaltyButton.addActionListener(e -> findLoyaltyClan(loyaltyClanTextField.getText()));
    }

    private void setLoyaltyClanTextField(final boolean rucniUnosEnabled) {
        posUIManager.setLookAndFeel(loyaltyClanTextField);
        loyaltyClanTextField.setEnabled(rucniUnosEnabled);
        UtilitiesInput.showKeyboardOnClick(loyaltyClanTextField);
    }

    private void setReadCardButton() {
        readLoyaltyCardButton.setIcon(ImageCache.getInstance().getIcon("images/credit_card50x35.gif"));
        setLookAndFeel(readLoyaltyCardButton);
        readLoyaltyCardButton.addActionListener(e -> {

            final ParserProvider parserProvider = (ParserProvider) application.getBean("parserProvider");
            final CitanjeKarticePanel panel = new CitanjeKarticePanel(parserProvider, ordermanMSR, nfcReader);
            final JDialog dialog = panel.getDialog(BUNDLE.getString("label.kartica.citanje"), true);
            panel.addCommitCancelListener(new CommitCancelListener() {
                @Override
                public void onCommit(final CommitEvent e) {
                    try {
                        panel.setText(BUNDLE.getString("label.trazim"));
                        dialog.dispose();
                        findLoyaltyClan(panel.getParser().getParsed());
                        ordermanMSR.clearLisener();
                    } catch (Exception e2) {
                        TouchscreenOptionDialog.showErrorDialog(e2);
                        panel.setOrdermanMSRTempLisener();
                    } finally {
                        dialog.dispose();
                    }
                }

                @Override
                public void onCancel(final CancelEvent e) {
                    dialog.dispose();
                    ordermanMSR.clearLisener();
                }
            });
            UtilitiesSwing.safeSetSize(dialog, 270, 150);
            UtilitiesSwing.centerOnScreen(dialog);
            dialog.setVisible(true);
        });

    }

    private void findLoyaltyClan(final String id) {
        LoyaltyClan loyaltyClan = fetchLoyaltyClanDetails(id);
        if (null != loyaltyClan) {
            fillLoyaltyDetails(loyaltyClan);
        } else {
            loyaltyClanTextField.setText("");
            TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "message.nijePronadjenLoyaltyClan");
        }

    }

    private LoyaltyClan fetchLoyaltyClanDetails(String loyaltyClanId) {
        if (null == loyaltyClanId || loyaltyClanId.isEmpty()) {
            return null;
        }
        return loyaltyDataService.findClanByLoyaltyCardId(loyaltyClanId);
    }

    private void fillLoyaltyDetails(LoyaltyClan loyaltyClan) {

        String imePrezime = loyaltyClan.getIme() + " " + loyaltyClan.getPrezime();
        loyaltyClanTextField.setText(loyaltyClan.getLoyaltyCardId() + "-" + imePrezime);

        racun.setLoyaltyBroj(loyaltyClan.getLoyaltyCardId());
        racun.setLoyaltyImePrezime(imePrezime);
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        add(mainPanel);
    }

    @Override
    public NaplataRacuna getNaplataRacuna() {
        collectCommon();
        return naplataRacuna;
    }

    public Racun getRacun() {
        collectCommon();
        return racun;
    }
    
    private NaplataDataHolder createHolderNapojnice(NaplataDataHolder naplataDataHolder){
        NaplataRacuna nr = naplataDataHolder.getNaplataRacuna();
        NaplataRacuna naplataNapojnice = new NaplataRacuna(nr);
        naplataNapojnice.setRedniBroj(naplataDataHolders.size() + 1);
        naplataNapojnice.setIznosUkljucenUTotal(false);
        naplataNapojnice.setTotal(TextFormatter.currency2BigDecimal(napojnicaText.getText()));
        if(nr.isFromVanjskiSustav()){
            naplataNapojnice.setVanjskiSustavDataObj(nr.getVanjskiSustavDataObj(), nr.getSifraCjenikaZapromjenu());
        }
        NaplataDataHolder naplataDataHolderNapojnice = new NaplataDataHolder(naplataNapojnice, naplataDataHolder.getVrstaNaplate());        
        return naplataDataHolderNapojnice;
    }
    
    private NaplataDataHolder getNaplataHolderForNapojnica(NaplataDataHolder prvaNaplataHolder, NaplataDataHolder drugaNaplataHolder){
        
        if(Objects.nonNull(drugaNaplataHolder) && application.getKasaController().isNapojnicaEnabledForVrstaNaplate(drugaNaplataHolder.getVrstaNaplate().getSifra())) {
            NaplataDataHolder holderNapojnice = createHolderNapojnice(drugaNaplataHolder);
            return holderNapojnice;
        } else {
            NaplataDataHolder holderNapojnice = createHolderNapojnice(prvaNaplataHolder);
            return holderNapojnice;
        }
    }

    public List<NaplataDataHolder> getNaplataRacunaHoldersWithAllDetails(final VrstaNaplate vrstaNaplate) throws UserException {
        naplataDataHolders.clear();
        collectDetails();
        naplataRacuna.setRedniBroj(1);
        final NaplataDataHolder naplata1 = new NaplataDataHolder(naplataRacuna, vrstaNaplate);
        naplataDataHolders.add(naplata1);
        NaplataDataHolder naplata2 = getNaplataRacunaHoldersForDrugaNaplata(naplata1);
        
        
        if (!canAddNapojnicaNaplataHolder(vrstaNaplate)) {
            racun.setNapojnicaIznos(null);
            return naplataDataHolders;
        }
        
        final NaplataDataHolder naplataDataHolderNapojnice = getNaplataHolderForNapojnica(naplata1,naplata2);
        naplataDataHolders.add(naplataDataHolderNapojnice);
        
        


        return naplataDataHolders;
    }
    
    private boolean canAddNapojnicaNaplataHolder(final VrstaNaplate vrstaNaplate){
        
        if(isNapojnicaFromPSO() && isNarudzbaNaplacena){
            return true;
        }
        
        if(!isDodavanjeNapojniceForVNEnabled(vrstaNaplate)){
            return false;
        }
       
        if (!napojnicaText.isEnabled() ) {
            return false;
        }
       
        if (TextFormatter.currency2BigDecimal(napojnicaText.getText()).signum() == 0) {
            return false;
        }
        return true;
    }
    
    private boolean isNapojnicaFromPSO() {
        if(Objects.isNull(napojnicaPSO)){
            return false;
        }
       
        return napojnicaPSO.compareTo(BigDecimal.ZERO)>0;
      
    }
    
    private boolean isDodavanjeNapojniceForVNEnabled(final VrstaNaplate vrstaNaplate){
        return application.getKasaController().isDozvoljenoFiskalnoDodavanjeNapojniceZaVrstuNaplateICjenik(vrstaNaplate, racun.getCjenikId());
    }
        

    private NaplataDataHolder getNaplataRacunaHoldersForDrugaNaplata(final NaplataDataHolder prvaNaplataHolder) throws UserException {
        for (DrugaNaplataPanel panel: panelsToBeUpdated.values()) {
            if (panel.getDrugaNaplataUsed()) {
                NaplataDataHolder drugaNaplataHolder = getDrugaNaplata(prvaNaplataHolder);
                naplataDataHolders.add(drugaNaplataHolder);
                return drugaNaplataHolder;
            }

            panel.updatePrvaNaplata(naplataRacuna);
        }
        return null;
    }

    protected void collectDetails() throws UserException {
        collectCommon();
        detaljiNaplatePanel.collectDetaljiNaplate();

        DetaljNaplate stopaPopustaGostaDetalj = naplataRacuna.getDetaljById(DetaljiNaplateEnum.STOPA_POPUSTA_GOSTA.getName());
        DetaljNaplate pripadaCjeniku = naplataRacuna.getDetaljById(DetaljiNaplateEnum.STOPA_POPUSTA_PRIPADA_CJENIKU.getName());

        if (isPopustEmpty()) {
            if (stopaPopustaGostaDetalj == null || stopaPopustaGostaDetalj.getVrijednost().equals("0")) {
                return;
            }
            if (pripadaCjeniku.getVrijednost().equals("true")) {
                calculatePopustNaGosta(popustChangable);
            }
        }
    }

    private NaplataDataHolder getDrugaNaplata(final NaplataDataHolder prvaNaplataDataHolder) throws UserException {
        final NaplataDataHolder drugaNaplataHolder = drugaNaplata.collectDetailsForDrugaNaplata(prvaNaplataDataHolder.getNaplataRacuna(),
                racun);
        final NaplataRacuna drugaNaplata = drugaNaplataHolder.getNaplataRacuna();
        drugaNaplata.syncronizeNaplata(prvaNaplataDataHolder.getNaplataRacuna());
        return drugaNaplataHolder;
    }

    private void calculatePopustNaGosta(final boolean oldPopustChangable) {
        popustTip = PopustTip.POSTOTAK;
        popustChangable = true;
        popustText.setValue(
                new BigDecimal(naplataRacuna.getDetaljById(DetaljiNaplateEnum.STOPA_POPUSTA_GOSTA.getName()).getVrijednost()));
        calculatePopust();
        collectCommon();
        popustChangable = oldPopustChangable;
    }

    private void collectCommon() {
        naplataRacuna.setTotal(racun.getTotal());
        naplataRacuna.setIznosPopust(racun.getIznosPopust());
        naplataRacuna.setStopaPopust(racun.getStopaPopust());
        naplataRacuna.setPopustTip(racun.getPopustTip());
        naplataRacuna.setBrojGostiju(racun.getBrojGostiju());
    }

    private BigDecimal getIznosPopust() {
        final BigDecimal popust = getIznosPopustDisplayedValue();
        return popust;
    }

    private BigDecimal getStopaPopust() {
        final BigDecimal popust = getStopaPopustDisplayedValue();
        return popust;
    }

    private boolean isPopustEmpty() {
        if (getStopaPopust().compareTo(BigDecimal.ZERO) != 0 && getIznosPopust().compareTo(BigDecimal.ZERO) != 0) {
            return false;
        }
        return true;
    }

    private BigDecimal getIznosPopustDisplayedValue() {
        return popustChangable ? UtilitiesInput.getTextFieldValue(popustText) : racun.getIznosPopust();
    }

    private BigDecimal getStopaPopustDisplayedValue() {
        return popustChangable ? UtilitiesInput.getTextFieldValue(popustText) : racun.getStopaPopust();
    }

    public boolean canFinish() {
        return detaljiNaplatePanel.canFinish() && canDrugaNaplataFinish();
    }

    private boolean canDrugaNaplataFinish() {
        if (drugaNaplata != null && needToCheckDrugaNaplata) {
            return drugaNaplata.canFinish();
        }
        return true;
    }

    public void tryToFix() {
        detaljiNaplatePanel.tryToFix();
    }

    private void writeIznosToCustomerDisplay() {
        if (!CustomerDisplayConfigurationProcessorImpl.PREFERENCES
                .getBoolean("customerDisplayEnabled", false)) {
            return;
        }
        CustomerDisplayService customerDisplay = CustomerDisplayServiceImpl
                .getInstance();
        customerDisplay.writeIznos(new BigDecimal(ukupnoText.getValue().toString()));
    }

    public void naplati() {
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

    public void enableNapojnicaFields(boolean isNapojnicaDozvoljena){
        napojnicaText.setEnabled(isNapojnicaDozvoljena);
        napojnicaDodatnoButton.setEnabled(isNapojnicaDozvoljena);

    }

    public void refreshRacun(final Racun racun) {
        this.racun = racun;
    }

    class EftPosActive {
        private boolean active1 = true;
        private boolean active2 = false;

        public EftPosActive() {
        }

        public void setAtivePrvaNaplata(boolean isDrugaNaplata, boolean isActive) {
            if(isDrugaNaplata) {
                setActive2(isActive);
            } else {
                setActive1(isActive);
            }
        }

        public void setActive1(boolean active1) {
            this.active1 = active1;
            if(active1) {
                active2 = false;
            }
        }

        public void setActive2(boolean active2) {
            this.active2 = active2;
            if(active2) {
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

    public boolean isUnesenaNapojnica() {
        if(UtilitiesText.isNullOrEmpty(napojnicaText.getText())) {
            return false;
        }
        return TextFormatter.currency2BigDecimal(napojnicaText.getText()).compareTo(BigDecimal.ZERO) > 0;
    }
    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(5, 1, new Insets(5, 5, 0, 0), -1, -1, false, false));
        final Container container1 = new JPanel();
        container1.setLayout(new GridLayoutManager(6, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(container1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label1 = new JLabel();
        this.$$$loadLabelText$$$(label1, ResourceBundle.getBundle("bundles/NaplataPanel").getString("label.iznos"));
        container1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JFormattedTextField formattedTextField1 = new JFormattedTextField();
        iznosText = formattedTextField1;
        container1.add(formattedTextField1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(250, -1), new Dimension(250, -1), new Dimension(250, -1)));
        final JLabel label2 = new JLabel();
        this.$$$loadLabelText$$$(label2, ResourceBundle.getBundle("bundles/NaplataPanel").getString("label.popust"));
        container1.add(label2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JFormattedTextField formattedTextField2 = new JFormattedTextField();
        popustText = formattedTextField2;
        container1.add(formattedTextField2, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(250, -1), new Dimension(250, -1), new Dimension(250, -1)));
        final JToggleButton toggleButton1 = new JToggleButton();
        tipPopustaPostotakToggle = toggleButton1;
        toggleButton1.setSelected(true);
        toggleButton1.setText("%");
        container1.add(toggleButton1, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label3 = new JLabel();
        this.$$$loadLabelText$$$(label3, ResourceBundle.getBundle("bundles/NaplataPanel").getString("label.ukupnoUppercase"));
        container1.add(label3, new GridConstraints(0, 1, 1, 4, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JFormattedTextField formattedTextField3 = new JFormattedTextField();
        ukupnoText = formattedTextField3;
        container1.add(formattedTextField3, new GridConstraints(1, 1, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(250, -1), new Dimension(250, -1), new Dimension(250, -1)));
        final JToggleButton toggleButton2 = new JToggleButton();
        tipPopustaIznosToggle = toggleButton2;
        toggleButton2.setSelected(false);
        this.$$$loadButtonText$$$(toggleButton2, ResourceBundle.getBundle("bundles/NaplataPanel").getString("label.popustIznos"));
        container1.add(toggleButton2, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        container1.add(spacer1, new GridConstraints(1, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JLabel label4 = new JLabel();
        napojnicaJLabel = label4;
        this.$$$loadLabelText$$$(label4, ResourceBundle.getBundle("bundles/NaplataPanel").getString("label.napojnica"));
        container1.add(label4, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JFormattedTextField formattedTextField4 = new JFormattedTextField();
        napojnicaText = formattedTextField4;
        formattedTextField4.setEnabled(true);
        container1.add(formattedTextField4, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(250, -1), new Dimension(250, -1), new Dimension(250, -1)));
        final JButton button1 = new JButton();
        napojnicaDodatnoButton = button1;
        button1.setText("...");
        container1.add(button1, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label5 = new JLabel();
        loyaltyPopustLabel = label5;
        label5.setText("Loyalty popust");
        label5.setVisible(true);
        container1.add(label5, new GridConstraints(2, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JFormattedTextField formattedTextField5 = new JFormattedTextField();
        loyaltPopustTextField = formattedTextField5;
        formattedTextField5.setEditable(true);
        formattedTextField5.setEnabled(false);
        formattedTextField5.setFocusable(false);
        formattedTextField5.setVerifyInputWhenFocusTarget(true);
        formattedTextField5.setVisible(true);
        container1.add(formattedTextField5, new GridConstraints(3, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(100, -1), new Dimension(150, -1), new Dimension(250, -1)));
        final Spacer spacer2 = new Spacer();
        container1.add(spacer2, new GridConstraints(3, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JPanel panel1 = new JPanel();
        detaljiPanel = panel1;
        mainPanel.add(panel1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final Spacer spacer3 = new Spacer();
        mainPanel.add(spacer3, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JPanel panel2 = new JPanel();
        loyaltyPanel = panel2;
        panel2.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(panel2, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        panel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Loyalty", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JButton button2 = new JButton();
        readLoyaltyCardButton = button2;
        button2.setText("Button");
        panel2.add(button2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JTextField textField1 = new JTextField();
        loyaltyClanTextField = textField1;
        panel2.add(textField1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(260, -1), null));
        final JButton button3 = new JButton();
        findLoyaltyButton = button3;
        button3.setText("...");
        panel2.add(button3, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer4 = new Spacer();
        panel2.add(spacer4, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, new Dimension(150, -1), null));
        final JPanel panel3 = new JPanel();
        drugaNaplataPanel = panel3;
        panel3.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(panel3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final Spacer spacer5 = new Spacer();
        panel3.add(spacer5, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    /**
     * @noinspection ALL
     */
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

    /**
     * @noinspection ALL
     */
    private void $$$loadButtonText$$$(AbstractButton component, String text) {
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
