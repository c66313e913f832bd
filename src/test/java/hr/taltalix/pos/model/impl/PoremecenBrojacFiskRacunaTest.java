/*
 * Checks how the POS import processor treats a fiscal receipt counter and year read from an import
 * file, compared with the till's stored state. Each test builds a file-side till and a
 * database-side till with one counter helper and one date helper. It then asks the processor three
 * things: whether the counter is valid, whether the counter needs updating, and whether the year
 * needs updating. The database counter reaches the processor only through a stubbed KasaService. A
 * till id of -1 marks a till that has not been set up.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.ParametarService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.maticni.Kasa;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnitRunner;
import org.springframework.context.ApplicationContext;

@RunWith (MockitoJUnitRunner.class)
public class PoremecenBrojacFiskRacunaTest {
	@InjectMocks
	private PosPodaciImportProcessorImpl posPodaciImportProcessor;
	
	// The UDatoteci values describe the import file and are copied into kasaSer. The UBazi values
	// describe the database and go into kasa, or into the service stub for the counter.
	private Date datumUDatoteci;
	private Date datumUBazi;
	
	private Integer godinaUDatoteci;
	private Integer godinaUBazi;
	
	private Integer brojacUDatoteci;
	private Integer brojacUBazi;
	
	// kasaSer is the import-file copy of the till, and kasa is the database entity handed to the
	// processor.
	private Kasa kasaSer;
	private hr.taltalix.pos.data.Kasa kasa;
	
	@Mock
	KasaService kasaService;
	
	@Mock
	ParametarService parametarService;
	
	@Mock
	ApplicationContext applicationContext;
	
	@Mock
	RacunService racunService;
		
	@Before
	public void setUp() throws Exception {
		// This replaces the instance built by @InjectMocks with one wired through setters. The
		// runner creates the mocks before @Before runs, so the setters receive real mock objects.
		posPodaciImportProcessor = newFilledProcessorInstance();
		kasaSer = new Kasa();
		kasa = new hr.taltalix.pos.data.Kasa();
		// Ako nije posebno naznačena postavit ćemo da je kasa inicijalizirana
		kasa.setId(1L);
	}

	@After
	public void tearDown() throws Exception {
		posPodaciImportProcessor = null;
		kasa = null;
		kasaSer = null;
	}

	@Test
	public void testNepostavljenaKasa() {
		// The counter helper must come first, because it sets id -1, and that makes the date
		// helper leave the database date and year empty. The till then has database counter 1 and
		// file counter 10, and all three checks must return true.
		generateNepostavljenaKasaBrojac();
		generateNepostavljenaKasaDatum();
		
		Assert.assertTrue("Brojač treba biti u redu.", testValidanBrojac().booleanValue());
		Assert.assertTrue("Treba ažurirati brojač", testAzuriranjeBrojaca().booleanValue());
		Assert.assertTrue("Treba ažurirati godinu", testAzuriranjeGodine().booleanValue());
	}
	
	@Test
	public void testGodinaBrojacManjiUDatoteci() {
		// The file year is 2018 and the database year 2019. When the file year is earlier, the
		// counter counts as valid whether it is 8, 10 or 15 against 10, and nothing is updated.
		generateDatotekaManjiBrojac();
		generateDatotekaManjiDatum(true);
		
		Assert.assertTrue("Brojač treba biti u redu.", testValidanBrojac().booleanValue());
		Assert.assertFalse("Ne treba ažurirati brojač", testAzuriranjeBrojaca().booleanValue());
		Assert.assertFalse("Ne treba ažurirati godinu", testAzuriranjeGodine().booleanValue());
	}
	
	@Test
	public void testGodinaManjaBrojacJednak() {
		generateJednakiBrojac();
		generateDatotekaManjiDatum(true);
		
		Assert.assertTrue("Brojač treba biti u redu.", testValidanBrojac().booleanValue());
		Assert.assertFalse("Ne treba ažurirati brojač", testAzuriranjeBrojaca().booleanValue());
		Assert.assertFalse("Ne treba ažurirati godinu", testAzuriranjeGodine().booleanValue());
	}
	
	@Test
	public void testGodinaManjaBrojacVeci() {
		generateDatotekaVeciBrojac();
		generateDatotekaManjiDatum(true);
		
		Assert.assertTrue("Brojač treba biti u redu.", testValidanBrojac().booleanValue());
		Assert.assertFalse("Ne treba ažurirati brojač", testAzuriranjeBrojaca().booleanValue());
		Assert.assertFalse("Ne treba ažurirati godinu", testAzuriranjeGodine().booleanValue());
	}
	
	@Test
	public void testGodinaJednakaBrojacManji() {
		// Same year, file date 20 February against 20 March: a smaller file counter (8 against 10)
		// is valid.
		generateDatotekaManjiBrojac();
		generateDatotekaManjiDatum(false);
		
		Assert.assertTrue("Brojač treba biti u redu.", testValidanBrojac().booleanValue());
		Assert.assertFalse("Ne treba ažurirati brojač", testAzuriranjeBrojaca().booleanValue());
		Assert.assertFalse("Ne treba ažurirati godinu", testAzuriranjeGodine().booleanValue());
	}
	
	@Test
	public void testGodinaJednakaBrojacJednakPostojeRacuniBlagajnaOtvorena() {
		// Any till and date returns two receipts. In the other tests this mock is left unstubbed,
		// so find returns an empty list.
		Mockito.when(racunService.find(Mockito.any(hr.taltalix.pos.data.Kasa.class), Mockito.any(Date.class)))
		.thenReturn(Arrays.asList(new Racun[] {new Racun(), new Racun()}));
		
		generateJednakiBrojac();
		generateDatotekaManjiDatum(false);
		// Existing receipts combined with the till open for entry turn an equal counter (10
		// against 10) into an invalid one.
		kasa.setDozvoljenUnos(true);

		Assert.assertFalse("Brojač nesmije biti u redu.", testValidanBrojac().booleanValue());
		Assert.assertFalse("Ne treba ažurirati brojač", testAzuriranjeBrojaca().booleanValue());
		Assert.assertFalse("Ne treba ažurirati godinu", testAzuriranjeGodine().booleanValue());
	}
	
	@Test
	public void testGodinaJednakaBrojacJednakPostojeRacuniBlagajnaZatvorena() {
		generateJednakiBrojac();
		generateDatotekaManjiDatum(false);
		// With entry not allowed, the same equal counter stays valid.
		kasa.setDozvoljenUnos(false);
		
		Assert.assertTrue("Brojač treba biti u redu.", testValidanBrojac().booleanValue());
		Assert.assertFalse("Ne treba ažurirati brojač", testAzuriranjeBrojaca().booleanValue());
		Assert.assertFalse("Ne treba ažurirati godinu", testAzuriranjeGodine().booleanValue());
	}
	
	@Test
	public void testGodinaJednakaBrojacJednakNemaRacuna() {
		generateJednakiBrojac();
		generateDatotekaManjiDatum(false);

		Assert.assertTrue("Brojač treba biti u redu.", testValidanBrojac().booleanValue());
		Assert.assertFalse("Ne treba ažurirati brojač", testAzuriranjeBrojaca().booleanValue());
		Assert.assertFalse("Ne treba ažurirati godinu", testAzuriranjeGodine().booleanValue());
	}
	
	@Test
	public void testGodinaJednakaBrojacVeci() {
		// Same year with an earlier file date, a bigger file counter (15 against 10) is invalid.
		generateDatotekaVeciBrojac();
		generateDatotekaManjiDatum(false);

		Assert.assertFalse("Brojač nesmije biti u redu.", testValidanBrojac().booleanValue());
		Assert.assertFalse("Ne treba ažurirati brojač", testAzuriranjeBrojaca().booleanValue());
		Assert.assertFalse("Ne treba ažurirati godinu", testAzuriranjeGodine().booleanValue());
	}
	
	@Test
	public void testGodinaJednakaBrojacManji2() {
		// Both dates are 20 March 2019. The pattern is the same here: a smaller or equal counter
		// is valid, a bigger one is not.
		generateDatotekaManjiBrojac();
		generateJednakiDatum();

		Assert.assertTrue("Brojač treba biti u redu.", testValidanBrojac().booleanValue());
		Assert.assertFalse("Ne treba ažurirati brojač", testAzuriranjeBrojaca().booleanValue());
		Assert.assertFalse("Ne treba ažurirati godinu", testAzuriranjeGodine().booleanValue());
	}
	
	@Test
	public void testGodinaJednakaBrojacJednak2() {
		generateJednakiBrojac();
		generateJednakiDatum();

		Assert.assertTrue("Brojač treba biti u redu.", testValidanBrojac().booleanValue());
		Assert.assertFalse("Ne treba ažurirati brojač", testAzuriranjeBrojaca().booleanValue());
		Assert.assertFalse("Ne treba ažurirati godinu", testAzuriranjeGodine().booleanValue());
	}
	
	@Test
	public void testGodinaJednakaBrojacVeci2() {
		generateDatotekaVeciBrojac();
		generateJednakiDatum();

		Assert.assertFalse("Brojač nesmije biti u redu.", testValidanBrojac().booleanValue());
		Assert.assertFalse("Ne treba ažurirati brojač", testAzuriranjeBrojaca().booleanValue());
		Assert.assertFalse("Ne treba ažurirati godinu", testAzuriranjeGodine().booleanValue());
	}
	
	@Test
	public void testGodinaJednakaBrojacManji3() {
		// Same year, file date 20 April after the database date 20 March: now a smaller counter (8
		// against 10) is invalid, while equal and bigger counters are valid.
		generateDatotekaManjiBrojac();
		generateDatotekaVeciDatum(false);

		Assert.assertFalse("Brojač nesmije biti u redu.", testValidanBrojac().booleanValue());
		Assert.assertFalse("Ne treba ažurirati brojač", testAzuriranjeBrojaca().booleanValue());
		Assert.assertFalse("Ne treba ažurirati godinu", testAzuriranjeGodine().booleanValue());
	}
	
	@Test
	public void testGodinaJednakaBrojacJednak3() {
		generateJednakiBrojac();
		generateDatotekaVeciDatum(false);

		Assert.assertTrue("Brojač treba biti u redu.", testValidanBrojac().booleanValue());
		Assert.assertFalse("Ne treba ažurirati brojač", testAzuriranjeBrojaca().booleanValue());
		Assert.assertFalse("Ne treba ažurirati godinu", testAzuriranjeGodine().booleanValue());
	}
	
	@Test
	public void testGodinaJednakaBrojacVeci3() {
		generateDatotekaVeciBrojac();
		generateDatotekaVeciDatum(false);

		Assert.assertTrue("Brojač treba biti u redu.", testValidanBrojac().booleanValue());
		Assert.assertFalse("Ne treba ažurirati brojač", testAzuriranjeBrojaca().booleanValue());
		Assert.assertFalse("Ne treba ažurirati godinu", testAzuriranjeGodine().booleanValue());
	}
	
	@Test
	public void testGodinaVecaBrojacManji3() {
		// File year 2020 against database 2019: every counter comparison is valid, and both the
		// counter and the year must be updated.
		generateDatotekaManjiBrojac();
		generateDatotekaVeciDatum(true);

		Assert.assertTrue("Brojač treba biti u redu.", testValidanBrojac().booleanValue());
		Assert.assertTrue("Treba ažurirati brojač", testAzuriranjeBrojaca().booleanValue());
		Assert.assertTrue("Treba ažurirati godinu", testAzuriranjeGodine().booleanValue());
	}
	
	@Test
	public void testGodinaVecaBrojacJednak3() {
		generateJednakiBrojac();
		generateDatotekaVeciDatum(true);

		Assert.assertTrue("Brojač treba biti u redu.", testValidanBrojac().booleanValue());
		Assert.assertTrue("Treba ažurirati brojač", testAzuriranjeBrojaca().booleanValue());
		Assert.assertTrue("Treba ažurirati godinu", testAzuriranjeGodine().booleanValue());
	}
	
	@Test
	public void testGodinaVecaBrojacVeci3() {
		generateDatotekaVeciBrojac();
		generateDatotekaVeciDatum(true);

		Assert.assertTrue("Brojač treba biti u redu.", testValidanBrojac().booleanValue());
		Assert.assertTrue("Treba ažurirati brojač", testAzuriranjeBrojaca().booleanValue());
		Assert.assertTrue("Treba ažurirati godinu", testAzuriranjeGodine().booleanValue());
	}
	
	// The processor's own kasa field is not set here. testValidanBrojac assigns it before each
	// check.
	private PosPodaciImportProcessorImpl newFilledProcessorInstance() {
		PosPodaciImportProcessorImpl posPodaciImportProcessor = new PosPodaciImportProcessorImpl();
		posPodaciImportProcessor.setKasaService(kasaService);
		posPodaciImportProcessor.setRacunService(racunService);
		posPodaciImportProcessor.setApplicationContext(applicationContext);
		return posPodaciImportProcessor;
	}
	
	// For a till with id -1, only the file side is filled, and the database date and year keep
	// whatever the till already holds.
	private void populateKasaDatumData() {
		if(!kasa.getId().equals(-1L)) {
			kasa.setDatum(datumUBazi);
			kasa.setGodina(godinaUBazi);
		} 
		kasaSer.setDatum(datumUDatoteci);
		kasaSer.setGodina(godinaUDatoteci);
	}
	
	// Only the file counter is stored on an entity. The database counter is returned by the
	// KasaService stub instead.
	private void populateKasaBrojacData() {
		kasaSer.setSlijedeciBrojFiskRacuna(brojacUDatoteci);
	}
	
	// Calendar months start at 0, so (2019, 2, 20) gives 20 March 2019 at midnight.
	private Date generateDate(Integer year, Integer month, Integer day) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day, 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
	
	// The database date is 20 March 2019. The file date is 20 February, in 2018 when manjaGodina
	// is true and in 2019 otherwise.
	private void generateDatotekaManjiDatum(Boolean manjaGodina) {
		godinaUBazi = 2019;
		datumUBazi = generateDate(godinaUBazi, 2, 20);
		godinaUDatoteci = manjaGodina ? 2018 : 2019;
		datumUDatoteci = generateDate(godinaUDatoteci, 1, 20);
		populateKasaDatumData();
	}
	
	// The database date stays 20 March 2019. The file date is 20 April, in 2020 when vecaGodina is
	// true and in 2019 otherwise.
	private void generateDatotekaVeciDatum(Boolean vecaGodina) {
		godinaUBazi = 2019;
		datumUBazi = generateDate(godinaUBazi, 2, 20);
		godinaUDatoteci = vecaGodina ? 2020 : 2019;
		datumUDatoteci = generateDate(godinaUDatoteci, 3, 20);
		populateKasaDatumData();
	}
	
	private void generateJednakiDatum() {
		godinaUBazi = 2019;
		datumUBazi = generateDate(godinaUBazi, 2, 20);
		godinaUDatoteci = 2019;
		datumUDatoteci = generateDate(godinaUDatoteci, 2, 20);
		populateKasaDatumData();
	}
	
	private void generateDatotekaManjiBrojac() {
		// The database counter is 1 for a till with id -1 and 10 otherwise, so the file value 8 is
		// below 10 but above 1.
		brojacUBazi = kasa.getId().equals(Long.valueOf(-1L)) ? 1 : 10;
		brojacUDatoteci = 8;
		populateKasaBrojacData();
	}
	
	private void generateDatotekaVeciBrojac() {
		// The file value 15 is above both possible database counters, 1 and 10.
		brojacUBazi = kasa.getId().equals(Long.valueOf(-1L)) ? 1 : 10;
		brojacUDatoteci = 15;
		populateKasaBrojacData();
	}
	
	private void generateJednakiBrojac() {
		// The file value 10 equals the database counter for a set-up till.
		brojacUBazi = kasa.getId().equals(Long.valueOf(-1L)) ? 1 : 10;
		brojacUDatoteci = 10;
		populateKasaBrojacData();
	}
	
	// This sets id -1 before computing anything else, so any date helper called after it sees the
	// till as not set up. The database counter is 1 and the file counter 10.
	private void generateNepostavljenaKasaBrojac() {
		// Postavimo kasu u početno stanje
		kasa.setId(-1L);
		brojacUBazi = 1;
		brojacUDatoteci = 10;
		populateKasaBrojacData();
	}
	
	// This clears the database date and gives the file 20 March 2019. godinaUBazi is not set here,
	// and populateKasaDatumData ignores it anyway for id -1.
	private void generateNepostavljenaKasaDatum() {
		// Postavimo kasu u početno stanje
		datumUBazi = null;
		godinaUDatoteci = 2019;
		datumUDatoteci = generateDate(godinaUDatoteci, 2, 20);
		populateKasaDatumData();
	}
	
	// The flag is read from the current id on each call, so it follows the switch to -1 made by
	// generateNepostavljenaKasaBrojac.
	private Boolean isKasaInitialized() {
		// Ako je id jednak -1 kasa ja smatramo da nje inicijalizirana
		return !(kasa.getId().longValue() == -1L);
	}
	
	
	// Every test calls this first, so the processor's kasa and the counter stub are in place
	// before the two update checks run.
	private Boolean testValidanBrojac() {
		// Kako je processor sam dohvaća kasu u potrebno je prilagoditi
		posPodaciImportProcessor.kasa = kasa;
		// Kada god je pozvan findBrojSlijedecegFiskRacuna vraćamo @brojacUBazi
		Mockito.when(kasaService.findBrojSlijedecegFiskRacuna(Mockito.any(hr.taltalix.pos.data.Kasa.class))).thenReturn(brojacUBazi);
		return posPodaciImportProcessor.checkBrojacFiskRacunaValid(kasaSer, isKasaInitialized());
	}
	
	private Boolean testAzuriranjeBrojaca() {
		// The processor gets the file-side till and the same initialisation flag that the validity
		// check used.
		return posPodaciImportProcessor.azuriranjeBrojaca(kasaSer, isKasaInitialized());
	}
	
	private Boolean testAzuriranjeGodine() {
		return posPodaciImportProcessor.azuriranjeBrojaca(kasaSer, isKasaInitialized());
	}
}
