/*
 * Merges several orders into one. It collects the order from the path plus each order listed in
 * the body. The list goes to the merge processor bean together with till and waiter. After the
 * processor finishes, the bills controller's context is refreshed. The reply uses the id of the
 * processor's resulting order, which need not be the id in the URL.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.SpajanjeRacunaProcessor;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.context.ApplicationContext;

/**
 * POST /orders/{id}/unions: joins the orders listed in the body ("orders", their ids) with the
 * given order. The items end up on the oldest of the orders, which is returned.
 */
public class OrdersUnion extends OrderRequestHandlerChainLink {

    /**
     * Kept so the merge processor can be fetched from the context on each request.
     */
    private final ApplicationContext applicationContext;

    public OrdersUnion(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "POST")
                && "unions".equals(parameters.get("3"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
        JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
        // The orders array is required. Its entries may be plain ids or objects with an id, so [7,
        // {"id": 9}] yields ids 7 and 9.
        JsonArray ostale = getParamAsArray(jsonObject, "orders", true);

        List<Racun> racuni = new ArrayList<Racun>();
        // The path order is first in the list, so the processor gets it even if the body omits it.
        racuni.add(narudzba);
        for (JsonElement element : ostale) {
            Long id = element.isJsonObject() ? getParamAsLong(element.getAsJsonObject(), "id", true) : element.getAsLong();
            // An entry repeating the path id is skipped so that order is not added twice.
            if (Objects.equals(id, idNarudzbe)) {
                continue;
            }
            Racun racun = remoteKonobar.getRemoteRacuniController().getRacuniController().getRacunService().findById(id);
            // Any unknown id stops the whole merge with a 400 before the processor runs.
            if (null == racun) {
                throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeOdabranaNitiJednaNarudzba");
            }
            racuni.add(racun);
        }

        SpajanjeRacunaProcessor processor = (SpajanjeRacunaProcessor) applicationContext.getBean("spajanjeRacunaProcessor");
        try {
            processor.setKasa(remoteKonobar.getKasaController().getKasa());
            processor.setKonobar(remoteKonobar.getKonobar());
            processor.setRacuni(racuni);
            processor.finish();
        } catch (RuntimeException e) {
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
        Racun spojena = processor.getRacun();
        // The context refresh comes after the merge and before the reply is built from the merged
        // order's id.
        remoteKonobar.getRemoteRacuniController().getRacuniController().refreshContext();
        return new DefaultRequestResponse(200, createJsonOrderForNarudzbaId(spojena.getId(), remoteKonobar).toString());
    }
}
