/*
 * Runs a change of payment means on a bill sent by a remote device. The order from the arguments
 * becomes the controller's current bill, the inherited enable check runs, and promjenaNaplate gets
 * that bill with the new payments and printer from the arguments.
 */
package hr.taltalix.pos.remote.funkcije;

import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.PromjenaSredstvaNaplateFunkcija;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.functionarguments.impl.PromjenaSredstvaNaplateFunkcijaArguments;

/**
 * Udaljena (POS-T) promjena sredstva naplate placenog racuna: racun, nove naplate i printer dolaze
 * u argumentima umjesto iz dijaloga naplate na kasi.
 */
public abstract class PromjenaSredstvaNaplateFunkcijaPost extends PromjenaSredstvaNaplateFunkcija {

    public PromjenaSredstvaNaplateFunkcijaPost(String naziv, ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    @Override
    public void execute(RacuniController controller) throws UserException {
        if (null == controller) {
            throw new IllegalStateException();
        }
        PromjenaSredstvaNaplateFunkcijaArguments arguments = getFunctionArguments();
        // Setting the bill comes before isEnabled, so the check and promjenaNaplate see the order
        // sent by the device, not the controller's previous bill.
        controller.setRacun(arguments.getNarudzba(), true);
        if (!isEnabled(controller)) {
            throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
        }
        // A failed check throws before this line, so no payment is changed.
        promjenaNaplate(controller.getRacun(), arguments.getNaplataDataHolderList(), arguments.getRacunPrinter(), controller);
    }
}
