package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.ui.listpanel.ListPanelModelCjeniciImpl;
import hr.taltalix.pos.ui.listpanel.PosListPanel;
import hr.taltalix.pos.ui.listpanel.SelectObjectEvent;
import hr.taltalix.pos.ui.listpanel.SelectObjectListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Odabir cjenika racuna s popisa (umjesto padajuceg popisa, kad kasa ima mnogo cjenika): nude se
 * cjenici koje konobar smije koristiti, bez onih koje racun ne moze dobiti, a odabrani se
 * postavlja na racun kao da je odabran na padajucem popisu. Bez odabira baca UserException, pa
 * padajuci popis vraca tekuci cjenik.
 */
public class OdabirCjenikaFunkcija extends Funkcija {

	public OdabirCjenikaFunkcija(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	@Override
	public boolean isEnabled(RacuniController controller) {
		return null != controller && controller.canSetCjenik() && !getCjenici(controller).isEmpty();
	}

	@Override
	public void execute(RacuniController controller) throws UserException {
		if (null == controller) {
			throw new IllegalStateException();
		}
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		boolean touchScreen = UtilitiesConfiguration.getClassPreferences(KagApplication.class).getBoolean("touchscreen.present", true);
		final Cjenik[] odabrani = new Cjenik[1];
		PosListPanel<Cjenik> lista = new PosListPanel<Cjenik>(new ListPanelModelCjeniciImpl(getCjenici(controller)), touchScreen);
		lista.addSelectObjectListener(new SelectObjectListener<Cjenik>() {
			@Override
			public void onObjectSelected(SelectObjectEvent<Cjenik> e) {
				odabrani[0] = e.getSelectedObject();
			}

			@Override
			public void onSelectCancelled(SelectObjectEvent<Cjenik> e) {
			}
		});
		lista.showDialog(BUNDLE.getString("label.cjenik"), touchScreen);
		if (null == odabrani[0]) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		controller.setCjenik(odabrani[0], "FUNKCIJA");
	}

	/**
	 * Konobarovi aktivni cjenici koje tekuci racun moze dobiti.
	 */
	protected List<Cjenik> getCjenici(RacuniController controller) {
		Collection<Cjenik> cjeniciKonobara = controller.getAktivniCjeniciKonobara();
		List<Cjenik> cjenici = null == cjeniciKonobara ? new ArrayList<Cjenik>() : new ArrayList<Cjenik>(cjeniciKonobara);
		cjenici.removeAll(controller.getDisabledCjenici());
		return cjenici;
	}
}
