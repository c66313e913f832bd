package hr.taltalix.pos.remote;

/**
 * Metode RacuniController-a predviđene za daljinsko izvršavanje. Implementacija metoda samo unutar implementacije ove
 * klase, predavanje metode za daljinsko izvršavanje kao string. Ostali dijelovi kod-a na strani klijenta i servera ne
 * trebaju znati kako se izvršava metoda, dovoljno je znati šifru metode.
 */
public interface RemoteRacuniController {

    /**
     * DeaultRemoteRacuniController throws PosRemoteServerError when the code cannot be executed.
     */
    void executeFunkcija(RemoteFunkcijaSifra sifra, Object... args);
}
