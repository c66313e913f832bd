/*
 * Shows Racun objects from a RacuniListModel in an OmanList and passes the one the user picks to
 * subclasses through racunSelected. A Racun can be picked by pressing its row, or by typing its
 * number on a numpad opened from the toolbar's printer button, while the X button calls cancel.
 * The constructor fills the model before building the list, then registers a toolbar listener on
 * the device toolbar, which _dispose removes again.
 */
package hr.taltalix.pos.orderman.ui;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.event.OmanNumpadEvent;
import hr.taltalix.orderman.framework.event.OmanNumpadListener;
import hr.taltalix.orderman.framework.event.OmanToolbarListener;
import hr.taltalix.orderman.framework.gui.OmanFrame;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.orderman.framework.gui.OmanNumpad;
import hr.taltalix.orderman.framework.gui.OmanToolbar;
import hr.taltalix.orderman.framework.gui.ToolbarEvent;
import hr.taltalix.orderman.framework.gui.customcomponents.DefaultListController;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanList;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanListRenderer;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.orderman.model.RacuniListModel;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.ResourceBundle;

/**
 * Frame za listu zatvorenih racuna za danog konobara.
 */
public abstract class ZatvoreniRacuniZaKonobaraFrame extends OmanFrame {
	/**
	 * Texts are looked up in the bundle tied to OmanFrame, not this class, so the title, prompts
	 * and error keys must exist there.
	 */
	private static final ResourceBundle OMAN_BUNDLE = UtilitiesText.getResourceBundleForClass(OmanFrame.class);
	private OmanList racuniList;
	private RacuniListModel racuniListModel;
	/**
	 * Kept so _dispose can unregister the exact listener instance that was added.
	 */
	private OmanToolbarListener toolbarListener;

	public ZatvoreniRacuniZaKonobaraFrame(OrdermanDevice orderman, Collection<Racun> racuni) {
		super(OMAN_BUNDLE.getString("title.zatvoreniRacuni"));
		setOrderman(orderman);
		// The model is created before layoutComponents because getRacuniList passes it to the
		// OmanList constructor.
		racuniListModel = new RacuniListModel();
		racuniListModel.setRacuni(racuni);
		layoutComponents();
		initXToNatrag();
	}

	private void initXToNatrag() {

		toolbarListener = new OmanToolbarListener() {
			public void toolbarKeyPressed(ToolbarEvent event) {
				int key = event.getKey();
				// tipka 1 zatvara frame, tipka 3 otvara unos rednog broja racuna
				if (key == ToolbarEvent.X_BUTTON) {
					cancel();
				} else if (key == ToolbarEvent.PRINTER_BUTTON) {
					showRacunSelectionNumpad();
				}
			}
		};
		OmanToolbar toolbar = orderman.getToolbar();
		toolbar.addToolbarListener(toolbarListener);
		toolbar.turnOn();
	}

	private void layoutComponents() {
		add(getRacuniList());
	}

	private void showRacunSelectionNumpad() {
		final OmanNumpad numpad = new OmanNumpad(14, OMAN_BUNDLE.getString("button.unesiteBrRc"));
		numpad.setOrderman(orderman);
		numpad.addOmanNumpadListener(new OmanNumpadListener() {

			public void onNumpadSelection(OmanNumpadEvent event) {
				try {
					// Input such as "abc" or an empty entry throws NumberFormatException and shows
					// the whole-number error, while a parsed number the model cannot match gives
					// null and the invalid-entry message.
					int rb = Integer.parseInt(event.getNumpadSelection());
					Racun r = racuniListModel.getRacun(rb);
					if (r != null) {
						racunSelected(r);
					} else {
						OmanMessageBox.showMessage(orderman, OMAN_BUNDLE.getString("message.greska.nepravilanUnosRacun"));
					}
				} catch (NumberFormatException e) {
					OmanMessageBox.showMessage(orderman, OMAN_BUNDLE.getString("message.greska.cijeliBroj"));
				} finally {
					// The finally block disposes the numpad on every outcome, whether a Racun was
					// selected or an error was shown.
					numpad.dispose();
				}
			}
		});
		numpad.show();
	}

	public void refresh(Collection<Racun> racuni) {
		// New data goes to the same model the list was built on, so the list itself is not
		// recreated.
		racuniListModel.refresh(racuni);
	}

	private OmanList getRacuniList() {
		// The list is created once; later calls return the same instance.
		if (racuniList != null) {
			return racuniList;
		}
		racuniList = new OmanList(racuniListModel);
		racuniList.setVisibleLines(10);
		racuniList.setRenderer(new OmanListRenderer() {
			public String render(Object item, OmanList list, int index, boolean lastRowWasSelected) {
				Racun r = (Racun) item;
				// A Racun with number 5 renders as "Rb: 5, ..."; MessageFormat formats numbers by
				// locale, so a total of 1234.5 appears as "1,234.5" in an English locale.
				return MessageFormat.format("Rb: {0}, {1} Kn", r.getRedniBrojRacuna(), r.getTotal());
			}
		});
		racuniList.setController(new DefaultListController() {
			public void pressed(OmanList list, int indeksReda) {
				Racun r = racuniListModel.getElementAt(indeksReda);
				racunSelected(r);
			}
		});
		return racuniList;
	}

	@Override
	protected void _dispose() {
		super._dispose();
		if (toolbarListener != null) {
			// Unregisters the listener added in initXToNatrag so toolbar presses no longer call
			// cancel or open a numpad for this frame.
			orderman.getToolbar().removeToolbarListener(toolbarListener);
		}
	}

	protected abstract void racunSelected(Racun r);

	/**
	 * Invoked when the toolbar X button is pressed; what closing means is left to the subclass.
	 */
	protected abstract void cancel();

}
