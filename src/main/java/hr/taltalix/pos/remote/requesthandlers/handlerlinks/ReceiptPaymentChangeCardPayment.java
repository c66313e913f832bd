/*
 * Replaces the payment method of an already closed, non-cancelled receipt with a card payment,
 * optionally backed by an EFT terminal response sent in the request body. isForMe accepts a POST
 * with four path parameters ending in change_payment/card_payments, and parameter "2" carries the
 * receipt id. actualProcessRequest loads the receipt and its price list and builds a primary
 * NaplataRacuna from the JSON body, plus any secondary payments. It passes them all to the
 * PROMJENA_SREDSTVA_NAPLATE remote function. The reply is either a short CONFIRM message or the
 * printed-receipt JSON.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.eftpos.worldline.WpiPurchaseResponse;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.calc.RacunTotalIznosCalculator;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.KupacService;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.OrganizacijskaJedinicaDataService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.functionarguments.builders.impl.PromjenaSredstvaNaplateFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PromjenaSredstvaNaplateFunkcijaArguments;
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

public class ReceiptPaymentChangeCardPayment extends OrderRequestHandlerChainLink {
    
    private final KagApplication application;
    private final KupacService kupacService;
    private final OrganizacijskaJedinicaDataService ojService;
    private final NaplataRacunaService naplataRacunaService;
    
    /**
     * Looks up services by bean name; collector and racunTotalIznosCalculator are not declared in
     * this class, so these assignments fill inherited fields used later by actualProcessRequest
     * and parseSecondPaments.
     */
    public ReceiptPaymentChangeCardPayment(ApplicationContext applicationContext) {
        this.kupacService = (KupacService) applicationContext.getBean("kupacService");
        this.ojService = (OrganizacijskaJedinicaDataService) applicationContext.getBean("organizacijskaJedinicaDataService");
        this.application = (KagApplication) applicationContext.getBean("kagApplication");
        this.naplataRacunaService = (NaplataRacunaService) applicationContext.getBean("naplataRacunaService");
        this.collector = (DetaljiNaplateCollector) applicationContext.getBean("detaljiNaplateCollector");
        this.racunTotalIznosCalculator = (RacunTotalIznosCalculator) applicationContext.getBean("racunTotalIznosCalculator");
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches a path such as {x}/{receiptId}/change_payment/card_payments; parameter "2" is
        // read later as the receipt id.
        return getParametersSize(parameters) == 4
                && isRequestMethod(requestMethod, "POST")
                && parameters.get("3").equals("change_payment")
                && parameters.get("4").equals("card_payments");
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) throws RequestProcessingException {
        setZatvoreniVlastitiRacuniMode(remoteKonobar);
        Long idRacuna = convertParameterToLong(parameters.get("2"));
        Racun racun = findRacun(remoteKonobar, idRacuna);
        Cjenik cjenik = findCjenik(remoteKonobar, racun.getCjenikId());
        // Orders and cancelled receipts are rejected before the body is parsed, so their payments
        // are never touched.
        if (racun.isNarudzba() || racun.isStorniran()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeOdabranNitiJedanRacun");
        }
        RacunPrinter racunPrinter = remoteKonobar.getSelectedPrinter();
        boolean useTerminal;
        WpiPurchaseResponse worldlineResponse;
        try {
            JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
            // The presence of the "terminal" key alone turns terminal use on, and the value is
            // then read as a required parameter.
            useTerminal = jsonObject.has("terminal");
            String terminalData = (useTerminal) ? getParamAsString(jsonObject, "terminal", useTerminal) : null;
            // A non-null result marks the terminal data as a Worldline response; it decides both
            // which TerminalEft is built and which response form is returned at the end.
            worldlineResponse = TerminalEft.getWorldlineTerminalData(terminalData);
            TerminalEft terminalEft = getTerminalEft(useTerminal, worldlineResponse, terminalData);
            Long idVrsteNaplate = getParamAsLong(jsonObject, "id", true);
            Long customerId = getParamAsLong(jsonObject, "customerId", false);
            Kupac kupac = null;
            // The customer is optional, but a given id that matches no customer fails the whole
            // request with 400.
            if (null != customerId) {
                kupac = kupacService.findById(customerId);
                if (null == kupac) {
                    throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciKupca");
                }
            }
            VrstaNaplate vrstaNaplate = getVrstaNaplate(remoteKonobar, idVrsteNaplate, cjenik, terminalEft);
            if (null == vrstaNaplate) {
                throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciVrstuNaplate");
            }
            NaplataRacuna naplataRacuna = new NaplataRacuna();

            // Card details are filled in on the new payment first, so the discount recalculation
            // below works on a populated payment.
            collector.collectCardDetaljiNaplate(naplataRacuna, application.isAnyPMSEnabled(), kupac, remoteKonobar.getAndroidDevId());
            // ako se radi o promjeni placanja onda dohvatiti postojece naplate i racunati na osnovu njihovih rabata ponovo rabate i dodati
            // novu naplatu u listu
            proceedPopustOnPaymentChange(getOldNaplataRacuna(racun), naplataRacuna);
            // The primary payment is always ordinal 1, while each secondary payment takes its
            // ordinal from the "ordinalNumber" in the JSON.
            naplataRacuna.setRedniBroj(1);
            NaplataDataHolder naplataDataHolder = NaplataDataHolder.create(naplataRacuna, vrstaNaplate);
            List<NaplataDataHolder> naplataDataHolderList = new ArrayList<>();
            naplataDataHolderList.add(naplataDataHolder);
            BigDecimal total = getParamAsBigDecimal(jsonObject, "total", true);
            // The total must be set before parseSecondPaments, because every secondary payment
            // derives its total from naplataRacuna.getTotal().
            naplataRacuna.setTotal(total);
            if (jsonObject.has("secondaryPaymentsList")) {
                naplataDataHolderList.addAll(parseSecondPaments(jsonObject, naplataRacuna, kupac, racun, remoteKonobar, cjenik));
            }
            // Terminal details are added to the primary payment only after the secondary payments
            // have been built and synchronised from it.
            collector.collectTerminalDetaljiNaplate(naplataRacuna, terminalEft);

            PromjenaSredstvaNaplateFunkcijaArguments functionArguments = PromjenaSredstvaNaplateFunkcijaArgumentsBuilder
                    .getInstance()
                    .withNaplataDataHolderList(naplataDataHolderList)
                    .withRacunPrinter(racunPrinter)
                    .withNarudzba(racun)
                    .withCjenik(cjenik)
                    .withUseTerminal(useTerminal)
                    .withTerminalData(terminalEft)
                    .createArguments();
            remoteKonobar.executeFunkcija(RemoteFunkcijaSifra.PROMJENA_SREDSTVA_NAPLATE, functionArguments);
        } catch (RequestProcessingException e) {
            // Rethrown unchanged so the generic catch below does not rewrap an error that already
            // carries its status and message.
            throw e;
        } catch (UserException e) {
            // pouzdana dojava, nije JSON samo plain tekst
            throw new RequestProcessingException(400, constructNaplataExceptionMessage(e), e);
        } catch (Exception e) {
            // Any other failure, including a malformed JSON body or a missing required parameter,
            // becomes a 400 whose message includes the exception text.
            throw new RequestProcessingException(400, BUNDLE, "error.remote.nijeMoguceIzvrsitiNaplatuSArgumentom", e, e.getMessage());
        }
        remoteKonobar.getRemoteRacuniController().getRacuniController().setZatvoreniRacuniMode();
        // A terminal payment with no Worldline response (the Monri path, or terminal data that did
        // not parse as Worldline) gets a plain CONFIRM. Every other case returns the receipt JSON,
        // with a QR flag taken from the cash register.
        if (useTerminal && Objects.isNull(worldlineResponse))  {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("identifier", 200);
            jsonObject.put("content", "CONFIRM");
            jsonObject.put("details", "Račun je naplaćen.");
            return new DefaultRequestResponse(200, jsonObject.toString());
        }
        JSONObject racunObj = createRacunResponseJSON(racunPrinter, hasQrCode(remoteKonobar.getKasaController().getKasa()));
        return new DefaultRequestResponse(200, racunObj.toString());

    }
    
    /**
     * Chooses the terminal wrapper in order: no terminal or no terminal data gives the default
     * instance, a parsed Worldline response gives a Worldline wrapper, and anything else is
     * treated as Monri data. For example, useTerminal true with a non-Worldline string ends at
     * getMonri.
     */
    private TerminalEft getTerminalEft(boolean useTerminal, WpiPurchaseResponse response, String terminalData) {
        if (!useTerminal) {
            return TerminalEft.getInstance();
        }
        if (Objects.isNull(terminalData)) {
            return TerminalEft.getInstance();
        }
        if (Objects.nonNull(response)) {
            return TerminalEft.getWorldline(response, terminalData);
        }
        TerminalEft terminalEft = TerminalEft.getMonri(terminalData);
        return terminalEft;
        
    }
    
    /**
     * Returns the receipt's first stored payment, which the discount recalculation uses as the
     * reference for the new payment.
     */
    private NaplataRacuna getOldNaplataRacuna(Racun racun) {
        return naplataRacunaService.findFirstNaplataRacuna(racun);
    }
    
    /**
     * Builds one holder per element of "secondaryPaymentsList". Each copies the receipt id and
     * synchronises from the primary payment, and its total is calculated from the receipt and the
     * primary total. As a result, every secondary entry gets the same derived total whatever its
     * position.
     */
    private List<NaplataDataHolder> parseSecondPaments(JsonObject jsonObject, NaplataRacuna naplataRacuna, Kupac kupac, Racun narudzba, RemoteKonobar remoteKonobar, Cjenik cjenik) {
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
            Long idVrsteNaplate = getParamAsLong(object, "id", true);
            VrstaNaplate vrstaNaplate = remoteKonobar.getKasaController().getCjeniciVrstaNaplateById(cjenik.getId(), idVrsteNaplate);
            // JsonObject.get returns null for a missing key, so an element without "ordinalNumber"
            // throws here and ends up as the generic 400 in actualProcessRequest.
            drugaNaplata.setRedniBroj(object.get("ordinalNumber").getAsInt());
            drugaNaplata.setTotal(racunTotalIznosCalculator.calculateTotalsFromIznos(narudzba, naplataRacuna.getTotal()));
            collectSecondNaplataDetalji(drugaNaplata, kupac, vrstaNaplate, remoteKonobar);
            NaplataDataHolder naplataDataHolder = NaplataDataHolder.create(drugaNaplata, vrstaNaplate);
            naplataDataHolderList.add(naplataDataHolder);
        }
        return naplataDataHolderList;
    }
    
}
