/*
 * Prints a message on a remote request. It finds the cost centre whose code came in the payload
 * among the cash register's valid cost centres and reads whether messages are saved to the
 * database. It then passes the message, cost centre, save flag and remote waiter to the inherited
 * porukaText. An unknown code stops the function with a user error before anything is printed or
 * saved.
 */
package hr.taltalix.pos.remote.funkcije;

import hr.taltalix.pos.data.MjestoTroska;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.IspisPorukeFunkcija;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Collection;
import java.util.Objects;

public class IspisPorukeFunkcijaPost extends IspisPorukeFunkcija {
    public IspisPorukeFunkcijaPost(String naziv, ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    @Override
    public void execute(RacuniController controller) throws UserException {
        // A null controller throws IllegalStateException, not a user message.
        if (null == controller) {
            throw new IllegalStateException();
        }
        String sifraMt = getFunctionArguments().getSifraMt();
        String poruka = getFunctionArguments().getPoruka();
        RemoteKonobar remoteKonobar = getFunctionArguments().getRemoteKonobar();
        KasaController kasaController = controller.getKasaController();
        // dohvat svih validnih mjesta troska
        Collection<MjestoTroska> validMjestaTroska = kasaController.getValidMjestaTroska();

        // dohvati parametar kase da li se poruke spremaju u bazu
        boolean saveToDatabase = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.SPREMANJE_PORUKA);

        // uzmi mt sa sifrom poslanom iz payload-a
        MjestoTroska mjestoTroska = validMjestaTroska.stream()
                .filter(mt -> mt.getSifra().equals(sifraMt))
                .findFirst()
                .orElse(null);

        // findFirst takes the first match if codes repeat; a null sifraMt matches nothing, because
        // equals with null returns false, so it also ends here.
        if (Objects.isNull(mjestoTroska)) {
            throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
        }

        porukaText(poruka, mjestoTroska, controller, saveToDatabase, remoteKonobar.getKonobar());
    }
}
