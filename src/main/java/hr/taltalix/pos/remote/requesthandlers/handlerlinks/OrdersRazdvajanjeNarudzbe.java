/*
 * Splits chosen quantities of an open order's items off into a new order. The POST handler parses
 * the body and delegates to razdvoji, which the subclass that merges the split-off part into
 * another order also uses. razdvoji builds two lists: the items that stay, and copies that carry
 * the moved quantities. It checks that every requested item was found, then hands both lists and
 * the original order to a splitting processor and returns the order that processor produces. The
 * controller's context is refreshed after processing.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.RazdvajanjeRacunaProcessor;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;

/**
 * POST /orders/{id}/split: moves the items listed in the body ("items", each with "itemId" and
 * "wantedQuantity") to a new order and answers with the new order. A smaller wanted quantity
 * splits the item: the rest stays on the original order.
 */
public class OrdersRazdvajanjeNarudzbe extends OrderRequestHandlerChainLink {

    /**
     * Protected so that the subclass can fetch its own processor from the same context.
     */
    protected final ApplicationContext applicationContext;

    public OrdersRazdvajanjeNarudzbe(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches three segments with "split" third and method POST, as in POST /orders/15/split.
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "POST")
                && "split".equals(parameters.get("3"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        Racun novaNarudzba = razdvoji(remoteKonobar, idNarudzbe, gson.fromJson(requestBodyContent, JsonObject.class));
        // Answers with the new order, not with the original one.
        return new DefaultRequestResponse(200, createJsonOrderForNarudzbaId(novaNarudzba.getId(), remoteKonobar).toString());
    }

    /**
     * Splits the listed items off the order into a new order and returns the new order.
     */
    Racun razdvoji(RemoteKonobar remoteKonobar, Long idNarudzbe, JsonObject jsonObject) {
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
        if (!narudzba.isNarudzba() || narudzba.isStorniran()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.moraBitiNestorniranaNarudzba");
        }
        // Maps each item id to its wanted quantity; if an itemId repeats, the last quantity wins,
        // because a later put overwrites the earlier one.
        Map<Long, BigDecimal> zeljeneKolicine = readZeljeneKolicine(getParamAsArray(jsonObject, "items", true));

        List<Stavka> preostale = new ArrayList<Stavka>();
        List<Stavka> premjestene = new ArrayList<Stavka>();
        for (Stavka stavka : findStavke(remoteKonobar, narudzba)) {
            // Cancelled and inactive items are left out of both lists.
            if (stavka.isStornirana() || !stavka.isAktivno()) {
                continue;
            }
            // remove is used rather than get, so whatever remains in the map after the loop names
            // items that were not found among the valid items of the order.
            BigDecimal zeljena = zeljeneKolicine.remove(stavka.getId());
            // Items that were not requested, or were requested with zero or a negative quantity,
            // stay whole on the original order.
            if (null == zeljena || zeljena.signum() <= 0) {
                preostale.add(stavka);
                continue;
            }
            // Asking for more than the item holds is refused; asking for exactly its quantity
            // moves the whole item.
            if (zeljena.compareTo(stavka.getKolicina()) > 0) {
                throw new RequestProcessingException(400, BUNDLE, "message.remote.neispravnaKolicina");
            }
            // The copy keeps the original item's other fields, while id -1 and a null bill id
            // detach it from the original.
            Stavka nova = new Stavka(stavka);
            nova.setId(-1L);
            nova.setRacunId(null);
            nova.setKolicina(zeljena);
            premjestene.add(nova);
            // Example: with quantity 3 and wanted 1, the copy gets 1 and the original is reduced
            // to 2. With wanted 3 the rest is 0, so the original is not put in the kept list.
            BigDecimal ostatak = stavka.getKolicina().subtract(zeljena);
            if (ostatak.signum() > 0) {
                stavka.setKolicina(ostatak);
                preostale.add(stavka);
            }
        }
        // Any leftover id was listed in the body but matched no valid item, and that includes ids
        // of cancelled or inactive items.
        if (!zeljeneKolicine.isEmpty()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciStavku");
        }
        // Reached when "items" is empty or every wanted quantity was zero or less.
        if (premjestene.isEmpty()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nemaStavakaZaRazdvajanje");
        }

        // The processor receives the original order, the moved copies as an added bill and the
        // kept items, and finish() carries out the split.
        RazdvajanjeRacunaProcessor processor = (RazdvajanjeRacunaProcessor) applicationContext.getBean("razdvajanjeRacunaProcessor");
        Racun novaNarudzba;
        try {
            processor.setKasa(remoteKonobar.getKasaController().getKasa());
            processor.setKonobar(remoteKonobar.getKonobar());
            processor.setRacun(narudzba);
            processor.addRacun(premjestene);
            processor.setStavkeRacuna(preostale);
            processor.finish();
            // Read as the new order once finish() has run.
            novaNarudzba = processor.getRacun();
        } catch (RuntimeException e) {
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
        // The refresh comes before the null check, so the context is refreshed even when no new
        // order came back.
        remoteKonobar.getRemoteRacuniController().getRacuniController().refreshContext();
        if (null == novaNarudzba) {
            throw new RequestProcessingException(400, BUNDLE, "error.remote.nijeMogucePronaciNarNakonIzvrsavanja");
        }
        return novaNarudzba;
    }

    /**
     * Each element must be a JSON object, because Gson's getAsJsonObject throws for anything else.
     */
    private Map<Long, BigDecimal> readZeljeneKolicine(JsonArray stavke) {
        Map<Long, BigDecimal> kolicine = new HashMap<Long, BigDecimal>();
        for (JsonElement element : stavke) {
            JsonObject stavka = element.getAsJsonObject();
            kolicine.put(getParamAsLong(stavka, "itemId", true), getParamAsBigDecimal(stavka, "wantedQuantity", true));
        }
        return kolicine;
    }
}
