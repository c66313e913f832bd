package hr.taltalix.pos.fiskalizacija;

/**
 * A document sent to the tax authority through IIIFiskalClient: a bill or an accompanying document.
 */
public interface FiskalniDokument {

    String getIdPoruke();

    String getDatumVrijeme();
}
