package hr.taltalix.pos.orderman.funkcije;

import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.AddStavkaRacunaFunkcija;
import hr.taltalix.pos.model.RacuniController;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Adds several articles at once; arguments[1] maps each ArtikalCjenika to its quantity.
 */
public class AddStavkaRacunaFunkcijaOman extends AddStavkaRacunaFunkcija{
    public AddStavkaRacunaFunkcijaOman(String name) {
        super(name);
    }


    public void setArguments(Object... arguments) {
        // Exactly two arguments are accepted, and the second must be a Map.
        if (arguments.length != 2 || !(arguments[1] instanceof Map)) {
            throw new IllegalArgumentException(BUNDLE.getString("error.pogresniParametri"));
        }
        this.arguments = arguments;
    }


    public boolean isEnabled(RacuniController racuniController) {
        if(null == racuniController) return false;

        Kasa            kasa            = racuniController.getKasa();
        Racun           racun           = racuniController.getRacun();
 
        if(arguments.length < 2) return false;

        // All entries must pass; one disabled article disables the whole function. An empty map
        // counts as enabled.
        for(Map.Entry<ArtikalCjenika, BigDecimal> entry: ((Map<ArtikalCjenika, BigDecimal>)arguments[1]).entrySet()){
            if(!_isEnabled(kasa, racun, entry.getKey(), entry.getValue(), racuniController)) return false;
        }
        return true;
    }


    public void execute(RacuniController tableController) throws UserException {
        if(null == tableController) throw new IllegalStateException();

        addArtikli((Map<ArtikalCjenika, BigDecimal>)arguments[1], tableController, 1);
    }
}
