/*
 * Holds the PostList XML message as Simple XML maps it: header attributes on the root element and
 * a sequence of PostListItem entries. After a read, callers narrow the items with the filter
 * methods. Each filter swaps listItems for a new ArrayList of the matches, so several filters
 * narrow the list step by step, and dropped items cannot be recovered from this object.
 * getItemIndex and getGuestByProfileId search whichever list is current.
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

    // Eto elementi unutar PostList
    @ElementList(entry = "PostListItem", inline = true)
    private Collection<OperaPMSPostListItem> listItems = new ArrayList<OperaPMSPostListItem>();



    /**
     * All header attributes except WaiterId are required, so reading a PostList without one of
     * them fails; an absent WaiterId stays null.
     */
    @Attribute(name = "SequenceNumber")
    private Integer SequenceNumber;
    @Attribute(name = "HotelId")
    private String HotelId;
    @Attribute(name = "PaymentMethod")
    private Integer PaymentMethod;
    @Attribute(name = "RevenueCenter")
    private Integer RevenueCenter;
    @Attribute(name = "WaiterId", required = false)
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
     * Positions count from 1: the first element gives 1, the third gives 3, and -1 means nothing
     * matched. OperaPMSPostListItem.equals does the matching and ignores index, requestType and
     * inquiryinformation.
     */
    public int getItemIndex(OperaPMSPostListItem item) {
        int index = 0;
        for (OperaPMSPostListItem listItem : listItems) {
            index++;
            if (listItem.equals(item)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * An item is kept only when its Reference2 equals the unit's sifra exactly, so "05" keeps "05"
     * but drops "5". Items with a null Reference2 are dropped. The unit and its sifra must be
     * non-null.
     */
    public void filtrirajZaOj(OrganizacijskaJedinica odabraniOj) {
        Collection<OperaPMSPostListItem> listItemsZaOj = new ArrayList<>();
        String sifra = odabraniOj.getSifra();
        for (OperaPMSPostListItem listItem : listItems) {
            if(sifra.equals(listItem.getReference2())){
                listItemsZaOj.add(listItem);
            }
        }
        listItems = listItemsZaOj;
    }

    /**
     * Upper-casing both sides, in the default locale, makes this a case-insensitive substring
     * match on either name, so "ana" keeps an item named "XANAX". Both names of every item must be
     * non-null. An empty search string keeps every item.
     */
    public void filtrirajZaGostNaziv(String nazivGost) {
        Collection<OperaPMSPostListItem> listItemsGost = new ArrayList<>();
        String naziv = nazivGost.toUpperCase();
        for (OperaPMSPostListItem listItem : listItems) {
            if(listItem.getFirstName().toUpperCase().contains(naziv) || listItem.getLastName().toUpperCase().contains(naziv)){
                listItemsGost.add(listItem);
            }
        }
        listItems = listItemsGost;
    }

    /**
     * Returns the first item whose ProfileId equals the argument, or null when nothing matches or
     * the list is empty. Each item scanned before a match must have a non-null ProfileId.
     */
    public OperaPMSPostListItem getGuestByProfileId(Integer profileId) {
        for (OperaPMSPostListItem listItem : listItems) {
            if(listItem.getProfileId().equals(profileId)){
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

        // Every header field is compared null-safely. The item collection is compared with its own
        // equals, which for an ArrayList depends on element order.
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
        if (listItems != null ? !listItems.equals(that.listItems) : that.listItems != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, folded with multiplier 31 and 0 for null, so lists that
        // are equal also hash alike.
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
        // Prints only the item count, so this throws if listItems has been set to null.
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
