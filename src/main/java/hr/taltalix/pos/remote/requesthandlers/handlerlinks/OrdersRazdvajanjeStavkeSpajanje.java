/*
 * Moves chosen items of one open order onto another open order in two steps. First the target is
 * checked. Then the inherited razdvoji splits the items off into a new order, and a joining
 * processor merges that order with the target. The answer is the source order, read again after
 * both steps.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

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
 * POST /orders/{id}/split_items: moves the items listed in the body ("items" with "itemId" and
 * "wantedQuantity") onto another open order ("targetOrderId"). The items are first split off into
 * an order of their own, which is then joined with the target.
 */
public class OrdersRazdvajanjeStavkeSpajanje extends OrdersRazdvajanjeNarudzbe {

    public OrdersRazdvajanjeStavkeSpajanje(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Uses the same path as the GET that lists split items; only the method differs.
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "POST")
                && "split_items".equals(parameters.get("3"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
        Long idCilja = getParamAsLong(jsonObject, "targetOrderId", true);
        // Refused before anything changes, since the same source and target would split an order
        // off and merge it back into itself.
        if (Objects.equals(idCilja, idNarudzbe)) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.istaNarudzba");
        }
        // The target is checked before the split, so a wrong target leaves the source order
        // untouched.
        Racun cilj = findNarudzba(remoteKonobar, idCilja);
        if (!cilj.isNarudzba() || cilj.isStorniran()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.moraBitiNestorniranaNarudzba");
        }

        // Shares the body with the split: razdvoji reads "items", and only this handler reads
        // "targetOrderId".
        Racun izdvojena = razdvoji(remoteKonobar, idNarudzbe, jsonObject);

        List<Racun> racuni = new ArrayList<Racun>();
        // The processor receives the target first and the split-off order second.
        racuni.add(cilj);
        racuni.add(izdvojena);
        SpajanjeRacunaProcessor processor = (SpajanjeRacunaProcessor) applicationContext.getBean("spajanjeRacunaProcessor");
        try {
            processor.setKasa(remoteKonobar.getKasaController().getKasa());
            processor.setKonobar(remoteKonobar.getKonobar());
            processor.setRacuni(racuni);
            processor.finish();
        } catch (RuntimeException e) {
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
        remoteKonobar.getRemoteRacuniController().getRacuniController().refreshContext();
        // Answers with the source order, which no longer holds the moved quantities.
        return new DefaultRequestResponse(200, createJsonOrderForNarudzbaId(idNarudzbe, remoteKonobar).toString());
    }
}
