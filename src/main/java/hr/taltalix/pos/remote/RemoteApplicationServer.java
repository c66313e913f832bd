package hr.taltalix.pos.remote;

import java.io.IOException;

/**
 * Posluzitelj na kasi kojem se spajaju udaljeni uredjaji (POS-T aplikacije konobara).
 */
public interface RemoteApplicationServer {

	void startServer() throws IOException;

	void stop();

	boolean isStarted();
}
