/*
 * Quick payment run from a remote request: the bill, waiter, payment data, terminal data and
 * printer all come from the function arguments rather than from the local screen. isEnabled binds
 * the argument bill to the given controller, requires a waiter, checks the default payment type
 * against the bill's price list and rejects price lists that need a note. execute binds the bill
 * on the waiter's own controller, runs isEnabled again, builds one payment entry with the default
 * payment type plus any PSO tip, and hands it all to naplataRacuna. Plugin errors from the
 * post-payment external event are caught.
 */
package hr.taltalix.pos.remote.funkcije;

import hr.taltalix.common.model.event.PluginException;
import hr.taltalix.eftpos.TerminalEft;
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
import hr.taltalix.pos.model.BrzaNaplataFunkcija;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BrzaNaplataFunkcijaPost extends BrzaNaplataFunkcija {
    protected static final Log LOG = LogFactory.getLog(BrzaNaplataFunkcijaPost.class);

    public BrzaNaplataFunkcijaPost(String naziv, ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    @Override
    public boolean isEnabled(RacuniController controller) {
        // A missing application or cash register controller makes the function unavailable rather
        // than raising an error.
        if (null == application) {
            return false;
        }

        KasaController kasaController = this.application.getKasaController();
        if (null == kasaController) {
            return false;
        }

        if (null == controller) {
            return false;
        }
        Racun racun = getFunctionArguments().getRacun();
        RemoteKonobar remoteKonobar = getFunctionArguments().getRemoteKonobar();
        // Binding happens before the waiter and bill checks, so it takes effect even when the
        // method then returns false or throws.
        controller.setRacun(racun, true);

        Konobar konobar = remoteKonobar.getKonobar();
        // ako nema konobara baci iznimku
        if (null == konobar) {
            // A missing waiter throws instead of returning false, so the caller gets the bundle
            // message.
            throw new IllegalArgumentException(BUNDLE.getString("error.remoteKonobarNeSadrziKonobara"));
        }

        if (null == racun) {
            return false;
        }

        boolean vrstaNaplateValid = false;
        // Any failure while reading or checking the payment type becomes an
        // IllegalArgumentException with a bundle message; the cause is not attached.
        try {
            final VrstaNaplate defaultVrstaNaplate = kasaController.getDefaultVrstaNaplate();
            vrstaNaplateValid = kasaController.isVrstaNaplateValid(racun.getCjenikId(), defaultVrstaNaplate);
        } catch (Exception e) {
            throw new IllegalArgumentException(BUNDLE.getString("error.dohvacanjeVrstiNaplate"));
        }

        // A price list that requires a note throws a UserException with a reason, instead of just
        // reporting the function as unavailable.
        boolean cjenikNeedsNapomena = cjenikNeedsNapomena(getFunctionArguments().getCjenik(), racun);
        if (cjenikNeedsNapomena) {
            throw new UserException(BUNDLE.getString("error.cjenikObaveznaNapomena"));
        }

        // Short-circuit order means super.isEnabled runs only once the bill is known and before
        // the payment type result is used.
        return null != racun
                && super.isEnabled(controller)
                && vrstaNaplateValid;
    }

    @Override
    public RacunPrinter getDefaultRacunPrinter() {  return getFunctionArguments().getRacunPrinter(); }

    @Override
    public void execute(RacuniController controller) throws UserException {

        Racun narudzba = getFunctionArguments().getRacun();
        // Kept in the racun field because the later checks and helpers in execute read this.racun.
        this.racun = narudzba;
        RemoteKonobar remoteKonobar = getFunctionArguments().getRemoteKonobar();

        // The bill is set on the remote waiter's controller, which need not be the controller
        // passed in.
        remoteKonobar.getRemoteRacuniController().getRacuniController().setRacun(narudzba, true);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Brza naplata narudzne " + narudzba.getRedniBrojNarudzbe());
        }

        if (null == controller) {
            throw new IllegalStateException();
        }

        // isEnabled also binds the bill on controller and can throw on its own, so this line may
        // end execute with a different exception.
        if (!isEnabled(controller)) {
            throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
        }

        VrstaNaplate vrstaNaplate = application.getKasaController().getDefaultVrstaNaplate();
        // ako je postavljen parametar disableBrzaNaplataZaNaplaceneNarudzbeGosta na true, ne moze se kornisiti brza naplata za naplacene narudzbe gosta
        if (controller.getRacun().isRacunPreuzetIzPSO() && isDisableBrzaNaplataZaNaplaceneNarudzbeGosta(this.racun, vrstaNaplate.getSifra())) {
            throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
        }

        checkForNonIncludedNapojnica(this.racun);

        NaplataRacuna naplataRacuna = getFunctionArguments().getNaplataRacuna();
        TerminalEft terminalData = getFunctionArguments().getTerminalData();

        // Guest count, id and total are copied from the bill, so the amount charged is always the
        // bill total.
        naplataRacuna.setBrojGostiju(narudzba.getBrojGostiju());
        naplataRacuna.setRacunId(narudzba.getId());
        naplataRacuna.setTotal(narudzba.getTotal());

        List<NaplataDataHolder> naplataDataHolders = new LinkedList<>();
        // Starts with exactly one entry for the default payment type; addPsoNapojnica may add
        // further entries to this list.
        naplataDataHolders.add(new NaplataDataHolder(naplataRacuna, vrstaNaplate));

        NarudzbaGosta narudzbaGosta = controller.getNarudzbaGosta(this.racun);
        addPsoNapojnica(this.racun, naplataDataHolders, narudzbaGosta);
        // A null guest order counts as unpaid.
        boolean isPlacenaNarudzbaGosta = Objects.nonNull(narudzbaGosta) && narudzbaGosta.isOznakaPlaceno();
        // True when any item currently on the controller is marked prepaid.
        boolean prepaidAddedManually = controller.getStavke().stream().anyMatch(Stavka::isPrepaid);
        naplataRacuna(narudzba, terminalData, naplataDataHolders, getDefaultRacunPrinter(), controller, remoteKonobar.getKonobar(), isPlacenaNarudzbaGosta, prepaidAddedManually);
    }

    @Override
    protected void publishPostNaplataVanjskiSustavEvent(final Kasa kasa, final Racun r, final List<NaplataDataHolder> naplataRacuna) {
        // A PluginException is printed and not rethrown, so the payment already made stands.
        try {
            super.publishPostNaplataVanjskiSustavEvent(kasa, r, naplataRacuna);
        } catch (PluginException e) {
            e.printStackTrace();
        }
    }
}
