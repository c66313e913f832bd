/*
 * Checks the sales-book reversal string produced by SiFiskalniRacunFctory against an expected XML
 * written inline in the test, using a single JUnit equality assertion. The factory keeps no state
 * between calls, so each call rebuilds its string from the base invoice text.
 */
package hr.taltalix.pos.fiskalizacija.si;

import junit.framework.Assert;

import org.junit.Test;

public class IIIFiskalniRacunSiTest {

    /**
     * JUnit creates a new test-class instance for each test method, so each test gets its own
     * factory.
     */
    private final SiFiskalniRacunFctory racunFactory = new SiFiskalniRacunFctory();
    
    @Test
    public void testTestovaStringJustTako() {
        // The expected text follows the factory's layout, including the blank line and the
        // 12-space ReferenceSalesBook line. That indentation comes from the 6 spaces the
        // replacement leaves plus the 6 spaces the inserted block starts with.
        String XML = "<fu:InvoiceRequest xmlns:fu=\"http://www.fu.gov.si/\">\n" +
                     "   <fu:Header>\n" +
                     "      <fu:MessageID>7f67d047-ded1-4636-96da-481f8a944235</fu:MessageID>\n" +
                     "      <fu:DateTime>2015-11-24T11:52:25</fu:DateTime>\n" +
                     "   </fu:Header>\n" +
                     "   <fu:Invoice>\n" +
                     "      <fu:TaxNumber>94114100359</fu:TaxNumber>\n" +
                     "      <fu:IssueDateTime>2015-11-24T11:52:07</fu:IssueDateTime>\n" +
                     "      <fu:NumberingStructure>B</fu:NumberingStructure>\n" +
                     "      <fu:InvoiceIdentifier>\n" +
                     "         <fu:BusinessPremiseID>2222</fu:BusinessPremiseID>\n" +
                     "         <fu:ElectronicDeviceID>1005</fu:ElectronicDeviceID>\n" +
                     "         <fu:InvoiceNumber>507</fu:InvoiceNumber>\n" +
                     "      </fu:InvoiceIdentifier>\n" +
                     "      <fu:InvoiceAmount>-123.00</fu:InvoiceAmount>\n" +
                     "      <fu:PaymentAmount>-123.00</fu:PaymentAmount>\n" +
                     "      <fu:TaxesPerSeller>\n" +
                     "         <fu:VAT>\n" +
                     "            <fu:TaxRate>25.00</fu:TaxRate>\n" +
                     "            <fu:TaxableAmount>-98.40</fu:TaxableAmount>\n" +
                     "            <fu:TaxAmount>-24.60</fu:TaxAmount>\n" +
                     "         </fu:VAT>\n" +
                     "         <fu:VAT>\n" +
                     "            <fu:TaxRate>25.00</fu:TaxRate>\n" +
                     "            <fu:TaxableAmount>-98.40</fu:TaxableAmount>\n" +
                     "            <fu:TaxAmount>-24.60</fu:TaxAmount>\n" +
                     "         </fu:VAT>\n" +
                     "         <fu:ExemptVATTaxableAmount>0.00</fu:ExemptVATTaxableAmount>\n" +
                     "         <fu:NontaxableAmount>0.00</fu:NontaxableAmount>\n" +
                     "      </fu:TaxesPerSeller>\n" +
                     "      <fu:OperatorTaxNumber>12345678</fu:OperatorTaxNumber>\n" +
                     "      <fu:ForeignOperator>false</fu:ForeignOperator>\n" +
                     "      <fu:ProtectedID></fu:ProtectedID>\n" +
                     "      \n" +
                     "            <fu:ReferenceSalesBook>\n" +
                     "         <fu:ReferenceSalesBookIdentifier>\n" +
                     "            <fu:InvoiceNumber>506</fu:InvoiceNumber>\n" +
                     "            <fu:SetNumber>11</fu:SetNumber>\n" +
                     "            <fu:SerialNumber>11</fu:SerialNumber>\n" +
                     "         </fu:ReferenceSalesBookIdentifier>\n" +
                     "         <fu:ReferenceSalesBookIssueDate>2015-11-24T11:51:53</fu:ReferenceSalesBookIssueDate>\n" +
                     "      </fu:ReferenceSalesBook>\n" +
                     "   </fu:Invoice>\n" +
                     "</fu:InvoiceRequest>";
        
        // The comparison uses String.equals, so every space, newline and element value must match
        // exactly. On a mismatch the failure message, "XML mora biti isti!", is reported along
        // with both strings.
        Assert.assertEquals("XML mora biti isti!", racunFactory.getStornoParagonaMockXML(), XML);
    }

}
