package hr.taltalix.pos.data;

/**
 * Vrsta dokumenta poslanog na fiskalizaciju. U log fiskalizacije (FiskalizacijaRacuna) sprema
 * se naziv konstante.
 */
public enum TipFiskalnogDokumenta {
    RACUN,
    NAPOJNICA,
    PREDRACUN,
    PRATECI_DOKUMENT,
    RACUN_S_PRATECIM_DOKUMENTOM
}
