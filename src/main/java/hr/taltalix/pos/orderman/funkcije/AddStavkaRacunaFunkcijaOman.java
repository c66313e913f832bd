/*
 * Adds a map of price-list articles with BigDecimal values to the current bill from an Orderman
 * call. Both isEnabled and execute first reload the positional arguments, check that there are two
 * with a Map second, and rebuild the superclass's typed arguments from that map. The function is
 * enabled only when every entry passes the superclass's per-article check.
 */
package hr.taltalix.pos.orderman.funkcije;

import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.AddStavkaRacunaFunkcija;
import hr.taltalix.pos.model.RacuniController;

import java.math.BigDecimal;
import java.util.Map;

public class AddStavkaRacunaFunkcijaOman extends AddStavkaRacunaFunkcija{
    /** Positional arguments of the Orderman call, see OmanFunctionArguments */
    private Object[] arguments = new Object[0];

    public AddStavkaRacunaFunkcijaOman(String name) {
        super(name, null);
    }

    /**
     * Takes the positional arguments of the current Orderman call. The superclass reads its own
     * typed arguments, so they are built from the article map.
     */
    @SuppressWarnings("unchecked")
    private void readArguments() {
        final Object[] omanArguments = OmanFunctionArguments.argumentsOf(this);
        // An empty argument list keeps the arguments stored before, which start as an empty array.
        if (omanArguments.length > 0) {
            setArguments(omanArguments);
            setFunctionArguments(createBuilderInstance()
                    .withArtikliCjenika((Map<ArtikalCjenika, BigDecimal>) arguments[1])
                    .withRaspodjelaKolicina(1).createArguments());
        }
    }


    public void setArguments(Object... arguments) {
        // Exactly two arguments are accepted and the second must be a Map; anything else raises
        // IllegalArgumentException with a bundled message.
        if (arguments.length != 2 || !(arguments[1] instanceof Map)) {
            throw new IllegalArgumentException(BUNDLE.getString("error.pogresniParametri"));
        }
        this.arguments = arguments;
    }


    public boolean isEnabled(RacuniController racuniController) {
        if(null == racuniController) return false;
        readArguments();

        Kasa            kasa            = racuniController.getKasa();
        Racun           racun           = racuniController.getRacun();
 
        // With no arguments stored yet, the function counts as disabled.
        if(arguments.length < 2) return false;

        // One failing entry disables the whole call: with two articles where the second fails,
        // false is returned, while an empty map gives true.
        for(Map.Entry<ArtikalCjenika, BigDecimal> entry: ((Map<ArtikalCjenika, BigDecimal>)arguments[1]).entrySet()){
            if(!_isEnabled(kasa, racun, entry.getKey(), entry.getValue(), racuniController, false, false)) return false;
        }
        return true;
    }


    public void execute(RacuniController tableController) throws UserException {
        if(null == tableController) throw new IllegalStateException();
        readArguments();

        addArtikli((Map<ArtikalCjenika, BigDecimal>)arguments[1], tableController, 1, null);
    }
}
