/*
 * Payment action for the point of sale that shows a modal card-reading dialog. On commit it closes
 * the dialog, obtains a processor from the subclass, feeds it the parsed card number, the
 * inherited kasa, total and payment record, and runs it. A UserException is logged and shown to
 * the user, and the action ends without notifying listeners. Only a successful run fires the
 * action event.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.UserException;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.ui.ImageCache;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.licences.LicenceType;
import hr.taltalix.paycardplugin.ui.SwingPinProvider;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.NaplataPluginAction;
import hr.taltalix.pos.ui.CitanjeKarticePanel;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Akcija naplate Payment card karticom: čita broj kartice, po potrebi PIN,
 * i provodi naplatu procesorom.
 */
public abstract class PayCardPluginAction extends NaplataPluginAction {

	private static final Log LOG = LogFactory
			.getLog(PayCardPluginAction.class);

	/**
	 * Injected through setParametriKaseService and needed before isLicenceValid is called.
	 */
	private ParametriKaseService parametriKaseService;

	public PayCardPluginAction() {
		super("Paycard", ImageCache.getInstance().getIcon(
				"hr/taltalix/paycardplugin/model/paycard.png"));
	}

	public void actionPerformed(ActionEvent e) {
		// The parser is shared with the panel, so after commit it holds the card number that was
		// read.
		final PaycardParser parser = new PaycardParser();
		final CitanjeKarticePanel panel = new CitanjeKarticePanel(parser);
		final JDialog dialog = panel.getDialog("Čitanje kartice", true);
		panel.addCommitCancelListener(new CommitCancelListener() {

			public void onCommit(CommitEvent e) {
				dialog.dispose();
				// The subclass decides which processor implementation is used.
				PayCardNaplataProcessor processor = createPayCardNaplataProcessor();
				processor.setCardNumber(parser.getParsed());
				processor.setKasa(kasa);
				// kasa, cijenaContainer and naplataRacunaContainer are not declared here and come
				// from NaplataPluginAction.
				processor.setTotal(cijenaContainer.getCijena());
				processor.setPinProvider(new SwingPinProvider());
				processor.setNaplataRacuna(naplataRacunaContainer
						.getNaplataRacuna());
				try {
					processor.finish();
				} catch (UserException e1) {
					if (LOG.isInfoEnabled()) {
						LOG.info(e1.getMessage(), e1);
					}
					TouchscreenOptionDialog.showMessageDialog(e1.getMessage());
					return;
				}
				fireActionPerformed();
			}

			public void onCancel(CancelEvent e) {
				dialog.dispose();
			}

		});

		UtilitiesSwing.safeSetSize(dialog, 270, 150);
		UtilitiesSwing.centerOnScreen(dialog);
		// Shown after the listener is attached, so commit and cancel are handled from the first
		// interaction.
		dialog.setVisible(true);
	}

	/**
	 * Creates instance of processor used to execute payment card naplata.
	 * 
	 * @return PayCardNaplataProcessor
	 */
	protected abstract PayCardNaplataProcessor createPayCardNaplataProcessor();

	/**
	 * Vraća pomoćnu vrstu naplate za Paycard plugin koja se ne administrira
	 * u aplikaciji.
	  @return VrstaNaplate
	 */
	public VrstaNaplate getVrstaNaplate() {
		VrstaNaplate vn = new VrstaNaplate();
		vn.setId(-1000L);
		vn.setKasaId(kasa.getId());
		vn.setPluginTip(999);
		vn.setVerzija(-1000);
		return vn;
	}

	/**
	 * @return {@code true} if Paycard is available for kasa.
	 */
	public boolean isLicenceValid() {
		// Delegates the PAYCARD licence check for the current kasa to parametriKaseService.
		return parametriKaseService.isLicenceValid(kasa,
				LicenceType.PAYCARD);
	}

	public void setParametriKaseService(
			ParametriKaseService parametriKaseService) {
		this.parametriKaseService = parametriKaseService;
	}
}
