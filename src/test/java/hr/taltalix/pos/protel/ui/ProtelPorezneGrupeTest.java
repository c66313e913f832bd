package hr.taltalix.pos.protel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hr.taltalix.pos.TestnaBaza;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.PoreznaGrupa;
import hr.taltalix.pos.data.PoreznaGrupaService;
import hr.taltalix.pos.data.PoreznaIsporuka;
import hr.taltalix.pos.data.PoreznaIsporukaDogadjaja;
import hr.taltalix.pos.data.PoreznaIsporukaDogadjajaService;
import hr.taltalix.pos.data.PoreznaIsporukaService;
import hr.taltalix.pos.data.ProtelPorez;
import hr.taltalix.pos.protel.data.persistence.ProtelPorezDataService;
import hr.taltalix.posmanager.plugins.ProtelPlugin;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * The posmanager's part for the Protel plug-in's tax-group mapping: posmanager is not in the
 * tree, so this test is its host. It loads the data context and the plug-in's context
 * (plugins/protel/protel-context.xml) on a new database built by the updater and runs the plug-in
 * bean protelPorezneGrupePlugin as the host's menu does: its action opens the panel (with the real
 * processor and data service) in a dialog, a Protel code is entered for the till's tax rate, OK
 * closes the dialog and the mapping is read back. Without a screen the dialog cannot open: the
 * panel is then the one the action makes (the plug-in's createProtelPorezneGrupePanel).
 */
public class ProtelPorezneGrupeTest {

    private static GenericXmlApplicationContext context;
    private static Kasa kasa;

    @BeforeClass
    public static void setUp() throws Exception {
        TestnaBaza.stvori("protel");
        context = TestnaBaza.kontekst("classpath:plugins/protel/protel-context.xml");

        kasa = new Kasa();
        kasa.setSifra("K1");
        kasa.setNaziv("Kasa K1");
        kasa.setAktivno(true);
        kasa.setGodina(Calendar.getInstance().get(Calendar.YEAR));
        kasa.setDatum(new java.util.Date());
        ((KasaService) context.getBean("kasaService")).save(kasa);
        PoreznaIsporuka pdv = new PoreznaIsporuka();
        pdv.setKasaId(kasa.getId());
        pdv.setSifra("PDV25");
        pdv.setNaziv("PDV 25%");
        pdv.setStopa(new BigDecimal("0.25"));
        pdv.setOznaka("PDV");
        pdv.setAktivno(true);
        ((PoreznaIsporukaService) context.getBean("poreznaIsporukaService")).save(pdv);
        PoreznaGrupa grupa = new PoreznaGrupa();
        grupa.setKasaId(kasa.getId());
        grupa.setSifra("PDV25");
        grupa.setNaziv("PDV 25%");
        grupa.setPdv(new BigDecimal("0.25"));
        grupa.setPpot(BigDecimal.ZERO);
        grupa.setPocetnaPoreznaIsporukaId(pdv.getId());
        grupa.setZavrsnaPoreznaIsporukaId(pdv.getId());
        grupa.setZavrsnaPoreznaIsporuka(pdv);
        grupa.setAktivno(true);
        ((PoreznaGrupaService) context.getBean("poreznaGrupaService")).save(grupa);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestnaBaza.obrisi();
    }

    private static Component find(Container container, Class<?> type) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                return component;
            }
            if (component instanceof Container && null != find((Container) component, type)) {
                return find((Container) component, type);
            }
        }
        return null;
    }

    /** The panel of the action's dialog, which the action shows until OK closes it. */
    private static ProtelPorezneGrupePanel panelIzAkcije(ProtelPlugin plugin, Thread[] host) throws Exception {
        if (GraphicsEnvironment.isHeadless()) {
            Method panel = ProtelPlugin.class.getDeclaredMethod("createProtelPorezneGrupePanel");
            panel.setAccessible(true);
            return (ProtelPorezneGrupePanel) panel.invoke(plugin);
        }
        host[0] = new Thread(() -> plugin.actionPerformed(new ActionEvent(plugin, ActionEvent.ACTION_PERFORMED, plugin.getName())));
        host[0].start();
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && "Protel - Porezne grupe".equals(((JDialog) window).getTitle())) {
                    return (ProtelPorezneGrupePanel) find(((JDialog) window).getContentPane(), ProtelPorezneGrupePanel.class);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the action opened no dialog");
    }

    @Test
    public void taxGroupMappingIsSavedAndReadBack() throws Exception {
        ProtelPlugin plugin = (ProtelPlugin) context.getBean("protelPorezneGrupePlugin");
        Thread[] host = new Thread[1];
        ProtelPorezneGrupePanel panel = panelIzAkcije(plugin, host);
        JTable table = (JTable) find(panel, JTable.class);
        assertEquals("25%", table.getValueAt(0, 0));
        SwingUtilities.invokeAndWait(() -> {
            table.setValueAt("7", 0, 2);
            // OK, the first button of the row the dialog puts under the panel
            ((JButton) find(panel.getButtonsPanel(), JButton.class)).doClick();
        });
        if (null != host[0]) {
            // OK closed the modal dialog and the action returned
            host[0].join(5000);
            assertFalse(host[0].isAlive());
        }

        List<ProtelPorez> saved = ((ProtelPorezDataService) context.getBean("protelPorezDataService")).findAll();
        assertEquals(1, saved.size());
        assertEquals(Integer.valueOf(7), saved.get(0).getSifra());
    }

    /** A rate the till has only as a tax event's final delivery is offered for mapping as well. */
    @Test
    public void rateOfATaxEventIsListedForMapping() throws Exception {
        PoreznaIsporukaService isporuke = (PoreznaIsporukaService) context.getBean("poreznaIsporukaService");
        PoreznaIsporukaDogadjajaService isporukeDogadjaja = (PoreznaIsporukaDogadjajaService) context.getBean("poreznaIsporukaDogadjajaService");
        PoreznaIsporuka pdv13 = new PoreznaIsporuka();
        pdv13.setKasaId(kasa.getId());
        pdv13.setSifra("PDV13");
        pdv13.setNaziv("PDV 13%");
        pdv13.setStopa(new BigDecimal("0.13"));
        pdv13.setOznaka("PDV");
        pdv13.setAktivno(true);
        isporuke.save(pdv13);
        PoreznaIsporukaDogadjaja dogadjaj = new PoreznaIsporukaDogadjaja();
        dogadjaj.setKasaId(kasa.getId());
        dogadjaj.setZavrsnaIsporuka(pdv13);
        isporukeDogadjaja.save(dogadjaj);
        try {
            boolean ponudjena = false;
            for (ProtelPorez porez : ((ProtelPorezDataService) context.getBean("protelPorezDataService")).findAll()) {
                ponudjena |= 0 == new BigDecimal("0.13").compareTo(porez.getStopaPdv());
            }
            assertTrue(ponudjena);
        } finally {
            isporukeDogadjaja.delete(dogadjaj);
            isporuke.delete(pdv13);
        }
    }
}
