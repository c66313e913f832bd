package hr.taltalix.common.data;

import java.util.Date;

/**
 * Gives the current date and time as the data source (the database) sees it, so that every till
 * works with the same clock.
 */
public interface DateTimeDataService {

	/**
	 * @return current date and time of the data source
	 */
	Date getDate();

	/**
	 * @return true if the local clock shows the same time as the data source
	 */
	boolean isEqualToLocal();
}
