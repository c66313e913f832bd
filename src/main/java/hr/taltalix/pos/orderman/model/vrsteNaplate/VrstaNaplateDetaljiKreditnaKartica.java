/*
 * Runs a credit-card payment of the current bill as a two-step wizard on the handheld device.
 * activateContext checks the inherited and injected fields, shows a wait message, rebuilds both
 * frames and opens the card-details frame. That frame's next opens the basic-data frame, whose
 * back returns to it. Both frames commit through naplata and cancel through cancel. naplata
 * combines the bill total with discount and guest data from basicFrame and with the unit, R1 flag
 * and customer from detaljiFrame, then asks the controller whether the payment may run on the
 * chosen printer. setKupacService must be called before activation.
 */
package hr.taltalix.pos.orderman.model.vrsteNaplate;

import hr.taltalix.orderman.framework.DeviceTouchScreen;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.KupacService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.model.NarudzbeZaStolContext;
import hr.taltalix.pos.orderman.ui.NaplataOsnovniPodaciFrame;
import hr.taltalix.pos.orderman.ui.ProgressMessage;
import hr.taltalix.pos.orderman.ui.VrstaNaplateKarticaFrame;

public class VrstaNaplateDetaljiKreditnaKartica extends AbstractVrstaNaplateDetaljiContext {
	
	private VrstaNaplateKarticaFrame detaljiFrame;
	private NaplataOsnovniPodaciFrame basicFrame;
	private KupacService kupacService;
		
	/**
	 * Each missing dependency throws IllegalArgumentException before anything is shown. dispose()
	 * then closes frames left from an earlier activation before initGuid replaces them, so the old
	 * frames do not stay open.
	 */
	public void activateContext() {
		if (ordermanKonobar == null)
			throw new IllegalArgumentException("device = null");
		if (vrstaNaplate == null)
			throw new IllegalArgumentException("vrstaNaplate = null");		
		if (racun == null)
			throw new IllegalArgumentException("racun = null");
		if (printeri == null)
			throw new IllegalArgumentException("printeri = null");
		if (kupacService == null)
			throw new IllegalArgumentException("kupacService = null");
		
		printUserPleaseWaitMessage();
		dispose();
		initGuid();
		detaljiFrame.show();
	}

	/**
	 * The device is opened only to clear the touch screen and print the two wait texts, separated
	 * by a carriage return, and is closed again. The text stays up while the frames are built.
	 */
	private void printUserPleaseWaitMessage() {
		OrdermanDevice orderman = getOrderman();
		orderman.openDevice();
		DeviceTouchScreen touchScreen = orderman.getTouchScreen();
		touchScreen.clear();
		touchScreen.print(BUNDLE.getString("message.molimPricekajte") + '\r' + BUNDLE.getString("message.podatke"));
		orderman.closeDevice();
	}

	/**
	 * Both anonymous frames capture the same device and controller. detaljiFrame's next reads the
	 * basicFrame field only when pressed, so it can be built before basicFrame. basicFrame starts
	 * from the bill's total and guest count and from the waiter's default bill printer.
	 */
	private void initGuid() {
		final OrdermanDevice device = getOrderman();
		final OrdermanRacuniController controller = getController();
		detaljiFrame = new VrstaNaplateKarticaFrame(device, kupacService, controller.getDefaultOrganizacijskaJedinica(), true) {
			protected void commit() {
				naplata(controller, device);
			}
			
			protected void next() {
				basicFrame.show();
			}
			
			protected void cancel() {
				VrstaNaplateDetaljiKreditnaKartica.this.cancel();				
			}
		};
		basicFrame = new NaplataOsnovniPodaciFrame(device, controller,BUNDLE.getString("title.naplataNaKredK"), racun.getTotal(), racun.getBrojGostiju(), printeri, ordermanKonobar.getDefaultRacunPrinter()) {
			public void commit() {
				naplata(controller, device);
			}
			protected void back() {
				detaljiFrame.show();
			}
			protected void cancel() {
				VrstaNaplateDetaljiKreditnaKartica.this.cancel();
			}
		};
	}
	
	/**
	 * Leaves this payment context for the order context of the bill's table. It runs on either
	 * cancel button and also at the end of every naplata call.
	 */
	private void cancel() {
		NarudzbeZaStolContext context = new NarudzbeZaStolContext(ordermanKonobar);
		context.setStol(new BasicStol(racun.getStol()));
		newContext(context);
	}
		
	/**
	 * Works on a new NaplataRacuna each call, with the total taken unchanged from the bill. It
	 * assumes detaljiFrame returns a selected unit, because getId is called on it without a null
	 * check.
	 */
	private void naplata(OrdermanRacuniController controller, OrdermanDevice device) {
		ProgressMessage.progressMessage(ordermanKonobar, BUNDLE.getString("message.naplacujemKreditnom"));
		NaplataRacuna racuna = new NaplataRacuna();
		racuna.setTotal(this.racun.getTotal());
		racuna.setIznosPopust(basicFrame.getIznosPopust());
		racuna.setStopaPopust(basicFrame.getStopaPopust());
		racuna.setPopustTip(basicFrame.getPopustTip());
		racuna.setBrojGostiju(basicFrame.getBrojGostiju());
		OrganizacijskaJedinica selectedOrganizacijskaJedinica = detaljiFrame.getSelectedOrganizacijskaJedinica();
		Kupac selectedKupac  = detaljiFrame.getSelectedKupac();
		// Each key is removed before it is added, so the payment holds one entry per key.
		racuna.removeDetalj("IsR1");
		racuna.addDetalj(new DetaljNaplate("IsR1", String.valueOf(detaljiFrame.isR1Selected())));
		racuna.removeDetalj("OrganizacijskaJedinicaID");
		racuna.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaID", String.valueOf(selectedOrganizacijskaJedinica.getId())));
		racuna.removeDetalj("OrganizacijskaJedinicaSifra");
		racuna.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaSifra", selectedOrganizacijskaJedinica.getSifra()));
		racuna.removeDetalj("OrganizacijskaJedinicaNaziv");
		racuna.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaNaziv", selectedOrganizacijskaJedinica.getNaziv()));
		
		// The customer keys are removed even when no customer is selected, so without a customer
		// none of them are sent.
		racuna.removeDetalj("SmjestajniObjektID");
		racuna.removeDetalj("SmjestajniObjektSifra");
		racuna.removeDetalj("SmjestajniObjektNaziv");
		racuna.removeDetalj("KupacSifra");
		racuna.removeDetalj("KupacNaziv");
		racuna.removeDetalj("KupacOib");
		racuna.removeDetalj("KupacAdresa");
		racuna.removeDetalj("KupacPostanskiBroj");
		racuna.removeDetalj("KupacGrad");
		racuna.removeDetalj("KupacOdgovornaOsoba");
		racuna.removeDetalj("KupacTelefon");
		racuna.removeDetalj("KupacFaks");
		racuna.removeDetalj("KupaceMail");
		racuna.removeDetalj("KupacUrl");
		
		// Null customer fields become empty strings, so every customer key gets a non-null value.
		if (null != selectedKupac){			
			racuna.addDetalj(new DetaljNaplate("KupacSifra", selectedKupac.getSifra() != null ? selectedKupac.getSifra() : ""));
			racuna.addDetalj(new DetaljNaplate("KupacNaziv", selectedKupac.getNaziv() != null ? selectedKupac.getNaziv() : ""));
			racuna.addDetalj(new DetaljNaplate("KupacOib", selectedKupac.getOib() != null ? selectedKupac.getOib() : ""));
			racuna.addDetalj(new DetaljNaplate("KupacAdresa", selectedKupac.getAdresa() != null ? selectedKupac.getAdresa() : ""));
			racuna.addDetalj(new DetaljNaplate("KupacPostanskiBroj", selectedKupac.getPostanskiBroj() != null ? selectedKupac.getPostanskiBroj() : ""));
			racuna.addDetalj(new DetaljNaplate("KupacGrad", selectedKupac.getGrad() != null ? selectedKupac.getGrad() : ""));
			racuna.addDetalj(new DetaljNaplate("KupacOdgovornaOsoba", selectedKupac.getOdgovornaOsoba() != null ? selectedKupac.getOdgovornaOsoba() : ""));
			racuna.addDetalj(new DetaljNaplate("KupacTelefon", selectedKupac.getTelefon() != null ? selectedKupac.getTelefon() : ""));
			racuna.addDetalj(new DetaljNaplate("KupacFaks", selectedKupac.getFaks() != null ? selectedKupac.getFaks() : ""));
			racuna.addDetalj(new DetaljNaplate("KupaceMail", selectedKupac.geteMail() != null ? selectedKupac.geteMail() : ""));
			racuna.addDetalj(new DetaljNaplate("KupacUrl", selectedKupac.getUrl() != null ? selectedKupac.getUrl() : ""));
		}
		
		// If the controller refuses, only a message is shown. In both cases the progress indicator
		// stops and cancel() returns to the table, so a refused payment also closes this wizard.
		if (!controller.canExecuteFunkcija(OmanFunkcija.NAPLATA, racuna, vrstaNaplate, basicFrame.getSelectedRacunPrinter()))
			OmanMessageBox.showMessage(device, BUNDLE.getString("message.racun.neMoguNaplatiti"));
		else
			controller.executeFunkcija(OmanFunkcija.NAPLATA, racuna, vrstaNaplate, basicFrame.getSelectedRacunPrinter());
		ProgressMessage.stopProgress(ordermanKonobar, false);
		cancel();
	}

	/**
	 * The null checks let dispose run before any frame exists, as on the first activateContext.
	 */
	public void dispose() {
		if (detaljiFrame != null)
			detaljiFrame.dispose();
		if (basicFrame != null)
			basicFrame.dispose();
	}

	/**
	 * Must be set before activateContext, which rejects a null service.
	 */
	public void setKupacService(KupacService kupacService) {
		this.kupacService = kupacService;
	}
	
}
