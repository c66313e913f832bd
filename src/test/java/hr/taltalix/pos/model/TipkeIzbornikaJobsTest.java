/*
 * Imports a till from the example file after editing its XML text, then presses the price-list
 * change button on a bill and checks that the bill moved to the second list. setUp copies the C1
 * price-list block as C2 with a new id and price, allows C2 for the till, and puts the button
 * before the first menu function whose name starts with Prihvat. It writes the result under target
 * and runs the import for till K1. The till then gets today's date and year and is opened for
 * entry before being set on the application, and the single test relies on that state.
 */
package hr.taltalix.pos.model;

import static org.junit.Assert.assertEquals;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.TestnaBaza;
import hr.taltalix.pos.data.*;
import hr.taltalix.pos.ui.MenuItemButton2;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * Buttons of the till's menu pressed on the bill screen (MenuItemButton2 of the bill screen's model),
 * with the till imported through the program's import from the README's example file plus a second
 * price list C2 (Kava 1.00) and, in the small layer, the button "Promjena cjenika" with parameter C2.
 * Needs -Dpos.test.db.url, -Dpos.test.db.user, -Dpos.test.db.password (see TestnaBaza).
 */
public class TipkeIzbornikaJobsTest {

    /**
     * Shared by setUp and the test; the database is removed in tearDown.
     */
    private static GenericXmlApplicationContext context;
    private static KagApplication application;

    @BeforeClass
    public static void setUp() throws Exception {
        TestnaBaza.stvori("tipke");
        context = TestnaBaza.kontekst("pos-app-context.xml");
        application = (KagApplication) context.getBean("kagApplication");
        String xml = new String(Files.readAllBytes(TestnaBaza.primjer().toPath()), StandardCharsets.UTF_8);
        // kraj points just past the closing tag, so the copy is inserted straight after the C1
        // block.
        int c1 = xml.indexOf("<Cjenik Sifra=\"C1\""), kraj = xml.indexOf("</Cjenik>", c1) + "</Cjenik>".length();
        // Each replace hits every occurrence within the block, so every price of 1.5 in C1 becomes
        // 1.0 in C2.
        String c2 = xml.substring(c1, kraj).replace("Sifra=\"C1\"", "Sifra=\"C2\"").replace("GasId=\"51\"", "GasId=\"52\"").replace("Cijena=\"1.5\"", "Cijena=\"1.0\"");
        // The allowed list is widened so the till may switch to C2, and the new button goes in
        // ahead of the existing Prihvat function with the same set of attributes.
        xml = (xml.substring(0, kraj) + c2 + xml.substring(kraj))
                .replace("<DozvoljeniCjenik>C1</DozvoljeniCjenik>", "<DozvoljeniCjenik>C1</DozvoljeniCjenik><DozvoljeniCjenik>C2</DozvoljeniCjenik>")
                .replace("<MenuFunkcija Naziv=\"Prihvat", "<MenuFunkcija Naziv=\"Promjena cjenika\" X=\"3\" Y=\"0\" Sifra=\"PROMJENA_CJENIKA_RACUNA\""
                        + " Akcija=\"IZRADA_RACUNA\" Parametar=\"C2\" VelicinaFonta=\"0\" FontBold=\"true\" DuljinaJednogRetka=\"0\"/><MenuFunkcija Naziv=\"Prihvat");
        // Written under target so the import reads a real file; it is overwritten on each run.
        File datoteka = new File("target/kasa-K1-C2.xml");
        Files.write(datoteka.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        PodaciFileImportProcessor uvoz = (PodaciFileImportProcessor) context.getBean("podaciFileImportProcessor");
        uvoz.setSifra("K1");
        uvoz.setFile(datoteka);
        uvoz.finish();
        KasaService kasaService = (KasaService) context.getBean("kasaService");
        Kasa kasa = kasaService.findBySifra("K1");
        // The date is truncated to the start of today and the year set to the current one.
        kasa.setDatum(DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH));
        kasa.setGodina(Calendar.getInstance().get(Calendar.YEAR));
        kasa.setDozvoljenUnos(true);
        kasaService.save(kasa);
        // Reloaded by code so the application holds the saved state rather than the edited
        // instance.
        application.setKasa(kasaService.findBySifra("K1"));
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestnaBaza.obrisi();
    }

    @Test
    public void promjenaCjenikaPrelaziNaCjenikParametraTipke() throws Exception {
        KasaController kasaController = application.getKasaController();
        // The bill controller for the waiter with code 1 at this till.
        RacuniController anin = kasaController.getSecurityController().getRacuniController(((KonobarService) context.getBean("konobarService")).findByKasaSifra(kasaController.getKasa(), "1"));
        anin.setOtvoreniRacuniMode();
        anin.createRacun("FUNKCIJA", 1);
        // Two of item 1; at C2's price of 1.00 that is the 2.00 checked at the end.
        anin.addStavka("1", new BigDecimal("2"));
        // Finds the button by display name on the small fixed layer where setUp added it; get
        // fails the test if it is absent.
        MenuItem tipka = kasaController.getMenuItemsBySloj(kasaController.getMaliStalniMenuSloj()).stream()
                .filter(item -> "Promjena cjenika".equals(item.getMenuNaziv())).findFirst().get();
        // Pressing the real button goes through the bill-screen model, as a tap on the till would.
        MenuItemButton2.getButton(tipka, new IzradaRacunaPanelModel(application, anin)).doClick();
        // Read back from the database so the assertions see what the change saved.
        Racun racun = ((RacunService) context.getBean("racunService")).findById(anin.getRacun().getId());
        assertEquals("C2", kasaController.getCjenikByRacunId(racun.getId()).getSifra());
        // compareTo ignores scale, so both 2.0 and 2.00 pass.
        assertEquals(0, new BigDecimal("2.00").compareTo(racun.getTotal()));
    }
}
