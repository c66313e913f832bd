package hr.taltalix.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.ParametarService;
import hr.taltalix.pos.data.persistence.StolService;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.PodaciFileImportProcessor;
import hr.taltalix.pos.model.PosKonfiguracijaProcessor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * First start of a till on a new, empty local database, without windows: the updater builds the
 * schema of an offline till database, the whole context (pos-data-context.xml and
 * pos-app-context.xml, beans made on first use) is loaded, the till's master data come in from the example file
 * (primjer/kasa-K1.xml) through the import KagApplication offers on a till without data
 * (podaciFileImportProcessor), the till is chosen as in the configuration wizard
 * (posKonfiguracijaProcessor), and KagApplication then holds the till and its KasaController.
 * <p>
 * Needs -Dpos.test.db.url (a JDBC URL of any database of the server, e.g.
 * jdbc:postgresql://localhost:5432/postgres), -Dpos.test.db.user and -Dpos.test.db.password of a login
 * that may create databases; skipped without them. The database is dropped at the end.
 * </p>
 */
public class PrviStartKaseTest {

    private static GenericXmlApplicationContext context;

    @BeforeClass
    public static void createDatabase() throws Exception {
        TestnaBaza.stvori("prvi_start");
        context = TestnaBaza.kontekst("pos-app-context.xml");
    }

    @AfterClass
    public static void dropDatabase() throws Exception {
        TestnaBaza.obrisi();
    }

    @Test
    public void prekinutaDatotekaOdbijenaSRazlogom() throws Exception {
        // the example file cut off before its closing tag: the import dialog's commit is refused with the reason
        String xml = new String(Files.readAllBytes(TestnaBaza.primjer().toPath()), StandardCharsets.UTF_8);
        File prekinuta = new File("target/kasa-K1-prekinuta.xml");
        Files.write(prekinuta.toPath(), xml.substring(0, xml.lastIndexOf("</")).getBytes(StandardCharsets.UTF_8));
        PodaciFileImportProcessor importProcessor = (PodaciFileImportProcessor) context.getBean("podaciFileImportProcessor");
        importProcessor.setSifra("K1");
        importProcessor.setFile(prekinuta);
        ProcessorException e = assertThrows(ProcessorException.class, importProcessor::finish);
        assertTrue(e.getMessage(), e.getMessage().startsWith("Datoteka " + prekinuta.getAbsolutePath() + " nije ispravna datoteka mati\u010dnih podataka:")
                && e.getMessage().contains("XML document structures must start and end within the same entity"));
    }

    @Test
    public void prviStartUvozomIzDatoteke() throws Exception {
        KagApplication application = (KagApplication) context.getBean("kagApplication");
        KasaService kasaService = (KasaService) context.getBean("kasaService");
        ParametarService parametarService = (ParametarService) context.getBean("parametarService");

        // a till without data: an offline database with no till, so run() offers the import
        assertTrue(parametarService.isOfflineSchema());
        assertTrue(application.isOfflineSchema());
        assertEquals(0, kasaService.countAktivne());
        PosKonfiguracijaProcessor prije = (PosKonfiguracijaProcessor) context.getBean("posKonfiguracijaProcessor");
        prije.refresh();
        assertFalse(prije.hasKase());

        // the import dialog's commit: {sifra kase, file}
        PodaciFileImportProcessor importProcessor = (PodaciFileImportProcessor) context.getBean("podaciFileImportProcessor");
        importProcessor.setSifra("K1");
        importProcessor.setFile(TestnaBaza.primjer());
        assertTrue(importProcessor.canFinish());
        importProcessor.finish();

        // the wizard's first step chooses the imported till
        PosKonfiguracijaProcessor konfiguracija = (PosKonfiguracijaProcessor) context.getBean("posKonfiguracijaProcessor");
        konfiguracija.refresh();
        assertTrue(konfiguracija.hasKase());
        konfiguracija.setKasaSifra("K1");
        konfiguracija.checkObjects();
        konfiguracija.cancel();

        Kasa kasa = kasaService.findBySifra("K1");
        assertNotNull(kasa);
        assertEquals("Caffe bar Primjer", kasa.getNaziv());
        assertTrue(kasa.isAktivno());
        assertNotNull(kasa.getGrupaKasa());
        application.setKasa(kasa);
        assertEquals(kasa.getId(), application.getKasa().getId());

        KasaController kasaController = application.getKasaController();
        assertEquals("K1", kasaController.getKasa().getSifra());
        assertTrue(kasaController == application.getKasaController());

        // the price list with its four articles and taxes, the two payment types
        Cjenik cjenik = kasaController.getDefaultCjenik();
        assertNotNull(cjenik);
        assertEquals("C1", cjenik.getSifra());
        Collection<ArtikalCjenika> artikli = kasaController.getArtikliCjenika(cjenik);
        Set<String> nazivi = new HashSet<String>();
        for (ArtikalCjenika artikalCjenika : artikli) {
            nazivi.add(artikalCjenika.getArtikal().getNaziv());
            assertNotNull(artikalCjenika.getArtikal().getPoreznaGrupa());
        }
        assertEquals(4, nazivi.size());
        assertTrue(nazivi.contains("Kava"));
        assertEquals(2, kasaController.getVrsteNaplate().size());

        // the waiter with the password, the table, the menu layers the bill screen reads
        KonobarService konobarService = (KonobarService) context.getBean("konobarService");
        Konobar konobar = konobarService.findByKasaSifra(kasa, "1");
        assertNotNull(konobar);
        assertEquals("1111", konobar.getLozinka());
        assertTrue(konobar.isAktivno());
        assertEquals(1, ((StolService) context.getBean("stolService")).findAll(kasa).size());
        assertNotNull(kasaService.findStalniMenuSloj(kasa));
        assertNotNull(kasaService.findMaliMenuSloj(kasa));
        assertEquals(1, kasaService.findNestalniSlojevi(kasa).size());
    }
}
