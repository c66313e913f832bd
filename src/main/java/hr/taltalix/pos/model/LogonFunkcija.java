package hr.taltalix.pos.model;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.functionarguments.builders.impl.LogonFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.LogonFunkcijaArguments;
import hr.taltalix.pos.ui.PosTabs;

/**
 * Povratak na prijavu (tipka prijave na zaslonu racuna, naplata kad kasa trazi prijavu pri
 * naplati): ekran konobara se oslobadja, a konobar ostaje prijavljen, pa ga ponovna prijava vraca
 * na njegove racune.
 */
public class LogonFunkcija extends Funkcija<LogonFunkcijaArguments, LogonFunkcijaArgumentsBuilder> {

	private KagApplication application;

	public LogonFunkcija(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	@Override
	public boolean isEnabled(RacuniController controller) {
		return null != controller && null != application.getPosTabs();
	}

	@Override
	public void execute(RacuniController controller) throws UserException {
		if (null == controller) {
			throw new IllegalStateException();
		}
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		PosTabs posTabs = application.getPosTabs();
		posTabs.disposeCurrentContextsGUI();
		posTabs.logon();
	}

	public void setApplication(KagApplication application) {
		this.application = application;
	}

	@Override
	protected LogonFunkcijaArgumentsBuilder createBuilderInstance() {
		return LogonFunkcijaArgumentsBuilder.getInstance();
	}
}
