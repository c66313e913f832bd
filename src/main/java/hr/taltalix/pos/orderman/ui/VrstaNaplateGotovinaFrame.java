/*
 * Builds an abstract payment frame for an Orderman device that lets the user look up a Kupac by
 * typed text and set an R1 yes/no flag, both read back through getSelectedKupac and isR1Selected.
 * The constructor lays the widgets out once, and each widget comes from a lazy getter that creates
 * it on first call and then returns the cached instance. Pressing the Kupac button opens an
 * on-screen keyboard. A commit of at least three characters runs uploadKupci, which fills the
 * Kupac device list, and picking a row stores selectedKupac and shows its getNaziv in the text
 * field. Several handlers end by calling enableTouch to return control to this frame.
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
import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.KupacService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.ResourceBundle;

import org.springframework.dao.DataAccessException;

public abstract class VrstaNaplateGotovinaFrame extends AbstractVrstaNaplateFrame {
    private final static ResourceBundle BUNDLE = ResourceBundle.getBundle("bundles/AbstractVrstaNaplateFrame");

    private OmanTextField kupacLabel;
    private OmanTextField r1Label;
    private OmanCommitTouchButton kupacButton;
    private OmanTextField kupacTextField;
    /**
     * Created on the first search rather than during layout, so it can still be null when the
     * frame is disposed.
     */
    private OmanDeviceList<Kupac> kupacList;

    private KupacService kupacService;
    /**
     * Only the Kupac list listener assigns this, so it stays null until a row is picked.
     */
    private Kupac selectedKupac;
    private OmanCommitTouchButton r1OnButton;
    private OmanCommitTouchButton r1OffButton;

    /**
     * Defaults to false, so R1 is off until r1OnButton is pressed; it is protected so subclasses
     * can read it directly.
     */
    protected boolean r1Selected = false;

    public VrstaNaplateGotovinaFrame(OrdermanDevice orderman, KupacService kupacService, boolean showNextButton) {
        // showNextButton is handed to the base frame, and layoutComponents reads it to decide
        // whether to place the next button.
        super(BUNDLE.getString("title.gotovina.naplata"), showNextButton);
        setOrderman(orderman);
        this.kupacService = kupacService;

        layoutComponents();
    }

    private void layoutComponents() {
        // Rows stack downward by pre-increment: the label is at y=4, the Kupac button and text
        // field at 18, the R1 label at 37 and the R1 buttons at 51, with each button at x=5 and
        // its partner at x=37.
        int positionY = 4;

        add(getKupacLabel(), 5, positionY);
        add(getKupacButton(), 5, positionY += 14);
        add(getKupacTextField(), 37, positionY);

        add(getR1Label(), 5, positionY += 19);
        add(getR1OnButton(), 5, positionY += 14);
        add(getR1OffButton(), 37, positionY);

        // The action row is measured up from the bottom, so a client height of 100 puts the
        // commit, cancel and optional next buttons at y=84.
        positionY = getClientArea().height - 14 - 2;

        add(getCommitButton(), 5, positionY);
        add(getCancelButton(), 45, positionY);

        if (showNextButton) {
            add(getNextButton(), 115, positionY);
        }
    }

    /**
     * Always reloads kupacList in the finally block. On a DataAccessException it shows an error
     * box and loads an empty set, so the list opens empty instead of keeping the previous results.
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

    @Override
    protected String getUnableToProceedMessage() {
        // Returns null because canProceed below never returns false.
        return null;
    }

    @Override
    protected boolean canProceed() {
        // Always true: neither a Kupac nor the R1 flag is required to continue.
        return true;
    }

    // Components
    private OmanTextField getKupacTextField() {
        // This lazy getter caches the field, so the list listener writes into the same instance
        // that layoutComponents placed.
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

    private OmanTextField getR1Label() {
        if (r1Label != null) {
            return r1Label;
        }
        r1Label = new OmanTextField(BUNDLE.getString("label.r1"));

        return r1Label;
    }

    private OmanCommitTouchButton getKupacButton() {
        if (kupacButton != null) {
            return kupacButton;
        }

        // The caption is a single dot. Each press builds a fresh OmanKeyboard with its own
        // listener.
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
                            VrstaNaplateGotovinaFrame.this.show();
                            getKupacList().show();
                        }
                    }

                    public void cancel(KeyboardCancelEvent e) {
                        // Cancelling only redisplays this frame; selectedKupac and the text field
                        // keep their earlier values.
                        VrstaNaplateGotovinaFrame.this.show();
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
                // Clears the flag and re-enables touch; the flag is not otherwise reset.
                r1Selected = false;
                enableTouch();
            }
        });

        return r1OffButton;
    }

    private OmanDeviceList<Kupac> getKupacList() {
        if (kupacList != null) {
            return kupacList;
        }

        kupacList = new OmanDeviceList<Kupac>();
        kupacList.setOrderman(orderman);
        kupacList.setCaption(BUNDLE.getString("label.kupci"));
        kupacList.setFilename("KUPC");

        // Each row shows only the getNaziv of its Kupac.
        kupacList.setDeviceListRenderer(new DeviceListRenderer<Kupac>() {
            public Entry<Kupac> getEntryForRow(int row) {
                return new SimpleTextEntry<Kupac>() {

                    public String getText(Kupac k) {
                        return k.getNaziv();
                    }
                };
            }
        });

        kupacList.addListListener(new OmanDeviceListListener<Kupac>() {
            public void onListItemSelected(OmanDeviceListItemSelectedEvent<Kupac> e) {
                // Only the first item of the selection is used.
                selectedKupac = e.getItems().get(0);
                // The text update and enableTouch run between openDevice and closeDevice.
                orderman.openDevice();
                getKupacTextField().setText(selectedKupac.getNaziv());
                enableTouch();
                orderman.closeDevice();
            }

            public void onListCancelled(OmanDeviceListCancelledEvent<Kupac> e) {
                // Cancelling re-enables touch and leaves any earlier selection in place.
                enableTouch();
            }
        });

        return kupacList;
    }

    public Kupac getSelectedKupac() {
        return selectedKupac;
    }

    @Override
    protected void _dispose() {
        super._dispose();

        // Disposes kupacList only if a search ever created it, after the base frame's own cleanup.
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
