package hr.taltalix.pos.data;

/**
 * Which database a log category is kept in: the online one, the offline one, or both.
 */
public enum LogDbType {
    ONLINE,
    OFFLINE,
    BOTH
}
