/*
 * Reads a wellness wristband in a dialog and pays the current bill with the card number it yields.
 * A subclass supplies the payment processor. One parser object is shared: the panel fills it while
 * reading, and the commit handler then passes its value to the processor. The processor also gets
 * the register, total, PIN provider and bill data. The action reports completion only if both the
 * read and the payment succeed.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.UserException;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.ui.ImageCache;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.paycardplugin.ui.SwingPinProvider;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.NaplataPluginAction;
import hr.taltalix.pos.model.WellnessNarukvicaParser;
import hr.taltalix.pos.ui.WellnessCitanjeKarticePanel;
import hr.taltalix.pos.wellness_protrade.communication.GatWriterClient;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class WellnessPayCardPluginAction extends NaplataPluginAction {
	private static final Log LOG = LogFactory.getLog(WellnessPayCardPluginAction.class);

	private GatWriterClient gartWriterClient;

	protected WellnessPayCardPluginAction() {
		super("Welness PC", ImageCache.getInstance().getIcon("images/gat.png"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Created per action, so each read starts with an empty card number.
		final WellnessNarukvicaParser parser = new WellnessNarukvicaParserImpl();
		// Passes whatever client setGartWriterClient stored last, or null if it was never called.
		final WellnessCitanjeKarticePanel panel = new WellnessCitanjeKarticePanel(parser, gartWriterClient);
		final JDialog dialog = panel.getDialog("Čitanje narukvice", true);
		panel.addCommitCancelListener(new CommitCancelListener() {
			@Override
			public void onCommit(CommitEvent e) {
				try {
					panel.readCard();
				} catch (Exception e1) {
					if (LOG.isInfoEnabled()) {
						LOG.info(e1.getMessage(), e1);
					}
					TouchscreenOptionDialog.showMessageDialog(e1.getMessage());
					// Returning before dispose keeps the dialog open after a failed read, so the
					// user can retry or cancel.
					return;
				}
				dialog.dispose();				
				PayCardNaplataProcessor processor = createPayCardNaplataProcessor();
				processor.setCardNumber(parser.getParsed());
				processor.setKasa(kasa);
				processor.setTotal(cijenaContainer.getCijena());
				processor.setPinProvider(new SwingPinProvider());
				processor.setNaplataRacuna(naplataRacunaContainer.getNaplataRacuna());
				processor.setRacun(naplataRacunaContainer.getRacun());
				try {
					processor.finish();
				} catch (UserException e1) {
					if (LOG.isInfoEnabled()) {
						LOG.info(e1.getMessage(), e1);
					}
					TouchscreenOptionDialog.showMessageDialog(e1.getMessage());
					// The dialog is already gone here, so a failed payment simply skips
					// fireActionPerformed and reports no completion.
					return;
				}				
				fireActionPerformed();				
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
	
	protected abstract PayCardNaplataProcessor createPayCardNaplataProcessor();

	@Override
	public VrstaNaplate getVrstaNaplate() {
		// Builds a new object on each call, tied to the current register's id.
		VrstaNaplate vn = new VrstaNaplate();
		vn.setId(-1000l);
		vn.setKasaId(kasa.getId());
		vn.setPluginTip(999);
		vn.setVerzija(-1000);
		return vn;
	}

	public void setGartWriterClient(GatWriterClient gartWriterClient) {
		this.gartWriterClient = gartWriterClient;
	}
}
