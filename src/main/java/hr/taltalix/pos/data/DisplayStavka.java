package hr.taltalix.pos.data;

import java.math.BigDecimal;

/**
 * A row of the bill table: an item, a course header (Slijed) or the row being typed.
 */
public interface DisplayStavka {

    int getRedniBroj();

    String getTekst();

    String getSifra();

    String getKomentar();

    BigDecimal getKolicina();

    String getKolicinaString();

    BigDecimal getIznos();

    BigDecimal getJedinicnaCijena();

    String getSlijed();

    Integer getRedoslijedSljeda();

    Long getIdStavkePriloga();

    Boolean isPrilogStavke();
}
