/*
 * Answers a POST to orders/{id}/pricelists with the price lists linked to a paycard. The card data
 * is parsed from the JSON body, its track2 value is resolved to a PayCard through a processor
 * bean, and the order is looked up by the id from the path. A PaycardInfoDao is then built: a
 * missing card gets status NOTFOUND and nothing else, while for any other card up to two price
 * lists are filled in, each with a flag saying whether a remark is required. After the DAO is
 * built, a missing card is rejected with 400; otherwise the DAO is returned as JSON.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.common.ParserProvider;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.paycardplugin.model.PaycardProvjeraProcessor;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;
import hr.taltalix.pos.remote.requesthandlers.model.CardDataDTO;
import hr.taltalix.pos.remote.requesthandlers.model.MishObjectDTO;
import hr.taltalix.pos.remote.requesthandlers.model.PaycardInfoDao;

import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

import org.springframework.context.ApplicationContext;

public class OrderCardPricelists extends OrderRequestHandlerChainLink {

    private final ApplicationContext applicationContext;
    private final Kasa kasa;
    private final CjenikService cjenikService;

    /**
     * A separate Paycard bundle, used only for the missing price list text, apart from the BUNDLE
     * used for request errors.
     */
    private static final ResourceBundle PAYCARD_BUNDLE = UtilitiesText.getResourceBundleForName("Paycard");

    public OrderCardPricelists(ApplicationContext applicationContext, Kasa kasa) {
        this.applicationContext = applicationContext;
        this.kasa = kasa;
        this.cjenikService = (CjenikService) applicationContext.getBean("cjenikService");
        // parserProvider is a field of the parent class, set here from the context.
        this.parserProvider = (ParserProvider) applicationContext.getBean("parserProvider");
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        return (getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "POST")
                && parameters.get("1").equals("orders")
                && parameters.get("3").equals("pricelists"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar,
                                                   String requestMethod,
                                                   Map<String, Object> parameters,
                                                   String requestBodyContent) {

        // The second path parameter is the order id, as in orders/{id}/pricelists.
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
        CardDataDTO cardDataDTO = parseCardData(jsonObject);
        String paycardId = cardDataDTO.getTrack2();
        PayCard payCard = getPaycard(kasa, paycardId);
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
        // Codes of price lists that require a remark; each linked price list is checked against
        // these.
        String[] sifreCjenika = remoteKonobar.getKasaController().getCjeniciArraySObaveznomNapomenom();
        // The DAO is built before the null check; setPaycardOwnerData marks a null card NOTFOUND,
        // and that status makes setMishPaycardData skip the price list lookups.
        PaycardInfoDao paycardInfoDao = createPaycardInfoDao(payCard, kasa, sifreCjenika, narudzba);


        if (null == payCard) {
            throw new RequestProcessingException(
                    400, BUNDLE, "message.karticaNijeValjana");
        }

        return new DefaultRequestResponse(200, gson.toJson(paycardInfoDao));
    }

    /**
     * Fetches the processor bean on every call and calls both setters before finish(), then reads
     * the card from it; a card the processor does not resolve comes back as null.
     */
    private PayCard getPaycard(Kasa kasa, String cardNumber) {
        PaycardProvjeraProcessor processor =
                (PaycardProvjeraProcessor) applicationContext.getBean("provjeraPaycardaProcessor");
        processor.setCardNumber(cardNumber);
        processor.setKasa(kasa);
        processor.finish();
        return processor.getPaycard();
    }

    /**
     * A null id returns null, which leaves that price list slot empty. An id with no matching
     * Cjenik for this till returns a DTO with an empty code and card number, the localized
     * error.nepostojeciCjenik text in the name position, and false for the remark flag. Otherwise
     * it returns the code, name, card number and remark flag.
     */
    private MishObjectDTO getCjenikData(Long cjenikId, Kasa kasa, String paycardId,
                                        String[] sifreCjenika, Racun narudzba) {
        if (null == cjenikId) {
            return null;
        }

        Cjenik cjenik = cjenikService.findByGasId(kasa, cjenikId);
        if (Objects.isNull(cjenik)) {
            return new MishObjectDTO("",
                    UtilitiesText.getResourceBundleForNameBase(PAYCARD_BUNDLE, "error.nepostojeciCjenik"),
                    "", false);
        }
        boolean napomenaForCjenikRequired = isNapomenaForCjenikRequired(cjenik,
                sifreCjenika, narudzba);
        return new MishObjectDTO(cjenik.getSifra(), cjenik.getNaziv(),
                paycardId, napomenaForCjenikRequired);
    }

    private PaycardInfoDao setMishPaycardData(PaycardInfoDao paycardInfoDao, PayCard payCard,
                                              Kasa kasa, String[] sifreCjenika, Racun narudzba) {
        // A NOTFOUND DAO is returned unchanged, so no price list is looked up for a missing card.
        if (paycardInfoDao.getStatus().equalsIgnoreCase("NOTFOUND")) {
            return paycardInfoDao;
        }

        // The first slot comes from the card's first price list id and the second slot from its
        // second; both are tagged with the card number.
        return paycardInfoDao
                .setPricelist1(getCjenikData(payCard.getCjenikGasId(), kasa, payCard.getBrojKartice(),
                        sifreCjenika, narudzba))
                .setPricelist2(getCjenikData(payCard.getCjenikGasId2(), kasa, payCard.getBrojKartice(),
                        sifreCjenika, narudzba));

    }

    private PaycardInfoDao createPaycardInfoDao(PayCard payCard, Kasa kasa,
                                                String[] sifreCjenika, Racun narudzba) {
        PaycardInfoDao paycardInfoDao = setPaycardOwnerData(payCard);
        return setMishPaycardData(paycardInfoDao, payCard, kasa, sifreCjenika, narudzba);
    }

    /**
     * The only value this sets is status NOTFOUND, and only for a null card; for any other card it
     * returns a new DAO with nothing set.
     */
    private PaycardInfoDao setPaycardOwnerData(PayCard payCard) {
        PaycardInfoDao paycardInfoDao = new PaycardInfoDao();
        if (payCard == null) {
            paycardInfoDao
                    .setStatus("NOTFOUND");
            return paycardInfoDao;
        }
        
        return paycardInfoDao;
    }
}
