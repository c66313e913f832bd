package hr.taltalix.pos.orderman.funkcije;

import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.BrzaNaplataFunkcija;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.print.RacunPrinter;

public abstract class BrzaNaplataFunkcijaOman extends BrzaNaplataFunkcija
{

    public BrzaNaplataFunkcijaOman(String name, ParametriKaseService parametriKaseService){
        super(name, parametriKaseService);
    }
    

    /**
     * The printer comes from the waiter in arguments[0], so that argument must be an
     * OrdermanKonobar.
     */
    public RacunPrinter getDefaultRacunPrinter()
    {
        OrdermanKonobar ordermanKonobar = (OrdermanKonobar)OmanFunctionArguments.argumentsOf(this)[0];

        RacunPrinter racunPrinter = ordermanKonobar.getDefaultRacunPrinter();

        return racunPrinter;
    }
}
