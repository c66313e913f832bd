/*
 * Base frame for the handheld that lists the orders of one table, or of no table when stol is
 * null, and turns gestures and toolbar keys into calls to abstract hooks that subclasses
 * implement. The constructor fills a RacuniListModel with the given orders, adds the list and
 * registers a toolbar listener, and refresh later passes new orders to the same model. Storno and
 * fast payment first ask for a Yes in a message box, while payment and selection act at once. The
 * toolbar listener is removed again in _dispose.
 */
package hr.taltalix.pos.orderman.ui;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.orderman.framework.event.OmanMessageBoxAdapter;
import hr.taltalix.orderman.framework.event.OmanToolbarListener;
import hr.taltalix.orderman.framework.gui.OmanFrame;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.orderman.framework.gui.OmanToolbar;
import hr.taltalix.orderman.framework.gui.ToolbarEvent;
import hr.taltalix.orderman.framework.gui.customcomponents.DefaultListController;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanList;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanListRenderer;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.model.RacuniListModel;

import java.util.Collection;
import java.util.ResourceBundle;

public abstract class NarudzbeZaStolFrame extends OmanFrame {

	protected static final ResourceBundle OMAN_BUNDLE = UtilitiesText.getResourceBundleForClass(OmanFrame.class);
	private OmanList narudzbeList;
	private RacuniListModel narudzbeListModel;
	private OrdermanKonobar ordermanKonobar;
	private OmanToolbarListener toolbarListener;

	/**
	 * The title names the table number when stol is given and otherwise uses the generic orders
	 * title. Both forms end with the cash register code read through the waiter's controller, so
	 * ordermanKonobar must not be null.
	 */
	public NarudzbeZaStolFrame(OrdermanKonobar ordermanKonobar, BasicStol stol, Collection<Racun> narudzbe) {
		super((null != stol) ? (OMAN_BUNDLE.getString("title.narudzbeStol")+ stol.getBroj() + " - " + OMAN_BUNDLE.getString("title.kasa") + (ordermanKonobar.getKasaController().getKasa().getSifra())) :
			(OMAN_BUNDLE.getString("title.narudzbe") + " - " + OMAN_BUNDLE.getString("title.kasa") + ordermanKonobar.getKasaController().getKasa().getSifra()));
		// The device is set before the list and toolbar are built, because initToolbar takes the
		// toolbar from orderman.
		setOrderman(ordermanKonobar.getOrdermanDevice());
		this.ordermanKonobar = ordermanKonobar;
		this.narudzbeListModel = new RacuniListModel();
		this.narudzbeListModel.setRacuni(narudzbe);
		layoutComponents();
		initToolbar();
	}

	private void initToolbar() {
		toolbarListener = new OmanToolbarListener() {
			
			// X calls natrag and the printer key starts a new order; every other key is ignored.
			public void toolbarKeyPressed(ToolbarEvent e) {
				int button = e.getKey(); 
				if (button == ToolbarEvent.X_BUTTON) {
					// Povratak natrag
					natrag();
				}
				else if (button == ToolbarEvent.PRINTER_BUTTON) {
					// Nova narudzba
					novaNarudzba();
				}
				
			}
		};
		OmanToolbar toolbar = orderman.getToolbar();
		toolbar.addToolbarListener(toolbarListener);
		toolbar.turnOn();
	}

	protected abstract void novaNarudzba();

	protected abstract void natrag();

	private void layoutComponents() {
		add(getNarudzbeList());
	}

	public void refresh(Collection<Racun> narudzbe) {
		narudzbeListModel.refresh(narudzbe);
	}

	/**
	 * The list is built on the first call and cached. The model must already exist, and the
	 * constructor ensures this by creating it before layoutComponents.
	 */
	private OmanList getNarudzbeList() {
		if (narudzbeList != null) {
			return narudzbeList;
		}
		narudzbeList = new OmanList(narudzbeListModel);
		narudzbeList.setVisibleLines(10);
		OmanListRenderer renderer = new OmanListRenderer() {
			
			public String render(Object value, OmanList list, int index, boolean isWedeled) {
				Racun r = (Racun) value;
				// Each row is the order number label and number, a dash, then the total label and
				// the total formatted as currency.
				return OMAN_BUNDLE.getString("label.rbrDot") + r.getRedniBrojNarudzbe() + " - " + OMAN_BUNDLE.getString("label.total") +" " + TextFormatter.getCurrency(r.getTotal());
			}
		};
		narudzbeList.setRenderer(renderer);
		narudzbeList.setController(new DefaultListController() {
			
			@Override
			public void draggedLeft(OmanList list, final int index) {

				// Storno waits for Yes in the confirmation box. The order is fetched from the
				// model by index only when Yes is pressed, so it is whatever the model holds at
				// that index then.
				OmanMessageBox mb = new OmanMessageBox();
				mb.setOrderman(orderman);
				mb.addMessageBoxListener(new OmanMessageBoxAdapter() {
					public void onYes() {
						storno(narudzbeListModel.getElementAt(index));
					}
				});
				mb.setCaption(OMAN_BUNDLE.getString("title.storno"));
				mb.setMessage(OMAN_BUNDLE.getString("message.zaistaStornirati"));
				mb.setType(3);
				mb.show();
			}


			@Override
			public void draggedRight(OmanList list, final int index) {
				naplata(narudzbeListModel.getElementAt(index));
			}

			@Override
			public void wedeledLeft(OmanList list, final int index, int key) {
				naplatiBrzo(index);
			}

			@Override
			public void wedeledRight(OmanList list, final int index, int key) {
				naplatiBrzo(index);
			}

			// Both wedel directions lead here. After Yes, the progress message is drawn before
			// brzaNaplata runs, so it is on screen while the payment is processed.
			private void naplatiBrzo(final int index) {
				OmanMessageBox mb = new OmanMessageBox();
				mb.setOrderman(orderman);
				mb.addMessageBoxListener(new OmanMessageBoxAdapter() {
					public void onYes() {
						ProgressMessage.progressMessage(ordermanKonobar, OMAN_BUNDLE.getString("message.naplacujemBrzomNaplatom"));
						brzaNaplata(narudzbeListModel.getElementAt(index));
					}
				});
				mb.setCaption(OMAN_BUNDLE.getString("title.naplata"));
				mb.setMessage(OMAN_BUNDLE.getString("message.brzaNaplata"));
				mb.setType(3);
				mb.show();				
			}

			@Override
			public void pressed(OmanList list, final int index) {
				narudzbaSelected(narudzbeListModel.getElementAt(index));
			}

			

		});
		return narudzbeList;
	}
	
	@Override
	protected void _dispose() {
		// Removing the listener stops this frame's X and printer key handlers from firing after
		// the frame is disposed.
		super._dispose();
		if (toolbarListener != null) {
			orderman.getToolbar().removeToolbarListener(toolbarListener);
		}
	}

	protected abstract void naplata(Racun racun);

	protected abstract void brzaNaplata(Racun racun);
	
	protected abstract void storno(Racun racun);

	protected abstract void narudzbaSelected(Racun racun);

}
