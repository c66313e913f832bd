/*
 * Exercises DefaultOperaSubtotalDivider, which checks POS items (Stavka) and groups them by
 * accounting group, PDV rate and PPOT rate into numbered subtotal fields of an
 * OperaPMSPostRequest. Fixture helpers build items with fixed amounts rounded by a two-place
 * IznosRounder, so every expected figure is a sum of those amounts. For example, three 5.10 items
 * in group HR at 13+0 give 15.30, written to subtotal 1 as "1530". validateStavke is expected to
 * reject bad input with PMSValidationException, while divideStavkePoSubtotalima raises
 * SubtotalException. setUp replaces the request and the divider before every test, so no subtotal
 * carries over between tests.
 */
package hr.taltalix.pos.pms.opera;

import hr.taltalix.pos.calc.DefaultIznosRounder;
import hr.taltalix.pos.calc.IznosRounder;
import hr.taltalix.pos.data.Stavka;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

public class DefaultOperaSubtotalDividerTest {

	/**
	 * Rebuilt in setUp before each test; the tests call only validateStavke,
	 * divideStavkePoSubtotalima and getSubtotalsToString on it.
	 */
	private OperaSubtotalDivider subtotalDevider;
	private IznosRounder iznosRounder;
	/**
	 * Receives the subtotal strings; a fresh instance per test keeps assertions independent of
	 * earlier runs.
	 */
	private OperaPMSPostRequest operaPMSPostRequest;

	/**
	 * Accounting group codes the divider is expected to accept; a code outside this set, such as
	 * "R", must be rejected.
	 */
	private static final String KG_HRANA = "HR";
	private static final String KG_PICE = "PI";
	private static final String KG_SPORT = "S1";
	private static final String KG_SPORT2 = "S2";
	private static final String KG_SPORT3 = "S3";
	private static final String KG_TRGOVINA = "TR";
	private static final String KG_OSTALO = "OS";
	/**
	 * Rates carry scale 2, so 25 becomes 25.00; the accepted PDV rates in these tests are 5, 13
	 * and 25, and the PPOT rates are 0 and 3.
	 */
	private static final BigDecimal STOPA_PDV_25 = new BigDecimal(25).setScale(2, RoundingMode.HALF_UP);
	private static final BigDecimal STOPA_PDV_13 = new BigDecimal(13).setScale(2, RoundingMode.HALF_UP);
	private static final BigDecimal STOPA_PDV_5 = new BigDecimal(5).setScale(2, RoundingMode.HALF_UP);
	private static final BigDecimal STOPA_PPOT_0 = new BigDecimal(0).setScale(2, RoundingMode.HALF_UP);
	private static final BigDecimal STOPA_PPOT_3 = new BigDecimal(3).setScale(2, RoundingMode.HALF_UP);

	@Before
	public void setUp() throws Exception {
		operaPMSPostRequest = new OperaPMSPostRequest();
		subtotalDevider = new DefaultOperaSubtotalDivider();
		// Scale 2 yields amounts such as 5.10 and 20.80, from which the subtotal sums and the
		// report text are built.
		iznosRounder = new DefaultIznosRounder(2);
	}

	/**
	 * Izbacuje {@link PMSValidationException} ako je proslijedjena lista
	 * stavki null.
	 */
	@Test(expected = PMSValidationException.class)
	public void isStavkeValidTest_Null() {
		subtotalDevider.validateStavke(null);
	}

	/**
	 * Sve stavke imaju dozvoljenu knjigovodstvenu grupu te PDV i PPOT stopu
	 * pa validacija ne smije baciti iznimku.
	 */
	@Test
	public void isStavkeValidTest_Sucess() {
		List<Stavka> stavke = createStavke();
		try {
			subtotalDevider.validateStavke(stavke);
		} catch (SubtotalException e) {
			// Wraps the failure with a message so the test reports why valid items were rejected.
			throw new SubtotalException("Ne bi smjelo bacati exception!", e);
		}
	}

	/**
	 * 
	 * Imamo lošu knjigovodstvenu grupu
	 */
	@Test(expected = PMSValidationException.class)
	public void isStavkeValidTest_GrupaFail() {
		List<Stavka> stavke = createInvalidGrupaStavke();
		subtotalDevider.validateStavke(stavke);
		// Reached only if no exception is thrown, which turns a missing rejection into a failure
		// with this message.
		Assert.fail("Treba baciti exception jer je loša knjigovodstvena grupa.");

	}

	/**
	 * 
	 * Imamo lošu PDV stopu
	 */
	@Test(expected = PMSValidationException.class)
	public void isStavkeValidTest_PDVFail() {
		List<Stavka> stavke = createInvalidPDVStavke();
		subtotalDevider.validateStavke(stavke);
		Assert.fail("Treba baciti exception jer je loš PDV.");

	}

	/**
	 * 
	 * Imamo lošu PPOT stopu
	 */
	@Test(expected = PMSValidationException.class)
	public void isStavkeValidTest_PPOTFail() {
		List<Stavka> stavke = createInvalidPPOTStavke();
		subtotalDevider.validateStavke(stavke);
		Assert.fail("Treba baciti exception jer je loš PPOT.");

	}

	/**
	 * Test uspješnog odvajanja stavki po subtotalima gdje su subtotali
	 * gradjeni za: [KG_TEHOLOGIJ][PDV_STOPA][PPOT_STOPA]
	 */
	@Test
	public void devideSubtotalStavkeTest_Sucess() {
		List<Stavka> stavke = createStavke();

		subtotalDevider.divideStavkePoSubtotalima(operaPMSPostRequest, stavke);

		// Amounts are written without a decimal point: HR at 13+0 is 3 x 5.10 = 15.30, giving
		// "1530", and PI at 13+0 is 2 x 5.10 = 10.20, giving "1020".
		Assert.assertEquals("Iznos subtotala 1 treba biti 1530", "1530", operaPMSPostRequest.getSubtotal1());
		Assert.assertEquals("Iznos subtotala 2 treba biti 1012", "1020", operaPMSPostRequest.getSubtotal2());
		// 41.60 is 2 x 20.80 at 25+0; 13660 is PI at 13+3, which is 2 x 68.30 = 136.60.
		Assert.assertEquals("Iznos subtotala 3 treba biti 4160", "4160", operaPMSPostRequest.getSubtotal3());
		Assert.assertEquals("Iznos subtotala 4 treba biti 13660", "13660", operaPMSPostRequest.getSubtotal4());

	}

	/**
	 * Test uspješnog odvajanja stavki po subtotalima gdje su subtotali
	 * gradjeni za: [KG_TEHOLOGIJ][PDV_STOPA][PPOT_STOPA]
	 */
	@Test
	public void devideSubtotalStavkeTestPromjenjivaCijena_Sucess() {
		List<Stavka> stavke = createStavkeSport();

		subtotalDevider.divideStavkePoSubtotalima(operaPMSPostRequest, stavke);

		// Each of S1, S2 and S3 holds one 15.00 item at 25+0, so each group lands in its own field
		// as "1500" instead of being merged with the others.
		Assert.assertEquals("Iznos subtotala 9 treba biti 1500", "1500", operaPMSPostRequest.getSubtotal9());
		Assert.assertEquals("Iznos subtotala 11 treba biti 1500", "1500", operaPMSPostRequest.getSubtotal11());
		Assert.assertEquals("Iznos subtotala 12 treba biti 1500", "1500", operaPMSPostRequest.getSubtotal12());

	}

	/**
	 * Null pointer refenca na object {@link OperaPMSPostRequest }
	 */
	@Test(expected = SubtotalException.class)
	public void devideSubtotalStavkeTest_Null() {
		List<Stavka> stavke = createStavke();
		subtotalDevider.divideStavkePoSubtotalima(null, stavke);
		Assert.fail("Treba vratiti exception jer je operaPMSPostRequest null.");
	}

	/**
	 * Null pointer refenca na object {@link List<Stavka> }
	 */
	@Test(expected = SubtotalException.class)
	public void devideSubtotalStavkeTest_StavkeNull() {
		subtotalDevider.divideStavkePoSubtotalima(operaPMSPostRequest, null);
		Assert.fail("Treba vratiti exception jer su stavke null.");
	}

	/**
	 * Metoda pozvana dva puta treba da vrati jednako iznose na svakom
	 * subtotalu.
	 */
	@Test
	public void devideSubtotalStavkeDvaPutaTest_Sucess() {
		List<Stavka> stavke = createStavke();

		subtotalDevider.divideStavkePoSubtotalima(operaPMSPostRequest, stavke);
		// The second pass over the same list must leave the same values, so the divider may not
		// add onto subtotals already set on the request.
		subtotalDevider.divideStavkePoSubtotalima(operaPMSPostRequest, stavke);

		Assert.assertEquals("Iznos subtotala 1 treba biti 1530", "1530", operaPMSPostRequest.getSubtotal1());
		Assert.assertEquals("Iznos subtotala 2 treba biti 1012", "1020", operaPMSPostRequest.getSubtotal2());
		Assert.assertEquals("Iznos subtotala 3 treba biti 4160", "4160", operaPMSPostRequest.getSubtotal3());
		Assert.assertEquals("Iznos subtotala 4 treba biti 13660", "13660", operaPMSPostRequest.getSubtotal4());

	}

	/**
	 * Test ispisa subtotala kljuca [KG_TEHOLOGIJ][PDV_STOPA][PPOT_STOPA] koji
	 * se koriste za potebe izvjštaja.
	 */
	@Test
	public void test_SubtotaliToStringReportAddonSuccess() {
		List<Stavka> stavke = createStavke();

		String subtotalsForReport = subtotalDevider.getSubtotalsToString(stavke);

		// Each entry is the group code, the PDV rate padded to two characters ("HR 5"), "+", the
		// PPOT rate, then the sum right-aligned in ten characters, with two entries per line
		// separated by two spaces. Keys appear in the order their first item occurs in
		// createStavke; for example, PI13+3 is 2 x 68.30 = 136.60 and TR25+0 is 3 x 20.80 = 62.40.
		String subtotaliExpected = "HR13+0     15.30  PI13+0     10.20\n"
				+ "HR25+0     41.60  PI13+3    136.60\n" + "PI25+0     41.60  PI25+3     22.40\n"
				+ "OS25+0     41.60  HR 5+0    155.40\n" + "S125+0     41.60  TR25+0     62.40\n";

		String msg = "Subtotali moraju odgovarati!";
		Assert.assertEquals(msg, subtotaliExpected, subtotalsForReport);
	}

	/**
	 * Imamo kao i uvijek lošu tehonološku grupu
	 */
	@Test(expected = SubtotalException.class)
	public void devideSubtotalStavkeTest_TehnoloskaGrupaFail() {
		List<Stavka> stavke = new LinkedList<>();
		stavke.add(createStavkaGrupa25and0("Hrana"));
		// The second item's group string matches no known code, so dividing must fail even though
		// the first item is valid.
		stavke.add(createStavkaGrupa10and0("Nepostojeca tehnoloska grupa"));

		subtotalDevider.divideStavkePoSubtotalima(operaPMSPostRequest, stavke);
	}

	/**
	 * Imamo lošu PDV stopu
	 */
	@Test(expected = SubtotalException.class)
	public void devideSubtotalStavkeTest_PdvStopaFail() {
		List<Stavka> stavke = new LinkedList<>();
		Stavka stavka = new Stavka();
		stavka.setIznos(iznosRounder.round(20.8));
		stavka.setKnjigovodstvenaGrupa(KG_HRANA);
		// 11 is not one of the accepted PDV rates 5, 13 and 25, while the group and PPOT 0 are
		// valid, so only the PDV check can fail.
		stavka.setStopaPdv(new BigDecimal(11));
		stavka.setStopaPpot(STOPA_PPOT_0);
		stavke.add(stavka);

		subtotalDevider.divideStavkePoSubtotalima(operaPMSPostRequest, stavke);
	}

	/**
	 * Imamo lošu PPOT stopu
	 */
	@Test(expected = SubtotalException.class)
	public void devideSubtotalStavkeTest_PpotStopaFail() {
		List<Stavka> stavke = new LinkedList<>();
		Stavka stavka = new Stavka();
		stavka.setIznos(iznosRounder.round(20.8));
		stavka.setKnjigovodstvenaGrupa(KG_HRANA);
		stavka.setStopaPdv(STOPA_PDV_25);
		// 18 is outside the accepted PPOT rates 0 and 3, while PDV 25 is valid, which isolates the
		// PPOT check.
		stavka.setStopaPpot(new BigDecimal(18));
		stavke.add(stavka);

		subtotalDevider.divideStavkePoSubtotalima(operaPMSPostRequest, stavke);
	}

	private List<Stavka> createInvalidGrupaStavke() {
		List<Stavka> stavke = new LinkedList<>();

		stavke.add(createStavkaGrupa10and0(KG_HRANA));
		stavke.add(createStavkaGrupa10and0(KG_PICE));
		// Only the third item is bad, because "R" is not a known accounting group.
		stavke.add(createStavkaGrupa10and0("R"));
		stavke.add(createStavkaGrupa10and0(KG_PICE));

		return stavke;
	}

	private List<Stavka> createInvalidPDVStavke() {
		List<Stavka> stavke = new LinkedList<>();
		Stavka invalidStavka = new Stavka();
		invalidStavka.setNaziv("Invalid stavka - loš PDV");
		invalidStavka.setIznos(iznosRounder.round(68.3));
		invalidStavka.setKnjigovodstvenaGrupa(KG_HRANA);
		// PDV 18 is the single invalid value here; the item's group and PPOT 3 are both accepted.
		invalidStavka.setStopaPdv(new BigDecimal(18));
		invalidStavka.setStopaPpot(STOPA_PPOT_3);

		stavke.add(createStavkaGrupa10and0(KG_HRANA));
		stavke.add(createStavkaGrupa25and3(KG_PICE));
		stavke.add(invalidStavka); // invalid struktura stavka
		stavke.add(createStavkaGrupa25and3(KG_PICE));

		return stavke;
	}

	private List<Stavka> createInvalidPPOTStavke() {
		List<Stavka> stavke = new LinkedList<>();
		Stavka invalidStavka = new Stavka();
		invalidStavka.setNaziv("Invalid stavka - loš PPOT");
		invalidStavka.setIznos(iznosRounder.round(68.3));
		invalidStavka.setKnjigovodstvenaGrupa(KG_HRANA);
		invalidStavka.setStopaPdv(STOPA_PDV_13);
		// PDV 13 is valid but PPOT 13 is not, so only the PPOT check can reject the list.
		invalidStavka.setStopaPpot(new BigDecimal(13));

		stavke.add(createStavkaGrupa10and0(KG_HRANA));
		stavke.add(createStavkaGrupa25and3(KG_PICE));
		stavke.add(invalidStavka);
		stavke.add(createStavkaGrupa25and3(KG_PICE));

		return stavke;
	}

	/**
	 * Twenty-two items spread over ten distinct group/PDV/PPOT keys, with repeats so that each key
	 * sums more than one amount; the division, repeat and report tests derive every expected value
	 * from this list.
	 */
	private List<Stavka> createStavke() {
		List<Stavka> stavke = new LinkedList<>();

		stavke.add(createStavkaGrupa10and0(KG_HRANA));
		stavke.add(createStavkaGrupa10and0(KG_HRANA));
		stavke.add(createStavkaGrupa10and0(KG_HRANA));
		stavke.add(createStavkaGrupa10and0(KG_PICE));
		stavke.add(createStavkaGrupa10and0(KG_PICE));
		stavke.add(createStavkaGrupa25and0(KG_HRANA));
		stavke.add(createStavkaGrupa25and0(KG_HRANA));
		stavke.add(createStavkaGrupa10and3(KG_PICE));
		stavke.add(createStavkaGrupa10and3(KG_PICE));
		stavke.add(createStavkaGrupa25and0(KG_PICE));
		stavke.add(createStavkaGrupa25and0(KG_PICE));
		stavke.add(createStavkaGrupa25and3(KG_PICE));
		stavke.add(createStavkaGrupa25and3(KG_PICE));
		stavke.add(createStavkaGrupa25and0(KG_OSTALO));
		stavke.add(createStavkaGrupa25and0(KG_OSTALO));
		stavke.add(createStavkaGrupa5and0(KG_HRANA));
		stavke.add(createStavkaGrupa5and0(KG_HRANA));
		stavke.add(createStavkaGrupa25and0(KG_SPORT));
		stavke.add(createStavkaGrupa25and0(KG_SPORT));
		stavke.add(createStavkaGrupa25and0(KG_TRGOVINA));
		stavke.add(createStavkaGrupa25and0(KG_TRGOVINA));
		stavke.add(createStavkaGrupa25and0(KG_TRGOVINA));

		return stavke;
	}

	/**
	 * One item per sport group, all with the same amount and rates, so only the accounting group
	 * can keep them apart.
	 */
	private List<Stavka> createStavkeSport() {
		List<Stavka> stavke = new LinkedList<>();
		stavke.add(createStavkaSport(KG_SPORT)); // {15+25,0}
		stavke.add(createStavkaSport(KG_SPORT2)); // {15+25,0}
		stavke.add(createStavkaSport(KG_SPORT3)); // {15+25,0}
		return stavke;
	}

	/**
	 * 11.20 at 25+3; two of these make PI25+3 = 22.40 in the report.
	 */
	private Stavka createStavkaGrupa25and3(String tehnoloskaGrupa) {
		Stavka stavka = new Stavka();
		stavka.setIznos(iznosRounder.round(11.2));
		stavka.setKnjigovodstvenaGrupa(tehnoloskaGrupa);
		stavka.setStopaPdv(STOPA_PDV_25); // S1: 25,00
		stavka.setStopaPpot(STOPA_PPOT_3); // S2: 3,00
		return stavka;
	}

	/**
	 * 68.30 at PDV 13 and PPOT 3, the only fixture with a non-zero PPOT used by the division
	 * tests.
	 */
	private Stavka createStavkaGrupa10and3(String tehnoloskaGrupa) {
		Stavka stavka = new Stavka();
		stavka.setIznos(iznosRounder.round(68.3));
		stavka.setKnjigovodstvenaGrupa(tehnoloskaGrupa);
		stavka.setStopaPdv(STOPA_PDV_13); // S1: 13,00
		stavka.setStopaPpot(STOPA_PPOT_3); // S2: 3,00
		return stavka;
	}

	/**
	 * 5.10 at PDV 13 and PPOT 0, the smallest fixture amount; it also serves as a valid filler
	 * item in the invalid lists.
	 */
	private Stavka createStavkaGrupa10and0(String tehnoloskaGrupa) {
		Stavka stavka = new Stavka();
		stavka.setIznos(iznosRounder.round(5.1));
		stavka.setKnjigovodstvenaGrupa(tehnoloskaGrupa);
		stavka.setStopaPdv(STOPA_PDV_13); // S1: 13,00
		stavka.setStopaPpot(STOPA_PPOT_0); // S2: 0,00
		return stavka;
	}

	/**
	 * 20.80 at 25+0; pairs of these give each 41.60 entry in the report.
	 */
	private Stavka createStavkaGrupa25and0(String tehnoloskaGrupa) {
		Stavka stavka = new Stavka();
		stavka.setIznos(iznosRounder.round(20.8));
		stavka.setKnjigovodstvenaGrupa(tehnoloskaGrupa);
		stavka.setStopaPdv(STOPA_PDV_25); // S1: 25,00
		stavka.setStopaPpot(STOPA_PPOT_0); // S2: 0,00
		return stavka;
	}

	/**
	 * 77.70 at 5+0; two of these give HR 5+0 = 155.40, the only one-digit PDV rate and so the
	 * entry that shows the padding.
	 */
	private Stavka createStavkaGrupa5and0(String tehnoloskaGrupa) {
		Stavka stavka = new Stavka();
		stavka.setIznos(iznosRounder.round(77.7));
		stavka.setKnjigovodstvenaGrupa(tehnoloskaGrupa);
		stavka.setStopaPdv(STOPA_PDV_5); // S1: 5.00
		stavka.setStopaPpot(STOPA_PPOT_0); // S2: 0,00
		return stavka;
	}

	/**
	 * 15 rounds to 15.00, which the request reports as "1500".
	 */
	private Stavka createStavkaSport(String tehnoloskaGrupa) {
		Stavka stavka = new Stavka();
		stavka.setIznos(iznosRounder.round(15));
		stavka.setKnjigovodstvenaGrupa(tehnoloskaGrupa);
		stavka.setStopaPdv(STOPA_PDV_25); // S1: 25.00
		stavka.setStopaPpot(STOPA_PPOT_0); // S2: 0,00
		return stavka;
	}

}
