/*
 * Charges an order to a guest of the Opera PMS by overriding two hooks of OrdersCashPayment: the
 * label of this payment kind and the collection of payment details. The guest object from the body
 * is deserialized into an OperaPMSPostListItem. It is attached to the payment as external-system
 * data keyed by its first reference, and copied field by field into named payment details together
 * with the device id.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.pms.opera.OperaPMSPostListItem;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import org.springframework.context.ApplicationContext;

/**
 * POST /orders/{id}/opera_payments: posts the order to an Opera guest. Besides the fields of a
 * cash payment the body holds the "guest" the device picked from an Opera guest search.
 */
public class OrdersOperaPayment extends OrdersCashPayment {

    /** Reads the guest with all its fields, not only the exposed ones. */
    private final Gson gostGson = new Gson();

    public OrdersOperaPayment(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    @Override
    protected String getOznakaNaplate() {
        // Label of this payment kind, the same text as the path segment opera_payments.
        return "opera_payments";
    }

    @Override
    protected void prikupiDetaljeNaplate(NaplataRacuna naplataRacuna, JsonObject jsonObject, Racun narudzba, Kupac kupac, Cjenik cjenik, RemoteKonobar remoteKonobar) {
        // The guest object is required, and it is bound with gostGson rather than the handler's
        // shared gson.
        JsonObject gostObject = getParamAsObject(jsonObject, "guest", true);
        OperaPMSPostListItem gost = gostGson.fromJson(gostObject, OperaPMSPostListItem.class);

        // Marks the payment as going to an external system and attaches the whole guest, with
        // Reference1 as its key.
        naplataRacuna.setFromVanjskiSustav(true);
        naplataRacuna.setVanjskiSustavDataObj(gost, gost.getReference1());
        // Detail names are the texts stored with the payment. Fields that are not strings are
        // written as text through String.valueOf.
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ANDROID_DEV_ID.getName(), String.valueOf(remoteKonobar.getAndroidDevId())));
        naplataRacuna.addDetalj(new DetaljNaplate("RequestType", gost.getRequestType()));
        naplataRacuna.addDetalj(new DetaljNaplate("Inquiryinformation", gost.getInquiryinformation()));
        naplataRacuna.addDetalj(new DetaljNaplate("RoomNumber", gost.getRoomNumber()));
        naplataRacuna.addDetalj(new DetaljNaplate("ReservationId", String.valueOf(gost.getReservationId())));
        naplataRacuna.addDetalj(new DetaljNaplate("Ime", gost.getFirstName()));
        naplataRacuna.addDetalj(new DetaljNaplate("Prezime", gost.getLastName()));
        // Missing name parts become empty text: first name Ana with no last name gives "Ana ", and
        // no names at all give " ".
        String imeIPrezime = (gost.getFirstName() != null ? gost.getFirstName() : "") + " " + (gost.getLastName() != null ? gost.getLastName() : "");
        naplataRacuna.addDetalj(new DetaljNaplate("ImeIPrezime", imeIPrezime));
        naplataRacuna.addDetalj(new DetaljNaplate("ProfileId", String.valueOf(gost.getProfileId())));
        naplataRacuna.addDetalj(new DetaljNaplate("HotelId", String.valueOf(gost.getHotelId())));
        naplataRacuna.addDetalj(new DetaljNaplate("PostListIndex", String.valueOf(gost.getIndex())));
        naplataRacuna.addDetalj(new DetaljNaplate("NoPost", gost.getNoPost()));
        naplataRacuna.addDetalj(new DetaljNaplate("CreditLimit", String.valueOf(gost.getCreditLimit())));
        naplataRacuna.addDetalj(new DetaljNaplate("PaymentMethod", String.valueOf(gost.getPaymentMethod())));
        // The room number is stored as the customer name only when it is not blank.
        if (null != gost.getRoomNumber() && !gost.getRoomNumber().trim().isEmpty()) {
            naplataRacuna.addDetalj(new DetaljNaplate("KupacNaziv", gost.getRoomNumber()));
        }
        // The full name is stored as the customer address only when some part of it is not blank,
        // so the " " from two missing names is skipped.
        if (!imeIPrezime.trim().isEmpty()) {
            naplataRacuna.addDetalj(new DetaljNaplate("KupacAdresa", imeIPrezime));
        }
        naplataRacuna.addDetalj(new DetaljNaplate("Reference1", String.valueOf(gost.getReference1())));
        naplataRacuna.addDetalj(new DetaljNaplate("Reference2", String.valueOf(gost.getReference2())));
    }
}
