/*
 * Serves guest-order lookups through an injected PsoService and inherits all other data access
 * from the direct finder. It also narrows the lookup of cash registers by code to an
 * all-or-nothing check. setPsoService must be called before any guest-order method, because those
 * methods call the field directly.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.StavkaNarudzbeGosta;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.plugins.model.RecType;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class GastroFinderAlternativeImpl extends GastroFinderDirectImpl implements PraPosGasFinderService {

	/**
	 * Guest orders (PSO) are read over the same direct connection through the PSO service.
	 */
	private PsoService psoService;

	@Override
	public Collection<NarudzbaGosta> findAllNarudzbeGosta(Kasa kasa, Date datum) {
		// Only the register's gas id is passed on, so the PSO lookup depends on that id and on
		// none of the other fields of the Kasa.
		return psoService.findAllNarudzbeGosta(kasa.getGasId(), datum);
	}

	@Override
	public NarudzbaGosta findNarudzbaGostaById(long id) {
		return psoService.findNarudzbaGostaById(id);
	}

	@Override
	public List<StavkaNarudzbeGosta> findStavkeNarudzbeGosta(long narudzbaGostaId) {
		return psoService.findStavkeNarudzbeGosta(narudzbaGostaId);
	}

	public void setPsoService(PsoService psoService) {
		this.psoService = psoService;
	}

	@Override
	public Collection<Kasa> findKaseBySifre(List<String> sifre) throws ServiceException {
		if(null == sifre || sifre.isEmpty()) {
			throw new ProcessorException(BUNDLE.getString("message.nisteUnijeliSifruKase"));
		}
		// The filter keeps every register whose code appears in the list. The size check then
		// requires exactly one match per requested code, so a list with a repeated code such as
		// [A, A] matches one register against two codes and fails.
		List<Kasa> kase = findKaseAll().stream().filter(k -> sifre.contains(k.getSifra())).collect(Collectors.toList());
		if(kase.size() != sifre.size()) {
			throw new ProcessorException(BUNDLE.getString("error.nisuPronadjeneSveKaseProvjerite"));
		}
		return kase;
	}

	@Override
	public Collection<ConnectionType> getConnectionType() {
		return Collections.singletonList(ConnectionType.NOVA_VEZA);
	}

	/**
	 * Master data come from the MISH gastro system.
	 */
	@Override
	public Collection<RecType> getRecType() {
		return Collections.singletonList(RecType.MISH_REC);
	}
}
