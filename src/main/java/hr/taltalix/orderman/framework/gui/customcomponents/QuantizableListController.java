/*
 * Maps list gestures onto the quantities in a QuantizableListModel: pressing adds one, wedeling
 * right or left adds or subtracts the pulse count, dragging left removes the row, and dragging
 * right asks for an exact quantity on a numpad. Vertical drags only scroll the list. Each quantity
 * handler casts the table's model to QuantizableListModel, so the list must hold one. Each returns
 * early when getElementAt gives null for a row past the end.
 */
package hr.taltalix.orderman.framework.gui.customcomponents;

import hr.taltalix.orderman.framework.event.OmanNumpadEvent;
import hr.taltalix.orderman.framework.event.OmanNumpadListener;
import hr.taltalix.orderman.framework.gui.AbstractOrdermanDeviceAware;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.orderman.framework.gui.OmanNumpad;

import java.math.BigDecimal;

/**
 * horizontal actions, pressing and wedeling change quantity, vertical dragging scrolls the list.
 *
 */
public class QuantizableListController extends AbstractOrdermanDeviceAware implements OmanListController {
	
	/**
	 * increase quantity by one
	 */
	public void pressed(final OmanList table, int row) {
		final QuantizableListModel model = (QuantizableListModel)table.getModel();
		final QuantizableListModel.Quantizable q = (QuantizableListModel.Quantizable)model.getElementAt(row);
		if(q == null){
			return;
		}
		
		// changeStavkaKolicina fires contentsChanged, so a visible OmanList redraws its lines.
		model.changeStavkaKolicina(row, q.quantity.add(BigDecimal.ONE));
	}

	public void draggedLeft(OmanList table, int row) {
		final QuantizableListModel model = (QuantizableListModel)table.getModel();
		QuantizableListModel.Quantizable q = (QuantizableListModel.Quantizable)model.getElementAt(row);
		if(q == null){
			return;
		}
		
		// Removal fires intervalRemoved, and a visible list steps back up if its window now runs
		// past the model end.
		model.remove(row);
	}

	public void draggedRight(final OmanList table, final int row) {
		final QuantizableListModel model = (QuantizableListModel)table.getModel();
		final QuantizableListModel.Quantizable q = (QuantizableListModel.Quantizable)model.getElementAt(row);
		if(q == null){
			return;
		}
		
		final OmanNumpad numpad = new OmanNumpad(6, "Unesite kolicinu");
		numpad.setOrderman(orderman);
		numpad.addOmanNumpadListener(new OmanNumpadListener() {
			@Override
			public void onNumpadSelection(OmanNumpadEvent event) {
				// Only an OK close applies the value and disposes the numpad.
				if(event.getCloseReason() == OmanNumpad.CLOSE_REASON_OK){
					// Parsed through Double and rounded to 3 decimals with HALF_UP, e.g. "2.4565"
					// becomes 2.457 and "1234" stays 1234.000; non-numeric text makes
					// Double.valueOf throw NumberFormatException.
					BigDecimal number;
					try {
						number = BigDecimal.valueOf(Double.valueOf(event.getNumpadSelection()).doubleValue());
					} catch (NumberFormatException e) {
						number = null;
					}
					if(number == null){
						OmanMessageBox.showMessage(orderman, "Nepravilan unos.");
					}else{
						model.changeStavkaKolicina(row, number.setScale(3, BigDecimal.ROUND_HALF_UP));
					}
					
					// dispose komponentu
					numpad.dispose();
				}
			}
		});	
		numpad.show();
	}

	public void wedeledLeft(OmanList table, int row, int wedels) {
		final QuantizableListModel model = (QuantizableListModel)table.getModel();
		QuantizableListModel.Quantizable q = (QuantizableListModel.Quantizable)model.getElementAt(row);
		if(q == null){
			return;
		}
				
		// Example: quantity 3 with 2 pulses gives 1, which is kept; with 3 or more pulses the
		// result is 0 or below, and the row is removed instead.
		BigDecimal number = q.quantity.subtract(new BigDecimal(wedels));
		if(number.doubleValue() <= 0){
			model.remove(row);
		}else{
			model.changeStavkaKolicina(row, number);
		}
	}

	public void wedeledRight(OmanList table, int row, int wedels) {
		final QuantizableListModel model = (QuantizableListModel)table.getModel();
		final QuantizableListModel.Quantizable q = (QuantizableListModel.Quantizable)model.getElementAt(row);
		if(q == null){
			return;
		}

		model.changeStavkaKolicina(row, q.quantity.add(new BigDecimal(wedels)));
	}

	/**
	 * Dragging up moves the view towards later rows, by at most five lines.
	 */
	public void draggedUp(final OmanList table, int row) {
		table.scrollDown();
	}

	/**
	 * Dragging down moves the view back towards the first row.
	 */
	public void draggedDown(final OmanList table, int row) {
		table.scrollUp();
	}
}
