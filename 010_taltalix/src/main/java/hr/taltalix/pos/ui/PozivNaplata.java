package hr.taltalix.pos.ui;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import hr.taltalix.common.ErrorManager;
import hr.taltalix.common.ui.ButtonAction;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.ui.ErrorManagerAwareDialog;
import hr.taltalix.common.ui.JButtonCancel;
import hr.taltalix.common.ui.JButtonOk;
import hr.taltalix.common.ui.tree.AbstractTreeNode;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.plaf.AbstractApplicationUIManager;
import hr.taltalix.plaf.PosUIManager;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.plaf.touchscreen.UtilitiesInput;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.calc.RacunIznosCalculator;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Plugins;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.UserValidationException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.VrstaNaplateSlikaService;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.guestordering.PosGuestOrderingService;
import hr.taltalix.pos.model.CijenaContainer;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.NaplataPluginAction;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.ui.konfiguracija.KonfiguracijaPrintera;
import hr.taltalix.pos.ui.naplata.NaplataPanel;
import hr.taltalix.pos.ui.naplata.NaplataPluginPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.springframework.context.ApplicationContext;

public class PozivNaplata extends ErrorManagerAwareDialog implements CijenaContainer {

    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("NaplataPanel");
    private static final Preferences preferences = Preferences.userNodeForPackage(PozivNaplata.class);
    private static final Preferences printerPrefs = UtilitiesConfiguration.getClassPreferences(KonfiguracijaPrintera.class);

    private final RacunIznosCalculator racunIznosCalculator;
    private final List<Stavka> stavke;
    private JSplitPane mainPanel;
    private javax.swing.JTree naplateTree;
    private PosUIManager posUIManager;
    private NaplataPanel naplataPanel;
    private NaplataRacuna naplataRacuna;
    private List<NaplataDataHolder> naplateracuna = new ArrayList<>();
    private final javax.swing.event.EventListenerList listenerList = new javax.swing.event.EventListenerList();
    private Kasa kasa;
    private VrstaNaplate vrstaNaplate;
    private KagApplication application;
    private JPanel argumentsPanel;
    private BigDecimal popust;
    private javax.swing.JComboBox<RacunPrinter> destinacijaComboBox;
    private javax.swing.JPanel naplataPluginActionPanel;
    private KasaController kasaController;
    private Cjenik cjenik;
    private boolean popustChangable;
    private javax.swing.JTabbedPane tabbedPane;
    private Font tabFont;
    private JPanel buttonsPannel;
    private JButton cancelButton;
    private JButton okButton;
    private List<NaplataPluginPanel> pluginPanels;
    private Racun racun;
    private RacuniController racuniController;
    private ParametriKaseService parametriKaseService;
    private Boolean drugaNaplataAvailable = false;
    final java.awt.event.ActionListener commitLisener = (final java.awt.event.ActionEvent e) ->
    {
        commit();
    };
    private boolean enablePluginNaplate;
    private boolean enableDodavanjeNapojnice = true;
    private StavkaService stavkaService;

    protected PozivNaplata(Dialog parent, KagApplication app, RacunIznosCalculator racunIznosCalculator, Racun racun,
            List<Stavka> stavke, Cjenik cjenik, boolean popustChangable, final BigDecimal cijena, final boolean drugaNaplataAvailable,
            boolean enablePluginNaplate, boolean enableDodavanjeNapojnice) {
        this(parent, app, racunIznosCalculator, racun, stavke, cjenik, popustChangable, cijena, BigDecimal.ZERO, new LinkedList<>(), drugaNaplataAvailable, enablePluginNaplate, enableDodavanjeNapojnice);
    }

    protected PozivNaplata(Dialog parent, KagApplication app, RacunIznosCalculator racunIznosCalculator, Racun racun,
            List<Stavka> stavke, Cjenik cjenik, boolean popustChangable, final BigDecimal cijena, final List<NaplataPluginPanel> pluginPanels, final boolean drugaNaplataAvailable,
            boolean enablePluginNaplate, boolean enableDodavanjeNapojnice) {
        this(parent, app, racunIznosCalculator, racun, stavke, cjenik, popustChangable, cijena, BigDecimal.ZERO, pluginPanels, drugaNaplataAvailable, enablePluginNaplate, enableDodavanjeNapojnice);
    }

    protected PozivNaplata(Dialog parent, KagApplication app, RacunIznosCalculator racunIznosCalculator, Racun racun,
            List<Stavka> stavke, Cjenik cjenik, boolean popustChangable, final BigDecimal cijena, final BigDecimal popust, final boolean drugaNaplataAvailable,
            boolean enablePluginNaplate, boolean enableDodavanjeNapojnice) {
        this(parent, app, racunIznosCalculator, racun, stavke, cjenik, popustChangable, cijena, popust, new LinkedList<>(), drugaNaplataAvailable, enablePluginNaplate, enableDodavanjeNapojnice);
    }

    protected PozivNaplata(Dialog parent, KagApplication app, RacunIznosCalculator racunIznosCalculator, Racun racun,
            List<Stavka> stavke, Cjenik cjenik, boolean popustChangable, final BigDecimal cijena, final BigDecimal popust, final List<NaplataPluginPanel> pluginPanels, final boolean drugaNaplataAvailable,
            boolean enablePluginNaplate, boolean enableDodavanjeNapojnice) {
        super(parent);
        $$$setupUI$$$();
        this.racunIznosCalculator = racunIznosCalculator;
        this.stavke = stavke;
        construct(cjenik, app, racun, popustChangable, cijena, popust, pluginPanels, drugaNaplataAvailable, enablePluginNaplate, enableDodavanjeNapojnice);
    }

    protected PozivNaplata(Frame parent, KagApplication app, RacunIznosCalculator racunIznosCalculator, Racun racun,
            List<Stavka> stavke, Cjenik cjenik, boolean popustChangable, final BigDecimal cijena, final boolean drugaNaplataAvailable,
            boolean enablePluginNaplate, boolean enableDodavanjeNapojnice) {
        this(parent, app, racunIznosCalculator, racun, stavke, cjenik, popustChangable, cijena, BigDecimal.ZERO, new LinkedList<>(), drugaNaplataAvailable, enablePluginNaplate, enableDodavanjeNapojnice);
    }

    protected PozivNaplata(Frame parent, KagApplication app, RacunIznosCalculator racunIznosCalculator, Racun racun,
            List<Stavka> stavke, Cjenik cjenik, boolean popustChangable, final BigDecimal cijena, final List<NaplataPluginPanel> pluginPanels, final boolean drugaNaplataAvailable,
            boolean enablePluginNaplate, boolean enableDodavanjeNapojnice) {
        this(parent, app, racunIznosCalculator, racun, stavke, cjenik, popustChangable, cijena, BigDecimal.ZERO, pluginPanels, drugaNaplataAvailable, enablePluginNaplate, enableDodavanjeNapojnice);
    }

    protected PozivNaplata(Frame parent, KagApplication app, RacunIznosCalculator racunIznosCalculator, Racun racun,
            List<Stavka> stavke, Cjenik cjenik, boolean popustChangable, final BigDecimal cijena, final BigDecimal popust, final boolean drugaNaplataAvailable,
            boolean enablePluginNaplate, boolean enableDodavanjeNapojnice) {
        this(parent, app, racunIznosCalculator, racun, stavke, cjenik, popustChangable, cijena, popust, new LinkedList<>(), drugaNaplataAvailable, enablePluginNaplate, enableDodavanjeNapojnice);
    }

    protected PozivNaplata(Frame parent, KagApplication app, RacunIznosCalculator racunIznosCalculator, Racun racun,
            List<Stavka> stavke, Cjenik cjenik, boolean popustChangable, final BigDecimal cijena, final BigDecimal popust, final List<NaplataPluginPanel> pluginPanels, final boolean drugaNaplataAvailable,
            boolean enablePluginNaplate, boolean enableDodavanjeNapojnice) {
        super(parent);
        $$$setupUI$$$();
        this.racunIznosCalculator = racunIznosCalculator;
        this.stavke = stavke;
        construct(cjenik, app, racun, popustChangable, cijena, popust, pluginPanels, drugaNaplataAvailable, enablePluginNaplate, enableDodavanjeNapojnice);
    }

    private void construct(Cjenik cjenik, KagApplication app, Racun racun, boolean popustChangable, BigDecimal cijena, final BigDecimal popust,
            final List<NaplataPluginPanel> pluginPanels, final boolean drugaNaplataAvailable, boolean enablePluginNaplate, boolean enableDodavanjeNapojnice) {
        this.setTitle(BUNDLE.getString("label.naplata"));
        this.setModal(true);
        this.cjenik=cjenik;
        posUIManager = app.getPosUIManager();
        this.racun = racun;
        this.kasa = app.getKasa();
        this.application = app;
        this.parametriKaseService = (ParametriKaseService) application.getBean("parametriKaseService");
        this.stavkaService = (StavkaService) application.getBean("stavkaService");
        this.kasaController = application.getKasaController();
        this.popustChangable = popustChangable;
        this.cijena = cijena;
        this.popust = popust;
        this.pluginPanels = pluginPanels;
        this.drugaNaplataAvailable = drugaNaplataAvailable;
        this.enablePluginNaplate = enablePluginNaplate;
        this.enableDodavanjeNapojnice = enableDodavanjeNapojnice;

        loadPreferences();
        initialize();
        layoutComponents();
    }

    private void layoutComponents() {
        Container pane = getContentPane();
        pane.add(getPanelContainer());
        pane.add(getButtonsPanel(), BorderLayout.SOUTH);
    }

    private JPanel getButtonsPanel() {
        if (null != buttonsPannel) {
            return buttonsPannel;
        }
        buttonsPannel = new javax.swing.JPanel(new java.awt.FlowLayout(FlowLayout.RIGHT));
        buttonsPannel.add(getOkButton());
        buttonsPannel.add(getCancelButton());
        return buttonsPannel;
    }

    private void loadPreferences() {
        String tabFontName = preferences.get("tab.font", "Helvetica");
        int tabFontSize = preferences.getInt("tab.font.size", 24);
        int tabFontStyle = preferences.getInt("tab.font.style", Font.ITALIC);
        tabFont = new Font(tabFontName, tabFontStyle, tabFontSize);
    }

    private void initialize() {
        setDestinacijaComboBox();
        setNaplateTree();
        setArgumentiPanel();
        setMainPanel();
        layoutNaplataPluginActionPanel();
    }

    private JComponent getPanelContainer() {
        if (pluginPanels.isEmpty()) {
            return mainPanel;
        }
        return getTabbedPane();
    }

    private void setMainPanel() {
        AbstractTreeNode root = (AbstractTreeNode) naplateTree.getModel().getRoot();
        int maxi = mainPanel.getDividerLocation();
        for (int i = 0; i < root.getChildCount(); i++) {
            final Rectangle rowBounds = naplateTree.getRowBounds(i);
            final int w = (int) (rowBounds.getWidth() + rowBounds.getX()) + 10;
            if (maxi < w) {
                maxi = w;
            }
        }
        mainPanel.setDividerLocation(maxi);
    }

    private void layoutNaplataPluginActionPanel() {
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = -1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = java.awt.GridBagConstraints.BOTH;
        gbc.anchor = java.awt.GridBagConstraints.CENTER;
        for (String naplataPluginActionId : application.getApplicationContext().getBeanNamesForType(NaplataPluginAction.class)) {
            final JButton naplataPluginButton = getNaplataPluginButton(naplataPluginActionId);
            if (null != naplataPluginButton) {
                if (racun.isPrepaid() || !enablePluginNaplate) {
                    naplataPluginButton.setEnabled(false);
                }
                gbc.gridy++;
                naplataPluginActionPanel.add(naplataPluginButton, gbc);
            }
        }
    }

    private JButton getNaplataPluginButton(String naplataPluginActionId) {
        final NaplataPluginAction action = (NaplataPluginAction) application.getBean(naplataPluginActionId);
        action.setKasa(kasa);
        action.setKasaController(kasaController);
        if (!action.isLicenceValid()) {
            return null;
        }
        final JButton naplataPluginButton = new JButton(action);
        posUIManager.setLookAndFeel(naplataPluginButton);
        action.setNaplataRacunaContainer(this.naplataPanel);
        action.setRacuniController(this.racuniController);
        action.setCijenaContainer(this);
        action.addActionListener((e) ->
        {
            naplataRacuna = action.getNaplataRacuna();
            vrstaNaplate = action.getVrstaNaplate();
            naplateracuna.add(new NaplataDataHolder(naplataRacuna, vrstaNaplate));
            setVisible(false);
            dispose();
            fireNaplataRacunaComitted();
        });
        return naplataPluginButton;
    }

    private void setArgumentiPanel() {
        argumentsPanel.setLayout(new GridLayout(1, 1));
    }

    private JButton getCancelButton() {
        if (null != cancelButton) {
            return cancelButton;
        }
        cancelButton = new JButtonCancel();
        posUIManager.setLookAndFeel(cancelButton);
        cancelButton.addActionListener((final java.awt.event.ActionEvent e) ->
        {
            setVisible(false);
            dispose();
            fireNaplataRacunaCancelled();
        });
        UtilitiesInput.setCancelKeyAction(getRootPane(), "POZIV_NAPLATA_CANCEL", new ButtonAction(cancelButton));
        return cancelButton;
    }

    private JButton getOkButton() {
        if (null != okButton) {
            return okButton;
        }
        okButton = new JButtonOk();
        posUIManager.setLookAndFeel(okButton);
        okButton.addActionListener(commitLisener);
        UtilitiesInput.setDefaultKeyAction(getRootPane(), "POZIV_NAPLATA_OK", new ButtonAction(okButton));
        return okButton;
    }

    private void setDestinacijaComboBox() {
        posUIManager.setLookAndFeel(destinacijaComboBox);
        final RacunPrinter[] printeri = racunPrintersForNaplata();
        destinacijaComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(printeri));
        destinacijaComboBox.setSelectedItem(defaultPrinter(printeri));
        destinacijaComboBox.setRenderer(new javax.swing.plaf.basic.BasicComboBoxRenderer() {

            @Override
            public java.awt.Component getListCellRendererComponent(final javax.swing.JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                setHorizontalAlignment(CENTER);
                if (value != null) {
                    final RacunPrinter racunPrinter = (RacunPrinter) value;
                    setText(racunPrinter.getNaziv());
                }
                return this;
            }
        });
    }

    private RacunPrinter[] racunPrintersForNaplata() {
        final ApplicationContext applicationContext = application.getApplicationContext();
        final String[] beanDefinitionNames = applicationContext.getBeanNamesForType(RacunPrinter.class);
        final Set<RacunPrinter> printeri = new HashSet<>();
        for (final String bean : beanDefinitionNames) {
            final RacunPrinter racunPrinter = (RacunPrinter) applicationContext.getBean(bean);
            if (racunPrinter.isNaplataPrinter()) {
                final String naziv = racunPrinter.getNaziv();
                if (null != naziv && null != printerPrefs.get("racun" + naziv, null)) {
                    printeri.add(racunPrinter);
                }
            }
        }
        return printeri.toArray(new RacunPrinter[printeri.size()]);
    }

    private RacunPrinter defaultPrinter(RacunPrinter[] printeri) {
        for (RacunPrinter printer : printeri) {
            if (printer.isDefaultPrinter()) {
                return printer;
            }
        }
        return null;
    }

    private boolean checkForPrepaid(Racun racun) {
        if (!racun.isPrepaid()) {
            return false;
        }
        return !kasaController.isIrnEnabledForPrepaid();
    }

    private Set<VrstaNaplate> checkVrsteNaplateForOffline(Cjenik cjenik, String prefferedNaplataGosta, boolean isPlaceno) {
        Boolean checkForPrepaid = checkForPrepaid(racun);
        final Set<VrstaNaplate> vrsteNaplateCjenika = new HashSet<>(kasaController.getPrefferedVrsteNaplateCjenika(cjenik, prefferedNaplataGosta, isPlaceno));
        final Set<VrstaNaplate> vrsteNaplate = new HashSet<>();
        
        for (final VrstaNaplate vrstaNaplate : vrsteNaplateCjenika) {
            if (checkForPrepaid && !vrstaNaplate.canUseForPrepaid()) {
                continue;
            }
            
            if (null == Plugins.getNaplataListenerByTip(application.getApplicationContext(), vrstaNaplate.getPluginTip())) {
                continue;
            }
            
            if (application.hasMishConnection()) {
                vrsteNaplate.add(vrstaNaplate);
                continue;
            }
            
            if (vrstaNaplateHasToBeChanged(vrstaNaplate, true)) {
                Integer realPluginTip = vrstaNaplate.getPluginTip();
                vrstaNaplate.setPluginTip(0);
                vrstaNaplate.setObr(false);
                vrstaNaplate.setRealPluginTip(realPluginTip);
            }
            vrsteNaplate.add(vrstaNaplate);
        }
        return vrsteNaplate;
    }

    private Boolean vrstaNaplateHasToBeChanged(VrstaNaplate vrstaNaplate, Boolean ignoreCardObr) {
        if (vrstaNaplate.isObr() && !ignoreCardObr) {
            return true;
        }
        return null != vrstaNaplate.getIrn() && vrstaNaplate.getIrn().compareTo(BigDecimal.ZERO) > 0;
    }

    private void setNaplateTree() {
        NarudzbaGosta narudzbaGosta = getNarudzbaGosta(Objects.nonNull(racun.getIdNarudzbeGosta()));
        final String prefferedNaplataSifra = getPrefferedNaplata(narudzbaGosta);
        
        Set<VrstaNaplate> vrsteNaplate = checkVrsteNaplateForOffline(cjenik, prefferedNaplataSifra, isNarudzbaNaplacena(narudzbaGosta));
        
        if (racun.isPrepaid()) {
            removeNedozvoljeneNaplateForPrepaid(vrsteNaplate, stavke);
        }
        
        if (!isNarudzbaNaplacena(narudzbaGosta)) {
            removeNedozvoljeneNaplate(vrsteNaplate);
        }
        
        if (vrsteNaplate.isEmpty()) {
            throw new UserException(BUNDLE, "message.nePostojiDozvoljenaVrstaNaplate");
        }
        final VrstaNaplateSlikaService vrstaNaplateSlikaService = (VrstaNaplateSlikaService) application.getApplicationContext().getBean("vrstaNaplateSlikaService");
        final VrstaNaplateRootNode root = new VrstaNaplateRootNode(vrsteNaplate);
        final javax.swing.tree.DefaultTreeModel model = new javax.swing.tree.DefaultTreeModel(root);
        naplateTree.setModel(model);
        final VrstaNaplateTreeNodeCellRenderer naplataCellRenderer = new VrstaNaplateTreeNodeCellRenderer(vrstaNaplateSlikaService.findByKasa(kasa));
        naplataCellRenderer.setBackgroundSelectionColor(AbstractApplicationUIManager.COLOR_ACTIVE);
        naplataCellRenderer.setTextSelectionColor(AbstractApplicationUIManager.COLOR_DEFAULT_FOREGROUND_FUNKCIJA);
        naplataCellRenderer.setIconTextGap(10);
        naplateTree.setCellRenderer(naplataCellRenderer);
        naplateTree.setRowHeight(40);
        naplateTree.getSelectionModel().addTreeSelectionListener((final javax.swing.event.TreeSelectionEvent e) ->
        {
            final javax.swing.tree.TreePath selectionPath = naplateTree.getSelectionPath();
            if (null == selectionPath) {
                return;
            }
            final VrstaNaplateTreeNode node = (VrstaNaplateTreeNode) selectionPath.getLastPathComponent();
            final VrstaNaplate vrstaNaplate = node.getUserObject();
            changeVrstaNaplate(vrstaNaplate);
        });
        final VrstaNaplate prefferedVrstaNaplate = getPrefferedVrstaNaplate(vrsteNaplate, prefferedNaplataSifra);
        if (vrsteNaplate.contains(prefferedVrstaNaplate)) {
            naplateTree.setSelectionRow(getSelectionRow(prefferedVrstaNaplate, model, root));
        } else if (!vrsteNaplate.isEmpty()) {
            naplateTree.setSelectionRow(0);
        }
        SwingUtilities.invokeLater(() ->
        {
            naplateTree.requestFocus();
        });
    }

    private boolean isNarudzbaNaplacena(NarudzbaGosta narudzbaGosta) {
        if (Objects.isNull(narudzbaGosta)) {
            return false;
        }
        return narudzbaGosta.isOznakaPlaceno();
    }

    private String getPrefferedNaplata(NarudzbaGosta narudzbaGosta) {
        if (Objects.nonNull(narudzbaGosta) && Objects.nonNull(narudzbaGosta.getSifraVrstePlacanja())) {
            return narudzbaGosta.getSifraVrstePlacanja();
        }
        return kasaController.getPrefferedNaplataForPanel();
    }

    private void removeNedozvoljeneNaplateForPrepaid(Set<VrstaNaplate> vrsteNaplate, List<Stavka> stavke) {
        if (Objects.isNull(vrsteNaplate)) {
            return;
        }

        if (vrsteNaplate.isEmpty()) {
            return;
        }
        
        if (Objects.isNull(stavke)) {
            return;
        }
        
        if (stavke.isEmpty()) {
            return;
        }
        
        Optional<Stavka> prepaidStavkaOptional = stavke.stream().filter(Stavka::isPrepaid).findFirst();
        if (!prepaidStavkaOptional.isPresent()) {
            return;
        }
        
        final Stavka prepaidStavka = prepaidStavkaOptional.get();
        final List<String> dozvoljeneVrsteNaplateZaPrepaid = application.getKasaController().getDozvoljeneVrsteNaplateZaPrepaid(prepaidStavka.getOznakaProizvoda());
        removeVrsteNaplateForPrepaid(vrsteNaplate, dozvoljeneVrsteNaplateZaPrepaid);
    }

    private void removeVrsteNaplateForPrepaid(Set<VrstaNaplate> vrsteNaplate, List<String> dozvoljeneVrsteNaplate) {
        final ParametarKase irnNaplataPrepaidParametar = parametriKaseService.findByTypeAndKey(ParametarKaseType.PREPAID, ParametarKaseKeyType.IRN);
        if (!irnNaplataPrepaidParametar.getBooleanValue()) {
            vrsteNaplate.removeIf(VrstaNaplate::isNaplataIrn);
        }
        if (dozvoljeneVrsteNaplate.isEmpty()) {
            return;
        }
        vrsteNaplate.removeIf(vn -> dozvoljeneVrsteNaplate.stream().noneMatch(dvn -> dvn.equalsIgnoreCase(vn.getSifra())));
    }

    private void removeNedozvoljeneNaplate(Set<VrstaNaplate> vrsteNaplate) {
        if (isTopliObrok()) {
            removeForTopliObrok(vrsteNaplate);
            return;
        }
        final String[] zabranjeneVrsteNaplate = application.getKasaController().getZabranjeneVrsteNaplate();
        List<String> zabranjeneVP = new ArrayList<>(Arrays.asList(zabranjeneVrsteNaplate));
        zabranjeneVP.addAll(getZabranjeneForNapojnica());
        vrsteNaplate.removeIf(vn -> zabranjeneVP.stream().anyMatch(zvn -> zvn.equalsIgnoreCase(vn.getSifra())));
    }

    private List<String> getZabranjeneForNapojnica() {
        if (!isStavkaNapojnica()) {
            return new ArrayList<>();
        }
        final String[] zabranjeneVPNapojnica = application.getKasaController().getNedozvoljeneVrsteNaplateZaNapojnicu();
        return Arrays.asList(zabranjeneVPNapojnica);
    }

    private void removeForTopliObrok(Set<VrstaNaplate> vrsteNaplate) {
        final String[] obavezneVrsteNaplate = application.getKasaController().getObavezneVrsteNaplateZaTopliObrok();
        if (obavezneVrsteNaplate.length == 0) {
            throw new UserException(BUNDLE, "message.vrstaNaplate.topliObrokNijeDopusteno");
        }
        vrsteNaplate.removeIf(naplata -> Arrays.stream(obavezneVrsteNaplate).noneMatch(ovn -> ovn.equalsIgnoreCase(naplata.getSifra())));
    }

    private boolean containsSpecificStavka(String sifra) {
        if (UtilitiesText.isNullOrEmpty(sifra)) {
            return false;
        }
        return stavkaService.containsNapojnicaRacuna(kasa, racun, sifra);
    }

    private boolean isStavkaNapojnica() {
        String sifraNapojnice = application.getKasaController().getSifraProizvodaNapojnice();
        return containsSpecificStavka(sifraNapojnice);
    }

    private boolean isTopliObrok() {
        String[] sifreProizvodaZaTopliObrok = application.getKasaController().getSifreProizvodaZaTopliObrok();
        return racuniController.isRacunContainsTopliObrok(racun, sifreProizvodaZaTopliObrok);
    }

    private NarudzbaGosta getNarudzbaGosta(boolean isNarudzbaGosta) {
        if (isNarudzbaGosta) {
            PosGuestOrderingService guestOrderingService = (PosGuestOrderingService) application.getBean("posGuestOrderingService");
            NarudzbaGosta narudzbaGosta = guestOrderingService.findById_2(this.racun.getIdNarudzbeGosta());
            return narudzbaGosta;
        }
        return null;
    }

    private VrstaNaplate getPrefferedVrstaNaplate(Set<VrstaNaplate> vrsteNaplate, final String prefferedNaplataSifra) {
        for (VrstaNaplate naplata : vrsteNaplate) {
            if (naplata.getSifra().equalsIgnoreCase(prefferedNaplataSifra)) {
                return naplata;
            }
        }
        return kasaController.getDefaultVrstaNaplate();
    }

    private Integer getSelectionRow(final VrstaNaplate vrstaNaplate, final javax.swing.tree.DefaultTreeModel model, final VrstaNaplateRootNode root) {
        final AbstractTreeNode node = root.getByUserObject(vrstaNaplate);
        return model.getIndexOfChild(root, node);
    }

    protected void changeVrstaNaplate(VrstaNaplate vrstaNaplate) {
        this.vrstaNaplate = vrstaNaplate;
        updateDetaljiNaplatePanel();
        updateDrugaNaplataPanel();
        argumentsPanel.add(naplataPanel);
        this.getRootPane().updateUI();
    }

    private boolean isNapojnicaDozvoljena(VrstaNaplate vrstaNaplate) {
        if (!enableDodavanjeNapojnice) {
            return false;
        }
        if (racun.containsOperaLoyalty()) {
            return false;
        }
        return kasaController.isDozvoljenoFiskalnoDodavanjeNapojniceZaVrstuNaplateICjenik(vrstaNaplate, racun.getCjenikId());
    }

    private void updateDetaljiNaplatePanel() {
        NaplataPanel naplataPanel = getNaplataPanel();
        naplataPanel.setDetaljiPanel(vrstaNaplate);
        updateNapojnicaEnabled(naplataPanel);
    }

    private void updateDrugaNaplataPanel() {
        if (!drugaNaplataAvailable) {
            return;
        }
        NaplataPanel naplataPanel = getNaplataPanel();
        Set<VrstaNaplate> naplateZaDrVrstuNaplate = checkVrsteNaplateForOffline(cjenik, null, false);
        removeNedozvoljeneNaplateForPrepaid(naplateZaDrVrstuNaplate, stavke);
        removeNedozvoljeneNaplate(naplateZaDrVrstuNaplate);
        List<VrstaNaplate> vrsteNaplateList = new ArrayList<>(naplateZaDrVrstuNaplate);
        naplataPanel.setDrugaNaplataPanel(vrstaNaplate, vrsteNaplateList);
    }

    private void updateNapojnicaEnabled(NaplataPanel naplataPanel) {
        boolean isNapojnicaDozvoljena = isNapojnicaDozvoljena(vrstaNaplate);
        naplataPanel.getNapojnicaText().setEnabled(isNapojnicaDozvoljena);
        naplataPanel.getNapojnicaDodatnoButton().setEnabled(isNapojnicaDozvoljena);
    }

    protected NaplataPanel getNaplataPanel() {
        if (null != naplataPanel) {
            return naplataPanel;
        }
        boolean isRadSFiskalnomNapojnicom = !kasaController.isRadSNapojnicomPrekoStavke();
        String nazivDodatnogPopusta = parametriKaseService.findByTypeAndKey(ParametarKaseType.RAZNO, ParametarKaseKeyType.NAZIV_DODATNOG_POPUSTA).getValueOrDefault(BUNDLE.getString("title.loyaltyPopust"));
        naplataPanel = new NaplataPanel(application, racunIznosCalculator, popustChangable, kasa, racun, stavke, cijena, popust, commitLisener, isRadSFiskalnomNapojnicom, isRadSaSubvencijom(), nazivDodatnogPopusta);
        return naplataPanel;
    }

    private boolean isRadSaSubvencijom() {
        return parametriKaseService.findByTypeAndKey(ParametarKaseType.PREPAID, ParametarKaseKeyType.SUBVENCIJA).getBooleanValue();
    }

    private void commit() {
        try {
            if (!collectAndCommitChanges()) {
                TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "message.notOk.unos");
                return;
            }
        } catch (UserException e) {
            TouchscreenOptionDialog.showMessageDialog(e.getMessage());
            setVisible(false);
            dispose();
            return;
        } catch (UserValidationException e) {
            TouchscreenOptionDialog.showMessageDialog(e.getMessage());
            return;
        } catch (Exception e) {
            TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "message.notOk.unos", e.getMessage());
            setVisible(false);
            dispose();
            return;
        }
        setVisible(false);
        dispose();
        fireNaplataRacunaComitted();
    }

    private boolean collectAndCommitChanges() throws UserException, UserValidationException {
        if (!naplataPanel.canFinish()) {
            naplataPanel.tryToFix();
            if (!naplataPanel.canFinish()) {
                return false;
            }
        }
        naplateracuna = naplataPanel.getNaplataRacunaHoldersWithAllDetails(vrstaNaplate);
        return true;
    }

    public void addCommitCancelListener(final CommitCancelListener listener) {
        listenerList.add(CommitCancelListener.class, listener);
    }

    public void removeCommitCancelListener(final CommitCancelListener listener) {
        listenerList.remove(CommitCancelListener.class, listener);
    }

    private void fireNaplataRacunaComitted() {
        final CommitEvent event = new CommitEvent(this);
        for (final CommitCancelListener listener : listenerList.getListeners(CommitCancelListener.class)) {
            listener.onCommit(event);
        }
    }

    private void fireNaplataRacunaCancelled() {
        final CancelEvent event = new CancelEvent(this);
        for (final CommitCancelListener listener : listenerList.getListeners(CommitCancelListener.class)) {
            listener.onCancel(event);
        }
    }

    public List<NaplataDataHolder> getNaplataRacuna() {
        return naplateracuna;
    }

    public NaplataRacuna getNaplata() {
        return naplataRacuna;
    }

    public VrstaNaplate getVrstaNaplate() {
        return vrstaNaplate;
    }

    public RacunPrinter getRacunPrinter() {
        return (RacunPrinter) destinacijaComboBox.getSelectedItem();
    }

    public JTabbedPane getTabbedPane() {
        if (null != tabbedPane) {
            return tabbedPane;
        }
        tabbedPane = new javax.swing.JTabbedPane(JTabbedPane.LEFT);
        tabbedPane.add(BUNDLE.getString("label.naplata"), mainPanel);
        for (NaplataPluginPanel pluginPanel : pluginPanels) {
            if (pluginPanel instanceof Component) {
                final Component pluginComponent = (Component) pluginPanel;
                tabbedPane.add(pluginComponent.getName(), pluginComponent);
            }
        }
        tabbedPane.setFont(tabFont);
        return tabbedPane;
    }

    public Map<Class, Object> getArgumentMap() {
        Map<Class, Object> argumentMap = new HashMap<>();
        for (NaplataPluginPanel pluginPanel : pluginPanels) {
            argumentMap.put(pluginPanel.getPreNaplataListenerClass(), pluginPanel.getResult());
        }
        return argumentMap;
    }

    public static PozivNaplata getPozivNaplata(final KagApplication app, RacunIznosCalculator racunIznosCalculator, final Racun racun, final List<Stavka> stavke, final Cjenik cjenik, final boolean popustChangable, final BigDecimal cijena, final List<NaplataPluginPanel> pluginPanels, final boolean drugaNaplataAvailable, final RacuniController racuniController,
            boolean enablePluginNaplate, boolean enableDodavanjeNapojnice) {
        return constructPozivNaplata(app, racunIznosCalculator, racun, stavke, cjenik, popustChangable, cijena, BigDecimal.ZERO, pluginPanels, drugaNaplataAvailable, racuniController, enablePluginNaplate, enableDodavanjeNapojnice);
    }

    public static PozivNaplata getPozivNaplata(final KagApplication app, RacunIznosCalculator racunIznosCalculator, final Racun racun, final List<Stavka> stavke, final Cjenik cjenik, final boolean popustChangable, final BigDecimal cijena, final BigDecimal popust, final boolean drugaNaplataAvailable, final RacuniController racuniController,
            boolean enablePluginNaplate, boolean enableDodavanjeNapojnice) {
        return constructPozivNaplata(app, racunIznosCalculator, racun, stavke, cjenik, popustChangable, cijena, popust, Collections.emptyList(), drugaNaplataAvailable, racuniController, enablePluginNaplate, enableDodavanjeNapojnice);
    }

    private static PozivNaplata constructPozivNaplata(final KagApplication app, RacunIznosCalculator racunIznosCalculator, final Racun racun, final List<Stavka> stavke, final Cjenik cjenik, final boolean popustChangable, final BigDecimal cijena, final BigDecimal popust, final List<NaplataPluginPanel> pluginPanels, final boolean drugaNaplataAvailable,
            final RacuniController racuniController, boolean enablePluginNaplate, boolean enableDodavanjeNapojnice) {
        final java.awt.Window owner = ErrorManager.getParentWindow();
        if (owner instanceof java.awt.Frame) {
            return new PozivNaplata((java.awt.Frame) owner, app, racunIznosCalculator, racun, stavke, cjenik, popustChangable, cijena, popust, pluginPanels, drugaNaplataAvailable, racuniController, enablePluginNaplate, enableDodavanjeNapojnice);
        }
        return new PozivNaplata((java.awt.Dialog) owner, app, racunIznosCalculator, racun, stavke, cjenik, popustChangable, cijena, popust, pluginPanels, drugaNaplataAvailable, racuniController, enablePluginNaplate, enableDodavanjeNapojnice);
    }

    private PozivNaplata(final java.awt.Dialog parent, final KagApplication app, RacunIznosCalculator racunIznosCalculator, final Racun racun, final List<Stavka> stavke, final Cjenik cjenik, final boolean popustChangable, final BigDecimal cijena, final BigDecimal popust, final List<NaplataPluginPanel> pluginPanels, final boolean drugaNaplataAvailable, final RacuniController racuniController,
            boolean enablePluginNaplate, boolean enableDodavanjeNapojnice) {
        super(parent);
        $$$setupUI$$$();
        this.racunIznosCalculator = racunIznosCalculator;
        this.stavke = stavke;
        this.racuniController = racuniController;
        construct(cjenik, app, racun, popustChangable, cijena, popust, pluginPanels, drugaNaplataAvailable, enablePluginNaplate, enableDodavanjeNapojnice);
    }

    private PozivNaplata(final java.awt.Frame parent, final KagApplication app, RacunIznosCalculator racunIznosCalculator, final Racun racun, final List<Stavka> stavke, final Cjenik cjenik, final boolean popustChangable, final BigDecimal cijena, final BigDecimal popust, final List<NaplataPluginPanel> pluginPanels, final boolean drugaNaplataAvailable, final RacuniController racuniController,
            boolean enablePluginNaplate, boolean enableDodavanjeNapojnice) {
        super(parent);
        $$$setupUI$$$();
        this.racunIznosCalculator = racunIznosCalculator;
        this.stavke = stavke;
        this.racuniController = racuniController;
        construct(cjenik, app, racun, popustChangable, cijena, popust, pluginPanels, drugaNaplataAvailable, enablePluginNaplate, enableDodavanjeNapojnice);
    }

    @Override
    public BigDecimal getCijena() {
        return cijena;
    }

    private BigDecimal cijena;

    /**
     * Method generated by IntelliJ IDEA GUI Designer >>> IMPORTANT!! <<< DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JSplitPane();
        mainPanel.setDividerLocation(133);
        mainPanel.setDividerSize(0);
        mainPanel.setFocusCycleRoot(false);
        mainPanel.setResizeWeight(0.2);
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(3, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
        mainPanel.setRightComponent(panel1);
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        destinacijaComboBox = new JComboBox();
        panel2.add(destinacijaComboBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_SOUTHEAST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null));
        final Spacer spacer1 = new Spacer();
        panel2.add(spacer1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        argumentsPanel = new JPanel();
        panel1.add(argumentsPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final Spacer spacer2 = new Spacer();
        panel1.add(spacer2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(2, 1, new Insets(5, 5, 5, 5), -1, -1, false, false));
        mainPanel.setLeftComponent(panel3);
        final JScrollPane scrollPane1 = new JScrollPane();
        panel3.add(scrollPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        naplateTree = new JTree();
        naplateTree.setRootVisible(false);
        naplateTree.setShowsRootHandles(false);
        scrollPane1.setViewportView(naplateTree);
        naplataPluginActionPanel = new JPanel();
        naplataPluginActionPanel.setLayout(new GridBagLayout());
        panel3.add(naplataPluginActionPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

}
