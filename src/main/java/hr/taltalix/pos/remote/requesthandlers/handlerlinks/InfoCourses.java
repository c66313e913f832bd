/*
 * Lists the till's courses as JSON, taken from the remote waiter's controller and ordered by each
 * course's ordinal number. Each entry carries the id, name and ordinal.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Slijed;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * GET /info/courses: the till's courses (starter, main course...) in serving order.
 */
public class InfoCourses extends AbstractRequestHandlerChainLink {

    private final Kasa kasa;

    public InfoCourses(Kasa kasa) {
        this.kasa = kasa;
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        return getParametersSize(parameters) == 2
                && isRequestMethod(requestMethod, "GET")
                && "courses".equals(parameters.get("2"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        // A copy is sorted so the controller's collection keeps its own order.
        List<Slijed> slijedovi = new ArrayList<Slijed>(remoteKonobar.getKasaController().getSlijedove());
        // Natural order of the ordinal with nulls last. For example ordinals 3, null, 1 come out
        // as 1, 3, null.
        slijedovi.sort(Comparator.comparing(Slijed::getRedoslijed, Comparator.nullsLast(Comparator.naturalOrder())));
        JSONArray odgovor = new JSONArray();
        for (Slijed slijed : slijedovi) {
            JSONObject slijedObj = new JSONObject();
            slijedObj.put("id", slijed.getId());
            slijedObj.put("courseName", slijed.getNaziv());
            // The ordinal is sent as stored, so a course without one shows a null
            // "courseOrdinalNumber" at the end of the array.
            slijedObj.put("courseOrdinalNumber", slijed.getRedoslijed());
            odgovor.add(slijedObj);
        }
        return new DefaultRequestResponse(200, odgovor.toString());
    }

    Kasa getKasa() {
        return kasa;
    }
}
