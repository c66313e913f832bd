/*
 * Lists the three kinds of record a PosData entry can carry.
 */
package hr.taltalix.common.data;

public enum DataTip {

    DB_UPGRADE,
    TIME_CHECK,
    PRIJENOS_PODATAKA;

}
