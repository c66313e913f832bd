/*
 * Charges an open bill (racun) to a hotel guest chosen on the handheld. activateContext checks the
 * injected state, builds two frames that point at each other and shows the guest-selection frame
 * first. That frame's next() opens the basic-data frame (discount, guest count, printer), whose
 * back() returns to it. Commit from either frame runs naplata, which reads both frames into a
 * NaplataRacuna of key/value details and runs the controller's NAPLATA function. ordermanKonobar,
 * vrstaNaplate, racun and printeri come from the superclass and must be set, and the data services
 * injected through the setters, before activateContext is called.
 */
package hr.taltalix.pos.orderman.model.vrsteNaplate;

import hr.taltalix.orderman.framework.DeviceTouchScreen;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataGost;
import hr.taltalix.pos.data.NaplataGostDataService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.OrganizacijskaJedinicaDataService;
import hr.taltalix.pos.data.SmjestajnaJedinica;
import hr.taltalix.pos.data.SmjestajnaJedinicaDataService;
import hr.taltalix.pos.data.SmjestajniObjekt;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.model.NarudzbeZaStolContext;
import hr.taltalix.pos.orderman.ui.NaplataOsnovniPodaciFrame;
import hr.taltalix.pos.orderman.ui.ProgressMessage;
import hr.taltalix.pos.orderman.ui.VrstaNaplateGostFrame;

public class VrstaNaplateDetaljiGost extends AbstractVrstaNaplateDetaljiContext {

	/**
	 * Second step of the flow; rebuilt by initGuid on every activation and read by naplata for
	 * discount, guest count and printer.
	 */
	private NaplataOsnovniPodaciFrame basicFrame;

	/**
	 * First step of the flow, shown by activateContext; naplata reads the selected object, unit
	 * and guest from it.
	 */
	private VrstaNaplateGostFrame detaljiFrame;

	/**
	 * Handed to the guest frame; activateContext refuses to start when it is null.
	 */
	private NaplataGostDataService naplataGostDataService;

	/**
	 * Handed to the guest frame only; unlike naplataGostDataService it is not checked at
	 * activation.
	 */
	private SmjestajnaJedinicaDataService smjestajnaJedinicaDataService;

	/**
	 * Used only by getOrganizacijskaJedinica and not checked at activation, so it must be set
	 * before the first commit.
	 */
	private OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService;

	public VrstaNaplateDetaljiGost() {
		super();
	}

	/*
	 * @see hr.taltalix.pos.orderman.model.OrdermanNaplataContext#activateContext()
	 */
	@Override
	public void activateContext() {
		// Checks run before the screen is touched; the first missing value stops activation with
		// an IllegalArgumentException.
		if (null == ordermanKonobar) {
			throw new IllegalArgumentException("device = null");
		}

		if (null == vrstaNaplate) {
			throw new IllegalArgumentException("vrstaNaplate = null");
		}

		if (null == racun) {
			throw new IllegalArgumentException("racun = null");
		}

		if (null == naplataGostDataService) {
			throw new IllegalArgumentException(
					"naplataGostDataService = null");
		}
		if (null == printeri) {
			throw new IllegalArgumentException("printeri = null");
		}

		DeviceTouchScreen touchScreen = getOrderman().getTouchScreen();

		touchScreen.clear();
		touchScreen.print("Molim pricekajte dok ucitam\rpodatke...");
		// Frames from an earlier activation are disposed before new ones replace the fields, so
		// re-entering the context does not leave old frames alive.
		dispose();
		initGuid();

		detaljiFrame.show();
	}

	/**
	 * Both frames reach each other only through the fields, so detaljiFrame.next() depends on
	 * basicFrame being assigned here, before any user input. controller and device are final so
	 * the anonymous subclasses can capture them.
	 */
	private void initGuid() {
		final OrdermanDevice device = getOrderman();
		final OrdermanRacuniController controller = getController();
		
		Kasa kasa = ordermanKonobar.getOrdermanRacuniController().getKasa();

		// The guest frame is given the controller's default SmjestajniObjekt and the data services
		// it needs to list units and guests.
		detaljiFrame = new VrstaNaplateGostFrame(device, kasa,
				naplataGostDataService,
				controller.getDefaultSmjestajniObjekt(),
				smjestajnaJedinicaDataService, true) {
			/*
			 * @see
			 * hr.taltalix.pos.orderman.ui.VrstaNaplateGostFrame#commit()
			 */
			@Override
			protected void commit() {
				// Commit from the guest step charges at once, skipping the basic-data step;
				// naplata then reads basicFrame as it was initialised.
				naplata(controller, device);
			}

			/*
			 * @see
			 * hr.taltalix.pos.orderman.ui.VrstaNaplateGostFrame#cancel()
			 */
			@Override
			protected void cancel() {
				VrstaNaplateDetaljiGost.this.cancel();
			}

			/*
			 * @see
			 * hr.taltalix.pos.orderman.ui.VrstaNaplateGostFrame#next()
			 */
			@Override
			public void next() {
				basicFrame.show();
			}
		};
		// Seeded with the bill's total, its guest count, the printer list and the waiter's default
		// bill printer.
		basicFrame = new NaplataOsnovniPodaciFrame(device, controller,
				"naplata na gosta.", racun.getTotal(), racun.getBrojGostiju(),
				printeri, ordermanKonobar.getDefaultRacunPrinter()) {

			/*
			 * @see
			 * hr.taltalix.pos.orderman.ui.NaplataOsnovniPodaciFrame#commit
			 * ()
			 */
			@Override
			public void commit() {
				naplata(controller, device);
			}

			/*
			 * @see
			 * hr.taltalix.pos.orderman.ui.NaplataOsnovniPodaciFrame#back
			 * ()
			 */
			@Override
			protected void back() {
				detaljiFrame.show();
			}

			/*
			 * @see
			 * hr.taltalix.pos.orderman.ui.NaplataOsnovniPodaciFrame#cancel
			 * ()
			 */
			@Override
			protected void cancel() {
				VrstaNaplateDetaljiGost.this.cancel();
			}

		};
	}

	/**
	 * Builds a NaplataRacuna from both frames and runs NAPLATA through the controller. Each detail
	 * key is removed before it is added, so the bill holds one entry per key. The unit and guest
	 * selections are dereferenced without checks, so both must be selected.
	 */
	private void naplata(OrdermanRacuniController controller, OrdermanDevice device) {
		// The progress message is stopped on both the refusal path and the normal end of this
		// method.
		ProgressMessage.progressMessage(ordermanKonobar,
				"Naplacujem na gosta...");
		NaplataRacuna naplataRacuna = new NaplataRacuna();

		// The total always comes from racun; discount and guest count come from basicFrame so
		// edits made there take effect.
		naplataRacuna.setTotal(racun.getTotal());
		naplataRacuna.setIznosPopust(basicFrame.getIznosPopust());
		naplataRacuna.setStopaPopust(basicFrame.getStopaPopust());
		naplataRacuna.setPopustTip(basicFrame.getPopustTip());
		naplataRacuna.setBrojGostiju(basicFrame.getBrojGostiju());

		SmjestajniObjekt smjestajniObjekt = detaljiFrame
				.getSelectedSmjestajniObjekt();
		SmjestajnaJedinica smjestajnaJedinica = detaljiFrame
				.getSelectedSmjestajnaJedinica();
		NaplataGost naplataGost = detaljiFrame.getSelectedGost();

		naplataRacuna.removeDetalj("OrganizacijskaJedinicaID");
		// A null smjestajniObjekt yields null here, and the charge is then refused.
		OrganizacijskaJedinica organizacijskaJedinica = getOrganizacijskaJedinica(smjestajniObjekt);
		// Without an organisational unit nothing is charged: the user sees the message, progress
		// stops and the table context returns.
		if (null == organizacijskaJedinica) {
			OmanMessageBox.showMessage(device, "Ne mogu naplatiti racun");
			ProgressMessage.stopProgress(ordermanKonobar, false);
			cancel();
			return;
		}
		naplataRacuna.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaID",
				String.valueOf(organizacijskaJedinica.getId())));
		naplataRacuna.removeDetalj("OrganizacijskaJedinicaSifra");
		naplataRacuna.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaSifra",
				organizacijskaJedinica.getSifra()));
		naplataRacuna.removeDetalj("OrganizacijskaJedinicaNaziv");
		naplataRacuna.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaNaziv",
				organizacijskaJedinica.getNaziv()));

		// smjestajniObjekt cannot be null here, because a null object gives a null unit and the
		// method has already returned.
		naplataRacuna.removeDetalj("SmjestajniObjektID");
		naplataRacuna.addDetalj(new DetaljNaplate("SmjestajniObjektID",
				String.valueOf(smjestajniObjekt.getId())));
		naplataRacuna.removeDetalj("SmjestajniObjektSifra");
		naplataRacuna.addDetalj(new DetaljNaplate("SmjestajniObjektSifra",
				smjestajniObjekt.getSifra()));
		naplataRacuna.removeDetalj("SmjestajniObjektNaziv");
		naplataRacuna.addDetalj(new DetaljNaplate("SmjestajniObjektNaziv",
				smjestajniObjekt.getNaziv()));
		
		naplataRacuna.removeDetalj("SmjestajnaJedinicaSifra");
		String smjestajnaJedinicaBroj = smjestajnaJedinica.getBroj();
		naplataRacuna.addDetalj(new DetaljNaplate("SmjestajnaJedinicaBroj",
				smjestajnaJedinicaBroj));
		// The unit ID detail is added only when the unit has an ID; the number detail is added in
		// every case.
		Long smjestajnaJedinicaID = smjestajnaJedinica.getId();
		if (null != smjestajnaJedinicaID) {
			naplataRacuna.addDetalj(new DetaljNaplate("SmjestajnaJedinicaID",
					smjestajnaJedinicaID.toString()));
		}
		naplataRacuna.removeDetalj("SmjestajnaJedinicaOpis");
		String smjestajnaJedinicaOpis = smjestajnaJedinica.getOpis();
		// A missing description is stored as an empty string rather than null.
		naplataRacuna.addDetalj(new DetaljNaplate("SmjestajnaJedinicaNaziv",
				smjestajnaJedinicaOpis == null ? "" : smjestajnaJedinicaOpis));
		
		naplataRacuna.removeDetalj("GostID");
		naplataRacuna.addDetalj(new DetaljNaplate("GostID", String
				.valueOf(naplataGost.getId())));
		naplataRacuna.removeDetalj("ImeIPrezime");
		String imeIPrezime = naplataGost.getNaziv();
		naplataRacuna.addDetalj(new DetaljNaplate("ImeIPrezime", imeIPrezime));

		naplataRacuna.removeDetalj("KupacNaziv");
		naplataRacuna.removeDetalj("KupacNaziv");
		// KupacNaziv carries the room number only when it has visible text; " " or null adds no
		// entry.
		if (null != smjestajnaJedinicaBroj
				&& !"".equals(smjestajnaJedinicaBroj.trim())) {
			naplataRacuna.addDetalj(new DetaljNaplate("KupacNaziv",
					smjestajnaJedinicaBroj));
		}

		naplataRacuna.removeDetalj("KupacAdresa");
		// KupacAdresa carries the guest's name under the same non-blank rule.
		if (null != imeIPrezime && !"".equals(imeIPrezime.trim())) {
			naplataRacuna.addDetalj(new DetaljNaplate("KupacAdresa", imeIPrezime));
		}
		// The same arguments go to the check and the execution. A refusal only shows a message,
		// and either way the method ends by stopping progress and returning to the table.
		if (!controller.canExecuteFunkcija(
				OmanFunkcija.NAPLATA, naplataRacuna, vrstaNaplate, basicFrame
						.getSelectedRacunPrinter())) {
			OmanMessageBox.showMessage(device, "Ne mogu naplatiti racun");
		} else {
			controller.executeFunkcija(OmanFunkcija.NAPLATA,
					naplataRacuna, vrstaNaplate, basicFrame
							.getSelectedRacunPrinter());
		}
		ProgressMessage.stopProgress(ordermanKonobar, false);
		cancel();
	}

	/**
	 * Leaves this context for the order list of the bill's table; both frames' cancel actions and
	 * naplata end here.
	 */
	private void cancel() {
		NarudzbeZaStolContext ctx = new NarudzbeZaStolContext(ordermanKonobar);
		ctx.setStol(new BasicStol(racun.getStol()));
		newContext(ctx);
	}

	/**
	 * Null checks let this run before initGuid has ever built the frames, as happens on the first
	 * activateContext.
	 */
	public void dispose() {
		if (null != detaljiFrame) {
			detaljiFrame.dispose();
		}
		if (null != basicFrame) {
			basicFrame.dispose();
		}
	}

	private OrganizacijskaJedinica getOrganizacijskaJedinica(SmjestajniObjekt sobj) {
		// A null object returns null without a query, which naplata treats as a refused charge.
		if (null == sobj) {
			return null;
		}
		return organizacijskaJedinicaDataService.findBySmjestajniObjekt(sobj);
	}

	/**
	 * @param naplataGostDataService
	 *            the naplataGostDataService to set
	 */
	public void setNaplataGostDataService(
			NaplataGostDataService naplataGostDataService) {
		this.naplataGostDataService = naplataGostDataService;
	}

	/**
	 * @param smjestajnaJedinicaDataService
	 *            the smjestajnaJedinicaDataService to set
	 */
	public void setSmjestajnaJedinicaDataService(
			SmjestajnaJedinicaDataService smjestajnaJedinicaDataService) {
		this.smjestajnaJedinicaDataService = smjestajnaJedinicaDataService;
	}

	/**
	 * @param organizacijskaJedinicaDataService
	 *            the organizacijskaJedinicaDataService to set
	 */
	public void setOrganizacijskaJedinicaDataService(
			OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService) {
		this.organizacijskaJedinicaDataService = organizacijskaJedinicaDataService;
	}
}
