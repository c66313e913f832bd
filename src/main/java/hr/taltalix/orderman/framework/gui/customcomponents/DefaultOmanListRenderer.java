/*
 * Renders an item as its toString text cut to 15 characters, so "Grilled chicken salad" becomes
 * "Grilled chicken".
 */
package hr.taltalix.orderman.framework.gui.customcomponents;

public class DefaultOmanListRenderer implements OmanListRenderer {
    private final int TEXT_LENGTH = 15;

    public String render(Object value, OmanList list, int index, boolean isSelected) {
        String text = value.toString();
        if (text.length() > TEXT_LENGTH) {
            text = text.substring(0, TEXT_LENGTH);
        }
        return text;
    }

}
