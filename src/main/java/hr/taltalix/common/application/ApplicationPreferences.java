package hr.taltalix.common.application;

import hr.taltalix.common.utilities.UtilitiesText;

import java.util.prefs.Preferences;

/**
 * Objekt za dohvat svih preferenci. Na vrhu stabla nalazi se čvor "hr". Unutar
 * "hr" čvora je čvor "iii". Unutar "iii" čvora je čvor kojeg odredi proslijeđeni
 * string argument.
 */
public final class ApplicationPreferences
{
  private Preferences preferences;

  public ApplicationPreferences(String applicationName)
  {
    // A null or empty name is rejected before the preferences store is touched.
    if (UtilitiesText.isNullOrEmpty(applicationName))
    {
      throw new IllegalArgumentException("applicationName == null");
    }
    // node creates missing nodes. A name containing "/" is read as a relative path, which makes
    // nested nodes below "iii".
    preferences = Preferences.userRoot().
      node("hr").
      node("iii").
      node(applicationName);
  }

  public Preferences getPreferences()
  {
    return preferences;
  }
}
