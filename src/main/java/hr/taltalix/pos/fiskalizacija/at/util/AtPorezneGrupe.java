/*
 * Maps a VAT rate percentage to its AtVat group and returns that group's string form. Each
 * instance fills its own map in the constructor, and getInstance returns a new object on every
 * call rather than a shared one. A rate with no group raises IllegalArgumentException, with a
 * localized message followed by the rate.
 */
package hr.taltalix.pos.fiskalizacija.at.util;

import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

public class AtPorezneGrupe {

    private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

    /**
     * Every key is set to scale 2 because BigDecimal equals and hashCode take scale into account,
     * so 20.00 matches this key but 20 or 20.0 does not.
     */
    private static final BigDecimal STANDARD_STOPA = BigDecimal.valueOf(20).setScale(2, RoundingMode.HALF_UP);
    private static final BigDecimal REDUCED_1_STOPA = BigDecimal.valueOf(13).setScale(2, RoundingMode.HALF_UP);
    private static final BigDecimal REDUCED_2_STOPA = BigDecimal.valueOf(10).setScale(2, RoundingMode.HALF_UP);
    /**
     * valueOf(2.5) yields 2.5, which setScale turns into the key 2.50.
     */
    private static final BigDecimal SPECIAL_STOPA = BigDecimal.valueOf(2.5).setScale(2, RoundingMode.HALF_UP);
    private static final BigDecimal ZERO_STOPA = BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);

    private final Map<BigDecimal, AtVat> porezneGrupe;

    public AtPorezneGrupe() {
        this.porezneGrupe = new HashMap<>();
        this.populatePorezneGrupeByStopa();
    }

    public static AtPorezneGrupe getInstance() {
        return new AtPorezneGrupe();
    }

    private void populatePorezneGrupeByStopa() {
        porezneGrupe.put(STANDARD_STOPA, AtVat.STANDARD);
        porezneGrupe.put(REDUCED_1_STOPA, AtVat.REDUCED_1);
        porezneGrupe.put(REDUCED_2_STOPA, AtVat.REDUCED_2);
        porezneGrupe.put(SPECIAL_STOPA, AtVat.SPECIAL);
        porezneGrupe.put(ZERO_STOPA, AtVat.ZERO);
    }

    /**
     * The caller must pass the rate at scale 2 to get a match, for example 13.00 resolves to
     * REDUCED_1, while 13 or null throws because the lookup returns null.
     */
    public String getNazivByStopa(final BigDecimal stopa) {
        AtVat poreznaGrupa = porezneGrupe.get(stopa);
        if (Objects.isNull(poreznaGrupa)) {
            throw new IllegalArgumentException(BUNDLE.getString("error.fiskal.stopaAt") + ":" + stopa);
        }
        return poreznaGrupa.toString();
    }
}
