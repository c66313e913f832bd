/*
 * Loads POS environment settings from four preference nodes when setKasa runs, exposes them
 * through state-checked accessors, and writes them back in doProcessorStuff. Wrap lengths are
 * stored as ints, with -1 meaning "not set", and appear here as null. If no shutdown command is
 * stored, setKasa picks one by operating system and saves it straight away.
 */
package hr.taltalix.pos.plugins.model.impl;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.plugins.model.PosEnvironmentConfigurationProcessor;
import hr.taltalix.pos.ui.MenuArtikalButton2;
import hr.taltalix.pos.ui.MenuFunkcijaButton2;

import java.util.prefs.Preferences;

public class PosEnvironmentConfigurationProcessorImpl extends AbstractProcessor
        implements PosEnvironmentConfigurationProcessor {
    protected static final Preferences menuArtikalButtonPrefs =
            UtilitiesConfiguration.getClassPreferences(MenuArtikalButton2.class);
    protected static final Preferences menuFunkcijaButtonPrefs =
            UtilitiesConfiguration.getClassPreferences(MenuFunkcijaButton2.class);
    /**
     * Unlike the other nodes, this one comes from Preferences.userNodeForPackage, so it is the
     * node for Funkcija's whole package.
     */
    protected static final Preferences funkcijaButtonPrefs =
            Preferences.userNodeForPackage(Funkcija.class);
    protected static final Preferences applicationPreferences =
            UtilitiesConfiguration.getClassPreferences(KagApplication.class);

    /**
     * Both button nodes use the same key, and each node keeps its own value.
     */
    private static final String WRAP_LENGTH = "wrap.length";

    private Kasa kasa;

    private Integer menuArtikalWrapLength;
    private Integer menuFunkcijaWrapLength;
    private boolean checkDisabled;
    private String shutdownScript;

    public void setKasa(Kasa kasa) throws ProcessorException {
        this.kasa = kasa;

        // The wrap lengths are kept in the button classes' nodes; a missing one stays null.
        menuArtikalWrapLength = getWrapLength(menuArtikalButtonPrefs);
        menuFunkcijaWrapLength = getWrapLength(menuFunkcijaButtonPrefs);
        // Defaults to false when nothing is stored.
        checkDisabled = funkcijaButtonPrefs.getBoolean("check.disabled", false);
        shutdownScript = applicationPreferences.get("shutdown.script", null);
        // This is null only when nothing is stored, because null is the default passed to get.
        if (null == shutdownScript) {
            // A missing os.name counts as Windows, and the upper-casing makes the match
            // case-insensitive; for example, "Linux" becomes "LINUX", which lacks WINDOWS, so the
            // /sbin/shutdown command is chosen.
            if (System.getProperty("os.name", "WINDOWS").toUpperCase().contains("WINDOWS")) {
                shutdownScript = "shutdown -s -t 0";
            } else {
                shutdownScript = "/sbin/shutdown -h now";
            }

            // The default is written during loading, not in doProcessorStuff, so it stays stored
            // even if the step is cancelled.
            applicationPreferences.put("shutdown.script", shutdownScript);
        }
    }

    private static Integer getWrapLength(Preferences prefs) {
        // For example, a stored 12 returns 12, while a missing key or a stored -1 both return null
        // and cannot be told apart.
        int length = prefs.getInt(WRAP_LENGTH, -1);
        return -1 == length ? null : length;
    }

    /**
     * An empty length (null) removes the stored one.
     */
    private static void putWrapLength(Preferences prefs, Integer length) {
        // Removing the key makes the next getWrapLength return null, which keeps null and "not
        // stored" the same.
        if (null == length) {
            prefs.remove(WRAP_LENGTH);
        } else {
            prefs.putInt(WRAP_LENGTH, length);
        }
    }

    public Kasa getKasa() throws ProcessorException {
        return kasa;
    }

    public void doProcessorStuff() throws ProcessorException {
        // This method checks kasa itself rather than calling checkProcessorState.
        if (null == kasa) {
            throw new ProcessorException("Kasa == null");
        }

        putWrapLength(menuArtikalButtonPrefs, menuArtikalWrapLength);
        putWrapLength(menuFunkcijaButtonPrefs, menuFunkcijaWrapLength);
        funkcijaButtonPrefs.putBoolean("check.disabled", checkDisabled);
        // A null shutdownScript would make put throw a NullPointerException.
        applicationPreferences.put("shutdown.script", shutdownScript);
    }

    public Integer getMenuArtikalWrapLength() throws ProcessorException {
        checkProcessorState();
        return menuArtikalWrapLength;
    }

    public void setMenuArtikalWrapLength(Integer menuArtikalWrapLength) throws ProcessorException {
        checkProcessorState();
        this.menuArtikalWrapLength = menuArtikalWrapLength;
    }

    public Integer getMenuFunkcijaWrapLength() throws ProcessorException {
        checkProcessorState();
        return menuFunkcijaWrapLength;
    }

    public void setMenuFunkcijaWrapLength(Integer menuFunkcijaWrapLength) throws ProcessorException {
        checkProcessorState();
        this.menuFunkcijaWrapLength = menuFunkcijaWrapLength;
    }

    public boolean isCheckDisabled() throws ProcessorException {
        checkProcessorState();
        return checkDisabled;
    }

    public void setCheckDisabled(boolean checkDisabled) throws ProcessorException {
        checkProcessorState();
        this.checkDisabled = checkDisabled;
    }

    public String getShutdownScript() throws ProcessorException {
        // There is no state check here, so this works before setKasa and returns null until it has
        // run.
        return shutdownScript;
    }

    public void setShutdownScript(String shutdownScript) throws ProcessorException {
        checkProcessorState();
        this.shutdownScript = shutdownScript;
    }
}
