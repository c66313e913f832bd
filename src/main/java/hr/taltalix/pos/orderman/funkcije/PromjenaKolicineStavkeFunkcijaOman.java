/*
 * Changes the quantity of the controller's current item from the order terminal. It runs the
 * enabled check first, reads the quantity from argument index 1, and clamps it to the item's
 * allowed range before calling the base method.
 */
package hr.taltalix.pos.orderman.funkcije;

import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.PromjenaKolicineStavkeFunkcija;
import hr.taltalix.pos.model.RacuniController;

import java.math.BigDecimal;

public class PromjenaKolicineStavkeFunkcijaOman extends PromjenaKolicineStavkeFunkcija {

    public PromjenaKolicineStavkeFunkcijaOman(final String naziv) {
        super(naziv, null);
    }

    @Override
    public void execute(final RacuniController controller) throws UserException {
        // as the till's execute: the check also keeps the waiter the processor works for
        if (!isEnabled(controller)) {
            throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
        }
        Stavka stavka = controller.getStavka();
        final Object[] arguments = OmanFunctionArguments.argumentsOf(this);

        BigDecimal kolicina = (BigDecimal) arguments[1];
        // A missing quantity is treated as one.
        if (null == kolicina) {
            kolicina = BigDecimal.ONE;
        }
        // The quantity is clamped to the range Stavka.MIN_KOLICINA to Stavka.MAX_KOLICINA. A value
        // above the maximum becomes the maximum; a value below the minimum becomes the minimum.
        if (kolicina.compareTo(Stavka.MAX_KOLICINA) > 0) {
            kolicina = Stavka.MAX_KOLICINA;
        }
        if (kolicina.compareTo(Stavka.MIN_KOLICINA) < 0) {
            kolicina = Stavka.MIN_KOLICINA;
        }

        promjenaKolicine(controller.getRacun(),
                         stavka, kolicina,
                         controller.getKasa(),
                         controller.getKonobar(),
                         controller, "OMAN");

    }

}
