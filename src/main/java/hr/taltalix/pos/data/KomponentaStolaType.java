package hr.taltalix.pos.data;

/**
 * Kind of element drawn on a table layout: tables, chairs, lines and decoration. Stored by name.
 */
public enum KomponentaStolaType {
    TABLE,
    TABLE_ROUND,
    TABLE_CUSTOM,
    TABLE_CUSTOM_ROUND,
    CHAIR_ROUND,
    CHAIR_IMAGE,
    LINE,
    LINE_DASH,
    PLANT
}
