/*
 * Takes a card payment for an existing order, runs it and returns either a short confirmation or
 * receipt data. The request must have exactly four parameters, use POST, and have "card_payments"
 * under key "3"; key "2" holds the order id. The handler builds a list of payment holders: the
 * main payment, any entries from "secondaryPaymentsList" and an optional tip from "tipPayment". It
 * then runs the remote NAPLATA function with that list. Afterwards it reloads the closed order
 * with its payments to see whether tip fiscalization failed, and that result shapes the reply.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.eftpos.worldline.WpiPurchaseResponse;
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
import java.util.Objects;

import org.json.simple.JSONObject;
import org.springframework.context.ApplicationContext;

public class OrdersCardPayment extends OrderRequestHandlerChainLink {

    private final KagApplication application;
    private final KupacService kupacService;

    /**
     * Beans are looked up by name, so a bean of another type fails here with a ClassCastException.
     * The last four fields are not declared in this class, so they come from the superclass.
     */
    public OrdersCardPayment(ApplicationContext applicationContext) {
        this.kupacService = (KupacService) applicationContext.getBean("kupacService");
        this.application = (KagApplication) applicationContext.getBean("kagApplication");
        this.racunPopustCalculator = (RacunPopustCalculator) applicationContext.getBean("racunPopustCalculator");
        this.collector = (DetaljiNaplateCollector) applicationContext.getBean("detaljiNaplateCollector");
        this.racunTotalIznosCalculator = (RacunTotalIznosCalculator) applicationContext.getBean("racunTotalIznosCalculator");
        this.racunIznosCalculator = (RacunIznosCalculator) applicationContext.getBean("racunIznosCalculator");
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // The size check runs first, so the method and key "3" are only tested when there are
        // exactly four parameters.
        return getParametersSize(parameters) == 4
                && isRequestMethod(requestMethod, "POST")
                && parameters.get("3").equals("card_payments");
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) throws RequestProcessingException {
        // The order and its price list are loaded before validation. A missing order or price list
        // therefore fails in those helpers, before the order/cancelled check below.
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
        Cjenik cjenik = findCjenik(remoteKonobar, narudzba.getCjenikId());
        // Only a real order that has not been cancelled can be paid; anything else is rejected
        // with 400.
        if (!narudzba.isNarudzba() || narudzba.isStorniran()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.moraBitiNestorniranaNarudzba");
        }
        RacunPrinter racunPrinter = remoteKonobar.getSelectedPrinter();

        // The terminal flag comes from the request parameters, not the JSON body, and decides
        // whether "terminal" is required below.
        boolean useTerminal = convertParameterToBoolean(parameters.get("use_terminal"));
        List<NaplataDataHolder> naplataDataHolderList = new ArrayList<>();
        WpiPurchaseResponse worldlineResponse;
        try {
            JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);

            final String terminalData = getParamAsString(jsonObject, "terminal", useTerminal);
            // The parsed response may be null. Null selects the Monri terminal in getTerminalEft
            // and, after payment, the short confirmation reply.
            worldlineResponse = TerminalEft.getWorldlineTerminalData(terminalData);
            TerminalEft terminalEft = getTerminalEft(useTerminal, worldlineResponse, terminalData);

            // The payment type id is required, and a type that cannot be resolved against the
            // price list and terminal gives 400.
            Long idVrsteNaplate = getParamAsLong(jsonObject, "id", true);
            VrstaNaplate vrstaNaplate = getVrstaNaplate(remoteKonobar, idVrsteNaplate, cjenik, terminalEft);

            if (null == vrstaNaplate) {
                throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciVrstuNaplate");
            }

            JsonObject discountObject = getParamAsObject(jsonObject, "discount", false);
            // The discount is optional. The returned order replaces the local one, so every later
            // step, including the total and the tip, works on the discounted order.
            if (narudzbaHasPopust(discountObject)) {
                narudzba = addPopustToNarudzba(discountObject, remoteKonobar, narudzba);
            }

            Long customerId = getParamAsLong(jsonObject, "customerId", false);
            // The lookup runs even when no id was sent. An error is raised only when an id was
            // given but no customer matched, so an absent id just means no customer.
            Kupac kupac = kupacService.findById(customerId);
            if (null == kupac && null != customerId) {
                throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciKupca");
            }

            NaplataRacuna naplataRacuna = createNaplataRacuna(narudzba);

            if (narudzbaHasPopust(discountObject)) {
                addPopustToNaplata(naplataRacuna, narudzba);
            }
            collector.collectCardDetaljiNaplate(naplataRacuna, application.isSlanjeGotovinskihRacunaToForeignPMS(), kupac, remoteKonobar.getAndroidDevId());
            // The main payment is always ordinal 1. Secondary payments take their ordinals from
            // the body, and the tip gets the next free one.
            naplataRacuna.setRedniBroj(1);
            NaplataDataHolder naplataDataHolder = NaplataDataHolder.create(naplataRacuna, vrstaNaplate);
            naplataDataHolderList.add(naplataDataHolder);
            BigDecimal tiplessTransactionAmount = terminalEft.getTiplessTransactionAmount();
            // The total is worked out from the body, the order and the terminal's amount without
            // tip. It is set only after the holder was created from the same payment object.
            BigDecimal total = getOrderTotal(jsonObject, narudzba, tiplessTransactionAmount, useTerminal);
            naplataRacuna.setTotal(total);

            // Secondary payments derive their totals from the main payment's total, so this must
            // run after the total is set.
            if (jsonObject.has("secondaryPaymentsList")) {
                naplataDataHolderList.addAll(parseSecondPaments(jsonObject, naplataRacuna, narudzba, kupac, remoteKonobar, cjenik));
            }
            // For example, one main and two secondary holders give a size of 3, so the tip becomes
            // payment 4.
            int nextRedniBrojNaplate = naplataDataHolderList.size() + 1;

            naplataDataHolderList.addAll(parseTip(remoteKonobar, narudzba, jsonObject, naplataRacuna, nextRedniBrojNaplate, cjenik, vrstaNaplate, useTerminal, application.isAnyPMSEnabled()));
            // Terminal details are collected onto the main payment after all holders exist.
            collector.collectTerminalDetaljiNaplate(naplataRacuna, terminalEft);

            narudzba.setPlaceno(isPlaceno(jsonObject));

            NaplataFunkcijaArguments functionArguments = NaplataFunkcijaArgumentsBuilder.getInstance()
                    .withRacunPrinter(racunPrinter)
                    .withNaplataDataHolderList(naplataDataHolderList)
                    .withCjenik(cjenik)
                    .withRacun(narudzba)
                    .withTerminalName(useTerminal)
                    .withTerminalData(terminalEft)
                    .createArguments();

            // A RequestProcessingException passes through unchanged. A UserException becomes 400
            // with a message built from it, and any other exception becomes 400 with its own
            // message.
            remoteKonobar.executeFunkcija(RemoteFunkcijaSifra.NAPLATA, functionArguments);
        } catch (RequestProcessingException e) {
            throw e;
        } catch (UserException e) {
            throw new RequestProcessingException(400, constructNaplataExceptionMessage(e), e);
        } catch (Exception e) {
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
        // The order is reloaded by its original id as a closed order with payments. If it cannot
        // be found, the payment is reported as failed with 400 even though the function ran.
        RacunSNaplatom racunNaplata = remoteKonobar.getRemoteRacuniController().getRacuniController().getRacunService().findZatvoreniSNaplatomByRacunId(idNarudzbe);
        if (null == racunNaplata) {
            throw new RequestProcessingException(400, BUNDLE, "error.remote.nijeMogucePronaciNarNakonIzvrsavanja");
        }
        boolean isDaljinskoNapojnicaPredNaplatu = remoteKonobar.getKasaController().isDaljinskoDodavanjeNapojnicePredNaplatu();
        boolean tipFiscalizationFailed = isTipFiscalizationFailed(racunNaplata, naplataDataHolderList, isDaljinskoNapojnicaPredNaplatu);

        // This branch covers a terminal payment without a Worldline response, i.e. the Monri path.
        // It returns only identifier 200, "CONFIRM" and either the tip-fiscalization error
        // prefixed with "#" or a fixed paid message.
        if (useTerminal && Objects.isNull(worldlineResponse)) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("identifier", 200);
            jsonObject.put("content", "CONFIRM");
            jsonObject.put("details", tipFiscalizationFailed ?
                    "#" + BUNDLE.getString("error.neuspjesnaFiskalizacijaNapojnice") : "Račun je naplaćen.");
            return new DefaultRequestResponse(200, jsonObject.toString());
        }

        KasaController kasaController = remoteKonobar.getKasaController();
        // Otherwise the reply is receipt JSON built from the printer, whether the till has a QR
        // code, whether a tip can still be added, and the tip-fiscalization flag.
        JSONObject racunObj = createRacunResponseJSON(racunPrinter, hasQrCode(kasaController.getKasa()), canAddNapojnica(racunNaplata, kasaController), tipFiscalizationFailed);
        return new DefaultRequestResponse(200, racunObj.toString());
    }

    /**
     * A missing "isPaid" means not paid. A present value must be readable as a boolean.
     */
    private boolean isPlaceno(JsonObject jsonObject){
        if(jsonObject.has("isPaid")){
            boolean isPaid = jsonObject.get("isPaid").getAsBoolean();
            return isPaid;
        }
        return false;

    }

    /**
     * Without a terminal, the default instance is used. With one, a non-null Worldline response
     * selects Worldline, and anything else is treated as Monri.
     */
    private TerminalEft getTerminalEft(boolean useTerminal, WpiPurchaseResponse response, String terminalData) {
        if (!useTerminal) {
            return TerminalEft.getInstance();
        }
        if (Objects.nonNull(response)) {
            return TerminalEft.getWorldline(response, terminalData);
        }
        TerminalEft terminal = TerminalEft.getMonri(terminalData);
        return terminal;
    }

    /**
     * Each entry needs "id" and "ordinalNumber". Each copy takes the main payment's bill id, is
     * synchronized with it, and gets a total calculated from the order and the main payment's
     * total. A body without the list gives an empty list.
     */
    private List<NaplataDataHolder> parseSecondPaments(JsonObject jsonObject, NaplataRacuna naplataRacuna, Racun narudzba, Kupac kupac, RemoteKonobar remoteKonobar, Cjenik cjenik) {
        List<NaplataDataHolder> naplataDataHolderList = new ArrayList<>();
        if (!jsonObject.has("secondaryPaymentsList")) {
            return naplataDataHolderList;
        }
        JsonArray secondPayments = jsonObject.get("secondaryPaymentsList").getAsJsonArray();
        for (JsonElement secondPayment : secondPayments) {
            JsonObject object = secondPayment.getAsJsonObject();
            NaplataRacuna drugaNaplata = new NaplataRacuna();
            drugaNaplata.setRacunId(naplataRacuna.getRacunId());
            drugaNaplata.syncronizeNaplata(naplataRacuna);
            VrstaNaplate vrstaNaplate = remoteKonobar.getKasaController().getCjeniciVrstaNaplateById(cjenik.getId(), object.get("id").getAsLong());
            drugaNaplata.setRedniBroj(object.get("ordinalNumber").getAsInt());
            drugaNaplata.setTotal(racunTotalIznosCalculator.calculateTotalsFromIznos(narudzba, naplataRacuna.getTotal()));
            collectSecondNaplataDetalji(drugaNaplata, kupac, vrstaNaplate, remoteKonobar);

            NaplataDataHolder naplataDataHolder = NaplataDataHolder.create(drugaNaplata, vrstaNaplate);
            naplataDataHolderList.add(naplataDataHolder);
        }
        return naplataDataHolderList;
    }

    /**
     * The tip amount is written onto the order before its holders are built, so the order already
     * carries the tip when NAPLATA runs. The tip's "id" is read as required even when the main
     * payment type is reused.
     */
    private List<NaplataDataHolder> parseTip(RemoteKonobar remoteKonobar, Racun narudzba, JsonObject jsonObject,
                                             NaplataRacuna naplataRacuna, int redniBrojNaplate, Cjenik cjenik, VrstaNaplate vrstaNaplate, boolean useTerminal, boolean isAnyPmsEnabled) {
        if (!jsonObject.has("tipPayment")) {
            return new ArrayList<>();
        }
        JsonObject tipPaymentObject = getParamAsObject(jsonObject, "tipPayment", false);
        BigDecimal tipAmount = tipPaymentObject.get("tip").getAsBigDecimal();
        narudzba.setNapojnicaIznos(tipAmount);

        Long idVrsteNaplate = getParamAsLong(tipPaymentObject, "id", true);

        VrstaNaplate vrstaNaplateNapojnice = isTipWithSamePaymentType(jsonObject, tipPaymentObject, useTerminal) ?
                vrstaNaplate :
                remoteKonobar.getKasaController().getCjeniciVrstaNaplateById(cjenik.getId(), idVrsteNaplate);

        List<NaplataDataHolder> napojnicaHolder = addNapojnicaHolder(naplataRacuna, redniBrojNaplate,
                vrstaNaplateNapojnice, tipAmount, isAnyPmsEnabled);
        return napojnicaHolder;
    }

    /**
     * With a terminal, the two "fiscalIdentifier" values are compared by their JSON text. Without
     * one, the decision is left to isSamePayment.
     */
    private boolean isTipWithSamePaymentType(JsonObject jsonObject, JsonObject tipPaymentObject, boolean useTerminal) {
        if (useTerminal) {
            return jsonObject.get("fiscalIdentifier").toString().equals(tipPaymentObject.get("fiscalIdentifier").toString());
        }
        return isSamePayment(jsonObject, tipPaymentObject);
    }

    /**
     * The order argument is ignored. The main payment starts empty and is filled by the collector
     * and the setters in actualProcessRequest.
     */
    @Override
    protected NaplataRacuna createNaplataRacuna(Racun narudzba) {
        return new NaplataRacuna();
    }


}
