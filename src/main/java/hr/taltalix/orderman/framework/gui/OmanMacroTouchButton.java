/*
 * Provides a touch button tied to a numeric macro id. show draws the base button, then sends one
 * ASCII-screen command holding the shared five-value prefix, the macro id in a single slot, the
 * caption bytes and a trailing 0.
 */
package hr.taltalix.orderman.framework.gui;

import hr.taltalix.orderman.common.ByteUtilities;
import hr.taltalix.orderman.driver.OmanInstruction;
import hr.taltalix.orderman.framework.Macro;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OmanMacroTouchButton extends OmanTouchButton {
	
	private static final Log LOG = LogFactory.getLog(OmanMacroTouchButton.class);
	
	/**
	 * Sent in a single slot of the outgoing command.
	 */
	protected int macroID;
	
	public OmanMacroTouchButton(int macroID, String caption) {
		super(2, caption);
		this.macroID = macroID;
	}
	
	/**
	 * Only the macro's id is kept; the Macro object itself is not stored.
	 */
	public OmanMacroTouchButton(Macro macro, String caption) {
		super(2, caption);
		macro.setOrderman(orderman);
		this.macroID = macro.getId();
	}
	
	public int getMacro() {
		return macroID;
	}

	public void setMacro(int macroID) {
		this.macroID = macroID;
	}

	@Override
	public void show() {
		super.show();
		int[] ints = new int[] {
			0x1b, 0x8e, properties, key, mode
		};
		int[] buttonCaptionInts = ByteUtilities.bytes2Ints(caption.getBytes());

		// Length is the prefix, one id slot, the caption and the terminator. Example: caption "Ok"
		// gives 5 + 1 + 2 + 1 = 9.
		int[] outgoing = new int[
            ints.length + 1 + buttonCaptionInts.length + 1
            ];
	    
		System.arraycopy(ints, 0, outgoing, 0, ints.length);
	    outgoing[ints.length] = macroID;
	    System.arraycopy(buttonCaptionInts, 0, outgoing, ints.length + 1, buttonCaptionInts.length);
	    final int quotes = 0;
		outgoing[outgoing.length - 1] = quotes;
		orderman.send(
				OmanInstruction.ASCII_SCREEN_INSTR, 
				outgoing
		);
		LOG.info(orderman.getSerialNumber() + "- pos = " + pos.toString());
	}
}
