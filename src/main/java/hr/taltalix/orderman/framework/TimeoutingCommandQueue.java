/*
 * Sends device telegrams one at a time from a background thread started in the constructor. send()
 * validates the data, numbers the telegram, queues it and wakes the thread. The thread transmits
 * the queue head through the inherited sender, then polls until the response listener or the
 * timeout counter supplies an outcome. An ACK or a timeout removes the head, while a NAK leaves it
 * in place to be sent again. dispose() blocks new sends and lets a helper thread wait for the
 * queue to drain, stop the loop and detach the listener.
 */
package hr.taltalix.orderman.framework;

import hr.taltalix.orderman.driver.OmanInstruction;
import hr.taltalix.orderman.driver.Telegram;
import hr.taltalix.orderman.driver.TelegramListener;
import hr.taltalix.orderman.driver.TelegramReceivedEvent;
import hr.taltalix.orderman.driver.TelegramReceiverClient;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TimeoutingCommandQueue extends AbstractCommandQueue {

    private static final Log LOG = LogFactory.getLog(TimeoutingCommandQueue.class);

    /**
     * Holds pending telegrams; the head stays queued until acknowledged, so the listener can match
     * replies against peek() and a NAK resends it.
     */
    private final Queue<Telegram> queue;
    /**
     * Outcomes for the current head (true for ACK, false for NAK). The listener and the timeout
     * counter add to it; the sending thread takes one per transmission.
     */
    private final Queue<Boolean> responses;

    /**
     * Volatile because the sending thread replaces it each time it goes idle, and send() must
     * count down the current instance.
     */
    private volatile CountDownLatch senderLatch;

    /**
     * Last number handed out; starting at -1 makes the first telegram number 0.
     */
    private int telNr = -1;

    private volatile boolean running;

    private TelegramListener responseListener;

    private volatile boolean sendAllowed = true;

    private TimeoutCounter timeoutCounter;

    public TimeoutingCommandQueue() {
        // Twenty 100 ms polls, so a reply counts as missing after about two seconds.
        this(20);
    }

    /**
     * @param maxWaitTime number of 100 ms polls after which a missing reply counts as ACK
     */
    public TimeoutingCommandQueue(int maxWaitTime) {
        // Everything the thread reads is created before startSendingThread(), because the thread
        // may run at once.
        this.senderLatch = new CountDownLatch(1);
        this.queue = new ConcurrentLinkedQueue<Telegram>();
        this.responses = new ConcurrentLinkedQueue<Boolean>();
        this.timeoutCounter = new TimeoutCounter(responses, senderLatch, maxWaitTime);

        // The inherited sender must be set before the first send(), since the thread uses it as
        // soon as the queue holds a telegram.
        startSendingThread();
    }

    @Override
    public void setReceiver(final TelegramReceiverClient newReceiver) {
        super.setReceiver(newReceiver);

        // getResponseListener() returns a cached instance, so the same object can be removed again
        // during disposal.
        receiver.addTelegramListener(getResponseListener());
    }

    public void send(final int senderId, final OmanInstruction what, final int[] data) throws IllegalArgumentException {
        // Null data, more than 200 values or a value above 0xFF are rejected before anything is
        // queued.
        if ((data == null) || (data.length > 200)) {
            throw new IllegalArgumentException("Data overflow");
        }
        // Only the upper bound is checked, so negative values are queued as given.
        for (int d : data) {
            if (d > 0xFF) {
                throw new IllegalArgumentException("Data overflow");
            }
        }

        // Checked after validation, so bad data still gives IllegalArgumentException while
        // disposing.
        if (!sendAllowed) {
            throw new IllegalStateException("Queue disposing!");
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Offering data to device: " + senderId);
        }

        final Telegram offerting = new Telegram();
        offerting.setSerialNumber(senderId);
        offerting.setInstruction(what);
        offerting.setInstructionData(data);
        // The number is fixed when the telegram is queued, so a resend after a NAK carries the
        // same number.
        offerting.setTelegramNumber(getTelNr());

        if (LOG.isDebugEnabled()) {
            LOG.debug("Data offered: " + offerting.toString());
        }
        if (!queue.offer(offerting)) {
            throw new RuntimeException("OFFER FAILED!: " + offerting.toString());
        }

        // Releases the sending thread if it is blocked in waitUntilQueueFilled().
        senderLatch.countDown();
    }

    /**
     * Synchronized so concurrent callers get distinct numbers. Numbers cycle 0 to 250: at 250 the
     * counter drops to -1 and the increment returns 0.
     */
    private synchronized int getTelNr() {
        if (telNr == 250) {
            telNr = -1;
        }

        telNr++;
        return telNr;
    }

    public int commandsPending() {
        // Includes the head telegram that is still awaiting its reply.
        return queue.size();
    }

    /**
     * Returns at once; draining and shutdown happen on a separate thread.
     */
    public void dispose() {
        disableSend();
        postDisposeRequest();
    }

    private void disableSend() {
        sendAllowed = false;
    }

    /**
     * Polls every 500 ms until the sending thread has emptied the queue. It then stops the loop
     * and counts down the latch so a waiting thread wakes and sees running is false. A receiver
     * must have been set, because its listener is removed here.
     */
    private void postDisposeRequest() {
        new Thread(new Runnable() {

            public void run() {
                while (!queue.isEmpty()) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }

                queue.clear();
                responses.clear();

                running = false;
                senderLatch.countDown();
                receiver.removeTelegramListener(getResponseListener());

                sender = null;
                receiver = null;
            }
        }).start();
    }

    private void startSendingThread() {
        running = true;
        Thread thread = new Thread(new Runnable() {

            public void run() {
                while (running) {
                    if (!queue.isEmpty()) {
                        // initSetupCount() sets the timeout limit for this transmission.
                        timeoutCounter.initSetupCount(queue.size());

                        // element() reads the head without removing it; only an ACK or a timeout
                        // removes it.
                        Telegram data = queue.element();
                        sendToBaseStation(data);
                        // With the default of 20, the timeout counter injects an ACK on the 20th
                        // poll without a reply.
                        waitForResponse();
                        decideWhatToDoAccordingToResponse();
                    } else {
                        waitUntilQueueFilled();
                    }
                }
            }

            // A new latch is created before the queue is checked a second time. A telegram queued
            // just before the latch was replaced is then caught by that check instead of being
            // missed while the thread waits.
            private void waitUntilQueueFilled() {
                try {
                    while (queue.isEmpty() && running) {
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("Waiting for queue");
                        }

                        senderLatch = new CountDownLatch(1);
                        if (queue.isEmpty() && running) {
                            senderLatch.await();
                        }
                    }
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }

            // Each 100 ms poll advances the timeout counter; an interrupt is logged and polling
            // continues.
            private void waitForResponse() {
                while (responses.isEmpty()) {

                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Waiting for response " + timeoutCounter.getWaitedFor());
                    }

                    timeoutCounter.update();

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        if (LOG.isErrorEnabled()) {
                            LOG.error(e.getMessage(), e);
                        }
                    }
                }
            }

            private void decideWhatToDoAccordingToResponse() {
                // On a NAK the head stays and the counter is not reset, so the next attempt
                // continues from the count already waited.
                final boolean result = responses.remove();
                if (result) {
                    queue.remove();
                    timeoutCounter.reset();
                }
            }

            private void sendToBaseStation(final Telegram data) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Locking sender for telegram:" + data);
                }

                // The lock brackets the reset, the setters and transmit(); finally releases it
                // even when transmit() throws.
                sender.lock();

                sender.reset();
                sender.setSerial(data.getSerialNumber());
                sender.setInstruction(data.getInstruction());
                sender.setInstructionData(data.getInstructionData());
                sender.setTelegramNumber(data.getTelegramNumber());
                try {
                    sender.transmit();
                } finally {
                    sender.unlock();
                }

                if (LOG.isDebugEnabled()) {
                    LOG.debug("Sender unlocked for telegram:" + data);
                }
            }
        });
        thread.setName("CommandQueue");

        if (LOG.isDebugEnabled()) {
            LOG.debug("Starting sending thread: " + thread);
        }

        thread.start();
    }

    /**
     * Created lazily and cached so that adding and removing the listener use the same object.
     */
    private TelegramListener getResponseListener() {
        if (responseListener != null) {
            return responseListener;
        }

        responseListener = new TelegramListener() {

            public void telegramReceived(final TelegramReceivedEvent event) {
                // A reply is ignored when nothing is pending or its serial differs from the
                // head's; instructions other than ACK and NAK are ignored too.
                if (queue.isEmpty()) {
                    return;
                }
                final Telegram telegram = event.getTelegram();
                if (telegram.getSerialNumber() != queue.peek().getSerialNumber()) {
                    return;
                }
                final OmanInstruction returnInstr = telegram.getInstruction();

                if (OmanInstruction.ACK_INSTR.equals(returnInstr)) {
                    responses.add(true);
                    senderLatch.countDown();
                } else if (OmanInstruction.NAK_INSTR.equals(returnInstr)) {
                    responses.add(false);
                    senderLatch.countDown();
                }
            }
        };

        return responseListener;
    }

    /**
     * Counts 100 ms polls spent waiting for the current head's reply and forces an ACK once the
     * limit is reached.
     */
    private class TimeoutCounter {
        private int waitedFor = 0;
        private int timeToWait = 0;
        private int maxWaitTime;

        private final Queue<Boolean> responses;
        private final CountDownLatch senderLatch;

        private TimeoutCounter(final Queue<Boolean> responses, final CountDownLatch senderLatch, int maxWaitTime) {
            this.maxWaitTime = maxWaitTime;
            this.responses = responses;
            this.senderLatch = senderLatch;
        }

        public void initSetupCount(int timeToWait) {
            if (maxWaitTime < timeToWait) {
                this.timeToWait = timeToWait;
            }

            // This final assignment sets the limit to maxWaitTime for every argument.
            this.timeToWait = maxWaitTime;
        }

        /**
         * Example: with timeToWait 20 and no response, the 20th call adds true and resets the
         * count, so the head is dropped as acknowledged.
         */
        public void update() {
            waitedFor++;

            if (isTimeout() && hasNoResponses()) {
                System.out
                        .println("!!! FORCE ANSWER - true!!!");
                System.out
                        .println("QUEUE SIZE: " + queue.size() + " WAIT FOR: " + timeoutCounter.getTimeToWait()
                                + " Waited for: " + timeoutCounter.getWaitedFor());
                responses.add(true);
                senderLatch.countDown();
                reset();
            }
        }

        private boolean hasNoResponses() {
            return responses.size() == 0;
        }

        public boolean isTimeout() {
            return waitedFor >= timeToWait;
        }

        public int getWaitedFor() {
            return waitedFor;
        }

        public int getTimeToWait() {
            return timeToWait;
        }

        public void reset() {
            waitedFor = 0;
        }
    }
}
