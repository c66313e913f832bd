package hr.taltalix.common.processor;

/**
 * Izvrsava procesore jedan po jedan: procesor koji se pokrene dok drugi jos radi (npr. naplata s
 * kase i s udaljenog uredjaja u isto vrijeme) ceka da prethodni zavrsi. Greska procesora se
 * prosljeduje pozivatelju.
 */
public class SyncProcessorExecutor {

	private final Object lock = new Object();

	public void executeProcessor(Processor processor) {
		synchronized (lock) {
			processor.finish();
		}
	}
}
