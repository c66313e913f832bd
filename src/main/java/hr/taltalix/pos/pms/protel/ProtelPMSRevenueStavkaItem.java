/*
 * Describes one revenue Item element that goes into a Protel invoice. Type starts as "Revenue", so
 * an item made with the four-argument constructor already carries it. Productgroup, TotalAmount
 * and TaxClassification are marked required and Text is optional.
 */
package hr.taltalix.pos.pms.protel;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A revenue line of a Protel invoice: product group, amount, tax classification and text.
 */
@Root(name = "Item")
public class ProtelPMSRevenueStavkaItem {

    @Element(name = "Type", required = true)
    private String Type = "Revenue";

    @Element(name = "Productgroup", required = true)
    private Long Productgroup;

    /**
     * Kept as text, so the decimal places and separator are exactly what the caller passes in.
     */
    @Element(name = "TotalAmount", required = true)
    private String TotalAmount;

    @Element(name = "TaxClassification", required = true)
    private Integer TaxClassification;

    @Element(name = "Text", required = false)
    private String Text;

    public ProtelPMSRevenueStavkaItem() {
    }

    /**
     * Leaves Type at its "Revenue" default; only setType changes it.
     */
    public ProtelPMSRevenueStavkaItem(Long productgroup, String totalAmount, Integer taxClassification, String text) {
        Productgroup = productgroup;
        TotalAmount = totalAmount;
        TaxClassification = taxClassification;
        Text = text;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public Long getProductgroup() {
        return Productgroup;
    }

    public void setProductgroup(Long productgroup) {
        Productgroup = productgroup;
    }

    public String getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        TotalAmount = totalAmount;
    }

    public Integer getTaxClassification() {
        return TaxClassification;
    }

    public void setTaxClassification(Integer taxClassification) {
        TaxClassification = taxClassification;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }
}
