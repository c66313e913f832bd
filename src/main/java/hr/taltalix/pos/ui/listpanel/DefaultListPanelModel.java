/*
 * Holds a list of domain objects and exposes them as a filterable, sortable Swing table model.
 * Column keys are localized through the ListPanel bundle, and a DynamicTableModel is built over
 * the copied list with an ObjectToRow adapter that supplies each cell. initilaize wraps that model
 * in a FilterTableModel whose sort reorders both the model and the objects list. Subclasses use
 * either the full constructor or the no-arg constructor plus defaultListPanelModel, and one of
 * these must run before getModel, apply or getValueAtRow.
 */
package hr.taltalix.pos.ui.listpanel;

import hr.taltalix.common.ExceptionUtils;
import hr.taltalix.common.ui.table.DynamicTableModel;
import hr.taltalix.common.utilities.UtilitiesText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.TableModel;

/**
 * Ova klasa je zabilježna za dinamički zađu lista predmeta koje je potrebno
 * prikazati u GUI kompoenntu.
 * 
 * Koriste se adapteri pomoću kojih se različiti objekti prevode u retke stupce iz kojih se sredi tabela.
 * Filter je postavljen pomoću FilterTableModel klase.
 */
public class DefaultListPanelModel<T> implements ListPanelModel<T>{

   /**
    * Protected so subclass cell adapters can read yes/no labels; getString throws
    * MissingResourceException for a column key absent from the bundle.
    */
   protected final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("ListPanel");

   protected hr.taltalix.common.ui.FilterTableModel filteredModel;
   protected DynamicTableModel.ObjectToRow objectToRow;
   protected List<T> objects = new ArrayList<>();

   public DefaultListPanelModel(String[] cols, Collection<T> objects, DynamicTableModel.ObjectToRow<T> objectToRow) {
      this.objects.clear();
      this.objects.addAll(objects);
      this.objectToRow = objectToRow;
      String[] localizedColumnNames = Arrays.stream(cols)
                                            .map(BUNDLE::getString)
                                            .toArray(String[]::new);
      DynamicTableModel<T> model = new DynamicTableModel<>(this.objects, localizedColumnNames, objectToRow);
      initilaize(model);
   }

   public DefaultListPanelModel() {
   }

   /**
    * Same setup as the full constructor, for subclasses whose adapter lambdas read instance
    * members such as BUNDLE, which Java forbids in arguments to super(...).
    */
   public void defaultListPanelModel(String[] cols, Collection<T> objects, DynamicTableModel.ObjectToRow<T> objectToRow) {
      this.objects.clear();
      this.objects.addAll(objects);
      this.objectToRow = objectToRow;
      String[] localizedColumnNames = Arrays.stream(cols)
                                            .map(BUNDLE::getString)
                                            .toArray(String[]::new);
      DynamicTableModel<T> model = new DynamicTableModel<>(this.objects, localizedColumnNames, objectToRow);
      initilaize(model);
   }

   /**
    * model.start may throw InterruptedException; this method declares no checked exceptions, so it
    * is rethrown through ExceptionUtils.wrap.
    */
   protected <T> void initilaize(DynamicTableModel<T> model) {
      try {
         model.start();
      } catch (InterruptedException e) {
         throw ExceptionUtils.wrap(e);
      }
      filteredModel = new hr.taltalix.common.ui.FilterTableModel(model){
         @SuppressWarnings({"rawtypes", "unchecked"})
         @Override
         public void sort(int index, int sortOrder) {
            // create comparator
            Comparator<T> comparator = new Comparator<T>(){

               @Override
               public int compare(T o1, T o2) {
                  Object value1 = objectToRow.getValue(o1, index);
                  Object value2 = objectToRow.getValue(o2, index);
                  
                  // null values are sorted to the end
                  if(null == value1 && null == value2)
                     return 0;
                  // Null cells sort last in both directions, because these returns are not
                  // multiplied by sortOrder.
                  if(null == value1)
                     return 1;
                  if(null == value2)
                     return -1;
                     
                  if(value1 instanceof Comparable && value2 instanceof Comparable) {
                     Comparable co1 = (Comparable) value1;
                     Comparable co2 = (Comparable) value2;
                     // sortOrder scales the result, so a negative value reverses the order; values
                     // that are not both Comparable fall back to comparing their toString forms.
                     return co1.compareTo(co2) * sortOrder;
                  }
                  return value1.toString().compareTo(value2.toString()) * sortOrder;
               }
            };
            
            // set comparator (used in DynamicTableModels) and sort the objects list
            model.setComparator(comparator);
            // and sort
            Collections.sort((List) objects, comparator);
            model.sort();
            model.fireTableDataChanged();
         }
         
      };
   }

   @Override
   public void apply(String filter) {
      // A null filter removes filtering; any other string installs a case-insensitive
      // SubstringFilter.
      if (filter == null) {
         filteredModel.setFilter(null);
         return;
      }
      filteredModel.setFilter(new SubstringFilter(filter));
   }

   @Override
   public TableModel getModel() {
      return filteredModel;
   }

   @Override
   public T getValueAtRow(int row) {
      // row is a view index in the filtered table; getRealRowIndex maps it back to a position in
      // objects.
      return objects.get(filteredModel.getRealRowIndex(row));
   }

   private class SubstringFilter implements hr.taltalix.common.ui.FilterTableModel.Filter {

      String filter;

      public SubstringFilter(String filter) {
         this.filter = filter;
      }

      /**
       * Returns true only if the given object contains as substring the filter
       * string (case insensitive). Null objects never pass the filter.
       */
      @Override
      public boolean accept(Object o) {
         if (null == o) {
            return false;
         }
         // Both sides are upper-cased on each call, so the filter "kav" accepts a cell showing
         // "Kava".
         return o.toString().toUpperCase().indexOf(filter.toUpperCase()) >= 0;
      }
   }

}
