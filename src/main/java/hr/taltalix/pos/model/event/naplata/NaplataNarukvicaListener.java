/*
 * Pays a bill by writing it onto a wellness wristband. After a confirmation, consumeEvent reads
 * the card, requires it to be active, totals each article's quantity and the debt over the bill
 * lines, then writes the articles to card storage and raises the card's debt. It also saves two
 * payment details, "wellness.narukvica" with the card number and "wellness.interna" set to "true",
 * which WellnessStornoListener later reads to reverse the payment. canAddNaplata refuses cancelled
 * bills and any discount, and getHumanReadableDetalji rebuilds the same two details for display,
 * sharing the cardNumber field with consumeEvent.
 */
package hr.taltalix.pos.model.event.naplata;

import hr.taltalix.common.ErrorManager;
import hr.taltalix.common.model.event.PluginException;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.SaveDetaljNaplateProcessor;
import hr.taltalix.pos.wellness_protrade.communication.GatWriterClient;
import hr.taltalix.pos.wellness_protrade.model.data.persistance.DataStorageService;
import hr.taltalix.pos.wellness_protrade.model.data.persistance.GatDataStorageServiceImpl;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class NaplataNarukvicaListener extends NaplataListener implements ApplicationContextAware {
    private static final Log LOG = LogFactory.getLog(NaplataNarukvicaListener.class);
    private StavkaService stavkaService;
    private ArtikalCjenikaService artikalCjenikaService;
    /**
     * Written by consumeEvent when the card is read and by getHumanReadableDetalji from stored
     * details, so it holds whichever card was seen last by this instance.
     */
    private String cardNumber;
    private ApplicationContext applicationContext;


    public boolean consumeEvent(Kasa kasa, Racun racun, NaplataRacuna naplataRacuna) throws HibernateException,
                                                                                      PluginException {
        // These null checks run before the try, so they surface as IllegalArgumentException rather
        // than as a UserException.
        if (null == naplataRacuna) {
            throw new IllegalArgumentException();
        }
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        try {
            String t = "";
            GatWriterClient client = new GatWriterClient();
            DataStorageService dataStorage = new GatDataStorageServiceImpl(client);
            List<Stavka> stavkeRac = stavkaService.findAll(racun);
            t = MessageFormat.format("Ubacite narukvicu/karticu", t);
            // Any answer but YES cancels the payment with "Snimanje obustavljeno!", which the
            // outer catch logs and rethrows.
            if (TouchscreenOptionDialog.showConfirmationDialog(ErrorManager.getParentWindow(),
                                                               t) == TouchscreenOptionDialog.YES) {
                try {
                    cardNumber = client.getCardNumber();
                    // An inactive card stops the payment before anything is written to it.
                    if(!client.isCardActive(cardNumber)) {
                        throw new UserException("Snimanje obustavljeno, narukvica nije aktivna!");
                    }
                    BigDecimal debt = BigDecimal.ZERO;
                    // Lines of the same article are summed as whole numbers via intValue, so
                    // quantities 2 and 3 give 5 and 1.5 counts as 1, while the debt uses the full
                    // decimal quantity.
                    Map<Artikal, Integer> map = new HashMap<Artikal, Integer>();
                    for (Stavka s : stavkeRac) {
                        Artikal a =
                            artikalCjenikaService.findArtikalByArtikalCjenikaId(s.getArtikalCjenikaId());
                        Integer itemCount = map.get(a);
                        BigDecimal quantity = s.getKolicina();
                        // Debt is the amount: quantity × unit price, for example 2 × 12.50 = 25.00;
                        // increaseDebt sends it in hundredths.
                        debt = debt.add(s.getKolicina().multiply(s.getJedinicnaCijena()));
                        if (null == itemCount) {
                            map.put(a, quantity.intValue());
                        } else {
                            map.put(a, quantity.intValue() + itemCount);
                        }
                    }
                    // A bill with no lines writes nothing to the card and fails with a
                    // UserException.
                    if (map.size() > 0) {
                        // Articles are written first, then the debt, then the two details, with
                        // the beep last; a failure in a later step is reported, and the steps
                        // already done are not reversed here.
                        dataStorage.saveArtikli(cardNumber, map);
                        client.increaseDebt(cardNumber, debt);
                        SaveDetaljNaplateProcessor detaljNaplateProcessor =
                            (SaveDetaljNaplateProcessor)applicationContext.getBean("saveDetaljNaplateProcessor");
                        detaljNaplateProcessor.setDetaljNaplate(new DetaljNaplate("wellness.narukvica",
                                                                                  cardNumber,
                                                                                  naplataRacuna));
                        detaljNaplateProcessor.finish();
                        
                        
                        SaveDetaljNaplateProcessor saveDetaljNaplateProcessorNew =
                            (SaveDetaljNaplateProcessor)applicationContext.getBean("saveDetaljNaplateProcessor");
                        saveDetaljNaplateProcessorNew.setDetaljNaplate(new DetaljNaplate("wellness.interna", "true", naplataRacuna));
                        saveDetaljNaplateProcessorNew.finish();

                        client.beepOk();
                    } else {
                        
                        throw new UserException("Snimanje obustavljeno!");
                    }
                    
                    return true;
                } catch (Exception e) {
                    LOG.error(e.getMessage(), e);
                    throw new UserException(e.getMessage());
                }
            } else {
                
                throw new UserException("Snimanje obustavljeno!");
            }
        } catch (UserException e) {
            LOG.error(e.getMessage(), e);
            throw new UserException(e.getMessage());
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new HibernateException(e);
        }

    }

    public boolean canAddNaplata(Racun racun,
                                 NaplataRacuna naplataRacuna) throws HibernateException {
        // A cancelled bill is not offered this payment, and any discount rate other than zero,
        // such as 10, throws instead of returning false.
        if (racun.isStorniran()) {
            return false;
        }
        if (racun.getStopaPopust().compareTo(BigDecimal.ZERO) != 0) {
            throw new RuntimeException("Nije moguće dodati popust veći od 0!");
        }
        return true;
    }


    public Collection<DetaljNaplate> getHumanReadableDetalji(NaplataRacuna naplataRacuna) {
        List<DetaljNaplate> ret = new ArrayList<DetaljNaplate>();
        // The card number is taken from the stored "wellness.narukvica" detail when the payment
        // has one. Otherwise the value this instance already holds is used.
        if (null != naplataRacuna.getDetalji()) {
            for (DetaljNaplate dn : naplataRacuna.getDetalji()) {
                if (dn.getNaziv().equals("wellness.narukvica")) {
                    cardNumber = dn.getVrijednost();
                }
            }
        }
        // Both details are always returned; "wellness.interna" is fixed to "true", as consumeEvent
        // stores it.
        ret.add(new DetaljNaplate("wellness.narukvica", cardNumber));
        ret.add(new DetaljNaplate("wellness.interna", "true"));
        return ret;
    }

    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }


    public void setArtikalCjenikaService(ArtikalCjenikaService artikalCjenikaService) {
        this.artikalCjenikaService = artikalCjenikaService;
    }

    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
