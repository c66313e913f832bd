/*
 * Handles a POST that adds an item comment text to the till. The body is parsed with Gson and the
 * "comment" text is trimmed and required. The text is compared with the comments the remote
 * waiter's controller already holds. A match is returned as it stands; otherwise a new Komentar
 * for this till is saved through KasaService. Both outcomes answer 200 with the same JSON shape as
 * the comment list.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.Komentar;
import hr.taltalix.pos.data.Tekst;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

import org.json.simple.JSONObject;
import org.springframework.context.ApplicationContext;

/**
 * POST /info/comments: adds a ready-made item comment to the till ("comment" in the body). A
 * comment the till already has is not added twice.
 */
public class InfoNewComment extends AbstractRequestHandlerChainLink {

    private final KasaService kasaService;
    /**
     * Supplies the till id stamped on every newly saved comment.
     */
    private final Kasa kasa;

    public InfoNewComment(ApplicationContext applicationContext, Kasa kasa) {
        this.kasaService = (KasaService) applicationContext.getBean("kasaService");
        this.kasa = kasa;
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        return getParametersSize(parameters) == 2
                && isRequestMethod(requestMethod, "POST")
                && "comments".equals(parameters.get("2"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        // The body is parsed as JSON; the true flag to getParamAsString marks "comment" as
        // required.
        JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
        // Trimming comes before the emptiness check, so a body of "   " counts as missing.
        String tekst = getParamAsString(jsonObject, "comment", true).trim();
        if (tekst.isEmpty()) {
            throw new RequestProcessingException(400, BUNDLE, "error.remote.nedostajuObavezniPodaci", "comment");
        }
        // Case-insensitive match against the existing comments. Posting "No Ice" when "no ice"
        // exists returns the existing entry, so repeating a post creates nothing new.
        for (Tekst postojeci : remoteKonobar.getKasaController().getKomentariStavke()) {
            if (tekst.equalsIgnoreCase(postojeci.getTekst())) {
                return new DefaultRequestResponse(200, toJson(postojeci).toString());
            }
        }
        // The text saved is the trimmed one, so the stored comment has no surrounding spaces.
        Komentar komentar = new Komentar(kasa.getId(), tekst);
        try {
            // Any RuntimeException from saving becomes a 400 with the exception as its cause.
            kasaService.save(komentar);
        } catch (RuntimeException e) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMoguceDodatiKomentar", e);
        }
        return new DefaultRequestResponse(200, toJson(komentar).toString());
    }

    /**
     * Shared by both outcomes; Komentar is passed here as a Tekst. "identifier" repeats the id to
     * match GET /info/comments.
     */
    private JSONObject toJson(Tekst tekst) {
        JSONObject tekstObj = new JSONObject();
        tekstObj.put("id", tekst.getId());
        tekstObj.put("identifier", tekst.getId());
        tekstObj.put("text", tekst.getTekst());
        return tekstObj;
    }
}
