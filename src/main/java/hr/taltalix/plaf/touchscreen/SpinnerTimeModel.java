package hr.taltalix.plaf.touchscreen;

import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractSpinnerModel;

/**
 * Spinner koji bira vrijeme. Inkrementira za jednu sekundu.
 *
 */
public class SpinnerTimeModel extends AbstractSpinnerModel {
    /**
     * Scratch calendar. Every method calls setTime on it first, so no state carries over between
     * calls.
     */
    private Calendar cal; // Kalendar koji nam pomaze u racunanju novog vremena
    private Date currentDate = new Date(0); // Trenutno vrijednost

    public SpinnerTimeModel() {
        cal = Calendar.getInstance(); // Uzmi defaultni kalendar
    }

    /** Vrati trenutnu vrijednost */
    @Override
    public Date getValue() {
        return currentDate;
    }

    /** Postavi nas spinner na zadani datum i javi promjenu slusacima */
    @Override
    public void setValue(Object value) {
        // Non-Date values, null included, are ignored without error.
        if (!(value instanceof Date))
            return;
        Date date = (Date) value;
        cal.setTime(date);
        // currentDate is changed in place, so a Date already returned by getValue also changes on
        // later setValue calls.
        currentDate.setTime(cal.getTime().getTime());
        fireStateChanged();
    }

    /** Isto funkcionira setValue */
    public void setValue(Date value) {
        cal.setTime(value);
        currentDate.setTime(cal.getTime().getTime());
        fireStateChanged();
    }

    /** Uzmi sljedecu vrijednost, odnosno +1 sekundu */
    @Override
    public Date getNextValue() {
        cal.setTime(currentDate);
        cal.add(Calendar.SECOND, 1);
        return cal.getTime();
    }

    /** Uzmi prethodnu vrijednost, odnosno -1 sekundu */
    @Override
    public Date getPreviousValue() {
        cal.setTime(currentDate);
        cal.add(Calendar.SECOND, -1);
        return cal.getTime();
    }
}
