package hr.taltalix.pos.remote.funkcije;

import hr.taltalix.licences.LicenceType;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.functionarguments.OperaLoyaltyFunctionArguments;
import hr.taltalix.pos.model.functionarguments.builders.OperaLoyaltyFunctionArgumentsBuilder;

/**
 * Udaljeno (POS-T) koristenje Opera loyalty kartice: broj kartice iz argumenata upisuje se na
 * narudzbu, a naplata koja slijedi koristi karticu u Operi. Samo uz OPERA licencu i ukljucen
 * Opera loyalty.
 */
public class OperaLoyaltyFunkcijaPost extends Funkcija<OperaLoyaltyFunctionArguments, OperaLoyaltyFunctionArgumentsBuilder> {

    private KagApplication application;

    public OperaLoyaltyFunkcijaPost(String naziv) {
        super(naziv);
    }

    @Override
    public boolean isEnabled(RacuniController controller) {
        return null != controller && null != controller.getRacun()
                && application.isLicenceValid(LicenceType.OPERA) && application.isOperaLoyaltyEnabled();
    }

    @Override
    public void execute(RacuniController controller) throws UserException {
        if (!isEnabled(controller)) {
            throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
        }
        controller.getRacun().setLoyaltyBroj(getFunctionArguments().getLoyaltyNumber());
    }

    public void setApplication(KagApplication application) {
        this.application = application;
    }
}
