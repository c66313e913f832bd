/*
 * Orderman version of the add-to-table function. It checks the positional call arguments, and
 * execute passes the controller and a BasicStol, built from the Integer second argument, to
 * dodajStolu.
 */
package hr.taltalix.pos.orderman.funkcije;

import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.DodajStoluFunkcija;
import hr.taltalix.pos.model.RacuniController;

public class DodajStoluFunkcijaOman extends DodajStoluFunkcija{


    public DodajStoluFunkcijaOman(String name)
    {
        super(name);
    }

    public void setArguments(Object... arguments)
    {
        // Requires exactly two arguments, with the second an Integer used to build the Stol.
        if (arguments.length != 2 || !(arguments[1] instanceof Integer)) {
            throw new IllegalArgumentException(BUNDLE.getString("error.pogresniParametri") + " DodajStoluFunkcijaOman!");
        }
        this.arguments = arguments;
    }


    public void execute(RacuniController tableController) throws UserException {
        if(tableController == null) throw new IllegalStateException();
        try {
            // Relies on setArguments having stored a two-element array whose second entry is an
            // Integer.
            dodajStolu(tableController, new BasicStol((Integer)arguments[1]));
        } catch (Exception exe) {
            // Any failure from dodajStolu, checked or unchecked, is rethrown as a UserException
            // that keeps the original message and cause.
            throw new UserException(exe.getMessage(), exe);
        }
    }
}
