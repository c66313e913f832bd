package hr.taltalix.pos.pms.opera.client;

import hr.taltalix.pos.pms.MessageException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Exchanges messages with Opera over an open socket. Each message goes out framed by STX (0x02)
 * and ETX (0x03); the answer is read up to its ETX, waiting at most timeout milliseconds for
 * data (no limit when timeout is null or 0).
 */
class MessageHandler {

	private static final int STX = 0x02;
	private static final int ETX = 0x03;

	private final Socket socket;

	MessageHandler(Socket socket, Integer timeout) throws IOException {
		this.socket = socket;
		this.socket.setSoTimeout(null == timeout ? 0 : timeout);
	}

	/**
	 * Sends message and returns the answer without its framing characters.
	 */
	synchronized String sendMessage(String message) {
		try {
			OutputStream out = socket.getOutputStream();
			out.write(STX);
			out.write(message.getBytes(StandardCharsets.UTF_8));
			out.write(ETX);
			out.flush();
			return readMessage(socket.getInputStream());
		} catch (IOException e) {
			throw new MessageException(e.getMessage(), e);
		}
	}

	private String readMessage(InputStream in) throws IOException {
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		boolean started = false;
		int b;
		while ((b = in.read()) != -1) {
			if (b == STX) {
				started = true;
				answer.reset();
			} else if (b == ETX && started) {
				return new String(answer.toByteArray(), StandardCharsets.UTF_8);
			} else if (started) {
				answer.write(b);
			}
		}
		throw new MessageException("Connection closed before the end of the answer.");
	}
}
