/*
 * Exercises DefaultOperaSubtotalDivider through three entry points. validateStavke must reject a
 * null list and any item whose accounting group, VAT rate or PPOT rate it does not accept.
 * divideStavkePoSubtotalimaINaplati spreads bill items into the numbered subtotals of each payment
 * in a list of NaplataDataHolder, scaled by a share. getSubtotalsToString sums subtotal details
 * across bills into a two-column report. setUp gives each test a fresh divider, a rounder and two
 * holders with empty NaplataRacuna objects, while factory methods build items with fixed amounts
 * and rate pairs and, where given a NaplataRacuna, write the item sum as its total.
 */
package hr.taltalix.pos.pms.opera;

import hr.taltalix.pos.calc.DefaultIznosRounder;
import hr.taltalix.pos.calc.IznosRounder;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.VrstaNaplate;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

public class DefaultOperaSubtotalDividerTest {
	
	/**
	 * Declared as OperaSubtotalDivider, so the tests reach the default implementation only through
	 * the methods that type exposes.
	 */
	private OperaSubtotalDivider subtotalDevider;
	/**
	 * Rounds the double amounts the item factories pass to setIznos; built in setUp with the
	 * argument 2, and every amount the assertions compare is a two-decimal string.
	 */
	private IznosRounder iznosRounder;
	/**
	 * Accounting group codes set on items; the report labels expected in
	 * test_SubtotaliToStringReportAddonSuccess start with these same codes, except PR, which has
	 * no report entry.
	 */
	private static final String KG_HRANA = "HR";
	private static final String KG_PICE = "PI";
	private static final String KG_SPORT = "S1";
	private static final String KG_SPORT2 = "S2";
	private static final String KG_SPORT3 = "S3";
	private static final String KG_TRGOVINA = "TR";
	private static final String KG_IZLETI = "IZ";
	private static final String KG_OSTALO = "OS";
	private static final String KG_PREPAID = "PR";
	
	/**
	 * Rates are built with scale 2, so 25 is held as 25.00; the failure tests instead use unlisted
	 * rates such as new BigDecimal(11), which have scale 0.
	 */
	private static final BigDecimal STOPA_PDV_0 = 
		new BigDecimal(0).setScale(2, RoundingMode.HALF_UP);
	private static final BigDecimal STOPA_PDV_25 = 
		new BigDecimal(25).setScale(2, RoundingMode.HALF_UP);
	private static final BigDecimal STOPA_PDV_13 = 
		new BigDecimal(13).setScale(2, RoundingMode.HALF_UP);
	private static final BigDecimal STOPA_PDV_5 = 
		new BigDecimal(5).setScale(2, RoundingMode.HALF_UP);
	private static final BigDecimal STOPA_PPOT_0 = 
		new BigDecimal(0).setScale(2, RoundingMode.HALF_UP);
	private static final BigDecimal STOPA_PPOT_3 = 
		new BigDecimal(3).setScale(2, RoundingMode.HALF_UP);
	/**
	 * Share of the bill given to the first payment; with ONE, holder 0 receives the full item
	 * amounts, as the success tests assert. devideSubtotalStavkeViseVPTest_Sucess shadows it with
	 * a computed share.
	 */
	private BigDecimal udio = BigDecimal.ONE;
	
	/**
	 * JUnit 4 creates a new test instance for each test method, so this list starts empty and
	 * holds exactly the two holders from setUp when a test begins.
	 */
	private List<NaplataDataHolder> naplataRacunaDataHolders = 
		new LinkedList<NaplataDataHolder>();

	@Before
	public void setUp() throws Exception {
		this.subtotalDevider = new DefaultOperaSubtotalDivider();
		this.iznosRounder = new DefaultIznosRounder(2);
		
		// Two holders model a bill paid in two parts; only devideSubtotalStavkeViseVPTest_Sucess
		// asserts on the second one, the other tests read holder 0 alone.
		this.naplataRacunaDataHolders.add(
				new NaplataDataHolder(new NaplataRacuna(), new VrstaNaplate()));
		this.naplataRacunaDataHolders.add(
				new NaplataDataHolder(new NaplataRacuna(), new VrstaNaplate()));
	}
	
	@Test(expected = PMSValidationException.class)
	public void isStavkeValidTest_Null() {
		// A null list must end in PMSValidationException; a NullPointerException or a normal
		// return would fail the test.
		this.subtotalDevider.validateStavke(null);
	}
	
	@Test
	public void isStavkeValidTest_Sucess() {
		List<Stavka> stavke = this.createStavke(
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna());
		
		try {
			// Any SubtotalException from validating the well-formed createStavke list is rewrapped
			// with a message saying none should be thrown, so the failure carries that context.
			this.subtotalDevider.validateStavke(stavke);
			
		} catch (SubtotalException e) {
			throw new SubtotalException("Ne bi smjelo bacati exception!", e);
		}
	}

	
	@Test(expected = PMSValidationException.class)
	public void isStavkeValidTest_GrupaFail() {
		// The unknown group R sits third, after two valid items, so validation has to look past
		// the first item to reject the list.
		List<Stavka> stavke = this.createInvalidGrupaStavke();
		
		this.subtotalDevider.validateStavke(stavke);
		// Reached only if validateStavke returns normally; Assert.fail then throws AssertionError,
		// which is not the expected exception type, so the test fails.
		Assert.fail("Treba baciti exception jer je loša knjigovodstvena grupa.");
	}

	@Test(expected = PMSValidationException.class)
	public void isStavkeValidTest_PDVFail() {
		// The list mixes valid 13/0 and 25/3 items around one item whose group and PPOT are valid,
		// so the VAT check alone has to reject it.
		List<Stavka> stavke = this.createInvalidPDVStavke();
		
		this.subtotalDevider.validateStavke(stavke);
		Assert.fail("Treba baciti exception jer je loš PDV.");
	}
	
	@Test(expected = PMSValidationException.class)
	public void isStavkeValidTest_PPOTFail() {
		// Here 13 is a valid VAT rate but is passed as the PPOT rate, so the same number must be
		// accepted in one role and rejected in the other.
		List<Stavka> stavke = this.createInvalidPPOTStavke();
		
		this.subtotalDevider.validateStavke(stavke);
		Assert.fail("Treba baciti exception jer je loš PPOT.");
	}	
	
	
	@Test
	public void devideSubtotalStavkeTest_Sucess() {
		List<Stavka> stavke = this.createStavke(
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna());

		// createStavke set holder 0's total to 668.20, the sum of its 27 items, and with udio ONE
		// the subtotals below hold the full amounts.
		this.subtotalDevider.divideStavkePoSubtotalimaINaplati(stavke, udio, naplataRacunaDataHolders);	
		
		// Each expected value is an item count times a factory amount: subtotal 1 is three HR
		// items at 13/0, 3 × 5.10 = 15.30; subtotal 2 is two PI items at 13/0, 2 × 5.10 = 10.20;
		// subtotal 3 is two HR items at 25/0, 2 × 20.80 = 41.60.
		Assert.assertEquals("Iznos subtotala 1 treba biti 15.30", "15.30", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal1().toString());

		Assert.assertEquals("Iznos subtotala 2 treba biti 10.12", "10.20", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal2().toString());

		Assert.assertEquals("Iznos subtotala 3 treba biti 41.60", "41.60", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal3().toString());

		// Subtotal 4 collects the two PI items from createStavkaGrupa10and3, which carry VAT 13
		// and PPOT 3: 2 × 68.30 = 136.60.
		Assert.assertEquals("Iznos subtotala 4 treba biti 136.60", "136.60", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal4().toString());

		
		// Subtotal 13 is the single IZ item, 19.30; subtotal 14 is the two OS items at 0/0, 2 ×
		// 19.30 = 38.60, leaving out the OS items at 25/0, so the group alone does not pick the
		// subtotal; subtotal 15 is the two PR items, 2 × 20.80 = 41.60.
		Assert.assertEquals("Iznos subtotala 13 treba biti 19.30", "19.30", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal13().toString());

		Assert.assertEquals("Iznos subtotala 14 treba biti 38.60", "38.60", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal14().toString());
		
		Assert.assertEquals("Iznos subtotala 15 treba biti 41.60", "41.60", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal15().toString());

	}
	
	@Test
	public void devideSubtotalStavkeTestPromjenjivaCijena_Sucess() {
		List<Stavka> stavke = this.createStavkeSport(
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna());

		// Three 15.00 items at 25/0 in groups S1, S2 and S3 must land in three separate subtotals,
		// 9, 11 and 12, each holding exactly one item.
		this.subtotalDevider.divideStavkePoSubtotalimaINaplati(stavke, udio, naplataRacunaDataHolders);	
		
		Assert.assertEquals("Iznos subtotala 9 treba biti 15.00", "15.00", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal9().toString());

		Assert.assertEquals("Iznos subtotala 11 treba biti 15.00", "15.00", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal11().toString());

		Assert.assertEquals("Iznos subtotala 12 treba biti 15.00", "15.00", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal12().toString());
	}	
	
	
	@Test(expected = SubtotalException.class)
	public void devideSubtotalStavkeTest_StavkeNull() {
		// A null list passed to the divide step must fail with SubtotalException, whereas the null
		// case of validateStavke expects PMSValidationException.
		this.subtotalDevider.divideStavkePoSubtotalimaINaplati(null, udio, naplataRacunaDataHolders);
		Assert.fail("Treba vratiti exception jer su stavke null.");
	}		

	@Test
	public void devideSubtotalStavkeDvaPutaTest_Sucess() {
		List<Stavka> stavke = this.createStavke(
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna());

		// The first call fills holder 0 and the second runs over the same items and holders; if
		// the divider added onto subtotals already set, subtotal 1 would read 30.60 instead of
		// 15.30 and the assertions would fail.
		this.subtotalDevider.divideStavkePoSubtotalimaINaplati(stavke, udio, naplataRacunaDataHolders);

		/** Drugi poziv mora dati iste subtotale kao i prvi */
		this.subtotalDevider.divideStavkePoSubtotalimaINaplati(stavke, udio, naplataRacunaDataHolders);
		
		Assert.assertEquals("Iznos subtotala 1 treba biti 15.30", "15.30", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal1().toString());

		Assert.assertEquals("Iznos subtotala 2 treba biti 10.12", "10.20", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal2().toString());

		Assert.assertEquals("Iznos subtotala 3 treba biti 41.60", "41.60", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal3().toString());

		Assert.assertEquals("Iznos subtotala 4 treba biti 136.60", "136.60", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal4().toString());
	}
	
	/**
	 * Test ispisa subtotala u string.
	 * <br/>
	 * Testira se: <ul>
	 * <li>metoda {@link OperaSubtotalDivider#getSubtotalsToString}</li>
	 * </ul>
	 */
	@Test
	public void test_SubtotaliToStringReportAddonSuccess() {
		// prvi racun
		List<NaplataRacuna> naplateRacuna = new LinkedList<NaplataRacuna>();
		NaplataRacuna naplataRacuna = new NaplataRacuna();
		naplateRacuna.add(naplataRacuna);
		// Details are name and value string pairs named Subtotal1 to Subtotal15; the report sums
		// each name across both bills, so Subtotal1 gives 15.00 + 7.00 = 22.00 and Subtotal4 gives
		// 10.10 + 10.20 = 20.30.
		naplataRacuna.addDetalj(new DetaljNaplate("Subtotal1", "15.00"));
		naplataRacuna.addDetalj(new DetaljNaplate("Subtotal2", "10.00"));
		naplataRacuna.addDetalj(new DetaljNaplate("Subtotal3", "30.00"));
		naplataRacuna.addDetalj(new DetaljNaplate("Subtotal4", "10.10"));
		naplataRacuna.addDetalj(new DetaljNaplate("Subtotal5", "2.00"));
		naplataRacuna.addDetalj(new DetaljNaplate("Subtotal6", "11.00"));
		naplataRacuna.addDetalj(new DetaljNaplate("Subtotal7", "10.00"));
		naplataRacuna.addDetalj(new DetaljNaplate("Subtotal8", "10.00"));
		naplataRacuna.addDetalj(new DetaljNaplate("Subtotal9", "10.00"));
		naplataRacuna.addDetalj(new DetaljNaplate("Subtotal10", "10.00"));
		naplataRacuna.addDetalj(new DetaljNaplate("Subtotal11", "10.00"));
		naplataRacuna.addDetalj(new DetaljNaplate("Subtotal12", "10.00"));
		naplataRacuna.addDetalj(new DetaljNaplate("Subtotal13", "10.00"));
		naplataRacuna.addDetalj(new DetaljNaplate("Subtotal14", "0.00"));
		naplataRacuna.addDetalj(new DetaljNaplate("Subtotal15", "0.00"));
		
		// drugi racun
		NaplataRacuna naplataRacuna2 = new NaplataRacuna();
		naplataRacuna2.addDetalj(new DetaljNaplate("Subtotal1", "7.00"));
		naplataRacuna2.addDetalj(new DetaljNaplate("Subtotal2", "9.00"));
		naplataRacuna2.addDetalj(new DetaljNaplate("Subtotal3", "11.00"));
		naplataRacuna2.addDetalj(new DetaljNaplate("Subtotal4", "10.20"));
		naplataRacuna2.addDetalj(new DetaljNaplate("Subtotal5", "10.00"));
		naplataRacuna2.addDetalj(new DetaljNaplate("Subtotal6", "15.00"));
		naplataRacuna2.addDetalj(new DetaljNaplate("Subtotal7", "20.00"));
		naplataRacuna2.addDetalj(new DetaljNaplate("Subtotal8", "25.00"));
		naplataRacuna2.addDetalj(new DetaljNaplate("Subtotal9", "30.00"));
		naplataRacuna2.addDetalj(new DetaljNaplate("Subtotal10", "0.00"));
		naplataRacuna2.addDetalj(new DetaljNaplate("Subtotal11", "10.00"));
		naplataRacuna2.addDetalj(new DetaljNaplate("Subtotal12", "15.00"));
		naplataRacuna2.addDetalj(new DetaljNaplate("Subtotal13", "110.00"));
		naplataRacuna2.addDetalj(new DetaljNaplate("Subtotal14", "20.00"));
		naplataRacuna2.addDetalj(new DetaljNaplate("Subtotal15", "0.00"));

		// Both bills must be in the list before formatting, since every expected sum combines one
		// value from each.
		naplateRacuna.add(naplataRacuna2);

		String subtotalsForReport = subtotalDevider.getSubtotalsToString(naplateRacuna);		

		// Entries run in subtotal order 1 to 14, two per line: a six-character label of group
		// code, VAT rate padded to two characters, a plus sign and PPOT rate, then the sum
		// right-aligned in ten characters, two spaces between entries and a newline after each
		// pair. Subtotal 15 sums to 0.00 on both bills and has no entry.
		String subtotaliExpected = 
			  "HR13+0     22.00  PI13+0     19.00\n"
			+ "HR25+0     41.00  PI13+3     20.30\n"
			+ "PI25+0     12.00  PI25+3     26.00\n"
			+ "OS25+0     30.00  HR 5+0     35.00\n"
			+ "S125+0     40.00  TR25+0     10.00\n"
			+ "S225+0     20.00  S325+0     25.00\n"
			+ "IZ 0+0    120.00  OS 0+0     20.00\n"
			;
		Assert.assertEquals("Subtotali moraju odgovarati!", subtotaliExpected, subtotalsForReport);
	}	
	
	@Test(expected = SubtotalException.class)
	public void devideSubtotalStavkeTest_TehnoloskaGrupaFail() {
		// No validateStavke call is made first, so the divide step itself must reject the second
		// item's unknown group with SubtotalException.
		List<Stavka> stavke = new LinkedList<Stavka>();
		stavke.add(createStavkaGrupa25and0("Hrana"));
		stavke.add(createStavkaGrupa13and0("Nepostojeca tehnoloska grupa"));
		
		this.subtotalDevider.divideStavkePoSubtotalimaINaplati(stavke, udio, naplataRacunaDataHolders);	
	}	
	
	
	@Test(expected = SubtotalException.class)
	public void devideSubtotalStavkeTest_PdvStopaFail() {
		List<Stavka> stavke = new LinkedList<Stavka>();
		Stavka stavka = new Stavka();
		// Group and PPOT are valid here, so the divide step must reject the item on its VAT rate
		// of 11.
		stavka.setIznos(iznosRounder.round(20.80));
		stavka.setKnjigovodstvenaGrupa(KG_HRANA);
		stavka.setStopaPdv(new BigDecimal(11));	// nepostojeća stopa pdv-a
		stavka.setStopaPpot(STOPA_PPOT_0);
		stavke.add(stavka);
		
		this.subtotalDevider.divideStavkePoSubtotalimaINaplati(stavke, udio, naplataRacunaDataHolders);	
	}	
	
	@Test(expected = SubtotalException.class)
	public void devideSubtotalStavkeTest_PpotStopaFail() {
		List<Stavka> stavke = new LinkedList<Stavka>();
		Stavka stavka = new Stavka();
		// Group and VAT 25 are valid, so the rejection has to come from the PPOT rate of 18.
		stavka.setIznos(iznosRounder.round(20.80));
		stavka.setKnjigovodstvenaGrupa(KG_HRANA);
		stavka.setStopaPdv(STOPA_PDV_25);
		stavka.setStopaPpot(new BigDecimal(18));	// nepostojeća stopa ppot-a
		stavke.add(stavka);
		
		this.subtotalDevider.divideStavkePoSubtotalimaINaplati(stavke, udio, naplataRacunaDataHolders);	
	}		

	@Test
	public void devideSubtotalStavke0KnTest_Sucess() {
		// Every item costs 0.00, so holder 0's total is zero too; each subtotal must still print
		// as 0.00, and a zero of scale 0, whose toString is 0, would fail these string
		// comparisons.
		List<Stavka> stavke = this.createStavke0Kn(
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna());

		this.subtotalDevider.divideStavkePoSubtotalimaINaplati(stavke, udio, naplataRacunaDataHolders);	
		
		Assert.assertEquals("Iznos subtotala 1 treba biti 0.00", "0.00", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal1().toString());

		Assert.assertEquals("Iznos subtotala 2 treba biti 0.00", "0.00", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal2().toString());

		Assert.assertEquals("Iznos subtotala 3 treba biti 0.00", "0.00", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal3().toString());

		Assert.assertEquals("Iznos subtotala 4 treba biti 0.00", "0.00", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal4().toString());

		Assert.assertEquals("Iznos subtotala 5 treba biti 0.00", "0.00", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal5().toString());

		Assert.assertEquals("Iznos subtotala 6 treba biti 0.00", "0.00", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal6().toString());

		Assert.assertEquals("Iznos subtotala 7 treba biti 0.00", "0.00", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal7().toString());

		Assert.assertEquals("Iznos subtotala 8 treba biti 0.00", "0.00", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal8().toString());

		Assert.assertEquals("Iznos subtotala 9 treba biti 0.00", "0.00", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal9().toString());

		Assert.assertEquals("Iznos subtotala 10 treba biti 0.00", "0.00", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal10().toString());

		Assert.assertEquals("Iznos subtotala 11 treba biti 0.00", "0.00", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal11().toString());

		Assert.assertEquals("Iznos subtotala 12 treba biti 0.00", "0.00", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal12().toString());

		Assert.assertEquals("Iznos subtotala 13 treba biti 0.00", "0.00", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal13().toString());

		Assert.assertEquals("Iznos subtotala 14 treba biti 0.00", "0.00", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal14().toString());
		
		Assert.assertEquals("Iznos subtotala 15 treba biti 0.00", "0.00", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal15().toString());
	}

	@Test
	public void devideSubtotalStavkeViseVPTest_Sucess() {
		// Five 13/0 items total 25.50, split as 15.30 of HR and 10.20 of PI. new
		// BigDecimal(double) keeps the binary value: 25.5 is exact, while 14.35 becomes a value
		// just below 14.35, which the eight-place rounding of the share absorbs.
		List<Stavka> stavke = this.createViseVPStavke();
		BigDecimal totalracuna = new BigDecimal(25.50);
		this.naplataRacunaDataHolders.get(0).getNaplataRacuna().setTotal(new BigDecimal(14.35));

		// 14.35 / 25.50 = 0.5627450980..., rounded to eight places gives a share of 0.56274510.
		BigDecimal udio = createUdioNaplate(
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna(), totalracuna);
		
		this.subtotalDevider.divideStavkePoSubtotalimaINaplati(stavke, udio, naplataRacunaDataHolders);	
		
		// Holder 0 gets the share of each subtotal: 15.30 × 0.56274510 = 8.61 and 10.20 ×
		// 0.56274510 = 5.74, adding up to its total of 14.35.
		Assert.assertEquals("Iznos subtotala 1 treba biti 8.61", "8.61", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal1().toString());

		Assert.assertEquals("Iznos subtotala 2 treba biti 5.74", "5.74", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getSubtotal2().toString());

		Assert.assertEquals("Iznos naplate 1 treba biti 14.35", "14.35", 
				this.naplataRacunaDataHolders.get(0).getNaplataRacuna()
					.getSubtotals().getTotalAmmount().toString());
		
		// Holder 1's expected values are what holder 0 left: 15.30 − 8.61 = 6.69 and 10.20 − 5.74
		// = 4.46, 11.15 in all, so no cent is lost or gained in rounding.
		Assert.assertEquals("Iznos subtotala 1 treba biti 6.69", "6.69", 
				this.naplataRacunaDataHolders.get(1).getNaplataRacuna()
					.getSubtotals().getSubtotal1().toString());

		Assert.assertEquals("Iznos subtotala 2 treba biti 4.46", "4.46", 
				this.naplataRacunaDataHolders.get(1).getNaplataRacuna()
					.getSubtotals().getSubtotal2().toString());
		
		Assert.assertEquals("Iznos naplate 2 treba biti 11.15", "11.15", 
				this.naplataRacunaDataHolders.get(1).getNaplataRacuna()
					.getSubtotals().getTotalAmmount().toString());
		
		// The two payment totals, 14.35 + 11.15, must add up exactly to the bill total of 25.50.
		BigDecimal total = this.naplataRacunaDataHolders.get(0).getNaplataRacuna().getSubtotals()
				.getTotalAmmount().add(this.naplataRacunaDataHolders.get(1).getNaplataRacuna().getSubtotals()
						.getTotalAmmount());
		
		Assert.assertEquals("Iznos sume totala naplate treba biti 25.50", "25.50", total.toString());
	}

	
	/**
	 * All four items carry valid 13/0 rates, so the group code is the only thing that can make
	 * validation fail.
	 */
	private List<Stavka> createInvalidGrupaStavke() {

		List<Stavka> stavke = new LinkedList<Stavka>();
		
		stavke.add(createStavkaGrupa13and0(KG_HRANA));
		stavke.add(createStavkaGrupa13and0(KG_PICE));
		stavke.add(createStavkaGrupa13and0("R"));		// nepostojeca
		stavke.add(createStavkaGrupa13and0(KG_PICE));
		return stavke;
	}

	private List<Stavka> createInvalidPDVStavke() {
		List<Stavka> stavke = new LinkedList<Stavka>();
		// Only VAT is out of range on this item; its group, amount and PPOT of 3 match
		// combinations the other helpers use.
		Stavka invalidStavka = new Stavka();
		invalidStavka.setNaziv("Invalid stavka - loš PDV");
		invalidStavka.setIznos(iznosRounder.round(68.30));
		invalidStavka.setKnjigovodstvenaGrupa(KG_HRANA);
		invalidStavka.setStopaPdv(new BigDecimal(18));	// nepostojeće
		invalidStavka.setStopaPpot(STOPA_PPOT_3);
		
		stavke.add(createStavkaGrupa13and0(KG_HRANA));
		stavke.add(createStavkaGrupa25and3(KG_PICE));
		stavke.add(invalidStavka);
		stavke.add(createStavkaGrupa25and3(KG_PICE));
		return stavke;
	}

	private List<Stavka> createInvalidPPOTStavke() {
		List<Stavka> stavke = new LinkedList<Stavka>();
		// Only PPOT is out of range on this item; its VAT of 13 is one of the constant rates.
		Stavka invalidStavka = new Stavka();
		invalidStavka.setNaziv("Invalid stavka - loš PPOT");
		invalidStavka.setIznos(iznosRounder.round(68.30));
		invalidStavka.setKnjigovodstvenaGrupa(KG_HRANA);
		invalidStavka.setStopaPdv(STOPA_PDV_13);
		invalidStavka.setStopaPpot(new BigDecimal(13));	// nepostojeće
		
		stavke.add(createStavkaGrupa13and0(KG_HRANA));
		stavke.add(createStavkaGrupa25and3(KG_PICE));
		stavke.add(invalidStavka);
		stavke.add(createStavkaGrupa25and3(KG_PICE));
		return stavke;
	}

	/**
	 * Builds 27 items covering every group and rate pair the success tests assert, at least one of
	 * each, then writes their sum as the given payment's total.
	 */
	protected List<Stavka> createStavke(NaplataRacuna naplataRacuna) {
		List<Stavka> stavke = new LinkedList<Stavka>();
		
		stavke.add(createStavkaGrupa13and0(KG_HRANA));
		stavke.add(createStavkaGrupa13and0(KG_HRANA));
		stavke.add(createStavkaGrupa13and0(KG_HRANA));
		stavke.add(createStavkaGrupa13and0(KG_PICE));
		stavke.add(createStavkaGrupa13and0(KG_PICE));
		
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
		
		stavke.add(createStavkaGrupa0and0(KG_IZLETI));
		
		stavke.add(createStavkaGrupa0and0(KG_OSTALO));
		stavke.add(createStavkaGrupa0and0(KG_OSTALO));
		
		stavke.add(createStavkaGrupa25and0(KG_PREPAID));
		stavke.add(createStavkaGrupa25and0(KG_PREPAID));
		
		// With this total equal to the plain item sum, 668.20 here, a share of ONE means the
		// payment covers the whole bill.
		BigDecimal totalNaplate = BigDecimal.ZERO;
		for (Stavka stavka : stavke) {
			totalNaplate = totalNaplate.add(stavka.getIznos());
		}
		naplataRacuna.setTotal(totalNaplate);
		
		return stavke;
	}

	
	/**
	 * Three HR items worth 15.30 and two PI items worth 10.20, 25.50 in all; unlike the other list
	 * builders it leaves the payment total to the caller.
	 */
	private List<Stavka> createViseVPStavke() {
		
		List<Stavka> stavke = new LinkedList<Stavka>();
		
		stavke.add(createStavkaGrupa13and0(KG_HRANA));
		stavke.add(createStavkaGrupa13and0(KG_HRANA));
		stavke.add(createStavkaGrupa13and0(KG_HRANA));
		stavke.add(createStavkaGrupa13and0(KG_PICE));
		stavke.add(createStavkaGrupa13and0(KG_PICE));

		return stavke;
	}
	
	
	/**
	 * Covers each of the fourteen label combinations in the report, plus a PR item at 13/0 rather
	 * than the 25/0 used in createStavke, all priced 0.00.
	 */
	protected List<Stavka> createStavke0Kn(NaplataRacuna naplataRacuna) {
		List<Stavka> stavke = new LinkedList<Stavka>();
		
		stavke.add(createCustomStavka(KG_HRANA, 0.00, STOPA_PDV_13, STOPA_PPOT_0));
		stavke.add(createCustomStavka(KG_HRANA, 0.00, STOPA_PDV_13, STOPA_PPOT_0));
		stavke.add(createCustomStavka(KG_HRANA, 0.00, STOPA_PDV_13, STOPA_PPOT_0));
		stavke.add(createCustomStavka(KG_PICE, 0.00, STOPA_PDV_13, STOPA_PPOT_0));
		stavke.add(createCustomStavka(KG_PICE, 0.00, STOPA_PDV_13, STOPA_PPOT_0));
		stavke.add(createCustomStavka(KG_PICE, 0.00, STOPA_PDV_13, STOPA_PPOT_0));
		
		stavke.add(createCustomStavka(KG_HRANA, 0.00, STOPA_PDV_25, STOPA_PPOT_0));
		stavke.add(createCustomStavka(KG_HRANA, 0.00, STOPA_PDV_25, STOPA_PPOT_0));
		stavke.add(createCustomStavka(KG_HRANA, 0.00, STOPA_PDV_25, STOPA_PPOT_0));
		stavke.add(createCustomStavka(KG_PICE, 0.00, STOPA_PDV_13, STOPA_PPOT_3));
		stavke.add(createCustomStavka(KG_PICE, 0.00, STOPA_PDV_13, STOPA_PPOT_3));
		stavke.add(createCustomStavka(KG_PICE, 0.00, STOPA_PDV_13, STOPA_PPOT_3));
		stavke.add(createCustomStavka(KG_PICE, 0.00, STOPA_PDV_25, STOPA_PPOT_0));
		stavke.add(createCustomStavka(KG_PICE, 0.00, STOPA_PDV_25, STOPA_PPOT_0));
		stavke.add(createCustomStavka(KG_PICE, 0.00, STOPA_PDV_25, STOPA_PPOT_0));
		stavke.add(createCustomStavka(KG_PICE, 0.00, STOPA_PDV_25, STOPA_PPOT_3));
		stavke.add(createCustomStavka(KG_PICE, 0.00, STOPA_PDV_25, STOPA_PPOT_3));
		stavke.add(createCustomStavka(KG_PICE, 0.00, STOPA_PDV_25, STOPA_PPOT_3));
		stavke.add(createCustomStavka(KG_OSTALO, 0.00, STOPA_PDV_25, STOPA_PPOT_0));
		stavke.add(createCustomStavka(KG_OSTALO, 0.00, STOPA_PDV_25, STOPA_PPOT_0));
		stavke.add(createCustomStavka(KG_OSTALO, 0.00, STOPA_PDV_25, STOPA_PPOT_0));		

		stavke.add(createCustomStavka(KG_HRANA, 0.00, STOPA_PDV_5, STOPA_PPOT_0));
		stavke.add(createCustomStavka(KG_HRANA, 0.00, STOPA_PDV_5, STOPA_PPOT_0));
		stavke.add(createCustomStavka(KG_HRANA, 0.00, STOPA_PDV_5, STOPA_PPOT_0));
		
		stavke.add(createCustomStavka(KG_SPORT, 0.00, STOPA_PDV_25, STOPA_PPOT_0));
		stavke.add(createCustomStavka(KG_SPORT, 0.00, STOPA_PDV_25, STOPA_PPOT_0));
		stavke.add(createCustomStavka(KG_SPORT, 0.00, STOPA_PDV_25, STOPA_PPOT_0));

		stavke.add(createCustomStavka(KG_TRGOVINA, 0.00, STOPA_PDV_25, STOPA_PPOT_0));
		stavke.add(createCustomStavka(KG_TRGOVINA, 0.00, STOPA_PDV_25, STOPA_PPOT_0));
		stavke.add(createCustomStavka(KG_TRGOVINA, 0.00, STOPA_PDV_25, STOPA_PPOT_0));
		
		stavke.add(createCustomStavka(KG_SPORT2, 0.00, STOPA_PDV_25, STOPA_PPOT_0));
		stavke.add(createCustomStavka(KG_SPORT2, 0.00, STOPA_PDV_25, STOPA_PPOT_0));
		stavke.add(createCustomStavka(KG_SPORT2, 0.00, STOPA_PDV_25, STOPA_PPOT_0));
		
		stavke.add(createCustomStavka(KG_SPORT3, 0.00, STOPA_PDV_25, STOPA_PPOT_0));
		stavke.add(createCustomStavka(KG_SPORT3, 0.00, STOPA_PDV_25, STOPA_PPOT_0));
		stavke.add(createCustomStavka(KG_SPORT3, 0.00, STOPA_PDV_25, STOPA_PPOT_0));

		stavke.add(createCustomStavka(KG_IZLETI, 0.00, STOPA_PDV_0, STOPA_PPOT_0));		

		stavke.add(createCustomStavka(KG_OSTALO, 0.00, STOPA_PDV_0, STOPA_PPOT_0));
		
		stavke.add(createCustomStavka(KG_PREPAID, 0.00, STOPA_PDV_13, STOPA_PPOT_0));
				
		// Summing forty items of 0.00 gives a payment total of zero, the edge case the 0 Kn test
		// checks.
		BigDecimal totalNaplate = BigDecimal.ZERO;
		for (Stavka stavka : stavke) {
			totalNaplate = totalNaplate.add(stavka.getIznos());
		}
		naplataRacuna.setTotal(totalNaplate);
		
		return stavke;		
	}

	/**
	 * Three 15.00 items in the sport groups S1, S2 and S3, whose sum of 45.00 becomes the payment
	 * total.
	 */
	protected List<Stavka> createStavkeSport(NaplataRacuna naplataRacuna) {
		List<Stavka> stavke = new LinkedList<Stavka>();
		
		stavke.add(createStavkaSport(KG_SPORT));	// subtotal 9
		stavke.add(createStavkaSport(KG_SPORT2));	// subtotal 11
		stavke.add(createStavkaSport(KG_SPORT3));	// subtotal 12
		
		BigDecimal totalNaplate = BigDecimal.ZERO;
		for (Stavka stavka : stavke) {
			totalNaplate = totalNaplate.add(stavka.getIznos());
		}
		naplataRacuna.setTotal(totalNaplate);
		
		return stavke;
	}
	

	/**
	 * Factory for cases that need a chosen amount and rate pair; the double amount passes through
	 * the rounder before it is stored.
	 */
	protected Stavka createCustomStavka(String tehnoloskaGrupa, double iznos, 
			BigDecimal stopaPdv, BigDecimal stopaPpot) {
		
		Stavka stavka = new Stavka();
		stavka.setIznos(iznosRounder.round(iznos));
		stavka.setKnjigovodstvenaGrupa(tehnoloskaGrupa);
		stavka.setStopaPdv(stopaPdv);
		stavka.setStopaPpot(stopaPpot);
		return stavka;
	}		
	
	/**
	 * 11.20 at VAT 25 and PPOT 3; the PI pair in createStavke sums to 22.40.
	 */
	protected Stavka createStavkaGrupa25and3(String tehnoloskaGrupa) {
		Stavka stavka = new Stavka();
		stavka.setIznos(iznosRounder.round(11.2)); // totalna cijena: 11.20
		stavka.setKnjigovodstvenaGrupa(tehnoloskaGrupa);
		stavka.setStopaPdv(STOPA_PDV_25);
		stavka.setStopaPpot(STOPA_PPOT_3);
		return stavka;
	}		
	
	/**
	 * Sets VAT 13 and PPOT 3 on 68.30; the PI pair in createStavke makes subtotal 4 equal 136.60.
	 */
	private Stavka createStavkaGrupa10and3(String tehnoloskaGrupa) {
		Stavka stavka = new Stavka();
		stavka.setIznos(iznosRounder.round(68.30)); // totalna cijena: 68.30
		stavka.setKnjigovodstvenaGrupa(tehnoloskaGrupa);
		stavka.setStopaPdv(STOPA_PDV_13);
		stavka.setStopaPpot(STOPA_PPOT_3);
		return stavka;
	}	
	
	/**
	 * 5.10 at 13/0, the base item for subtotals 1 and 2, for all of createViseVPStavke and for the
	 * valid items in the validation lists.
	 */
	private Stavka createStavkaGrupa13and0(String tehnoloskaGrupa) {
		Stavka stavka = new Stavka();
		stavka.setIznos(iznosRounder.round(5.10)); // totalna cijena: 5.10
		stavka.setKnjigovodstvenaGrupa(tehnoloskaGrupa);
		stavka.setStopaPdv(STOPA_PDV_13);
		stavka.setStopaPpot(STOPA_PPOT_0);
		return stavka;
	}	
	
	/**
	 * 20.80 at 25/0; in createStavke each pair of HR, PI, OS, S1 or PR items gives 41.60 and the
	 * TR triple gives 62.40.
	 */
	private Stavka createStavkaGrupa25and0(String tehnoloskaGrupa) {
		Stavka stavka = new Stavka();
		stavka.setIznos(iznosRounder.round(20.80)); // totalna cijena: 20.80
		stavka.setKnjigovodstvenaGrupa(tehnoloskaGrupa);
		stavka.setStopaPdv(STOPA_PDV_25);
		stavka.setStopaPpot(STOPA_PPOT_0);
		return stavka;
	}
	
	/**
	 * 77.70 at VAT 5 with no PPOT; the HR pair in createStavke sums to 155.40.
	 */
	private Stavka createStavkaGrupa5and0(String tehnoloskaGrupa) {
		Stavka stavka = new Stavka();
		stavka.setIznos(iznosRounder.round(77.70)); // totalna cijena: 77.70
		stavka.setKnjigovodstvenaGrupa(tehnoloskaGrupa);
		stavka.setStopaPdv(STOPA_PDV_5);
		stavka.setStopaPpot(STOPA_PPOT_0);
		return stavka;
	}
	
	/**
	 * 19.30 with both rates zero; in the success test these items feed subtotals 13 and 14.
	 */
	private Stavka createStavkaGrupa0and0(String tehnoloskaGrupa) {
		Stavka stavka = new Stavka();
		stavka.setIznos(iznosRounder.round(19.30)); // totalna cijena: 19.30
		stavka.setKnjigovodstvenaGrupa(tehnoloskaGrupa);
		stavka.setStopaPdv(STOPA_PDV_0);
		stavka.setStopaPpot(STOPA_PPOT_0);
		return stavka;
	}	
	
	/**
	 * Whole amount 15 at 25/0; each sport subtotal is expected to compare as 15.00.
	 */
	private Stavka createStavkaSport(String tehnoloskaGrupa) {
		Stavka stavka = new Stavka();
		stavka.setIznos(iznosRounder.round(15));
		stavka.setKnjigovodstvenaGrupa(tehnoloskaGrupa);
		stavka.setStopaPdv(STOPA_PDV_25);
		stavka.setStopaPpot(STOPA_PPOT_0);
		return stavka;
	}		

	/**
	 * Divides the payment total by the bill total to eight places, rounding half up; a zero bill
	 * total would make BigDecimal.divide throw ArithmeticException. For 14.35 and 25.50 it returns
	 * 0.56274510.
	 */
	private BigDecimal createUdioNaplate(NaplataRacuna prvaNaplata, BigDecimal totalRacuna) {	
		BigDecimal udio = prvaNaplata.getTotal().divide(totalRacuna, 8, BigDecimal.ROUND_HALF_UP);
		return udio;
	}
}
