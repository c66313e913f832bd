/*
 * Presents a spinner for touch use. A JSpinner built on the caller's model is shown with its own
 * small arrow components hidden, and two 50×50 icon buttons beside it step the value up or down.
 * Each button asks the inner spinner for its next or previous value, sets it, and then notifies
 * ChangeListeners registered on this panel; each button's enabled state is read from the matching
 * hidden arrow. Components are created lazily by getters, and the constructor builds all of them,
 * so getValue and setValue always have an inner spinner to act on.
 */
package hr.taltalix.plaf.touchscreen;

import hr.taltalix.common.utilities.UtilitiesGraphics;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Spinner touch tipke
 * </p>
 * 
 */
public class TouchSpinner extends JPanel {
    static Log logger = LogFactory.getLog(TouchSpinner.class);

	/** Referenca na pravi spinner interno */
	private JSpinner internalSpinner;
	/** Model pravog spinner-a */
	private SpinnerModel spinnerModel;
	/** Komponenta gore */
	private Component upArrow;
	/** Komponenta dolje */
	private Component downArrow;
	

    private JButton moreButton;

    private JButton lessButton;

	/**
	 * Stvori novi argumentni konstruktor
	 * 
	 * @param spinnerModel Model spinner-a
	 */
	public TouchSpinner(SpinnerModel spinnerModel){
		// A null model is rejected at once, because the inner spinner and both buttons are built
		// on it immediately afterwards.
		if(null == spinnerModel)
			throw new IllegalArgumentException("SpinnerModel je null");
		this.spinnerModel = spinnerModel;
		layoutComponents();
	}

	/**
	 * The spinner sits in column 0, spanning rows 0 and 1 with weightx 1, so it takes all extra
	 * width. The buttons share column 1 with weightx 0, the up button in row 0 and the down button
	 * in row 1, and the carried-over weighty 1 and fill BOTH let them split the height.
	 */
	private void layoutComponents() {
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 1;
        gbc.gridheight = 2;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        add(getInternalSpinner(), gbc);
		gbc.gridx++;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        add(getMoreButton(), gbc);
		gbc.gridy = 1;
        gbc.gridheight = 1;
        add(getLessButton(), gbc);
	}

	private JButton getMoreButton() {
	    if (null != moreButton)
	        return moreButton;
	    // Fetching the inner spinner first also assigns upArrow, which the overridden isEnabled
	    // below reads.
	    final JSpinner internalSpinner = getInternalSpinner();
	    moreButton = new JButton(UtilitiesGraphics.loadImageIcon("images/up31x31.gif")) {

            @Override
            public boolean isEnabled() {
                // The enabled state follows the hidden arrow component, so the button is enabled
                // or disabled whenever the spinner's own arrow would be.
                return TouchSpinner.this.upArrow.isEnabled();
            }
	        
	    };
	    moreButton.setPreferredSize(new Dimension(50, 50));
	    moreButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
				// Uzmi sljedecu vrijednost
				Object nextValue = internalSpinner.getNextValue();
				// Mozda je doseg
				if (nextValue != null) {
					// A null next value means the model has reached its limit, in which case
					// nothing is set and no event is fired.
					internalSpinner.setValue(nextValue);
					// Listeners on this panel are told only after the value is stored, and only
					// for button presses; setValue below does not call fireChange.
					fireChange();
				}
			}
	    });
	    return moreButton;
    }

    private JButton getLessButton() {
        if (null != lessButton)
            return lessButton;
        // stolSpinner is the same inner spinner instance that getMoreButton uses.
        final JSpinner stolSpinner = getInternalSpinner();
        lessButton = new JButton(UtilitiesGraphics.loadImageIcon("images/down31x31.gif")) {

            @Override
            public boolean isEnabled() {
                return TouchSpinner.this.downArrow.isEnabled();
            }
            
        };
        lessButton.setPreferredSize(new Dimension(50, 50));
        lessButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Uzmi prethodnu vrijednost
                Object previousValue = stolSpinner.getPreviousValue();
                // Mozda je doseg
                if (previousValue != null) {
                    stolSpinner.setValue(previousValue);
                    fireChange();
                }
            }
        });
        return lessButton;
    }

    /** Daj interni spinner komponentu */
	private JSpinner getInternalSpinner() {
	    if (null != internalSpinner)
	        return internalSpinner;
		// Stvori instancu internog spinner-a
		internalSpinner = new JSpinner(spinnerModel);

		// Only the height is forced, to 100 pixels; the width stays at whatever the spinner
		// prefers for its model.
		internalSpinner.setPreferredSize(new Dimension((int)internalSpinner.getPreferredSize().getWidth(), 100));
		// Sacuvaj referencu dugmadi
		upArrow = internalSpinner.getComponent(0);
		upArrow.setVisible(false);
		downArrow = internalSpinner.getComponent(1);
		downArrow.setVisible(false);
		// Font spinnera
        Font spinnerovFont = internalSpinner.getFont();
        // The font keeps its name and style; only the size changes, to 18 points.
        internalSpinner.setFont(new Font(spinnerovFont.getName(), spinnerovFont.getStyle(), 18));
		// Postavi vrijednost na istu kao i spinner model
		internalSpinner.setValue(spinnerModel.getValue());
		return internalSpinner;
	}
	
	public void addChangeListener(ChangeListener listener) {
		// listenerList is the EventListenerList inherited from JComponent, so these listeners are
		// separate from any registered on the model or the inner spinner.
		listenerList.add(ChangeListener.class, listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listenerList.remove(ChangeListener.class, listener);
	}

	protected void fireChange() {
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener changeListener : listenerList.getListeners(ChangeListener.class))
			changeListener.stateChanged(event);
	}

	public Object getValue() {
		return internalSpinner.getValue();
	}
	
	public void setValue(Object value) {
		// A null value is replaced by the current value, so passing null leaves the spinner
		// unchanged instead of reaching JSpinner.setValue; no change event is fired either way.
		internalSpinner.setValue(value != null ? value : internalSpinner.getValue());
	}

}
