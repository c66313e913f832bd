/*
 * Holds one print record of a racun: the racun id, vrstaIspisa, printParametri as text and slika
 * as bytes.
 */
package hr.taltalix.pos.data;

public class IspisRacuna extends VersionControl {

    /**
     * Both ids start at -1L. The four-argument constructor sets only racunId, so id stays -1L
     * until setId is called.
     */
    private Long id = -1L;
    private Long racunId = -1L;
    private String vrstaIspisa;
    private String printParametri;
    private byte[] slika;

    /**
     * Stores the array reference as given, so later changes to the caller's array show through
     * getSlika.
     */
    public void setSlika(byte[] slika) {
        this.slika = slika;
    }

    public IspisRacuna(Long racunId, String vrstaIspisa, String printParametri, byte[] slika) {
        this.racunId = racunId;
        this.vrstaIspisa = vrstaIspisa;
        this.printParametri = printParametri;
        this.slika = slika;
    }

    public IspisRacuna() {
    }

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

    public String getVrstaIspisa() {
        return vrstaIspisa;
    }

    public void setVrstaIspisa(String vrstaIspisa) {
        this.vrstaIspisa = vrstaIspisa;
    }

    public String getPrintParametri() {
        return printParametri;
    }

    public void setPrintParametri(String printParametri) {
        this.printParametri = printParametri;
    }

    public byte[] getSlika() {
        return slika;
    }
}
