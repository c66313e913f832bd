package hr.taltalix.common.model.data;

/**
 * Podatak s id-jem koji ima i sifru (poslovni kljuc).
 */
public interface Codable extends Idable {

    String getSifra();

    void setSifra(String sifra);
}
