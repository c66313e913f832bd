/*
 * Lets the cashier split a bill's items between the items left on the bill and one or more
 * right-hand target lists, using a two-table LeftRight component that getLetfRight builds once.
 * setRacun loads the bill's valid items through the StavkaService and fills both sides. Moves then
 * go through desno, lijevo, the keyboard-driven partial transfer and the per-unit split action,
 * all of which change quantities in the rows of the tables' DynamicTableModel. getResult returns
 * the right-hand collections. Both setters must be called first, because setRacun and the
 * transfers use those fields without null checks.
 */
package hr.taltalix.pos.wellness_protrade.ui;

import hr.taltalix.common.ErrorManager;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.ui.PopUpList;
import hr.taltalix.common.ui.table.DynamicTableModel;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.plaf.touchscreen.Keyboard;
import hr.taltalix.plaf.touchscreen.NumericKeyboard;
import hr.taltalix.plaf.touchscreen.event.KeyboardListener;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.model.StavkaFactory;
import hr.taltalix.pos.ui.KeyboardFactory;
import hr.taltalix.pos.ui.LeftRight;
import hr.taltalix.pos.ui.naplata.NaplataPluginPanel;
import hr.taltalix.pos.wellness_protrade.model.WellnessStorageListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * <p>
 * Plugin koji se koristi prilikom naplate u Wellnessima
 * </p>
 */
public class WellnessNaplataPluginPanel extends JPanel implements NaplataPluginPanel{
    /**
     * Quantities are shown with three decimals and amounts with two.
     */
    private static final DecimalFormat KOLICINA_FORMAT =TextFormatter.getCurrencyFormat(3);
	private static final DecimalFormat CURRENCY_FORMAT = TextFormatter.getCurrencyFormat(2);	
	
	/**
	 * Creates the item copies used whenever a quantity is split between the two sides.
	 */
	StavkaFactory stavkaFactory;
	/**
	 * setCustomActionButton reads this field directly, so layoutComponents must call getLetfRight
	 * before it.
	 */
	LeftRight<Stavka> letfRight;

	/**
	 * Cleared on each setRacun and passed to the LeftRight constructor.
	 */
	private HashSet<Stavka> stavke=new HashSet<Stavka>();
	private StavkaService stavkaService;

	public WellnessNaplataPluginPanel(){
        this.setName("Wellness");
		layoutComponents();
	}
	
	public void setRacun(Racun racun) {
		stavke.clear();
		
        // This local list hides the field of the same name, which stays empty after the clear
        // above.
        List<Stavka> stavke=stavkaService.findValidneStavke(racun);

        List<Stavka> letfStavke=new LinkedList<Stavka>();
        List<Stavka> rightStavke=new LinkedList<Stavka>();
        for(Stavka s:stavke){
        	// Integer-quantity items go right; for example, a raspodjelaKolicina of 3 puts the
        	// item on the right and two new Stavka copies on the left. Items with a fractional
        	// quantity go left unchanged.
        	if(s.isKolicinaInteger()){
        		rightStavke.add(s);
        		if(s.getRaspodjelaKolicina().intValue()>1){
        			// one extra copy on the left for every unit beyond the first
        			for(int i=1; i<s.getRaspodjelaKolicina().intValue(); i++){
						letfStavke.add(new Stavka(s));
        			}
        		}
        	}else
        		letfStavke.add(s);
        }
		
		getLetfRight().setObjects(letfStavke, rightStavke);
	}

    /**
     * Holds one collection per right-hand target.
     */
    public Object getResult() {
        return getLetfRight().getRightObjectsArray();
    }

    public Class getPreNaplataListenerClass(){
        return WellnessStorageListener.class;
    }

	private void layoutComponents(){
		this.setLayout(new BorderLayout());
		// Creates the LeftRight component and the letfRight field, which the next call needs.
		this.add(getLetfRight());
		setCustomActionButton();
	}
	
	private void setCustomActionButton() {
		letfRight.getCustomActionButton().setVisible(true);
		letfRight.getCustomActionButton().setText("Raspodjeli stavku");
		ListSelectionListener listSelectionListener=new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e) {
				// Enables the button only for exactly one selected left row, because customAction
				// throws IllegalStateException otherwise.
				letfRight.getCustomActionButton().setEnabled(letfRight.getLeftSelectedRowsCount()==1);
			}
		};

		letfRight.addSelectionListenerToLeftTable(listSelectionListener);
	}


	private LeftRight<Stavka> getLetfRight(){
		if(letfRight!=null)return letfRight;

		// The column titles also serve as keys in the row converter and the renderer, so renaming
		// one changes both.
		final String[]cols={"Količina", "Naziv", "Cijena"};
		DynamicTableModel.ObjectToRow rowConverter=new DynamicTableModel.ObjectToRow(){
			public Object getValue(Object object,int colIndex){
				// Columns past the three titles show an empty string.
				if(colIndex>=cols.length)return "";
                Stavka s=(Stavka)object;
				if("Količina".equals(cols[colIndex])){
					return KOLICINA_FORMAT.format(s.getKolicina());
				}else if("Naziv".equals(cols[colIndex])){
					return s.getNaziv();
				}else if("Cijena".equals(cols[colIndex])){
					return CURRENCY_FORMAT.format(s.getIznos());
				}else{
					return null;
				}
			}
		};
		DefaultTableCellRenderer cellRenderer=new DefaultTableCellRenderer(){
			@Override
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {
				// Quantity and price columns get alignment 4, which SwingConstants defines as
				// RIGHT; all other columns are leading-aligned.
				if(column<cols.length && ("Količina".equals(cols[column]) || cols[column].equals("Cijena")))
		        	setHorizontalAlignment(4);
				else
					setHorizontalAlignment(LEADING);
	        	return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			}
		};

		Comparator<Stavka> comparator=new Comparator<Stavka>(){
			public int compare(Stavka s, Stavka s1) {
                // Orders by redniBroj ascending but never returns 0, so equal numbers count as
                // greater; 3 against 5 gives -1, and 5 against 5 gives 1.
                return s.getRedniBroj()-s1.getRedniBroj()>=0?1:-1;
			}
		};
		letfRight=new LeftRight<Stavka>(rowConverter,cols,this.stavke,comparator,cellRenderer,"Prebaci količinu",true,"Preostale stavke računa","Stavke novog računa"){

			@Override
			protected PopUpList getTargetSelector(){
				return super.getTargetSelector();

			}
			
			protected boolean canAdd(Object n){
                Stavka stavka = (Stavka) n;
                // Only whole-quantity items may be added.
                return stavka.isKolicinaInteger();
			}

			protected boolean canCommit(){
				// Commit needs at least one item left on the bill and no empty right-hand
				// collection.
				if(getLeftObjects().size()==0)return false;
				
				for(Collection stavke:this.getRightObjectsArray()){
					if(stavke.size()==0)return false;
				}
				return true;
			}
			protected boolean canCancel(){
				return true;
			}

			protected void customDesno() {
			    // The partial transfer works on exactly one selected left row.
			    if (leftTable.getSelectedRows().length != 1) {
		            throw new IllegalStateException();
                }
                
				final DynamicTableModel tableModel = getTableModel(leftTable);
                final int selectedRow = leftTable.getSelectedRow();
                final Stavka valueAt = (Stavka) tableModel.getValueAt(selectedRow);
                JTextField t=new JTextField();
                final Keyboard keyboard = new NumericKeyboard(t) {
                
                	public boolean validateCommit() {
                		try{
	                		BigDecimal d=TextFormatter.currency2BigDecimal(textArea.getText());
	                		// The entry must be strictly below the row's quantity, and equals
	                		// compares the scale too. For a quantity of 5, an entry of 2 can pass,
	                		// while 5 or 1.5 is rejected.
	                		if(d.compareTo(valueAt.getKolicina())>=0)return false;
	                		return d.equals(d.setScale(0, BigDecimal.ROUND_HALF_UP));
                		}catch(Exception e){
                			return false;
                		}
                	}
                };
                
                keyboard.addKeyboardListener(new KeyboardListener(){
        		        public void onCommit(CommitEvent e) {
                        BigDecimal d = TextFormatter.currency2BigDecimal(keyboard.getTextArea().getText());
                        Stavka s = stavkaFactory.create(valueAt);
                        BigDecimal q = s.getKolicina();
                        int result = q.compareTo(d);
                        // If the entry is at least the quantity, nothing is split; only an exact
                        // match moves the whole row via desno.
                        if(result < 1) {
                            if (result == 0) {
                                desno(valueAt);
                            }
                            return;
                        }
                        // With q=5 and d=2, the left row is replaced by a copy holding 3.
                        q = q.subtract(d);
						s.setKolicina(q);
                        tableModel.setValueAt(s,selectedRow);
                        DynamicTableModel targetTableModel = getTableModel(rightTable);
                        // If the original item already has a row on the right, d is added to it;
                        // otherwise a new copy holding d is added.
                        int i=targetTableModel.getRow(valueAt);
                        if(i>-1){
                        	Stavka st=(Stavka) targetTableModel.getValueAt(i);
                        	BigDecimal quantity=st.getKolicina();
                        	st.setKolicina(quantity.add(d));
                        	targetTableModel.fireTableDataChanged();
                        }else{
                        	Stavka ns=stavkaFactory.create(valueAt);
                        	ns.setKolicina(d);
                        	targetTableModel.addRow(ns);
                        }                    
        		        }

					public void onCancel(CancelEvent arg0) {
					}
                });

			    KeyboardFactory.show(ErrorManager.getParentWindow(), keyboard);
			}
			
			public void customAction() {
		        if (leftTable.getSelectedRows().length != 1) {
		            throw new IllegalStateException();
                }

                Stavka leftSelectedObject = (Stavka) letfRight.getLeftSelectedObject();
                
                // Moves one unit per pass. For a quantity of 3, passes one and two leave 2 and
                // then 1 on the left, and pass three finds q equal to 1 and moves that last unit
                // whole via desno.
                for (int i = 0; i < leftSelectedObject.getKolicina().intValue(); i++) {
                    final DynamicTableModel tableModel = getTableModel(leftTable);
                    final int selectedRow = leftTable.getSelectedRow();
                    // The selected row is read again on each pass, so the selection must stay on
                    // the same row while looping.
                    final Stavka valueAt = (Stavka) tableModel.getValueAt(selectedRow);
                    BigDecimal d = BigDecimal.ONE;
                    Stavka s = stavkaFactory.create(valueAt);
                    BigDecimal q = s.getKolicina();
                    int result = q.compareTo(d);
                    if(result < 1){
                        if (result == 0) {
                            desno(valueAt);
                        }
                        return;
                    }

                    q = q.subtract(d);
					s.setKolicina(q);
                    tableModel.setValueAt(s, selectedRow);
                    DynamicTableModel targetTableModel = getTableModel(rightTable);
                    int j = targetTableModel.getRow(valueAt);
                    if(j > -1){
                        Stavka st = (Stavka) targetTableModel.getValueAt(j);
                        BigDecimal quantity = st.getKolicina();
                        st.setKolicina(quantity.add(d));
                        targetTableModel.fireTableDataChanged();
                    }else{
                        Stavka ns = stavkaFactory.create(valueAt);
                        ns.setKolicina(d);
                        targetTableModel.addRow(ns);
                    }                    

                    // Clicks the new-target button after each moved unit.
                    getNewTargetButton().doClick();
                }


			}

			protected void lijevo(Object o) {
				DynamicTableModel targetTableModel = getTableModel(leftTable);
				int i=targetTableModel.getRow(o);
				// When the item already has a left row, its quantity is merged into that row and
				// the right-hand row is removed, instead of adding a second row.
				if(i!=-1){
					Stavka o1=(Stavka)o;
					Stavka st=(Stavka)targetTableModel.getValueAt(i);
					BigDecimal quantity=st.getKolicina();
					st.setKolicina(quantity.add(o1.getKolicina()));
					targetTableModel.fireTableDataChanged();
					DynamicTableModel sourceTableModel = getTableModel(rightTable);
					sourceTableModel.removeRow(sourceTableModel.getRow(o));
				}else
					super.lijevo(o);
			}			
		
			protected void desno(Object o) {
				DynamicTableModel dtm = getTableModel(rightTable);
				int i=dtm.getRow(o);
				// When the item already sits on the right, that row's quantity is added into the
				// moved object and the old row is removed; a right row of 2 plus a moved 1 gives a
				// single row of 3.
				if(i!=-1){
					Stavka o1=(Stavka)o;
					Stavka st=(Stavka)dtm.getValueAt(i);
					BigDecimal quantity=st.getKolicina();
					o1.setKolicina(quantity.add(o1.getKolicina()));
					dtm.removeRow(i);
					dtm.fireTableDataChanged();
				}
				// Runs in both cases, so the merged object is moved by the default behaviour.
				super.desno(o);
			}			
		};
		return letfRight;
	}

    public void setStavkaFactory(StavkaFactory stavkaFactory) {
        this.stavkaFactory = stavkaFactory;
    }

    /**
     * Must be set before setRacun, which calls findValidneStavke on it.
     */
    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }
}
