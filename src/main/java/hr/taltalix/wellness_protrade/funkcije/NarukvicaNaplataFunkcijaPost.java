/*
 * Charges a bill to a wellness wristband whose card number comes in the function arguments rather
 * than from a reader on the till. execute first confirms the function is enabled and that a
 * GatWriterClient reports the card active. It then sums the bill's items into a debt and a
 * per-article quantity map, saves the map to the card and raises the card's debt. Only after those
 * writes succeed does it add the card number and an internal flag to the payment and hand the bill
 * back to the controller. isEnabled and execute read the injected application and services, so the
 * setters run before either is called.
 */
package hr.taltalix.wellness_protrade.funkcije;

import hr.taltalix.licences.LicenceType;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.wellness_protrade.communication.GatWriterClient;
import hr.taltalix.pos.wellness_protrade.model.data.persistance.GatDataStorageServiceImpl;
import hr.taltalix.wellness_protrade.funkcije.plugin_function_arguments.NarukvicaNaplataFunctionArguments;
import hr.taltalix.wellness_protrade.funkcije.plugin_function_arguments.builders.NarukvicaNaplataFunctionArgumentsBuilder;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Udaljena (POS-T) naplata na wellness narukvicu: kao NaplataNarukvicaListener na kasi, ali broj
 * narukvice dolazi u argumentima (uredjaj ju je procitao). Artikli racuna i dug upisuju se na
 * narukvicu, a broj narukvice u detalje naplate. Samo uz GARTNER licencu.
 */
public class NarukvicaNaplataFunkcijaPost extends Funkcija<NarukvicaNaplataFunctionArguments, NarukvicaNaplataFunctionArgumentsBuilder> {

    private KagApplication application;
    private StavkaService stavkaService;
    private ArtikalCjenikaService artikalCjenikaService;

    public NarukvicaNaplataFunkcijaPost(String naziv) {
        super(naziv);
    }

    /**
     * A null controller gives false before the licence is read; otherwise the GARTNER licence
     * alone decides.
     */
    @Override
    public boolean isEnabled(RacuniController controller) {
        return null != controller && application.isLicenceValid(LicenceType.GARTNER);
    }

    @Override
    public void execute(RacuniController controller) throws UserException {
        // Checked again here so that a disabled function fails with the bundle message instead of
        // writing to the card.
        if (!isEnabled(controller)) {
            throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
        }
        NarukvicaNaplataFunctionArguments arguments = getFunctionArguments();
        Racun racun = arguments.getRacun();
        String cardNumber = arguments.getCardNumber();
        try {
            GatWriterClient client = new GatWriterClient();
            // An inactive card stops the charge before anything is written to it.
            if (!client.isCardActive(cardNumber)) {
                throw new UserException("Snimanje obustavljeno, narukvica nije aktivna!");
            }
            BigDecimal debt = BigDecimal.ZERO;
            Map<Artikal, Integer> map = new HashMap<Artikal, Integer>();
            // Each item adds quantity times unit price to the debt and adds its quantity,
            // truncated to int, to its article's count. For example, two items of one article with
            // quantities 2 and 1.5 at unit price 3 give a debt of 10.5 and a count of 3 (2 + 1).
            // Items merge only when their Artikal objects are equal by equals and hashCode.
            for (Stavka s : stavkaService.findAll(racun)) {
                Artikal a = artikalCjenikaService.findArtikalByArtikalCjenikaId(s.getArtikalCjenikaId());
                Integer itemCount = map.get(a);
                debt = debt.add(s.getKolicina().multiply(s.getJedinicnaCijena()));
                map.put(a, s.getKolicina().intValue() + (null == itemCount ? 0 : itemCount));
            }
            // A bill with no items writes nothing to the card.
            if (map.isEmpty()) {
                throw new UserException("Snimanje obustavljeno!");
            }
            // The articles are saved before the debt is raised, so a failure while saving leaves
            // the debt unchanged.
            new GatDataStorageServiceImpl(client).saveArtikli(cardNumber, map);
            client.increaseDebt(cardNumber, debt);
        } catch (UserException e) {
            throw e;
        } catch (Exception e) {
            throw new UserException(e.getMessage(), e);
        }
        // Reached only when both card writes succeeded, so a failed charge leaves the payment
        // without these details.
        arguments.getNaplataRacuna().addDetalj(new DetaljNaplate("wellness.narukvica", cardNumber));
        arguments.getNaplataRacuna().addDetalj(new DetaljNaplate("wellness.interna", "true"));
        controller.setRacun(racun, true);
    }

    public void setApplication(KagApplication application) {
        this.application = application;
    }

    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }

    public void setArtikalCjenikaService(ArtikalCjenikaService artikalCjenikaService) {
        this.artikalCjenikaService = artikalCjenikaService;
    }
}
