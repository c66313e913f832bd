/*
 * Provides a touch button that, when pressed, opens an uploaded OmanDeviceList. It keeps the list
 * on the same device as the button so that the list's telegram listener receives that device's
 * selections. show first draws the base button and then sends one ASCII-screen command naming the
 * list's file and the button caption.
 */
package hr.taltalix.orderman.framework.gui;

import hr.taltalix.orderman.common.ByteUtilities;
import hr.taltalix.orderman.driver.OmanInstruction;
import hr.taltalix.orderman.framework.OrdermanDevice;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * OmanListTouchButton
 * 
 * Represents a touchscreen button that on its selection
 * opens a list. This list must be uploaded to the device
 * in order to be shown.
 * 
 * @see OmanDeviceList#upload()
 */
public class OmanListTouchButton extends OmanTouchButton {

	private static final Log LOG = LogFactory.getLog(OmanListTouchButton.class);
	
	private OmanDeviceList uploadedList;
	
	public OmanListTouchButton(OmanDeviceList uploadedList) {
		this(uploadedList, uploadedList.getCaption());
	}
	
	/**
	 * The list gets a device here only if the superclass constructor has already set one;
	 * otherwise setOrderman passes it on later.
	 */
	public OmanListTouchButton(OmanDeviceList uploadedList, String caption) {
		super(4, caption);
		this.uploadedList = uploadedList;
		if (orderman != null) {
			uploadedList.setOrderman(orderman);
		}
	}
	
	@Override
	public void setOrderman(OrdermanDevice orderman) {
		super.setOrderman(orderman);
		uploadedList.setOrderman(orderman);
	}
	
	@Override
	public void show() {
		super.show();
		// Layout: a five-value prefix with properties, key and mode, then the filename bytes, then
		// the caption bytes with no separator, then a trailing 0. Example: filename "L1" and
		// caption "Go" give 5 + 2 + 2 + 1 = 10 values.
		int[] ints = new int[] {
			0x1b, 0x8e, properties, key, mode
		};
		int[] listFilenameInts = ByteUtilities.bytes2Ints(uploadedList.getFilename().getBytes());
		int[] buttonCaptionInts = ByteUtilities.bytes2Ints(caption.getBytes());

		int[] outgoing = new int[
            ints.length + listFilenameInts.length + buttonCaptionInts.length + 1
            ];
	    
		System.arraycopy(ints, 0, outgoing, 0, ints.length);
	    System.arraycopy(listFilenameInts, 0, outgoing, ints.length, listFilenameInts.length);
	    System.arraycopy(buttonCaptionInts, 0, outgoing, ints.length + listFilenameInts.length, buttonCaptionInts.length);
	    final int quotes = 0;
		outgoing[outgoing.length - 1] = quotes;
		orderman.send(
				OmanInstruction.ASCII_SCREEN_INSTR, 
				outgoing
		);
		LOG.info(orderman.getSerialNumber() + "- pos = " + pos.toString());
	}
}
