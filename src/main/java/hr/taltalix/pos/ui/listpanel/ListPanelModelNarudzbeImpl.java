/*
 * Lists orders with their order label, table, konobar data and total; the adapter touches no
 * instance members, so it is passed straight to the base constructor.
 */
package hr.taltalix.pos.ui.listpanel;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.pos.data.Racun;

import java.math.BigDecimal;
import java.util.Collection;

public class ListPanelModelNarudzbeImpl extends DefaultListPanelModel<Racun> implements ListPanelModel<Racun>{

   public ListPanelModelNarudzbeImpl(Collection<Racun> racuni) {
      super(new String[] {"label.nar", "label.stol", "label.otvorio", "label.iznos"}, 
          racuni, 
          (rowObject, col) -> {
                        if(col==0){
                           return rowObject.getRedniBrojNarudzbeLabelForPanel();
                        } else if(col==1){
                           return rowObject.getStol();
                        } else if(col==2){
                           return rowObject.getKonobarPodaci();
                        } else if(col==3){
                           BigDecimal total = rowObject.getTotal();
                           // A missing total is displayed as zero currency instead of being passed
                           // to the formatter as null.
                           if (null == total) {
                              total = BigDecimal.ZERO;
                           }
                           return TextFormatter.getCurrency(total);
                        }
                        // Columns beyond 3 yield null.
                        return null;
                     });
   }
}
