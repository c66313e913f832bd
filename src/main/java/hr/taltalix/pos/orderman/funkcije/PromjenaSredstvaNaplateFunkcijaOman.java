/*
 * Changes a bill's payment method from the order terminal. One payment is built from arguments[1]
 * and arguments[2], and it goes to the base promjenaNaplate together with the printer from
 * arguments[3] and the controller's bill.
 */
package hr.taltalix.pos.orderman.funkcije;

import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.PromjenaSredstvaNaplateFunkcija;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.print.RacunPrinter;

import java.util.ArrayList;
import java.util.List;

public abstract class PromjenaSredstvaNaplateFunkcijaOman extends PromjenaSredstvaNaplateFunkcija {

    public PromjenaSredstvaNaplateFunkcijaOman(final String naziv, final ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    @Override
    public void execute(final RacuniController controller) throws UserException {
        // The terminal's arguments are taken here, before setFunctionArguments replaces the
        // superclass's typed arguments with the builder's defaults.
        final Object[] arguments = OmanFunctionArguments.argumentsOf(this);
        // The superclass reads its own typed arguments; their defaults apply here.
        setFunctionArguments(createBuilderInstance().createArguments());
        // Each call carries exactly one payment, so the list always holds a single element.
        final List<NaplataDataHolder> naplate = new ArrayList<NaplataDataHolder>();
        // arguments[1] must be a NaplataRacuna, arguments[2] a VrstaNaplate and arguments[3] a
        // RacunPrinter, or the casts throw.
        naplate.add(new NaplataDataHolder((NaplataRacuna)arguments[1], (VrstaNaplate)arguments[2]));
        promjenaNaplate(controller.getRacun(),
                        naplate,
                        (RacunPrinter)arguments[3],
                        controller);
    }

}
