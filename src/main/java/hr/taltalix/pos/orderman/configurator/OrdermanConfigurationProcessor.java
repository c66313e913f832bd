package hr.taltalix.pos.orderman.configurator;

import hr.taltalix.orderman.framework.PortSpeed;
import hr.taltalix.pos.plugins.model.PluginConfigurationProcessor;

/**
 * Poslu&#382;itelj za govor s serverom u vezi Ordermana i dojavu promjena u konfiguraciji.
 */
public interface OrdermanConfigurationProcessor extends
        PluginConfigurationProcessor {

    /**
     * Postavlja da je Orderman u uporabi u kasi na kojoj je pokrenuta konfiguracija.
     * Obna&#154;a konfiguraciju na serveru.
     *
     * @param enabled
     *            da li da je Orderman enabled na kasi
     */
    public void setOrdermanEnabled(boolean enabled);

    /**
     * Vra&#263;a da li je Orderman u uporabi na kasi na kojoj je pokrenuta konfiguracija.

     * @return da li je Orderman enabled na kasi.
     */
    public boolean isOrdermanEnabled();

    /**
     * Vra&#263;a serijsku koja je postavljena za javljanje ordermana.
     *
     * @return serijska za javljanje ordermana
     */
    public String getComPort();

    /**
     * Postavlja serijsku koja e biti koritena za javljanje ordermana.
     *
     * @param comPort
     *              serijska za javljanje ordermana
     */
    public void setComPort(String comPort);

    /**
     * Vra&#263;a niz svih moguh serijskih na konfiguracijskoj kasi.
     *
     * @return niz svih moguh serijskih na konfiguracijskoj kasi
     */
    public String[] getAvailablePorts();

    /**
     * Postavlja brzinu Orderman serijskog porta.
     *
     * @param portSpeed
     *              brzina serijskog porta Ordermana
     */
    public void setPortSpeed(PortSpeed portSpeed);

    /**
     * Vra&#263;a brzinu Orderman serijskog porta.
     *
     * @return brzinu Orderman serijskog porta
     */
    public PortSpeed getPortSpeed();

    /**
     * Vra&#263;a da li se koristi kraki naziv artikala prilikom prijenosa podataka u orderman?
     * 
     * @return {@code true} ako se koristi kraki naziv artikala prilikom prijenosa podataka u orderman.
     */
    public boolean isUseKraciNazivArtikla();

    /**
     * Postavlja da li se koristi kraki naziv artikala prilikom prijenosa podataka u orderman.
     *
     * @param useKraciNazivArtikla 
     *              {@code true} ako se koristi kraki naziv artikala prilikom prijenosa podataka u orderman.
     */
    public void setUseKraciNazivArtikla(boolean useKraciNazivArtikla);

    /**
     * Vraca, da li je ukljucen timeout prema orderman ureaju
     *
     * @return  {@code true} ako je timeout ukljucen
     */
    public boolean isTimeoutEnabled();

    /**
     * Postavlja timeout prema orderman ureaju.
     *
     * @param timeoutEnabled
     *            {@code true} ako je timeout ukljucen
     */
    public void setTimeoutEnabled(boolean timeoutEnabled);

    /**
     * Vra&#263;a da li se koristi graficki unos poruke kod TM32 ili TM88M Orderman.
     *
     * @return {@code true} ako se koristi graficki unos poruka (u kontekstu admina).
     */
    public boolean isUseGrafickiUnosPoruke();

    /**
     * Postavlja da li se koristi graficki unos poruke (u kontekstu admina)
     * Ovo vrijedi samo ako je za prvi slot na Ordermanu postavljena TM32 ili TM88M printica.
     *
     * @param useGrafickiUnosPoruke graficki unos poruke - u kontekstu admina
     */
    public void setUseGrafickiUnosPoruke(boolean useGrafickiUnosPoruke);

    /**
     * Vra&#263;a naziv pisa&#269;a na koji aplikacija ispisuje ra&#269;une
     *
     * @return naziv pisa&#269;a na koji aplikacija ispisuje ra&#269;une
     */
    public String getRacunPrinter();

    /**
     * Postavlja naziv pisa&#269;a na koji aplikacija ispisuje ra&#269;une
     *
     * @param racunPrinter naziv pisa&#269;a na koji aplikacija ispisuje ra&#269;une
     */
    public void setRacunPrinter(String racunPrinter);
}
