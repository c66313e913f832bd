package hr.taltalix.eftpos;

import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.pos.data.VrstaNaplate;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Configuration of the card (EFT POS) terminals of the till, in this class's Preferences node:
 * whether terminals are used at all ("eftpos.aktivan") and one child node per terminal, named by
 * the terminal, holding its device name ("nazivUredjaja") and the names of the payment types it
 * charges ("vrsteNaplate", separated by "|").
 */
public final class EftPosConfiguration {

	private static final Log LOG = LogFactory.getLog(EftPosConfiguration.class);

	public static final String AKTIVAN_KEY = "eftpos.aktivan";
	public static final String NAZIV_UREDJAJA_KEY = "nazivUredjaja";
	public static final String VRSTE_NAPLATE_KEY = "vrsteNaplate";

	private EftPosConfiguration() {
	}

	private static Preferences preferences() {
		return UtilitiesConfiguration.getClassPreferences(EftPosConfiguration.class);
	}

	public static boolean isEftPosAktivan() {
		return preferences().getBoolean(AKTIVAN_KEY, false);
	}

	/**
	 * Some terminal charges this payment type.
	 */
	public static Boolean isVrstaNaplatePovezana(VrstaNaplate vrstaNaplate) {
		return null != vrstaNaplate && null != getUredjajZaVrstuPlacanja(vrstaNaplate.getNaziv());
	}

	/**
	 * The terminal that charges the payment type of this name; null when none does.
	 */
	public static String getUredjajZaVrstuPlacanja(String nazivVrsteNaplate) {
		if (null == nazivVrsteNaplate) {
			return null;
		}
		try {
			for (String uredjaj : preferences().childrenNames()) {
				String vrsteNaplate = preferences().node(uredjaj).get(VRSTE_NAPLATE_KEY, "");
				for (String naziv : vrsteNaplate.split("\\|")) {
					if (naziv.trim().equalsIgnoreCase(nazivVrsteNaplate.trim())) {
						return uredjaj;
					}
				}
			}
		} catch (BackingStoreException e) {
			LOG.error("Postavke EFT POS uredjaja nije moguce procitati", e);
		}
		return null;
	}

	/**
	 * The settings of the terminal of this name.
	 */
	public static EftPosProprety getDevicePropreties(String eftPosNaziv) {
		Preferences node = preferences().node(eftPosNaziv);
		return new EftPosProprety(node.get(NAZIV_UREDJAJA_KEY, eftPosNaziv));
	}
}
