/*
 * Frame that lists the selectable price lists (Cjenik) and reports the user's choice. Pressing a
 * row calls cjenikSelected with that row's element from the model. The cancel button below the
 * list calls cancel. The constructor rejects a null collection and stores it before building the
 * components, because the lazily created list model reads it.
 */
package hr.taltalix.pos.orderman.ui;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.event.OmanTouchEvent;
import hr.taltalix.orderman.framework.event.PressListener;
import hr.taltalix.orderman.framework.gui.OmanCommitTouchButton;
import hr.taltalix.orderman.framework.gui.OmanFrame;
import hr.taltalix.orderman.framework.gui.customcomponents.DefaultListController;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanList;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanListModel;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanListRenderer;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.orderman.model.CjenikListModel;

import java.util.Collection;
import java.util.ResourceBundle;

public abstract class ChangeCjenikFrame extends OmanFrame {
	
	private static final ResourceBundle OMAN_BUNDLE = UtilitiesText.getResourceBundleForClass(OmanFrame.class);

	private OmanList cjeniciList;
	private CjenikListModel cjenikListModel;
	/**
	 * Assigned before layoutComponents, because getCjeniciModel hands this collection to the model
	 * during layout.
	 */
	private final Collection<Cjenik> cjenici;
	private OmanCommitTouchButton cancelButton;
	
	public ChangeCjenikFrame(OrdermanDevice orderman, Collection<Cjenik> selectableCjenici) {
		super(OMAN_BUNDLE.getString("title.promjenaCjenika"));
		if (selectableCjenici == null)
			throw new IllegalArgumentException("selectableCjenici = null");
		setOrderman(orderman);
		cjenici = selectableCjenici;
		layoutComponents();		
	}

	private void layoutComponents() {
		add(getCjeniciList());
		// The cancel button is placed 10 units below the list's height, so the list has to be
		// added and sized first.
		add(getCancelButton(), 2, getCjeniciList().getSize().height + 10);
	}
	
	private OmanCommitTouchButton getCancelButton() {
		if (cancelButton != null)
			return cancelButton;
		
		cancelButton = new OmanCommitTouchButton(OMAN_BUNDLE.getString("button.odustani"));
		
		cancelButton.addTouchListener(new PressListener() {
			public void pressed(OmanTouchEvent event) {
				cancel();
			}
		});
		
		return cancelButton;
	}

	private OmanList getCjeniciList() {
		if (cjeniciList != null)
			return cjeniciList;
		
		cjeniciList = new OmanList(getCjeniciModel());
		cjeniciList.setRenderer(new OmanListRenderer() {
			public String render(Object item, OmanList list, int index, boolean isSelected) {
				String naziv = OrdermanDevice.translateString(((Cjenik) item).getNaziv());
				// Translated names longer than 20 characters are cut. For example, a 25-character
				// name shows only its first 20.
				return naziv.substring(0, (naziv.length() > 20) ? 20 : naziv.length());
			}
		});
		cjeniciList.setController(new DefaultListController() {
			public void pressed(OmanList list, int index) {
				// The index comes from the list and is resolved in the same model the list was
				// built from, so the row and the Cjenik match.
				cjenikSelected(cjenikListModel.getElementAt(index));
			}
		});
		// The visible line count is set from the list's own size before the frame reads the list
		// height to place the cancel button.
		cjeniciList.setVisibleLines(cjeniciList.size());
		
		return cjeniciList;
	}

	private OmanListModel getCjeniciModel() {
		if (cjenikListModel != null)
			return cjenikListModel;
		
		cjenikListModel = new CjenikListModel();
		cjenikListModel.setCjenici(cjenici);
		return cjenikListModel;
	}

	protected abstract void cjenikSelected(Cjenik cjenik);

	protected abstract void cancel();
}
