/*
 * Gives an order-terminal screen for transcribing a rate. The user picks a bank from a list, then
 * one of that bank's currencies, and types a currency code on an on-screen keyboard. The choices
 * are kept in fields, and the caller reads them through the getters once the commit/cancel
 * component fires. Each of the three "." buttons either loads data from the processor into a
 * device list created on first use, or opens a fresh keyboard. Choosing a bank clears the chosen
 * currency and its shown texts. Disposing the frame also disposes both lists and any open
 * keyboard.
 */
package hr.taltalix.pos.orderman.funkcije;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.orderman.framework.DeviceListRenderer;
import hr.taltalix.orderman.framework.Entry;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.SimpleTextEntry;
import hr.taltalix.orderman.framework.event.OmanDeviceListCancelledEvent;
import hr.taltalix.orderman.framework.event.OmanDeviceListItemSelectedEvent;
import hr.taltalix.orderman.framework.event.OmanDeviceListListener;
import hr.taltalix.orderman.framework.event.OmanTouchEvent;
import hr.taltalix.orderman.framework.event.PressListener;
import hr.taltalix.orderman.framework.gui.OmanCommitTouchButton;
import hr.taltalix.orderman.framework.gui.OmanDeviceList;
import hr.taltalix.orderman.framework.gui.OmanFrame;
import hr.taltalix.orderman.framework.gui.customcomponents.KeyboardCancelEvent;
import hr.taltalix.orderman.framework.gui.customcomponents.KeyboardCommitEvent;
import hr.taltalix.orderman.framework.gui.customcomponents.KeyboardListener;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanCommitCancelListener;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanCommitCanelComponent;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanKeyboard;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanTextField;
import hr.taltalix.pos.model.data.Banka;
import hr.taltalix.pos.model.data.Valuta;
import hr.taltalix.pos.ui.prijepisTecaja.PrijepisTecajaProcessor;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Prijepis Tečaja - UI za Orderman.
 */
public class PrijepisTecajaFrame extends OmanFrame {
    /**
     * Texts come from the bundle of OmanFrame, not of this class, so keys such as
     * title.prijepisTecaja and label.valuta must exist there.
     */
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForClass(OmanFrame.class);

    private OmanCommitTouchButton bankaButton;
    private OmanTextField tecajText;
    private OmanTextField bankaText;
    private OmanTextField oznakaValuteText;
    private OmanTextField valutaText;
    private OmanCommitTouchButton valutaButton;
    private OmanCommitTouchButton oznakaValuteButton;
    private OmanKeyboard oznakaValuteKeyboard;
    private OmanCommitCanelComponent commitCanelComponent;

    private OmanDeviceList<Banka> bankeList;
    private OmanDeviceList<Valuta> valuteList;

    /**
     * Selection state that the caller reads after commit. Each field stays null until its list or
     * keyboard commits, and valuta goes back to null whenever a bank is chosen.
     */
    private Valuta valuta;
    private String oznakaValute;
    private Banka banka;

    private PrijepisTecajaProcessor processor;

    /**
     * setOrderman runs first so the orderman field is set before any list or keyboard copies it;
     * those are created later, on button presses.
     */
    public PrijepisTecajaFrame(final OrdermanDevice device, final PrijepisTecajaProcessor processor) {
        super(BUNDLE.getString("title.prijepisTecaja"));
        setOrderman(device);

        this.processor = processor;

        add(getBankaButton(), 5, 15);
        add(getTecajText(), 32, 108);

        add(new OmanTextField(BUNDLE.getString("label.valuta"), 48), 5, 31);
        add(getBankaText(), 32, 15);

        add(new OmanTextField(BUNDLE.getString("label.banka"), 40), 5, 0);
        add(getOznakaValuteText(), 32, 77);

        add(new OmanTextField(BUNDLE.getString("label.tecaj"), 40), 5, 93);
        add(getValutaText(), 32, 46);

        // The commit/cancel component is created here during construction, so
        // addCommitCancelListener can use the field directly.
        add(getCommitCancelComponent(), 15, 125);

        add(getValutaButton(), 5, 46);
        add(new OmanTextField(BUNDLE.getString("label.oznakaValute"), 104), 5, 62);
        add(getOznakaValuteButton(), 5, 77);
    }

    /**
     * Builds the bank list once and reuses it afterwards. Its data is not set here; the bank
     * button replaces it on every press.
     */
    private OmanDeviceList<Banka> getBankeList() {
        if (null != bankeList) {
            return bankeList;
        }

        bankeList = new OmanDeviceList<>();

        bankeList.setOrderman(orderman);
        bankeList.setCaption(BUNDLE.getString("title.banke"));
        bankeList.setFilename("BANK");

        bankeList.setDeviceListRenderer(new DeviceListRenderer<Banka>() {

            @Override
            public Entry<Banka> getEntryForRow(final int n) {

                // Each row shows the bank's name; the row index n is not used.
                return new SimpleTextEntry<Banka>() {
                    @Override
                    public String getText(final Banka b) {
                        return b.getNaziv();
                    }
                };
            }
        });

        bankeList.addListListener(new OmanDeviceListListener<Banka>() {

            @Override
            public void onListItemSelected(final OmanDeviceListItemSelectedEvent<Banka> event) {
                // The first selected item becomes the chosen bank.
                PrijepisTecajaFrame.this.banka = event.getItems().get(0);
                // Ovi se brisu zbog toga da se nazivi valuta ne zadrzavaju iz prethodno
                // odabrane banke koja ima vec prijepisane valute.
                PrijepisTecajaFrame.this.valuta = null;

                getBankaText().setText(banka.getNaziv());
                // The currency and rate texts are emptied together with valuta, so the screen
                // never shows a currency or rate belonging to the previous bank.
                getValutaText().setText("");
                getTecajText().setText("");
            }

            @Override
            public void onListCancelled(final OmanDeviceListCancelledEvent<Banka> event) {
                // nothing to do
            }
        });

        return bankeList;
    }

    /**
     * Builds a new keyboard on each call. Commit stores the typed string as the currency code and
     * shows it; cancel leaves the earlier code in place.
     */
    private OmanKeyboard createOznakaValuteKeyboard() {
        OmanKeyboard keyboard = new OmanKeyboard();
        keyboard.setOrderman(orderman);

        keyboard.addKeyboardListener(new KeyboardListener() {

            @Override
            public void commit(final KeyboardCommitEvent event) {
                oznakaValute = event.getCommitedString();
                getOznakaValuteText().setText(oznakaValute);
            }

            @Override
            public void cancel(final KeyboardCancelEvent event) {
                // nothing to do
            }
        });

        return keyboard;
    }

    /**
     * Built once like the bank list, with rows showing getSlovcano. Choosing a currency fills the
     * currency text with getSlovcano and the rate text with getBrojcano.
     */
    private OmanDeviceList<Valuta> getValuteList() {
        if (null != valuteList) {
            return valuteList;
        }

        valuteList = new OmanDeviceList<>();

        valuteList.setOrderman(orderman);
        valuteList.setCaption(BUNDLE.getString("title.valute"));
        valuteList.setFilename("VALU");

        valuteList.setDeviceListRenderer(new DeviceListRenderer<Valuta>() {

            @Override
            public Entry<Valuta> getEntryForRow(final int n) {

                return new SimpleTextEntry<Valuta>() {
                    @Override
                    public String getText(final Valuta v) {
                        return v.getSlovcano();
                    }
                };
            }
        });

        valuteList.addListListener(new OmanDeviceListListener<Valuta>() {

            @Override
            public void onListItemSelected(final OmanDeviceListItemSelectedEvent<Valuta> event) {
                valuta = event.getItems().get(0);

                getValutaText().setText(valuta.getSlovcano());
                getTecajText().setText(valuta.getBrojcano());
            }

            @Override
            public void onListCancelled(final OmanDeviceListCancelledEvent<Valuta> event) {
                // nothing to do
            }
        });

        return valuteList;
    }


    /**
     * Returns the single commit/cancel component, creating it on the first call.
     */
    private OmanCommitCanelComponent getCommitCancelComponent() {
        if (null != commitCanelComponent) {
            return commitCanelComponent;
        }

        commitCanelComponent = new OmanCommitCanelComponent();

        return commitCanelComponent;
    }

    private OmanCommitTouchButton getBankaButton() {
        if (null != bankaButton) {
            return bankaButton;
        }

        bankaButton = new OmanCommitTouchButton(".");

        bankaButton.addTouchListener(new PressListener() {
            @Override
            public void pressed(final OmanTouchEvent e) {
                OmanDeviceList<Banka> list = getBankeList();
                // The processor's banks are copied into a new list on every press, so each time
                // the list opens it shows what the processor returns at that moment. upload is
                // called before show.
                list.setData(new ArrayList<>(processor.getBanke()));
                list.upload();
                list.show();
            }
        });

        return bankaButton;
    }

    /**
     * Each text field is created once and reused, like the other text field getters below. The
     * listeners therefore update the same field that the constructor placed on screen.
     */
    private OmanTextField getTecajText() {
        if (null != tecajText) {
            return tecajText;
        }

        tecajText = new OmanTextField("", 110);

        return tecajText;
    }

    private OmanTextField getBankaText() {
        if (null != bankaText) {
            return bankaText;
        }

        bankaText = new OmanTextField("", 110);

        return bankaText;
    }

    private OmanTextField getOznakaValuteText() {
        if (null != oznakaValuteText) {
            return oznakaValuteText;
        }

        oznakaValuteText = new OmanTextField("", 110);

        return oznakaValuteText;
    }

    private OmanTextField getValutaText() {
        if (null != valutaText) {
            return valutaText;
        }

        valutaText = new OmanTextField("", 110);

        return valutaText;
    }

    private OmanCommitTouchButton getValutaButton() {
        if (null != valutaButton) {
            return valutaButton;
        }

        valutaButton = new OmanCommitTouchButton (".");

        valutaButton.addTouchListener(new PressListener() {
            @Override
            public void pressed(final OmanTouchEvent e) {
                // Currencies are fetched per bank, so a press with no bank chosen is ignored.
                if (null == banka) {
                    return;
                }

                OmanDeviceList<Valuta> list = getValuteList();
                list.setData(new ArrayList<>(processor.getValute(banka)));
                list.upload();
                list.show();
            }
        });

        return valutaButton;
    }

    private OmanCommitTouchButton getOznakaValuteButton() {
        if (null != oznakaValuteButton) {
            return oznakaValuteButton;
        }

        oznakaValuteButton = new OmanCommitTouchButton(".");

        oznakaValuteButton.addTouchListener(new PressListener() {
            @Override
            public void pressed(final OmanTouchEvent e) {
                // A new keyboard is made on every press and the previous one is disposed, so at
                // most one keyboard is held. The field keeps the current keyboard so _dispose can
                // release it.
                OmanKeyboard keyboard = createOznakaValuteKeyboard();
                if (null != oznakaValuteKeyboard) {
                    oznakaValuteKeyboard.dispose();
                }
                oznakaValuteKeyboard = keyboard;
                keyboard.show();
            }
        });

        return oznakaValuteButton;
    }

    /**
     * Uses the field directly; it is not null because the constructor has already created the
     * component.
     */
    public void addCommitCancelListener(final OmanCommitCancelListener listener) {
        commitCanelComponent.addCommitCancelListener(listener);
    }

    public void removeCommitCancelListener(final OmanCommitCancelListener listener) {
        commitCanelComponent.removeCommitCancelListener(listener);
    }

    @Override
    protected void _dispose() {
        // The getters create a list if it was never opened, so both calls always get an instance
        // to dispose. The keyboard field is cleared so a second dispose skips it.
        super._dispose();
        getBankeList().dispose();
        getValuteList().dispose();
        if (null != oznakaValuteKeyboard) {
            oznakaValuteKeyboard.dispose();
            oznakaValuteKeyboard = null;
        }
    }

    /**
     * Each getter returns the last value chosen, or null if nothing was chosen.
     */
    public Banka getBanka() {
        return banka;
    }

    public Valuta getValuta() {
        return valuta;
    }

    public String getOznakaValute() {
        return oznakaValute;
    }

}
