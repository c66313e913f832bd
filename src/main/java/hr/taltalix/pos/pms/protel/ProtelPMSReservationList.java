package hr.taltalix.pos.pms.protel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The guests (reservations) Protel returns for an inquiry by name, key card or room.
 */
@Root(name = "Body", strict = false)
public class ProtelPMSReservationList {

    @ElementList(entry = "Reservation", inline = true, required = false)
    private List<ProtelPMSReservation> reservations = new ArrayList<ProtelPMSReservation>();

    public List<ProtelPMSReservation> getReservations() {
        return reservations;
    }

    /**
     * The reservation whose profile number equals profileId, or null.
     */
    public ProtelPMSReservation getGuestByProfileId(Integer profileId) {
        for (ProtelPMSReservation reservation : reservations) {
            String profile = reservation.getProfile();
            if (null != profile && null != profileId && profile.trim().equals(profileId.toString())) {
                return reservation;
            }
        }
        return null;
    }
}
