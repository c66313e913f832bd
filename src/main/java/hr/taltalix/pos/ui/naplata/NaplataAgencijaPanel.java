package hr.taltalix.pos.ui.naplata;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import hr.taltalix.common.ExceptionUtils;
import hr.taltalix.common.ui.DocumentAdapter;
import hr.taltalix.common.utilities.Utilities;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.paycardplugin.model.PaycardProvjeraProcessor;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.plaf.touchscreen.UtilitiesInput;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Aranzman;
import hr.taltalix.pos.data.AranzmanDataService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataAgencija;
import hr.taltalix.pos.data.NaplataAgencijaDataService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.OrganizacijskaJedinicaDataService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.ui.listpanel.FilterAgencijeListPanel;
import hr.taltalix.pos.ui.listpanel.ListPanelModel;
import hr.taltalix.pos.ui.listpanel.PosListPanel;
import hr.taltalix.pos.ui.listpanel.SelectObjectEvent;
import hr.taltalix.pos.ui.listpanel.SelectObjectListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;

public class NaplataAgencijaPanel extends DetaljiNaplatePanel {

    private final ResourceBundle BUNDLE;
    private JPanel naplataPanel;
    private JPanel naplataContentsPanel;
    private JButton btnList;
    private JTextField txtAgencijaSifra;
    private JTextField txtAgencijaNaziv;
    private final NaplataAgencijaDataService naplataAgencijaDataService;

    private Long agencijaID;
    private JTextField organizacijskaJedinicaSifraText;
    private JTextField organizacijskaJedinicaNazivText;
    private JButton organizacijskaJedinicaButton;
    private JTextField aranzmanSifraText;
    private JTextField aranzmanNazivText;
    private JButton aranzmanButton;
    private JPanel errorPanel;
    private JTextPane errorMessageTextPane;

    private boolean touchScreen;
    private Double[] listObjektiColumnWeights;

    private final OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService;
    private final AranzmanDataService aranzmanDataService;
    private final PaycardProvjeraProcessor paycardProvjeraProcessor;

    private Aranzman aranzman;
    private NaplataAgencija agencija;

    public NaplataAgencijaPanel(KagApplication application, Kasa kasa,
            NaplataPanel naplataPanel, VrstaNaplate vrstaNaplate,
            NaplataRacuna naplataRacuna, Boolean hasMishConnection, Racun racun, Boolean isDrugaNaplata,
            BigDecimal iznosNaplate) {
        super(application, kasa, naplataPanel, vrstaNaplate, naplataRacuna, hasMishConnection);

        $$$setupUI$$$();

        BUNDLE = UtilitiesText.getResourceBundleForName("NaplataPanel");

        naplataAgencijaDataService = (NaplataAgencijaDataService) application.getBean("naplataAgencijaDataService");
        organizacijskaJedinicaDataService = (OrganizacijskaJedinicaDataService) application.getBean(
                "organizacijskaJedinicaDataService");
        aranzmanDataService = (AranzmanDataService) application.getBean("aranzmanDataService");

        paycardProvjeraProcessor = (PaycardProvjeraProcessor) application.getBean("provjeraPaycardaProcessor");

        this.racun = racun;

        loadProperties();

        showAgencijaPanel();

        initialize();

        layoutDetaljiPanel();
        
        setDefaults();
        
        localizePanel(naplataContentsPanel, BUNDLE);

    }

    public NaplataAgencijaPanel(KagApplication application, Kasa kasa,
                                 NaplataPanel naplataPanel, VrstaNaplate vrstaNaplate,
                                 NaplataRacuna naplataRacuna, Racun racun, Boolean hasMishConnection, Boolean isDrugaNaplata,
                                 BigDecimal iznosNaplate) {
        this(application, kasa, naplataPanel, vrstaNaplate, naplataRacuna, hasMishConnection, racun, isDrugaNaplata, iznosNaplate);
    }

    private void loadProperties(){
        Preferences preferences = UtilitiesConfiguration.getClassPreferences(KagApplication.class);
        touchScreen = preferences.getBoolean("touchscreen.present", true);
        preferences = UtilitiesConfiguration.getClassPreferences(getClass());
        listObjektiColumnWeights = new Double[] {
                preferences.getDouble("list.objekti.weight.0", 0.3),
                preferences.getDouble("list.objekti.weight.1", 0.7)
        };

    }

    private void showAgencijaPanel() {
        if (mishConnection) {
            errorPanel.setVisible(false);
            naplataContentsPanel.setVisible(true);

        } else {
            errorPanel.setVisible(true);
            errorMessageTextPane.setText(BUNDLE.getString("message.nijeMoguceUspostavitiVezuPremaMish"));
            naplataContentsPanel.setVisible(false);
        }
    }

    private void setDefaults(){

        if (setDefaultsNpCard()) {
            return;
        }

        String defaultOrganizacijskaJedinica = kasa.getDefaultOrganizacijskaJedinica();
        if(null!=defaultOrganizacijskaJedinica && mishConnection){

            OrganizacijskaJedinica organizacijskaJedinica;
            try{
                organizacijskaJedinica = organizacijskaJedinicaDataService.findByCode(defaultOrganizacijskaJedinica);
            }catch (ServiceException e) {
                throw ExceptionUtils.wrap(e);
            }
            if(null!=organizacijskaJedinica){
                organizacijskaJedinicaSifraText.setText(organizacijskaJedinica.getSifra());
                organizacijskaJedinicaNazivText.setText(organizacijskaJedinica.getNaziv());
            }
        }

    }

    private boolean setDefaultsNpCard(){
        if (Objects.isNull(racun.getNacinPotrosnjeCard())) {
            return false;
        }

        return prepareNpCardOwnerData(racun);
    }

    private boolean prepareNpCardOwnerData(Racun racun) {
        if (!mishConnection) {
            return false;
        }

        final PayCard payCard = getPayCardData(racun);
        // PROBA JEDNAKOSTI CVOROVA
        final String cvorVlasnikaKartice = payCard.getCvorVlasnikaKartice();
        final String cvor = payCard.getCvor();

        // AKO SE CVOROVI RAZLIKUJU UZMI DEFAULT KASE
        final String ojSifra = Objects.equals(cvor, cvorVlasnikaKartice) ?
                payCard.getKrKarticeSifra() :
                kasa.getDefaultOrganizacijskaJedinica();

        final OrganizacijskaJedinica organizacijskaJedinica = organizacijskaJedinicaDataService.findByCode(ojSifra);
        if (Objects.isNull(organizacijskaJedinica)) {
            return false;
        }

        final NaplataAgencija naplataAgencija =
                naplataAgencijaDataService.findAgencijaById(payCard.getAgencijaId());
        if (Objects.isNull(naplataAgencija)) {
            return false;
        }
        populateNpCardAgencijaData(naplataAgencija, organizacijskaJedinica);

        return true;
    }

    private void populateNpCardAgencijaData(NaplataAgencija naplataAgencija, OrganizacijskaJedinica organizacijskaJedinica) {
        populateOrganizacijskaJedinicaData(organizacijskaJedinica);

        txtAgencijaSifra.setText(naplataAgencija.getSifra());
        txtAgencijaSifra.setEnabled(false);
        txtAgencijaNaziv.setText(naplataAgencija.getNaziv());

        organizacijskaJedinicaSifraText.setEnabled(false);
        organizacijskaJedinicaNazivText.setEnabled(false);
        organizacijskaJedinicaButton.setEnabled(false);

        agencijaID = naplataAgencija.getId();
        agencija = naplataAgencija;
    }

    private void populateOrganizacijskaJedinicaData(OrganizacijskaJedinica organizacijskaJedinica) {
        if (Objects.isNull(organizacijskaJedinica)) {
            return;
        }

        organizacijskaJedinicaSifraText.setText(organizacijskaJedinica.getSifra());
        organizacijskaJedinicaNazivText.setText(organizacijskaJedinica.getNaziv());
    }

    private PayCard getPayCardData(Racun racun) {
        paycardProvjeraProcessor.setCardNumber(racun.getNacinPotrosnjeCard());
        paycardProvjeraProcessor.setKasa(kasa);
        paycardProvjeraProcessor.finish();

        return paycardProvjeraProcessor.getPaycard();
    }

    private void initialize(){
        setOrganizacijskaJedinicaSifraText();
        setOrganizacijskaJedinicaNazivText();
        setOrganizacijskaJedinicaButton();
        setTxtAgencijaSifra();
        setTxtAgencijaNaziv();
        setBtnList();

        setAranzmanSifraText();
        setAranzmanNazivText();
        setAranzmanButton();

    }

    private void setTxtAgencijaNaziv() {
        setLookAndFeel(txtAgencijaNaziv);
    }

    private void setOrganizacijskaJedinicaNazivText() {
        setLookAndFeel(organizacijskaJedinicaNazivText);
    }

    private void setOrganizacijskaJedinicaSifraText(){
        setLookAndFeel(organizacijskaJedinicaSifraText);
        Dimension preferredSize = organizacijskaJedinicaSifraText.getPreferredSize();
        preferredSize.width = 120;
        organizacijskaJedinicaSifraText.setPreferredSize(preferredSize);

        organizacijskaJedinicaSifraText.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            public void textChange(DocumentEvent e) {
                organizacijskaJedinicaNazivText.setText("");
                txtAgencijaSifra.setText("");
                txtAgencijaNaziv.setText("");
                agencijaID = null;
            }
        });
        organizacijskaJedinicaSifraText.addFocusListener(Utilities.SELECT_ON_FOCUS_LISTENER);
        UtilitiesInput.showKeyboardOnClick(organizacijskaJedinicaSifraText);
    }

    private void setOrganizacijskaJedinicaButton(){
        setLookAndFeel(organizacijskaJedinicaButton);
        organizacijskaJedinicaButton.addActionListener(e -> {
            List<OrganizacijskaJedinica> organizacijskaJedinicaList;
            try {
                organizacijskaJedinicaList = getOrganizacijskeJedinice();
                if (organizacijskaJedinicaList.size() == 1) {
                    napuniDetaljeOrganizacijskeJedinice(organizacijskaJedinicaList.get(0));
                    return;
                }
            } catch (ServiceException e1) {
                throw ExceptionUtils.wrap(e1);
            }

            ListPanelModel listPanelModel = new NaplataGostOrganizacijskaJedinicaListPanelModelImpl(organizacijskaJedinicaList);
            PosListPanel lista = new PosListPanel<>(listPanelModel, touchScreen);

            lista.addSelectObjectListener(new SelectObjectListener() {

                @Override
                public void onObjectSelected(SelectObjectEvent e) {
                    OrganizacijskaJedinica organizacijskaJedinica = (OrganizacijskaJedinica) e.getSelectedObject();
                    organizacijskaJedinicaSifraText.setText(organizacijskaJedinica.getSifra());
                    organizacijskaJedinicaNazivText.setText(organizacijskaJedinica.getNaziv());

                }

                @Override
                public void onSelectCancelled(SelectObjectEvent e) {

                }
            });
            lista.setColumnWeights(listObjektiColumnWeights);
            lista.showDialog(BUNDLE.getString("label.izborOJ"), UtilitiesConfiguration.getClassPreferences(KagApplication.class).getBoolean("touchscreen.present", true));
        });
    }

    private List<OrganizacijskaJedinica> getOrganizacijskeJedinice() {
        String organizacijskaJedinicaSiifra = organizacijskaJedinicaSifraText.getText();
        if (!UtilitiesText.isNullOrEmpty(organizacijskaJedinicaSiifra)) {
            return organizacijskaJedinicaDataService.findByFilter(organizacijskaJedinicaSiifra);
        }
        return organizacijskaJedinicaDataService.findAll();
    }

    private void napuniDetaljeOrganizacijskeJedinice(OrganizacijskaJedinica organizacijskaJedinica) {
        organizacijskaJedinicaSifraText.setText(organizacijskaJedinica.getSifra());
        organizacijskaJedinicaNazivText.setText(organizacijskaJedinica.getNaziv());
    }

    private void setTxtAgencijaSifra() {
        setLookAndFeel(txtAgencijaSifra);
        txtAgencijaSifra.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            public void textChange(DocumentEvent e) {
                txtAgencijaNaziv.setText("");
                agencijaID = null;
            }
        });
        txtAgencijaSifra.addFocusListener(Utilities.SELECT_ON_FOCUS_LISTENER);
        UtilitiesInput.showKeyboardOnClick(txtAgencijaSifra);
    }

    private void setBtnList() {
        setLookAndFeel(btnList);
        btnList.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // nadji oj
                List<NaplataAgencija> allAgencija;
                try {
                    if (null == getOrganizacijskaJedinica()) {
                        TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "message.odaberiteOJ");
                        return;
                    }
                    OrganizacijskaJedinica oj = organizacijskaJedinicaDataService.findByCode(organizacijskaJedinicaSifraText.getText());
                    if (null != oj && txtAgencijaSifra.getText().length() >= application.getFilterNumber().intValue()) {
                        allAgencija = naplataAgencijaDataService.findNaplataAgencijaByFilter(new LinkedList<NaplataAgencija>(), txtAgencijaSifra.getText());
                    } else {
                        allAgencija = new ArrayList<>(0);
                    }
                } catch (ServiceException e1) {
                    throw ExceptionUtils.wrap(e1);
                }

                if (allAgencija.size() != 1) {
                    if (application.getFilterNumber().intValue() == 0) {
                        allAgencija = naplataAgencijaDataService.findNaplataAgencijaByFilter(allAgencija, "");
                    }
                    // Display the list and allow the user to select
                    FilterAgencijeListPanel listPanel = new FilterAgencijeListPanel(naplataAgencijaDataService, application.getFilterNumber(), allAgencija, touchScreen);
                    listPanel.setVisible(true);
                    listPanel.getTable().getSelectionModel().addListSelectionListener(e12 -> fillDetails(listPanel.getCommittedObject()));
                    listPanel.showDialog(UtilitiesSwing.getFrameForComponent(naplataPanel), BUNDLE.getString("label.agencije.izbor"));
                } else {
                    // User shouldn't need to be prompted to select the agency.  Fill in automatically and allow the
                    // user to amend if necessary.
                    fillDetails(allAgencija.get(0));
                }
            }
        });
    }

    private void fillDetails(NaplataAgencija naplataAgencija) {
        txtAgencijaSifra.setText(naplataAgencija.getSifra());
        txtAgencijaNaziv.setText(naplataAgencija.getNaziv());
        agencijaID = naplataAgencija.getId();
        agencija = naplataAgencija;
    }

    private OrganizacijskaJedinica getOrganizacijskaJedinica() {
        try {
            return organizacijskaJedinicaDataService.findByCode(organizacijskaJedinicaSifraText.getText());
        } catch (ServiceException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    private void setAranzmanSifraText() {
        setLookAndFeel(aranzmanSifraText);
        Dimension preferredSize = aranzmanSifraText.getPreferredSize();
        preferredSize.width = 120;
        aranzmanSifraText.setPreferredSize(preferredSize);

        aranzmanSifraText.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            public void textChange(DocumentEvent e) {
                aranzman = null;
                aranzmanNazivText.setText("");
            }
        });
        aranzmanSifraText.addFocusListener(Utilities.SELECT_ON_FOCUS_LISTENER);
        UtilitiesInput.showKeyboardOnClick(aranzmanSifraText);
    }

    private void setAranzmanButton(){
        setLookAndFeel(aranzmanButton);
        aranzmanButton.addActionListener(e -> {
            List<Aranzman> aranzmani;
            try {
                aranzmani = aranzmanDataService.findByFilter(aranzmanSifraText.getText());
            } catch (Exception e1) {
                TouchscreenOptionDialog.showErrorDialog(e1);
                return;
            }
            ListPanelModel<Aranzman> listPanelModel = new AranzmanListPanelModelImpl(aranzmani);
            PosListPanel lista = new PosListPanel<>(listPanelModel, touchScreen);

            lista.addSelectObjectListener(new SelectObjectListener() {

                @Override
                public void onObjectSelected(SelectObjectEvent e) {
                    Aranzman aranzman = (Aranzman) e.getSelectedObject();
                    if (null != aranzman) {
                        aranzmanSifraText.setText(aranzman.getSifra());
                        aranzmanNazivText.setText(aranzman.getNaziv());
                    }
                    NaplataAgencijaPanel.this.aranzman = aranzman;
                }

                @Override
                public void onSelectCancelled(SelectObjectEvent e) {
                }
            });
            lista.setColumnWeights(listObjektiColumnWeights);
            lista.showDialog(BUNDLE.getString("label.aranzman.izbor"), UtilitiesConfiguration.getClassPreferences(KagApplication.class).getBoolean("touchscreen.present", true));
        });
    }

    private void setAranzmanNazivText() {
        setLookAndFeel(aranzmanNazivText);
    }

    @Override
    public void collectDetaljiNaplate() {
        OrganizacijskaJedinica organizacijskaJedinica = getOrganizacijskaJedinica();

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_ID.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_ID.getName(), String.valueOf(organizacijskaJedinica.getId())));

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_SIFRA.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_SIFRA.getName(), organizacijskaJedinica.getSifra()));

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_NAZIV.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_NAZIV.getName(), organizacijskaJedinica.getNaziv()));

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.PKA_RACUN_OJ_SIFRA.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.PKA_RACUN_OJ_SIFRA.getName(), organizacijskaJedinica.getSifra()));

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.PKA_RACUN_OJ_ID.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.PKA_RACUN_OJ_ID.getName(), String.valueOf(organizacijskaJedinica.getId())));

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_ID.getName());

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_SIFRA.getName());

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_NAZIV.getName());

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.AGENCIJA_ID.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.AGENCIJA_ID.getName(), String.valueOf(agencijaID)));

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.AGENCIJA_SIFRA.getName());
        String sifra = txtAgencijaSifra.getText();
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.AGENCIJA_SIFRA.getName(), sifra));

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.AGENCIJA_NAZIV.getName());
        String naziv = txtAgencijaNaziv.getText();
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.AGENCIJA_NAZIV.getName(), naziv));

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.ARANZMAN_ID.getName());
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.ARANZMAN_SIFRA.getName());
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.ARANZMAN_NAZIV.getName());

        if (null != aranzman) {

            naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ARANZMAN_ID.getName(), String.valueOf(aranzman.getId())));
            naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ARANZMAN_SIFRA.getName(), aranzman.getSifra()));
            naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ARANZMAN_NAZIV.getName(), aranzman.getNaziv()));

        }

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.KUPAC_SIFRA.getName());
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.KUPAC_NAZIV.getName());
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.KUPAC_ADRESA.getName());
                naplataRacuna.removeDetalj(DetaljiNaplateEnum.KUPAC_POSTANSKI_BROJ.getName());
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.KUPAC_GRAD.getName());

        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_SIFRA.getName(), agencija.getSifra() != null ? agencija.getSifra() : ""));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_NAZIV.getName(), agencija.getNaziv() != null ? agencija.getNaziv() : ""));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_ADRESA.getName(), agencija.getAdresa() != null ? agencija.getAdresa() : ""));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_GRAD.getName(), agencija.getMjesto() != null ? agencija.getMjesto() : ""));

        if (Objects.nonNull(agencija)) {
            racun.setNacinPotrosnjeCardOwner(agencija.getSifra());
        }
    }

    @Override
    public boolean canFinish() {
        if (!mishConnection) {
            return false;
        }
        try {
            OrganizacijskaJedinica organizacijskaJedinica = getOrganizacijskaJedinica();
            return null != organizacijskaJedinica && null != agencijaID;
        } catch (ServiceException e) {
            throw ExceptionUtils.wrap(e);
        }

    }

    @Override
    public void tryToFix() {
        if(!UtilitiesText.isNullOrEmpty(txtAgencijaSifra.getText())){
            btnList.doClick();
        }
    }

    @Override
    public void updatePanelFromDetail(BigDecimal iznosNaplate) {

    }

    @Override
    public void updatePanelFromDetail(VrstaNaplate drugaVrstaNaplate) {

    }

    @Override
    public void updatePanelFromDetail() {

    }

    @Override
    public void resetPanelFromDetails() {

    }

    @Override
    public void updateFromRoot() {

    }

    protected void layoutDetaljiPanel(){
        setLayout(new BorderLayout());
        add(naplataPanel);

    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        final JPanel rootPanel = new JPanel();
        naplataPanel = rootPanel;
        rootPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JPanel panel1 = new JPanel();
        naplataContentsPanel = panel1;
        panel1.setLayout(new GridLayoutManager(6, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(panel1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label1 = new JLabel();
        this.$$$loadLabelText$$$(label1, ResourceBundle.getBundle("bundles/NaplataPanel").getString("label.agencija"));
        panel1.add(label1, new GridConstraints(2, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label2 = new JLabel();
        this.$$$loadLabelText$$$(label2, ResourceBundle.getBundle("bundles/NaplataPanel").getString("label.oj"));
        panel1.add(label2, new GridConstraints(0, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JTextField _textField1 = new JTextField();
        organizacijskaJedinicaSifraText = _textField1;
        panel1.add(_textField1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JTextField _textField2 = new JTextField();
        organizacijskaJedinicaNazivText = _textField2;
        _textField2.setEditable(true);
        _textField2.setEnabled(true);
        _textField2.setFocusable(false);
        panel1.add(_textField2, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JButton _button1 = new JButton();
        organizacijskaJedinicaButton = _button1;
        _button1.setText("...");
        _button1.setVerticalAlignment(SwingConstants.BOTTOM);
        panel1.add(_button1, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label3 = new JLabel();
        this.$$$loadLabelText$$$(label3, ResourceBundle.getBundle("bundles/NaplataPanel").getString("label.aranzman"));
        panel1.add(label3, new GridConstraints(4, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JTextField _textField3 = new JTextField();
        aranzmanSifraText = _textField3;
        panel1.add(_textField3, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JTextField _textField4 = new JTextField();
        txtAgencijaSifra = _textField4;
        panel1.add(_textField4, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JTextField _textField5 = new JTextField();
        txtAgencijaNaziv = _textField5;
        _textField5.setEditable(true);
        _textField5.setEnabled(true);
        _textField5.setFocusable(false);
        panel1.add(_textField5, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JButton _button2 = new JButton();
        btnList = _button2;
        _button2.setText("...");
        panel1.add(_button2, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JTextField _textField6 = new JTextField();
        aranzmanNazivText = _textField6;
        _textField6.setEditable(true);
        _textField6.setEnabled(true);
        _textField6.setFocusable(false);
        panel1.add(_textField6, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JButton _button3 = new JButton();
        aranzmanButton = _button3;
        _button3.setText("...");
        panel1.add(_button3, new GridConstraints(5, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel2 = new JPanel();
        errorPanel = panel2;
        panel2.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label4 = new JLabel();
        Font label4Font = this.$$$getFont$$$(null, -1, 16, label4.getFont());
        if (label4Font != null) label4.setFont(label4Font);
        label4.setForeground(new Color(-3407872));
        this.$$$loadLabelText$$$(label4, ResourceBundle.getBundle("bundles/NaplataPanel").getString("label.greskaUppercase"));
        panel2.add(label4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JTextPane textPane1 = new JTextPane();
        errorMessageTextPane = textPane1;
        textPane1.setEditable(false);
        Font textPane1Font = this.$$$getFont$$$(null, -1, 16, textPane1.getFont());
        if (textPane1Font != null) textPane1.setFont(textPane1Font);
        panel2.add(textPane1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(150, 50), null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return naplataPanel;
    }

    /**
     * @noinspection ALL
     */
    private Font $$$getFont$$$(String fontName, int style, int size, Font currentFont) {
        if (currentFont == null) return null;
        String resultName;
        if (fontName == null) {
            resultName = currentFont.getName();
        } else {
            Font testFont = new Font(fontName, Font.PLAIN, 10);
            if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
                resultName = fontName;
            } else {
                resultName = currentFont.getName();
            }
        }
        return new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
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

}
