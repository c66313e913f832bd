/*
 * Sets or clears the course of one item of an order. The order and item ids come from path
 * segments 2 and 4. The item must exist, belong to that order and not be cancelled. The course
 * name from the body is matched against the courses the till controller offers. Both the course
 * name and its ordering number are copied onto the item, which is then updated through the bill
 * service, and the whole order is returned as JSON.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.Slijed;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;
import java.util.Objects;

import org.springframework.context.ApplicationContext;

/**
 * PUT /orders/{id}/items/{itemId}/course: puts an item into a course of the till ("courseName" in
 * the body, one of the till's courses). An empty name takes the item out of its course.
 */
public class OrdersSetStavkaCourse extends OrderRequestHandlerChainLink {

    /**
     * The till, used here only for its name in the error message when a course is unknown.
     */
    private final Kasa kasa;
    private final RacunService racunService;

    public OrdersSetStavkaCourse(Kasa kasa, ApplicationContext applicationContext) {
        this.kasa = kasa;
        this.racunService = (RacunService) applicationContext.getBean("racunService");
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches five path segments with items third and course fifth. The order id and item id
        // sit in the second and fourth segments.
        return getParametersSize(parameters) == 5
                && isRequestMethod(requestMethod, "PUT")
                && "items".equals(parameters.get("3"))
                && "course".equals(parameters.get("5"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        Long idStavke = convertParameterToLong(parameters.get("4"));
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
        Stavka stavka = findStavka(remoteKonobar, idStavke);
        // The item is looked up by its id alone, so its owning order id is compared here. This
        // stops an item of another order from being changed through this order's URL.
        if (null == stavka || !Objects.equals(stavka.getRacunId(), narudzba.getId()) || stavka.isStornirana()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciStavku");
        }
        JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
        String nazivSlijeda = getParamAsString(jsonObject, "courseName", false);

        // A null, empty or whitespace-only name clears the course. The name and its ordering value
        // are nulled together so they stay consistent.
        if (null == nazivSlijeda || nazivSlijeda.trim().isEmpty()) {
            stavka.setSlijed(null);
            stavka.setRedoslijedSljeda(null);
        } else {
            Slijed slijed = findSlijed(remoteKonobar, nazivSlijeda);
            stavka.setSlijed(slijed.getNaziv());
            stavka.setRedoslijedSljeda(slijed.getRedoslijed());
        }
        try {
            racunService.updateStavka(stavka);
        } catch (ServiceException e) {
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
        return new DefaultRequestResponse(200, createJsonOrderForNarudzbaId(idNarudzbe, remoteKonobar).toString());
    }

    /**
     * Does an exact, case-sensitive name match over the till's courses, and the first match wins.
     * No match ends the request with a 400 naming the course and the till.
     */
    private Slijed findSlijed(RemoteKonobar remoteKonobar, String naziv) {
        for (Slijed slijed : remoteKonobar.getKasaController().getSlijedove()) {
            if (naziv.equals(slijed.getNaziv())) {
                return slijed;
            }
        }
        throw new RequestProcessingException(400, BUNDLE, "message.remote.nijePronadjenSlijed", naziv, kasa.getNaziv());
    }
}
