package hr.taltalix.pos.fiskalizacija;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * List answer of the AT fiscal service to the query for monthly and yearly closing receipts.
 */
public class IIIAtFiskalMjesecniIzvjestajResponse {

	@SerializedName("data")
	private List<IIIAtFiskalResponse> izvjestaji = new ArrayList<IIIAtFiskalResponse>();

	/**
	 * The closing receipt signed last; a receipt without a signing time counts as older than any
	 * with one. Null when the list is empty.
	 */
	public IIIAtFiskalResponse getPosljednjiFiskalniIzvjestaj() {
		IIIAtFiskalResponse posljednji = null;
		if (null == izvjestaji) {
			return null;
		}
		for (IIIAtFiskalResponse izvjestaj : izvjestaji) {
			if (null == posljednji || (null != izvjestaj.getVrijemePotpisa()
					&& (null == posljednji.getVrijemePotpisa() || izvjestaj.getVrijemePotpisa().after(posljednji.getVrijemePotpisa())))) {
				posljednji = izvjestaj;
			}
		}
		return posljednji;
	}
}
