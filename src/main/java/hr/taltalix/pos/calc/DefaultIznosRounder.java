package hr.taltalix.pos.calc;

import java.math.BigDecimal;

/**
 * Rounds amounts to a fixed scale, half up unless another rounding mode (a BigDecimal.ROUND_*
 * constant) is given. Doubles are rounded from their exact binary value.
 */
public class DefaultIznosRounder implements IznosRounder {

    private final int scale;
    private final int roundingMode;

    public DefaultIznosRounder(int scale) {
        this(scale, BigDecimal.ROUND_HALF_UP);
    }

    public DefaultIznosRounder(int scale, int roundingMode) {
        this.scale = scale;
        this.roundingMode = roundingMode;
    }

    @Override
    public BigDecimal round(BigDecimal iznos) {
        if (null == iznos) {
            return null;
        }
        return iznos.setScale(scale, roundingMode);
    }

    @Override
    public BigDecimal round(int iznos) {
        return round(BigDecimal.valueOf(iznos));
    }

    @Override
    public BigDecimal round(double iznos) {
        return round(new BigDecimal(iznos));
    }

    /**
     * Rounds one decimal at a time from startPrecision down to the scale, so 10.44445 from 5
     * decimals goes 10.4445, 10.445, 10.45. A start below the scale rounds straight to the scale.
     */
    @Override
    public BigDecimal roundDeep(BigDecimal iznos, int startPrecision) {
        if (null == iznos) {
            return null;
        }
        BigDecimal result = iznos;
        for (int precision = startPrecision; precision > scale; precision--) {
            result = result.setScale(precision, roundingMode);
        }
        return round(result);
    }
}
