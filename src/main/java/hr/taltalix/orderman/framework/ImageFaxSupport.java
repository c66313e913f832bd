/*
 * Listens for fax-data telegrams on an orderman device and, when a fax is complete, draws it into
 * a black-and-white image for the target listener. One lazily created telegram listener is
 * registered on the device in setOrderman and removed on dispose. That listener feeds each fax
 * telegram to a shared FaxIntrospector and acts only on the last block of a fax with positive
 * size. setEnabled passes the flag to the device and also gates the listener locally. show sends a
 * screen instruction that picks big or small display from size.
 */
package hr.taltalix.orderman.framework;

import hr.taltalix.orderman.driver.OmanInstruction;
import hr.taltalix.orderman.driver.Telegram;
import hr.taltalix.orderman.framework.gui.AbstractDisposable;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;

public class ImageFaxSupport extends AbstractDisposable implements FaxSupport {

    private FaxListener targetListener;
    private OrdermanTelegramListener deviceListener;
    private boolean enabled;
    private FaxIntrospector introspector = new FaxIntrospector();
    private Size size;
    
    @Override
    public void setOrderman(OrdermanDevice orderman) {
        // Switching devices first unregisters from the old one, so the single listener instance is
        // never left on two devices at once.
        if (this.orderman != null) {
            this.orderman.removeTelegramListener(getDeviceListener());
        }

        super.setOrderman(orderman);
        orderman.addTelegramListener(getDeviceListener());
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        // This reads this.orderman, so setOrderman has to be called before setEnabled.
        this.orderman.setFaxEnabled(enabled);
        this.enabled = enabled;
    }

    /**
     * Interna referenca prema objektu kojem treba predati podatke.
     */
    public FaxListener getTargetListener() {
        return this.targetListener;
    }

    public void setTargetListener(FaxListener targetListener) {
        this.targetListener = targetListener;
    }

    @Override
    protected void _dispose() {
        // Clearing targetListener drops the reference to the receiver; the enabled flag is left as
        // it was.
        orderman.removeTelegramListener(getDeviceListener());
        this.targetListener = null;
    }

    private OrdermanTelegramListener getDeviceListener() {
        // Caching keeps one instance, so removeTelegramListener gets the same object that was
        // added.
        if (this.deviceListener != null) {
            return this.deviceListener;
        }

        this.deviceListener = new OrdermanTelegramListener() {

            public void telegramReceived(TelegramReceivedEvent event) {
                // Blocks that arrive while disabled never reach the introspector, so they are
                // missing from any fax it later completes.
                if (!ImageFaxSupport.this.enabled) {
                    return;
                }

                Telegram telegram = event.getTelegram();
                OmanInstruction instr = telegram.getInstruction();

                if (!OmanInstruction.FAX_DATA_INSTR.equals(instr)) {
                    return;
                }

                introspector.setTelegram(telegram);

                // After a too-short telegram the introspector holds -1 in both block fields, which
                // compare equal here; the size check below then stops that case.
                if (!isLastPartOfImage(introspector)) {
                    return;
                }

                if (introspector.getWidth() <= 0 || introspector.getHeight() <= 0) {
                    return;
                }

                BufferedImage image = createImageFromData(introspector.getWidth(), introspector.getHeight());
                if (targetListener != null) {
                    targetListener.faxReceived(new FaxReceivedEvent(ImageFaxSupport.this, orderman, image));
                }
            }

            private boolean isLastPartOfImage(FaxIntrospector introspector) {
                return (introspector.getCurrentFaxBlock() == introspector.getNumberOfBlocks());
            }
        };
        return this.deviceListener;
    }

    private BufferedImage createImageFromData(int width, int height) {
        // TYPE_BYTE_BINARY with a white fill gives a one-bit image in which each collected point
        // is then set black.
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
        Graphics gfx = out.getGraphics();
        gfx.setColor(Color.WHITE);
        gfx.fillRect(0, 0, width, height);
        gfx.dispose();

        for (Point point : introspector.getImageData()) {
            out.setRGB(point.x, point.y, Color.BLACK.getRGB());
        }
        return out;
    }

    public Size getSize() {
        return this.size;
    }
    
    public void setSize(Size size) {
        this.size = size;
    }

    public void show() {
        // The third value is 1 for BIG and 0 otherwise, including when size was never set and is
        // null.
        this.orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, new int[]{ 0x1b, 0x9e, (this.size == Size.BIG ? 1 : 0) });
    }
    
    public static enum Size {
        BIG,
        SMALL;
    }
}
