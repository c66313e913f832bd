/*
 * Runs two wizard steps through their real Swing panels. all() collects components of a given type
 * depth first, in getComponents order, so the tests reach text fields and buttons by position or
 * by label. environmentStep binds a processor to till 1 and fills its panel. It is called a second
 * time with a new processor, so the second panel shows only what the first processor's finish
 * stored.
 */
package hr.taltalix.pos.plugins.ui;

import static org.junit.Assert.assertEquals;

import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.plugins.model.impl.OrdermanColumbusConfigurationProcessorImpl;
import hr.taltalix.pos.plugins.model.impl.PosEnvironmentConfigurationProcessorImpl;
import hr.taltalix.pos.ui.MenuArtikalButton2;
import hr.taltalix.pos.ui.MenuFunkcijaButton2;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Two steps of the till's configuration wizard, panel and processor together as the wizard runs
 * them: the environment step keeps the menu wrap lengths it shows, and the card readers step tests
 * and saves with no MSR reader chosen (no port stored, as on a till without serial readers).
 */
public class WizardStepsTest {

    private static List<Component> all(Container container, Class<?> type) {
        List<Component> found = new ArrayList<Component>();
        for (Component component : container.getComponents()) {
            // A matching component is both collected and searched, because Swing components are
            // Containers themselves.
            if (type.isInstance(component)) {
                found.add(component);
            }
            if (component instanceof Container) {
                found.addAll(all((Container) component, type));
            }
        }
        return found;
    }

    private static PosEnvironmentConfigurationPanel environmentStep(PosEnvironmentConfigurationProcessorImpl processor) {
        // A till that has only its id, 1, set.
        processor.setKasa(new Kasa(1L));
        PosEnvironmentConfigurationPanel panel = new PosEnvironmentConfigurationPanel();
        panel.setProcessor(processor);
        panel.readData();
        return panel;
    }

    @Test
    public void environmentStepShowsTheWrapLengthsItSaved() throws Exception {
        try {
            PosEnvironmentConfigurationProcessorImpl processor = new PosEnvironmentConfigurationProcessorImpl();
            PosEnvironmentConfigurationPanel panel = environmentStep(processor);
            ((JTextField) all(panel, JTextField.class).get(0)).setText("14");
            ((JTextField) all(panel, JTextField.class).get(1)).setText("20");
            // storeData copies the two typed lengths, 14 and 20, into the processor, and finish
            // then saves them.
            panel.storeData();
            processor.finish();

            // A fresh processor and panel, so "14" and "20" can only come back from the saved
            // preferences.
            panel = environmentStep(new PosEnvironmentConfigurationProcessorImpl());
            assertEquals("14", ((JTextField) all(panel, JTextField.class).get(0)).getText());
            assertEquals("20", ((JTextField) all(panel, JTextField.class).get(1)).getText());
        } finally {
            // Both wrap.length keys are removed even when an assertion fails, so the test leaves
            // no menu wrap setting behind.
            UtilitiesConfiguration.getClassPreferences(MenuArtikalButton2.class).remove("wrap.length");
            UtilitiesConfiguration.getClassPreferences(MenuFunkcijaButton2.class).remove("wrap.length");
        }
    }

    @Test
    public void cardReadersStepTestsAndSavesWithNoMsrChosen() {
        OrdermanColumbusConfigurationProcessorImpl processor = new OrdermanColumbusConfigurationProcessorImpl();
        processor.setKasa(new Kasa(1L));
        // A null port for both readers stands for a till with no serial card readers.
        processor.setMSRComPort(null);
        processor.setOrdercardComPort(null);
        OrdermanColumbusConfigurationPanel panel = new OrdermanColumbusConfigurationPanel();
        panel.setProcessor(processor);
        panel.readData();
        // Every button labelled "Testiraj MSR" is clicked, so the MSR test runs with no port
        // chosen and must not throw.
        for (Component button : all(panel, AbstractButton.class)) {
            if ("Testiraj MSR".equals(((AbstractButton) button).getText())) {
                ((AbstractButton) button).doClick();
            }
        }
        panel.storeData();
        // With no reader chosen, storeData is expected to store the NO_MSR constant as the MSR
        // port.
        assertEquals(OrdermanColumbusConfigurationPanel.NO_MSR, processor.getMSRComPort());
    }
}
