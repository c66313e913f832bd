/*
 * Maps one payment line of an invoice to an XML element named Item through Simple XML annotations.
 * TotalAmount always carries the amount, and the two constructors choose which of the optional
 * elements is filled: Payment holds a numeric payment-method code, ResNo a reservation number.
 * Either optional field can stay null because both are marked not required. equals, hashCode and
 * toString all cover the same four fields.
 */
package hr.taltalix.pos.pms.protel;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Item")
public class ProtelPMSPaymentItem {

    /**
     * Starts as "Payment" and has no setter, so code can only read this value, never change it.
     */
    @Element(name = "Type", required = true)
    private String Type = "Payment";

    @Element(name = "TotalAmount", required = true)
    private BigDecimal TotalAmount = BigDecimal.ZERO;

    @Element(name = "Payment", required = false)
    private Integer Payment = null; //način plaćanja

    @Element(name = "ResNo", required = false)
    private BigInteger ResNo = null;

    public ProtelPMSPaymentItem() {
    }

    /**
     * Used for charges to a guest's reservation, so Payment stays null. Passing a bare null
     * literal as the second argument would not compile, because it matches both overloads.
     */
    public ProtelPMSPaymentItem(BigDecimal totalAmount, BigInteger resNo) {
        TotalAmount = totalAmount;
        ResNo = resNo;
    }

    /**
     * Used for payments by a payment-method code, so ResNo stays null.
     */
    public ProtelPMSPaymentItem(BigDecimal totalAmount, Integer payment) {
        TotalAmount = totalAmount;
        Payment = payment;
    }

    // <editor-fold defaultstate="collapsed" desc="GETTERS / SETTERSs">
    public String getType() {
        return Type;
    }

    public BigDecimal getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.TotalAmount = totalAmount;
    }

    public Integer getPayment() {
        return Payment;
    }

    public void setPayment(Integer payment) {
        Payment = payment;
    }

    public BigInteger getResNo() {
        return ResNo;
    }

    public void setResNo(BigInteger resNo) {
        ResNo = resNo;
    }

    // </editor-fold>
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProtelPMSPaymentItem that = (ProtelPMSPaymentItem) o;

        // BigDecimal.equals also compares scale, so items whose TotalAmount is 10.0 and 10.00 are
        // not equal even though the amounts are the same.
        if (Payment != null ? !Payment.equals(that.Payment) : that.Payment != null) return false;
        if (ResNo != null ? !ResNo.equals(that.ResNo) : that.ResNo != null) return false;
        if (TotalAmount != null ? !TotalAmount.equals(that.TotalAmount) : that.TotalAmount != null) return false;
        if (Type != null ? !Type.equals(that.Type) : that.Type != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = Type != null ? Type.hashCode() : 0;
        result = 31 * result + (TotalAmount != null ? TotalAmount.hashCode() : 0);
        result = 31 * result + (Payment != null ? Payment.hashCode() : 0);
        result = 31 * result + (ResNo != null ? ResNo.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ProtelPMSPaymentItem{" +
                "Type='" + Type + '\'' +
                ", TotalAmount='" + TotalAmount + '\'' +
                ", Payment=" + Payment +
                ", ResNo=" + ResNo +
                '}';
    }
}
