package hr.taltalix.pos.orderman.funkcije;

import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.StornoStavkeFunkcija;

/**
 * Orderman storno of the item the handheld set on the controller (NarudzbaContext.stavkaRemove).
 * The call's arguments are positional (OmanFunctionArguments), so the superclass gets empty typed
 * arguments and takes the controller's item and bill.
 */
public class StornoStavkeFunkcijaOman extends StornoStavkeFunkcija {

    public StornoStavkeFunkcijaOman(final String naziv, final ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    @Override
    public boolean isEnabled(final RacuniController controller) {
        createFunctionArgumentInstance();
        return super.isEnabled(controller);
    }

    @Override
    public void execute(final RacuniController controller) throws UserException {
        createFunctionArgumentInstance();
        super.execute(controller);
    }
}
