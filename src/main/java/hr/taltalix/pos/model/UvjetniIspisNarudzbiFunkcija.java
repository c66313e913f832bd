package hr.taltalix.pos.model;

import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;

/**
 * Uvjetni ispis narudzbi: kad konobar napusti narudzbu (na Ordermanu tipkom X ili premjestanjem
 * narudzbe na stol), njegove neispisane narudzbe ispisuju se samo na kasi s automatskim
 * narudzbama; inace ostaju za ispis narudzbi na zahtjev (ISPIS_NARUDZBI).
 */
public class UvjetniIspisNarudzbiFunkcija extends IspisNarudzbiFunkcija {

	public UvjetniIspisNarudzbiFunkcija(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	@Override
	public void execute(RacuniController controller) throws UserException {
		if (null == controller || controller.getKasa().isAutomatskeNarudzbe()) {
			super.execute(controller);
		}
	}
}
