/*
 * Reads a card number through the writer client, confirms it with an OK beep, and passes it to the
 * parser. The caller invokes readCard separately, and commit and cancel are always allowed.
 */
package hr.taltalix.pos.ui;

import hr.taltalix.common.ui.PosCommitCancelPanel;
import hr.taltalix.pos.communication.CommunicationException;
import hr.taltalix.pos.model.WellnessNarukvicaParser;
import hr.taltalix.pos.wellness_protrade.communication.GatException;
import hr.taltalix.pos.wellness_protrade.communication.GatWriterClient;

import java.awt.FlowLayout;

import javax.swing.JPanel;

public class WellnessCitanjeKarticePanel extends PosCommitCancelPanel{

	private JPanel buttonPanel;
	private GatWriterClient client;
	private WellnessNarukvicaParser parser;

	
	private String cardNumber;


	
	public WellnessCitanjeKarticePanel (WellnessNarukvicaParser parser,  GatWriterClient gartWriterClient) {
		this.client=gartWriterClient;
		this.parser=parser;

	}

	/**
	 * If getCardNumber throws, neither the beep nor the parser update happens. If beepOk throws,
	 * cardNumber is already updated but the parser still is not.
	 */
	public void readCard() throws CommunicationException, GatException {
		cardNumber=client.getCardNumber();
		client.beepOk();
		parser.setCardNumber(cardNumber);

	}

	@Override
	protected boolean canCommit() {
		return true;
	}
	
	@Override
	protected boolean canCancel() {
		return true;
	}


	protected JPanel getButtonsPanel() {
		// A new panel is built on every call, with OK placed left of Cancel.
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(getOkButton());
		buttonPanel.add(getCancelButton());
		return buttonPanel;
	}
}
