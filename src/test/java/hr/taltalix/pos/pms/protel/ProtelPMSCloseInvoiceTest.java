/*
 * Checks that a close-invoice message, once serialized and merged with its payment item, matches
 * the expected Protel XML exactly, for a room-charge payment and for a cash payment. Each test
 * builds the invoice through createInvoice with the same invoice number, outlet, user, date and
 * two revenue items, so the only difference is the payment item. The result is compared with a
 * literal string, including whitespace and indentation.
 */
package hr.taltalix.pos.pms.protel;

import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import junit.framework.Assert;

import org.junit.Test;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ProtelPMSCloseInvoiceTest {
    @Test
    public void testProtelPMSCloseInvoiceRoomSuccess() throws Exception {


        // The expected text follows Simple's three-space indentation and newline layout; the
        // payment Item is indented differently because it was serialized as its own root and
        // pasted in place of the placeholder.
        String poruka = "<Body>\n" +
                "   <Invoice>4711</Invoice>\n" +
                "   <Outlet>1005</Outlet>\n" +
                "   <User>12</User>\n" +
                "   <Creation>20140627131415</Creation>\n" +
                "   <Item>\n" +
                "      <Type>Revenue</Type>\n" +
                "      <Productgroup>1</Productgroup>\n" +
                "      <TotalAmount>25.15</TotalAmount>\n" +
                "      <TaxClassification>1</TaxClassification>\n" +
                "      <Text>TestStavka</Text>\n" +
                "   </Item>\n" +
                "   <Item>\n" +
                "      <Type>Revenue</Type>\n" +
                "      <Productgroup>2</Productgroup>\n" +
                "      <TotalAmount>25.15</TotalAmount>\n" +
                "      <TaxClassification>2</TaxClassification>\n" +
                "      <Text>TestStavka 2</Text>\n" +
                "   </Item>\n" +
                "   <Item>\n" +
                "   <Type>Payment</Type>\n" +
                "   <TotalAmount>50.30</TotalAmount>\n" +
                "   <ResNo>10</ResNo>\n" +
                "</Item>\n" +
                "</Body>";

        ProtelPMSCloseInvoice invoice = ProtelPMSCloseInvoice.createInvoice(4711,
                1005, 12L, getTestDate(), createStavke(), createVrstaPlacanjaRoom());

        String pmsXml = parsePoruka(invoice);

        Assert.assertEquals("Poruke moraju biti iste!", poruka, pmsXml);
    }

    @Test
    public void testProtelPMSCloseInvoiceCashSuccess() throws Exception {
        String poruka = "<Body>\n" +
                "   <Invoice>4711</Invoice>\n" +
                "   <Outlet>1005</Outlet>\n" +
                "   <User>12</User>\n" +
                "   <Creation>20140627131415</Creation>\n" +
                "   <Item>\n" +
                "      <Type>Revenue</Type>\n" +
                "      <Productgroup>1</Productgroup>\n" +
                "      <TotalAmount>25.15</TotalAmount>\n" +
                "      <TaxClassification>1</TaxClassification>\n" +
                "      <Text>TestStavka</Text>\n" +
                "   </Item>\n" +
                "   <Item>\n" +
                "      <Type>Revenue</Type>\n" +
                "      <Productgroup>2</Productgroup>\n" +
                "      <TotalAmount>25.15</TotalAmount>\n" +
                "      <TaxClassification>2</TaxClassification>\n" +
                "      <Text>TestStavka 2</Text>\n" +
                "   </Item>\n" +
                "   <Item>\n" +
                "   <Type>Payment</Type>\n" +
                "   <TotalAmount>50.30</TotalAmount>\n" +
                "   <Payment>1</Payment>\n" +
                "</Item>\n" +
                "</Body>";


        ProtelPMSCloseInvoice invoice = ProtelPMSCloseInvoice.createInvoice(4711,
                1005, 12L, this.getTestDate(), this.createStavke(), createVrstaPlacanjaCash());

        String pmsXml = parsePoruka(invoice);

        Assert.assertEquals("Poruke moraju biti iste!", poruka, pmsXml);
    }

    /**
     * Serializes the invoice and then its payment item in two separate Persister writes, and
     * replaces the empty placeholder element with the payment XML. Serialization errors are only
     * printed, so a failure shows up as a mismatched string in the assertion rather than as an
     * exception.
     */
    private String parsePoruka(ProtelPMSCloseInvoice invoice) {
        Serializer serializer = new Persister();
        Writer pmsXml = new StringWriter();
        Writer vpXml = new StringWriter();

        try {
            serializer.write(invoice, pmsXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String invoiceXml = pmsXml.toString();
        try {
            serializer.write(invoice.getVrstaPlacanja(), vpXml);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The search text must match exactly what Simple writes for the empty placeholder element;
        // if it does not match, the placeholder stays in the output and the comparison fails.
        invoiceXml = invoiceXml.replace("<$VP$></$VP$>", vpXml.toString());
        return invoiceXml;
    }

    public ProtelPMSPaymentItem createVrstaPlacanjaRoom() {
        // As a double, 50.30 is really slightly below 50.3 in binary; rounding HALF_UP to two
        // places gives exactly 50.30, which prints as the expected TotalAmount.
        BigDecimal total = new BigDecimal(50.30).setScale(2, RoundingMode.HALF_UP);
        // In the expected XML, this BigInteger argument comes out as a ResNo element, while the
        // Integer passed in the cash case comes out as a Payment element.
        return new ProtelPMSPaymentItem(total, BigInteger.TEN);
    }

    public ProtelPMSPaymentItem createVrstaPlacanjaCash() {
        BigDecimal total = new BigDecimal(50.30).setScale(2, RoundingMode.HALF_UP);
        return new ProtelPMSPaymentItem(total, Integer.valueOf(1));
    }

    private List<ProtelPMSRevenueStavkaItem> createStavke() {
        // The same rounding turns the double 25.15 into exactly 25.15; both items share that
        // amount, and their sum equals the 50.30 payment.
        BigDecimal total = new BigDecimal(25.15).setScale(2, RoundingMode.HALF_UP);
        List<ProtelPMSRevenueStavkaItem> stavke = new ArrayList<ProtelPMSRevenueStavkaItem>();
        stavke.add(new ProtelPMSRevenueStavkaItem(1l, total.toString(), 1, "TestStavka"));
        stavke.add(new ProtelPMSRevenueStavkaItem(2l, total.toString(), 2, "TestStavka 2"));
        return stavke;
    }

    private Date getTestDate() {
        Calendar cal = Calendar.getInstance();
        // Calendar months start at zero, so 5 is June, which gives Creation 20140627131415.
        // Milliseconds keep the current time's value, but the yyyyMMddHHmmss format leaves them
        // out.
        cal.set(2014, 5, 27, 13, 14, 15);
        return cal.getTime();
    }

}
