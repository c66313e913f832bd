package hr.taltalix.pos.remote;

/**
 * Skup metoda za daljinsko upravljanje kasom.
 * pokrene novi račun, upiše aktivnosti kroz odabir stola i to te akcije šalje na kasu.
 */
public interface RemoteKonobar {

    RemoteRacuniController getRacuniController();

    /**
     * An override may declare Object[] instead of varargs, as AndroidRemoteKonobar does.
     */
    void executeFunkcija(RemoteFunkcijaSifra sifra, Object... args);
}
