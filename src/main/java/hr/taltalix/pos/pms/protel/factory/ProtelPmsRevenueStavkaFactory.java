/*
 * Turns a tax group and a sale item into a Protel revenue posting item through one lazily created
 * shared instance. buildProtelPMSStavkaItem gives the builder a fixed "Revenue" type, the tax
 * group's sifra as product group, a numeric tax classification, the item name and the amount's
 * string form. The helpers reject null input with a UserException keyed in the CommonsBundle.
 */
package hr.taltalix.pos.pms.protel.factory;

import hr.taltalix.common.UserException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.PoreznaGrupa;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.pms.protel.ProtelPMSRevenueStavkaItem;
import hr.taltalix.pos.pms.protel.factory.builder.ProtelPmsRevenueStavkaBuilder;

import java.util.ResourceBundle;

public final class ProtelPmsRevenueStavkaFactory {
   /**
    * Created on the first getFactory call and returned by every later call.
    */
   private static ProtelPmsRevenueStavkaFactory INSTANCE = null;
   private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

   private ProtelPmsRevenueStavkaFactory() {
   }

   public static ProtelPmsRevenueStavkaFactory getFactory() {
      if (INSTANCE == null) {
         INSTANCE = new ProtelPmsRevenueStavkaFactory();
      }
      return INSTANCE;
   }

   public ProtelPMSRevenueStavkaItem buildProtelPMSStavkaItem(PoreznaGrupa poreznaGrupa, Stavka stavka) {
      // Builder arguments are evaluated in chain order, so a null poreznaGrupa fails first, and
      // the stavka null check runs before stavka.getNaziv is called.
      return ProtelPmsRevenueStavkaBuilder.aBuilder()
            .withType("Revenue")
            .withProductGroup(getProductGroup(poreznaGrupa))
            .withTaxClassification(getTaxClassification(stavka))
            .withText(stavka.getNaziv())
            .withTotalAmount(stavka.getIznos().toString())
            .build();
   }

   private Long getProductGroup(PoreznaGrupa poreznaGrupa) {
      if (poreznaGrupa == null) {
         throw new UserException(BUNDLE, "error.kreiranjeStavke.null.productGrup");
      }
      return Long.valueOf(poreznaGrupa.getSifra());
   }

   private int getTaxClassification(Stavka stavka) {
      if (stavka == null) {
         throw new UserException(BUNDLE, "error.null.kreiranjeStavke");
      }
      // The two rates are joined as digits, not added: stopaPdv 25 and stopaPpot 3 give "253",
      // parsed as 253, while 0 and 5 give "05", parsed as 5; intValue drops fractional parts.
      return Integer.parseInt(String.format("%s%s", stavka.getStopaPdv().intValue(), stavka.getStopaPpot().intValue()));
   }
}
