package hr.taltalix.pos.fiskalizacija;

/**
 * A fiscal bill issued for an earlier accompanying document, which it references by that
 * document's protective code (ZKI) and unique identifier (JIR).
 */
public interface PrateciDokumentFiskalnogRacuna extends FiskalniRacun {

    void setPrateciDokumentZKI(String prateciDokumentZKI);

    void setPrateciDokumentJIR(String prateciDokumentJIR);
}
