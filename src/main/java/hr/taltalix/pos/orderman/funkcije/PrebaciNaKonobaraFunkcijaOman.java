/*
 * Moves a bill to another waiter from the order terminal. setArguments checks the shape of the
 * argument array, and execute passes its typed entries to the base transfer method. setArguments
 * must run before execute.
 */
package hr.taltalix.pos.orderman.funkcije;

import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.PrijenosRacunaNaDrugogKonobaraFunkcija;
import hr.taltalix.pos.model.RacuniController;

public class PrebaciNaKonobaraFunkcijaOman extends PrijenosRacunaNaDrugogKonobaraFunkcija {

    public PrebaciNaKonobaraFunkcijaOman(final String naziv) {
        super(naziv);
    }

    @Override
    public void setArguments(final Object... arguments) {
        // The array is stored before it is checked, so a rejected array still replaces the earlier
        // arguments.
        this.arguments = arguments;

        // Index 0 is not checked. The length must be exactly 4, and indexes 1 to 3 must hold a
        // Konobar, a String and a Racun.
        if (4 != arguments.length ||
                !(arguments[1] instanceof Konobar) ||
                !(arguments[2] instanceof String) ||
                !(arguments[3] instanceof Racun)) {
            throw new IllegalArgumentException(BUNDLE.getString("error.pogresniParametri") + " PrebaciNaKonobaraFunkcijaOman");
        }
    }

    @Override
    public void execute(final RacuniController controller) throws UserException {
        if (null == controller) {
            throw new IllegalStateException();
        }

        try {
            prebaciRacunNaKonobara(controller, (Konobar)arguments[1], (String)arguments[2], (Racun)arguments[3]);
        } catch (Exception e) {
            // Any failure in the transfer is rewrapped with its message, so callers only ever see
            // a UserException.
            throw new UserException(e.getMessage(), e);
        }
    }

}
