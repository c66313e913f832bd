/*
 * Checks a payment card read by the device's magnetic card reader and shows the parsed card data.
 * If no reader is installed, it shows a message and stops. Otherwise it starts reading and shows a
 * prompt to swipe the card. processCardData parses the card data, shows either the result or the
 * parse error, and then stops the reader and the prompt.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.orderman.framework.MagneticCardSupport;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.paycardplugin.model.PaycardParser;
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.ui.ProgressMessage;

import java.text.ParseException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProvjeriPaycardAkcijaExecutor extends AbstractAkcijaExecutor {

	private static final Log LOG = LogFactory
			.getLog(ProvjeriPaycardAkcijaExecutor.class);

	@Override
	public void execute(final OrdermanKonobar ordermanKonobar,
			final OrdermanRacuniController racuniController,
			AbstractContext context, Akcija akcija,
			AkcijaExecutorContext aec) {
		final OrdermanDevice orderman = ordermanKonobar.getOrdermanDevice();
		// Without a card reader nothing is started and no progress message is shown.
		if (!orderman.isCardReaderInstalled()) {
			OmanMessageBox.showMessage(orderman, BUNDLE
					.getString("message.nemaCitacaZaMagnetnu"));
			return;
		}

		MagneticCardSupport magneticCardSupport = new MagneticCardSupport(
				orderman) {

			@Override
			protected void processCardData(String cardData) {
				PaycardParser paycardParser = new PaycardParser();

				try {
					paycardParser.parse(cardData);
					OmanMessageBox.showMessage(orderman, paycardParser
							.getParsed());
				} catch (ParseException e) {
					OmanMessageBox.showMessage(orderman, BUNDLE
							.getString("message.greska")
							+ ": " + e.getMessage());
					e.printStackTrace();
				} finally {
					// Runs whether parsing worked or failed, so a single swipe ends the reading
					// and removes the swipe prompt.
					stop();
					ProgressMessage.stopProgress(ordermanKonobar, true);
				}
			}
		};
		magneticCardSupport.startMSR();

		// The prompt appears after reading has started; processCardData removes it, with flag
		// true.
		ProgressMessage.progressMessage(ordermanKonobar, BUNDLE
				.getString("message.provuciteKarticu"));
	}

	/**
	 * Names PROVJERI_PAYCARD as this executor's function.
	 */
	protected OmanFunkcija getFunkcija() {
		return OmanFunkcija.PROVJERI_PAYCARD;
	}
}
