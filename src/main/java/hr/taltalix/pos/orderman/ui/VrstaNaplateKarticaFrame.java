/*
 * Builds an abstract payment frame for an Orderman device that collects an OrganizacijskaJedinica,
 * an optional Kupac and an R1 yes/no flag, all read back through public getters. The
 * OrganizacijskaJedinica may be supplied to the constructor and can be replaced by a pick from a
 * device list, and canProceed stays false until one is set. Kupac lookup is a keyboard search: a
 * commit of three or more characters feeds uploadKupci, which fills the Kupac list, and picking a
 * row stores selectedKupac. Picking a new OrganizacijskaJedinica clears any chosen Kupac. Widgets
 * are created lazily and cached by their getters, and layoutComponents creates the ones shown at
 * start.
 */
package hr.taltalix.pos.orderman.ui;

import hr.taltalix.orderman.framework.DeviceTouchScreen;
import hr.taltalix.orderman.framework.OrdermanDevice;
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
import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.KupacService;
import hr.taltalix.pos.data.OrganizacijskaJedinica;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.ResourceBundle;

import org.springframework.dao.DataAccessException;

public abstract class VrstaNaplateKarticaFrame extends AbstractVrstaNaplateFrame {
    private final static ResourceBundle BUNDLE = ResourceBundle.getBundle("bundles/AbstractVrstaNaplateFrame");

    public final String LIST_PODUZECA_NAME = "PODU";

    private OmanTextField organizacijskaJedinicaLabel;
    private OmanCommitTouchButton organizacijskaJedinicaButton;
    private OmanTextField organizacijskaJedinicaTextField;

    private OmanTextField kupacLabel;
    private OmanCommitTouchButton kupacButton;
    private OmanTextField kupacTextField;
    private OmanDeviceList<Kupac> kupacList;

    /**
     * Built only when the OrganizacijskaJedinica button is first pressed, so it may still be null
     * when the frame is disposed.
     */
    private OmanDeviceList<OrganizacijskaJedinica> organizacijskaJedinicaiList;
    private KupacService kupacService;
    /**
     * Set either by the constructor or by a list pick; canProceed depends on it being non-null.
     */
    private OrganizacijskaJedinica selectedOrganizacijskaJedinica;
    /**
     * Set by a Kupac list pick and reset to null whenever a new OrganizacijskaJedinica is picked.
     */
    private Kupac selectedKupac;

    private OmanCommitTouchButton r1OnButton;
    private OmanCommitTouchButton r1OffButton;

    /**
     * Defaults to false until r1OnButton is pressed; it is protected so subclasses can read it
     * directly.
     */
    protected boolean r1Selected = false;
    private OmanTextField r1Label;

    public VrstaNaplateKarticaFrame(OrdermanDevice orderman, KupacService kupacService,
        OrganizacijskaJedinica selectedOrganizacijskaJedinica, boolean showNextButton) {

        super(BUNDLE.getString("title.kartica.naplata"), showNextButton);
        setOrderman(orderman);
        this.kupacService = kupacService;
        // Must be assigned before layoutComponents, because the OrganizacijskaJedinica text field
        // copies its getNaziv only once, when layout first creates the field.
        this.selectedOrganizacijskaJedinica = selectedOrganizacijskaJedinica;
        layoutComponents();
    }

    private void layoutComponents() {
        // Three label/button rows stack by pre-increment: OrganizacijskaJedinica at y=4 and 18,
        // Kupac at 37 and 51, R1 at 70 and 84, with each button at x=5 and its partner at x=37.
        int positionY = 4;

        add(getOrganizacijskaJedinicaLabel(), 5, positionY);
        add(getOrganizacijskaJedinicaButton(), 5, positionY += 14);
        add(getOrganizacijskaJedinicaTextField(), 37, positionY);

        add(getKupacLabel(), 5, positionY += 19);
        add(getKupacButton(), 5, positionY += 14);
        add(getKupacTextField(), 37, positionY);

        add(getR1Label(), 5, positionY += 19);
        add(getR1OnButton(), 5, positionY += 14);
        add(getR1OffButton(), 37, positionY);

        // The action row is measured up from the bottom, so a client height of 120 puts the
        // commit, cancel and optional next buttons at y=104.
        positionY = getClientArea().height - 14 - 2;

        add(getCommitButton(), 5, positionY);
        add(getCancelButton(), 45, positionY);

        if (showNextButton) {
            add(getNextButton(), 115, positionY);
        }

    }

    /**
     * This lazy getter creates the label on first call and returns the cached instance afterward.
     */
    private OmanTextField getR1Label() {
        if (r1Label != null) {
            return r1Label;
        }
        r1Label = new OmanTextField(BUNDLE.getString("label.r1"));

        return r1Label;
    }

    private OmanCommitTouchButton getR1OnButton() {
        if (r1OnButton != null) {
            return r1OnButton;
        }

        r1OnButton = new OmanCommitTouchButton(BUNDLE.getString("button.da"));
        r1OnButton.addTouchListener(new PressListener() {

            public void pressed(OmanTouchEvent e) {
                // Sets the flag and re-enables touch; pressing the button again changes nothing
                // further.
                r1Selected = true;
                enableTouch();
            }
        });

        return r1OnButton;
    }

    private OmanCommitTouchButton getR1OffButton() {
        if (r1OffButton != null) {
            return r1OffButton;
        }

        r1OffButton = new OmanCommitTouchButton(BUNDLE.getString("button.ne"));
        r1OffButton.addTouchListener(new PressListener() {

            public void pressed(OmanTouchEvent e) {
                // Clears the flag and re-enables touch; this is the only way it returns to false
                // after a Da press.
                r1Selected = false;
                enableTouch();
            }
        });

        return r1OffButton;
    }

    /**
     * Queries kupacService with the typed filter and always reloads kupacList in the finally
     * block. On a DataAccessException it shows an error box and loads an empty set, so the list
     * opens empty instead of keeping old results.
     */
    private void uploadKupci(String filter) {
        Collection<Kupac> upaci = null;

        try {
            upaci = kupacService.findByFilter(filter);
        } catch (DataAccessException e) {
            OmanMessageBox.showMessage(orderman, BUNDLE.getString("message.greskaPretrazivanje"));
            upaci = new HashSet<Kupac>();
        } finally {
            OmanDeviceList<Kupac> kupacList = getKupacList();
            kupacList.setData(new ArrayList<Kupac>(upaci));
            kupacList.upload();
        }
    }

    // Komponente
    private OmanTextField getKupacTextField() {
        if (kupacTextField != null) {
            return kupacTextField;
        }
        kupacTextField = new OmanTextField("");

        return kupacTextField;
    }

    private OmanTextField getKupacLabel() {
        if (kupacLabel != null) {
            return kupacLabel;
        }
        kupacLabel = new OmanTextField(BUNDLE.getString("label.kupac"));

        return kupacLabel;
    }

    private OmanCommitTouchButton getKupacButton() {
        if (kupacButton != null) {
            return kupacButton;
        }

        kupacButton = new OmanCommitTouchButton(".");
        kupacButton.addTouchListener(new PressListener() {

            public void pressed(OmanTouchEvent e) {
                final OmanKeyboard k = new OmanKeyboard();
                k.setOrderman(orderman);

                k.addKeyboardListener(new KeyboardListener() {
                    public void commit(KeyboardCommitEvent e) {
                        final String commitedString = e.getCommitedString();

                        // A search needs at least three characters: "ab" brings up the warning box
                        // and keeps the same keyboard open, while "abc" runs the search.
                        if (commitedString.length() < 3) {
                            requestNewEntry(k);
                        } else {
                            // The two status messages are printed around the uploadKupci call.
                            // Then this frame is shown again, followed by the Kupac list.
                            DeviceTouchScreen screen = orderman.getTouchScreen();
                            screen.print(BUNDLE.getString("message.kupac.ucitavam"));
                            uploadKupci(commitedString);
                            screen.print(BUNDLE.getString("message.gotovSam"));
                            VrstaNaplateKarticaFrame.this.show();
                            getKupacList().show();
                        }
                    }

                    // Cancelling only redisplays this frame and leaves the current selection
                    // untouched.
                    public void cancel(KeyboardCancelEvent e) {
                        VrstaNaplateKarticaFrame.this.show();
                    }

                    private void requestNewEntry(final OmanKeyboard k) {
                        OmanMessageBox messageBox = new OmanMessageBox();
                        messageBox.addMessageBoxListener(new OmanMessageBoxAdapter() {

                            public void onOK() {
                                // Reactivates the same keyboard after OK so the user can retype
                                // without reopening it.
                                k.reactivate();
                            }
                        });
                        messageBox.setOrderman(orderman);
                        messageBox.setMessage(BUNDLE.getString("message.bar3znaka"));
                        messageBox.show();
                    }

                });

                k.show();
            }
        });

        return kupacButton;
    }

    private OmanDeviceList<Kupac> getKupacList() {
        if (kupacList != null) {
            return kupacList;
        }

        // Created on the first search; unlike the other widgets, it is not placed by
        // layoutComponents.
        kupacList = new OmanDeviceList<Kupac>();
        kupacList.setOrderman(orderman);
        kupacList.setCaption(BUNDLE.getString("label.kupci"));
        kupacList.setFilename("KUPC");

        kupacList.addListListener(new OmanDeviceListListener<Kupac>() {
            public void onListItemSelected(OmanDeviceListItemSelectedEvent<Kupac> e) {
                // Only the first item of the selection is used.
                selectedKupac = e.getItems().get(0);
                orderman.openDevice();
                // Writes to the kupacTextField field directly, relying on layoutComponents having
                // already created it. The update and enableTouch run between openDevice and
                // closeDevice.
                kupacTextField.setText(selectedKupac.getNaziv());
                enableTouch();
                orderman.closeDevice();
            }

            public void onListCancelled(OmanDeviceListCancelledEvent<Kupac> e) {
                // Cancelling re-enables touch and leaves any earlier Kupac selection in place.
                enableTouch();
            }

        });

        return kupacList;
    }

    @Override
    protected boolean canProceed() {
        // Only the OrganizacijskaJedinica is required; the check passes even when selectedKupac is
        // null.
        return selectedOrganizacijskaJedinica != null;
    }

    @Override
    protected String getUnableToProceedMessage() {
        // Goes with canProceed: its only failing case is a null OrganizacijskaJedinica.
        return BUNDLE.getString("message.kartica.potrebniPodaci");
    }

    private OmanTextField getOrganizacijskaJedinicaTextField() {
        if (organizacijskaJedinicaTextField != null) {
            return organizacijskaJedinicaTextField;
        }

        // Prefills from the constructor value, and a null value gives an empty field. Later picks
        // update the field through setText.
        organizacijskaJedinicaTextField = new OmanTextField(
            selectedOrganizacijskaJedinica == null ? "" : selectedOrganizacijskaJedinica.getNaziv());

        return organizacijskaJedinicaTextField;
    }

    private OmanTextField getOrganizacijskaJedinicaLabel() {
        if (organizacijskaJedinicaLabel != null) {
            return organizacijskaJedinicaLabel;
        }

        organizacijskaJedinicaLabel = new OmanTextField(BUNDLE.getString("label.OJ"));

        return organizacijskaJedinicaLabel;
    }

    private OmanCommitTouchButton getOrganizacijskaJedinicaButton() {
        if (organizacijskaJedinicaButton != null) {
            return organizacijskaJedinicaButton;
        }

        organizacijskaJedinicaButton = new OmanCommitTouchButton(".");
        organizacijskaJedinicaButton.addTouchListener(new PressListener() {

            // Shows the OrganizacijskaJedinica list directly, creating it on the first press;
            // unlike the Kupac search, no keyboard step comes before it.
            public void pressed(OmanTouchEvent e) {
                getOrganizacijskaJedinicaiList().show();
            }
        });

        return organizacijskaJedinicaButton;
    }

    private OmanDeviceList getOrganizacijskaJedinicaiList() {
        if (organizacijskaJedinicaiList != null) {
            return organizacijskaJedinicaiList;
        }

        organizacijskaJedinicaiList = new OmanDeviceList<OrganizacijskaJedinica>();
        organizacijskaJedinicaiList.setOrderman(orderman);
        organizacijskaJedinicaiList.setCaption(BUNDLE.getString("label.OJs"));
        organizacijskaJedinicaiList.setFilename("ORJE");

        organizacijskaJedinicaiList.addListListener(new OmanDeviceListListener<OrganizacijskaJedinica>() {
            public void onListItemSelected(OmanDeviceListItemSelectedEvent<OrganizacijskaJedinica> e) {
                // Only the first item is used. Its name is written to the field before openDevice,
                // while the Kupac clear and enableTouch run inside the openDevice/closeDevice
                // pair.
                selectedOrganizacijskaJedinica = e.getItems().get(0);
                getOrganizacijskaJedinicaTextField().setText(selectedOrganizacijskaJedinica.getNaziv());
                // Kada se napravi izbor iz OJ resetiraj reference kupca
                selectedKupac = null;
                orderman.openDevice();
                // Clears the shown Kupac name to match the nulled selectedKupac; kupacList keeps
                // its last search results.
                kupacTextField.setText("");
                enableTouch();
                orderman.closeDevice();
            }

            public void onListCancelled(OmanDeviceListCancelledEvent<OrganizacijskaJedinica> e) {
                // Cancelling re-enables touch and keeps the previous OrganizacijskaJedinica and
                // Kupac.
                enableTouch();
            }
        });

        return organizacijskaJedinicaiList;
    }

    public OrganizacijskaJedinica getSelectedOrganizacijskaJedinica() {
        return selectedOrganizacijskaJedinica;
    }

    public Kupac getSelectedKupac() {
        return selectedKupac;
    }

    @Override
    protected void _dispose() {
        // Runs the base cleanup first, then disposes each list only if it was ever created.
        super._dispose();

        if (organizacijskaJedinicaiList != null)
            organizacijskaJedinicaiList.dispose();

        if (kupacList != null)
            kupacList.dispose();
    }

    @Override
    protected void back() {
        // Going back only re-enables touch on this frame.
        enableTouch();
    }

    public boolean isR1Selected() {
        return r1Selected;
    }
}
