package hr.taltalix.pos.model;

import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.functionarguments.builders.impl.AddStavkaRacunaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.builders.impl.PrepaidFunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PrepaidFunctionArguments;

import java.math.BigDecimal;

/**
 * Prepaid kartica MISH-a na tekucem racunu: na racun se dodaje artikl cjenika racuna cija je oznaka
 * proizvoda tip prepaid akcije (npr. Stavka.PREPAID), uz broj kartice, kroz dodavanje stavke
 * (ADD_STAVKA_RACUNA), koje karticu provjerava i postavlja prepaid racun. Promjena kolicine je
 * pokrece da vrati prepaid stavku subvencioniranog racuna.
 */
public class MishPrepaidFunkcija extends Funkcija<PrepaidFunctionArguments, PrepaidFunctionArgumentsBuilder> {

	public MishPrepaidFunkcija(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	@Override
	public boolean isEnabled(RacuniController controller) {
		return null != controller && null != controller.getRacun() && controller.getRacun().isOtvoren()
				&& null != getFunctionArguments() && null != getFunctionArguments().getCardNumber();
	}

	@Override
	public void execute(RacuniController controller) throws UserException {
		if (null == controller) {
			throw new IllegalStateException();
		}
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		PrepaidFunctionArguments arguments = getFunctionArguments();
		ArtikalCjenika prepaidArtikal = controller.getKasaController().getArtiklCjenikaByTip(controller.getCjenik(),
				arguments.getPrepaidActionType());
		controller.executeFunkcija("ADD_STAVKA_RACUNA", "FUNKCIJA", AddStavkaRacunaFunkcijaArgumentsBuilder.getInstance()
				.withArtikalCjenika(prepaidArtikal)
				.withKolicina(BigDecimal.ONE)
				.withMishPrepaid(true)
				.withPaycardId(arguments.getCardNumber())
				.withPovratSredstava(arguments.isPovratSredstava())
				.createArguments());
	}

	@Override
	protected PrepaidFunctionArgumentsBuilder createBuilderInstance() {
		return PrepaidFunctionArgumentsBuilder.getInstance();
	}
}
