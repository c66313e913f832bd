package hr.taltalix.pos.fiskalizacija;

/**
 * One tax line of a fiscal bill: rate, base and tax amount, as the formatted text that is sent.
 */
public interface FiskalniPorez {

    String getStopa();

    String getOsnovica();

    String getIznos();
}
