/*
 * Runs the inherited Racun conversion, but takes GAS ids straight from each POS entity's gasId
 * field instead of searching the finder by code, and declares OnlineGasRacun as its target.
 * Because checkId is bypassed, an entity without a gasId yields null rather than a
 * ServiceException.
 */
package hr.taltalix.posgas.model.converters;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.posgas.model.data.OnlineGasRacun;

import java.util.ResourceBundle;

public class RacunToGasConverter extends MishCheckedRacunToGasConverter {

	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

	@Override
	protected Long getVrstaPlacanjaId(Kasa kasa, VrstaNaplate vrstaNaplate) {
		return vrstaNaplate.getGasId();
	}

	@Override
	protected Long getNacinPotrosnjeId(Kasa kasa, Racun racun) {
		Cjenik cjenik = cjenikService.findById(racun.getCjenikId());
		return cjenik.getGasId();
	}

	@Override
	protected Long getKonobarId(Kasa kasa, Racun racun) {
		Konobar konobar = konobarService.findById(racun.getKonobarId());
		return konobar.getGasId();
	}

	/**
	 * Disables the lookup by unit number, so the accommodation unit comes only from a numeric
	 * SMJESTAJNA_JEDINICA_ID detail.
	 */
	@Override
	protected Long getSmjestajnaJedinicaFromObjekt(Long smjestajniObjekId, String detalj) {
		return null;
	}

	@Override
	protected Long getProizvodId(Kasa kasa, Artikal artikal) {
		return artikal.getGasId();
	}

	@Override
	protected Long getPoreznaGrupaId(Kasa kasa, Artikal artikal) {
		return artikal.getPoreznaGrupa().getGasId();
	}

	@Override
	protected Long getMjestoTroskaId(Kasa kasa, Stavka stavka) {
		return stavka.getMjestoTroskaGasId();
	}

	/**
	 * The conversion logic is inherited unchanged; only the declared target class differs.
	 */
	@Override
	public Class[] getTargetClasses() {
		return new Class[] { OnlineGasRacun.class };
	}

}
