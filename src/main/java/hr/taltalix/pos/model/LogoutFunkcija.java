package hr.taltalix.pos.model;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.context.PosContext;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.ui.PosTabs;

/**
 * Odjava konobara: njegov kontekst (kartica s unosom racuna) se zatvara, cime se konobar odjavljuje,
 * i prikazuje se prijava. Konobar bez otvorenog konteksta samo se odjavljuje. KagApplication je
 * pokrece za svakog konobara kad odjavljuje sve korisnike.
 */
public class LogoutFunkcija extends Funkcija {

	private KagApplication application;

	public LogoutFunkcija(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	@Override
	public boolean isEnabled(RacuniController controller) {
		return null != controller && null != controller.getKonobar();
	}

	@Override
	public void execute(RacuniController controller) throws UserException {
		if (null == controller) {
			throw new IllegalStateException();
		}
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		Konobar konobar = controller.getKonobar();
		PosTabs posTabs = application.getPosTabs();
		PosContext context = null == posTabs ? null : posTabs.findContext(konobar);
		if (null == context) {
			controller.getKasaController().getSecurityController().logoff(konobar);
			return;
		}
		context.close();
		posTabs.logon();
	}

	public void setApplication(KagApplication application) {
		this.application = application;
	}
}
