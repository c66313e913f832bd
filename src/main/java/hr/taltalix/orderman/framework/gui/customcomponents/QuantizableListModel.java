package hr.taltalix.orderman.framework.gui.customcomponents;

import java.math.BigDecimal;
import java.util.ArrayList;

public class QuantizableListModel extends AbstractOmanListModel{

	/**
	 * Each element wraps an object with its quantity; list positions are the rows shown.
	 */
	private ArrayList<Quantizable> model = new ArrayList<Quantizable>();
	
	public void add(Object o, BigDecimal quantity){
		model.add(new Quantizable(o, quantity));
		int max = model.size()-1;
		// Reports only the new last index; OmanList reacts by scrolling toward the end.
		fireIntervalAdded(this, max, max);
	}
	
	public void changeStavkaKolicina(int index, BigDecimal quantity){
		// index must be valid; ArrayList.get throws IndexOutOfBoundsException otherwise.
		Quantizable quantizable = model.get(index);
		quantizable.quantity = quantity;
		fireContentsChanged(this, index, index);
	}
	
	public void remove(int index){
		if(model.isEmpty()){
			return;
		}
		
		model.remove(index);
		fireIntervalRemoved(this, index, index);
	}
	
	/**
	 * Posto se moze snimiti samo jedna kolicina, uklanjanje ce biti po indexu nakno sto trazi implementacija List-e,
	 * tako da kad budemo uklanjali, provjeriti cemo kojem indexu odgovara ta stavka,
	 * @param o
	 */
	public void remove(Object o){
		// indexOf compares with equals against the Quantizable elements and returns -1 when
		// absent; then nothing is removed.
		int index = model.indexOf(o);
		if(index >= 0){
			remove(index);
		}
	}
	
	@Override
	public int getSize() {
		return model.size();
	}

	@Override
	public Object getElementAt(int index) {
		// Null past the end lets controllers skip touch lines that have no item.
		if(index >= model.size()) return null;
		return model.get(index);
	}
	
	public class Quantizable{
		public BigDecimal quantity;
		public Object object;
		public String name;
		
		public Quantizable(Object object, BigDecimal quantity) {
			// The display name defaults to object.toString(), taken once at construction.
			this(object, quantity, object.toString());
		}
		
		public Quantizable(Object object, BigDecimal quantity, String name) {
			this.name = name;
			this.quantity = quantity;
			this.object = object;
		}
	}
}
