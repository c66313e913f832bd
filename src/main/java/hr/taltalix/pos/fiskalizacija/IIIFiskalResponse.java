/*
 * Holds the outcome of one fiscalization request as optional XML elements under a Response root:
 * zastitniKod, idPoruke, JIR, error code and text, QR code and zastitniKodPD, plus the unannotated
 * redniBrojRacuna and isFiskPotpis values. It is built by a constructor or a static factory, and
 * setDataFromRequest can copy the message id from the FiskalniRacun request. Callers read status
 * through getPoruka, isErrorResponse and isOk, which all work from sifraGreske and jir.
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


    private String redniBrojRacuna;
    /**
     * Defaults to true; only setIsFiskPotpis changes it.
     */
    private Boolean isFiskPotpis = true;

    public static final String PD = "PD"; //prateci dokument

    public IIIFiskalResponse() {
    }

    public IIIFiskalResponse(
            String zastitniKod,
            String idPoruke,
            String jir,
            String sifraGreske,
            String poruka,
            String qrCode, String zastitniKodPD) {

        this.zastitniKod = zastitniKod;
        this.idPoruke = idPoruke;
        this.jir = jir;
        this.sifraGreske = sifraGreske;
        this.poruka = poruka;
        this.qrCode = qrCode;
        this.zastitniKodPD = zastitniKodPD;
    }

    /**
     * Leaves zastitniKodPD null, unlike the seven-argument form.
     */
    public IIIFiskalResponse(String zastitniKod, String idPoruke, String jir, String sifraGreske, String poruka, String qrCode) {
        this.zastitniKod = zastitniKod;
        this.jir = jir;
        this.sifraGreske = sifraGreske;
        this.poruka = poruka;
        this.qrCode = qrCode;
        this.idPoruke = idPoruke;
    }


    public void setDataFromRequest(FiskalniRacun racun){
        idPoruke = racun.getIdPoruke();
    }

    public String getZastitniKod() {
        if(null == zastitniKod){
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

    public String getPoruka() {
        // Success text is returned only when there is no error code and jir is non-empty:
        // sifraGreske "" with jir "PD" gives FISKALIZIRAN. sifraGreske must not be null here,
        // because equals is called on it.
        if (this.sifraGreske.equals("") && (null != jir && !jir.equals(""))) {
            return "FISKALIZIRAN";
        }

        return poruka;
    }

    public String getSifraGreskeIPoruka() {
        return "Sifra greske: " + sifraGreske + " \n " + poruka;
    }

    /**
     * Codes are compared case-insensitively. S001 and S006 count as errors, I090 does not, and any
     * other non-empty code does. Because isOk only tests for an empty code, an I090 response is
     * neither an error nor ok.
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

    public boolean isOk() {
        return UtilitiesText.isNullOrEmpty(sifraGreske);
    }

    public void setRedniBrojRacuna(String redniBrojRacuna) {
        this.redniBrojRacuna = redniBrojRacuna;
    }

    public String getRedniBrojRacuna() {
        return redniBrojRacuna;
    }


    public void setIsFiskPotpis(Boolean isFiskPotpis) {
        this.isFiskPotpis = isFiskPotpis;
    }

    public Boolean isFiskPotpis() {
        return isFiskPotpis;
    }

    public String getQrCode() {
        return qrCode;
    }


    public String getZastitniKodPD() {
        return zastitniKodPD;
    }

    @Override
    public String toString() {
        // Leaves out zastitniKodPD, redniBrojRacuna and isFiskPotpis.
        return "IIIFiskalResponse{" +
                "zastitniKod='" + zastitniKod + '\'' +
                ", idPoruke='" + idPoruke + '\'' +
                ", jir='" + jir + '\'' +
                ", sifraGreske='" + sifraGreske + '\'' +
                ", poruka='" + poruka + '\'' +
                ", qrCode='" + qrCode + '\'' +
                '}';
    }

    /**
     * Keeps all defaults: jir stays null, so getPoruka returns the empty poruka while isOk is
     * true.
     */
    public static IIIFiskalResponse createNoFiskalizacijaResponse() {
        return new IIIFiskalResponse();
    }

    /**
     * Sets jir and zastitniKodPD to PD with an empty error code, so getPoruka returns FISKALIZIRAN
     * and isOk is true.
     */
    public static IIIFiskalResponse createDummyFiskalizacijaResponsePrateciDokumentiHR() {
        return new IIIFiskalResponse("", "" , PD, "", "", "",PD);
    }

}
