/*
 * Lists cancelled orders with order number, table, total and the order number of the linked storno
 * record fetched through RacunService. The adapter is an anonymous class that captures only the
 * racunService parameter, so it can be passed to super(...) directly.
 */
package hr.taltalix.pos.ui.listpanel;

import hr.taltalix.common.ui.table.DynamicTableModel;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.ResourceBundle;

/**
 * Implementacija modela za poništene račune.
 */
public class ListPanelModelPonisteniRacuniImpl extends DefaultListPanelModel<Racun> implements ListPanelModel<Racun>{

   private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("ListPanel");
   public ListPanelModelPonisteniRacuniImpl(RacunService racunService, Collection<Racun> racuni) {
      super(new String[] {"label.nar", "label.stol", "label.iznos", "label.storno"}, 
          racuni, 
          new DynamicTableModel.ObjectToRow<Racun>() {
                     @Override
                     public Object getValue(Racun rowObject, int col) {
                        if(col==0){
                           if(rowObject.isRacunMishSyncronized()){
                              return rowObject.getRedniBrojNarudzbe().toString();
                           }else{
                              // An unsynchronized order number gets a "?-" prefix, so 8 becomes
                              // "?-8".
                              return "?-"+rowObject.getRedniBrojNarudzbe().toString();
                           }
                        } else if(col==1){
                           return rowObject.getStol();
                        } else if(col==2){
                           BigDecimal total = rowObject.getTotal();
                           // A null total is shown as zero currency.
                           if (null == total) {
                              total = BigDecimal.ZERO;
                           }
                           return TextFormatter.getCurrency(total);
                        } else if(col==3){
                           // Looks up the record named by getStornoId on every call for this
                           // column, so each render or sort of it queries racunService once per
                           // row.
                           return racunService.findById(rowObject.getStornoId()).getRedniBrojNarudzbe().toString();
                        } 
                        return null;
                     }
                  });
   }
}
