/*
 * Maps one PostListItem XML element to a serializable object holding guest, reservation and
 * posting data, using Simple XML attribute annotations. Three more fields (index, requestType,
 * inquiryinformation) are not read from XML and are filled in by callers afterwards. The stored
 * RoomNumber may end in a suffix whose length equals the length of Reference2. getRoomNumber and
 * getRavenueCenter split it at that point, while getRealRoomNumber returns it whole. equals and
 * hashCode use only the fourteen XML-mapped fields.
 */
package hr.taltalix.pos.pms.opera;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "PostListItem")
public class OperaPMSPostListItem implements Serializable {

    /**
     * Attributes without required = false use Simple XML's default of required, so an element
     * missing RoomNumber, ReservationId, LastName, NoPost, CreditLimit, ProfileId or HotelId fails
     * to deserialize.
     */
    @Attribute(name = "RoomNumber")
    private String RoomNumber;
    @Attribute(name = "ReservationId")
    private Integer ReservationId;
    /**
     * The empty-string default only matters for objects built without parsing, because the
     * required attribute always overwrites it on read.
     */
    @Attribute(name = "LastName")
    private String LastName = "";
    @Attribute(name = "FirstName", required = false)
    private String FirstName = "";
    @Attribute(name = "Title", required = false)
    private String Title;
    @Attribute(name = "Vip", required = false)
    private String Vip;
    @Attribute(name = "NoPost")
    private String NoPost;
    @Attribute(name = "CreditLimit")
    private Double CreditLimit;
    @Attribute(name = "ProfileId")
    private Integer ProfileId;
    @Attribute(name = "HotelId")
    private String HotelId;
    @Attribute(name = "PaymentMethod", required = false)
    private String PaymentMethod;
    @Attribute(name = "Reference1", required = false)
    private String Reference1;
    @Attribute(name = "Reference2", required = false)
    private String Reference2;
    @Attribute(name = "Reference3", required = false)
    private String Reference3;

    /**
     * Has no annotation, so XML never sets it, and -1 stays until setIndex is called; the same
     * holds for the two fields below.
     */
    private int index = -1;
    private String requestType = "";
    private String inquiryinformation = "";

    /**
     * Vraća RoomNumber bez sufiksa RavenueCentera, čija je duljina jednaka duljini Reference2.
     * @return String
     */
    public String getRoomNumber() {
        // The suffix length comes from Reference2. For example, RoomNumber "1205BAR" with
        // Reference2 "BAR" gives shrinkFor 3 and returns "1205". A null Reference2 gives 0 and
        // returns the whole value. If Reference2 is longer than RoomNumber, substring throws
        // StringIndexOutOfBoundsException, and a null RoomNumber throws NullPointerException.
        int shrinkFor = Reference2 == null ? 0 : Reference2.length();
        return RoomNumber.substring(0, RoomNumber.length() - shrinkFor);
    }


    /**
     * @see #getRoomNumber
     * @return String
     */
    public String getRavenueCenter() {
        // This uses the same cut point as getRoomNumber, keeping the tail instead. "1205BAR" with
        // Reference2 "BAR" returns "BAR". With a null Reference2, shrinkFor is 0 and
        // substring(length) returns "".
        int shrinkFor = Reference2 == null ? 0 : Reference2.length();
        return RoomNumber.substring(RoomNumber.length() - shrinkFor);
    }


    /**
     * Returns RoomNumber exactly as parsed or set, with any suffix still attached, unlike
     * getRoomNumber.
     */
    public String getRealRoomNumber() {
        return RoomNumber;
    }

    /**
     * The stored value is taken whole, so a caller wanting getRoomNumber to strip a suffix must
     * append one whose length matches Reference2.
     */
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

    /**
     * Changing Reference2 moves the split point used by getRoomNumber and getRavenueCenter, even
     * though RoomNumber itself is unchanged.
     */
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


    public String getInquiryinformation() {
        return inquiryinformation;
    }

    public String getReference3() {
        return Reference3;
    }

    public void setReference3(String reference3) {
        Reference3 = reference3;
    }

    @Override
    public boolean equals(Object o) {
        // Identity short-circuit, then an exact class check, so a subclass instance is never equal
        // to this class.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OperaPMSPostListItem that = (OperaPMSPostListItem) o;

        // Each line compares one field null-safely: two nulls match, and a null paired with a
        // non-null value fails. index, requestType and inquiryinformation are never compared.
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
        if (Reference3 != null ? !Reference3.equals(that.Reference3) : that.Reference3 != null) return false;
        if (ReservationId != null ? !ReservationId.equals(that.ReservationId) : that.ReservationId != null)
            return false;
        if (RoomNumber != null ? !RoomNumber.equals(that.RoomNumber) : that.RoomNumber != null) return false;
        if (Title != null ? !Title.equals(that.Title) : that.Title != null) return false;
        if (Vip != null ? !Vip.equals(that.Vip) : that.Vip != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same fourteen fields equals compares, each folded in with the multiplier 31
        // and a null counted as 0, so equal items always produce equal hashes.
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
        result = 31 * result + (Reference3 != null ? Reference3.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the fourteen XML-mapped fields and leaves out index, requestType and
        // inquiryinformation. Null fields appear as the text null, so a null Title prints as
        // 'null' inside quotes.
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
                ", Reference3='" + Reference3 + '\'' +
                '}';
    }
}
