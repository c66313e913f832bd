package hr.taltalix.orderman.framework;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>Pomoćna klasa zadužena za pribavljanje jedinstvenih
 * ascii kodova za dodjeljivanje tipkama komponenti.</p>
 */
public class KeyProvider {

    /**
     * Komponenta je onemogućena
     */
    public static final int DISABLED = 0x00;
    /**
     * Komponenta je otključana
     */
    public static final int UNLOCK = 0x01;
    /**
     * Posebno rezervirane tipke za posebne akcije
     */
    public static final int[] ACTION_KEYS = {0x02, 0x03, 0x04, 0x05,
        0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f, 0x10};
    /**
     * Pozicijski definiramo mapirane ascii kodove
     * za enter do Enter Shift 14
     * koji ujedno služe kao akcijske tipke komponenti
     */
    public static final int[] ENTER_KEYS = {
        0x11, 0x12, 0x13, 0x14,
        0x15, 0x16, 0x17, 0x18,
        0x19, 0x1a, 0x1b, 0x1c,
        0x1d, 0x1e, 0x1f};
    /**
     * Kodovi 0xF0 - 0xF5 se nalaze na ručnom barkoderu
     */
    private static final int[] RESERVED = new int[]{0xF0, 0xF1, 0xF2, 0xF3, 0xF4, 0xF5};
    /**
     * Pokreni odma faks
     */
    public static final int FAX_LARGE = 0xF6;
    /**
     * Pokreni faks malog formata
     */
    public static final int FAX_SMALL = 0xF7;
    /**
     * Pokreni kalkulator
     */
    public static final int CALC = 0xF8;
    /**
     * Čim otpusti ovu tipku možemo je uvjetno rečeno zaspati
     */
    public static final int SLEEP = 0xF9;
    /**
     * Povečaj kontrast
     */
    public static final int CONTRAST_INC = 0xFA;
    /**
     * Smanji kontrast
     */
    public static final int CONTRAST_DEC = 0xFB;
    /**
     * Simuliraj uključivanje uređaja
     */
    public static final int SIMULATE_POWER_ON = 0xFC;
    /**
     * Tipka za prikazivanje funkcije pritisnute druge tipke
     */
    public static final int SHIFT = 0xFD;
    /**
     * Tipka za brisanje unijetog teksta iz get string načina rada
     * i simulacije backspace-a ako se unos obavlja kroz textbox na aplikativnoj razini
     */
    public static final int BACKSPACE = 0xFE;
    /**
     * Tipka za ispraznitvanje buffera prilikom torn off/on
     */
    public static final int CLEAR = 0xFF;
    /**
     * Slobodni ascii kodovi po uređaju
     */
    private static Map<OrdermanDevice, Set<Integer>> ASCII_KEYPOOL = new HashMap<>();

    /**
     * Zaštićeni konstruktor. Klasa nije za instanciranje.
     */
    protected KeyProvider() {
    }

    /**
     * Broj ascii kodova koji je ostao na raspolaganje
     * za mapiranje tipki
     * @return broj ascii kodova koji je ostao na raspolaganje
     */
    public static int keysLeft(OrdermanDevice orderman) {
        checkForDevice(orderman);
        return ASCII_KEYPOOL.get(orderman).size();
    }

    /**
     * Dodaje novi pool za uređaj ako ga još nema.
     */
    private static void checkForDevice(OrdermanDevice orderman) {
        if (!ASCII_KEYPOOL.containsKey(orderman)) {
            addNewDevice(orderman);
        }
    }

    private static void addNewDevice(OrdermanDevice orderman) {
        ASCII_KEYPOOL.put(orderman, getFreshPool());
    }

    /**
     * Vraća novi pool (Set) koji se ne smije dirati izvana.
     */
    private static Set<Integer> getFreshPool() {
        Set<Integer> out = new HashSet<>();
        for (int i = 0x20; i < 0xef; i++) {
            if (!isReserved(i)) {
                out.add(i);
            }
        }
        return out;
    }
    
    /**
     * Analizira dali je kod rezerviran (statičan)
     */
    private static boolean isReserved(int asciiCode) {
        return (asciiCode >= 0x30 && asciiCode <= 0x3a) ||
                (asciiCode >= 0x40 && asciiCode <= 0x5a) ||
                asciiCode == 0xc8 ||
                asciiCode == 0xc9;
    }
    
    /**
     * Analizira dali je kod za posebnu tipku
     */
    private static boolean isSpecialKey(int asciiCode) {
        return asciiCode == DISABLED ||
                asciiCode == UNLOCK ||
                isInArray(asciiCode, ACTION_KEYS) ||
                isInArray(asciiCode, ENTER_KEYS) ||
                isInArray(asciiCode, RESERVED) ||
                asciiCode == FAX_LARGE ||
                asciiCode == FAX_SMALL ||
                asciiCode == CALC ||
                asciiCode == SLEEP ||
                asciiCode == CONTRAST_INC ||
                asciiCode == CONTRAST_DEC ||
                asciiCode == SIMULATE_POWER_ON ||
                asciiCode == SHIFT ||
                asciiCode == BACKSPACE ||
                asciiCode == CLEAR;
    }
    
    private static boolean isInArray(int test, int[] set) {
        for (int inSet : set) {
            if (test == inSet) {
                return true;
            }
        }
        return false;
    }

    /**
     * Metoda za stjecanje jedinstvene tipke. Pribavljena tipka se uklanja
     * iz poola uređaja.
     *
     * @return jedinstveni oktet
     * @throws OverflowException u slučaju da je pool prazan tj. sve tipke
     * su zauzete
     */
    public static int acquireKey(OrdermanDevice orderman) throws OverflowException {
        checkForDevice(orderman);
        Set<Integer> pool = ASCII_KEYPOOL.get(orderman);
        Iterator<Integer> returns = pool.iterator();
        if (!returns.hasNext()) {
            throw new OverflowException("Keypool empty for device " + orderman.getSerialNumber());
        }
        Integer nextKey = returns.next();
        pool.remove(nextKey);
        return nextKey;
    }

    /**
     * Vraća traženu tipku. Pool uređaja se ne mijenja.
     *
     * @return traženi oktet
     * @throws OverflowException u slučaju da se traženi kod nalazi u poolu
     */
    public static int acquireKey(OrdermanDevice orderman, int ascii) throws OverflowException {
        checkForDevice(orderman);
        Set<Integer> pool = ASCII_KEYPOOL.get(orderman);
        if (pool.contains(ascii)) {
            throw new OverflowException("Keypool empty for device " + orderman.getSerialNumber());
        }
        return ascii;
    }

    public static void releaseKey(OrdermanDevice orderman, int keyOcteval) {
        if (isReserved(keyOcteval))
            return;
        if (isSpecialKey(keyOcteval))
            return;
        checkForDevice(orderman);
        ASCII_KEYPOOL.get(orderman).add(keyOcteval);
    }

    public static void reset(OrdermanDevice orderman) {
        ASCII_KEYPOOL.remove(orderman);
        checkForDevice(orderman);
    }
}
