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
import hr.taltalix.pos.calc.StavkaPrepiadIznosCalculator;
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
import java.awt.Window;
import java.awt.event.ActionListener;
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

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.springframework.context.ApplicationContext;

/**
 * Dijalog koji omogućuje odabir jednog naplatnog uređaja od više njih i prikazuje<br>
 * odgovarajući panel naplate za dani uređaj.<br>
 */
public class PozivNaplata extends ErrorManagerAwareDialog implements CijenaContainer {
  private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("NaplataPanel");
  private static final Preferences preferences = Preferences.userNodeForPackage(PozivNaplata.class);
  private static final Preferences printerPrefs = UtilitiesConfiguration.getClassPreferences(
          hr.taltalix.pos.ui.konfiguracija.KonfiguracijaPrintera.class);
  private BigDecimal cijena;
  private final RacunIznosCalculator racunIznosCalculator;
  private StavkaPrepiadIznosCalculator stavkaPrepaidIznosCalculator;
  private final List<Stavka> stavke;
  private JSplitPane mainPanel;
  private JTree naplateTree;
  private PosUIManager posUIManager;
  private NaplataPanel naplataPanel;
  private NaplataRacuna naplataRacuna;
  private List<NaplataDataHolder> naplataDataHolders = new ArrayList<>();
  private final EventListenerList listenerList = new EventListenerList();
  private Kasa kasa;
  private VrstaNaplate vrstaNaplate;
  private KagApplication application;
  private JPanel argumentsPanel;
  private BigDecimal popust;
  private JComboBox<RacunPrinter> destinacijaComboBox;
  private JPanel naplataPluginActionPanel;
  private KasaController kasaController;
  private Cjenik cjenik;
  private boolean popustChangable;
  private JTabbedPane tabbedPane;
  private Font tabFont;
  private JPanel buttonsPannel;
  private JButton cancelButton;
  private JButton okButton;
  private List<NaplataPluginPanel> pluginPanels;
  private Racun racun;
  private RacuniController racuniController;
  private ParametriKaseService parametriKaseService;
  private Boolean drugaNaplataAvailable = false;
  final ActionListener commitLisener = e -> commit();
  private boolean enablePluginNaplate;
  private boolean enableDodavanjeNapojnice = true;
  private StavkaService stavkaService;
  private boolean isNarudzbaNaplacena;

  protected PozivNaplata(final Dialog parent, final KagApplication app,
                         final RacunIznosCalculator racunIznosCalculator,
                         final Racun racun, final List<Stavka> stavke,
                         final Cjenik cjenik, final boolean popustChangable,
                         final BigDecimal cijena, final BigDecimal popust,
                         final boolean drugaNaplataAvailable,
                         final boolean enablePluginNaplate,
                         boolean enableDodavanjeNapojnice,
                         StavkaPrepiadIznosCalculator stavkaPrepaidIznosCalculator, NarudzbaGosta narudzbaGosta) {
    this(parent, app, racunIznosCalculator, racun, stavke, cjenik, popustChangable, cijena,
            popust, new LinkedList<>(), drugaNaplataAvailable, null, enablePluginNaplate,
            enableDodavanjeNapojnice, stavkaPrepaidIznosCalculator, narudzbaGosta);
  }

  protected PozivNaplata(final Dialog parent, final KagApplication app,
                         final RacunIznosCalculator racunIznosCalculator,
                         final Racun racun, final List<Stavka> stavke,
                         final Cjenik cjenik, final boolean popustChangable,
                         final BigDecimal cijena, final BigDecimal popust,
                         final List<NaplataPluginPanel> pluginPanels,
                         final boolean drugaNaplataAvailable,
                         final RacuniController racuniController,
                         final boolean enablePluginNaplate,
                         boolean enableDodavanjeNapojnice, StavkaPrepiadIznosCalculator stavkaPrepaidIznosCalculator,
                         NarudzbaGosta narudzbaGosta) {
    super(parent);
    $$$setupUI$$$();

    this.racunIznosCalculator = racunIznosCalculator;
    this.stavkaPrepaidIznosCalculator = stavkaPrepaidIznosCalculator;
    this.stavke = stavke;
    this.racuniController = racuniController;
    construct(cjenik, app, racun, popustChangable, cijena, popust,
            pluginPanels, drugaNaplataAvailable, enablePluginNaplate,
            enableDodavanjeNapojnice, narudzbaGosta);
  }

  private void construct(final Cjenik cjenik, final KagApplication app,
                         final Racun racun, final boolean popustChangable,
                         final BigDecimal cijena, final BigDecimal popust,
                         final List<NaplataPluginPanel> pluginPanels,
                         final boolean drugaNaplataAvailable,
                         final boolean enablePluginNaplate, final boolean enableDodavanjeNapojnice,
                         NarudzbaGosta narudzbaGosta) {
    setTitle(BUNDLE.getString("label.naplata"));
    setModal(true);
    this.cjenik = cjenik;
    posUIManager = app.getPosUIManager();
    this.racun = racun;
    kasa = app.getKasa();
    application = app;
    parametriKaseService = (ParametriKaseService) application.getBean("parametriKaseService");
    stavkaService = (StavkaService) application.getBean("stavkaService");
    kasaController = application.getKasaController();
    this.popustChangable = popustChangable;
    this.cijena = cijena;
    this.popust = popust;
    this.pluginPanels = pluginPanels;
    this.drugaNaplataAvailable = drugaNaplataAvailable;
    this.enablePluginNaplate = enablePluginNaplate;
    this.enableDodavanjeNapojnice = enableDodavanjeNapojnice;
    this.isNarudzbaNaplacena = isNarudzbaNaplacena(narudzbaGosta);
    loadPreferences();
    initialize(narudzbaGosta);
    layoutComponents();
  }

  private void layoutComponents() {
    final Container pane = getContentPane();
    pane.add(getPanelContainer());
    pane.add(getButtonsPanel(), BorderLayout.SOUTH);
  }

  private JPanel getButtonsPanel() {
    if (buttonsPannel != null) {
      return buttonsPannel;
    }
    buttonsPannel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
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

  private void initialize(NarudzbaGosta narudzbaGosta) {
    setDestinacijaComboBox();
    setNaplateTree(narudzbaGosta);
    setArgumentiPanel();
    setMainPanel();
    layoutNaplataPluginActionPanel();
  }

  private JComponent getPanelContainer() {
    if (!pluginPanels.isEmpty()) {
      return getTabbedPane();
    }
    return mainPanel;
  }

  private void setMainPanel() {
    AbstractTreeNode root = (AbstractTreeNode) naplateTree.getModel().getRoot();
    int maxi = mainPanel.getDividerLocation();
    for (int i = 0; i < root.getChildCount(); i++) {
      Rectangle rowBounds = naplateTree.getRowBounds(i);
      int w = (int) (rowBounds.getWidth() + rowBounds.getX()) + 10;
      if (maxi < w) {
        maxi = w;
      }
    }
    mainPanel.setDividerLocation(maxi);
  }

  private void layoutNaplataPluginActionPanel() {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = -1;
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.CENTER;
    for (String naplataPluginActionId : application.getApplicationContext().getBeanNamesForType(NaplataPluginAction.class)) {
      JButton naplataPluginButton = getNaplataPluginButton(naplataPluginActionId);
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
    NaplataPluginAction action = (NaplataPluginAction) application.getBean(naplataPluginActionId);
    action.setKasa(kasa);
    action.setKasaController(kasaController);
    if (!action.isLicenceValid()) {
      return null;
    }
    JButton naplataPluginButton = new JButton(action);
    posUIManager.setLookAndFeel(naplataPluginButton);
    action.setNaplataRacunaContainer(naplataPanel);
    action.setRacuniController(racuniController);
    action.setCijenaContainer(this);
    action.addActionListener(e -> {
      naplataRacuna = action.getNaplataRacuna();
      vrstaNaplate = action.getVrstaNaplate();
      naplataDataHolders.add(new NaplataDataHolder(naplataRacuna, vrstaNaplate));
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
    cancelButton.addActionListener(e -> {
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
    RacunPrinter[] printeri = racunPrintersForNaplata();
    destinacijaComboBox.setModel(new DefaultComboBoxModel<>(printeri));
    destinacijaComboBox.setSelectedItem(defaultPrinter(printeri));
    destinacijaComboBox.setRenderer(new BasicComboBoxRenderer() {
      @Override
      public Component getListCellRendererComponent(JList list, Object value,
                                                    int index, boolean isSelected,
                                                    boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected,
                cellHasFocus);
        setHorizontalAlignment(SwingConstants.CENTER);
        if (value != null) {
          RacunPrinter racunPrinter = (RacunPrinter) value;
          setText(racunPrinter.getNaziv());
        }
        return this;
      }
    });
  }

  private RacunPrinter[] racunPrintersForNaplata() {
    ApplicationContext applicationContext = application.getApplicationContext();
    String[] beanDefinitionNames = applicationContext.getBeanNamesForType(RacunPrinter.class);
    Set<RacunPrinter> printeri = new HashSet<>();
    for (String bean : beanDefinitionNames) {
      RacunPrinter racunPrinter = (RacunPrinter) applicationContext.getBean(bean);
      if (racunPrinter.isNaplataPrinter()) {
        String naziv = racunPrinter.getNaziv();
        if (null != naziv && null != printerPrefs.get("racun" + naziv, null)) {
          // sve postavljene postave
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
    Set<VrstaNaplate> vrsteNaplateCjenika = new HashSet<>(kasaController.getPrefferedVrsteNaplateCjenika(cjenik, prefferedNaplataGosta, isPlaceno));
    Set<VrstaNaplate> vrsteNaplate = new HashSet<>();
    for (VrstaNaplate vrstaNaplate : vrsteNaplateCjenika) {
      if ((checkForPrepaid && !vrstaNaplate.canUseForPrepaid()) ||
              null == Plugins.getNaplataListenerByTip(application.getApplicationContext(), vrstaNaplate.getPluginTip())) {
        continue;
      }
      if (!application.hasMishConnection() && vrstaNaplateHasToBeChanged(vrstaNaplate, true)) {
        Integer realPluginTip = vrstaNaplate.getPluginTip();
        //bez veze vrsta naplate ne poziva naplatni uređaj, a pravi plugin tip se pamti
        vrstaNaplate.setPluginTip(VrstaNaplate.GOTOVINSKA_NAPLATA);
        vrstaNaplate.setObr(false);
        vrstaNaplate.setRealPluginTip(realPluginTip);
      }
      vrsteNaplate.add(vrstaNaplate);
    }
    return vrsteNaplate;
  }

  private Boolean vrstaNaplateHasToBeChanged(VrstaNaplate vrstaNaplate, Boolean ignoreCardObr) {
    //naplata na karticu (Obr=true)
    if (vrstaNaplate.isObr() && !ignoreCardObr) {
      return true;
    }
    return null != vrstaNaplate.getIrn() && vrstaNaplate.getIrn().compareTo(BigDecimal.ZERO) > 0;
  }

  private void setNaplateTree(NarudzbaGosta narudzbaGosta) {
    final String prefferedNaplataSifra = getPrefferedNaplata(narudzbaGosta);

    Set<VrstaNaplate> vrsteNaplate = checkVrsteNaplateForOffline(cjenik, prefferedNaplataSifra, isNarudzbaNaplacena);
    if (racun.isPrepaid()) {
      removeNedozvoljeneNaplateForPrepaid(vrsteNaplate, stavke);
    }
    //filtriranje naplati ako racun nije naplacen
    if (!isNarudzbaNaplacena) removeNedozvoljeneNaplate(vrsteNaplate);

    if (vrsteNaplate.isEmpty()) {
      throw new UserException(BUNDLE, "message.nePostojiDozvoljenaVrstaNaplate");
    }

    VrstaNaplateSlikaService vrstaNaplateSlikaService =
            (VrstaNaplateSlikaService) application.getApplicationContext().getBean("vrstaNaplateSlikaService");
    VrstaNaplateRootNode root = new VrstaNaplateRootNode(vrsteNaplate);
    DefaultTreeModel model = new DefaultTreeModel(root);
    naplateTree.setModel(model);

    VrstaNaplateTreeNodeCellRenderer naplataCellRenderer = new VrstaNaplateTreeNodeCellRenderer(
            vrstaNaplateSlikaService.findByKasa(kasa));
    naplataCellRenderer.setBackgroundSelectionColor(AbstractApplicationUIManager.COLOR_ACTIVE);
    naplataCellRenderer.setTextSelectionColor(AbstractApplicationUIManager.COLOR_DEFAULT_FOREGROUND_FUNKCIJA);
    naplataCellRenderer.setIconTextGap(10);
    naplateTree.setCellRenderer(naplataCellRenderer);
    naplateTree.setRowHeight(40);

    naplateTree.getSelectionModel().addTreeSelectionListener(e -> {
      TreePath selectionPath = naplateTree.getSelectionPath();
      if (null == selectionPath) {
        return;
      }
      VrstaNaplateTreeNode node = (VrstaNaplateTreeNode) selectionPath.getLastPathComponent();
      VrstaNaplate vrstaNaplate = node.getUserObject();
      changeVrstaNaplate(vrstaNaplate);
    });

    VrstaNaplate prefferedVrstaNaplate = getPrefferedVrstaNaplate(vrsteNaplate, prefferedNaplataSifra);

    if (vrsteNaplate.contains(prefferedVrstaNaplate)) {
      naplateTree.setSelectionRow(getSelectionRow(prefferedVrstaNaplate, model, root));
    } else if (!vrsteNaplate.isEmpty()) {
      naplateTree.setSelectionRow(0);
    }

    SwingUtilities.invokeLater(() -> {
      naplateTree.requestFocus();
    });
  }

  private boolean isNarudzbaNaplacena(NarudzbaGosta narudzbaGosta) {
    if (Objects.isNull(narudzbaGosta)) return false;
    return narudzbaGosta.isOznakaPlaceno();
  }

  private String getPrefferedNaplata(NarudzbaGosta narudzbaGosta) {
    String prefferedNaplataForPanel = null;
    if (!(Objects.isNull(narudzbaGosta)) &&
            !(Objects.isNull(narudzbaGosta.getSifraVrstePlacanja())))
      prefferedNaplataForPanel = narudzbaGosta.getSifraVrstePlacanja();
    else prefferedNaplataForPanel = kasaController.getPrefferedNaplataForPanel();
    return prefferedNaplataForPanel;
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
    Optional<Stavka> prepaidStavkaOptional = stavke.stream()
            .filter(Stavka::isPrepaid)
            .findFirst();
    if (!prepaidStavkaOptional.isPresent()) {
      return;
    }
    Stavka prepaidStavka = prepaidStavkaOptional.get();
    List<String> dozvoljeneVrsteNaplateZaPrepaid = application
            .getKasaController()
            .getDozvoljeneVrsteNaplateZaPrepaid(prepaidStavka.getOznakaProizvoda());
    removeVrsteNaplateForPrepaid(vrsteNaplate, dozvoljeneVrsteNaplateZaPrepaid);
  }

  private void removeVrsteNaplateForPrepaid(Set<VrstaNaplate> vrsteNaplate,
                                            List<String> dozvoljeneVrsteNaplate) {
    ParametarKase irnNaplataPrepaidParametar = parametriKaseService.findByTypeAndKey(
            ParametarKaseType.PREPAID,
            ParametarKaseKeyType.IRN);
    if (!irnNaplataPrepaidParametar.getBooleanValue()) vrsteNaplate.removeIf(VrstaNaplate::isNaplataIrn);
    if (dozvoljeneVrsteNaplate.isEmpty()) return;
    vrsteNaplate.removeIf(vn -> dozvoljeneVrsteNaplate.stream()
            .noneMatch(dvn -> dvn.equalsIgnoreCase(vn.getSifra())));
  }

  private void removeNedozvoljeneNaplate(Set<VrstaNaplate> vrsteNaplate) {
    if (isTopliObrok()) {
      removeForTopliObrok(vrsteNaplate);
      return;
    }
    String[] zabranjeneVrsteNaplate = application.getKasaController()
            .getZabranjeneVrsteNaplate();
    List<String> zabranjeneVP = new ArrayList<>(Arrays.asList(zabranjeneVrsteNaplate));
    zabranjeneVP.addAll(getZabranjeneForNapojnica());
    vrsteNaplate.removeIf(vn -> zabranjeneVP.stream()
            .anyMatch(zvn -> zvn.equalsIgnoreCase(vn.getSifra())));
  }

  private List<String> getZabranjeneForNapojnica() {
    if (!isStavkaNapojnica()) {
      return new ArrayList<>();
    }
    String[] zabranjeneVPNapojnica = application.getKasaController()
            .getNedozvoljeneVrsteNaplateZaNapojnicu();
    return Arrays.asList(zabranjeneVPNapojnica);
  }

  private void removeForTopliObrok(Set<VrstaNaplate> vrsteNaplate) {
    String[] obavezneVrsteNaplate = application.getKasaController()
            .getObavezneVrsteNaplateZaTopliObrok();
    if (obavezneVrsteNaplate.length == 0) {
      throw new UserException(BUNDLE, "message.vrstaNaplate.topliObrokNijeDopusteno");
    }
    vrsteNaplate.removeIf(naplata -> Arrays.stream(obavezneVrsteNaplate)
            .noneMatch(ovn -> ovn.equalsIgnoreCase(naplata.getSifra())));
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
      NarudzbaGosta narudzbaGosta = guestOrderingService.findById_2(racun.getIdNarudzbeGosta());
      return narudzbaGosta;
    } else
      return null;
  }

  private VrstaNaplate getPrefferedVrstaNaplate(Set<VrstaNaplate> vrsteNaplate, String prefferedNaplataSifra) {
    for (VrstaNaplate naplata : vrsteNaplate) {
      if (naplata.getSifra().equalsIgnoreCase(prefferedNaplataSifra)) {
        return naplata;
      }
    }
    return kasaController.getDefaultVrstaNaplate();
  }

  private Integer getSelectionRow(VrstaNaplate vrstaNaplate, DefaultTreeModel model, VrstaNaplateRootNode root) {
    AbstractTreeNode node = root.getByUserObject(vrstaNaplate);
    return model.getIndexOfChild(root, node);
  }

  protected void changeVrstaNaplate(final VrstaNaplate vrstaNaplate) {
    this.vrstaNaplate = vrstaNaplate;
    updateDetaljiNaplatePanel();
    updateDrugaNaplataPanel();
    argumentsPanel.add(naplataPanel);
    getRootPane().updateUI();
  }

  private boolean isNapojnicaDozvoljena(VrstaNaplate vrstaNaplate) {
    if (!enableDodavanjeNapojnice) {
      return false;
    }

    if (!application.hasMishConnection() && !vrstaNaplate.isZaFiskaliziranje()) {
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
    //u panelu napojnice se ne moze unositi ako je racun vec naplacen
    naplataPanel.enableNapojnicaFields(isNapojnicaDozvoljena && !isNarudzbaNaplacena);
  }

  protected NaplataPanel getNaplataPanel() {
    if (null != naplataPanel) {
      return naplataPanel;
    }
    boolean isRadSFiskalnomNapojnicom = !kasaController.isRadSNapojnicomPrekoStavke();
    String nazivDodatnogPopusta = parametriKaseService.findByTypeAndKey(
                    ParametarKaseType.RAZNO,
                    ParametarKaseKeyType.NAZIV_DODATNOG_POPUSTA)
            .getValueOrDefault(BUNDLE.getString("title.loyaltyPopust"));

    naplataPanel = new NaplataPanel(application, racunIznosCalculator, popustChangable, kasa, racun, stavke,
            cijena, popust, commitLisener, isRadSFiskalnomNapojnicom, isRadSaSubvencijom(),
            nazivDodatnogPopusta, isNarudzbaNaplacena, vrstaNaplate);
    return naplataPanel;
  }

  private boolean isRadSaSubvencijom() {
    return parametriKaseService.findByTypeAndKey(ParametarKaseType.PREPAID, ParametarKaseKeyType.SUBVENCIJA)
            .getBooleanValue();
  }

  private void commit() {
    try {
      if (!collectAndCommitChanges()) {
        //nije došlo do greške u aplikacijskoj logici, ali podaci nisu
        //ok.
        TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "message.notOk.unos");
        return;
      }
    } catch (UserException e) {
      //nastala je korisnička greška - o njoj treba obavijestiti
      //korisnika te prekinuti trenutni dijalog.
      TouchscreenOptionDialog.showMessageDialog(e.getMessage());
      setVisible(false);
      dispose();
      return;
    } catch (UserValidationException e) {
      //nastala je korisnička greška - o njoj treba obavijestiti
      //korisnika ali dijalog se ne smije prekinuti jer se na taj
      //način ne validira unijeto.
      TouchscreenOptionDialog.showMessageDialog(e.getMessage());
      return;
    } catch (Exception e) {
      //nastala je aplikacijska greška. Obavijestiti korisnika i
      //prekinuti dijalog.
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
    naplataDataHolders = naplataPanel.getNaplataRacunaHoldersWithAllDetails(vrstaNaplate);
    return true;
  }

  public void addCommitCancelListener(final CommitCancelListener listener) {
    listenerList.add(CommitCancelListener.class, listener);
  }

  @SuppressWarnings("unused")
  public void removeCommitCancelListener(final CommitCancelListener listener) {
    listenerList.remove(CommitCancelListener.class, listener);
  }

  private void fireNaplataRacunaComitted() {
    final CommitEvent event = new CommitEvent(this);
    final CommitCancelListener[] listeners = listenerList.getListeners(CommitCancelListener.class);
    for (final CommitCancelListener listener : listeners) {
      listener.onCommit(event);
    }
  }

  private void fireNaplataRacunaCancelled() {
    final CancelEvent event = new CancelEvent(this);
    final CommitCancelListener[] listeners = listenerList.getListeners(CommitCancelListener.class);
    for (final CommitCancelListener listener : listeners) {
      listener.onCancel(event);
    }
  }

  public List<NaplataDataHolder> getNaplataDataHolders() {
    return naplataDataHolders;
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
    if (tabbedPane != null)
      return tabbedPane;
    tabbedPane = new JTabbedPane(JTabbedPane.LEFT);
    tabbedPane.add(BUNDLE.getString("label.naplata"), mainPanel);
    for (NaplataPluginPanel pluginPanel : pluginPanels) {
      if (pluginPanel instanceof Component) {
        Component component = (Component) pluginPanel;
        tabbedPane.add(component.getName(), component);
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


  public static PozivNaplata getPozivNaplata(final KagApplication app,
                                             final RacunIznosCalculator
                                                     racunIznosCalculator,
                                             final Racun racun,
                                             final List<Stavka> stavke, final Cjenik cjenik,
                                             final boolean popustChangable,
                                             final BigDecimal cijena,
                                             final BigDecimal popust,
                                             final boolean drugaNaplataAvailable,
                                             final RacuniController racuniController,
                                             final boolean enablePluginNaplate,
                                             final boolean enableDodavanjeNapojnice,
                                             StavkaPrepiadIznosCalculator stavkaPrepaidIznosCalculator, NarudzbaGosta narudzbaGosta) {
    return constructPozivNaplata(app, racunIznosCalculator, racun, stavke, cjenik, popustChangable,
            cijena, popust, Collections.emptyList(), drugaNaplataAvailable, racuniController, enablePluginNaplate,
            enableDodavanjeNapojnice, stavkaPrepaidIznosCalculator, narudzbaGosta);
  }

  public static PozivNaplata getPozivNaplata(final KagApplication app,
                                             final RacunIznosCalculator
                                                     racunIznosCalculator,
                                             final Racun racun,
                                             final List<Stavka> stavke, final Cjenik cjenik,
                                             final boolean popustChangable,
                                             final BigDecimal cijena,
                                             final List<NaplataPluginPanel> pluginPanels,
                                             final boolean drugaNaplataAvailable,
                                             final RacuniController racuniController,
                                             final boolean enablePluginNaplate,
                                             final boolean enableDodavanjeNapojnice,
                                             StavkaPrepiadIznosCalculator stavkaPrepaidIznosCalculator, NarudzbaGosta narudzbaGosta) {
    return constructPozivNaplata(app, racunIznosCalculator, racun, stavke, cjenik, popustChangable, cijena,
            BigDecimal.ZERO, pluginPanels, drugaNaplataAvailable,
            racuniController, enablePluginNaplate, enableDodavanjeNapojnice, stavkaPrepaidIznosCalculator, narudzbaGosta);
  }

  private static PozivNaplata constructPozivNaplata(final KagApplication app,
                                                    final RacunIznosCalculator
                                                            racunIznosCalculator,
                                                    final Racun racun,
                                                    final List<Stavka> stavke, final Cjenik cjenik,
                                                    final boolean popustChangable,
                                                    final BigDecimal cijena,
                                                    final BigDecimal popust,
                                                    final List<NaplataPluginPanel> pluginPanels,
                                                    final boolean drugaNaplataAvailable,
                                                    final RacuniController racuniController,
                                                    final boolean enablePluginNaplate,
                                                    final boolean enableDodavanjeNapojnice,
                                                    StavkaPrepiadIznosCalculator stavkaPrepaidIznosCalculator, NarudzbaGosta narudzbaGosta) {
    final Window owner = ErrorManager.getParentWindow();
    if (owner instanceof Frame) {
      return new PozivNaplata((Frame) owner, app, racunIznosCalculator, racun, stavke, cjenik,
              popustChangable, cijena, popust, pluginPanels, drugaNaplataAvailable,
              racuniController, enablePluginNaplate, enableDodavanjeNapojnice, narudzbaGosta);
    }
    return new PozivNaplata((Dialog) owner, app, racunIznosCalculator, racun, stavke,
            cjenik, popustChangable, cijena, popust, pluginPanels, drugaNaplataAvailable,
            racuniController, enablePluginNaplate, enableDodavanjeNapojnice,
            stavkaPrepaidIznosCalculator, narudzbaGosta);
  }

  private PozivNaplata(final Frame parent, final KagApplication app,
                       final RacunIznosCalculator racunIznosCalculator,
                       final Racun racun, final List<Stavka> stavke,
                       final Cjenik cjenik, final boolean popustChangable,
                       final BigDecimal cijena, final BigDecimal popust,
                       final List<NaplataPluginPanel> pluginPanels,
                       final boolean drugaNaplataAvailable,
                       final RacuniController racuniController,
                       final boolean enablePluginNaplate, final boolean enableDodavanjeNapojnice,
                       NarudzbaGosta narudzbaGosta) {
    super(parent);
    $$$setupUI$$$();
    this.racunIznosCalculator = racunIznosCalculator;
    this.stavke = stavke;
    this.racuniController = racuniController;
    construct(cjenik, app, racun, popustChangable, cijena, popust,
            pluginPanels, drugaNaplataAvailable, enablePluginNaplate,
            enableDodavanjeNapojnice, narudzbaGosta);
  }

  @Override
  public BigDecimal getCijena() {
    return cijena;
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method!
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    final JSplitPane pane = new JSplitPane();
    this.mainPanel = pane;
    pane.setDividerLocation(133);
    pane.setDividerSize(0);
    pane.setFocusCycleRoot(false);
    pane.setResizeWeight(0.2);
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(3, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
    pane.setRightComponent(panel1);
    final JPanel panel2 = new JPanel();
    panel2.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    panel1.add(panel2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final JComboBox box1 = new JComboBox();
    this.destinacijaComboBox = box1;
    panel2.add(box1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_SOUTHEAST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    panel2.add(new Spacer(), new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    final JPanel panel3 = new JPanel();
    this.argumentsPanel = panel3;
    panel1.add(panel3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    panel1.add(new Spacer(), new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final JPanel panel4 = new JPanel();
    panel4.setLayout(new GridLayoutManager(2, 1, new Insets(5, 5, 5, 5), -1, -1, false, false));
    pane.setLeftComponent(panel4);
    final JScrollPane scrollPane1 = new JScrollPane();
    panel4.add(scrollPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JTree tree1 = new JTree();
    this.naplateTree = tree1;
    tree1.setRootVisible(false);
    tree1.setShowsRootHandles(false);
    scrollPane1.setViewportView(tree1);
    final JPanel panel5 = new JPanel();
    this.naplataPluginActionPanel = panel5;
    panel5.setLayout(new GridBagLayout());
    panel4.add(panel5, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return mainPanel;
  }
}
