/*
 * Pairs an action code, sifraAkcije, with the id of a Konobar. Gson exchanges sifraAkcije under
 * the JSON key "sifra". Only sifraAkcije is exposed; id (starting at -1) and konobarId stay local.
 * equals and hashCode combine konobarId and sifraAkcije, and isFound reports whether sifraAkcije
 * is present.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.multitenant.MultitenantResponseValidator;

public class AkcijaKonobara extends VersionControl implements MultitenantResponseValidator {

    private static final String SIFRA_AKCIJE = "sifra";

    /**
     * A primitive long, so it is never null; -1 is its starting value, and equality ignores it.
     */
    protected long id = -1L;
    protected Long konobarId = null;

    @Expose
    @SerializedName(SIFRA_AKCIJE)
    protected String sifraAkcije = null;

    public AkcijaKonobara() {
    }

    public AkcijaKonobara(String sifraAkcije, Konobar konobar) {
        this.sifraAkcije = sifraAkcije;
        // Keeps only the Konobar's id, not the Konobar itself, so a null konobar throws
        // NullPointerException here.
        this.konobarId = konobar.getId();
    }

    public AkcijaKonobara(AkcijaKonobara akcijaKonobara) {
        // id is not copied, so the copy starts with -1.
        this.sifraAkcije = akcijaKonobara.sifraAkcije;
        this.konobarId = akcijaKonobara.konobarId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getKonobarId() {
        return konobarId;
    }

    public void setKonobarId(Long konobarId) {
        this.konobarId = konobarId;
    }

    public String getSifraAkcije() {
        return sifraAkcije;
    }

    public void setSifraAkcije(String sifraAkcije) {
        this.sifraAkcije = sifraAkcije;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AkcijaKonobara)) return false;

        AkcijaKonobara akcijaKonobara = (AkcijaKonobara) o;

        // Null konobarId on both sides counts as a match, and id plays no part in equality.
        if (konobarId != null ? !konobarId.equals(akcijaKonobara.konobarId) : akcijaKonobara.konobarId != null)
            return false;
        return sifraAkcije != null ? sifraAkcije.equals(akcijaKonobara.sifraAkcije) : akcijaKonobara.sifraAkcije == null;
    }

    @Override
    public int hashCode() {
        // For example, a null konobarId and sifraAkcije "A" give 29*0 + "A".hashCode() = 65.
        int result = konobarId != null ? konobarId.hashCode() : 0;
        result = 29 * result + (sifraAkcije != null ? sifraAkcije.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Non-null values are printed in single quotes even though konobarId is a Long, while null
        // values are printed as =null without quotes.
        StringBuilder buffy = new StringBuilder("AkcijaKonobara {");
        buffy.append("id=").append(id);

        buffy.append(", ");
        if (sifraAkcije == null) {
            buffy.append("sifraAkcije").append("=null");
        } else {
            buffy.append("sifraAkcije").append("='").append(sifraAkcije).append('\'');
        }

        buffy.append(", ");
        if (konobarId == null) {
            buffy.append("konobarId").append("=null");
        } else {
            buffy.append("konobarId").append("='").append(konobarId).append('\'');
        }
        buffy.append("}");
        return buffy.toString();
    }

    @Override
    public Boolean isFound() {
        // Found depends only on a non-null sifraAkcije; konobarId and id are not checked.
        if (sifraAkcije != null) {
            return true;
        }
        return false;
    }

}
