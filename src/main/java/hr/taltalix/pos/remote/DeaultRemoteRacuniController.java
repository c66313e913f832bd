/*
 * Adapts RacuniController for remote calls. executeFunkcija asks canExecuteFunkcija, using the
 * code's string name, whether the call may run; it then runs it through a private executor or
 * throws PosRemoteServerError. getNarudzbe switches the controller's mode before reading its
 * bills.
 */
package hr.taltalix.pos.remote;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.RacuniController;

import java.util.Collection;

public class DeaultRemoteRacuniController implements RemoteRacuniController {

    // TODO: implementirati sva delegiranja

    private final RacuniController racuniController;
    private final KasaController kasaController;

    public DeaultRemoteRacuniController(RacuniController racuniController, KasaController kasaController) {
        this.racuniController = racuniController;
        this.kasaController = kasaController;
    }

    @Override
    public void executeFunkcija(RemoteFunkcijaSifra sifra, Object... args) {
        if (canExecuteFunkcija(sifra, args))
            executeFunkcija(sifra.toString(), args);
        else
            throw new PosRemoteServerError("Nije mogu\u0107e izvr\u0161iti funkciju " + sifra);
    }

    /**
     * Turns the enum into its name through toString and passes it to the private String check; a
     * null code throws NullPointerException here.
     */
    public boolean canExecuteFunkcija(RemoteFunkcijaSifra sifra, Object... args) {
        return canExecuteFunkcija(sifra.toString(), args);
    }

    private void executeFunkcija(String naziv, Object... args) {
    }

    private boolean canExecuteFunkcija(String naziv, Object... args) {
        return false;
    }

    public void setOtvoreniRacuniMode() {
        racuniController.setOtvoreniRacuniMode();
    }

    /**
     * The call order matters: setOtvoreniRacuniMode runs first, so the collection returned by
     * getRacuni reflects that mode.
     */
    public Collection<Racun> getNarudzbe() {
        setOtvoreniRacuniMode();
        return racuniController.getRacuni();
    }
}
