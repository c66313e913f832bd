/*
 * Runs quick payment of an order for a remote waiter request, taking the bill, waiter, payment
 * record, price list and printer from getFunctionArguments() instead of from local screen state.
 * isEnabled binds the argument bill to the given controller and checks the cash register's default
 * payment type against the bill's price list. execute repeats that check, applies the guest-order
 * rule, fills the NaplataRacuna from the order and hands off to the inherited naplataRacuna. The
 * function arguments must be set before either method is called.
 */
package hr.taltalix.pos.remote.funkcije;

import hr.taltalix.common.model.event.PluginException;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.BrzaNaplataFunkcija;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BrzaNaplataFunkcijaPost extends BrzaNaplataFunkcija {

    protected static final Log LOG = LogFactory.getLog(BrzaNaplataFunkcijaPost.class);

    public BrzaNaplataFunkcijaPost(String naziv, ParametriKaseService parametriKaseService){
        super(naziv, parametriKaseService);
    }

    @Override
    public boolean isEnabled(RacuniController controller) {
        if(null == application){
            return false;
        }
        KasaController kasaController =  application.getKasaController();
        if(null == kasaController){
            return false;
        }
        if(null == controller){
            return false;
        }
        // The bill always comes from the request arguments, never from the controller's current
        // bill.
        Racun racun = getFunctionArguments().getRacun();
        RemoteKonobar remoteKonobar = getFunctionArguments().getRemoteKonobar();



        // Side effect of a check: the argument bill is bound to the controller here, so
        // super.isEnabled and later controller.getRacun() in execute see this bill.
        controller.setRacun(racun,true);
        //dohvacanje konobara iz remote konobara
        Konobar konobar = remoteKonobar.getKonobar();
        // A missing waiter raises an exception with a bundle message instead of returning false.
        if(null == konobar){
            throw new IllegalArgumentException(BUNDLE.getString("error.remoteKonobarNeSadrziKonobara"));
        }
        
        boolean vrstaNaplateValid = false;
        // Any exception while reading the default payment type or validating it is rethrown as
        // IllegalArgumentException carrying only the bundle message.
        try {
            VrstaNaplate defaultVrstaNaplate = kasaController.getDefaultVrstaNaplate();
            vrstaNaplateValid = kasaController.isVrstaNaplateValid(racun.getCjenikId(), defaultVrstaNaplate);
        } catch (Exception e) {
            throw new IllegalArgumentException(BUNDLE.getString("error.dohvacanjeVrstiNaplate"));
        } 
        
        // All three conditions must hold: a bill present, the inherited checks passing, and the
        // default payment type valid for the bill's price list.
        return null != racun && super.isEnabled(controller) &&  vrstaNaplateValid;
    }

    @Override
    public RacunPrinter getDefaultRacunPrinter(){
        // The printer is taken from the request arguments.
        return getFunctionArguments().getRacunPrinter();
    }



    @Override
    public void execute(RacuniController controller) throws UserException {

        Racun narudzba = getFunctionArguments().getRacun();
        // Stored in the field so checkForNonIncludedNapojnica and the inherited payment code work
        // on the remote order.
        this.racun = narudzba;
        RemoteKonobar remoteKonobar = getFunctionArguments().getRemoteKonobar();

        // Binds the order to the remote waiter's own RacuniController, which is separate from the
        // controller parameter.
        remoteKonobar.getRemoteRacuniController().getRacuniController().setRacun(narudzba,true);


        if(LOG.isDebugEnabled()){
            LOG.debug("Brza naplata narudzne "+narudzba.getRedniBrojNarudzbe());
        }

        if(null == controller){
            throw new IllegalStateException();
        }

        // isEnabled binds the order to this controller again, so the getRacun() call below returns
        // the remote order.
        if(!this.isEnabled(controller)){
            throw new UserException(BUNDLE,"error.nijeMoguceIzvrsitiFunkciju");
        }

        VrstaNaplate vrstaNaplate = application.getKasaController().getDefaultVrstaNaplate();
        
        // Refused when the bill was taken over from PSO and the setting for the default payment
        // type's sifra disables quick payment for guest orders.
        if(controller.getRacun().isRacunPreuzetIzPSO() && isDisableBrzaNaplataZaNaplaceneNarudzbeGosta(racun, vrstaNaplate.getSifra())){
            throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
        }

        checkForNonIncludedNapojnica(this.racun);

        NaplataRacuna naplataRacuna = getFunctionArguments().getNaplataRacuna();

        Cjenik cjenik = getFunctionArguments().getCjenik();

        // Guest count, bill id and total are copied from the order, overwriting whatever the
        // argument record held.
        naplataRacuna.setBrojGostiju(narudzba.getBrojGostiju());
        naplataRacuna.setRacunId(narudzba.getId());
        naplataRacuna.setTotal(narudzba.getTotal());


        naplataRacuna(narudzba,cjenik,naplataRacuna,vrstaNaplate,this.getDefaultRacunPrinter(),controller,remoteKonobar.getKonobar());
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
}
