package hr.taltalix.pos.ui;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import hr.taltalix.common.ExceptionUtils;
import hr.taltalix.common.ui.ButtonAction;
import hr.taltalix.common.ui.CachedIconAction;
import hr.taltalix.common.ui.PopUpList;
import hr.taltalix.common.ui.WrappedText;
import hr.taltalix.common.ui.table.DynamicTableModel;
import hr.taltalix.common.ui.table.TableUtil;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesFont;
import hr.taltalix.common.utilities.UtilitiesGraphics;
import hr.taltalix.common.utilities.UtilitiesInput;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.plaf.AbstractApplicationUIManager;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.IzradaRacunaPanelTouchScreenable;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.DisplayStavka;
import hr.taltalix.pos.data.MenuFunkcija;
import hr.taltalix.pos.data.MenuItem;
import hr.taltalix.pos.data.MenuSloj;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Slijed;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.IzradaRacunaPanelModel;
import hr.taltalix.pos.model.MenuProvider;
import hr.taltalix.pos.model.RacuniController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IzradaRacunaPanelTouchScreenNew
    extends JPanel
    implements IzradaRacunaPanelTouchScreenable {

    private static final Log LOG = LogFactory.getLog(IzradaRacunaPanelTouchScreenNew.class);

    private final Preferences preferences;

    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForClass(IzradaRacunaPanelTouchScreenNew.class);
    private final ResourceBundle BUNDLE_KONOBAR;

    private final KagApplication application;
    private final MenuProvider menuProvider;

    private IzradaRacunaPanelModel model;

    private Font numericButtonFont;
    private int numericButtonColor;
    private int operatorButtonColor;

    private boolean keyboardEnterMode;

    private JPanel mainPanel;
    private JPanel menuPanel;
    private JButton numericButton7;
    private JButton firstRacunButton;
    private JButton prijavaButton;
    private JButton numericButton8;
    private JButton numericButton9;
    private JButton numericButton4;
    private JButton numericButton5;
    private JButton numericButton6;
    private JButton numericButton1;
    private JButton numericButton2;
    private JButton numericButton3;
    private JButton numericButton0;
    private JButton numericButtonComma;
    private JButton numericButtonEnter;
    private final ActionListener keyboardActionListener;
    private JPanel detaljiRacunaPanelHolder;
    private JPanel maliMenuPanel;
    private JButton detaljiRacunaButton;
    private JTable racunTable;
    private final KolicinaStavka dummyStavka;
    private int racunTableColor;
    private int racunTableKolicinaColor;
    private int racunTableCijenaColor;
    private int racunTableOznacenoColor;
    private Font racunTableFont;
    private JButton nextRacunButton;
    private JButton lastRacunButton;
    private JButton previousRacunButton;
    private JButton stornoRacunButton;
    private final MouseAdapter tooltipMouseListener;
    private final MouseAdapter clickMouseListener;
    private JLabel iznosLabel;
    private Font racunHeaderFont;
    private JButton firstStavkaButton;
    private JButton nextStavkaButton;
    private JButton previousStavkaButton;
    private JButton lastStavkaButton;
    private int stavkaButtonColor;
    private JButton stornoStavkeButton;
    private JButton noviRacunButton;
    private JPanel cjenikPanel;
    private JPanel sljedPanel;
    private PopUpList<Cjenik> cjenikPopUpList;
    private PopUpList<Slijed> sljedPopUpList;
    private Font blagajnaLabelFont;
    private JButton numericButtonClr;
    private JToggleButton numericButtonTipUnosa;
    private JPanel racunPanel;
    private JScrollPane detaljiRacunaPanelHolderScroll;
    private JButton napomenaButton;
    private JButton brojNarudzbeButton;
    private JButton brojRacunaButton;
    private JButton brojStolaButton;
    private JButton brojGostijuButton;
    private JButton blagajnaButton;
    private JButton numericButtonArtikalSifra;
    private JPanel korisnikPanel;
    private JLabel konobarRacunaLabel;
    private JPanel navigationPanel;
    private JPanel headerPanel;
    private JPanel numericPanel;
    private JLabel napojnicaLabel;
    private JPanel tipJPanel;
    private final Set<MenuItemButton2> buttons;

    public IzradaRacunaPanelTouchScreenNew(KagApplication application, IzradaRacunaPanelModel model, MenuProvider menuProvider) {
        $$$setupUI$$$();
        this.preferences = UtilitiesConfiguration.getClassPreferences(IzradaRacunaPanelTouchScreenNew.class);
        BUNDLE_KONOBAR = UtilitiesText.getResourceBundleForClass(IzradaRacunaPanelTouchScreenNew.class);

        this.keyboardActionListener = new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                try {
                    AbstractButton b = (AbstractButton)e.getSource();
                    String text = b.getText();
                    if (text.equals(numericButtonEnter.getText())) {
                        IzradaRacunaPanelTouchScreenNew.this.model.keyTyped('\n');
                    } else if (text.equals(numericButtonClr.getText())) {
                        IzradaRacunaPanelTouchScreenNew.this.model.resetKeyboarInput();
                    } else if (text.equals(numericButtonArtikalSifra.getText())) {
                        IzradaRacunaPanelTouchScreenNew.this.model.keyTyped('+');
                    } else {
                        IzradaRacunaPanelTouchScreenNew.this.model.keyTyped(text.toCharArray()[0]);
                    }
                } catch (Exception e1) {
                    LOG.error(e1.getMessage(), e1);
                    IzradaRacunaPanelTouchScreenNew.this.model.resetKeyboarInput();
                }
            }
        };

        this.dummyStavka = new KolicinaStavka();

        this.layoutItemsAction = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                JToggleSloj2 stb = (JToggleSloj2)e.getSource();
                JPanel itemsPanel = getItemsPanel();
                itemsPanel.removeAll();
                itemsPanel.add(stb.getSlojPanel());
                Set<MenuItemButton2> buttons = stb.getButtons();
                for (MenuItemButton2 button : buttons) {
                    button.setIzradaRacunaPanelModel(IzradaRacunaPanelTouchScreenNew.this.model);
                }
                IzradaRacunaPanelTouchScreenNew.this.buttons.addAll(buttons);
                itemsPanel.updateUI();
            }
        };

        this.tooltipMouseListener = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                JComponent component = (JComponent)e.getSource();
                IzradaRacunaPanelTouchScreenNew.this.model.setStatusText(component.getToolTipText());
            }
        };

        this.clickMouseListener = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                super.mousePressed(e);
                pregledRacuna();
            }
        };

        this.buttons = new HashSet<>();

        if (null == application) {
            throw new IllegalArgumentException("application == null");
        }

        if (null == menuProvider) {
            throw new IllegalArgumentException("menuProvider == null");
        }

        this.application = application;
        this.menuProvider = menuProvider;

        setModel(model);
        loadProperties();
        layoutComponents();

        initialize();

        localizePanel(mainPanel, BUNDLE_KONOBAR);
    }

    public void localizePanel(JPanel panel, ResourceBundle bundle) {
        for (Component comp : panel.getComponents()) {
                if (comp instanceof JLabel) {
                JLabel label = (JLabel) comp;
                String key = findKeyForValue(ResourceBundle.getBundle(bundle.getBaseBundleName()), label.getText());
                if (key != null && bundle.containsKey(key)) {
                    label.setText(bundle.getString(key));
                }
            } else if (comp instanceof JButton) {
                JButton button = (JButton) comp;
                Border border = button.getBorder();
                if (border instanceof TitledBorder) {
                    TitledBorder titledBorder = (TitledBorder) border;
                    String key = findKeyForValue(ResourceBundle.getBundle(bundle.getBaseBundleName()), titledBorder.getTitle());
                    if (key != null && bundle.containsKey(key)) {
                        button.setBorder(BorderFactory.createTitledBorder(bundle.getString(key)));
                    }
                }
            } else if (comp instanceof JPanel) {
                JPanel innerPanel = (JPanel) comp;
                Border border = innerPanel.getBorder();
                if (border instanceof TitledBorder) {
                    TitledBorder titledBorder = (TitledBorder) border;
                    String key = findKeyForValue(ResourceBundle.getBundle(bundle.getBaseBundleName()), titledBorder.getTitle());
                    if (key != null && bundle.containsKey(key)) {
                        innerPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString(key)));
                    }
                }
                localizePanel(innerPanel, bundle);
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

    protected void loadProperties() {
        this.racunHeaderFont = AbstractApplicationUIManager.FONT_RACUN_HEADER;
        this.numericButtonFont = AbstractApplicationUIManager.FONT_RACUN_BIG;
        this.numericButtonColor = Integer.parseInt("757575", 16);
        this.operatorButtonColor = Integer.parseInt("580633", 16);
        this.stavkaButtonColor = Integer.parseInt("757575", 16);
        this.racunTableColor = Integer.parseInt("FAFAFA", 16);
        this.racunTableKolicinaColor = Integer.parseInt("000000", 16);
        this.racunTableCijenaColor = Integer.parseInt("000000", 16);
        this.racunTableOznacenoColor = AbstractApplicationUIManager.INT_COLOR_RACUN_TABLE_OZNACENO;
        this.racunTableFont = AbstractApplicationUIManager.FONT_RACUN_DEFAULT_BOLD;
        this.blagajnaLabelFont = AbstractApplicationUIManager.FONT_RACUN_DEFAULT_BOLD;
    }

    private void initialize() {

        setPrijavaButton();
        setBlagajnaLabel();
        setCjenikPanel();
        setSlijedPanel();
        setFirstRacunButton();
        setPreviousRacunButton();
        setNextRacunButton();
        setLastRacunButton();
        setNoviRacunButton();
        setStornoRacunButton();
        setRacunTable();
        setNumericKeyboard();
        setDetaljiRacunaButton();
        setBrojNarudzbeLabel();
        setBrojRacunaLabel();
        setBrojStolaLabel();
        setIznosLabel();
        setStolLabel();
        setBrojGostijuLabel();
        setFirstStavkaButton();
        setNextStavkaButton();
        setPreviousStavkaButton();
        setLastStavkaButton();
        setStornoStavkeButton();
        setDetaljiRacunaPanelHolder();
        initAlphaKeyboardAccess();
        if (null != model) {
            refreshRacunTable();
        }
    }

    private void setBrojNarudzbeLabel() {
        brojNarudzbeButton.setFont(racunHeaderFont);
    }

    private void setDetaljiRacunaPanelHolder() {
        detaljiRacunaPanelHolder.setBackground(new Color(this.racunTableColor));
        detaljiRacunaPanelHolder.setLayout(new BorderLayout());
        detaljiRacunaPanelHolder.setVisible(false);
        detaljiRacunaPanelHolderScroll.setVisible(false);

        detaljiRacunaPanelHolder.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                detaljiRacunaPanelHolderScroll.setVisible(true);

                layoutDetaljiRacunaPanelHolder(model.getRacun(), model.getStavka());
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                detaljiRacunaPanelHolderScroll.setVisible(false);

            }
        });
    }

    private void layoutDetaljiRacunaPanelHolder(Racun racun, Stavka stavka) {
        if (detaljiRacunaPanelHolder.isVisible()) {
            detaljiRacunaPanelHolder.removeAll();
            if (null != racun) {
                detaljiRacunaPanelHolder.add(new DetaljiRacunaPanel2(racun, stavka, application.getApplicationContext()));
            }
        }
    }

    private void setPrijavaButton() {
        prijavaButton.setIcon(UtilitiesGraphics.loadImageIcon("images/logon52.png"));
        prijavaButton.setMargin(new Insets(3, 3, 3, 3));
        prijavaButton.setBackground(new Color(169, 27, 103));
        prijavaButton.addActionListener(e -> model.prijava());
    }

    private void setBlagajnaLabel() {
        blagajnaButton.setFont(blagajnaLabelFont);

    }

    private void setCjenikPanel() {
        cjenikPanel.setLayout(new BorderLayout());
        cjenikPanel.add(getCjenikPopUpList());
    }

    private PopUpList getCjenikPopUpList() {
        if (null != cjenikPopUpList) {
            return cjenikPopUpList;
        }
        cjenikPopUpList = new PopUpList(new ArrayList<>(), item -> {
            Cjenik cjenik = (Cjenik)item;
            return (null != cjenik) ? cjenik.getNaziv() : "";
        });
        cjenikPopUpList.setIcon(UtilitiesGraphics.loadImageIcon("images/cjenici.png"));
        cjenikPopUpList.setFont(new Font("Arial", Font.BOLD, 14));

        cjenikPopUpList.addActionListener(e -> {
            try {
                model.setCjenik(cjenikPopUpList.getSelectedItem());
            } catch (UserException e2) {
                if (LOG.isWarnEnabled()) {
                    LOG.warn(e2.getMessage(), e2);
                }
                cjenikPopUpList.setSelectedItem(model.getCjenik());
                TouchscreenOptionDialog.showMessageDialog(application.getPosMainWindow(), e2.getMessage());
            }
            List<Cjenik> disabledCjenici = model.getNedozvoljeniCjenici();
            cjenikPopUpList.setDisabledItems(disabledCjenici);
        });
        return cjenikPopUpList;
    }

    private void setSlijedPanel() {
        sljedPanel.setLayout(new BorderLayout());
        sljedPanel.add(getSlijedPopUpList());
    }

    private PopUpList getSlijedPopUpList() {
        if (null != sljedPopUpList) {
            return sljedPopUpList;
        }
        sljedPopUpList = new PopUpList(new ArrayList<>(), item -> {
            Slijed slijed = (Slijed)item;
            return (null == slijed) ? " " : slijed.getNaziv();
        });

        sljedPopUpList.addActionListener(e -> {
            Slijed slijed = sljedPopUpList.getSelectedItem();
            model.setSlijed(slijed);
        });
        return sljedPopUpList;
    }

    private void setStornoStavkeButton() {
        Action a = new CachedIconAction("images/delete25.png") {
            @Override
            public void actionPerformed(ActionEvent e) {
                model.stornoStavke();
            }
        };
        stornoStavkeButton.setAction(a);

        stornoStavkeButton.setToolTipText(preferences.get("stornoStavkeButton.tooltip",
            BUNDLE.getString("label.stornoStavke")));
        stornoStavkeButton.addMouseListener(tooltipMouseListener);
        stornoStavkeButton.setBackground(new Color(stavkaButtonColor));
        stornoStavkeButton.setDisabledIcon(UtilitiesGraphics.loadImageIcon("images/delete25_disabled.png"));
        String key = "STAVKA_REMOVE";
        registerKeyAction(key, a, IzradaRacunaShortcut.STAVKA_REMOVE.getKeyStroke());
    }

    private void setLastStavkaButton() {
        Action a = new CachedIconAction("images/down25.png") {
            @Override
            public void actionPerformed(ActionEvent e) {
                model.lastStavka();
            }
        };
        lastStavkaButton.setAction(a);
        lastStavkaButton.setToolTipText(preferences.get("lastStavkaButton.tooltip",
            BUNDLE.getString("label.posljednaStavka")));
        lastStavkaButton.addMouseListener(tooltipMouseListener);
        lastStavkaButton.setBackground(new Color(stavkaButtonColor));
        lastStavkaButton.setDisabledIcon(UtilitiesGraphics.loadImageIcon("images/down25_disabled.png"));
        String key = "STAVKE_BOTTOM";
        registerKeyAction(key, a, IzradaRacunaShortcut.STAVKE_BOTTOM.getKeyStroke());
    }

    private void setPreviousStavkaButton() {
        Action a = new CachedIconAction("images/up25.png") {
            @Override
            public void actionPerformed(ActionEvent e) {
                model.previousStavka();
            }
        };
        previousStavkaButton.setAction(a);
        previousStavkaButton.setToolTipText(preferences.get("previousStavkaButton.tooltip",
            BUNDLE.getString("label.prethodnaStavka")));
        previousStavkaButton.addMouseListener(tooltipMouseListener);
        previousStavkaButton.setBackground(new Color(stavkaButtonColor));
        previousStavkaButton.setDisabledIcon(UtilitiesGraphics.loadImageIcon("images/up25_disabled.png"));
        String key = "STAVKE_UP";
        registerKeyAction(key, a, IzradaRacunaShortcut.STAVKE_UP.getKeyStroke());
    }

    private void setNextStavkaButton() {
        Action a = new CachedIconAction("images/bottom25.png") {
            @Override
            public void actionPerformed(ActionEvent e) {
                model.nextStavka();
            }
        };
        nextStavkaButton.setAction(a);
        nextStavkaButton.setToolTipText(preferences.get("nextStavkaButton.tooltip",
            BUNDLE.getString("label.sljedecaStavka")));
        nextStavkaButton.addMouseListener(tooltipMouseListener);
        nextStavkaButton.setBackground(new Color(stavkaButtonColor));
        nextStavkaButton.setDisabledIcon(UtilitiesGraphics.loadImageIcon("images/bottom25_disabled.png"));
        String key = "STAVKE_DOWN";
        registerKeyAction(key, a, IzradaRacunaShortcut.STAVKE_DOWN.getKeyStroke());
    }

    private void setFirstStavkaButton() {
        Action a = new CachedIconAction("images/top25.png") {
            @Override
            public void actionPerformed(ActionEvent e) {
                model.firstStavka();
            }
        };
        firstStavkaButton.setAction(a);
        firstStavkaButton.setToolTipText(preferences.get("firstStavkaButton.tooltip",
            BUNDLE.getString("label.prvaStavka")));
        firstStavkaButton.addMouseListener(tooltipMouseListener);
        firstStavkaButton.setBackground(new Color(stavkaButtonColor));
        firstStavkaButton.setDisabledIcon(UtilitiesGraphics.loadImageIcon("images/top25_disabled.png"));
        String key = "STAVKE_TOP";
        registerKeyAction(key, a, IzradaRacunaShortcut.STAVKE_TOP.getKeyStroke());
    }

    private void setBrojRacunaLabel() {
        brojRacunaButton.setFont(racunHeaderFont);
    }

    private void setBrojStolaLabel() {
        brojStolaButton.setFont(racunHeaderFont);
    }

    private void setIznosLabel() {
        iznosLabel.setFont(racunHeaderFont);
        iznosLabel.addMouseListener(clickMouseListener);

    }

    private void calculateIznos() {
        BigDecimal iznosRacuna = model.getIznosRacuna();
        iznosLabel.setText((null == iznosRacuna) ? "" : TextFormatter.getCurrency(iznosRacuna, 2));
    }

    private void pregledRacuna() {
        model.executeFunkcija(new MenuFunkcija("PREGLED_RACUNA"));
    }

    private void setStolLabel() {
        brojStolaButton.setFont(racunHeaderFont);
    }

    private void setBrojGostijuLabel() {
        brojGostijuButton.setFont(racunHeaderFont);
    }

    private void setFirstRacunButton() {
        Action a = new CachedIconAction("images/top.png") {
            @Override
            public void actionPerformed(ActionEvent e) {
                model.firstRacun();
            }
        };
        firstRacunButton.setAction(a);
        firstRacunButton.setToolTipText(preferences.get("firstRacunButton.tooltip",
            BUNDLE.getString("label.prviRacun")));
        firstRacunButton.addMouseListener(tooltipMouseListener);
        firstRacunButton.setBackground(AbstractApplicationUIManager.COLOR_POS_MENU_ITEM);
        firstRacunButton.setDisabledIcon(UtilitiesGraphics.loadImageIcon("images/top_disabled.png"));
        String key = "RACUN_TOP";
        registerKeyAction(key, a, IzradaRacunaShortcut.RACUN_TOP.getKeyStroke());
    }

    private void setPreviousRacunButton() {
        Action a = new CachedIconAction("images/up.png") {
            @Override
            public void actionPerformed(ActionEvent e) {
                model.previousRacun();
            }
        };
        previousRacunButton.setAction(a);
        previousRacunButton.setToolTipText(preferences.get("previousRacunButton.tooltip",
            BUNDLE.getString("label.prethodniRacun")));
        previousRacunButton.addMouseListener(tooltipMouseListener);
        previousRacunButton.setBackground(AbstractApplicationUIManager.COLOR_POS_MENU_ITEM);
        previousRacunButton.setDisabledIcon(UtilitiesGraphics.loadImageIcon("images/up_disabled.png"));
        String key = "RACUN_PREVIOUS";
        registerKeyAction(key, a, IzradaRacunaShortcut.RACUN_PREVIOUS.getKeyStroke());
    }

    private void setNextRacunButton() {
        Action a = new CachedIconAction("images/bottom.png") {
            @Override
            public void actionPerformed(ActionEvent e) {
                model.nextRacun();
            }
        };
        nextRacunButton.setAction(a);
        nextRacunButton.setToolTipText(preferences.get("nextRacunButton.tooltip",
            BUNDLE.getString("label.sljedeciRacun")));
        nextRacunButton.addMouseListener(tooltipMouseListener);
        nextRacunButton.setBackground(AbstractApplicationUIManager.COLOR_POS_MENU_ITEM);
        nextRacunButton.setDisabledIcon(UtilitiesGraphics.loadImageIcon("images/bottom_disabled.png"));
        String key = "RACUN_NEXT";
        registerKeyAction(key, a, IzradaRacunaShortcut.RACUN_NEXT.getKeyStroke());
    }

    private void setLastRacunButton() {
        Action a = new CachedIconAction("images/down.png") {
            @Override
            public void actionPerformed(ActionEvent e) {
                model.lastRacun();
            }
        };
        lastRacunButton.setAction(a);
        lastRacunButton.setToolTipText(preferences.get("lastRacunButton.tooltip",
            BUNDLE.getString("label.posljedniRacun")));
        lastRacunButton.addMouseListener(tooltipMouseListener);
        lastRacunButton.setBackground(AbstractApplicationUIManager.COLOR_POS_MENU_ITEM);
        lastRacunButton.setDisabledIcon(UtilitiesGraphics.loadImageIcon("images/down_disabled.png"));
        String key = "RACUN_BOTTOM";
        registerKeyAction(key, a, IzradaRacunaShortcut.RACUN_BOTTOM.getKeyStroke());
    }

    private void setNoviRacunButton() {
        Action a = new CachedIconAction("images/noviRacun32.png") {
            @Override
            public void actionPerformed(ActionEvent e) {

                if (application.getKasa().isDozvoljenUnos()) {
                    model.noviRacun(1);
                }
                // Unos broja stola
                if (model.isObavezanUnosBrojaStola()) {
                    RacuniController racuniController = model.getRacuniController();
                    if (racuniController.getKasa().isDozvoljenUnos() && racuniController.isOtvoreniRacuniMode() && (null != racuniController.getRacun())) {
                        model.executeFunkcija(new MenuFunkcija("DODAVANJE_STOLU"));
                    }
                }
                // Unos broja Gostiju
                if (model.isObavezanUnosBrojaGostiju()) {
                    model.executeFunkcija(new MenuFunkcija("BROJ_GOSTIJU"));
                }
            }
        };
        noviRacunButton.setAction(a);
        noviRacunButton.setToolTipText(preferences.get("noviRacunButton.tooltip",
            BUNDLE.getString("label.novaNarudzba")));
        noviRacunButton.addMouseListener(tooltipMouseListener);
        noviRacunButton.setBackground(AbstractApplicationUIManager.COLOR_POS_MENU_ITEM);
        noviRacunButton.setDisabledIcon(UtilitiesGraphics.loadImageIcon("images/novRacun32_disabled.png"));
        String key = "RACUN_NOVI";
        registerKeyAction(key, a, IzradaRacunaShortcut.RACUN_NOVI.getKeyStroke());
    }

    private void setStornoRacunButton() {
        Action a = new CachedIconAction("images/delete.png") {
            @Override
            public void actionPerformed(ActionEvent e) {
                model.stornoRacuna();
            }
        };
        stornoRacunButton.setAction(a);
        stornoRacunButton.setToolTipText(preferences.get("stornoRacunButton.tooltip",
            BUNDLE.getString("label.stornoRacuna")));
        stornoRacunButton.addMouseListener(tooltipMouseListener);
        stornoRacunButton.setBackground(AbstractApplicationUIManager.COLOR_POS_MENU_ITEM);
        stornoRacunButton.setDisabledIcon(UtilitiesGraphics.loadImageIcon("images/delete_disabled.png"));
        String key = "RACUN_STORNO";
        registerKeyAction(key, a, IzradaRacunaShortcut.RACUN_STORNO.getKeyStroke());
    }

    private void setRacunTable() {
        int shift = -20;
        Color memoBG = new Color(this.racunTableColor);

        Color newBG = new Color(memoBG.getRed() - 20, memoBG.getGreen() - 20, memoBG.getBlue() - 20);
        racunTable.setBackground(newBG);
        racunTable.getParent().setBackground(newBG);

        racunTable.setShowHorizontalLines(true);
        SwingUtilities.invokeLater(() -> {
            racunTable.setFocusable(false);
        });
        racunTable.setColumnSelectionAllowed(false);
        racunTable.setRowSelectionAllowed(true);
        racunTable.setSelectionBackground(new Color(this.racunTableOznacenoColor));
        racunTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        racunTable.setFont(this.racunTableFont);
        racunTable.setRowHeight(35);
        racunTable.setModel(getRacunTableModel());
        racunTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                Color rowColor = Color.BLACK;

                Color backColor;
                if (row == table.getSelectedRow()) {
                    backColor = table.getSelectionBackground();
                } else {
                    backColor = new Color(IzradaRacunaPanelTouchScreenNew.this.racunTableColor);
                }
                DynamicTableModel<DisplayStavka> racunTableModel = getRacunTableModel();
                if (racunTableModel.getRowCount() > 0) {
                    DisplayStavka displayStavka = racunTableModel.getValueAt(row);
                    if (displayStavka instanceof Stavka) {
                        // Modifikatori
                        Stavka stavka = (Stavka)displayStavka;
                        // Hold stavke i poslana narudžba
                        if (stavka.isHold()) {
                            rowColor = AbstractApplicationUIManager.POS_COLOR_GREEN;
                        }
                        if (stavka.isPoslanaNarudzba()) {
                            rowColor = AbstractApplicationUIManager.COLOR_PRINTED;
                        } else
                        if(stavka.isIzmjenjivaCijena()){
                            rowColor = AbstractApplicationUIManager.COLOR_ISTRATECH;
                        } else
                            if (null != stavka.getKomentar()) {
                                rowColor = Color.MAGENTA;
                            }
                    } else {

                        Font font = this.getFont();
                        font = new Font(font.getFontName(), Font.BOLD, font.getSize());
                        this.setFont(font);
                    }

                }

                if (column == 0 && row >= 0) {
                    setHorizontalAlignment(SwingConstants.RIGHT);
                    if (row == table.getSelectedRow() && IzradaRacunaPanelTouchScreenNew.this.racunTableKolicinaColor != 0) {
                        backColor = new Color(IzradaRacunaPanelTouchScreenNew.this.racunTableKolicinaColor);
                    }
                } else if (column == 2 && row >= 0) {
                    setHorizontalAlignment(SwingConstants.RIGHT);
                    if (row == table.getSelectedRow() && IzradaRacunaPanelTouchScreenNew.this.racunTableCijenaColor != 0) {
                        backColor = new Color(IzradaRacunaPanelTouchScreenNew.this.racunTableCijenaColor);
                    }
                } else {
                    setHorizontalAlignment(SwingConstants.LEFT);
                }

                setForeground(rowColor);
                setBackground(backColor);
                return this;
            }

        });


        racunTable.getSelectionModel().addListSelectionListener(e -> {
            int selectedRow = racunTable.getSelectedRow();
            if (selectedRow < 0) {
                return;
            }
            DisplayStavka ds = getRacunTableModel().getValueAt(selectedRow);
            if (ds instanceof Stavka) {
                Stavka stavka = (Stavka)ds;
                model.setStavka(stavka);
            } else {
                int stavkaRow = selectedRow + 1;
                if ((stavkaRow > -1) && (stavkaRow < racunTable.getRowCount())) {
                    model.setStavka((Stavka)getRacunTableModel().getValueAt(stavkaRow));
                }
            }
            showSelectedRow();
        });

        TableUtil.adjustColumnWidth(racunTable, 0, 70);
        TableUtil.adjustColumnWidth(racunTable, 2, 100);
    }

    public void refreshRacunTable() {

        loadNapomena();
        loadNapojnica();

        DynamicTableModel<DisplayStavka> racunTableModel = getRacunTableModel();
        Collection<DisplayStavka> items = racunTableModel.getItems();
        items.clear();
        Collection<? extends DisplayStavka> stavke = model.getDisplayStavke();
        items.addAll(stavke);
        racunTableModel.fireTableDataChanged();

        SwingUtilities.invokeLater(() -> {
            if (null != model) {
                Stavka stavka = model.getStavka();
                if (null == stavka) {
                    model.lastStavka();
                } else {
                    selectStavka(stavka);
                }
            }
        });

        calculateIznos();
    }

    private void loadNapojnica() {
        // get current racun
        Racun racun = this.model.getRacun();
        if (Objects.isNull(racun) || racun.isOtvoren()) {
            napojnicaLabel.setText("");
            return;
        }

        // get napojnica amount
        List<? extends DisplayStavka> stavke = this.model.getDisplayStavke();
        napojnicaLabel.setText(getIznosNapojnice(racun, this.application, stavke));
        napojnicaLabel.setFont(AbstractApplicationUIManager.FONT_RACUN_DEFAULT_BOLD);

        if (racun.hasFiskaliziranaNapojnica()) {
            napojnicaLabel.setForeground(Color.BLACK);
        } else if (racun.hasNefiskaliziranaNapojnica()) {
            napojnicaLabel.setForeground(Color.RED);
        }
    }

    private static String getIznosNapojnice(Racun racun, KagApplication application, List<? extends DisplayStavka> stavke) {
        // get config
        boolean radSNapojnicomPrekoStavke = application.getKasaController().isRadSNapojnicomPrekoStavke();
        String sifraProizvodaNapojnice = application.getKasaController().getSifraProizvodaNapojnice();

        // get napojnica amount
        if (radSNapojnicomPrekoStavke) {
            for (DisplayStavka stavka : stavke) {
                if (stavka.getSifra().equals(sifraProizvodaNapojnice)) {
                    return TextFormatter.getCurrency(stavka.getIznos(), 2);
                }
            }
            return "";
        }
        return TextFormatter.getCurrency(racun.getNapojnicaIznos(), 2);
    }

    private void loadNapomena() {
        Racun racun = this.model.getRacun();
        if (null != racun) {
            String napomena = UtilitiesText.isNullOrEmpty(racun.getNapomena()) ? " " : racun.getNapomena();
            getNapomenaButton().setText(WrappedText.htmlWrap(napomena, 35, true, false).getText());
        } else {
            this.getNapomenaButton().setText(" ");
        }
    }

    private void selectStavka(Stavka stavka) {
        DynamicTableModel<DisplayStavka> racunTableModel = getRacunTableModel();
        int row = racunTableModel.getRow(stavka);
        if (row > -1) {
            this.racunTable.getSelectionModel().setSelectionInterval(row, row);
        }
    }

    private void showSelectedRow() {
        SwingUtilities.invokeLater(() -> {
            JScrollBar scroll = ((JScrollPane)racunTable.getParent().getParent()).getVerticalScrollBar();
            int rowHeight = racunTable.getRowHeight();
            int selectedRow = racunTable.getSelectedRow();
            scroll.setValue(rowHeight * selectedRow);

        });
    }

    private DynamicTableModel<DisplayStavka> racunTableModel;

    private DynamicTableModel<DisplayStavka> getRacunTableModel() {
        if (null != racunTableModel) {
            return racunTableModel;
        }
        racunTableModel = new DynamicTableModel(new ArrayList<DisplayStavka>(),
            new String[]{BUNDLE.getString("label.kol"), BUNDLE.getString("label.artikal"), BUNDLE.getString("label.iznos")}, (item, col) -> {
                DisplayStavka rowObject = (DisplayStavka)item;
                // Default
                String ret = "";
                Boolean isPrilog = rowObject.isPrilogStavke();
                switch (col) {
                    // Kolicina
                    case 0:
                        String kolicina = rowObject.getKolicinaString();
                        if (null != kolicina) {
                            ret = kolicina;
                        }
                        break;
                    // Naziv proizvoda
                    case 1:
                        String naziv = (isPrilog ? "*" : "") + rowObject.getTekst();
                        if (!UtilitiesText.isNullOrEmpty(naziv)) {
                            ret = naziv;
                        }
                        break;
                    // Cijena
                    case 2:
                        BigDecimal cijena = rowObject.getIznos();
                        if (null != cijena) {
                            ret = TextFormatter.getCurrency(cijena, 2);
                        }
                        break;
                }
                return ret;
            });

        try {
            racunTableModel.start();

        } catch (InterruptedException e) {
            throw ExceptionUtils.wrap(e);
        }
        return racunTableModel;
    }

    private void initAlphaKeyboardAccess() {
        String keys = preferences.get("alpha.keys", "QWERTZUIOPASDFGHJKLYXCVBNMqwertzuiopasdfghjklyxcvbnm-_/*+ <>#");
        char[] chars = keys.toCharArray();
        for (char c : chars) {
            String ch = String.valueOf(c);
            String key = "ALPHA_KEYBOARD_" + ch;

            JButton b = new JButton(ch);
            b.addActionListener(keyboardActionListener);

            Action a = new AbstractAction() {
                @Override public void actionPerformed(ActionEvent e) {
                    e.setSource(b);
                    keyboardActionListener.actionPerformed(e);
                }
            };
            registerKeyAction(key, a, KeyStroke.getKeyStroke(preferences.get(key, ch).toCharArray()[0]));
        }
    }

    private void setDetaljiRacunaButton() {
        detaljiRacunaButton.setToolTipText(preferences.get("detaljiButton.tooltip",
            BUNDLE.getString("label.detaljiRacuna")));
        detaljiRacunaButton.addMouseListener(tooltipMouseListener);
        detaljiRacunaButton.setBackground(new Color(stavkaButtonColor));
        detaljiRacunaButton.addActionListener(e -> {
            detaljiRacunaPanelHolder.setVisible(!detaljiRacunaPanelHolder.isVisible());
            detaljiRacunaPanelHolder.setBorder(new LineBorder(Color.white, 1));
            detaljiRacunaPanelHolder.setBackground(Color.white);
        });
    }

    private void setNumericKeyboard() {
        // Numeričke tipke 0-9
        setNumericKeyboardButton(numericButton0);
        setNumericKeyboardButton(numericButton1);
        setNumericKeyboardButton(numericButton2);
        setNumericKeyboardButton(numericButton3);
        setNumericKeyboardButton(numericButton4);
        setNumericKeyboardButton(numericButton5);
        setNumericKeyboardButton(numericButton6);
        setNumericKeyboardButton(numericButton7);
        setNumericKeyboardButton(numericButton8);
        setNumericKeyboardButton(numericButton9);
        // Decimalni zarez/točka
        setNumericKeyboardButtonComma();
        // Enter
        setNumericKeyboardButtonEnter();
        // Clr
        setNumericKeyboardButtonClr();
        // Artikal šifra
        setNumericKeyboardButtonArtikalSifra();
        // Tip unosa
        setNumericKeyboardButtonTipUnosa();
    }

    private String getTrimmed(String textInput) {
        int slashIndex = (null != textInput) ? textInput.indexOf("/") : -1;
        if (slashIndex > -1) {
            textInput = textInput.substring(0, slashIndex);
        }
        return textInput;
    }

    private void onUnosFinished() {
        DynamicTableModel model = (DynamicTableModel)racunTable.getModel();
        int row = model.getRow(dummyStavka);
        if (row > -1) {
            model.removeRow(row);
        }
        keyboardEnterMode = false;
        selectStavka(this.model.getStavka());
    }

    private void onKeyboardUnos(String kolicinaString, String text) {
        if ((null != kolicinaString) && (null != text)) {
            DynamicTableModel<DisplayStavka> model = (DynamicTableModel)racunTable.getModel();
            if (!keyboardEnterMode) {
                model.addRow(dummyStavka);
                keyboardEnterMode = true;
            }
            int row = model.getRow(dummyStavka);
            if (row < 0) {
                throw new IllegalStateException();
            }

            dummyStavka.setKolicinaString(kolicinaString);
            dummyStavka.setTekst(text);
            model.fireTableDataChanged();
        } else {
            if (LOG.isWarnEnabled()) {
                LOG.warn("Ignoring keyboard imput: kolicinaString = '" + kolicinaString + "', text = '" + text);
            }
        }
    }

    private void setNumericKeyboardButtonEnter() {
        JButton b = numericButtonEnter;
        b.addActionListener(keyboardActionListener);
        b.setFont(numericButtonFont);
        b.setBackground(new Color(operatorButtonColor));

        Action a = new AbstractAction() {
            @Override public void actionPerformed(ActionEvent e) {
                e.setSource(numericButtonEnter);
                keyboardActionListener.actionPerformed(e);
            }
        };
        String key = "NUMERIC_KEYBOARD_ENTER";
        registerKeyAction(key, a, KeyStroke.getKeyStroke(preferences.get(key, "ENTER")));
        String numKey = "NUMERIC_KEYBOARD_NUM_ENTER";
        registerKeyAction(numKey, a, KeyStroke.getKeyStroke(preferences.get(numKey, "NUMPAD ENTER")));
    }

    private void setNumericKeyboardButtonArtikalSifra() {
        JButton b = numericButtonArtikalSifra;
        b.addActionListener(keyboardActionListener);
        b.setFont(numericButtonFont);
        b.setBackground(new Color(operatorButtonColor));

        Action a = new AbstractAction() {
            @Override public void actionPerformed(ActionEvent e) {
                e.setSource(numericButtonArtikalSifra);
                keyboardActionListener.actionPerformed(e);
            }
        };
        String key = "NUMERIC_KEYBOARD_ARTIKAL_SIFRA";
        registerKeyAction(key, a, KeyStroke.getKeyStroke(preferences.get(key, "ADD")));
    }

    private void setNumericKeyboardButtonClr() {
        JButton b = numericButtonClr;
        b.addActionListener(keyboardActionListener);
        b.setFont(numericButtonFont);
        b.setBackground(new Color(operatorButtonColor));

        Action a = new AbstractAction() {
            @Override public void actionPerformed(ActionEvent e) {
                e.setSource(numericButtonClr);
                keyboardActionListener.actionPerformed(e);
            }
        };
        String key = "NUMERIC_KEYBOARD_CLR";
        registerKeyAction(key, a, KeyStroke.getKeyStroke(preferences.get(key, "ESCAPE")));
    }

    private void setNumericKeyboardButtonTipUnosa() {
        if (null == numericButtonTipUnosa) {
            numericButtonTipUnosa = new JToggleButton();
        }

        JToggleButton b = numericButtonTipUnosa;
        b.addChangeListener((e) -> {
            if (((JToggleButton)e.getSource()).isSelected()) {
                // Prelazak iz standardnog u barcode input mode
                model.setInputMode("barcode.input.mode");
            } else {
                // Prelazak iz barcode u standardni input mode
                model.setInputMode("standard.input.mode");
            }
        });
        b.setFont(numericButtonFont);
        b.setBackground(new Color(operatorButtonColor));

        Action a = new AbstractAction() {
            @Override public void actionPerformed(ActionEvent e) {
                numericButtonTipUnosa.setSelected(!numericButtonTipUnosa.isSelected());
            }
        };
        String key = "NUMERIC_KEYBOARD_KOL";
        registerKeyAction(key, a, KeyStroke.getKeyStroke(preferences.get(key, "BACK_SPACE")));
    }

    private void setNumericKeyboardButtonComma() {
        String key = "NUMERIC_KEYBOARD_COMMA";

        JButton b = numericButtonComma;
        b.addActionListener(keyboardActionListener);
        b.setFont(numericButtonFont);
        b.setBackground(new Color(numericButtonColor));

        Action a = new AbstractAction() {
            @Override public void actionPerformed(ActionEvent e) {
                e.setSource(numericButtonComma);
                keyboardActionListener.actionPerformed(e);
            }
        };

        registerKeyAction(key, a, KeyStroke.getKeyStroke(preferences.get(key, ",").toCharArray()[0]));

    }

    private void setNumericKeyboardButton(JButton b) {
        b.addActionListener(keyboardActionListener);
        b.setFont(numericButtonFont);
        b.setBackground(new Color(numericButtonColor));

        String text = b.getText();
        String key = "NUMERIC_KEYBOARD_" + text;
        Action a = new ButtonAction(b);
        registerKeyAction(key, a, KeyStroke.getKeyStroke(preferences.get(key, text)));
        String numKey = "NUMERIC_KEYBOARD_NUM_" + text;
        registerKeyAction(numKey, a, KeyStroke.getKeyStroke(preferences.get(numKey, "NUMPAD" + text)));
    }

    protected void registerKeyAction(String key, Action action, KeyStroke keyStroke) {
        UtilitiesInput.registerKeyAction(this, key, action, keyStroke);
    }

    protected void layoutComponents() {
        GridLayoutManager glm = (GridLayoutManager) racunPanel.getLayout();

        double height = application.getPosMainWindow().getSize().getHeight();

        glm.setSameSizeVertically(height > 700);
        layoutMenuPanel();
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        this.add(mainPanel, gbc);
        layoutSlojeviPanel();
        layoutStalniSlojPanel();
        layoutMaliMenuPanel();
    }

    private void layoutMaliMenuPanel() {
        maliMenuPanel.setVisible(null != getMaliMenuSloj());
        maliMenuPanel.removeAll();
        MenuSloj sloj = getMaliMenuSloj();
        if (null == sloj) {
            return;
        }
        int sirina = sloj.getSirina();
        int visina = sloj.getVisina();
        maliMenuPanel.setLayout(new GridLayout(visina, sirina, 1, 1));
        for (int y = 0; y < visina; y++) {
            for (int x = 0; x < sirina; x++) {

                MenuItem menuItem = menuProvider.getMenuItemByPosition(sloj, x, y);
                if (null == menuItem) {
                    continue;
                }
                MenuItemButton2 button = MenuItemButton2.getButton(menuItem, model, BUNDLE_KONOBAR.getLocale().getLanguage());


                Font font = button.getFont().deriveFont(sloj.getVelicinaFonta());
                if (menuItem.isFontBold()) {
                    font = UtilitiesFont.setBold(font);
                }
                button.setFont(font);

                button.addMouseListener(tooltipMouseListener);
                button.setMinimumSize(new Dimension(30, 40));
                maliMenuPanel.add(button);
                buttons.add(button);
            }
        }
    }

    private JPanel getMaliStalniMenuPanel() {

        if (null != maliMenuPanel) {
            return maliMenuPanel;
        }
        maliMenuPanel = new JPanel();
        return maliMenuPanel;
    }

    private void layoutMenuPanel() {
        menuPanel.removeAll();
        menuPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.06;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        menuPanel.add(getSlojeviPanel(), gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        menuPanel.add(getItemsPanel(), gbc);

        gbc.gridx = 0;
        gbc.gridy++;
        gbc.gridwidth = 2;
        gbc.weighty = 0.12;
        gbc.fill = GridBagConstraints.BOTH;
        menuPanel.add(getStalniMenuPanel(), gbc);
    }

    private JPanel stalniMenuPanel;

    private JPanel getStalniMenuPanel() {

        if (null != stalniMenuPanel) {
            return stalniMenuPanel;
        }
        stalniMenuPanel = new JPanel();
        return stalniMenuPanel;
    }

    private void layoutStalniSlojPanel() {
        stalniMenuPanel.removeAll();
        MenuSloj sloj = getStalniMenuSloj();
        if (null != sloj) {

            int sirina = sloj.getSirina();
            int visina = sloj.getVisina();
            stalniMenuPanel.setLayout(new GridLayout(visina, sirina, 1, 1));
            for (int y = 0; y < visina; y++) {
                for (int x = 0; x < sirina; x++) {
                    MenuItem menuItem = menuProvider.getMenuItemByPosition(sloj, x, y);
                    MenuItemButton2 button = MenuItemButton2.getButton(menuItem, model, BUNDLE_KONOBAR.getLocale().getLanguage());

                    Font font = button.getFont().deriveFont(sloj.getVelicinaFonta());
                    if (null != menuItem && menuItem.isFontBold()) {
                        font = UtilitiesFont.setBold(font);
                    }
                    button.setFont(font);
                    button.addMouseListener(tooltipMouseListener);
                    stalniMenuPanel.add(button);
                    buttons.add(button);
                }
            }
        }
    }

    private JPanel itemsPanel;

    private JPanel getItemsPanel() {

        if (null != itemsPanel) {
            return itemsPanel;
        }
        itemsPanel = new JPanel(new BorderLayout());

        return itemsPanel;
    }

    private JPanel slojeviPanel;

    private JPanel getSlojeviPanel() {

        if (null != slojeviPanel) {
            return slojeviPanel;
        }
        slojeviPanel = new JPanel(new GridBagLayout());
        slojeviPanel.setMinimumSize(new Dimension(55, -1));

        return slojeviPanel;
    }

    private void layoutSlojeviPanel() {

        slojeviPanel.removeAll();
        slojeviPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = -1;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        for (JToggleSloj2 jToggleSloj : getSlojeviButtons()) {
            gbc.gridy++;
            slojeviPanel.add(jToggleSloj, gbc);
            jToggleSloj.addActionListener(layoutItemsAction);
            jToggleSloj.getSlojPanel().doLayout();
            if (gbc.gridy == 0) {
                jToggleSloj.doClick();
            }
        }
    }

    private final ActionListener layoutItemsAction;

    @Override
    public void dispose() {
    }

    @Override
    public Iterable<? extends JToggleSloj2> getSlojeviButtons() {

        List<MenuSloj> slojevi = new ArrayList<>(menuProvider.getMenuSlojevi());

        Collections.sort(slojevi, (o1, o2) -> {
            int redosljed1 = o1.getRedosljed();
            int redosljed2 = o2.getRedosljed();
            return (redosljed1 == redosljed2) ? o1.getNaziv().compareTo(o2.getNaziv()) : redosljed1 - redosljed2;
        });

        List<JToggleSloj2> lista = new ArrayList<>();
        ButtonGroup bg = new ButtonGroup();
        for (MenuSloj menuSloj : slojevi) {
            if (menuSloj.isStalni() || menuSloj.isMali()) {
                continue;
            }
            JToggleSloj2 ts = new JToggleSloj2(menuProvider, menuSloj, tooltipMouseListener, BUNDLE_KONOBAR.getLocale().getLanguage());
            Font font = this.getFont().deriveFont(menuSloj.getVelicinaFonta());
            if (menuSloj.isFontBold()) {
                font = UtilitiesFont.setBold(font);
            }
            ts.setFont(font);
            lista.add(ts);
            bg.add(ts);
        }
        return lista;
    }

    @Override
    public void layoutGrupaArtikala(MenuSloj grupaArtiklaSloj) {
        JToggleSloj2 stb = application.getKasaController().getSlojZaGrupu(grupaArtiklaSloj.getNazivLocalized(BUNDLE_KONOBAR.getLocale().getLanguage()));
        if (stb == null) {
            stb = getGrupaArtikalaSlojButtonByNaziv(grupaArtiklaSloj.getNaziv());
            application.getKasaController().addSlojZaGrupu(grupaArtiklaSloj.getNazivLocalized(BUNDLE_KONOBAR.getLocale().getLanguage()), stb);
        }
        if (null == stb) {
            throw new UserException(BUNDLE, "message.notOk.meni", grupaArtiklaSloj.getNazivLocalized(BUNDLE_KONOBAR.getLocale().getLanguage()), grupaArtiklaSloj.getTip());
        }
        JPanel itemsPanel = getItemsPanel();
        itemsPanel.removeAll();
        itemsPanel.add(stb.getSlojPanel());
        Set<MenuItemButton2> buttons = stb.getButtons();
        for (MenuItemButton2 button : buttons) {
            button.setIzradaRacunaPanelModel(model);
        }
        this.buttons.addAll(buttons);
        itemsPanel.updateUI();
    }

    @Override
    public JToggleSloj2 getGrupaArtikalaSlojButtonByNaziv(String naziv) {
        List<MenuSloj> slojevi = new ArrayList<>(menuProvider.getMenuGrupeArtikalaSlojevi());
        JToggleSloj2 ts = null;
        for (MenuSloj menuSloj : slojevi) {
            if (menuSloj.isStalni()) {
                continue;
            }
            if (!naziv.equals(menuSloj.getNaziv())) {
                continue;
            }
            ts = new JToggleSloj2(menuProvider, menuSloj, tooltipMouseListener, BUNDLE_KONOBAR.getLocale().getLanguage());
            Font font = this.getFont().deriveFont(menuSloj.getVelicinaFonta());
            if (menuSloj.isFontBold()) {
                font = UtilitiesFont.setBold(font);
            }
            ts.setFont(font);
            break;
        }
        return ts;
    }

    @Override
    public MenuSloj getStalniMenuSloj() {
        return menuProvider.getStalniMenuSloj();
    }

    @Override
    public MenuSloj getMaliMenuSloj() {
        return menuProvider.getMaliStalniMenuSloj();
    }

    @Override
    public Collection<? extends MenuSloj> getMenuGrupeArtikalaSlojevi() {
        return menuProvider.getMenuGrupeArtikalaSlojevi();
    }

    @Override
    public void setModel(IzradaRacunaPanelModel model) {
        if (null != this.model) {
            this.model.removeAllListeners();
        }

        this.model = model;

        for (MenuItemButton2 menuItemButton2 : buttons) {
            menuItemButton2.setIzradaRacunaPanelModel(model);
        }

        if (null != model) {

            addModelListeners();

            setBlagajnaButtonText();
            getCjenikPopUpList();
            getSlijedPopUpList();
            List<Cjenik> cjenici = model.getCjenici();
            cjenikPopUpList.setItems(cjenici);
            cjenikPopUpList.setSelectedItem(model.getCjenik());
            if (cjenici.size() >= 14) {
                cjenikPopUpList.addCustomActionListener(e -> {
                    try {
                        model.executeFunkcija(new MenuFunkcija("ODABIR_CJENIKA"));
                    } catch (UserException e2) {
                        cjenikPopUpList.setSelectedItem(model.getCjenik());
                    }
                });
            }

            List<Slijed> list = model.getSlijedove();
            if (list.size() > 1) {
                sljedPopUpList.setItems(list);
            } else {
                SwingUtilities.invokeLater(() -> {
                    if ((null != sljedPanel) && (null != sljedPanel.getParent())) {
                        sljedPanel.getParent().remove(sljedPanel);
                    }
                });
            }
            sljedPopUpList.setSelectedItem(model.getSlijed());
            stornoStavkeButton.setEnabled(model.canDoStornoStavke());

            lastStavkaButton.setEnabled(!model.isLastStavka());
            previousStavkaButton.setEnabled(!model.isFirstStavka());
            nextStavkaButton.setEnabled(!model.isLastStavka() && !model.isStavkeEmpty());
            firstStavkaButton.setEnabled(!model.isFirstStavka() && !model.isStavkeEmpty());
            brojNarudzbeButton.setText(model.getRedniBrojNarudzbeText());
            brojNarudzbeButton.setForeground(AbstractApplicationUIManager.POS_COLOR_DARKGRAY);
            Integer redniBrojRacuna = model.getRedniBrojRacuna();

            brojRacunaButton.setText((null == redniBrojRacuna) ? "" : String.valueOf(redniBrojRacuna));
            brojRacunaButton.setForeground(AbstractApplicationUIManager.POS_COLOR_DARKGRAY);
            calculateIznos();
            brojStolaButton.setText(model.getBrojStolaPrikaz());
            brojStolaButton.setForeground(AbstractApplicationUIManager.POS_COLOR_DARKGRAY);
            Integer brojGostiju = model.getBrojGostiju();
            brojGostijuButton.setText((null == brojGostiju) ? "" : String.valueOf(brojGostiju));
            brojGostijuButton.setForeground(AbstractApplicationUIManager.POS_COLOR_DARKGRAY);

            firstRacunButton.setEnabled(!model.isFirstRacun());
            previousRacunButton.setEnabled(!model.isFirstRacun());
            nextRacunButton.setEnabled(!model.isLastRacun());
            lastRacunButton.setEnabled(!model.isLastRacun());
            noviRacunButton.setEnabled(model.canDoNoviRacun());
            stornoRacunButton.setEnabled(model.canDoStornoRacuna());
            SwingUtilities.invokeLater(() -> {
                Stavka lastStavka = model.getLastStavka();
                if (null != lastStavka) {
                    model.lastStavka();
                    showSelectedRow();
                }
            });

            if (null == numericButtonTipUnosa) {
                numericButtonTipUnosa = new JToggleButton();
            }
            numericButtonTipUnosa.setSelected(!model.isKolicinaInputMode());
            refreshRacunTable();
        }
    }

    private void addModelListeners() {

        // Update on Racun or  Stavka changed
        PropertyChangeListener kolicinaFinishedListener = evt -> {
            try {
                if (this.keyboardEnterMode) {
                    this.model.resetKeyboarInput();
                    onUnosFinished();
                }
            } catch (NullPointerException e) {
                throw new UserException(BUNDLE, "error.keyboardEnterModeListener");
            }
        };
        model.addPropertyChangeListener("racun.changed", kolicinaFinishedListener);
        model.addPropertyChangeListener("stavka.changed", kolicinaFinishedListener);

        // Update RacunTable on RacunDataChanged
        model.addRacunDataListener(e -> refreshRacunTable());

        // Update detaljiRacunaPanelHolder
        model.addPropertyChangeListener("racun.changed", evt -> {
            try {
                layoutDetaljiRacunaPanelHolder((Racun)evt.getNewValue(), model.getStavka());
            } catch (NullPointerException e) {
                throw new UserException(BUNDLE, "error.racunChangedLayoutDetaljiRacunaPanelHolderListener");
            }
        });
        model.addPropertyChangeListener("stavka.changed", evt -> {
            try {
                Stavka stavka = (Stavka)evt.getNewValue();
                if (null != stavka) {
                    Long racunId = stavka.getRacunId();
                    if (!racunId.equals(model.getRacun().getId())) {
                        throw new IllegalStateException(BUNDLE.getString("message.notOk.stavkaracuna"));
                    }
                }
                layoutDetaljiRacunaPanelHolder(model.getRacun(), stavka);
            } catch (NullPointerException e) {
                throw new UserException(BUNDLE, "error.stavkaChangedListener");
            }
        });

        // Update redni broj narudzbe
        model.addPropertyChangeListener("racun.changed", evt -> {
            try {
                brojNarudzbeButton.setText(model.getRedniBrojNarudzbeText());
            } catch (NullPointerException e) {
                throw new UserException(BUNDLE, "error.racunChangedGetRedniBrojNarudzbeListener");
            }
        });

        model.addPropertyChangeListener("racun.changed", evt -> {
            try {
                Integer redniBrojRacuna = model.getRedniBrojRacuna();
                brojRacunaButton.setText((null == redniBrojRacuna) ? "" : String.valueOf(redniBrojRacuna));
                if ((null != model.getRacun()) && model.getRacun().isStorniran()) {
                    brojRacunaButton.setForeground(AbstractApplicationUIManager.COLOR_ISTRATECH);
                } else {
                    brojRacunaButton.setForeground(Color.BLACK);
                }
            } catch (NullPointerException e) {
                throw new UserException(BUNDLE, "error.racunChangedGetRedniBrojRacunaListener");
            }
        });
        model.addPropertyChangeListener("racun.changed", evt -> calculateIznos());

        model.addPropertyChangeListener("racun.changed", evt -> {
            try {
                brojStolaButton.setText(model.getBrojStolaPrikaz());
                Integer brojGostiju = model.getBrojGostiju();
                brojGostijuButton.setText((null == brojGostiju) ? "" : String.valueOf(brojGostiju));
            } catch (NullPointerException e) {
                throw new UserException(BUNDLE, "error.racunChangedGetBrojStolaListener");
            }
        });

        // Refresh table and waiter label
        model.addPropertyChangeListener("racun.changed", evt -> {
            refreshRacunTable();
            setKonobarRacunaLabel();
        });
        model.addPropertyChangeListener("stavka.changed", evt -> selectStavka((Stavka)evt.getNewValue()));

        // Text input
        PropertyChangeListener inputListener = (evt) -> {
            Object value = evt.getNewValue();
            if (null != value) {
                String kolicinaInput = getTrimmed(model.getStandardKeyboardInput());
                String textInput = getTrimmed(model.getTextKeyboardInput());
                if (((null == kolicinaInput) || kolicinaInput.isEmpty()) && ((null == textInput) || (textInput.isEmpty()))) {
                    return;
                }
                onKeyboardUnos((null != kolicinaInput) ? kolicinaInput : "", (null != textInput) ? textInput : "");
            } else {
                onUnosFinished();
            }

        };
        model.addPropertyChangeListener("standard.typed", inputListener);
        model.addPropertyChangeListener("barcode.typed", inputListener);

        model.addPropertyChangeListener("standard.finished", evt -> onUnosFinished());

        model.addPropertyChangeListener("input.mode.changed", evt -> {
            try {
                numericButtonTipUnosa.setSelected(!model.isKolicinaInputMode());
            } catch (NullPointerException e) {
                throw new UserException(BUNDLE, "error.inputModeChangedListener");
            }
        });

        // Menu Items data listeners
        model.addMenuDataListener(e -> {
            if (model != null) {
                setBlagajnaButtonText();
            }
        });
        model.addMenuDataListener(e -> {
            cjenikPopUpList.setSelectedItem(model.getCjenik());
            List<Cjenik> disabledCjenici = model.getNedozvoljeniCjenici();
            cjenikPopUpList.setDisabledItems(disabledCjenici);

            int itemsSize = cjenikPopUpList.getItems().size();
            cjenikPopUpList.setEnabled(model.canSetCjenik() && (itemsSize > 1) && (itemsSize > disabledCjenici.size()));
        });
        model.addMenuDataListener(e -> sljedPopUpList.setSelectedItem(model.getSlijed()));
        model.addMenuDataListener(e -> {
            stornoStavkeButton.setEnabled(model.canDoStornoStavke());
            setButtonColor(stornoStavkeButton, model.canDoStornoStavke());
        });
        model.addMenuDataListener(e -> {
            lastStavkaButton.setEnabled(!model.isLastStavka());
            setButtonColor(lastStavkaButton, !model.isLastStavka());
        });
        model.addMenuDataListener(e -> {
            previousStavkaButton.setEnabled(!model.isFirstStavka());
            setButtonColor(previousStavkaButton, !model.isFirstStavka());
        });
        model.addMenuDataListener(e -> {
            boolean enabled = !model.isLastStavka() && !model.isStavkeEmpty();
            nextStavkaButton.setEnabled(enabled);
            setButtonColor(nextStavkaButton, enabled);
        });
        model.addMenuDataListener(e -> {
            boolean enabled = !model.isFirstStavka() && !model.isStavkeEmpty();
            firstStavkaButton.setEnabled(enabled);
            setButtonColor(firstStavkaButton, enabled);
        });
        model.addMenuDataListener(e -> {
            firstRacunButton.setEnabled(!model.isFirstRacun());
            setButtonColor(firstRacunButton, !model.isFirstRacun());
        });
        model.addMenuDataListener(e -> {
            previousRacunButton.setEnabled(!model.isFirstRacun());
            setButtonColor(previousRacunButton, !model.isFirstRacun());
        });
        model.addMenuDataListener(e -> {
            nextRacunButton.setEnabled(!model.isLastRacun());
            setButtonColor(nextRacunButton, !model.isLastRacun());
        });
        model.addMenuDataListener(e -> {
            lastRacunButton.setEnabled(!model.isLastRacun());
            setButtonColor(lastRacunButton, !model.isLastRacun());
        });
        model.addMenuDataListener(e -> {
            noviRacunButton.setEnabled(model.canDoNoviRacun());
            setButtonColor(noviRacunButton, model.canDoNoviRacun());
        });
        model.addMenuDataListener(e -> {
            stornoRacunButton.setEnabled(model.canDoStornoRacuna());
            setButtonColor(stornoRacunButton, model.canDoStornoRacuna());
        });
    }

    private void setButtonColor(JButton button, boolean enabled) {
        if (enabled) {
            button.setBackground(new Color(stavkaButtonColor));
        } else {
            button.setBackground(AbstractApplicationUIManager.COLOR_DISABLED_BUTTON_BACKGROUND);
        }
    }

    private void setKonobarRacunaLabel() {
        korisnikPanel.setVisible(model.getRacuniController().isRacuniSvihKonobaraMode());
        if (model.getRacun() != null) {
            konobarRacunaLabel.setText(model.getRacun().getKonobarPodaci());
        } else {
            konobarRacunaLabel.setText("");
        }
    }

    private void setBlagajnaButtonText() {
        if (!SouspiciousDateChecker.isYearOk(application)) {
            blagajnaButton.setText(TextFormatter.getDate(model.getDatum()) + " (" + model.getStanjeBlagajne() + ")"
                + BUNDLE.getString("label.sumnjivaGodina"));
            blagajnaButton.setForeground(AbstractApplicationUIManager.COLOR_POS_RED);
        } else {
            if (!SouspiciousDateChecker.isDayOk(application)) {
                if (getScreenWidth() <= 1024) {
                    blagajnaButton.setText(TextFormatter.getDate(model.getDatum()) + " (" + model.getStanjeBlagajne() + ")"
                        + BUNDLE.getString("label.sumnjivDatum"));
                } else {
                    blagajnaButton.setText(TextFormatter.getDate(model.getDatum()) + " (" + model.getStanjeBlagajne() + ")"
                        + BUNDLE.getString("label.sumnjivDatumProvjerite"));
                }
                blagajnaButton.setForeground(AbstractApplicationUIManager.COLOR_POS_RED);
            } else {
                blagajnaButton.setText(TextFormatter.getDate(model.getDatum()) + " (" + model.getStanjeBlagajne() + ")");
                blagajnaButton.setForeground(AbstractApplicationUIManager.POS_COLOR_DARKGRAY);
            }
        }
    }

    private void createUIComponents() {
        setBrojNarudzbeButton();
        setBrojRacunaButton();
        setBrojStolaButton();
        setBrojGostijuButton();
        setBlagajnaButton();
        getNapomenaButton();
    }

    private void setBlagajnaButton() {
        blagajnaButton = new JButton("");
        blagajnaButton.addActionListener(e -> {
            if (!model.getRacuniController().isOtvoreniRacuniMode()) {
                this.model.executeFunkcija(new MenuFunkcija("IZBOR_DATUMA_ZA_PREGLED_RACUNA"));
            }
        });
    }

    private void setBrojNarudzbeButton() {
        brojNarudzbeButton = new JButton("");
        brojNarudzbeButton.addActionListener(e -> {
            RacuniController racuniController = model.getRacuniController();
            if (!racuniController.isOtvoreniAndPonisteniRacuniEmpty()) {
                if (!racuniController.isOtvoreniRacuniMode() && !racuniController.isPonisteniRacuniMode()) {
                    model.executeFunkcija(new MenuFunkcija("OTVORENI_RACUNI"));
                }
                model.executeFunkcija(new MenuFunkcija("IZBOR_RACUNA"));
            }
        });
        brojNarudzbeButton.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(218, 218, 218), 1),
            BUNDLE.getString("label.nar")));
    }

    private JButton getNapomenaButton() {
        if (null != napomenaButton) {
            return napomenaButton;
        }
        napomenaButton = new JButton(" ");
        napomenaButton.addActionListener(e -> {
            RacuniController racuniController = model.getRacuniController();
            if ((null != racuniController.getRacun()) && racuniController.getRacun().isOtvoren()) {
                model.executeFunkcija(new MenuFunkcija("NAPOMENA"));
            }
        });
        napomenaButton.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(218, 218, 218), 1),
            BUNDLE.getString("label.napomena")));
        napomenaButton.setForeground(AbstractApplicationUIManager.POS_COLOR_DARKGRAY);
        return napomenaButton;
    }

    private void setBrojRacunaButton() {
        brojRacunaButton = new JButton("");
        brojRacunaButton.addActionListener(e -> {
            RacuniController racuniController = model.getRacuniController();
            if (!racuniController.isNaplaceniAndStorniraniRacuniEmpty()) {
                if (racuniController.isOtvoreniRacuniMode() || racuniController.isPonisteniRacuniMode()) {
                    model.executeFunkcija(new MenuFunkcija("ZATVORENI_RACUNI"));
                }
                model.executeFunkcija(new MenuFunkcija("IZBOR_RACUNA"));
            }
        });
        brojRacunaButton.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(218, 218, 218), 1),
            BUNDLE.getString("label.racun")));
    }

    private void setBrojStolaButton() {
        brojStolaButton = new JButton("");
        brojStolaButton.addActionListener(e -> {
            RacuniController racuniController = model.getRacuniController();
            if (racuniController.getKasa().isDozvoljenUnos() && racuniController.isOtvoreniRacuniMode() && (null != racuniController.getRacun())) {
                model.executeFunkcija(new MenuFunkcija("DODAVANJE_STOLU"));
            }
        });
        brojStolaButton.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(218, 218, 218), 1),
            BUNDLE.getString("label.stol")));
    }

    private void setBrojGostijuButton() {
        brojGostijuButton = new JButton("");
        brojGostijuButton.addActionListener(e -> {
            RacuniController racuniController = model.getRacuniController();
            if (racuniController.getKasa().isDozvoljenUnos() && racuniController.isOtvoreniRacuniMode() && (null != racuniController.getRacun())) {
                model.executeFunkcija(new MenuFunkcija("BROJ_GOSTIJU"));
            }
        });
        brojGostijuButton.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(218, 218, 218), 1),
            BUNDLE.getString("label.brGostiju")));
    }

    @Override
    public void refresh() {
        layoutSlojeviPanel();
        layoutStalniSlojPanel();
        layoutMaliMenuPanel();
    }

    private Double getScreenWidth() {
        return Toolkit.getDefaultToolkit().getScreenSize().getWidth();
    }

    public static class SouspiciousDateChecker {

        public static boolean isDayOk(KagApplication application) {
            return SouspiciousDateChecker.isDayOk(application.getKasa().getDatum(), Calendar.getInstance());
        }

        public static boolean isDayOk(Date datumKaseP, Calendar sysDate) {

            Calendar datumKase = Calendar.getInstance();
            datumKase.setTime(datumKaseP);
            int razlika = sysDate.get(Calendar.DAY_OF_YEAR) - datumKase.get(Calendar.DAY_OF_YEAR);
            if ((razlika < 0) || (razlika >= 2)) {
                return false;
            }
            return true;
        }

        public static boolean isYearOk(KagApplication application) {
            return SouspiciousDateChecker.isYearOk(application.getKasa().getGodina(), Calendar.getInstance().get(Calendar.YEAR));
        }

        public static boolean isYearOk(int godinaKase, int tekucaGodina) {
            if (godinaKase < tekucaGodina) {
                return false;
            }
            return true;
        }
    }

    @Override
    public JPanel getMainPanel() {
        return this;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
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
                if (i == text.length()) {
                    break;
                }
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
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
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
                if (i == text.length()) {
                    break;
                }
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

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0), 0, 0, false, false));
        final Container container1 = new JPanel();
        container1.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), 0, 0, false, false));
        mainPanel.add(container1, new GridConstraints(0, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        cjenikPanel = new JPanel();
        container1.add(cjenikPanel, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        sljedPanel = new JPanel();
        container1.add(sljedPanel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        headerPanel = new JPanel();
        headerPanel.setLayout(new GridLayoutManager(1, 6, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container1.add(headerPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        brojGostijuButton.setBorderPainted(true);
        brojGostijuButton.setContentAreaFilled(false);
        brojGostijuButton.setDefaultCapable(false);
        brojGostijuButton.setFocusable(false);
        brojGostijuButton.setText("");
        headerPanel.add(brojGostijuButton, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(50, 55), new Dimension(55, -1), null, 0, false));
        brojStolaButton.setBorderPainted(true);
        brojStolaButton.setContentAreaFilled(false);
        brojStolaButton.setDefaultCapable(false);
        brojStolaButton.setFocusable(false);
        brojStolaButton.setText("");
        headerPanel.add(brojStolaButton, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(50, -1), null, 0, false));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 5, 0, 5), -1, -1, false, false));
        headerPanel.add(panel1, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(-1, 55), new Dimension(120, -1), null, 0, false));
        panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(-2434342)), ResourceBundle.getBundle("bundles/IzradaRacunaPanelTouchScreenNew").getString("label.iznos"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        iznosLabel = new JLabel();
        iznosLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        iznosLabel.setText("Label");
        panel1.add(iznosLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        blagajnaButton.setBorderPainted(false);
        blagajnaButton.setContentAreaFilled(false);
        blagajnaButton.setDefaultCapable(false);
        blagajnaButton.setFocusable(false);
        blagajnaButton.setText("DATUM");
        headerPanel.add(blagajnaButton, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        brojRacunaButton.setBorderPainted(true);
        brojRacunaButton.setContentAreaFilled(false);
        brojRacunaButton.setDefaultCapable(false);
        brojRacunaButton.setFocusable(false);
        brojRacunaButton.setText("");
        headerPanel.add(brojRacunaButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(85, -1), null, 0, false));
        brojNarudzbeButton.setBorderPainted(true);
        brojNarudzbeButton.setContentAreaFilled(false);
        brojNarudzbeButton.setDefaultCapable(false);
        brojNarudzbeButton.setFocusable(false);
        brojNarudzbeButton.setText("");
        headerPanel.add(brojNarudzbeButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(85, -1), null, 0, false));
        menuPanel = new JPanel();
        mainPanel.add(menuPanel, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        racunPanel = new JPanel();
        racunPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, true));
        mainPanel.add(racunPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        final Container container2 = new JPanel();
        container2.setLayout(new GridLayoutManager(6, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        racunPanel.add(container2, new GridConstraints(0, 0, 2, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        final JScrollPane scrollPane1 = new JScrollPane();
        scrollPane1.setEnabled(false);
        Font scrollPane1Font = this.$$$getFont$$$(null, -1, -1, scrollPane1.getFont());
        if (scrollPane1Font != null) scrollPane1.setFont(scrollPane1Font);
        container2.add(scrollPane1, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        racunTable = new JTable();
        racunTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        Font racunTableFont = this.$$$getFont$$$(null, -1, -1, racunTable.getFont());
        if (racunTableFont != null) racunTable.setFont(racunTableFont);
        racunTable.setPreferredScrollableViewportSize(new Dimension(-1, -1));
        scrollPane1.setViewportView(racunTable);
        final Container container3 = new JPanel();
        container3.setLayout(new GridLayoutManager(1, 6, new Insets(0, 0, 0, 0), 0, 0, true, false));
        container2.add(container3, new GridConstraints(4, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(-1, 30), null, 0, false));
        firstStavkaButton = new JButton();
        firstStavkaButton.setText("");
        container3.add(firstStavkaButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        lastStavkaButton = new JButton();
        lastStavkaButton.setText("");
        container3.add(lastStavkaButton, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        stornoStavkeButton = new JButton();
        stornoStavkeButton.setLabel("");
        stornoStavkeButton.setText("");
        container3.add(stornoStavkeButton, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        previousStavkaButton = new JButton();
        previousStavkaButton.setText("");
        container3.add(previousStavkaButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        nextStavkaButton = new JButton();
        nextStavkaButton.setText("");
        container3.add(nextStavkaButton, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        detaljiRacunaButton = new JButton();
        detaljiRacunaButton.setLabel("...");
        detaljiRacunaButton.setText("...");
        container3.add(detaljiRacunaButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        maliMenuPanel = new JPanel();
        container2.add(maliMenuPanel, new GridConstraints(5, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        detaljiRacunaPanelHolderScroll = new JScrollPane();
        container2.add(detaljiRacunaPanelHolderScroll, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(-1, 170), null, 0, false));
        detaljiRacunaPanelHolder = new JPanel();
        detaljiRacunaPanelHolder.setVisible(true);
        detaljiRacunaPanelHolderScroll.setViewportView(detaljiRacunaPanelHolder);
        detaljiRacunaPanelHolder.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        napomenaButton.setContentAreaFilled(false);
        napomenaButton.setDefaultCapable(false);
        napomenaButton.setEnabled(true);
        napomenaButton.setFocusCycleRoot(false);
        napomenaButton.setFocusable(false);
        Font napomenaButtonFont = this.$$$getFont$$$(null, Font.BOLD, 14, napomenaButton.getFont());
        if (napomenaButtonFont != null) napomenaButton.setFont(napomenaButtonFont);
        napomenaButton.setHorizontalAlignment(SwingConstants.LEFT);
        napomenaButton.setText("");
        napomenaButton.setVisible(true);
        container2.add(napomenaButton, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        final Container container4 = new JPanel();
        container4.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container2.add(container4, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        korisnikPanel = new JPanel();
        korisnikPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        korisnikPanel.setVisible(false);
        container4.add(korisnikPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        final JLabel label1 = new JLabel();
        label1.setRequestFocusEnabled(true);
        $$$loadLabelText$$$(label1, ResourceBundle.getBundle("bundles/IzradaRacunaPanelTouchScreenNew").getString("label.konobar"));
        korisnikPanel.add(label1);
        konobarRacunaLabel = new JLabel();
        konobarRacunaLabel.setText("");
        korisnikPanel.add(konobarRacunaLabel);
        final Spacer spacer1 = new Spacer();
        container4.add(spacer1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null, 0, false));
        tipJPanel = new JPanel();
        tipJPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container2.add(tipJPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(60, -1), new Dimension(60, -1), new Dimension(60, -1), 0, false));
        tipJPanel.setBorder(BorderFactory.createTitledBorder(null, ResourceBundle.getBundle("bundles/IzradaRacunaPanelTouchScreenNew").getString("label.nap"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        napojnicaLabel = new JLabel();
        napojnicaLabel.setText("");
        tipJPanel.add(napojnicaLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final Container container5 = new JPanel();
        container5.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        racunPanel.add(container5, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        numericPanel = new JPanel();
        numericPanel.setLayout(new GridLayoutManager(4, 4, new Insets(0, 0, 0, 0), 0, 0, true, true));
        container5.add(numericPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        numericButton7 = new JButton();
        numericButton7.setText("7");
        numericPanel.add(numericButton7, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        numericButton4 = new JButton();
        numericButton4.setText("4");
        numericPanel.add(numericButton4, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        numericButton1 = new JButton();
        numericButton1.setText("1");
        numericPanel.add(numericButton1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        numericButton0 = new JButton();
        numericButton0.setText("0");
        numericPanel.add(numericButton0, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        numericButton8 = new JButton();
        numericButton8.setText("8");
        numericPanel.add(numericButton8, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        numericButton9 = new JButton();
        numericButton9.setText("9");
        numericPanel.add(numericButton9, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        numericButton5 = new JButton();
        numericButton5.setText("5");
        numericPanel.add(numericButton5, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        numericButton6 = new JButton();
        numericButton6.setText("6");
        numericPanel.add(numericButton6, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        numericButtonClr = new JButton();
        this.$$$loadButtonText$$$(numericButtonClr, ResourceBundle.getBundle("bundles/IzradaRacunaPanelTouchScreenNew").getString("numeric.button.clr.text"));
        numericPanel.add(numericButtonClr, new GridConstraints(1, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        numericButton2 = new JButton();
        numericButton2.setText("2");
        numericPanel.add(numericButton2, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        numericButton3 = new JButton();
        numericButton3.setText("3");
        numericPanel.add(numericButton3, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        numericButtonComma = new JButton();
        this.$$$loadButtonText$$$(numericButtonComma, ResourceBundle.getBundle("bundles/IzradaRacunaPanelTouchScreenNew").getString("numeric.button.comma.text"));
        numericPanel.add(numericButtonComma, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        numericButtonEnter = new JButton();
        this.$$$loadButtonText$$$(numericButtonEnter, ResourceBundle.getBundle("bundles/IzradaRacunaPanelTouchScreenNew").getString("numeric.button.enter.text"));
        numericPanel.add(numericButtonEnter, new GridConstraints(2, 3, 2, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        numericButtonArtikalSifra = new JButton();
        this.$$$loadButtonText$$$(numericButtonArtikalSifra, ResourceBundle.getBundle("bundles/IzradaRacunaPanelTouchScreenNew").getString("numeric.button.artikalSifra.text"));
        numericPanel.add(numericButtonArtikalSifra, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        navigationPanel = new JPanel();
        navigationPanel.setLayout(new GridLayoutManager(7, 1, new Insets(0, 0, 0, 0), 0, 0, false, false));
        mainPanel.add(navigationPanel, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        firstRacunButton = new JButton();
        firstRacunButton.setText("");
        navigationPanel.add(firstRacunButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        previousRacunButton = new JButton();
        previousRacunButton.setText("");
        navigationPanel.add(previousRacunButton, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        nextRacunButton = new JButton();
        nextRacunButton.setText("");
        navigationPanel.add(nextRacunButton, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        lastRacunButton = new JButton();
        lastRacunButton.setText("");
        navigationPanel.add(lastRacunButton, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        noviRacunButton = new JButton();
        noviRacunButton.setText("");
        navigationPanel.add(noviRacunButton, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        stornoRacunButton = new JButton();
        stornoRacunButton.setText("");
        navigationPanel.add(stornoRacunButton, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        prijavaButton = new JButton();
        prijavaButton.setText("");
        navigationPanel.add(prijavaButton, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_SOUTH, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(-1, 250), new Dimension(-1, 450), 0, false));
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
     * Placeholder row shown in the table while a quantity or text is being typed.
     */
    private class KolicinaStavka implements DisplayStavka {
        private final int redniBroj = -1;
        private String kolicina;
        private String tekst;

        @Override
        public int getRedniBroj() {
            return -1;
        }

        public void setTekst(String tekst) {
            this.tekst = tekst;
        }

        @Override
        public String getTekst() {
            return tekst;
        }

        @Override
        public String getSifra() {
            return null;
        }

        public String getKomentar() {
            return null;
        }

        public BigDecimal getKolicina() {
            return null;
        }

        public void setKolicinaString(String kolicina) {
            this.kolicina = kolicina;
        }

        @Override
        public String getKolicinaString() {
            return kolicina;
        }

        @Override
        public Boolean isPrilogStavke() {
            return false;
        }

        @Override
        public Integer getRedoslijedSljeda() {
            return -1;
        }

        @Override
        public BigDecimal getIznos() {
            return null;
        }

        public Long getIdStavkePriloga() {
            return null;
        }

        public BigDecimal getJedinicnaCijena() {
            return null;
        }

        public String getSlijed() {
            return null;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o != null && getClass() == o.getClass()) {
                KolicinaStavka that = (KolicinaStavka) o;
                return -1 == that.getRedniBroj();
            }
            return false;
        }

        @Override
        public int hashCode() {
            return -1;
        }
    }

}
