/*
 * Registers a telegram listener on its orderman when constructed and removes it on dispose. The
 * listener ignores every event. Both read methods return 0, and the no-argument form passes a
 * timeout of 5.
 */
package hr.taltalix.orderman.framework;

import hr.taltalix.orderman.framework.gui.AbstractDisposable;

public class LegicReaderSupport extends AbstractDisposable {

    private static final int STANDARD_TIMEOUT = 5;
    private static final int FUNCTION = 1;

    private OrdermanTelegramListener telegramListener;

    public LegicReaderSupport() {
        super();

        telegramListener = new OrdermanTelegramListener() {

            public void telegramReceived(TelegramReceivedEvent event) {
            }
        };
        getOrderman().addTelegramListener(telegramListener);
    }

    public int read() {
        return read(STANDARD_TIMEOUT);
    }

    public int read(int timeout) {
        return 0;
    }

    @Override
    protected void _dispose() {
        getOrderman().removeTelegramListener(telegramListener);
    }
}
