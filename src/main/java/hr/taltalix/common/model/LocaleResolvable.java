package hr.taltalix.common.model;

import java.util.Locale;

/**
 * Objekt (npr. konverzijski kontekst) koji zna lokalizaciju prema kojoj se parsiraju vrijednosti.
 */
public interface LocaleResolvable {

    Locale getLocale();
}
