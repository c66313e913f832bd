package hr.taltalix.pos.orderman.funkcije;

import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.NaplataFunkcija;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.print.RacunPrinter;

public abstract class NaplataFunkcijaOman extends NaplataFunkcija
{

    public NaplataFunkcijaOman(String name){
        super(name);
    }

    public void execute(RacuniController tableController) throws UserException
    {
        // Argument order is fixed: 1 NaplataRacuna, 2 VrstaNaplate, 3 RacunPrinter. The bill and
        // price list come from the controller, which must be non-null.
        naplataRacuna(
                tableController.getRacun(),
                tableController.getCjenik(),
                (NaplataRacuna)arguments[1],
                (VrstaNaplate)arguments[2],
                (RacunPrinter)arguments[3],
                tableController
        );
    }
}
