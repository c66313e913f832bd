/*
 * Offers the predefined comments of the article named in the function arguments and writes the one
 * the waiter picks onto the item selected in the controller. execute first builds the comment set
 * from the article's comma-separated list. Only when that set is non-empty does it check isEnabled
 * and open a dialog. The dialog's listener truncates the choice, saves the item and notifies the
 * cash-register controller. Both services and the application bean must be injected before execute
 * runs.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalService;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Komentar;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.functionarguments.builders.impl.UnosKomentaraArtiklaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.UnosKomentaraArtiklaFunkcijaArguments;
import hr.taltalix.pos.ui.PorukaDialog;

import java.awt.event.ActionEvent;
import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Komentar artikla (KOMENTAR_ARTIKLA), koji RacuniController pokrece nakon svakog dodavanja
 * artikla: artikal s propisanim komentarima (popis odvojen zarezima) trazi od konobara da jedan
 * odabere, a odabrani tekst postaje komentar odabrane (upravo dodane) stavke. Artikal bez komentara
 * ne trazi nista.
 */
public class UnosKomentaraArtiklaFunkcija extends Funkcija<UnosKomentaraArtiklaFunkcijaArguments, UnosKomentaraArtiklaFunkcijaArgumentsBuilder> implements ApplicationContextAware {

	private KagApplication application;
	private ArtikalService artikalService;
	private StavkaService stavkaService;

	public UnosKomentaraArtiklaFunkcija(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	@Override
	public boolean isEnabled(RacuniController controller) {
		if (null == controller) {
			return false;
		}
		Racun racun = controller.getRacun();
		Stavka stavka = controller.getStavka();
		// Enabled only with an open receipt and a selected item that is not reversed.
		return null != racun && racun.isOtvoren() && null != stavka && !stavka.isStornirana();
	}

	@Override
	public void execute(final RacuniController controller) throws UserException {
		if (null == controller) {
			throw new IllegalStateException();
		}
		Long idArtikla = null == getFunctionArguments() ? null : getFunctionArguments().getIdArtikla();
		final Set<Komentar> komentari = getKomentariArtikla(controller, idArtikla);
		// This check comes before isEnabled, so an article without comments, or missing arguments,
		// returns quietly instead of raising an error.
		if (komentari.isEmpty()) {
			return;
		}
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		// The item is captured here, so the chosen comment lands on the item that was selected
		// when the dialog opened.
		final Stavka stavka = controller.getStavka();
		final PorukaDialog dialog = PorukaDialog.getPorukaDialog(BUNDLE.getString("title.komentarStavke"), "title.listaKomentara",
				BUNDLE.getString("title.komentarStavke"), true, "", komentari, false);
		dialog.addActionListener((ActionEvent ae) -> {
			if (PorukaDialog.SUCCESS.equals(ae.getActionCommand()) && !UtilitiesText.isNullOrEmpty(dialog.getText())) {
				// Only a confirmed, non-empty choice is kept, cut to 200 characters.
				stavka.setKomentar(UtilitiesText.truncate(dialog.getText(), 200));
				try {
					stavkaService.save(stavka);
				} catch (ServiceException e) {
					// The failure is rethrown as UserException from inside the listener, and the
					// notification below is then skipped.
					throw new UserException(e.getMessage(), e);
				}
				application.getKasaController().fireKomentarStavkeAdded(stavka);
			}
		});
		dialog.showDialog();
	}

	private Set<Komentar> getKomentariArtikla(RacuniController controller, Long idArtikla) {
		Set<Komentar> komentari = new LinkedHashSet<Komentar>();
		if (null == idArtikla) {
			return komentari;
		}
		Artikal artikal = artikalService.findById(idArtikla);
		if (null == artikal || UtilitiesText.isNullOrEmpty(artikal.getKomentari())) {
			return komentari;
		}
		// Entries are trimmed and blank ones skipped, and the linked set keeps the list order.
		// Example: "a, ,b " yields "a" and "b".
		for (String komentar : artikal.getKomentari().split(",")) {
			if (!komentar.trim().isEmpty()) {
				komentari.add(new Komentar(controller.getKasa().getId(), komentar.trim()));
			}
		}
		return komentari;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// Looks up the application bean by name; execute's listener needs it to reach the
		// cash-register controller.
		this.application = (KagApplication) applicationContext.getBean("kagApplication");
	}

	public void setArtikalService(ArtikalService artikalService) {
		this.artikalService = artikalService;
	}

	public void setStavkaService(StavkaService stavkaService) {
		this.stavkaService = stavkaService;
	}

	@Override
	protected UnosKomentaraArtiklaFunkcijaArgumentsBuilder createBuilderInstance() {
		return UnosKomentaraArtiklaFunkcijaArgumentsBuilder.getInstance();
	}
}
