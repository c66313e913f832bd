/*
 * Maps a row index of a list upload to the Entry that renders that row.
 */
package hr.taltalix.orderman.framework;

public interface DeviceListRenderer<T> {

    Entry<T> getEntryForRow(int rowInDataSet);

}
