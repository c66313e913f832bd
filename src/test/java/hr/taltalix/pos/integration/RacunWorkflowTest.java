/*
 * Runs the receipt-total pipeline end to end with real calculator objects, wired together by
 * setter calls and driven through DefaultRacunIznosCalculator.calculate. Each test builds a Racun
 * and a list of Stavka through the helpers at the bottom. It then sets a discount type, rate or
 * amount and any per-item limits, and calls calculate once. Finally it reads back the values the
 * calculator wrote onto both the receipt and its items. Expected figures are plain numbers passed
 * through the same rounder as the inputs. The only shared state is the two fields, rebuilt before
 * every test.
 */
package hr.taltalix.pos.integration;

import hr.taltalix.pos.calc.DefaultIznosRounder;
import hr.taltalix.pos.calc.DefaultRacunIznosCalculator;
import hr.taltalix.pos.calc.DefaultRacunPopustCalculator;
import hr.taltalix.pos.calc.DefaultRacunPopustFromIznosCalculator;
import hr.taltalix.pos.calc.DefaultRacunPopustFromPostotakCalculator;
import hr.taltalix.pos.calc.DefaultRacunPorezCalculator;
import hr.taltalix.pos.calc.DefaultRacunTotalIznosCalculator;
import hr.taltalix.pos.calc.IznosRounder;
import hr.taltalix.pos.calc.RacunTotalIznosCalculator;
import hr.taltalix.pos.calc.SubvencijaPopustFromIznosCalculator;
import hr.taltalix.pos.calc.SubvencijaPopustFromPostotakCalculator;
import hr.taltalix.pos.calc.SubvencijaStavkaIznosCalculator;
import hr.taltalix.pos.data.PopustTip;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.loyalty.OperaLoyaltyPopustFromIznosCalculator;
import hr.taltalix.pos.loyalty.OperaLoyaltyRacunPopustFromPostotakCalculator;
import hr.taltalix.pos.loyalty.OperaLoyaltyStavkaIznosCalculator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * RacunWorkflowTest - Integration tests for complete POS receipt workflows.
 * These tests use real calculator implementations to verify end-to-end calculation flows.
 * 
 */
public class RacunWorkflowTest {

    /**
     * Builds both the inputs and every expected value. assertEquals on BigDecimal uses equals,
     * which compares scale as well as value, so both sides go through this one rounder to make
     * them comparable.
     */
    private IznosRounder iznosRounder;
    /**
     * The calculator under test, rebuilt with its whole dependency graph in setUp so results
     * written in one test cannot leak into another.
     */
    private DefaultRacunIznosCalculator racunIznosCalculator;

    /**
     * JUnit runs this before every test method, so each test gets a fresh rounder and fresh
     * calculator instances.
     */
    @Before
    public void setUp() {
        iznosRounder = new DefaultIznosRounder(2);

        // Popust calculators
        DefaultRacunPopustCalculator racunPopustCalculator = new DefaultRacunPopustCalculator();
        // The receipt discount calculator gets one collaborator for amount discounts and one for
        // percentage discounts, so tests of both PopustTip values used below, IZNOS and POSTOTAK,
        // run against real implementations.
        racunPopustCalculator.setRacunPopustFromIznosCalculator(new DefaultRacunPopustFromIznosCalculator());
        racunPopustCalculator.setRacunPopustFromPostotakCalculator(new DefaultRacunPopustFromPostotakCalculator());

        // Porez i total calculator
        DefaultRacunPorezCalculator racunPorezCalculator = new DefaultRacunPorezCalculator();
        RacunTotalIznosCalculator racunTotalIznosCalculator = new DefaultRacunTotalIznosCalculator();

        // Subvencija
        SubvencijaPopustFromIznosCalculator subvencijaCalc = new SubvencijaPopustFromIznosCalculator();
        // The subvencija chain is built inner-first: the item-amount calculator goes into the
        // percentage calculator, which goes into the amount calculator. Only that outermost object
        // is handed to the main calculator.
        SubvencijaPopustFromPostotakCalculator subvencijaPostCalc = new SubvencijaPopustFromPostotakCalculator();
        subvencijaPostCalc.setSubvencijaStavkaIznosCalculator(new SubvencijaStavkaIznosCalculator());
        subvencijaCalc.setSubvencijaPopustFromPostotakCalculator(subvencijaPostCalc);

        // OperaLoyalty
        OperaLoyaltyPopustFromIznosCalculator loyaltyCalc = new OperaLoyaltyPopustFromIznosCalculator();
        // The loyalty chain follows the same inner-first order as the subvencija chain above.
        OperaLoyaltyRacunPopustFromPostotakCalculator loyaltyPostCalc = new OperaLoyaltyRacunPopustFromPostotakCalculator();
        OperaLoyaltyStavkaIznosCalculator loyaltyStavkaCalc = new OperaLoyaltyStavkaIznosCalculator();
        // One OperaLoyaltyStavkaIznosCalculator instance is passed to both setters, so the two
        // references held by the percentage calculator point at the same object.
        loyaltyPostCalc.setStavkaIznosCalculator(loyaltyStavkaCalc);
        loyaltyPostCalc.setOperaLoyaltyStavkaIznosCalculator(loyaltyStavkaCalc);
        loyaltyCalc.setOperaLoyaltyRacunPopustFromPostotakCalculator(loyaltyPostCalc);

        // Main calculator
        racunIznosCalculator = new DefaultRacunIznosCalculator();
        // There is no container here; each collaborator must be set before any test calls
        // calculate. The two chains are handed over only after being fully assembled above.
        racunIznosCalculator.setRacunPopustCalculator(racunPopustCalculator);
        racunIznosCalculator.setRacunPorezCalculator(racunPorezCalculator);
        racunIznosCalculator.setRacunTotalIznosCalculator(racunTotalIznosCalculator);
        racunIznosCalculator.setSubvencijaPopustFromIznosCalculator(subvencijaCalc);
        racunIznosCalculator.setOperaLoyaltyPopustFromIznosCalculator(loyaltyCalc);
    }

    /**
     * SCENARIJ 1: Racun sa 3 stavke, razlicite PDV stope (25%, 13%, 5%)
     * Verificira PDV izracun po stavkama
     */
    @Test
    public void test_scenarij1_racunSTriStavkeRazlicitePDVStope() {
        // No discount type is set, so this scenario checks tax extraction alone and expects a zero
        // receipt discount.
        Racun racun = createRacun();
        
        // PPOT rate is 0, so only PDV is taken out of each tax-inclusive amount.
        Stavka stavka1 = createStavka(iznosRounder.round(100), iznosRounder.round(25), iznosRounder.round(0)); // 25% PDV
        Stavka stavka2 = createStavka(iznosRounder.round(50), iznosRounder.round(13), iznosRounder.round(0));  // 13% PDV
        // 30 / 1.05 = 28.5714, leaving a tax of 1.4286, which is asserted as 1.43. Likewise 50 /
        // 1.13 leaves 5.7522, asserted as 5.75.
        Stavka stavka3 = createStavka(iznosRounder.round(30), iznosRounder.round(5), iznosRounder.round(0));   // 5% PDV
        
        List<Stavka> stavke = Arrays.asList(stavka1, stavka2, stavka3);

        racunIznosCalculator.calculate(racun, stavke);

        // Extracting tax does not change gross amounts, so the total is the plain sum 100 + 50 +
        // 30 = 180.
        Assert.assertEquals(iznosRounder.round(180), racun.getTotal());
        Assert.assertEquals(iznosRounder.round(0), racun.getIznosPopust());
        // PDV uracunat u iznos: 100 - 100/1.25 = 20
        Assert.assertEquals(iznosRounder.round(20.0), stavka1.getIznosPdv());
        // 50 - 50/1.13 = 5.75
        Assert.assertEquals(iznosRounder.round(5.75), stavka2.getIznosPdv());
        // 30 - 30/1.05 = 1.43
        Assert.assertEquals(iznosRounder.round(1.43), stavka3.getIznosPdv());
    }

    /**
     * SCENARIJ 2: Racun sa postotnim popustom (10%)
     * Verificira izracun popusta
     */
    @Test
    public void test_scenarij2_racunSPostotnimPopustom10Posto() {
        // POSTOTAK with rate 10 is a 10% discount on each item. Two items of 100 give 10 each and
        // 20 on the receipt, so the total is 200 - 20 = 180.
        Racun racun = createRacun();
        racun.setPopustTip(PopustTip.POSTOTAK);
        racun.setStopaPopust(iznosRounder.round(10));
        
        Stavka stavka1 = createStavka(iznosRounder.round(100), iznosRounder.round(25), iznosRounder.round(0));
        Stavka stavka2 = createStavka(iznosRounder.round(100), iznosRounder.round(25), iznosRounder.round(0));
        
        List<Stavka> stavke = Arrays.asList(stavka1, stavka2);

        racunIznosCalculator.calculate(racun, stavke);

        Assert.assertEquals(iznosRounder.round(180), racun.getTotal());
        Assert.assertEquals(iznosRounder.round(20), racun.getIznosPopust());
        // The input rate must read 10 afterwards, so calculate is expected to leave stopaPopust as
        // it was set.
        Assert.assertEquals(iznosRounder.round(10), racun.getStopaPopust());
        // Popust se raspodjeljuje po stavkama: 100 - 10 = 90 svaka
        Assert.assertEquals(iznosRounder.round(90), stavka1.getIznos());
        // The discount is written onto each item as well as onto the receipt, and each item's
        // iznos becomes the discounted amount.
        Assert.assertEquals(iznosRounder.round(10), stavka1.getIznosPopust());
        Assert.assertEquals(iznosRounder.round(90), stavka2.getIznos());
        Assert.assertEquals(iznosRounder.round(10), stavka2.getIznosPopust());
    }

    /**
     * SCENARIJ 2: Racun sa postotnim popustom (50%)
     * Verificira izracun popusta
     */
    @Test
    public void test_scenarij2_racunSPopustom50Posto() {
        // Unequal items at different PDV rates. They sum to 200, so 50% is a discount of 100. Each
        // item is halved on its own, 120 to 60 and 80 to 40, so the split follows each item's
        // share rather than an even 50/50.
        Racun racun = createRacun();
        racun.setPopustTip(PopustTip.POSTOTAK);
        racun.setStopaPopust(iznosRounder.round(50));
        
        Stavka stavka1 = createStavka(iznosRounder.round(120), iznosRounder.round(25), iznosRounder.round(0));
        Stavka stavka2 = createStavka(iznosRounder.round(80), iznosRounder.round(13), iznosRounder.round(0));
        
        List<Stavka> stavke = Arrays.asList(stavka1, stavka2);

        racunIznosCalculator.calculate(racun, stavke);

        Assert.assertEquals(iznosRounder.round(100), racun.getTotal());
        Assert.assertEquals(iznosRounder.round(100), racun.getIznosPopust());
        Assert.assertEquals(iznosRounder.round(60), stavka1.getIznos());
        Assert.assertEquals(iznosRounder.round(40), stavka2.getIznos());
    }

    /**
     * SCENARIJ 3: Stornirana stavka — ponistava original
     * Verificira da se storno pravilno poniste s originalnom stavkom
     */
    @Test
    public void test_scenarij3_stornoStavke_ukupnoNula() {
        // A cancellation is modelled only as a second item with a negated amount and the same
        // rates; nothing else links it to the original.
        Racun racun = createRacun();
        
        // Normalna stavka
        Stavka originalna = createStavka(iznosRounder.round(100), iznosRounder.round(25), iznosRounder.round(0));
        
        // Storno stavka (ista ali negativna)
        Stavka storno = createStavka(iznosRounder.round(-100), iznosRounder.round(25), iznosRounder.round(0));
        
        List<Stavka> stavke = Arrays.asList(originalna, storno);

        racunIznosCalculator.calculate(racun, stavke);

        Assert.assertEquals(iznosRounder.round(0), racun.getTotal());
        Assert.assertEquals(iznosRounder.round(20), originalna.getIznosPdv());
        // Tax on a negative amount comes out negative: -100 - (-100 / 1.25) = -100 + 80 = -20. The
        // pair's PDV therefore cancels along with the total.
        Assert.assertEquals(iznosRounder.round(-20), storno.getIznosPdv());
    }

    /**
     * SCENARIJ 3: Djelomicni storno
     * Verificira da storno ponistava samo jednu od stavki
     */
    @Test
    public void test_scenarij3_djelomicniStorno() {
        Racun racun = createRacun();
        
        Stavka stavka1 = createStavka(iznosRounder.round(100), iznosRounder.round(25), iznosRounder.round(0));
        
        Stavka stavka2 = createStavka(iznosRounder.round(50), iznosRounder.round(25), iznosRounder.round(0));
        
        // Ponistavanje
        Stavka storno = createStavka(iznosRounder.round(-50), iznosRounder.round(25), iznosRounder.round(0));

        // The cancelling item is not linked to stavka2. The expected total of 100 holds only if
        // signed amounts are summed, so any item of 50 would be cancelled the same way.
        List<Stavka> stavke = Arrays.asList(stavka1, stavka2, storno);

        racunIznosCalculator.calculate(racun, stavke);

        // Original 100, zatim +50, pa -50 = 100
        Assert.assertEquals(iznosRounder.round(100), racun.getTotal());
    }

    /**
     * SCENARIJ 4: Cijena 8 × 5 stavki → testira LIPA raspodjelu
     * Verificira da suma (8 * 5) = 40
     */
    @Test
    public void test_scenarij4_raspodijelaLipa_viseStavki() {
        // Five equal items at 13% check that per-item tax rounding adds up to the tax on the
        // whole. Each 8 - 8 / 1.13 = 0.9204 rounds to 0.92, and five of those give 4.60. The
        // whole, 40 - 40 / 1.13 = 4.6018, also rounds to 4.60.
        Racun racun = createRacun();
        
        List<Stavka> stavke = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            Stavka s = createStavka(iznosRounder.round(8), iznosRounder.round(13), iznosRounder.round(0));
            stavke.add(s);
        }

        racunIznosCalculator.calculate(racun, stavke);

        Assert.assertEquals(iznosRounder.round(40), racun.getTotal());
        
        // Suma PDV na sve stavke
        BigDecimal ukupanPdv = BigDecimal.ZERO;
        for (Stavka s : stavke) {
            // The sum is passed through the rounder again so its scale matches the expected value
            // before assertEquals compares them.
            ukupanPdv = ukupanPdv.add(s.getIznosPdv());
        }
        // 40 - 40/1.13 ≈ 4.6
        Assert.assertEquals(iznosRounder.round(4.6), iznosRounder.round(ukupanPdv));
    }

    /**
     * SCENARIJ 5: Stavka sa stopaPopustMax=0 — ne dobiva popust
     * Verificira da stavka bez dozvoljenog popusta ima 0 popusta
     */
    @Test
    public void test_scenarij5_stavkaBezPopusta() {
        Racun racun = createRacun();
        racun.setPopustTip(PopustTip.POSTOTAK);
        racun.setStopaPopust(iznosRounder.round(10));
        
        // Stavka sa popustom
        Stavka stavkaSPopustom = createStavka(iznosRounder.round(100), iznosRounder.round(25), iznosRounder.round(0));
        // This matches the createStavka default; it is set again to make the contrast with the
        // next item explicit.
        stavkaSPopustom.setStopaPopustMax(iznosRounder.round(100)); // moze sve
        
        // Stavka BEZ popusta (maxPopust = 0)
        Stavka stavkaBezPopusta = createStavka(iznosRounder.round(100), iznosRounder.round(25), iznosRounder.round(0));
        // A limit of 0 lets this item receive no discount, so the 10% applies only to the other
        // item.
        stavkaBezPopusta.setStopaPopustMax(iznosRounder.round(0)); // ne moze popust
        
        List<Stavka> stavke = Arrays.asList(stavkaSPopustom, stavkaBezPopusta);

        racunIznosCalculator.calculate(racun, stavke);

        // Stavka s popustom: 100 - 10 = 90 (samo ova dobiva popust)
        Assert.assertEquals(iznosRounder.round(90), stavkaSPopustom.getIznos());
        // The capped item's share is not moved onto the other item: it still gets exactly 10, not
        // 20, which gives a total of 90 + 100 = 190.
        Assert.assertEquals(iznosRounder.round(10), stavkaSPopustom.getIznosPopust());
        
        // Stavka bez popusta: ostaje 100, bez popusta
        Assert.assertEquals(iznosRounder.round(100), stavkaBezPopusta.getIznos());
        Assert.assertEquals(iznosRounder.round(0), stavkaBezPopusta.getIznosPopust());
        
        // Total: 90 + 100 = 190
        Assert.assertEquals(iznosRounder.round(190), racun.getTotal());
    }

    /**
     * SCENARIJ 6: Stavka sa oznakaProizvoda=4 (prepaid kupon/voucher)
     * Verificira da prepaid stavka ne dobiva popust
     */
    @Test
    public void test_scenarij6_prepaidStavkaNaRacunu() {
        Racun racun = createRacun();
        racun.setPopustTip(PopustTip.POSTOTAK);
        racun.setStopaPopust(iznosRounder.round(10));
        
        // Normalna stavka
        Stavka normalnaStavka = createStavka(iznosRounder.round(100), iznosRounder.round(25), iznosRounder.round(0));
        
        // Prepaid stavka - negativna cijena (samo smanjuje total)
        Stavka prepaidStavka = createPrepaidStavka(iznosRounder.round(-90), iznosRounder.round(25));
        
        // createPrepaidStavka leaves stopaPopustMax unset and sets the prepaid mark. The
        // assertions require the prepaid item to keep -90 with no discount; a 10% cut on it would
        // move the total away from 0.
        List<Stavka> stavke = Arrays.asList(normalnaStavka, prepaidStavka);

        racunIznosCalculator.calculate(racun, stavke);

        // Normalna: 100 - 10 popust = 90
        Assert.assertEquals(iznosRounder.round(90), normalnaStavka.getIznos());
        // Prepaid: -90 bez popusta
        Assert.assertEquals(iznosRounder.round(-90), prepaidStavka.getIznos());
        Assert.assertEquals(iznosRounder.round(0), prepaidStavka.getIznosPopust());
        
        // Total: 90 - 90 = 0
        Assert.assertEquals(iznosRounder.round(0), racun.getTotal());
    }

    /**
     * SCENARIJ 7: Prazan racun (nema stavki)
     * Verificira da prazan racun ima total=0
     */
    @Test
    public void test_scenarij7_prazanRacun() {
        Racun racun = createRacun();
        // An empty list, not null. The calculator must accept zero items and still write a zero
        // total.
        List<Stavka> stavke = new ArrayList<>();

        racunIznosCalculator.calculate(racun, stavke);

        Assert.assertEquals(iznosRounder.round(0), racun.getTotal());
    }

    /**
     * SCENARIJ 8: Racun s PDV i PPOT stopama
     * Verificira PDV i PPOT zajedno
     */
    @Test
    public void test_scenarij8_pdvIPpot() {
        Racun racun = createRacun();
        
        // Both rates are included in the 100, so the base is 100 / 1.26 = 79.365. PDV is 23% of
        // that, 18.254, asserted as 18.25. PPOT is 3%, 2.381, asserted as 2.38.
        Stavka stavka = createStavka(iznosRounder.round(100), iznosRounder.round(23), iznosRounder.round(3));
        // PDV i PPOT su uracunati u iznos pa se racunaju unazad
        
        List<Stavka> stavke = Arrays.asList(stavka);

        racunIznosCalculator.calculate(racun, stavke);

        // Extracting both taxes leaves the gross total at 100.
        Assert.assertEquals(iznosRounder.round(100), racun.getTotal());
        Assert.assertEquals(iznosRounder.round(18.25), stavka.getIznosPdv());
        Assert.assertEquals(iznosRounder.round(2.38), stavka.getIznosPpot());
    }

    /**
     * SCENARIJ 9: Velik racun sa 30 stavki
     * Verificira ispravnost sa većim brojem stavki
     */
    @Test
    public void test_scenarij9_velikiRacun30Stavki() {
        Racun racun = createRacun();
        
        List<Stavka> stavke = new ArrayList<>();
        BigDecimal ocekivaniTotal = BigDecimal.ZERO;
        
        // Thirty items from 10 to 300 in steps of 10, all at 25% PDV.
        for (int i = 1; i <= 30; i++) {
            // i * 10 is computed in int before rounding; the largest value is 300.
            BigDecimal iznos = iznosRounder.round(i * 10);
            Stavka s = createStavka(iznos, iznosRounder.round(25), iznosRounder.round(0));
            stavke.add(s);
            ocekivaniTotal = ocekivaniTotal.add(iznos);
        }

        racunIznosCalculator.calculate(racun, stavke);

        // 10 times the sum of 1 to 30, which is 30 × 31 / 2 = 465, gives 4650.
        Assert.assertEquals(iznosRounder.round(4650), racun.getTotal()); // 10+20+...+300 = 4650
    }

    /**
     * SCENARIJ 10: Popust sa postotkom + razlicite PDV stope
     * Verificira da se popust racuna na razlicite iznose po PDV stopi
     */
    @Test
    public void test_scenarij10_popustSRazlicitimPDV() {
        // Three items of 100 at different PDV rates each lose 30. The percentage is taken from the
        // gross amount whatever the item's tax rate.
        Racun racun = createRacun();
        racun.setPopustTip(PopustTip.POSTOTAK);
        racun.setStopaPopust(iznosRounder.round(30));  // 30% popust
        
        Stavka stavka25 = createStavka(iznosRounder.round(100), iznosRounder.round(25), iznosRounder.round(0)); // 25%
        Stavka stavka13 = createStavka(iznosRounder.round(100), iznosRounder.round(13), iznosRounder.round(0));  // 13%
        Stavka stavka5 = createStavka(iznosRounder.round(100), iznosRounder.round(5), iznosRounder.round(0));   // 5%
        
        List<Stavka> stavke = Arrays.asList(stavka25, stavka13, stavka5);

        racunIznosCalculator.calculate(racun, stavke);

        // Ukupno: 300
        // Popust 30%: 90
        // Nakon popusta: 210
        Assert.assertEquals(iznosRounder.round(210), racun.getTotal());
        Assert.assertEquals(iznosRounder.round(90), racun.getIznosPopust());
        
        // Po stavkama: 100 - 30 = 70 svaka
        Assert.assertEquals(iznosRounder.round(70), stavka25.getIznos());
        Assert.assertEquals(iznosRounder.round(70), stavka13.getIznos());
        Assert.assertEquals(iznosRounder.round(70), stavka5.getIznos());
    }

    /**
     * SCENARIJ 11: Stavka sa povratnom naknadom
     * Verificira da se povratna naknada ne ukljuci u PDV baznu
     */
    @Test
    public void test_scenarij11_povratnaNaknada() {
        Racun racun = createRacun();
        
        Stavka stavka = createStavka(iznosRounder.round(10), iznosRounder.round(25), iznosRounder.round(0));
        // The fee stays inside the item's gross amount. The asserted total is therefore still 10,
        // while only the tax is computed on the amount without the fee.
        stavka.setIznosPovratnaNaknada(iznosRounder.round(0.5));
        // PDV = (10 - 0.5) - (10 - 0.5)/1.25 = 1.9
        
        List<Stavka> stavke = Arrays.asList(stavka);

        racunIznosCalculator.calculate(racun, stavke);

        Assert.assertEquals(iznosRounder.round(10), racun.getTotal());
        // PDV treba biti unutar iznosa, bez povratne naknade
        Assert.assertEquals(iznosRounder.round(1.9), stavka.getIznosPdv());
    }

    /**
     * Postotni popust racuna na stavci bez jedinicne cijene: iznos stavke se umanjuje za popust.
     */
    @Test
    public void test_postotniPopustStavkeBezJedinicneCijene() {
        // The percentage discount must work from iznos alone when no unit price exists: 10% of 100
        // gives 10, leaving 90.
        Racun racun = createRacun();
        racun.setPopustTip(PopustTip.POSTOTAK);
        racun.setStopaPopust(iznosRounder.round(10));

        Stavka stavka = createStavka(iznosRounder.round(100), iznosRounder.round(25), iznosRounder.round(0));
        // createStavka always fills the unit price, so it has to be cleared after creation for
        // this case.
        stavka.setJedinicnaCijena(null);

        racunIznosCalculator.calculate(racun, Arrays.asList(stavka));

        Assert.assertEquals(iznosRounder.round(10), stavka.getIznosPopust());
        Assert.assertEquals(iznosRounder.round(90), stavka.getIznos());
        Assert.assertEquals(iznosRounder.round(90), racun.getTotal());
    }

    /**
     * Popust iznosom i subvencionirani racun na stavci bez jedinicne cijene: iznos stavke se umanjuje.
     */
    @Test
    public void test_popustIznosomISubvencijaStavkeBezJedinicneCijene() {
        // The same fixed-amount discount runs once without and once with subvencija. Both passes
        // expect the same 90. A fresh receipt and item are built on each pass because calculate
        // writes its results onto them.
        for (boolean subvencija : new boolean[] {false, true}) {
            Racun racun = createRacun();
            racun.setPopustTip(PopustTip.IZNOS);
            racun.setSubvencija(subvencija);
            // For IZNOS the discount is an amount on the receipt, not a rate. With a single item
            // of 100, all 10 of it lands on that item.
            racun.setIznosPopust(iznosRounder.round(10));
            Stavka stavka = createStavka(iznosRounder.round(100), iznosRounder.round(25), iznosRounder.round(0));
            stavka.setJedinicnaCijena(null);

            racunIznosCalculator.calculate(racun, Arrays.asList(stavka));

            // The message names the flag value, so a failure shows which pass broke.
            Assert.assertEquals("subvencija " + subvencija, iznosRounder.round(90), stavka.getIznos());
        }
    }

    /**
     * Helper: Kreira standardni racun
     */
    private Racun createRacun() {
        // Every test gets the same fixed identifiers and year, so receipts differ only in the
        // fields each test sets afterwards.
        Racun racun = new Racun();
        racun.setId(1L);
        racun.setKasaId(1L);
        racun.setKonobarId(1L);
        racun.setGodina(2026);
        return racun;
    }

    /**
     * Helper: Kreira standardnu stavku
     * Default maxPopust = 100% (stavka moze prihvati popust)
     */
    private Stavka createStavka(BigDecimal iznos, BigDecimal stopaPdv, BigDecimal stopaPpot) {
        Stavka stavka = new Stavka();
        stavka.setIznos(iznos);
        // With a quantity of one, the unit price equals the amount, so the item is consistent
        // whichever of the two a calculator reads.
        stavka.setKolicina(BigDecimal.ONE);
        stavka.setJedinicnaCijena(iznos);
        stavka.setStopaPdv(stopaPdv);
        stavka.setStopaPpot(stopaPpot);
        // Not passed through the rounder; tests that need another limit overwrite it after
        // creation.
        stavka.setStopaPopustMax(BigDecimal.valueOf(100)); // default - 100% popust dozvoljen
        // Every item shares the same calculation id.
        stavka.setIdKalkulacije(1L);
        return stavka;
    }

    /**
     * Helper: Kreira prepaid stavku (oznakaProizvoda=4)
     */
    private Stavka createPrepaidStavka(BigDecimal iznos, BigDecimal stopaPdv) {
        // Differs from createStavka in three ways: no stopaPopustMax is set, PPOT is fixed at
        // zero, and the item carries the Stavka.PREPAID mark.
        Stavka stavka = new Stavka();
        stavka.setIznos(iznos);
        stavka.setKolicina(BigDecimal.ONE);
        stavka.setJedinicnaCijena(iznos);
        stavka.setStopaPdv(stopaPdv);
        stavka.setStopaPpot(BigDecimal.ZERO);
        // Scenario 6 relies on this mark to keep the receipt discount off the item.
        stavka.setOznakaProizvoda(Stavka.PREPAID);
        stavka.setIdKalkulacije(1L);
        return stavka;
    }
}
