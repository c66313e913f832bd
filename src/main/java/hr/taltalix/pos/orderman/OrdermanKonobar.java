/*
 * Binds one Orderman handheld to a waiter session. The constructor creates the
 * OrdermanRacuniController for it, while catalogue data and defaults are read from the application
 * server's KasaController and ServiceProvider. startup() wipes the device RAM drive and uploads
 * the static lists: price lists, accommodation objects, organisational units, cost centres,
 * functions, and order and till actions. It then installs a MainMenuContext; the base-station
 * listener re-activates whatever context is current when the device powers on. shutdown() disposes
 * the current context, activates a ShutdownContext, then releases the device from the server and
 * disposes it, so a context must exist before power-on events or shutdown.
 */
package hr.taltalix.pos.orderman;

import hr.taltalix.orderman.framework.BaseStationListener;
import hr.taltalix.orderman.framework.DeviceListRenderer;
import hr.taltalix.orderman.framework.DeviceRamDrive;
import hr.taltalix.orderman.framework.DeviceTouchScreen;
import hr.taltalix.orderman.framework.Entry;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.OrdermanPowerOffEvent;
import hr.taltalix.orderman.framework.OrdermanPowerOnEvent;
import hr.taltalix.orderman.framework.SimpleTextEntry;
import hr.taltalix.orderman.framework.gui.OrdermanDeviceAware;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.MjestoTroska;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.SmjestajniObjekt;
import hr.taltalix.pos.data.Tekst;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.orderman.model.Context;
import hr.taltalix.pos.orderman.model.KasaAkcija;
import hr.taltalix.pos.orderman.model.MainMenuContext;
import hr.taltalix.pos.orderman.model.NarudzbaAkcija;
import hr.taltalix.pos.orderman.model.ShutdownContext;
import hr.taltalix.pos.print.RacunPrinter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrdermanKonobar {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("bundles/OrdermanKonobar");
    private static final Log LOG = LogFactory.getLog(OrdermanRacuniController.class);

    private final OrdermanApplicationServer ordermanApplicationServer;
    private final OrdermanRacuniController ordermanRacuniController;
    private final OrdermanDevice ordermanDevice;
    /**
     * Null until setDefaultPrinterName is called; getDefaultRacunPrinter matches printers against
     * it and, in its fallback, copies it onto the chosen printer.
     */
    private String defaultPrinterName;
    /**
     * Null until startup() or setContext() runs; activateContext and shutdown dereference it
     * without a check.
     */
    private Context context;
    /**
     * Created lazily and cached by getBaseStationListener, so every caller gets the same listener
     * instance.
     */
    private BaseStationListener baseStationListener;

    public OrdermanKonobar(OrdermanDevice ordermanDevice, RacuniController racuniController, OrdermanApplicationServer ordermanApplicationServer,
            SmjestajniObjekt defaultSmjestajniObjekt, OrganizacijskaJedinica defaultOrganizacijskaJedinica) {

        this.ordermanApplicationServer = ordermanApplicationServer;
        this.ordermanDevice = ordermanDevice;
        // The device must already be assigned above, because the controller's constructor reads
        // ordermanKonobar.getOrdermanDevice() to set up fax support.
        ordermanRacuniController = new OrdermanRacuniController(this, racuniController, defaultSmjestajniObjekt, defaultOrganizacijskaJedinica);
    }

    public OrdermanRacuniController getOrdermanRacuniController() {
        return ordermanRacuniController;
    }

    public OrdermanDevice getOrdermanDevice() {
        return ordermanDevice;
    }

    public KasaController getKasaController() {
        return ordermanApplicationServer.getKasaController();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Throws NullPointerException if no context has been set yet.
     */
    public void activateContext() {

        context.activateContext();
    }

    /**
     * Wrapped as an unmodifiable view, so callers can read the KasaController's set but cannot add
     * or remove messages through it.
     */
    public Set<Tekst> getPoruke() {
        return Collections.<Tekst>unmodifiableSet(ordermanApplicationServer.getKasaController().getPoruke());
    }

    public Set<Tekst> getKomentariStavke() {
        return Collections.<Tekst>unmodifiableSet(ordermanApplicationServer.getKasaController().getKomentariStavke());
    }

    public Cjenik getDefaultCjenik() {
        return ordermanApplicationServer.getKasaController().getDefaultCjenik();
    }

    public VrstaNaplate getDefaultVrstaNaplate() {
        return ordermanApplicationServer.getKasaController().getDefaultVrstaNaplate();
    }

    public String getDefaultPrinterName() {
        return defaultPrinterName;
    }

    public void setDefaultPrinterName(String defaultPrinterName) {
        this.defaultPrinterName = defaultPrinterName;
    }

    public Konobar getKonobar() {
        return ordermanRacuniController.getKonobar();
    }

    /**
     * Makes two passes over the device's printers. First it returns any printer whose name list
     * contains the default name exactly, binding it to this device when it is OrdermanDeviceAware.
     * Otherwise it falls back to the printer named "80", replacing that printer's name list with
     * the single default name when one is set. Example: default "Bar", printers A ["Kitchen"] and
     * B (naziv "80"); the first pass finds nothing and B is returned with names ["Bar"]. If
     * neither pass matches, IllegalStateException is thrown.
     */
    public RacunPrinter getDefaultRacunPrinter() {

        final String defaultPrinterName = getDefaultPrinterName();
        Collection<RacunPrinter> printeri = getServiceProvider().getPrinteri(getOrdermanDevice());

        for (RacunPrinter printer : printeri) {
            String[] printerNames = printer.getPrinterNames();
            for (String printerName : printerNames) {
                // With no default name set, equals(null) is false, so this pass never matches and
                // only the fallback can succeed.
                if (printerName.equals(defaultPrinterName)) {
                    if (printer instanceof OrdermanDeviceAware) {
                        ((OrdermanDeviceAware) printer).setOrderman(ordermanDevice);
                    }
                    return printer;
                }
            }
        }

        for (RacunPrinter racunPrinter : printeri) {
            if ("80".equals(racunPrinter.getNaziv())) {
                if (defaultPrinterName != null) {
                    // This changes the shared printer object itself, so later callers see the
                    // replaced name list.
                    racunPrinter.setPrinterNames(new String[] {defaultPrinterName});
                }
                return racunPrinter;
            }
        }

        throw new IllegalStateException(BUNDLE.getString("error.nemaPrintera"));
    }

    public ServiceProvider getServiceProvider() {
        return ordermanApplicationServer.getServiceProvider();
    }

    /**
     * Power-on logs and re-activates the current context so the device shows it again; power-off
     * only logs.
     */
    public BaseStationListener getBaseStationListener() {
        if (baseStationListener != null) {
            return baseStationListener;
        }
        baseStationListener = new BaseStationListener() {

            public void devicePowerOn(OrdermanPowerOnEvent powerOnEvent) {
                LOG.info(getOrdermanRacuniController().getKonobar().getName() + " turned on " + ordermanDevice.getSerialNumber());
                activateContext();
            }

            public void devicePowerOff(OrdermanPowerOffEvent powerOffEvent) {
                LOG.info(getOrdermanRacuniController().getKonobar().getName() + " turned off " + ordermanDevice.getSerialNumber());
            }
        };
        return baseStationListener;
    }

    /**
     * The shutdown context is activated while the device is still held; only after that is the
     * device released from the server and disposed.
     */
    public void shutdown() {

        activateShutdownContext();
        ordermanApplicationServer.releaseDevice(this);
        ordermanDevice.dispose();
        LOG.info(getOrdermanRacuniController().getKonobar().getName() + " shutdown.");
    }

    /**
     * The old context is disposed before it is replaced, then the new ShutdownContext is activated
     * on the device.
     */
    private void activateShutdownContext() {
        context.dispose();
        setContext(new ShutdownContext(this));
        activateContext();
    }

    /**
     * The main menu context is created only after every upload has succeeded; if an upload throws,
     * no context is set.
     */
    public void startup() {

        uploadPermanentStuff();
        rootContext();
    }

    private void rootContext() {
        // Only assigned, not activated; it is shown when the device powers on through the
        // base-station listener or when activateContext is called.
        context = new MainMenuContext(this);
        LOG.info(getOrdermanRacuniController().getKonobar().getName() + " ready.");
    }

    private void uploadPermanentStuff() {

        final DeviceTouchScreen touchScreen = ordermanDevice.getTouchScreen();
        touchScreen.setOutputRectangle(0, 0, DeviceTouchScreen.getScreenHeightMax(), DeviceTouchScreen.getScreenWidthMax());
        final DeviceRamDrive ramDrive = ordermanDevice.getRamDrive();
        final Kasa kasa = getOrdermanRacuniController().getKasa();
        // Each upload runs in its own open/close cycle with a progress line afterwards; the last
        // two lists share one session. The finally block closes the device if an exception leaves
        // it open.
        try {
            ordermanDevice.openDevice();
            touchScreen.clear();
            touchScreen.print(BUNDLE.getString("message.pricekajteMolim") + '\r' +
                    BUNDLE.getString("message.prenosimPodatke") + '\r');

            // Formatting first wipes the RAM drive, so lists from an earlier session do not remain
            // next to the new ones.
            ramDrive.format();
            touchScreen.print(BUNDLE.getString("message.format") + "             OK" + '\r');
            ordermanDevice.closeDevice();
            ordermanDevice.openDevice();
            uploadCjenika();
            touchScreen.print(BUNDLE.getString("message.cjenici") + "            OK" + '\r');
            ordermanDevice.closeDevice();
            ordermanDevice.openDevice();
            uploadSmjestajnihObjekata(kasa);
            touchScreen.print(BUNDLE.getString("message.smObjekti") + "         OK" + '\r');
            ordermanDevice.closeDevice();
            ordermanDevice.openDevice();
            uploadOrganizacijskaJedinicaList(kasa);
            touchScreen.print(BUNDLE.getString("message.orgJedinice") + "       OK" + '\r');
            ordermanDevice.closeDevice();
            ordermanDevice.openDevice();
            uploadMjestaTroska(kasa);
            touchScreen.print(BUNDLE.getString("message.mjestaTroska") + "      OK" + '\r');
            ordermanDevice.closeDevice();
            ordermanDevice.openDevice();
            uploadFunkcije();
            touchScreen.print(BUNDLE.getString("message.funkcije") + "           OK" + '\r');
            ordermanDevice.closeDevice();
            ordermanDevice.openDevice();
            uploadNarudzbaAkcije();
            touchScreen.print(BUNDLE.getString("message.akcijeKorisnika") + "   OK" + '\r');
            uploadKasaAkcije();
            touchScreen.print(BUNDLE.getString("message.akcijeKase") + "        OK" + '\r');
        } finally {
            if (ordermanDevice.isOpen()) {
                ordermanDevice.closeDevice();
            }
        }
        // Runs after the device has been closed; the method body currently does nothing.
        uploadMacros();
        touchScreen.print(BUNDLE.getString("message.korisnickoSucelje") + " OK" + '\r');
        touchScreen.print(BUNDLE.getString("message.gotovSam"));
    }

    private void uploadMacros() {
        // no macros are uploaded
    }

    private void uploadSmjestajnihObjekata(Kasa kasa) {
        final DeviceRamDrive ramDrive = ordermanDevice.getRamDrive();
        final Collection<SmjestajniObjekt> smjestajniObjektiList = getSmjestajniObjektiList();

        // Stored under key "SMOB"; each row shows code, a space, then name, e.g. sifra "01" and
        // naziv "Hotel" give "01 Hotel".
        ramDrive.uploadStaticList("SMOB", BUNDLE.getString("title.so"), new ArrayList<SmjestajniObjekt>(smjestajniObjektiList), new DeviceListRenderer<SmjestajniObjekt>() {
            public Entry<SmjestajniObjekt> getEntryForRow(int row) {
                return new SimpleTextEntry<SmjestajniObjekt>() {
                    public String getText(SmjestajniObjekt value) {
                        return value.getSifra() + " " + value.getNaziv();
                    }
                };
            }
        });
    }

    /**
     * On ServiceException the stack trace is printed and an empty list is returned, so startup
     * continues and uploads an empty list instead of aborting.
     */
    private Collection<SmjestajniObjekt> getSmjestajniObjektiList() {
        try {
            return getServiceProvider().getSmjestajniObjektDataService().findSOAll();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        return new LinkedList<SmjestajniObjekt>();
    }

    private void uploadOrganizacijskaJedinicaList(Kasa kasa) {
        final DeviceRamDrive ramDrive = ordermanDevice.getRamDrive();
        final Collection<OrganizacijskaJedinica> organizacijskaJedinicaList = getOrganizacijskaJedinicaList();

        ramDrive.uploadStaticList("ORJE", BUNDLE.getString("title.oj"), new ArrayList<OrganizacijskaJedinica>(organizacijskaJedinicaList), new DeviceListRenderer<OrganizacijskaJedinica>() {
            public Entry<OrganizacijskaJedinica> getEntryForRow(int row) {
                return new SimpleTextEntry<OrganizacijskaJedinica>() {
                    public String getText(OrganizacijskaJedinica value) {
                        return value.getNaziv();
                    }
                };
            }
        });
    }

    /**
     * Same fallback as for accommodation objects: a failed lookup gives an empty list and startup
     * goes on.
     */
    private Collection<OrganizacijskaJedinica> getOrganizacijskaJedinicaList() {
        try {
            return getServiceProvider().getOrganizacijskaJedinicaDataService().findAll();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        return new LinkedList<OrganizacijskaJedinica>();
    }

    private void uploadCjenika() {
        final DeviceRamDrive ramDrive = ordermanDevice.getRamDrive();
        // Price lists come from the RacuniController through the controller, not from the
        // ServiceProvider.
        final Collection<Cjenik> cjenici = getOrdermanRacuniController().getCjenici();

        ramDrive.uploadStaticList("CJEN", BUNDLE.getString("title.cjenici"), new ArrayList<Cjenik>(cjenici), new DeviceListRenderer<Cjenik>() {
            public Entry<Cjenik> getEntryForRow(int row) {
                return new SimpleTextEntry<Cjenik>() {
                    public String getText(Cjenik value) {
                        return value.getNaziv();
                    }
                };
            }
        });
    }

    private void uploadMjestaTroska(Kasa kasa) {
        final ServiceProvider serviceProvider = getServiceProvider();
        final DeviceRamDrive ramDrive = ordermanDevice.getRamDrive();
        // Only cost centres for this till are listed; nothing is caught here, so an exception ends
        // startup, though the finally block still closes the device.
        final List<MjestoTroska> list = serviceProvider.getMjestoTroskaService().findByKasa(kasa);

        ramDrive.uploadStaticList("MJTR", BUNDLE.getString("title.mt"), new ArrayList<MjestoTroska>(list), new DeviceListRenderer<MjestoTroska>() {
            public Entry<MjestoTroska> getEntryForRow(int row) {
                return new SimpleTextEntry<MjestoTroska>() {
                    public String getText(MjestoTroska value) {
                        return value.getNaziv();
                    }
                };
            }
        });
    }

    private void uploadNarudzbaAkcije() {
        final DeviceRamDrive ramDrive = ordermanDevice.getRamDrive();
        // Order actions come from NarudzbaAkcija's own fixed set, not from a service.
        final Collection<NarudzbaAkcija> all = NarudzbaAkcija.getAll();

        ramDrive.uploadStaticList("NAAK", BUNDLE.getString("title.akcijeNarudzbe"), new ArrayList<NarudzbaAkcija>(all), new DeviceListRenderer<NarudzbaAkcija>() {
            public Entry<NarudzbaAkcija> getEntryForRow(int row) {
                return new SimpleTextEntry<NarudzbaAkcija>() {
                    public String getText(NarudzbaAkcija value) {
                        return value.getNaziv();
                    }
                };
            }
        });
    }

    private void uploadKasaAkcije() {
        final DeviceRamDrive ramDrive = ordermanDevice.getRamDrive();
        final Collection<KasaAkcija> all = KasaAkcija.getAll();

        ramDrive.uploadStaticList("KAAK", BUNDLE.getString("title.akcijeKase"), new ArrayList<KasaAkcija>(all), new DeviceListRenderer<KasaAkcija>() {
            public Entry<KasaAkcija> getEntryForRow(int row) {
                return new SimpleTextEntry<KasaAkcija>() {
                    public String getText(KasaAkcija value) {
                        return value.getNaziv();
                    }
                };
            }
        });
    }

    private void uploadFunkcije() {

        final ServiceProvider serviceProvider = getServiceProvider();
        final DeviceRamDrive ramDrive = ordermanDevice.getRamDrive();
        final Collection<Funkcija> funkcije = serviceProvider.getFunkcije();

        // Function rows use getDisplayText instead of the name used by the other lists.
        ramDrive.uploadStaticList("FUNK", BUNDLE.getString("title.funkcije"), new ArrayList<Funkcija>(funkcije), new DeviceListRenderer<Funkcija>() {
            public Entry<Funkcija> getEntryForRow(int row) {
                return new SimpleTextEntry<Funkcija>() {
                    public String getText(Funkcija value) {
                        return value.getDisplayText();
                    }
                };
            }
        });
    }
}
