package hr.taltalix.pos.orderman.funkcije;

import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.NaplataFunkcija;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.print.RacunPrinter;

import java.util.ArrayList;
import java.util.List;

public abstract class NaplataFunkcijaOman extends NaplataFunkcija
{

    public NaplataFunkcijaOman(String name, ParametriKaseService parametriKaseService){
        super(name, parametriKaseService);
    }

    public void execute(RacuniController tableController) throws UserException
    {
        // Argument order is fixed: 1 NaplataRacuna, 2 VrstaNaplate, 3 RacunPrinter. The bill
        // comes from the controller, which must be non-null.
        final Object[] arguments = OmanFunctionArguments.argumentsOf(this);
        // The superclass reads its own typed arguments; an Orderman payment uses their defaults
        // (no EFT terminal).
        setFunctionArguments(createBuilderInstance().createArguments());
        final List<NaplataDataHolder> naplate = new ArrayList<NaplataDataHolder>();
        naplate.add(new NaplataDataHolder((NaplataRacuna)arguments[1], (VrstaNaplate)arguments[2]));
        naplataRacuna(
                tableController.getRacun(),
                null,
                naplate,
                (RacunPrinter)arguments[3],
                tableController,
                tableController.getKonobar(),
                false,
                false
        );
    }
}
