/*
 * Changes an existing bill's payment method to credit card, following the same steps as the cash
 * variant. The card frame also receives the controller's default organisational unit when it is
 * built. Commit adds the selected unit's id, code and name as details and clears the accommodation
 * keys without writing them again. It then asks the controller to run PROMJENA_SREDSTVA_NAPLATE if
 * allowed, and both commit and cancel return to the main menu.
 */
package hr.taltalix.pos.orderman.model.vrsteNaplate;

import hr.taltalix.orderman.framework.DeviceTouchScreen;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.KupacService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.model.MainMenuContext;
import hr.taltalix.pos.orderman.ui.ProgressMessage;
import hr.taltalix.pos.orderman.ui.VrstaNaplateKarticaFrame;
import hr.taltalix.pos.print.RacunPrinter;

import java.math.BigDecimal;

public class PromjenaVrstaNaplateDetaljiKreditnaKartica extends AbstractPromjenaVrsteNaplateContext {
	
	/**
	 * Rebuilt on each activation and held so that dispose can close it.
	 */
	private VrstaNaplateKarticaFrame detaljiFrame;
	private KupacService kupacService;
	private NaplataRacunaService naplataRacunaService;
	
	@Override
	public void activateContext() {
		// The checks come first, so a missing waiter, payment type, bill or customer service
		// throws before the wait message is printed.
		if (ordermanKonobar==null) {
			throw new IllegalArgumentException("device = null");
		}
		
		if (vrstaNaplate == null){
			throw new IllegalArgumentException("vrstaNaplate = null");
		}
		
		if (racun==null) {
			throw new IllegalArgumentException("racun = null");
		}
		if (kupacService == null) {
			throw new IllegalArgumentException("kupacService = null");
		}
		DeviceTouchScreen touchScreen = getOrderman().getTouchScreen();
		touchScreen.clear();
		touchScreen.print(
				BUNDLE.getString("message.molimPricekajte")+
				'\r'+
				BUNDLE.getString("message.podatke"));

		// Closes the frame from a previous activation before initGuid replaces the field.
		dispose();
		initGuid() ;
		
		detaljiFrame.show();
	}

	private void initGuid() {
		final OrdermanDevice device = getOrderman();
		final OrdermanRacuniController controller = getController();
		// The default organisational unit is read from the controller once, when the frame is
		// built.
		detaljiFrame = new VrstaNaplateKarticaFrame(device,kupacService, controller.getDefaultOrganizacijskaJedinica(), false){


			@Override
			protected void next() {
				commit();
			}

			
			@Override
			protected void commit() {
				// A progress message stays up until stopProgress at the end of commit.
				ProgressMessage.progressMessage(ordermanKonobar, AbstractNaplataContext.BUNDLE.getString("message.naplacujemKreditnom"));
				NaplataRacuna tmpRacun = new NaplataRacuna();
				tmpRacun.setTotal(racun.getTotal());
				BigDecimal iznosPopust = racun.getIznosPopust();
				// A null discount amount or rate is sent as zero; the rate is kept even without
				// an amount, e.g. amount null with rate 10 is sent as 0 and 10.
				tmpRacun.setIznosPopust(iznosPopust == null ? BigDecimal.ZERO : iznosPopust);
				tmpRacun.setStopaPopust(racun.getStopaPopust() == null ? BigDecimal.ZERO : racun.getStopaPopust());
				tmpRacun.setPopustTip(racun.getPopustTip());
				
				// The guest count is read from this record without a null check, so the service
				// must find a payment for the bill.
				NaplataRacuna naplataRacuna = naplataRacunaService.findFirstNaplataRacuna(racun);
				
				tmpRacun.setBrojGostiju(naplataRacuna.getBrojGostiju());
				
				// Both selections are read before any detail is written; ojSelected is used
				// without a null check, so the frame must always return a unit.
				OrganizacijskaJedinica ojSelected = detaljiFrame.getSelectedOrganizacijskaJedinica();
				Kupac kupacSelected = detaljiFrame.getSelectedKupac();
				
				tmpRacun.removeDetalj("IsR1");
				tmpRacun.addDetalj(new DetaljNaplate("IsR1", String.valueOf(r1Selected)));
				
				tmpRacun.removeDetalj("OrganizacijskaJedinicaID");
				// The unit id is written as its String.valueOf text, next to the unit code and
				// name.
				tmpRacun.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaID",String.valueOf(ojSelected.getId())));
				tmpRacun.removeDetalj("OrganizacijskaJedinicaSifra");
				tmpRacun.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaSifra", ojSelected.getSifra()));
				tmpRacun.removeDetalj("OrganizacijskaJedinicaNaziv");
				tmpRacun.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaNaziv", ojSelected.getNaziv()));
				
				// These three keys are removed and never added again, so the change carries no
				// accommodation object.
				tmpRacun.removeDetalj("SmjestajniObjektID");
				tmpRacun.removeDetalj("SmjestajniObjektSifra");
				tmpRacun.removeDetalj("SmjestajniObjektNaziv");
				
				tmpRacun.removeDetalj("KupacSifra");
				tmpRacun.removeDetalj("KupacNaziv");
				tmpRacun.removeDetalj("KupacOib");
				tmpRacun.removeDetalj("KupacAdresa");
				tmpRacun.removeDetalj("KupacPostanskiBroj");
				tmpRacun.removeDetalj("KupacGrad");
				tmpRacun.removeDetalj("KupacOdgovornaOsoba");
				tmpRacun.removeDetalj("KupacTelefon");
				tmpRacun.removeDetalj("KupacFaks");
				tmpRacun.removeDetalj("KupaceMail");
				tmpRacun.removeDetalj("KupacUrl");
				
				// Customer keys are added only for a selected customer, with an empty string for
				// each null field, so all eleven keys appear.
				if(null != kupacSelected){
					tmpRacun.addDetalj(new DetaljNaplate("KupacSifra", kupacSelected.getSifra()!=null ? kupacSelected.getSifra() : ""));
					tmpRacun.addDetalj(new DetaljNaplate("KupacNaziv", kupacSelected.getNaziv()!=null ? kupacSelected.getNaziv() : ""));
					tmpRacun.addDetalj(new DetaljNaplate("KupacOib", kupacSelected.getOib()!=null ? kupacSelected.getOib() : ""));
					tmpRacun.addDetalj(new DetaljNaplate("KupacAdresa", kupacSelected.getAdresa()!=null ? kupacSelected.getAdresa() : ""));
					tmpRacun.addDetalj(new DetaljNaplate("KupacPostanskiBroj", kupacSelected.getPostanskiBroj()!=null ? kupacSelected.getPostanskiBroj() : ""));
					tmpRacun.addDetalj(new DetaljNaplate("KupacGrad", kupacSelected.getGrad()!=null ? kupacSelected.getGrad() : ""));
					tmpRacun.addDetalj(new DetaljNaplate("KupacOdgovornaOsoba", kupacSelected.getOdgovornaOsoba()!=null ? kupacSelected.getOdgovornaOsoba() : ""));
					tmpRacun.addDetalj(new DetaljNaplate("KupacTelefon", kupacSelected.getTelefon()!=null ? kupacSelected.getTelefon() : ""));
					tmpRacun.addDetalj(new DetaljNaplate("KupacFaks", kupacSelected.getFaks()!=null ? kupacSelected.getFaks() : ""));
					tmpRacun.addDetalj(new DetaljNaplate("KupaceMail", kupacSelected.geteMail()!=null ? kupacSelected.geteMail() : ""));
					tmpRacun.addDetalj(new DetaljNaplate("KupacUrl", kupacSelected.getUrl()!=null ? kupacSelected.getUrl() : ""));
				}
				// The default printer is taken from the waiter at commit time and passed to both
				// the check and the execution.
				RacunPrinter printer = ordermanKonobar.getDefaultRacunPrinter();
				if (!controller.canExecuteFunkcija(OmanFunkcija.PROMJENA_SREDSTVA_NAPLATE, tmpRacun, vrstaNaplate, printer)) {
					OmanMessageBox.showMessage(device, AbstractNaplataContext.BUNDLE.getString("message.neMoguPromijenitiSredstvoPl"));
				} else {
					controller.executeFunkcija(OmanFunkcija.PROMJENA_SREDSTVA_NAPLATE, tmpRacun, vrstaNaplate, printer);
				}
				// Runs after both branches, so the main menu opens whether the change ran or was
				// refused.
				ProgressMessage.stopProgress(ordermanKonobar, false);
				MainMenuContext mainMenuContext = new MainMenuContext(ordermanKonobar);
				newContext(mainMenuContext);
			}

			@Override
			protected void cancel() {
				MainMenuContext mainMenuContext = new MainMenuContext(ordermanKonobar);
				newContext(mainMenuContext);
			}
		};
	}

	@Override
	public void dispose() {
		if (detaljiFrame!=null) {
			detaljiFrame.dispose();
		}		
	}

	/**
	 * Required before activateContext, which throws without it.
	 */
	public void setKupacService(KupacService kupacService) {
		this.kupacService = kupacService;
	}
	
	/**
	 * Used only by commit; activation does not check that it is set.
	 */
	public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
		this.naplataRacunaService = naplataRacunaService;
	}
	
}
