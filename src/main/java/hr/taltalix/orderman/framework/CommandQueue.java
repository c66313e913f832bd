package hr.taltalix.orderman.framework;

import hr.taltalix.orderman.driver.OmanInstruction;

/**
 * CommandQueue can be used for sending commands to orderman. Commands will be queued and sent one by one.
 * CommandQueue expect basic ACK/NAK communication, so don't use it with instructions that doesn't
 * support acknowledgement.
 *
 * Exceptions associated with sending directly to orderman, like communication exceptions, will not be
 * thrown from this queue.
 */
public interface CommandQueue {

    /**
     * Add command to command queue, which will be sent when it's turn comes.
     * @param serial integer serial number of orderman. 0 should be used for broadcasting.
     * @param instruction {@link OmanInstruction} to send
     * @param data data to be sent with instruction. Must be ints in range 0 - 0xFF or telegram will be
     * rejected. Maximal amount of data per telegram is 200.
     * @throws IllegalArgumentException if data size or ints are overflowing, and IllegalStateException if
     * queue is being disposed.
     */
	void send(int serial, OmanInstruction instruction, int[] data) throws IllegalArgumentException;

    /**
     * Get amount of telegrams waiting in queue.
     * @return amount of telegrams waiting in queue
     */
	int commandsPending();

    /**
     * Dispose this command queue.
     */
	void dispose();
}
