package hr.taltalix.pos.pms.protel.factory;

import hr.taltalix.common.UserException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.PoreznaGrupa;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.pms.protel.ProtelPMSRevenueStavkaItem;
import hr.taltalix.pos.pms.protel.factory.builder.ProtelPmsRevenueStavkaBuilder;

import java.util.ResourceBundle;

public final class ProtelPmsRevenueStavkaFactory {

    private static ProtelPmsRevenueStavkaFactory INSTANCE;
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

    private ProtelPmsRevenueStavkaFactory() {
        // no instantiation
    }

    /**
     * Factory za kreiranje Protel objekta koji predstavlja stavku
     * @return ProtelPmsRevenueStavkaFactory
     */

    public static ProtelPmsRevenueStavkaFactory getFactory() {
        if (INSTANCE == null) {
            INSTANCE = new ProtelPmsRevenueStavkaFactory();
        }
        return INSTANCE;
    }

    /**
     * The product group is checked before the item, so a null poreznaGrupa is reported even when
     * stavka is also null.
     */
    public ProtelPMSRevenueStavkaItem buildProtelPMSStavkaItem(PoreznaGrupa poreznaGrupa, Stavka stavka) {

        return ProtelPmsRevenueStavkaBuilder.aBuilder()
                .withType("Revenue")
                .withProductGroup(getProductGroup(poreznaGrupa))
                .withTaxClassification(getTaxClassification(stavka))
                .withText(stavka.getNaziv())
                .withTotalAmount(stavka.getIznos().toString())
                .build();
    }

    /**
     * Vraca product group ID
     * @param poreznaGrupa Porezna grupa
     * @return Product group Id
     */
    private Long getProductGroup(PoreznaGrupa poreznaGrupa) {
        if (poreznaGrupa == null) {
            throw new UserException(BUNDLE, "error.kreiranjeStavke.null.productGrup");
        }

        return Long.valueOf(poreznaGrupa.getSifra());
    }

    /**
     * Vraca tax classification kao spoj broja iz PDV stope i PPOT stope
     * @param stavka Stavka racuna
     * @return Broj koji oznacava poreznu stopu
     */
    private int getTaxClassification(Stavka stavka) {
        // Checks before any stavka getter, so a null item gives a UserException rather than a
        // NullPointerException.
        if (stavka == null) {
            throw new UserException(BUNDLE, "error.null.kreiranjeStavke");
        }

        // Joins the integer parts of the two rates as text. PDV 25 and PPOT 3 give "253", which is
        // 253. Fractions are dropped, so 13.5 counts as 13.
        return Integer.parseInt(String.format("%s%s", stavka.getStopaPdv().intValue(), stavka.getStopaPpot().intValue()));
    }
}
