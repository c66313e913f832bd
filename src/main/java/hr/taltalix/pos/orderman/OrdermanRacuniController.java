/*
 * Adapts the shared RacuniController to one Orderman waiter. Most methods forward directly;
 * function checks and calls put the OrdermanKonobar first in the argument list and tag the call
 * with source "OMAN". The constructor needs a non-null OrdermanKonobar whose device is already
 * available. It builds image or text fax support depending on
 * OrdermanApplicationServer.isUseGrafickiUnosPoruke(), binds it to that device and enables fax.
 * dispose() releases only that fax support.
 */
package hr.taltalix.pos.orderman;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.orderman.framework.FaxSupport;
import hr.taltalix.orderman.framework.ImageFaxSupport;
import hr.taltalix.orderman.framework.TextFaxSupport;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.SmjestajniObjekt;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.event.RacunAdapter;
import hr.taltalix.pos.orderman.funkcije.OmanFunctionArguments;
import hr.taltalix.pos.orderman.errors.OrdermanUserException;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrdermanRacuniController {

    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForClass(OrdermanRacuniController.class);
    private static final Log LOG = LogFactory.getLog(OrdermanRacuniController.class);

    private final OrdermanKonobar ordermanKonobar;
    private final RacuniController racuniController;
    private final SmjestajniObjekt defaultSmjestajniObjekt;
    private final OrganizacijskaJedinica defaultOrganizacijskaJedinica;

    /**
     * Set during construction by initFaxSupport, so it is non-null for the whole life of the
     * object.
     */
    private FaxSupport faxSupport;

    public OrdermanRacuniController(OrdermanKonobar ordermanKonobar, RacuniController racuniController,
            SmjestajniObjekt defaultSmjestajniObjekt, OrganizacijskaJedinica defaultOrganizacijskaJedinica) {
        if (ordermanKonobar == null) {
            throw new IllegalArgumentException("ordermanKonobar = null");
        }
        this.ordermanKonobar = ordermanKonobar;
        this.defaultSmjestajniObjekt = defaultSmjestajniObjekt;
        this.defaultOrganizacijskaJedinica = defaultOrganizacijskaJedinica;
        this.racuniController = racuniController;
        initFaxSupport();
    }

    public RacuniController getRacuniController() {
        return racuniController;
    }

    /**
     * Disposes any previous fax support before creating a new one; when called from the
     * constructor the field is still null, so nothing is disposed.
     */
    private void initFaxSupport() {
        if (faxSupport != null) {
            faxSupport.dispose();
        }
        if (OrdermanApplicationServer.isUseGrafickiUnosPoruke()) {
            faxSupport = new ImageFaxSupport();
        } else {
            faxSupport = new TextFaxSupport();
        }
        faxSupport.setOrderman(ordermanKonobar.getOrdermanDevice());
        ordermanKonobar.getOrdermanDevice().setFaxEnabled(true);
        faxSupport.setEnabled(true);
    }

    public FaxSupport getFaxSupport() {
        return faxSupport;
    }

    /**
     * Goes through the OmanFunkcija overload, so the function is checked first and
     * OrdermanUserException is thrown if it is not allowed.
     */
    public void createRacun(Integer stolId) {
        executeFunkcija(OmanFunkcija.NOVI_RACUN, stolId);
    }

    /**
     * Builds the argument array with the waiter at index 0 and the caller's parameters shifted by
     * one. For example, ("X", 5) becomes [ordermanKonobar, 5]. The log line is written only if the
     * RacuniController call returns normally.
     */
    public void executeFunkcija(String funkcija, Object... parameters) {
        final Object[] objects = new Object[parameters.length + 1];
        objects[0] = ordermanKonobar;
        System.arraycopy(parameters, 0, objects, 1, parameters.length);
        racuniController.executeFunkcija(funkcija, "OMAN", new OmanFunctionArguments(objects));
        LOG.info(ordermanKonobar + " executed " + funkcija);
    }

    /**
     * The enum's toString() is the function name. Check and call each build their own argument
     * array, with the same shape.
     */
    public void executeFunkcija(OmanFunkcija funkcija, Object... parameters) {
        if (canExecuteFunkcija(funkcija, parameters)) {
            executeFunkcija(funkcija.toString(), parameters);
        } else {
            throw new OrdermanUserException(ordermanKonobar, BUNDLE.getString("error.nijeMoguceIzvrsitiFunkciju"), "funkcija");
        }
    }

    /**
     * Uses the same array layout and "OMAN" source as executeFunkcija, so the check sees exactly
     * what the call would receive.
     */
    public boolean canExecuteFunkcija(String funkcija, Object... parameters) {
        final Object[] objects = new Object[parameters.length + 1];
        objects[0] = ordermanKonobar;
        System.arraycopy(parameters, 0, objects, 1, parameters.length);
        return racuniController.canExecuteFunkcija(funkcija, "OMAN", new OmanFunctionArguments(objects));
    }

    public boolean canExecuteFunkcija(OmanFunkcija funkcija, Object... parameters) {
        return canExecuteFunkcija(funkcija.toString(), parameters);
    }

    public Collection<Racun> getRacuniZaPromjenuNaplate() {
        return racuniController.getRacuniZaPromjenuNaplate();
    }

    public Racun getRacunZaPromjenuNaplate(Integer racunId) {
        return racuniController.getRacunZaPromjenuNaplate(racunId);
    }

    public SmjestajniObjekt getDefaultSmjestajniObjekt() {
        return defaultSmjestajniObjekt;
    }

    public OrganizacijskaJedinica getDefaultOrganizacijskaJedinica() {
        return defaultOrganizacijskaJedinica;
    }

    /**
     * A table counts as open when the KasaController reports any open bill for it; this asks the
     * KasaController, not the RacuniController.
     */
    public boolean isStolOtvoren(BasicStol stol) {
        return !ordermanKonobar.getKasaController().isOtvoreniRacuniEmpty(stol);
    }

    /**
     * Passes UserException straight to the caller; setActiveCjenik is the variant that wraps it.
     */
    public void setCjenik(Cjenik cjenik) throws UserException {
        racuniController.setCjenik(cjenik, "OMAN");
    }

    public Collection<Cjenik> getCjenici() {
        return racuniController.getCjenici();
    }

    public void setOtvoreniRacuniMode() {
        racuniController.setOtvoreniRacuniMode();
    }

    public void setStolFilter(BasicStol stol) {
        racuniController.setStolFilter(stol);
    }

    public BasicStol getStolFilter() {
        return racuniController.getStolFilter();
    }

    public Racun getRacun() {
        return racuniController.getRacun();
    }

    public Collection<Racun> getRacuni() {
        return racuniController.getRacuni();
    }

    public void setStavka(Stavka stavka) {
        racuniController.setStavka(stavka);
    }

    public void setRacun(Racun racun, boolean changeMode) {
        racuniController.setRacun(racun, changeMode);
    }

    public void setRacun(Integer racunId) {
        racuniController.setRacun(racunId);
    }

    public void setZatvoreniRacuniMode() {
        racuniController.setZatvoreniRacuniMode();
    }

    public Collection<Stavka> getStavke() {
        return racuniController.getStavke();
    }

    public void addPropertyChangeListener(String property, PropertyChangeListener pcl) {
        racuniController.addPropertyChangeListener(property, pcl);
    }

    public void removePropertyChangeListener(String property, PropertyChangeListener pcl) {
        racuniController.removePropertyChangeListener(property, pcl);
    }

    public Stavka getStavka() {
        return racuniController.getStavka();
    }

    public boolean isZatvoreniRacuniMode() {
        return racuniController.isZatvoreniRacuniMode();
    }

    /**
     * Releases only the fax support; the shared RacuniController is left untouched.
     */
    public void dispose() {
        faxSupport.dispose();
    }

    public Konobar getKonobar() {
        return racuniController.getKonobar();
    }

    public Kasa getKasa() {
        return racuniController.getKasa();
    }

    /**
     * A UserException is rewrapped as OrdermanUserException carrying this waiter, the original
     * exception and its key, so errors can be reported to this device.
     */
    public void setActiveCjenik(Cjenik cjenik) throws OrdermanUserException {
        try {
            racuniController.setCjenik(cjenik, "OMAN");
        } catch (UserException e) {
            throw new OrdermanUserException(ordermanKonobar, e, e.getKey());
        }
    }

    public void addRacunListener(RacunAdapter adapter) {
        racuniController.addRacunListener(adapter);
    }

    public void removeRacunListener(RacunAdapter adapter) {
        racuniController.removeRacunListener(adapter);
    }

    public boolean isOtvoreniRacuniMode() {
        return racuniController.isOtvoreniRacuniMode();
    }

    /**
     * Passing null clears the table filter, so bills are no longer restricted to one table.
     */
    public void unsetStolFilter() {
        racuniController.setStolFilter(null);
    }
}
