/*
 * Separates reception from processing. telegramReceived only enqueues the telegram and wakes a
 * worker thread started in the constructor. The worker takes telegrams in arrival order and passes
 * each down the chain and to listeners. Any Throwable from downstream is logged together with the
 * telegram that caused it, and the loop goes on.
 */
package hr.taltalix.orderman.driver;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReceivedTelegramsQueueClient extends AbstractTelegramReceiverClient {
    private static final Log LOG = LogFactory.getLog(ReceivedTelegramsQueueClient.class);

    private final Queue<Telegram> queue = new ConcurrentLinkedQueue<Telegram>();

    private volatile boolean running;
    /**
     * volatile because the receiving thread counts down whichever latch the worker created last.
     */
    private volatile CountDownLatch latch = new CountDownLatch(1);

    public ReceivedTelegramsQueueClient() {
        beginProcessingThread();
        LOG.info("ReceivingQueue started.");
    }

    private void beginProcessingThread() {
        Thread t = new Thread(getRunnable());
        t.setName("ReceivingQueue");

        running = true;
        t.start();
    }

    private Runnable getRunnable() {
        return new Runnable() {
            public void run() {
                while (running) {
                    Telegram tmpTrgm = null;

                    try {
                        waitWhileQueueIsEmtpy();
                        tmpTrgm = queue.remove();
                        callNextAndFire(tmpTrgm);
                    } catch (Throwable t) {
                        LOG.error("Error-cause telegram: " + tmpTrgm, t);
                    }
                }
            }

            private void waitWhileQueueIsEmtpy() {
                while (queue.isEmpty()) {
                    // A fresh latch is made before the queue is checked again. A telegram added
                    // between the isEmpty test and this line counted down the old latch, so
                    // without the re-check the worker would wait on the new one even though work
                    // is queued.
                    latch = new CountDownLatch(1);
                    if (!queue.isEmpty()) {
                        break;
                    }

                    try {
                        latch.await();
                    } catch (InterruptedException ex) {
                        // The wrapped interruption lands in the run loop's catch, which logs it
                        // and keeps looping while running is true.
                        throw new RuntimeException(ex);
                    }
                }
            }
        };
    }

    public void telegramReceived(Telegram telegram) {
        queue.add(telegram);
        // Counting down only after the add means the woken worker always finds this telegram in
        // the queue.
        latch.countDown();

        LOG.info(telegram);
    }
}
