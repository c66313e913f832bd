package hr.taltalix.pos.model.impl;

import hr.taltalix.pos.calc.DefaultIznosRounder;
import hr.taltalix.pos.calc.IznosRounder;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.PoreznaGrupa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Slijed;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.StavkaFactory;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Default and general purpose implemenation of {@link StavkaFactory}. <br/>
 * Create and storno operation are supported for stavka.
 * 
 */
public class DefaultStavkaFactory implements StavkaFactory {
	
	/**
	 * This must be set through the setter before any create or storno call, otherwise findById
	 * fails with NullPointerException.
	 */
	private ArtikalCjenikaService artikalCjenikaService;

	private final IznosRounder iznosRounder = new DefaultIznosRounder(2);

	/**
	 * Overridden to crete stavka based on existing stavka.<br/>
	 * Create stavka for the same artikal and the same racun as existing.<br/>
	 * It uses create(racunId, artikalCjenika, kolicina) for base subset operations
	 */
	@Override
	public Stavka create(Stavka fromStavka) {
		// The source line's artikal is fetched again by id. A null result fails inside create.
		ArtikalCjenika artikalCjenika = artikalCjenikaService.findById(fromStavka.getArtikalCjenikaId());

		// create derives tax, cost centre, grupa and the sent flag from the current catalogue. The
		// setters below replace them with the source line's values, so catalogue changes made
		// since then are not taken over.
		Stavka stavka = create(fromStavka.getRacunId(), artikalCjenika, fromStavka.getKolicina());

		//preuzimanje preostalih podataka iz stavke na koju se nadovezuje trenutna stavka
		stavka.setRedniBroj(fromStavka.getRedniBroj());
		stavka.setPoslanaNarudzba(fromStavka.isPoslanaNarudzba());
		stavka.setKomentar(fromStavka.getKomentar());
		stavka.setSlikovniKomentar(fromStavka.getSlikovniKomentar());
		stavka.setIdStavkePriloga(fromStavka.getIdStavkePriloga());
		stavka.setSlijed(fromStavka.getSlijed());
		stavka.setRedoslijedSljeda(fromStavka.getRedoslijedSljeda());
		stavka.setPoreznaIsporukaId(fromStavka.getPoreznaIsporukaId());
		stavka.setPoreznaOznaka(fromStavka.getPoreznaOznaka());
		stavka.setMjestoTroskaGasId(fromStavka.getMjestoTroskaGasId());
		stavka.setMjestoTroskaSifra(fromStavka.getMjestoTroskaSifra());
		stavka.setMjestoTroskaNaziv(fromStavka.getMjestoTroskaNaziv());
		stavka.setIznosPovratnaNaknada(fromStavka.getIznosPovratnaNaknada());
		stavka.setKnjigovodstvenaGrupa(fromStavka.getKnjigovodstvenaGrupa());
		stavka.setOznakaProizvoda(fromStavka.getOznakaProizvoda());
		// This replaces the zero that create sets for a new line.
		stavka.setIskoristenaKolicina(fromStavka.getIskoristenaKolicina());
		stavka.setRaspodjelaKolicina(fromStavka.getRaspodjelaKolicina());
		stavka.setStolica(fromStavka.getStolica());
		stavka.setTehnoloskaGrupa(fromStavka.getTehnoloskaGrupa());
		stavka.setSifra(fromStavka.getSifra());
		stavka.setKpd(fromStavka.getKpd());
		return stavka;
	}

	/**
	 * Storno existing stavka
	 */
	@Override
	public Stavka storno(Stavka stavka) {
		// The copy is built from the current catalogue entry, gets a new vrijemeDodavanja and
		// takes its name and price from the service. The lines below overwrite those with the
		// original's values, so the storno line matches what was billed.
		Stavka stornoStavka = create(stavka);

		//prenesi sve atribute orginalne stavke (one specificne za stavku, a ne one koje se dohvacaju po stavkaCijenikaId) - potencijalno morati ce se ovisno o stvarnim stornima dodati jos atributa 
		
		stornoStavka.setNaziv(stavka.getNaziv());
		stornoStavka.setKraciNaziv(stavka.getKraciNaziv());
		stornoStavka.setJedinicnaCijenaOriginal(stavka.getJedinicnaCijenaOriginal());
		stornoStavka.setJedinicnaCijena(stavka.getJedinicnaCijena());
		stornoStavka.setKolicina(stavka.getKolicina().negate());
		stornoStavka.setRaspodjelaKolicina(stavka.getRaspodjelaKolicina());
		
		// Amounts are negated so that the storno line cancels the original in the bill totals, for
		// example 12.50 becomes -12.50. A null amount throws NullPointerException here.
		stornoStavka.setIznos(stavka.getIznos().negate());
		stornoStavka.setIznosPopust(stavka.getIznosPopust().negate());
		stornoStavka.setIznosPdv(stavka.getIznosPdv().negate());
		stornoStavka.setIznosPpot(stavka.getIznosPpot().negate());
		
		// Rates keep their sign, because the negated amounts and quantities already carry the
		// reversal.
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
		
		stornoStavka.setIskoristenaKolicina(stavka.getIskoristenaKolicina().negate());
		// This later call decides the stored value, which is the original's raspodjelaKolicina
		// with its sign flipped, for example 6 becomes -6.
		stornoStavka.setRaspodjelaKolicina(stavka.getRaspodjelaKolicina() * -1);

		stornoStavka.setTehnoloskaGrupa(stavka.getTehnoloskaGrupa());
		stornoStavka.setKpd(stavka.getKpd());
		return stornoStavka;
	}

	/**
	 * Overridden to create stavka for racun object
	 */
	@Override
	public Stavka create(Racun racun, ArtikalCjenika artikalCjenika, BigDecimal kolicina) {
		return create(racun.getId(), artikalCjenika, kolicina);
	}

	/**
	 * Create stavka based on racunId, artikalCjenika and kolicina
	 * 
	 * @param racunId 		on which stavka bill is printed
	 * @param artikalCjenika where stavka is made from
	 * @param kolicina 		the amount on this stavka
	 * 
	 * @return new Stavka
	 */
	private Stavka create(Long racunId, ArtikalCjenika artikalCjenika, BigDecimal kolicina) {
		Stavka stavka = new Stavka();
		
		stavka.setIdKalkulacije(artikalCjenika.getArtikal().getIdKalkulacije());
		stavka.setGasId(artikalCjenika.getArtikal().getGasId());
		stavka.setRacunId(racunId);
		stavka.setArtikalCjenikaId(artikalCjenika.getId());
		PoreznaGrupa poreznaGrupa = artikalCjenika.getArtikal().getPoreznaGrupa();
		stavka.setPoreznaIsporukaId(poreznaGrupa.getZavrsnaPoreznaIsporuka().getId());
		stavka.setPoreznaOznaka(getPoreznaOznaka(poreznaGrupa));
		stavka.setStopaPdv(poreznaGrupa.getPdv());
		stavka.setStopaPpot(poreznaGrupa.getPpot());
		stavka.setKolicina(kolicina);
		
		stavka.setIzmjenjivaCijena(artikalCjenika.getArtikal().isIzmjenjivaCijena());
		stavka.setStopaPopustMax(getMaksimalanPopust(artikalCjenika)); // in percents
		
		stavka.setMjestoTroskaGasId(artikalCjenika.getMjestoTroska().getGasId());
		stavka.setMjestoTroskaSifra(artikalCjenika.getMjestoTroska().getSifra());
		stavka.setMjestoTroskaNaziv(artikalCjenika.getMjestoTroska().getNaziv());
		
		stavka.setIznosPovratnaNaknada(artikalCjenika.getArtikal().getPovratnaNaknada());
		stavka.setVrijemeDodavanja(new Date());
		stavka.setKnjigovodstvenaGrupa(artikalCjenika.getArtikal().getKnjigovodstvenaGrupa());
		stavka.setParametar(artikalCjenika.getArtikal().getParametar());
		stavka.setOznakaProizvoda(artikalCjenika.getArtikal().getOznakaProizvoda());
		
		//default value for newly created stavka
		stavka.setIskoristenaKolicina(BigDecimal.ZERO);
		// raspodjelaKolicina is idKalkulacije times the whole part of kolicina, because intValue
		// drops the fraction. For example, 3 and 2.5 give 3 * 2 = 6. Math.toIntExact throws
		// ArithmeticException if the product does not fit in an int.
		stavka.setRaspodjelaKolicina(Math.toIntExact(artikalCjenika.getArtikal().getIdKalkulacije() * kolicina.intValue()));
		stavka.setTehnoloskaGrupa(artikalCjenika.getArtikal().getTehnoloskaGrupa());
		stavka.setSifra(artikalCjenika.getArtikal().getSifra());
		stavka.setKpd(artikalCjenika.getKpd());
		
		// run collectors
		ArtikalCjenika artikalCjenikaById = artikalCjenikaService.findById(stavka.getArtikalCjenikaId());
		collectPoslanaNarudzba(stavka, artikalCjenikaById);
		collectNaziv(stavka, artikalCjenikaById);
		collectJedinicnaCijenaOriginal(stavka, artikalCjenikaById);
		collectJedinicnaCijena(stavka);
		
		return stavka;
	}

	/**
	 * Used when artikal price is changed on order entry
	 * @param racunId 			id racuna of the stavka
	 * @param artikalCjenika 	artikalCijenika from which it is created
	 * @param kolicina 			the amount for this stavka
	 * @param slijed 			sequence for this stavka
	 * @param izmijenjenaCijena the new price of artikal
	 * @return 					new stavka
	 */
	@Override
	public Stavka createWithPrice(Long racunId, ArtikalCjenika artikalCjenika, BigDecimal kolicina, Slijed slijed, BigDecimal izmijenjenaCijena) {
		Stavka stavka = new Stavka();
		
		stavka.setIdKalkulacije(artikalCjenika.getArtikal().getIdKalkulacije());
		stavka.setGasId(artikalCjenika.getArtikal().getGasId());
		stavka.setRacunId(racunId);
		stavka.setArtikalCjenikaId(artikalCjenika.getId());
		PoreznaGrupa poreznaGrupa = artikalCjenika.getArtikal().getPoreznaGrupa();
		stavka.setPoreznaIsporukaId(poreznaGrupa.getZavrsnaPoreznaIsporuka().getId());
		stavka.setPoreznaOznaka(getPoreznaOznaka(poreznaGrupa));
		stavka.setStopaPdv(poreznaGrupa.getPdv());
		stavka.setStopaPpot(poreznaGrupa.getPpot());
		stavka.setKolicina(kolicina);
		
		stavka.setIzmjenjivaCijena(artikalCjenika.getArtikal().isIzmjenjivaCijena());
		stavka.setStopaPopustMax(getMaksimalanPopust(artikalCjenika)); // in percents
		
		stavka.setMjestoTroskaGasId(artikalCjenika.getMjestoTroska().getGasId());
		stavka.setMjestoTroskaSifra(artikalCjenika.getMjestoTroska().getSifra());
		stavka.setMjestoTroskaNaziv(artikalCjenika.getMjestoTroska().getNaziv());
		
		stavka.setIznosPovratnaNaknada(artikalCjenika.getArtikal().getPovratnaNaknada());
		stavka.setVrijemeDodavanja(new Date());
		stavka.setKnjigovodstvenaGrupa(artikalCjenika.getArtikal().getKnjigovodstvenaGrupa());
		stavka.setParametar(artikalCjenika.getArtikal().getParametar());
		stavka.setOznakaProizvoda(artikalCjenika.getArtikal().getOznakaProizvoda());
		
		//default value for newly created stavka
		stavka.setIskoristenaKolicina(BigDecimal.ZERO);
		stavka.setTehnoloskaGrupa(artikalCjenika.getArtikal().getTehnoloskaGrupa());
		stavka.setSifra(artikalCjenika.getArtikal().getSifra());
		stavka.setKpd(artikalCjenika.getKpd());
		
		// run collectors
		ArtikalCjenika artikalCjenikaById = artikalCjenikaService.findById(stavka.getArtikalCjenikaId());
		collectPoslanaNarudzba(stavka, artikalCjenikaById);
		collectNaziv(stavka, artikalCjenikaById);

		// BigDecimal.equals also compares scale, so 10.0 against 10.00 takes the first branch. The
		// resulting value is the same either way.
		if (!artikalCjenikaById.getCijena().equals(izmijenjenaCijena)) {
			stavka.setJedinicnaCijenaOriginal(izmijenjenaCijena);
		} else {
			collectJedinicnaCijenaOriginal(stavka, artikalCjenikaById);
		}
		
		// This must run after jedinicnaCijenaOriginal is set, because it copies that value.
		collectJedinicnaCijena(stavka);
		
		//default case for prilozi and slijed
		Long idStavkePriloga = stavka.getIdStavkePriloga();
		stavka.setIdStavkePriloga(idStavkePriloga);
		// With a null slijed, the text is null and the order is 0. A slijed whose redoslijed is
		// null throws NullPointerException.
		stavka.setSlijed(null != slijed ? slijed.getTekst() : null);
		stavka.setRedoslijedSljeda(null != slijed ? slijed.getRedoslijed().intValue() : 0);
		
		return stavka;
	}

	/**
	 * add to porezna oznaka prefix * if it has ppot
	 * @param poreznaGrupa the porezna grupa used
	 * @return fullPoreznaOznaka
	 */
	private String getPoreznaOznaka(PoreznaGrupa poreznaGrupa) {
		
		// A leading asterisk marks tax groups that include ppot.
		if (poreznaGrupa.hasPpot()) {
			return "*" + poreznaGrupa.getZavrsnaPoreznaIsporuka().getOznaka();
		} else {
			return poreznaGrupa.getZavrsnaPoreznaIsporuka().getOznaka();
		}
	}

	/**
	 * Returns the catalogue discount limit as a percentage, for example 0.15 gives 15.00. A
	 * missing limit gives a rounded zero.
	 */
	private BigDecimal getMaksimalanPopust(ArtikalCjenika artikalCjenika) {
		BigDecimal maksimalanPopust = artikalCjenika.getMaksimalanPopust();
		if (null == maksimalanPopust) {
			return iznosRounder.round(BigDecimal.ZERO);
		}
		return iznosRounder.round(maksimalanPopust.multiply(new BigDecimal(100)));
	}

	/**
	 * Overridden to crete stavka for artikal cijenika based on racun, slijed and kolicina
	 */
	@Override
	public Stavka create(Racun racun, ArtikalCjenika artikalCjenika, BigDecimal kolicina, Slijed slijed) {
		Stavka stavka = create(racun, artikalCjenika, kolicina);

		Long idStavkePriloga = stavka.getIdStavkePriloga();
		stavka.setIdStavkePriloga(idStavkePriloga);
		stavka.setSlijed(null != slijed ? slijed.getTekst() : null);
		stavka.setRedoslijedSljeda(null != slijed ? slijed.getRedoslijed().intValue() : 0);

		return stavka;
	}

	/*
	 * Collectors for required atributes.
	 * How do we externalize their setings painlessly?
	 */
	private void collectPoslanaNarudzba(Stavka stavka, ArtikalCjenika artikalCjenika) {
		//mjesto troska for ispis voda more settings?
		if (!artikalCjenika.getMjestoTroska().isIspisNarudzbe() || artikalCjenika.getArtikal().isPostotakRacuna()) {
			stavka.setPoslanaNarudzba(true);
		}
	}

	private void collectNaziv(Stavka stavka, ArtikalCjenika artikalCjenika) {
		stavka.setNaziv(artikalCjenika.getArtikal().getNaziv());
		stavka.setKraciNaziv(artikalCjenika.getArtikal().getKraciNaziv());
	}

	public void collectJedinicnaCijenaOriginal(Stavka stavka, ArtikalCjenika artikalCjenika) {
		stavka.setJedinicnaCijenaOriginal(artikalCjenika.getCijena());
	}

	@Override
	public void collectJedinicnaCijena(Stavka stavka) {
		// Callers that change jedinicnaCijenaOriginal must call this afterwards to keep both
		// prices equal.
		stavka.setJedinicnaCijena(stavka.getJedinicnaCijenaOriginal());
	}

	public void setArtikalCjenikaService(ArtikalCjenikaService artikalCjenikaService) {
		this.artikalCjenikaService = artikalCjenikaService;
	}
}
