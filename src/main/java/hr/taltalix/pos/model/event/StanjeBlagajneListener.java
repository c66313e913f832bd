package hr.taltalix.pos.model.event;

import java.util.EventListener;

/**
 * Obavijest o promjeni datuma rada (otvaranje/zatvaranje blagajne).
 */
public interface StanjeBlagajneListener extends EventListener {

	void datumCahnged(DatumEvent e);
}
