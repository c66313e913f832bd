/*
 * execute checks that the controller has racuni, builds a list model matching the controller's
 * display mode and shows it in a PosListPanel. The chosen row is handed to odaberi, which makes it
 * the controller's current racun. The touchscreen preference read in execute is passed both to the
 * panel and to showDialog. racunService is needed only by the storno and ponisteni models and must
 * be set before those modes are listed.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunSNaplatom;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.ui.listpanel.ListPanelModel;
import hr.taltalix.pos.ui.listpanel.ListPanelModelNaplaceniRacuniImpl;
import hr.taltalix.pos.ui.listpanel.ListPanelModelNaplaceniRacuniViseVNImpl;
import hr.taltalix.pos.ui.listpanel.ListPanelModelNarudzbeImpl;
import hr.taltalix.pos.ui.listpanel.ListPanelModelPonisteniRacuniImpl;
import hr.taltalix.pos.ui.listpanel.ListPanelModelStorniraniRacuniImpl;
import hr.taltalix.pos.ui.listpanel.PosListPanel;
import hr.taltalix.pos.ui.listpanel.SelectObjectEvent;
import hr.taltalix.pos.ui.listpanel.SelectObjectListener;

import java.util.Comparator;

/**
 * Izbor racuna s popisa koji kontroler trenutno prikazuje: otvorene narudzbe, naplaceni racuni
 * radnog datuma (s naplatama; s vise vrsta naplate kad kasa dopusta vise naplata), stornirani ili
 * ponisteni racuni. Odabrani racun postaje tekuci racun kontrolera. Tipke broja narudzbe i broja
 * racuna u zaglavlju racuna je pokrecu, nakon prebacivanja na otvorene odnosno zatvorene racune.
 */
public class IzborRacunaFunkcija extends Funkcija {

	private RacunService racunService;

	public IzborRacunaFunkcija(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	@Override
	public boolean isEnabled(RacuniController controller) {
		// An empty list makes the function unavailable, and execute then throws a UserException.
		return null != controller && !controller.isRacuniEmpty();
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void execute(final RacuniController controller) throws UserException {
		if (null == controller) {
			throw new IllegalStateException();
		}
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		// Read from KagApplication's class preferences on every call; without a stored value a
		// touch screen is assumed.
		boolean touchScreen = UtilitiesConfiguration.getClassPreferences(KagApplication.class).getBoolean("touchscreen.present", true);
		PosListPanel lista = new PosListPanel(createListPanelModel(controller), touchScreen);
		lista.addSelectObjectListener(new SelectObjectListener() {
			@Override
			public void onObjectSelected(SelectObjectEvent e) {
				odaberi(controller, e.getSelectedObject());
			}

			@Override
			public void onSelectCancelled(SelectObjectEvent e) {
			}
		});
		// The dialog title follows the mode: open orders get their own title, every other mode the
		// racun choice title.
		lista.showDialog(BUNDLE.getString(controller.isOtvoreniRacuniMode() ? "title.otvoreneNarudzbe" : "title.izborRacuna"), touchScreen);
	}

	/**
	 * Popis za trenutni nacin prikaza kontrolera.
	 */
	protected ListPanelModel<?> createListPanelModel(RacuniController controller) {
		// Modes are tested in order, and any mode that is none of the first three gets the
		// ponisteni model.
		if (controller.isOtvoreniRacuniMode()) {
			return new ListPanelModelNarudzbeImpl(controller.getRacuni());
		}
		if (controller.isZatvoreniRacuniMode()) {
			// Sorts by receipt number with missing numbers last; for numbers 3, null and 1 the
			// order is 1, 3, null.
			Comparator<RacunSNaplatom> poBroju = Comparator.comparing(RacunSNaplatom::getRedniBrojRacuna,
					Comparator.nullsLast(Comparator.naturalOrder()));
			// Both branches get the same sorted list; only the model differs.
			return controller.getKasa().isViseNaplata()
					? new ListPanelModelNaplaceniRacuniViseVNImpl(controller.getSortedRacuniSNaplatom(poBroju))
					: new ListPanelModelNaplaceniRacuniImpl(controller.getSortedRacuniSNaplatom(poBroju));
		}
		if (controller.isStorniraniRacuniMode()) {
			return new ListPanelModelStorniraniRacuniImpl(racunService, controller.getRacuni());
		}
		return new ListPanelModelPonisteniRacuniImpl(racunService, controller.getRacuni());
	}

	/**
	 * Odabrani redak (racun ili naplaceni racun s naplatama) postaje tekuci racun.
	 */
	protected void odaberi(RacuniController controller, Object odabrani) {
		// A RacunSNaplatom row is tested first and resolved by id through the controller; any
		// other object type is ignored.
		if (odabrani instanceof RacunSNaplatom) {
			controller.setRacunById(((RacunSNaplatom) odabrani).getIdRacuna(), true);
		} else if (odabrani instanceof Racun) {
			controller.setRacun((Racun) odabrani, true);
		}
	}

	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}
}
