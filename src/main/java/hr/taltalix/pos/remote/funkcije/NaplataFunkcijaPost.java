/*
 * Pays an order for a remote waiter request with one or more payment types, each NaplataDataHolder
 * in the arguments carrying a payment type and its NaplataRacuna. isEnabled binds the argument
 * bill to the controller, validates every holder's payment type against the bill's price list and
 * then defers to isEnabledRemote with the bill and waiter. execute repeats those checks, stamps
 * guest count and bill id on each holder's NaplataRacuna, works out whether the guest order is
 * already paid and whether any item is prepaid, and calls the inherited doNaplata with the
 * request's terminal data.
 */
package hr.taltalix.pos.remote.funkcije;

import hr.taltalix.common.model.event.PluginException;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.NaplataFunkcija;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class NaplataFunkcijaPost extends NaplataFunkcija {

    protected static final Log LOG = LogFactory.getLog(NaplataFunkcijaPost.class);

    public NaplataFunkcijaPost(String naziv, ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    @Override
    public boolean isEnabled(RacuniController controller) {
        if (null == application) {
            return false;
        }
        KasaController kasaController = application.getKasaController();
        if (null == kasaController) {
            return false;
        }
        if (null == controller) {
            return false;
        }
        Racun racun = getFunctionArguments().getRacun();
        RemoteKonobar remoteKonobar = getFunctionArguments().getRemoteKonobar();
        
        // The argument bill is bound to the controller during the check, so execute later reads
        // items from this bill.
        controller.setRacun(racun,true);
        // dohvacanje konobara iz remote konobara
        Konobar konobar = remoteKonobar.getKonobar();
        if (null == konobar) {
            throw new IllegalArgumentException(BUNDLE.getString("error.remoteKonobarNeSadrziKonobara"));
        }
        try {
        	// The first invalid payment type makes the whole function disabled; an empty holder
        	// list passes this loop. Example: cash valid for the price list plus a type with
        	// plugin type 999 gives true for both and moves on.
        	for (NaplataDataHolder naplataDataHolder : getFunctionArguments().getNaplataDataHolderList()) {
                if(!this.vrstaNaplateValid(controller.getKasaController(), racun, naplataDataHolder.getVrstaNaplate())) {
                	return false;
                }
          }
        } catch (Exception e) {
        	// Any exception inside the loop becomes IllegalArgumentException with only the bundle
        	// message.
        	throw new IllegalArgumentException(BUNDLE.getString("error.dohvacanjeVrstiNaplate"));    
        }
        // isEnabledRemote is used, with the waiter passed explicitly.
        return null != racun && super.isEnabledRemote(controller, racun, konobar);
    }
    
    /**
     * Provjerava da li je vrsta naplate valjana za cjenik racuna; vrsta naplate s plugin tipom 999 je uvijek valjana
     *
     * @param odabranaVrstaNaplate vrsta naplate koju treba provjeriti
     */
    private boolean vrstaNaplateValid(KasaController kasaController, Racun racun, VrstaNaplate odabranaVrstaNaplate) {
        if (odabranaVrstaNaplate.getPluginTip() == 999) {
            return true;
        }
        // Every other plugin type is checked against the price list of the bill.
        return kasaController.isVrstaNaplateValid(racun.getCjenikId(), odabranaVrstaNaplate);
    }

    @Override
    public void execute(RacuniController controller) throws UserException {
        RemoteKonobar remoteKonobar = getFunctionArguments().getRemoteKonobar();

        Racun narudzba = getFunctionArguments().getRacun();
        Cjenik cjenik = getFunctionArguments().getCjenik();
        
        // Binds the order to the remote waiter's own RacuniController, separate from the
        // controller parameter.
        remoteKonobar.getRemoteRacuniController().getRacuniController().setRacun(narudzba,true);

        if(LOG.isDebugEnabled()){
            LOG.debug("Naplata narudzne "+narudzba.getRedniBrojNarudzbe());
        }

        if(null == controller){
            throw new IllegalStateException();
        }

        // Also rebinds the order to this controller, which getStavke and getNarudzbaGosta below
        // rely on.
        if(!this.isEnabled(controller)){
            throw new UserException(BUNDLE,"error.nijeMoguceIzvrsitiFunkciju");
        }
        
        checkForNonIncludedNapojnica(narudzba);
        
        Map<String, String> responseRemote = new HashMap<String, String>();
        
        List<NaplataDataHolder> naplataDataHoldersList= getFunctionArguments().getNaplataDataHolderList();

        // Only guest count and bill id are set on each record; amounts stay as sent in the
        // request.
        for (NaplataDataHolder naplataDataHolder : naplataDataHoldersList) {
        	NaplataRacuna naplataRacuna = naplataDataHolder.getNaplataRacuna();
        	naplataRacuna.setBrojGostiju(narudzba.getBrojGostiju());
        	naplataRacuna.setRacunId(narudzba.getId());
        }
        
        NarudzbaGosta narudzbaGosta = controller.getNarudzbaGosta(narudzba);
        // False when the order has no guest order or it is not marked paid.
        boolean isPlacenaNarudzbaGosta = Objects.nonNull(narudzbaGosta) && narudzbaGosta.isOznakaPlaceno();
        // True if any item of the bound bill is marked prepaid.
        boolean prepaidAddedManually = controller.getStavke().stream().anyMatch(Stavka::isPrepaid);
        doNaplata(narudzba, getFunctionArguments().getTerminalData(), naplataDataHoldersList, getDefaultRacunPrinter(), controller, remoteKonobar.getKonobar(), null, controller.getKasa(), isPlacenaNarudzbaGosta, prepaidAddedManually);

    }

    @Override
    protected void publishPostNaplataVanjskiSustavEvent(Kasa kasa, Racun r,
            List<NaplataDataHolder> naplateRacuna) {
        try {
            // A PluginException from the parent is caught and printed here, so it does not reach
            // the caller.
            super.publishPostNaplataVanjskiSustavEvent(kasa, r, naplateRacuna);
        } catch (PluginException e) {
            e.printStackTrace();
        }
    }

    public RacunPrinter getDefaultRacunPrinter(){
        // The printer is taken from the request arguments.
        return getFunctionArguments().getRacunPrinter();
    }

	@Override
	protected int resolveNoPotpisFound() {
		return 0;
	}
}
