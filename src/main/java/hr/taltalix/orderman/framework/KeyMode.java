package hr.taltalix.orderman.framework;

/**
 * Mod rada tastature.
 */
public enum KeyMode {

    /**
     * Svi pritisci tipki se direktno dojavljaju aplikaciji.
     */
    TRANSPARENT_KEY_MODE,
    /**
     * Sve pritisnute tipke se povezuju u jedan string i to se dojavljuje
     * aplikaciji kad se pritisne 'Enter' ili neka od tipki od 'Enter-1' do
     * 'Enter-14'.
     */
    GET_STRING_MODE;    
}
