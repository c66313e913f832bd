/*
 * Runs the rate copy on the till as two chained list dialogs. Picking a bank in the first dialog
 * opens the second, which lists that bank's currencies. Picking a currency there fills one shared
 * prijepisTecajaProcessor, calls finish and refreshes the kasa. Cancelling either dialog leaves
 * everything unchanged.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.data.Banka;
import hr.taltalix.pos.model.data.Valuta;
import hr.taltalix.pos.ui.listpanel.DefaultListPanelModel;
import hr.taltalix.pos.ui.listpanel.PosListPanel;
import hr.taltalix.pos.ui.listpanel.SelectObjectEvent;
import hr.taltalix.pos.ui.listpanel.SelectObjectListener;
import hr.taltalix.pos.ui.prijepisTecaja.PrijepisTecajaProcessor;

/**
 * Prijepis tecaja na kasi: konobar bira banku pa valutu s njezine danasnje tecajne liste, a
 * prijepisTecajaProcessor prepisuje tecaj u tecaj prikaza kase pod slovcanom oznakom valute.
 */
public class PrijepisTecajaFunkcijaDesktop extends PrijepisTecajaFunkcija {

	public PrijepisTecajaFunkcijaDesktop(String naziv) {
		super(naziv);
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void execute(final RacuniController controller) throws UserException {
		// A null controller is a programming error and is kept apart from the user-facing "not
		// possible" message that follows.
		if (null == controller) {
			throw new IllegalStateException();
		}
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		// The processor is fetched once here and captured by both listeners, so its setters and
		// finish act on this same instance.
		final PrijepisTecajaProcessor processor =
				(PrijepisTecajaProcessor) application.getApplicationContext().getBean("prijepisTecajaProcessor");
		DefaultListPanelModel<Banka> model = new DefaultListPanelModel<Banka>(new String[] { "label.naziv" }, processor.getBanke(),
				(value, col) -> value.getNaziv());
		PosListPanel<Banka> bankePanel = new PosListPanel<Banka>(model, true);
		bankePanel.addSelectObjectListener(new SelectObjectListener<Object>() {
			public void onObjectSelected(SelectObjectEvent<Object> e) {
				if (e.getSelectedObject() instanceof Banka) {
					// The currency dialog opens from inside the bank listener, so the chosen bank
					// reaches izborValute directly and is never stored in a field.
					izborValute(controller, processor, (Banka) e.getSelectedObject());
				}
			}

			public void onSelectCancelled(SelectObjectEvent<Object> e) {
			}
		});
		bankePanel.showDialog(BUNDLE.getString("title.prijepisTecaja"), true, false);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void izborValute(final RacuniController controller, final PrijepisTecajaProcessor processor, final Banka banka) {
		DefaultListPanelModel<Valuta> model = new DefaultListPanelModel<Valuta>(new String[] { "label.naziv" }, processor.getValute(banka),
				(value, col) -> value.getSlovcano() + "  " + value.getTecaj());
		PosListPanel<Valuta> valutePanel = new PosListPanel<Valuta>(model, true);
		valutePanel.addSelectObjectListener(new SelectObjectListener<Object>() {
			public void onObjectSelected(SelectObjectEvent<Object> e) {
				if (!(e.getSelectedObject() instanceof Valuta)) {
					return;
				}
				Valuta valuta = (Valuta) e.getSelectedObject();
				try {
					// All four setters must run before finish, because finish works from the kasa,
					// bank, currency and the letter code the rate is stored under.
					processor.setKasa(controller.getKasa());
					processor.setBanka(banka);
					processor.setValuta(valuta);
					processor.setValutaOznaka(valuta.getSlovcano());
					processor.finish();
					// The kasa is refreshed only after finish succeeds. A ProcessorException skips
					// the refresh and only shows its message.
					controller.getKasaController().refreshKasa();
				} catch (ProcessorException pe) {
					TouchscreenOptionDialog.showMessageDialog(pe.getMessage());
				}
			}

			public void onSelectCancelled(SelectObjectEvent<Object> e) {
			}
		});
		valutePanel.showDialog(BUNDLE.getString("title.prijepisTecaja"), true, false);
	}
}
