/*
 * Lets the cashier pick the customer (Kupac) for a payment and shows its code and name in two text
 * fields. A customer arrives by one of three paths: picked from the full customer list, picked
 * from agencies and addresses matched by the typed code, or created in the edit dialog behind the
 * add button. Every path ends in setKupac. setKupac stores the choice and, if a required field is
 * missing, offers the same edit dialog. Services are fetched once as beans from the application in
 * the constructor, and getKupac returns whatever was stored last.
 */
package hr.taltalix.pos.ui.naplata;

import hr.taltalix.common.ExceptionUtils;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.utilities.Utilities;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.plaf.PosUIManager;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.plaf.touchscreen.UtilitiesInput;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.KupacService;
import hr.taltalix.pos.data.NaplataAdresaDataService;
import hr.taltalix.pos.data.NaplataAgencijaDataService;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.OrganizacijskaJedinicaDataService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.model.SaveKupacProcessor;
import hr.taltalix.pos.ui.EditKupacInfo;
import hr.taltalix.pos.ui.listpanel.FilterKupacListPanel;
import hr.taltalix.pos.ui.listpanel.ListPanelModelKupciImpl;
import hr.taltalix.pos.ui.listpanel.PosListPanel;
import hr.taltalix.pos.ui.listpanel.SelectObjectEvent;
import hr.taltalix.pos.ui.listpanel.SelectObjectListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

public class KupacPanel extends JPanel {
    /**
     * Holds the labels and message texts used by the panel's components and dialogs.
     */
    private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("KupacPanel");
	
	/**
	 * Kept for subclasses; loadProperties reads through its own local variable instead.
	 */
	protected Preferences preferences = UtilitiesConfiguration.getClassPreferences(getClass());
	
	private JTextField nazivText;
	private JTextField sifraText;
	/**
	 * The current selection; setKupac stores it even when the customer is incomplete and the text
	 * fields are left unchanged.
	 */
	private Kupac kupac;
	private KupacService kupacService;

	protected KagApplication application;
	private PosUIManager posUIManager;

	private boolean touchScreen;

	/**
	 * Exactly three weights, one per column of the customer list opened by the search button.
	 */
	private Double[] listColumnWeights;

	private JButton mishKupciList;

	private OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService;

	private NaplataAgencijaDataService naplataAgencijaDataService;

	private NaplataAdresaDataService naplataAdresaDataService;

	/**
	 * Checked on each click of the agency button, separately from application.hasMishConnection(),
	 * which decides whether that button is laid out at all.
	 */
	private Boolean mishConnection;


	/**
	 * Starts with no customer; the primitive flag is autoboxed into the Boolean overload.
	 */
	public KupacPanel(KagApplication application, boolean mishConnection) {
	    this(application, null, mishConnection);
	}

	/**
	 * A customer passed here is returned by getKupac but is not copied into the text fields.
	 */
	public KupacPanel(KagApplication application, Kupac kupac, Boolean mishConnection) {
        if (null == application)
            throw new IllegalArgumentException("application == null");
        this.application = application;
		this.kupacService = (KupacService)this.application.getBean("kupacService");
        this.organizacijskaJedinicaDataService = (OrganizacijskaJedinicaDataService)this.application.getBean("organizacijskaJedinicaDataService");
        this.naplataAgencijaDataService = (NaplataAgencijaDataService)this.application.getBean("naplataAgencijaDataService");
        this.naplataAdresaDataService = (NaplataAdresaDataService)this.application.getBean("naplataAdresaDataService");
        this.kupac = kupac;
        this.mishConnection = mishConnection;
		// Preferences must be read before layout, because the list buttons capture touchScreen and
		// listColumnWeights from the fields.
		loadProperties();
	    layoutComponents();
	    // Assigned after layout; the look-and-feel runnables queued during layout read this field
	    // only when they later run on the event thread, which, for a panel built on that thread,
	    // is after this line.
	    posUIManager = application.getPosUIManager();
	}

	/**
	 * Touchscreen mode comes from the application-wide preferences (default true); the column
	 * weights come from this class's preferences, defaulting to .2, .5 and .3.
	 */
	private void loadProperties() {
		Preferences preferences = UtilitiesConfiguration.getClassPreferences(KagApplication.class);
		touchScreen = preferences.getBoolean("touchscreen.present", true);
		
		preferences = UtilitiesConfiguration.getClassPreferences(getClass());
		listColumnWeights = new Double[] {
			preferences.getDouble("list.weight.0", .2d),
			preferences.getDouble("list.weight.1", .5d),
			preferences.getDouble("list.weight.2", .3d),
		};
	}

	/**
	 * Row 0 holds the heading label, row 1 the code field, name field, search button and add
	 * button in columns 0 to 3, and an optional row 2 the agency button and its label.
	 */
	private void layoutComponents() {
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = .2;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(new JLabel(BUNDLE.getString("label.kupac.info")), gbc);
		gbc.gridy++;
		gbc.insets = new Insets(0, 0, 0, 20);
		add(getSifraText(), gbc);
		gbc.gridx++;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(getNazivText(), gbc);
		gbc.gridx++;
		gbc.weightx = 0;
		gbc.insets = new Insets(0, 0, 0, 50);
		add(getSearchButton(), gbc);
		gbc.gridx++;
		add(getAddButton(null), gbc);
		gbc.insets = new Insets(5, 0, 0, 25);
		gbc.gridy++;
		// Steps back from column 3 to column 2, so the agency button sits under the search button
		// and its label under the add button.
		gbc.gridx--;
		if (application.hasMishConnection()) {
    		add(getMishKupciList(), gbc);
    		gbc.gridx++;
    		add(new JLabel(BUNDLE.getString("label.agencije.adrese")), gbc);
		}	
	}

	/**
	 * Builds the button that looks up agencies and addresses matching the typed code for the cash
	 * register's organisational unit.
	 */
	private JButton getMishKupciList() {
	    mishKupciList = new JButton("...");
        setLookAndFeel(mishKupciList);
        mishKupciList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(!mishConnection) {
                    TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "error.vezaNaMish");
                    return;
                }
                List<Kupac> allKupci = new LinkedList<Kupac>();
                List<Kupac> allAgencije = new LinkedList<Kupac>();
                List<Kupac> allAdrese = new LinkedList<Kupac>();
                Long ojId = null;
                try {
                    OrganizacijskaJedinica oj = getOrganizacijskaJedinica();
                    if (null == oj) {
                        TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "error.ojNotSet");
                        return;
                    }
                    ojId = oj.getId();
                    // The typed code must be at least getFilterNumber() characters long; e.g. with
                    // a filter number of 3, "AB" skips both queries and leaves the combined list
                    // empty.
                    if (null != ojId && sifraText.getText().length() >= application.getFilterNumber()){                                                                                                                                   
                        allAgencije = naplataAgencijaDataService.findAgencijaKupacByFilter(sifraText.getText());
                        allAdrese = naplataAdresaDataService.findKupacByOrganizacijskaJedinicaId(ojId, sifraText.getText());
                        allKupci.addAll(allAgencije);
                        allKupci.addAll(allAdrese);
                    } else {
                        // Fresh empty lists, so the dialog below always receives non-null agency
                        // and address lists.
                        allAgencije = new ArrayList<Kupac>(0);
                        allAdrese = new ArrayList<Kupac>(0);
                    }
                } catch (ServiceException e1) {
                    throw ExceptionUtils.wrap(e1);
                }
                // One hit is taken directly without showing a dialog.
                if(allKupci.size() == 1) {
                    setKupac(allKupci.get(0));
                }
                // Zero or several hits open the filter dialog, preloaded with the results, so the
                // user can search again or choose.
                if(allKupci.size() != 1) {
                        FilterKupacListPanel listPanel = new FilterKupacListPanel(naplataAgencijaDataService,
                                naplataAdresaDataService, application.getFilterNumber(), allKupci, allAgencije, 
                                allAdrese, touchScreen, ojId);
                        listPanel.setVisible(true);
                        // Each selection change in the dialog's table is passed on to setKupac as
                        // the dialog's committed object.
                        listPanel.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                            public void valueChanged(ListSelectionEvent e) {
                                setKupac(listPanel.getCommittedObject());       
                            }
                        });
                        listPanel.showDialog(UtilitiesSwing.getFrameForComponent(nazivText), BUNDLE.getString("label.agencije.chose"));    
                }
            }
        });
        
	    return mishKupciList;
	}

	/**
	 * Resolves the unit from the cash register's default unit code; service failures are rethrown
	 * wrapped.
	 */
	private OrganizacijskaJedinica getOrganizacijskaJedinica() {
	    try {
	        return organizacijskaJedinicaDataService.findByCode(application.getKasa().getDefaultOrganizacijskaJedinica());
        } catch (ServiceException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Each call makes a new button bound to the given customer; null means the click starts a new
     * customer instead of editing an existing one.
     */
    private JButton getAddButton(Kupac kupac) {
	    final JButton button = new JButton("+");
	    setLookAndFeel(button);
	    button.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	            // The processor is fetched on every click, so each dialog works on the processor
	            // instance the application returns at that moment.
	            final SaveKupacProcessor processor = (SaveKupacProcessor)application.getBean("saveKupacProcessor");
	            try {
	                if (null == kupac)
	                    processor.noviKupac();
	                else
	                    processor.setKupac(kupac);
	            }
	            catch (ProcessorException ex) {
	                throw ExceptionUtils.wrap(ex);
	            }
	            final EditKupacInfo editKupacInfo = new EditKupacInfo(application, processor);
	            // Prefills the form only when editing, so a new customer starts with empty fields.
	            if(kupac != null) {
	                editKupacInfo.setKupacFields(kupac);
	            }
	            final JDialog dlg = editKupacInfo.getDialog(BUNDLE.getString("label.kupac"), true);
	            editKupacInfo.addCommitCancelListener(new CommitCancelListener() {
	                // The dialog is closed before saving; the saved customer then passes through
	                // setKupac, which checks its fields again and may offer the dialog once more.
	                public void onCommit(CommitEvent e) {
	                    dlg.dispose();
	                    try {
	                        processor.finish();
	                        setKupac(processor.getKupac());
	                    } catch (ProcessorException e1) {
	                        throw ExceptionUtils.wrap(e1);
	                    }
	                }
	                public void onCancel(CancelEvent e) {
	                    dlg.dispose();
	                }
	            });
	            // Sized at most 1280 by 1024, as the safe setter allows, and centred before being
	            // shown.
	            UtilitiesSwing.safeSetSize(dlg, 1280, 1024);
	            UtilitiesSwing.centerOnScreen(dlg);
	            dlg.setVisible(true);
	        }
	    });
	    return button;
    }

    /**
     * Loads every customer from the service on each click and shows them in a list dialog weighted
     * by listColumnWeights.
     */
    private JButton getSearchButton() {
		JButton button = new JButton("...");
	    setLookAndFeel(button);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
		        PosListPanel listPanel = new PosListPanel(
		                new ListPanelModelKupciImpl(new ArrayList(kupacService.findAll())),
		                touchScreen
		            );
		            listPanel.addSelectObjectListener(new SelectObjectListener(){
		                public void onObjectSelected(SelectObjectEvent e){
		                    setKupac((Kupac)e.getSelectedObject());
		                }
		                public void onSelectCancelled(SelectObjectEvent e){}
		            });
		            listPanel.setColumnWeights(listColumnWeights);
		            listPanel.showDialog(BUNDLE.getString("label.kupci"), touchScreen);
			}
		});
	    return button;
    }

    /**
     * Stores the customer first, then fills the code and name fields only if every required field
     * is present; otherwise it asks whether to complete the customer.
     */
    private void setKupac(Kupac kupac) {
        this.kupac = kupac;
        if (hasAllFields(kupac)) {
            getSifraText().setText(kupac.getSifra());
            getNazivText().setText(kupac.getNaziv());
        }
        else {
            int result = TouchscreenOptionDialog.showConfirmationDialog(BUNDLE.getString("message.allFields"));
            if (result == TouchscreenOptionDialog.YES) {
                // Clicks a new, unattached add button bound to this customer, reusing the edit
                // flow without placing another button on the panel.
                getAddButton(kupac).doClick();
            }
        }
	}

	/**
	 * Checks code, name, OIB, address, postal code and city in that order; a value equal to the
	 * string "-1" counts the same as null. E.g. code "A1" with OIB "-1" fails at the third check.
	 */
	private boolean hasAllFields(Kupac kupac) {
	    if (kupac.getSifra() == null || kupac.getSifra().equals("-1")) {
            return false;
        }
	    if (kupac.getNaziv() == null || kupac.getNaziv().equals("-1")) {
            return false;
        }
	    if (kupac.getOib() == null || kupac.getOib().equals("-1")) {
            return false;
        }
	    if (kupac.getAdresa() == null || kupac.getAdresa().equals("-1")) {
            return false;
        }
	    if (kupac.getPostanskiBroj() == null || kupac.getPostanskiBroj().equals("-1")) {
            return false;
        }
	    if (kupac.getGrad() == null || kupac.getGrad().equals("-1")) {
            return false;
        }
        return true;
    }

	/**
	 * Created once, on first call; later calls return the same field.
	 */
	private JTextField getNazivText() {
	    if(nazivText != null) {
	        return nazivText;
	    }
	    nazivText = new JTextField();
	    nazivText.setSize(600, 30);
	    setLookAndFeel(nazivText);
        // Not focusable, so the name can only change through setKupac.
        nazivText.setFocusable(false);
	    return nazivText;
	}

	/**
	 * Created once, on first call; the typed text also serves as the filter for the agency search.
	 */
	private JTextField getSifraText() {
	    if(sifraText != null) {
	        return sifraText;
	    }
	    sifraText = new JTextField();
	    sifraText.setSize(125, 30);
	    setLookAndFeel(sifraText);
        // Opens the on-screen keyboard when clicked and selects the whole text on focus, so a new
        // code replaces the old one.
        UtilitiesInput.showKeyboardOnClick(sifraText);
        sifraText.addFocusListener(Utilities.SELECT_ON_FOCUS_LISTENER);
	    return sifraText;
	}
	
	/**
	 * Styling is queued on the event thread rather than applied at once, which also defers the
	 * read of posUIManager.
	 */
	private void setLookAndFeel(final JTextComponent component) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				posUIManager.setLookAndFeel(component);
			}
		});
	}

	private void setLookAndFeel(final AbstractButton component) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				posUIManager.setLookAndFeel(component);
			}
		});
	}

    /**
     * Returns the last stored customer, which may be incomplete if the user declined to complete
     * it, or null if none was chosen.
     */
    public Kupac getKupac() {
        return kupac;
    }
}
