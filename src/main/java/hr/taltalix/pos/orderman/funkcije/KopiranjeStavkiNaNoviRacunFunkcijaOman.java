/*
 * Builds a map from price-list article to summed quantity over the bill's valid items. It then
 * switches the handheld's controller to open-orders mode, filters it to that bill's table, creates
 * one order and passes the map to ADD_STAVKA_RACUNA. Both services arrive through setters and must
 * be set before execute runs.
 */
package hr.taltalix.pos.orderman.funkcije;

import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.OrdermanRacuniController;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Copies the valid items of the closed bill on the controller (KopiranjeRacunaAkcijaExecutor) to a
 * new order on its table, as the handheld makes one: NOVI_RACUN, then ADD_STAVKA_RACUNA with each
 * article's quantity at the current price list. The new order stays on the controller.
 */
@SuppressWarnings("rawtypes")
public class KopiranjeStavkiNaNoviRacunFunkcijaOman extends Funkcija {

    private ArtikalCjenikaService artikalCjenikaService;

    private StavkaService stavkaService;

    public KopiranjeStavkiNaNoviRacunFunkcijaOman(final String naziv) {
        super(naziv);
    }

    @Override
    public boolean isEnabled(final RacuniController controller) {
        Racun racun = controller.getRacun();
        // Enabled only for a closed, not cancelled bill on a till that allows entry.
        return null != racun && !racun.isOtvoren() && !racun.isStorniran() && controller.getKasa().isDozvoljenUnos();
    }

    @Override
    public void execute(final RacuniController controller) throws UserException {
        // Position 0 must hold the OrdermanKonobar that the orderman controller puts there;
        // argumentsOf gives an empty array for any other arguments.
        final OrdermanKonobar ordermanKonobar = (OrdermanKonobar) OmanFunctionArguments.argumentsOf(this)[0];
        final Racun racun = controller.getRacun();
        // LinkedHashMap keeps each article at the place where it first appears, and merge adds up
        // repeated articles: items of one article with quantities 2 and 1 become a single entry of
        // 3.
        final Map<ArtikalCjenika, BigDecimal> stavke = new LinkedHashMap<ArtikalCjenika, BigDecimal>();
        for (Stavka stavka : stavkaService.findValidneStavke(racun)) {
            stavke.merge(artikalCjenikaService.findById(stavka.getArtikalCjenikaId()), stavka.getKolicina(), BigDecimal::add);
        }
        final OrdermanRacuniController ordermanController = ordermanKonobar.getOrdermanRacuniController();
        // Mode and table filter are set before createRacun, so the new order is made in
        // open-orders mode on the copied bill's table.
        ordermanController.setOtvoreniRacuniMode();
        ordermanController.setStolFilter(new BasicStol(racun.getStol()));
        ordermanController.createRacun(1);
        ordermanController.executeFunkcija(OmanFunkcija.ADD_STAVKA_RACUNA, stavke);
    }

    public void setArtikalCjenikaService(final ArtikalCjenikaService artikalCjenikaService) {
        this.artikalCjenikaService = artikalCjenikaService;
    }

    public void setStavkaService(final StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }
}
