/*
 * Lists paid receipts in six columns: the first and second payment methods get their own columns,
 * and the amount column shows only the receipt total.
 */
package hr.taltalix.pos.ui.listpanel;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.pos.data.RacunSNaplatom;

import java.util.Collection;

/**
 * Implementacija modela za naplaćene račune s prvom i drugom naplatom.
 */
public class ListPanelModelNaplaceniRacuniViseVNImpl extends DefaultListPanelModel<RacunSNaplatom> implements ListPanelModel<RacunSNaplatom>{

   public ListPanelModelNaplaceniRacuniViseVNImpl(Collection<RacunSNaplatom> racuniSNaplatom) {
      defaultListPanelModel(new String[] {"label.racun", "label.fisk", "label.stol", "label.iznos", "label.prvaNaplata", "label.drugaNaplata"}, 
          racuniSNaplatom, 
          (rowObject, col) -> {
                        if(col==0){
                           if(rowObject.isRacunMishSyncronized()){
                              return rowObject.getRedniBrojRacuna().toString();
                           }else{
                              // An unsynchronized receipt number 17 is shown as "?-17".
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
                           // Total alone, without the per-payment breakdown that the five-column
                           // list shows.
                           return TextFormatter.getCurrency(rowObject.getRacunTotal());
                        } else if(col==4){
                           // Requires at least one payment, since get(0) is called
                           // unconditionally.
                           return rowObject.getNaplateRacuna().get(0).getSredstvoPlacanjaNaziv();
                        } else if(col==5){
                           // A receipt with a single payment shows an empty second-payment cell
                           // rather than null.
                           if (rowObject.getNaplateRacuna().size() > 1) {
                              return rowObject.getNaplateRacuna().get(1).getSredstvoPlacanjaNaziv();
                           } else {
                              return "";
                           }
                        }
                        // Any other column index yields null.
                        return null;
                     });
   }
}
