/*
 * Lists storno receipts with receipt number, fiscalized yes/no, table, total and the receipt
 * number of the related record found through RacunService. Its lambda reads BUNDLE, so it uses the
 * no-arg constructor followed by defaultListPanelModel.
 */
package hr.taltalix.pos.ui.listpanel;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;

import java.util.Collection;
import java.util.ResourceBundle;

/**
 * Implementacija modela za stornirane račune.
 */
public class ListPanelModelStorniraniRacuniImpl extends DefaultListPanelModel<Racun> implements ListPanelModel<Racun>{

   /**
    * Shadows the inherited BUNDLE with the same ListPanel bundle; the adapter's yes/no labels read
    * this field.
    */
   private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("ListPanel");

   public ListPanelModelStorniraniRacuniImpl(RacunService racunService, Collection<Racun> racuni) {
      defaultListPanelModel(new String[] {"label.racun", "label.fisk", "label.stol", "label.iznos", "label.storno"}, 
          racuni, 
          (rowObject, col) -> {
                        if(col==0){
                           if(rowObject.isRacunMishSyncronized()){
                              return rowObject.getRedniBrojRacuna().toString();
                           }else{
                              // Unsynchronized receipts show a "?-" prefix, so number 42 becomes
                              // "?-42".
                              return "?-"+rowObject.getRedniBrojRacuna().toString();
                           }
                        } else if(col==1){
                           if(rowObject.isFiskaliziran()){
                              return BUNDLE.getString("label.da");
                           }else{
                              return BUNDLE.getString("label.ne");
                           }
                        } else if(col==2){
                           return rowObject.getStol();
                        } else if(col==3){
                           return TextFormatter.getCurrency(rowObject.getTotal());
                        } else if(col==4){
                           // Returns the linked receipt's number itself rather than its string
                           // form, and queries racunService on every call for this column.
                           return racunService.findById(rowObject.getStornoId()).getRedniBrojRacuna();
                        } 
                        return null;
                     });
   }

}
