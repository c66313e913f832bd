/*
 * A payment-step frame where the user picks an OrganizacijskaJedinica from a device list, then a
 * NaplataAdresa belonging to it, found by a text filter typed on an on-screen keyboard. The chosen
 * unit and address are kept in fields that the getters expose. canProceed requires both fields to
 * be set. Picking a new unit clears any earlier address, because addresses are looked up by the
 * unit's id. The unit list is created once, while the address list is rebuilt on each search. Both
 * lists are disposed with the frame.
 */
package hr.taltalix.pos.orderman.ui;

import hr.taltalix.orderman.framework.DeviceListRenderer;
import hr.taltalix.orderman.framework.DeviceTouchScreen;
import hr.taltalix.orderman.framework.Entry;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.SimpleTextEntry;
import hr.taltalix.orderman.framework.event.OmanDeviceListCancelledEvent;
import hr.taltalix.orderman.framework.event.OmanDeviceListItemSelectedEvent;
import hr.taltalix.orderman.framework.event.OmanDeviceListListener;
import hr.taltalix.orderman.framework.event.OmanMessageBoxAdapter;
import hr.taltalix.orderman.framework.event.OmanTouchEvent;
import hr.taltalix.orderman.framework.event.PressListener;
import hr.taltalix.orderman.framework.gui.OmanCommitTouchButton;
import hr.taltalix.orderman.framework.gui.OmanDeviceList;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.orderman.framework.gui.customcomponents.KeyboardCancelEvent;
import hr.taltalix.orderman.framework.gui.customcomponents.KeyboardCommitEvent;
import hr.taltalix.orderman.framework.gui.customcomponents.KeyboardListener;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanKeyboard;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanTextField;
import hr.taltalix.pos.data.NaplataAdresa;
import hr.taltalix.pos.data.NaplataAdresaDataService;
import hr.taltalix.pos.data.OrganizacijskaJedinica;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.ResourceBundle;

public abstract class VrstaNaplateAdresaFrame extends AbstractVrstaNaplateFrame {
	/**
	 * Texts come from the bundle shared with AbstractVrstaNaplateFrame.
	 */
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("bundles/AbstractVrstaNaplateFrame");
	
	private OmanTextField organizacijskaJedinicaLabel;
	private OmanCommitTouchButton organizacijskaJedinicaButton;
	private OmanTextField organizacijskaJedinicaTextField;
	private OmanTextField adresaLabel;
	private OmanCommitTouchButton adresaButton;
	private OmanTextField adresaTextField;
	private OmanDeviceList<OrganizacijskaJedinica> organizacijskaJedinicaiList;
	private OmanDeviceList<NaplataAdresa> adreseList;
	
	private NaplataAdresaDataService naplataAdresaDataService; 
	private OrganizacijskaJedinica selectedOrganizacijskaJedinica;
	private NaplataAdresa selectedAdresa;
	

	/**
	 * A null unit is allowed: the unit field then starts empty, and address searches return
	 * nothing until a unit is picked.
	 */
	public VrstaNaplateAdresaFrame(OrdermanDevice orderman, NaplataAdresaDataService naplataAdresaDataService, OrganizacijskaJedinica selectedOrganizacijskaJedinica, boolean showNextButton) {
		// showNextButton goes up to the superclass, and layoutComponents reads the inherited
		// showNextButton field to decide whether to place the next button.
		super(BUNDLE.getString("title.adresa.naplata"), showNextButton);

		setOrderman(orderman);
		this.selectedOrganizacijskaJedinica = selectedOrganizacijskaJedinica;
		this.naplataAdresaDataService = naplataAdresaDataService;
		
		layoutComponents();
	}

	private void layoutComponents() {
		// Rows are stacked with ypos +=: label at 4, unit button at 18, address label at 37,
		// address button at 51. Each text field sits 32 units right of its button.
		int ypos = 4;
		int xpos = 5;
		int margin = 2;

		add(getOrganizacijskaJedinicaLabel(), xpos, ypos);

		add(getOrganizacijskaJedinicaButton(), xpos, ypos += 14);
		add(getOrganizacijskaJedinicaTextField(), xpos + 32, ypos);

		add(getAdresaLabel(), xpos, ypos += 19);
		add(getAdresaButton(), xpos, ypos += 14);
		add(getAdresaTextField(), xpos + 32, ypos);
		
		// The action buttons share the bottom row, 14 units tall and 2 units above the client
		// area's lower edge, at x 5, 70 and 115.
		ypos = getClientArea().height - 14 - margin;
		
		
		add(getCancelButton(), xpos, ypos);
		add(getCommitButton(), xpos + 65, ypos);
		if (showNextButton) {
			add(getNextButton(), xpos + 110, ypos);
		}

	}

	/**
	 * With no unit chosen, the list gets an empty set instead of calling the data service. The
	 * result is copied into an ArrayList for setData and then uploaded to the device.
	 */
	private void uploadAdresa(String filter){
		Collection<NaplataAdresa> adrese;
		if (selectedOrganizacijskaJedinica != null) {
			adrese = naplataAdresaDataService.findNaplataAdresaByOrganizacijskaJedinicaId(selectedOrganizacijskaJedinica.getId(), filter);
		} else {
			adrese = new HashSet<NaplataAdresa>();
		}
		
		OmanDeviceList<NaplataAdresa> deviceList = getAdreseList();
		deviceList.setData(new ArrayList<NaplataAdresa>(adrese));
		deviceList.upload();	  		
	}
	
	@Override
	protected boolean canProceed() {
		// Both fields must be set. Because a unit change resets the address, an address from an
		// earlier unit never passes.
		return selectedOrganizacijskaJedinica != null && selectedAdresa != null;
	}

	private OmanTextField getAdresaTextField() {
		if (adresaTextField != null) {
			return adresaTextField;
		}
		adresaTextField = new OmanTextField(""); //$NON-NLS-1$
		return adresaTextField;
	}

	private OmanCommitTouchButton getAdresaButton() {
		if (adresaButton != null) {
			return adresaButton;
		}
		adresaButton = new OmanCommitTouchButton("."); //$NON-NLS-1$
		adresaButton.addTouchListener(new PressListener() {
			public void pressed(OmanTouchEvent e) {
				OmanKeyboard keyboard = new OmanKeyboard();
				keyboard.setOrderman(VrstaNaplateAdresaFrame.this.orderman);
				keyboard.addKeyboardListener(new KeyboardListener() {
					@Override
					public void commit(KeyboardCommitEvent e) {
						String filter = e.getCommitedString();
						// Filters shorter than 3 characters are refused: a message box is shown,
						// and the keyboard is reactivated when OK is pressed. For example "ab"
						// asks again, while "abc" runs the search.
						if(filter.length() < 3){
							requestNewEntry(keyboard);
						} else {
							// Status texts are printed on the touch screen before and after the
							// search. The frame is then redrawn and the freshly built address list
							// shown over it.
							DeviceTouchScreen touch = VrstaNaplateAdresaFrame.this.getOrderman().getTouchScreen();
							touch.print(BUNDLE.getString("message.adresa.ucitavam"));
							uploadAdresa(filter);
							touch.print(BUNDLE.getString("message.gotovSam"));
							VrstaNaplateAdresaFrame.this.show();
							getAdreseList().show();
						}
					}

					@Override
					public void cancel(KeyboardCancelEvent e) {
						// Cancelling the keyboard shows the frame again with the earlier choices
						// intact.
						VrstaNaplateAdresaFrame.this.show();
					}
					private void requestNewEntry(final OmanKeyboard k) {
						OmanMessageBox message = new OmanMessageBox();
						message.addMessageBoxListener(new OmanMessageBoxAdapter(){
							@Override
							public void onOK() {
								k.reactivate();
							}
						});
						message.setOrderman(orderman);
						message.setMessage(BUNDLE.getString("message.bar3znaka"));
						message.show();
					}
				});
				keyboard.show();
			}
		});
		return adresaButton;
	}

	@Override
	protected String getUnableToProceedMessage() {
		return BUNDLE.getString("message.adresa.potrebniPodaci");
	}
	
	@Override
	protected void back() {
		// Going back only turns touch input on again; no selection is cleared.
		enableTouch();
	}

	/**
	 * Unlike the other getters, this disposes any earlier list and builds a new one on each call,
	 * so each search gets its own list with fresh data and listeners.
	 */
	private OmanDeviceList<NaplataAdresa> getAdreseList() {
		if(adreseList != null){
			adreseList.dispose();
		}
		adreseList = new OmanDeviceList<NaplataAdresa>();
		adreseList.setOrderman(orderman);
		adreseList.setCaption(BUNDLE.getString("label.poduzeca"));
		adreseList.setFilename("ADRE");
		adreseList.setDeviceListRenderer(new DeviceListRenderer<NaplataAdresa>() {
			
			@Override
			public Entry<NaplataAdresa> getEntryForRow(int row) {
				return new SimpleTextEntry<NaplataAdresa>() {
					@Override
					public String getText(NaplataAdresa data) {
						// A row whose naziv is null shows the fixed text NO_DATA.
						if(data.getNaziv() != null){
							return data.getNaziv(); 
						}
						return "NO_DATA";
					}
				};
			}
		});
		adreseList.addListListener(new OmanDeviceListListener<NaplataAdresa>() {
			@Override
			public void onListItemSelected(OmanDeviceListItemSelectedEvent<NaplataAdresa> e) {
				// Only the first selected item is taken. The device is opened around the
				// text-field update and closed after touch is re-enabled.
				VrstaNaplateAdresaFrame.this.selectedAdresa = e.getItems().get(0);
				VrstaNaplateAdresaFrame.this.orderman.openDevice();
				if(VrstaNaplateAdresaFrame.this.selectedAdresa.getNaziv() != null){
					VrstaNaplateAdresaFrame.this.adresaTextField.setText(VrstaNaplateAdresaFrame.this.selectedAdresa.getNaziv());
				} else {
					// A missing naziv shows the bundle's no-data label instead.
					VrstaNaplateAdresaFrame.this.adresaTextField.setText(BUNDLE.getString("label.nemaPodataka"));
				}
				VrstaNaplateAdresaFrame.this.enableTouch();
				VrstaNaplateAdresaFrame.this.orderman.closeDevice();
			}
			@Override
			public void onListCancelled(OmanDeviceListCancelledEvent<NaplataAdresa> e) {
				// Cancelling leaves any earlier address selection as it was.
				VrstaNaplateAdresaFrame.this.enableTouch();
			}
		});
		return adreseList;
	}

	private OmanTextField getAdresaLabel() {
		if (adresaLabel != null) {
			return adresaLabel;
		}
		adresaLabel = new OmanTextField(BUNDLE.getString("label.poduzece")); 
		return adresaLabel;
	}

	private OmanTextField getOrganizacijskaJedinicaTextField() {
		if (organizacijskaJedinicaTextField != null) {
			return organizacijskaJedinicaTextField;
		}
		// Shows the preset unit's naziv, or empty text when no unit was passed in.
		organizacijskaJedinicaTextField = new OmanTextField(selectedOrganizacijskaJedinica == null ? "" : selectedOrganizacijskaJedinica.getNaziv()); //$NON-NLS-1$
		return organizacijskaJedinicaTextField;
	}

	private OmanTextField getOrganizacijskaJedinicaLabel() {
		if (organizacijskaJedinicaLabel != null) {
			return organizacijskaJedinicaLabel;
		}
		organizacijskaJedinicaLabel = new OmanTextField(BUNDLE.getString("label.OJ")); //$NON-NLS-1$
		return organizacijskaJedinicaLabel;
	}

	private OmanCommitTouchButton getOrganizacijskaJedinicaButton() {
		if (organizacijskaJedinicaButton != null) {
			return organizacijskaJedinicaButton;
		}
		organizacijskaJedinicaButton = new OmanCommitTouchButton("."); //$NON-NLS-1$
		organizacijskaJedinicaButton.addTouchListener(new PressListener() {
			public void pressed(OmanTouchEvent e) {
				// The unit list is built once and reused on every press, so its listener is added
				// only once.
				getOrganizacijskaJedinicaiList().show();
			}
		});
		return organizacijskaJedinicaButton;
	}

	private OmanDeviceList<OrganizacijskaJedinica> getOrganizacijskaJedinicaiList() {
		if (organizacijskaJedinicaiList != null) {
			return organizacijskaJedinicaiList;
		}
		organizacijskaJedinicaiList = new OmanDeviceList<OrganizacijskaJedinica>();
		organizacijskaJedinicaiList.setOrderman(orderman);
		organizacijskaJedinicaiList.setCaption(BUNDLE.getString("label.OJs"));
		organizacijskaJedinicaiList.setFilename("ORJE");
		organizacijskaJedinicaiList.addListListener(new OmanDeviceListListener<OrganizacijskaJedinica>() {
			@Override
			public void onListItemSelected(OmanDeviceListItemSelectedEvent<OrganizacijskaJedinica> e) {
				// Picking a unit clears the selected address and its text, since addresses are
				// searched by unit id and an old one may not belong to the new unit.
				VrstaNaplateAdresaFrame.this.selectedOrganizacijskaJedinica = e.getItems().get(0);   
				VrstaNaplateAdresaFrame.this.orderman.openDevice();
				VrstaNaplateAdresaFrame.this.getOrganizacijskaJedinicaTextField().setText(VrstaNaplateAdresaFrame.this.selectedOrganizacijskaJedinica.getNaziv());
				VrstaNaplateAdresaFrame.this.selectedAdresa = null;
				VrstaNaplateAdresaFrame.this.getAdresaTextField().setText("");
				
				VrstaNaplateAdresaFrame.this.enableTouch();
				VrstaNaplateAdresaFrame.this.orderman.closeDevice();
			}

			@Override
			public void onListCancelled(OmanDeviceListCancelledEvent<OrganizacijskaJedinica> e) {
				VrstaNaplateAdresaFrame.this.enableTouch();
			}
		});
		return organizacijskaJedinicaiList;
	}

	/**
	 * Returns the constructor's unit until the user picks another.
	 */
	public OrganizacijskaJedinica getSelectedOrganizacijskaJedinica() {
		return selectedOrganizacijskaJedinica;
	}

	public NaplataAdresa getSelectedAdresa() {
		return selectedAdresa;
	}                 
	
	@Override
	protected void _dispose() {
		super._dispose();
		if(organizacijskaJedinicaiList != null){
			organizacijskaJedinicaiList.dispose();
		}
		if(adreseList != null){
			adreseList.dispose();
		}
	}
}
