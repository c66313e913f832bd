/*
 * Maps Opera's PostAnswer XML element to and from this object through Simple XML attribute
 * annotations. AnswerStatus is required; every other attribute is optional and stays null when
 * absent. Status checks compare AnswerStatus with "OK", so anything else, including null, counts
 * as an error. createPOSErrorAnswer builds a local error answer with only a status and text.
 * equals compares all fourteen attributes, while hashCode uses three of them.
 */
package hr.taltalix.pos.pms.opera;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Opera's answer to a posting or inquiry (PostAnswer). AnswerStatus "OK" means success; any other
 * status (NG, UR, DM, ...) is an error whose reason is in ResponseText. Absent guest attributes are
 * left out when written.
 */
@Root(name = "PostAnswer")
public class OperaPMSPostAnswer {

    /**
     * Compared case-sensitively, so "ok" counts as an error.
     */
    public static final String STATUS_OK = "OK";
    /**
     * Status of an answer built by the POS itself when the request could not be made.
     */
    public static final String STATUS_POS_ERROR = "ER";

    /**
     * The room, reservation and last name are only read from XML; there are getters but no setters
     * or constructor arguments for them.
     */
    @Attribute(name = "RoomNumber", required = false)
    private String roomNumber;
    @Attribute(name = "ReservationId", required = false)
    private String reservationId;
    @Attribute(name = "LastName", required = false)
    private String lastName;
    /**
     * The only attribute without required = false.
     */
    @Attribute(name = "AnswerStatus")
    private String answerStatus;
    @Attribute(name = "ResponseText", required = false)
    private String responseText;
    @Attribute(name = "CheckNumber", required = false)
    private String checkNumber;
    /**
     * Integer rather than int, so an absent attribute stays null.
     */
    @Attribute(name = "SequenceNumber", required = false)
    private Integer sequenceNumber;
    @Attribute(name = "HotelId", required = false)
    private String hotelId;
    @Attribute(name = "Date", required = false)
    private String date;
    @Attribute(name = "Time", required = false)
    private String time;
    @Attribute(name = "PaymentMethod", required = false)
    private Integer paymentMethod;
    @Attribute(name = "RevenueCenter", required = false)
    private Integer revenueCenter;
    @Attribute(name = "WaiterId", required = false)
    private String waiterId;
    @Attribute(name = "WorkstationId", required = false)
    private String workstationId;

    /**
     * Needed by the XML reader to build an instance before filling the fields.
     */
    public OperaPMSPostAnswer() {
    }

    /**
     * Leaves the room, reservation, last name and check number null.
     */
    public OperaPMSPostAnswer(String answerStatus, String responseText, Integer sequenceNumber, String hotelId,
            String date, String time, Integer paymentMethod, Integer revenueCenter, String waiterId, String workstationId) {
        this.answerStatus = answerStatus;
        this.responseText = responseText;
        this.sequenceNumber = sequenceNumber;
        this.hotelId = hotelId;
        this.date = date;
        this.time = time;
        this.paymentMethod = paymentMethod;
        this.revenueCenter = revenueCenter;
        this.waiterId = waiterId;
        this.workstationId = workstationId;
    }

    /**
     * An error answer for a request the POS could not complete, carrying the reason as text.
     */
    public static OperaPMSPostAnswer createPOSErrorAnswer(String responseText) {
        // Only the status and text are set, so a written copy carries just those two attributes.
        OperaPMSPostAnswer answer = new OperaPMSPostAnswer();
        answer.setAnswerStatus(STATUS_POS_ERROR);
        answer.setResponseText(responseText);
        return answer;
    }

    public boolean isOkResponse() {
        // A null status gives false, so an answer with no status is treated as an error.
        return STATUS_OK.equals(answerStatus);
    }

    public boolean isErrorResponse() {
        return !isOkResponse();
    }

    public String getAnswerStatus() {
        return answerStatus;
    }

    public void setAnswerStatus(String answerStatus) {
        this.answerStatus = answerStatus;
    }

    public String getResponseText() {
        return responseText;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public String getReservationId() {
        return reservationId;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCheckNumber() {
        return checkNumber;
    }

    public Integer getSequenceNumber() {
        return sequenceNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OperaPMSPostAnswer that = (OperaPMSPostAnswer) o;
        // Compares all fourteen attributes, each through the null-safe eq.
        return eq(roomNumber, that.roomNumber) && eq(reservationId, that.reservationId) && eq(lastName, that.lastName)
                && eq(answerStatus, that.answerStatus) && eq(responseText, that.responseText)
                && eq(checkNumber, that.checkNumber) && eq(sequenceNumber, that.sequenceNumber)
                && eq(hotelId, that.hotelId) && eq(date, that.date) && eq(time, that.time)
                && eq(paymentMethod, that.paymentMethod) && eq(revenueCenter, that.revenueCenter)
                && eq(waiterId, that.waiterId) && eq(workstationId, that.workstationId);
    }

    private static boolean eq(Object a, Object b) {
        // Two nulls are equal; null and a value are not.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Uses only the status, sequence number and text. All three are also compared by equals,
        // so equal answers share a hash, and answers that differ only in other fields collide.
        int result = answerStatus != null ? answerStatus.hashCode() : 0;
        result = 31 * result + (sequenceNumber != null ? sequenceNumber.hashCode() : 0);
        return 31 * result + (responseText != null ? responseText.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Shows four fields only; the hotel, date, time, payment, revenue centre, waiter,
        // workstation, reservation, last name and check number are left out.
        return "OperaPMSPostAnswer{AnswerStatus=" + answerStatus + ", ResponseText=" + responseText
                + ", RoomNumber=" + roomNumber + ", SequenceNumber=" + sequenceNumber + "}";
    }
}
