/*
 * Sends closed bills that contain ticket articles to an external system, one published event per
 * bill, and marks each accepted bill as sent. execute walks the till's closed bills from the day
 * before its working date up to that date. It skips bills already marked sent or with no ticket
 * item, and publishes a PostNaplataVanjskiSustavEvent carrying the bill's payment holders. Only
 * when the event comes back without an exception is the sent flag set and saved. A failed bill is
 * only logged and stays unmarked, so a later run in the same range tries it again.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.event.naplata.PostNaplataVanjskiSustavEvent;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Slanje ulaznica u Gantner (GAT): naplaceni racuni kase s artiklima ulaznica (parametar
 * GART_QRCODE) s radnog datuma i dana prije, jos neposlani, objavljuju se s naplatama kao
 * PostNaplataVanjskiSustavEvent za GANTNER, koji Gantner plugin prenosi sustavu. Racun koji je
 * plugin prihvatio (dogadjaj bez greske) oznacava se poslanim. Pokrece je otvaranje blagajne i
 * periodicka provjera glavnog prozora na Gantner kasi.
 */
public class SlanjeUlaznicaGatFunkcija extends Funkcija {

	private static final Log LOG = LogFactory.getLog(SlanjeUlaznicaGatFunkcija.class);

	private RacunService racunService;
	private StavkaService stavkaService;
	private NaplataRacunaService naplataRacunaService;

	public SlanjeUlaznicaGatFunkcija(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	@Override
	public boolean isEnabled(RacuniController controller) {
		// Enabled only on a Gantner till; getKasaController is called without a null check, so the
		// controller must provide one.
		return null != controller && controller.getKasaController().isGantner();
	}

	@Override
	public void execute(RacuniController controller) throws UserException {
		if (null == controller) {
			throw new IllegalStateException();
		}
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		KasaController kasaController = controller.getKasaController();
		Kasa kasa = kasaController.getKasa();
		// Article codes treated as tickets; null means none are configured.
		List<String> artikliUlaznica = kasaController.getGartQrCodeArtikliList();
		// The range starts one day before the working date, so a working date of the 10th searches
		// from the 9th to the 10th.
		for (Racun racun : racunService.findZatvoreni(kasa, UtilitiesDate.add(kasa.getDatum(), Calendar.DAY_OF_MONTH, -1), kasa.getDatum())) {
			if (racun.isPoslanoVanjskiSustav() || !sadrziUlaznicu(racun, artikliUlaznica)) {
				continue;
			}
			// Payment holders are looked up separately for each bill by its id; "0" and "GANTNER"
			// are passed as given.
			PostNaplataVanjskiSustavEvent event = new PostNaplataVanjskiSustavEvent(kasa, racun,
					naplataRacunaService.findNaplataDataHoldersByRacunId(racun.getId()), "0", "GANTNER");
			kasaController.getApplicationContext().publishEvent(event);
			// The outcome is read from the event after publishing; on failure the bill is logged
			// and left unmarked for a later run.
			if (null != event.getException()) {
				LOG.warn("Ulaznice racuna " + racun.getId() + " nisu poslane u GAT", event.getException());
				continue;
			}
			// The flag is set and saved only after success, so the check at the top of the loop
			// skips this bill on later runs.
			racun.setPoslanoVanjskiSustav(true);
			racunService.save(racun);
		}
	}

	private boolean sadrziUlaznicu(Racun racun, List<String> artikliUlaznica) {
		// With no ticket articles configured, no bill qualifies and execute sends nothing.
		if (null == artikliUlaznica) {
			return false;
		}
		// Compares each valid item's sifra with the ticket codes and stops at the first match.
		for (Stavka stavka : stavkaService.findValidneStavke(racun)) {
			if (artikliUlaznica.contains(stavka.getSifra())) {
				return true;
			}
		}
		return false;
	}

	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}

	public void setStavkaService(StavkaService stavkaService) {
		this.stavkaService = stavkaService;
	}

	public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
		this.naplataRacunaService = naplataRacunaService;
	}
}
