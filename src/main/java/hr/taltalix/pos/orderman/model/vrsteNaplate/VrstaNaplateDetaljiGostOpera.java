/*
 * Charges an open bill to a guest found through an Opera PMS service. activateContext validates
 * the injected state, then builds a guest frame and a basic-data frame that link to each other,
 * and shows the guest frame. Commit from either frame runs naplata, which fills a NaplataRacuna
 * from basicFrame and, through collectDetaljiNaplate, from the selected OperaPMSPostListItem, then
 * runs the controller's NAPLATA function. naplata wraps this in try/finally, so stopping progress
 * and returning to the table context happen whether the charge succeeds, is refused or throws.
 */
package hr.taltalix.pos.orderman.model.vrsteNaplate;

import hr.taltalix.orderman.framework.DeviceTouchScreen;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.model.NarudzbeZaStolContext;
import hr.taltalix.pos.orderman.ui.NaplataOsnovniPodaciFrame;
import hr.taltalix.pos.orderman.ui.ProgressMessage;
import hr.taltalix.pos.orderman.ui.VrstaNaplateGostOperaFrame;
import hr.taltalix.pos.pms.opera.OperaPMSPostListItem;
import hr.taltalix.pos.pms.opera.client.OperaPmsService;

public class VrstaNaplateDetaljiGostOpera extends
		AbstractVrstaNaplateDetaljiContext {

	private NaplataOsnovniPodaciFrame basicFrame;

	private VrstaNaplateGostOperaFrame detaljiFrame;

	/**
	 * Handed to the guest frame for guest lookup; activateContext does not check it for null.
	 */
	private OperaPmsService operaPmsService;

	public VrstaNaplateDetaljiGostOpera() {
		super();
	}

	@Override
	public void activateContext() {
		// Preconditions are checked before the screen changes; the first missing value throws
		// IllegalArgumentException.
		if (null == ordermanKonobar) {
			throw new IllegalArgumentException("device = null");
		}

		if (null == vrstaNaplate) {
			throw new IllegalArgumentException("vrstaNaplate = null");
		}

		if (null == racun) {
			throw new IllegalArgumentException("racun = null");
		}

		
		if (null == printeri) {
			throw new IllegalArgumentException("printeri = null");
		}

		DeviceTouchScreen touchScreen = getOrderman().getTouchScreen();

		touchScreen.clear();
		touchScreen.print("Molim pricekajte dok ucitam\rpodatke...");
		// Frames from an earlier activation are disposed before initGuid replaces the fields.
		dispose();
		initGuid();

		detaljiFrame.show();
	}

	private void initGuid() {
		final OrdermanDevice device = getOrderman();
		final OrdermanRacuniController controller = getController();
		
		Kasa kasa = ordermanKonobar.getOrdermanRacuniController().getKasa();

		// The guest frame receives the payment type, the bill and the controller's default
		// organisational unit along with the PMS service.
		detaljiFrame = new VrstaNaplateGostOperaFrame(device, kasa,
				vrstaNaplate,
				racun,
				controller.getDefaultOrganizacijskaJedinica(),
				operaPmsService, 
				true) {

			@Override
			protected void commit() {
				// Commit from the guest step charges at once, reading basicFrame as initialised
				// without showing it.
				naplata(controller, device);
			}

			@Override
			protected void cancel() {
				VrstaNaplateDetaljiGostOpera.this.cancel();
			}

			@Override
			public void next() {
				basicFrame.show();
			}
		};
		// Assigned after detaljiFrame, but still before any user input, so detaljiFrame.next()
		// finds it set.
		basicFrame = new NaplataOsnovniPodaciFrame(device, controller,
				"naplata na gosta.", racun.getTotal(), racun.getBrojGostiju(),
				printeri, ordermanKonobar.getDefaultRacunPrinter()) {

			@Override
			public void commit() {
				naplata(controller, device);
			}

			@Override
			protected void back() {
				detaljiFrame.show();
			}

			@Override
			protected void cancel() {
				VrstaNaplateDetaljiGostOpera.this.cancel();
			}

		};
	}

	/**
	 * The finally block makes cancel() run on every exit, so the user always lands back on the
	 * table.
	 */
	private void naplata(OrdermanRacuniController controller, OrdermanDevice device) {
		try {
			ProgressMessage.progressMessage(ordermanKonobar,
					"Naplacujem na gosta...");
			NaplataRacuna naplataRacuna = new NaplataRacuna();

			naplataRacuna.setTotal(racun.getTotal());
			naplataRacuna.setIznosPopust(basicFrame.getIznosPopust());
			naplataRacuna.setStopaPopust(basicFrame.getStopaPopust());
			naplataRacuna.setPopustTip(basicFrame.getPopustTip());
			naplataRacuna.setBrojGostiju(basicFrame.getBrojGostiju());

			OperaPMSPostListItem selectedGost = detaljiFrame.getSelectedGost();
			
			// Details are collected before canExecuteFunkcija so the check sees the complete
			// request.
			collectDetaljiNaplate(naplataRacuna, selectedGost);

			// A refusal only shows a message; the finally block still returns to the table.
			if (!controller.canExecuteFunkcija(
					OmanFunkcija.NAPLATA, naplataRacuna, vrstaNaplate,
					basicFrame.getSelectedRacunPrinter())) {
				OmanMessageBox.showMessage(device, "Ne mogu naplatiti racun");
			} else {
				controller.executeFunkcija(OmanFunkcija.NAPLATA,
						naplataRacuna, vrstaNaplate, basicFrame
								.getSelectedRacunPrinter());
			}
		} catch (Exception e) {
			// On failure the message box is shown before leaving. The finally block then runs
			// stopProgress again and cancel.
			ProgressMessage.stopProgress(ordermanKonobar, false);
			OmanMessageBox.showMessage(device, "Greška: " + e.getMessage());
			e.printStackTrace();
		} finally {
			ProgressMessage.stopProgress(ordermanKonobar, false);
			cancel();
		}

	}

	/**
	 * Every key this method may write is removed first, and new values are added only when
	 * naplataGost is non-null.
	 */
	public void collectDetaljiNaplate(NaplataRacuna naplataRacuna,
			OperaPMSPostListItem naplataGost) {
		// The guest item itself is attached as the external-system object, paired with its
		// Reference1.
		naplataRacuna.setVanjskiSustavDataObj(naplataGost, naplataGost.getReference1());
		
		naplataRacuna.removeDetalj("RequestType");
		naplataRacuna.removeDetalj("Inquiryinformation");
		naplataRacuna.removeDetalj("RoomNumber");
		naplataRacuna.removeDetalj("ReservationId");
		naplataRacuna.removeDetalj("Ime");
		naplataRacuna.removeDetalj("Prezime");
		naplataRacuna.removeDetalj("ImeIPrezime");
		naplataRacuna.removeDetalj("ProfileId");
		naplataRacuna.removeDetalj("HotelId");
		naplataRacuna.removeDetalj("Reference1");
		naplataRacuna.removeDetalj("Reference2");
		naplataRacuna.removeDetalj("PostListIndex");
		naplataRacuna.removeDetalj("NoPost");
		naplataRacuna.removeDetalj("CreditLimit");
		naplataRacuna.removeDetalj("PaymentMethod");
		naplataRacuna.removeDetalj("KupacNaziv");
		naplataRacuna.removeDetalj("KupacAdresa");
		naplataRacuna.removeDetalj("OrdermanSerial");
		
		if(null != naplataGost) {
			naplataRacuna.addDetalj(new DetaljNaplate("RequestType", naplataGost.getRequestType()));
			naplataRacuna.addDetalj(new DetaljNaplate("Inquiryinformation", naplataGost.getInquiryinformation()));
			naplataRacuna.addDetalj(new DetaljNaplate("RoomNumber", naplataGost.getRoomNumber()));
			naplataRacuna.addDetalj(new DetaljNaplate("ReservationId", String.valueOf(naplataGost.getReservationId())));
			naplataRacuna.addDetalj(new DetaljNaplate("Ime", naplataGost.getFirstName()));
			naplataRacuna.addDetalj(new DetaljNaplate("Prezime", naplataGost.getLastName()));
			// A missing part counts as empty, so two missing or empty names give " ", which
			// trim() makes blank, and KupacAdresa is then skipped.
			String imeIPrezime = (null != naplataGost.getFirstName() ? naplataGost.getFirstName() : "") + " " + (null != naplataGost.getLastName() ? naplataGost.getLastName() : "");
			naplataRacuna.addDetalj(new DetaljNaplate("ImeIPrezime", imeIPrezime));
			naplataRacuna.addDetalj(new DetaljNaplate("ProfileId", String.valueOf(naplataGost.getProfileId())));
			naplataRacuna.addDetalj(new DetaljNaplate("HotelId", String.valueOf(naplataGost.getHotelId())));
			naplataRacuna.addDetalj(new DetaljNaplate("PostListIndex", String.valueOf(naplataGost.getIndex())));
			naplataRacuna.addDetalj(new DetaljNaplate("NoPost", naplataGost.getNoPost()));
			naplataRacuna.addDetalj(new DetaljNaplate("CreditLimit", String.valueOf(naplataGost.getCreditLimit())));
			naplataRacuna.addDetalj(new DetaljNaplate("PaymentMethod", String.valueOf(naplataGost.getPaymentMethod())));
			// KupacNaziv carries the room number only when it has visible text.
			if (null != naplataGost.getRoomNumber()
					&& !"".equals(naplataGost.getRoomNumber().trim())) {
				naplataRacuna.addDetalj(new DetaljNaplate("KupacNaziv",
						naplataGost.getRoomNumber()));
			}
			if (null != imeIPrezime && !"".equals(imeIPrezime.trim())) {
				naplataRacuna.addDetalj(new DetaljNaplate("KupacAdresa", imeIPrezime));
			}  
			naplataRacuna.addDetalj(new DetaljNaplate("Reference1", String.valueOf(naplataGost.getReference1())));
			naplataRacuna.addDetalj(new DetaljNaplate("Reference2", String.valueOf(naplataGost.getReference2())));
			// Records the serial number of the handheld that takes the charge.
			naplataRacuna.addDetalj(new DetaljNaplate("OrdermanSerial", String.valueOf(ordermanKonobar.getOrdermanDevice().getSerialNumber())));
			}
		
	}

	/**
	 * Returns to the order list of the bill's table; used by both frames' cancel actions and by
	 * naplata's finally block.
	 */
	private void cancel() {
		NarudzbeZaStolContext ctx = new NarudzbeZaStolContext(ordermanKonobar);
		ctx.setStol(new BasicStol(racun.getStol()));
		newContext(ctx);
	}

	@Override
	public void dispose() {
		// Null checks let this run on the first activation, before any frame exists.
		if (null != detaljiFrame) {
			detaljiFrame.dispose();
		}
		if (null != basicFrame) {
			basicFrame.dispose();
		}
	}

	/**
	 * @param operaPmsService the operaPmsService to set
	 */
	public void setOperaPmsService(OperaPmsService operaPmsService) {
		this.operaPmsService = operaPmsService;
	}


}
