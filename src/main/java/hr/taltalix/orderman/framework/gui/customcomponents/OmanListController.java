package hr.taltalix.orderman.framework.gui.customcomponents;

public interface OmanListController{
	/**
	 * row is the model index: screen line plus the list's first visible row.
	 */
	void pressed(OmanList table, int row);
	void draggedLeft(OmanList table, int row);
	void draggedRight(OmanList table, int row);
	void draggedUp(OmanList table, int row);
	void draggedDown(OmanList table, int row);
	/**
	 * wedeledLeft and wedeledRight listener handles events from thumb wheel.<br>
	 * first: list on which wedeling happened<br>
	 * second: selected table row on wedel<br>
	 * thirt: number of pulses from wedel. With this parametar, user can varry quantity fo record, or something like that.<br>
	 */
	void wedeledLeft(OmanList table, int row, int wedels);
	/**
	 * wedels is the pulse count of one wheel event; row follows the same rule as the other
	 * methods.
	 */
	void wedeledRight(OmanList table, int row, int wedels);
}
