/*
 * Collects the fields of a revenue line through chained with-methods and turns them into a
 * ProtelPMSRevenueStavkaItem in build(). Each aBuilder() call starts from all-null fields. build()
 * can be called more than once and returns a new item each time, so a builder can stamp out lines
 * that differ only in what was set between calls.
 */
package hr.taltalix.pos.pms.protel.factory.builder;

import hr.taltalix.pos.pms.protel.ProtelPMSRevenueStavkaItem;

/**
 * Builds one revenue line of a Protel invoice.
 */
public final class ProtelPmsRevenueStavkaBuilder {

   /**
    * Null until withType is called; it is kept apart because the item has its own default.
    */
   private String type;
   private Long productGroup;
   private Integer taxClassification;
   private String text;
   private String totalAmount;

   private ProtelPmsRevenueStavkaBuilder() {
   }

   public static ProtelPmsRevenueStavkaBuilder aBuilder() {
      return new ProtelPmsRevenueStavkaBuilder();
   }

   public ProtelPmsRevenueStavkaBuilder withType(String type) {
      this.type = type;
      return this;
   }

   public ProtelPmsRevenueStavkaBuilder withProductGroup(Long productGroup) {
      this.productGroup = productGroup;
      return this;
   }

   public ProtelPmsRevenueStavkaBuilder withTaxClassification(Integer taxClassification) {
      this.taxClassification = taxClassification;
      return this;
   }

   public ProtelPmsRevenueStavkaBuilder withText(String text) {
      this.text = text;
      return this;
   }

   public ProtelPmsRevenueStavkaBuilder withTotalAmount(String totalAmount) {
      this.totalAmount = totalAmount;
      return this;
   }

   public ProtelPMSRevenueStavkaItem build() {
      ProtelPMSRevenueStavkaItem item = new ProtelPMSRevenueStavkaItem(productGroup, totalAmount, taxClassification, text);
      // A type replaces "Revenue" only if it was set; without this check, a builder that never
      // called withType would clear the item's Type to null.
      if (null != type) {
         item.setType(type);
      }
      return item;
   }
}
