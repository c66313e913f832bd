/*
 * Checks a payment card. A reader panel parses the card number, a processor supplied by a subclass
 * validates that number for the controller's kasa, and a touchscreen message reports the result.
 * When the card has a Cjenik gas id, the message also shows that Cjenik. Both commit and cancel
 * close the reader dialog, and only commit runs the check. The Cjenik service must be set before a
 * commit that returns a card with a gas id.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.paycardplugin.model.PaycardParser;
import hr.taltalix.paycardplugin.model.PaycardProvjeraProcessor;
import hr.taltalix.paycardplugin.model.PaycardServiceImpl;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.ui.CitanjeKarticePanel;

import javax.swing.JDialog;

public abstract class ProvjeriPaycardFunkcija extends Funkcija {
	/**
	 * Only stored and returned here; execute does not use it.
	 */
	private PaycardServiceImpl paycardService;
	private CjenikService cjenikService;
	
	protected ProvjeriPaycardFunkcija(String naziv) {
		super(naziv);
	}

	@Override
	public boolean isEnabled(RacuniController controller) {
		// Always true, so the isEnabled check in execute can fail only in a subclass that
		// overrides this method.
		return true;
	}

	@Override
	public void execute(final RacuniController controller) throws UserException {		
		// The controller is rejected before any dialog opens, because onCommit later reads its
		// kasa.
		if (null == controller) {
			throw new IllegalStateException();
		}

		if (!this.isEnabled(controller))
			throw new UserException("Nije mogu\u0107e izvr\u0161iti funkciju!");
		final PaycardParser parser = new PaycardParser();
		CitanjeKarticePanel panel = new CitanjeKarticePanel(parser);

		// The dialog is created before the listener is added so the listener can capture and
		// dispose it.
		final JDialog dialog = panel.getDialog("Provjera kartice", true);

		panel.addCommitCancelListener(new CommitCancelListener() {
			@Override
			public void onCommit(CommitEvent e) {
				try {
					
					// Closes the reader dialog before any result message appears.
					dialog.dispose();
					
					// A new processor is created for each commit, using the number the parser
					// holds at that moment.
					PaycardProvjeraProcessor processor = createProvjeraPaycardaProcessor();
					processor.setCardNumber(parser.getParsed());
					processor.setKasa(controller.getKasa());
					
					processor.finish();
					PayCard paycard = processor.getPaycard();
					
					// There are three outcomes. With no gas id, the card is valid and shows "--".
					// With a gas id but no matching Cjenik, the card is reported as not valid.
					// With a matching Cjenik, the card is valid and its sifra and naziv are shown.
					if (null != paycard.getCjenikGasId()) {
						Cjenik cjenik = cjenikService.findByGasId(controller.getKasa(),
								paycard.getCjenikGasId());
						
						if(null == cjenik){
							TouchscreenOptionDialog.showMessageDialog(null,"Kartica nije valjana\n \"" + parser.getParsed()
									+ "\" \n Cjenik ne postoji!");	
												
						}else{
							TouchscreenOptionDialog.showMessageDialog(null,"Kartica je valjana\n \"" + parser.getParsed()
									+ "\" \n Cjenik:" + cjenik.getSifra() + " " + cjenik.getNaziv());						
						}
												
					} else {
						TouchscreenOptionDialog.showMessageDialog(null,"Kartica je valjana\n \"" + parser.getParsed()
								+ "\" \n Cjenik: --");
					}

				} catch (ProcessorException e1) {
					TouchscreenOptionDialog.showMessageDialog(null, e1.getMessage());
				}
			}

			@Override
			public void onCancel(CancelEvent e) {
				dialog.dispose();
			}
		});
		UtilitiesSwing.safeSetSize(dialog, 270, 150);
		UtilitiesSwing.centerOnScreen(dialog);
		dialog.setVisible(true);
		
	}
	
	public void setPaycardService(PaycardServiceImpl paycardService) {
		this.paycardService = paycardService;
	}

	public PaycardServiceImpl getPaycardService() {
		return paycardService;
	}

	/**
	 * Called once for each commit; subclasses decide which processor validates the card.
	 */
	protected abstract PaycardProvjeraProcessor createProvjeraPaycardaProcessor();

	public void setCjenikService(CjenikService cjenikService) {
		this.cjenikService = cjenikService;
	}
}
