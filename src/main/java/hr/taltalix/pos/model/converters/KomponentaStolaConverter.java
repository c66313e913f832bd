/*
 * Immutable carrier for one table-layout component. The constructor takes all nine values and the
 * getters return them unchanged, with no checks or conversion. Any null Integer passes through as
 * it is.
 */
package hr.taltalix.pos.model.converters;

/**
 * A table-layout component in transfer form, with its type as the KomponentaStolaType name and
 * the layout by id; KomponentaStola is built from it.
 */
public class KomponentaStolaConverter {

    /**
     * Table number, chair count, position, size and colour are boxed Integers, so each of them may
     * be null.
     */
    private final Integer brojStola;
    private final Integer brojStolica;
    private final Integer x;
    private final Integer y;
    private final Integer width;
    private final Integer height;
    /**
     * Kept as a plain String; nothing in this class checks it against KomponentaStolaType.
     */
    private final String tip;
    /**
     * A primitive long, unlike the other fields, so a missing layout cannot be represented as null
     * here.
     */
    private final long layout;
    private final Integer bgColor;

    public KomponentaStolaConverter(Integer brojStola, Integer brojStolica, Integer x, Integer y, Integer width,
            Integer height, String tip, long layout, Integer bgColor) {
        this.brojStola = brojStola;
        this.brojStolica = brojStolica;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.tip = tip;
        this.layout = layout;
        this.bgColor = bgColor;
    }

    public Integer getBrojStola() {
        return brojStola;
    }

    public Integer getBrojStolica() {
        return brojStolica;
    }

    public Integer getX() {
        return x;
    }

    public Integer getY() {
        return y;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public String getTip() {
        return tip;
    }

    public long getLayout() {
        return layout;
    }

    public Integer getBgColor() {
        return bgColor;
    }
}
