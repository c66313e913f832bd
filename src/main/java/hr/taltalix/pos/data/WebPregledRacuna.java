package hr.taltalix.pos.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A bill as the guest saw and signed it on the web preview: one row per bill and print number,
 * with the tip the guest entered and the image of the signature.
 */
public class WebPregledRacuna implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long racunId;

    private Integer brojIspisa;

    private BigDecimal napojnicaIznos;

    private byte[] potpis;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRacunId() {
        return racunId;
    }

    public void setRacunId(Long racunId) {
        this.racunId = racunId;
    }

    public Integer getBrojIspisa() {
        return brojIspisa;
    }

    public void setBrojIspisa(Integer brojIspisa) {
        this.brojIspisa = brojIspisa;
    }

    public BigDecimal getNapojnicaIznos() {
        return napojnicaIznos;
    }

    public void setNapojnicaIznos(BigDecimal napojnicaIznos) {
        this.napojnicaIznos = napojnicaIznos;
    }

    /** The signature image; null when the guest did not sign. */
    public byte[] getPotpis() {
        return potpis;
    }

    public void setPotpis(byte[] potpis) {
        this.potpis = potpis;
    }
}
