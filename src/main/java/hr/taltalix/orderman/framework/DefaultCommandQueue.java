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

/**
 * Default implementation of CommandQueue.
 *
 * There are 1 more runnables started:
 * - Runnable for sending commands to orderman.
 */
public class DefaultCommandQueue extends AbstractCommandQueue {

	private static final Log LOG = LogFactory.getLog(DefaultCommandQueue.class);

	private final Queue<Telegram> queue;

	private final Queue<Boolean> responses;

	private volatile CountDownLatch senderLatch;

	/**
	 * Starts at -1 so the first telegram number is 0. Numbers run 0 to 0xFA and then wrap back to
	 * 0.
	 */
	private int telNr = -1;

	private volatile boolean running;

    private TelegramListener responseListener;

	private volatile boolean sendAllowed = true;

	public DefaultCommandQueue() {
		super();

		senderLatch = new CountDownLatch(1);
		queue = new ConcurrentLinkedQueue<Telegram>();
		responses = new ConcurrentLinkedQueue<Boolean>();

        // The thread starts here but touches the sender only once a telegram is queued.
        startSendingThread();
	}

    @Override
    public void setReceiver(TelegramReceiverClient receiver) {
        super.setReceiver(receiver);
        //Set response listener to catch responses to queued commands
        this.receiver.addTelegramListener(getResponseListener());
    }

    @Override
	public void send(int serial, OmanInstruction instruction, int[] data) throws IllegalArgumentException {
        // Null, more than 200 ints, or an int above 0xFF are rejected.
        if (data == null || data.length > 200) {
            throw new IllegalArgumentException("Data overflow");
        }
        for (int d : data) {
            if (d > 0xFF) {
                throw new IllegalArgumentException("Data overflow");
            }
        }
        // After dispose, new commands are refused while already queued ones still drain.
        if (!sendAllowed) {
            throw new IllegalStateException("Queue disposing!");
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Offering data to device: " + serial);
        }
		Telegram telegram = new Telegram();
		telegram.setSerialNumber(serial);
		telegram.setInstruction(instruction);
		telegram.setInstructionData(data);
        telegram.setTelegramNumber(getTelNr());
        if (!queue.offer(telegram)) {
            throw new RuntimeException("OFFER FAILED!: " + telegram.toString());
        }
		// Wakes the sending thread if it is waiting. Counting down a latch that is already at zero
		// has no effect.
		senderLatch.countDown();
	}

	private synchronized int getTelNr() {
		if (telNr == 0xFA) {
			telNr = -1;
		}
		telNr ++;
		return telNr;
	}

	@Override
	public int commandsPending() {
		return queue.size();
	}

	@Override
	public void dispose() {
        disableSend();
		postDisposeRequest();
	}

    private void disableSend() {
        sendAllowed = false;
    }

    /**
	 * Waits until command queue is empty, then notifies this queue that it won't be used anymore.
	 * Queue is not usable after this method call.
	 */
	private void postDisposeRequest() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Polls every 500 ms until the sending thread has removed every telegram. Only
				// then are the loop stopped, the listener removed, and sender and receiver
				// released.
				while (!queue.isEmpty()) {
                    try {
                        Thread.sleep(500L);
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

	/**
     * Starts sending thread.
     * Extract first telegram from queue and send it. Wait until response is received.
     *     If response is positive - remove telegram from queue
     *     If response is negative - try to send telegram again.
     * Go for this if queue is not empty.
     *
     * If queue is empty, wait until it gets filled again.
     */
    private void startSendingThread() {
		this.running = true;
		Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    if (!queue.isEmpty()) {
                        // element() leaves the telegram at the head, so a NAK makes the next pass
                        // resend the same telegram.
                        sendToBaseStation(queue.element());
                        waitForResponse();
                        decideWhatToDoAccordingToResponse();
                    } else {
                        waitUntilQueueFilled();
                    }
                }
            }

            /**
             * Waits till queue isn't filled.
             * CountDownLatch is used for waiting.
             */
            private void waitUntilQueueFilled() {
                try {
                    while (queue.isEmpty() && running) {
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("Waiting for queue");
                        }
                        // A CountDownLatch cannot be reset, so a fresh one is made for each wait.
                        senderLatch = new CountDownLatch(1);
                        if (queue.isEmpty() && running) {
                            senderLatch.await();
                        }
                    }
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }

            /**
             * Waits for response from orderman.
             */
            private void waitForResponse() {
                // Waits with no time limit until an ACK or NAK arrives. An interrupt is only
                // logged and the wait goes on.
                while (responses.isEmpty()) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Waiting for response");
                    }
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        if (LOG.isErrorEnabled()) {
                            LOG.error(e.getMessage(), e);
                        }
                    }
                }
            }

            private void decideWhatToDoAccordingToResponse() {
                // Exactly one response is consumed per transmission. Only an ACK removes the head
                // telegram.
                boolean response = responses.remove();
                if (response) {
                    queue.remove();
                }
            }

            /**
             * Sends telegram to specified orderman serial number.
             * Sending is done synchronized with TransmittingRunnable: will lock the sender, set
             * the data and then allow the sender to do it's work.
             */
            private void sendToBaseStation(Telegram telegram) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Locking sender for telegram:" + telegram);
                }
                sender.lock();
                // Clears fields left over from the previous telegram before the new ones are set.
                sender.reset();
                sender.setSerial(telegram.getSerialNumber());
                sender.setInstruction(telegram.getInstruction());
                sender.setInstructionData(telegram.getInstructionData());
                sender.setTelegramNumber(telegram.getTelegramNumber());
                try {
                    sender.transmit();
                } finally {
                    sender.unlock();
                }
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Sender unlocked for telegram:" + telegram);
                }
            }
        });
		thread.setName("CommandQueue");
        if (LOG.isDebugEnabled()) {
            LOG.debug("Starting sending thread: " + thread);
        }
        thread.start();
	}

	private TelegramListener getResponseListener() {
        // The same instance is returned each time so dispose removes exactly the listener that was
        // added.
        if (responseListener != null) {
            return responseListener;
        }
		responseListener = new TelegramListener() {
			@Override
			public void telegramReceived(TelegramReceivedEvent evt) {
				if (queue.isEmpty()) {
					return;
				}
				Telegram telegram = evt.getTelegram();
				// Only telegrams from the serial at the head of the queue count. Telegram numbers
				// are not compared, and instructions other than ACK and NAK are ignored.
				if (telegram.getSerialNumber() != queue.peek().getSerialNumber()) {
					return;
				}
                OmanInstruction instruction = telegram.getInstruction();
				if (OmanInstruction.ACK_INSTR.equals(instruction)) {
					responses.add(true);
					senderLatch.countDown();
				} else if (OmanInstruction.NAK_INSTR.equals(instruction)) {
					responses.add(false);
					senderLatch.countDown();
				}
			}
		};
		return responseListener;
	}

}
