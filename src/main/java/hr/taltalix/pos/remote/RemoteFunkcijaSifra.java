package hr.taltalix.pos.remote;

/**
 * Šifre funkcija kojima neki klijent može pristupiti na serveru. Klijent tako ne zna kako se data funkcija izvršava,
 * ali stoji mu na raspolaganju za daljinsko izvršavanje.
 */
public enum RemoteFunkcijaSifra {

    NOVI_RACUN,
    LOGIN,
    /**
     * Default code in PosFunctionCall when none is sent.
     */
    NULL
}
