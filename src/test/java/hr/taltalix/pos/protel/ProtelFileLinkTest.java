/*
 * Exercises the Protel file link on a temporary directory. setUp saves the current values of the
 * four Protel preference keys and the global rec type. It then runs the configuration processor
 * through afterPropertiesSet, the setters and finish, so that the directory, encoding and retry
 * timeout are stored as real preferences. tearDown puts each key and the rec type back. Each test
 * reads the stored configuration through a new data service, then writes bills with
 * ProtelFileWriter or reads INHOUSE.DAT through ProtelFileReader and NaplataGostProtelParser. The
 * last test checks that the processor stores nothing without a till.
 */
package hr.taltalix.pos.protel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.persistence.MISHSupport;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.NaplataGost;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.SmjestajnaJedinica;
import hr.taltalix.pos.plugins.model.RecType;
import hr.taltalix.pos.protel.config.ProtelConfigurationProcessorImpl;
import hr.taltalix.pos.protel.data.ProtelConfiguration;
import hr.taltalix.pos.protel.data.persistence.ProtelConfigurationDataServiceImpl;
import hr.taltalix.pos.protel.data.persistence.ProtelSmjestajnaJedinicaDataService;
import hr.taltalix.pos.protel.data.serialization.NaplataGostProtelParser;
import hr.taltalix.pos.protel.data.serialization.RacunSerializer;
import hr.taltalix.pos.protel.io.ProtelFileReader;
import hr.taltalix.pos.protel.io.ProtelFileWriter;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Protel file link: the directory is set through the plug-in's own settings (processor and
 * preferences); bills are serialized and appended to a file there, guests and units are read from
 * INHOUSE.DAT there.
 */
public class ProtelFileLinkTest {

	/**
	 * Preference keys the processor writes. Any key left out of this list would keep the test's
	 * value after the run, because only these are saved and restored.
	 */
	private static final String[] KEYS = { "protel.directory", "protel.retry.timeout", "protel.file.access.timeout", "protel.file.encoding" };

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Value of each key before the test, or null when the key was absent.
	 */
	private final Map<String, String> saved = new HashMap<String, String>();
	private RecType savedRecType;
	private File dir;
	private Kasa kasa;

	@Before
	public void setUp() throws Exception {
		// PREFERENCES is a shared static node, so the tests write to the real user preferences and
		// must restore them.
		Preferences p = ProtelConfigurationDataServiceImpl.PREFERENCES;
		for (String k : KEYS) {
			saved.put(k, p.get(k, null));
		}
		// The rec type is global state that finish changes, so it is restored as well.
		savedRecType = MISHSupport.getCurrentRecType();
		dir = temp.newFolder("protel");
		kasa = new Kasa();
		kasa.setSifra("K1");

		ProtelConfigurationProcessorImpl processor = new ProtelConfigurationProcessorImpl();
		processor.setProtelConfigurationDataService(new ProtelConfigurationDataServiceImpl());
		// Called once the data service is set and before the setters; the settings test shows that
		// a processor built this way reports the stored rec type.
		processor.afterPropertiesSet();
		// Without a till, finish throws ProcessorException and stores nothing, as the last test
		// checks.
		processor.setKasa(kasa);
		processor.setRecType(RecType.PROTEL_REC);
		processor.setDirectory(dir.getAbsolutePath());
		processor.setFileEncoding("windows-1250");
		processor.setRetryTimeout(1);
		// Only finish writes the settings; the setters alone leave the stored values unchanged.
		processor.finish();
	}

	@After
	public void tearDown() {
		Preferences p = ProtelConfigurationDataServiceImpl.PREFERENCES;
		for (String k : KEYS) {
			// Preferences.put does not accept null, so a key that was absent before the test is
			// removed instead.
			if (null == saved.get(k)) {
				p.remove(k);
			} else {
				p.put(k, saved.get(k));
			}
		}
		MISHSupport.setRecType(savedRecType);
	}

	/**
	 * Builds a bill with waiter id 5 and a fixed date and time, so the serialized date and time
	 * fields are predictable.
	 */
	private Racun racun(int stol, int redniBroj) {
		Racun racun = new Racun();
		racun.setStol(stol);
		racun.setRedniBrojRacuna(redniBroj);
		racun.setKonobarId(5L);
		Calendar c = Calendar.getInstance();
		// clear() zeroes every field, milliseconds included, which Calendar.getInstance would
		// otherwise fill from the current time.
		c.clear();
		c.set(1998, Calendar.OCTOBER, 25, 19, 17, 0);
		racun.setDatumVrijeme(c.getTime());
		return racun;
	}

	/**
	 * For each bill, the first payment carries the guest id and room-unit details that the R
	 * record needs. Waiter id 5 resolves to a waiter whose code is "6", and that code appears in
	 * the T record.
	 */
	private RacunSerializer serializer(Racun... racuni) throws Exception {
		NaplataRacunaService naplate = mock(NaplataRacunaService.class);
		for (Racun racun : racuni) {
			NaplataRacuna naplata = new NaplataRacuna();
			naplata.addDetalj(new DetaljNaplate("GostID", "4812"));
			naplata.addDetalj(new DetaljNaplate("SmjestajnaJedinicaBroj", "110"));
			// The stub matches by the bill passed in, so only the bills handed to this helper get
			// payment details.
			when(naplate.findFirstNaplataRacuna(racun)).thenReturn(naplata);
		}
		KonobarService konobari = mock(KonobarService.class);
		when(konobari.findById(5L)).thenReturn(new Konobar("6", "Ana"));
		RacunSerializer serializer = new RacunSerializer();
		serializer.setNaplataRacunaService(naplate);
		serializer.setKonobarService(konobari);
		return serializer;
	}

	/** Job: two paid bills are appended, one record block each, to a file in the set directory. */
	@Test
	public void billsAreSerializedAndAppendedInTheConfiguredDirectory() throws Exception {
		Racun prvi = racun(5, 306762);
		Racun drugi = racun(1234, 1235);
		RacunSerializer serializer = serializer(prvi, drugi);
		ProtelFileWriter writer = new ProtelFileWriter();
		writer.setTimeout(2000);
		// A new data service instance reads back what setUp's finish stored, which proves the
		// settings went through the preferences.
		ProtelConfiguration c = new ProtelConfigurationDataServiceImpl().find();
		assertEquals(dir.getAbsolutePath(), c.getDirectory());
		File file = new File(c.getDirectory(), "POS.DAT");
		for (Racun racun : new Racun[] { prvi, drugi }) {
			// Each bill is appended separately, with a 2000 ms wait limit, to POS.DAT in the
			// configured directory and encoding.
			writer.append(file, c.getFileEncoding(), serializer.serialize(kasa, racun), 2000L);
		}
		// Each bill becomes three CRLF-ended records. R holds the guest and unit. T holds the
		// table, bill number, till code, waiter code, date and time fields, and an amount. G
		// follows. The second bill's block comes after the first one.
		assertEquals("{R|4812|110|0}\r\n{T|5|306762|K1|6|19981025|191700|0.00}\r\n{G|1|1|200.00}\r\n"
				+ "{R|4812|110|0}\r\n{T|1234|1235|K1|6|19981025|191700|0.00}\r\n{G|1|1|200.00}\r\n",
				FileUtils.readFileToString(file, "windows-1250"));
	}

	/** Job: the units are read from INHOUSE.DAT of the set directory, one per room, in file order. */
	@Test
	public void unitsAreReadFromInhouseDatOfTheConfiguredDirectory() throws Exception {
		// Two guests share unit 110. The X record and the empty line are not guest records.
		FileUtils.writeStringToFile(new File(dir, "INHOUSE.DAT"),
				"{R|1|110|Ivo Ivic}\r\n{X|ignored}\r\n\r\n{R|2|12|Ana Anic}\r\n{R|3|110|Eva Ivic}\r\n", "windows-1250");
		// A reader timeout of 0 is used because the file exists here.
		ProtelSmjestajnaJedinicaDataService service = unitService(0);

		// Unit 110 is listed once although two guests are in it. Units keep the order in which
		// they first appear: 110, then 12.
		List<SmjestajnaJedinica> units = service.findByKasaAndSmjestajniObjektIdAndDatum(kasa, 7L, null);
		assertEquals(2, units.size());
		assertEquals("110", units.get(0).getBroj());
		assertEquals("12", units.get(1).getBroj());
		// A known unit number yields an id (here equal to the object id passed in); an unknown
		// number yields null.
		assertEquals(Long.valueOf(7L), service.findSmjestajnaJedinicaIdBySmjestajniObjektIdAndBrojSmjestajneJedinice(7L, "12"));
		assertNull(service.findSmjestajnaJedinicaIdBySmjestajniObjektIdAndBrojSmjestajneJedinice(7L, "99"));
		// The filter "12" leaves exactly one unit.
		assertEquals(1, service.findByKasaSmjestajniObjektIdDatumAndFilter(kasa, 7L, null, "12").size());
	}

	/**
	 * The reader timeout is a parameter so that the missing-file test can use a short wait.
	 */
	private ProtelSmjestajnaJedinicaDataService unitService(int readerTimeout) {
		ProtelFileReader reader = new ProtelFileReader();
		reader.setTimeout(readerTimeout);
		ProtelSmjestajnaJedinicaDataService service = new ProtelSmjestajnaJedinicaDataService();
		service.setProtelConfigurationDataService(new ProtelConfigurationDataServiceImpl());
		service.setProtelFileReader(reader);
		service.setNaplataGostProtelParser(new NaplataGostProtelParser());
		return service;
	}

	@Test
	public void guestsAreReadInTheConfiguredEncoding() throws Exception {
		// Š, Č and ć are written in windows-1250. Reading them with the stored encoding must give
		// back the same text.
		FileUtils.writeStringToFile(new File(dir, "INHOUSE.DAT"), "{R|4812|110|Šime Čačić}\n", "windows-1250");
		ProtelConfiguration c = new ProtelConfigurationDataServiceImpl().find();
		// The stored retry timeout is passed on as the reader's wait limit.
		String tekst = new ProtelFileReader().readAll(new File(c.getDirectory(), "INHOUSE.DAT"), c.getFileEncoding(), c.getRetryTimeout());
		NaplataGost gost = new NaplataGostProtelParser().parse(kasa, tekst).get(0);
		assertEquals(Long.valueOf(4812L), gost.getId());
		assertEquals("Šime Čačić", gost.getNaziv());
		assertEquals("110", gost.getGostSmjestajnaJedinica().getBroj());
	}

	@Test
	public void unreadableInhouseDatAndBadGuestRecordsAreServiceErrors() throws Exception {
		// No INHOUSE.DAT is written in this test, and the temporary folder is new for each test.
		// The service must wrap the reader's IOException in a ServiceException that names the
		// file.
		try {
			unitService(50).findByKasaAndSmjestajniObjektIdAndDatum(kasa, 7L, null);
			fail("missing INHOUSE.DAT");
		} catch (ServiceException e) {
			assertTrue(e.getMessage().contains("INHOUSE.DAT"));
			assertTrue(e.getCause() instanceof IOException);
		}
		for (String bad : new String[] { "{R|12x|110|Ivo}", "{R|4812}" }) {
			try {
				new NaplataGostProtelParser().parse(kasa, "{R|1|1|A}\n" + bad);
				fail(bad);
			} catch (ServiceException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("2. redu"));
			}
		}
	}

	/** The writer ends every record with CRLF and gives up with IOException after its timeout. */
	@Test
	public void writerEndsRecordsWithCrlfAndFailsAfterTimeout() throws Exception {
		ProtelFileWriter writer = new ProtelFileWriter();
		writer.setTimeout(100);
		File file = new File(dir, "out.dat");
		// The expected text shows the rule: "a" gets CRLF appended, "b\r" gets only "\n", and
		// "c\n" is left as it is.
		writer.append(file, "windows-1250", "a", 1L);
		writer.append(file, "windows-1250", "b\r", 1L);
		writer.append(file, "windows-1250", "c\n", 1L);
		assertEquals("a\r\nb\r\nc\n", FileUtils.readFileToString(file, "windows-1250"));
		try {
			// A directory cannot be opened for appending. After the 10 ms limit the writer throws
			// an IOException whose cause is the underlying IOException.
			writer.append(dir, "windows-1250", "x", 10L);
			fail("a directory cannot be appended to");
		} catch (IOException e) {
			assertTrue(e.getCause() instanceof IOException);
		}
	}

	/** Settings are stored only by finish, and only with a till; the rec type goes global with them. */
	@Test
	public void settingsAreStoredOnlyOnFinishWithATill() throws Exception {
		// A new processor starts from the settings stored in setUp, so getRecType returns
		// PROTEL_REC.
		ProtelConfigurationProcessorImpl processor = new ProtelConfigurationProcessorImpl();
		processor.setProtelConfigurationDataService(new ProtelConfigurationDataServiceImpl());
		processor.afterPropertiesSet();
		assertEquals(RecType.PROTEL_REC, processor.getRecType());
		// Setters only change the processor; the stored directory stays the one from setUp until
		// finish succeeds.
		processor.setDirectory("/elsewhere");
		processor.setRecType(RecType.MISH_REC);
		assertEquals(dir.getAbsolutePath(), new ProtelConfigurationDataServiceImpl().find().getDirectory());
		try {
			// No till was set, so finish throws. Neither the directory nor the global rec type
			// changes.
			processor.finish();
			fail("no till");
		} catch (ProcessorException e) {
			assertEquals(dir.getAbsolutePath(), new ProtelConfigurationDataServiceImpl().find().getDirectory());
			assertEquals(RecType.PROTEL_REC, MISHSupport.getCurrentRecType());
		}
	}
}
