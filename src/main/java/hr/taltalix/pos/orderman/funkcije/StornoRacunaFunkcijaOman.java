package hr.taltalix.pos.orderman.funkcije;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.StornoRacunaFunkcija;

/**
 * Orderman storno of the controller's order. The waiter confirmed it on the handheld, so the
 * till's screen asks nothing: no note, the till's default receipt printer, and where the till
 * would ask for an authorisation the handheld has none to give. The call's arguments are
 * positional (OmanFunctionArguments), so the superclass gets empty typed arguments.
 */
public abstract class StornoRacunaFunkcijaOman extends StornoRacunaFunkcija {

    public StornoRacunaFunkcijaOman(final String naziv, final ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    @Override
    public void execute(final RacuniController controller) throws UserException {
        createFunctionArgumentInstance();
        if (!isEnabled(controller)) {
            throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
        }
        Racun racun = controller.getRacun();
        if (racun.isOtvoren() ? isForAutorizacijuNarudzbe(controller, isPraznaNarudzba(controller, racun))
                : !canOdradiStornoAkcijuRacuna(controller)) {
            throw new UserException(BUNDLE, "error.neuspjesnaAutorizacija");
        }
        stornoRacuna(controller, application.getKasaController().getDefaultRacunPrinter(), racun, controller.getKonobar(), false);
    }
}
