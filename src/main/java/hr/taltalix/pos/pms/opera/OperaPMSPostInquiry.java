/*
 * Holds the attributes of a PostInquiry XML element, mapped field by field through Simple XML
 * annotations so that a Persister can write or read it. Callers build instances through three
 * public static factories that share one private helper. The helper fills the lookup text, a fixed
 * match limit, the sequence number, the payment method, the date and time stamps, the revenue
 * center and the workstation, and each factory then sets its own request type. No factory sets
 * WaiterId, so it stays null. equals, hashCode and toString all cover the same ten fields.
 */
package hr.taltalix.pos.pms.opera;

import hr.taltalix.common.utilities.DateUtilities;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "PostInquiry")
public class OperaPMSPostInquiry {

    /**
     * Every attribute marked required=true must be present when Simple XML reads a PostInquiry
     * element, otherwise the read fails; WaiterId is the only optional one.
     */
    @Attribute(name = "InquiryInformation", required = true)
    private String InquiryInformation; // Broj sobe, broj kratice na key card-u ili ime gosta za pretraživanje

    @Attribute(name = "MaximumReturnedMatches", required = true)
 	private Integer MaximumReturnedMatches; // Maksimalno dopušten broj vraćenih zapisa po pretrazi

    @Attribute(name = "SequenceNumber", required = true)
 	private Integer SequenceNumber; // Identifikator zapisa enumeriranih redom od strane POS-a

    /**
     * Left null by the private helper and filled only by the public factories, so an instance
     * built through createDefaultInquiry alone has no request type.
     */
    @Attribute(name = "RequestType", required = true)
 	private Integer RequestType; // Vrsta pretrage
 	@Attribute(name = "PaymentMethod", required = true)
 	private String PaymentMethod; // nacin placanja
 	/**
 	 * The lowercase field name does not matter for the XML, because the annotation fixes the
 	 * attribute name as "Date"; equals, hashCode and toString refer to this field as date.
 	 */
 	@Attribute(name = "Date", required = true)
 	private String date; // Format yyMMdd Datum kreiranja
 	@Attribute(name = "Time", required = true)
 	private String Time; // Format HHmmss Vrijeme kreiranja
 	@Attribute(name = "RevenueCenter", required = true)
 	private String RevenueCenter; // Broj POS profita
 	@Attribute(name = "WaiterId", required = false)
 	private String WaiterId; // Id konobara
 	@Attribute(name = "WorkstationId", required = true)
 	private String WorkstationId; // id POS instance

    public String getInquiryInformation() {
        return InquiryInformation;
    }

    public void setInquiryInformation(String inquiryInformation) {
        InquiryInformation = inquiryInformation;
    }

    public Integer getMaximumReturnedMatches() {
        return MaximumReturnedMatches;
    }

    public void setMaximumReturnedMatches(Integer maximumReturnedMatches) {
        MaximumReturnedMatches = maximumReturnedMatches;
    }

    public Integer getSequenceNumber() {
        return SequenceNumber;
    }

    public void setSequenceNumber(Integer sequenceNumber) {
        SequenceNumber = sequenceNumber;
    }

    public Integer getRequestType() {
        return RequestType;
    }

    public void setRequestType(Integer requestType) {
        RequestType = requestType;
    }

    public String getPaymentMethod() {
        return PaymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        PaymentMethod = paymentMethod;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getRevenueCenter() {
        return RevenueCenter;
    }

    public void setRevenueCenter(String revenueCenter) {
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

    /**
     * Shared builder for the three public factories; it sets everything except RequestType and
     * WaiterId, so callers must set the request type before sending.
     */
    private static OperaPMSPostInquiry createDefaultInquiry(String roomNumber, Integer sequenceNumber, String paymentMethod, Date date, String revenueCenter, String workstiationId) {
        final OperaPMSPostInquiry inquiry = new OperaPMSPostInquiry();
        inquiry.setInquiryInformation(roomNumber);
        // Fixed cap applied to every inquiry; callers cannot choose it through the factories and
        // can only change it afterwards with the setter.
        inquiry.setMaximumReturnedMatches(120);
        inquiry.setSequenceNumber(sequenceNumber);
        // The stored payment method is the two strings joined, not the method alone, so "16" with
        // revenue center "1" becomes "161"; a null argument appears as the text "null".
        inquiry.setPaymentMethod(paymentMethod + revenueCenter);
        // Date and Time are formatted from the same Date object, so both stamps describe the same
        // instant.
        inquiry.setDate(DateUtilities.getFormatted(date, "yyMMdd"));
        inquiry.setTime(DateUtilities.getFormatted(date, "HHmmss"));
        inquiry.setRevenueCenter(revenueCenter);
        inquiry.setWorkstationId(workstiationId);
        return inquiry;
    }

    /**
     * The guest name is upper-cased before it is stored, using the default locale, so a null name
     * throws NullPointerException here.
     */
    public static OperaPMSPostInquiry createGuestNameInquiry(String guestName, Integer sequenceNumber, String paymentMethod, Date date, String revenueCenter, String workstiationId) {
        final OperaPMSPostInquiry inquiry = createDefaultInquiry(guestName.toUpperCase(), sequenceNumber, paymentMethod, date, revenueCenter, workstiationId);
        inquiry.setRequestType(8); // pretraga po imenu gosta
        return inquiry;

    }

    /**
     * Passes the room number through unchanged and differs from the other factories only in the
     * request type it sets.
     */
    public static OperaPMSPostInquiry createRoomNumberInquiry(String roomNumber, Integer sequenceNumber, String paymentMethod, Date date, String revenueCenter, String workstiationId) {
        final OperaPMSPostInquiry inquiry = createDefaultInquiry(roomNumber, sequenceNumber, paymentMethod, date, revenueCenter, workstiationId);
        inquiry.setRequestType(4); // pretraga po broju sobe
        return inquiry;
    }

    /**
     * The value named roomNumber goes unchanged into InquiryInformation, and only the request type
     * differs from the room-number factory.
     */
    public static OperaPMSPostInquiry createKeyCardInquiry(String roomNumber, Integer sequenceNumber, String paymentMethod, Date date, String revenueCenter, String workstiationId) {
        final OperaPMSPostInquiry inquiry = createDefaultInquiry(roomNumber, sequenceNumber, paymentMethod, date, revenueCenter, workstiationId);
        inquiry.setRequestType(2); // pretraga po key card-u
        return inquiry;
    }

    /**
     * Two inquiries are equal only when they are of exactly the same class and all ten fields
     * match, with two nulls counting as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OperaPMSPostInquiry that = (OperaPMSPostInquiry) o;

        // Fields are compared in a different order than in hashCode, which does not matter because
        // the same ten fields are covered.
        if (date != null ? !date.equals(that.date) : that.date != null) return false;
        if (InquiryInformation != null ? !InquiryInformation.equals(that.InquiryInformation) : that.InquiryInformation != null)
            return false;
        if (MaximumReturnedMatches != null ? !MaximumReturnedMatches.equals(that.MaximumReturnedMatches) : that.MaximumReturnedMatches != null)
            return false;
        if (PaymentMethod != null ? !PaymentMethod.equals(that.PaymentMethod) : that.PaymentMethod != null)
            return false;
        if (RequestType != null ? !RequestType.equals(that.RequestType) : that.RequestType != null) return false;
        if (RevenueCenter != null ? !RevenueCenter.equals(that.RevenueCenter) : that.RevenueCenter != null)
            return false;
        if (SequenceNumber != null ? !SequenceNumber.equals(that.SequenceNumber) : that.SequenceNumber != null)
            return false;
        if (Time != null ? !Time.equals(that.Time) : that.Time != null) return false;
        if (WaiterId != null ? !WaiterId.equals(that.WaiterId) : that.WaiterId != null) return false;
        if (WorkstationId != null ? !WorkstationId.equals(that.WorkstationId) : that.WorkstationId != null)
            return false;

        return true;
    }

    /**
     * Combines the same ten fields that equals compares, with a null field contributing 0, so
     * equal objects always give the same hash.
     */
    @Override
    public int hashCode() {
        // Each step multiplies the running result by 31 before adding the next field's hash, so
        // the result depends on field order as well as field values.
        int result = InquiryInformation != null ? InquiryInformation.hashCode() : 0;
        result = 31 * result + (MaximumReturnedMatches != null ? MaximumReturnedMatches.hashCode() : 0);
        result = 31 * result + (SequenceNumber != null ? SequenceNumber.hashCode() : 0);
        result = 31 * result + (RequestType != null ? RequestType.hashCode() : 0);
        result = 31 * result + (PaymentMethod != null ? PaymentMethod.hashCode() : 0);
        result = 31 * result + (date != null ? date.hashCode() : 0);
        result = 31 * result + (Time != null ? Time.hashCode() : 0);
        result = 31 * result + (RevenueCenter != null ? RevenueCenter.hashCode() : 0);
        result = 31 * result + (WaiterId != null ? WaiterId.hashCode() : 0);
        result = 31 * result + (WorkstationId != null ? WorkstationId.hashCode() : 0);
        return result;
    }

    /**
     * Only InquiryInformation, WaiterId and WorkstationId are wrapped in single quotes; the other
     * values are printed as they are.
     */
    @Override
    public String toString() {
        return "OperaPMSPostInquiry{" +
                "InquiryInformation='" + InquiryInformation + '\'' +
                ", MaximumReturnedMatches=" + MaximumReturnedMatches +
                ", SequenceNumber=" + SequenceNumber +
                ", RequestType=" + RequestType +
                ", PaymentMethod=" + PaymentMethod +
                ", Date=" + date +
                ", Time=" + Time +
                ", RevenueCenter=" + RevenueCenter +
                ", WaiterId='" + WaiterId + '\'' +
                ", WorkstationId='" + WorkstationId + '\'' +
                '}';
    }
}
