/*
 * Abstract frame that shows a list of bills as orders and reports the one that is pressed. The
 * model holds the given bills and repaints the list whenever its selection changes; refresh swaps
 * in another collection. Pressing an entry calls narudzbaSelected and the toolbar X key calls
 * natrag, both implemented by subclasses. _dispose detaches the toolbar listener.
 */
package hr.taltalix.pos.orderman.ui;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.orderman.framework.event.OmanToolbarListener;
import hr.taltalix.orderman.framework.gui.OmanCommitTouchButton;
import hr.taltalix.orderman.framework.gui.OmanFrame;
import hr.taltalix.orderman.framework.gui.OmanToolbar;
import hr.taltalix.orderman.framework.gui.ToolbarEvent;
import hr.taltalix.orderman.framework.gui.customcomponents.DefaultListController;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanList;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.model.NarudzbaZaSpajanjeRenderer;
import hr.taltalix.pos.orderman.model.RacuniMultiSelectListModel;

import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Frame za prikaz liste narudzba.
 * 
 */
public abstract class ListaNarudzbiFrame extends OmanFrame {
    private static final ResourceBundle OMAN_BUNDLE = UtilitiesText.getResourceBundleForClass(OmanFrame.class);
    
    private static final Log LOG = LogFactory.getLog(SpajanjeNarudzbiFrame.class);

    private OmanList narudzbeList;

    /**
     * Created lazily by getNarudzbeListModel; it is filled in the constructor and reused by
     * refresh.
     */
    private RacuniMultiSelectListModel narudzbeListModel;
    
    private OmanToolbarListener toolbarListener;
    
    private OmanCommitTouchButton okButton;
    
    private OrdermanKonobar ordermanKonobar;
    
    public ListaNarudzbiFrame(OrdermanKonobar ordermanKonobar, Collection<Racun> delovodi) {
        super(OMAN_BUNDLE.getString("title.narudzbe"));
        this.ordermanKonobar = ordermanKonobar;
        // The device must be set before layoutComponents and initToolbar, which both use the
        // orderman field.
        setOrderman(ordermanKonobar.getOrdermanDevice());
        
        // The model is created and filled before the list exists, so the list built in
        // layoutComponents starts out showing these bills.
        getNarudzbeListModel().setRacuni(delovodi);

        layoutComponents();
        initToolbar();
    }
    
    
    
    private RacuniMultiSelectListModel getNarudzbeListModel() {
        if(null != narudzbeListModel) {
            return narudzbeListModel;
        }

        narudzbeListModel = new RacuniMultiSelectListModel();
        // A selection change only repaints the list. The listener reads the narudzbeList field
        // when an event arrives, so it relies on the list built by layoutComponents.
        narudzbeListModel.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                 narudzbeList.refresh();
            }});

        return narudzbeListModel;
    }
        
 
    /**
     * inicijalizira toolbar
     */
    private void initToolbar() {
        toolbarListener = new OmanToolbarListener() {
            public void toolbarKeyPressed(ToolbarEvent e) {
                if (e.getKey() == ToolbarEvent.X_BUTTON) {
                    natrag();
                }
            }
        };
        
        OmanToolbar toolbar = orderman.getToolbar();
        toolbar.addToolbarListener(toolbarListener);
        toolbar.turnOn();
    }
    
    
    /**
     * Postavlja i slaze komponente frame-a
     */
    private void layoutComponents() {

        OmanList list = getNarudzbeList();
        add(list);

        int listLeft = list.getSize().height + 3;

    }
       
    
    /**
     * Postavlja listu na prikaz zadanih narudzbi
     */
    public void refresh(Collection<Racun> delovodi) {
        
        // Replaces the bills in the existing model with the given collection; the same model and
        // list stay in use.
        getNarudzbeListModel().refresh(delovodi);
            
    }
    
    
    
    private void enableTouch() {
        orderman.getTouchScreen().setTouchEnabled(true);
    }
    

    /**
     * Returns the cached list after the first call; the list is built with ten visible lines and
     * the NarudzbaZaSpajanjeRenderer.
     */
    private OmanList getNarudzbeList() {
        this.ordermanKonobar.getOrdermanRacuniController();
        if(narudzbeList != null) {
            return narudzbeList;
        }
        narudzbeList = new OmanList(getNarudzbeListModel());
        narudzbeList.setVisibleLines(10);
        narudzbeList.setRenderer(new NarudzbaZaSpajanjeRenderer());
        narudzbeList.setController(new DefaultListController() {
            public void pressed(OmanList list, int item) {
            			// The pressed index is resolved through the model to the Racun passed to
            			// narudzbaSelected.
            			narudzbaSelected(narudzbeListModel.getElementAt(item));
            }

            
        });
        return narudzbeList;
    }

    
    protected void _dispose() {
        super._dispose();
        // Removes the listener only if initToolbar registered one.
        if (toolbarListener != null) {
            orderman.getToolbar().removeToolbarListener(toolbarListener);
        }
    }

    
    
    /**
     * Poziva se na pritisak tipke X na toolbaru.
     */
    protected abstract void natrag();
    
    /**
     * Poziva se kad je narudzba izabrana u listi.
     */
    protected abstract void narudzbaSelected(Racun narudzba);
    
}
