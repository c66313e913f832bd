package hr.taltalix.pos.orderman.funkcije;

import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.BrzaNaplataFunkcija;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.print.RacunPrinter;

public abstract class BrzaNaplataFunkcijaOman extends BrzaNaplataFunkcija
{

    private RacunPrinter racunPrinter;

    public BrzaNaplataFunkcijaOman(String name, ParametriKaseService parametriKaseService){
        super(name, parametriKaseService);
    }

    /**
     * The printer comes from the waiter in arguments[0], so that argument must be an
     * OrdermanKonobar. The superclass reads its own typed arguments; an Orderman payment uses
     * their defaults (no EFT terminal), as in NaplataFunkcijaOman.
     */
    @Override
    public void execute(RacuniController controller) throws UserException
    {
        OrdermanKonobar ordermanKonobar = (OrdermanKonobar)OmanFunctionArguments.argumentsOf(this)[0];
        racunPrinter = ordermanKonobar.getDefaultRacunPrinter();
        setFunctionArguments(createBuilderInstance().createArguments());
        super.execute(controller);
    }

    public RacunPrinter getDefaultRacunPrinter()
    {
        return racunPrinter;
    }
}
