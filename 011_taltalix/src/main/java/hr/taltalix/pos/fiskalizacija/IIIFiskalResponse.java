/*
 * Holds the fields of a fiscalization reply and interprets them: which error code counts as an
 * error, and which message to show. Fields start as empty strings, except zastitniKodPD, which
 * starts null.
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
    private String jir = "";

    @XmlElement(name = "SifraGreske", required = false)
    private String sifraGreske = "";

    @XmlElement(name = "PorukaGreske", required = false)
    private String poruka = "";

    @XmlElement(name = "QRCode", required = false)
    private String qrCode = "";

    @XmlElement(name = "ZastitniKodPD", required = false)
    private String zastitniKodPD;


    /**
     * Returns an empty string rather than null when the code was never filled.
     */
    public String getZastitniKod() {
        if (null == zastitniKod) {
            return "";
        }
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
     * Reports FISKALIZIRAN instead of the server message when there is no error code and a
     * non-empty Jir was returned.
     */
    public String getPoruka() {
        if(sifraGreske.equals("") && null != jir && !jir.equals("")){
            return  "FISKALIZIRAN";
        }
        return poruka;
    }

    public String getSifraGreskeIPoruka() {
        return "Sifra greske: " + sifraGreske + " \n " + poruka;
    }

    /**
     * Codes are compared case-insensitively. S001 and S006 always count as errors, I090 never does
     * (i090 also returns false), and any other non-empty code counts as an error.
     */
    public boolean isErrorResponse() {
        if ("S001".equals(sifraGreske.toUpperCase())) {
            return true;
        }
        if ("S006".equals(sifraGreske.toUpperCase())) {
            return true;
        }
        if ("I090".equals(sifraGreske.toUpperCase())) {
            return false;
        }

        return !UtilitiesText.isNullOrEmpty(sifraGreske);
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getZastitniKodPD() {
        return zastitniKodPD;
    }

    /**
     * Unlike isErrorResponse, this treats any non-empty code as an error, so I090 yields true
     * here.
     */
    public boolean hasError() {
        return sifraGreske.length() >= 1;
    }

    /**
     * zastitniKodPD is left out of this text.
     */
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
