/*
 * Renders one bill as a list row: its order number, the table in parentheses when the table is not
 * negative, a "* " prefix when selected, then one space and the formatted total.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanList;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanListRenderer;
import hr.taltalix.pos.data.Racun;

/**
 * NarudzbaList Renderer
 */
public class NarudzbaZaSpajanjeRenderer implements OmanListRenderer {
	
	private final int TEXT_LENGTH =  22;
	
	public String render(Object value, OmanList list, int index, boolean isSelected) {
		
		Racun racun = (Racun) value;
		String selected = racun.getRedniBrojNarudzbe().toString();
		
		//Ispis broja stola
		if (racun.getStol() > -1 ) {
			selected += "("+ racun.getStol()+ ")";
		}
		
		//Ispis indikatora odabranog Računa
		if (isSelected) {
			selected = "* " + selected;
		}
		String totalTrim = TextFormatter.getCurrency(racun.getTotal()).toString();
		// The padding target leaves room for the space and the total; for a total formatted as
		// "12,50" (5 characters) it is 22 - 5 - 1 = 16.
		String row = UtilitiesText.fillAfter(selected, ' ', this.TEXT_LENGTH-totalTrim.length()-1);
		
		row += " "+totalTrim;
		return OrdermanDevice.translateString(row);
	}
}
