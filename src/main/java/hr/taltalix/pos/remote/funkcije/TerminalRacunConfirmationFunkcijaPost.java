/*
 * Confirms a terminal bill on a remote request: the bill and printer come from the function
 * arguments instead of the controller. isEnabled checks that argument bill through the parent's
 * _isEnabled, and execute hands bill, printer and controller to executeConfirmation.
 */
package hr.taltalix.pos.remote.funkcije;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.TerminalRacunConfirmationFunkcija;
import hr.taltalix.pos.print.RacunPrinter;

public class TerminalRacunConfirmationFunkcijaPost extends TerminalRacunConfirmationFunkcija {

    public TerminalRacunConfirmationFunkcijaPost(String naziv, ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    @Override
    public boolean isEnabled(RacuniController controller) {
        return super._isEnabled(controller, getFunctionArguments().getRacun());
    }

    @Override
    public void execute(RacuniController controller) throws UserException {
        // The controller is checked before the arguments are read; execute does not call isEnabled
        // itself.
        if (null == controller) {
            throw new IllegalStateException();
        }

        Racun racun = getFunctionArguments().getRacun();
        RacunPrinter racunPrinter = getFunctionArguments().getRacunPrinter();
        super.executeConfirmation(racun, racunPrinter, controller);
    }
}
