package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import junit.framework.TestCase;

/**
 * Osnova testova procesora koji rade na kasi u ime konobara: pripremi kasu i konobara, a podklasa
 * daje novi procesor i postavlja njegova posebna svojstva. Procesor bez kase ne smije zavrsiti.
 */
public abstract class AbstractKasaProcessorTest extends TestCase {

	protected Kasa kasa;

	protected Konobar konobar;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		kasa = new Kasa();
		kasa.setSifra("12345");
		konobar = new Konobar(1L, "6789", "Ozzy", "Klumpy", "Klumpy");
	}

	/**
	 * Stvara procesor koji se testira.
	 */
	protected abstract AbstractKasaKonobarProcessor createProcessor();

	/**
	 * Novi procesor bez ikakvih postavki.
	 */
	protected AbstractKasaKonobarProcessor newProcessorInstance() {
		return createProcessor();
	}

	/**
	 * Postavlja svojstva koja trazi samo procesor koji se testira.
	 */
	protected abstract void setProcessorSpecifficProperties(AbstractKasaKonobarProcessor processor);

	/**
	 * Novi procesor s postavljenom kasom i konobarom.
	 */
	protected AbstractKasaKonobarProcessor newFilledProcessorInstance() {
		AbstractKasaKonobarProcessor processor = newProcessorInstance();
		processor.setKasa(kasa);
		processor.setKonobar(konobar);
		return processor;
	}

	public void testWithoutKasa() {
		AbstractKasaKonobarProcessor processor = newProcessorInstance();
		processor.setKonobar(konobar);
		try {
			setProcessorSpecifficProperties(processor);
			processor.finish();
			fail("Finished without kasa!");
		} catch (ProcessorException e) {
			// ok
		}
	}
}
