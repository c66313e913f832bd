/*
 * Reverses a wristband payment when its bill is cancelled. isCorrectType accepts only type 5, and
 * canAddNaplata applies only to cancelled bills whose payment carries "wellness.interna" with the
 * value "true", and then requires a "wellness.narukvica" detail. consumeEvent takes the card
 * number from that detail, loads the card's stored articles by code and checks that every bill
 * line's article is on the card. It then sums the lines per article, writes them to card storage
 * and lowers the card's debt.
 */
package hr.taltalix.pos.model.event.naplata;

import hr.taltalix.common.UserException;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.wellness_protrade.communication.GatWriterClient;
import hr.taltalix.pos.wellness_protrade.model.data.persistance.DataStorageService;
import hr.taltalix.pos.wellness_protrade.model.data.persistance.GatDataStorageServiceImpl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;

public class WellnessStornoListener extends NaplataListener {
    private static final Log LOGGER = LogFactory.getLog(WellnessStornoListener.class);
    private StavkaService stavkaService;
    private ArtikalCjenikaService artikalCjenikaService;


    /**
     * Type 5 is the only value that returns true; every other type returns false.
     */
    protected boolean isCorrectType(int tip) {
        boolean ret = true;
        switch (tip) {
        case 5:
            break;
        default:
            ret = false;
        }
        return ret;
    }


    public boolean canAddNaplata(Racun racun,
                                 NaplataRacuna naplataRacuna) throws HibernateException {
        DetaljNaplate interna = naplataRacuna.getDetaljById("wellness.interna");

        // equals is case-sensitive, so a stored "TRUE" does not match and the listener stays out;
        // a match with no card detail throws from checkValidRacun instead of returning false.
        if (racun.isStorniran() && null != interna && null != interna.getVrijednost() && interna.getVrijednost().equals("true")) {
            checkValidRacun(racun, naplataRacuna);
            return true;
        } else {
            return false;
        }
    }

    private void checkValidRacun(Racun racun,
                                 NaplataRacuna naplataRacuna) {
        if (null == racun) {
            throw new IllegalArgumentException("Račun ne smije biti null!");
        }
        if (null == naplataRacuna) {
            throw new IllegalArgumentException("Naplata Računa ne smije biti null!");
        }
        if (null == naplataRacuna.getDetaljById("wellness.narukvica")) {
            throw new UserException("Nije moguće stornirati račun,\nne postoji broj narukvice!.");
        }
    }

    public boolean consumeEvent(Kasa kasa,
                                Racun racun, NaplataRacuna naplataRacuna) throws HibernateException {
        String t = "";
        // The detail is dereferenced without a check, so consumeEvent relies on canAddNaplata
        // having confirmed that "wellness.narukvica" is present.
        String cardNumber = naplataRacuna.getDetaljById("wellness.narukvica").getVrijednost();
        GatWriterClient client = new GatWriterClient();
        DataStorageService dataStorage = new GatDataStorageServiceImpl(client);
        List<Stavka> stavkeRac = stavkaService.findByRacun(racun);
        try {
            // Maps each article code stored on the card to its quantity, and bill lines are
            // matched against it by getSifra.
            Map<String, Integer> artikalIzNarukvice = dataStorage.findArikliMap(cardNumber);

            Map<Artikal, Integer> map = new HashMap<Artikal, Integer>();
            BigDecimal debt = BigDecimal.ZERO;
            for (Stavka s : stavkeRac) {
                Artikal a = artikalCjenikaService.findArtikalByArtikalCjenikaId(s.getArtikalCjenikaId());
                // Only the article's presence on the card is checked; a missing article aborts
                // before anything is written.
                Integer quantity = artikalIzNarukvice.get(a.getSifra());
                // Debt is the amount, as in the payment: quantity × unit price.
                debt =
                        debt.add(s.getKolicina().multiply(s.getJedinicnaCijena()));
                if (null == quantity) {
                    throw new UserException("Nije moguće stornirati račun,\n narukvica ne sadržava željene artikle!");

                } else {
                    // lines of one article are summed, as the payment writes them
                    Integer zbroj = map.get(a);
                    // Negative storno quantities add up, so lines of -2 and -1 for one article
                    // give -3.
                    map.put(a, s.getKolicina().intValue() + (null == zbroj ? 0 : zbroj));
                }
            }
            if (map.size() > 0) {
                dataStorage.saveArtikli(cardNumber, map);
                // the storno bill's items are negative: the debt is lowered by the amount they take off
                client.decreaseDebt(cardNumber, debt.negate());
            } else {
                // A bill with no lines writes nothing and reports that the listener did not apply.
                return false;
            }
            
            return true;
        } catch (Exception e) {
            // Every failure, the missing-article case included, becomes a common UserException
            // prefixed with "Nije moguće stornirati račun," and keeping the original message.
            throw new UserException("Nije moguće stornirati račun,\n" + e.getMessage());
        }
    }

    public Collection<DetaljNaplate> getHumanReadableDetalji(NaplataRacuna naplataRacuna) {
        // A storno shows no extra payment details.
        return new ArrayList<DetaljNaplate>(0);
    }


    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }


    public void setArtikalCjenikaService(ArtikalCjenikaService artikalCjenikaService) {
        this.artikalCjenikaService = artikalCjenikaService;
    }
}
