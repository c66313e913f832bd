/*
 * Forwards each received function code and its arguments to the RemoteRacuniController held here.
 * setRacuniController must be called before executeFunkcija, or the forwarding call has no target.
 */
package hr.taltalix.pos.remote;

import hr.taltalix.pos.data.Konobar;

public class AndroidRemoteKonobar implements RemoteKonobar {

    private Konobar konobar;
    private RemoteDevice remoteDevice;
    private RemoteRacuniController racuniController;

    @Override
    public RemoteRacuniController getRacuniController() {
        return racuniController;
    }

    public void setRacuniController(RemoteRacuniController racuniController) {
        this.racuniController = racuniController;
    }

    @Override
    public void executeFunkcija(RemoteFunkcijaSifra sifra, Object[] args) {
        // proslijedjuje primljenu komandu u funkciju servera u RacuniController-u
        racuniController.executeFunkcija(sifra, args);
    }
}
