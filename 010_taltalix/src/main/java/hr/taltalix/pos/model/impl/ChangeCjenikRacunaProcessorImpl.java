/*
 * Moves an existing racun onto another cjenik and re-prices its stavke. Callers set the target
 * with setCjenik first, because checkFinish rejects a null cjenik. checkFinish also rejects a
 * closed kasa, kasa ids that differ between kasa, racun and cjenik, and a cjenik the racun's
 * artikli or napojnica do not allow. doProcessorStuff saves the racun header, rewrites each valid
 * stavka from its ArtikalCjenika in the new cjenik and recalculates totals. It then sets up at
 * most one prepaid stavka and recalculates again, working on the inherited racun and kasa.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.calc.RacunCalculator;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.ChangeCjenikRacunaProcessor;
import hr.taltalix.pos.prepaid.MisHPrepaidManager;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

public class ChangeCjenikRacunaProcessorImpl extends AbstractRacunProcessor implements ChangeCjenikRacunaProcessor {

	private RacunService racunService;
	private StavkaService stavkaService;	
	private ArtikalCjenikaService artikalCjenikaService;
	private RacunCalculator racunCalculator;
	private ParametriKaseService parametriKaseService;
	private Cjenik cjenik;
	private MisHPrepaidManager prepaidManager;	
	
	/**
	 * The inherited checks run first, then these in order, and the first failure decides the
	 * message. The last two share one key, so both reasons surface with the same message.
	 */
	@Override
	protected void checkFinish() throws ProcessorException {
		super.checkFinish();
		
		if(Objects.isNull(cjenik))
			throw new ProcessorException(BUNDLE, "error.cjenik.nijePostavljenzaPromjenu");
		if(Objects.isNull(cjenik.getKasaId()))
			throw new ProcessorException(BUNDLE, "error.cjenik.nijePostavljenaKasa");
		if(!kasa.isDozvoljenUnos())
			throw new ProcessorException(BUNDLE, "error.kasa.nijeOtvorena");
		if(!kasa.getId().equals(cjenik.getKasaId()))
			throw new ProcessorException(BUNDLE, "error.cjenik.neispravnaKasa");
		if(!racun.getKasaId().equals(cjenik.getKasaId()))
			throw new ProcessorException(BUNDLE, "error.cjenik.kasaRacunaNeOdgovaraKasiCjenika");	
		if(!canSetCjenik())
			throw new ProcessorException(BUNDLE, "error.cjenik.racunuNijeMogucePromijeniti");
		if(!isDozvoljenoDodavanjeNapojniceZaOdredeniCjenik())
			throw new ProcessorException(BUNDLE, "error.cjenik.racunuNijeMogucePromijeniti");
	}

	@Override
	public void doProcessorStuff() throws ProcessorException {
		// Choosing the racun's current cjenik is a no-op: nothing is saved and totals are not
		// recalculated.
		if (racun.getCjenikId().equals(cjenik.getId()))
			return;
		
		racun.setCjenikNaziv(cjenik.getNaziv());
		racun.setCjenikId(cjenik.getId());
		racun.setSifraMjestaPrihoda(cjenik.getSifraMjestaPrihoda());
		racunService.save(racun);

		Stavka prepaidStavka = null;
		// Only the stavke from findValidneStavke are remapped. Each old ArtikalCjenika id is
		// replaced by the entry findInNewCjenik returns for the new cjenik, and tax, naming,
		// accounting, cost-centre and return-fee data are copied from that entry.
		List<Stavka> stavke = stavkaService.findValidneStavke(racun);
		for (Stavka stavka : stavke) {
			ArtikalCjenika artikalCjenika = artikalCjenikaService.findInNewCjenik(stavka.getArtikalCjenikaId(), 
					cjenik);
			stavka.setArtikalCjenikaId(artikalCjenika.getId());
			stavka.setPoreznaIsporukaId(artikalCjenika.getArtikal().getPoreznaGrupa().getZavrsnaPoreznaIsporuka().getId());
			stavka.setIzmjenjivaCijena(artikalCjenika.getArtikal().isIzmjenjivaCijena());
			
			stavka.setNaziv(artikalCjenika.getArtikal().getNaziv());
			stavka.setKraciNaziv(artikalCjenika.getArtikal().getKraciNaziv());

			// Price priority: a prepaid stavka keeps its price unless its oznaka equals
			// Stavka.PREPAID, which is zeroed. A stavka with a preuzetaCijena keeps that price
			// when the kasa's PSO parameter is on; otherwise the cjenik price applies. Example:
			// preuzetaCijena 12.50 with the parameter on gives 12.50 even if the cjenik lists
			// 14.00. With several prepaid stavke, only the last is kept for the setup below.
			if (stavka.isPrepaidOznakaProizvoda()) {
				prepaidStavka = getPrepaidStavka(stavka);
			} else if (Objects.nonNull(stavka.getPreuzetaCijena()) && isPrihvatCijenaIzPSONarudzbi(kasa)) {
				stavka.setJedinicnaCijenaOriginal(stavka.getPreuzetaCijena());
				stavka.setJedinicnaCijena(stavka.getPreuzetaCijena());
			} else {
				stavka.setJedinicnaCijenaOriginal(artikalCjenika.getCijena());
				stavka.setJedinicnaCijena(stavka.getJedinicnaCijenaOriginal());
			}
			
			stavka.setKnjigovodstvenaGrupa(artikalCjenika.getArtikal().getKnjigovodstvenaGrupa());
			
			stavka.setMjestoTroskaGasId(artikalCjenika.getMjestoTroska().getGasId());
			stavka.setMjestoTroskaNaziv(artikalCjenika.getMjestoTroska().getNaziv());
			stavka.setMjestoTroskaSifra(artikalCjenika.getMjestoTroska().getSifra());
			
			stavka.setIdKalkulacije(artikalCjenika.getArtikal().getIdKalkulacije());
			stavka.setGasId(artikalCjenika.getArtikal().getGasId());
			stavka.setIznosPovratnaNaknada(artikalCjenika.getArtikal().getPovratnaNaknada());
			stavka.setTehnoloskaGrupa(artikalCjenika.getArtikal().getTehnoloskaGrupa());
			stavkaService.save(stavka);
		}
		// Totals are computed only after every stavka is saved, so they use the new prices.
		racunCalculator.calculate(racun);
		
		// The prepaid stavka was already saved in the loop. Here it is validated, passed to
		// openCardDataFetchAndSetup, saved again and the totals recomputed.
		if (null != prepaidStavka) {
			if (!prepaidManager.isValidPrepaidStavka(prepaidStavka)) {
				throw new ProcessorException(BUNDLE, "error.nedozvoljenaPrepaidStavka");
			}

			prepaidManager.openCardDataFetchAndSetup(racun, kasa, prepaidStavka);
			stavkaService.save(prepaidStavka);
			
			racunCalculator.calculate(racun);
		}
	}

	/**
	 * A kasa with one cjenik per racun needs a cjenik holding all artikli already on the racun;
	 * other kasas accept any cjenik.
	 */
	private boolean canSetCjenik() {
		return !kasa.isJedanCjenikPoRacunu() || cjenikContainsArtikli();
	}

	/**
	 * A racun without a napojnica may take any cjenik; one with a napojnica needs oznakaNapojnice
	 * set on the cjenik.
	 */
	private boolean isDozvoljenoDodavanjeNapojniceZaOdredeniCjenik() {
		if(!racunContainsNapojnica()) {
			return true;
		} 
					
		return cjenik.getOznakaNapojnice();
	}

	/**
	 * With no SIFRA_PROIZVODA text under RAD_S_NAPOJNICOM (null or empty), a non-null
	 * napojnicaIznos counts as a napojnica; otherwise stavkaService is asked using that code.
	 */
	private boolean racunContainsNapojnica() {
		String sifraNapojnice = getSifraProizvodaNapojnice(kasa);
		
		if (UtilitiesText.isNullOrEmpty(sifraNapojnice)) {
			return Objects.nonNull(racun.getNapojnicaIznos());
		}
		
		return stavkaService.containsNapojnicaRacuna(kasa, racun, sifraNapojnice);
	}

	private String getSifraProizvodaNapojnice(Kasa kasa) {
		ParametarKase parametarKase = parametriKaseService.findByKasaTypeAndKey(kasa, ParametarKaseType.RAD_S_NAPOJNICOM, 
				ParametarKaseKeyType.SIFRA_PROIZVODA);
		return parametarKase.getTextValue(); 
	}

	private boolean isPrihvatCijenaIzPSONarudzbi(Kasa kasa) {
		return parametriKaseService.findByKasaTypeAndKey(kasa, ParametarKaseType.NARUDZBE_GOSTA, 
				ParametarKaseKeyType.KORISTI_CIJENE_IZ_PSO_NARUDZBE).getBooleanValue();
	}

	private boolean cjenikContainsArtikli() {
		return stavkaService.findCjenikSadrziSveArtikle(racun, cjenik);
	}


	/**
	 * The caller already filters prepaid stavke, so in practice this returns its argument.
	 */
	private Stavka getPrepaidStavka(Stavka stavka) {
		if (!stavka.isPrepaidOznakaProizvoda()) {
			return null;
		}
		
		if (stavka.getOznakaProizvoda().equals(Stavka.PREPAID)) {
			stavka.setJedinicnaCijenaOriginal(BigDecimal.ZERO);
			stavka.setJedinicnaCijena(BigDecimal.ZERO);
		}
		
		return stavka;
	}
	
	@Override
	public void setCjenik(Cjenik cjenik) {
		// The state check runs before the assignment, so a rejected call keeps the previous
		// cjenik.
		checkProcessorState();
		
		this.cjenik = cjenik;
	}
	
	@Override
	public Racun getRacun() {
		// Looks the racun up again through racunService instead of returning the in-memory field.
		return racunService.find(racun);
	}
	

	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}

	public void setStavkaService(StavkaService stavkaService) {
		this.stavkaService = stavkaService;
	}

	public void setArtikalCjenikaService(ArtikalCjenikaService artikalCjenikaService) {
		this.artikalCjenikaService = artikalCjenikaService;
	}

	public void setRacunCalculator(RacunCalculator racunCalculator) {
		this.racunCalculator = racunCalculator;
	}

	public void setPrepaidManager(MisHPrepaidManager prepaidManager) {
		this.prepaidManager = prepaidManager;
	}

	public void setParametriKaseService(ParametriKaseService parametriKaseService) {
		this.parametriKaseService = parametriKaseService;
	}
	
	
}
