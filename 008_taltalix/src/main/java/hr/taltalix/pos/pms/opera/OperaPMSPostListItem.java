/*
 * Maps one PostListItem element to fields through Simple XML attributes. RoomNumber is stored as
 * received and split only when read: getRoomNumber and getRavenueCenter return its two parts, and
 * getRealRoomNumber returns the raw value. index, requestType and inquiryinformation have no
 * annotation, so the serializer neither reads nor writes them. equals, hashCode and toString leave
 * them out as well, so items that differ only in those fields count as equal.
 */
package hr.taltalix.pos.pms.opera;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "PostListItem")
public class OperaPMSPostListItem implements Serializable {

    //IDENTIFIKATORI
    @Attribute(name = "RoomNumber", required = true)
    private String RoomNumber;
    @Attribute(name = "ReservationId", required = true)
    private Integer ReservationId;
    /**
     * The empty-string defaults keep the names non-null when FirstName is absent.
     * OperaPMSPostList.filtrirajZaGostNaziv depends on this because it upper-cases both names.
     */
    @Attribute(name = "LastName", required = true)
    private String LastName = "";
    @Attribute(name = "FirstName", required = false)
    private String FirstName = "";
    @Attribute(name = "Title", required = false)
    private String Title;
    @Attribute(name = "Vip", required = false)
    private String Vip;
    @Attribute(name = "NoPost", required = true)
    private String NoPost;
    @Attribute(name = "CreditLimit", required = true)
    private Double CreditLimit;
    @Attribute(name = "ProfileId", required = true)
    private Integer ProfileId;
    @Attribute(name = "HotelId", required = true)
    private String HotelId;
    @Attribute(name = "PaymentMethod", required = false)
    private String PaymentMethod;
    @Attribute(name = "Reference1", required = false)
    private String Reference1;
    @Attribute(name = "Reference2", required = false)
    private String Reference2;

    /**
     * -1 marks a position that has not been assigned; setIndex is the only method here that writes
     * it.
     */
    private int index = -1;

    private String requestType = "";

    private String inquiryinformation = "";

    // RoomNumber carries the revenue center in its last two characters
    public String getRoomNumber() {
        // Cuts off the last two characters, so "21701" gives "217". A two-character value gives an
        // empty string, and a shorter or null value throws.
        return RoomNumber.substring(0,RoomNumber.length()-2);
    }
    public String getRavenueCenter() {
        // Returns the last two characters, "01" for "21701"; it needs the same minimum length as
        // getRoomNumber.
        return RoomNumber.substring(RoomNumber.length()-2);
    }

    /**
     * Returns the value exactly as it arrived in the XML, trailing two characters included.
     */
    public String getRealRoomNumber() {
        return RoomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        RoomNumber = roomNumber;
    }

    public Integer getReservationId() {
        return ReservationId;
    }

    public void setReservationId(Integer reservationId) {
        ReservationId = reservationId;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getVip() {
        return Vip;
    }

    public void setVip(String vip) {
        Vip = vip;
    }

    public String getPaymentMethod() {
        return PaymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        PaymentMethod = paymentMethod;
    }

    public String getNoPost() {
        return NoPost;
    }

    public void setNoPost(String noPost) {
        NoPost = noPost;
    }

    public Double getCreditLimit() {
        return CreditLimit;
    }

    public void setCreditLimit(Double creditLimit) {
        CreditLimit = creditLimit;
    }

    public Integer getProfileId() {
        return ProfileId;
    }

    public void setProfileId(Integer profileId) {
        ProfileId = profileId;
    }

    public String getHotelId() {
        return HotelId;
    }

    public void setHotelId(String hotelId) {
        HotelId = hotelId;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getReference1() {
        return Reference1;
    }

    public void setReference1(String reference1) {
        Reference1 = reference1;
    }

    public String getReference2() {
        return Reference2;
    }

    public void setReference2(String reference2) {
        Reference2 = reference2;
    }


    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setInquiryinformation(String inquiryinformation) {
        this.inquiryinformation = inquiryinformation;
    }

    public  String getInquiryinformation() {
        return inquiryinformation;
    }

    /**
     * Compares all thirteen XML attributes null-safely. CreditLimit goes through Double.equals, so
     * 0.0 and -0.0 differ while NaN equals NaN.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OperaPMSPostListItem that = (OperaPMSPostListItem) o;

        if (CreditLimit != null ? !CreditLimit.equals(that.CreditLimit) : that.CreditLimit != null) return false;
        if (FirstName != null ? !FirstName.equals(that.FirstName) : that.FirstName != null) return false;
        if (HotelId != null ? !HotelId.equals(that.HotelId) : that.HotelId != null) return false;
        if (LastName != null ? !LastName.equals(that.LastName) : that.LastName != null) return false;
        if (NoPost != null ? !NoPost.equals(that.NoPost) : that.NoPost != null) return false;
        if (PaymentMethod != null ? !PaymentMethod.equals(that.PaymentMethod) : that.PaymentMethod != null)
            return false;
        if (ProfileId != null ? !ProfileId.equals(that.ProfileId) : that.ProfileId != null) return false;
        if (Reference1 != null ? !Reference1.equals(that.Reference1) : that.Reference1 != null) return false;
        if (Reference2 != null ? !Reference2.equals(that.Reference2) : that.Reference2 != null) return false;
        if (ReservationId != null ? !ReservationId.equals(that.ReservationId) : that.ReservationId != null)
            return false;
        if (RoomNumber != null ? !RoomNumber.equals(that.RoomNumber) : that.RoomNumber != null) return false;
        if (Title != null ? !Title.equals(that.Title) : that.Title != null) return false;
        if (Vip != null ? !Vip.equals(that.Vip) : that.Vip != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same thirteen attributes as equals with multiplier 31 and 0 for null. The
        // order differs from the checks in equals, which is fine because only the set of fields
        // has to match.
        int result = RoomNumber != null ? RoomNumber.hashCode() : 0;
        result = 31 * result + (ReservationId != null ? ReservationId.hashCode() : 0);
        result = 31 * result + (LastName != null ? LastName.hashCode() : 0);
        result = 31 * result + (Vip != null ? Vip.hashCode() : 0);
        result = 31 * result + (PaymentMethod != null ? PaymentMethod.hashCode() : 0);
        result = 31 * result + (NoPost != null ? NoPost.hashCode() : 0);
        result = 31 * result + (CreditLimit != null ? CreditLimit.hashCode() : 0);
        result = 31 * result + (ProfileId != null ? ProfileId.hashCode() : 0);
        result = 31 * result + (HotelId != null ? HotelId.hashCode() : 0);
        result = 31 * result + (FirstName != null ? FirstName.hashCode() : 0);
        result = 31 * result + (Title != null ? Title.hashCode() : 0);
        result = 31 * result + (Reference1 != null ? Reference1.hashCode() : 0);
        result = 31 * result + (Reference2 != null ? Reference2.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Shows the raw RoomNumber rather than its split parts, together with the other twelve XML
        // attributes.
        return "OperaPMSPostListItem{" +
                "RoomNumber='" + RoomNumber + '\'' +
                ", ReservationId=" + ReservationId +
                ", LastName='" + LastName + '\'' +
                ", Vip='" + Vip + '\'' +
                ", PaymentMethod='" + PaymentMethod + '\'' +
                ", NoPost='" + NoPost + '\'' +
                ", CreditLimit=" + CreditLimit +
                ", ProfileId=" + ProfileId +
                ", HotelId=" + HotelId +
                ", FirstName='" + FirstName + '\'' +
                ", Title='" + Title + '\'' +
                ", Reference1='" + Reference1 + '\'' +
                ", Reference2='" + Reference2 + '\'' +
                '}';
    }
}
