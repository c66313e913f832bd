/*
 * Changes the unit price of one order item, then recalculates and stores the whole order. isForMe
 * matches five path parameters, for example orders/12/items/34/price, with "items" in slot 3 and
 * "price" in slot 5. actualProcessRequest then checks the order, the item and the body before it
 * edits anything. The edit is made on a copy of the controller's item list, and the order's
 * amounts are recalculated over that list. Items and order are then saved, and the controller
 * reloads the order before it is returned as JSON.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.pos.calc.RacunIznosCalculator;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.context.ApplicationContext;

/**
 * PUT /orders/{id}/items/{itemId}/price: sets a new unit price ("price" in the body) on an item
 * whose article allows price changes, and recalculates the order.
 */
public class OrdersChangeCijenaStavke extends OrderRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Slot 4 is not checked here; actualProcessRequest parses it as the item id.
        return getParametersSize(parameters) == 5
                && isRequestMethod(requestMethod, "PUT")
                && "items".equals(parameters.get("3"))
                && "price".equals(parameters.get("5"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        Long idStavke = convertParameterToLong(parameters.get("4"));
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
        if (!narudzba.isNarudzba() || narudzba.isStorniran()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.moraBitiNestorniranaNarudzba");
        }
        Stavka stavka = findStavka(remoteKonobar, idStavke);
        // The item must belong to this order. An item from another order, a cancelled item and an
        // unknown id all give the same 400 answer.
        if (null == stavka || !Objects.equals(stavka.getRacunId(), narudzba.getId()) || stavka.isStornirana()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciStavku");
        }
        if (!stavka.isIzmjenjivaCijena()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.cijenaNijeIzmjenjiva");
        }
        JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
        BigDecimal cijena = getParamAsBigDecimal(jsonObject, "price", true);
        // Zero is accepted as a price and only negative values fail, so 0 passes while -0.01 is
        // rejected.
        if (cijena.signum() < 0) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.neispravanFormatCijene");
        }

        KasaController kasaController = remoteKonobar.getKasaController();
        ApplicationContext applicationContext = kasaController.getApplicationContext();
        RacunIznosCalculator calculator = (RacunIznosCalculator) applicationContext.getBean("racunIznosCalculator");
        StavkaService stavkaService = (StavkaService) applicationContext.getBean("stavkaService");
        RacuniController racuniController = remoteKonobar.getRemoteRacuniController().getRacuniController();
        try {
            // The price is set on the list element with the matching id, not on the separately
            // found stavka. That way the calculator and saveAll see the new price in the same list
            // they process.
            List<Stavka> stavke = new ArrayList<Stavka>(racuniController.getStavkeRacuna(narudzba));
            for (Stavka s : stavke) {
                if (Objects.equals(s.getId(), stavka.getId())) {
                    s.setJedinicnaCijena(cijena);
                }
            }
            // Amounts are calculated before saving, so the stored items and order carry totals
            // that match the new price.
            calculator.calculate(narudzba, stavke);
            stavkaService.saveAll(stavke);
            racuniController.getRacunService().save(narudzba);
        } catch (ServiceException e) {
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
        // Runs after the save so the controller holds the stored order; the response is then built
        // again from the order id.
        racuniController.refreshRacun();
        return new DefaultRequestResponse(200, createJsonOrderForNarudzbaId(idNarudzbe, remoteKonobar).toString());
    }
}
