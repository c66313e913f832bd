/*
 * Stores a table reservation sent by the device. The JSON body is deserialised straight into the
 * reservation entity. It is checked for a table number and start time, and for the end not being
 * before the start. A default status is set when none is sent. The reservation is then saved
 * through the reservation service and serialised back as the response.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.RezervacijaStola;
import hr.taltalix.pos.data.StatusRezervacijeStola;
import hr.taltalix.pos.data.persistence.RezervacijaStolaService;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

import org.springframework.context.ApplicationContext;

/**
 * POST /orders/table_reservations: saves a table reservation made on the device. The body is the
 * reservation as the device got it from the reservations list; a reservation without status is
 * saved as not yet served. The saved reservation is returned.
 */
public class PostTableReservation extends OrderRequestHandlerChainLink {

    /**
     * Reservation persistence, fetched once from the Spring context.
     */
    private final RezervacijaStolaService rezervacijaStolaService;

    public PostTableReservation(ApplicationContext applicationContext) {
        this.rezervacijaStolaService = (RezervacijaStolaService) applicationContext.getBean("rezervacijaStolaService");
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        return getParametersSize(parameters) == 2
                && isRequestMethod(requestMethod, "POST")
                && "table_reservations".equals(parameters.get("2"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        RezervacijaStola rezervacija = deserializeFromString(requestBodyContent, RezervacijaStola.class);
        // A body that deserialises to null, or lacks the table number or start time, gives one 400
        // naming both required fields.
        if (null == rezervacija || null == rezervacija.getBrojStola() || null == rezervacija.getDatumIvrijemeOd()) {
            throw new RequestProcessingException(400, BUNDLE, "error.remote.nedostajuObavezniPodaci", "brojStola, datumIvrijemeOd");
        }
        // The end time is optional. When present it may equal the start but not precede it, so a
        // start of 18:00 with an end of 17:30 fails.
        if (null != rezervacija.getDatumIvrijemeDo() && rezervacija.getDatumIvrijemeDo().before(rezervacija.getDatumIvrijemeOd())) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.neispravnoVrijemeRezervacije");
        }
        if (null == rezervacija.getStatus()) {
            rezervacija.setStatus(StatusRezervacijeStola.NEODRADJENO);
        }
        try {
            rezervacijaStolaService.saveRezervacijaStola(rezervacija);
        } catch (RuntimeException e) {
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
        // The reservation is serialised after the save, so any values the service set on the
        // object appear in the reply.
        return new DefaultRequestResponse(200, serializeObject(rezervacija));
    }
}
