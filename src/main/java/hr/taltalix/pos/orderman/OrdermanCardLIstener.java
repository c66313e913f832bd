package hr.taltalix.pos.orderman;

/**
 * Slusac citaca kartica Orderman Columbus stanice: globalni id procitane kartice.
 */
public interface OrdermanCardLIstener {

	void cardRead(String globalId);
}
