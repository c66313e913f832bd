/*
 * Boots the till's Spring context together with the two plug-in contexts on a database created
 * once for the class. It saves till K1, hands it to the application bean, then checks what the
 * plug-ins contribute. All tests share the static context and till. The link-step test writes
 * settings through the processor and rereads them through a fresh step, and the licence test flips
 * a stored preference, so each restores what it changed in a finally block. The payment test runs
 * on a spy of the context bean with static dialog and Swing helpers mocked, so no window opens.
 */
package hr.taltalix.pos.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.persistence.MISHSupport;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.TestnaBaza;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Plugins;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.model.event.naplata.PreNaplataListener;
import hr.taltalix.pos.model.event.naplata.WellnessStorageListener;
import hr.taltalix.pos.model.functionarguments.impl.NaplataFunkcijaArguments;
import hr.taltalix.pos.plugins.ConfigurablePlugin;
import hr.taltalix.pos.plugins.ProtelPlugin;
import hr.taltalix.pos.plugins.model.PluginConfigurationProcessor;
import hr.taltalix.pos.plugins.model.RecType;
import hr.taltalix.pos.ui.PozivNaplata;
import hr.taltalix.pos.ui.naplata.NaplataNarukvicaPanel;
import hr.taltalix.pos.wellness_protrade.model.ProTradeWellnessNaplataFunkcija;
import hr.taltalix.wizard.WizardStepPanel;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * The wellness and Protel file link plug-ins as the till loads them: the host's contexts
 * (pos-data-context.xml + pos-app-context.xml) and the plug-ins' own contexts shipped under plugins/,
 * beans lazy, on a new PostgreSQL database built by the updater. The wizard gets one wellness step
 * and the Protel link step, which saves what it shows; the wristband storage stays behind the
 * GARTNER licence; the wristband payment type has its panel; ProTrade payment pays on OK.
 */
public class PluginContextsTest {

    /**
     * The one context for all tests; the database behind it is removed in tearDown.
     */
    private static GenericXmlApplicationContext context;
    /**
     * Saved before any test runs; protelStep reads it as the till whose settings the wizard step
     * shows.
     */
    private static Kasa kasa;

    @BeforeClass
    public static void setUp() throws Exception {
        // Runs first so the context built on the next line finds the database this class uses.
        TestnaBaza.stvori("plugins");
        // The plug-in contexts are loaded from the classpath beside the host's app context; the
        // wizard and licence tests depend on beans from both.
        context = TestnaBaza.kontekst("pos-app-context.xml", "classpath:plugins/wellness/wellness-context.xml", "classpath:plugins/protel/protel-context.xml");
        kasa = new Kasa();
        kasa.setSifra("K1");
        kasa.setNaziv("Kasa K1");
        kasa.setAktivno(true);
        kasa.setGodina(Calendar.getInstance().get(Calendar.YEAR));
        kasa.setDatum(new java.util.Date());
        ((KasaService) context.getBean("kasaService")).save(kasa);
        ((KagApplication) context.getBean("kagApplication")).setKasa(kasa);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // Drops the class's database; an AfterClass method runs even when a test fails.
        TestnaBaza.obrisi();
    }

    /**
     * Depth-first search of the component tree, in which a match is added before its own children,
     * so indexes follow the nesting order of getComponents. A matching container is still
     * descended into, and a container with no children yields an empty list.
     */
    private static List<Component> all(Container container, Class<?> type) {
        List<Component> found = new ArrayList<Component>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(component);
            }
            // Every Swing JComponent is a Container, so this recurses into nearly every child, not
            // only into panels.
            if (component instanceof Container) {
                found.addAll(all((Container) component, type));
            }
        }
        return found;
    }

    /** The wizard's Protel step, read for the till as KonfiguracijaKaseWizard builds it. */
    private static WizardStepPanel protelStep(PluginConfigurationProcessor[] processor) {
        // The processor goes back through the one-element array so the caller can call finish on
        // the same instance the step stores into.
        ConfigurablePlugin plugin = (ConfigurablePlugin) context.getBean("protelPlugin");
        processor[0] = plugin.createProcessor();
        WizardStepPanel step = plugin.getConfigurationPanel(processor[0], null);
        step.setProcessor(processor[0]);
        // Only getKasa is stubbed, and any other call on this mock returns Mockito defaults such
        // as null, false or zero, so the test relies on readSettings needing just the till.
        PosKonfiguracijaProcessor konfiguracija = mock(PosKonfiguracijaProcessor.class);
        when(konfiguracija.getKasa()).thenReturn(kasa);
        // Loads the stored link settings for the till into the panel's controls, which is how the
        // second call in the save test sees the saved values.
        step.readSettings(konfiguracija);
        return step;
    }

    @Test
    public void wizardHasOneWellnessStepAndTheProtelStep() {
        // Collected in a list rather than flagged, so a duplicate wellness bean would show up as
        // size 2.
        List<ConfigurablePlugin> wellness = new ArrayList<ConfigurablePlugin>();
        boolean protel = false;
        for (ConfigurablePlugin plugin : context.getBeansOfType(ConfigurablePlugin.class).values()) {
            // Matched by class name, so any bean whose class name contains Wellness counts,
            // whatever its interface.
            if (plugin.getClass().getName().contains("Wellness")) {
                wellness.add(plugin);
            }
            // OR-accumulated, so the flag stays true once any bean is the link plug-in, whatever
            // the iteration order.
            protel |= plugin instanceof ProtelPlugin;
        }
        assertEquals(1, wellness.size());
        // The single match must be the listener type from the wellness_protrade package, not the
        // same-named listener in the event package.
        assertTrue(wellness.get(0) instanceof hr.taltalix.pos.wellness_protrade.model.WellnessStorageListener);
        assertTrue(protel);
    }

    @Test
    public void protelStepSavesTheLinkAndShowsItAgain() throws Exception {
        // The record type is global state in MISHSupport; it is saved here and restored in finally
        // so a type changed while finishing does not carry into later tests.
        RecType before = MISHSupport.getCurrentRecType();
        try {
            PluginConfigurationProcessor[] processor = new PluginConfigurationProcessor[1];
            WizardStepPanel step = protelStep(processor);
            ((JRadioButton) all(step, JRadioButton.class).get(1)).doClick();
            ((JTextField) all(step, JTextField.class).get(0)).setText("/srv/protel/razmjena");
            // Settings are stored first, then finish runs on the very processor the step holds;
            // the reread below only passes if that pair persisted them.
            step.storeSettings(null);
            processor[0].finish();

            // A fresh processor and panel, so the assertions read what was persisted, not what is
            // left in the first panel's controls.
            step = protelStep(processor);
            // Index 1 in depth-first order is the same radio button clicked above.
            assertTrue(((JRadioButton) all(step, JRadioButton.class).get(1)).isSelected());
            assertEquals("/srv/protel/razmjena", ((JTextField) all(step, JTextField.class).get(0)).getText());
        } finally {
            MISHSupport.setRecType(before);
        }
    }

    @Test
    public void wristbandStorageStaysBehindTheGartnerLicence() {
        // Read with false as the default, so an absent key comes back as false and is written back
        // as false in finally.
        boolean enabled = WellnessStorageListener.PREFS.getBoolean("enabled", false);
        // Switched on so that a disabled listener can only come from the licence check, not from
        // the preference.
        WellnessStorageListener.PREFS.putBoolean("enabled", true);
        try {
            PreNaplataListener storage = null;
            // If several listeners match, the last one wins; if none matches, storage stays null
            // and the next assertion fails.
            for (PreNaplataListener listener : Plugins.getPreNaplataListeners(context)) {
                if (listener instanceof hr.taltalix.pos.wellness_protrade.model.WellnessStorageListener) {
                    storage = listener;
                }
            }
            assertNotNull(storage);
            // With the preference on, false shows the listener is still gated by the licence.
            assertFalse(storage.isEnabled());
        } finally {
            WellnessStorageListener.PREFS.putBoolean("enabled", enabled);
        }
        // the wristband payment type (plugin type 5) opens its own details panel
        assertSame(NaplataNarukvicaPanel.class, Plugins.getNaplataListenerByTip(context, 5).getUiClass());
    }

    @Test
    public void proTradePaymentPaysTheBillOnOk() throws Exception {
        // A spy over the context's bean, so its real execute runs while collaborators and the
        // actual charge are replaced.
        ProTradeWellnessNaplataFunkcija funkcija = spy((ProTradeWellnessNaplataFunkcija) context.getBean("FUNKCIJA_PRO_TRADE_WELLNESS_NAPLATA"));
        RacuniController controller = mock(RacuniController.class);
        Racun racun = new Racun();
        when(controller.getRacun()).thenReturn(racun);
        // The doReturn form stubs the spy without invoking the real isEnabled and getters while
        // stubbing.
        doReturn(true).when(funkcija).isEnabled(controller);
        doReturn(mock(StavkaService.class)).when(funkcija).getStavkaService();
        doReturn(mock(NaplataFunkcijaArguments.class)).when(funkcija).getFunctionArguments();
        // The charge itself does nothing; the test only checks that it is called with the right
        // arguments.
        doNothing().when(funkcija).naplataRacuna(any(), any(), any(), any(), any(), any(), anyBoolean(), anyBoolean());
        PozivNaplata pn = mock(PozivNaplata.class);
        List<NaplataDataHolder> naplate = Collections.singletonList(mock(NaplataDataHolder.class));
        when(pn.getNaplataDataHolders()).thenReturn(naplate);
        try (MockedStatic<PozivNaplata> dialog = mockStatic(PozivNaplata.class);
             MockedStatic<UtilitiesSwing> swing = mockStatic(UtilitiesSwing.class)) {
            // Static mocks act only inside this try block, so execute must run here; any argument
            // combination returns the mocked dialog, and UtilitiesSwing answers with defaults.
            dialog.when(() -> PozivNaplata.getPozivNaplata(any(), any(), any(), any(), any(), anyBoolean(), any(), any(java.math.BigDecimal.class), anyBoolean(), any(),
                    anyBoolean(), anyBoolean(), any(), any())).thenReturn(pn);
            funkcija.execute(controller);
        }
        // The listener that execute attached to the dialog is captured and fired by hand, standing
        // in for the user pressing OK.
        ArgumentCaptor<CommitCancelListener> listener = ArgumentCaptor.forClass(CommitCancelListener.class);
        verify(pn).addCommitCancelListener(listener.capture());
        listener.getValue().onCommit(new CommitEvent(pn));
        // The controller's bill, the dialog's payment holders and the controller itself must reach
        // the charge; the other arguments are not checked.
        verify(funkcija).naplataRacuna(eq(racun), any(), eq(naplate), any(), eq(controller), any(), anyBoolean(), anyBoolean());
        // After the commit the dialog must be disposed.
        verify(pn).dispose();
    }
}
