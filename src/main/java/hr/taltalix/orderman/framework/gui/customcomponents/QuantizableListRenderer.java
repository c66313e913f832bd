/*
 * Formats a quantizable row as its 1-based number, its name cut to 15 characters and its quantity,
 * e.g. row 0 named "Cappuccino grande" with quantity 2 gives "1. Cappuccino gran  x2".
 */
package hr.taltalix.orderman.framework.gui.customcomponents;

public class QuantizableListRenderer implements OmanListRenderer{
	private final int TEXT_LENGTH = 15;
	private StringBuilder builder = new StringBuilder();

	@Override
	public String render(Object object, OmanList list, int row, boolean selected) {
		QuantizableListModel.Quantizable q = (QuantizableListModel.Quantizable)object;
		// Cleared first because the builder is shared across calls.
		builder.delete(0, builder.length());
		
		// za prikazivanje na displeju, stringovi u komponentama ne smiju sadrzavati duljinu preko TEXT_LENGTH
		String text = q.name;
		if(text.length() > TEXT_LENGTH){
			text = text.substring(0, TEXT_LENGTH);
		}
		
		builder.append(String.valueOf(row + 1)).append(". ")
		.append(text)
		.append("  x").append(q.quantity.toString());
		
		return builder.toString();
	}

}
