/*
 * Posts an order to a Protel reservation by reusing the cash-payment flow of its parent. Only the
 * payment marker and the collection of details are changed here. The "guest" object from the body
 * is read into a ProtelPMSReservation, and its fields are written as name-value details on the
 * payment, along with the device id. The payment is flagged as coming from an external system,
 * with the reservation attached.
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
import hr.taltalix.pos.pms.protel.ProtelPMSReservation;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import org.springframework.context.ApplicationContext;

/**
 * POST /orders/{id}/protel_payments: posts the order to a Protel reservation. Besides the fields
 * of a cash payment the body holds the "guest" reservation the device picked from a Protel guest
 * search.
 */
public class OrdersProtelPayment extends OrdersCashPayment {

    /** Reads the reservation with all its fields, not only the exposed ones. */
    private final Gson rezervacijaGson = new Gson();

    public OrdersProtelPayment(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    @Override
    protected String getOznakaNaplate() {
        // The same text as the path segment of this endpoint.
        return "protel_payments";
    }

    @Override
    protected void prikupiDetaljeNaplate(NaplataRacuna naplataRacuna, JsonObject jsonObject, Racun narudzba, Kupac kupac, Cjenik cjenik, RemoteKonobar remoteKonobar) {
        // The "guest" member is the reservation object itself, not an id.
        JsonObject gostObject = getParamAsObject(jsonObject, "guest", true);
        ProtelPMSReservation rezervacija = rezervacijaGson.fromJson(gostObject, ProtelPMSReservation.class);

        naplataRacuna.setFromVanjskiSustav(true);
        // The reservation number is passed along with the attached reservation object.
        naplataRacuna.setVanjskiSustavDataObj(rezervacija, rezervacija.getResNo());
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ANDROID_DEV_ID.getName(), String.valueOf(remoteKonobar.getAndroidDevId())));
        naplataRacuna.addDetalj(new DetaljNaplate("RoomNumber", rezervacija.getRoom()));
        naplataRacuna.addDetalj(new DetaljNaplate("ReservationId", rezervacija.getResNo()));
        naplataRacuna.addDetalj(new DetaljNaplate("ProfileId", rezervacija.getProfile()));
        naplataRacuna.addDetalj(new DetaljNaplate("Ime", rezervacija.getFirstName()));
        naplataRacuna.addDetalj(new DetaljNaplate("Prezime", rezervacija.getLastName()));
        // A missing name counts as empty before trimming: first name "Ana" with no last name gives
        // "Ana", and with both missing the result is "".
        String imeIPrezime = ((null != rezervacija.getFirstName() ? rezervacija.getFirstName() : "") + " "
                + (null != rezervacija.getLastName() ? rezervacija.getLastName() : "")).trim();
        naplataRacuna.addDetalj(new DetaljNaplate("ImeIPrezime", imeIPrezime));
        naplataRacuna.addDetalj(new DetaljNaplate("CreditLimit", String.valueOf(rezervacija.getCreditLimit())));
        // The room is stored as KupacNaziv only when it is not blank; a null or blank room leaves
        // that key out.
        if (null != rezervacija.getRoom() && !rezervacija.getRoom().trim().isEmpty()) {
            naplataRacuna.addDetalj(new DetaljNaplate("KupacNaziv", rezervacija.getRoom()));
        }
        // The full name is stored as KupacAdresa only when it is not empty, so a guest with no
        // names adds no such detail.
        if (!imeIPrezime.trim().isEmpty()) {
            naplataRacuna.addDetalj(new DetaljNaplate("KupacAdresa", imeIPrezime));
        }
    }
}
