/*
 * Shows a waiter's orders in a touch list where dragging a row right marks it for merging and
 * dragging left unmarks it, with an OK button that hands the marked orders to the subclass's
 * spojiNarudzbe. The list, its drag controller and the button share one lazily built list model.
 * The constructor fills that model, lays out the list and button, then hooks the device toolbar so
 * its X key calls natrag. Once two or more rows are marked, each right drag is checked with the
 * waiter's orders controller and undone if merging is refused.
 */
package hr.taltalix.pos.orderman.ui;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.orderman.framework.event.OmanToolbarListener;
import hr.taltalix.orderman.framework.event.OmanTouchEvent;
import hr.taltalix.orderman.framework.event.PressListener;
import hr.taltalix.orderman.framework.gui.OmanCommitTouchButton;
import hr.taltalix.orderman.framework.gui.OmanFrame;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.orderman.framework.gui.OmanToolbar;
import hr.taltalix.orderman.framework.gui.ToolbarEvent;
import hr.taltalix.orderman.framework.gui.customcomponents.DefaultListController;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanList;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.model.NarudzbaZaSpajanjeRenderer;
import hr.taltalix.pos.orderman.model.RacuniMultiSelectListModel;

import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class SpajanjeNarudzbiFrame extends OmanFrame{
	/**
	 * Titles and messages come from the bundle tied to OmanFrame, not to this class.
	 */
	private static final ResourceBundle OMAN_BUNDLE = UtilitiesText.getResourceBundleForClass(OmanFrame.class);
	private static final Log LOG = LogFactory.getLog(SpajanjeNarudzbiFrame.class);
	
	private OmanList narudzbeList;
	private RacuniMultiSelectListModel narudzbeListModel;
	private OmanToolbarListener toolbarListener;
	private OmanCommitTouchButton okButton;
	private OrdermanKonobar ordermanKonobar;

	
	/**
	 * setOrderman must run before initToolbar, which reads the toolbar from the orderman field.
	 */
	public SpajanjeNarudzbiFrame(OrdermanKonobar ordermanKonobar, Collection<Racun> sveNarudzbeKonobara) {
		super(OMAN_BUNDLE.getString("title.spajanjeNarudzbi"));
		this.ordermanKonobar = ordermanKonobar;
		setOrderman(ordermanKonobar.getOrdermanDevice());
		
		getNarudzbeListModel().setRacuni(sveNarudzbeKonobara);
		layoutComponents();
		initToolbar();
	
	}
	
	/**
	 * Lazy getter. The selection listener redraws the list whenever the set of marked rows
	 * changes, so a drag's mark or unmark shows at once.
	 */
	private RacuniMultiSelectListModel getNarudzbeListModel(){
		if(null != narudzbeListModel){
			return narudzbeListModel;
		}
		narudzbeListModel = new RacuniMultiSelectListModel(); 
		
		narudzbeListModel.addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				narudzbeList.refresh();
			}
		});
		return narudzbeListModel;
		
	}

	private void initToolbar() {
		toolbarListener = new OmanToolbarListener() {
			@Override
			public void toolbarKeyPressed(ToolbarEvent e) {
				if(e.getKey() == ToolbarEvent.X_BUTTON){
					SpajanjeNarudzbiFrame.this.natrag();
				}
			}
		};

		OmanToolbar tb = orderman.getToolbar();
		tb.addToolbarListener(toolbarListener);
		tb.turnOn();
	}
	

	private void layoutComponents() {
		OmanList list = getNarudzbeList();
		add(list);
		// The button sits 3 units below the list's bottom edge, at x 2.
		int ypos = list.getSize().height + 3;
		int xpos = 2; 
		add(getOkButton(), xpos, ypos);
	}
	

	/**
	 * Replaces the orders held by the model while the frame stays open; current marks are handled
	 * by the model's own refresh.
	 */
	public void refresh(Collection<Racun> listaNarudzbi) {
		getNarudzbeListModel().refresh(listaNarudzbi);
	}

	private void enableTouch(){
		orderman.getTouchScreen().setTouchEnabled(true);
	}
	private OmanList getNarudzbeList(){
		final OrdermanRacuniController controller = ordermanKonobar.getOrdermanRacuniController();
		if(narudzbeList!=null){
			return narudzbeList;
		}
		narudzbeList = new OmanList(getNarudzbeListModel());
		narudzbeList.setVisibleLines(9);
		narudzbeList.setRenderer(new NarudzbaZaSpajanjeRenderer());
		narudzbeList.setController(new DefaultListController(){
			@Override
			public void draggedLeft(OmanList list, int inx) {
				getNarudzbeListModel().removeSelectedIndex(inx);
			}
			@Override
			public void draggedRight(OmanList list, int inx) {
				// The row is marked first and then the whole marked set is checked. With one order
				// already marked, a second drag makes two, which goes to canExecuteFunkcija, and
				// the new mark is removed if it returns false. A single mark is never checked.
				getNarudzbeListModel().addSelectedIndex(inx);
				List<Racun> narudzbeZaSpajanje = getNarudzbeListModel().getAllSelectedNarudzbe();  
				boolean omoguciSpajanje = true;
				if(narudzbeZaSpajanje.size() > 1){
					omoguciSpajanje = controller.canExecuteFunkcija(OmanFunkcija.SPAJANJE_NARUDZBI, narudzbeZaSpajanje);
				}
				if(!omoguciSpajanje){
					getNarudzbeListModel().removeSelectedIndex(inx);
				}
			}
			
		});
		return narudzbeList;

	}
	
	@Override
	protected void _dispose() {
		super._dispose();
		if (toolbarListener != null)
			orderman.getToolbar().removeToolbarListener(toolbarListener);
	}


	private OmanCommitTouchButton getOkButton(){
		if(okButton != null){
			return okButton;
		}
		okButton = new OmanCommitTouchButton(OMAN_BUNDLE.getString("button.spojiNarudzbe"));
		okButton.addTouchListener(new PressListener() {
			
			@Override
			public void pressed(OmanTouchEvent e) {
				Integer[] selectedIndexes = getNarudzbeListModel().getSelectedIndexes();
				// With fewer than two marked orders an error box is shown instead of merging.
				if(selectedIndexes.length <= 1){
					getErrorMessage();
				} else {
					if(LOG.isInfoEnabled()){
						LOG.info("Spajanje narudzbe");
					}
					try {
						List<Racun> listNarudzbe = getNarudzbeListModel().getAllSelectedNarudzbe();
						spojiNarudzbe(listNarudzbe);
					} catch (Exception ex) {
						OmanMessageBox.showMessage(orderman, ex.getMessage());
						SpajanjeNarudzbiFrame.this.show();
					}
				}
			}
		});
		return okButton;
	}
	
	/**
	 * Builds and shows the error box, then turns touch input back on so the list stays usable.
	 */
	private void getErrorMessage() {
		OmanMessageBox mb = new OmanMessageBox();
		mb.setOrderman(orderman);
		mb.setCaption(OMAN_BUNDLE.getString("label.greska") + "!");
		mb.setMessage(OMAN_BUNDLE.getString("message.morateOdabrati2iliViseNar"));
		mb.show();
		enableTouch();
	}


	protected abstract void natrag();
	protected abstract void spojiNarudzbe(List<Racun> listNarudzbi);
}
