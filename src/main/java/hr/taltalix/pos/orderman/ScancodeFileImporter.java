/*
 * Replaces the Orderman scancode actions and article groups stored for one cash register (kasa)
 * with those carried by a source register record. importAll keeps the target kasa in a field and
 * clears its existing data through OrdermanService. It then converts each source action and each
 * source group into a pos.data entity stamped with the kasa id, and saves it. setOrdermanService
 * must be called before importAll.
 */
package hr.taltalix.pos.orderman;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ScancodeAkcija;
import hr.taltalix.pos.data.ScancodeTip;
import hr.taltalix.pos.model.FileImporter;
import hr.taltalix.pos.orderman.data.OrdermanService;
import hr.taltalix.posexporter.data.OmanGrupaArtikla;
import hr.taltalix.posexporter.data.OrdermanScancodeAkcija;

import java.util.HashMap;

public class ScancodeFileImporter implements FileImporter {
	private Kasa kasa;
	private OrdermanService ordermanService;
	private HashMap<Long, Long> staraNovaGrupaMap = new HashMap<Long, Long>();

	@Override
	public void importAll(Kasa kasa, hr.taltalix.pos.data.maticni.Kasa source)
			throws ProcessorException {
		// Kept in a field because every create method reads the kasa id from here rather than
		// taking it as a parameter.
		this.kasa = kasa;

		ordermanService.deleteAll(kasa);

		// Actions are created before groups, and each step clears its own stored data for the kasa
		// before saving.
		createOrdermanScancodeAkcijaAll(source.getOrdermanScancodeAkcija());
		createOrdermanGrupeAll(source.getOmanGrupaArtikla());
	}

	private void createOrdermanScancodeAkcijaAll(
			OrdermanScancodeAkcija[] ordermanScancodeAkcijas) {
		ordermanService.deleteAll(kasa);
		for (OrdermanScancodeAkcija akcija : ordermanScancodeAkcijas) {
			createOrdermanScancodeAkcija(akcija);
		}
	}

	private void createOrdermanScancodeAkcija(OrdermanScancodeAkcija source) {
		ScancodeAkcija target = new ScancodeAkcija();
		target.setKasaId(kasa.getId());
		target.setScancode(source.getScancode());
		target.setSifraAkcije(source.getAkcija());
		target.setTIP(createScancodeTip(source.getTip()));
		target.setButtonColor(source.getButtonColor());
		target.setButtonText(source.getButtonText());
		target.setButtonTextSize(source.getButtonTextSize());
		target.setButtonTextBoldState(source.getButtonTextBoldState());

		ordermanService.save(target);
	}

	/**
	 * Matches the source string against each constant's toString; any unmatched string falls back
	 * to ARTIKAL.
	 */
	private ScancodeTip createScancodeTip(String tip) {
		if (tip.equals((ScancodeTip.GRUPA).toString()))
			return ScancodeTip.GRUPA;
		else if (tip.equals((ScancodeTip.ARTIKAL).toString()))
			return ScancodeTip.ARTIKAL;
		else if (tip.equals((ScancodeTip.FILTER).toString()))
			return ScancodeTip.FILTER;
		else
			return ScancodeTip.ARTIKAL;
	}

	private void createOrdermanGrupeAll(OmanGrupaArtikla[] omanGrupaArtiklas) {
		// Removes the existing groups and their links for this kasa, so the new rows are not added
		// next to old ones.
		ordermanService.deleteAllOmanGrupeAndVezeByKasa(kasa);
		for (OmanGrupaArtikla grupa : omanGrupaArtiklas) {
			createOmanGrupuArtikala(grupa);
		}
	}

	private void createOmanGrupuArtikala(OmanGrupaArtikla source) {
		// Fully qualified because the posexporter type of the same simple name is imported.
		hr.taltalix.pos.data.OmanGrupaArtikla target = new hr.taltalix.pos.data.OmanGrupaArtikla();
		target.setKasaId(kasa.getId());
		target.setNaziv(source.getNaziv());
		target.setScancode(source.getScancode());

		ordermanService.save(target);
	}

	public void setOrdermanService(OrdermanService ordermanService) {
		this.ordermanService = ordermanService;
	}

}
