/*
 * Wipes a wellness wristband or card from the touchscreen. The operator confirms, the card number
 * is read through GatWriterClient, and its excess list, stored articles, debt and card data are
 * cleared in that order. The number and the register are then passed to a processor that each
 * subclass supplies. Whether the function is offered depends on two shared preference flags and a
 * waiter permission.
 */
package hr.taltalix.pos.wellness_protrade.model;

import hr.taltalix.common.ErrorManager;
import hr.taltalix.paycardplugin.model.PayCardNaplataProcessor;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.data.AkcijaKonobaraService;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.wellness_protrade.communication.GatWriterClient;

import java.util.prefs.Preferences;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class WellnessResetCardFunkcija extends Funkcija {

	protected static final Log LOG = LogFactory.getLog(WellnessResetCardFunkcija.class);
	private static final Preferences wellnessPreferences = 
		hr.taltalix.pos.model.event.naplata.WellnessStorageListener.PREFS;
	private AkcijaKonobaraService akcijaKonobaraService;
	
	public WellnessResetCardFunkcija(String oznaka) {
		super(oznaka);
	}
	
	/*
	 * @see Funkcija#isEnabled(RacuniController)
	 */
	@Override
	public boolean isEnabled(RacuniController racuniController) {
		// When both internaKasa and enabled are true the function is hidden for every waiter.
		// Otherwise the WELLNESS_CLEAR_CARD permission decides, so akcijaKonobaraService must be
		// injected before this runs.
		if (wellnessPreferences.getBoolean("internaKasa", false) && wellnessPreferences.getBoolean("enabled", false)) {
			return false;
		}
		Konobar k = racuniController.getKonobar();
		return akcijaKonobaraService.findCanDo(k, "WELLNESS_CLEAR_CARD");
	}
	
	/**
	 * Subclasses supply this processor. It is created only after every clearing step has
	 * succeeded, and it is given the card number and the register before finish.
	 */
	protected abstract PayCardNaplataProcessor createPonistiGantnerNarukvicuProcessor();
	
	/*
	 * @see Funkcija#execute(RacuniController)
	 */
	@Override
	public void execute(RacuniController racuniController) throws UserException {
		
		int confirmation = TouchscreenOptionDialog.showConfirmationDialog(ErrorManager.getParentWindow(), "Ubacite narukvicu/karticu!");
		// Any answer other than YES returns without touching the card.
		if (confirmation == TouchscreenOptionDialog.YES) {
			try {
				GatWriterClient gatClient = new GatWriterClient();
				String cardNo = gatClient.getCardNumber();
				gatClient.beepOk();
				// If one clearing step throws, the later steps and the processor are skipped, so
				// the card keeps whatever was not yet cleared.
				gatClient.clearExcessList(cardNo);
				gatClient.clearArtikliFromStorageTrosak(cardNo);
				gatClient.clearArtikliFromStorage(cardNo);
				gatClient.clearDebt(cardNo);
				gatClient.clearCard(cardNo);
				PayCardNaplataProcessor processor = createPonistiGantnerNarukvicuProcessor();
				processor.setCardNumber(cardNo);
				processor.setKasa(racuniController.getKasa());
				processor.finish();
			} catch(Exception e) {
				// Only the message is carried over, and the original exception is not attached as
				// the cause.
				throw new UserException(e.getMessage());
			}
		}
	}	
	
	/**
	 * @param aks
	 */
	public void setAkcijaKonobaraService(AkcijaKonobaraService aks) {
		this.akcijaKonobaraService = aks;
	}
	
}
