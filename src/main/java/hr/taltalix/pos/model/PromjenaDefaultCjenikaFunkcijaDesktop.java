/*
 * Lets the waiter pick the default cjenik for new bills from a list dialog of the controller's
 * cjenici. The chosen cjenik is placed at argument position 1 before promjenaDefaultCjenika is
 * called.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.ui.listpanel.DefaultListPanelModel;
import hr.taltalix.pos.ui.listpanel.PosListPanel;
import hr.taltalix.pos.ui.listpanel.SelectObjectEvent;
import hr.taltalix.pos.ui.listpanel.SelectObjectListener;

/**
 * Promjena default cjenika novih racuna na kasi: konobar bira cjenik s popisa cjenika kontrolera,
 * a postavlja ga PromjenaDefaultCjenikaFunkcija.promjenaDefaultCjenika.
 */
public class PromjenaDefaultCjenikaFunkcijaDesktop extends PromjenaDefaultCjenikaFunkcija {

	public PromjenaDefaultCjenikaFunkcijaDesktop(String naziv) {
		super(naziv);
	}

	/**
	 * Na kasi se cjenik bira tek u izvrsavanju, pa je funkcija dostupna cim kontroler ima cjenika.
	 */
	@Override
	public boolean isEnabled(RacuniController controller) {
		return null != controller && !controller.getCjenici().isEmpty();
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void execute(final RacuniController controller) throws UserException {
		if (null == controller) {
			throw new IllegalStateException();
		}
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		// The list is built from controller.getCjenici(), so any selection already belongs to the
		// controller's cjenici.
		DefaultListPanelModel<Cjenik> model = new DefaultListPanelModel<Cjenik>(new String[] { "label.naziv" }, controller.getCjenici(),
				(value, col) -> value.getNaziv());
		PosListPanel<Cjenik> listPanel = new PosListPanel<Cjenik>(model, true);
		listPanel.addSelectObjectListener(new SelectObjectListener<Object>() {
			public void onObjectSelected(SelectObjectEvent<Object> e) {
				if (e.getSelectedObject() instanceof Cjenik) {
					// The waiter goes to position 0 and the cjenik to position 1, which is where
					// getCjenik reads it.
					setArguments(controller.getKonobar(), e.getSelectedObject());
					// The check inside runs this class's isEnabled, which only needs a non-empty
					// list, not the base membership test. A UserException is unchecked, because
					// this listener declares none, and it is not caught here.
					promjenaDefaultCjenika(controller);
				}
			}

			public void onSelectCancelled(SelectObjectEvent<Object> e) {
			}
		});
		listPanel.showDialog(BUNDLE.getString("title.defaultCjenik"), true, false);
	}
}
