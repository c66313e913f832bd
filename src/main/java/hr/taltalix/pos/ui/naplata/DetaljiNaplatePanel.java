/*
 * Provides the abstract base for payment-detail panels placed in a NaplataPanel. Its static
 * factories look up the NaplataListener plugin registered for a payment type number and build the
 * plugin's panel class by reflection through a fixed public constructor signature. Reflection
 * failures and service failures are rethrown through ExceptionUtils.wrap. Subclasses supply the
 * abstract hooks for collecting details, checking whether payment can finish, correcting input and
 * refreshing from the amount, the payment kind or the root panel. Both constructors relabel the
 * parent NaplataPanel's labels from the "NaplataPanel" bundle.
 */
package hr.taltalix.pos.ui.naplata;

import hr.taltalix.common.ExceptionUtils;
import hr.taltalix.common.data.ServiceException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.persistence.AkcijaKonobaraService;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Plugins;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.event.naplata.NaplataListener;

import java.awt.Component;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public abstract class DetaljiNaplatePanel extends JPanel {
    /**
     * Each instance loads the bundle; the constructors use it to localise the parent panel.
     */
    private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("NaplataPanel");

    protected final VrstaNaplate vrstaNaplate;
    protected NaplataRacuna naplataRacuna;
    protected Racun racun;
    protected Kasa kasa;
    protected KagApplication application;
    protected NaplataPanel naplataPanel;
    /**
     * The default is always replaced in the constructors. Because the parameter is a Boolean,
     * passing null fails on unboxing.
     */
    protected boolean mishConnection = true;
    protected boolean obavezanPaycardZaGosta;
    protected Boolean isDrugaNaplataPanel = false;
    /**
     * Starts at zero. The constructor that takes a bill replaces it with the bill's total, and
     * subclasses may change it through setIznosNaplate.
     */
    protected BigDecimal iznosNaplate = BigDecimal.ZERO;

    /**
     * This variant leaves racun null and the amount zero. Note that it localises the passed
     * naplataPanel, not this panel.
     */
    protected DetaljiNaplatePanel(KagApplication application, Kasa kasa, NaplataPanel naplataPanel, VrstaNaplate vrstaNaplate, NaplataRacuna naplataRacuna, Boolean hasMishConnection) {
        this.application = application;
        this.kasa = kasa;
        this.naplataPanel = naplataPanel;
        this.vrstaNaplate = vrstaNaplate;
        this.naplataRacuna = naplataRacuna;
        this.mishConnection = hasMishConnection;
        localizePanel(naplataPanel, BUNDLE);
    }

    protected DetaljiNaplatePanel(KagApplication application, Kasa kasa, NaplataPanel naplataPanel, VrstaNaplate vrstaNaplate, NaplataRacuna naplataRacuna, Racun racun, Boolean hasMishConnection) {
        this.application = application;
        this.kasa = kasa;
        this.naplataPanel = naplataPanel;
        this.vrstaNaplate = vrstaNaplate;
        this.naplataRacuna = naplataRacuna;
        this.racun = racun;
        this.mishConnection = hasMishConnection;
        // The bill must not be null here, because its total is read immediately.
        this.iznosNaplate = racun.getTotal();
        localizePanel(naplataPanel, BUNDLE);
    }

    public static DrugaNaplataPanel getDrugaNaplataPanel(KagApplication application, Kasa kasa, NaplataPanel naplataPanel, VrstaNaplate vrstaNaplate, NaplataRacuna naplataRacuna, int tip, Racun racun, Boolean hasMishConnection, AkcijaKonobaraService akcijaKonobaraService, List<VrstaNaplate> vrste) {
        NaplataListener naplataListener  = Plugins.getNaplataListenerByTip(application.getApplicationContext(), tip);

        try {
            // getConstructor finds only a public constructor with exactly these parameter types in
            // this order; note the Racun comes third here, unlike the other factory. If it is
            // missing, NoSuchMethodException is wrapped and thrown. The created object must extend
            // DrugaNaplataPanel for the cast to succeed.
            Constructor drugaNaplataConstructor = naplataListener.getDrugaNaplata().getConstructor(new Class[]{KagApplication.class, Kasa.class, Racun.class, NaplataPanel.class, VrstaNaplate.class, NaplataRacuna.class, Boolean.class, List.class});
            DrugaNaplataPanel drugaNaplataPanel = (DrugaNaplataPanel) drugaNaplataConstructor.newInstance(application, kasa, racun, naplataPanel, vrstaNaplate, naplataRacuna, hasMishConnection, vrste);
            return drugaNaplataPanel;
        } catch (NoSuchMethodException nme) {
            throw ExceptionUtils.wrap(nme);
        } catch (IllegalAccessException iae) {
            throw ExceptionUtils.wrap(iae);
        } catch (InvocationTargetException ite) {
            throw ExceptionUtils.wrap(ite);
        } catch (InstantiationException ie) {
            throw ExceptionUtils.wrap(ie);
        } catch (ServiceException ex) {
            throw ExceptionUtils.wrap(ex);
        }
    }

    public static DetaljiNaplatePanel getDetaljiNaplatePanel(KagApplication application, Kasa kasa, NaplataPanel naplataPanel, VrstaNaplate vrstaNaplate, NaplataRacuna naplataRacuna, int tip, Racun racun, Boolean hasMishConnection, AkcijaKonobaraService akcijaKonobaraService, Boolean isDrugaNaplata, BigDecimal iznosNaplate) {
        NaplataListener naplataListener  = Plugins.getNaplataListenerByTip(application.getApplicationContext(), tip);

        try {
            // The plugin UI class needs a public nine-parameter constructor ending with two
            // Booleans (mish connection and second-payment flag) and the amount.
            Constructor constructor = naplataListener.getUiClass().getConstructor(new Class[]{KagApplication.class, Kasa.class, NaplataPanel.class, VrstaNaplate.class, NaplataRacuna.class, Racun.class, Boolean.class, Boolean.class, BigDecimal.class});
            DetaljiNaplatePanel detaljiNaplatePanel = (DetaljiNaplatePanel) constructor.newInstance(application, kasa, naplataPanel, vrstaNaplate, naplataRacuna, racun, hasMishConnection, isDrugaNaplata, iznosNaplate);
            // Only for types 7 and 1, the bill is set again after construction and the guest
            // paycard is made mandatory when the waiter lacks DOPUSTEN_RUCNI_ODABIR_GOSTA. For
            // example, if findCanDo returns false the flag becomes true.
            if (tip == 7 || tip == 1) {
                detaljiNaplatePanel.setRacun(racun);
                detaljiNaplatePanel.setObavezanPaycardZaGosta(!akcijaKonobaraService.findCanDo(racun.getKonobarId(), "DOPUSTEN_RUCNI_ODABIR_GOSTA"));
            }
            return detaljiNaplatePanel;
        } catch (NoSuchMethodException nme) {
            throw ExceptionUtils.wrap(nme);
        } catch (IllegalAccessException iae) {
            throw ExceptionUtils.wrap(iae);
        } catch (InvocationTargetException ite) {
            throw ExceptionUtils.wrap(ite);
        } catch (InstantiationException ie) {
            throw ExceptionUtils.wrap(ie);
        } catch (ServiceException ex) {
            throw ExceptionUtils.wrap(ex);
        }
    }

    /**
     * The amount defaults to the bill's total, so racun must not be null.
     */
    public static DetaljiNaplatePanel getDetaljiNaplatePanel(KagApplication application, Kasa kasa, NaplataPanel naplataPanel, VrstaNaplate vrstaNaplate, NaplataRacuna naplataRacuna, int tip, Racun racun, Boolean hasMishConnection, AkcijaKonobaraService akcijaKonobaraService, Boolean isDrugaNaplata) {
        return getDetaljiNaplatePanel(application, kasa, naplataPanel, vrstaNaplate, naplataRacuna, tip, racun, hasMishConnection, akcijaKonobaraService, isDrugaNaplata, racun.getTotal());
    }

    protected void setIznosNaplate(BigDecimal iznosNaplate) {
        this.iznosNaplate = iznosNaplate;
    }

    public abstract void collectDetaljiNaplate();
    public abstract boolean canFinish();
    public abstract void tryToFix();
    public abstract void updatePanelFromDetail(BigDecimal iznosNaplate);
    public abstract void updatePanelFromDetail(VrstaNaplate vrstaNaplate);
    public abstract void updatePanelFromDetail();
    public abstract void resetPanelFromDetails();
    public abstract void updateFromRoot();

    protected void setLookAndFeel(JTextComponent component) {
        application.getPosUIManager().setLookAndFeel(component);
    }
    
    protected void setLookAndFeel(AbstractButton component)
    {
        application.getPosUIManager().setLookAndFeel(component);
    }

    public Racun getRacun() {
        return this.racun;
    }

    public void setRacun(Racun racun) {
        this.racun = racun;
    }

    public void setObavezanPaycardZaGosta(boolean obavezanPaycardZaGosta) {
        this.obavezanPaycardZaGosta = obavezanPaycardZaGosta;
    }

    /**
     * Walks the panel tree depth-first and descends only into nested JPanels, so labels inside
     * other containers are not reached. A label is replaced only when its current text matches a
     * bundle value; other labels keep their text.
     */
    public void localizePanel(JPanel panel, ResourceBundle bundle) {
        for (Component comp : panel.getComponents()) {
            if (comp instanceof JLabel) {
                JLabel label = (JLabel) comp;
                // The reverse lookup uses the default-locale bundle of the same base name, so it
                // only matches labels whose text is still in that locale. A label with null text
                // fails inside findKeyForValue when equals is called.
                String key = findKeyForValue(ResourceBundle.getBundle(bundle.getBaseBundleName()), label.getText());
                if (key != null && bundle.containsKey(key)) {
                    label.setText(bundle.getString(key));
                }
            }
            if (comp instanceof JPanel) {
                localizePanel((JPanel) comp, bundle);
            }
        }
    }

    /**
     * This is a linear scan over all keys. If several keys share the value, the first one in
     * keySet iteration order wins, and that order is unspecified. It returns null when no key
     * matches.
     */
    public String findKeyForValue(ResourceBundle bundle, String value) {
        for (String key : bundle.keySet()) {
            if (value.equals(bundle.getString(key))) {
                return key;
            }
        }
        return null;
    }

}
