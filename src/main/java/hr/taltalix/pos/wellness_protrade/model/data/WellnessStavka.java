/*
 * Turns one text record into a value object: the constructor splits the record, converts each
 * field and stores it, and the getters and toString only read those values afterwards. Nothing is
 * checked beyond what the split, parse and date calls themselves reject.
 */
package hr.taltalix.pos.wellness_protrade.model.data;

import hr.taltalix.common.utilities.TextFormatter;

import java.util.Date;

/**
 * Stavka parsirana iz retka s poljima odvojenima s "||".
 */
public class WellnessStavka {
    /**
     * Every field is set only in the constructor, by its position in the split record; there are
     * no setters.
     */
    private String brojKartice;
    private Date vrijemeUlaska;
    private Date vrijemeIzlaska;
    private int uplacenoMinuta;
    private int brojMinutaIliUlaza;
    private int pretplacenoMinutaIliUlaza;
    private int brojIzlaza;
    private String sifraArtikla;
    private String nazivArtikla;
    private int idUsluge;


    /**
     * Needs at least twelve fields: 0 card, 1 and 3 entry date and time, 2 and 4 exit date and
     * time, 5 to 8 and 11 integers, 9 and 10 text. With fewer fields this throws
     * ArrayIndexOutOfBoundsException, and a non-integer in a numeric slot throws
     * NumberFormatException.
     */
    public WellnessStavka(String stavka) {
        // The pipes are escaped because split takes a regular expression. Split also drops
        // trailing empty strings, so a record whose last fields are empty yields fewer than twelve
        // elements and fails on the index reads below.
        final String[] elements = stavka.split("\\|\\|");
        this.brojKartice = elements[0];
        // Date and time arrive in separate fields and are joined by one space. For example,
        // elements[1] in yyyy-MM-dd form plus elements[3] in HH:mm:ss form gives the one string
        // the pattern expects.
        this.vrijemeUlaska = TextFormatter.string2Time(elements[1] + " " + elements[3], "yyyy-MM-dd HH:mm:ss");
        this.vrijemeIzlaska = TextFormatter.string2Time(elements[2] + " " + elements[4], "yyyy-MM-dd HH:mm:ss");
        this.uplacenoMinuta = Integer.parseInt(elements[5]);
        this.brojMinutaIliUlaza = Integer.parseInt(elements[6]);
        this.pretplacenoMinutaIliUlaza = Integer.parseInt(elements[7]);
        this.brojIzlaza = Integer.parseInt(elements[8]);
        this.sifraArtikla = elements[9];
        this.nazivArtikla = elements[10];
        this.idUsluge = Integer.parseInt(elements[11]);
    }

    public String getBrojKartice() {
        return brojKartice;
    }


    public Date getVrijemeUlaska() {
        return vrijemeUlaska;
    }


    public Date getVrijemeIzlaska() {
        return vrijemeIzlaska;
    }

    public int getUplacenoMinuta() {
        return uplacenoMinuta;
    }


    public int getBrojMinutaIliUlaza() {
        return brojMinutaIliUlaza;
    }


    public int getPretplacenoMinutaIliUlaza() {
        return pretplacenoMinutaIliUlaza;
    }


    public int getBrojIzlaza() {
        return brojIzlaza;
    }


    public String getSifraArtikla() {
        return sifraArtikla;
    }


    public String getNazivArtikla() {
        return nazivArtikla;
    }


    public int getIdUsluge() {
        return idUsluge;
    }

    @Override
    public String toString() {
        // Dates and strings are wrapped in single quotes when non-null and print as a bare null
        // otherwise. Int fields are printed unquoted.
        final StringBuffer sb = new StringBuffer("WellnessCheckStavka {");
        sb.append("brojKartice=");
        sb.append(brojKartice);
        sb.append(", ");
        if (null == vrijemeUlaska) sb.append("vrijemeUlaska=null");
        else {
            sb.append("vrijemeUlaska='");
            sb.append(vrijemeUlaska);
            sb.append('\'');
        }
        sb.append(", ");
        if (null == vrijemeIzlaska) sb.append("vrijemeIzlaska=null");
        else {
            sb.append("vrijemeIzlaska='");
            sb.append(vrijemeIzlaska);
            sb.append('\'');
        }
        sb.append(", ");
        sb.append("uplacenoMinuta=");
        sb.append(uplacenoMinuta);
        sb.append(", ");
        sb.append("brojMinutaIliUlaza=");
        sb.append(brojMinutaIliUlaza);
        sb.append(", ");
        sb.append("pretplacenoMinutaIliUlaza=");
        sb.append(pretplacenoMinutaIliUlaza);
        sb.append(", ");
        sb.append("brojIzlaza=");
        sb.append(brojIzlaza);
        sb.append(", ");
        if (null == sifraArtikla) sb.append("sifraArtikla=null");
        else {
            sb.append("sifraArtikla='");
            sb.append(sifraArtikla);
            sb.append('\'');
        }
        sb.append(", ");
        if (null == nazivArtikla) sb.append("nazivArtikla=null");
        else {
            sb.append("nazivArtikla='");
            sb.append(nazivArtikla);
            sb.append('\'');
        }
        sb.append(", ");
        sb.append("idUsluge=");
        sb.append(idUsluge);
        sb.append("}");
        return sb.toString();
    }
}
