/*
 * Turns a point-of-sale receipt into one flat PostRequest XML element, with every value held as a
 * string attribute. The static factories build it in layers. createCashRequest copies register,
 * receipt and payment data and zero-fills the amount breakdown. createGuestRequest starts from
 * that result and overwrites the guest, room and reservation fields. The overloads that take a
 * posting description replace PostingDescription last. Amounts are digit strings with the decimal
 * point removed, written by setTotalAmount or by setSubtotals, which can run after a factory to
 * replace the subtotals and the total.
 */
package hr.taltalix.pos.pms.opera;

import hr.taltalix.common.utilities.DateUtilities;
import hr.taltalix.pos.data.Racun;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Request posted to Opera as one PostRequest XML element, mapped by Simple XML; every value is
 * written as a string attribute, amounts included.
 */
@Root(name = "PostRequest")
public class OperaPMSPostRequest
{
    /**
     * Every field starts as "" so each attribute has a value even when no factory sets it; a cash
     * request, for example, sends RoomNumber, ReservationId and LastName as empty strings.
     */
    @Attribute(name = "RoomNumber")
    private String RoomNumber = ""   ;
    /**
     * Required attribute that only createGuestRequest fills, from the list item's reservation id;
     * on a cash posting it is written with an empty value.
     */
    @Attribute(name = "ReservationId")
    private String ReservationId=""   ;
    /**
     * Marked required = false, so Simple XML can read back a PostRequest element that lacks
     * ProfileId; the same holds for HotelId, CreditLimitOverride, WaiterId and Subtotal13 to
     * Subtotal15.
     */
    @Attribute(name = "ProfileId",required = false)
        private String ProfileId=""       ;
    @Attribute(name = "LastName")
        private String LastName=""        ;
    /**
     * createCashRequest takes the hotel from its caller, while createGuestRequest takes it from
     * the guest list item, so on a room charge the hotel follows the matched guest.
     */
    @Attribute(name = "HotelId",required = false)
        private String HotelId=""         ;
    /**
     * Starts as "", is set to "1" by createCashRequest and is replaced by the list item's value on
     * guest postings.
     */
    @Attribute(name = "RequestType")
        private String RequestType=""     ;
    @Attribute(name = "InquiryInformation")
        private String InquiryInformation=""  ;
    /**
     * Holds the raw matched post-list row string passed to createGuestRequest, stored verbatim;
     * cash postings leave it empty.
     */
    @Attribute(name = "MatchfromPostList")
        private String MatchfromPostList=""   ;
    @Attribute(name = "SequenceNumber")
        private String SequenceNumber=""      ;
    /**
     * Holds the amount as hundredths without a decimal point once setTotalAmount or setSubtotals
     * has run. setSubtotals assigns it directly rather than through the setter, but it removes the
     * point the same way.
     */
    @Attribute(name = "TotalAmount")
        private String TotalAmount=""         ;
    @Attribute(name = "CreditLimitOverride",required = false)
        private String CreditLimitOverride="" ;
    /**
     * On guest postings this is the payment code with the list item's reference appended, so there
     * it is not a bare payment code.
     */
    @Attribute(name = "PaymentMethod")
        private String PaymentMethod=""       ;
    @Attribute(name = "Covers")
        private String Covers=""              ;
    @Attribute(name = "RevenueCenter")
        private String RevenueCenter=""       ;
    @Attribute(name = "ServingTime")
        private String ServingTime=""         ;
    /**
     * Built once in createCashRequest from the register code and the receipt number; the guest
     * factory keeps it unchanged.
     */
    @Attribute(name = "CheckNumber")
        private String CheckNumber=""         ;
    @Attribute(name = "Subtotal1")
        private String Subtotal1=""           ;
    @Attribute(name = "Subtotal2")
        private String Subtotal2=""           ;
    @Attribute(name = "Subtotal3")
        private String Subtotal3=""           ;
    @Attribute(name = "Subtotal4")
        private String Subtotal4=""           ;
    @Attribute(name = "Subtotal5")
        private String Subtotal5=""           ;
    @Attribute(name = "Subtotal6")
        private String Subtotal6=""           ;
    @Attribute(name = "Subtotal7")
        private String Subtotal7=""           ;
    @Attribute(name = "Subtotal8")
        private String Subtotal8=""           ;
    @Attribute(name = "Subtotal9")
        private String Subtotal9=""           ;
    @Attribute(name = "Subtotal10")
        private String Subtotal10=""          ;
    @Attribute(name = "Subtotal11")
        private String Subtotal11=""          ;
    @Attribute(name = "Subtotal12")
        private String Subtotal12=""          ;
    /**
     * Subtotal13 to Subtotal15 are optional attributes that no factory touches, so they stay ""
     * until setSubtotals or their own setters run.
     */
    @Attribute(name = "Subtotal13", required = false)
        private String Subtotal13=""          ;
    @Attribute(name = "Subtotal14", required = false)
        private String Subtotal14=""          ;
    @Attribute(name = "Subtotal15", required = false)
        private String Subtotal15=""          ;
    @Attribute(name = "Discount1")
        private String Discount1=""           ;
    @Attribute(name = "Discount2")
        private String Discount2=""           ;
    @Attribute(name = "Discount3")
        private String Discount3=""           ;
    @Attribute(name = "Discount4")
        private String Discount4=""           ;
    @Attribute(name = "Tip")
        private String Tip=""                 ;
    @Attribute(name = "ServiceCharge1")
        private String ServiceCharge1=""      ;
    @Attribute(name = "ServiceCharge2")
        private String ServiceCharge2=""      ;
    @Attribute(name = "ServiceCharge3")
        private String ServiceCharge3=""      ;
    @Attribute(name = "ServiceCharge4")
        private String ServiceCharge4=""      ;
    @Attribute(name = "Tax1")
        private String Tax1=""                ;
    @Attribute(name = "Tax2")
        private String Tax2=""                ;
    @Attribute(name = "Tax3")
        private String Tax3=""                ;
    @Attribute(name = "Tax4")
        private String Tax4=""                ;
    @Attribute(name = "Date")
        private String Date=""                ;
    @Attribute(name = "Time")
        private String Time=""                ;
    /**
     * Copied from the receipt's waiter data with no formatting or fallback, so whatever that
     * accessor returns is what gets written.
     */
    @Attribute(name = "WaiterId",required = false)
        private String WaiterId=""            ;
    @Attribute(name = "WorkstationId")
        private String WorkstationId=""       ;
    /**
     * Stays "" on a plain cash posting. createGuestRequest sets it to the item's reference, and
     * the description overloads replace it only with a non-empty text. equals, hashCode and
     * toString all ignore it.
     */
    @Attribute(name = "PostingDescription")
        private String PostingDescription=""       ;


    /**
     * Carries no Simple XML annotation, so it is not written into the PostRequest element and does
     * not feed the Subtotal attributes.
     */
    private String subtotals;

    /**
     * Builds a request from a receipt, with every subtotal, discount, tip, service charge and tax
     * set to "0". The receipt's order number, total, guest count and receipt number are
     * dereferenced here, so none of them may be null. Guest postings start from this request and
     * then override fields.
     */
    public static OperaPMSPostRequest createCashRequest(String kasaSifra,String hotelId, Racun racun, String vrstaNaplateSifra)
    {
        // A fresh instance starts with every attribute at "", so any field the steps below skip is
        // sent with an empty value rather than dropped.
        OperaPMSPostRequest request = new OperaPMSPostRequest();
        // The register code is used twice: here as the workstation id, and below as the prefix of
        // CheckNumber.
        request.setWorkstationId(kasaSifra);
        request.setHotelId(hotelId);
        // Fixed at "1" for cash postings only; createGuestRequest replaces it with the request
        // type from the guest list item.
        request.setRequestType("1");
        // The receipt's order number becomes the sequence number as plain decimal text.
        request.setSequenceNumber(racun.getRedniBrojNarudzbe().toString());
        // No factory changes this, so guest postings also go out with credit limit override "N".
        request.setCreditLimitOverride("N");
        // Stored as given; createGuestRequest later replaces it with this code plus the item's
        // reference.
        request.setPaymentMethod(vrstaNaplateSifra);
        // Rounds to exactly two decimals before the setter strips the point, so the attribute
        // always holds hundredths: 12.345 becomes "12.35" and is sent as "1235".
        request.setTotalAmount(racun.getTotal().setScale(2, RoundingMode.HALF_UP).toString());
        // Guest count written as decimal text; a receipt with three guests sends Covers "3".
        request.setCovers(racun.getBrojGostiju().toString());
        // Copied as returned; the setter does no conversion, so a null revenue centre code is
        // stored as null rather than "".
        request.setRevenueCenter(racun.getSifraMjestaPrihoda());
        // Fixed at "1" for every request the factories build, and neither guest factory changes
        // it.
        request.setServingTime("1");
        // Plain string concatenation with no separator: register code "K1" and receipt number 57
        // give "K157".
        request.setCheckNumber(kasaSifra + racun.getRedniBrojRacuna().toString());
        // "0" fills the amount attributes the receipt does not break down; setSubtotals can
        // overwrite the subtotals and the total afterwards. Subtotal11 and Subtotal12 are not set
        // here and remain "".
        request.setSubtotal1("0");
        request.setSubtotal2("0");
        request.setSubtotal3("0");
        request.setSubtotal4("0");
        request.setSubtotal5("0");
        request.setSubtotal6("0");
        request.setSubtotal7("0");
        request.setSubtotal8("0");
        request.setSubtotal9("0");
        request.setSubtotal10("0");
        // Discounts, tip, service charges and taxes are zero-filled like the subtotals. Nothing
        // else in this class sets them, so any other value has to come from their setters after a
        // factory returns.
        request.setDiscount1("0");
        request.setDiscount2("0");
        request.setDiscount3("0");
        request.setDiscount4("0");
        request.setTip("0");
        request.setServiceCharge1("0");
        request.setServiceCharge2("0");
        request.setServiceCharge3("0");
        request.setServiceCharge4("0");
        request.setTax1("0");
        request.setTax2("0");
        request.setTax3("0");
        request.setTax4("0");
        // Date and time go in separate attributes, formatted without separators; a time of
        // 14:05:09 is sent as "140509".
        request.setDate(DateUtilities.getFormatted(racun.getDatumVrijeme(), "yyMMdd"));
        // Reads the same receipt timestamp as the date above, so both attributes describe one
        // instant; only the pattern differs.
        request.setTime(DateUtilities.getFormatted(racun.getDatumVrijeme(), "HHmmss"));
        // WaiterId is an optional attribute, and the value is passed through with no check.
        request.setWaiterId(racun.getKonobarPodaci());
        // Callers may still run setSubtotals on the result to replace the zero subtotals and the
        // rounded receipt total.
        return request;
    }

    /**
     * As createCashRequest, with the posting description (card holder data of the bill); an empty
     * or null description leaves the default one.
     */
    public static OperaPMSPostRequest createCashRequest(String kasaSifra, String hotelId, Racun racun, String vrstaNaplateSifra, String postingDescription)
    {
        // The base factory runs first, so every receipt-derived field is in place before the
        // description is considered.
        OperaPMSPostRequest request = createCashRequest(kasaSifra, hotelId, racun, vrstaNaplateSifra);
        // The null test comes first, so isEmpty is never called on null. A string made only of
        // spaces is not empty, so it still replaces the default.
        if (null != postingDescription && !postingDescription.isEmpty()) {
            request.setPostingDescription(postingDescription);
        }
        return request;
    }

    /**
     * Room-charge posting: takes everything from createCashRequest, then writes over the hotel,
     * request type, payment method and the guest's identifying fields. It must run in this order,
     * because the cash defaults would otherwise replace the guest values.
     */
    public static OperaPMSPostRequest createGuestRequest(String kasaSifra, Racun racun, String matchfromPostListRow, OperaPMSPostListItem guestListItem,String vrstaNaplateSifra)
    {
        // The hotel handed to the cash factory comes from the guest item, which is why this
        // factory takes no hotel parameter.
        OperaPMSPostRequest request = createCashRequest(kasaSifra,guestListItem.getHotelId(), racun,vrstaNaplateSifra);
        // The payment method code is joined with the item's reference with no separator, and the
        // same reference is also sent as PostingDescription.
        request.setPaymentMethod(vrstaNaplateSifra + guestListItem.getReference2());
        request.setWorkstationId(kasaSifra);
        // Overwrites the fixed "1" from the cash factory with the item's own request type.
        request.setRequestType(guestListItem.getRequestType());
        // The item's inquiry information is passed through unchanged; cash postings leave this
        // attribute empty.
        request.setInquiryInformation(guestListItem.getInquiryinformation());
        request.setMatchfromPostList(matchfromPostListRow);
        // Room number is copied as returned by the item's real-room-number accessor, with no
        // formatting.
        request.setRoomNumber(guestListItem.getRealRoomNumber());
        // String.valueOf turns the id into text. If the accessor returns an object that is null,
        // the attribute becomes the four letters null instead of throwing.
        request.setReservationId(String.valueOf(guestListItem.getReservationId()));
        // Copied unchanged from the item; on cash postings this required attribute stays empty.
        request.setLastName(guestListItem.getLastName());
        // Converted the same way as the reservation id, so the same null behaviour applies to the
        // profile id.
        request.setProfileId(String.valueOf(guestListItem.getProfileId()));
        // Set last so that the description overload, which runs after this factory returns, can
        // still replace it.
        request.setPostingDescription(guestListItem.getReference2());
        // All other fields come unchanged from the cash factory, including CreditLimitOverride
        // "N", the zero amounts and the rounded receipt total.
        return request;
    }

    /**
     * As createGuestRequest, with the posting description (card holder data of the bill) in place
     * of the guest's reference; an empty or null description keeps the reference.
     */
    public static OperaPMSPostRequest createGuestRequest(String kasaSifra, Racun racun, String matchfromPostListRow, OperaPMSPostListItem guestListItem, String vrstaNaplateSifra, String postingDescription)
    {
        // Runs the full guest factory first, so the reference-based description is already present
        // and is kept whenever the passed description is null or empty.
        OperaPMSPostRequest request = createGuestRequest(kasaSifra, racun, matchfromPostListRow, guestListItem, vrstaNaplateSifra);
        // Same null-then-empty check as the cash overload; a description made of spaces still
        // replaces the reference.
        if (null != postingDescription && !postingDescription.isEmpty()) {
            request.setPostingDescription(postingDescription);
        }
        return request;
    }

    public String getRoomNumber()
    {
        return RoomNumber;
    }

    public void setRoomNumber(String roomNumber)
    {
        RoomNumber = roomNumber;
    }

    public String getReservationId()
    {
        return ReservationId;
    }

    public void setReservationId(String reservationId)
    {
        ReservationId = reservationId;
    }

    public String getProfileId()
    {
        return ProfileId;
    }

    public void setProfileId(String profileId)
    {
        ProfileId = profileId;
    }

    public String getLastName()
    {
        return LastName;
    }

    public void setLastName(String lastName)
    {
        LastName = lastName;
    }

    public String getHotelId()
    {
        return HotelId;
    }

    public void setHotelId(String hotelId)
    {
        HotelId = hotelId;
    }

    public String getRequestType()
    {
        return RequestType;
    }

    public void setRequestType(String requestType)
    {
        RequestType = requestType;
    }

    public String getInquiryInformation()
    {
        return InquiryInformation;
    }

    public void setInquiryInformation(String inquiryInformation)
    {
        InquiryInformation = inquiryInformation;
    }

    public String getMatchfromPostList()
    {
        return MatchfromPostList;
    }

    public void setMatchfromPostList(String matchfromPostList)
    {
        MatchfromPostList = matchfromPostList;
    }

    public String getSequenceNumber()
    {
        return SequenceNumber;
    }

    public void setSequenceNumber(String sequenceNumber)
    {
        SequenceNumber = sequenceNumber;
    }

    /**
     * Returns the point-free form, so "1250" means 12.50; read it as hundredths, not as a decimal
     * amount.
     */
    public String getTotalAmount()
    {
        return TotalAmount;
    }

    /**
     * Removes the decimal point, so the value has to reach this method already at two decimals to
     * count as hundredths: "12.50" becomes "1250" and "-3.40" becomes "-340". Any minus sign is
     * kept. A null argument throws NullPointerException.
     */
    public void setTotalAmount(String totalAmount)
    {

        // String.replace removes every point, not just the first, and leaves any other character
        // as it is; the text createCashRequest passes in holds at most one point.
        TotalAmount = totalAmount.replace(".","");

    }

    public String getCreditLimitOverride()
    {
        return CreditLimitOverride;
    }

    public void setCreditLimitOverride(String creditLimitOverride)
    {
        CreditLimitOverride = creditLimitOverride;
    }

    public String getPaymentMethod()
    {
        return PaymentMethod;
    }

    public void setPaymentMethod(String paymentMethod)
    {
        PaymentMethod = paymentMethod;
    }

    public String getCovers()
    {
        return Covers;
    }

    public void setCovers(String covers)
    {
        Covers = covers;
    }

    public String getRevenueCenter()
    {
        return RevenueCenter;
    }

    public void setRevenueCenter(String revenueCenter)
    {
        RevenueCenter = revenueCenter;
    }

    public String getServingTime()
    {
        return ServingTime;
    }

    public void setServingTime(String servingTime)
    {
        ServingTime = servingTime;
    }

    public String getCheckNumber()
    {
        return CheckNumber;
    }

    public void setCheckNumber(String checkNumber)
    {
        CheckNumber = checkNumber;
    }

    public String getSubtotal1()
    {
        return Subtotal1;
    }

    public void setSubtotal1(String subtotal1)
    {
        Subtotal1 = subtotal1;
    }

    public String getSubtotal2()
    {
        return Subtotal2;
    }

    public void setSubtotal2(String subtotal2)
    {
        Subtotal2 = subtotal2;
    }

    public String getSubtotal3()
    {
        return Subtotal3;
    }

    public void setSubtotal3(String subtotal3)
    {
        Subtotal3 = subtotal3;
    }

    public String getSubtotal4()
    {
        return Subtotal4;
    }

    public void setSubtotal4(String subtotal4)
    {
        Subtotal4 = subtotal4;
    }

    public String getSubtotal5()
    {
        return Subtotal5;
    }

    public void setSubtotal5(String subtotal5)
    {
        Subtotal5 = subtotal5;
    }

    public String getSubtotal6()
    {
        return Subtotal6;
    }

    public void setSubtotal6(String subtotal6)
    {
        Subtotal6 = subtotal6;
    }

    public String getSubtotal7()
    {
        return Subtotal7;
    }

    public void setSubtotal7(String subtotal7)
    {
        Subtotal7 = subtotal7;
    }

    public String getSubtotal8()
    {
        return Subtotal8;
    }

    public void setSubtotal8(String subtotal8)
    {
        Subtotal8 = subtotal8;
    }

    public String getSubtotal9()
    {
        return Subtotal9;
    }

    public void setSubtotal9(String subtotal9)
    {
        Subtotal9 = subtotal9;
    }

    public String getSubtotal10()
    {
        return Subtotal10;
    }

    public void setSubtotal10(String subtotal10)
    {
        Subtotal10 = subtotal10;
    }

    public String getSubtotal11()
    {
        return Subtotal11;
    }

    /**
     * The factories never fill Subtotal11 or Subtotal12, so this setter and setSubtotals are the
     * only paths that give them a value.
     */
    public void setSubtotal11(String subtotal11)
    {
        Subtotal11 = subtotal11;
    }
    public String getSubtotal12()
    {
        return Subtotal12;
    }

    public void setSubtotal12(String subtotal12)
    {
        Subtotal12 = subtotal12;
    }

    public String getSubtotal13()
    {
        return Subtotal13;
    }

    public void setSubtotal13(String subtotal13)
    {
        Subtotal13 = subtotal13;
    }

    public String getSubtotal14()
    {
        return Subtotal14;
    }

    public void setSubtotal14(String subtotal14)
    {
        Subtotal14 = subtotal14;
    }

    public String getSubtotal15()
    {
        return Subtotal15;
    }

    public void setSubtotal15(String subtotal15)
    {
        Subtotal15 = subtotal15;
    }

    public String getDiscount1()
    {
        return Discount1;
    }

    public void setDiscount1(String discount1)
    {
        Discount1 = discount1;
    }

    public String getDiscount2()
    {
        return Discount2;
    }

    public void setDiscount2(String discount2)
    {
        Discount2 = discount2;
    }

    public String getDiscount3()
    {
        return Discount3;
    }

    public void setDiscount3(String discount3)
    {
        Discount3 = discount3;
    }

    public String getDiscount4()
    {
        return Discount4;
    }

    public void setDiscount4(String discount4)
    {
        Discount4 = discount4;
    }

    public String getTip()
    {
        return Tip;
    }

    public void setTip(String tip)
    {
        Tip = tip;
    }

    public String getServiceCharge1()
    {
        return ServiceCharge1;
    }

    public void setServiceCharge1(String serviceCharge1)
    {
        ServiceCharge1 = serviceCharge1;
    }

    public String getServiceCharge2()
    {
        return ServiceCharge2;
    }

    public void setServiceCharge2(String serviceCharge2)
    {
        ServiceCharge2 = serviceCharge2;
    }

    public String getServiceCharge3()
    {
        return ServiceCharge3;
    }

    public void setServiceCharge3(String serviceCharge3)
    {
        ServiceCharge3 = serviceCharge3;
    }

    public String getServiceCharge4()
    {
        return ServiceCharge4;
    }

    public void setServiceCharge4(String serviceCharge4)
    {
        ServiceCharge4 = serviceCharge4;
    }

    public String getTax1()
    {
        return Tax1;
    }

    public void setTax1(String tax1)
    {
        Tax1 = tax1;
    }

    public String getTax2()
    {
        return Tax2;
    }

    public void setTax2(String tax2)
    {
        Tax2 = tax2;
    }

    public String getTax3()
    {
        return Tax3;
    }

    public void setTax3(String tax3)
    {
        Tax3 = tax3;
    }

    public String getTax4()
    {
        return Tax4;
    }

    public void setTax4(String tax4)
    {
        Tax4 = tax4;
    }

    public String getDate()
    {
        return Date;
    }

    /**
     * Stores the text as given; the compact pattern is applied only in createCashRequest, not
     * checked here.
     */
    public void setDate(String date)
    {
        Date = date;
    }

    public String getTime()
    {
        return Time;
    }

    public void setTime(String time)
    {
        Time = time;
    }

    public String getWaiterId()
    {
        return WaiterId;
    }

    public void setWaiterId(String waiterId)
    {
        WaiterId = waiterId;
    }

    public String getWorkstationId()
    {
        return WorkstationId;
    }

    public void setWorkstationId(String workstationId)
    {
        WorkstationId = workstationId;
    }

    public String getPostingDescription()
    {
        return PostingDescription;
    }

    /**
     * Plain assignment. The factories call it only with a non-empty description or with the guest
     * item's reference.
     */
    public void setPostingDescription(String postingDescription)
    {
        PostingDescription = postingDescription;
    }

    /**
     * Compares fields one by one in a null-safe way. It has to use the same set of fields as
     * hashCode, so a field added to one needs adding to the other.
     */
    @Override
    public boolean equals(Object o) {
        // An identity check returns early, before any of the string fields is compared.
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals an
        // instance of this class.
        if (o == null || getClass() != o.getClass()) return false;

        OperaPMSPostRequest that = (OperaPMSPostRequest) o;

        // Each line treats two nulls as equal and a null against a non-null as different; a field
        // at its default "" is not null, so "" and null differ.
        if (CheckNumber != null ? !CheckNumber.equals(that.CheckNumber) : that.CheckNumber != null) return false;
        if (Covers != null ? !Covers.equals(that.Covers) : that.Covers != null) return false;
        if (CreditLimitOverride != null ? !CreditLimitOverride.equals(that.CreditLimitOverride) : that.CreditLimitOverride != null)
            return false;
        if (Date != null ? !Date.equals(that.Date) : that.Date != null) return false;
        if (Discount1 != null ? !Discount1.equals(that.Discount1) : that.Discount1 != null) return false;
        if (Discount2 != null ? !Discount2.equals(that.Discount2) : that.Discount2 != null) return false;
        if (Discount3 != null ? !Discount3.equals(that.Discount3) : that.Discount3 != null) return false;
        if (Discount4 != null ? !Discount4.equals(that.Discount4) : that.Discount4 != null) return false;
        if (HotelId != null ? !HotelId.equals(that.HotelId) : that.HotelId != null) return false;
        if (InquiryInformation != null ? !InquiryInformation.equals(that.InquiryInformation) : that.InquiryInformation != null)
            return false;
        if (LastName != null ? !LastName.equals(that.LastName) : that.LastName != null) return false;
        if (MatchfromPostList != null ? !MatchfromPostList.equals(that.MatchfromPostList) : that.MatchfromPostList != null)
            return false;
        if (PaymentMethod != null ? !PaymentMethod.equals(that.PaymentMethod) : that.PaymentMethod != null)
            return false;
        if (ProfileId != null ? !ProfileId.equals(that.ProfileId) : that.ProfileId != null) return false;
        if (RequestType != null ? !RequestType.equals(that.RequestType) : that.RequestType != null) return false;
        if (ReservationId != null ? !ReservationId.equals(that.ReservationId) : that.ReservationId != null)
            return false;
        if (RevenueCenter != null ? !RevenueCenter.equals(that.RevenueCenter) : that.RevenueCenter != null)
            return false;
        if (RoomNumber != null ? !RoomNumber.equals(that.RoomNumber) : that.RoomNumber != null) return false;
        if (SequenceNumber != null ? !SequenceNumber.equals(that.SequenceNumber) : that.SequenceNumber != null)
            return false;
        if (ServiceCharge1 != null ? !ServiceCharge1.equals(that.ServiceCharge1) : that.ServiceCharge1 != null)
            return false;
        if (ServiceCharge2 != null ? !ServiceCharge2.equals(that.ServiceCharge2) : that.ServiceCharge2 != null)
            return false;
        if (ServiceCharge3 != null ? !ServiceCharge3.equals(that.ServiceCharge3) : that.ServiceCharge3 != null)
            return false;
        if (ServiceCharge4 != null ? !ServiceCharge4.equals(that.ServiceCharge4) : that.ServiceCharge4 != null)
            return false;
        if (ServingTime != null ? !ServingTime.equals(that.ServingTime) : that.ServingTime != null) return false;
        if (Subtotal1 != null ? !Subtotal1.equals(that.Subtotal1) : that.Subtotal1 != null) return false;
        if (Subtotal2 != null ? !Subtotal2.equals(that.Subtotal2) : that.Subtotal2 != null) return false;
        if (Subtotal3 != null ? !Subtotal3.equals(that.Subtotal3) : that.Subtotal3 != null) return false;
        if (Subtotal4 != null ? !Subtotal4.equals(that.Subtotal4) : that.Subtotal4 != null) return false;
        if (Subtotal5 != null ? !Subtotal5.equals(that.Subtotal5) : that.Subtotal5 != null) return false;
        if (Subtotal6 != null ? !Subtotal6.equals(that.Subtotal6) : that.Subtotal6 != null) return false;
        if (Subtotal7 != null ? !Subtotal7.equals(that.Subtotal7) : that.Subtotal7 != null) return false;
        if (Subtotal8 != null ? !Subtotal8.equals(that.Subtotal8) : that.Subtotal8 != null) return false;
        if (Subtotal9 != null ? !Subtotal9.equals(that.Subtotal9) : that.Subtotal9 != null) return false;
        if (Subtotal10 != null ? !Subtotal10.equals(that.Subtotal10) : that.Subtotal10 != null) return false;
        if (Tax1 != null ? !Tax1.equals(that.Tax1) : that.Tax1 != null) return false;
        if (Tax2 != null ? !Tax2.equals(that.Tax2) : that.Tax2 != null) return false;
        if (Tax3 != null ? !Tax3.equals(that.Tax3) : that.Tax3 != null) return false;
        if (Tax4 != null ? !Tax4.equals(that.Tax4) : that.Tax4 != null) return false;
        if (Time != null ? !Time.equals(that.Time) : that.Time != null) return false;
        if (Tip != null ? !Tip.equals(that.Tip) : that.Tip != null) return false;
        if (TotalAmount != null ? !TotalAmount.equals(that.TotalAmount) : that.TotalAmount != null) return false;
        if (WaiterId != null ? !WaiterId.equals(that.WaiterId) : that.WaiterId != null) return false;
        if (WorkstationId != null ? !WorkstationId.equals(that.WorkstationId) : that.WorkstationId != null)
            return false;

        // Reached only when every compared field matches; two requests that differ only in
        // Subtotal11 to Subtotal15 or PostingDescription count as equal.
        return true;
    }

    /**
     * Standard 31-multiplier hash over the fields that equals compares; a null field contributes
     * 0.
     */
    @Override
    public int hashCode() {
        // Starts from RoomNumber and folds in the other fields in declaration order; the int
        // arithmetic wraps on overflow, which does not matter for a hash.
        int result = RoomNumber != null ? RoomNumber.hashCode() : 0;
        result = 31 * result + (ReservationId != null ? ReservationId.hashCode() : 0);
        result = 31 * result + (ProfileId != null ? ProfileId.hashCode() : 0);
        result = 31 * result + (LastName != null ? LastName.hashCode() : 0);
        result = 31 * result + (HotelId != null ? HotelId.hashCode() : 0);
        result = 31 * result + (RequestType != null ? RequestType.hashCode() : 0);
        result = 31 * result + (InquiryInformation != null ? InquiryInformation.hashCode() : 0);
        result = 31 * result + (MatchfromPostList != null ? MatchfromPostList.hashCode() : 0);
        result = 31 * result + (SequenceNumber != null ? SequenceNumber.hashCode() : 0);
        result = 31 * result + (TotalAmount != null ? TotalAmount.hashCode() : 0);
        result = 31 * result + (CreditLimitOverride != null ? CreditLimitOverride.hashCode() : 0);
        result = 31 * result + (PaymentMethod != null ? PaymentMethod.hashCode() : 0);
        result = 31 * result + (Covers != null ? Covers.hashCode() : 0);
        result = 31 * result + (RevenueCenter != null ? RevenueCenter.hashCode() : 0);
        result = 31 * result + (ServingTime != null ? ServingTime.hashCode() : 0);
        result = 31 * result + (CheckNumber != null ? CheckNumber.hashCode() : 0);
        result = 31 * result + (Subtotal1 != null ? Subtotal1.hashCode() : 0);
        result = 31 * result + (Subtotal2 != null ? Subtotal2.hashCode() : 0);
        result = 31 * result + (Subtotal3 != null ? Subtotal3.hashCode() : 0);
        result = 31 * result + (Subtotal4 != null ? Subtotal4.hashCode() : 0);
        result = 31 * result + (Subtotal5 != null ? Subtotal5.hashCode() : 0);
        result = 31 * result + (Subtotal6 != null ? Subtotal6.hashCode() : 0);
        result = 31 * result + (Subtotal7 != null ? Subtotal7.hashCode() : 0);
        result = 31 * result + (Subtotal8 != null ? Subtotal8.hashCode() : 0);
        result = 31 * result + (Subtotal9 != null ? Subtotal9.hashCode() : 0);
        result = 31 * result + (Subtotal10 != null ? Subtotal10.hashCode() : 0);
        result = 31 * result + (Discount1 != null ? Discount1.hashCode() : 0);
        result = 31 * result + (Discount2 != null ? Discount2.hashCode() : 0);
        result = 31 * result + (Discount3 != null ? Discount3.hashCode() : 0);
        result = 31 * result + (Discount4 != null ? Discount4.hashCode() : 0);
        result = 31 * result + (Tip != null ? Tip.hashCode() : 0);
        result = 31 * result + (ServiceCharge1 != null ? ServiceCharge1.hashCode() : 0);
        result = 31 * result + (ServiceCharge2 != null ? ServiceCharge2.hashCode() : 0);
        result = 31 * result + (ServiceCharge3 != null ? ServiceCharge3.hashCode() : 0);
        result = 31 * result + (ServiceCharge4 != null ? ServiceCharge4.hashCode() : 0);
        result = 31 * result + (Tax1 != null ? Tax1.hashCode() : 0);
        result = 31 * result + (Tax2 != null ? Tax2.hashCode() : 0);
        result = 31 * result + (Tax3 != null ? Tax3.hashCode() : 0);
        result = 31 * result + (Tax4 != null ? Tax4.hashCode() : 0);
        result = 31 * result + (Date != null ? Date.hashCode() : 0);
        result = 31 * result + (Time != null ? Time.hashCode() : 0);
        result = 31 * result + (WaiterId != null ? WaiterId.hashCode() : 0);
        result = 31 * result + (WorkstationId != null ? WorkstationId.hashCode() : 0);
        // Because it covers exactly the fields equals compares, equal requests always yield the
        // same hash.
        return result;
    }

    /**
     * Overwrites Subtotal1 to Subtotal12 and TotalAmount with point-free strings. Calling it after
     * a factory therefore replaces the total taken from the receipt. Every value in subtotals must
     * be non-null, since each one is converted with toString.
     */
    public void setSubtotals(Subtotals subtotals)
    {
        // A null Subtotals argument throws NullPointerException here, before any field changes. A
        // null value inside it throws partway through, leaving the earlier subtotals already
        // overwritten.
        Subtotal1=getFormatedString(subtotals.getSubtotal1());
        Subtotal2=getFormatedString(subtotals.getSubtotal2());
        Subtotal3=getFormatedString(subtotals.getSubtotal3());
        Subtotal4=getFormatedString(subtotals.getSubtotal4());
        Subtotal5=getFormatedString(subtotals.getSubtotal5());
        Subtotal6=getFormatedString(subtotals.getSubtotal6());
        Subtotal7=getFormatedString(subtotals.getSubtotal7());
        Subtotal8=getFormatedString(subtotals.getSubtotal8());
        Subtotal9=getFormatedString(subtotals.getSubtotal9());
        Subtotal10=getFormatedString(subtotals.getSubtotal10());
        Subtotal11=getFormatedString(subtotals.getSubtotal11());
        Subtotal12=getFormatedString(subtotals.getSubtotal12());
        // Subtotal13 to Subtotal15 are overwritten as well, even though they are optional
        // attributes, so these values must also be non-null.
        Subtotal13=getFormatedString(subtotals.getSubtotal13());
        Subtotal14=getFormatedString(subtotals.getSubtotal14());
        Subtotal15=getFormatedString(subtotals.getSubtotal15());
        // Unlike createCashRequest, nothing rounds to two decimals first, so the digit count of
        // the total depends on the scale of the value supplied.
        TotalAmount=getFormatedString(subtotals.getTotalAmmount()) ;

    }

    /**
     * Does not rescale, so the digit count depends on the scale the caller supplies: 12.50 becomes
     * "1250", but 12.5 becomes "125". Pass values at scale 2 if the result must be in hundredths,
     * the form setTotalAmount produces.
     */
    private String getFormatedString(BigDecimal subtotals)
    {
        // BigDecimal.toString can return exponent form, such as "1E+3" for a value with negative
        // scale, and that text passes through with no point to remove; a value at scale 2 always
        // prints in plain notation.
        return subtotals.toString().replace(".","");
    }

    @Override
    public String toString() {
        // Lists Subtotal1 to Subtotal12 but not Subtotal13 to Subtotal15, PostingDescription or
        // the subtotals string, so those never appear in the printed form.
        return "OperaPMSPostRequest{" +
                "RoomNumber='" + RoomNumber + '\'' +
                ", ReservationId='" + ReservationId + '\'' +
                ", ProfileId='" + ProfileId + '\'' +
                ", LastName='" + LastName + '\'' +
                ", HotelId='" + HotelId + '\'' +
                ", RequestType='" + RequestType + '\'' +
                ", InquiryInformation='" + InquiryInformation + '\'' +
                ", MatchfromPostList='" + MatchfromPostList + '\'' +
                ", SequenceNumber='" + SequenceNumber + '\'' +
                ", TotalAmount='" + TotalAmount + '\'' +
                ", CreditLimitOverride='" + CreditLimitOverride + '\'' +
                ", PaymentMethod='" + PaymentMethod + '\'' +
                ", Covers='" + Covers + '\'' +
                ", RevenueCenter='" + RevenueCenter + '\'' +
                ", ServingTime='" + ServingTime + '\'' +
                ", CheckNumber='" + CheckNumber + '\'' +
                ", Subtotal1='" + Subtotal1 + '\'' +
                ", Subtotal2='" + Subtotal2 + '\'' +
                ", Subtotal3='" + Subtotal3 + '\'' +
                ", Subtotal4='" + Subtotal4 + '\'' +
                ", Subtotal5='" + Subtotal5 + '\'' +
                ", Subtotal6='" + Subtotal6 + '\'' +
                ", Subtotal7='" + Subtotal7 + '\'' +
                ", Subtotal8='" + Subtotal8 + '\'' +
                ", Subtotal9='" + Subtotal9 + '\'' +
                ", Subtotal10='" + Subtotal10 + '\'' +
                ", Subtotal11='" + Subtotal11 + '\'' +
                ", Subtotal12='" + Subtotal12 + '\'' +
                ", Discount1='" + Discount1 + '\'' +
                ", Discount2='" + Discount2 + '\'' +
                ", Discount3='" + Discount3 + '\'' +
                ", Discount4='" + Discount4 + '\'' +
                ", Tip='" + Tip + '\'' +
                ", ServiceCharge1='" + ServiceCharge1 + '\'' +
                ", ServiceCharge2='" + ServiceCharge2 + '\'' +
                ", ServiceCharge3='" + ServiceCharge3 + '\'' +
                ", ServiceCharge4='" + ServiceCharge4 + '\'' +
                ", Tax1='" + Tax1 + '\'' +
                ", Tax2='" + Tax2 + '\'' +
                ", Tax3='" + Tax3 + '\'' +
                ", Tax4='" + Tax4 + '\'' +
                ", Date='" + Date + '\'' +
                ", Time='" + Time + '\'' +
                ", WaiterId='" + WaiterId + '\'' +
                ", WorkstationId='" + WorkstationId + '\'' +
                '}';
    }

    /**
     * Returns the unannotated string field, which has no initializer and so is null until
     * setSubtotals(String) is called.
     */
    public String getSubtotals()
    {
        return subtotals;
    }

    /**
     * Sets only the plain string field. Unlike setSubtotals(Subtotals), it leaves the serialized
     * Subtotal attributes and TotalAmount untouched.
     */
    public void setSubtotals(String subtotals)
    {
        this.subtotals = subtotals;
    }
}
