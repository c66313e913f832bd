/*
 * Handles a device's payment of an open order and is the base of the other payment kinds, which
 * change only the path segment and the payment details. The request runs in a fixed order: find
 * the order and its price list, read the main payment type, apply any discount and resolve the
 * customer. Then it builds the first payment with its details and total, appends the secondary
 * payments and the tip payment, and runs the NAPLATA remote function with all of them. Afterwards
 * the closed bill is reloaded and returned as the receipt answer, flagged when fiscalizing the tip
 * failed. Every failure is answered with 400.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.calc.RacunIznosCalculator;
import hr.taltalix.pos.calc.RacunPopustCalculator;
import hr.taltalix.pos.calc.RacunTotalIznosCalculator;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.KupacService;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunSNaplatom;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.functionarguments.builders.impl.NaplataFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.NaplataFunkcijaArguments;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.funkcije.RemoteFunkcijaSifra;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.springframework.context.ApplicationContext;

/**
 * POST /orders/{id}/cash_payments: charges an open order with a payment type of its price list
 * that needs no further data (cash and the like). The body holds the payment type "id", the
 * "total" and optionally "discount", "customerId", "secondaryPaymentsList" and "tipPayment".
 * <p>
 * The payments that need data about who pays (agency, address, hotel guest, Opera, Protel) use
 * the same flow and only add their own payment details, see
 * {@link #prikupiDetaljeNaplate(NaplataRacuna, JsonObject, Racun, Kupac, Cjenik, RemoteKonobar)}.
 */
public class OrdersCashPayment extends OrderRequestHandlerChainLink {

    /**
     * In this class it is used only to ask whether any PMS is enabled when a tip payment is built.
     */
    protected final KagApplication application;
    protected final KupacService kupacService;

    /**
     * The calculators and the details collector are inherited fields assigned here; subclasses get
     * them through super(applicationContext).
     */
    public OrdersCashPayment(ApplicationContext applicationContext) {
        this.kupacService = (KupacService) applicationContext.getBean("kupacService");
        this.application = (KagApplication) applicationContext.getBean("kagApplication");
        this.racunPopustCalculator = (RacunPopustCalculator) applicationContext.getBean("racunPopustCalculator");
        this.collector = (DetaljiNaplateCollector) applicationContext.getBean("detaljiNaplateCollector");
        this.racunTotalIznosCalculator = (RacunTotalIznosCalculator) applicationContext.getBean("racunTotalIznosCalculator");
        this.racunIznosCalculator = (RacunIznosCalculator) applicationContext.getBean("racunIznosCalculator");
    }

    /**
     * Third path segment that selects this kind of payment.
     */
    protected String getOznakaNaplate() {
        return "cash_payments";
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Subclasses change the segment through getOznakaNaplate, so each payment kind matches
        // only its own path.
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "POST")
                && getOznakaNaplate().equals(parameters.get("3"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
        // The price list is looked up before the order's state is checked.
        Cjenik cjenik = findCjenik(remoteKonobar, narudzba.getCjenikId());
        if (!narudzba.isNarudzba() || narudzba.isStorniran()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.moraBitiNestorniranaNarudzba");
        }
        RacunPrinter racunPrinter = remoteKonobar.getSelectedPrinter();
        // The list is declared outside the try because it is read again after the payment, to
        // decide whether the tip fiscalization failed.
        List<NaplataDataHolder> naplataDataHolderList = new ArrayList<NaplataDataHolder>();
        try {
            JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
            Long idVrsteNaplate = getParamAsLong(jsonObject, "id", true);
            // The payment type is looked up within the order's price list.
            VrstaNaplate vrstaNaplate = remoteKonobar.getKasaController().getCjeniciVrstaNaplateById(cjenik.getId(), idVrsteNaplate);
            if (null == vrstaNaplate) {
                throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciVrstuNaplate");
            }

            JsonObject discountObject = getParamAsObject(jsonObject, "discount", false);
            // A discount object is applied only when narudzbaHasPopust accepts it, and the order
            // is replaced by what addPopustToNarudzba returns, so every later step uses that
            // order.
            boolean imaPopust = null != discountObject && narudzbaHasPopust(discountObject);
            if (imaPopust) {
                narudzba = addPopustToNarudzba(discountObject, remoteKonobar, narudzba);
            }

            Long customerId = getParamAsLong(jsonObject, "customerId", false);
            // No customerId means no customer, but an id that finds nobody is an error rather than
            // being ignored.
            Kupac kupac = null == customerId ? null : kupacService.findById(customerId);
            if (null == kupac && null != customerId) {
                throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciKupca");
            }

            // The payment is built from the order as it stands after any discount, and the
            // discount is added to the payment only when one was applied.
            NaplataRacuna naplataRacuna = createNaplataRacuna(narudzba);
            if (imaPopust) {
                addPopustToNaplata(naplataRacuna, narudzba);
            }
            // Hook for subclasses: it runs after the discount and before the ordinal number and
            // the total are set.
            prikupiDetaljeNaplate(naplataRacuna, jsonObject, narudzba, kupac, cjenik, remoteKonobar);
            // The main payment is number 1, while secondary payments take their ordinal numbers
            // from the body.
            naplataRacuna.setRedniBroj(1);
            naplataDataHolderList.add(NaplataDataHolder.create(naplataRacuna, vrstaNaplate));
            // The total is set before the secondary payments are parsed, because they derive their
            // totals from it.
            naplataRacuna.setTotal(getOrderTotal(jsonObject, narudzba));

            naplataDataHolderList.addAll(parseSekundarneNaplate(jsonObject, naplataRacuna, narudzba, kupac, remoteKonobar, cjenik));
            // The tip gets the next ordinal number: with two secondary payments the list holds
            // three entries, so the tip is number 4.
            naplataDataHolderList.addAll(parseNapojnica(remoteKonobar, narudzba, jsonObject, naplataRacuna,
                    naplataDataHolderList.size() + 1, cjenik, vrstaNaplate));

            NaplataFunkcijaArguments functionArguments = NaplataFunkcijaArgumentsBuilder.getInstance()
                    .withRacunPrinter(racunPrinter)
                    .withNaplataDataHolderList(naplataDataHolderList)
                    .withCjenik(cjenik)
                    .withRacun(narudzba)
                    .createArguments();
            // All payments go to the function in a single call, in list order.
            remoteKonobar.executeFunkcija(RemoteFunkcijaSifra.NAPLATA, functionArguments);
        } catch (RequestProcessingException e) {
            // Every exception, checked or not, ends as 400: errors already shaped for the response
            // pass unchanged, user errors get the payment error text, and all others keep their
            // own message.
            throw e;
        } catch (UserException e) {
            throw new RequestProcessingException(400, constructNaplataExceptionMessage(e), e);
        } catch (Exception e) {
            throw new RequestProcessingException(400, e.getMessage(), e);
        }

        // If no closed bill with a payment is found for the order, the request fails even though
        // the function raised no error.
        RacunSNaplatom racunNaplata = remoteKonobar.getRemoteRacuniController().getRacuniController().getRacunService().findZatvoreniSNaplatomByRacunId(idNarudzbe);
        if (null == racunNaplata) {
            throw new RequestProcessingException(400, BUNDLE, "error.remote.nijeMogucePronaciNarNakonIzvrsavanja");
        }
        KasaController kasaController = remoteKonobar.getKasaController();
        // Whether the tip failed to fiscalize depends on the reloaded bill, the payments sent and
        // whether the till adds remote tips before payment.
        boolean tipFiscalizationFailed = isTipFiscalizationFailed(racunNaplata, naplataDataHolderList, kasaController.isDaljinskoDodavanjeNapojnicePredNaplatu());
        JSONObject racunObj = createRacunResponseJSON(racunPrinter, hasQrCode(kasaController.getKasa()),
                canAddNapojnica(racunNaplata, kasaController), tipFiscalizationFailed);
        return new DefaultRequestResponse(200, racunObj.toString());
    }

    /**
     * Adds the details of this kind of payment to the first payment of the bill. Cash only records
     * the device and the customer.
     */
    protected void prikupiDetaljeNaplate(NaplataRacuna naplataRacuna, JsonObject jsonObject, Racun narudzba, Kupac kupac, Cjenik cjenik, RemoteKonobar remoteKonobar) {
        collector.collectCashDetaljiNaplate(naplataRacuna, kupac, remoteKonobar.getAndroidDevId());
    }

    /**
     * Every entry of "secondaryPaymentsList" needs "id" and "ordinalNumber" and is synchronized
     * with the first payment.
     */
    private List<NaplataDataHolder> parseSekundarneNaplate(JsonObject jsonObject, NaplataRacuna naplataRacuna, Racun narudzba, Kupac kupac, RemoteKonobar remoteKonobar, Cjenik cjenik) {
        // With no secondaryPaymentsList an empty list is returned, and only the main payment is
        // made.
        List<NaplataDataHolder> naplate = new ArrayList<NaplataDataHolder>();
        JsonArray sekundarne = getParamAsArray(jsonObject, "secondaryPaymentsList", false);
        if (null == sekundarne) {
            return naplate;
        }
        for (JsonElement element : sekundarne) {
            JsonObject object = element.getAsJsonObject();
            // Each secondary payment starts as a new object on the same bill and is synchronized
            // with the main payment before its own type, number and total are set.
            NaplataRacuna drugaNaplata = new NaplataRacuna();
            drugaNaplata.setRacunId(naplataRacuna.getRacunId());
            drugaNaplata.syncronizeNaplata(naplataRacuna);
            // Types are checked one by one against the order's price list, and one unknown type
            // fails the whole request before the payment function runs.
            VrstaNaplate vrstaNaplate = remoteKonobar.getKasaController().getCjeniciVrstaNaplateById(cjenik.getId(), getParamAsLong(object, "id", true));
            if (null == vrstaNaplate) {
                throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciVrstuNaplate");
            }
            drugaNaplata.setRedniBroj(getParamAsLong(object, "ordinalNumber", true).intValue());
            // Every secondary payment derives its total from the main payment's total through the
            // calculator; no amount is read from the entry itself.
            drugaNaplata.setTotal(racunTotalIznosCalculator.calculateTotalsFromIznos(narudzba, naplataRacuna.getTotal()));
            // The details come from collectSecondNaplataDetalji with the customer and this entry's
            // type, not from the subclass hook.
            collectSecondNaplataDetalji(drugaNaplata, kupac, vrstaNaplate, remoteKonobar);
            naplate.add(NaplataDataHolder.create(drugaNaplata, vrstaNaplate));
        }
        return naplate;
    }

    /**
     * With a "tipPayment" the tip is written on the order and paid with the payment type of the
     * tip, or with the main payment type when the tip names the same payment.
     */
    private List<NaplataDataHolder> parseNapojnica(RemoteKonobar remoteKonobar, Racun narudzba, JsonObject jsonObject,
                                                   NaplataRacuna naplataRacuna, int redniBrojNaplate, Cjenik cjenik, VrstaNaplate vrstaNaplate) {
        JsonObject napojnicaObject = getParamAsObject(jsonObject, "tipPayment", false);
        // Without tipPayment an empty list is returned, and the order's tip amount is not touched.
        if (null == napojnicaObject) {
            return new ArrayList<NaplataDataHolder>();
        }
        BigDecimal iznosNapojnice = getParamAsBigDecimal(napojnicaObject, "tip", true);
        // The tip amount is written onto the order object that is later passed to the payment
        // function.
        narudzba.setNapojnicaIznos(iznosNapojnice);
        // isSamePayment decides between reusing the main type and looking up the tip's own type;
        // tipPayment.id is required only in the second case.
        VrstaNaplate vrstaNaplateNapojnice = isSamePayment(jsonObject, napojnicaObject)
                ? vrstaNaplate
                : remoteKonobar.getKasaController().getCjeniciVrstaNaplateById(cjenik.getId(), getParamAsLong(napojnicaObject, "id", true));
        if (null == vrstaNaplateNapojnice) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciVrstuNaplate");
        }
        // The PMS flag from the application is passed to addNapojnicaHolder together with the
        // tip's ordinal number, type and amount.
        return addNapojnicaHolder(naplataRacuna, redniBrojNaplate, vrstaNaplateNapojnice, iznosNapojnice, application.isAnyPMSEnabled());
    }
}
