/*
 * Changes the default price list from the order terminal. It calls the base promjenaDefaultCjenika
 * directly and adds no checks or arguments of its own.
 */
package hr.taltalix.pos.orderman.funkcije;

import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.PromjenaDefaultCjenikaFunkcija;
import hr.taltalix.pos.model.RacuniController;

public class PromjenaDefaultCjenikaFunkcijaOman extends PromjenaDefaultCjenikaFunkcija {

    public PromjenaDefaultCjenikaFunkcijaOman(final String naziv) {
        super(naziv);
    }

    @Override
    public void execute(final RacuniController controller) throws UserException {
        promjenaDefaultCjenika(controller);
    }

}
