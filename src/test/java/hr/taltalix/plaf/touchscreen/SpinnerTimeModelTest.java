package hr.taltalix.plaf.touchscreen;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JSpinner;

import org.junit.Test;

/**
 * The time spinner steps one second up or down and shows what is set on it.
 */
public class SpinnerTimeModelTest {

    private static final long DEVET_SATI = 9 * 3600 * 1000L;

    /** Up then down brings the time back; a set time is kept as given. */
    @Test
    public void arrowsStepOneSecond() {
        SpinnerTimeModel model = new SpinnerTimeModel();
        model.setValue((Object) new Date(DEVET_SATI));
        assertEquals(DEVET_SATI, model.getValue().getTime());

        model.setValue((Object) model.getNextValue());
        assertEquals(DEVET_SATI + 1000L, model.getValue().getTime());
        model.setValue((Object) model.getPreviousValue());
        assertEquals(DEVET_SATI, model.getValue().getTime());
    }

    /** The spinner's listeners (its editor among them) get the time set on the model. */
    @Test
    public void setTimeReachesTheSpinner() {
        SpinnerTimeModel model = new SpinnerTimeModel();
        JSpinner spinner = new JSpinner(model);
        final List<Object> vrijednosti = new ArrayList<Object>();
        spinner.addChangeListener(e -> vrijednosti.add(((JSpinner) e.getSource()).getValue()));

        model.setValue((Object) new Date(DEVET_SATI));

        assertEquals(1, vrijednosti.size());
        assertEquals(new Date(DEVET_SATI), vrijednosti.get(0));
    }
}
