/*
 * Price-list change for a bill that passes null as the base constructor's second argument.
 */
package hr.taltalix.pos.orderman.funkcije;

import hr.taltalix.pos.model.PromjenaCjenikaRacunaFunkcija;

public class PromjenaCjenikaRacunaFunkcijaOman extends PromjenaCjenikaRacunaFunkcija {

    public PromjenaCjenikaRacunaFunkcijaOman(final String naziv) {
        super(naziv, null);
    }

}
