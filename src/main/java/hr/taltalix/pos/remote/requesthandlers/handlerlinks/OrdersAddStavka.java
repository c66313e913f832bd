/*
 * Adds one or more items to an open order from a device. The order id comes from the path, the
 * order must not be reversed, and articles are resolved in the order's own price list. Each item
 * becomes the arguments of the ADD_STAVKA_RACUNA function, which is run through the waiter's bill
 * controller, one call per item in body order. The response is the whole order as JSON after all
 * items are added, and user errors become 400 responses.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.functionarguments.builders.impl.AddStavkaRacunaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.AddStavkaRacunaFunkcijaArguments;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.math.BigDecimal;
import java.util.Map;

import org.springframework.context.ApplicationContext;

/**
 * POST /orders/{id}/items: adds items to an open order. The body is either one item or an object
 * with a "lineItems" array; every item needs the article "identifier" and may carry "quantity",
 * "price" (for articles with a changeable price), "comment" and "chair".
 */
public class OrdersAddStavka extends OrderRequestHandlerChainLink {

    private final ApplicationContext applicationContext;

    public OrdersAddStavka(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "POST")
                && "items".equals(parameters.get("3"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        // The mode is set first, before the order is looked up or changed, as in the payment
        // handlers.
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
        // Closed bills and reversed orders cannot take new items.
        if (!narudzba.isNarudzba() || narudzba.isStorniran()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.moraBitiNestorniranaNarudzba");
        }
        // The price list comes from the order, not from the request, so every item is priced from
        // the order's own list.
        Cjenik cjenik = findCjenik(remoteKonobar, narudzba.getCjenikId());
        RacuniController racuniController = remoteKonobar.getRemoteRacuniController().getRacuniController();

        JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
        // Without lineItems the body itself is the single item; an empty lineItems array adds
        // nothing but still returns the order.
        JsonArray stavke = getParamAsArray(jsonObject, "lineItems", false);
        // A failing item stops the loop, and items added before it are not undone here.
        try {
            if (null == stavke) {
                addStavka(remoteKonobar.getKasaController(), racuniController, cjenik, jsonObject);
            } else {
                for (JsonElement stavka : stavke) {
                    addStavka(remoteKonobar.getKasaController(), racuniController, cjenik, stavka.getAsJsonObject());
                }
            }
        } catch (RequestProcessingException e) {
            throw e;
        } catch (UserException e) {
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
        // The answer is rebuilt from the order id after all calls, so it reflects the items just
        // added.
        return new DefaultRequestResponse(200, createJsonOrderForNarudzbaId(idNarudzbe, remoteKonobar).toString());
    }

    private void addStavka(KasaController kasaController, RacuniController racuniController, Cjenik cjenik, JsonObject stavkaObject) {
        String sifra = getParamAsString(stavkaObject, "identifier", true);
        // A missing quantity defaults to 1 below; a quantity that is sent is used as given.
        BigDecimal kolicina = getParamAsBigDecimal(stavkaObject, "quantity", false);
        BigDecimal cijena = getParamAsBigDecimal(stavkaObject, "price", false);
        String komentar = getParamAsString(stavkaObject, "comment", false);
        Long stolica = getParamAsLong(stavkaObject, "chair", false);

        // An unknown code stops the whole request, including any items after it in lineItems.
        ArtikalCjenika artikalCjenika = kasaController.getArtikalCjenikaBySifra(cjenik, sifra);
        if (null == artikalCjenika) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciArtikl", sifra);
        }
        AddStavkaRacunaFunkcijaArgumentsBuilder builder = AddStavkaRacunaFunkcijaArgumentsBuilder.getInstance()
                .withArtikalCjenika(artikalCjenika)
                .withKolicina(null == kolicina ? BigDecimal.ONE : kolicina)
                .withKomentar(komentar);
        // A price sent by the device is taken only for articles whose price may be changed.
        if (null != cijena && artikalCjenika.getArtikal().isIzmjenjivaCijena()) {
            builder.withNovaCijena(cijena);
        }
        // chair arrives as a long and is narrowed to an int by intValue.
        if (null != stolica) {
            builder.withStolica(stolica.intValue());
        }
        AddStavkaRacunaFunkcijaArguments functionArguments = builder.createArguments();
        racuniController.executeFunkcija("ADD_STAVKA_RACUNA", "FUNKCIJA", functionArguments);
    }
}
