/*
 * Builds receipt line items (Stavka) for a bill from price-list articles (ArtikalCjenika). The
 * private create path copies identifiers, tax delivery, cost centre, quantity and flags from the
 * given article. It then looks the article up again through artikalCjenikaService and takes the
 * order-sent flag, names and unit price from that copy. The other entry points reuse this path or
 * mirror it: copying an existing item, building a reversal (storno) with negated amounts,
 * attaching a sequence (Slijed), or overriding the price. setArtikalCjenikaService must be called
 * before any create method, because every path calls findById.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.pos.calc.DefaultIznosRounder;
import hr.taltalix.pos.calc.IznosRounder;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Slijed;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.StavkaFactory;

import java.math.BigDecimal;
import java.util.Date;

public class DefaultStavkaFactory implements StavkaFactory {
	/**
	 * Injected through the setter and null until then; each create path dereferences it.
	 */
	private ArtikalCjenikaService artikalCjenikaService;
	/**
	 * Used only to round the maximum discount rate, with a DefaultIznosRounder constructed with 2.
	 */
	private IznosRounder iznosRounder = new DefaultIznosRounder(2);

	/**
	 * Rebuilds the item from the article currently stored under fromStavka's article id, so name
	 * and unit price come from the current price list. The fields set afterwards then overwrite
	 * the article-derived values with the source item's own values.
	 */
	@Override
	public Stavka create(Stavka fromStavka) {
		ArtikalCjenika artikalCjenika = artikalCjenikaService.findById(fromStavka.getArtikalCjenikaId());
		Stavka stavka = create(fromStavka.getRacunId(), artikalCjenika, fromStavka.getKolicina());

		stavka.setRedniBroj(fromStavka.getRedniBroj());

		// Copies the source flag as is, including false, replacing whatever collectPoslanaNarudzba
		// set.
		stavka.setPoslanaNarudzba(fromStavka.isPoslanaNarudzba());
		stavka.setKomentar(fromStavka.getKomentar());
		stavka.setSlikovniKomentar(fromStavka.getSlikovniKomentar());
		stavka.setSlijed(fromStavka.getSlijed());
		stavka.setRedoslijedSljeda(fromStavka.getRedoslijedSljeda());
		stavka.setPoreznaIsporukaId(fromStavka.getPoreznaIsporukaId());
		stavka.setMjestoTroskaGasId(fromStavka.getMjestoTroskaGasId());
		stavka.setMjestoTroskaSifra(fromStavka.getMjestoTroskaSifra());
		stavka.setMjestoTroskaNaziv(fromStavka.getMjestoTroskaNaziv());
		stavka.setIznosPovratnaNaknada(fromStavka.getIznosPovratnaNaknada());
		stavka.setKnjigovodstvenaGrupa(fromStavka.getKnjigovodstvenaGrupa());
		stavka.setOznakaProizvoda(fromStavka.getOznakaProizvoda());

		return stavka;
	}

	/**
	 * Starts from create(stavka), then restores the original's names and prices so the reversal
	 * matches what was charged even if the price list changed since. Quantity and money amounts
	 * are negated; rates are copied unchanged. For example, quantity 2 and iznos 10.00 become -2
	 * and -10.00. Every value that is negated must be non-null on the source item.
	 */
	@Override
	public Stavka storno(Stavka stavka) {
		Stavka stornoStavka = create(stavka);

		stornoStavka.setNaziv(stavka.getNaziv());
		stornoStavka.setKraciNaziv(stavka.getKraciNaziv());

		stornoStavka.setJedinicnaCijenaOriginal(stavka.getJedinicnaCijenaOriginal());
		stornoStavka.setJedinicnaCijena(stavka.getJedinicnaCijena());

		stornoStavka.setKolicina(stavka.getKolicina().negate());
		stornoStavka.setRaspodjelaKolicina(stavka.getRaspodjelaKolicina());

		stornoStavka.setIznos(stavka.getIznos().negate());

		stornoStavka.setIznosPopust(stavka.getIznosPopust().negate());

		stornoStavka.setIznosPdv(stavka.getIznosPdv().negate());
		stornoStavka.setIznosPpot(stavka.getIznosPpot().negate());

		stornoStavka.setStopaPopustMax(stavka.getStopaPopustMax());

		stornoStavka.setStopaPopust(stavka.getStopaPopust());
		stornoStavka.setStopaPdv(stavka.getStopaPdv());
		stornoStavka.setStopaPpot(stavka.getStopaPpot());

		stornoStavka.setMjestoTroskaGasId(stavka.getMjestoTroskaGasId());
		stornoStavka.setMjestoTroskaSifra(stavka.getMjestoTroskaSifra());
		stornoStavka.setMjestoTroskaNaziv(stavka.getMjestoTroskaNaziv());

		stornoStavka.setIznosPovratnaNaknada(stavka.getIznosPovratnaNaknada());
		stornoStavka.setKnjigovodstvenaGrupa(stavka.getKnjigovodstvenaGrupa());
		stornoStavka.setOznakaProizvoda(stavka.getOznakaProizvoda());

		return stornoStavka;
	}

	@Override
	public Stavka create(Racun racun, ArtikalCjenika artikalCjenika, BigDecimal kolicina) {
		return create(racun.getId(), artikalCjenika, kolicina);
	}

	/**
	 * Shared core for new items. Fields set directly come from the artikalCjenika passed in; the
	 * getPoreznaGrupa().getZavrsnaPoreznaIsporuka() chain and getMjestoTroska() must all be
	 * non-null. VrijemeDodavanja is stamped with the current time.
	 */
	private Stavka create(Long racunId, ArtikalCjenika artikalCjenika, BigDecimal kolicina) {
		Stavka stavka = new Stavka();
		stavka.setIdKalkulacije(artikalCjenika.getArtikal().getIdKalkulacije());
		stavka.setGasId(artikalCjenika.getArtikal().getGasId());
		stavka.setRacunId(racunId);
		stavka.setArtikalCjenikaId(artikalCjenika.getId());
		stavka.setPoreznaIsporukaId(artikalCjenika.getArtikal().getPoreznaGrupa().getZavrsnaPoreznaIsporuka().getId());
		stavka.setKolicina(kolicina);
		stavka.setIzmjenjivaCijena(artikalCjenika.getArtikal().isIzmjenjivaCijena());
		stavka.setStopaPopustMax(getMaksimalanPopust(artikalCjenika));
		stavka.setMjestoTroskaGasId(artikalCjenika.getMjestoTroska().getGasId());
		stavka.setMjestoTroskaSifra(artikalCjenika.getMjestoTroska().getSifra());
		stavka.setMjestoTroskaNaziv(artikalCjenika.getMjestoTroska().getNaziv());
		stavka.setIznosPovratnaNaknada(artikalCjenika.getArtikal().getPovratnaNaknada());
		stavka.setVrijemeDodavanja(new Date());
		stavka.setKnjigovodstvenaGrupa(artikalCjenika.getArtikal().getKnjigovodstvenaGrupa());
		stavka.setParametar(artikalCjenika.getArtikal().getParametar());
		stavka.setOznakaProizvoda(artikalCjenika.getArtikal().getOznakaProizvoda());

		// Names, unit price and the order-sent flag are taken from this freshly loaded copy, not
		// from the argument.
		ArtikalCjenika artikalCjenikaById = artikalCjenikaService.findById(stavka.getArtikalCjenikaId());

		collectPoslanaNarudzba(stavka, artikalCjenikaById);
		collectNaziv(stavka, artikalCjenikaById);
		collectJedinicnaCijenaOriginal(stavka, artikalCjenikaById);
		// Must run after collectJedinicnaCijenaOriginal, because it copies the price that step
		// stores.
		collectJedinicnaCijena(stavka);

		return stavka;
	}

	/**
	 * Repeats the core create steps, but lets the caller supply a changed unit price and a
	 * sequence.
	 */
	@Override
	public Stavka createWithPrice(Long racunId, ArtikalCjenika artikalCjenika, BigDecimal kolicina, Slijed slijed,
			BigDecimal izmijenjenaCijena) {
		Stavka stavka = new Stavka();
		stavka.setIdKalkulacije(artikalCjenika.getArtikal().getIdKalkulacije());
		stavka.setGasId(artikalCjenika.getArtikal().getGasId());
		stavka.setRacunId(racunId);
		stavka.setArtikalCjenikaId(artikalCjenika.getId());
		stavka.setPoreznaIsporukaId(artikalCjenika.getArtikal().getPoreznaGrupa().getZavrsnaPoreznaIsporuka().getId());
		stavka.setKolicina(kolicina);
		stavka.setIzmjenjivaCijena(artikalCjenika.getArtikal().isIzmjenjivaCijena());
		stavka.setStopaPopustMax(getMaksimalanPopust(artikalCjenika));
		stavka.setMjestoTroskaGasId(artikalCjenika.getMjestoTroska().getGasId());
		stavka.setMjestoTroskaSifra(artikalCjenika.getMjestoTroska().getSifra());
		stavka.setMjestoTroskaNaziv(artikalCjenika.getMjestoTroska().getNaziv());
		stavka.setIznosPovratnaNaknada(artikalCjenika.getArtikal().getPovratnaNaknada());
		stavka.setVrijemeDodavanja(new Date());
		stavka.setKnjigovodstvenaGrupa(artikalCjenika.getArtikal().getKnjigovodstvenaGrupa());
		stavka.setParametar(artikalCjenika.getArtikal().getParametar());
		stavka.setOznakaProizvoda(artikalCjenika.getArtikal().getOznakaProizvoda());

		ArtikalCjenika artikalCjenikaById = artikalCjenikaService.findById(stavka.getArtikalCjenikaId());

		collectPoslanaNarudzba(stavka, artikalCjenikaById);
		collectNaziv(stavka, artikalCjenikaById);

		// BigDecimal.equals also compares scale, so 10.0 against a stored 10.00 counts as
		// different and takes the override branch, though with the same value. A stored 12.00 with
		// izmijenjenaCijena 10.00 gives an original price of 10.00. A null izmijenjenaCijena is
		// also unequal, so the original price becomes null.
		if (!artikalCjenikaById.getCijena().equals(izmijenjenaCijena)) {
			stavka.setJedinicnaCijenaOriginal(izmijenjenaCijena);
		} else {
			collectJedinicnaCijenaOriginal(stavka, artikalCjenikaById);
		}

		collectJedinicnaCijena(stavka);
		// Without a sequence, the text is null and the order is 0.
		stavka.setSlijed(null != slijed ? slijed.getTekst() : null);
		stavka.setRedoslijedSljeda(null != slijed ? slijed.getRedoslijed().intValue() : 0);
		return stavka;
	}

	/**
	 * Converts the article's maximum discount by multiplying by 100 and rounding. For example,
	 * 0.15 becomes 15.00 before rounding. A missing value yields rounded zero rather than null.
	 */
	private BigDecimal getMaksimalanPopust(ArtikalCjenika artikalCjenika) {
		BigDecimal maksimalanPopust = artikalCjenika.getMaksimalanPopust();
		if (null == maksimalanPopust) {
			return iznosRounder.round(BigDecimal.ZERO);
		}
		return iznosRounder.round(maksimalanPopust.multiply(new BigDecimal(100)));
	}

	/**
	 * Same as the three-argument create, plus the sequence text and order. Without a Slijed these
	 * are null and 0.
	 */
	@Override
	public Stavka create(Racun racun, ArtikalCjenika artikalCjenika, BigDecimal kolicina, Slijed slijed) {
		Stavka stavka = create(racun, artikalCjenika, kolicina);
		stavka.setSlijed(null != slijed ? slijed.getTekst() : null);
		stavka.setRedoslijedSljeda(null != slijed ? slijed.getRedoslijed().intValue() : 0);
		return stavka;
	}

	/**
	 * Only ever sets true, never false. The item counts as already sent when its cost centre does
	 * not print orders, or when the article is a percentage of the bill. Otherwise the flag keeps
	 * whatever value a new Stavka starts with.
	 */
	private void collectPoslanaNarudzba(Stavka stavka, ArtikalCjenika artikalCjenika) {
		if (!artikalCjenika.getMjestoTroska().isIspisNarudzbe() || artikalCjenika.getArtikal().isPostotakRacuna()) {
			stavka.setPoslanaNarudzba(true);
		}
	}

	private void collectNaziv(Stavka stavka, ArtikalCjenika artikalCjenika) {
		stavka.setNaziv(artikalCjenika.getArtikal().getNaziv());
		stavka.setKraciNaziv(artikalCjenika.getArtikal().getKraciNaziv());
	}

	/**
	 * Takes the price-list price as the original unit price; used by both create paths unless
	 * createWithPrice overrides it.
	 */
	public void collectJedinicnaCijenaOriginal(Stavka stavka, ArtikalCjenika artikalCjenika) {
		stavka.setJedinicnaCijenaOriginal(artikalCjenika.getCijena());
	}

	/**
	 * The working unit price starts equal to the original price and is later replaced only by the
	 * storno copy.
	 */
	@Override
	public void collectJedinicnaCijena(Stavka stavka) {
		stavka.setJedinicnaCijena(stavka.getJedinicnaCijenaOriginal());
	}

	public void setArtikalCjenikaService(ArtikalCjenikaService artikalCjenikaService) {
		this.artikalCjenikaService = artikalCjenikaService;
	}
}
