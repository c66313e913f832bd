package hr.taltalix.pos.ui.naplata;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import hr.taltalix.common.utilities.ColorCheckBox;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.eftpos.EftPosConfiguration;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.OrganizacijskaJedinicaDataService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.orderman.OrdermanCardReader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

/**
 * Panel za naplatu kreditnom karticom.
 */
public class NaplataKreditnaKarticaPanel extends DetaljiNaplatePanel {

    private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("NaplataPanel");
    private JPanel naplataPanel;
    private JPanel naplataContentsPanel;

    private final OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService;
    private KupacPanel kupacPanel;

    private JPanel errorPanel;
    private JTextPane errorMessageTextPane;
    /**
     * Boolean vrijednost za naplatu gotovinom ili eft-pos.
     * True za eft-pos false za gotovinu.
     */
    private ColorCheckBox eftPosButton;

    private final OrdermanCardReader ordermanMSR;

    private final OrganizacijskaJedinica organizacijskaJedinica;

    private final NaplataPanel rootNaplataPanel;

    /**
     * Konstruktor za obicnu naplatu.
     */
    public NaplataKreditnaKarticaPanel(KagApplication application,
            Kasa kasa,
            NaplataPanel naplataPanel,
            VrstaNaplate vrstaNaplate,
            NaplataRacuna naplataRacuna,
            Boolean mishConnection,
            Boolean isDrugaNaplataPanel,
            BigDecimal iznosNaplate) {
        super(application, kasa, naplataPanel, vrstaNaplate, naplataRacuna, mishConnection);

        $$$setupUI$$$();

        organizacijskaJedinicaDataService =
                (OrganizacijskaJedinicaDataService) application.getBean("organizacijskaJedinicaDataService");
        ordermanMSR = (OrdermanCardReader) application.getBean("ordermanCardReader");

        this.isDrugaNaplataPanel = isDrugaNaplataPanel;
        this.iznosNaplate = iznosNaplate;
        this.rootNaplataPanel = naplataPanel;
        this.organizacijskaJedinica = getOrganizacijskaJedinica();

        showKreditnaPanel();

        layoutDetaljiPanel();

        initialize();
    }

    /**
     * Konstruktor za obicnu naplatu.
     */
    public NaplataKreditnaKarticaPanel(KagApplication application,
            Kasa kasa,
            NaplataPanel naplataPanel,
            VrstaNaplate vrstaNaplate,
            NaplataRacuna naplataRacuna,
            Racun racun,
            Boolean mishConnection,
            Boolean isDrugaNaplataPanel,
            BigDecimal iznosNaplate) {
        this(application,
                kasa,
                naplataPanel,
                vrstaNaplate,
                naplataRacuna,
                mishConnection,
                isDrugaNaplataPanel,
                iznosNaplate);
    }

    private void showKreditnaPanel() {
        errorPanel.setVisible(false);
    }

    private void initialize() {
        setEftPosButton();
    }

    /**
     * Method sets new value for eft-pos button.
     * 
     * @param isSelected
     *            boolean - new value for eft button
     */
    private void setEftPosSelection(boolean isSelected) {
        eftPosButton.setSelected(isSelected);
    }

    /**
     * Method decides if eft pos button should be visible on panel.
     * Visible if prva naplata preko EFT-a is active, if vrsta naplate can be
     * combined with others or if druga naplata is active.
     */
    private boolean showEftButton(VrstaNaplate vrstaNaplate, boolean isEftPovezan) {

        if (rootNaplataPanel.isPrvaNaplataEftActive()) {
            return true;
        } else {
            return vrstaNaplate.canBeCombined(isEftPovezan) || rootNaplataPanel.isDrugaNaplataActive() ? true : false;
        }
    }

    private void setEftPosButton() {
        application.getPosUIManager().setLookAndFeel(eftPosButton);
        eftPosButton.setVisible(false);

        if (EftPosConfiguration.isEftPosAktivan()) {
            Boolean isEftPovezan = EftPosConfiguration.isVrstaNaplatePovezana(vrstaNaplate);
            eftPosButton.setSelected(isSelected(isEftPovezan));
            eftPosButton.setEnabled(isEftPovezan);
            eftPosButton.setVisible(showEftButton(vrstaNaplate, isEftPovezan));

            eftPosButton.appendActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    if (!eftPosButton.isSelected()) {
                        rootNaplataPanel.setDrugaNaplataPanel(vrstaNaplate, eftPosButton.isSelected());
                        rootNaplataPanel.setActivePrvaNaplataEftPos(eftPosButton.isSelected());
                    } else {
                        // Ako je ovo panel druge naplate
                        if (isDrugaNaplataPanel) {
                            rootNaplataPanel.setActiveDrugaNaplataEftPos(eftPosButton.isSelected());
                        } else {
                            // Prvo se postavlja aktivna prva naplata, zatim druga naplata
                            rootNaplataPanel.setActivePrvaNaplataEftPos(eftPosButton.isSelected());
                            rootNaplataPanel.setDrugaNaplataPanel(vrstaNaplate, eftPosButton.isSelected());
                        }
                    }
                }
            });
        }
    }

    private boolean isSelected(boolean isPovezan) {
        if (!isPovezan) {
            return false;
        } else {
            return isDrugaNaplataPanel ? rootNaplataPanel.isDrugaNaplataActive() : rootNaplataPanel
                    .isPrvaNaplataEftActive();
        }
    }

    private void saveOjDetails() {
        // Clean up previous values of the detalji if there are any just to be sure
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_ID.getName());
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_SIFRA.getName());
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_NAZIV.getName());

        // Set data
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_SIFRA.getName(),
                organizacijskaJedinica.getSifra()));

        // Salje se i PKA_RACUN_OJ_SIFRA
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.PKA_RACUN_OJ_SIFRA.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.PKA_RACUN_OJ_SIFRA.getName(),
                organizacijskaJedinica.getSifra()));
    }

    @Override
    public void collectDetaljiNaplate() throws UserException {

        if (organizacijskaJedinica == null) {
            throw new UserException(BUNDLE, "message.nijePostavljenaZadanaOJ");
        }

        naplataRacuna.setFromVanjskiSustav(application.isSlanjeGotovinskihRacunaToForeignPMS());

        if (eftPosButton.isSelected() && eftPosButton.isEnabled()) {
            naplataRacuna.setEftPosNaziv(EftPosConfiguration.getUredjajZaVrstuPlacanja(vrstaNaplate.getNaziv()));
        }

        saveOjDetails();

        // Clean up previous values of the detalji if there are any just to be sure
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_ID.getName());
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_SIFRA.getName());
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_NAZIV.getName());
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.KUPAC_SIFRA.getName());
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.KUPAC_NAZIV.getName());
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.KUPAC_OIB.getName());
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.KUPAC_ADRESA.getName());
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.KUPAC_POSTANSKI_BROJ.getName());
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.KUPAC_GRAD.getName());
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.IS_R1.getName());

        Kupac kupac = getKupacPanel().getKupac();

        // Kupac se upisuje samo ako je odabran
        if (null == kupac) {
            return;
        }

        // kupac je stvarno R1
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.IS_R1.getName(), String.valueOf(true),
                Boolean.valueOf(true)));

        // Set data
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_SIFRA.getName(),
                kupac.getSifra() != null ? kupac.getSifra() : "", Boolean.valueOf(true)));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_NAZIV.getName(),
                kupac.getNaziv() != null ? kupac.getNaziv() : "", Boolean.valueOf(true)));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_OIB.getName(), kupac.getOib() != null
                ? kupac.getOib() : "", Boolean.valueOf(true)));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_ADRESA.getName(),
                kupac.getAdresa() != null ? kupac.getAdresa() : "", Boolean.valueOf(true)));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_POSTANSKI_BROJ.getName(),
                kupac.getPostanskiBroj() != null ? kupac.getPostanskiBroj() : "", Boolean.valueOf(true)));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_GRAD.getName(), kupac.getGrad() != null
                ? kupac.getGrad() : "", Boolean.valueOf(true)));
    }

    @Override
    public boolean canFinish() throws UserException {
        // Ako je sve ok returna true
        boolean hasError = false;
        StringBuilder errorMessage = new StringBuilder(BUNDLE.getString("message.nijeMoguceNaplatitiRacun"));
        errorMessage.append("\n");

        if (null == getOrganizacijskaJedinica()) {
            hasError = true;
            errorMessage.append(BUNDLE.getString("message.nijePostavljenaZadanaOJ"));
            errorMessage.append("\n");
        }

        if (hasError) {
            throw new UserException(errorMessage.toString());
        }
        return !hasError;
    }

    @Override
    public void tryToFix() {
    }

    @Override
    public void updatePanelFromDetail(BigDecimal detalj) {
    }

    @Override
    public void updatePanelFromDetail(VrstaNaplate vrstaNaplate) {

    }

    @Override
    public void updatePanelFromDetail() {
        if (rootNaplataPanel.isDrugaNaplataActive()) {
            setEftPosSelection(false);
        }
    }

    @Override
    public void resetPanelFromDetails() {

    }

    @Override
    public void updateFromRoot() {
        if (rootNaplataPanel.isPrvaNaplataEftActive()) {
            setEftPosSelection(false);
        }
    }

    /**
     * Hvata zadanu organizacijsku jedinicu za karticnu naplatu.
     * 
     * @return organizacijskaJedinica
     */
    private OrganizacijskaJedinica getOrganizacijskaJedinica() {
        return OrganizacijskaJedinica.karticnaNaplataOrganizacijskaJedinica(kasa.getDefaultOrganizacijskaJedinica());
    }

    protected void layoutDetaljiPanel() {

        setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;

        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        if (isDrugaNaplataPanel) {
            add(Box.createVerticalStrut(10), gbc);
            gbc.gridy++;
        }
        add(naplataPanel, gbc);

        if (isDrugaNaplataPanel) {
            return;
        }

        gbc.gridy++;
        add(getKupacPanel(), gbc);
    }

    private KupacPanel getKupacPanel() {
        if (null != kupacPanel) {
            return kupacPanel;
        }
        kupacPanel = new KupacPanel(application, mishConnection);
        return kupacPanel;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer >>> IMPORTANT!! <<< DO NOT edit this method OR call it in your
     * code!
     */
    private void $$$setupUI$$$() {
        JPanel component0 = new JPanel();
        naplataPanel = component0;
        component0.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        JPanel component2 = new JPanel();
        naplataContentsPanel = component2;
        component2.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        component0.add(component2, new GridConstraints(2, 0, 1, 2, 0, GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        component2.add(new Spacer(), new GridConstraints(0, 0, 1, 1, 0, GridConstraints.FILL_VERTICAL,
                GridConstraints.SIZEPOLICY_CAN_SHRINK,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null,
                new Dimension(-1, 10), null));
        JPanel component3 = new JPanel();
        errorPanel = component3;
        component3.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        component0.add(component3, new GridConstraints(0, 0, 1, 2, 0, GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        JLabel component4 = new JLabel();
        Font component4Font = this.$$$getFont$$$(null, -1, 16, component4.getFont());
        if (component4Font != null) component4.setFont(component4Font);
        component4.setForeground(new Color(-3407872));
        this.$$$loadLabelText$$$(component4, ResourceBundle.getBundle("bundles/NaplataPanel").getString(
                "label.greskaUppercase"));
        component3.add(component4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
                null, null));
        JTextPane component5 = new JTextPane();
        errorMessageTextPane = component5;
        component5.setEditable(false);
        Font component5Font = this.$$$getFont$$$(null, -1, 16, component5.getFont());
        if (component5Font != null) component5.setFont(component5Font);
        component3.add(component5, new GridConstraints(0, 1, 1, 1, 0, GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null,
                new Dimension(150, 50), null));
        ColorCheckBox component6 = new ColorCheckBox();
        eftPosButton = component6;
        component6.setHorizontalAlignment(SwingConstants.CENTER);
        component6.setIcon(new ImageIcon(getClass().getResource("/images/eftpos.png")));
        component6.setText("");
        component0.add(component6, new GridConstraints(1, 0, 1, 1, 0, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        component0.add(new Spacer(), new GridConstraints(1, 1, 1, 1, 0, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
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
        }
        else {
            Font testFont = new Font(fontName, Font.PLAIN, 10);
            if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
                resultName = fontName;
            }
            else {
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
                if ((!haveMnemonic) && (text.charAt(i) != '&')) {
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
