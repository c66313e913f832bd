/*
 * Builds a touchscreen form where the user picks an organisational unit from a device list and an
 * agency found by text search; the frame may proceed only once both are chosen. The unit button
 * opens a list that is created once and reused. The agency button opens a keyboard, and committed
 * text of at least three characters drives a search through the data service whose results go into
 * a newly built agency list. Selection callbacks store the picked item, write its name into the
 * matching text field and re-enable touch, and picking a new unit clears the agency. Subclasses
 * read both choices through the public getters.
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
import hr.taltalix.pos.data.NaplataAgencija;
import hr.taltalix.pos.data.NaplataAgencijaDataService;
import hr.taltalix.pos.data.OrganizacijskaJedinica;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.ResourceBundle;

public abstract class VrstaNaplateAgencijaFrame extends AbstractVrstaNaplateFrame {
	
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("bundles/AbstractVrstaNaplateFrame");
	private OmanCommitTouchButton organizacijskaJedinicaButton;
	private OmanTextField organizacijskaJedinicaTextField;
	private OmanCommitTouchButton agencijaButton;
	private OmanTextField agencijaTextField;
	private OmanDeviceList<NaplataAgencija> agencijeList;
	private OmanDeviceList<OrganizacijskaJedinica> organizacijskaJedinicaiList;
	private NaplataAgencijaDataService naplataAgencijaDataService;
	/**
	 * Together with selectedAgencija this is the state canProceed checks; it may start as null
	 * when the caller passes no preselected unit.
	 */
	private OrganizacijskaJedinica selectedOrganizacijskaJedinica;
	private NaplataAgencija selectedAgencija;

	/**
	 * The fields must be assigned before layoutComponents runs, because the unit text field reads
	 * selectedOrganizacijskaJedinica only once, when it is first created there.
	 */
	public VrstaNaplateAgencijaFrame(OrdermanDevice orderman, NaplataAgencijaDataService naplataAgencijaDataService,
			OrganizacijskaJedinica selectedOrganizacijskaJedinica, boolean showNextButton) {
		super(BUNDLE.getString("title.agencija.naplata"), showNextButton);
		setOrderman(orderman);
		this.naplataAgencijaDataService = naplataAgencijaDataService;
		this.selectedOrganizacijskaJedinica = selectedOrganizacijskaJedinica;
		layoutComponents();
	}

	private void layoutComponents() {
		// Rows are stacked with fixed steps: unit label at y 4, unit button row at 18, agency
		// label at 37, agency button row at 51; each button sits at x 5 with its text field at x
		// 37.
		int y = 4;
		add(new OmanTextField(BUNDLE.getString("label.OJ")), 5, y);
		
		OmanCommitTouchButton organizacijskaJedinicaButton = getOrganizacijskaJedinicaButton();
		y += 10 + 4;
		add(organizacijskaJedinicaButton, 5, y);
		add(getOrganizacijskaJedinicaTextField(), 37, y);
		
		OmanTextField label = new OmanTextField(BUNDLE.getString("label.agencija"));
		y += 14 + 5;
		add(label, 5, y);
		
		OmanCommitTouchButton agenicjaBtn = getAgencijaButton();
		y += 10 + 4;
		add(agenicjaBtn, 5, y);
		add(getAgencijaTextField(), 37, y);
		
		// The action row is pinned to the bottom of the client area, 16 units above its height,
		// independent of the rows above.
		y = getClientArea().height - 14 - 2;
		add(getCommitButton(), 5, y);
		add(getCancelButton(), 45, y);
		
		if (showNextButton)  {
			add(getNextButton(), 75 + 40, y);
		}
	}
	
	@Override
	protected boolean canProceed() {
		// Both a unit and an agency are required; when this is false the base frame gets the
		// message below instead.
		return selectedOrganizacijskaJedinica != null && selectedAgencija != null;
	}
	
	@Override
	protected String getUnableToProceedMessage() {
		return BUNDLE.getString("message.agencija.potrebniPodaci");
	}

	/**
	 * Created lazily so that the layout and the selection callbacks always write into the same
	 * field instance.
	 */
	private OmanTextField getAgencijaTextField() {
		if (agencijaTextField != null) {
			return agencijaTextField;
		}
		agencijaTextField = new OmanTextField("");
		return agencijaTextField;
	}

	private OmanCommitTouchButton getAgencijaButton() {
		if (agencijaButton != null) {
			return agencijaButton;
		}
		agencijaButton = new OmanCommitTouchButton(".");
		// A press opens a fresh on-screen keyboard each time; the typed text becomes the agency
		// search filter.
		agencijaButton.addTouchListener(new PressListener() {
			
			@Override
			public void pressed(OmanTouchEvent event) {
				final OmanKeyboard keyboard = new OmanKeyboard();
				keyboard.setOrderman(orderman);
				keyboard.addKeyboardListener(new KeyboardListener() {
					
					@Override
					public void commit(KeyboardCommitEvent event) {
						String enteredText = event.getCommitedString();
						// Short input such as "ab" does not search; it shows a message and keeps
						// the keyboard open for another try.
						if (enteredText.length() < 3) {
							requestNewEntry(keyboard);
							return;
						}
						
						// The loading and done messages bracket uploadAgencije, which runs the
						// search and uploads the list synchronously before the frame and list are
						// shown again.
						DeviceTouchScreen touchScreen = orderman.getTouchScreen();
						touchScreen.print(BUNDLE.getString("message.agencija.ucitavam"));
						uploadAgencije(enteredText);
						touchScreen.print(BUNDLE.getString("message.gotovSam"));
						// The frame is redisplayed first so the agency list appears on top of it.
						show();
						getAgencijeList().show();
					}

					@Override
					public void cancel(KeyboardCancelEvent event) {
						// Cancelling the keyboard just returns to the frame with the current
						// selections unchanged.
						show();
					}
					
					private void requestNewEntry(final OmanKeyboard keyboard) {
						OmanMessageBox messageBox = new OmanMessageBox();
						messageBox.addMessageBoxListener(new OmanMessageBoxAdapter() {
							
							@Override
							public void onOK() {
								// After the user acknowledges the message, the same keyboard is
								// reactivated rather than a new one being created.
								keyboard.reactivate();
							}
						});
						messageBox.setOrderman(orderman);
						messageBox.setMessage(BUNDLE.getString("message.bar3znaka"));
						messageBox.show();
					}
				});
				keyboard.show();
			}
		});
		return agencijaButton;
	}

	private OmanTextField getOrganizacijskaJedinicaTextField() {
		if (organizacijskaJedinicaTextField != null) {
			return organizacijskaJedinicaTextField;
		}
		organizacijskaJedinicaTextField = new OmanTextField(selectedOrganizacijskaJedinica == null ? "" : 
				selectedOrganizacijskaJedinica.getNaziv());
		return organizacijskaJedinicaTextField;
	}

	private OmanCommitTouchButton getOrganizacijskaJedinicaButton() {
		if (organizacijskaJedinicaButton != null) {
			return organizacijskaJedinicaButton;
		}
		organizacijskaJedinicaButton = new OmanCommitTouchButton(".");
		organizacijskaJedinicaButton.addTouchListener(new PressListener() {
			
			@Override
			public void pressed(OmanTouchEvent event) {
				getOrganizacijskaJedinicaiList().show();
			}
		});
		return organizacijskaJedinicaButton;
	}
	
	/**
	 * Searches only when a unit is selected; otherwise an empty set is used, so the uploaded list
	 * has no rows.
	 */
	private void uploadAgencije(String poljePretrage) {
		Collection<NaplataAgencija> agencije = null;
		if (selectedOrganizacijskaJedinica != null) {
			// Agencies are not kept per unit; the search runs on the text alone.
			agencije = naplataAgencijaDataService.findNaplataAgencijaByFilter(poljePretrage);
		} else {
			agencije = new HashSet<>();
		}

		OmanDeviceList<NaplataAgencija> oamAgencijeList = getAgencijeList();
		// The result collection is copied into a new list before being handed to the device list
		// and uploaded.
		oamAgencijeList.setData(new ArrayList<>(agencije));
		oamAgencijeList.upload();
	}

	public OrganizacijskaJedinica getSelectedOrganizacijskaJedinica() {
		return selectedOrganizacijskaJedinica;
	}
	
	public NaplataAgencija getSelectedAgencija() {
		return selectedAgencija;
	}
	
	/**
	 * Unlike the unit list, each call disposes any previously built agency list and returns a
	 * newly configured one with its own renderer and listener.
	 */
	private OmanDeviceList<NaplataAgencija> getAgencijeList() {
		if (agencijeList != null) {
			agencijeList.dispose();
		}
		agencijeList = new OmanDeviceList<>();
		agencijeList.setOrderman(orderman);
		agencijeList.setFilename("AGEN");
		agencijeList.setCaption(BUNDLE.getString("label.agencije"));
		agencijeList.setDeviceListRenderer(new DeviceListRenderer<NaplataAgencija>() {
			
			@Override
			public Entry<NaplataAgencija> getEntryForRow(int row) {
				Entry<NaplataAgencija> entry = new SimpleTextEntry<NaplataAgencija>() {
					@Override
					public String getText(NaplataAgencija agencija) {
						return agencija.getNaziv();
					}
				};
				return entry;
			}
		});
		
		agencijeList.addListListener(new OmanDeviceListListener<NaplataAgencija>() {

			@Override
			public void onListItemSelected(
					OmanDeviceListItemSelectedEvent<NaplataAgencija> event) {
				// Only the first selected item is used; the name is written between openDevice and
				// closeDevice along with re-enabling touch.
				selectedAgencija = event.getItems().get(0);
				orderman.openDevice();
				getAgencijaTextField().setText(selectedAgencija.getNaziv());
				enableTouch();
				orderman.closeDevice();
			}
			
			@Override
			public void onListCancelled(OmanDeviceListCancelledEvent<NaplataAgencija> event) {
				enableTouch();
			}
		});
		return agencijeList;
	}
	
	/**
	 * Built on first use and then returned unchanged, so later presses reopen the same list.
	 */
	private OmanDeviceList<OrganizacijskaJedinica> getOrganizacijskaJedinicaiList() {
		if (organizacijskaJedinicaiList != null) {
			return organizacijskaJedinicaiList;
		}
		organizacijskaJedinicaiList = new OmanDeviceList<>();
		organizacijskaJedinicaiList.setOrderman(orderman);
		organizacijskaJedinicaiList.setCaption(BUNDLE.getString("label.OJs"));
		organizacijskaJedinicaiList.setFilename("ORJE");
		organizacijskaJedinicaiList.addListListener(new OmanDeviceListListener<OrganizacijskaJedinica>() {
			
			@Override
			public void onListItemSelected(
					OmanDeviceListItemSelectedEvent<OrganizacijskaJedinica> event) {
				// Choosing a unit stores it and shows its name in the unit text field.
				selectedOrganizacijskaJedinica = event.getItems().get(0);
				orderman.openDevice();
				getOrganizacijskaJedinicaTextField().setText(selectedOrganizacijskaJedinica.getNaziv());
				// A newly chosen unit invalidates the agency, so canProceed stays false until an
				// agency is picked again.
				selectedAgencija = null;
				getAgencijaTextField().setText("");
				enableTouch();
				orderman.closeDevice();
			}
			
			@Override
			public void onListCancelled(
					OmanDeviceListCancelledEvent<OrganizacijskaJedinica> event) {
				enableTouch();
			}
		});
		return organizacijskaJedinicaiList;
	}
	
	@Override
	protected void _dispose() {
		super._dispose();
		if (organizacijskaJedinicaiList != null) {
			organizacijskaJedinicaiList.dispose();
		}
		if (agencijeList != null) {
			agencijeList.dispose();
		}
	}
	
	@Override
	protected void back() {
		enableTouch();
	}
}
