/*
 * Prints an EFT slip on a remote request: execute takes the request text, terminal data and
 * printer from the function arguments and passes them with the controller to the inherited print.
 * isEnabled keeps the parent's check unchanged.
 */
package hr.taltalix.pos.remote.funkcije;

import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.IspisEftSlipaFunkcija;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.print.RacunPrinter;

public class IspisEftSlipaFunkcijaPost extends IspisEftSlipaFunkcija {
    public IspisEftSlipaFunkcijaPost(String naziv, ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    @Override
    public boolean isEnabled(RacuniController controller) {
        return super.isEnabled(controller);
    }

    @Override
    public void execute(RacuniController controller) throws UserException {
        String request = getFunctionArguments().getRequest();
        TerminalEft data = getFunctionArguments().getData();
        RacunPrinter racunPrinter = getFunctionArguments().getRacunPrinter();

        // Null handling of the request, terminal data and printer is left to print.
        print(request, data, racunPrinter, controller);
    }
}
