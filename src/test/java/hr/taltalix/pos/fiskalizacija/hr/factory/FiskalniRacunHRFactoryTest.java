/*
 * Checks that FiskalniRacunHRFactory turns a receipt, a cash register and tax lists into a fiscal
 * receipt whose XML matches a fixed expected request. setUp builds a regular receipt, a reversal
 * receipt and a register before every test method. Each test builds its tax collections and a zero
 * refund fee, calls buildFiskalniRacun, serializes the result as IIIFiskalniRacun and compares
 * both strings after replaceVarijabilniDio has flattened them. The last test builds an
 * accompanying-document receipt directly and only checks one XML fragment.
 */
package hr.taltalix.pos.fiskalizacija.hr.factory;

import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.dataSerilaizers.XmlSerializer;
import hr.taltalix.dataSerilaizers.XmlSerializerImpl;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.PovratnaNaknada;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.fiskalizacija.FiskalniPorez;
import hr.taltalix.pos.fiskalizacija.FiskalniRacun;
import hr.taltalix.pos.fiskalizacija.hr.IIIFiskalPorez;
import hr.taltalix.pos.fiskalizacija.hr.IIIFiskalniRacun;
import hr.taltalix.pos.fiskalizacija.hr.IIIPrateciDokumentFiskalnogRacuna;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import junit.framework.TestCase;

import org.junit.Before;

/**
 * JUnit 3 style test class: the TestCase runner finds each public method whose name starts with
 * "test" by reflection.
 */
public class FiskalniRacunHRFactoryTest extends TestCase {

    /**
     * Regular receipt with number 20 and total 3.18, rebuilt before every test.
     */
    private Racun racun;
    /**
     * Reversal receipt with number 21 and total -3.18; its other fields match racun.
     */
    private Racun stornoRacun;
    /**
     * Register whose OIB, VAT flag and premises code "011" are expected to appear in the generated
     * XML.
     */
    private Kasa kasa;

    private XmlSerializer xmlSerializer;

    @Before
    public void setUp() throws Exception {
        xmlSerializer = new XmlSerializerImpl();
        racun = createRacunForTest();
        stornoRacun = createStornoRacunForTest();
        kasa = createKasaForTest();
    }

    public void testBuildFiskalniRacunSuccess() {
        // IdPoruke and DatumVrijeme hold placeholder text because their generated values differ on
        // every run and are hidden by replaceVarijabilniDio before comparing.
        String xmlPostvljen = """
                <tns:RacunZahtjev xmlns:tns="http://www.apis-it.hr/fin/2012/types/f73">
                <tns:Zaglavlje>
                <tns:IdPoruke>IdPoruke</tns:IdPoruke>
                <tns:DatumVrijeme>DatumVrijeme</tns:DatumVrijeme>
                </tns:Zaglavlje>
                <tns:Racun>
                <tns:Oib>94114100359</tns:Oib>
                <tns:USustPdv>true</tns:USustPdv>
                <tns:DatVrijeme>13.01.2023T15:22:19</tns:DatVrijeme>
                <tns:OznSlijed>N</tns:OznSlijed>
                <tns:BrRac>
                <tns:BrOznRac>20</tns:BrOznRac>
                <tns:OznPosPr>011</tns:OznPosPr>
                </tns:BrRac>
                <tns:Pdv>
                <tns:Porez>
                <tns:Stopa>25.00</tns:Stopa>
                <tns:Osnovica>2.49</tns:Osnovica>
                <tns:Iznos>0.62</tns:Iznos>
                </tns:Porez>
                </tns:Pdv>
                <tns:Pnp>
                <tns:Porez>
                <tns:Stopa>3.00</tns:Stopa>
                <tns:Osnovica>2.49</tns:Osnovica>
                <tns:Iznos>0.07</tns:Iznos>
                </tns:Porez>
                </tns:Pnp>
                <tns:IznosUkupno>3.18</tns:IznosUkupno>
                <tns:NacinPlac>G</tns:NacinPlac>
                <tns:OibOper>31231231235</tns:OibOper>
                <tns:NakDost>false</tns:NakDost>
                </tns:Racun>
                </tns:RacunZahtjev>""";

        // Create data and execute method
        Collection<FiskalniPorez> pdv = kreirajPdv("25.00");
        Collection<FiskalniPorez> pnp = kreirajPnp();
        PovratnaNaknada povratnaNaknada = kreirajPovrtnuNaknadu(new BigDecimal(0), new BigDecimal(0));
        FiskalniRacunHRFactory fiskalniRacunHRFactory = FiskalniRacunHRFactory.getFactory();
        // The receipt number 20 is expected as BrOznRac, the waiter OIB as OibOper and "G" as
        // NacinPlac; the two zero amounts and the null last argument add no elements to the
        // expected XML.
        FiskalniRacun fiskalniRacunGenerirani = fiskalniRacunHRFactory.buildFiskalniRacun(racun, kasa, pdv, pnp, BigDecimal.valueOf(0.0), BigDecimal.valueOf(0.0), "G", povratnaNaknada, null);
        String xmlGeneriran = xmlSerializer.serializeToString(fiskalniRacunGenerirani, IIIFiskalniRacun.class);

        // Check results
        assertEquals("Xml-ovi moraju biti isti!", replaceVarijabilniDio(xmlPostvljen), replaceVarijabilniDio(xmlGeneriran));
    }

    /**
     * Same inputs as the regular test but with stornoRacun: only BrOznRac (21) and IznosUkupno
     * (-3.18) change, while the tax rows stay positive because they are passed in unchanged.
     */
    public void testBuildFiskalniRacunStornoSuccess() {
        String xmlPostvljen = """
                <tns:RacunZahtjev xmlns:tns="http://www.apis-it.hr/fin/2012/types/f73">
                <tns:Zaglavlje>
                <tns:IdPoruke>IdPoruke</tns:IdPoruke>
                <tns:DatumVrijeme>DatumVrijeme</tns:DatumVrijeme>
                </tns:Zaglavlje>
                <tns:Racun>
                <tns:Oib>94114100359</tns:Oib>
                <tns:USustPdv>true</tns:USustPdv>
                <tns:DatVrijeme>13.01.2023T15:22:19</tns:DatVrijeme>
                <tns:OznSlijed>N</tns:OznSlijed>
                <tns:BrRac>
                <tns:BrOznRac>21</tns:BrOznRac>
                <tns:OznPosPr>011</tns:OznPosPr>
                </tns:BrRac>
                <tns:Pdv>
                <tns:Porez>
                <tns:Stopa>25.00</tns:Stopa>
                <tns:Osnovica>2.49</tns:Osnovica>
                <tns:Iznos>0.62</tns:Iznos>
                </tns:Porez>
                </tns:Pdv>
                <tns:Pnp>
                <tns:Porez>
                <tns:Stopa>3.00</tns:Stopa>
                <tns:Osnovica>2.49</tns:Osnovica>
                <tns:Iznos>0.07</tns:Iznos>
                </tns:Porez>
                </tns:Pnp>
                <tns:IznosUkupno>-3.18</tns:IznosUkupno>
                <tns:NacinPlac>G</tns:NacinPlac>
                <tns:OibOper>31231231235</tns:OibOper>
                <tns:NakDost>false</tns:NakDost>
                </tns:Racun>
                </tns:RacunZahtjev>""";

        // Create data and execute method
        Collection<FiskalniPorez> pdv = kreirajPdv("25.00");
        Collection<FiskalniPorez> pnp = kreirajPnp();
        PovratnaNaknada povratnaNaknada = kreirajPovrtnuNaknadu(new BigDecimal(0), new BigDecimal(0));
        FiskalniRacunHRFactory fiskalniRacunHRFactory = FiskalniRacunHRFactory.getFactory();
        FiskalniRacun fiskalniRacunGenerirani = fiskalniRacunHRFactory.buildFiskalniRacun(stornoRacun, kasa, pdv, pnp, BigDecimal.valueOf(0.0), BigDecimal.valueOf(0.0), "G", povratnaNaknada, null);
        String xmlGeneriran = xmlSerializer.serializeToString(fiskalniRacunGenerirani, IIIFiskalniRacun.class);

        // Check results
        assertEquals("Xml-ovi moraju biti isti!", replaceVarijabilniDio(xmlPostvljen), replaceVarijabilniDio(xmlGeneriran));
    }

    /**
     * Passing null instead of a PNP list must leave the whole Pnp element out of the XML.
     */
    public void testBuildFiskalniRacunBezPnpSuccess() {
        String xmlPostvljen = """
                <tns:RacunZahtjev xmlns:tns="http://www.apis-it.hr/fin/2012/types/f73">
                <tns:Zaglavlje>
                <tns:IdPoruke>IdPoruke</tns:IdPoruke>
                <tns:DatumVrijeme>DatumVrijeme</tns:DatumVrijeme>
                </tns:Zaglavlje>
                <tns:Racun>
                <tns:Oib>94114100359</tns:Oib>
                <tns:USustPdv>true</tns:USustPdv>
                <tns:DatVrijeme>13.01.2023T15:22:19</tns:DatVrijeme>
                <tns:OznSlijed>N</tns:OznSlijed>
                <tns:BrRac>
                <tns:BrOznRac>21</tns:BrOznRac>
                <tns:OznPosPr>011</tns:OznPosPr>
                </tns:BrRac>
                <tns:Pdv>
                <tns:Porez>
                <tns:Stopa>25.00</tns:Stopa>
                <tns:Osnovica>2.49</tns:Osnovica>
                <tns:Iznos>0.62</tns:Iznos>
                </tns:Porez>
                </tns:Pdv>
                <tns:IznosUkupno>-3.18</tns:IznosUkupno>
                <tns:NacinPlac>G</tns:NacinPlac>
                <tns:OibOper>31231231235</tns:OibOper>
                <tns:NakDost>false</tns:NakDost>
                </tns:Racun>
                </tns:RacunZahtjev>""";

        // Create data and execute method
        Collection<FiskalniPorez> pdv = kreirajPdv("25.00");
        PovratnaNaknada povratnaNaknada = kreirajPovrtnuNaknadu(new BigDecimal(0), new BigDecimal(0));
        FiskalniRacunHRFactory fiskalniRacunHRFactory = FiskalniRacunHRFactory.getFactory();
        FiskalniRacun fiskalniRacunGenerirani = fiskalniRacunHRFactory.buildFiskalniRacun(stornoRacun, kasa, pdv, null, BigDecimal.valueOf(0.0), BigDecimal.valueOf(0.0), "G", povratnaNaknada, null);
        String xmlGeneriran = xmlSerializer.serializeToString(fiskalniRacunGenerirani, IIIFiskalniRacun.class);

        // Check results
        assertEquals("Xml-ovi moraju biti isti!", replaceVarijabilniDio(xmlPostvljen), replaceVarijabilniDio(xmlGeneriran));
    }

    /**
     * The tax row keeps base 2.49 and amount 0.62 at rate 18.00, although 2.49 × 0.18 = 0.45. The
     * expected XML shows the amount is copied as given, not recomputed from the rate.
     */
    public void testBuildFiskalniRacunDrugiPdvSuccess() {
        String xmlPostvljen = """
                <tns:RacunZahtjev xmlns:tns="http://www.apis-it.hr/fin/2012/types/f73">
                <tns:Zaglavlje>
                <tns:IdPoruke>IdPoruke</tns:IdPoruke>
                <tns:DatumVrijeme>DatumVrijeme</tns:DatumVrijeme>
                </tns:Zaglavlje>
                <tns:Racun>
                <tns:Oib>94114100359</tns:Oib>
                <tns:USustPdv>true</tns:USustPdv>
                <tns:DatVrijeme>13.01.2023T15:22:19</tns:DatVrijeme>
                <tns:OznSlijed>N</tns:OznSlijed>
                <tns:BrRac>
                <tns:BrOznRac>21</tns:BrOznRac>
                <tns:OznPosPr>011</tns:OznPosPr>
                </tns:BrRac>
                <tns:Pdv>
                <tns:Porez>
                <tns:Stopa>18.00</tns:Stopa>
                <tns:Osnovica>2.49</tns:Osnovica>
                <tns:Iznos>0.62</tns:Iznos>
                </tns:Porez>
                </tns:Pdv>
                <tns:IznosUkupno>-3.18</tns:IznosUkupno>
                <tns:NacinPlac>G</tns:NacinPlac>
                <tns:OibOper>31231231235</tns:OibOper>
                <tns:NakDost>false</tns:NakDost>
                </tns:Racun>
                </tns:RacunZahtjev>""";

        // Create data and execute method
        Collection<FiskalniPorez> pdv = kreirajPdv("18.00");
        PovratnaNaknada povratnaNaknada = kreirajPovrtnuNaknadu(new BigDecimal(0), new BigDecimal(0));
        FiskalniRacunHRFactory fiskalniRacunHRFactory = FiskalniRacunHRFactory.getFactory();
        FiskalniRacun fiskalniRacunGenerirani = fiskalniRacunHRFactory.buildFiskalniRacun(stornoRacun, kasa, pdv, null, BigDecimal.valueOf(0.0), BigDecimal.valueOf(0.0), "G", povratnaNaknada, null);
        String xmlGeneriran = xmlSerializer.serializeToString(fiskalniRacunGenerirani, IIIFiskalniRacun.class);

        // Check results
        assertEquals("Xml-ovi moraju biti isti!", replaceVarijabilniDio(xmlPostvljen), replaceVarijabilniDio(xmlGeneriran));
    }

    /**
     * Changes the shared racun, which is only safe because setUp rebuilds it before the next test.
     */
    public void testPrateciDokumentZkiIJirPodPrateciDokumentom() {
        racun.setPdZKI("6d64e01c15db9c61efa706787caebc43");
        racun.setPdJIR("1f7b1c2e-0b6a-4c8e-9d1a-3f2e4a5b6c7d");
        // Bypasses the factory and calls the static creator directly, so the result is serialized
        // as IIIPrateciDokumentFiskalnogRacuna rather than IIIFiskalniRacun.
        FiskalniRacun prateciDokument = IIIPrateciDokumentFiskalnogRacuna.createNewFiskalniRacun(racun, kasa, null, null, null, null, "G", null);
        String xmlGeneriran = xmlSerializer.serializeToString(prateciDokument, IIIPrateciDokumentFiskalnogRacuna.class);

        // After whitespace is removed, ZastKodPD must be directly followed by JIRPD inside
        // PrateciDokument, so element order matters. The raw XML is the failure message so the
        // actual output is visible.
        assertTrue(xmlGeneriran, replaceVarijabilniDio(xmlGeneriran).contains("<tns:PrateciDokument><tns:ZastKodPD>6d64e01c15db9c61efa706787caebc43</tns:ZastKodPD>"
                + "<tns:JIRPD>1f7b1c2e-0b6a-4c8e-9d1a-3f2e4a5b6c7d</tns:JIRPD></tns:PrateciDokument>"));
    }

    /**
     * Makes expected and generated XML comparable regardless of formatting and of the values that
     * change per run.
     */
    private String replaceVarijabilniDio(String xmlGeneriran) {
        // Removes every whitespace character, including spaces inside text values, so indentation
        // and line breaks from the text block or serializer never matter.
        xmlGeneriran = xmlGeneriran.replaceAll("\\s", "");
        // On the one-line string the greedy .* runs from the opening IdPoruke tag to the last
        // closing DatumVrijeme tag, so
        // "<tns:IdPoruke>a</tns:IdPoruke><tns:DatumVrijeme>b</tns:DatumVrijeme>" becomes
        // "<tns:IdPoruke>IdPoruke</tns:DatumVrijeme>". Both sides collapse the same way.
        // DatVrijeme does not match this pattern and is still compared.
        xmlGeneriran = xmlGeneriran.replaceAll("(<tns:(IdPoruke|DatumVrijeme)>)(.*)(</tns:(IdPoruke|DatumVrijeme)>)",
                "$1$2$4");
        return xmlGeneriran;
    }

    /**
     * Builds a one-element VAT list with the given rate and a fixed base of 2.49 and amount of
     * 0.62, all passed as strings so they appear in the XML exactly as written.
     */
    private Collection<FiskalniPorez> kreirajPdv(String stopa) {
        ArrayList<FiskalniPorez> pdv = new ArrayList<FiskalniPorez>();
        FiskalniPorez pdvObjekt = new IIIFiskalPorez(stopa, "2.49", "0.62");
        pdv.add(pdvObjekt);
        return pdv;
    }

    /**
     * One PNP row at rate 3.00 on the same 2.49 base; 2.49 × 0.03 = 0.0747, written as 0.07.
     */
    private Collection<FiskalniPorez> kreirajPnp() {
        ArrayList<FiskalniPorez> pnp = new ArrayList<FiskalniPorez>();
        FiskalniPorez pdvObjekt = new IIIFiskalPorez("3.00", "2.49", "0.07");
        pnp.add(pdvObjekt);
        return pnp;
    }

    /**
     * Wraps the PovratnaNaknada constructor; every test passes zero for both values.
     */
    private PovratnaNaknada kreirajPovrtnuNaknadu(BigDecimal kolicina, BigDecimal iznosPovratneNaknade) {
        return new PovratnaNaknada(kolicina, iznosPovratneNaknade);
    }

    /**
     * Parses the fixed timestamp with the project's default format; the expected XML shows it as
     * 13.01.2023T15:22:19. A ParseException propagates to setUp and fails the test.
     */
    private Racun createRacunForTest() throws ParseException {
        String date = "13.01.2023 15:22:19";
        return this.createRacunForTest(
                UtilitiesDate.getDate(date, UtilitiesDate.DEFAULT_DATETIME_FORMAT),
                20,
                BigDecimal.valueOf(3.18));
    }

    /**
     * Same timestamp as the regular receipt, with the next number and a negated total.
     */
    private Racun createStornoRacunForTest() throws ParseException {
        String date = "13.01.2023 15:22:19";
        return this.createRacunForTest(
                UtilitiesDate.getDate(date, UtilitiesDate.DEFAULT_DATETIME_FORMAT),
                21,
                BigDecimal.valueOf(-3.18));
    }

    /**
     * Fills only the fields the tested XML depends on. The receipt number also sets rbrData, while
     * the order number stays 20 for both receipts.
     */
    private Racun createRacunForTest(Date datum, Integer redniBrojRacuna, BigDecimal total) {
        Racun racun = new Racun();
        racun.setDatumVrijeme(datum);
        racun.setRedniBrojRacuna(redniBrojRacuna);
        racun.setRedniBrojNarudzbe(20);
        racun.setTotal(total);
        racun.setKonobarOib("31231231235");
        racun.setRbrData(redniBrojRacuna);

        return racun;
    }

    /**
     * The OIB becomes Oib and the VAT flag becomes USustPdv=true. The premises code "011" becomes
     * OznPosPr; "HR" is the only fiscal system code these tests use.
     */
    private Kasa createKasaForTest() {
        Kasa kasa = new Kasa();
        kasa.setOibObveznika("94114100359");
        kasa.setUSustavuPdv(true);
        kasa.setOznakaPoslovnogProstora("011");
        kasa.setOznakaFiskalnogSustava("HR");

        return kasa;
    }
}
