package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;

/**
 * Izrada racuna iz postojecih, bean "racunFactory".
 */
public class RacunFactory {

	/**
	 * Novi (nespremljeni) storno racun za zadani racun na kasi: preuzima narudzbu, cjenik, valutu,
	 * tecaj, porezni dogadjaj, stol i popust originala, a iznosi (total, iznos popusta) su mu
	 * negirani. Broj racuna, datum, konobara i vezu na original postavlja pozivatelj.
	 */
	public Racun storno(Kasa kasa, Racun racun) {
		Racun storno = new Racun();
		storno.setKasaId(kasa.getId());
		storno.setGodina(kasa.getGodina());
		storno.setDatum(kasa.getDatum());
		storno.setRedniBrojNarudzbe(racun.getRedniBrojNarudzbe());
		storno.setCjenikId(racun.getCjenikId());
		storno.setCjenikNaziv(racun.getCjenikNaziv());
		storno.setSifraMjestaPrihoda(racun.getSifraMjestaPrihoda());
		storno.setDomacaValuta(racun.getDomacaValuta());
		storno.setStranaValuta(racun.getStranaValuta());
		storno.setTecaj(racun.getTecaj());
		storno.setTecajIzracun(racun.getTecajIzracun());
		storno.setPorezniDogadjajId(racun.getPorezniDogadjajId());
		storno.setPorezniDogadjajNaziv(racun.getPorezniDogadjajNaziv());
		storno.setStol(racun.getStol());
		storno.setStolica(racun.getStolica());
		if (null != racun.getBrojGostiju()) {
			storno.setBrojGostiju(racun.getBrojGostiju());
		}
		storno.setPopustTip(racun.getPopustTip());
		storno.setStopaPopust(racun.getStopaPopust());
		storno.setIznosPopust(racun.getIznosPopust().negate());
		storno.setTotal(racun.getTotal().negate());
		return storno;
	}
}
