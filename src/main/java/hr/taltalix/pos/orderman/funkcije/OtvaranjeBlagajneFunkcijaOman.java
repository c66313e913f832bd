/*
 * Opens the till like the base opening function, but the confirmation step commits the opening at
 * once without asking. The constructor passes null as the second base argument.
 */
package hr.taltalix.pos.orderman.funkcije;

import hr.taltalix.pos.model.OtvaranjeBlagajneFunkcija;
import hr.taltalix.pos.model.OtvaranjeBlagajneProcessor;

import java.util.Date;

public class OtvaranjeBlagajneFunkcijaOman extends OtvaranjeBlagajneFunkcija {

    public OtvaranjeBlagajneFunkcijaOman(final String naziv) {
        super(naziv, null);
    }

    @Override
    protected void confirmation(final OtvaranjeBlagajneProcessor processor, final Date time) {
        // nema potvrde
        commitOtvaranje(processor);
    }

}
