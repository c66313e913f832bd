package hr.taltalix.pos.data;

/**
 * How a scheduled job (ChronJob) repeats: every day, or on the listed days of the week.
 */
public enum PonavljanjeType {
    DNEVNO,
    TJEDNO
}
