/*
 * Builds a GasRacun from a POS Racun. doConvert loads the bill's payments, pairs each with its
 * payment type, and requires payment number 1, whose details supply the address, agency,
 * organisational unit, accommodation, card and storno data. Waiter, price list, payment type,
 * article, tax group and cost centre are turned into GAS ids by the protected lookup methods. In
 * this class those methods search the finder by code and throw through checkId when nothing is
 * found. A second payment is copied when the bill reports more than one, storno fields are filled
 * for cancelled bills, and items with a non-zero quantity become GasStavka objects. The Kasa comes
 * from a GasRacunConversionContext, and the services are injected through setters before use.
 */
package hr.taltalix.posgas.model.converters;

import hr.taltalix.common.utilities.StringUtilities;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.PoreznaIsporuka;
import hr.taltalix.pos.data.PoreznaIsporukaService;
import hr.taltalix.pos.data.PorezniDogadjajService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.SmjestajnaJedinicaDataService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.posgas.model.data.GasRacun;
import hr.taltalix.posgas.model.data.GasStavka;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;

import org.springframework.binding.convert.ConversionContext;
import org.springframework.binding.convert.ConversionException;
import org.springframework.binding.convert.support.AbstractConverter;

/* converter for creating gas source object from pos racun */

public class MishCheckedRacunToGasConverter extends AbstractConverter {

	/**
	 * Supplies the localized texts used in the ConversionException, IllegalStateException and
	 * ServiceException messages thrown below.
	 */
	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

	/**
	 * Collaborators are injected through the setters at the end of the class. doConvert and its
	 * helpers call the payment, bill, tax-event, price-list, waiter, item, article and tax-supply
	 * services, so these must be set before converting.
	 */
	protected KasaService kasaService;
	protected RacunService racunService;
	protected NaplataRacunaService naplataRacunaService;
	protected PorezniDogadjajService porezniDogadjajService;
	protected CjenikService cjenikService;
	protected KonobarService konobarService;
	protected ArtikalCjenikaService artikalCjenikaService;
	protected PoreznaIsporukaService poreznaIsporukaService;
	protected StavkaService stavkaService;
	/**
	 * Resolves POS entities to GAS ids by code, and is used only by the protected lookup methods
	 * that wrap their result in checkId.
	 */
	private MaticniPodaciFinder gastroFinder;
	/**
	 * Used only by getSmjestajnaJedinicaFromObjekt to find an accommodation unit by its number
	 * within an object.
	 */
	protected SmjestajnaJedinicaDataService smjestajnaJedinicaDataService;

	@Override
	protected Object doConvert(Object source, @SuppressWarnings("rawtypes") Class targetClass, ConversionContext conversionContext) {

		// A null source converts to null without reading the context.
		if (null == source) {
			return null;
		}

		// The casts throw ClassCastException unless the source is a Racun and the context is a
		// GasRacunConversionContext that carries the register.
		Racun racun = (Racun) source;
		GasRacunConversionContext context = (GasRacunConversionContext) conversionContext;
		Kasa kasa = context.getKasa();

		// Payment rbr 1 is mandatory, because the address, agency, organisational unit,
		// accommodation, payment type, amount, card and storno data are all read from it.
		List<NaplataDataHolder> naplataDataHolderList = createNaplataDataHolders(racun);
		NaplataDataHolder prviNaplataDataHolder = getNaplataDataHolder(naplataDataHolderList, 1);
		if (null == prviNaplataDataHolder) {
			throw new ConversionException(Racun.class, GasRacun.class, BUNDLE.getString("error.nemaNaplata"));
		}
		NaplataRacuna prvaNaplataRacuna = prviNaplataDataHolder.getNaplataRacuna();

		GasRacun gasRacun = new GasRacun();
		gasRacun.setAdresaId(getAdresaId(prvaNaplataRacuna));
		gasRacun.setAgencijaId(getAgencijaId(prvaNaplataRacuna));
		gasRacun.setBrojGostiju(getBrojGostiju(racun));
		gasRacun.setDatum(racun.getDatum());
		gasRacun.setGodina(String.valueOf(racun.getGodina()));
		gasRacun.setKasaId(kasa.getGasId());
		gasRacun.setKonobarId(getKonobarId(kasa, racun));
		gasRacun.setNacinPotrosnjeId(getNacinPotrosnjeId(kasa, racun));
		gasRacun.setOpis(getOpis(racun));
		// The accommodation object id is not stored on the result. It only scopes the
		// accommodation unit lookup below, which returns null when this id is null.
		Long smjestajniObjekId = getSmjestajniObjektId(prvaNaplataRacuna);
		gasRacun.setOrganizacijskaJedinicaId(getOrganizacijskaJedinicaId(prvaNaplataRacuna));
		gasRacun.setStopaPopust(racun.getStopaPopust());
		gasRacun.setRbr(getRbr(racun));
		gasRacun.setSmjestajnaJedinicaId(getSmjestajnaJedinicaId(racun, smjestajniObjekId, prvaNaplataRacuna));
		gasRacun.setVrijeme(racun.getDatumVrijeme());
		gasRacun.setVrstaPlacanjaId(getVrstaPlacanjaId(kasa, prviNaplataDataHolder.getVrstaNaplate()));
		gasRacun.setIznosPlacanja(prvaNaplataRacuna.getTotal());

		// The count on the bill decides whether a second payment must exist. For example,
		// brojNaplata 2 with only payment 1 stored throws, while payments beyond the second are
		// never copied.
		if (racun.getBrojNaplata() > 1) {
			NaplataDataHolder drugaNaplataHolder = getNaplataDataHolder(naplataDataHolderList, 2);
			if (null == drugaNaplataHolder) {
				throw new ConversionException(Racun.class, GasRacun.class, "Nema druge naplate");
			}
			gasRacun.setVrstaPlacanja2Id(getVrstaPlacanjaId(kasa, drugaNaplataHolder.getVrstaNaplate()));
			gasRacun.setIznosPlacanja2(drugaNaplataHolder.getNaplataRacuna().getTotal());
		}

		gasRacun.setPorezniDogadjajId(getPorezniDogadjajId(racun));
		gasRacun.setJir(racun.getFiskDataJIR());
		gasRacun.setZastitniKod(racun.getFiskDataZKI());
		gasRacun.setParagonRbr(racun.getParagonRbr());
		// ParagonDodatak is stored before the concatenation, because the joined paragon is built
		// from the number, SI and Opera addition as they were just set on gasRacun, with a single
		// space as delimiter.
		gasRacun.setParagonDodatak(getDetaljiNapalteOperaParagonField(racun, prviNaplataDataHolder.getVrstaNaplate()));
		gasRacun.setParagonSI(racun.getParagonSI());
		gasRacun.setParagon(prepareConcatenatedParagon(gasRacun.getParagonRbr(), gasRacun.getParagonSI(), gasRacun.getParagonDodatak()));
		gasRacun.setParagonSet(racun.getParagonSet());
		gasRacun.setParagonSerija(racun.getParagonSerija());
		gasRacun.setLoyaltyBroj(racun.getLoyaltyBroj());
		// The bill's own card value is kept when it is non-empty, or when the bill comes from the
		// OPERA or PROTEL external system. Otherwise the card number is taken from the
		// PAYCARD_BROJ_KARTICE detail of the first payment.
		if ((racun.getNacinPotrosnjeCard() != null && !racun.getNacinPotrosnjeCard().equals("")) || !isNotVanjskiSustav(racun))
			gasRacun.setNacinPotrosnjeCard(racun.getNacinPotrosnjeCard());
		else
			gasRacun.setNacinPotrosnjeCard(getDetaljById(DetaljiNaplateEnum.PAYCARD_BROJ_KARTICE.getName(), prvaNaplataRacuna));
		gasRacun.setStol(racun.getStol());
		// For a cancelled bill, the cancelled number and year come from details of the first
		// payment. For example, bill 120 carrying detail 98 sets StornoRbr to "000098", while a
		// detail of 120 or any number above 120 leaves the storno fields unset.
		if (racun.isStorniran()) {
			Integer redniBrojStorna = getRedniBrojStorna(prvaNaplataRacuna, racun.getRedniBrojRacuna());
			Integer godinaStorna = getGodinaStorna(prvaNaplataRacuna, racun.getRedniBrojRacuna());
			// storno Rbr se postavlja samo kada je storno.Rbr < racun.Rbr
			if (null != redniBrojStorna && redniBrojStorna.compareTo(racun.getRedniBrojRacuna()) < 0) {
				// The referenced bill must exist on the same register (kasa id), otherwise
				// conversion stops with an IllegalStateException.
				Long storno = racunService.findStornoIdByUK(redniBrojStorna, godinaStorna, kasa.getId());
				if (null == storno) {
					throw new IllegalStateException(BUNDLE.getString("error.stornoRacunNePostojiID") + racun.getStornoId() + ")");
				}
				gasRacun.setStornoGodina(String.valueOf(godinaStorna));
				gasRacun.setStornoRbr(formatRbrLeadingZeroes(redniBrojStorna));
			}
		}
		// Items are converted last. A failed lookup there throws ServiceException, so no GasRacun
		// is returned at all.
		gasRacun.setGasStavke(getStavke(kasa, racun));

		return gasRacun;
	}

	/**
	 * Returns true when no external system is set, or when it is neither OPERA nor PROTEL.
	 */
	private boolean isNotVanjskiSustav(Racun racun) {
		if (racun.getVanjskiSustav() == null)
			return true;
		else
			return !(racun.getVanjskiSustav().equals(ParametarKaseType.OPERA) || racun.getVanjskiSustav().equals(ParametarKaseType.PROTEL));
	}

	/**
	 * Reads the cancelled bill's number from the payment detail. It returns null when the detail
	 * is missing or equals the bill's own number, and a non-numeric value throws
	 * NumberFormatException from Integer.valueOf.
	 */
	private Integer getRedniBrojStorna(NaplataRacuna naplataRacuna, Integer redniBrojRacuna) {
		DetaljNaplate rbrStornaDetalj = naplataRacuna.getDetaljById(DetaljiNaplateEnum.REDNI_BROJ_STORNIRANOG_RACUNA.getName());
		if (null != rbrStornaDetalj) {
			Integer rbrStorna = Integer.valueOf(rbrStornaDetalj.getVrijednost());
			if (rbrStorna.compareTo(redniBrojRacuna) != 0) {
				return rbrStorna;
			}
		}
		return null;
	}

	/**
	 * Reuses getRedniBrojStorna so that a year is returned only when a storno number is. Without a
	 * year detail, the result is null.
	 */
	private Integer getGodinaStorna(NaplataRacuna naplataRacuna, Integer redniBrojRacuna) {
		DetaljNaplate godinaStornaDetalj = naplataRacuna.getDetaljById(DetaljiNaplateEnum.GODINA_STORNIRANOG_RACUNA.getName());
		Integer redniBrojStorna = getRedniBrojStorna(naplataRacuna, redniBrojRacuna);
		if (redniBrojStorna == null)
			return null;
		if (null != godinaStornaDetalj) {
			Integer godinaStorna = Integer.valueOf(godinaStornaDetalj.getVrijednost());
			return godinaStorna;
		}
		return null;
	}

	// sakupljanje naplata racuna uz pripadajuce vrste naplate
	private List<NaplataDataHolder> createNaplataDataHolders(Racun racun) {
		List<NaplataRacuna> naplataRacunaList = naplataRacunaService.findNaplataRacunaList(racun);
		List<NaplataDataHolder> naplataDataHolderList = NaplataDataHolder.collectNaplataList(naplataRacunaList);
		List<CjenikVrstaNaplate> cjenikVrstaNaplateList = naplataRacunaService.findCjenikVrstaNaplate(racun);
		for (NaplataDataHolder naplataDataHolder : naplataDataHolderList) {
			pairNaplataVrstaNaplate(naplataDataHolder, cjenikVrstaNaplateList);
		}
		return naplataDataHolderList;
	}

	/**
	 * Matches the payment's cjenikVrstaNaplateId against each CjenikVrstaNaplate id and stops at
	 * the first hit. When nothing matches, the holder's payment type is left as it was. The
	 * payment's id must be non-null, because equals is called on it.
	 */
	private void pairNaplataVrstaNaplate(NaplataDataHolder dataHolder, List<CjenikVrstaNaplate> vrstaNaplateList) {
		for (CjenikVrstaNaplate vrstaNaplate : vrstaNaplateList) {
			if (dataHolder.getNaplataRacuna().getCjenikVrstaNaplateId().equals(vrstaNaplate.getId())) {
				dataHolder.setVrstaNaplate(vrstaNaplate.getVrstaNaplate());
				break;
			}
		}
	}

	/**
	 * Linear search by holder rbr that returns the first match, or null when there is none. The
	 * holder rbr must be non-null, because equals is called on it.
	 */
	private NaplataDataHolder getNaplataDataHolder(List<NaplataDataHolder> naplataDataHolderList, Integer rbr) {
		for (NaplataDataHolder naplataDataHolder : naplataDataHolderList) {
			if (naplataDataHolder.getRbr().equals(rbr)) {
				return naplataDataHolder;
			}
		}
		return null;
	}

	/**
	 * Builds the paragon addition only for the Opera IRN payment plugin. It returns null when
	 * there is no payment type, for any other plugin, or when the REQUEST_TYPE detail is absent.
	 * The details are read from the payment returned by findFirstNaplataRacuna, not from the
	 * holder.
	 */
	private String getDetaljiNapalteOperaParagonField(Racun racun, VrstaNaplate vrstaNaplate) {
		if (null == vrstaNaplate) {
			return null;
		}
		if (vrstaNaplate.getPluginTip() == VrstaNaplate.OPERA_IRN_NAPLATA) {

			NaplataRacuna nr = naplataRacunaService.findFirstNaplataRacuna(racun);
			String requestType = nr.getDetaljVrijednostById(DetaljiNaplateEnum.REQUEST_TYPE.getName());
			if (null == requestType) {
				return null;
			}
			String roomNumber = nr.getDetaljVrijednostById(DetaljiNaplateEnum.ROOM_NUMBER.getName());
			String smjestajniObjektSifra = nr.getDetaljVrijednostById(DetaljiNaplateEnum.REFERENCE_2.getName());
			String hotelId = nr.getDetaljVrijednostById(DetaljiNaplateEnum.HOTEL_ID.getName());
			String smjestajniObjektNaziv = nr.getDetaljVrijednostById(DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_NAZIV.getName());
			String paycard = "";
			// Only request type "2" fills the last field; any other value leaves it empty.
			if (requestType.equals("2"))
				paycard = "PAYCARD";

			// String concatenation writes a missing detail as the text null. For example, room
			// 101, reference H1, hotel 7, name Sea and request type 2 give "Opera:
			// 101;H1;7;Sea;PAYCARD".
			return "Opera: " + roomNumber + ";" + smjestajniObjektSifra + ";" + hotelId + ";" + smjestajniObjektNaziv + ";" + paycard;
		}

		return null;
	}

	private String getRbr(Racun racun) {
		return formatRbrLeadingZeroes(racun.getRedniBrojRacuna());
	}

	/**
	 * Zero-pads to at least six digits: 42 becomes "000042", while a longer number such as 1234567
	 * is kept whole.
	 */
	private String formatRbrLeadingZeroes(Integer rbr) {
		return String.format("%06d", rbr);
	}

	/**
	 * Without a tax event id the result is null. Otherwise the event is loaded and its GAS id is
	 * returned.
	 */
	private Long getPorezniDogadjajId(Racun racun) {
		return (null != racun.getPorezniDogadjajId()) ? porezniDogadjajService.findById(racun.getPorezniDogadjajId()).getGasId() : null;
	}

	/**
	 * Looks up the GAS payment type by the payment type's code. checkId turns a missing mapping
	 * into a ServiceException that names the code.
	 */
	protected Long getVrstaPlacanjaId(Kasa kasa, VrstaNaplate vrstaNaplate) {
		return checkId(gastroFinder.findVrstaNaplateIdBySifra(kasa, vrstaNaplate), "Sredstvo plaćanja", vrstaNaplate.getSifra());
	}

	/**
	 * Loads the bill's price list and maps it to its GAS id by code, with the same checkId
	 * failure.
	 */
	protected Long getNacinPotrosnjeId(Kasa kasa, Racun racun) {
		Cjenik cjenik = cjenikService.findById(racun.getCjenikId());
		return checkId(gastroFinder.findCjenikIdBySifra(kasa, cjenik), "Cijenk", cjenik.getSifra());
	}

	/**
	 * Loads the bill's waiter and maps it to the GAS user id by code, with the same checkId
	 * failure.
	 */
	protected Long getKonobarId(Kasa kasa, Racun racun) {
		Konobar konobar = konobarService.findById(racun.getKonobarId());
		return checkId(gastroFinder.findKonobarIdBySifra(kasa, konobar), "Korisnik", konobar.getSifra());
	}

	/**
	 * Returns null when the first payment names no accommodation object, even if unit details are
	 * present.
	 */
	private Long getSmjestajnaJedinicaId(Racun racun, Long smjestajniObjekId, NaplataRacuna naplataRacuna) {
		if (null == smjestajniObjekId) {
			return null;
		}

		// prvo jedinica id
		String detalj = getDetaljById(DetaljiNaplateEnum.SMJESTAJNA_JEDINICA_ID.getName(), naplataRacuna);
		if (null != detalj) {
			try {
				// A numeric id detail is returned as is, e.g. "305" gives 305. A non-numeric value
				// falls through to the lookup by unit number.
				return Long.parseLong(detalj);
			} catch (NumberFormatException e) {
				// ako nije id, nego broj
			}
		}

		// ako nije id, nego broj
		detalj = getDetaljById(DetaljiNaplateEnum.SMJESTAJNA_JEDINICA_BROJ.getName(), naplataRacuna);
		if (null == detalj) {
			return null;
		}
		return getSmjestajnaJedinicaFromObjekt(smjestajniObjekId, detalj);
	}

	/**
	 * Finds the unit by its number inside the given accommodation object. It is protected so that
	 * a subclass can replace the lookup.
	 */
	protected Long getSmjestajnaJedinicaFromObjekt(Long smjestajniObjekId, String detalj) {
		return smjestajnaJedinicaDataService.findSmjestajnaJedinicaIdBySmjestajniObjektIdAndBrojSmjestajneJedinice(smjestajniObjekId, detalj);
	}

	/**
	 * Passes the parts, in order, to StringUtilities.concatNotEmptyWithDelimiter with a space as
	 * delimiter.
	 */
	private String prepareConcatenatedParagon(String... paragonParts) {
		return StringUtilities.concatNotEmptyWithDelimiter(" ", paragonParts);
	}

	private String getOpis(Racun racun) {
		return racun.getNapomena();
	}

	private int getBrojGostiju(Racun racun) {
		return racun.getBrojGostiju();
	}

	/**
	 * Like the three readers below, this returns null when the detail is absent, and throws
	 * NumberFormatException when the value is not a whole number.
	 */
	private Long getOrganizacijskaJedinicaId(NaplataRacuna naplataRacuna) {
		String detalj = getDetaljById(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_ID.getName(), naplataRacuna);
		return (null != detalj) ? Long.valueOf(Long.parseLong(detalj)) : null;
	}

	private Long getSmjestajniObjektId(NaplataRacuna naplataRacuna) {
		String detalj = getDetaljById(DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_ID.getName(), naplataRacuna);
		return (null != detalj) ? Long.valueOf(Long.parseLong(detalj)) : null;
	}

	private Long getAgencijaId(NaplataRacuna naplataRacuna) {
		String detalj = getDetaljById(DetaljiNaplateEnum.AGENCIJA_ID.getName(), naplataRacuna);
		return (null != detalj) ? Long.valueOf(Long.parseLong(detalj)) : null;
	}

	private Long getAdresaId(NaplataRacuna naplataRacuna) {
		String detalj = getDetaljById(DetaljiNaplateEnum.ADRESA_ID.getName(), naplataRacuna);
		return (null != detalj) ? Long.valueOf(Long.parseLong(detalj)) : null;
	}

	/**
	 * Shared accessor that returns the detail's raw string value, or null when the payment has no
	 * detail with that id.
	 */
	private String getDetaljById(String detaljId, NaplataRacuna naplataRacuna) {
		DetaljNaplate detaljById = naplataRacuna.getDetaljById(detaljId);
		return (null != detaljById) ? detaljById.getVrijednost() : null;
	}

	/**
	 * Only the bill's valid items are taken. How two items count as duplicates in the HashSet
	 * depends on GasStavka's equals and hashCode.
	 */
	private HashSet<GasStavka> getStavke(Kasa kasa, Racun racun) {
		HashSet<GasStavka> stavke = new HashSet<GasStavka>();
		for (Stavka stavka : stavkaService.findValidneStavke(racun)) {
			// compareTo treats 0 and 0.00 as equal to ZERO, which BigDecimal.equals would not, so
			// every zero-quantity item is skipped.
			if (BigDecimal.ZERO.compareTo(stavka.getKolicina()) != 0) {
				stavke.add(getGasStavka(kasa, stavka));
			}
		}
		return stavke;
	}

	/**
	 * Copies amounts and rates from the POS item unchanged, and resolves the product, tax group,
	 * cost centre and tax supply to GAS ids.
	 */
	private GasStavka getGasStavka(Kasa kasa, Stavka stavka) {

		GasStavka gasStavka = new GasStavka();

		ArtikalCjenika artikalCjenika = artikalCjenikaService.findById(stavka.getArtikalCjenikaId());
		Artikal artikal = artikalCjenika.getArtikal();

		gasStavka.setProizvodId(getProizvodId(kasa, artikal));
		gasStavka.setProizvodSifra(artikal.getSifra());
		gasStavka.setPoreznaGrupaId(getPoreznaGrupaId(kasa, artikal));
		gasStavka.setMjestoTroskaId(getMjestoTroskaId(kasa, stavka));
		gasStavka.setKolicina(stavka.getKolicina());
		gasStavka.setCijena(stavka.getJedinicnaCijena());
		gasStavka.setStopaPdv(stavka.getStopaPdv());
		gasStavka.setStopaPpot(stavka.getStopaPpot());
		gasStavka.setPoreznaIsporukaId(getPoreznaIsporukaId(stavka));
		gasStavka.setStopaPopust(stavka.getStopaPopust());
		gasStavka.setIdKalkulacije(stavka.getIdKalkulacije());
		gasStavka.setGasId(stavka.getGasId());
		gasStavka.setIznos(stavka.getIznos());
		gasStavka.setIznosPopust(stavka.getIznosPopust());
		gasStavka.setIznosPdv(stavka.getIznosPdv());
		gasStavka.setIznosPpot(stavka.getIznosPpot());
		// The return fee is stored as a line total: a quantity of 3 and a unit fee of 0.50 give
		// 1.50.
		gasStavka.setIznosPovratnaNaknada(stavka.getKolicina().multiply(stavka.getIznosPovratnaNaknada()));
		gasStavka.setIdTerapeuta(stavka.getIdTerapeuta());
		gasStavka.setRbr((long) stavka.getRedniBroj());
		return gasStavka;
	}

	/**
	 * Maps the article to its GAS product id through the finder, and fails with ServiceException
	 * naming the article code.
	 */
	protected Long getProizvodId(Kasa kasa, Artikal artikal) {
		return checkId(gastroFinder.findArtikalId(kasa, artikal), "Artikal", artikal.getSifra());
	}

	/**
	 * Maps the article's tax group to its GAS id by the group's code, with the same checkId
	 * failure.
	 */
	protected Long getPoreznaGrupaId(Kasa kasa, Artikal artikal) {
		return checkId(gastroFinder.findPoreznaGrupaIdBySifra(kasa, artikal.getPoreznaGrupa()), "Porezna grupa", artikal.getPoreznaGrupa().getSifra());
	}

	protected Long getMjestoTroskaId(Kasa kasa, Stavka stavka) {
		// The cost centre lookup uses both the item's stored GAS id and its code. The code is what
		// the error message reports.
		return checkId(gastroFinder.findMjestoTroskaIdBySifra(kasa, stavka.getMjestoTroskaGasId(), stavka.getMjestoTroskaSifra()), "Mjesto troška",
				stavka.getMjestoTroskaSifra());
	}

	/**
	 * Turns a missing mapping into a ServiceException. For example, key Artikal and code A1 give
	 * "Artikal 'A1" followed by the bundle text for error.nePostojiGAS.
	 */
	private Long checkId(Long id, String key, String ref) {
		if (null == id) {
			throw new ServiceException(key + " '" + ref + BUNDLE.getString("error.nePostojiGAS"));
		}
		return id;
	}

	/**
	 * Without a tax supply id on the item, the final tax supply of the article's tax group is
	 * used. Otherwise the item's own tax supply is loaded.
	 */
	private Long getPoreznaIsporukaId(Stavka stavka) {
		PoreznaIsporuka poreznaIsporuka = (null == stavka.getPoreznaIsporukaId())
				? artikalCjenikaService.findArtikalByArtikalCjenikaId(stavka.getArtikalCjenikaId()).getPoreznaGrupa().getZavrsnaPoreznaIsporuka()
				: poreznaIsporukaService.findById(stavka.getPoreznaIsporukaId());
		return poreznaIsporuka.getGasId();
	}

	/**
	 * Source and target classes declare the Racun-to-GasRacun pair that this AbstractConverter
	 * handles.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public Class[] getSourceClasses() {
		return new Class[] { Racun.class };
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Class[] getTargetClasses() {
		return new Class[] { GasRacun.class };
	}

	/**
	 * Setter injection. No setter checks its argument for null.
	 */
	public void setGastroFinder(MaticniPodaciFinder gastroFinder) {
		this.gastroFinder = gastroFinder;
	}

	public void setSmjestajnaJedinicaDataService(SmjestajnaJedinicaDataService smjestajnaJedinicaDataService) {
		this.smjestajnaJedinicaDataService = smjestajnaJedinicaDataService;
	}

	public void setKasaService(KasaService kasaService) {
		this.kasaService = kasaService;
	}

	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}

	public void setPorezniDogadjajService(PorezniDogadjajService porezniDogadjajService) {
		this.porezniDogadjajService = porezniDogadjajService;
	}

	public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
		this.naplataRacunaService = naplataRacunaService;
	}

	public void setCjenikService(CjenikService cjenikService) {
		this.cjenikService = cjenikService;
	}

	public void setKonobarService(KonobarService konobarService) {
		this.konobarService = konobarService;
	}

	public void setArtikalCjenikaService(ArtikalCjenikaService artikalCjenikaService) {
		this.artikalCjenikaService = artikalCjenikaService;
	}

	public void setPoreznaIsporukaService(PoreznaIsporukaService poreznaIsporukaService) {
		this.poreznaIsporukaService = poreznaIsporukaService;
	}

	public void setStavkaService(StavkaService stavkaService) {
		this.stavkaService = stavkaService;
	}

}
