package hr.taltalix.orderman.framework;

/**
 * Sučelje za komponente koje žele omogućiti jednostavan unos podataka na
 * brojčanici.
 *
 * @param <T> Tip objekta kojeg komponenta obrađuje prilikom unosa
 */
public interface Entry<T> {

    /**
     * Vraća niz kodova tipki koje trebaju biti pritisnute kako bi se unos
     * uspješno obavio na brojčanici
     *
     * @param data objekt koji se unosi
     * @return niz kodova tipki
     */
    public int[] renderSequence(T data);
}
