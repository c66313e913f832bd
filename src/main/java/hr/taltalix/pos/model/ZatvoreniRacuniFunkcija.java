package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.functionarguments.builders.impl.ZatvoreniRacuniFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.ZatvoreniRacuniFunkcijaArguments;

/**
 * Prebacuje kontroler na popis zatvorenih (naplacenih) racuna radnog datuma; tekuci racun postaje
 * posljednji zatvoreni racun. NaplataFunkcija je pokrece i nakon naplate (pregled naplacenog
 * racuna), pa ne trazi posebno pravo.
 */
public class ZatvoreniRacuniFunkcija extends Funkcija<ZatvoreniRacuniFunkcijaArguments, ZatvoreniRacuniFunkcijaArgumentsBuilder> {

	public ZatvoreniRacuniFunkcija(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	@Override
	public boolean isEnabled(RacuniController controller) {
		return null != controller && !controller.isZatvoreniRacuniMode();
	}

	@Override
	public void execute(RacuniController controller) throws UserException {
		if (null == controller) {
			throw new IllegalStateException();
		}
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		controller.setZatvoreniRacuniMode();
	}

	@Override
	protected ZatvoreniRacuniFunkcijaArgumentsBuilder createBuilderInstance() {
		return ZatvoreniRacuniFunkcijaArgumentsBuilder.getInstance();
	}
}
