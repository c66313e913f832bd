/*
 * Collects table and chair numbers, each -1 until set, and builds a BasicStol from them;
 * withStolStolica fills both from one text.
 */
package hr.taltalix.pos.data;

public class BasicStolBuilder {

    private int broj = -1;

    private int stolica = -1;

    private BasicStolBuilder() {
    }

    public static BasicStolBuilder getInstance() {
        return new BasicStolBuilder();
    }

    public BasicStolBuilder withBroj(int broj) {
        this.broj = broj;
        return this;
    }

    public BasicStolBuilder withStolica(int stolica) {
        this.stolica = stolica;
        return this;
    }

    public BasicStolBuilder withStolStolica(String stolStolica) {
        // Splits on a dot or a comma: "7,3" gives table 7 and chair 3, "7" gives chair -1, and a
        // non-numeric part throws NumberFormatException.
        String[] stolParts = stolStolica.split("[.,]");
        if (stolParts.length == 0)
            throw new IllegalArgumentException("Invalid stol: " + stolStolica);
        this.broj = Integer.parseInt(stolParts[0]);
        this.stolica = (stolParts.length > 1) ? Integer.parseInt(stolParts[1]) : -1;
        return this;
    }

    public BasicStol createBasicStol() {
        return new BasicStol(this.broj, this.stolica);
    }
}
