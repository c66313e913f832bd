/*
 * Delegates both lookups to the injected PsoService, which setPsoService must supply before any
 * call. findById returns the order alone. findById_2 reads the same order and then attaches its
 * items with a second query.
 */
package hr.taltalix.pos.guestordering;

import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.persistence.PsoService;

/**
 * Narudzbe gostiju (PSO) iz kojih su racuni kase preuzeti, iz MISH sustava preko PsoService
 * (bean "posGuestOrderingService").
 */
public class PosGuestOrderingServiceImpl implements PosGuestOrderingService {

	private PsoService psoService;

	@Override
	public NarudzbaGosta findById(Long idNarudzbeGosta) {
		return psoService.findNarudzbaGostaById(idNarudzbeGosta);
	}

	@Override
	public NarudzbaGosta findById_2(Long idNarudzbeGosta) {
		NarudzbaGosta narudzbaGosta = psoService.findNarudzbaGostaById(idNarudzbeGosta);
		// A missing order returns null and skips the item query.
		if (null != narudzbaGosta) {
			narudzbaGosta.setStavkeNarudzbeGosta(psoService.findStavkeNarudzbeGosta(idNarudzbeGosta));
		}
		return narudzbaGosta;
	}

	public void setPsoService(PsoService psoService) {
		this.psoService = psoService;
	}
}
