/*
 * Lists the sequence numbers of the till's bills that are not yet fiscalised. It is available only
 * on tills where fiscalisation applies. Called as a status check, it stays silent when there are
 * none. Otherwise it shows a "none" message, or a message with the count and the sorted numbers.
 */
package hr.taltalix.pos.model;

import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.functionarguments.builders.impl.NeFiskaliziraniRacuniFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.NeFiskaliziraniRacuniFunkcijaArguments;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Popis racuna kase koji jos nisu fiskalizirani (redni brojevi). Kao provjera stanja (status, npr.
 * pri otvaranju blagajne) javlja se samo kad takvih racuna ima; inace javlja i da ih nema.
 */
public class NeFiskaliziraniRacuniFunkcija extends Funkcija<NeFiskaliziraniRacuniFunkcijaArguments, NeFiskaliziraniRacuniFunkcijaArgumentsBuilder> {

	public NeFiskaliziraniRacuniFunkcija(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	@Override
	public boolean isEnabled(RacuniController controller) {
		// Without fiscalisation on the till there is nothing to report, so the function is
		// disabled.
		return null != controller && null != controller.getKasa() && controller.getKasa().isFiskalizacijaPrimjenjena();
	}

	@Override
	public void execute(RacuniController controller) throws UserException {
		if (null == controller) {
			throw new IllegalStateException();
		}
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		// Null arguments mean a normal call, not a status check, so the "none" message is shown.
		boolean status = null != getFunctionArguments() && getFunctionArguments().isStatus();
		Kasa kasa = controller.getKasa();
		// Copied into a new list so the sort below does not touch the collection the service
		// returned.
		List<Integer> rbrRacuna = new ArrayList<Integer>(controller.getRacunService().getRbrNeFiskaliziranihRacuna(kasa));
		if (rbrRacuna.isEmpty()) {
			if (!status) {
				TouchscreenOptionDialog.showMessageDialog(BUNDLE.getString("message.nemaNefiskaliziranihRacuna"));
			}
			return;
		}
		// Sorts in ascending order. For example, 12, 3 and 7 become the message arguments 3 and
		// "3, 7, 12".
		Collections.sort(rbrRacuna);
		TouchscreenOptionDialog.showMessageDialog(true,
				MessageFormat.format(BUNDLE.getString("message.postojeNefiskaliziraniRacuni"), rbrRacuna.size(), join(rbrRacuna)));
	}

	/**
	 * Puts ", " only between numbers, so an empty collection gives "" and a single number has no
	 * separator.
	 */
	private static String join(Collection<Integer> brojevi) {
		StringBuilder sb = new StringBuilder();
		for (Integer broj : brojevi) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(broj);
		}
		return sb.toString();
	}

	@Override
	protected NeFiskaliziraniRacuniFunkcijaArgumentsBuilder createBuilderInstance() {
		return NeFiskaliziraniRacuniFunkcijaArgumentsBuilder.getInstance();
	}
}
