/*
 * Event object that carries a bill and its payment list, and lets a handler record a card type and
 * an exception for the code that raised it to read back. The payment list is passed to the
 * TypedPluginEvent superclass as its payload, together with the event type.
 */
package hr.taltalix.pos.model.event.naplata;

import hr.taltalix.common.processor.TypedPluginEvent;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;

import java.util.List;

public class EftPostNaplataEvent extends TypedPluginEvent {

    public static final String ADD_TYPE = "0";

    private Exception exception;
    private int consumed;
    private String eftNaplataKarticaTip = "";
    private final Racun racun;
    private List<NaplataDataHolder> naplateRacuna;

    /**
     * The same payment list becomes the superclass payload and is also kept here for
     * getNaplateRacuna.
     */
    public EftPostNaplataEvent(Racun racun, List<NaplataDataHolder> naplateRacuna, String eventType) {
        super(naplateRacuna, eventType);
        this.racun = racun;
        this.naplateRacuna = naplateRacuna;
    }

    public Exception getException() {
        return exception;
    }

    public int getConsumed() {
        return consumed;
    }

    public Racun getRacun() {
        return racun;
    }

    public List<NaplataDataHolder> getNaplateRacuna() {
        return naplateRacuna;
    }

    /**
     * The field starts as an empty string, so this answers false until a non-empty card type is
     * set.
     */
    public boolean isEftNaplata() {
        return !eftNaplataKarticaTip.isEmpty();
    }

    public String getEftNaplataKarticaTip() {
        return eftNaplataKarticaTip;
    }

    public void setEftNaplataKarticaTip(String eftNaplataKarticaTip) {
        this.eftNaplataKarticaTip = eftNaplataKarticaTip;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
