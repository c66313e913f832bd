/*
 * Models the PostList document exchanged with the PMS and serialized with Simple XML. List entries
 * are written inline as PostListItem elements, and the scalar fields become attributes of the
 * root. Besides plain accessors, it offers lookups by position, profile or reservation, and
 * filters that shrink the item list by organisational unit or guest name. prepareForSerialisation
 * numbers the items and stamps request data on them, so it belongs after any filtering and before
 * the XML is written.
 */
package hr.taltalix.pos.pms.opera;

import hr.taltalix.pos.data.OrganizacijskaJedinica;

import java.util.ArrayList;
import java.util.Collection;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "PostList")
public class OperaPMSPostList {
    /**
     * Inline means items sit directly under PostList with no wrapper element. The list starts
     * empty rather than null.
     */
    @ElementList(entry = "PostListItem", inline = true)
    private Collection<OperaPMSPostListItem> listItems = new ArrayList<>();
    @Attribute(name = "SequenceNumber")
    private Integer SequenceNumber;
    @Attribute(name = "HotelId")
    private String HotelId;
    @Attribute(name = "PaymentMethod")
    private Integer PaymentMethod;
    @Attribute(name = "RevenueCenter")
    private Integer RevenueCenter;
    /**
     * Only WaiterId may be missing; Simple XML treats every other attribute here as required.
     */
    @Attribute(name = "WaiterId", required=false)
    private String WaiterId;
    @Attribute(name = "WorkstationId")
    private String WorkstationId;
    @Attribute(name = "Date")
    private String Date;
    @Attribute(name = "Time")
    private String Time;

    public Collection<OperaPMSPostListItem> getListItems() {
        return listItems;
    }

    public void setListItems(Collection<OperaPMSPostListItem> listItems) {
        this.listItems = listItems;
    }

    public Integer getSequenceNumber() {
        return SequenceNumber;
    }

    public void setSequenceNumber(Integer sequenceNumber) {
        SequenceNumber = sequenceNumber;
    }

    public String getHotelId() {
        return HotelId;
    }

    public void setHotelId(String hotelId) {
        HotelId = hotelId;
    }

    public Integer getPaymentMethod() {
        return PaymentMethod;
    }

    public void setPaymentMethod(Integer paymentMethod) {
        PaymentMethod = paymentMethod;
    }

    public Integer getRevenueCenter() {
        return RevenueCenter;
    }

    public void setRevenueCenter(Integer revenueCenter) {
        RevenueCenter = revenueCenter;
    }

    public String getWaiterId() {
        return WaiterId;
    }

    public void setWaiterId(String waiterId) {
        WaiterId = waiterId;
    }

    public String getWorkstationId() {
        return WorkstationId;
    }

    public void setWorkstationId(String workstationId) {
        WorkstationId = workstationId;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    /**
     * Positions are counted from 1 in iteration order, matching the numbers
     * prepareForSerialisation assigns; for example, the second item returns 2. -1 means no item is
     * equal to the argument.
     */
    public int getItemIndex(OperaPMSPostListItem item) {
        int index = 0;
        for (OperaPMSPostListItem listItem : listItems) {
            index++;
            if (listItem.equals(item))
                return index;
        }
        return -1;
    }

    public void prepareForSerialisation(String requestType, String inquiryinformation) {
        // Indexes restart at 1 on each call, so calling it again after a filter renumbers the
        // remaining items without gaps.
        int index = 0;
        for (OperaPMSPostListItem listItem : listItems) {
            index++;
            listItem.setIndex(index);
            listItem.setRequestType(requestType);
            listItem.setInquiryinformation(inquiryinformation);
        }
    }

    public void filtrirajZaOj(OrganizacijskaJedinica odabraniOj) {
        // Builds a new collection instead of removing items in place, so the previous collection,
        // including one passed to setListItems, is left unchanged.
        Collection<OperaPMSPostListItem> listItemsZaOj = new ArrayList<>();
        String sifra = odabraniOj.getSifra();

        System.out.println("Filtriram za OJ sifra:"+sifra);

        for (OperaPMSPostListItem listItem : listItems) {
            // Because equals is called on the unit code, items with no reference2 are simply
            // dropped, while a unit with a null code throws NullPointerException.
            if (sifra.equals(listItem.getReference2())) {
                listItemsZaOj.add(listItem);
            }
        }
        // The printed final state is the whole filtered collection, not its size.
        System.out.println("Filtriran upit za OJ "+sifra+" Pocetno "+listItems.size()+ " zavrsno stanje "+listItemsZaOj);
        listItems = listItemsZaOj;
    }

    /**
     * Applies the same filter as the overload above, but takes the unit code directly.
     */
    public void filtrirajZaOj(String odabraniOjSifra) {
        Collection<OperaPMSPostListItem> listItemsZaOj = new ArrayList<>();
        String sifra = odabraniOjSifra;

        System.out.println("Filtriram za OJ sifra:"+sifra);

        for (OperaPMSPostListItem listItem : listItems) {
            if (sifra.equals(listItem.getReference2())) {
                listItemsZaOj.add(listItem);
            }
        }
        System.out.println("Filtriran upit za OJ "+sifra+" Pocetno "+listItems.size()+ " zavrsno stanje "+listItemsZaOj);
        listItems = listItemsZaOj;
    }

    public void filtrirajZaGostNaziv(String nazivGost) {
        Collection<OperaPMSPostListItem> listItemsGost = new ArrayList<>();
        // Upper-casing both sides makes the match case-insensitive, and a fragment of either the
        // first or last name is enough: searching "ic" keeps any guest whose first or last name
        // contains "IC".
        String naziv = nazivGost.toUpperCase();

        for (OperaPMSPostListItem listItem : listItems) {
            // An item with a null first or last name throws NullPointerException here.
            if (listItem.getFirstName().toUpperCase().contains(naziv) || listItem.getLastName().toUpperCase().contains(naziv)) {
                listItemsGost.add(listItem);
            }
        }
        listItems = listItemsGost;
    }

    public OperaPMSPostListItem getGuestByProfileId(Integer profileId) {
        for (OperaPMSPostListItem listItem : listItems) {
            // equals is called on the item's id, so an item with a null profile id throws
            // NullPointerException. The first match wins.
            if (listItem.getProfileId().equals(profileId)){
                return listItem;
            }
        }
        return null;
    }

    /**
     * The first item with the given reservation id, or null.
     */
    public OperaPMSPostListItem getGuestByReservationId(Integer reservationId) {
        for (OperaPMSPostListItem listItem : listItems) {
            // equals is called on the argument instead, so items with a null reservation id are
            // skipped, while a null argument throws NullPointerException.
            if (reservationId.equals(listItem.getReservationId())) {
                return listItem;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OperaPMSPostList that = (OperaPMSPostList) o;

        // Compares all nine fields, and a null field equals only another null. The item
        // collections are compared with their own equals.
        if (Date != null ? !Date.equals(that.Date) : that.Date != null) return false;
        if (HotelId != null ? !HotelId.equals(that.HotelId) : that.HotelId != null) return false;
        if (PaymentMethod != null ? !PaymentMethod.equals(that.PaymentMethod) : that.PaymentMethod != null)
            return false;
        if (RevenueCenter != null ? !RevenueCenter.equals(that.RevenueCenter) : that.RevenueCenter != null)
            return false;
        if (SequenceNumber != null ? !SequenceNumber.equals(that.SequenceNumber) : that.SequenceNumber != null)
            return false;
        if (Time != null ? !Time.equals(that.Time) : that.Time != null) return false;
        if (WaiterId != null ? !WaiterId.equals(that.WaiterId) : that.WaiterId != null) return false;
        if (WorkstationId != null ? !WorkstationId.equals(that.WorkstationId) : that.WorkstationId != null)
            return false;
        if (listItems != null ? !listItems.equals(that.listItems) : that.listItems != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same nine fields as equals, so equal lists produce equal hash codes.
        int result = listItems != null ? listItems.hashCode() : 0;
        result = 31 * result + (SequenceNumber != null ? SequenceNumber.hashCode() : 0);
        result = 31 * result + (HotelId != null ? HotelId.hashCode() : 0);
        result = 31 * result + (PaymentMethod != null ? PaymentMethod.hashCode() : 0);
        result = 31 * result + (RevenueCenter != null ? RevenueCenter.hashCode() : 0);
        result = 31 * result + (WaiterId != null ? WaiterId.hashCode() : 0);
        result = 31 * result + (WorkstationId != null ? WorkstationId.hashCode() : 0);
        result = 31 * result + (Date != null ? Date.hashCode() : 0);
        result = 31 * result + (Time != null ? Time.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints only the item count, not the items themselves.
        return "OperaPMSPostList{" +
                "listItemsSize=" + listItems.size() +
                ", SequenceNumber=" + SequenceNumber +
                ", HotelId=" + HotelId +
                ", PaymentMethod=" + PaymentMethod +
                ", RevenueCenter=" + RevenueCenter +
                ", WaiterId='" + WaiterId + '\'' +
                ", WorkstationId='" + WorkstationId + '\'' +
                ", Date=" + Date +
                ", Time=" + Time +
                '}';
    }
}
