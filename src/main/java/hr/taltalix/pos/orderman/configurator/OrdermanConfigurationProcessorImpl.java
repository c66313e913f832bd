package hr.taltalix.pos.orderman.configurator;

import gnu.io.CommPortIdentifier;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.orderman.framework.PortSpeed;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.orderman.OrdermanApplicationServer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Implementacija servisa za client-server komunikaciju s konfiguratorom
 * Ordermana.
 */
public class OrdermanConfigurationProcessorImpl extends AbstractProcessor
        implements OrdermanConfigurationProcessor, ApplicationContextAware {

    /**
     * Reference da li je Orderman u uporabi na kojoj je kasi. Prilikom
     * &#382;elje za promjenu staus se toj kasi dohva&#263;aju potrebni
     * parametri, te se mijenja status.
     */
    private Kasa kasa;

    /**
     * Popis serijskih portova dostupnih na sustavu, uz port iz postavki.
     */
    private String[] availablePorts;

    /**
     * Identifikator kase koja koristi Orderman. Identifikator kase je
     * postavljan u User Preferences prema kojoj Orderman javlja promjene.
     */
    private String ordermanKasaSifra;

    /**
     * Serijski port na kojem e biti javljane promjene na jednoj kasi.
     */
    private String comPort;

    /**
     * Brzina komunikacije serijskog porta.
     */
    private PortSpeed portSpeed;

    /**
     * Da li se koristi kraci naziv artikla prilikom prijenosa podataka u orderman?
     */
    private boolean useKraciNazivArtikla;
    /**
     * Postavka grafickog unosa poruke
     */
    private boolean useGrafickiUnosPoruke;

    /**
     * Naziv pisa&#269;a na koji aplikacija ispisuje ra&#269;une
     */
    private String racunPrinter;
    /**
     * Da li je ukljucen timeout prema orderman ureaju
     */
    private boolean isTimeoutEnabled;

    /**
     * Defaultni konstruktor koji radi inicijalizaciju parametara.
     */
    public OrdermanConfigurationProcessorImpl() {

        // Saved settings are loaded first and the system's serial ports are listed after. Both
        // steps read preferences on their own, so neither depends on the other.
        initToSavedValues();
        enumerateUnderlyingSystemPorts();

    }


    /**
     * Obnavljanje postavki iz JVM preferences.
     */
    private void initToSavedValues() {

        // An empty value means Orderman is enabled on no kasa. isOrdermanEnabled is true only when
        // this value equals the current kasa's sifra.
        ordermanKasaSifra = OrdermanApplicationServer.PREFERENCES.get(
                "orderman.kasa", "");

        useKraciNazivArtikla = OrdermanApplicationServer.PREFERENCES.getBoolean(
                "orderman.artikal.naziv.kraci",
                false);

        isTimeoutEnabled = OrdermanApplicationServer.PREFERENCES.getBoolean(
                "orderman.timeout.enabled",
                true);

        useGrafickiUnosPoruke = OrdermanApplicationServer.PREFERENCES.getBoolean(
                "orderman.graficki.unos.poruke",
                false);

        racunPrinter = OrdermanApplicationServer.PREFERENCES.get(
                "orderman.racun.printer",
                null);

        // The speed is stored as a number string, for example "9600". A non-numeric stored value
        // makes Integer.valueOf throw NumberFormatException here, inside the constructor.
        portSpeed = PortSpeed.get(Integer.valueOf(OrdermanApplicationServer.PREFERENCES.get("orderman.port.speed", "9600")));

        defaultPort();
    }

    /**
     * Postavljanje serijske.
     */
    private void defaultPort() {

        String os = System.getProperty("os.name");

        // The check is case-insensitive, so an os.name such as "Windows 10" falls back to COM1 and
        // any other OS falls back to /dev/ttyS0. A saved port always wins over both.
        if (os.matches("(?i).*windows.*")) {
            comPort = findDefinedPort() == null ? "COM1" : findDefinedPort();
        } else {
            comPort = findDefinedPort() == null ? "/dev/ttyS0" : findDefinedPort();
        }
    }

    /**
     * Metoda za dohvat serijske koja je postavljena u postavkama.
     * @return
     *              serijska za javljanje ordermana
     */
    private String findDefinedPort() {
        return OrdermanApplicationServer.PREFERENCES.get("orderman.port.id", null);
    }

    /**
     * Metoda za dohvat svih ostaloh serijskih.
     */
    private void enumerateUnderlyingSystemPorts() {

        // getPortIdentifiers returns a raw Enumeration, hence the unchecked suppression.
        @SuppressWarnings("unchecked")
        ArrayList<CommPortIdentifier> list = Collections.list(CommPortIdentifier.getPortIdentifiers());
        List<String> tmpPorts = new LinkedList<String>();

        for (CommPortIdentifier comPort : list) {
            tmpPorts.add(comPort.getName());
        }

        String portId = findDefinedPort();
        // The saved port is added when the system does not list it, so checkState accepts it.
        if (portId != null && !tmpPorts.contains(portId)) {
            tmpPorts.add(portId);
        }
        availablePorts = tmpPorts.toArray(new String[tmpPorts.size()]);
    }

    /**
     * {@inheritDoc}
     */
    public void setOrdermanEnabled(boolean enabled) {

        checkProcessorState();

        if (enabled) {
            ordermanKasaSifra = kasa.getSifra();
        } else {
            // Clearing to "" matches the default read at startup, so a stored "" also means
            // disabled.
            ordermanKasaSifra = "";
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean isOrdermanEnabled() {
        // kasa must be set through setKasa before this is called.
        return ordermanKasaSifra.equals(kasa.getSifra());
    }

    /**
     * {@inheritDoc}
     */
    public String getComPort() {
        return comPort;
    }

    /**
     * {@inheritDoc}
     */
    public void setComPort(String comPort) {

        checkProcessorState();

        this.comPort = comPort;
    }

    /**
     * {@inheritDoc}
     */
    public String[] getAvailablePorts() {
        return availablePorts;
    }

    /**
     * {@inheritDoc}
     */
    public void setPortSpeed(PortSpeed portSpeed) {

        checkProcessorState();

        this.portSpeed = portSpeed;
    }

    /**
     * {@inheritDoc}
     */
    public PortSpeed getPortSpeed() {
        return portSpeed;
    }

    public boolean isUseKraciNazivArtikla() {
        return useKraciNazivArtikla;
    }

    public void setUseKraciNazivArtikla(boolean useKraciNazivArtikla) {
        checkProcessorState();
        this.useKraciNazivArtikla = useKraciNazivArtikla;
    }

    public boolean isTimeoutEnabled() {
        return isTimeoutEnabled;
    }

    public void setTimeoutEnabled(boolean timeoutEnabled) {
        checkProcessorState();
        isTimeoutEnabled = timeoutEnabled;
    }

    public boolean isUseGrafickiUnosPoruke() {
        return useGrafickiUnosPoruke;
    }

    public void setUseGrafickiUnosPoruke(boolean useGrafickiUnosPoruke) {
        this.useGrafickiUnosPoruke = useGrafickiUnosPoruke;
    }

    /**
     * Vra&#263;a naziv pisa&#269;a na koji aplikacija ispisuje ra&#269;une
     *
     * @return naziv pisa&#269;a na koji aplikacija ispisuje ra&#269;une
     */
    public String getRacunPrinter() {
        return racunPrinter;
    }

    /**
     * Postavlja naziv pisa&#269;a na koji aplikacija ispisuje ra&#269;une
     *
     * @param racunPrinter naziv pisa&#269;a na koji aplikacija ispisuje ra&#269;une
     */
    public void setRacunPrinter(String racunPrinter) {
        checkProcessorState();
        this.racunPrinter = racunPrinter;
    }

    /**
     * {@inheritDoc}
     */
    public void setKasa(Kasa kasa) throws ProcessorException {
        this.kasa = kasa;
    }

    /**
     * {@inheritDoc}
     */
    public Kasa getKasa() throws ProcessorException {
        return kasa;
    }

    /**
     * Metoda za pohranu postavki u user preferences.
     */
    @Override
    protected void doProcessorStuff() throws ProcessorException {

        // ordermanKasaSifra
        OrdermanApplicationServer.PREFERENCES.put("orderman.kasa", ordermanKasaSifra);

        // comPort
        OrdermanApplicationServer.PREFERENCES.put("orderman.port.id", comPort);

        // portSpeed
        OrdermanApplicationServer.PREFERENCES.put(
                "orderman.port.speed", String.valueOf(portSpeed.getSpeed()));

        // timeout
        OrdermanApplicationServer.PREFERENCES.putBoolean("orderman.timeout.enabled", isTimeoutEnabled());

        // kraci naziv artikla
        OrdermanApplicationServer.PREFERENCES.putBoolean("orderman.artikal.naziv.kraci",
                                                         isUseKraciNazivArtikla());

        OrdermanApplicationServer.PREFERENCES.putBoolean("orderman.graficki.unos.poruke",
                                                         isUseGrafickiUnosPoruke());

        // racun printer
        OrdermanApplicationServer.PREFERENCES.remove("orderman.racun.printer");
        // The key is removed first and written only when a name exists, because Preferences.put
        // rejects a null value. A missing key makes the next startup read null again.
        String printerName = getRacunPrinter();
        if (null != printerName) {
            OrdermanApplicationServer.PREFERENCES.put(
                    "orderman.racun.printer", getRacunPrinter());
        }
    }

    /**
     * {@inheritDoc}
     */
    public void checkState() {

        boolean containsPort = false;

        // comPort must equal one of the listed ports exactly, with case included. A null comPort
        // never matches and is reported as "Port invalid: null".
        for (String port : availablePorts) {

            if (port.equals(comPort)) {
                containsPort = true;
                break;
            }
        }

        // checking port
        if (!containsPort) {
            // This is thrown with no throws clause, so ProcessorException is unchecked.
            throw new ProcessorException(MessageFormat.format("Port invalid: {0}", comPort));
        }
    }

    /**
     * Postavljanje application contexta
     *
     * @param applicationContext context kojeg je potrebno postaviti
     * @throws BeansException iznimka prilikom postavljanja konteksta
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {

        // The default list is written only when the key is absent, so a stored value is never
        // overwritten.
        if (null == OrdermanApplicationServer.PREFERENCES.get("orderman.availableports", null)) {
            OrdermanApplicationServer.PREFERENCES.put("orderman.availableports",
                    "COMM1,COMM2");
        }
    }

}
