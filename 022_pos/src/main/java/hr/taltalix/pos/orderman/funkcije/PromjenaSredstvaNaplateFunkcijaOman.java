package hr.taltalix.pos.orderman.funkcije;

import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.PromjenaSredstvaNaplateFunkcija;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.print.RacunPrinter;

/**
 * Abstract, so concrete subclasses must be used. Expects arguments 1 to 3 in the order
 * NaplataRacuna, VrstaNaplate, RacunPrinter.
 */
public abstract class PromjenaSredstvaNaplateFunkcijaOman extends PromjenaSredstvaNaplateFunkcija {

    public PromjenaSredstvaNaplateFunkcijaOman(final String naziv) {
        super(naziv);
    }

    @Override
    public void execute(final RacuniController controller) throws UserException {
        // A value of the wrong type at these indexes throws ClassCastException. Index 0 is not
        // read.
        promjenaNaplate(controller.getRacun(),
                        (NaplataRacuna)arguments[1],
                        (VrstaNaplate)arguments[2],
                        (RacunPrinter)arguments[3],
                        controller);
    }

}
