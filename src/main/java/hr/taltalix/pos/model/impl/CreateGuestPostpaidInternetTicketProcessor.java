/*
 * Declares a KasaKonobarProcessor that additionally accepts a smjestajniObjektId and a gostId
 * through setters.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.pos.model.KasaKonobarProcessor;

public interface CreateGuestPostpaidInternetTicketProcessor extends KasaKonobarProcessor {

	public void setSmjestajniObjektId(Long smjestajniObjektId);
	public void setGostId(Long gostId);
}
