/*
 * Sets a bill's price list from a pay card for a remote waiter request. execute checks the
 * controller and enablement, reads waiter, card number, price list and order from the function
 * arguments, validates the card, runs the inherited doExecute and then binds the order to the
 * controller. postaviCjenik does the actual change through a ChangeCjenikRacunaProcessor.
 */
package hr.taltalix.pos.remote.funkcije;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.paycardplugin.model.PostaviCjenikSaKarticeFunkcija;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.ChangeCjenikRacunaProcessor;
import hr.taltalix.pos.model.RacuniController;

import java.util.Objects;

public abstract class PostaviCjenikSKarticeFunkcijaPost extends PostaviCjenikSaKarticeFunkcija {

	protected PostaviCjenikSKarticeFunkcijaPost(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	@Override
	public void execute(RacuniController controller) throws UserException {
        if(Objects.isNull(controller)){
            throw new IllegalStateException();
        }
        if(!this.isEnabled(controller)){
            throw new UserException(BUNDLE,"error.nijeMoguceIzvrsitiFunkciju");
        }
        
        Konobar konobar = getFunctionArguments().getRemoteKonobar().getKonobar();
        String brojKartice = getFunctionArguments().getBrojKartice();
        Cjenik cjenik = getFunctionArguments().getCjenik();
        Racun narudzba = getFunctionArguments().getNarudzba();

        // The card is checked before anything changes; if this throws, doExecute is not run.
        checkPayCard(controller.getKasa(), brojKartice);

        // The order is bound to the controller afterwards only if neither checkPayCard nor
        // doExecute has thrown.
        doExecute(controller, konobar, brojKartice, cjenik, narudzba);

        // ako je sve uspjesno obavljeno
        controller.setRacun(narudzba, true);
    }

    @Override
    protected Racun postaviCjenik(RacuniController controller, Kasa kasa, Konobar konobar, Racun racun, Cjenik cjenik) throws ProcessorException {
        // A new processor is created on every call.
        ChangeCjenikRacunaProcessor changeCjenikRacunaProcessor = createChangeCjenikRacunaProcessor();
        changeCjenikRacunaProcessor.setKasa(kasa);
        changeCjenikRacunaProcessor.setKonobar(konobar);
        changeCjenikRacunaProcessor.setRacun(racun);
        changeCjenikRacunaProcessor.setCjenik(cjenik);
        // finish runs after all four inputs are set.
        changeCjenikRacunaProcessor.finish();
        // Returns the bill held by the processor after finish.
        return changeCjenikRacunaProcessor.getRacun();
	}
}
