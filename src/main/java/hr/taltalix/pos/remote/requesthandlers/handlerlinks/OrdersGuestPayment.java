/*
 * Charges an order to a hotel guest's room by overriding two hooks of OrdersCashPayment: one gives
 * the label of this payment kind and one fills the payment details. The hook reads three ids from
 * the body. It resolves the organisational unit, then the accommodation facility, then the guest,
 * and stops with a 400 at the first one not found. It then records the guest details on the
 * payment and adds the guest discount.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.NaplataGost;
import hr.taltalix.pos.data.NaplataGostDataService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.OrganizacijskaJedinicaDataService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.SmjestajnaJedinica;
import hr.taltalix.pos.data.SmjestajniObjekt;
import hr.taltalix.pos.data.SmjestajniObjektDataService;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import org.springframework.context.ApplicationContext;

/**
 * POST /orders/{id}/guest_payments: charges the order to a hotel guest's room. Besides the fields
 * of a cash payment the body holds "organizationalUnitId", "accommodationFacilityId" and
 * "guestId". A guest discount that belongs to the order's price list is applied to the bill.
 */
public class OrdersGuestPayment extends OrdersCashPayment {

    /**
     * Looked up by bean name from the Spring context once, in the constructor, and shared by every
     * request this handler serves; a bean of another type fails the cast at construction.
     */
    private final OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService;
    private final SmjestajniObjektDataService smjestajniObjektDataService;
    private final NaplataGostDataService naplataGostDataService;

    public OrdersGuestPayment(ApplicationContext applicationContext) {
        super(applicationContext);
        this.organizacijskaJedinicaDataService = (OrganizacijskaJedinicaDataService) applicationContext.getBean("organizacijskaJedinicaDataService");
        this.smjestajniObjektDataService = (SmjestajniObjektDataService) applicationContext.getBean("smjestajniObjektDataService");
        this.naplataGostDataService = (NaplataGostDataService) applicationContext.getBean("naplataGostDataService");
    }

    @Override
    protected String getOznakaNaplate() {
        // Label of this payment kind, the same text as the path segment guest_payments.
        return "guest_payments";
    }

    @Override
    protected void prikupiDetaljeNaplate(NaplataRacuna naplataRacuna, JsonObject jsonObject, Racun narudzba, Kupac kupac, Cjenik cjenik, RemoteKonobar remoteKonobar) {
        // Each id is read with the required flag set, and all three are read before any lookup is
        // made.
        Long ojId = getParamAsLong(jsonObject, "organizationalUnitId", true);
        Long soId = getParamAsLong(jsonObject, "accommodationFacilityId", true);
        Long gostId = getParamAsLong(jsonObject, "guestId", true);

        OrganizacijskaJedinica oj = organizacijskaJedinicaDataService.findById(ojId);
        if (null == oj) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciTrazeniOJ");
        }
        SmjestajniObjekt smjestajniObjekt = smjestajniObjektDataService.findSOById(soId);
        if (null == smjestajniObjekt) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijePronadjenSO");
        }
        Kasa kasa = remoteKonobar.getKasaController().getKasa();
        // The guest is searched for by till, facility id and guest id as of the till's date. A
        // null result gives a 400, like the two lookups above.
        NaplataGost gost = naplataGostDataService.findById(kasa, soId, gostId, kasa.getDatum());
        if (null == gost) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijePronadjenGost");
        }
        // The accommodation unit comes from the guest record, not from the body. The inherited
        // collector stores it with the unit, facility, guest, the order's price list id and the
        // device id.
        SmjestajnaJedinica smjestajnaJedinica = gost.getSmjestajnaJedinica();
        collector.collectGostDetaljiNaplate(naplataRacuna, oj, smjestajniObjekt, smjestajnaJedinica, gost, cjenik.getId(), remoteKonobar.getAndroidDevId());
        // The discount is added only after the guest details are already on the payment; it uses
        // the order and the waiter's session.
        addPopustNaGosta(naplataRacuna, narudzba, remoteKonobar);
    }
}
