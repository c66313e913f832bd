/*
 * Returns fixed fiscal XML request strings for use in tests: an invoice request, two reversal
 * variants derived from it, a sales-book invoice request and a protected-ID request. Both reversal
 * methods call getRacunMockXML and splice a reference block in place of its closing Invoice tag.
 * Any edit to the base invoice text, above all to its closing line, therefore changes both
 * reversals. The private helpers build object collections that repeat values from the XML.
 */
package hr.taltalix.pos.fiskalizacija.si;

import hr.taltalix.pos.fiskalizacija.FiskalniPorez;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class SiFiskalniRacunFctory {

    private final Date date = new Date();
    
    /**
     * The invoice has no DateTime, IssueDateTime or ProtectedID value. InvoiceAmount is the sum of
     * both VAT blocks' taxable and tax amounts, without the exempt or nontaxable amounts: 23.14 +
     * 5.09 + 35.14 + 3.34 = 66.71. Each tax amount is its rate applied to the taxable amount and
     * rounded: 22% of 23.14 is 5.0908, giving 5.09, and 9.5% of 35.14 is 3.3383, giving 3.34.
     */
    public String getRacunMockXML() {
        String INVOICE_REQUESRT_XML = "<fu:InvoiceRequest xmlns:fu=\"http://www.fu.gov.si/\">\n" +
"   <fu:Header>\n" +
"      <fu:MessageID>4e64a93a-40fa-4c02-afb1-488534b85e4c</fu:MessageID>\n" +
"   </fu:Header>\n" +
"   <fu:Invoice>\n" +
"      <fu:TaxNumber>94114100359</fu:TaxNumber>\n" +
"      <fu:NumberingStructure>B</fu:NumberingStructure>\n" +
"      <fu:InvoiceIdentifier>\n" +
"         <fu:BusinessPremiseID>2222</fu:BusinessPremiseID>\n" +
"         <fu:ElectronicDeviceID>1005</fu:ElectronicDeviceID>\n" +
"         <fu:InvoiceNumber>436</fu:InvoiceNumber>\n" +
"      </fu:InvoiceIdentifier>\n" +
"      <fu:CustomerVATNumber>" + "12345678912345678901" + "</fu:CustomerVATNumber>\n" +
"      <fu:InvoiceAmount>66.71</fu:InvoiceAmount>\n" +
"      <fu:PaymentAmount>66.71</fu:PaymentAmount>\n" +
"      <fu:TaxesPerSeller>\n" +
"         <fu:VAT>\n" +
"            <fu:TaxRate>22.00</fu:TaxRate>\n" +
"            <fu:TaxableAmount>23.14</fu:TaxableAmount>\n" +
"            <fu:TaxAmount>5.09</fu:TaxAmount>\n" +
"         </fu:VAT>\n" +
"         <fu:VAT>\n" +
"            <fu:TaxRate>9.50</fu:TaxRate>\n" +
"            <fu:TaxableAmount>35.14</fu:TaxableAmount>\n" +
"            <fu:TaxAmount>3.34</fu:TaxAmount>\n" +
"         </fu:VAT>\n" +
"         <fu:ExemptVATTaxableAmount>15.30</fu:ExemptVATTaxableAmount>\n" +
"         <fu:NontaxableAmount>12.30</fu:NontaxableAmount>\n" +
"      </fu:TaxesPerSeller>\n" +
"      <fu:OperatorTaxNumber>12345678</fu:OperatorTaxNumber>\n" +
"      <fu:ForeignOperator>false</fu:ForeignOperator>\n" +
"      <fu:ProtectedID></fu:ProtectedID>\n" +
"      \n" +
"               </fu:Invoice>\n" +
"</fu:InvoiceRequest>";
        // The closing Invoice line has 15 leading spaces. The reversal methods search for 9 spaces
        // plus the tag, which matches the last 9 of them, so 6 spaces stay in front of whatever
        // they insert.
        return INVOICE_REQUESRT_XML;
    }

    /**
     * Builds an invoice reversal that points at invoice 435 on premise 2222 and device 1005, the
     * same premise and device as the base invoice numbered 436.
     */
    public String getStornoRacunaMockXML() {
        // The block starts without indentation because the 6 spaces left by the replacement indent
        // its first line. It ends by restoring the closing Invoice tag that the replacement
        // removed.
        String INVOICE_STORNO_REQUESRT_XML =
"<fu:ReferenceInvoice>\n" +
"         <fu:ReferenceInvoiceIdentifier>\n" +
"            <fu:BusinessPremiseID>2222</fu:BusinessPremiseID>\n" +
"            <fu:ElectronicDeviceID>1005</fu:ElectronicDeviceID>\n" +
"            <fu:InvoiceNumber>435</fu:InvoiceNumber>\n" +
"         </fu:ReferenceInvoiceIdentifier>\n" +
"      </fu:ReferenceInvoice>\n" +
"         </fu:Invoice>";
        // String.replace swaps every literal occurrence. The closing Invoice tag appears once in
        // the base, so exactly one splice happens; if the search text were absent, the base would
        // come back unchanged.
        return getRacunMockXML().replace("         </fu:Invoice>", INVOICE_STORNO_REQUESRT_XML);
    }
    
    public String getStornoParagonaMockXML() {
        
        // This block starts with its own 6 spaces, so together with the 6 left by the replacement
        // the ReferenceSalesBook line begins with 12 spaces. The closing Invoice tag is restored
        // with 3 spaces.
        String INVOICE_STORNO_PARAGON_REQUESRT_XML =
"      <fu:ReferenceSalesBook>\n" +
"         <fu:ReferenceSalesBookIdentifier>\n" +
"            <fu:InvoiceNumber>145</fu:InvoiceNumber>\n" +
"            <fu:SetNumber>14</fu:SetNumber>\n" +
"            <fu:SerialNumber>123456789123</fu:SerialNumber>\n" +
"         </fu:ReferenceSalesBookIdentifier>\n" +
"      </fu:ReferenceSalesBook>\n" +
"   </fu:Invoice>";
        return getRacunMockXML().replace("         </fu:Invoice>", INVOICE_STORNO_PARAGON_REQUESRT_XML);
    }

    /**
     * The sales-book request uses SalesBookInvoice instead of Invoice and has an empty Header. It
     * carries the same amounts and VAT blocks as the invoice request but no operator fields, and
     * no method here alters it.
     */
    public String getParagonMockXML() {
        String PARAGON =  "<fu:InvoiceRequest xmlns:fu=\"http://www.fu.gov.si/\">\n" +
"   <fu:Header>\n" +
"   </fu:Header>\n" +
"   <fu:SalesBookInvoice>\n" +
"      <fu:TaxNumber>94114100359</fu:TaxNumber>\n" +
"      <fu:SalesBookIdentifier>\n" +
"         <fu:InvoiceNumber>12345</fu:InvoiceNumber>\n" +
"         <fu:SetNumber>55</fu:SetNumber>\n" +
"         <fu:SerialNumber>123412341234</fu:SerialNumber>\n" +
"      </fu:SalesBookIdentifier>\n" +
"      <fu:BusinessPremiseID>2222</fu:BusinessPremiseID>\n" +
"      <fu:CustomerVATNumber>12345678912345678901</fu:CustomerVATNumber>\n" +
"      <fu:InvoiceAmount>66.71</fu:InvoiceAmount>\n" +
"      <fu:PaymentAmount>66.71</fu:PaymentAmount>\n" +
"      <fu:TaxesPerSeller>\n" +
"         <fu:VAT>\n" +
"            <fu:TaxRate>22.00</fu:TaxRate>\n" +
"            <fu:TaxableAmount>23.14</fu:TaxableAmount>\n" +
"            <fu:TaxAmount>5.09</fu:TaxAmount>\n" +
"         </fu:VAT>\n" +
"         <fu:VAT>\n" +
"            <fu:TaxRate>9.50</fu:TaxRate>\n" +
"            <fu:TaxableAmount>35.14</fu:TaxableAmount>\n" +
"            <fu:TaxAmount>3.34</fu:TaxAmount>\n" +
"         </fu:VAT>\n" +
"         <fu:ExemptVATTaxableAmount>15.30</fu:ExemptVATTaxableAmount>\n" +
"         <fu:NontaxableAmount>12.30</fu:NontaxableAmount>\n" +
"      </fu:TaxesPerSeller>\n" +
"      \n" +
"      \n" +
"         </fu:SalesBookInvoice>\n" +
"</fu:InvoiceRequest>";
        return PARAGON;
    }

    /**
     * Unlike the invoice request, this one fills ProtectedID and sets SubsequentSubmit to true. It
     * has no CustomerVATNumber or TaxesPerSeller.
     */
    public String getProtectedIdXML() {
        String PROTECTED_ID = "<fu:ProtectedIDRequest xmlns:fu=\"http://www.fu.gov.si/\">\n" +
"   <fu:Header>\n" +
"   </fu:Header>\n" +
"   <fu:Invoice>\n" +
"      <fu:TaxNumber>94114100359</fu:TaxNumber>\n" +
"      <fu:NumberingStructure>B</fu:NumberingStructure>\n" +
"      <fu:InvoiceIdentifier>\n" +
"         <fu:BusinessPremiseID>2222</fu:BusinessPremiseID>\n" +
"         <fu:ElectronicDeviceID>1005</fu:ElectronicDeviceID>\n" +
"         <fu:InvoiceNumber>436</fu:InvoiceNumber>\n" +
"      </fu:InvoiceIdentifier>\n" +
"      <fu:InvoiceAmount>66.71</fu:InvoiceAmount>\n" +
"      <fu:PaymentAmount>66.71</fu:PaymentAmount>\n" +
"      <fu:OperatorTaxNumber>12345678</fu:OperatorTaxNumber>\n" +
"      <fu:ForeignOperator>false</fu:ForeignOperator>\n" +
"      <fu:ProtectedID>41075982daaa252b72353737b2bf0fb8</fu:ProtectedID>\n" +
"      <fu:SubsequentSubmit>true</fu:SubsequentSubmit>\n" +
"         </fu:Invoice>\n" +
"</fu:ProtectedIDRequest>";
        return PROTECTED_ID;
    }
    
    /**
     * Holds two entries whose three strings are the rate, taxable amount and tax amount of the two
     * VAT blocks in the XML, in the same order. Each call returns a new list.
     */
    private Collection<FiskalniPorez> getPdv() {
        Collection<FiskalniPorez> pdv = new ArrayList<>();
        pdv.add(new IIIFiskalTaxesPerSeller("22.00", "23.14", "5.09"));
        pdv.add(new IIIFiskalTaxesPerSeller("9.50", "35.14", "3.34"));
        return pdv;
    }

    /**
     * Holds the same premise, device and invoice number as the reference block in
     * getStornoRacunaMockXML.
     */
    private Collection<IIIFiskalReferenceInvoice> getReferenceInvoice() {
        Collection<IIIFiskalReferenceInvoice> referenceInvoice = new ArrayList<>();
        referenceInvoice.add(new IIIFiskalReferenceInvoice("2222", "1005", 435));
        return referenceInvoice;
    }

    /**
     * Holds the invoice, set and serial numbers of the reference block in
     * getStornoParagonaMockXML.
     */
    private Collection<IIIFiskalReferenceSalesBook> getReferenceSalesBook() {
        Collection<IIIFiskalReferenceSalesBook> referenceInvoice = new ArrayList<>();
        referenceInvoice.add(new IIIFiskalReferenceSalesBook("145", "14", "123456789123"));
        return referenceInvoice;
    }
}
