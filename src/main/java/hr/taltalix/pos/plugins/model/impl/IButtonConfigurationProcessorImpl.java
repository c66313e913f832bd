/*
 * Holds iButton settings in memory between loading them from the IButtonConfigurationPanel
 * preferences node and saving them back. setKasa loads the stored values, with defaults true, "",
 * 500 and "/". Each accessor then requires a non-null kasa, and doProcessorStuff writes the four
 * values back under the same keys. Before setKasa the field initializers apply, for example a
 * delay of 0 rather than 500, but every accessor rejects calls at that point.
 */
package hr.taltalix.pos.plugins.model.impl;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.processor.ProcessorState;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.plugins.model.IButtonConfigurationProcessor;
import hr.taltalix.pos.plugins.ui.IButtonConfigurationPanel;

import java.util.prefs.Preferences;

public class IButtonConfigurationProcessorImpl extends AbstractProcessor implements IButtonConfigurationProcessor {
    /**
     * Public and static, so every instance and any outside code share this one node, which is
     * keyed by the panel class.
     */
    public static final Preferences iButtonConfigurationPanelPrefs = UtilitiesConfiguration.getClassPreferences(IButtonConfigurationPanel.class);

    private Kasa kasa;
    private boolean defaultConfiguration = true;
    private String cr;
    private int delay = 0;
    private String tag;

    public void setKasa(Kasa kasa) throws ProcessorException {
        this.kasa = kasa;

        // Each call reloads from preferences and discards values set but not yet saved.
        defaultConfiguration = iButtonConfigurationPanelPrefs.getBoolean("default", true);
        cr = iButtonConfigurationPanelPrefs.get("cr", "");
        delay = iButtonConfigurationPanelPrefs.getInt("delay", 500);
        tag = iButtonConfigurationPanelPrefs.get("tag", "/");
    }

    public Kasa getKasa() throws ProcessorException {
        return kasa;
    }

    public void doProcessorStuff() throws ProcessorException {
        iButtonConfigurationPanelPrefs.putBoolean("default", defaultConfiguration);
        // cr and tag must be non-null here, because Preferences.put rejects a null value with a
        // NullPointerException.
        iButtonConfigurationPanelPrefs.put("cr", cr);
        iButtonConfigurationPanelPrefs.putInt("delay", delay);
        iButtonConfigurationPanelPrefs.put("tag", tag);
    }

    public void cancel() throws ProcessorException {
        // Only the inherited check runs, so cancel works even when no kasa has been set.
        super.checkProcessorState();
        state = ProcessorState.CANCELLED;
    }

    protected void checkProcessorState() throws ProcessorException {
        // The kasa check comes before the inherited check, so a missing kasa is reported first.
        if (null == kasa) {
            throw new ProcessorException("Kasa == null");
        }

        super.checkProcessorState();
    }

    public boolean isDefault() throws ProcessorException {
        checkProcessorState();
        return defaultConfiguration;
    }

    public void setDefault(boolean defaultConfiguration) throws ProcessorException {
        checkProcessorState();
        this.defaultConfiguration = defaultConfiguration;
    }

    public String getCr() throws ProcessorException {
        checkProcessorState();
        return cr;
    }

    public void setCr(String cr) throws ProcessorException {
        checkProcessorState();
        this.cr = cr;
    }

    public int getDelay() throws ProcessorException {
        checkProcessorState();
        return delay;
    }

    public void setDelay(int delay) throws ProcessorException {
        checkProcessorState();
        this.delay = delay;
    }

    public String getTag() throws ProcessorException {
        checkProcessorState();
        return tag;
    }

    public void setTag(String tag) throws ProcessorException {
        checkProcessorState();
        this.tag = tag;
    }
}
