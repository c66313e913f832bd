/*
 * Accumulates amounts into fifteen numbered subtotal buckets, plus a separate tip and a created
 * flag. Callers add to a bucket through its addSubtotalN method or overwrite one by number through
 * setSubtotalValue. The total is computed from the buckets on each call rather than stored.
 * negateSubtotals flips the sign of every bucket at once.
 */
package hr.taltalix.pos.pms.opera;

import java.lang.reflect.Field;
import java.math.BigDecimal;

public class Subtotals {
    private BigDecimal totalAmmount = new BigDecimal(0).setScale(2);

    /**
     * Buckets start at zero with scale 2, and BigDecimal.add keeps the larger scale, so adding 1.5
     * gives 1.50. An amount with three decimals would raise the scale to 3.
     */
    private BigDecimal subtotal1 = new BigDecimal(0).setScale(2);
    private BigDecimal subtotal2 = new BigDecimal(0).setScale(2);
    private BigDecimal subtotal3 = new BigDecimal(0).setScale(2);
    private BigDecimal subtotal4 = new BigDecimal(0).setScale(2);
    private BigDecimal subtotal5 = new BigDecimal(0).setScale(2);
    private BigDecimal subtotal6 = new BigDecimal(0).setScale(2);
    private BigDecimal subtotal7 = new BigDecimal(0).setScale(2);
    private BigDecimal subtotal8 = new BigDecimal(0).setScale(2);
    private BigDecimal subtotal9 = new BigDecimal(0).setScale(2);
    private BigDecimal subtotal10 = new BigDecimal(0).setScale(2);
    private BigDecimal subtotal11 = new BigDecimal(0).setScale(2);
    private BigDecimal subtotal12 = new BigDecimal(0).setScale(2);
    private BigDecimal subtotal13 = new BigDecimal(0).setScale(2);
    private BigDecimal subtotal14 = new BigDecimal(0).setScale(2);
    private BigDecimal subtotal15 = new BigDecimal(0).setScale(2);

    /**
     * Only set and read through its accessors; nothing else in this class changes it.
     */
    private boolean subtotalCreated = false;

    /**
     * The tip posted together with the subtotals.
     */
    private BigDecimal tip = new BigDecimal(0).setScale(2);

    public BigDecimal getTip() {
        return tip;
    }

    /**
     * Replaces the tip outright; unlike the buckets, it has no add method.
     */
    public void setTip(BigDecimal tip) {
        this.tip = tip;
    }

    /**
     * Getters return the current bucket value. BigDecimal is immutable, so callers cannot change a
     * bucket through the returned object.
     */
    public BigDecimal getSubtotal1() {
        return subtotal1;
    }

    /**
     * Adds to the bucket by replacing the field with a new sum, and a null amount makes
     * BigDecimal.add throw NullPointerException. The other addSubtotalN methods work the same way
     * on their own bucket.
     */
    public void addSubtotal1(BigDecimal subtotal1) {
        this.subtotal1 = this.subtotal1.add(subtotal1);
    }

    public BigDecimal getSubtotal2() {
        return subtotal2;
    }

    public void addSubtotal2(BigDecimal subtotal2) {
        this.subtotal2 = this.subtotal2.add(subtotal2);
    }

    public BigDecimal getSubtotal3() {
        return subtotal3;
    }

    public void addSubtotal3(BigDecimal subtotal3) {
        this.subtotal3 = this.subtotal3.add(subtotal3);
    }

    public BigDecimal getSubtotal4() {
        return subtotal4;
    }

    public void addSubtotal4(BigDecimal subtotal4) {
        this.subtotal4 = this.subtotal4.add(subtotal4);
    }

    public BigDecimal getSubtotal5() {
        return subtotal5;
    }

    public void addSubtotal5(BigDecimal subtotal5) {
        this.subtotal5 = this.subtotal5.add(subtotal5);
    }

    public BigDecimal getSubtotal6() {
        return subtotal6;
    }

    public void addSubtotal6(BigDecimal subtotal6) {
        this.subtotal6 = this.subtotal6.add(subtotal6);
    }

    public BigDecimal getSubtotal7() {
        return subtotal7;
    }

    public void addSubtotal7(BigDecimal subtotal7) {
        this.subtotal7 = this.subtotal7.add(subtotal7);
    }

    public BigDecimal getSubtotal8() {
        return subtotal8;
    }

    public void addSubtotal8(BigDecimal subtotal8) {
        this.subtotal8 = this.subtotal8.add(subtotal8);
    }

    public BigDecimal getSubtotal9() {
        return subtotal9;
    }

    public void addSubtotal9(BigDecimal subtotal9) {
        this.subtotal9 = this.subtotal9.add(subtotal9);
    }

    public BigDecimal getSubtotal10() {
        return subtotal10;
    }

    public void addSubtotal10(BigDecimal subtotal10) {
        this.subtotal10 = this.subtotal10.add(subtotal10);
    }

    public BigDecimal getSubtotal11() {
        return subtotal11;
    }

    public void addSubtotal11(BigDecimal subtotal11) {
        this.subtotal11 = this.subtotal11.add(subtotal11);
    }

    public BigDecimal getSubtotal12() {
        return subtotal12;
    }

    public void addSubtotal12(BigDecimal subtotal12) {
        this.subtotal12 = this.subtotal12.add(subtotal12);
    }

    public BigDecimal getSubtotal13() {
        return subtotal13;
    }

    public void addSubtotal13(BigDecimal subtotal13) {
        this.subtotal13 = this.subtotal13.add(subtotal13);
    }

    public BigDecimal getSubtotal14() {
        return subtotal14;
    }

    public void addSubtotal14(BigDecimal subtotal14) {
        this.subtotal14 = this.subtotal14.add(subtotal14);
    }

    public BigDecimal getSubtotal15() {
        return subtotal15;
    }

    public void addSubtotal15(BigDecimal subtotal15) {
        this.subtotal15 = this.subtotal15.add(subtotal15);
    }

    /**
     * Sums only the fifteen buckets and leaves out the tip. With subtotal1 at 10.00 and subtotal3
     * at -2.50, the result is 7.50.
     */
    public BigDecimal getTotalAmmount() {
        return subtotal1.add(subtotal2).add(subtotal3).add(subtotal4).add(subtotal5).add(subtotal6).add(subtotal7)
                .add(subtotal8).add(subtotal9).add(subtotal10).add(subtotal11).add(subtotal12).add(subtotal13).add(subtotal14).add(subtotal15);
    }

    /**
     * Changes the sign of each bucket, so 7.50 becomes -7.50, and a second call restores it. The
     * tip keeps its sign.
     */
    public void negateSubtotals() {
        subtotal1 = subtotal1.negate();
        subtotal2 = subtotal2.negate();
        subtotal3 = subtotal3.negate();
        subtotal4 = subtotal4.negate();
        subtotal5 = subtotal5.negate();
        subtotal6 = subtotal6.negate();
        subtotal7 = subtotal7.negate();
        subtotal8 = subtotal8.negate();
        subtotal9 = subtotal9.negate();
        subtotal10 = subtotal10.negate();
        subtotal11 = subtotal11.negate();
        subtotal12 = subtotal12.negate();
        subtotal13 = subtotal13.negate();
        subtotal14 = subtotal14.negate();
        subtotal15 = subtotal15.negate();
    }

    public boolean isSubtotalCreated() {
        return subtotalCreated;
    }

    public void setSubtotalCreated(boolean subtotalCreated) {
        this.subtotalCreated = subtotalCreated;
    }

    /**
     * Overwrites rather than adds: code 3 sets subtotal3 to value. A code outside 1 to 15, or
     * null, names no field. The NoSuchFieldException is then caught and printed, and every bucket
     * stays unchanged.
     */
    public void setSubtotalValue(Integer subtotalCode, BigDecimal value) {
    	try{
        	String fieldValue = "subtotal" + subtotalCode;
        	Field field = Subtotals.class.getDeclaredField(fieldValue);
        	field.setAccessible(true);
        	field.set(this, value);

    	}catch(NoSuchFieldException | IllegalAccessException e){
    		e.printStackTrace();
    	}
    }
}
