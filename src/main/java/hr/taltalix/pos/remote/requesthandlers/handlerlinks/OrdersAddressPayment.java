/*
 * Charges an order to a payer address of an organisational unit. It reuses the whole cash payment
 * flow and changes only the path segment it answers to and the details written onto the first
 * payment. The unit and the address are looked up by the ids in the body and handed to the shared
 * details collector, together with the device id.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.NaplataAdresa;
import hr.taltalix.pos.data.NaplataAdresaDataService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.OrganizacijskaJedinicaDataService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import org.springframework.context.ApplicationContext;

/**
 * POST /orders/{id}/address_payments: charges the order to an address (a payer kept by the
 * organisational unit). Besides the fields of a cash payment the body holds
 * "organizationalUnitId" and "addressId".
 */
public class OrdersAddressPayment extends OrdersCashPayment {

    private final OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService;
    private final NaplataAdresaDataService naplataAdresaDataService;

    /**
     * The lookup services are fetched by bean name once, after super has done the cash payment
     * setup.
     */
    public OrdersAddressPayment(ApplicationContext applicationContext) {
        super(applicationContext);
        this.organizacijskaJedinicaDataService = (OrganizacijskaJedinicaDataService) applicationContext.getBean("organizacijskaJedinicaDataService");
        this.naplataAdresaDataService = (NaplataAdresaDataService) applicationContext.getBean("naplataAdresaDataService");
    }

    @Override
    protected String getOznakaNaplate() {
        return "address_payments";
    }

    @Override
    protected void prikupiDetaljeNaplate(NaplataRacuna naplataRacuna, JsonObject jsonObject, Racun narudzba, Kupac kupac, Cjenik cjenik, RemoteKonobar remoteKonobar) {
        // Both ids are required, so a missing one ends the request before any lookup.
        Long ojId = getParamAsLong(jsonObject, "organizationalUnitId", true);
        Long adresaId = getParamAsLong(jsonObject, "addressId", true);
        OrganizacijskaJedinica oj = organizacijskaJedinicaDataService.findById(ojId);
        if (null == oj) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciTrazeniOJ");
        }
        // The address lookup takes the unit id as well as the address id.
        NaplataAdresa adresa = naplataAdresaDataService.findNaplataAdresaById(ojId, adresaId);
        if (null == adresa) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciAdresu");
        }
        // The order, customer and price list passed in are not used for this kind of payment.
        collector.collectAddressDetaljiNaplate(naplataRacuna, adresa, oj, remoteKonobar.getAndroidDevId());
    }
}
