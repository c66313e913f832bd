package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;

/**
 * Prebacuje kontroler na popis otvorenih racuna (narudzbi) konobara; tekuci racun postaje
 * posljednja otvorena narudzba, a datum opet radni datum kase. Tipka broja narudzbe u zaglavlju
 * racuna je pokrece kad su prikazani zatvoreni racuni, prije izbora narudzbe (IZBOR_RACUNA).
 */
public class OtvoreniRacuniFunkcija extends Funkcija {

	public OtvoreniRacuniFunkcija(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	@Override
	public boolean isEnabled(RacuniController controller) {
		return null != controller && !controller.isOtvoreniRacuniMode();
	}

	@Override
	public void execute(RacuniController controller) throws UserException {
		if (null == controller) {
			throw new IllegalStateException();
		}
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		controller.setOtvoreniRacuniMode();
	}
}
