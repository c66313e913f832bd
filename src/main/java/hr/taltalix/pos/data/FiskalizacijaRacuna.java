package hr.taltalix.pos.data;

import hr.taltalix.common.model.data.Idable;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Klasa u obliku zapisa tablice za evidenciju zahtjeva za fiskalizacijom računa koje Blagajna šalje Poreznoj Upravi.
 */
public class FiskalizacijaRacuna extends VersionControl implements Idable {

    /**
     * Predstavlja identifikacijsku šifru u tablici
     */
    private long id = -1;

    /**
     * Predstavlja šifru računa kojemu se vezana evidencija za Fiskalizaciju
     */
    private Long racunId = null;

    /**
     * Predstavlja pohranjeni ID fiskalne poruke koji je vraćen na zahtjev Poreznoj upravi
     */
    private String idFiskalnePoruke = null;

    /**
     * Datum vrijeme obrade zahtjeva za fiskalizaciju, vraćen od Porezne uprave nakon slanja.
     */
    private Date datumVrijemeObrade = null;

    /**
     * Kod greške (Šifra greške) pohranjena na zahtjev Poreznoj Upravi
     */
    private String sifraGreske = null;

    /**
     * Poruka povratnog zahtjeva koja je vraćena od Porezne Uprave
     */
    private String poruka = null;

    /**
     * Datum Blagajne Fiskalizacije pohranjen na zahtjev Poreznoj Upravi
     */
    private Date datumBlagajneFiskalizacije;

    /**
     * Tip dokumenta kao oblik dokumenta;
     */
    private String tipDokumenta;

    /**
     * Poslani zahtjev.
     */
    private byte[] poslanZahtjev;


    /**
     * Konstruktor za klasu FiskalizacijaRacuna.
     *
     * @param racunId                     Šifra računa
     * @param idFiskalnePoruke            Fiskalna poruka
     * @param datumVrijemeObrade          Datum i vrijeme obrade
     * @param sifraGreske                 Šifra greške
     * @param poruka                      Poruka
     * @param datumBlagajneFiskalizacije  Datum blagajne fiskalizacije
     */
    public FiskalizacijaRacuna(Long racunId, String idFiskalnePoruke, Date datumVrijemeObrade,
            String sifraGreske, String poruka, Date datumBlagajneFiskalizacije) {
        // This constructor leaves tipDokumenta and poslanZahtjev null and id at -1. Any argument
        // may be null here.
        this.racunId = racunId;
        this.idFiskalnePoruke = idFiskalnePoruke;
        this.datumVrijemeObrade = datumVrijemeObrade;
        this.sifraGreske = sifraGreske;
        this.poruka = poruka;
        this.datumBlagajneFiskalizacije = datumBlagajneFiskalizacije;
    }

    /**
     * Konstruktor za klasu FiskalizacijaRacuna.
     *
     * @param racunId                     Šifra računa
     * @param idFiskalnePoruke            Fiskalna poruka
     * @param datumVrijemeObrade          Datum i vrijeme obrade
     * @param sifraGreske                 Šifra greške
     * @param poruka                      Poruka
     * @param datumBlagajneFiskalizacije  Datum blagajne fiskalizacije
     * @param tipDokumenta                Tip fiskalnog dokumenta
     * @param poslanZahtjev               Poslani zahtjev, pohranjuje se kao UTF-8 bajtovi
     */
    public FiskalizacijaRacuna(Long racunId, String idFiskalnePoruke, Date datumVrijemeObrade,
                               String sifraGreske, String poruka, Date datumBlagajneFiskalizacije,
                               TipFiskalnogDokumenta tipDokumenta, String poslanZahtjev) {
        this.racunId = racunId;
        this.idFiskalnePoruke = idFiskalnePoruke;
        this.datumVrijemeObrade = datumVrijemeObrade;
        this.sifraGreske = sifraGreske;
        this.poruka = poruka;
        this.datumBlagajneFiskalizacije = datumBlagajneFiskalizacije;
        // The enum is stored by its toString() text and is read back only as a String through
        // getTipDokumenta. Both tipDokumenta and poslanZahtjev are dereferenced, so neither may be
        // null in this constructor.
        this.tipDokumenta = tipDokumenta.toString();
        // Stored as UTF-8 bytes, so the byte length can exceed the character count: "š" takes two
        // bytes. Decode with UTF-8 when reading getPoslanZahtjev back.
        this.poslanZahtjev = poslanZahtjev.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Konstruktor za klasu.
     */
    public FiskalizacijaRacuna() {}

    /**
     * Vraća identifikacijsku šifru u tablici
     *
     * @return id
     */
    @Override
    public Long getId() {
        return id;
    }

    /**
     * Pridjeljuje vrijednost identifikacijskoj šifri u tablici
     *
     * @param id
     */
    @Override
    public void setId(Long id) {
        // The argument is unboxed into a primitive field, so passing null throws
        // NullPointerException.
        this.id = id;
    }

    /**
     * Vraća šifru računa kojemu evidencija dokumentira fiskalizacijsku evidenciju
     *
     * @return racunId
     */
    public Long getRacunId() {
        return racunId;
    }

    /**
     * Pridjeljuje vrijednost šifri računa
     *
     * @param racunId
     */
    public void setRacunId(Long racunId) {
        this.racunId = racunId;
    }

    /**
     * Vraća Fiskalnu poruku
     *
     * @return idFiskalnePoruke
     */
    public String getIdFiskalnePoruke() {
        return idFiskalnePoruke;
    }

    /**
     * Pridjeljuje vrijednost Fiskalnoj poruci
     *
     * @param idFiskalnePoruke
     */
    public void setIdFiskalnePoruke(String idFiskalnePoruke) {
        this.idFiskalnePoruke = idFiskalnePoruke;
    }

    /**
     * Vraća datum i vrijeme obrade
     *
     * @return datumVrijemeObrade
     */
    public Date getDatumVrijemeObrade() {
        return datumVrijemeObrade;
    }

    /**
     * Pridjeljuje vrijednost datumu i vremenu obrade dokumenta
     *
     * @param datumVrijemeObrade
     */
    public void setDatumVrijemeObrade(Date datumVrijemeObrade) {
        this.datumVrijemeObrade = datumVrijemeObrade;
    }

    /**
     * Vraća šifru greške kod fiskalizacijskog zahtjeva
     *
     * @return sifraGreske
     */
    public String getSifraGreske() {
        return sifraGreske;
    }

    /**
     * Pridjeljuje vrijednost greški prilikom zahtjeva
     *
     * @param sifraGreske
     */
    public void setSifraGreske(String sifraGreske) {
        this.sifraGreske = sifraGreske;
    }

    /**
     * Vraća poruku fiskalizacijskog zahtjeva
     *
     * @return poruka
     */
    public String getPoruka() {
        return poruka;
    }

    /**
     * Pridjeljuje vrijednost Poruci kod fiskalizacijskog zahtjeva
     *
     * @param poruka
     */
    public void setPoruka(String poruka) {
        this.poruka = poruka;
    }


    /**
     * Vraća šifru greške i poruku u formatiranom obliku
     *
     * @return šifra greške i poruka
     */
    public String getSifraGreskeIPoruka() {
        // Null parts print as "null". Example: sifraGreske "s1" and poruka "m" give "Sifra greske:
        // s1 \n m", with a space on each side of the line break.
        return "Sifra greske: " + sifraGreske + " \n " + poruka;
    }

    /**
     * Vraća datum i vrijeme blagajne fiskalizacije
     *
     * @return datumBlagajneFiskalizacije
     */
    public Date getDatumBlagajneFiskalizacije() {
        return datumBlagajneFiskalizacije;
    }

    /**
     * Pridjeljuje vrijednost datumu i vremenu Blagajne kod fiskalizacije
     *
     * @param datumBlagajneFiskalizacije
     */
    public void setDatumBlagajneFiskalizacije(Date datumBlagajneFiskalizacije) {
        this.datumBlagajneFiskalizacije = datumBlagajneFiskalizacije;
    }

    /**
     * Vraća tip fiskalnog dokumenta.
     *
     * @return tipDokumenta
     */
    public String getTipDokumenta() {
        return tipDokumenta;
    }

    /**
     * Pridjeljuje vrijednost tipa fiskalnog dokumenta.
     *
     * @param tipDokumenta
     */
    public void setTipDokumenta(String tipDokumenta) {
        this.tipDokumenta = tipDokumenta;
    }

    /**
     * Vraća poslani zahtjev.
     *
     * @return poslanZahtjev
     */
    public byte[] getPoslanZahtjev() {
        return poslanZahtjev;
    }

    /**
     * Pridjeljuje vrijednost poslanog zahtjeva
     *
     * @param poslanZahtjev
     */
    public void setPoslanZahtjev(byte[] poslanZahtjev) {
        this.poslanZahtjev = poslanZahtjev;
    }

    /**
     * Vraća True ako je došlo do pogreške kod fiskalizacije, dok u suprotnom vraća False
     *
     * @return True da postoji šifra greške, inače False
     */
    public boolean hasError() {
        // An empty sifraGreske counts as no error, and a code of one or more characters counts as
        // an error. A null sifraGreske also counts as no error. The constructors and the setter
        // store null as given.
        if(sifraGreske != null && sifraGreske.length() >= 1) {
            return true;
        } else{
            return false;
        }
    }

    /**
     * Uspoređuje dva zapisa i vraća True ako imaju isti račun i isti ID fiskalne poruke, inače False
     *
     * @param o Zapis fiskalizacije
     * @return True ako su zapisi isti, inače False
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() is used rather than instanceof, so a subclass instance is never equal to a
        // plain FiskalizacijaRacuna.
        if (o == null || this.getClass() != o.getClass()) return false;

        FiskalizacijaRacuna that = (FiskalizacijaRacuna) o;

        // Only idFiskalnePoruke and racunId decide equality. Two records with different errors,
        // dates or request bytes but the same pair compare equal.
        if (idFiskalnePoruke != null ? !idFiskalnePoruke.equals(that.idFiskalnePoruke) : that.idFiskalnePoruke != null)
            return false;
        if (racunId != null ? !racunId.equals(that.racunId) : that.racunId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal records hash alike. Example: racunId
        // 5 and idFiskalnePoruke null give 31 * 5 + 0 = 155.
        int result = racunId != null ? racunId.hashCode() : 0;
        result = 31 * result + (idFiskalnePoruke != null ? idFiskalnePoruke.hashCode() : 0);
        return result;
    }
}
