/*
 * Transcribes a rate from an order terminal. It takes the processor bean from the application
 * context and opens a PrijepisTecajaFrame on the waiter's device. On OK, the frame is disposed
 * first, then the till and the frame's bank, currency and code go to the processor and finish is
 * called. A ProcessorException is shown as a message on the device. OK and cancel both return to
 * the waiter's context. arguments[0] must hold an OrdermanKonobar.
 */
package hr.taltalix.pos.orderman.funkcije;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanCancelEvent;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanCommitCancelListener;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanCommitEvent;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.PrijepisTecajaFunkcija;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.ui.prijepisTecaja.PrijepisTecajaProcessor;

public class PrijepisTecajaFunkcijaOman extends PrijepisTecajaFunkcija {

    public PrijepisTecajaFunkcijaOman(final String naziv) {
        super(naziv);
    }

    @Override
    public void execute(final RacuniController controller) throws UserException {
        final PrijepisTecajaProcessor processor =
                (PrijepisTecajaProcessor)application.getApplicationContext().getBean("prijepisTecajaProcessor");

        // The first argument must be the waiter object, or the cast throws ClassCastException.
        final OrdermanKonobar ordermanKonobar = (OrdermanKonobar)arguments[0];

        final PrijepisTecajaFrame framy = new PrijepisTecajaFrame(ordermanKonobar.getOrdermanDevice(), processor);

        framy.addCommitCancelListener(new OmanCommitCancelListener() {

            @Override
            public void onOK(final OmanCommitEvent e) {
                // The frame is disposed before its getters are read. This works because those
                // getters only return plain fields.
                framy.dispose();
                try {
                    // The chosen values can be null if the user committed without choosing, and
                    // they reach the processor as they are.
                    processor.setKasa(controller.getKasa());
                    processor.setBanka(framy.getBanka());
                    processor.setValuta(framy.getValuta());
                    processor.setValutaOznaka(framy.getOznakaValute());

                    processor.finish();
                } catch (ProcessorException pe) {
                    OmanMessageBox.showMessage(ordermanKonobar.getOrdermanDevice(), pe.getMessage());
                }
                // back to the waiter's screen the list was chosen on
                ordermanKonobar.activateContext();
            }

            @Override
            public void onCancel(final OmanCancelEvent e) {
                framy.dispose();
                ordermanKonobar.activateContext();
            }
        });

        framy.show();
    }

}
