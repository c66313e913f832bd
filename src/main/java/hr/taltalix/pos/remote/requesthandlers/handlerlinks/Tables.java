/*
 * Lists the tables of the requesting waiter's till as JSON for a remote device. isForMe matches a
 * GET orders/tables request. getStolovi then loads the till's tables through the stolService bean
 * and maps each one to a TableDTO. gson serializes the list as the body of the 200 response.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Stol;
import hr.taltalix.pos.data.persistence.StolService;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;
import hr.taltalix.pos.remote.requesthandlers.model.TableDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;

public class Tables extends OrderRequestHandlerChainLink {

    /**
     * Kept so that stolService can be fetched from the context on each request.
     */
    private final ApplicationContext applicationContext;

    public Tables(ApplicationContext applicationContext, Kasa kasa) {
        this.applicationContext = applicationContext;
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches only GET requests with exactly two path parts, orders then tables.
        return getParametersSize(parameters) == 2
                && isRequestMethod(requestMethod, "GET")
                && parameters.get("1").equals("orders")
                && parameters.get("2").equals("tables");
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar,
                                                   String requestMethod,
                                                   Map<String, Object> parameters,
                                                   String requestBodyContent) {
        List<TableDTO> stolovi = getStolovi(remoteKonobar);
        // A till with no tables still gets a 200, with an empty JSON array as the body.
        return new DefaultRequestResponse(200, gson.toJson(stolovi));
    }

    /**
     * The till's tables in table-number order, from the till's table group. The table model holds
     * no description, so opis stays empty.
     */
    private List<TableDTO> getStolovi(RemoteKonobar remoteKonobar) {
        StolService stolService = (StolService) applicationContext.getBean("stolService");
        List<TableDTO> stolovi = new ArrayList<>();
        for (Stol stol : stolService.findAll(remoteKonobar.getKasaController().getKasa())) {
            // Tables are added in the order findAll returns them, each carrying the table id and
            // its number.
            stolovi.add(new TableDTO(stol.getId(), stol.getBrojStola(), null));
        }
        return stolovi;
    }
}
