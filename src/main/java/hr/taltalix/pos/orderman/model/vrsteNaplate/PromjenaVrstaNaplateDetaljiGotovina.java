/*
 * Changes an existing bill's payment method to cash. activateContext checks that the waiter,
 * payment type, bill and customer service are set, shows a wait message and rebuilds the
 * cash-details frame. The frame's commit builds a fresh payment record from the bill's total and
 * discount, the guest count of the bill's first payment, the R1 flag and the selected customer. It
 * then runs PROMJENA_SREDSTVA_NAPLATE through the controller only if the controller allows it.
 * Commit and cancel both end in the main menu.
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
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.model.MainMenuContext;
import hr.taltalix.pos.orderman.ui.ProgressMessage;
import hr.taltalix.pos.orderman.ui.VrstaNaplateGotovinaFrame;
import hr.taltalix.pos.print.RacunPrinter;

import java.math.BigDecimal;

public class PromjenaVrstaNaplateDetaljiGotovina extends
		AbstractPromjenaVrsteNaplateContext {
	
	/**
	 * Replaced on every activation and kept in this field so that dispose can close it.
	 */
	private VrstaNaplateGotovinaFrame detaljiFrame;
	private KupacService kupacService;
	private NaplataRacunaService naplataRacunaService;

	@Override
	public void activateContext() {
		// All four checks run before the screen is touched, so a missing dependency throws and
		// leaves the display as it was; the message for a null ordermanKonobar says "device".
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

		// initGuid overwrites the field, so the old frame is disposed first to keep a repeated
		// activation from leaving it open.
		dispose();
		initGuid() ;
		
		detaljiFrame.show();
	}

	private void initGuid() {
		final OrdermanDevice device = getOrderman();
		final OrdermanRacuniController controller = getController();
		detaljiFrame = new VrstaNaplateGotovinaFrame(device,kupacService, false){


			@Override
			protected void next() {
				commit();
			}

			
			@Override
			protected void commit() {
				ProgressMessage.progressMessage(ordermanKonobar, AbstractNaplataContext.BUNDLE.getString("message.naplacujemGotovinom"));
				// A new object rather than the stored payment, so the change carries only the
				// values set below.
				NaplataRacuna tmpRacun = new NaplataRacuna();
				tmpRacun.setTotal(racun.getTotal());
				BigDecimal iznosPopust = racun.getIznosPopust();
				// A null discount amount or rate is sent as zero; the rate is kept even without
				// an amount, e.g. amount null with rate 10 is sent as 0 and 10.
				tmpRacun.setIznosPopust(iznosPopust == null ? BigDecimal.ZERO : iznosPopust);
				tmpRacun.setStopaPopust(racun.getStopaPopust() == null ? BigDecimal.ZERO : racun.getStopaPopust());
				tmpRacun.setPopustTip(racun.getPopustTip());
				
				// The service must return a record for this bill, because its guest count is read
				// without a null check.
				NaplataRacuna naplataRacuna = naplataRacunaService.findFirstNaplataRacuna(racun);
				
				tmpRacun.setBrojGostiju(naplataRacuna.getBrojGostiju());
				// Each detail key is removed before it is added, and this pattern is used for
				// every key written below.
				tmpRacun.removeDetalj("IsR1");
				tmpRacun.addDetalj(new DetaljNaplate("IsR1", String.valueOf(r1Selected)));
				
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
				// Customer keys are written only when a customer was picked; a null field becomes
				// an empty string, so all eleven keys are present.
				Kupac selectedKupac = detaljiFrame.getSelectedKupac();
				if(selectedKupac!=null){
					tmpRacun.addDetalj(new DetaljNaplate("KupacSifra", selectedKupac.getSifra()!=null ? selectedKupac.getSifra() : ""));
					tmpRacun.addDetalj(new DetaljNaplate("KupacNaziv", selectedKupac.getNaziv()!=null ? selectedKupac.getNaziv() : ""));
					tmpRacun.addDetalj(new DetaljNaplate("KupacOib", selectedKupac.getOib()!=null ? selectedKupac.getOib() : ""));
					tmpRacun.addDetalj(new DetaljNaplate("KupacAdresa", selectedKupac.getAdresa()!=null ? selectedKupac.getAdresa() : ""));
					tmpRacun.addDetalj(new DetaljNaplate("KupacPostanskiBroj", selectedKupac.getPostanskiBroj()!=null ? selectedKupac.getPostanskiBroj() : ""));
					tmpRacun.addDetalj(new DetaljNaplate("KupacGrad", selectedKupac.getGrad()!=null ? selectedKupac.getGrad() : ""));
					tmpRacun.addDetalj(new DetaljNaplate("KupacOdgovornaOsoba", selectedKupac.getOdgovornaOsoba()!=null ? selectedKupac.getOdgovornaOsoba() : ""));
					tmpRacun.addDetalj(new DetaljNaplate("KupacTelefon", selectedKupac.getTelefon()!=null ? selectedKupac.getTelefon() : ""));
					tmpRacun.addDetalj(new DetaljNaplate("KupacFaks", selectedKupac.getFaks()!=null ? selectedKupac.getFaks() : ""));
					tmpRacun.addDetalj(new DetaljNaplate("KupaceMail", selectedKupac.geteMail()!=null ? selectedKupac.geteMail() : ""));
					tmpRacun.addDetalj(new DetaljNaplate("KupacUrl", selectedKupac.getUrl()!=null ? selectedKupac.getUrl() : ""));
				}
				// The permission check and the execution get the same bill, payment type and
				// printer; if the check fails, a message is shown and nothing is executed.
				RacunPrinter printer = ordermanKonobar.getDefaultRacunPrinter();
				if (!controller.canExecuteFunkcija(OmanFunkcija.PROMJENA_SREDSTVA_NAPLATE, tmpRacun, vrstaNaplate , printer)) {
					OmanMessageBox.showMessage(device, AbstractNaplataContext.BUNDLE.getString("message.neMoguPromijenitiSredstvoPl"));
				} else {
					controller.executeFunkcija(OmanFunkcija.PROMJENA_SREDSTVA_NAPLATE, tmpRacun, vrstaNaplate, printer);
				}
				// Progress is stopped and the main menu opened whether or not the change ran.
				ProgressMessage.stopProgress(ordermanKonobar, false);
				MainMenuContext mainMenuContext = new MainMenuContext(ordermanKonobar);
				newContext(mainMenuContext);
			}

			@Override
			protected void cancel() {
				MainMenuContext mainMenuContext  = new MainMenuContext(ordermanKonobar);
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
	 * Must be called before activateContext, which throws if this is null.
	 */
	public void setKupacService(KupacService kupacService) {
		this.kupacService = kupacService;
	}
	
	/**
	 * Needed only when commit runs, to read the bill's first payment; activation does not check
	 * it.
	 */
	public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
		this.naplataRacunaService = naplataRacunaService;
	}
	
}
