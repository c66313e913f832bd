/*
 * Holds one configuration entry, keyed by idKase, tip and key, whose raw string value can be read
 * back as text, boolean, int or a list. Setting the value through the valued constructor or
 * setValue also rebuilds the upper-cased comma list that doesContain checks. equals and hashCode
 * cover idKase, tip, key and value but ignore id and oldValue. As a result, updateNeeded reports a
 * change when any of those four differ.
 */
package hr.taltalix.pos.data;

import hr.taltalix.common.utilities.UtilitiesText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class ParametarKase extends VersionControl {

    /**
     * -1 marks an entry that is not yet stored; existsOnDb tests for it.
     */
    private long id = -1;
    private long idKase = -1;
    private ParametarKaseType tip;
    private ParametarKaseKeyType key;
    private String value = "";
    /**
     * Derived from value by splitItems; constructors without a value leave it empty, matching the
     * empty default value.
     */
    private List<String> splittedValues = new ArrayList<>();

    private String oldValue;

    public ParametarKase() {}

    public ParametarKase(long idKase, ParametarKaseType tip, ParametarKaseKeyType key, String value) {
        this.idKase = idKase;
        this.tip = tip;
        this.key = key;
        this.value = value;
        splitItems();
    }

    public ParametarKase(long idKase, ParametarKaseType tip, ParametarKaseKeyType key) {
        this.idKase = idKase;
        this.tip = tip;
        this.key = key;
    }

    public long getId() {return id;}

    public void setId(long id) {this.id = id;}

    public long getIdKase() {return idKase;}

    public void setIdKase(long idKase) {this.idKase = idKase;}

    public ParametarKaseType getTip() {return tip;}

    public void setTip(ParametarKaseType tip) {this.tip = tip;}

    public ParametarKaseKeyType getKey() {return key;}

    public void setKey(ParametarKaseKeyType key) {this.key = key;}

    public String getValue() {return value;}

    public String getTextValue() {return getValueOrDefault("");}

    public String getValueOrDefault(String defaultValue) {
        return UtilitiesText.isNullOrEmpty(value) ? defaultValue : value;
    }

    public boolean getBooleanValueOrDefault(boolean defaultValue) {
        // Only a null value yields defaultValue. "1" or "true" in any case gives true, and any
        // other text, including "" and "0", gives false.
        if (Objects.isNull(value)) return defaultValue;
        if (value.equals("1") || value.equalsIgnoreCase("TRUE")) return true;
        return false;
    }

    public boolean getBooleanValue() {
        return getBooleanValueOrDefault(false);
    }

    public void setBooleanValue(boolean booleanValue) {
        if (booleanValue) {
            value = "1";
        }
        else {
            value = "0";
        }
    }

    public int getIntegerValue() throws NumberFormatException {return getIntegerValueOrDefault(0);}

    /**
     * A null or empty value returns defaultValue; otherwise Integer.parseInt runs, so "12" gives
     * 12 and "12a" throws NumberFormatException.
     */
    public int getIntegerValueOrDefault(Integer defaultValue) throws NumberFormatException {
        if (!UtilitiesText.isNullOrEmpty(value)) {
            return Integer.parseInt(value);
        }
        return defaultValue;
    }

    public String[] getSplitedValues(final String delimiter) {
        if (UtilitiesText.isNullOrEmpty(value)) {
            return new String[0];
        }
        // The value passes through UtilitiesText.autoCorrectLOVFromString before splitting, and
        // String.split treats delimiter as a regular expression.
        final String correctedValue = UtilitiesText.autoCorrectLOVFromString(value, delimiter);
        return correctedValue.split(delimiter);
    }

    public void setValue(String value) {this.value = value;splitItems();}

    public boolean contains(final String sifra) {
        // Plain substring search on the raw value: with value "AB,C", contains("B") is true while
        // doesContain("B") is false.
        return value != null && sifra != null && value.contains(sifra);
    }

    public String getOldValue() {
        if (Objects.isNull(oldValue)) return "";
        return oldValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares getClass instead of using instanceof, so a subclass instance never equals a
        // plain ParametarKase.
        if (o == null || getClass() != o.getClass()) return false;

        ParametarKase that = (ParametarKase) o;

        if (idKase != that.idKase) return false;
        if (!Objects.equals(key, that.key)) return false;
        if (tip != that.tip) return false;
        if (!Objects.equals(value, that.value)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (int) (idKase ^ (idKase >>> 32));
        result = 31 * result + (tip != null ? tip.hashCode() : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    public boolean updateNeeded(Object o) {
        return !equals(o);
    }

    public String getName() {
        return tip.name() + " - " + key;
    }

    public ParametarKase copy() {
        // id and oldValue are not copied, so the copy has id -1 and existsOnDb returns false for
        // it; setValue rebuilds its split list.
        ParametarKase parametarKase = new ParametarKase();
        parametarKase.setIdKase(idKase);
        parametarKase.setKey(key);
        parametarKase.setTip(tip);
        parametarKase.setValue(value);
        return parametarKase;
    }

    public boolean existsOnDb(){
        return id != -1;
    }

    public static String generateMapKey(ParametarKaseType tip,ParametarKaseKeyType key) {
        // Uses the same "tip - key" layout as getName, which calls tip.name() instead of relying
        // on the implicit string conversion.
        return tip + " - " + key;
    }

    public boolean doesContain(String item){
        if (UtilitiesText.isNullOrEmpty(item)) return false;
        // Upper-cases the item but does not trim it, so " a" does not match a stored item "A".
        return splittedValues.contains(item.toUpperCase());
    }

    public List<String> getSplittedValues() {
        return splittedValues;
    }

    /**
     * "a, b,,c " becomes [A, B, C]. A null or empty value gives an empty list.
     */
    private void splitItems(){
        if (UtilitiesText.isNullOrEmpty(value)) {
            splittedValues = new ArrayList<>();
            return;
        }
        splittedValues = Arrays.stream(value.toUpperCase().split(","))
            .map(String::trim)
            .filter(s -> !UtilitiesText.isNullOrEmpty(s))
            .collect(Collectors.toList());
    }
}
