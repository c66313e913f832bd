/*
 * Handles prepaid card work at the point of sale. It checks that articles and items carry a
 * prepaid mark, prepares a bill (Racun) when a card is read, and switches its price list when the
 * card requires it. It also checks card balances and subsidy limits, then at payment time saves
 * the bill against the card through PaycardService. The details returned by that save, plus
 * organisational unit, agency, address or guest data, are copied into every payment record.
 * Subclasses supply the card-check, limit and price-list processors; all services arrive through
 * setters and must be set first, and three register parameters are read once and cached.
 */
package hr.taltalix.pos.prepaid;

import static hr.taltalix.pos.data.DetaljiNaplateEnum.*;
import static hr.taltalix.pos.data.Stavka.PREPAID_NAPOJNICA;
import static hr.taltalix.pos.data.Stavka.PREPAID_POVRAT;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.paycardplugin.PrepaidSubvencijaLimit;
import hr.taltalix.paycardplugin.model.PaycardProvjeraProcessor;
import hr.taltalix.paycardplugin.model.PaycardService;
import hr.taltalix.paycardplugin.model.PrepaidLimitProcessor;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataAdresa;
import hr.taltalix.pos.data.NaplataAdresaDataService;
import hr.taltalix.pos.data.NaplataAgencija;
import hr.taltalix.pos.data.NaplataAgencijaDataService;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataGost;
import hr.taltalix.pos.data.NaplataGostDataService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.OrganizacijskaJedinicaDataService;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.PopustTip;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.SmjestajnaJedinica;
import hr.taltalix.pos.data.SmjestajniObjekt;
import hr.taltalix.pos.data.SmjestajniObjektDataService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseServiceImpl;
import hr.taltalix.pos.model.AddStavkaProcessor;
import hr.taltalix.pos.model.ChangeCjenikRacunaProcessor;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.nfc.NfcReader;
import hr.taltalix.pos.orderman.OrdermanCardReader;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Holds injected collaborators plus three lazily cached parameter values; concrete subclasses only
 * decide which processor instances the factory methods return.
 */
public abstract class MisHPrepaidManager implements PrepaidManager, ApplicationContextAware {

	/**
	 * Shared by every exception raised here and by subclasses; message keys passed to
	 * ProcessorException are looked up in this bundle.
	 */
	protected final static ResourceBundle BUNDLE = UtilitiesText
			.getResourceBundleForName("Funkcije");
	private CjenikService cjenikService;
	private StavkaService stavkaService;
	private ArtikalCjenikaService artikalCjenikaService;
	private OrdermanCardReader ordermanCardReader;
	private NfcReader nfcReader;

	private ApplicationContext applicationContext;
	private PaycardService paycardService;
	private OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService;
	private NaplataAgencijaDataService naplataAgencijaDataService;
	private NaplataAdresaDataService naplataAdresaDataService;
	private NaplataGostDataService naplataGostDataService;
	private SmjestajniObjektDataService smjestajniObjektDataService;
	private ParametriKaseServiceImpl parametriKaseService;
	/**
	 * Null means not read yet; after the first call to isPrepaidKontrolaIznosa the parameter value
	 * is kept for the life of this instance, so later parameter changes are not seen.
	 */
	private Boolean prepaidKontrola;
	/**
	 * Same lazy caching as prepaidKontrola, filled by isSubvencijaKontrola.
	 */
	private Boolean subvencijaKontrola;
	/**
	 * Filled by getSifraArtiklaZaPovratSredstava; it stays null only while the parameter's text
	 * value is null, which makes the lookup repeat on each call.
	 */
	private String sifraPovratSredstava;
	
	@Override
	public boolean isValidPrepaidArtikal(Artikal artikal, BigDecimal kolicina) throws ProcessorException {
		return (null != artikal.getOznakaProizvoda()) &&
				(BigDecimal.ONE.compareTo(kolicina) == 0) && 
				(artikal.getOznakaProizvoda().equals(Stavka.PREPAID_UPLATA) ||
				(artikal.getOznakaProizvoda().equals(Stavka.PREPAID)) ||
				(artikal.getOznakaProizvoda().equals(Stavka.PREPAID_PAKET)));
	}
	
	@Override
	public boolean isValidPrepaidStavka(Stavka stavka) throws ProcessorException {
		return (null != stavka.getOznakaProizvoda()) &&
				(BigDecimal.ONE.compareTo(stavka.getKolicina()) == 0) && 
				(stavka.getOznakaProizvoda().equals(Stavka.PREPAID_UPLATA) ||
				(stavka.getOznakaProizvoda().equals(Stavka.PREPAID_PAKET)) ||
				(stavka.getOznakaProizvoda().equals(Stavka.PREPAID)) ||
				(stavka.getOznakaProizvoda().equals(Stavka.PREPAID_NAPOJNICA)));
	}

	@Override
	public void performUplataSetup(Racun racun,
			AddStavkaProcessor addStavkaProcessor, PayCard payCard) {
		racun.setPrepaidCard(payCard.getBrojKartice());
		addStavkaProcessor.finish();
	}
	
	@Override
	public void performPrepaidSetup(Racun racun,
			AddStavkaProcessor addStavkaProcessor, PayCard payCard, RacuniController controller, boolean povrat) {

		// Read once so the validation block and the later price list switch take the same branch.
		boolean cjenikChanging = payCard.isCjenikChanging();
		
		Artikal artikal = addStavkaProcessor.getArtikalCjenika().getArtikal();
		
		// All checks run before anything on the bill changes: the price list must exist, hold the
		// prepaid article, and hold every article already on the bill, otherwise an exception is
		// raised.
		if (cjenikChanging) {
			Cjenik cjenik = cjenikService.findByGasId(controller.getKasa(), payCard.getCjenikGasId());
			if (null == cjenik) {
				throw new ProcessorException(BUNDLE, "message.cjenikNePostoji");
			}
			boolean containsPrepaidArtikal = cjenikContainsArtikal(cjenik, addStavkaProcessor.getArtikalCjenika());
			boolean canSetCjenik = canSetCjenik(racun, cjenik);

			if (containsPrepaidArtikal && canSetCjenik) {
				// Re-resolves the article within the new price list so the item is added with that
				// list's entry and price.
				ArtikalCjenika artikalCkjenika = artikalCjenikaService.findByKasaCjenikAndArtikal(
						addStavkaProcessor.getArtikalCjenika().getKasaId(), cjenik.getSifra(), artikal.getSifra());
				if (null != artikal && (null != artikalCkjenika)) {
					artikal = artikalCkjenika.getArtikal();
					addStavkaProcessor.setArtikalCjenika(artikalCkjenika);
				} else {
					throw new ProcessorException(BUNDLE, "message.nijeMogucePostaviti");
				}
			} else {
				throw new ProcessorException(BUNDLE, "message.nijeMogucePostaviti");
			}		
		}

		// Later balance checks read this cached amount through getPreostaliIznosNaRacunu instead
		// of querying the card again.
		racun.setPreostaliPrepaidIznos(payCard.getIznosNaKartici());
		
		if (cjenikChanging) {
			// Switches the bill to the card's price list and re-attaches the bill to the processor
			// before the item is added.
			changeCjenikForPrepaidRacun(racun, controller.getKasa(), controller, payCard, artikal);
			addStavkaProcessor.setRacun(racun);
		}
		
		addStavkaProcessor.setPaycard(payCard);

		// A refund marks the item PREPAID_POVRAT whatever mark the article itself carries.
		if (povrat) {
			addStavkaProcessor.setOznakaProizvodaOverride(Stavka.PREPAID_POVRAT);
		}
		
		addStavkaProcessor.finish();
		controller.setRacun(racun, true);
	}

	@Override
	public void removePrepaidFromRacun(Racun racun) {
		racun.setPrepaidCard("");
		racun.setIznosPopust(BigDecimal.ZERO);
		racun.setPopustTip(PopustTip.POSTOTAK);
		racun.setStopaPopust(BigDecimal.ZERO);
		
		racun.setLoyaltyStopaPopust(BigDecimal.ZERO);
		racun.setLoyaltyIznosPopust(BigDecimal.ZERO);
	}

	@Override
	public void checkIfDovoljanIznos(Racun racun, Kasa kasa, BigDecimal jedinicnaCijena) throws ProcessorException {
		if (isPrepaidKontrolaIznosa(racun.getKasaId()) && racun.isPrepaid()) {

			BigDecimal iznosNaKartici = getPreostaliIznosNaRacunu(racun, kasa, racun.getPrepaidCard()); 

			// compareTo returns 1 only for strictly greater, so spending the exact remaining
			// balance is allowed.
			if (jedinicnaCijena.abs().compareTo(iznosNaKartici) == 1) {
				throw new ProcessorException(BUNDLE, "message.nemaDovoljnoSredstavaNaKarticiTotalJePreostaloNedostaje",
						new Object[] {
							jedinicnaCijena.setScale(2),
							iznosNaKartici.setScale(2),
							jedinicnaCijena.abs().subtract(iznosNaKartici).setScale(2)
						});
			}
		} 

	}

	@Override
	public boolean isPrepaidKontrolaIznosa(Long kasaId) {

		if (null != prepaidKontrola) {
			return prepaidKontrola;
		}

		prepaidKontrola = parametriKaseService.findByTypeAndKey(
				ParametarKaseType.PREPAID, ParametarKaseKeyType.KONTROLA).getBooleanValue();

		return prepaidKontrola;
	}

	@Override
	public String getSifraArtiklaZaPovratSredstava(Long kasaId) {

		if (null != sifraPovratSredstava) {
			return sifraPovratSredstava;
		}

		sifraPovratSredstava = parametriKaseService.findByTypeAndKey(
				ParametarKaseType.PREPAID, ParametarKaseKeyType.SIFRA_POVRAT_SREDSTAVA).getTextValue();

		return sifraPovratSredstava;
	}

	@Override
	public boolean isSifraArtiklaZaPovratSredstavaSet(Long kasaId) {

		String sifraArtiklaZaPovratSredstava = getSifraArtiklaZaPovratSredstava(kasaId);

		return ( (null != sifraArtiklaZaPovratSredstava) && 
				(!sifraArtiklaZaPovratSredstava.trim().isEmpty()) );
	}
	
	@Override
	public boolean isSubvencijaKontrola(Long kasaId) {

		if (null != subvencijaKontrola) {
			return subvencijaKontrola;
		}

		subvencijaKontrola = parametriKaseService.findByTypeAndKey(
				ParametarKaseType.PREPAID,
				ParametarKaseKeyType.SUBVENCIJA).getBooleanValue();

		return subvencijaKontrola;
	}

	@Override
	public void checkIfDovoljanIznos(Racun racun, PayCard payCard)
			throws ProcessorException {

		BigDecimal total = racun.getTotal();
		BigDecimal iznosNaKartici = payCard.getIznosNaKartici();

		if (isPrepaidKontrolaIznosa(racun.getKasaId()) && (total.compareTo(iznosNaKartici) == 1)) {
			throw new ProcessorException(BUNDLE, "message.nemaDovoljnoSredstavaNaKarticiTotalJePreostaloNedostaje"
					, new Object[] {
						total.setScale(2),
						iznosNaKartici.setScale(2),
						total.subtract(iznosNaKartici)
					});
		}

	}

	/**
	 * Prefers the amount cached on the bill; otherwise it fetches the card through a check
	 * processor and caches its balance on the bill, so only the first call contacts the card
	 * service. Throws when no card is found.
	 */
	public BigDecimal getPreostaliIznosNaRacunu(Racun racun, Kasa kasa, String prepaidCard) {

		BigDecimal iznosNaKartici;

		if (null != racun.getPreostaliPrepaidIznos()) {
			iznosNaKartici = racun.getPreostaliPrepaidIznos();
		} else {
			PayCard payCard = getPaycard(kasa, prepaidCard);
			if (null == payCard) {
				throw new ProcessorException(BUNDLE, "error.paycardZaNarudzbu");
			}
			iznosNaKartici = payCard.getIznosNaKartici();
			racun.setPreostaliPrepaidIznos(iznosNaKartici);
		}
		return iznosNaKartici;
	}
	
	/**
	 * Each call builds a fresh processor; register and card number must be set before finish, and
	 * the card is read only after finish.
	 */
	private PayCard getPaycard(Kasa kasa, String prepaidCard) {
		PaycardProvjeraProcessor provjeraPaycardaProcessor = getProvjeraPaycardaProcessor();
		provjeraPaycardaProcessor.setKasa(kasa);
		provjeraPaycardaProcessor.setCardNumber(prepaidCard);
		provjeraPaycardaProcessor.finish();
		return provjeraPaycardaProcessor.getPaycard();
	}
	
	/**
	 * Requires a prepaid card; a card without a price list GAS id leaves the bill unchanged. When
	 * the bill already uses that list it returns early, otherwise it forces the switch through the
	 * controller, passing the card number and "FUNKCIJA".
	 */
	private void changeCjenikForPrepaidRacun(Racun racun, Kasa kasa, RacuniController controller, PayCard payCard, Artikal prepaidArtikal) {
		
		if (!payCard.isPrepaid()) {
			throw new ProcessorException(BUNDLE,"error.nijePrepaidKartica");
		}
		
		if (null != payCard.getCjenikGasId()) {
			Cjenik cjenik = cjenikService.findByGasId(kasa, payCard.getCjenikGasId());
			// The card's price list must contain the prepaid article being added.
			if (!cjenikService.cjenikContains(cjenik, prepaidArtikal )) {
				throw new ProcessorException(BUNDLE, "message.nijeMogucePostaviti");
			}
			
			if (racun.getCjenikId().equals(cjenik.getId())) {
				return;
			}
			
			if (null == cjenik) {
				throw new ProcessorException(BUNDLE, "message.cjenikNePostoji");
			}

			// Switching is allowed only if every article already on the bill exists in the target
			// list.
			if (canSetCjenik(racun, cjenik)) {
				controller.setCjenikPrepaidForced(cjenik, payCard.getBrojKartice(), "FUNKCIJA");
			} else {
				throw new ProcessorException(BUNDLE, "message.nijeMogucePostaviti");
			}		
		}
	}
	
	@Override
	public PrepaidSubvencijaLimit getSubvencijaLimit(Racun racun, Long adresaId) {
		if (Objects.isNull(adresaId)) {
			return null;
		}
		
		Long cjenikGasId = cjenikService.findGasId(racun.getCjenikId());
		
		PrepaidLimitProcessor limitProcessor = createPrepaidLimitProcessor();
		
		limitProcessor.setAdresaId(adresaId);
		limitProcessor.setCjenikGasId(cjenikGasId);
		limitProcessor.setGodina(racun.getGodina());

		limitProcessor.finish();
		return limitProcessor.getLimit();
	}
	
	@Override
	public PrepaidSubvencijaLimit getSubvencijaLimit(PayCard payCard, Kasa kasa, Cjenik cjenik) {
		if (null == payCard) {
			throw new ProcessorException(BUNDLE, "message.karticaJeValjana");
		}
		
		Long adresaId = payCard.getAdresaId();
		PrepaidLimitProcessor limitProcessor = createPrepaidLimitProcessor();
		
		limitProcessor.setAdresaId(adresaId);
		limitProcessor.setCjenikGasId(cjenik.getGasId());
		limitProcessor.setGodina(kasa.getGodina());
		limitProcessor.setKasa(kasa);
		limitProcessor.setCvor(payCard.getCvor());
		limitProcessor.setFindPaycardParams(payCard.getBrojKartice(), kasa);
		limitProcessor.setPaycard(payCard);
		limitProcessor.finish();
		return limitProcessor.getLimit();
	}
	
	@Override
	public PrepaidSubvencijaLimit getSubvencijaLimit(Kasa kasa, Racun racun, String prepaidCard) {
		
		Long cjenikGasId = cjenikService.findGasId(racun.getCjenikId());
		
		PrepaidLimitProcessor limitProcessor = createPrepaidLimitProcessor();
		
		limitProcessor.setCjenikGasId(cjenikGasId);
		limitProcessor.setGodina(racun.getGodina());
		limitProcessor.setFindPaycardParams(prepaidCard, kasa);
		limitProcessor.finish();
		return limitProcessor.getLimit();
	}

	@Override
	public boolean isSecondSubvencijaLimitPrekoracen(PrepaidSubvencijaLimit limit, Racun racun) {
		return limit.isOverSecondLimit(racun.getLoyaltyIznosPopust() );
	}
	
	@Override
	public boolean isFirstSubvencijaLimitPrekoracen(PrepaidSubvencijaLimit limit, Racun racun) {
		return limit.isOverFirstLimit(racun.getIznosPopust());
	}
	
	/**
	 * Null-safe: a missing bill or price list yields false without calling the service.
	 */
	private boolean canSetCjenik(Racun racun, Cjenik cjenik) {
		return (null != racun) && (null != cjenik) && cjenikContainsArtikli(racun, cjenik);
	}

	private boolean cjenikContainsArtikli(Racun racun, Cjenik cjenik) {
		return stavkaService.findCjenikSadrziSveArtikle(racun, cjenik);
	}

	/**
	 * Looks for this price list entry's counterpart in the new list by entry id; a null result
	 * means the article is absent.
	 */
	private boolean cjenikContainsArtikal(Cjenik cjenik, ArtikalCjenika artikal) {
		return null != artikalCjenikaService.findInNewCjenik(artikal.getId(), cjenik);
	}

	@Override
	public Stavka openCardDataFetchAndSetup(Racun racun, Kasa kasa, Stavka prepaidStavka) throws ProcessorException {
		try {
			PaycardProvjeraProcessor processor = createProvjeraPaycardaProcessor();
			processor.setCardNumber(racun.getPrepaidCard());
			processor.setKasa(kasa);
			processor.finish();
			
			PayCard payCard = processor.getPaycard();
			
			if (!payCard.isPrepaid()) {
				throw new ProcessorException(BUNDLE,"error.nijePrepaid");
			}

			boolean isUplata = Stavka.PREPAID_UPLATA.equals(prepaidStavka.getOznakaProizvoda());
			boolean isplata = Stavka.PREPAID.equals(prepaidStavka.getOznakaProizvoda());
			boolean isNapojnica = Stavka.PREPAID_NAPOJNICA.equals(prepaidStavka.getOznakaProizvoda());

			if (isUplata) {
				prepaidStavka.setJedinicnaCijenaOriginal(prepaidStavka.getJedinicnaCijenaOriginal());
				prepaidStavka.setJedinicnaCijena(prepaidStavka.getJedinicnaCijenaOriginal());

				return prepaidStavka;

			} else if (isplata) {

				// The payment takes the smaller of total and balance: total 20 with 25 on the card
				// gives -20, total 40 gives -25, and equal amounts fall to the else branch with
				// the same result.
				if (racun.getTotal().compareTo(payCard.getIznosNaKartici()) == -1) {
					prepaidStavka.setJedinicnaCijenaOriginal(racun.getTotal().negate());
					prepaidStavka.setJedinicnaCijena(racun.getTotal().negate());
					return prepaidStavka;				
				} else {

					prepaidStavka.setJedinicnaCijenaOriginal(payCard.getIznosNaKartici().negate());
					prepaidStavka.setJedinicnaCijena(payCard.getIznosNaKartici().negate());

					return prepaidStavka;	

				}

			} else if (isNapojnica) {

				return prepaidStavka;				

			} else {
				throw new ProcessorException(BUNDLE,"error.artikalNijeTipaPrepaid");
			}

		} catch (Exception e) {
			// Every failure, including the ProcessorExceptions raised above, is rethrown as a new
			// ProcessorException built only from its message text.
			throw new ProcessorException(e.getMessage());
		}
	}

	@Override
	public void savePrepaidRacun(Kasa kasa, Racun racun, List<NaplataDataHolder> naplataRacunaList) {

		NaplataRacuna firstNaplata = naplataRacunaList.get(0).getNaplataRacuna();

		String brojKartice =
				firstNaplata.getDetaljVrijednostById(DetaljiNaplateEnum.PAYCARD_BROJ_KARTICE.getName());

		String prepaidIznos =
				firstNaplata.getDetaljVrijednostById(DetaljiNaplateEnum.PREPAID_IZNOS.getName());

		// Integer.valueOf throws NumberFormatException when the type detail is missing or not
		// numeric.
		Integer prepaidTip = Integer.valueOf(
				firstNaplata.getDetaljVrijednostById(DetaljiNaplateEnum.PREPAID_TIP.getName()));

		// Validation comes before the save, so a rejected tip or refund leaves the card untouched.
		checkPrepaidPovrat(kasa, racun, brojKartice, prepaidIznos, prepaidTip);

		// Long.decode also accepts values with hex or octal prefixes.
		Long paycardId =
				Long.decode(firstNaplata.getDetaljById(DetaljiNaplateEnum.PAYCARD_ID.getName()).getVrijednost());

		DetaljNaplate pinDetalj =
				firstNaplata.getDetaljById(DetaljiNaplateEnum.PAYCARD_PIN.getName());

		DetaljNaplate cvorDetalj =
				firstNaplata.getDetaljById(DetaljiNaplateEnum.PAYCARD_CVOR.getName());

		Stavka stavka = stavkaService.findPrepaidStavkaByRacunId(
								firstNaplata.getRacunId());

		Long cjenikGasId = cjenikService.findGasId(racun.getCjenikId());

		// PIN and node are optional; absent details are passed as null.
		DetaljNaplate[] detalji = paycardService.saveRacunPrepaid(racun, paycardId,
				((cvorDetalj!=null) ? cvorDetalj.getVrijednost() : null),
				((pinDetalj!=null) ? pinDetalj.getVrijednost().toCharArray() : null),
				stavka, cjenikGasId);

		try {
			for (NaplataDataHolder naplataRacuna : naplataRacunaList) {
				fillNaplata(kasa, racun, naplataRacuna.getNaplataRacuna(),
						detalji, PKA_KAR_RN_ID);
			}
		} catch (ServiceException e) {
			// Failures while filling details are turned into ProcessorException for callers of
			// this method.
			throw new ProcessorException(e);
		}
	}

	/**
	 * A tip needs enough card balance, a refund needs enough refundable amount, and any other
	 * payment type rejects a negative total unless the bill is cancelled.
	 */
	private void checkPrepaidPovrat(Kasa kasa, Racun racun, String paycard, String prepaidIznos, Integer prepaidTip) {
		if (prepaidTip.equals(PREPAID_NAPOJNICA)) {
			provjeriIznosNapojnica(kasa, paycard, prepaidIznos);
		} else if (prepaidTip.equals(PREPAID_POVRAT)) {
			provjeriIznosPovrat(kasa, paycard, prepaidIznos);
		} else if ((racun.getTotal().compareTo(BigDecimal.ZERO) < 0) && (!racun.isStorniran())) {
			throw new ProcessorException(BUNDLE, "message.prepaid.nedoopustenaNaplataSNegativnimPrepaidom");
		}
	}
	
	private void provjeriIznosPovrat(Kasa kasa, String paycard, String prepaidIznos) {
		// The amount is parsed through double and compared by absolute value, so "-15" and "15"
		// both need 15 available; with a refundable amount of 10 either one throws.
		BigDecimal prepaidIznosNumber = BigDecimal.valueOf(Double.parseDouble(prepaidIznos));
		PayCard payCard = paycardService.findPayCard(kasa, paycard, null, BigDecimal.ZERO);
		if (payCard.getIznosPovrata().compareTo(prepaidIznosNumber.abs()) < 0) {
			throw new ProcessorException(BUNDLE, "message.prepaid.nedovoljanIznos");
		}
	}

	private void provjeriIznosNapojnica(Kasa kasa, String paycard, String prepaidIznos) {
		// Same absolute comparison as the refund check, but against the card balance.
		BigDecimal prepaidIznosNumber = BigDecimal.valueOf(Double.parseDouble(prepaidIznos));
		PayCard payCard = paycardService.findPayCard(kasa, paycard, null, BigDecimal.ZERO);
		if (payCard.getIznosNaKartici().compareTo(prepaidIznosNumber.abs()) < 0) {
			throw new ProcessorException(BUNDLE, "message.prepaid.nedovoljanIznos");
		}
	}
	
	private boolean isProvjeraLimitaRequired(Kasa kasa, Racun racun) {
		// Global subsidy control forces the check; otherwise the card found from the bill's
		// consumption card number decides through its own flag, and a missing card throws.
		if (isSubvencijaKontrola(kasa.getId())) {
			return true;
		}

		PayCard payCard = paycardService.findPayCard(kasa, racun.getNacinPotrosnjeCard(), null, BigDecimal.ZERO);
		if (Objects.isNull(payCard)) {
			throw new ProcessorException(BUNDLE, "message.karticaJeValjana");
		}
		return payCard.getProvjerLimitRequired();
	}

	@Override
	public void provjeriLimitSubvencije(Kasa kasa, Racun racun, PayCard payCard) {
		if (!isProvjeraLimitaRequired(kasa, racun)) {
			return;
		}
		
		PrepaidSubvencijaLimit subvencijaLimit = getSubvencijaLimit(kasa, racun, racun.getNacinPotrosnjeCard());		
		if (subvencijaLimit.isOverLimit(racun.getTotal())) {
			throw new UserException(BUNDLE, "message.prekoracenjeSubvencije", subvencijaLimit.getLimit());
		}
	}
	
	@Override
	public long saveNpCardRacun(Kasa kasa, Racun racun, List<NaplataDataHolder> naplataDataHolderlist) {

		NaplataRacuna firstNaplata = naplataDataHolderlist.get(0).getNaplataRacuna();

		Long paycardId =
				Long.decode(firstNaplata.getDetaljById(DetaljiNaplateEnum.NP_PAYCARD_ID.getName()).getVrijednost());

		DetaljNaplate cvorDetalj =
				firstNaplata.getDetaljById(DetaljiNaplateEnum.PKAKAR_RACUN_OJ.getName());

		Long cjenikGasId = cjenikService.findGasId(racun.getCjenikId());

		DetaljNaplate[] detalji = paycardService.saveRacunNPCard(racun, paycardId,
				((cvorDetalj!=null) ? cvorDetalj.getVrijednost() : null),
				null, cjenikGasId);

		try {
			for (NaplataDataHolder naplataRacuna : naplataDataHolderlist) {
				fillNaplata(kasa, racun, naplataRacuna.getNaplataRacuna(),
						detalji, PKA_KAR_NP_RN_ID);
			}

			// fillNaplata has just replaced this detail with the value returned by the save, so
			// reading it back yields the stored id; parseLong fails if it is missing.
			DetaljNaplate npRnkId = naplataDataHolderlist.get(0).getNaplataRacuna()
					.getDetaljById(DetaljiNaplateEnum.PKA_KAR_NP_RN_ID.getName());

			long npRnkIdNumber = Long.parseLong(npRnkId.getVrijednost());

			return npRnkIdNumber;

		} catch (ServiceException e) {
			throw new ProcessorException(e);
		}
	}

	@Override
	public OrdermanCardReader getOrdermanCardReader() {
		return this.ordermanCardReader;
	}
	
	@Override
	public NfcReader getNfcReader() {
		return this.nfcReader;
	}
	
	@Override
	public PaycardProvjeraProcessor getProvjeraPaycardaProcessor() {
		return createProvjeraPaycardaProcessor();
	}
	
	private void fillNaplata(Kasa kasa, Racun racun, NaplataRacuna naplata, DetaljNaplate[] detalji,
			DetaljiNaplateEnum pkaKarRnIdDetalj) throws ServiceException
	{
		DetaljNaplate organizacijskaJedinicaId = findDetaljById(PAY_CARD_ORGANIZACIJSKA_JEDINICA_ID.getName(), detalji);
		DetaljNaplate smjestajniObjektId = findDetaljById(PAY_CARD_SMJESTAJNI_OBJEKT_ID.getName(), detalji);

		for (DetaljNaplate detaljNaplate : detalji) {
			// Only the first detail with the requested name is copied; removing before adding
			// keeps a single entry under that name.
			if (detaljNaplate.getNaziv().equals(pkaKarRnIdDetalj.getName())) {
				naplata.removeDetalj(detaljNaplate.getNaziv());
				naplata.addDetalj(new DetaljNaplate(detaljNaplate.getNaziv(), detaljNaplate.getVrijednost()));
				break;
			}
		}

		// Resolved by the id decoded from the details returned by the save, not from the payment
		// record.
		OrganizacijskaJedinica organizacijskaJedinica = getOrganizacijskaJedinica(organizacijskaJedinicaId);

		fillOrganizacijskaJedinicaDetalji(naplata, organizacijskaJedinica);

		// A card with a personal name carries its own holder data, so no customer lookup is done.
		if (isPrepaidPersonal(naplata)) {
			return;
		}

		DetaljNaplate detalj;
		// Order fixes the priority: an agency id wins over an address id, which wins over a guest
		// id.
		if ((detalj = naplata.getDetaljById(PAY_CARD_AGENCIJA_ID.getName())) != null) {
			fillAgencijaDetalji(naplata, detalj.getVrijednost());
		} else if((detalj = naplata.getDetaljById(PAY_CARD_ADRESA_ID.getName())) != null) {
			fillAdresaDetalji(naplata, detalj.getVrijednost(), organizacijskaJedinica.getId());
		} else if ((detalj = naplata.getDetaljById(PAY_CARD_GOST_ID.getName())) != null) {
			// The guest lookup also needs the accommodation object id taken from the returned
			// details.
			fillGostiDetalji(kasa, racun, naplata, detalj.getVrijednost(), smjestajniObjektId.getVrijednost());
		}
	}

	private boolean isPrepaidPersonal(NaplataRacuna naplataRacuna) {
		// Personal only when PREPAID_IME exists and UtilitiesText.isNullOrEmpty, given "-" as
		// well, reports the value as not empty.
		DetaljNaplate prepaidIme = naplataRacuna.getDetaljById(PREPAID_IME.getName());
		return ((null != prepaidIme) && (!UtilitiesText.isNullOrEmpty(prepaidIme.getVrijednost(), "-")));
	}
	
	private void fillOrganizacijskaJedinicaDetalji(NaplataRacuna naplataRacuna, OrganizacijskaJedinica organizacijskaJedinica) {
		// Each detail is removed before it is added, so repeated fills replace values; the unit id
		// is written under two names.
		naplataRacuna.removeDetalj(ORGANIZACIJSKA_JEDINICA_ID.getName());
		naplataRacuna.addDetalj(new DetaljNaplate(ORGANIZACIJSKA_JEDINICA_ID.getName(), String.valueOf(organizacijskaJedinica.getId())));

		naplataRacuna.removeDetalj(ORGANIZACIJSKA_JEDINICA_SIFRA.getName());
		naplataRacuna.addDetalj(new DetaljNaplate(ORGANIZACIJSKA_JEDINICA_SIFRA.getName(),organizacijskaJedinica.getSifra() ));

		naplataRacuna.removeDetalj(ORGANIZACIJSKA_JEDINICA_NAZIV.getName());
		naplataRacuna.addDetalj(new DetaljNaplate(ORGANIZACIJSKA_JEDINICA_NAZIV.getName(),organizacijskaJedinica.getNaziv() ));

		naplataRacuna.removeDetalj(PKAKAR_RACUN_OJ_ID.getName());
		naplataRacuna.addDetalj(new DetaljNaplate(PKAKAR_RACUN_OJ_ID.getName(), String.valueOf(organizacijskaJedinica.getId())));
	}
	
	private void fillGostiDetalji(Kasa kasa, Racun racun, NaplataRacuna naplataRacuna, String gostId, String smjestajniObjektId) throws ServiceException {

		SmjestajniObjekt smjestajniObjekt = smjestajniObjektDataService.findSOById(Long.parseLong(smjestajniObjektId));
		NaplataGost gost = naplataGostDataService.findById(kasa, smjestajniObjekt.getId(), Long.valueOf(Long.parseLong(gostId)), racun.getDatum());

		if (null == gost) {
			throw new ServiceException(BUNDLE.getString("error.nijeMogucePronaciGosta") + " \n ID: " + gostId);
		}

		naplataRacuna.removeDetalj(PAY_CARD_GOST_ID.getName());
		naplataRacuna.addDetalj(new DetaljNaplate(PAY_CARD_GOST_ID.getName(), gostId));
		naplataRacuna.removeDetalj(SMJESTAJNI_OBJEKT_ID.getName());
		naplataRacuna.addDetalj(new DetaljNaplate(SMJESTAJNI_OBJEKT_ID.getName(), String.valueOf(smjestajniObjekt.getId())));
		naplataRacuna.removeDetalj(SMJESTAJNI_OBJEKT_SIFRA.getName());
		naplataRacuna.addDetalj(new DetaljNaplate(SMJESTAJNI_OBJEKT_SIFRA.getName(), smjestajniObjekt.getSifra()));
		naplataRacuna.removeDetalj(SMJESTAJNI_OBJEKT_NAZIV.getName());
		naplataRacuna.addDetalj(new DetaljNaplate(SMJESTAJNI_OBJEKT_NAZIV.getName(), smjestajniObjekt.getNaziv()));

		SmjestajnaJedinica smjestajnaJedinica = gost.getGostSmjestajnaJedinica();

		naplataRacuna.removeDetalj(SMJESTAJNA_JEDINICA_ID.getName());
		Long sjId = smjestajnaJedinica.getId();
		// The unit id is added only when present; the number is always written and a null
		// description becomes an empty string.
		if (null != sjId) {
			naplataRacuna.addDetalj(new DetaljNaplate(SMJESTAJNA_JEDINICA_ID.getName(), sjId.toString()));
		}
		naplataRacuna.removeDetalj(SMJESTAJNA_JEDINICA_BROJ.getName());
		String sjBroj = smjestajnaJedinica.getBroj();
		naplataRacuna.addDetalj(new DetaljNaplate(SMJESTAJNA_JEDINICA_BROJ.getName(), sjBroj));
		naplataRacuna.removeDetalj(SMJESTAJNA_JEDINICA_NAZIV.getName());
		String opis = smjestajnaJedinica.getOpis();
		if (null == opis) {
			opis = "";
		}
		naplataRacuna.addDetalj(new DetaljNaplate(SMJESTAJNA_JEDINICA_NAZIV.getName(), opis));

		naplataRacuna.removeDetalj(GOST_ID.getName());
		naplataRacuna.addDetalj(new DetaljNaplate(GOST_ID.getName(), gostId));

		naplataRacuna.removeDetalj(IME_I_PREZIME.getName());
		String gostNaziv = gost.getNaziv();
		naplataRacuna.addDetalj(new DetaljNaplate(IME_I_PREZIME.getName(), gostNaziv));

		naplataRacuna.removeDetalj(KUPAC_NAZIV.getName());
		// The customer name slot receives the room number and the customer address slot the
		// guest's name, each only when non-blank.
		if (null != sjBroj && (!"".equals(sjBroj.trim()))) {
			naplataRacuna.addDetalj(new DetaljNaplate(KUPAC_NAZIV.getName(), sjBroj));
		}
		
		naplataRacuna.removeDetalj(KUPAC_ADRESA.getName());
		if (null != gostNaziv && (!"".equals(gostNaziv.trim()))) {
			naplataRacuna.addDetalj(new DetaljNaplate(KUPAC_ADRESA.getName(), gostNaziv));
		}
	}

	private void fillAdresaDetalji(NaplataRacuna naplataRacuna, String adresaId, Long organizacijskaJedinicaId)
			throws ServiceException {
		NaplataAdresa adresa = naplataAdresaDataService.findNaplataAdresaById(organizacijskaJedinicaId, Long.valueOf(Long.parseLong(adresaId)));

		naplataRacuna.removeDetalj(ADRESA_RBR.getName());
		String rbr = adresa.getRbr();
		naplataRacuna.addDetalj(new DetaljNaplate(ADRESA_RBR.getName(), rbr));

		naplataRacuna.removeDetalj(ADRESA_NAZIV.getName());
		String adresaNaziv = adresa.getNaziv();
		naplataRacuna.addDetalj(new DetaljNaplate(ADRESA_NAZIV.getName(), adresaNaziv));
		naplataRacuna.removeDetalj(ADRESA_ID.getName());
		naplataRacuna.addDetalj(new DetaljNaplate(ADRESA_ID.getName(), adresaId));

		naplataRacuna.removeDetalj(KUPAC_NAZIV.getName());
		if (null != rbr && (!"".equals(rbr.trim()))) {
			naplataRacuna.addDetalj(new DetaljNaplate(KUPAC_NAZIV.getName(), rbr));
		}

		naplataRacuna.removeDetalj(KUPAC_ADRESA.getName());
		if (!"".equals(adresaNaziv.trim())) {
			naplataRacuna.addDetalj(new DetaljNaplate(KUPAC_ADRESA.getName(), adresaNaziv));
		}
	}

	private void fillAgencijaDetalji(NaplataRacuna naplataRacuna, String agencijaId) throws ServiceException {
	
		NaplataAgencija agencija = naplataAgencijaDataService.findAgencijaById(Long.parseLong(agencijaId));
		naplataRacuna.removeDetalj(AGENCIJA_ID.getName());
		naplataRacuna.addDetalj(new DetaljNaplate(AGENCIJA_ID.getName(), agencijaId));

		naplataRacuna.removeDetalj(AGENCIJA_SIFRA.getName());
		String sifra = agencija.getSifra();
		naplataRacuna.addDetalj(new DetaljNaplate(AGENCIJA_SIFRA.getName(), sifra));

		naplataRacuna.removeDetalj(AGENCIJA_NAZIV.getName());
		String naziv = agencija.getNaziv();
		naplataRacuna.addDetalj(new DetaljNaplate(AGENCIJA_NAZIV.getName(), naziv));

		naplataRacuna.removeDetalj(KUPAC_NAZIV.getName());
		if (null != sifra && (!"".equals(sifra.trim()))) {
			naplataRacuna.addDetalj(new DetaljNaplate(KUPAC_NAZIV.getName(), sifra));
		}
		
		naplataRacuna.removeDetalj(KUPAC_ADRESA.getName());
		if (null != naziv && (!"".equals(naziv.trim()))) {
			naplataRacuna.addDetalj(new DetaljNaplate(KUPAC_ADRESA.getName(), naziv));
		}

	}

	@Override
	public void checkRacunContainsPrepaidStavkeException(Racun racun) {
		boolean hasPrepaid = stavkaService.findRacunSadrziStavkuSaOznakomPrepaidProizvoda(racun);
		if (hasPrepaid) {
			throw new ProcessorException(BUNDLE, "error.racunVecSadrzavaProizvodSOznakomPrepaid");
		}

	}

	private OrganizacijskaJedinica getOrganizacijskaJedinica(DetaljNaplate organizacijskaJedinicaId) {
		// A missing detail gives null instead of a lookup.
		if (null == organizacijskaJedinicaId) {
			return null;
		}
		return organizacijskaJedinicaDataService.findById(Long.decode(organizacijskaJedinicaId.getVrijednost()));
	}

	/**
	 * Linear search returning the first detail with the given name, or null when none matches.
	 */
	private DetaljNaplate findDetaljById(String detaljNaplateNaziv, DetaljNaplate[] detalji) {
		for (DetaljNaplate detaljNaplate : detalji) {
			if (detaljNaplate.getNaziv().equals(detaljNaplateNaziv)) {
				return detaljNaplate;
			}
		}
		return null;
	}

	/**
	 * Factory methods used on every operation, so each call works with a processor chosen by the
	 * subclass.
	 */
	protected abstract ChangeCjenikRacunaProcessor createChangeCjenikRacunaProcessor();
	protected abstract PaycardProvjeraProcessor createProvjeraPaycardaProcessor();
	protected abstract PrepaidLimitProcessor createPrepaidLimitProcessor();

	public void setStavkaService(StavkaService stavkaService) {
		this.stavkaService = stavkaService;
	}

	public void setOrdermanCardReader(OrdermanCardReader ordermanCardReader) {
		this.ordermanCardReader = ordermanCardReader;
	}
	
	public void setNfcReader(NfcReader nfcReader) {
		this.nfcReader = nfcReader;
	}

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	public void setCjenikService(CjenikService cjenikService) {
		this.cjenikService = cjenikService;
	}

	public void setArtikalCjenikaService(ArtikalCjenikaService artikalCjenikaService) {
		this.artikalCjenikaService = artikalCjenikaService;
	}

	public void setPaycardService(PaycardService paycardService) {
		this.paycardService = paycardService;
	}

	public void setOrganizacijskaJedinicaDataService(OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService) {
		this.organizacijskaJedinicaDataService = organizacijskaJedinicaDataService;
	}

	public void setNaplataAgencijaDataService(NaplataAgencijaDataService naplataAgencijaDataService) {
		this.naplataAgencijaDataService = naplataAgencijaDataService;
	}

	public void setNaplataAdresaDataService(NaplataAdresaDataService naplataAdresaDataService) {
		this.naplataAdresaDataService = naplataAdresaDataService;
	}

	public void setNaplataGostDataService(NaplataGostDataService naplataGostDataService) {
		this.naplataGostDataService = naplataGostDataService;
	}

	public void setSmjestajniObjektDataService(SmjestajniObjektDataService smjestajniObjektDataService) {
		this.smjestajniObjektDataService = smjestajniObjektDataService;
	}
	
	/**
	 * Typed to the concrete implementation, so only that class can be injected here.
	 */
	public void setParametriKaseService(ParametriKaseServiceImpl parametriKaseService) {
		this.parametriKaseService = parametriKaseService;
	}
	
	public ParametriKaseServiceImpl getParametriKaseService() {
		return parametriKaseService;
	}
}
