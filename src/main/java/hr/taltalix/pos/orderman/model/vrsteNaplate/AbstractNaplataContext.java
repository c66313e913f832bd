/*
 * Base state for payment contexts: the plugin type, display name, payment kind and bill that the
 * NaplataContext getters return. Payment kind and bill are protected, so subclasses read them
 * directly. Plugin type and name can be set only through this class's setters, since the interface
 * exposes no setters for them.
 */
package hr.taltalix.pos.orderman.model.vrsteNaplate;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.orderman.model.AbstractContext;

import java.util.ResourceBundle;

public abstract class AbstractNaplataContext extends AbstractContext implements NaplataContext {

    /**
     * Loaded for this abstract class, so every subclass looks up its message keys in this one
     * bundle.
     */
    protected static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForClass(AbstractNaplataContext.class);

    private int pluginTip;

    private String naziv;

    protected VrstaNaplate vrstaNaplate;

    protected Racun racun;

    /* (non-Javadoc)
     * @see hr.taltalix.pos.orderman.model.vrsteNaplate.NaplataContext#getPluginTip()
     */
    @Override
    public int getPluginTip() {
        return pluginTip;
    }

    public void setPluginTip(int pluginTip) {
        this.pluginTip = pluginTip;
    }

    /* (non-Javadoc)
     * @see hr.taltalix.pos.orderman.model.vrsteNaplate.NaplataContext#getNaziv()
     */
    @Override
    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    /* (non-Javadoc)
     * @see hr.taltalix.pos.orderman.model.vrsteNaplate.NaplataContext#getVrstaNaplate()
     */
    @Override
    public VrstaNaplate getVrstaNaplate() {
        return vrstaNaplate;
    }

    public void setVrstaNaplate(VrstaNaplate vn) {
        this.vrstaNaplate = vn;
    }

    /* (non-Javadoc)
     * @see hr.taltalix.pos.orderman.model.vrsteNaplate.NaplataContext#getRacun()
     */
    @Override
    public Racun getRacun() {
        return racun;
    }

    public void setRacun(Racun racun) {
        this.racun = racun;
    }
}
