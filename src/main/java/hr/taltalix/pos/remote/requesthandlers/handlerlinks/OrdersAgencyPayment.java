/*
 * Charges an order to an agency. It reuses the cash payment flow and changes only the path segment
 * and the payment details. The unit and the agency named in the body must both exist; they are
 * then written onto the first payment through the shared details collector, together with the
 * device id.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.NaplataAgencija;
import hr.taltalix.pos.data.NaplataAgencijaDataService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.OrganizacijskaJedinicaDataService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import org.springframework.context.ApplicationContext;

/**
 * POST /orders/{id}/agency_payments: charges the order to an agency. Besides the fields of a cash
 * payment the body holds "organizationalUnitId" and "agencyId".
 */
public class OrdersAgencyPayment extends OrdersCashPayment {

    private final OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService;
    private final NaplataAgencijaDataService naplataAgencijaDataService;

    public OrdersAgencyPayment(ApplicationContext applicationContext) {
        // super sets up the cash payment services before the two lookup services are fetched.
        super(applicationContext);
        this.organizacijskaJedinicaDataService = (OrganizacijskaJedinicaDataService) applicationContext.getBean("organizacijskaJedinicaDataService");
        this.naplataAgencijaDataService = (NaplataAgencijaDataService) applicationContext.getBean("naplataAgencijaDataService");
    }

    @Override
    protected String getOznakaNaplate() {
        return "agency_payments";
    }

    @Override
    protected void prikupiDetaljeNaplate(NaplataRacuna naplataRacuna, JsonObject jsonObject, Racun narudzba, Kupac kupac, Cjenik cjenik, RemoteKonobar remoteKonobar) {
        // Both ids are required before anything is looked up.
        Long ojId = getParamAsLong(jsonObject, "organizationalUnitId", true);
        Long agencijaId = getParamAsLong(jsonObject, "agencyId", true);
        OrganizacijskaJedinica oj = organizacijskaJedinicaDataService.findById(ojId);
        if (null == oj) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciTrazeniOJ");
        }
        // Unlike the address payment, the agency is looked up by its own id alone, without the
        // unit.
        NaplataAgencija agencija = naplataAgencijaDataService.findAgencijaById(agencijaId);
        if (null == agencija) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciAgenciju");
        }
        // The order, customer and price list arguments are not used here.
        collector.collectAgencijaDetaljiNaplate(naplataRacuna, agencija, oj, remoteKonobar.getAndroidDevId());
    }
}
