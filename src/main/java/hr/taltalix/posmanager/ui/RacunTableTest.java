/*
 * Shows a modal dialog with a three-column table of bill items grouped by course. The constructor
 * builds sample Stavka items, some tied to a Slijed group and some with none, then lays out a
 * scroll pane holding a lazily created JTable. StavkeTableModel buckets the items by group in a
 * map once. On every row query it flattens that map into a list where each named group gives a
 * header row followed by its items. Stavka and Slijed both implement DisplayStavka, so the model
 * reads any row through one interface.
 */
package hr.taltalix.posmanager.ui;

import hr.taltalix.common.ui.ErrorManagerAwareDialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class RacunTableTest extends ErrorManagerAwareDialog{

	private JTable racunTable; 
	private List stavke;
	
	
	public RacunTableTest() {
		super((Frame)null);
		// Slijed equality goes by name only, so a second Slijed with the same name would share a
		// bucket with this one.
		Slijed grupa1 = new Slijed("Aperitiv");
		Slijed grupa2 = new Slijed("Digestiv");
		
		// Nine items: three with no group and three for each named group, so with the two headers
		// the table shows 11 rows.
		stavke = new ArrayList();
		stavke.add(new Stavka(1, "Coca cola", new BigDecimal(2), new BigDecimal(10), null));
		stavke.add(new Stavka(2, "Coca cola", new BigDecimal(3), new BigDecimal(10), null));

		stavke.add(new Stavka(3, "Fanta", BigDecimal.ONE, new BigDecimal(10), grupa1));
		stavke.add(new Stavka(4, "Fanta", new BigDecimal(2), new BigDecimal(10), grupa1));
		stavke.add(new Stavka(5, "Fanta", new BigDecimal(3), new BigDecimal(10), grupa1));

		stavke.add(new Stavka(6, "Sprite", BigDecimal.ONE, new BigDecimal(10), grupa2));
		stavke.add(new Stavka(7, "Sprite", new BigDecimal(2), new BigDecimal(10), grupa2));
		stavke.add(new Stavka(8, "Sprite", new BigDecimal(3), new BigDecimal(10), grupa2));
		
		// Although it is added last, it lands in the null-group bucket with items 1 and 2, because
		// grouping ignores list order.
		stavke.add(new Stavka(0, "Coca cola", BigDecimal.ONE, new BigDecimal(10), null));
		
		layoutComponents();
	}

	private void layoutComponents() {
		JRootPane pane = getRootPane();
		pane.setLayout(new BorderLayout());
		pane.add(new JScrollPane(getRacunTable()));
	}
	
	/**
	 * Creates the table and its model on the first call only, and later calls return the same
	 * instance, so the model is built from the stavke list as it stood at that first call.
	 */
	private JTable getRacunTable() {
		if(null != racunTable) {
			return racunTable;
		} else {
			racunTable = new JTable();
			racunTable.setModel(new StavkeTableModel(stavke));
		}
		return racunTable;
	}
	
	
	public static void main (String[] args) {
		RacunTableTest dialog = new RacunTableTest();
		// A modal dialog's setVisible(true) blocks until the dialog is closed.
		dialog.setModal(true);
		dialog.setSize(300, 600);
		dialog.setVisible(true);
	}
	
	private interface DisplayStavka extends Serializable {
		public String getText();
		public BigDecimal getKolicina();
		public BigDecimal getCijena();
		public Slijed getSlijed();		
	}

	
	private static class StavkeTableModel extends AbstractTableModel {
		
		private String[] columns = {"Kol", "Artikal", "Iznos"};
		
		/**
		 * Maps each Slijed, or null for ungrouped items, to its items in input order; HashMap
		 * accepts the null key.
		 */
		private Map mapa = new HashMap();
		
		public StavkeTableModel(List lista) {
			Iterator iterator = lista.iterator();
			while(iterator.hasNext()) {
				// Every element is cast to Stavka, so the list must hold only Stavka objects or
				// construction fails with ClassCastException.
				Stavka stavka = (Stavka)iterator.next();
				Slijed grupa = stavka.getSlijed();
				List l = (List)mapa.get(grupa);
				if(null == l) {
					l = new ArrayList();
					mapa.put(grupa, l);
					l = (List)mapa.get(grupa);					
				}
				l.add(stavka);
			}
		}
		
		public String getColumnName(int column) {
			return columns[column];
		}
		
		
		public int getColumnCount() {
			return columns.length;
		}

		public int getRowCount() {
			return getLista().size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			// Header rows are Slijed objects, which return null for Kol and Iznos, so those cells
			// render empty.
			DisplayStavka stavka = (DisplayStavka)getLista().get(rowIndex); 
			if(0 == columnIndex) {
				return stavka.getKolicina(); 
			} else if(1 == columnIndex) {
				return stavka.getText();
			} else if(2 == columnIndex){
				return stavka.getCijena(); 				
			} else {
				throw new IllegalArgumentException();
			}
		}

		// Flattens the groups into rows: each group header (if any) followed by its items
		private List getLista() {
			// Rebuilt on each getRowCount and getValueAt call. Group order follows HashMap
			// iteration, which is unspecified, so header positions do not follow insertion order.
			List lista = new ArrayList();
			Set grupe = mapa.keySet();
			Iterator iterator = grupe.iterator();
			while(iterator.hasNext()) {
				DisplayStavka displayStavka = (DisplayStavka)iterator.next();
				// The null key is the ungrouped bucket, so its items are added without a header
				// row.
				if(null != displayStavka) {
					lista.add(displayStavka);					
				}
				lista.addAll((Collection)mapa.get(displayStavka));
			}
			return lista;
		}
		
	}
	
	private class Stavka implements DisplayStavka {

		private int redniBroj = 0;
		private String naziv = null;
		private BigDecimal kolicina = null;
		private BigDecimal cijena = null;
		private Slijed slijed = null;

		public Stavka(int redniBroj, String naziv, BigDecimal kolicina, BigDecimal cijena, Slijed slijed) {
			this.redniBroj = redniBroj;
			this.naziv = naziv;
			this.kolicina = kolicina;
			this.cijena = cijena;
			this.slijed = slijed;
		}

		public int getRedniBroj() {
		  return redniBroj;
		}
		public void setRedniBroj(int redniBroj) {
		  this.redniBroj = redniBroj;
		}
		
		public String getNaziv() {
			return naziv;
		}
		public void setNaziv(String naziv) {
			this.naziv = naziv;
		}
		
		public String getText() {
			return getNaziv();
		}
		public BigDecimal getKolicina() {
			return kolicina;
		}
		public void setKolicina(BigDecimal kolicina) {
			this.kolicina = kolicina;
		}
		public BigDecimal getCijena() {
			return cijena;
		}
		public void setCijena(BigDecimal cijena) {
			this.cijena = cijena;
		}
		public Slijed getSlijed() {
			return slijed;			
		}
		public void setSlijed(Slijed grupa) {
			this.slijed = grupa;
		}
		/**
		 * Two items are equal when their redniBroj matches, whatever their name, quantity or
		 * price; hashCode agrees by returning redniBroj.
		 */
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Stavka)) return false;
			final Stavka stavka = (Stavka) o;
			if (redniBroj != stavka.redniBroj) return false;
			return true;
		}
		public int hashCode() {
			return redniBroj;
		}
		
	}
	
	private class Slijed implements DisplayStavka {

		private String naziv = null;

		public Slijed(String naziv) {
			this.naziv = naziv;
		}
		public String getNaziv() {
			return naziv;
		}
		public void setNaziv(String naziv) {
			this.naziv = naziv;
		}
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Slijed)) return false;
			final Slijed slijed = (Slijed) o;
			if (naziv != null ? !naziv.equals(slijed.naziv) : slijed.naziv != null) return false;
			return true;
		}
		public int hashCode() {
			return (naziv != null ? naziv.hashCode() : 0);
		}
		public String getText() {
			return getNaziv();
		}
		public BigDecimal getKolicina() {
			return null;
		}
		public BigDecimal getCijena() {
			return null;
		}
		/**
		 * Returning itself lets a header row report its own group through the same interface as
		 * its items.
		 */
		public Slijed getSlijed() {
			return this;
		}
		
	}	
}
