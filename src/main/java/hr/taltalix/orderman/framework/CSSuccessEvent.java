/*
 * Event holding a MagneticCardReader source, its orderman and the card data string, delivered
 * through CardSwipeListener.onSuccess; getSource casts the source back to the reader type.
 */
package hr.taltalix.orderman.framework;

import hr.taltalix.orderman.framework.gui.customcomponents.OmanEventObject;

public class CSSuccessEvent extends OmanEventObject {

    private final String cardData;

    public CSSuccessEvent(MagneticCardReader source, OrdermanDevice orderman, String cardData) {
        super(source, orderman);
        this.cardData = cardData;
    }

    @Override
    public MagneticCardReader getSource() {
        return (MagneticCardReader) super.getSource();
    }

    public String getCardData() {
        return cardData;
    }
}
