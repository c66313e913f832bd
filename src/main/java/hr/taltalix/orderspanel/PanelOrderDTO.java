/*
 * Order sent to the orders panel as JSON. Gson writes only the @Expose fields, naming the order
 * number "broj" and the register code "kasa". The status is kept twice: as the enum for Java
 * callers and as its integer code for the wire. The full constructor and setStatus keep the two in
 * step.
 */
package hr.taltalix.orderspanel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PanelOrderDTO {
    
    @Expose
    private Long id;
    @SerializedName(value = "broj")
    @Expose
    private Integer brojNarudzbe;
    @SerializedName(value = "kasa")
    @Expose
    private String sifraKase;
    @Expose
    private String konobar;
    @Expose
    private String vrijeme;
    @Expose
    private Integer stol;
    @Expose
    private String napomena;
    @Expose
    private Integer status;
    /**
     * Not exposed, so Gson neither writes nor reads it; an instance filled from JSON has a status
     * code but a null enum.
     */
    private PANAL_ORDER_STATUS enumStatus;
    @Expose
    private List<PanelOrderItemDTO> stavke;
    
    public PanelOrderDTO(Long id, Integer brojNarudzbe, String sifraKase, String konobar, String vrijeme, Integer stol, String napomena, List<PanelOrderItemDTO> stavke) {
        this.id = id;
        this.brojNarudzbe = brojNarudzbe;
        this.sifraKase = sifraKase;
        this.konobar = konobar;
        this.vrijeme = vrijeme;
        this.stol = stol;
        this.napomena = napomena;
        this.stavke = stavke;
        // A new order starts as IN_PROGRESS, code 0, until setStatus changes it.
        this.enumStatus = PANAL_ORDER_STATUS.IN_PROGRESS;
        this.status = enumStatus.getStatus();
    }

    public PanelOrderDTO() {
    }

    public Long getId() {
        return id;
    }

    public Integer getBrojNarudzbe() {
        return brojNarudzbe;
    }
    
    public String getSifraKase() {
        return sifraKase;
    }

    public String getKonobar() {
        return konobar;
    }

    public String getVrijeme() {
        return vrijeme;
    }

    public Integer getStol() {
        return stol;
    }

    public List<PanelOrderItemDTO> getStavke() {
        return stavke;
    }

    public PANAL_ORDER_STATUS getEnumStatus() {
        return enumStatus;
    }

    /**
     * Updates the enum and the wire code together; a null argument fails on getStatus.
     */
    public void setStatus(PANAL_ORDER_STATUS status) {
        this.enumStatus = status;
        this.status = status.getStatus();
    }
    
    /**
     * Wire codes for the status field: 0 in progress, 1 paused, 2 finished, 3 storned.
     */
    public enum PANAL_ORDER_STATUS {
        IN_PROGRESS(0),
        PAUSED(1),
        FINISHED(2),
        STORNED(3);
        
        private int status;
        
        PANAL_ORDER_STATUS(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }
    
}
