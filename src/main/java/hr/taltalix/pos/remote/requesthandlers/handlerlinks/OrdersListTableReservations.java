/*
 * Returns the reservations of one table whose status is still NEODRADJENO, sorted by the natural
 * ordering of RezervacijaStola. All reservations of the till are loaded through
 * RezervacijaStolaService and filtered in memory by table number and status.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.RezervacijaStola;
import hr.taltalix.pos.data.StatusRezervacijeStola;
import hr.taltalix.pos.data.persistence.RezervacijaStolaService;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.context.ApplicationContext;

/**
 * GET /orders/table_reservations/{table}: the reservations of one table that have not been
 * served yet, the earliest first.
 */
public class OrdersListTableReservations extends OrderRequestHandlerChainLink {

    /**
     * Taken by bean name from the Spring context in the constructor and used for every request.
     */
    private final RezervacijaStolaService rezervacijaStolaService;

    public OrdersListTableReservations(ApplicationContext applicationContext) {
        this.rezervacijaStolaService = (RezervacijaStolaService) applicationContext.getBean("rezervacijaStolaService");
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches GET /orders/table_reservations/{table}; the table number is the third segment.
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "GET")
                && "table_reservations".equals(parameters.get("2"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        Integer brojStola = convertParameterToInteger(parameters.get("3"));
        Kasa kasa = remoteKonobar.getKasaController().getKasa();
        List<RezervacijaStola> rezervacije = new ArrayList<RezervacijaStola>();
        for (RezervacijaStola rezervacija : rezervacijaStolaService.findAll(kasa)) {
            // Objects.equals means a reservation without a table number matches only when the
            // converted table number is also null. Every status other than NEODRADJENO is dropped.
            if (Objects.equals(brojStola, rezervacija.getBrojStola())
                    && StatusRezervacijeStola.NEODRADJENO == rezervacija.getStatus()) {
                rezervacije.add(rezervacija);
            }
        }
        // Sorting relies on RezervacijaStola being Comparable. An empty result is still serialized
        // and answered with 200.
        Collections.sort(rezervacije);
        return new DefaultRequestResponse(200, serializeObject(rezervacije));
    }
}
