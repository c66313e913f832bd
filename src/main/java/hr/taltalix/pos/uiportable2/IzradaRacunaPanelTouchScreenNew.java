/*
 * Builds a touchscreen Swing panel that shows one Racun as a table of DisplayStavka rows, with
 * header buttons, navigation buttons and a grid of menu-item buttons read from a MenuProvider. The
 * IzradaRacunaPanelModel is the hub: button actions and keyboard shortcuts call model methods, and
 * the model answers through property-change events ("racun.changed", "stavka.changed", typed-input
 * events) and data listeners that refresh labels, enable states and the table. The constructor
 * must build the component tree first, because every later step reads fields it fills. The
 * `buttons` set holds every menu-item button so that setModel can re-point them at a new model.
 * While the user types, a single placeholder row is shown at the end of the table and is removed
 * when input finishes.
 */
package hr.taltalix.pos.uiportable2;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import hr.taltalix.common.ExceptionUtils;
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
import hr.taltalix.pos.model.MenuDataListener;
import hr.taltalix.pos.model.MenuProvider;
import hr.taltalix.pos.model.RacunDataListener;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.ui.DetaljiRacunaPanel2;
import hr.taltalix.pos.ui.IzradaRacunaShortcut;
import hr.taltalix.pos.ui.JToggleSloj2;
import hr.taltalix.pos.ui.MenuItemButton2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.prefs.Preferences;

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
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IzradaRacunaPanelTouchScreenNew extends JPanel implements IzradaRacunaPanelTouchScreenable {
	/**
	 * Compares the kasa date held by the application with the system clock; setBlagajnaButtonText
	 * uses both checks to decide whether the date text is shown in red.
	 */
	public static class SouspiciousDateChecker {
    	/**
    	 * Reads the kasa date and the current system time, then defers to the two-argument
    	 * overload.
    	 */
    	public static boolean isDayOk(KagApplication application) {
    		return isDayOk(application.getKasa().getDatum(), Calendar.getInstance());
		}
    	/**
    	 * Only the day-of-year fields are compared; the year fields are not read here. Example:
    	 * kasa day 100 with system day 100 or 101 gives a difference of 0 or 1, so true; system
    	 * day 102 gives 2 and system day 99 gives -1, both false.
    	 */
    	public static boolean isDayOk(Date datumKaseP, Calendar sysDate) {
			Calendar datumKase = Calendar.getInstance();
			datumKase.setTime(datumKaseP);
	    	int razlika = sysDate.get(Calendar.DAY_OF_YEAR) - datumKase.get(Calendar.DAY_OF_YEAR);
	    	if (0 <= razlika && razlika < 2) {
	    		return true;
	    	}
	    	return false;
    	}
    	/**
    	 * Reads the kasa year and the current calendar year, then defers to the int overload.
    	 */
    	public static boolean isYearOk(KagApplication application) {
    		return isYearOk(application.getKasa().getGodina(), Calendar.getInstance().get(Calendar.YEAR));
    	}
    	/**
    	 * True when the kasa year equals or is later than the current year; a kasa year one below
    	 * the current year gives false.
    	 */
    	public static boolean isYearOk(int godinaKase, int tekucaGodina) {
			if(godinaKase >= tekucaGodina) {
				return true; 
			}
			return false;
    	}
	}
	private static final Log LOG = LogFactory.getLog(IzradaRacunaPanelTouchScreenNew.class);
	
  	/**
  	 * Per-class preferences read only as optional overrides for tooltip texts; each lookup falls
  	 * back to the BUNDLE string when no preference is stored.
  	 */
  	private final Preferences preferences = UtilitiesConfiguration.getClassPreferences(IzradaRacunaPanelTouchScreenNew.class);
  	/**
  	 * Bundle for column headers, tooltips, border titles and the message keys passed to
  	 * UserException.
  	 */
  	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForClass(IzradaRacunaPanelTouchScreenNew.class);
	/**
	 * Fully qualified because this class has the same simple name. The bundle comes from the class
	 * in hr.taltalix.pos.ui.
	 */
	private final ResourceBundle BUNDLE_KONOBAR = UtilitiesText.getResourceBundleForClass(hr.taltalix.pos.ui.IzradaRacunaPanelTouchScreenNew.class);
	
  	private final KagApplication application;
	private final MenuProvider menuProvider;
	/**
	 * Replaced only through setModel and may be null after construction; most listeners and
	 * actions dereference it without a null check, so they assume a model is set.
	 */
	private IzradaRacunaPanelModel model;

	/**
	 * True while the placeholder row `dummyStavka` is in the table. onKeyboardUnos sets it when it
	 * adds the row and onUnosFinished clears it after removing the row.
	 */
	private boolean keyboardEnterMode;

	private JPanel mainPanel;
    private JPanel menuPanel;
    private JButton firstRacunButton;
    private JPanel detaljiRacunaPanelHolder;
    private JPanel maliMenuPanel;
    private JButton detaljiRacunaButton;
    private DynamicTableModel<DisplayStavka> racunTableModel;
    private JTable racunTable;
    /**
     * The one placeholder row reused for every typed input; because all KolicinaStavka instances
     * compare equal, getRow and removeRow can find it by equality.
     */
    private final KolicinaStavka dummyStavka = new KolicinaStavka();
    /**
     * RGB ints turned into Color objects when painting; a value of 0 for the kolicina or cijena
     * color means the renderer keeps the ordinary selection background for that column.
     */
    private int racunTableColor;
    private int racunTableKolicinaColor;
    private int racunTableCijenaColor;
	private int racunTableOznacenoColor;
    private Font racunTableFont;
    private JPanel slojeviPanel;
    private JPanel itemsPanel;
    /**
     * Shared by every layer toggle button: swaps the items panel content for the clicked layer's
     * panel, binds that layer's buttons to the current model and records them in `buttons`, so a
     * later setModel re-points them too. updateUI forces the swapped content to be redrawn;
     * layoutGrupaArtikala repeats the same steps.
     */
    private final ActionListener layoutItemsAction = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e){
            JToggleSloj2 stb = (JToggleSloj2)e.getSource();
            JPanel itemsPanel = getItemsPanel();
            itemsPanel.removeAll();
            itemsPanel.add(stb.getSlojPanel());
            Set<MenuItemButton2> buttons = stb.getButtons();
            for(MenuItemButton2 button: buttons) {
                button.setIzradaRacunaPanelModel(model);
            }
            IzradaRacunaPanelTouchScreenNew.this.buttons.addAll(buttons);
            itemsPanel.updateUI();
        }
    };
	private JPanel stalniMenuPanel;
    private JButton nextRacunButton;
    private JButton lastRacunButton;
    private JButton previousRacunButton;
    private JButton stornoRacunButton;
    /**
     * On press, copies the pressed component's tooltip text into the model status text, so the
     * hint is visible without hovering.
     */
    private final MouseAdapter tooltipMouseListener = new MouseAdapter() {
        @Override
        public void mousePressed(final MouseEvent e) {
            JComponent component = (JComponent)e.getSource();
            model.setStatusText(component.getToolTipText());
        }
    };
	/**
	 * Attached to the iznos label in setIznosLabel; a press on the total runs the PREGLED_RACUNA
	 * menu function.
	 */
	private final MouseAdapter clickMouseListener = new MouseAdapter() {
        @Override
        public void mousePressed(final MouseEvent e) {
			super.mousePressed(e);
			pregledRacuna();
        }
	};
    private JLabel iznosLabel;
	private Font racunHeaderFont;
    private JButton nextStavkaButton;
	private JButton previousStavkaButton;
	private int stavkaButtonColor;
	private JButton stornoStavkeButton;
    private JButton noviRacunButton;
    private JPanel cjenikPanel;
    private JPanel sljedPanel;
    private PopUpList<Cjenik> cjenikPopUpList;
	private PopUpList<Slijed> sljedPopUpList;
  	private Font blagajnaLabelFont;
  
    /**
     * Component setup runs before the argument checks and before setModel, because setModel writes
     * to labels and buttons created there. setModel then runs before loadProperties, so the fonts
     * and colors it loads are only applied by initialize. A null model is accepted here;
     * initialize then skips the table refresh.
     */
    public IzradaRacunaPanelTouchScreenNew(KagApplication application, IzradaRacunaPanelModel model, MenuProvider menuProvider) {
        $$$setupUI$$$();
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
    }
    
    /**
     * Walks the component tree and, for each JLabel text or TitledBorder title, finds the key
     * whose value in the default-locale bundle of the same base name equals that text, then
     * replaces it with the given bundle's value for that key. Only nested JPanels are recursed
     * into, and for JButtons only the border title is changed. The replacement is a fresh default
     * titled border, so a line border or font set on the old border is not carried over.
     */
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
                    // Find the key corresponding to the title in the default bundle
                    String key = findKeyForValue(ResourceBundle.getBundle(bundle.getBaseBundleName()), titledBorder.getTitle());
                    if (key != null && bundle.containsKey(key)) {
                        // Set the localized title using the key from the chosen bundle
                        button.setBorder(BorderFactory.createTitledBorder(bundle.getString(key)));
                    }
                }
            } else if (comp instanceof JPanel) {
                JPanel innerPanel = (JPanel) comp;
                Border border = innerPanel.getBorder();
                if (border instanceof TitledBorder) {
                    TitledBorder titledBorder = (TitledBorder) border;
                    // Find the key corresponding to the title in the default bundle
                    String key = findKeyForValue(ResourceBundle.getBundle(bundle.getBaseBundleName()), titledBorder.getTitle());
                    if (key != null && bundle.containsKey(key)) {
                        // Set the localized title using the key from the chosen bundle
                        innerPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString(key)));
                    }
                }
                localizePanel(innerPanel, bundle);  // Recursively localize for nested panels
            }
        }
    }
    /**
     * Linear scan that returns the first key whose string value equals `value`, or null when none
     * does. `value` must not be null, and when two keys share a value, which one is returned
     * depends on the bundle's key order.
     */
    public String findKeyForValue(ResourceBundle bundle, String value) {
        for (String key : bundle.keySet())
        {
            if (value.equals(bundle.getString(key)))
            {
                return key;
            }
        }
        return null;
    }
    /**
     * Copies fonts and colors from AbstractApplicationUIManager into fields; it must run before
     * initialize, whose setters read them. Kolicina and cijena share one color constant, and the
     * stavka button color is a fixed RGB value.
     */
    protected void loadProperties() {
    	racunHeaderFont = AbstractApplicationUIManager.FONT_RACUN_HEADER;
    	stavkaButtonColor = 0x757575;
    	racunTableColor = AbstractApplicationUIManager.INT_COLOR_RACUN_TABLE;
    	racunTableKolicinaColor = AbstractApplicationUIManager.INT_COLOR_RACUN_KOLICINA_CIJENA;
    	racunTableCijenaColor = AbstractApplicationUIManager.INT_COLOR_RACUN_KOLICINA_CIJENA;
		racunTableOznacenoColor = AbstractApplicationUIManager.INT_COLOR_RACUN_TABLE_OZNACENO;
		racunTableFont = AbstractApplicationUIManager.FONT_RACUN_DEFAULT_PORTABLE_BOLD;
		blagajnaLabelFont = AbstractApplicationUIManager.FONT_RACUN_DEFAULT_PORTABLE_BOLD;
    }
    /**
     * Applies fonts, actions, tooltips and shortcut keys to the components built during setup. The
     * table is filled only when a model is present, since refreshRacunTable reads the model
     * directly.
     */
    private void initialize() {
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
    	setDetaljiRacunaButton();
    	setBrojNarudzbeLabel();
    	setBrojRacunaLabel();
    	setBrojStolaLabel();
    	setIznosLabel();
    	setStolLabel();
    	setBrojGostijuLabel();
    	setNextStavkaButton();
		setPreviousStavkaButton();
		setStornoStavkeButton();
    	
    	setDetaljiRacunaPanelHolder();
    	if (null != model) {
    		refreshRacunTable();
    	}
    }
    private void setBrojNarudzbeLabel() {
    	brojNarudzbeButton.setFont(racunHeaderFont);
    }
    /**
     * The holder and its scroll pane start hidden. The component listener keeps the scroll pane's
     * visibility in step with the holder and rebuilds the detail content from the model's current
     * racun and stavka each time the holder is shown.
     */
    private void setDetaljiRacunaPanelHolder() {
    	detaljiRacunaPanelHolder.setBackground(new Color(racunTableColor));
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
	/**
	 * Rebuilds only while the holder is visible, so racun and stavka events do not create a
	 * DetaljiRacunaPanel2 while it is hidden; a null racun leaves the holder empty.
	 */
	private void layoutDetaljiRacunaPanelHolder(Racun racun, Stavka stavka) {
		if (detaljiRacunaPanelHolder.isVisible()) {
			detaljiRacunaPanelHolder.removeAll();
			if (null != racun) {
				detaljiRacunaPanelHolder.add(new DetaljiRacunaPanel2(racun, stavka, application.getApplicationContext()));
			}
		}
	}
    private void setBlagajnaLabel() {
    	blagajnaButton.setFont(blagajnaLabelFont);
    }
    private void setCjenikPanel() {
    	cjenikPanel.setLayout(new BorderLayout());
    	cjenikPanel.add(getCjenikPopUpList());
    }
    /**
     * Created once and empty at first; setModel supplies the items. Selecting an entry pushes it
     * to the model; a UserException from the model is logged, the selection is reset to the
     * model's current cjenik and the message is shown in a dialog. Either way the disabled entries
     * are then refreshed from the model.
     */
    private PopUpList getCjenikPopUpList() {
    	if (null != cjenikPopUpList) {
    		return cjenikPopUpList;
    	}
    	cjenikPopUpList = new PopUpList<Cjenik>(new ArrayList<Cjenik>(), new PopUpList.ObjectToRow<Cjenik>() {
			@Override
			public Object getValue(Cjenik rowObject) {
				// A null row shows as an empty string.
				return null != rowObject ? rowObject.getNaziv() : "";
			}});
    	cjenikPopUpList.setIcon(UtilitiesGraphics.loadImageIcon("images/cjenici.png"));
    	cjenikPopUpList.setFont(new Font("Arial", Font.BOLD, 14));
    	cjenikPopUpList.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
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
			}});
    	return cjenikPopUpList;
    }
    
    private void setSlijedPanel() {
    	sljedPanel.setLayout(new BorderLayout());
    	sljedPanel.add(getSlijedPopUpList());
    }
    /**
     * Lazily created like the cjenik list, but a null row shows as a single space and the
     * selection is passed to the model without any error handling.
     */
    private PopUpList getSlijedPopUpList() {
    	if (null != sljedPopUpList) {
    		return sljedPopUpList;
    	}
    	sljedPopUpList = new PopUpList<Slijed>(new ArrayList<Slijed>(), new PopUpList.ObjectToRow<Slijed>() {
			@Override
			public Object getValue(Slijed rowObject) {
				return null == rowObject ? " " : rowObject.getNaziv();
			}});
    	sljedPopUpList.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Slijed slijed = sljedPopUpList.getSelectedItem();
				model.setSlijed(slijed);
			}});
    	return sljedPopUpList;
    }
    /**
     * Button setters share one pattern: an icon Action that calls the model, a tooltip taken from
     * preferences with the bundle text as fallback, the tooltip listener, a background, a disabled
     * icon, and a keyboard shortcut bound on this panel to the same Action, so the key and the
     * button run identical code and follow the same enabled state.
     */
    private void setStornoStavkeButton() {
		Action action = new CachedIconAction("images/delete25.png") {
			@Override
			public void actionPerformed(ActionEvent e) {
				model.stornoStavke();
			}
		};
		stornoStavkeButton.setAction(action);
		stornoStavkeButton.setToolTipText(preferences.get("stornoStavkeButton.tooltip", 
				BUNDLE.getString("label.stornoStavke")));
		stornoStavkeButton.addMouseListener(tooltipMouseListener);
		stornoStavkeButton.setBackground(new Color(stavkaButtonColor));
		stornoStavkeButton.setDisabledIcon(UtilitiesGraphics.loadImageIcon("images/delete25_disabled.png"));
		String key = "STAVKA_REMOVE";
		registerKeyAction(key, action, IzradaRacunaShortcut.STAVKA_REMOVE.getKeyStroke());
	}
    /**
     * Same pattern as the storno button; moves the model to the previous stavka, with the
     * STAVKE_UP shortcut.
     */
    private void setPreviousStavkaButton() {
		Action action = new CachedIconAction("images/up25.png") {
			@Override
			public void actionPerformed(ActionEvent e) {
				model.previousStavka();
			}
		};
		previousStavkaButton.setAction(action);
		previousStavkaButton.setToolTipText(preferences.get("previousStavkaButton.tooltip", 
				BUNDLE.getString("label.prethodnaStavka")));
		previousStavkaButton.addMouseListener(tooltipMouseListener);
		previousStavkaButton.setBackground(new Color(stavkaButtonColor));
		previousStavkaButton.setDisabledIcon(UtilitiesGraphics.loadImageIcon("images/up25_disabled.png"));
		String key = "STAVKE_UP";
		registerKeyAction(key, action, IzradaRacunaShortcut.STAVKE_UP.getKeyStroke());
	}
    /**
     * Same pattern; moves the model to the next stavka, with the STAVKE_DOWN shortcut.
     */
    private void setNextStavkaButton() {
		Action action = new CachedIconAction("images/bottom25.png") {
			@Override
			public void actionPerformed(ActionEvent e) {
				model.nextStavka();
			}
		};
		nextStavkaButton.setAction(action);
		nextStavkaButton.setToolTipText(preferences.get("nextStavkaButton.tooltip", 
				BUNDLE.getString("label.sljedecaStavka")));
		nextStavkaButton.addMouseListener(tooltipMouseListener);
		nextStavkaButton.setBackground(new Color(stavkaButtonColor));
		nextStavkaButton.setDisabledIcon(UtilitiesGraphics.loadImageIcon("images/bottom25_disabled.png"));
		String key = "STAVKE_DOWN";
		registerKeyAction(key, action, IzradaRacunaShortcut.STAVKE_DOWN.getKeyStroke());
	}
    private void setBrojRacunaLabel() {
    	brojRacunaButton.setFont(racunHeaderFont);
    }
    private void setBrojStolaLabel() {
    	brojStolaButton.setFont(racunHeaderFont);
    }
    /**
     * The total uses the header font and doubles as a button: a press opens the racun overview
     * through clickMouseListener.
     */
    private void setIznosLabel() {
    	iznosLabel.setFont(racunHeaderFont);
    	iznosLabel.addMouseListener(clickMouseListener);

    }
    /**
     * A null total gives an empty label; otherwise the amount is formatted as currency with 2
     * decimal places.
     */
    private void calculateIznos() {
    	BigDecimal iznosRacuna = model.getIznosRacuna();
    	iznosLabel.setText(null == iznosRacuna? "" : TextFormatter.getCurrency(iznosRacuna, 2));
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
	/**
	 * The four racun navigation buttons use the menu-item background instead of the stavka button
	 * color until a menu data event recolors them through setButtonColor.
	 */
	private void setFirstRacunButton() {
		Action action = new CachedIconAction("images/top.png") {
			@Override
			public void actionPerformed(ActionEvent e) {
				model.firstRacun();
			}
		};
		firstRacunButton.setAction(action);
		firstRacunButton.setToolTipText(preferences.get("firstRacunButton.tooltip", 
				BUNDLE.getString("label.prviRacun")));
		firstRacunButton.addMouseListener(tooltipMouseListener);
		firstRacunButton.setBackground(AbstractApplicationUIManager.COLOR_POS_MENU_ITEM);
		firstRacunButton.setDisabledIcon(UtilitiesGraphics.loadImageIcon("images/top_disabled.png"));
		String key = "RACUN_TOP";
		registerKeyAction(key, action, IzradaRacunaShortcut.RACUN_TOP.getKeyStroke());
	}
    private void setPreviousRacunButton() {
		Action action = new CachedIconAction("images/up.png") {
			@Override
			public void actionPerformed(ActionEvent e) {
				model.previousRacun();
			}
		};
		previousRacunButton.setAction(action);
		previousRacunButton.setToolTipText(preferences.get("previousRacunButton.tooltip", 
				BUNDLE.getString("label.prethodniRacun")));
		previousRacunButton.addMouseListener(tooltipMouseListener);
		previousRacunButton.setBackground(AbstractApplicationUIManager.COLOR_POS_MENU_ITEM);
		previousRacunButton.setDisabledIcon(UtilitiesGraphics.loadImageIcon("images/up_disabled.png"));
		String key = "RACUN_PREVIOUS";
		registerKeyAction(key, action, IzradaRacunaShortcut.RACUN_PREVIOUS.getKeyStroke());
	}
    private void setNextRacunButton() {
		Action action = new CachedIconAction("images/bottom.png") {
			@Override
			public void actionPerformed(ActionEvent e) {
				model.nextRacun();
			}
		};
		nextRacunButton.setAction(action);
		nextRacunButton.setToolTipText(preferences.get("nextRacunButton.tooltip", 
				BUNDLE.getString("label.sljedeciRacun")));
		nextRacunButton.addMouseListener(tooltipMouseListener);
		nextRacunButton.setBackground(AbstractApplicationUIManager.COLOR_POS_MENU_ITEM);
		nextRacunButton.setDisabledIcon(UtilitiesGraphics.loadImageIcon("images/bottom_disabled.png"));
		String key = "RACUN_NEXT";
		registerKeyAction(key, action, IzradaRacunaShortcut.RACUN_NEXT.getKeyStroke());
	}
    private void setLastRacunButton() {
		Action action = new CachedIconAction("images/down.png") {
			@Override
			public void actionPerformed(ActionEvent e) {
				model.lastRacun();
			}
		};
		lastRacunButton.setAction(action);
		lastRacunButton.setToolTipText(preferences.get("lastRacunButton.tooltip", 
				BUNDLE.getString("label.posljedniRacun")));
		lastRacunButton.addMouseListener(tooltipMouseListener);
		lastRacunButton.setBackground(AbstractApplicationUIManager.COLOR_POS_MENU_ITEM);
		lastRacunButton.setDisabledIcon(UtilitiesGraphics.loadImageIcon("images/down_disabled.png"));
		String key = "RACUN_BOTTOM";
		registerKeyAction(key, action, IzradaRacunaShortcut.RACUN_BOTTOM.getKeyStroke());
	}
    /**
     * Three independent steps: a new racun is created only when the kasa allows entry; then, if a
     * table number is mandatory and the controller is in open-racuni mode with a current racun,
     * DODAVANJE_STOLU runs; finally BROJ_GOSTIJU runs whenever the guest count is mandatory, even
     * if no racun was created in the first step.
     */
    private void setNoviRacunButton() {
		Action action = new CachedIconAction("images/noviRacun32.png") {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (application.getKasa().isDozvoljenUnos()) {
					model.noviRacun(1);
				}
				if (model.isObavezanUnosBrojaStola()) {
					RacuniController racuniController = model.getRacuniController();
					if (racuniController.getKasa().isDozvoljenUnos() &&
							racuniController.isOtvoreniRacuniMode() && 
							null != racuniController.getRacun()) {
						model.executeFunkcija(new MenuFunkcija("DODAVANJE_STOLU"));
					}
				}
				if (model.isObavezanUnosBrojaGostiju()) {
					model.executeFunkcija(new MenuFunkcija("BROJ_GOSTIJU"));
				}
			}
		};
		noviRacunButton.setAction(action);
		noviRacunButton.setToolTipText(preferences.get("noviRacunButton.tooltip", 
				BUNDLE.getString("label.novaNarudzba")));
		noviRacunButton.addMouseListener(tooltipMouseListener);
		noviRacunButton.setBackground(AbstractApplicationUIManager.COLOR_POS_MENU_ITEM);
		noviRacunButton.setDisabledIcon(UtilitiesGraphics.loadImageIcon("images/novRacun32_disabled.png"));
		String key = "RACUN_NOVI";
		registerKeyAction(key, action, IzradaRacunaShortcut.RACUN_NOVI.getKeyStroke());
	}
    private void setStornoRacunButton() {
		Action action = new CachedIconAction("images/delete.png") {
			@Override
			public void actionPerformed(ActionEvent e) {
				model.stornoRacuna();
			}
		};
		stornoRacunButton.setAction(action);
		stornoRacunButton.setToolTipText(preferences.get("stornoRacunButton.tooltip", 
				BUNDLE.getString("label.stornoRacuna")));
		stornoRacunButton.addMouseListener(tooltipMouseListener);
		stornoRacunButton.setBackground(AbstractApplicationUIManager.COLOR_POS_MENU_ITEM);
		stornoRacunButton.setDisabledIcon(UtilitiesGraphics.loadImageIcon("images/delete_disabled.png"));
		String key = "RACUN_STORNO";
		registerKeyAction(key, action, IzradaRacunaShortcut.RACUN_STORNO.getKeyStroke());
	}
    /**
     * Sets up look, selection, renderer and selection listener for the racun table and fixes the
     * widths of the quantity and amount columns.
     */
    private void setRacunTable() {
    	int shift = -20;
    	Color memoBG = new Color(racunTableColor);
    	// The table background is the configured color darkened by 20 on each channel, e.g.
    	// channel 200 becomes 180; every channel of racunTableColor must be at least 20, otherwise
    	// the Color constructor throws IllegalArgumentException.
    	Color newBG = new Color(memoBG.getRed() + shift, memoBG.getGreen() + shift, memoBG.getBlue() + shift);
		racunTable.setBackground(newBG);
		racunTable.getParent().setBackground(newBG);
		racunTable.setShowHorizontalLines(true);
  		// Focusability is switched off in a task queued on the event dispatch thread, so it takes
  		// effect after the events already pending there.
  		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				racunTable.setFocusable(false);
			}});
  		racunTable.setColumnSelectionAllowed(false);
		racunTable.setRowSelectionAllowed(true);
  		racunTable.setSelectionBackground(new Color(racunTableOznacenoColor));
		racunTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		racunTable.setFont(racunTableFont);
		racunTable.setRowHeight(35);
		racunTable.setModel(getRacunTableModel());
		// Single shared renderer; super resets font and colors on every call, so the bold font set
		// for non-Stavka rows affects only the cell being painted.
		racunTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				Color rowColor = Color.BLACK;
				Color backColor;
				// Compares against the table's selected row rather than the isSelected flag, so
				// the whole selected row gets the selection color.
				if (row == table.getSelectedRow()) {
					backColor = table.getSelectionBackground();
				} else{ 
					backColor = new Color(racunTableColor);
				}
				DynamicTableModel<DisplayStavka> racunTableModel = getRacunTableModel();
				if (racunTableModel.getRowCount() > 0) {
					DisplayStavka displayStavka = racunTableModel.getValueAt(row);
					// Text color priority for Stavka rows: an order already sent wins over a
					// changeable price, which wins over a non-null comment; all other rows stay
					// black. Rows that are not Stavka, including the typing placeholder, are
					// painted bold instead.
					if (displayStavka instanceof Stavka) {
						Stavka stavka = (Stavka) displayStavka;
						if (stavka.isPoslanaNarudzba()) {
							rowColor = AbstractApplicationUIManager.COLOR_PRINTED;
						} else if (stavka.isIzmjenjivaCijena()) {
							rowColor = AbstractApplicationUIManager.COLOR_ISTRATECH;
						} else if (null != stavka.getKomentar()) {
							rowColor = Color.MAGENTA;
						}
					} else {
						Font font = getFont();
						font = new Font(font.getFontName(), Font.BOLD, font.getSize());
						setFont(font);
					}
				}
				// Quantity (column 0) and amount (column 2) are right-aligned; on the selected row
				// each may get its own background when its configured color is non-zero.
				if (0 == column && row >= 0) {
					setHorizontalAlignment(SwingConstants.RIGHT);
					if (row == table.getSelectedRow() && 0 != racunTableKolicinaColor) {
						backColor = new Color(racunTableKolicinaColor);
					}
				} else if (2 == column && row >= 0) {
					setHorizontalAlignment(SwingConstants.RIGHT);
					if (row == table.getSelectedRow() && 0 != racunTableCijenaColor) {
						backColor = new Color(racunTableCijenaColor);
					}
				} else {
					setHorizontalAlignment(SwingConstants.LEFT);
				}
				setForeground(rowColor);
				setBackground(backColor);
				return this;
			}});
		// Keeps the model's current stavka in step with the table selection, then scrolls the
		// selected row into view.
		racunTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				int selectedRow = racunTable.getSelectedRow();
				if (selectedRow < 0) {
					return;
				}
				DisplayStavka ds = getRacunTableModel().getValueAt(selectedRow);
				if (ds instanceof Stavka) {
					Stavka stavka = (Stavka) ds;
					model.setStavka(stavka);					
				} else {
					// Selecting a row that is not a Stavka passes the selection to the row below,
					// which is expected to be a Stavka. Example: selecting row 3 sets the model to
					// the row 4 item; if the last row is selected, the next index equals the row
					// count and nothing is set.
					int stavkaRow = selectedRow + 1; // send selection to stavka
					if (stavkaRow > -1 && stavkaRow < racunTable.getRowCount()) {
						model.setStavka((Stavka) getRacunTableModel().getValueAt(stavkaRow));
					}
				}
				showSelectedRow();
			}});
		// Column 0 (quantity) is fixed at 70 and column 2 (amount) at 100; the text column takes
		// the remaining width.
		TableUtil.adjustColumnWidth(racunTable, 0, 70);
		TableUtil.adjustColumnWidth(racunTable, 2, 100);
    }
    /**
     * Requires a non-null model. The table's item collection is cleared and refilled in place with
     * the model's display rows before one data-changed event. Selection is deferred to the event
     * queue so it runs after the table has taken the new rows: the model's current stavka is
     * selected, or with none the model moves to its last stavka. The total is recalculated last.
     */
    private void refreshRacunTable() {
    	loadNapomena();
    	DynamicTableModel<DisplayStavka> racunTableModel = getRacunTableModel();
    	Collection<DisplayStavka> items = racunTableModel.getItems();
    	items.clear();
    	Collection<? extends DisplayStavka> stavke = model.getDisplayStavke();
    	items.addAll(stavke);
    	racunTableModel.fireTableDataChanged();
    	SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (null != model) {
					Stavka stavka = model.getStavka();
					if (null == stavka) {
						model.lastStavka();
					} else {
						selectStavka(stavka);
					}
				}
			}
    	});
    	calculateIznos();
    }

	/**
	 * A null or empty note is shown as a single space; otherwise the note is HTML-wrapped at width
	 * 30 before it is placed on the napomena button.
	 */
	private void loadNapomena() {
		Racun racun = model.getRacun();
		if (null != racun) {
			String napomena = UtilitiesText.isNullOrEmpty(racun.getNapomena()) ? " " : racun.getNapomena();
			getNapomenaButton().setText(WrappedText.htmlWrap(napomena, 30, true, false).getText());
		} else {
			getNapomenaButton().setText(" ");
		}
	}

	/**
	 * Does nothing when the stavka is not among the table rows. A successful selection fires the
	 * selection listener, which pushes the stavka back to the model and scrolls to it.
	 */
	private void selectStavka(Stavka stavka) {
		DynamicTableModel<DisplayStavka> racunTableModel = getRacunTableModel();
		int row = racunTableModel.getRow(stavka);
		if (row > -1) {
			racunTable.getSelectionModel().setSelectionInterval(row, row);
		}
	}
	/**
	 * Deferred so the scroll happens after the selection and layout updates. The table sits in a
	 * viewport inside a JScrollPane, hence two getParent calls. Example: row 4 at row height 35
	 * scrolls to 140; with no selection the value is -35, which the scroll bar's range model
	 * clamps to its minimum.
	 */
	private void showSelectedRow() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JScrollBar scroll = ((JScrollPane)racunTable.getParent().getParent()).getVerticalScrollBar();
				int rowHeight = racunTable.getRowHeight();
				int selectedRow = racunTable.getSelectedRow();
				scroll.setValue(rowHeight * selectedRow);
			}});
	}
	/**
	 * Built once with three columns: quantity string, text, and amount. A missing quantity or
	 * amount shows as an empty string, a prilog row's text gets a leading "*", and amounts use
	 * 2-decimal currency format.
	 */
	private DynamicTableModel<DisplayStavka> getRacunTableModel() {
    	if (null != racunTableModel) {
    		return racunTableModel;
    	}
    	racunTableModel = new DynamicTableModel<DisplayStavka>(
				new ArrayList<DisplayStavka>(), new String[] {BUNDLE.getString("label.kol"), BUNDLE.getString("label.artikal"), BUNDLE.getString("label.iznos")}, new DynamicTableModel.ObjectToRow<DisplayStavka>() {
					@Override
					public Object getValue(DisplayStavka rowObject, int col) {
						String ret = "";
						// Unboxed in column 1, so isPrilogStavke must not return null for any row.
						Boolean isPrilog = rowObject.isPrilogStavke();
						switch (col) {
						case 0: {
								String kolicina = rowObject.getKolicinaString();
								if (null != kolicina) {
									ret = kolicina;
								}
								break;
							}
						case 1: {
			    			String naziv = (isPrilog.booleanValue() ? "*" : "") + rowObject.getTekst();
							if (!UtilitiesText.isNullOrEmpty(naziv)) {
								ret = naziv;
							}
								break;
							}
						case 2: {
								BigDecimal cijena = rowObject.getIznos();
								if (null != cijena) {
									ret = TextFormatter.getCurrency(cijena, 2);
								}
								break;
							}
						}
			    		return ret;
					}
				}
			);
    	// An InterruptedException from start is rethrown wrapped by ExceptionUtils, so callers of
    	// this getter never see a checked exception.
    	try {
    		racunTableModel.start();
    	} catch (InterruptedException e) {
    		throw ExceptionUtils.wrap(e);
    	}
    	return racunTableModel;
	}
	/**
	 * The button only toggles the holder's visibility; the component listener added in
	 * setDetaljiRacunaPanelHolder shows the scroll pane and rebuilds the content. Every toggle
	 * also sets a white border and background, replacing the table color given at initialization.
	 */
	private void setDetaljiRacunaButton() {
		detaljiRacunaButton.setToolTipText(preferences.get("detaljiButton.tooltip", 
				BUNDLE.getString("label.detaljiRacuna")));
		detaljiRacunaButton.addMouseListener(tooltipMouseListener);
		detaljiRacunaButton.setBackground(new Color(stavkaButtonColor));
		detaljiRacunaButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				detaljiRacunaPanelHolder.setVisible(!detaljiRacunaPanelHolder.isVisible());
				detaljiRacunaPanelHolder.setBorder(new LineBorder(Color.white, 1));
				detaljiRacunaPanelHolder.setBackground(Color.white);
			}
		});
	}

	/**
	 * Returns the text before the first '/', or the input unchanged when it has none; null passes
	 * through. Examples: "3/abc" gives "3", "/x" gives "", "12" gives "12".
	 */
	private String getTrimmed(String textInput) {
		int slashIndex = null != textInput ? textInput.indexOf("/") : -1;
		if(slashIndex > -1) {
			textInput = textInput.substring(0, slashIndex);
		}
		return textInput;
	}
	/**
	 * The local `model` is the table model and hides the field, hence `this.model` at the end.
	 * Removes the placeholder row if present, leaves typing mode, and reselects the model's
	 * current stavka so the highlight returns to a real row.
	 */
	private void onUnosFinished() {
    	@SuppressWarnings("unchecked")
		DynamicTableModel<DisplayStavka> model = (DynamicTableModel<DisplayStavka>)racunTable.getModel();
		int row = model.getRow(dummyStavka);
		if (row > -1) {
			model.removeRow(row);
		}
		keyboardEnterMode = false;
		selectStavka(this.model.getStavka());
	}
	/**
	 * Null input is logged and ignored. The first call appends the placeholder row and enters
	 * typing mode; later calls only update its quantity and text. A missing placeholder while in
	 * typing mode is an IllegalStateException. The full data-changed event repaints every row, the
	 * placeholder included.
	 */
	private void onKeyboardUnos(String kolicinaString, String text) {
		if (null == kolicinaString || null == text) {
			if (LOG.isWarnEnabled()) {
				LOG.warn("Ignoring keyboard imput: kolicinaString = '" + kolicinaString + "', text = '" + text);
			}
			return;
		}
    	@SuppressWarnings("unchecked")
		DynamicTableModel<DisplayStavka> model = (DynamicTableModel<DisplayStavka>)racunTable.getModel();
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
	}
	protected void registerKeyAction(final String key, final Action action, final KeyStroke keyStroke) {
		UtilitiesInput.registerKeyAction(this, key, action, keyStroke);
    }
    
    /**
     * racunPanel gets a fixed preferred width of 330 with an unset height. The menu area is
     * assembled before mainPanel is added, and the layer, stalni and mali menus are filled only
     * afterwards, because layoutStalniSlojPanel needs stalniMenuPanel, which layoutMenuPanel
     * creates.
     */
    protected void layoutComponents() {
    	GridLayoutManager glm = (GridLayoutManager)racunPanel.getLayout();
    	racunPanel.setPreferredSize(new Dimension(330, -1));
    	layoutMenuPanel();

        // This panel holds only mainPanel, stretched in both directions through GridBag weights of
        // 1.0.
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        add(mainPanel, gbc);
        
        layoutSlojeviPanel();
        layoutStalniSlojPanel();
        layoutMaliMenuPanel();
    }

	/**
	 * Hidden and left empty when the provider has no mali layer. Cells are laid out as visina rows
	 * by sirina columns, but empty positions are skipped, so later buttons move up into the free
	 * cells: in a 2×3 layer with nothing at (0,0), the item at (1,0) lands in the first cell.
	 */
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
				if (null != menuItem) {
    				MenuItemButton2 button = MenuItemButton2.getButton(menuItem, model);
    				// Button fonts use the layer's font size and turn bold per menu item.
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
    	// Preferred size 300×55; each button also has a minimum of 30×40.
    	maliMenuPanel.setPreferredSize(new Dimension(300, 55));
	}
	private JPanel getMaliStalniMenuPanel() {
		if (null != maliMenuPanel) {
			return maliMenuPanel;
		}
		maliMenuPanel = new JPanel();
		return maliMenuPanel;
	}

	/**
	 * Row 0 splits width between the layer column (weight 0.06) and the items panel (1.0), giving
	 * the layer column about 0.06/1.06, or 6%, of spare width. Row 1 spans both columns with the
	 * stalni menu at weighty 0.12 against 1.0, about 11% of spare height.
	 */
	private void layoutMenuPanel() {
    	menuPanel.removeAll();
    	menuPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.06;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
    	menuPanel.add(getSlojeviPanel(), gbc);
        
        gbc.gridx++;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
    	menuPanel.add(getItemsPanel(), gbc);
    	
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.gridwidth = 2;
        gbc.weighty = 0.12;
        gbc.fill = GridBagConstraints.BOTH;
    	menuPanel.add(getStalniMenuPanel(), gbc);
    }
    private JPanel getStalniMenuPanel() {
		if (null != stalniMenuPanel) {
			return stalniMenuPanel;
		}
		stalniMenuPanel = new JPanel();
		return stalniMenuPanel;
	}

	/**
	 * Unlike the mali menu, every grid position gets a button, also where the provider has no
	 * item, so the buttons keep their row and column positions. Bold applies only when an item
	 * exists.
	 */
	private void layoutStalniSlojPanel() {
    	stalniMenuPanel.removeAll();
		MenuSloj sloj = getStalniMenuSloj();
		if (null == sloj) {
			return;
		}
    	int sirina = sloj.getSirina();
    	int visina = sloj.getVisina();
    	stalniMenuPanel.setLayout(new GridLayout(visina, sirina, 1, 1));
    	for (int y = 0; y < visina; y++) {
    		for (int x = 0; x < sirina; x++) {
				MenuItem menuItem = menuProvider.getMenuItemByPosition(sloj, x, y);
	    		MenuItemButton2 button = MenuItemButton2.getButton(menuItem, model);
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
    
    private JPanel getItemsPanel() {
		if (null != itemsPanel) {
			return itemsPanel;
		}
		itemsPanel = new JPanel(new BorderLayout());
		return itemsPanel;
	}
    /**
     * Lazily created with a minimum width of 55 so the layer column does not collapse.
     */
    private JPanel getSlojeviPanel() {
		if (null != slojeviPanel) {
			return slojeviPanel;
		}
		slojeviPanel = new JPanel(new GridBagLayout());
    	slojeviPanel.setMinimumSize(new Dimension(55, -1));
		return slojeviPanel;
	}
	/**
	 * gridy starts at -1 so the first increment puts the first button in row 0. Each call uses
	 * freshly created toggle buttons from getSlojeviButtons, so refresh replaces them with new
	 * ones carrying the shared action listener.
	 */
	private void layoutSlojeviPanel() {
    	slojeviPanel.removeAll();
    	slojeviPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = -1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        for (JToggleSloj2 jToggleSloj: getSlojeviButtons()) {
        	gbc.gridy++;
        	slojeviPanel.add(jToggleSloj, gbc);
            jToggleSloj.addActionListener(layoutItemsAction);
            jToggleSloj.getSlojPanel().doLayout();
            // Clicking the first button selects it in its ButtonGroup and fires layoutItemsAction,
            // so the first layer's items are visible right away.
            if (gbc.gridy == 0) {
            	jToggleSloj.doClick();
            }
		}
    }
    @Override
    public void dispose() {
    }
    /**
     * Sorts a copy of the provider's layers by redosljed, then by naziv when equal; e.g. (2,"A"),
     * (1,"C"), (1,"B") become (1,"B"), (1,"C"), (2,"A"). Stalni and mali layers are left out
     * because they have their own panels. A new ButtonGroup makes the returned toggles mutually
     * exclusive, and fonts are derived from this panel's font at the layer's size.
     */
    @Override
    public Iterable<? extends JToggleSloj2> getSlojeviButtons() {
    	List<MenuSloj> slojevi = new ArrayList<MenuSloj>(menuProvider.getMenuSlojevi());
    	Collections.sort(slojevi, new Comparator<MenuSloj>(){
			@Override
			public int compare(MenuSloj o1, MenuSloj o2) {
				int redosljed1 = o1.getRedosljed();
				int redosljed2 = o2.getRedosljed();
		    	return redosljed1 == redosljed2 ? o1.getNaziv().compareTo(o2.getNaziv()) : redosljed1 - redosljed2;
			}
    	});
    	List<JToggleSloj2> lista = new ArrayList<JToggleSloj2>();
    	ButtonGroup bg = new ButtonGroup();
    	for (MenuSloj menuSloj : slojevi) {
    		if (!menuSloj.isStalni() && !menuSloj.isMali()) {
    			JToggleSloj2 button = new JToggleSloj2(menuProvider, menuSloj, tooltipMouseListener);
    			Font font = getFont().deriveFont(menuSloj.getVelicinaFonta());
    			if (menuSloj.isFontBold()) {
    				font = UtilitiesFont.setBold(font);
    			}
    			button.setFont(font);
    			lista.add(button);
    			bg.add(button);
			}
		}
    	return lista;
    }
    /**
     * Looks up a cached toggle for the layer's naziv in the kasa controller. On a miss it builds
     * one, stores the result under that naziv, and then throws a UserException with the layer's
     * naziv and type when the result is null. Otherwise it swaps the items panel exactly as
     * layoutItemsAction does.
     */
    @Override
    public void layoutGrupaArtikala(MenuSloj grupaArtiklaSloj) {
    	JToggleSloj2 stb = application.getKasaController().getSlojZaGrupu(grupaArtiklaSloj.getNaziv());
    	if (stb == null) {
        	stb = getGrupaArtikalaSlojButtonByNaziv(grupaArtiklaSloj.getNaziv());
    		application.getKasaController().addSlojZaGrupu(grupaArtiklaSloj.getNaziv(), stb);
    	}
    	if (null == stb) {
			throw new UserException(BUNDLE, "message.notOk.meni", grupaArtiklaSloj.getNaziv(), grupaArtiklaSloj.getTip());
    	}
        JPanel itemsPanel = getItemsPanel();
        itemsPanel.removeAll();
        itemsPanel.add(stb.getSlojPanel());
        Set<MenuItemButton2> buttons = stb.getButtons();
        for(MenuItemButton2 button: buttons) {
            button.setIzradaRacunaPanelModel(model);
        }
        this.buttons.addAll(buttons);
        itemsPanel.updateUI();
    }

    /**
     * Returns a new toggle for the first non-stalni group layer whose naziv equals the argument
     * exactly, or null when none matches; naziv must not be null.
     */
    @Override
    public JToggleSloj2 getGrupaArtikalaSlojButtonByNaziv(String naziv) {
    	List<MenuSloj> slojevi = new ArrayList<MenuSloj>(menuProvider.getMenuGrupeArtikalaSlojevi());
    	JToggleSloj2 ts = null;
    	for (MenuSloj menuSloj : slojevi) {
    	    if(!menuSloj.isStalni() && naziv.equals(menuSloj.getNaziv())) {
    	        ts = new JToggleSloj2(menuProvider, menuSloj, tooltipMouseListener);
                Font font = getFont().deriveFont(menuSloj.getVelicinaFonta());
                if (menuSloj.isFontBold()) {
                    font = UtilitiesFont.setBold(font);
                }
                ts.setFont(font);
    	        break;
    	    }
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

	/**
	 * Every menu-item button shown so far, from the mali and stalni menus and from each layer
	 * shown; nothing here removes entries, so setModel re-points all of them.
	 */
	private final Set<MenuItemButton2> buttons = new HashSet<MenuItemButton2>();
    /**
     * Drops every listener from the previous model, then re-points all known menu buttons,
     * including to null. With a non-null model it attaches the listeners and fills every header
     * label, popup list and enable state directly, because those listeners only fire on later
     * changes. A null model leaves the components showing what they showed before.
     */
    @Override
  public void setModel(IzradaRacunaPanelModel model) {
  	if (null != this.model) {
        this.model.removeAllListeners();
  	}
        this.model = model;
        for (final MenuItemButton2 menuItemButton2 : buttons) {
            menuItemButton2.setIzradaRacunaPanelModel(model);
        }
        if(null != model) {
        	addModelListeners();
        	
        	setBlagajnaButtonText();
        	
        	List<Cjenik> cjenici = model.getCjenici();
        	getCjenikPopUpList().setItems(cjenici);
        	cjenikPopUpList.setSelectedItem(model.getCjenik());
        	// With 14 or more cjenici an extra custom action opens the ODABIR_CJENIKA function; a
        	// UserException there only resets the selection to the model's cjenik.
        	if (cjenici.size() >= 14) {
	        	cjenikPopUpList.addCustomActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						try {
			    			model.executeFunkcija(new MenuFunkcija("ODABIR_CJENIKA"));
			    		} catch (UserException e2) {
			    			cjenikPopUpList.setSelectedItem(model.getCjenik());
			    		}
					}});
        	}
			List<Slijed> list = model.getSlijedove();
			// With one slijed or none, the slijed panel is removed from its parent in a later
			// event-queue task; with two or more, the popup gets the list.
			if (list.size() > 1) {
				getSlijedPopUpList().setItems(list);
			} else {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						if (null != sljedPanel && null != sljedPanel.getParent()) {
							sljedPanel.getParent().remove(sljedPanel);
						}
					}});
			}
			getSlijedPopUpList().setSelectedItem(model.getSlijed());
        	
        	stornoStavkeButton.setEnabled(model.canDoStornoStavke());
        	previousStavkaButton.setEnabled(!model.isFirstStavka());
			nextStavkaButton.setEnabled(!model.isLastStavka() && !model.isStavkeEmpty());
			
        	model.getRedniBrojNarudzbe();
			brojNarudzbeButton.setText(model.getRedniBrojNarudzbeText());
			brojNarudzbeButton.setForeground(AbstractApplicationUIManager.POS_COLOR_DARKGRAY);
        	
			Integer redniBrojRacuna = model.getRedniBrojRacuna();
        	brojRacunaButton.setText(null == redniBrojRacuna ? "" : String.valueOf(redniBrojRacuna));
			brojRacunaButton.setForeground(AbstractApplicationUIManager.POS_COLOR_DARKGRAY);
        	
        	calculateIznos();
        	
        	brojStolaButton.setText(model.getBrojStolaPrikaz());
			brojStolaButton.setForeground(AbstractApplicationUIManager.POS_COLOR_DARKGRAY);
		
			Integer brojGostiju = model.getBrojGostiju();
        	brojGostijuButton.setText(null == brojGostiju ? "" : String.valueOf(brojGostiju));
			brojGostijuButton.setForeground(AbstractApplicationUIManager.POS_COLOR_DARKGRAY);
			
        	firstRacunButton.setEnabled(!model.isFirstRacun());
        	previousRacunButton.setEnabled(!model.isFirstRacun());
        	nextRacunButton.setEnabled(!model.isLastRacun());
        	lastRacunButton.setEnabled(!model.isLastRacun());
        	noviRacunButton.setEnabled(model.canDoNoviRacun());
        	stornoRacunButton.setEnabled(model.canDoStornoRacuna());
        	// Queued before the task that refreshRacunTable queues, so it runs first: when a last
        	// stavka exists the model moves to it and the table scrolls, and the later task then
        	// finds a current stavka to select.
        	SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
		        	Stavka lastStavka = model.getLastStavka();
		        	if (null != lastStavka) {
		        		model.lastStavka();
		        		showSelectedRow();
		        	}
				}});
        	refreshRacunTable();
        }
    }

	/**
	 * Attaches one listener per concern; several listen to "racun.changed" and "stavka.changed",
	 * so a racun change updates the header labels, detail panel, total, table and konobar label.
	 * Listeners that wrap their body convert any NullPointerException into a UserException with a
	 * listener-specific bundle key.
	 */
	private void addModelListeners() {
        	// When the racun or stavka changes during typing, the model's keyboard input is reset
        	// and the placeholder row removed, so typed text does not carry over to the new
        	// selection.
        	PropertyChangeListener kolicinaFinishedListener = new PropertyChangeListener() {
        		@Override
        		public void propertyChange(PropertyChangeEvent evt) {
            		try {
                		if (keyboardEnterMode) {
                            model.resetKeyboarInput();
                    		onUnosFinished();
                		}	
            		} catch (NullPointerException e) {
                		throw new UserException(BUNDLE, "error.keyboardEnterModeListener");
            		}
        		}
        	};
        	model.addPropertyChangeListener("racun.changed", kolicinaFinishedListener);
        	model.addPropertyChangeListener("stavka.changed", kolicinaFinishedListener);
        	model.addRacunDataListener(new RacunDataListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						refreshRacunTable();
						}});
        	model.addPropertyChangeListener("racun.changed", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					try {
    				    layoutDetaljiRacunaPanelHolder((Racun) evt.getNewValue(), model.getStavka());
    			    } catch (NullPointerException e) {
    				    throw new UserException(BUNDLE, "error.racunChangedLayoutDetaljiRacunaPanelHolderListener");
    			    }
				}});
        	
        	// Rejects a stavka whose racunId differs from the current racun's id with an
        	// IllegalStateException; a null racun or null racunId ends in the NullPointerException
        	// branch and becomes a UserException.
        	model.addPropertyChangeListener("stavka.changed", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					try {
    				    Stavka stavka = (Stavka)evt.getNewValue();
                        if(null != stavka) {
                            Long racunId = stavka.getRacunId();
                            if(!racunId.equals(model.getRacun().getId())) {
                                throw new IllegalStateException(BUNDLE.getString("message.notOk.stavkaracuna"));
                            }
                        }
    				    layoutDetaljiRacunaPanelHolder(model.getRacun(), stavka);
					} catch (NullPointerException e) {
						throw new UserException(BUNDLE, "error.stavkaChangedListener");
					}
				}});

        	model.addPropertyChangeListener("racun.changed", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					try {
    					model.getRedniBrojNarudzbe();
    					brojNarudzbeButton.setText(model.getRedniBrojNarudzbeText());
					} catch (NullPointerException e) {
						throw new UserException(BUNDLE, "error.racunChangedGetRedniBrojNarudzbeListener");
					}
				}});
        	model.addPropertyChangeListener("racun.changed", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					try {
    					Integer redniBrojRacuna = model.getRedniBrojRacuna();
    					brojRacunaButton.setText(null == redniBrojRacuna ? "" : String.valueOf(redniBrojRacuna));
                        // A storniran racun shows its number in COLOR_ISTRATECH; otherwise black,
                        // which differs from the dark gray set in setModel.
                        if(null != model.getRacun() && model.getRacun().isStorniran()) {
                            brojRacunaButton.setForeground(AbstractApplicationUIManager.COLOR_ISTRATECH);
                        } else {
                            brojRacunaButton.setForeground(Color.BLACK);
                        }
					} catch (NullPointerException e) {
						throw new UserException(BUNDLE, "error.racunChangedGetRedniBrojRacunaListener");
					}
				}});
        	model.addPropertyChangeListener("racun.changed", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					calculateIznos();
				}});
        	model.addPropertyChangeListener("racun.changed", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					try {
                        brojStolaButton.setText(model.getBrojStolaPrikaz());
						Integer brojGostiju = model.getBrojGostiju();
						brojGostijuButton.setText(null == brojGostiju ? "" : String.valueOf(brojGostiju));
					} catch (NullPointerException e) {
						throw new UserException(BUNDLE, "error.racunChangedGetBrojStolaListener");
					}
				}});
            model.addPropertyChangeListener("racun.changed", new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                	refreshRacunTable();
                	setKonobarRacunaLabel();
                }});

    		model.addPropertyChangeListener("stavka.changed", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
                	selectStavka((Stavka)evt.getNewValue());
				}});
        	
        	// Shared by standard and barcode typing. A non-null new value triggers a read of both
        	// inputs, each cut at the first '/'; the placeholder is shown when either is
        	// non-empty, with a missing one passed as "". Example: quantity "3/" and text null
        	// give onKeyboardUnos("3", ""). A null new value ends typing mode.
        	PropertyChangeListener inputListener = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					Object value = evt.getNewValue();
					if (null != value) {
						String kolicinaInput = getTrimmed(model.getStandardKeyboardInput());
						String textInput = getTrimmed(model.getTextKeyboardInput());
						if ((null != kolicinaInput && !"".equals(kolicinaInput)) || (null != textInput && !"".equals(textInput))) {
							onKeyboardUnos(null != kolicinaInput ? kolicinaInput : "", null != textInput ? textInput : "");
						}
					} else {
						onUnosFinished();
					}					
				}};
        	model.addPropertyChangeListener("standard.typed", inputListener);
        	model.addPropertyChangeListener("barcode.typed", inputListener);
        	model.addPropertyChangeListener("standard.finished", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					onUnosFinished();					
				}});

        	model.addMenuDataListener(new MenuDataListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if(IzradaRacunaPanelTouchScreenNew.this.model != null) {  
						setBlagajnaButtonText();
					}
				}});
        	// The cjenik list is enabled only when the model allows a change, there are at least
        	// two entries, and more entries than disabled ones; e.g. 3 entries with 2 disabled
        	// stays enabled, 3 with 3 disabled does not.
        	model.addMenuDataListener(new MenuDataListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
		        	cjenikPopUpList.setSelectedItem(model.getCjenik());
					List<Cjenik> disabledCjenici = model.getNedozvoljeniCjenici();
					cjenikPopUpList.setDisabledItems(disabledCjenici);
					int itemsSize = cjenikPopUpList.getItems().size();
					cjenikPopUpList.setEnabled(model.canSetCjenik() && itemsSize > 1 && itemsSize > disabledCjenici.size());
				}});
        	model.addMenuDataListener(new MenuDataListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					sljedPopUpList.setSelectedItem(model.getSlijed());
				}});

        	// Each button listener below sets both the enabled state and the background through
        	// setButtonColor, so enabled and disabled buttons differ in color as well as icon.
        	model.addMenuDataListener(new MenuDataListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					stornoStavkeButton.setEnabled(model.canDoStornoStavke());
					setButtonColor(stornoStavkeButton, model.canDoStornoStavke());
				}});
        	model.addMenuDataListener(new MenuDataListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					previousStavkaButton.setEnabled(!model.isFirstStavka());
					setButtonColor(previousStavkaButton, !model.isFirstStavka());
				}});
        	model.addMenuDataListener(new MenuDataListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					boolean enabled = !model.isLastStavka() && !model.isStavkeEmpty();
					nextStavkaButton.setEnabled(enabled);
					setButtonColor(nextStavkaButton, enabled);
				}});
        	
        	model.addMenuDataListener(new MenuDataListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					firstRacunButton.setEnabled(!model.isFirstRacun());
					setButtonColor(firstRacunButton, !model.isFirstRacun());
				}});
        	model.addMenuDataListener(new MenuDataListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					previousRacunButton.setEnabled(!model.isFirstRacun());
					setButtonColor(previousRacunButton, !model.isFirstRacun());
				}});
        	model.addMenuDataListener(new MenuDataListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					nextRacunButton.setEnabled(!model.isLastRacun());
					setButtonColor(nextRacunButton, !model.isLastRacun());
				}});
        	model.addMenuDataListener(new MenuDataListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					lastRacunButton.setEnabled(!model.isLastRacun());
					setButtonColor(lastRacunButton, !model.isLastRacun());
				}});
        	model.addMenuDataListener(new MenuDataListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					noviRacunButton.setEnabled(model.canDoNoviRacun());
					setButtonColor(noviRacunButton, model.canDoNoviRacun());
				}});
        	model.addMenuDataListener(new MenuDataListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					stornoRacunButton.setEnabled(model.canDoStornoRacuna());
					setButtonColor(stornoRacunButton, model.canDoStornoRacuna());
				}});
	}
	
	/**
	 * Enabled buttons get the stavka button color and disabled ones the UI manager's disabled
	 * background; this also applies to the racun navigation buttons, which start with the
	 * menu-item color.
	 */
	private void setButtonColor(JButton button, boolean enabled) {
		if (enabled) {
			button.setBackground(new Color(stavkaButtonColor));
		} else {
			button.setBackground(AbstractApplicationUIManager.COLOR_DISABLED_BUTTON_BACKGROUND);
		}
	}
	
	/**
	 * The konobar row is visible only in the controller's all-konobar mode; its text comes from
	 * the current racun, or is empty without one.
	 */
	private void setKonobarRacunaLabel() {
		korisnikPanel.setVisible(model.getRacuniController().isRacuniSvihKonobaraMode());
		if (model.getRacun() != null) {
			konobarRacunaLabel.setText(model.getRacun().getKonobarPodaci());
		} else {
			konobarRacunaLabel.setText("");
		}
	}
	
	/**
	 * Text is the model date, then the blagajna state in parentheses. A year check failure wins
	 * over a day check failure; either appends a bundle warning and turns the text red, otherwise
	 * the text is dark gray. For the day warning, screens up to 1024 pixels wide use the
	 * label.sumnjivDatum key and wider ones label.sumnjivDatumProvjerite.
	 */
	private void setBlagajnaButtonText() {
		if(!SouspiciousDateChecker.isYearOk(application)) {
            blagajnaButton.setText(TextFormatter.getDate(model.getDatum()) + " (" + model.getStanjeBlagajne() + ")" + BUNDLE.getString("label.sumnjivaGodina"));
            blagajnaButton.setForeground(AbstractApplicationUIManager.COLOR_POS_RED);
		} else if(!SouspiciousDateChecker.isDayOk(application)) {
			if(getScreenWidth() <= 1024) {
				blagajnaButton.setText(TextFormatter.getDate(model.getDatum()) + " (" + model.getStanjeBlagajne() + ")" + BUNDLE.getString("label.sumnjivDatum"));
			} else {
				blagajnaButton.setText(TextFormatter.getDate(model.getDatum()) + " (" + model.getStanjeBlagajne() + ")" + BUNDLE.getString("label.sumnjivDatumProvjerite"));				
			}
			blagajnaButton.setForeground(AbstractApplicationUIManager.COLOR_POS_RED);
		} else {
			blagajnaButton.setText(TextFormatter.getDate(model.getDatum()) + " (" + model.getStanjeBlagajne() + ")");
			blagajnaButton.setForeground(AbstractApplicationUIManager.POS_COLOR_DARKGRAY);
		}		
	}

	/**
	 * Creates the header and napomena buttons that the setup code reads from fields; it must run
	 * at the very start of $$$setupUI$$$, or those reads find null.
	 */
	private void createUIComponents() {
		setBrojNarudzbeButton();
		setBrojRacunaButton();
		setBrojStolaButton();
		setBrojGostijuButton();
		setBlagajnaButton();
		getNapomenaButton();
	}

	/**
	 * Runs IZBOR_DATUMA_ZA_PREGLED_RACUNA only outside open-racuni mode.
	 */
	private void setBlagajnaButton() {
		blagajnaButton = new JButton("");
		blagajnaButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(!model.getRacuniController().isOtvoreniRacuniMode()) {
					model.executeFunkcija(new MenuFunkcija("IZBOR_DATUMA_ZA_PREGLED_RACUNA"));
				}
			}
		});		
	}

	/**
	 * Does nothing when isOtvoreniAndPonisteniRacuniEmpty is true. Otherwise it first switches to
	 * OTVORENI_RACUNI unless the controller is already in otvoreni or ponisteni mode, then runs
	 * IZBOR_RACUNA.
	 */
	private void setBrojNarudzbeButton() {
		brojNarudzbeButton = new JButton("");
		brojNarudzbeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				RacuniController racuniController = model.getRacuniController();
				if(!racuniController.isOtvoreniAndPonisteniRacuniEmpty()) {
					if(!racuniController.isOtvoreniRacuniMode() && !racuniController.isPonisteniRacuniMode()) {
						model.executeFunkcija(new MenuFunkcija("OTVORENI_RACUNI"));
					}
					model.executeFunkcija(new MenuFunkcija("IZBOR_RACUNA"));
				}
			}
		});
		brojNarudzbeButton.setBorder(BorderFactory.createTitledBorder(
						BorderFactory.createLineBorder((new Color(0xDADADA)), 1),
						BUNDLE.getString("label.nar")));
	}
	private JButton napomenaButton;
	 /**
	  * Lazily created once, by createUIComponents during setup; loadNapomena later calls it to set
	  * the text. A click runs NAPOMENA only when the controller's racun exists and is otvoren.
	  */
	 private JButton getNapomenaButton() {
		 if(null != napomenaButton) {
     		return napomenaButton;
     	}
		 napomenaButton = new JButton(" ");
		 napomenaButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				RacuniController racuniController = model.getRacuniController();
				if(null != racuniController.getRacun() &&
						racuniController.getRacun().isOtvoren()) {					
					model.executeFunkcija(new MenuFunkcija("NAPOMENA"));
				}
			}
		});
		 napomenaButton.setBorder(BorderFactory.createTitledBorder(
				 BorderFactory.createLineBorder((new Color(0xDADADA)), 1),
				 BUNDLE.getString("label.napomena")));
		 napomenaButton.setForeground(AbstractApplicationUIManager.POS_COLOR_DARKGRAY);
		 return napomenaButton;
     }

	/**
	 * Mirror of the broj narudzbe button: when isNaplaceniAndStorniraniRacuniEmpty is false, it
	 * switches to ZATVORENI_RACUNI from otvoreni or ponisteni mode, then runs IZBOR_RACUNA.
	 */
	private void setBrojRacunaButton() {		
		brojRacunaButton = new JButton("");
		brojRacunaButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				RacuniController racuniController = model.getRacuniController();
				if(!racuniController.isNaplaceniAndStorniraniRacuniEmpty()) {
					if(racuniController.isOtvoreniRacuniMode() || racuniController.isPonisteniRacuniMode()) {
						model.executeFunkcija(new MenuFunkcija("ZATVORENI_RACUNI"));					
					}
					model.executeFunkcija(new MenuFunkcija("IZBOR_RACUNA"));
				}
			}
		});
		brojRacunaButton.setBorder(BorderFactory.createTitledBorder(
						BorderFactory.createLineBorder((new Color(0xDADADA)), 1),
						BUNDLE.getString("label.racun")));
	}

	/**
	 * DODAVANJE_STOLU runs only when the kasa allows entry, the controller is in open-racuni mode
	 * and a current racun exists; the guest count button below uses the same three conditions for
	 * BROJ_GOSTIJU.
	 */
	private void setBrojStolaButton() {
		brojStolaButton = new JButton("");
		brojStolaButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				RacuniController racuniController = model.getRacuniController();
				if(racuniController.getKasa().isDozvoljenUnos() && racuniController.isOtvoreniRacuniMode() && null != racuniController.getRacun()) {
					model.executeFunkcija(new MenuFunkcija("DODAVANJE_STOLU"));
				}
			}
		});
		brojStolaButton.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder((new Color(0xDADADA)), 1),
				BUNDLE.getString("label.stol")));
	}

	private void setBrojGostijuButton() {
		brojGostijuButton = new JButton("");
		brojGostijuButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				RacuniController racuniController = model.getRacuniController();
				if(racuniController.getKasa().isDozvoljenUnos() && racuniController.isOtvoreniRacuniMode() && null != racuniController.getRacun()) {
					model.executeFunkcija(new MenuFunkcija("BROJ_GOSTIJU"));
				}
			}
		});
		brojGostijuButton.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder((new Color(0xDADADA)), 1),
				BUNDLE.getString("label.brGostiju")));
	}
	/**
	 * Rebuilds the layer, stalni and mali menus from the provider; the items panel is refilled
	 * through the first layer's click in layoutSlojeviPanel.
	 */
	@Override
	public void refresh() {
		layoutSlojeviPanel();
		layoutStalniSlojPanel();
		layoutMaliMenuPanel();
	}
	/**
	 * Boxed Double; auto-unboxed when setBlagajnaButtonText compares it with 1024.
	 */
	private Double getScreenWidth() {
    	return Toolkit.getDefaultToolkit().getScreenSize().getWidth();
    }
	/**
	 * Returns this outer panel, which wraps mainPanel, not the mainPanel field itself.
	 */
	@Override
	public JPanel getMainPanel() {
		return this;
	}
	private JButton blagajnaButton;
	private JButton brojStolaButton;
	private JButton brojGostijuButton;
	private JScrollPane detaljiRacunaPanelHolderScroll;
	private JButton brojRacunaButton;
	private JButton brojNarudzbeButton;
	private JPanel racunPanel;
	private JPanel blagajnaPanel;
	private JPanel stavkaPanel;
	private JLabel konobarRacunaLabel;
	private JPanel korisnikPanel;
	private JPanel racunNavigation;
	private JPanel headerPanel;
	private JPanel racunPanelMain;
	private JPanel navigationPanel;
	private JPanel numericPanel;

	/**
	 * Builds the component tree with GridLayoutManager and stores each component in its field. The
	 * root grid has 2 rows and 6 columns: row 0 holds broj narudzbe (column 1), broj racuna (2),
	 * the total (3) and a header row across columns 4 and 5; row 1 holds the racun area across
	 * columns 0 to 3, the navigation column (4) and the menu (5).
	 */
	private void $$$setupUI$$$() {
		createUIComponents();
		final JPanel rootPanel = new JPanel();
		mainPanel = rootPanel;
		rootPanel.setLayout(new GridLayoutManager(2, 6, new Insets(0, 0, 0, 0), 0, 0, false, false));
		final JPanel headerRow = new JPanel();
		// Header row columns from left: broj stola, broj gostiju, blagajna, slijed, cjenik; only
		// the cjenik holder has a minimum size, 100×50.
		headerRow.setLayout(new GridLayoutManager(1, 5, new Insets(0, 0, 0, 0), 0, 0, false, false));
		rootPanel.add(headerRow, new GridConstraints(0, 4, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(-1, 55), null));
		final JPanel cjenikHolder = new JPanel();
		cjenikPanel = cjenikHolder;
		headerRow.add(cjenikHolder, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
				new Dimension(100, 50), new Dimension(-1, 55), null));
		final JPanel sljedHolder = new JPanel();
		sljedPanel = sljedHolder;
		headerRow.add(sljedHolder, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(100, 55), null));
		final JPanel blagajnaHolder = new JPanel();
		blagajnaPanel = blagajnaHolder;
		blagajnaHolder.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 10), -1, -1, false, false));
		headerRow.add(blagajnaHolder, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		final JButton blagajna = blagajnaButton;
		blagajna.setBorderPainted(false);
		blagajna.setContentAreaFilled(false);
		blagajna.setDefaultCapable(false);
		blagajna.setFocusable(false);
		Font blagajnaFont = $$$getFont$$$(null, -1, 18, blagajna.getFont());
		if (blagajnaFont != null) {
			blagajna.setFont(blagajnaFont);
		}
		// Initial text only; setBlagajnaButtonText replaces it when a model is set.
		blagajna.setText("DATUM");
		blagajnaHolder.add(blagajna, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
				GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(50, 55), null));
		final JButton brojStola = brojStolaButton;
		brojStola.setBorderPainted(true);
		brojStola.setContentAreaFilled(false);
		brojStola.setDefaultCapable(false);
		brojStola.setFocusable(false);
		brojStola.setText("");
		headerRow.add(brojStola, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		final JButton brojGostiju = brojGostijuButton;
		brojGostiju.setBorderPainted(true);
		brojGostiju.setContentAreaFilled(false);
		brojGostiju.setDefaultCapable(false);
		brojGostiju.setFocusable(false);
		brojGostiju.setText("");
		headerRow.add(brojGostiju, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(85, 55), null, null));
		final JPanel menuHolder = new JPanel();
		menuPanel = menuHolder;
		rootPanel.add(menuHolder, new GridConstraints(1, 5, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
				null, null, null));
		final JPanel racunHolder = new JPanel();
		racunPanel = racunHolder;
		racunHolder.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
		rootPanel.add(racunHolder, new GridConstraints(1, 0, 1, 4, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		final JPanel racunMain = new JPanel();
		racunPanelMain = racunMain;
		// Six rows from top: konobar row, napomena button, racun table, detail scroll pane, stavka
		// buttons, mali menu.
		racunMain.setLayout(new GridLayoutManager(6, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
		racunHolder.add(racunMain, new GridConstraints(0, 0, 2, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_FIXED,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
				null, null, null));
		final JScrollPane racunTableScroll = new JScrollPane();
		Font racunTableScrollFont = $$$getFont$$$(null, -1, 26, racunTableScroll.getFont());
		if (racunTableScrollFont != null) {
			racunTableScroll.setFont(racunTableScrollFont);
		}
		racunMain.add(racunTableScroll, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
				null, null, null));
		// The table has no model yet; setRacunTable assigns the lazily built DynamicTableModel.
		final JTable table = new JTable();
		racunTable = table;
		table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		table.setFillsViewportHeight(false);
		Font tableFont = $$$getFont$$$(null, -1, 18, table.getFont());
		if (tableFont != null) {
			table.setFont(tableFont);
		}
		table.setPreferredScrollableViewportSize(new Dimension(-1, -1));
		racunTableScroll.setViewportView(table);
		final JPanel stavkaHolder = new JPanel();
		stavkaPanel = stavkaHolder;
		// Four stavka buttons from left: detalji, previous, next, storno, with a preferred height
		// of 50.
		stavkaHolder.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), 0, 0, false, false));
		racunMain.add(stavkaHolder, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
				GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(-1, 50), null));
		final JButton stornoStavke = new JButton();
		stornoStavkeButton = stornoStavke;
		stornoStavke.setLabel("");
		stornoStavke.setText("");
		stavkaHolder.add(stornoStavke, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		final JButton previousStavka = new JButton();
		previousStavkaButton = previousStavka;
		previousStavka.setText("");
		stavkaHolder.add(previousStavka, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		final JButton nextStavka = new JButton();
		nextStavkaButton = nextStavka;
		nextStavka.setText("");
		stavkaHolder.add(nextStavka, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		final JButton detalji = new JButton();
		detaljiRacunaButton = detalji;
		detalji.setLabel("...");
		detalji.setText("...");
		stavkaHolder.add(detalji, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		final JPanel maliMenuHolder = new JPanel();
		maliMenuPanel = maliMenuHolder;
		racunMain.add(maliMenuHolder, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_FIXED,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(-1, 67), null));
		final JScrollPane detaljiScroll = new JScrollPane();
		detaljiRacunaPanelHolderScroll = detaljiScroll;
		racunMain.add(detaljiScroll, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(-1, 170), null));
		final JPanel detaljiHolder = new JPanel();
		detaljiRacunaPanelHolder = detaljiHolder;
		// Visible here, but setDetaljiRacunaPanelHolder hides it during initialize.
		detaljiHolder.setVisible(true);
		detaljiScroll.setViewportView(detaljiHolder);
		detaljiHolder.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		final JButton napomena = napomenaButton;
		napomena.setContentAreaFilled(false);
		napomena.setDefaultCapable(false);
		napomena.setEnabled(true);
		napomena.setFocusCycleRoot(false);
		napomena.setFocusable(false);
		Font napomenaFont = $$$getFont$$$(null, Font.BOLD, 14, napomena.getFont());
		if (napomenaFont != null) {
			napomena.setFont(napomenaFont);
		}
		napomena.setHorizontalAlignment(SwingConstants.LEFT);
		napomena.setText("");
		napomena.setVisible(true);
		racunMain.add(napomena, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, new Dimension(-1, 60), null));
		final JPanel korisnikRow = new JPanel();
		korisnikRow.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
		racunMain.add(korisnikRow, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		final JPanel korisnikHolder = new JPanel();
		korisnikPanel = korisnikHolder;
		korisnikHolder.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		korisnikHolder.setVisible(false);
		korisnikRow.add(korisnikHolder, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		final JLabel konobarTitle = new JLabel();
		konobarTitle.setRequestFocusEnabled(true);
		// The konobar caption is read straight from the bundles/IzradaRacunaPanelTouchScreenNew
		// bundle and passed through the mnemonic parser.
		$$$loadLabelText$$$(konobarTitle, ResourceBundle.getBundle("bundles/IzradaRacunaPanelTouchScreenNew").getString("label.konobar"));
		korisnikHolder.add(konobarTitle);
		final JLabel konobarValue = new JLabel();
		konobarRacunaLabel = konobarValue;
		konobarValue.setText("");
		korisnikHolder.add(konobarValue);
		korisnikRow.add(new Spacer(), new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
				GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
		final JPanel navigation = new JPanel();
		racunNavigation = navigation;
		// Six fixed rows at width 70 for, top to bottom: first, previous, next, last, novi and
		// storno racun.
		navigation.setLayout(new GridLayoutManager(6, 1, new Insets(0, 0, 0, 0), 0, 0, false, false));
		rootPanel.add(navigation, new GridConstraints(1, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_VERTICAL,
				GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, new Dimension(70, -1), null));
		final JButton firstRacun = new JButton();
		firstRacunButton = firstRacun;
		firstRacun.setText("");
		navigation.add(firstRacun, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(70, -1), null));
		final JButton previousRacun = new JButton();
		previousRacunButton = previousRacun;
		previousRacun.setText("");
		navigation.add(previousRacun, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(70, -1), null));
		final JButton nextRacun = new JButton();
		nextRacunButton = nextRacun;
		nextRacun.setText("");
		navigation.add(nextRacun, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(70, -1), null));
		final JButton lastRacun = new JButton();
		lastRacunButton = lastRacun;
		lastRacun.setText("");
		navigation.add(lastRacun, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(70, -1), null));
		final JButton noviRacun = new JButton();
		noviRacunButton = noviRacun;
		noviRacun.setText("");
		navigation.add(noviRacun, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(70, -1), null));
		final JButton stornoRacun = new JButton();
		stornoRacunButton = stornoRacun;
		stornoRacun.setText("");
		navigation.add(stornoRacun, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(70, -1), null));
		final JPanel iznosHolder = new JPanel();
		iznosHolder.setLayout(new GridLayoutManager(1, 2, new Insets(0, 5, 0, 5), -1, -1, false, false));
		rootPanel.add(iznosHolder, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(-1, 55), null, null));
		iznosHolder.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(-2434342)), ResourceBundle.getBundle("bundles/IzradaRacunaPanelTouchScreenNew").getString("label.iznos"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		final JLabel iznos = new JLabel();
		iznosLabel = iznos;
		iznos.setHorizontalAlignment(SwingConstants.TRAILING);
		// Initial text only; calculateIznos overwrites it with the total or an empty string.
		iznos.setText("Label");
		iznosHolder.add(iznos, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		iznosHolder.add(new Spacer(), new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
				GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
		final JButton brojRacuna = brojRacunaButton;
		brojRacuna.setBorderPainted(true);
		brojRacuna.setContentAreaFilled(false);
		brojRacuna.setDefaultCapable(false);
		brojRacuna.setFocusable(false);
		brojRacuna.setText("");
		rootPanel.add(brojRacuna, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		final JButton brojNarudzbe = brojNarudzbeButton;
		brojNarudzbe.setBorderPainted(true);
		brojNarudzbe.setContentAreaFilled(false);
		brojNarudzbe.setDefaultCapable(false);
		brojNarudzbe.setFocusable(false);
		brojNarudzbe.setText("");
		rootPanel.add(brojNarudzbe, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
	}

    /**
     * Gives the root of the built tree, mainPanel, which differs from getMainPanel's result.
     */
    public JComponent $$$getRootComponent$$$() { return mainPanel; }

    /**
     * Returns null for a null current font. A null name keeps the current name; a given name is
     * used only if that font can display both 'a' and '1'. A negative style or size keeps the
     * current one. Example: (null, -1, 18, f) gives f's name and style at size 18.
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
     * Strips '&' markers: the first '&' before any other character marks that character as the
     * mnemonic, "&&" yields a literal '&', and a trailing '&' is dropped. Examples: "a&bc" gives
     * "abc" with mnemonic 'b' at index 1; "a&&b" gives "a&b" with no mnemonic.
     */
    private void $$$loadLabelText$$$(JLabel component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for(int i=0; i<text.length(); i++) {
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
     * Placeholder row for typed input, holding only a quantity string and a text. Every other
     * getter returns null, false or -1, so the renderer paints it bold and shows empty amount
     * cells.
     */
    private class KolicinaStavka implements DisplayStavka {
    	private final int redniBroj = -1;
    	private String kolicina;
		private String tekst;
		@Override
		public int getRedniBroj() {
			return redniBroj;
		}
		public void setTekst(String tekst) {
			this.tekst = tekst;
		}
		@Override
		public String getTekst() {
			return tekst;
		}
		public String getKomentar() {
			return null;
		}
		@Override
		public String getSifra() {
			return null;
		}
		/**
		 * The numeric quantity stays null; column 0 of the table reads getKolicinaString, which
		 * holds the typed text.
		 */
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
		/**
		 * Any two KolicinaStavka instances are equal because redniBroj is always -1, and the
		 * constant hashCode matches that, so lookups by equality find the single placeholder row.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			KolicinaStavka that = (KolicinaStavka) o;
			return -1 == that.getRedniBroj();
		}

		@Override
		public int hashCode() {
			return -1;
		}
	}
}
