/*
 * Opens the comment dialog for the selected bill item once the inherited enabled check passes. The
 * dialog is seeded with the till's stock item comments and the item's current comment. Only a
 * SUCCESS event from the dialog takes effect: the entered text, cut to 200 characters, goes to the
 * inherited komentar method.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.Tekst;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.ui.PorukaDialog;

import java.awt.event.ActionEvent;
import java.util.HashSet;

/**
 * Komentar odabrane stavke na kasi: dijalog nudi gotove komentare kase i dosadasnji komentar
 * stavke, a potvrdjeni tekst (najvise 200 znakova, kao na Ordermanu) postaje komentar stavke.
 */
public class KomentarStavkeFunkcijaDesktop extends KomentarStavkeFunkcija {

	public KomentarStavkeFunkcijaDesktop(String naziv) {
		super(naziv);
	}

	@Override
	public void execute(final RacuniController controller) throws UserException {
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		Stavka stavka = controller.getStavka();
		// The HashSet constructor copies the till's comments, so the dialog gets its own set
		// rather than the controller's collection.
		HashSet<? extends Tekst> komentari = new HashSet<Tekst>(controller.getKasaController().getKomentariStavke());
		// A null comment becomes an empty string, so the dialog opens with a blank text field.
		String stariKomentar = null == stavka.getKomentar() ? "" : stavka.getKomentar();
		final PorukaDialog dialog = PorukaDialog.getPorukaDialog(BUNDLE.getString("title.komentarStavke"), "title.listaKomentara",
				BUNDLE.getString("title.komentarStavke"), true, stariKomentar, komentari, false);
		// The listener is registered before showDialog so the confirmation event is caught; any
		// other action command leaves the item unchanged.
		dialog.addActionListener((ActionEvent ae) -> {
			if (PorukaDialog.SUCCESS.equals(ae.getActionCommand())) {
				komentar(UtilitiesText.truncate(dialog.getText(), 200), controller);
			}
		});
		dialog.showDialog();
	}
}
