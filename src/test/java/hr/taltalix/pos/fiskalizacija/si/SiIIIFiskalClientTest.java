/*
 * Runs integration tests of IIIFiskalClient against a live service whose host and port are read
 * from the preferences stored for that class. Before each test, setUp builds a fresh client and a
 * fresh racunFactory, so a test that replaces the client does not affect the others. Each test
 * sends a ready-made XML request and checks the response. Regular, storno and storno-paragon
 * requests must return a JIR, a message id, a protected code and a QR code. A protected-id request
 * must return no JIR, and a paragon request must return empty strings for the QR and protected
 * codes. Responses are printed for inspection.
 */
package hr.taltalix.pos.fiskalizacija.si;

import hr.taltalix.common.utilities.DateUtilities;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.pos.fiskalizacija.IIIFiskalClient;
import hr.taltalix.pos.fiskalizacija.IIIFiskalException;
import hr.taltalix.pos.fiskalizacija.IIIFiskalResponse;

import java.util.Date;
import java.util.prefs.Preferences;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import static junit.framework.Assert.assertEquals;
import static junit.framework.Assert.assertNotNull;

public class SiIIIFiskalClientTest {

    private IIIFiskalClient fiskalClient;
    private SiFiskalniRacunFctory racunFactory;
    /**
     * Reads the java.util.prefs node that UtilitiesConfiguration maps to IIIFiskalClient, so the
     * tests use whatever server the client is configured with on this machine.
     */
    private final Preferences PREFERENCES = UtilitiesConfiguration.getClassPreferences(IIIFiskalClient.class);
    private String server;
    private int port;

    @Before
    public void setUp() {
        // Falls back to an empty host and port 8080 when no preference is stored. With the empty
        // host, the online checks are unlikely to succeed.
        server = PREFERENCES.get("server", "");
        port = PREFERENCES.getInt("port", 8080);
        fiskalClient = new IIIFiskalClient(server, port);
        racunFactory = new SiFiskalniRacunFctory();
    }

    @Test
    public void testIsOnlineI3FiskalSuccess() {
        Assert.assertTrue(fiskalClient.isIIIFiskalOnline());
    }

    @Test
    public void testIsOnlinePoreznaFiskalSuccess() {
        Assert.assertTrue(fiskalClient.isPoreznaFiskalOnline());
    }

    /**
     * Passes only if the online check throws IIIFiskalException for this host and port. If the
     * call returns normally, Assert.fail fails the test instead.
     */
    @Test(expected = IIIFiskalException.class)
    public void testWrongPort() {
        fiskalClient = new IIIFiskalClient("dev-server.example", 9071);
        fiskalClient.isIIIFiskalOnline();
        Assert.fail("mora javiti gresku!");
    }

    @Test
    public void testSlanjeFiskalnogRacunaXMLSuccess() {
        final String fiskalniRacun = racunFactory.getRacunMockXML();
        IIIFiskalResponse response = fiskalClient.posaljiFiskalniRacunXml(fiskalniRacun);
        // Puts the response's error code and message into the assertion text, so a failure shows
        // the reason the server gave.
        Assert.assertFalse("Ne smije biti greska:"+ response.getSifraGreskeIPoruka(), response.isErrorResponse());
        assertNotNull(response.getJir());
        assertNotNull(response.getIdPoruke());
        assertNotNull(response.getZastitniKod());
        assertNotNull(response.getQrCode());
        System.out.println(response);
    }

    @Test
    public void testSlanjeStornoFiskalnogRacunaXMLSuccess() {
        final String fiskalniRacun = racunFactory.getStornoRacunaMockXML();
        IIIFiskalResponse response = fiskalClient.posaljiFiskalniRacunXml(fiskalniRacun);
        Assert.assertFalse("Ne smije biti greska:"+ response.getSifraGreskeIPoruka(), response.isErrorResponse());
        assertNotNull(response.getJir());
        assertNotNull(response.getIdPoruke());
        assertNotNull(response.getZastitniKod());
        assertNotNull(response.getQrCode());
        System.out.println(response);
    }

    @Test
    public void sendProtectedIdXMLSucess() {
        final String fiskalniRacun = racunFactory.getProtectedIdXML();
        IIIFiskalResponse response = fiskalClient.posaljiFiskalniRacunXml(fiskalniRacun);
        Assert.assertFalse("Ne smije biti greska:"+ response.getSifraGreskeIPoruka(), response.isErrorResponse());
        // A protected-id request is not fiscalised on its own, so no JIR is expected, but a QR
        // code and a protected code must still come back.
        Assert.assertNull(response.getJir());
        assertNotNull(response.getIdPoruke());
        assertNotNull(response.getQrCode());
        assertNotNull(response.getZastitniKod());
        System.out.println(response);
    }

    @Test
    public void  getStornoParagonaMockXMLSuccess(){
        final String fiskalniRacun = racunFactory.getStornoParagonaMockXML();
        IIIFiskalResponse response = fiskalClient.posaljiFiskalniRacunXml(fiskalniRacun);
        Assert.assertFalse("Ne smije biti greska:"+ response.getSifraGreskeIPoruka(), response.isErrorResponse());
        assertNotNull(response.getJir());
        assertNotNull(response.getIdPoruke());
        assertNotNull(response.getZastitniKod());
        assertNotNull(response.getQrCode());
        System.out.println(response);
    }

    @Test
    public void sendParagonXMLSucess(){
        final String fiskalniRacun = racunFactory.getParagonMockXML();
        IIIFiskalResponse response = fiskalClient.posaljiFiskalniRacunXml(fiskalniRacun);
        Assert.assertFalse("Ne smije biti greska:"+ response.getSifraGreskeIPoruka(), response.isErrorResponse());
        assertNotNull(response.getJir());
        assertNotNull(response.getIdPoruke());
        // assertEquals with "" insists on empty strings, not null, for a paragon's QR code and
        // protected code.
        assertEquals("", response.getQrCode());
        assertEquals ("", response.getZastitniKod());
        System.out.println(response);
    }

    @Test
    public void sendTESTXMLSucess(){

        // Hand-written invoice that references a sales book. The issue date is always today,
        // formatted with the same date-only pattern as DATE_TIME_PARAGON. The empty ProtectedID
        // matches the storno-paragon case, in which the factory sets the protected code to an
        // empty string.
        final String INVOICE_REQUESRT_XML = "<fu:InvoiceRequest xmlns:fu=\"http://www.fu.gov.si/\">\n" +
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
                "      <fu:OperatorTaxNumber>12345678</fu:OperatorTaxNumber>\n" +
                "      <fu:ForeignOperator>false</fu:ForeignOperator>\n" +
                "      <fu:ProtectedID></fu:ProtectedID>\n" +
                "      \n" +
                "    <fu:ReferenceSalesBook>\n" +
                "     <fu:ReferenceSalesBookIdentifier>\n" +
                "                <fu:InvoiceNumber>145</fu:InvoiceNumber>\n" +
                "                <fu:SetNumber>55</fu:SetNumber>\n" +
                "                <fu:SerialNumber>5001-0001018</fu:SerialNumber>\n" +
                "     </fu:ReferenceSalesBookIdentifier>\n" +
                "        <fu:ReferenceSalesBookIssueDate>"+DateUtilities.getFormatted(new Date(),"yyyy-MM-dd")+"</fu:ReferenceSalesBookIssueDate>\n" +
                "     </fu:ReferenceSalesBook>\n" +
                "         </fu:Invoice>\n" +
                "</fu:InvoiceRequest>";

        // Only checks that the response is not an error; unlike the other send tests, it asserts
        // no response fields.
        IIIFiskalResponse response = fiskalClient.posaljiFiskalniRacunXml(INVOICE_REQUESRT_XML);
        Assert.assertFalse("Ne smije biti greska:"+ response.getSifraGreskeIPoruka(), response.isErrorResponse());
        System.out.println(response);
    }


}
