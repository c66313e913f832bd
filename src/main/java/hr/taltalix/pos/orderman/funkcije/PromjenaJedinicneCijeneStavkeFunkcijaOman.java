/*
 * Sets a new unit price on the controller's current item. execute takes the price from
 * arguments[1] and passes it to the base method together with the controller's till, waiter, bill
 * and item.
 */
package hr.taltalix.pos.orderman.funkcije;

import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.PromjenaJedinicneCijeneStavkeFunkcija;
import hr.taltalix.pos.model.RacuniController;

import java.math.BigDecimal;

public class PromjenaJedinicneCijeneStavkeFunkcijaOman extends PromjenaJedinicneCijeneStavkeFunkcija {

    public PromjenaJedinicneCijeneStavkeFunkcijaOman(final String naziv) {
        super(naziv);
    }

    @Override
    public void execute(final RacuniController controller) throws UserException {
        // arguments[1] must be a BigDecimal or the cast throws. A null value is passed on
        // unchanged.
        BigDecimal cijena = (BigDecimal)arguments[1];
        promjenaJedinicneCijene(controller.getKasa(), controller.getKonobar(), controller.getRacun(), controller.getStavka(), cijena);
    }

}
