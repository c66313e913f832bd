/*
 * Checks DefaultOperaSubtotalDivider against lists of sale items (Stavka) built here from fixed
 * amounts, group codes and tax rates. Most tests first build items and write their sum as the
 * total of the first payment holder. They then stub the mocked article service so that a lookup
 * returns an Artikal carrying the wanted subtotal number. After that they run validation, division
 * into payment subtotals, or the report string, and compare the results as two-decimal strings.
 * setUp prepares the two payment holders that the division tests write into, and the builder
 * methods at the end supply every item list.
 */
package hr.taltalix.pos.pms.opera;

import hr.taltalix.pos.calc.DefaultIznosRounder;
import hr.taltalix.pos.calc.IznosRounder;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalService;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.ArtikalServiceImpl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedList;
import java.util.List;

import junit.framework.TestCase;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

public class DefaultOperaSubtotalDividerTest {
    /**
     * The divider under test. It is recreated in setUp, so no divider state carries from one test
     * to the next.
     */
    private DefaultOperaSubtotalDivider subtotalDevider;
    /**
     * Used only by the builders, to turn double literals into item amounts. The asserted strings
     * such as "15.30" assume every amount was created through it with two places.
     */
    private IznosRounder iznosRounder;

    /**
     * Group codes that the builders put on items. Validation is expected to accept these and to
     * reject any other code, such as the "R" used in createInvalidGrupaStavke.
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
     * Each rate is scaled to two decimals, so 13 is held as 13.00. HALF_UP never acts here because
     * no digit is dropped. BigDecimal.equals treats 13 and 13.00 as different while compareTo does
     * not, and the invalid rates built later (18 and 13) are created with scale 0.
     */
    private static final BigDecimal STOPA_PDV_0 = new BigDecimal(0).setScale(
            2,
            RoundingMode.HALF_UP);
    private static final BigDecimal STOPA_PDV_25 = new BigDecimal(25).setScale(
            2,
            RoundingMode.HALF_UP);
    private static final BigDecimal STOPA_PDV_13 = new BigDecimal(13).setScale(
            2,
            RoundingMode.HALF_UP);
    private static final BigDecimal STOPA_PDV_5 = new BigDecimal(5).setScale(
            2,
            RoundingMode.HALF_UP);

    /**
     * The valid builders use only these two PPOT rates, 0.00 and 3.00. createInvalidPPOTStavke
     * uses 13 to make validation fail.
     */
    private static final BigDecimal STOPA_PPOT_0 = new BigDecimal(0).setScale(
            2,
            RoundingMode.HALF_UP);
    private static final BigDecimal STOPA_PPOT_3 = new BigDecimal(3).setScale(
            2,
            RoundingMode.HALF_UP);

    private final BigDecimal udio = BigDecimal.ONE; //udio naplata iz 'naplataRacunaDataHolders' u ukupnom total(naplati)
    /**
     * JUnit 4 creates a new test instance for each test method, so this list starts empty every
     * time and holds exactly the two holders added in setUp. Tests address them as index 0 and
     * index 1.
     */
    private final List<NaplataDataHolder> naplataRacunaDataHolders = new LinkedList<NaplataDataHolder>();
    /**
     * A Mockito mock that is replaced for each test. Until a test stubs it, any method that
     * returns an object answers null.
     */
    private ArtikalService artikalService;

    @SuppressWarnings("unchecked")
    @Before
    public void setUp() throws Exception {
        // A fresh divider is built per test. The mock must be injected before a test runs, because
        // the division tests stub article lookups and expect the divider to use that service.
        subtotalDevider = new DefaultOperaSubtotalDivider();

        // Mocking the concrete implementation means no persistence code runs. Every method returns
        // Mockito defaults until a test stubs it.
        this.artikalService = Mockito.mock(ArtikalServiceImpl.class);
        subtotalDevider.setArtikalService(artikalService);

        this.iznosRounder = new DefaultIznosRounder(2);

        // First holder, built from default objects. Every division test reads its results from
        // index 0, and the createSubtotalNStavke builders overwrite this holder's total.
        naplataRacunaDataHolders.add(new NaplataDataHolder(
                new NaplataRacuna(),
                new VrstaNaplate()));

        // The second holder gets sequence number 2 so that the two payments differ. Only
        // devideSubtotalStavkeViseVPTest gives it a total and checks its subtotals.
        NaplataRacuna naplataRacuna2 = new NaplataRacuna();
        naplataRacuna2.setRedniBroj(2);
        naplataRacunaDataHolders.add(new NaplataDataHolder(
                naplataRacuna2,
                new VrstaNaplate()));
    }

    //@todo kako testirati ako je eksceptiran ponasanje koje mora ostati prisutno u API-ju ???!!!
    @Test(expected = PMSValidationException.class)
    public void isStavkeValidTest_Null() {
        // The expected attribute passes the test only if a PMSValidationException (or a subclass
        // of it) is thrown. A NullPointerException from the null list would fail the test.
        subtotalDevider.validateStavke(null);
    }

    //@todo ova metoda pokazuje da se u dosta slucajeva oslanja na service.
    // Zato se u servisima javljaju novi servisi pa regresivno postaje sve zahtjevnnije napisati unit test.
    // Ovo je pravi case uzeti refactoring.
    // Ono sto se sa ovim moze enkapsulirati je mapiranje subtotala u artiklima sa pgoledom da li postoji kategorija.
    // Takoder ce kategorija s poglledom na to da li postoji subtotal se morati pretraziti u bazi jer kategorija ne mora biti prisutna
    // na stavkama od usluge.
    @SuppressWarnings("unused")
    @Test
    public void isStavkeValidTest_Sucess() {
        // Three HR items at 5.10, with PDV 13 and PPOT 0. Holder 0's total is set to 3 × 5.10 =
        // 15.30.
        List<Stavka> stavke = this.createSubtotal1Stavke(naplataRacunaDataHolders
                .get(0)
                .getNaplataRacuna());

        Artikal artikal = new Artikal(1L);
        artikal.setSubtotal(1);
        // The stub answers only when the argument is null, which fits items that the builders here
        // never give an article id. Any other argument gets Mockito's default null.
        Mockito.when(artikalService.findByArtikalCjenikaId(null)).thenReturn(
                artikal);
        // SubtotalException must be unchecked, because this method declares no throws clause yet
        // throws one. The wrapper keeps the original as its cause and adds a message. Any
        // SubtotalException fails the test either way.
        try {
            subtotalDevider.validateStavke(stavke);
        }
        catch (SubtotalException e) {
            throw new SubtotalException(
                    "Ne bi smjelo bacati exception!",
                    e);
        }
    }

    @SuppressWarnings("unused")
    @Test(expected = PMSValidationException.class)
    public void isStavkeValidTest_GrupaFail() {
        // The bad "R" item is third, between valid HR and PI items, so validation has to look past
        // the first items to find it.
        List<Stavka> stavke = this.createInvalidGrupaStavke();
        subtotalDevider.validateStavke(stavke);

        // Reached only if validateStavke returns normally. The AssertionFailedError from fail is
        // not a PMSValidationException, so the test then fails.
        TestCase.fail("Treba baciti exception jer je loša knjigovodstvena grupa.");
    }

    @Test(expected = PMSValidationException.class)
    public void isStavkeValidTest_PDVFail() {
        // The bad item sits between valid ones. Its PDV is 18, which is not one of the 0, 5, 13
        // and 25 rates the valid builders use, while its PPOT of 3 is valid.
        List<Stavka> stavke = this.createInvalidPDVStavke();
        subtotalDevider.validateStavke(stavke);

        TestCase.fail("Treba baciti exception jer je loš PDV.");
    }

    @Test(expected = PMSValidationException.class)
    public void isStavkeValidTest_PPOTFail() {
        // The bad item has a valid PDV of 13.00 but a PPOT of 13, whereas valid items carry only
        // 0.00 or 3.00.
        List<Stavka> stavke = this.createInvalidPPOTStavke();
        subtotalDevider.validateStavke(stavke);

        TestCase.fail("Treba baciti exception jer je loš PPOT.");
    }

    @Test
    public void devideSubtotal1StavkeTest_Sucess() {
        // Three HR items at 5.10, so holder 0's total becomes 15.30. With udio ONE, the whole
        // 15.30 is expected to land in one subtotal.
        List<Stavka> stavke = this.createSubtotal1Stavke(naplataRacunaDataHolders
                .get(0)
                .getNaplataRacuna());
        // The returned article carries subtotal number 1, and the assertion reads getSubtotal1.
        // The test therefore expects the divider to pick the slot from the looked-up article, not
        // from the group code.
        Artikal artikal = new Artikal(1L);
        artikal.setSubtotal(1);
        Mockito.when(artikalService.findByArtikalCjenikaId(null)).thenReturn(
                artikal);

        // udio is the field value ONE, meaning the full amount. Both holders are passed in, but
        // only holder 0 has a total here.
        subtotalDevider.divideStavkePoSubtotalimaINaplati(
                stavke,
                udio,
                naplataRacunaDataHolders);
        // The comparison is on toString, so scale matters: a result of 15.3 or 15.300 would fail
        // against "15.30".
        TestCase.assertEquals("Iznos subtotala 1 treba biti 15.30",
                "15.30",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal1()
                        .toString());
    }

    @Test
    public void devideSubtotal2StavkeTest_Sucess() {
        // Two PI items at 5.10 each, so holder 0's total is reset to 10.20.
        List<Stavka> stavke = this.createSubtotal2Stavke(naplataRacunaDataHolders
                .get(0)
                .getNaplataRacuna());
        // The stub returns this same Artikal instance on every later lookup in this test. The
        // setSubtotal calls below therefore change the target slot without stubbing again.
        Artikal artikal = new Artikal(1L);
        artikal.setSubtotal(2);
        Mockito.when(artikalService.findByArtikalCjenikaId(null)).thenReturn(
                artikal);

        subtotalDevider.divideStavkePoSubtotalimaINaplati(
                stavke,
                udio,
                naplataRacunaDataHolders);
        // Expected value: 2 × 5.10 = 10.20, compared as a string.
        TestCase.assertEquals("Iznos subtotala 2 treba biti 10.12",
                "10.20",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal2()
                        .toString());

        // Each builder call resets holder 0's total to the new item sum, so each assertion checks
        // only the slot filled by the division just before it.
        stavke = this.createSubtotal3Stavke(naplataRacunaDataHolders
                .get(0)
                .getNaplataRacuna());
        // Mutating the shared article makes the next lookup report subtotal 3.
        artikal.setSubtotal(3);
        subtotalDevider.divideStavkePoSubtotalimaINaplati(
                stavke,
                udio,
                naplataRacunaDataHolders);
        // Two items at 20.80 with PDV 25 and PPOT 0: 2 × 20.80 = 41.60.
        TestCase.assertEquals("Iznos subtotala 3 treba biti 41.60",
                "41.60",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal3()
                        .toString());

        // The same subtotal-3 division is run again on the same holder. The assertion still
        // expects 41.60 rather than 83.20, so repeating a division must not add onto the earlier
        // result.
        stavke = this.createSubtotal3Stavke(naplataRacunaDataHolders
                .get(0)
                .getNaplataRacuna());
        artikal.setSubtotal(3);
        subtotalDevider.divideStavkePoSubtotalimaINaplati(
                stavke,
                udio,
                naplataRacunaDataHolders);
        TestCase.assertEquals("Iznos subtotala 3 treba biti 41.60",
                "41.60",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal3()
                        .toString());

        // Two items at 68.30 with PDV 13 and PPOT 3: 2 × 68.30 = 136.60.
        stavke = this.createSubtotal4Stavke(naplataRacunaDataHolders
                .get(0)
                .getNaplataRacuna());
        artikal.setSubtotal(4);
        subtotalDevider.divideStavkePoSubtotalimaINaplati(
                stavke,
                udio,
                naplataRacunaDataHolders);
        TestCase.assertEquals("Iznos subtotala 4 treba biti 136.60",
                "136.60",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal4()
                        .toString());

        // A single KG_IZLETI item at 19.30 with both rates 0, so the expected slot-13 value equals
        // that one amount.
        stavke = this.createSubtotal13Stavke(naplataRacunaDataHolders
                .get(0)
                .getNaplataRacuna());
        artikal.setSubtotal(13);
        subtotalDevider.divideStavkePoSubtotalimaINaplati(
                stavke,
                udio,
                naplataRacunaDataHolders);
        TestCase.assertEquals("Iznos subtotala 13 treba biti 19.30",
                "19.30",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal13()
                        .toString());

        // Two KG_OSTALO items at 19.30 with both rates 0: 2 × 19.30 = 38.60.
        stavke = this.createSubtotal14Stavke(naplataRacunaDataHolders
                .get(0)
                .getNaplataRacuna());
        artikal.setSubtotal(14);
        subtotalDevider.divideStavkePoSubtotalimaINaplati(
                stavke,
                udio,
                naplataRacunaDataHolders);
        TestCase.assertEquals("Iznos subtotala 14 treba biti 38.60",
                "38.60",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal14()
                        .toString());

        // Two KG_PREPAID items at 20.80 with PDV 25: 2 × 20.80 = 41.60.
        stavke = this.createSubtotal15Stavke(naplataRacunaDataHolders
                .get(0)
                .getNaplataRacuna());
        artikal.setSubtotal(15);
        subtotalDevider.divideStavkePoSubtotalimaINaplati(
                stavke,
                udio,
                naplataRacunaDataHolders);
        TestCase.assertEquals("Iznos subtotala 15 treba biti 41.60",
                "41.60",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal15()
                        .toString());
    }

    @Test
    public void devideSubtotalStavkeDvaPutaTest_Sucess() {
        // Every division in this test runs twice with identical input and identical holders. Each
        // assertion expects the single-run amount, so the slot must be overwritten rather than
        // accumulated.
        List<Stavka> stavke = this.createSubtotal1Stavke(naplataRacunaDataHolders
                .get(0)
                .getNaplataRacuna());
        // This article has no id, unlike the ones built with new Artikal(1L). Only its subtotal
        // number is used by the stub below.
        Artikal artikal = new Artikal();
        artikal.setSubtotal(1);
        Mockito.when(artikalService.findByArtikalCjenikaId(null)).thenReturn(
                artikal);

        // ista podjela se izvodi dva puta
        subtotalDevider.divideStavkePoSubtotalimaINaplati(
                stavke,
                udio,
                naplataRacunaDataHolders);

        subtotalDevider.divideStavkePoSubtotalimaINaplati(
                stavke,
                udio,
                naplataRacunaDataHolders);

        // 15.30 and not 30.60: the second run must leave the same amount as the first.
        TestCase.assertEquals("Iznos subtotala 1 treba biti 15.30",
                "15.30",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal1()
                        .toString());

        // The builder resets holder 0's total to 10.20 before the repeated subtotal-2 division.
        stavke = this.createSubtotal2Stavke(naplataRacunaDataHolders
                .get(0)
                .getNaplataRacuna());
        artikal.setSubtotal(2);
        subtotalDevider.divideStavkePoSubtotalimaINaplati(
                stavke,
                udio,
                naplataRacunaDataHolders);
        subtotalDevider.divideStavkePoSubtotalimaINaplati(
                stavke,
                udio,
                naplataRacunaDataHolders);
        // Still 2 × 5.10 = 10.20 after two runs.
        TestCase.assertEquals("Iznos subtotala 2 treba biti 10.12",
                "10.20",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal2()
                        .toString());

        stavke = this.createSubtotal3Stavke(naplataRacunaDataHolders
                .get(0)
                .getNaplataRacuna());
        artikal.setSubtotal(3);
        subtotalDevider.divideStavkePoSubtotalimaINaplati(
                stavke,
                udio,
                naplataRacunaDataHolders);
        subtotalDevider.divideStavkePoSubtotalimaINaplati(
                stavke,
                udio,
                naplataRacunaDataHolders);
        // Still 2 × 20.80 = 41.60 after two runs.
        TestCase.assertEquals("Iznos subtotala 3 treba biti 41.60",
                "41.60",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal3()
                        .toString());
        stavke = this.createSubtotal4Stavke(naplataRacunaDataHolders
                .get(0)
                .getNaplataRacuna());
        artikal.setSubtotal(4);
        subtotalDevider.divideStavkePoSubtotalimaINaplati(
                stavke,
                udio,
                naplataRacunaDataHolders);
        subtotalDevider.divideStavkePoSubtotalimaINaplati(
                stavke,
                udio,
                naplataRacunaDataHolders);
        // Still 2 × 68.30 = 136.60 after two runs.
        TestCase.assertEquals("Iznos subtotala 4 treba biti 136.60",
                "136.60",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal4()
                        .toString());
    }

    @Test
    public void test_SubtotaliToStringReportAddonSuccess() {
        // Three HR items at 5.10 with PDV 13 and PPOT 0. The builder also sets holder 0's total,
        // although the report call below never receives the holders.
        List<Stavka> stavke = this.createSubtotal1Stavke(naplataRacunaDataHolders
                .get(0)
                .getNaplataRacuna());
        Artikal artikal = new Artikal();
        artikal.setSubtotal(1);
        Mockito.when(artikalService.findByArtikalCjenikaId(null)).thenReturn(
                artikal);
        // The width passed to the report formatting in getSubtotalsToString.
        int numberOfCharachters = 40;
        String subtotalsForReport = subtotalDevider.getSubtotalsToString(
                stavke,
                numberOfCharachters);
        // The expected text carries the group code HR, the rates 13 and 0, and the sum 15.30 of
        // the three items, with exact spacing. Any change in padding or number format breaks this
        // exact comparison.
        String subtotaliExpected = "HR13+0   15.30  ";
        TestCase.assertEquals("Subtotali moraju odgovarati!",
                subtotaliExpected,
                subtotalsForReport);
    }

    @Test
    public void devideSubtotalStavke0KnTest_Sucess() {
        // Items in all nine group codes and several PDV and PPOT pairs, every one with amount 0.0.
        // Holder 0's total therefore becomes zero.
        List<Stavka> stavke = this.createStavke0Kn(naplataRacunaDataHolders
                .get(0)
                .getNaplataRacuna());

        // evidentiranje 100% naplate
        subtotalDevider.divideStavkePoSubtotalimaINaplati(
                stavke,
                udio,
                naplataRacunaDataHolders);

        // All fifteen slots are read with toString. Each one must therefore hold a non-null zero
        // at two decimals, "0.00", not null, 0 or 0.000.
        TestCase.assertEquals("Iznos subtotala 1 treba biti 0.00",
                "0.00",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal1()
                        .toString());
        TestCase.assertEquals("Iznos subtotala 2 treba biti 0.00",
                "0.00",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal2()
                        .toString());
        TestCase.assertEquals("Iznos subtotala 3 treba biti 0.00",
                "0.00",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal3()
                        .toString());
        TestCase.assertEquals("Iznos subtotala 4 treba biti 0.00",
                "0.00",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal4()
                        .toString());
        TestCase.assertEquals("Iznos subtotala 5 treba biti 0.00",
                "0.00",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal5()
                        .toString());
        TestCase.assertEquals("Iznos subtotala 6 treba biti 0.00",
                "0.00",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal6()
                        .toString());
        TestCase.assertEquals("Iznos subtotala 7 treba biti 0.00",
                "0.00",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal7()
                        .toString());
        TestCase.assertEquals("Iznos subtotala 8 treba biti 0.00",
                "0.00",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal8()
                        .toString());
        TestCase.assertEquals("Iznos subtotala 9 treba biti 0.00",
                "0.00",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal9()
                        .toString());
        TestCase.assertEquals("Iznos subtotala 10 treba biti 0.00",
                "0.00",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal10()
                        .toString());
        TestCase.assertEquals("Iznos subtotala 11 treba biti 0.00",
                "0.00",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal11()
                        .toString());
        TestCase.assertEquals("Iznos subtotala 12 treba biti 0.00",
                "0.00",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal12()
                        .toString());
        TestCase.assertEquals("Iznos subtotala 13 treba biti 0.00",
                "0.00",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal13()
                        .toString());
        TestCase.assertEquals("Iznos subtotala 14 treba biti 0.00",
                "0.00",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal14()
                        .toString());
        TestCase.assertEquals("Iznos subtotala 15 treba biti 0.00",
                "0.00",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal15()
                        .toString());
    }

    @Test
    public void devideSubtotalStavkeViseVPTest_Sucess() {
        // Five items at 5.10 each, three HR and two PI, which sum to 25.50. This builder sets no
        // holder total; the two lines below do that.
        List<Stavka> stavke = this.createViseVPStavke();
        // new BigDecimal(25.50) is exact because 25.5 is a binary fraction. It must equal the sum
        // of the items for the shares below to add up.
        BigDecimal totalracuna = new BigDecimal(25.50);

        // postavljanje iznosa u naplatu
        naplataRacunaDataHolders.get(0).getNaplataRacuna().setTotal(
                new BigDecimal(14.35));
        // 14.35 + 11.15 = 25.50, so together the two payments cover the whole bill.
        naplataRacunaDataHolders.get(1).getNaplataRacuna().setTotal(
                new BigDecimal(11.15));

        // racunanje udjela naplate u ukupnom iznosu
        BigDecimal udio = createUdioNaplate(
                naplataRacunaDataHolders.get(0).getNaplataRacuna(),
                totalracuna);

        Artikal artikal = new Artikal();
        // Subtotal 1 is returned for every lookup, so the two PI items also count toward subtotal
        // 1 here and the full 25.50 is split between the payments.
        artikal.setSubtotal(1);
        Mockito.when(artikalService.findByArtikalCjenikaId(null)).thenReturn(
                artikal);

        // evidentiranje naplate
        subtotalDevider.divideStavkePoSubtotalimaINaplati(
                stavke,
                udio,
                naplataRacunaDataHolders);

        // 25.50 × 0.56274510 ≈ 14.350, which is 14.35 at two decimals.
        TestCase.assertEquals("Iznos subtotala 1 treba biti 14.35",
                "14.35",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal1()
                        .toString());

        // The payment's total amount inside its subtotals object must match its slot-1 value,
        // because all items map to one slot.
        TestCase.assertEquals("Iznos naplate 1 treba biti 14.35",
                "14.35",
                naplataRacunaDataHolders
                        .get(0)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getTotalAmmount()
                        .toString());

        // The second payment gets the rest: 25.50 − 14.35 = 11.15.
        TestCase.assertEquals("Iznos subtotala 1 treba biti 11.15",
                "11.15",
                naplataRacunaDataHolders
                        .get(1)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getSubtotal1()
                        .toString());

        TestCase.assertEquals("Iznos naplate 2 treba biti 11.15",
                "11.15",
                naplataRacunaDataHolders
                        .get(1)
                        .getNaplataRacuna()
                        .getSubtotals()
                        .getTotalAmmount()
                        .toString());

        // The two totals must add up to exactly 25.50, so splitting by shares may not lose or gain
        // a cent through rounding.
        BigDecimal total = naplataRacunaDataHolders.get(0).getNaplataRacuna()
                .getSubtotals().getTotalAmmount().add(
                        naplataRacunaDataHolders
                                .get(1)
                                .getNaplataRacuna()
                                .getSubtotals()
                                .getTotalAmmount());
        TestCase.assertEquals("Iznos sume totala naplate treba biti 25.50",
                "25.50",
                total.toString());

    }

    /**
     * Items at 5.10 with PDV 13 and PPOT 0: a valid HR item, a valid PI item, an "R" item that is
     * not among the group constants, and another PI item.
     */
    private List<Stavka> createInvalidGrupaStavke() {
        List<Stavka> stavke = new LinkedList<Stavka>();

        // hrana
        stavke.add(createStavkaGrupa13and0(KG_HRANA));

        // pice
        stavke.add(createStavkaGrupa13and0(KG_PICE));

        // invalid grupa
        stavke.add(createStavkaGrupa13and0("R"));

        stavke.add(createStavkaGrupa13and0(KG_PICE));

        return stavke;
    }

    private List<Stavka> createInvalidPDVStavke() {
        List<Stavka> stavke = new LinkedList<Stavka>();

        // An otherwise normal HR item of 68.30 with PPOT 3, where only the PDV of 18 is unlike
        // every valid builder.
        Stavka invalidStavka = new Stavka();
        invalidStavka.setNaziv("Invalid stavka - loš PDV");
        invalidStavka.setIznos(iznosRounder.round(68.30));
        invalidStavka.setKnjigovodstvenaGrupa(KG_HRANA);
        invalidStavka.setStopaPdv(new BigDecimal(18)); // invalid stopa pdv-a
        invalidStavka.setStopaPpot(STOPA_PPOT_3);

        // hrana
        stavke.add(createStavkaGrupa13and0(KG_HRANA));

        // pice
        stavke.add(createStavkaGrupa25and3(KG_PICE));

        // invalid stavka
        stavke.add(invalidStavka);

        // pice
        stavke.add(createStavkaGrupa25and3(KG_PICE));

        return stavke;
    }

    private List<Stavka> createInvalidPPOTStavke() {
        List<Stavka> stavke = new LinkedList<Stavka>();

        // An HR item of 68.30 with a valid PDV of 13.00 and a PPOT of 13, unscaled, which no valid
        // builder uses.
        Stavka invalidStavka = new Stavka();
        invalidStavka.setNaziv("Invalid stavka - loš PPOT");
        invalidStavka.setIznos(iznosRounder.round(68.30));
        invalidStavka.setKnjigovodstvenaGrupa(KG_HRANA);
        invalidStavka.setStopaPdv(STOPA_PDV_13);
        invalidStavka.setStopaPpot(new BigDecimal(13)); // invalid stopa ppot-a

        // hrana
        stavke.add(createStavkaGrupa13and0(KG_HRANA));

        // pice
        stavke.add(createStavkaGrupa25and3(KG_PICE));

        // invalid stavka
        stavke.add(invalidStavka);

        // pice
        stavke.add(createStavkaGrupa25and3(KG_PICE));

        return stavke;
    }

    /**
     * Each createSubtotalNStavke builder follows the same steps: fill the list, sum the amounts,
     * and write that sum as the total of the given NaplataRacuna. The side effect on the caller's
     * holder is what makes udio ONE line up with the expected subtotal.
     */
    protected List<Stavka> createSubtotal1Stavke(NaplataRacuna naplataRacuna) {
        List<Stavka> stavke = new LinkedList<Stavka>();

        stavke.add(createStavkaGrupa13and0(KG_HRANA));
        stavke.add(createStavkaGrupa13and0(KG_HRANA));
        stavke.add(createStavkaGrupa13and0(KG_HRANA));

        // Summing from BigDecimal.ZERO keeps the scale of the two-decimal amounts, so three items
        // at 5.10 give 15.30.
        BigDecimal totalNaplate = BigDecimal.ZERO;
        for (Stavka stavka : stavke) {
            totalNaplate = totalNaplate.add(stavka.getIznos());
        }
        naplataRacuna.setTotal(totalNaplate);

        return stavke;
    }

    /**
     * Two PI items at 5.10 with PDV 13 and PPOT 0; the total is 10.20.
     */
    protected List<Stavka> createSubtotal2Stavke(NaplataRacuna naplataRacuna) {
        List<Stavka> stavke = new LinkedList<Stavka>();

        stavke.add(createStavkaGrupa13and0(KG_PICE));
        stavke.add(createStavkaGrupa13and0(KG_PICE));

        BigDecimal totalNaplate = BigDecimal.ZERO;
        for (Stavka stavka : stavke) {
            totalNaplate = totalNaplate.add(stavka.getIznos());
        }
        naplataRacuna.setTotal(totalNaplate);

        return stavke;
    }

    /**
     * Two HR items at 20.80 with PDV 25 and PPOT 0; the total is 41.60.
     */
    protected List<Stavka> createSubtotal3Stavke(NaplataRacuna naplataRacuna) {
        List<Stavka> stavke = new LinkedList<Stavka>();

        stavke.add(createStavkaGrupa25and0(KG_HRANA));
        stavke.add(createStavkaGrupa25and0(KG_HRANA));

        BigDecimal totalNaplate = BigDecimal.ZERO;
        for (Stavka stavka : stavke) {
            totalNaplate = totalNaplate.add(stavka.getIznos());
        }
        naplataRacuna.setTotal(totalNaplate);

        return stavke;
    }

    /**
     * Two PI items at 68.30 with PDV 13 and PPOT 3; the total is 136.60.
     */
    protected List<Stavka> createSubtotal4Stavke(NaplataRacuna naplataRacuna) {
        List<Stavka> stavke = new LinkedList<Stavka>();

        stavke.add(createStavkaGrupa10and3(KG_PICE));
        stavke.add(createStavkaGrupa10and3(KG_PICE));

        BigDecimal totalNaplate = BigDecimal.ZERO;
        for (Stavka stavka : stavke) {
            totalNaplate = totalNaplate.add(stavka.getIznos());
        }
        naplataRacuna.setTotal(totalNaplate);

        return stavke;
    }

    /**
     * Two PI items at 20.80 with PDV 25 and PPOT 0; the total is 41.60.
     */
    protected List<Stavka> createSubtotal5Stavke(NaplataRacuna naplataRacuna) {
        List<Stavka> stavke = new LinkedList<Stavka>();

        stavke.add(createStavkaGrupa25and0(KG_PICE));
        stavke.add(createStavkaGrupa25and0(KG_PICE));

        BigDecimal totalNaplate = BigDecimal.ZERO;
        for (Stavka stavka : stavke) {
            totalNaplate = totalNaplate.add(stavka.getIznos());
        }
        naplataRacuna.setTotal(totalNaplate);

        return stavke;
    }

    /**
     * Two PI items at 11.20 with PDV 25 and PPOT 3; the total is 22.40.
     */
    protected List<Stavka> createSubtotal6Stavke(NaplataRacuna naplataRacuna) {
        List<Stavka> stavke = new LinkedList<Stavka>();

        stavke.add(createStavkaGrupa25and3(KG_PICE));
        stavke.add(createStavkaGrupa25and3(KG_PICE));

        BigDecimal totalNaplate = BigDecimal.ZERO;
        for (Stavka stavka : stavke) {
            totalNaplate = totalNaplate.add(stavka.getIznos());
        }
        naplataRacuna.setTotal(totalNaplate);

        return stavke;
    }

    /**
     * Two KG_OSTALO items at 20.80 with PDV 25; the total is 41.60.
     */
    protected List<Stavka> createSubtotal7Stavke(NaplataRacuna naplataRacuna) {
        List<Stavka> stavke = new LinkedList<Stavka>();

        stavke.add(createStavkaGrupa25and0(KG_OSTALO));
        stavke.add(createStavkaGrupa25and0(KG_OSTALO));

        BigDecimal totalNaplate = BigDecimal.ZERO;
        for (Stavka stavka : stavke) {
            totalNaplate = totalNaplate.add(stavka.getIznos());
        }
        naplataRacuna.setTotal(totalNaplate);

        return stavke;
    }

    /**
     * Two HR items at 77.70 with PDV 5 and PPOT 0; the total is 155.40.
     */
    protected List<Stavka> createSubtotal8Stavke(NaplataRacuna naplataRacuna) {
        List<Stavka> stavke = new LinkedList<Stavka>();

        stavke.add(createStavkaGrupa5and0(KG_HRANA));
        stavke.add(createStavkaGrupa5and0(KG_HRANA));

        BigDecimal totalNaplate = BigDecimal.ZERO;
        for (Stavka stavka : stavke) {
            totalNaplate = totalNaplate.add(stavka.getIznos());
        }
        naplataRacuna.setTotal(totalNaplate);

        return stavke;
    }

    /**
     * Two KG_SPORT items at 20.80 with PDV 25; the total is 41.60.
     */
    protected List<Stavka> createSubtotal9Stavke(NaplataRacuna naplataRacuna) {
        List<Stavka> stavke = new LinkedList<Stavka>();

        stavke.add(createStavkaGrupa25and0(KG_SPORT));
        stavke.add(createStavkaGrupa25and0(KG_SPORT));

        BigDecimal totalNaplate = BigDecimal.ZERO;
        for (Stavka stavka : stavke) {
            totalNaplate = totalNaplate.add(stavka.getIznos());
        }
        naplataRacuna.setTotal(totalNaplate);

        return stavke;
    }

    /**
     * Three KG_TRGOVINA items at 20.80 with PDV 25; the total is 62.40.
     */
    protected List<Stavka> createSubtotal10Stavke(NaplataRacuna naplataRacuna) {
        List<Stavka> stavke = new LinkedList<Stavka>();

        stavke.add(createStavkaGrupa25and0(KG_TRGOVINA));
        stavke.add(createStavkaGrupa25and0(KG_TRGOVINA));
        stavke.add(createStavkaGrupa25and0(KG_TRGOVINA));

        BigDecimal totalNaplate = BigDecimal.ZERO;
        for (Stavka stavka : stavke) {
            totalNaplate = totalNaplate.add(stavka.getIznos());
        }
        naplataRacuna.setTotal(totalNaplate);

        return stavke;
    }

    /**
     * One KG_IZLETI item at 19.30 with both rates 0; the total is 19.30.
     */
    protected List<Stavka> createSubtotal13Stavke(NaplataRacuna naplataRacuna) {
        List<Stavka> stavke = new LinkedList<Stavka>();

        stavke.add(createStavkaGrupa0and0(KG_IZLETI));

        BigDecimal totalNaplate = BigDecimal.ZERO;
        for (Stavka stavka : stavke) {
            totalNaplate = totalNaplate.add(stavka.getIznos());
        }
        naplataRacuna.setTotal(totalNaplate);

        return stavke;
    }

    /**
     * Two KG_OSTALO items at 19.30 with both rates 0; the total is 38.60.
     */
    protected List<Stavka> createSubtotal14Stavke(NaplataRacuna naplataRacuna) {
        List<Stavka> stavke = new LinkedList<Stavka>();

        stavke.add(createStavkaGrupa0and0(KG_OSTALO));
        stavke.add(createStavkaGrupa0and0(KG_OSTALO));

        BigDecimal totalNaplate = BigDecimal.ZERO;
        for (Stavka stavka : stavke) {
            totalNaplate = totalNaplate.add(stavka.getIznos());
        }
        naplataRacuna.setTotal(totalNaplate);

        return stavke;
    }

    /**
     * Two KG_PREPAID items at 20.80 with PDV 25; the total is 41.60.
     */
    protected List<Stavka> createSubtotal15Stavke(NaplataRacuna naplataRacuna) {
        List<Stavka> stavke = new LinkedList<Stavka>();

        stavke.add(createStavkaGrupa25and0(KG_PREPAID));
        stavke.add(createStavkaGrupa25and0(KG_PREPAID));

        BigDecimal totalNaplate = BigDecimal.ZERO;
        for (Stavka stavka : stavke) {
            totalNaplate = totalNaplate.add(stavka.getIznos());
        }
        naplataRacuna.setTotal(totalNaplate);

        return stavke;
    }

    /**
     * Unlike the other builders, this one takes no NaplataRacuna and sets no total, because the
     * caller gives each of the two holders its own total.
     */
    private List<Stavka> createViseVPStavke() {
        List<Stavka> stavke = new LinkedList<Stavka>();
        Stavka stavka;

        stavka = createStavkaGrupa13and0(KG_HRANA);
        stavke.add(stavka);
        stavka = createStavkaGrupa13and0(KG_HRANA);
        stavke.add(stavka);
        stavka = createStavkaGrupa13and0(KG_HRANA);
        stavke.add(stavka);

        stavka = createStavkaGrupa13and0(KG_PICE);
        stavke.add(stavka);
        stavka = createStavkaGrupa13and0(KG_PICE);
        stavke.add(stavka);

        return stavke;
    }

    /**
     * Every item is built through createCustomStavka with 0.0, so the list covers many group and
     * rate pairs while the total stays 0.00.
     */
    protected List<Stavka> createStavke0Kn(NaplataRacuna naplataRacuna) {
        List<Stavka> stavke = new LinkedList<Stavka>();

        stavke.add(createCustomStavka(
                KG_HRANA,
                0.0,
                STOPA_PDV_13,
                STOPA_PPOT_0));
        stavke.add(createCustomStavka(KG_HRANA,
                0.0,
                STOPA_PDV_13,
                STOPA_PPOT_0));
        stavke.add(createCustomStavka(KG_HRANA,
                0.0,
                STOPA_PDV_13,
                STOPA_PPOT_0));

        stavke.add(createCustomStavka(KG_PICE,
                0.0,
                STOPA_PDV_13,
                STOPA_PPOT_0));
        stavke.add(createCustomStavka(KG_PICE,
                0.0,
                STOPA_PDV_13,
                STOPA_PPOT_0));
        stavke.add(createCustomStavka(KG_PICE,
                0.0,
                STOPA_PDV_13,
                STOPA_PPOT_0));

        stavke.add(createCustomStavka(KG_HRANA,
                0.0,
                STOPA_PDV_25,
                STOPA_PPOT_0));
        stavke.add(createCustomStavka(KG_HRANA,
                0.0,
                STOPA_PDV_25,
                STOPA_PPOT_0));
        stavke.add(createCustomStavka(KG_HRANA,
                0.0,
                STOPA_PDV_25,
                STOPA_PPOT_0));

        stavke.add(createCustomStavka(KG_PICE,
                0.0,
                STOPA_PDV_13,
                STOPA_PPOT_3));
        stavke.add(createCustomStavka(KG_PICE,
                0.0,
                STOPA_PDV_13,
                STOPA_PPOT_3));
        stavke.add(createCustomStavka(KG_PICE,
                0.0,
                STOPA_PDV_13,
                STOPA_PPOT_3));

        stavke.add(createCustomStavka(KG_PICE,
                0.0,
                STOPA_PDV_25,
                STOPA_PPOT_0));
        stavke.add(createCustomStavka(KG_PICE,
                0.0,
                STOPA_PDV_25,
                STOPA_PPOT_0));
        stavke.add(createCustomStavka(KG_PICE,
                0.0,
                STOPA_PDV_25,
                STOPA_PPOT_0));

        stavke.add(createCustomStavka(KG_PICE,
                0.0,
                STOPA_PDV_25,
                STOPA_PPOT_3));
        stavke.add(createCustomStavka(KG_PICE,
                0.0,
                STOPA_PDV_25,
                STOPA_PPOT_3));
        stavke.add(createCustomStavka(KG_PICE,
                0.0,
                STOPA_PDV_25,
                STOPA_PPOT_3));

        stavke.add(createCustomStavka(KG_OSTALO,
                0.0,
                STOPA_PDV_25,
                STOPA_PPOT_0));
        stavke.add(createCustomStavka(KG_OSTALO,
                0.0,
                STOPA_PDV_25,
                STOPA_PPOT_0));
        stavke.add(createCustomStavka(KG_OSTALO,
                0.0,
                STOPA_PDV_25,
                STOPA_PPOT_0));

        stavke.add(createCustomStavka(KG_HRANA,
                0.0,
                STOPA_PDV_5,
                STOPA_PPOT_0));
        stavke.add(createCustomStavka(KG_HRANA,
                0.0,
                STOPA_PDV_5,
                STOPA_PPOT_0));
        stavke.add(createCustomStavka(KG_HRANA,
                0.0,
                STOPA_PDV_5,
                STOPA_PPOT_0));

        stavke.add(createCustomStavka(KG_SPORT,
                0.0,
                STOPA_PDV_25,
                STOPA_PPOT_0));
        stavke.add(createCustomStavka(KG_SPORT,
                0.0,
                STOPA_PDV_25,
                STOPA_PPOT_0));
        stavke.add(createCustomStavka(KG_SPORT,
                0.0,
                STOPA_PDV_25,
                STOPA_PPOT_0));

        stavke.add(createCustomStavka(KG_TRGOVINA,
                0.0,
                STOPA_PDV_25,
                STOPA_PPOT_0));
        stavke.add(createCustomStavka(KG_TRGOVINA,
                0.0,
                STOPA_PDV_25,
                STOPA_PPOT_0));
        stavke.add(createCustomStavka(KG_TRGOVINA,
                0.0,
                STOPA_PDV_25,
                STOPA_PPOT_0));

        stavke.add(createCustomStavka(KG_SPORT2,
                0.0,
                STOPA_PDV_25,
                STOPA_PPOT_0));
        stavke.add(createCustomStavka(KG_SPORT2,
                0.0,
                STOPA_PDV_25,
                STOPA_PPOT_0));
        stavke.add(createCustomStavka(KG_SPORT2,
                0.0,
                STOPA_PDV_25,
                STOPA_PPOT_0));

        stavke.add(createCustomStavka(KG_SPORT3,
                0.0,
                STOPA_PDV_25,
                STOPA_PPOT_0));
        stavke.add(createCustomStavka(KG_SPORT3,
                0.0,
                STOPA_PDV_25,
                STOPA_PPOT_0));
        stavke.add(createCustomStavka(KG_SPORT3,
                0.0,
                STOPA_PDV_25,
                STOPA_PPOT_0));

        stavke.add(createCustomStavka(KG_IZLETI,
                0.0,
                STOPA_PDV_0,
                STOPA_PPOT_0));
        stavke.add(createCustomStavka(KG_OSTALO,
                0.0,
                STOPA_PDV_0,
                STOPA_PPOT_0));

        stavke.add(createCustomStavka(KG_PREPAID,
                0.0,
                STOPA_PDV_13,
                STOPA_PPOT_0));

        // The sum is zero, so holder 0's total is zero. Any share computed from it would be zero
        // as well.
        BigDecimal totalNaplate = BigDecimal.ZERO;
        for (Stavka stavka : stavke) {
            totalNaplate = totalNaplate.add(stavka.getIznos());
        }
        naplataRacuna.setTotal(totalNaplate);

        return stavke;
    }

    /**
     * One item each for KG_SPORT, KG_SPORT2 and KG_SPORT3, at 15 with PDV 25 and PPOT 0; the total
     * is 45.00.
     */
    protected List<Stavka> createStavkeSport(NaplataRacuna naplataRacuna) {
        List<Stavka> stavke = new LinkedList<Stavka>();

        stavke.add(createStavkaSport(KG_SPORT));
        stavke.add(createStavkaSport(KG_SPORT2));
        stavke.add(createStavkaSport(KG_SPORT3));

        BigDecimal totalNaplate = BigDecimal.ZERO;
        for (Stavka stavka : stavke) {
            totalNaplate = totalNaplate.add(stavka.getIznos());
        }
        naplataRacuna.setTotal(totalNaplate);

        return stavke;
    }

    /**
     * The parameter tehnoloskaGrupa is stored as the knjigovodstvenaGrupa. The rates are stored
     * exactly as passed, so a caller can supply a rate without the two-decimal scale.
     */
    protected Stavka createCustomStavka(String tehnoloskaGrupa,
            double iznos,
            BigDecimal stopaPdv,
            BigDecimal stopaPpot) {
        Stavka stavka = new Stavka();
        // round on the double keeps the amount at the rounder's two places. For example, 0.0
        // becomes the zero that the all-slots test expects to read "0.00".
        stavka.setIznos(iznosRounder.round(iznos));
        stavka.setKnjigovodstvenaGrupa(tehnoloskaGrupa);
        stavka.setStopaPdv(stopaPdv);
        stavka.setStopaPpot(stopaPpot);
        return stavka;
    }

    /**
     * An item of 11.20 with PDV 25 and PPOT 3, used by the PDV and PPOT failure lists and by
     * createSubtotal6Stavke.
     */
    protected Stavka createStavkaGrupa25and3(String tehnoloskaGrupa) {
        Stavka stavka = new Stavka();
        stavka.setIznos(iznosRounder.round(11.20));
        stavka.setKnjigovodstvenaGrupa(tehnoloskaGrupa);
        stavka.setStopaPdv(STOPA_PDV_25);
        stavka.setStopaPpot(STOPA_PPOT_3);
        return stavka;
    }

    /**
     * An item of 68.30 with PDV 13 and PPOT 3. Two of them give the 136.60 expected for subtotal
     * 4.
     */
    private Stavka createStavkaGrupa10and3(String tehnoloskaGrupa) {
        Stavka stavka = new Stavka();
        stavka.setIznos(iznosRounder.round(68.30));
        stavka.setKnjigovodstvenaGrupa(tehnoloskaGrupa);
        stavka.setStopaPdv(STOPA_PDV_13);
        stavka.setStopaPpot(STOPA_PPOT_3);
        return stavka;
    }

    /**
     * An item of 5.10 with PDV 13 and PPOT 0, the one most builders use. Three give 15.30, two
     * give 10.20, and five give 25.50.
     */
    private Stavka createStavkaGrupa13and0(String tehnoloskaGrupa) {
        Stavka stavka = new Stavka();
        stavka.setIznos(iznosRounder.round(5.10));
        stavka.setKnjigovodstvenaGrupa(tehnoloskaGrupa);
        stavka.setStopaPdv(STOPA_PDV_13);
        stavka.setStopaPpot(STOPA_PPOT_0);
        return stavka;
    }

    /**
     * An item of 20.80 with PDV 25 and PPOT 0. Two give 41.60, and three give 62.40.
     */
    private Stavka createStavkaGrupa25and0(String tehnoloskaGrupa) {
        Stavka stavka = new Stavka();
        stavka.setIznos(iznosRounder.round(20.80));
        stavka.setKnjigovodstvenaGrupa(tehnoloskaGrupa);
        stavka.setStopaPdv(STOPA_PDV_25);
        stavka.setStopaPpot(STOPA_PPOT_0);
        return stavka;
    }

    /**
     * An item of 77.70 with PDV 5 and PPOT 0, used only by createSubtotal8Stavke.
     */
    private Stavka createStavkaGrupa5and0(String tehnoloskaGrupa) {
        Stavka stavka = new Stavka();
        stavka.setIznos(iznosRounder.round(77.70));
        stavka.setKnjigovodstvenaGrupa(tehnoloskaGrupa);
        stavka.setStopaPdv(STOPA_PDV_5);
        stavka.setStopaPpot(STOPA_PPOT_0);
        return stavka;
    }

    /**
     * An item of 19.30 with PDV 0 and PPOT 0, used for the KG_IZLETI and KG_OSTALO lists that
     * expect 19.30 and 38.60.
     */
    private Stavka createStavkaGrupa0and0(String tehnoloskaGrupa) {
        Stavka stavka = new Stavka();
        stavka.setIznos(iznosRounder.round(19.30));
        stavka.setKnjigovodstvenaGrupa(tehnoloskaGrupa);
        stavka.setStopaPdv(STOPA_PDV_0);
        stavka.setStopaPpot(STOPA_PPOT_0);
        return stavka;
    }

    /**
     * An item of 15 with PDV 25 and PPOT 0, taking the sport group code passed by
     * createStavkeSport.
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
     * Racuna udio naplate u ukupnom iznosu racuna.
     * 
     * @param prvaNaplata
     *            naplata ciji se udio racuna
     * @param totalRacuna
     *            total racuna na koji se racuna udio naplate
     */
    private BigDecimal createUdioNaplate(NaplataRacuna prvaNaplata,
            BigDecimal totalRacuna) {
        // A scale is required: without one, divide throws ArithmeticException on a non-terminating
        // quotient such as 14.35 / 25.50. Eight places with HALF_UP give about 0.56274510. A zero
        // totalRacuna also throws ArithmeticException.
        BigDecimal udio = prvaNaplata.getTotal().divide(
                totalRacuna,
                8,
                BigDecimal.ROUND_HALF_UP);
        return udio;
    }
}
