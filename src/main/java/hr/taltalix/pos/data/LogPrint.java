/*
 * Holds one entry of the printed-document log: the register, the waiter's name, the LogType
 * category, the source document's id and sequence mark, the number of copies, three timestamps and
 * a note. The ten-argument constructor, the copy constructor and LogPrintBuilder.build all go
 * through the same constructor, which never sets id. Each new or copied entry therefore starts
 * with id -1 until setId is called.
 */
package hr.taltalix.pos.data;

import java.util.Date;

/**
 *  Model za 'log' ispisanih dokumenata.
 *
 */
public class LogPrint extends VersionControl {

    /**
     * Only setId changes this; no constructor or builder path assigns it.
     */
    private Long id = -1L;
    private Long idKase = null;     // id kase u kojoj je dokument kreiran
    private String nazivKonobara;
    private LogType tip;
    private Long idRacuna;          // id originalnog dokumenta
    private Integer rbrRacuna;      // oznaka dokumenta
    private Integer brPrimjeraka;
    private Date datumKase;
    private Date datumIVrijemePrinta;
    private String napomena;
    private Date datumIVrijemeRacuna;

    public Date getDatumIVrijemeRacuna() {
        return datumIVrijemeRacuna;
    }

    public void setDatumIVrijemeRacuna(Date datumIVrijemeRacuna) {
        this.datumIVrijemeRacuna = datumIVrijemeRacuna;
    }

    public LogPrint() {
    }

    /**
     * Argument order differs from the field order, and the three Date parameters are adjacent, so
     * swapping datumKase, the print time or the document time compiles without warning.
     */
    public LogPrint(Long idKase, Long idRacuna, Integer rbrDokumenta, LogType tip, Integer brPrimjeraka,
        String nazivOsobe, Date datumKase, Date datumIVrijemePrinta,Date datumIVrijemeRacune, String napomena) {
        this.idKase = idKase;
        this.nazivKonobara = nazivOsobe;
        this.tip = tip;
        this.idRacuna = idRacuna;
        this.rbrRacuna = rbrDokumenta;
        this.brPrimjeraka = brPrimjeraka;
        this.datumKase = datumKase;
        this.datumIVrijemePrinta = datumIVrijemePrinta;
        this.datumIVrijemeRacuna = datumIVrijemeRacune;
        this.napomena = napomena;
    }

    /**
     * Copies references, not values: the Date objects are shared with the source, so mutating one
     * obtained through a getter changes both entries.
     */
    public LogPrint(LogPrint logPrint) {
        this(logPrint.getIdKase(), logPrint.getIdRacuna(), logPrint.getRbrRacuna(), logPrint.tip,
            logPrint.brPrimjeraka, logPrint.getNazivKonobara(), logPrint.datumKase,
            logPrint.datumIVrijemePrinta, logPrint.datumIVrijemeRacuna, logPrint.getNapomena());
    }

    public String getNapomena() {
        return napomena;
    }

    public void setNapomena(String napomena) {
        this.napomena = napomena;
    }

    public Date getDatumIVrijemePrinta() {
        return datumIVrijemePrinta;
    }

    public void setDatumIVrijemePrinta(Date datumIVrijemePrinta) {
        this.datumIVrijemePrinta = datumIVrijemePrinta;
    }

    public Date getDatumKase() {
        return datumKase;
    }

    public void setDatumKase(Date datumKase) {
        this.datumKase = datumKase;
    }

    public Integer getBrPrimjeraka() {
        return brPrimjeraka;
    }

    public void setBrPrimjeraka(Integer brPrimaraka) {
        this.brPrimjeraka = brPrimaraka;
    }

    public Long getIdRacuna() {
        return idRacuna;
    }

    public void setIdRacuna(Long idRacuna) {
        this.idRacuna = idRacuna;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getIdKase() {
        return idKase;
    }

    public void setIdKase(Long idKase) {
        this.idKase = idKase;
    }

    public String getNazivKonobara() {
        return nazivKonobara;
    }

    public void setNazivKonobara(String nazivOsobe) {
        this.nazivKonobara = nazivOsobe;
    }

    public LogType getTip() {
        return tip;
    }

    public void setTip(LogType tip) {
        this.tip = tip;
    }

    public Integer getRbrRacuna() {
        return rbrRacuna;
    }

    public void setRbrRacuna(Integer rbrDokumenta) {
        this.rbrRacuna = rbrDokumenta;
    }

    /**
     * Fields start as null, so calling build() with no setters yields an entry whose fields are
     * all null apart from id -1. The builder keeps its values after build, so repeated calls
     * produce separate entries with equal contents.
     */
    public static class LogPrintBuilder {
        private Long idKase;
        private String nazivKonobara;
        private LogType tip;
        private Long idRacuna;          // id originalnog dokumenta
        private Integer rbrRacuna;      // oznaka dokumenta
        private Integer brPrimjeraka;
        private Date datumKase;
        private Date datumIVrijemePrinta;
        private String napomena;
        private Date datumIVrijemeRacuna;

        /**
         * Returns a fresh builder each time; no state is shared between instances.
         */
        public static LogPrintBuilder getInstance() {
            return new LogPrintBuilder();
        }

        /**
         * Overwrites all ten builder fields from the given entry, so call it first and apply
         * individual setters afterwards. For example,
         * getInstance().setOldLogPrint(old).setBrPrimjeraka(2).build() gives a copy of old with
         * two copies and id -1. A null argument throws NullPointerException.
         */
        public LogPrintBuilder setOldLogPrint(LogPrint logPrint) {
            this.idKase = logPrint.getIdKase();
            this.nazivKonobara = logPrint.getNazivKonobara();
            this.tip = logPrint.getTip();
            this.idRacuna = logPrint.getIdRacuna();
            this.rbrRacuna = logPrint.getRbrRacuna();
            this.brPrimjeraka = logPrint.getBrPrimjeraka();
            this.datumKase = logPrint.getDatumKase();
            this.datumIVrijemePrinta = logPrint.getDatumIVrijemePrinta();
            this.datumIVrijemeRacuna = logPrint.getDatumIVrijemeRacuna();
            this.napomena = logPrint.getNapomena();
            return this;
        }

        public LogPrintBuilder setIdKase(Long idKase) {
            this.idKase = idKase;
            return this;
        }

        public LogPrintBuilder setNazivKonobara(String nazivKonobara) {
            this.nazivKonobara = nazivKonobara;
            return this;
        }

        public LogPrintBuilder setTip(LogType tip) {
            this.tip = tip;
            return this;
        }

        public LogPrintBuilder setIdRacuna(Long idRacuna) {
            this.idRacuna = idRacuna;
            return this;
        }

        public LogPrintBuilder setRbrRacuna(Integer rbrRacuna) {
            this.rbrRacuna = rbrRacuna;
            return this;
        }

        public LogPrintBuilder setBrPrimjeraka(Integer brPrimjeraka) {
            this.brPrimjeraka = brPrimjeraka;
            return this;
        }

        public LogPrintBuilder setDatumKase(Date datumKase) {
            this.datumKase = datumKase;
            return this;
        }

        public LogPrintBuilder setDatumIVrijemePrinta(Date datumIVrijemePrinta) {
            this.datumIVrijemePrinta = datumIVrijemePrinta;
            return this;
        }

        public LogPrintBuilder setNapomena(String napomena) {
            this.napomena = napomena;
            return this;
        }

        public LogPrintBuilder setDatumIVrijemeRacuna(Date datumIVrijemeRacuna) {
            this.datumIVrijemeRacuna = datumIVrijemeRacuna;
            return this;
        }

        /**
         * Passes values in the constructor's positional order, with the print time before the
         * document time.
         */
        public LogPrint build() {
            return new LogPrint(idKase, idRacuna, rbrRacuna, tip, brPrimjeraka, nazivKonobara, datumKase,
                    datumIVrijemePrinta, datumIVrijemeRacuna, napomena);
        }
    }

}
