package hr.taltalix.orderman.framework.gui.customcomponents;

/**
 * The returned string is printed as one screen line; row is the zero-based model index.
 */
public interface OmanListRenderer {
	
	/**
	 * If user have new renderer implemented, he can set renderer to exsiting list
	 * with method {@link OmanList#setRenderer(OmanListRenderer)}.
	 * @param value value from {@link OmanListModel#getElementAt(int)}
	 * @param list list that is rendered.
	 * @param row row of the rendered value.
	 * @param selected whether the row is selected.
	 * @return thi rendered for given aurgument
	 */
	public String render(Object value, OmanList list, int row, boolean selected);
}
