/*
 * Holds the fiscalisation service's reply, mapped from a Response element with one annotated field
 * per child element, and exposes it through getters plus two error checks. Text fields start as
 * empty strings, while jir and zastitniKodPD start as null, so callers of getJir and
 * getZastitniKodPD must handle null.
 */
package hr.taltalix.pos.fiskalizacija;

import hr.taltalix.common.utilities.UtilitiesText;

import javax.xml.bind.annotation.XmlElement;

import org.simpleframework.xml.Root;

@Root(name = "Response")
public class IIIFiskalResponse {

    @XmlElement(name = "ZastitniKod", required = false)
    private String zastitniKod = "";

    @XmlElement(name = "IdPoruke", required = false)
    private String idPoruke = "";

    @XmlElement(name = "Jir", required = false)
    private String jir;

    @XmlElement(name = "SifraGreske", required = false)
    private String sifraGreske = "";

    @XmlElement(name = "PorukaGreske", required = false)
    private String poruka = "";

    @XmlElement(name = "QRCode", required = false)
    private String qrCode = "";

    @XmlElement(name = "ZastitniKodPD", required = false)
    private String zastitniKodPD;

    public String getZastitniKod() {
        if(null == zastitniKod) return "";
        return zastitniKod;
    }

    public String getIdPoruke() {
        return idPoruke;
    }

    public String getJir() {
        return jir;
    }

    public String getSifraGreske() {
        return sifraGreske;
    }

    /**
     * Reports success as "FISKALIZIRAN" when there is no error code and a non-empty JIR was
     * returned; otherwise it passes the stored message through unchanged.
     */
    public String getPoruka() {
        if(sifraGreske.equals("") && null != jir && !jir.equals("")){return "FISKALIZIRAN";}
        return poruka;
    }

    public String getSifraGreskeIPoruka() {
        return "Sifra greske: " + sifraGreske + " \n " + poruka;
    }

    /**
     * The check ignores case. S001 and S006 count as errors, I090 does not, and any other
     * non-empty code counts as an error; e.g. "i090" gives false and "w123" gives true.
     */
    public boolean isErrorResponse() {
        if("S001".equals(sifraGreske.toUpperCase())) return true;
        if("S006".equals(sifraGreske.toUpperCase())) return true;
        if("I090".equals(sifraGreske.toUpperCase())) return false;
        return !UtilitiesText.isNullOrEmpty(sifraGreske);
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getZastitniKodPD() {
        return zastitniKodPD;
    }

    /**
     * Unlike isErrorResponse, any non-empty code counts here, including I090.
     */
    public boolean hasError(){
        return sifraGreske.length() >= 1;
    }

    @Override
    public String toString() {
        return "IIIFiskalResponse{" +
                "zastitniKod='" + zastitniKod + '\'' +
                ", idPoruke='" + idPoruke + '\'' +
                ", jir='" + jir + '\'' +
                ", sifraGreske='" + sifraGreske + '\'' +
                ", poruka='" + poruka + '\'' +
                ", qrCode='" + qrCode + '\'' +
                '}';
    }
}
