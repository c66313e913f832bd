/*
 * Runs a touch-screen payment frame that charges a bill to a guest looked up through an Opera PMS
 * service. The guest can be found in two ways. Pressing the guest button loads the guests of the
 * entered room, filtered by the chosen organisational unit, into a device list to pick from.
 * Swiping a magnetic key card fills in the room and guest and tries to commit. Both paths set
 * selectedGost with its list index, a request type ("2" for card, "4" for room) and inquiry
 * information, and callers read the result through the getters. Card reading starts in the
 * constructor, restarts after every swipe and stops in _dispose.
 */
package hr.taltalix.pos.orderman.ui;

import hr.taltalix.orderman.framework.DeviceListRenderer;
import hr.taltalix.orderman.framework.DeviceTouchScreen;
import hr.taltalix.orderman.framework.Entry;
import hr.taltalix.orderman.framework.MagneticCardSupport;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.SimpleTextEntry;
import hr.taltalix.orderman.framework.event.OmanDeviceListCancelledEvent;
import hr.taltalix.orderman.framework.event.OmanDeviceListItemSelectedEvent;
import hr.taltalix.orderman.framework.event.OmanDeviceListListener;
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
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.PMSPaycardParser;
import hr.taltalix.pos.pms.PmsRequestException;
import hr.taltalix.pos.pms.opera.OperaPMSPostList;
import hr.taltalix.pos.pms.opera.OperaPMSPostListItem;
import hr.taltalix.pos.pms.opera.client.OperaPmsService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Abstract frame that builds its own widgets lazily through getters; every getter returns the same
 * instance on later calls, so listeners are attached only once.
 */
@SuppressWarnings({"serial"})
public abstract class VrstaNaplateGostOperaFrame extends AbstractVrstaNaplateFrame {

    // The fields are assigned before layoutComponents because getOjTekstField reads odabraniOj to
    // fill its initial text.
    public VrstaNaplateGostOperaFrame(OrdermanDevice orderman, Kasa kasa, VrstaNaplate vrstaNaplate,
                                      Racun racun, OrganizacijskaJedinica odabraniOj,
                                      final OperaPmsService operaPmsService, boolean showNextButton) {
        super(BUNDLE.getString("title.gost.naplata"), showNextButton);
        this.vrstaNaplate = vrstaNaplate;
        this.racun = racun;
        setOrderman(orderman);
        this.operaPmsService = operaPmsService;
        this.kasa = kasa;
        this.odabraniOj = odabraniOj;
        layoutComponents();
        // The card handler is created only after layoutComponents, so fillDetails can rely on the
        // room and guest text fields already existing when a swipe arrives.
        magneticCardSupport = new MagneticCardSupport(orderman) {

            protected void processCardData(String trackData1) {
                // A swipe turns the track data into an inquiry by key card, and it is accepted
                // only when exactly one guest comes back. All errors, including the UserExceptions
                // thrown here, end in a message box rather than propagating.
                PMSPaycardParser paycardParser = new PMSPaycardParser();
                try {
                    paycardParser.parse(trackData1);
                    String trackData = paycardParser.getParsed();
                    String requestType = "2";
                    OperaPMSPostList guestsByKeyCard =
                            operaPmsService.getGuestsByKeyCard(trackData, vrstaNaplate.getSifra(),
                                    kasa.getDefaultOrganizacijskaJedinica(), racun, kasa,
                                    String.valueOf(orderman.getSerialNumber()));
                    if (null == guestsByKeyCard) {
                        throw new UserException(BUNDLE.getString("message.null.lista"));
                    }
                    // For example, a response with 2 guests fails here and the message ends in "
                    // 2"; an empty response fails with " 0".
                    if (guestsByKeyCard.getListItems().size() != 1) {
                        throw new UserException(
                                BUNDLE.getString("message.gost.neispravanBroj") + " " + guestsByKeyCard.getListItems().size());
                    }
                    // selectedGost is replaced before the index check below, so it stays set to
                    // this item even when that check throws.
                    selectedGost = guestsByKeyCard.getListItems().iterator().next();
                    selectedGost.setIndex(guestsByKeyCard.getItemIndex(selectedGost));
                    selectedGost.setRequestType(requestType);
                    // For card lookups, the inquiry information is the parsed track data rather
                    // than room plus unit code as in uploadGosti.
                    selectedGost.setInquiryinformation(paycardParser.getParsed());
                    if (selectedGost.getIndex() < 0) {
                        throw new UserException(BUNDLE.getString("message.gost.notFound"));
                    }
                    fillDetails(selectedGost);
                } catch (ParseException e) {
                    OmanMessageBox.showMessage(orderman,
                            BUNDLE.getString("message.greska") + " " + e.getMessage());
                    e.printStackTrace();
                } catch (PmsRequestException e) {
                    OmanMessageBox.showMessage(orderman, e.getMessage());
                    e.printStackTrace();
                } catch (Exception e) {
                    // The catch-all path also covers the three UserExceptions above and appends
                    // the parsed track data to the message shown on the device.
                    final String message =
                            BUNDLE.getString("message.nepredvidjenaGreska") + " " + e.getMessage() + " data:" +
                                    paycardParser.getParsed();
                    OmanMessageBox.showMessage(orderman, message);
                    e.printStackTrace();
                } finally {
                    // Reading is restarted in finally so the next swipe is accepted whether this
                    // one succeeded or failed; the field is already assigned by the time a swipe
                    // is processed.
                    magneticCardSupport.startMSRNoParse();
                }
            }


        };
        if (null != magneticCardSupport) {
            // This first start happens at the end of construction, after all widgets exist.
            magneticCardSupport.startMSRNoParse();
        }
    }

    // Overwrites the room text with the guest's room number, fills the name field, and then hands
    // over to commitIfPossible, so a card swipe can complete the frame without further touches.
    protected void fillDetails(OperaPMSPostListItem selectedGost) {
        setSelectedSmjestajnaJedinica(selectedGost.getRoomNumber());
        gostTextField
                .setText(OrdermanDevice.translateString(selectedGost.getFirstName() + " " + selectedGost.getLastName()));
        commitIfPossible();

    }

    // Lays out three rows, each a label with a button below it and a text field 32 pixels to the
    // right of the button. Within a row y grows by 14, and between rows by 19. Traced: label 4,
    // button 18, label 37, button 51, label 70, button 84.
    private void layoutComponents() {
        int y = 4;
        int margin = 5;
        int vrsticniProstor = 19;
        int component_hight = 14;

        add(getSmjestajniObjektLabel(), margin, y);
        add(getOrganizacijskaJedinicaButton(), margin, y += component_hight);
        add(getOjTekstField(), margin + 32, y);

        add(getSmjestajnaJedinicaLabel(), margin, y += vrsticniProstor);
        add(getSmjestajnaJedinicaButton(), margin, y += component_hight);
        add(getSmjestajnaJedinicaTextField(), margin + 32, y);

        add(getGostLabel(), margin, y += vrsticniProstor);
        add(getGostButton(), margin, y += component_hight);
        add(getGostTextField(), margin + 32, y);

        // The action buttons sit 16 pixels above the bottom of the client area, at x 5, 45 and,
        // when showNextButton is set, 115.
        y = getClientArea().height - component_hight - 2;
        int x = margin;
        add(getCommitButton(), x, y);
        add(getCancelButton(), x + 40, y);
        if (showNextButton) {
            add(getNextButton(), x + 110, y);
        }
    }

    /**
     * Metoda uploadGosti uploada listu gostiju.
     */
    private void uploadGosti(String predefiniranaSmjestajnaJedinica) {
        // The flag is cleared first so that any failure below leaves it false, which keeps
        // showGostiList from showing the list.
        gostiUcitani = false;
        try {
            String selectedSmjestajnaJedinica = this.selectedSmjestajnaJedinica;
            boolean roomProvided = !selectedSmjestajnaJedinica.equals("");
            String vrstaNaplate1 = vrstaNaplate.getSifra();
            OperaPMSPostList guestsByRoomNumber = null;
            String requestType = null;
            // The unit check comes before the room check, so with neither set the user is told to
            // pick the unit first.
            if (null == odabraniOj || null == odabraniOj.getSifra()) {
                throw new UserException(BUNDLE.getString("message.odabratiSO"));
            }
            if (roomProvided) {
                // The room lookup uses request type "4", and the unit code is sent alongside the
                // room number.
                guestsByRoomNumber = operaPmsService.getGuestsByRoomNumber(selectedSmjestajnaJedinica, vrstaNaplate1,
                        odabraniOj.getSifra(), racun, kasa, String.valueOf(orderman.getSerialNumber()));

                requestType = "4";
            }
            if (!roomProvided) {
                throw new UserException(BUNDLE.getString("message.unjetiBrSobe"));
            }
            // The response is narrowed to guests of the chosen unit before it reaches the list.
            if (null != odabraniOj && null != guestsByRoomNumber) {
                guestsByRoomNumber.filtrirajZaOj(odabraniOj);
            }
            // The inquiry information is the room followed directly by the unit code; for example,
            // room "101" with unit code "H1" gives "101H1".
            OmanDeviceList<OperaPMSPostListItem> list =
                    getGostiList(guestsByRoomNumber, requestType, selectedSmjestajnaJedinica + odabraniOj.getSifra());

            // The data is copied into a new list before upload, so the device list does not hold
            // the response's own collection.
            list.setData(new ArrayList<OperaPMSPostListItem>(guestsByRoomNumber.getListItems()));
            list.upload();
            gostiUcitani = true;

        } catch (Exception e) {
            String message = BUNDLE.getString("message.operaUpitError") + " " + e.getMessage();
            System.out.println(message);
            OmanMessageBox.showMessage(orderman, message);
            return;
        }
    }

    // Shows a box captioned with the Opera error text and then re-enables touch input on the
    // frame.
    private void getErrorMessage(String message) {
        OmanMessageBox box = new OmanMessageBox();
        box.setOrderman(orderman);
        box.setCaption(BUNDLE.getString("message.operaError"));
        box.setMessage(message);
        box.show();
        enableTouch();
    }

    private OmanTextField getGostTextField() {
        if (gostTextField != null) {
            return gostTextField;
        }
        gostTextField = new OmanTextField("");
        return gostTextField;
    }


    // The guest button drives the room lookup: a known room loads at once, otherwise a keyboard
    // asks for it first.
    private OmanCommitTouchButton getGostButton() {
        if (gostButton != null) {
            return gostButton;
        }
        gostButton = new OmanCommitTouchButton(".");
        gostButton.addTouchListener(new PressListener() {
            public void pressed(OmanTouchEvent e) {
                try {
                    // Room already entered: load guests directly, otherwise ask for the room number first
                    if (null != selectedSmjestajnaJedinica) {
                        final DeviceTouchScreen touchScreen = orderman.getTouchScreen();
                        touchScreen.clear();
                        // A waiting message is printed straight to the touch screen while the PMS
                        // request blocks, and the success line is added only when loading worked.
                        touchScreen.print(BUNDLE.getString("message.gost.ucitavam") + "," + '\r'
                                + BUNDLE.getString("message.pricekajte"));
                        uploadGosti("");
                        if (gostiUcitani) {
                            touchScreen.print(BUNDLE.getString("message.gotovSam"));
                        }
                        // Redrawing the frame and re-enabling touch come before the list, so the
                        // frame is restored even when loading failed and no list appears.
                        show();
                        enableTouch();
                        showGostiList();
                    } else {
                        final OmanKeyboard keyboard = new OmanKeyboard();
                        keyboard.setOrderman(orderman);
                        keyboard.addKeyboardListener(new KeyboardListener() {
                            public void commit(KeyboardCommitEvent e) {
                                keyboard.dispose();
                                final DeviceTouchScreen touchScreen = orderman.getTouchScreen();
                                touchScreen.clear();
                                touchScreen.print(BUNDLE.getString("message.gost.ucitavam") + "," + '\r'
                                        + BUNDLE.getString("message.pricekajte"));
                                // The typed room is stored before uploadGosti runs, because
                                // uploadGosti reads the field rather than its argument.
                                setSelectedSmjestajnaJedinica(e.getCommitedString());
                                uploadGosti(e.getCommitedString());
                                if (gostiUcitani) {
                                    touchScreen.print(BUNDLE.getString("message.gotovSam"));
                                }
                                show();
                                enableTouch();
                                showGostiList();
                            }

                            // Cancelling the keyboard only restores the frame; the stored room is
                            // left unchanged.
                            public void cancel(KeyboardCancelEvent e) {
                                show();
                                enableTouch();
                            }
                        });
                        keyboard.show();
                    }
                } catch (Exception ex) {
                    System.out.println(ex);
                    OmanMessageBox
                            .showMessage(orderman, BUNDLE.getString("message.listaGostijuError") + " " + ex);
                }
            }
        });
        return gostButton;
    }

    // The list is shown only after a successful upload, so a failed request never reopens an older
    // result.
    private void showGostiList() {
        if (null != gostiList && gostiUcitani) {
            gostiList.show();
        }
    }

    // The list and its listener are built once. Later calls return the cached list, and the
    // selection listener reads the arguments of the latest call.
    private OmanDeviceList<OperaPMSPostListItem> getGostiList(final OperaPMSPostList gosti, final String requestType,
                                                              final String inquiryinformation) {
        // These fields are assigned before the early return, so the already-registered listener
        // always uses the data of the latest load.
        gostiListGosti = gosti;
        gostiListRequestType = requestType;
        gostiListInquiryinformation = inquiryinformation;
        if (gostiList != null) {
            return gostiList;
        }
        gostiList = new OmanDeviceList<OperaPMSPostListItem>();
        gostiList.setOrderman(orderman);
        gostiList.setCaption(BUNDLE.getString("label.gosti"));
        // Sets the list's filename to "GOST", as getOjList does with "ORJE" for its own list.
        gostiList.setFilename("GOST");
        gostiList.setDeviceListRenderer(new DeviceListRenderer<OperaPMSPostListItem>() {
            // Each row shows createGostString's text, passed through translateString for the
            // device.
            public Entry<OperaPMSPostListItem> getEntryForRow(int rowIndex) {
                return new SimpleTextEntry<OperaPMSPostListItem>() {
                    public String getText(OperaPMSPostListItem t) {
                        return OrdermanDevice.translateString(createGostString(t));
                    }
                };
            }
        });
        gostiList.addListListener(new OmanDeviceListListener<OperaPMSPostListItem>() {
            public void onListItemSelected(OmanDeviceListItemSelectedEvent<OperaPMSPostListItem> event) {
                // Only the first selected item is used. Its index is looked up in the latest
                // loaded response, not in the filtered list data.
                selectedGost = event.getItems().get(0);
                selectedGost.setIndex(gostiListGosti.getItemIndex(selectedGost));
                selectedGost.setRequestType(gostiListRequestType);
                selectedGost.setInquiryinformation(gostiListInquiryinformation);
                // The device is opened around the text update and touch re-enabling, and closed
                // afterwards.
                orderman.openDevice();
                gostTextField.setText(OrdermanDevice
                        .translateString(selectedGost.getFirstName() + " " + selectedGost.getLastName()));
                enableTouch();
                orderman.closeDevice();
            }

            public void onListCancelled(OmanDeviceListCancelledEvent<OperaPMSPostListItem> event) {
                enableTouch();
            }
        });
        return gostiList;
    }

    // Builds the row text as room, first name and last name, each followed by a space; for example
    // "101", "A" and "B" give "101 A B ". A null item shows a fixed bundle message instead.
    private String createGostString(OperaPMSPostListItem selectedGost) {
        if (null == selectedGost)
            return BUNDLE.getString("message.null.gost");
        StringBuilder builder = new StringBuilder();
        builder.append(selectedGost.getRoomNumber()).append(" ");
        builder.append(selectedGost.getFirstName()).append(" ");
        builder.append(selectedGost.getLastName()).append(" ");
        return builder.toString();
    }

    // Keeps the stored room and its text field in step. It needs the text field built by
    // layoutComponents, and a null room would make the guest button open the keyboard.
    private void setSelectedSmjestajnaJedinica(String selectedSmjestajnaJedinica) {
        this.selectedSmjestajnaJedinica = selectedSmjestajnaJedinica;
        smjestajnaJedinicaTextField.setText(selectedSmjestajnaJedinica);
    }

    private OmanTextField getGostLabel() {
        if (gostLabel != null) {
            return gostLabel;
        }
        gostLabel = new OmanTextField(BUNDLE.getString("label.imePrezime"));
        return gostLabel;
    }

    // Accepts any state, including no guest selected.
    @Override
    protected boolean canProceed() {
        return true;
    }

    @Override
    protected void back() {
        enableTouch();
    }

    @Override
    protected String getUnableToProceedMessage() {
        return BUNDLE.getString("message.gost.potrebniPodaci");
    }

    private OmanTextField getSmjestajnaJedinicaTextField() {
        if (smjestajnaJedinicaTextField != null) {
            return smjestajnaJedinicaTextField;
        }
        smjestajnaJedinicaTextField = new OmanTextField("");
        return smjestajnaJedinicaTextField;
    }

    private OmanCommitTouchButton getSmjestajnaJedinicaButton() {
        if (smjestajnaJedinicaButton != null) {
            return smjestajnaJedinicaButton;
        }
        smjestajnaJedinicaButton = new OmanCommitTouchButton(".");
        smjestajnaJedinicaButton.addTouchListener(new PressListener() {
            public void pressed(OmanTouchEvent e) {
                final OmanKeyboard keyboard = new OmanKeyboard();
                keyboard.setOrderman(orderman);
                keyboard.addKeyboardListener(new KeyboardListener() {
                    public void commit(KeyboardCommitEvent e) {
                        keyboard.dispose();
                        setSelectedSmjestajnaJedinica(e.getCommitedString());
                        show();
                        enableTouch();
                    }

                    public void cancel(KeyboardCancelEvent e) {
                        show();
                        enableTouch();
                    }
                });
                keyboard.show();
            }
        });
        return smjestajnaJedinicaButton;
    }

    private OmanTextField getSmjestajnaJedinicaLabel() {
        if (smjestajnaJedinicaLabel != null) {
            return smjestajnaJedinicaLabel;
        }
        smjestajnaJedinicaLabel = new OmanTextField(BUNDLE.getString("label.SJ"));
        return smjestajnaJedinicaLabel;
    }

    private OmanTextField getOjTekstField() {
        if (ojTekstField != null) {
            return ojTekstField;
        }
        // A null unit gives an empty field; otherwise the field shows code and name separated by a
        // space.
        ojTekstField = new OmanTextField(odabraniOj == null ? "" :
                OrdermanDevice.translateString(odabraniOj.getSifra() + " " + odabraniOj.getNaziv()));
        return ojTekstField;
    }

    private OmanTextField getSmjestajniObjektLabel() {
        if (smjestajniObjektLabel != null) {
            return smjestajniObjektLabel;
        }
        smjestajniObjektLabel = new OmanTextField(BUNDLE.getString("label.SO"));
        return smjestajniObjektLabel;
    }

    // The unit button opens the cached unit list, which is built on first use.
    private OmanCommitTouchButton getOrganizacijskaJedinicaButton() {
        if (ojButton != null) {
            return ojButton;
        }
        ojButton = new OmanCommitTouchButton(".");
        ojButton.addTouchListener(new PressListener() {
            public void pressed(OmanTouchEvent e) {
                getOjList().show();
            }
        });
        return ojButton;
    }

    private OmanDeviceList<OrganizacijskaJedinica> getOjList() {
        if (ojList != null) {
            return ojList;
        }
        ojList = new OmanDeviceList<OrganizacijskaJedinica>();
        ojList.setOrderman(orderman);
        ojList.setCaption(BUNDLE.getString("label.SOs"));
        ojList.setFilename("ORJE");
        ojList.addListListener(new OmanDeviceListListener<OrganizacijskaJedinica>() {
            public void onListItemSelected(OmanDeviceListItemSelectedEvent<OrganizacijskaJedinica> event) {
                // Picking a unit replaces odabraniOj, which the next uploadGosti reads. Room and
                // guest selections are not cleared.
                odabraniOj = event.getItems().get(0);
                setOjText(odabraniOj);
                orderman.openDevice();
                enableTouch();
                orderman.closeDevice();
            }

            public void onListCancelled(OmanDeviceListCancelledEvent<OrganizacijskaJedinica> event) {
                enableTouch();
            }
        });
        return ojList;
    }

    // Requires the unit text field to be built and oj to be non-null.
    public void setOjText(OrganizacijskaJedinica oj) {
        ojTekstField.setText(OrdermanDevice.translateString(oj.getSifra() + " " + oj.getNaziv()));
    }

    @Override
    protected void _dispose() {
        // Lists are disposed only if they were ever built, and the card reader is stopped so no
        // swipe is handled after the frame is gone.
        super._dispose();
        if (null != ojList) {
            ojList.dispose();
        }
        if (null != ojList) {
            ojList.dispose();
        }
        if (null != gostiList) {
            gostiList.dispose();
        }
        if (null != magneticCardSupport) {
            magneticCardSupport.stop();
        }
    }

    // May be null until a unit is passed in or picked from the list.
    public OrganizacijskaJedinica getOdabraniOj() {
        return odabraniOj;
    }

    // Returns the room as last set by the keyboard or by a card swipe; it may be null.
    public String getSelectedSmjestajnaJedinica() {
        return selectedSmjestajnaJedinica;
    }

    // Set by a card swipe or a list selection; it stays null until one of those happens.
    public OperaPMSPostListItem getSelectedGost() {
        return selectedGost;
    }

    // One bundle shared by all instances for captions and messages.
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("bundles/AbstractVrstaNaplateFrame");

    private OmanTextField smjestajniObjektLabel;
    private OmanCommitTouchButton ojButton;
    private OmanTextField ojTekstField;
    private OmanTextField smjestajnaJedinicaLabel;
    private OmanCommitTouchButton smjestajnaJedinicaButton;
    private OmanTextField smjestajnaJedinicaTextField;
    private OmanTextField gostLabel;
    private OmanTextField gostTextField;
    private OmanCommitTouchButton gostButton;
    private OmanDeviceList<OrganizacijskaJedinica> ojList;
    private OmanDeviceList<OperaPMSPostListItem> gostiList;
    // The arguments of the latest getGostiList call, which the selection listener reads.
    private OperaPMSPostList gostiListGosti;
    private String gostiListRequestType;
    private String gostiListInquiryinformation;
    // True only after the last uploadGosti completed without an exception.
    private boolean gostiUcitani = false;
    private Kasa kasa;
    private OperaPmsService operaPmsService;
    private OrganizacijskaJedinica odabraniOj;
    private String selectedSmjestajnaJedinica;
    private OperaPMSPostListItem selectedGost;
    private VrstaNaplate vrstaNaplate;
    private Racun racun;
    // Created in the constructor and used by dispose to stop reading.
    private MagneticCardSupport magneticCardSupport = null;
}
