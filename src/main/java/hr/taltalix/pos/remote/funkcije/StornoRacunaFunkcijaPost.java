/*
 * Runs a storno of an order or a bill sent by a remote device without asking anything on the till
 * screen. It sets the bill from the arguments if one is given, checks that the function is
 * enabled, and decides whether authorization is needed. When it is, the waiter named by authCode
 * must pass canStorno. It then fills the inherited note, tip and printer fields and calls
 * stornoRacuna. For a closed bill holding a ticket, it also cancels the internet ticket.
 */
package hr.taltalix.pos.remote.funkcije;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.StornoRacunaFunkcija;
import hr.taltalix.pos.model.functionarguments.impl.StornoRacunaFunkcijaArguments;
import hr.taltalix.pos.print.RacunPrinter;

/**
 * Udaljeni (POS-T) storno narudzbe ili racuna. Konobar ga je potvrdio na uredjaju, pa se na ekranu
 * kase nista ne pita: napomena, storno napojnice i printer dolaze u argumentima, a gdje bi kasa
 * trazila autorizaciju, autorizira konobar cija je lozinka u argumentima (authCode).
 */
public abstract class StornoRacunaFunkcijaPost extends StornoRacunaFunkcija {

    public StornoRacunaFunkcijaPost(String naziv, ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    @Override
    public void execute(RacuniController controller) throws UserException {
        if (null == controller) {
            throw new IllegalStateException();
        }
        StornoRacunaFunkcijaArguments arguments = getFunctionArguments();
        // Without a bill in the arguments, the controller's current bill is used.
        if (null != arguments.getRacun()) {
            controller.setRacun(arguments.getRacun(), true);
        }
        if (!isEnabled(controller)) {
            throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
        }
        Racun racun = controller.getRacun();
        // An open order asks isForAutorizacijuNarudzbe, taking into account whether the order is
        // empty. A closed bill needs authorization only when the current waiter cannot do the
        // storno himself.
        boolean trebaAutorizacija = racun.isOtvoren()
                ? isForAutorizacijuNarudzbe(controller, isPraznaNarudzba(controller, racun))
                : !canOdradiStornoAkcijuRacuna(controller);
        if (trebaAutorizacija) {
            // A null or empty authCode leaves no authoriser, and the outcome then rests on
            // canStorno with null.
            stornoAutorizirao = UtilitiesText.isNullOrEmpty(arguments.getAuthCode()) ? null
                    : getKonobar(arguments.getAuthCode(), controller.getKasa().getId(), true);
            if (!canStorno(stornoAutorizirao, racun)) {
                throw new UserException(BUNDLE, "error.neuspjesnaAutorizacija");
            }
        }
        // A missing flag counts as false.
        isStornoNapojnice = Boolean.TRUE.equals(arguments.getStornoNapojnice());
        if (!UtilitiesText.isNullOrEmpty(arguments.getStornoNapomena())) {
            // The storno note is appended to the bill's note, with a missing note taken as "".
            // With no storno note, novaNapomena is left untouched.
            novaNapomena = concatenateNapomene(null == racun.getNapomena() ? "" : racun.getNapomena(), arguments.getStornoNapomena());
        }
        // The device's printer wins; otherwise the till's default printer is used.
        RacunPrinter racunPrinter = null != arguments.getRacunPrinter() ? arguments.getRacunPrinter()
                : application.getKasaController().getDefaultRacunPrinter();
        stornoRacuna(controller, racunPrinter, racun, controller.getKonobar(), false);
        if (!racun.isOtvoren() && containsTicket(racun)) {
            stornoInternetTicketa(racun);
        }
    }
}
