/*
 * Abstract frame that lists the payment types a bill may be settled with and, when a card payment
 * processor is configured, also accepts a card swipe as payment. The list shows the given payment
 * types sorted by their order value. Pressing an entry calls vrstaNaplateSelected and the toolbar
 * X key calls cancel, both left to subclasses. A swiped card is parsed and charged through the
 * payCardNaplataProcessor bean, and the charge is then passed with a dummy payment type to the
 * bill controller to run the frame's function. After that the subclass receives a new context.
 * Card reading starts in show and stops in dispose.
 */
package hr.taltalix.pos.orderman.ui;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.orderman.framework.MagneticCardSupport;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.event.OmanToolbarListener;
import hr.taltalix.orderman.framework.gui.OmanFrame;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.orderman.framework.gui.OmanToolbar;
import hr.taltalix.orderman.framework.gui.ToolbarEvent;
import hr.taltalix.orderman.framework.gui.customcomponents.DefaultListController;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanList;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanListModel;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanListRenderer;
import hr.taltalix.paycardplugin.model.PayCardNaplataProcessor;
import hr.taltalix.paycardplugin.model.PaycardParser;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.model.AbstractContext;
import hr.taltalix.pos.orderman.model.ComparableVrsteNaplateModel;
import hr.taltalix.pos.orderman.model.Context;
import hr.taltalix.pos.orderman.model.MainMenuContext;
import hr.taltalix.pos.orderman.model.NarudzbeZaStolContext;

import java.text.ParseException;
import java.util.Collection;
import java.util.Comparator;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Frame za prikaz liste vrsta naplate za izbor.
 * 
 */
public abstract class IzborVrsteNaplateFrame extends OmanFrame {
    private static final ResourceBundle OMAN_BUNDLE = UtilitiesText.getResourceBundleForClass(OmanFrame.class);
    private static final Log LOG = LogFactory.getLog(IzborVrsteNaplateFrame.class);

    private OmanList vrsteNaplateList;

    /**
     * Created lazily in getVrsteNaplateModel; the list controller reads items from it by index.
     */
    private ComparableVrsteNaplateModel vrsteNaplateListModel;
    
    private Collection<VrstaNaplate> selectableVrsteNaplate;

    private OmanToolbarListener toolbarListener;
    
    private OrdermanKonobar ordermanKonobar;

    /**
     * Stays null unless the application context holds a payCardNaplataProcessor bean, and show and
     * dispose then skip card reading.
     */
    private MagneticCardSupport magneticCardSupport = null;
    
    /**
     * Function run on the bill after a card payment; it also decides which context follows.
     */
    private OmanFunkcija funkcija;
    
    private Racun racun;

    /**
     * Konstruktor frame-a za prikaz liste vrsti naplate za izbor.
     * 
     * @param ordermanKonobar
     *            konobar ciji se device koristi za ovaj frame
     * @param selectableVrsteNaplate
     *            vrste naplate koje ce biti izborive
     * 
     */
    public IzborVrsteNaplateFrame(OrdermanKonobar ordermanKonobar, Collection<VrstaNaplate> selectableVrsteNaplate, OmanFunkcija funkcija, Racun racun) {
        super(OMAN_BUNDLE.getString("title.izborVrsteNaplate"));

        // Assigned before setOrderman, because the overridden setOrderman asks the waiter's
        // application context whether card payment is available.
        this.ordermanKonobar = ordermanKonobar;
        this.racun = racun;
        
        // Only null is rejected here.
        if (selectableVrsteNaplate == null) {
            throw new IllegalArgumentException("selectableCjenici = null");
        }
        setOrderman(ordermanKonobar.getOrdermanDevice());

        this.selectableVrsteNaplate = selectableVrsteNaplate;

        // Layout and toolbar both use the orderman field set by setOrderman above.
        layoutComponents();
        initToolbar();
        // Set after setOrderman; the card handler reads this field only when a card is swiped, not
        // while the handler is being created.
        this.funkcija = funkcija;
    }
    
    public void show() {
        super.show();
        // Card reading starts only when the frame is shown.
        if(null != magneticCardSupport) {
            magneticCardSupport.startMSRNoParse();
        }
    }

    public void dispose() {
        super.dispose();
        if(null != magneticCardSupport) {
            magneticCardSupport.stop();
        }
    }

    /**
     * Besides the inherited device setup, builds the card reader support for this device when card
     * payment is available. It is called from the constructor, so it depends on ordermanKonobar
     * already being set.
     */
    public void setOrderman(final OrdermanDevice orderman) {
        super.setOrderman(orderman);

        if(isPayCardAvailable()) {
            magneticCardSupport = new MagneticCardSupport(orderman) {
    
                protected void processCardData(String cardData) {
                    //parse
                    PaycardParser parser = new PaycardParser();
                    // On a parse failure or any other error, the message is shown, the stack trace
                    // printed and swipe() called before returning, so nothing is charged for card
                    // data that cannot be read.
                    try {
                        parser.parse(cardData);
                    } catch (ParseException e) {
                        OmanMessageBox.showMessage(orderman,
                            OMAN_BUNDLE.getString("message.greska") 
                            + e.getMessage());
                        e.printStackTrace();
                        swipe();
                        return;
                    } catch (Exception e) {
                        OmanMessageBox.showMessage(orderman,
                            OMAN_BUNDLE.getString("message.greska.nepredvidjena") 
                            + e.getMessage());
                        e.printStackTrace();
                        swipe();
                        return;
                    }
                    
                    // The processor is looked up on each swipe from the waiter's application
                    // context, under the same bean name that isPayCardAvailable checks.
                    PayCardNaplataProcessor pcNaplata = 
                        (PayCardNaplataProcessor) ordermanKonobar.getKasaController().
                        getApplicationContext().getBean("payCardNaplataProcessor");
        
                    pcNaplata.setCardNumber(parser.getParsed());
                    pcNaplata.setKasa(ordermanKonobar.getKasaController().getKasa());
                    // The card is charged the bill total; the bill's guest count goes only into
                    // the NaplataRacuna below.
                    pcNaplata.setTotal(racun.getTotal());
                    pcNaplata.setPinProvider(new OmanPinProvider(orderman));
                    
                    // Payment record carrying the bill total and guest count, handed to both the
                    // processor and the bill controller.
                    final NaplataRacuna racuna = new NaplataRacuna();
                    racuna.setTotal(racun.getTotal());
                    racuna.setBrojGostiju(racun.getBrojGostiju());
                    pcNaplata.setNaplataRacuna(racuna);
        
                    // A failed charge is logged at info level, shown on the device and followed by
                    // swipe(); the method returns before any bill function runs.
                    try {
                        pcNaplata.finish();
                    } catch (Exception e) {
                        if (LOG.isInfoEnabled()) {
                            LOG.info(e.getMessage(), e);
                        }
                        OmanMessageBox.showMessage(orderman, e.getMessage());
                        swipe();
                        return;
                    }
                    
                    OrdermanRacuniController cc = ordermanKonobar
                        .getOrdermanRacuniController();
        
                    // The function runs with the processor's dummy payment type and the waiter's
                    // default bill printer; if the controller refuses, only an error message is
                    // shown.
                    if (!cc.canExecuteFunkcija(funkcija, 
                            racuna, 
                            pcNaplata.getDummyVrstaNaplate(), 
                            ordermanKonobar.getDefaultRacunPrinter())) {
                        OmanMessageBox
                            .showMessage(
                                orderman,
                                OMAN_BUNDLE.getString("message.greska.naplataRacuna"));
        
                    } else {
                        try {
                            cc.executeFunkcija(funkcija,
                                racuna, 
                                pcNaplata.getDummyVrstaNaplate(), 
                                ordermanKonobar.getDefaultRacunPrinter());
                        } catch (Exception e) {
                            OmanMessageBox.showMessage(orderman,
                                e.getMessage());
        
                        }
                    }
                    // Reached whether the function ran, was refused or failed: the progress
                    // display is stopped and a new context is chosen.
                    ProgressMessage.stopProgress(ordermanKonobar, false);
                    
                    //kod naplate se vracamo u NarudzbeZaStolContext, inace u glavni meni
                    AbstractContext narudzbeZaStolContext;
                    // For example, for NAPLATA the frame goes back to the orders of the bill's
                    // table, wrapped in a BasicStol; for any other function it goes back to the
                    // main menu.
                    if(funkcija.equals(OmanFunkcija.NAPLATA)) {
                        narudzbeZaStolContext = new NarudzbeZaStolContext(ordermanKonobar);
                        ((NarudzbeZaStolContext) narudzbeZaStolContext).setStol(new BasicStol(racun.getStol()));
                    } else {
                        narudzbeZaStolContext = new MainMenuContext(ordermanKonobar);
                    }
                    
                    newContext(narudzbeZaStolContext);                        
                    
                    
                    
                }
            };
        }
    }
    
    /**
     * True when the application context defines the payCardNaplataProcessor bean; this decides
     * whether setOrderman creates card support.
     */
    private boolean isPayCardAvailable() {
        return ordermanKonobar.getKasaController().getApplicationContext().
            containsBean("payCardNaplataProcessor");
    }
    
    /**
     * Receives the context to switch to once a card payment has been handled.
     */
    protected abstract void newContext(Context context);

    /**
     * Postavlja i slaze komponente frame-a
     */
    private void layoutComponents() {
        add(getVrsteNaplateList());
    }

    /**
     * inicijalizira toolbar
     */
    private void initToolbar() {
        toolbarListener = new OmanToolbarListener() {
            public void toolbarKeyPressed(ToolbarEvent e) {
                if (e.getKey() == ToolbarEvent.X_BUTTON) {
                    cancel();
                }
            }
        };
        
        OmanToolbar toolbar = orderman.getToolbar();
        toolbar.addToolbarListener(toolbarListener);
        toolbar.turnOn();
    }

    /**
     * Builds the list once and returns the same instance on later calls; it shows ten lines and
     * renders each entry by its translated name.
     */
    private OmanList getVrsteNaplateList() {
        if (vrsteNaplateList != null) {
            return vrsteNaplateList;
        }
        vrsteNaplateList = new OmanList(getVrsteNaplateModel());
        vrsteNaplateList.setOrderman(orderman);
        vrsteNaplateList.setVisibleLines(10);
        vrsteNaplateList.setRenderer(new OmanListRenderer() {
            public String render(Object value, OmanList list, int index,
                    boolean isFocused) {
                return OrdermanDevice.translateString(((VrstaNaplate) value)
                    .getNaziv());
            }
        });
        vrsteNaplateList.setController(new DefaultListController() {
            public void pressed(OmanList list, int item) {
                // The pressed index is resolved through the model, so the selected object follows
                // the model's sorted order.
                vrstaNaplateSelected(vrsteNaplateListModel.getElementAt(item));
            }

        });
        return vrsteNaplateList;
    }

    private OmanListModel getVrsteNaplateModel() {
        if (vrsteNaplateListModel != null) {
            return vrsteNaplateListModel;
        }

        // Sorts ascending by getRedosljed, so a type with order 1 is listed before one with order
        // 3.
        vrsteNaplateListModel = new ComparableVrsteNaplateModel(
            new Comparator() {
                public int compare(Object o1, Object o2) {
                    return ((VrstaNaplate) o1).getRedosljed().compareTo(
                        ((VrstaNaplate) o2).getRedosljed());
                }
            });

        vrsteNaplateListModel.setVrsteNaplate(selectableVrsteNaplate);
        return vrsteNaplateListModel;
    }

    protected void _dispose() {
        super._dispose();
        // Removes only a listener that was actually registered.
        if (toolbarListener != null) {
            orderman.getToolbar().removeToolbarListener(toolbarListener);
        }
    }

    /**
     * Poziva se kad je vrsta naplate izabrana u listi.
     */
    protected abstract void vrstaNaplateSelected(VrstaNaplate vrstaNaplate);

    /**
     * Called when the toolbar X key is pressed.
     */
    protected abstract void cancel();

}
