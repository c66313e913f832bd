/*
 * Carries one received fax to a FaxListener. When built from an ImageFaxSupport, it holds an image
 * and null text; when built from a TextFaxSupport, it holds text and a null image. getSource
 * returns the source cast to FaxSupport, so callers need not cast it themselves.
 */
package hr.taltalix.orderman.framework;

import hr.taltalix.orderman.framework.gui.customcomponents.OmanEventObject;

import java.awt.image.BufferedImage;

public class FaxReceivedEvent extends OmanEventObject {

    private final BufferedImage image;
    private final String text;

    public FaxReceivedEvent(ImageFaxSupport support, OrdermanDevice orderman, BufferedImage image) {
        super(support, orderman);
        this.image = image;
        this.text = null;
    }

    public FaxReceivedEvent(TextFaxSupport support, OrdermanDevice orderman, String text) {
        super(support, orderman);
        this.text = text;
        this.image = null;
    }

    @Override
    public FaxSupport getSource() {
        return (FaxSupport) super.getSource();
    }

    public BufferedImage getImage() {
        return image;
    }

    public String getText() {
        return text;
    }
}
