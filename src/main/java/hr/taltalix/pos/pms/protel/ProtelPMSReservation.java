/*
 * Holds one Reservation element of a Protel answer as the Simple XML framework reads it. The root
 * is not strict, so elements the class does not map are skipped. Every element is optional, so an
 * absent one leaves its field null. Every value, including stay dates, balance and credit limit,
 * stays the text Protel sent; turning it into a number or date is left to whoever reads it. The
 * getters and setters only copy fields.
 */
package hr.taltalix.pos.pms.protel;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A Protel guest reservation: room, reservation and profile numbers, name, stay dates, balance and
 * credit limit. Blocked "1" means no posting is allowed to the guest.
 */
@Root(name = "Reservation", strict = false)
public class ProtelPMSReservation implements Serializable {

    /**
     * ProtelPMSCloseInvoiceBuilder trims this value and parses it as a BigInteger to charge a bill
     * to the reservation, so a missing or non-numeric ResNo fails there.
     */
    @Element(name = "ResNo", required = false)
    private String ResNo;

    @Element(name = "Room", required = false)
    private String Room;

    /**
     * ProtelPMSReservationList.getGuestByProfileId compares the trimmed text with
     * Integer.toString, so " 42 " matches 42 but "042" does not.
     */
    @Element(name = "Profile", required = false)
    private String Profile;

    @Element(name = "FirstName", required = false)
    private String FirstName;

    @Element(name = "LastName", required = false)
    private String LastName;

    @Element(name = "Arrival", required = false)
    private String Arrival;

    @Element(name = "Departure", required = false)
    private String Departure;

    /**
     * Balance and CreditLimit are not parsed or compared here; any limit check works on these raw
     * strings.
     */
    @Element(name = "Balance", required = false)
    private String Balance;

    @Element(name = "CreditLimit", required = false)
    private String CreditLimit;

    @Element(name = "Blocked", required = false)
    private String Blocked;

    @Element(name = "MPEHotel", required = false)
    private String MPEHotel;

    @Element(name = "RoomRate", required = false)
    private String RoomRate;

    /**
     * The XML framework needs this no-argument constructor to create the object before it fills
     * the fields.
     */
    public ProtelPMSReservation() {
    }

    public String getResNo() {
        return ResNo;
    }

    public void setResNo(String resNo) {
        ResNo = resNo;
    }

    public String getRoom() {
        return Room;
    }

    public void setRoom(String room) {
        Room = room;
    }

    public String getProfile() {
        return Profile;
    }

    public void setProfile(String profile) {
        Profile = profile;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getArrival() {
        return Arrival;
    }

    public void setArrival(String arrival) {
        Arrival = arrival;
    }

    public String getDeparture() {
        return Departure;
    }

    public void setDeparture(String departure) {
        Departure = departure;
    }

    public String getBalance() {
        return Balance;
    }

    public void setBalance(String balance) {
        Balance = balance;
    }

    public String getCreditLimit() {
        return CreditLimit;
    }

    public void setCreditLimit(String creditLimit) {
        CreditLimit = creditLimit;
    }

    public String getBlocked() {
        return Blocked;
    }

    public void setBlocked(String blocked) {
        Blocked = blocked;
    }

    public String getMPEHotel() {
        return MPEHotel;
    }

    public void setMPEHotel(String mPEHotel) {
        MPEHotel = mPEHotel;
    }

    public String getRoomRate() {
        return RoomRate;
    }

    public void setRoomRate(String roomRate) {
        RoomRate = roomRate;
    }

    /**
     * Joins room, first and last name with single spaces, and a missing part prints as "null",
     * e.g. "101 null X".
     */
    @Override
    public String toString() {
        return Room + " " + FirstName + " " + LastName;
    }
}
