/*
 * Carries out the message function on the desktop till. execute checks the controller and
 * isEnabled, then settles on one cost centre from the till controller's valid ones and hands it to
 * unosPoruke. unosPoruke opens the message dialog. Only a SUCCESS action passes the text on to the
 * inherited porukaText, together with the cost centre, the save flag and the current konobar. Both
 * methods read getFunctionArguments, so a preset code can skip the choice and a preset text can
 * fill the dialog.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.MjestoTroska;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Tekst;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.ui.PorukaDialog;
import hr.taltalix.pos.ui.listpanel.DefaultListPanelModel;
import hr.taltalix.pos.ui.listpanel.PosListPanel;
import hr.taltalix.pos.ui.listpanel.SelectObjectEvent;
import hr.taltalix.pos.ui.listpanel.SelectObjectListener;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashSet;

/**
 * Ispis poruke na pisace mjesta troska s kase: mjesto troska dolazi iz argumenata (sifra), inace
 * je jedino valjano ili ga konobar bira s popisa; tekst se upisuje ili bira medju porukama kase
 * (PorukaDialog), a nove poruke se spremaju kad je ukljucen parametar SPREMANJE_PORUKA.
 */
public class IspisPorukeFunkcijaDesktop extends IspisPorukeFunkcija {

	public IspisPorukeFunkcijaDesktop(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void execute(final RacuniController controller) throws UserException {
		if (null == controller) {
			// A null controller raises IllegalStateException, while a disabled function raises a
			// UserException with a bundle message.
			throw new IllegalStateException();
		}
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		Collection<MjestoTroska> mjestaTroska = controller.getKasaController().getValidMjestaTroska();
		String sifraMt = null == getFunctionArguments() ? null : getFunctionArguments().getSifraMt();
		if (null != sifraMt) {
			for (MjestoTroska mjestoTroska : mjestaTroska) {
				if (sifraMt.equals(mjestoTroska.getSifra())) {
					unosPoruke(controller, mjestoTroska);
					return;
				}
			}
			// A preset code that matches no valid cost centre fails instead of falling back to the
			// list choice.
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		// With exactly one valid cost centre no list is shown; an empty collection is not handled
		// here and reaches the list dialog.
		if (mjestaTroska.size() == 1) {
			unosPoruke(controller, mjestaTroska.iterator().next());
			return;
		}
		DefaultListPanelModel<MjestoTroska> model = new DefaultListPanelModel<MjestoTroska>(new String[] { "label.naziv" }, mjestaTroska,
				(value, col) -> value.getNaziv());
		PosListPanel<MjestoTroska> listPanel = new PosListPanel<MjestoTroska>(model, true);
		listPanel.addSelectObjectListener(new SelectObjectListener<Object>() {
			public void onObjectSelected(SelectObjectEvent<Object> e) {
				// Only a MjestoTroska selection continues; cancelling the list does nothing.
				if (e.getSelectedObject() instanceof MjestoTroska) {
					unosPoruke(controller, (MjestoTroska) e.getSelectedObject());
				}
			}

			public void onSelectCancelled(SelectObjectEvent<Object> e) {
			}
		});
		listPanel.showDialog(BUNDLE.getString("title.mjestoTroska"), true, false);
	}

	private void unosPoruke(final RacuniController controller, final MjestoTroska mjestoTroska) {
		String pocetniTekst = null == getFunctionArguments() || null == getFunctionArguments().getPoruka() ? "" : getFunctionArguments().getPoruka();
		// The same flag goes to the dialog and to porukaText for this one message entry.
		final boolean saveToDatabase = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.SPREMANJE_PORUKA);
		HashSet<? extends Tekst> poruke = new HashSet<Tekst>(controller.getKasaController().getPoruke());
		final PorukaDialog dialog = PorukaDialog.getPorukaDialog(BUNDLE.getString("title.poruka"), "title.listaPoruka",
				BUNDLE.getString("title.poruka"), true, pocetniTekst, poruke, saveToDatabase);
		dialog.addActionListener((ActionEvent ae) -> {
			if (PorukaDialog.SUCCESS.equals(ae.getActionCommand())) {
				porukaText(dialog.getText(), mjestoTroska, controller, saveToDatabase, controller.getKonobar());
			}
		});
		dialog.showDialog();
	}
}
