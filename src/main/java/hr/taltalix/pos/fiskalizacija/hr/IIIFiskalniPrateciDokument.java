/*
 * Holds the data for a PrateciDokumentiZahtjev XML request, mapped with JAXB and EclipseLink MOXy.
 * Field access means the marshaller reads and writes the fields directly, so getters and setters
 * do not affect the XML. Each XmlPath places a value inside nested elements, with message metadata
 * under Zaglavlje and document data under PrateciDokument. The type fills the
 * FiskalniPrateciDokument contract through its accessors. zastitniKod and oznakaNaknadneDostave
 * have no accessors here and can be set only through the full constructor or by unmarshalling.
 */
package hr.taltalix.pos.fiskalizacija.hr;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.fiskalizacija.FiskalniPrateciDokument;

import java.util.ResourceBundle;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.persistence.oxm.annotations.XmlPath;

@XmlRootElement(name = "PrateciDokumentiZahtjev")
@XmlAccessorType(XmlAccessType.FIELD)
public final class IIIFiskalniPrateciDokument implements FiskalniPrateciDokument {

    private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

    /**
     * Header data: IdPoruke and DatumVrijeme both sit in the single Zaglavlje element.
     */
    @XmlPath("Zaglavlje/IdPoruke/text()")
    private String idPoruke;
    @XmlPath("Zaglavlje/DatumVrijeme/text()")
    private String datumVrijeme;
    @XmlPath("PrateciDokument/Oib/text()")
    private String oib;
    /**
     * This is the time of the document itself (DatVrijeme), kept apart from the request-time
     * header field datumVrijeme.
     */
    @XmlPath("PrateciDokument/DatVrijeme/text()")
    private String datumVrijemeRacuna;
    /**
     * This path and the next two share the parent BrPratecegDokumenta, so the three values are
     * written as children of one element.
     */
    @XmlPath("PrateciDokument/BrPratecegDokumenta/BrOznPD/text()")
    private String brojcanaOznakaRacuna;
    @XmlPath("PrateciDokument/BrPratecegDokumenta/OznPosPr/text()")
    private String oznakaPoslovnogProstora;
    @XmlPath("PrateciDokument/BrPratecegDokumenta/OznNapUr/text()")
    private String oznakaNaplatnogUredjaja;
    @XmlPath("PrateciDokument/IznosUkupno/text()")
    private String iznosUkupno;
    @XmlPath("PrateciDokument/ZastKodPD/text()")
    private String zastitniKod;
    /**
     * Starts as false for objects built with the no-arg constructor; the full constructor replaces
     * it with whatever it is given, null included.
     */
    @XmlPath("PrateciDokument/NakDost/text()")
    private Boolean oznakaNaknadneDostave = false;

    /**
     * JAXB needs this no-arg constructor to create instances when unmarshalling.
     */
    public IIIFiskalniPrateciDokument() {

    }

    /**
     * Arguments are stored exactly as given, with no checks for null or format, in the same order
     * as the fields.
     */
    public IIIFiskalniPrateciDokument(String idPoruke, String datumVrijeme, String oib, String datumVrijemeRacuna,
                                      String brojcanaOznakaRacuna, String oznakaPoslovnogProstora, String oznakaNaplatnogUredjaja,
                                      String iznosUkupno, String zastitniKod, Boolean oznakaNaknadneDostave) {
        this.idPoruke = idPoruke;
        this.datumVrijeme = datumVrijeme;
        this.oib = oib;
        this.datumVrijemeRacuna = datumVrijemeRacuna;
        this.brojcanaOznakaRacuna = brojcanaOznakaRacuna;
        this.oznakaPoslovnogProstora = oznakaPoslovnogProstora;
        this.oznakaNaplatnogUredjaja = oznakaNaplatnogUredjaja;
        this.iznosUkupno = iznosUkupno;
        this.zastitniKod = zastitniKod;
        this.oznakaNaknadneDostave = oznakaNaknadneDostave;
    }

    @Override
    public String getIdPoruke() {
        return idPoruke;
    }

    @Override
    public void setIdPoruke(String idPoruke) {
        this.idPoruke = idPoruke;
    }

    @Override
    public String getDatumVrijeme() {
        return datumVrijeme;
    }

    /**
     * Despite the name of the setter, it fills the header DatumVrijeme, the same field that
     * getDatumVrijeme returns.
     */
    @Override
    public void setDatumVrijemeObradeZahtjeva(String datumVrijeme) {
        this.datumVrijeme = datumVrijeme;
    }

    @Override
    public String getOib() {
        return oib;
    }

    @Override
    public void setOib(String oib) {
        this.oib = oib;
    }

    @Override
    public String getDatumVrijemeRacuna() {
        return datumVrijemeRacuna;
    }

    @Override
    public void setDatumVrijemeRacuna(String datumVrijemeRacuna) {
        this.datumVrijemeRacuna = datumVrijemeRacuna;
    }

    @Override
    public String getBrojcanaOznakaRacuna() {
        return brojcanaOznakaRacuna;
    }

    @Override
    public void setBrojcanaOznakaRacuna(String brojcanaOznakaRacuna) {
        this.brojcanaOznakaRacuna = brojcanaOznakaRacuna;
    }

    @Override
    public String getOznakaPoslovnogProstora() {
        return oznakaPoslovnogProstora;
    }

    @Override
    public void setOznakaPoslovnogProstora(String oznakaPoslovnogProstora) {
        this.oznakaPoslovnogProstora = oznakaPoslovnogProstora;
    }

    @Override
    public String getOznakaNaplatnogUredjaja() {
        return oznakaNaplatnogUredjaja;
    }

    @Override
    public void setOznakaNaplatnogUredjaja(String oznakaNaplatnogUredjaja) {
        this.oznakaNaplatnogUredjaja = oznakaNaplatnogUredjaja;
    }

    @Override
    public String getIznosUkupno() {
        return iznosUkupno;
    }

    @Override
    public void setIznosUkupno(String iznosUkupno) {
        this.iznosUkupno = iznosUkupno;
    }

}
