package hr.taltalix.pos.communication;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * Stari tekstualni protokol prema proxyju narukvica: jedna poruka po vezi, odgovor je jedan redak
 * (do CR ili LF, ili do zatvaranja veze) i vraca se bez okolnih praznina.
 */
public final class SocketClientOld {

	private static final Charset CHARSET = Charset.forName("UTF-8");

	private static final int TIMEOUT_MILLIS = 30000;

	private SocketClientOld() {
	}

	public static String sendData(String host, int port, String data) throws CommunicationException {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), TIMEOUT_MILLIS);
			socket.setSoTimeout(TIMEOUT_MILLIS);
			OutputStream output = socket.getOutputStream();
			output.write(data.getBytes(CHARSET));
			output.flush();

			Reader reader = new InputStreamReader(socket.getInputStream(), CHARSET);
			StringBuilder odgovor = new StringBuilder();
			int c;
			while ((c = reader.read()) > -1) {
				if ((c == '\r' || c == '\n') && odgovor.length() > 0) {
					break;
				}
				odgovor.append((char) c);
			}
			String result = odgovor.toString().trim();
			if (result.length() == 0) {
				throw new CommunicationException("Nema odgovora s " + host + ":" + port + "!");
			}
			return result;
		} catch (IOException e) {
			throw new CommunicationException("Greška u komunikaciji s " + host + ":" + port + "! " + e.getMessage(), e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// veza je vec zatvorena
			}
		}
	}
}
