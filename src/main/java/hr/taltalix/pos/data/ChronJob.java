/*
 * Holds one scheduled job's settings. Its only logic is isRepeatable, which tells a one-off job
 * from a repeating one, plus a copy constructor that duplicates the settings of another job.
 */
package hr.taltalix.pos.data;

import java.util.Date;

/**
 * A job a kasa runs at a set time: once (no repetition type), daily, or weekly on the days listed
 * in daniPonavljanja (comma separated TjedanType names), until vrijemeZavrsava if set. consumes
 * names what the job runs and parametar is handed to it.
 */
public class ChronJob extends VersionControl {

    /**
     * -1 stands for a job not yet given a stored id, and a copy made by the copy constructor keeps
     * this value.
     */
    private Long id = -1L;
    private Long kasaId;
    private String sifra;
    private String naziv;
    private Integer period;
    private Date vrijeme;
    private Date vrijemeZavrsava;
    /**
     * New jobs start active, and the copy constructor carries the source's flag over.
     */
    private boolean aktivno = true;
    private String consumes;
    private String parametar;
    private PonavljanjeType tipPonavljanja;
    private String daniPonavljanja;

    public ChronJob() {
    }

    /**
     * Copies everything but the id, which stays -1.
     */
    public ChronJob(ChronJob chronJob) {
        this.kasaId = chronJob.kasaId;
        this.sifra = chronJob.sifra;
        this.naziv = chronJob.naziv;
        this.period = chronJob.period;
        // vrijeme and vrijemeZavrsava are assigned by reference, so the copy and the source share
        // the same Date objects, and changing one of them in place shows in both.
        this.vrijeme = chronJob.vrijeme;
        this.vrijemeZavrsava = chronJob.vrijemeZavrsava;
        this.aktivno = chronJob.aktivno;
        this.consumes = chronJob.consumes;
        this.parametar = chronJob.parametar;
        this.tipPonavljanja = chronJob.tipPonavljanja;
        this.daniPonavljanja = chronJob.daniPonavljanja;
    }

    /**
     * A job with a repetition type repeats; one without runs once, on its date.
     */
    public boolean isRepeatable() {
        // Only tipPonavljanja decides this, so a job with daniPonavljanja or period set but no
        // type still counts as run-once.
        return null != tipPonavljanja;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getKasaId() {
        return kasaId;
    }

    public void setKasaId(Long kasaId) {
        this.kasaId = kasaId;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public Integer getPeriod() {
        return period;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public Date getVrijeme() {
        return vrijeme;
    }

    public void setVrijeme(Date vrijeme) {
        this.vrijeme = vrijeme;
    }

    public Date getVrijemeZavrsava() {
        return vrijemeZavrsava;
    }

    public void setVrijemeZavrsava(Date vrijemeZavrsava) {
        this.vrijemeZavrsava = vrijemeZavrsava;
    }

    public boolean isAktivno() {
        return aktivno;
    }

    /**
     * Returns the same field as isAktivno, so both accessor forms always agree.
     */
    public boolean getAktivno() {
        return aktivno;
    }

    public void setAktivno(boolean aktivno) {
        this.aktivno = aktivno;
    }

    public String getConsumes() {
        return consumes;
    }

    public void setConsumes(String consumes) {
        this.consumes = consumes;
    }

    public String getParametar() {
        return parametar;
    }

    public void setParametar(String parametar) {
        this.parametar = parametar;
    }

    public PonavljanjeType getTipPonavljanja() {
        return tipPonavljanja;
    }

    public void setTipPonavljanja(PonavljanjeType tipPonavljanja) {
        this.tipPonavljanja = tipPonavljanja;
    }

    public String getDaniPonavljanja() {
        return daniPonavljanja;
    }

    public void setDaniPonavljanja(String daniPonavljanja) {
        this.daniPonavljanja = daniPonavljanja;
    }

    @Override
    public String toString() {
        // Shows only id, sifra, naziv, vrijeme and tipPonavljanja. kasaId, period, the end time,
        // aktivno, consumes, parametar and the day list are left out.
        return "ChronJob{id=" + id + ", sifra=" + sifra + ", naziv=" + naziv + ", vrijeme=" + vrijeme
                + ", tipPonavljanja=" + tipPonavljanja + "}";
    }
}
