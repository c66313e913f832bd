/*
 * Shows a payment step on the Orderman device: the base amount with a running total, an optional
 * discount or bonus entered as a percentage or an amount, an editable guest count and a receipt
 * printer chosen from a device list. Each numpad or list dialog re-enables touch in its listener,
 * whichever way it closes, and numpads are also disposed there. All discount handlers share the
 * signed adjustment popustBonus; setUkupno fixes its sign from popustFlag and derives the total.
 * The public getters then expose the amount, rate, guest count, printer and entry type to the
 * caller.
 */
package hr.taltalix.pos.orderman.ui;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.orderman.framework.DeviceListRenderer;
import hr.taltalix.orderman.framework.Entry;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.SimpleTextEntry;
import hr.taltalix.orderman.framework.event.OmanDeviceListCancelledEvent;
import hr.taltalix.orderman.framework.event.OmanDeviceListItemSelectedEvent;
import hr.taltalix.orderman.framework.event.OmanDeviceListListener;
import hr.taltalix.orderman.framework.event.OmanNumpadEvent;
import hr.taltalix.orderman.framework.event.OmanNumpadListener;
import hr.taltalix.orderman.framework.event.OmanTouchEvent;
import hr.taltalix.orderman.framework.event.PressListener;
import hr.taltalix.orderman.framework.gui.OmanCommitTouchButton;
import hr.taltalix.orderman.framework.gui.OmanDeviceList;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.orderman.framework.gui.OmanNumpad;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanTextField;
import hr.taltalix.pos.data.PopustTip;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.print.RacunPrinter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

public abstract class NaplataOsnovniPodaciFrame extends AbstractVrstaNaplateFrame {
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("bundles/AbstractVrstaNaplateFrame");
	private OmanTextField iznosTextField;
	private OmanTextField ukupnoTextField;
	private OmanTextField popustIznosTextField;
	private OmanTextField popustPostotakTextField;
	private OmanTextField brojGostijuTextField;
	private OmanCommitTouchButton popustButton;
	private OmanCommitTouchButton bonusButton;
	private OmanCommitTouchButton brojGostijuButton;
	private OmanCommitTouchButton popustBonusIznosButton;
	private OmanCommitTouchButton popustPostotakButton;
	private OmanCommitTouchButton racunPrintButton;
	private OmanDeviceList<RacunPrinter> racunPrintList;
	/**
	 * Base amount the adjustment is computed from and the initial total; it is assigned only in
	 * the constructor.
	 */
	private BigDecimal iznos;
	/**
	 * Signed adjustment added to iznos: negative for a discount, positive for a bonus, zero until
	 * the user enters one.
	 */
	private BigDecimal popustBonus;
	/**
	 * Starts as the constructor's printer and is replaced by the item picked from racunPrintList.
	 */
	private RacunPrinter selectedRacunPrinter;
	/**
	 * Javlja je li u pitanju popust (true) ili bonus (false)
	 */
	private boolean popustFlag = true;
	/**
	 * Shown through String.valueOf, so a null value appears in the field as the text null.
	 */
	private Integer brojGostiju;
	/**
	 * Converts between fractions and percentages, e.g. 0.15 times STO gives 15.
	 */
	private static final BigDecimal STO = new BigDecimal(100);
	/**
	 * Dohvat podataka o naplati
	 */
	private OrdermanRacuniController controller;
	private PopustTip popustTip = PopustTip.POSTOTAK;
	
	/**
	 * @param controller
	 * @param iznos iznos na koji se trenutno obracunava popust
	 */
	public NaplataOsnovniPodaciFrame(OrdermanDevice device, OrdermanRacuniController controller, String suffix, BigDecimal iznos, Integer brojGostiju, Collection<RacunPrinter> racunPrinters, RacunPrinter selectedPrinter) {
		super(BUNDLE.getString("title.osnovniPodaci") + suffix, false);
		this.controller = controller;
		setOrderman(device);
		this.brojGostiju = brojGostiju;
		this.iznos = iznos;
		popustBonus = BigDecimal.ZERO;
		// Must run after controller and iznos are assigned: isPopustEnabled reads the controller,
		// and the amount and total fields are built from iznos.toString().
		layoutComponents(racunPrinters);
		// Assigned after layout; the list listener replaces it only when the user picks an item.
		selectedRacunPrinter = selectedPrinter;
}

	private void layoutComponents(Collection<RacunPrinter> racunPrinters) {
		// Labelled rows advance by 19 units and rows inside the discount block by 14, so the guest
		// row moves down only when the discount block is shown.
		int y = 4;
		add(new OmanTextField(BUNDLE.getString("label.iznos")), 5, y);
		add(getIznosTextField(), 45, y);
		
		y+=19;
		add(new OmanTextField(BUNDLE.getString("label.ukupno")), 5, y);
		add(getUkupnoTextField(), 55, y);
		
		if (isPopustEnabled()) {
			y += 19;
			add(new OmanTextField(BUNDLE.getString("label.popustBonus")), 5, y);
			y += 14;
			add(getPopustBonusIznosButton(), 5, y);
			add(getPopustIznosTextField(), 36, y);
			add(getPopustPostotakButton(), 80, y);
			add(getPopustPostotakTextField(), 112, y);
			y += 14;
			add(getPopustButton(), 5, y);
			add(getBonusButton(), 90, y);
		}
		
		y += 19;
		add(new OmanTextField(BUNDLE.getString("label.brojGostiju")), 5, y);
		add(getBrojGostijuTextField(), 90, y);
		add(getBrojGostijuButton(), 120, y);
		
		// The button row is anchored to the bottom of the client area, whatever number of rows was
		// laid out above it.
		y = getClientArea().height - 14 - 2;
		add(getBackButton(), 2, y);
		add(getCancelButton(), 30, y);
		add(getRacunPrintButton(racunPrinters), 82, y);
		add(getCommitButton(), 124, y);
	}
	
	/**
	 * Vraća je li popust dozvoljen ovisno o kontroleru i postavkama
	 */
	private boolean isPopustEnabled() {
		// Without a controller, or when changing discounts is not allowed, the discount controls
		// are never created, so popustBonus stays zero and the total equals iznos.
		return (null != controller && controller.getRacuniController().canChangePopust());
	}
	/**
	 * Dohvat gumba za odabir printera racuna
	 */
	private OmanCommitTouchButton getRacunPrintButton(Collection<RacunPrinter> racunPrinters) {
		// Built once; later calls return the same button, and the list is created only on the
		// first call.
		if (racunPrintButton != null) return racunPrintButton;
		
		racunPrintList = new OmanDeviceList<RacunPrinter>();
		racunPrintList.setOrderman(orderman);
		racunPrintList.setFilename("PRNT");
		racunPrintList.setCaption(BUNDLE.getString("title.tipovi"));
		racunPrintList.setDeviceListRenderer(new DeviceListRenderer<RacunPrinter>() {
			public Entry<RacunPrinter> getEntryForRow(int rows) {
				return new SimpleTextEntry<RacunPrinter>() {
					@Override
					public String getText(RacunPrinter item) {
						return item.getNaziv();
					}
				};
			}
		});
		
		// The list gets its own ArrayList copy of the given printers and is uploaded before the
		// button can show it.
		ArrayList<RacunPrinter> liste = new ArrayList<RacunPrinter>(racunPrinters);
		racunPrintList.setData(liste);
		racunPrintList.upload();
		racunPrintList.addListListener(new OmanDeviceListListener<RacunPrinter>() {
			@Override
			public void onListItemSelected(OmanDeviceListItemSelectedEvent<RacunPrinter> event) {
				// Only the first selected item is kept; touch is re-enabled on both selection and
				// cancel so the frame stays usable.
				selectedRacunPrinter = event.getItems().get(0);
				enableTouch();
			}

			@Override
			public void onListCancelled(OmanDeviceListCancelledEvent<RacunPrinter> event) {
				enableTouch();
			}
		});
		
		racunPrintButton = new OmanCommitTouchButton("Prn");
		racunPrintButton.addTouchListener(new PressListener() {
			@Override
			public void pressed(OmanTouchEvent e) {
				racunPrintList.show();
			}
		});
		
		return racunPrintButton;
	}
	
	private OmanCommitTouchButton getPopustPostotakButton() {
		if (popustPostotakButton != null) return popustPostotakButton;
		
		popustPostotakButton = new OmanCommitTouchButton("%");
		popustPostotakButton.setMode(64);
		popustPostotakButton.addTouchListener(new PressListener() {
			public void pressed(OmanTouchEvent e) {
				
				// Set before the numpad opens, so the type changes even if the numpad is then
				// cancelled.
				popustTip = PopustTip.POSTOTAK;
				
				final OmanNumpad numpad = new OmanNumpad(14, BUNDLE.getString("button.postotakPopusta"));
				numpad.setOrderman(orderman);
				numpad.addOmanNumpadListener(new OmanNumpadListener() {
					@Override
					public void onNumpadSelection(OmanNumpadEvent event) {
						String slovima = event.getNumpadSelection();
						if (event.getCloseReason() == OmanNumpad.CLOSE_REASON_OK && slovima != null) {
							BigDecimal postotakPopusta = TextFormatter.currency2BigDecimal(slovima);
							
							// A null result from currency2BigDecimal is treated as invalid input:
							// the user is told and the current discount is left unchanged.
							if (postotakPopusta == null) {
								OmanMessageBox.showMessage(orderman, BUNDLE.getString("message.nepravilanUnos"));
								enableTouch();
								numpad.dispose();
								return;
							}
							
							// scale is +1 for a discount and -1 for a bonus. Dividing by 100
							// always has an exact decimal result, so the unscaled divide cannot
							// throw. For a discount the fraction is capped at 1, which is 100
							// percent of iznos.
							BigDecimal scale = new BigDecimal(popustFlag ? 1 : -1);
							postotakPopusta = postotakPopusta.divide(STO);
							if (postotakPopusta.multiply(scale).compareTo(BigDecimal.ONE) > 0) {
								postotakPopusta = BigDecimal.ONE;
							}
							
							// Example: with iznos 200 and a discount, input 10 gives 0.1 and
							// popustBonus 200 × 0.1 × -1 = -20, so the total becomes 180. As a
							// bonus, the same input gives +20 and a total of 220.
							popustBonus = iznos.multiply(postotakPopusta).multiply(scale.negate());
							
							orderman.openDevice();
							// The fields show absolute values; the sign is held only in
							// popustBonus.
							popustPostotakTextField.setText(postotakPopusta.multiply(STO).abs().toString());
							popustIznosTextField.setText(popustBonus.abs().toString());
							setUkupno();
							enableTouch();
							orderman.closeDevice();
							numpad.dispose();
						} else {
							enableTouch();
							numpad.dispose();
						}
					}
				});
				numpad.show();
			}
		});	
		return popustPostotakButton;
	}

	private OmanCommitTouchButton getPopustBonusIznosButton() {
		if (popustBonusIznosButton != null) return popustBonusIznosButton;
		
		popustBonusIznosButton = new OmanCommitTouchButton(".");
		popustBonusIznosButton.setMode(64);
		popustBonusIznosButton.addTouchListener(new PressListener() {
			public void pressed(OmanTouchEvent e) {
				popustTip = PopustTip.IZNOS;				
				final OmanNumpad numpad = new OmanNumpad(14, BUNDLE.getString("button.iznosPopusta"));
				numpad.setOrderman(orderman);
				numpad.addOmanNumpadListener(new OmanNumpadListener() {
					@Override
					public void onNumpadSelection(OmanNumpadEvent event) {
						String slovima = event.getNumpadSelection();
						if (event.getCloseReason() == OmanNumpad.CLOSE_REASON_OK && slovima != null) {
							
							BigDecimal unos;
							// An exception from parsing closes the numpad silently and keeps the
							// previous discount, while a null result shows the invalid-input
							// message.
							try {
								unos = TextFormatter.currency2BigDecimal(slovima);
							} catch (Exception ex) {
								enableTouch();
								numpad.dispose();
								return;
							}
							
							if (unos == null) {
								OmanMessageBox.showMessage(orderman, BUNDLE.getString("message.nepravilanUnos"));
								enableTouch();
								numpad.dispose();
								return;
							}
								
							BigDecimal iznosPopusta = TextFormatter.currency2BigDecimal(slovima);								
							// The entered amount is stored as typed; setUkupno then gives it the
							// sign for the current mode.
							popustBonus = unos;
							// Example: 30 on an iznos of 200 gives 0.1500, then 15.0000 percent.
							// A zero iznos gives 0 percent.
							BigDecimal postotakPopusta = iznos.signum() == 0 ? BigDecimal.ZERO : iznosPopusta.divide(iznos, 4, RoundingMode.HALF_UP).multiply(STO);
							
							// Only a discount is capped: above 100 percent, both the shown amount
							// and popustBonus become iznos, so the total becomes zero. A bonus may
							// exceed iznos.
							if (popustFlag && postotakPopusta.compareTo(STO) > 0) {
								postotakPopusta = STO;
								iznosPopusta = iznos;
								popustBonus = iznos;
							}

							orderman.openDevice();
							popustIznosTextField.setText(iznosPopusta.abs().toString());
							popustPostotakTextField.setText(postotakPopusta.abs().toString());
							setUkupno();
							enableTouch();
							orderman.closeDevice();
							numpad.dispose();
						} else {
							enableTouch();
							numpad.dispose();
						}
					}
				});
				numpad.show();
			}
		});
		return popustBonusIznosButton;
	}

	private void setUkupno() {	
		// Taking abs before negating makes the sign depend only on popustFlag, whatever sign the
		// handlers stored. Example: iznos 200 and popustBonus 15 with popustFlag true becomes -15,
		// and the total shows 185.
		if (popustFlag) {
			popustBonus = popustBonus.abs().negate();
		} else {
			popustBonus = popustBonus.abs();
		}

		BigDecimal ukupno = iznos.add(popustBonus);
		ukupnoTextField.setText(ukupno.toString());
	}

	private OmanTextField getBrojGostijuTextField() {
		if (brojGostijuTextField != null) return brojGostijuTextField;
		
		brojGostijuTextField = new OmanTextField(String.valueOf(brojGostiju));
		return brojGostijuTextField;
	}

	private OmanCommitTouchButton getBrojGostijuButton() {
		if (brojGostijuButton != null) return brojGostijuButton;
		
		brojGostijuButton = new OmanCommitTouchButton(".");
		brojGostijuButton.setMode(64);
		brojGostijuButton.addTouchListener(new PressListener() {
			@Override
			public void pressed(OmanTouchEvent e) {
				final OmanNumpad numpad = new OmanNumpad(5, BUNDLE.getString("label.brojGostiju"));
				numpad.setOrderman(orderman);
				numpad.addOmanNumpadListener(new OmanNumpadListener() {
					public void onNumpadSelection(OmanNumpadEvent ev) {
						String keystr = ev.getNumpadSelection();
						if (ev.getCloseReason() == OmanNumpad.CLOSE_REASON_OK && keystr != null) {
							try {
								// A parse failure shows a message and keeps the previous count; on
								// both paths the finally block re-enables touch and disposes the
								// numpad.
								brojGostiju = Integer.parseInt(keystr);
								getBrojGostijuTextField().setText(String.valueOf(brojGostiju));
	
							} catch (NumberFormatException nfe) {
								OmanMessageBox.showMessage(orderman, BUNDLE.getString("message.greska.nepravilanUnosBroj"));
							} finally {
								enableTouch();
								numpad.dispose();
							}
						} else {
							enableTouch();
							numpad.dispose();
						}
					}
				});
				numpad.show();
			}
		});
		return brojGostijuButton;
	}
	
	private OmanTextField getPopustIznosTextField() {
		if (popustIznosTextField != null) return popustIznosTextField;
		popustIznosTextField = new OmanTextField("0");
		return popustIznosTextField;
	}

	private OmanTextField getPopustPostotakTextField() {
		if (popustPostotakTextField != null) return popustPostotakTextField;
		popustPostotakTextField = new OmanTextField("0");
		return popustPostotakTextField;
	}

	private OmanCommitTouchButton getBonusButton() {
		if (bonusButton != null) return bonusButton;
		
		bonusButton = new OmanCommitTouchButton(BUNDLE.getString("button.bonus"));
		bonusButton.setMode(0);
		bonusButton.addTouchListener(new PressListener() {
			@Override
			public void pressed(OmanTouchEvent e) {
				// Only the sign flips, so the absolute amount and percent already in the fields
				// stay correct. For example, a 20 discount on 200 turns into a 20 bonus and the
				// total goes from 180 to 220.
				popustFlag = false;
				setUkupno();
			}
		});
		return bonusButton;
	}

	/**
	 * vraca gumb kojim se iznos obracunava kao popust
	 */
	private OmanCommitTouchButton getPopustButton() {
		if (popustButton != null) return popustButton;
		
		popustButton = new OmanCommitTouchButton(BUNDLE.getString("button.popust"));
		popustButton.setMode(0);
		popustButton.addTouchListener(new PressListener() {
			public void pressed(OmanTouchEvent e) {

				popustFlag = true;
				// The percent is recomputed from the signed popustBonus. After a bonus of 250 on
				// 200 it gives 125.0000, which is capped to 100 with popustBonus set to iznos,
				// making the total 0. A zero iznos gives 0 percent.
				BigDecimal postotakPopusta = iznos.signum() == 0 ? BigDecimal.ZERO : popustBonus.divide(iznos, 4, RoundingMode.HALF_UP).multiply(STO);
				if (postotakPopusta.compareTo(STO) > 0) {
					postotakPopusta = STO;
					popustBonus = iznos;
				}
				
				popustIznosTextField.setText(popustBonus.abs().toString());
				popustPostotakTextField.setText(postotakPopusta.abs().toString());
				setUkupno();
			}
		});
		return popustButton;
	}

	private OmanTextField getUkupnoTextField() {
		if (ukupnoTextField != null) return ukupnoTextField;
		
		// The initial total equals iznos because popustBonus starts at zero.
		ukupnoTextField = new OmanTextField(iznos.toString());
		return ukupnoTextField;
	}

	private OmanTextField getIznosTextField() {
		if (iznosTextField != null) return iznosTextField;
		
		iznosTextField = new OmanTextField(iznos.toString());
		return iznosTextField;
	}

	@Override
	protected void _dispose()	{
		super._dispose();
		// layoutComponents always calls getRacunPrintButton, so the list exists by the time the
		// frame is disposed.
		racunPrintList.dispose();
	}

	public BigDecimal getIznosPopust() {
		// Negating the stored value makes a discount positive and a bonus negative; e.g. a
		// popustBonus of -20 returns 20.
		return popustBonus.negate();
	}

	/**
	 * Dohvat stope
	 */
	public BigDecimal getStopaPopust()	{
		// U slucaju dijeljenja s nulom vraca 0
		if (iznos.equals(BigDecimal.ZERO) || iznos.equals(BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP))) {
			return BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
		}
		
		BigDecimal popust = getIznosPopust();
		// The fraction is rounded half-up to two places before it is scaled. Example: a 15
		// discount on 200 gives 0.075, rounded to 0.08, then 8.00. A bonus gives a negative rate.
		return popust.divide(iznos, 2, RoundingMode.HALF_UP).multiply(STO);
	}

	public int getBrojGostiju() {
		// Unboxes brojGostiju, so it throws NullPointerException if the constructor got null and
		// the numpad never replaced it.
		return brojGostiju;
	}
	
	public RacunPrinter getSelectedRacunPrinter()	{
		return selectedRacunPrinter;
	}

	@Override
	protected void next() {
		// Moving on only re-enables touch; canProceed always returns true, so no blocking message
		// is ever needed.
		enableTouch();
	}

	@Override
	protected String getUnableToProceedMessage() {
		return null;
	}

	@Override
	protected boolean canProceed() {
		return true;
	}

	public PopustTip getPopustTip() {
		return popustTip;
	}
}
