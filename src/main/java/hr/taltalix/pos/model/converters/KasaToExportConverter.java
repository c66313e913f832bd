/*
 * Converts a point-of-sale register (Kasa) and everything tied to it into the exporter's Kasa
 * object tree, acting as a Spring Binding converter from the POS Kasa type to the exporter Kasa
 * type. doConvert copies scalar settings directly and calls one private builder per collection.
 * Each builder queries an injected service with the register, maps every returned entity into a
 * fresh exporter object, collects the objects in a HashSet and returns them as an array. Builders
 * chain into nested ones; for example, price lists lead to priced items, then articles, tax groups
 * and cost centres. Every injected service must be set through the setters before doConvert runs,
 * because none is null-checked.
 */
package hr.taltalix.pos.model.converters;

import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.ArtikalService;
import hr.taltalix.pos.data.ChronJobService;
import hr.taltalix.pos.data.CjenikKonobara;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.GrupaArtikalaService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.KeyboardItem;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.KupacService;
import hr.taltalix.pos.data.MenuItem;
import hr.taltalix.pos.data.OrdermanService;
import hr.taltalix.pos.data.PoreznaIsporukaDogadjajaService;
import hr.taltalix.pos.data.PoreznaIsporukaService;
import hr.taltalix.pos.data.ScancodeAkcija;
import hr.taltalix.pos.data.ScancodeTip;
import hr.taltalix.pos.data.VrstaNaplateService;
import hr.taltalix.pos.data.VrstaNaplateSlikaService;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.posexporter.data.Artikal;
import hr.taltalix.posexporter.data.ArtikalCjenika;
import hr.taltalix.posexporter.data.ArtikalKeyboardItem;
import hr.taltalix.posexporter.data.ChronJob;
import hr.taltalix.posexporter.data.ChronObject;
import hr.taltalix.posexporter.data.Cjenik;
import hr.taltalix.posexporter.data.CjenikVrstaNaplate;
import hr.taltalix.posexporter.data.FunkcijaKeyboardItem;
import hr.taltalix.posexporter.data.GrupaArtikala;
import hr.taltalix.posexporter.data.GrupaKasa;
import hr.taltalix.posexporter.data.GrupaStavaka;
import hr.taltalix.posexporter.data.Korisnik;
import hr.taltalix.posexporter.data.Kupac;
import hr.taltalix.posexporter.data.MenuArtikal;
import hr.taltalix.posexporter.data.MenuFunkcija;
import hr.taltalix.posexporter.data.MenuSloj;
import hr.taltalix.posexporter.data.MjestoTroska;
import hr.taltalix.posexporter.data.OmanGrupaArtikalaVeza;
import hr.taltalix.posexporter.data.OmanGrupaArtikla;
import hr.taltalix.posexporter.data.OrdermanScancodeAkcija;
import hr.taltalix.posexporter.data.ParametarKase;
import hr.taltalix.posexporter.data.PoreznaGrupa;
import hr.taltalix.posexporter.data.PoreznaIsporuka;
import hr.taltalix.posexporter.data.PoreznaIsporukaDogadjaja;
import hr.taltalix.posexporter.data.PorezniDogadjaj;
import hr.taltalix.posexporter.data.PrintParametri;
import hr.taltalix.posexporter.data.VrstaNaplate;
import hr.taltalix.posexporter.data.VrstaNaplateSlika;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import org.exolab.castor.types.Date;
import org.springframework.binding.convert.ConversionContext;
import org.springframework.binding.convert.support.AbstractConverter;

/**
 * Holds no state between conversions apart from the injected services. Each doConvert call
 * rebuilds the whole export tree from fresh service queries, so the result reflects the stored
 * data at the moment of the call.
 */
public class KasaToExportConverter extends AbstractConverter{
	
	/**
	 * Data-access services injected through the setters at the bottom. Each is dereferenced during
	 * doConvert without a null check, so a missing one fails with NullPointerException in the
	 * first builder that uses it.
	 */
	private KasaService kasaService;
	private ArtikalService artikalService;
	private CjenikService cjenikService;
	private KonobarService konobarService;
	private VrstaNaplateService vrstaNaplateService;
	private VrstaNaplateSlikaService vrstaNaplateSlikaService;
	private GrupaArtikalaService grupaArtikalaService;
	private ChronJobService chronJobService;
	private OrdermanService ordermanService;
	private PoreznaIsporukaService poreznaIsporukaService;
	private PoreznaIsporukaDogadjajaService poreznaIsporukaDogadjajaService;
	private KupacService kupacService;
	private ParametriKaseService parametriKaseService;
	@Override
	protected Object doConvert(Object o, Class aClass, ConversionContext conversionContext)
			throws Exception {
		// Input of any type other than the one named by getSourceClasses throws ClassCastException
		// here.
		Kasa kasa = (Kasa) o;
		hr.taltalix.posexporter.data.Kasa kasaSer = new hr.taltalix.posexporter.data.Kasa();
		// The register's keyboard items are fetched again in getFunkcijaKeyboardItems below. Each
		// of the two builders keeps only its own subtype of item.
		kasaSer.setArtikalKeyboardItem(getArtikalKeyboardItems(kasa));
		kasaSer.setAutomatskeNarudzbe(kasa.isAutomatskeNarudzbe());
		kasaSer.setChronJob(getChronJobs(kasa));
		kasaSer.setCjenik(getCjenici(kasa));
		// The source date is wrapped in Castor's Date type; fiskalizacijaEnabled further down is
		// wrapped the same way.
		kasaSer.setDatum(new Date(kasa.getDatum()));
		kasaSer.setDefaultCjenikSifra(kasa.getDefaultCjenikSifra());
		kasaSer.setDefaultSmjestajniObjekt(kasa.getDefaultSmjestajniObjekt());
		kasaSer.setDefaultVrstaNaplateSifra(kasa.getDefaultVrstaNaplateSifra());
		kasaSer.setDomacaValuta(kasa.getDomacaValuta());
		kasaSer.setDozvoljenUnos(kasa.isDozvoljenUnos());
		kasaSer.setFunkcijaKeyboardItem(getFunkcijaKeyboardItems(kasa));
		// getLong turns a missing gasId into -1, so the exporter gets a plain long instead of a
		// null.
		kasaSer.setGasId(getLong(kasa.getGasId()));
		kasaSer.setGodina(kasa.getGodina());
		kasaSer.setGrupaArtikala(getGrupaArtikala(kasa));
		// getGrupaKasa passes null through, so a register without a group exports no group.
		kasaSer.setGrupaKasa(getGrupaKasa(kasa.getGrupaKasa()));
		kasaSer.setGrupaStavaka(getGrupeStavaka(kasa));
		// A null BigDecimal becomes 0; a present one is narrowed to double, e.g. 7.53450 becomes
		// 7.5345.
		kasaSer.setKorekcijaTecaja(null != kasa.getKorekcijaTecaja() ? kasa.getKorekcijaTecaja().doubleValue() : 0);
		kasaSer.setKorisnik(getKonobari(kasa));
		kasaSer.setMaxBrojIspisaRacuna(kasa.getMaxBrojIspisaRacuna());
		kasaSer.setPrijenosOtvorenih(kasa.isPrijenosOtvorenih());
		kasaSer.setMenuSloj(getMenuSlojevi(kasa));
		kasaSer.setOrdermanScancodeAkcija(getOrdermanScancodeAkcijaArray(kasa));
		kasaSer.setPoreznaIsporuka(getPoreznaIsporukaArray(kasa));
		kasaSer.setPoreznaIsporukaDogadjaja(getPoreznaIsporukaDogadjajaArray(kasa));
		kasaSer.setNaziv(kasa.getNaziv());
		kasaSer.setJedanCjenikPoRacunu(kasa.isJedanCjenikPoRacunu());
		kasaSer.setJednaNaplataPoRacunu(kasa.isJednaNaplataPoRacunu());
		kasaSer.setPrijavaPriNaplati(kasa.isPrijavaPriNaplati());
		kasaSer.setPrikazProtuvrijednosti(kasa.isPrikazProtuvrijednosti());
		kasaSer.setPrikazOsnoviceNaRacunu(kasa.isPrikazOsnoviceNaRacunu());
		kasaSer.setIspisGrupeStavaka(kasa.isIspisGrupeStavaka());
		kasaSer.setObavezanUnosStornoNapomene(kasa.isObavezanUnosStornoNapomene());
		kasaSer.setPrintParametri(getPrintParametri(kasa.getPrintParametri()));
		kasaSer.setSifra(kasa.getSifra());
		// Same defaulting as korekcijaTecaja. A missing valuta becomes an empty string rather than
		// null.
		kasaSer.setTecaj(null != kasa.getTecaj() ? kasa.getTecaj().doubleValue() : 0);
		kasaSer.setValuta(null != kasa.getValuta() ? kasa.getValuta() : "");
		kasaSer.setVrstaNaplate(getVrsteNaplate(kasa));
		kasaSer.setVrstaNaplateSlika(getVrsteNaplateSlika(kasa));
		// The next order and receipt numbers come from kasaService at export time rather than from
		// a field of the register, so their values depend on when the export runs.
		kasaSer.setSlijedeciBrojNarudzbe(kasaService.findBrojSlijedeceNarudzbe(kasa));
		kasaSer.setSlijedeciBrojRacuna(kasaService.findBrojSlijedecegRacuna(kasa));
		kasaSer.setBrojIspisaKorekcija(kasa.getBrojIspisaKorekcija());
		kasaSer.setIzvozPriZatvaranju(kasa.isIzvozPriZatvaranju());
		kasaSer.setInternaKasa(kasa.isInternaKasa());
		kasaSer.setRadOtvorenimRacunima(kasa.isRadOtvorenimRacunima());
		kasaSer.setViseKorisnikaPoStolu(kasa.isViseKorisnikaPoStolu());
		kasaSer.setNaplataNaDanOdlaska(kasa.isNaplataNaDanOdlaska());
		// Both Orderman builders query findByKasaOmanGrupe separately. One exports the groups
		// themselves, the other exports the links from each group to priced items.
		kasaSer.setOmanGrupaArtikla(getOmanGrupaArtikala(kasa));
		kasaSer.setOmanGrupaArtikalaVeza(getOmanGrupaArtikalaVeza(kasa));
		kasaSer.setOmanGrupaArtikalaVeza(getOmanGrupaArtikalaVeza(kasa));
		// Customers are not filtered by register: every customer from kupacService.findAll is
		// exported.
		kasaSer.setKupac(getKupci());
		kasaSer.setOibObveznika(kasa.getOibObveznika());
		kasaSer.setOznakaPoslovnogProstora(kasa.getOznakaPoslovnogProstora());
		kasaSer.setUSustavuPdv(kasa.getUSustavuPdv());
		kasaSer.setFiskalizacijaEnabled(new Date(kasa.getFiskalizacijaEnabled()));
		kasaSer.setOfline(kasa.isOfline());
		kasaSer.setParametarKase(getParametreKase(kasa));
		return kasaSer;
	}

	/**
	 * Builds one exporter Kupac per stored customer, copying contact and identification fields one
	 * to one. Results pass through a HashSet, so the array order does not follow the order of
	 * findAll. Two customers collapse into one entry only when the exporter objects are equal by
	 * their equals method.
	 */
	private Kupac[] getKupci() {
		Set<Kupac> kupciSer = new HashSet<Kupac>();
		for(hr.taltalix.pos.data.Kupac kupac : kupacService.findAll()) {
			Kupac kupacSer = new Kupac();
			kupacSer.setAdresa(kupac.getAdresa());
			kupacSer.setEMail(kupac.geteMail());
			kupacSer.setFaks(kupac.getFaks());
			kupacSer.setGrad(kupac.getGrad());
			kupacSer.setMaticniBroj(kupac.getMaticniBroj());
			kupacSer.setNaziv(kupac.getNaziv());
			kupacSer.setOdgovornaOsoba(kupac.getOdgovornaOsoba());
			kupacSer.setOib(kupac.getOib());
			kupacSer.setPostanskiBroj(kupac.getPostanskiBroj());
			kupacSer.setSifra(kupac.getSifra());
			kupacSer.setTelefon(kupac.getTelefon());
			kupacSer.setUrl(kupac.getUrl());
			kupciSer.add(kupacSer);
		}
		return kupciSer.toArray(new Kupac[kupciSer.size()]);
	}

	/**
	 * For each payment-type image of the register, links the image to its payment type by sifra.
	 * The sifra is read by loading the payment type through its stored id, and the image bytes are
	 * converted to an int array.
	 */
	private VrstaNaplateSlika[] getVrsteNaplateSlika(Kasa kasa) {
		Set<VrstaNaplateSlika> vrstaNaplateSlikeSer = new HashSet<VrstaNaplateSlika>();
		for (hr.taltalix.pos.data.VrstaNaplateSlika vrstaNaplateSlika : vrstaNaplateSlikaService.findByKasa(kasa)) {
			VrstaNaplateSlika vrstaNaplateSlikaSer = new VrstaNaplateSlika();
			vrstaNaplateSlikaSer.setVrstaNaplateSifra(vrstaNaplateService.findById(vrstaNaplateSlika.getVrstaNaplateId()).getSifra());
			vrstaNaplateSlikaSer.setSlika(getIntsFromBytes(vrstaNaplateSlika.getSlika()));
			vrstaNaplateSlikeSer.add(vrstaNaplateSlikaSer);
		}
		return vrstaNaplateSlikeSer.toArray(new VrstaNaplateSlika[vrstaNaplateSlikeSer.size()]);
	}
	
	/**
	 * Widens each byte to an int one to one, keeping Java's sign extension: byte 0x7F gives 127,
	 * while byte 0xC8 gives -56, not 200. The result has the input's length. An empty array yields
	 * an empty array, and a null array throws NullPointerException at slika.length.
	 */
	private int[] getIntsFromBytes(byte[] slika) {
		int[] ints = new int[slika.length];
		for (int i = 0; i < slika.length; i++) {
			ints[i] = slika[i];
		}
		return ints;
	}

	/**
	 * Gathers menu layers from four sources: the register's own layers, the layers for article
	 * groups, and the optional small and permanent layers. The last two are added only when
	 * non-null. A layer returned by more than one source is converted again and kept twice, unless
	 * the two exporter MenuSloj objects compare equal.
	 */
	private MenuSloj[] getMenuSlojevi(Kasa kasa) {
		Set<MenuSloj> menuSlojeviSer = new HashSet<MenuSloj>();
		for (hr.taltalix.pos.data.MenuSloj menuSloj : kasaService.findMenuSlojevi(kasa)) {			
			menuSlojeviSer.add(getMenuSloj(kasa, menuSloj));
		}
		for (hr.taltalix.pos.data.MenuSloj menuSloj : kasaService.findSlojeveZaGrupeArtikala(kasa)) {			
			menuSlojeviSer.add(getMenuSloj(kasa, menuSloj));
		}
		hr.taltalix.pos.data.MenuSloj maliSloj = kasaService.findMaliMenuSloj(kasa);
		if (null != maliSloj) {
			menuSlojeviSer.add(getMenuSloj(kasa, maliSloj));
		}
		hr.taltalix.pos.data.MenuSloj stalniSloj = kasaService.findStalniMenuSloj(kasa);
		if (null != stalniSloj) {
			menuSlojeviSer.add(getMenuSloj(kasa, stalniSloj));
		}
		return menuSlojeviSer.toArray(new MenuSloj[menuSlojeviSer.size()]);
	}

	/**
	 * Copies the layer's layout attributes and fills its buttons through getMenuArtikli and
	 * getMenuFunkcije. Each of those two queries the layer's menu items on its own, so converting
	 * one layer reads its items twice.
	 */
	private MenuSloj getMenuSloj(Kasa kasa,
			hr.taltalix.pos.data.MenuSloj menuSloj) {
		MenuSloj menuSlojSer = new MenuSloj();
		menuSlojSer.setBgColor(menuSloj.getBgColor());
		menuSlojSer.setFgColor(menuSloj.getFgColor());
		menuSlojSer.setMenuArtikal(getMenuArtikli(kasa, menuSloj));
		menuSlojSer.setMenuFunkcija(getMenuFunkcije(kasa, menuSloj));
		menuSlojSer.setNaziv(menuSloj.getNaziv());
		menuSlojSer.setRedosljed(menuSloj.getRedosljed());
		menuSlojSer.setSirina(menuSloj.getSirina());
		menuSlojSer.setTip(menuSloj.getTip());
		menuSlojSer.setVisina(menuSloj.getVisina());
		return menuSlojSer;
	}

	/**
	 * Keeps only MenuFunkcija items among the layer's menu items. Items of any other subtype,
	 * articles included, are skipped here and handled by getMenuArtikli.
	 */
	private MenuFunkcija[] getMenuFunkcije(Kasa kasa,
			hr.taltalix.pos.data.MenuSloj menuSloj) {
		Set<MenuFunkcija> menuFunkcijeSer = new HashSet<MenuFunkcija>();
		for (MenuItem menuItem : kasaService.findMenuItems(kasa, menuSloj)) {
			if (menuItem instanceof hr.taltalix.pos.data.MenuFunkcija) {
				hr.taltalix.pos.data.MenuFunkcija menuFunkcija = (hr.taltalix.pos.data.MenuFunkcija) menuItem;
				MenuFunkcija menuFunkcijaSer = new MenuFunkcija();
				menuFunkcijaSer.setAkcija(menuFunkcija.getAkcija());
				menuFunkcijaSer.setBgColor(menuFunkcija.getBgColor());
				menuFunkcijaSer.setFgColor(menuFunkcija.getFgColor());
				menuFunkcijaSer.setFontBold(menuFunkcija.isFontBold());
				menuFunkcijaSer.setVelicinaFonta(menuFunkcija.getVelicinaFonta());
				menuFunkcijaSer.setDuljinaJednogRetka(menuFunkcija.getDuljinaJednogRetka());
				menuFunkcijaSer.setMenuNaziv(menuFunkcija.getMenuNaziv());
				menuFunkcijaSer.setSifra(menuFunkcija.getSifra());
				menuFunkcijaSer.setX(menuFunkcija.getX());
				menuFunkcijaSer.setY(menuFunkcija.getY());
				menuFunkcijeSer.add(menuFunkcijaSer);
			}
		}
		return menuFunkcijeSer.toArray(new MenuFunkcija[menuFunkcijeSer.size()]);
	}

	/**
	 * Counterpart of getMenuFunkcije for article buttons. Only MenuArtikal items are converted,
	 * and each one refers to its article by sifra.
	 */
	private MenuArtikal[] getMenuArtikli(Kasa kasa,
			hr.taltalix.pos.data.MenuSloj menuSloj) {
		Set<MenuArtikal> menuArtikliSer = new HashSet<MenuArtikal>();
		for (MenuItem menuItem : kasaService.findMenuItems(kasa, menuSloj)) {
			if (menuItem instanceof hr.taltalix.pos.data.MenuArtikal) {
				hr.taltalix.pos.data.MenuArtikal menuArtikal = (hr.taltalix.pos.data.MenuArtikal) menuItem;
				MenuArtikal menuArtikalSer = new MenuArtikal();
				menuArtikalSer.setArtikalSifra(menuArtikal.getArtikalSifra());
				menuArtikalSer.setBgColor(menuArtikal.getBgColor());
				menuArtikalSer.setFgColor(menuArtikal.getFgColor());
				menuArtikalSer.setFontBold(menuArtikal.isFontBold());
				menuArtikalSer.setVelicinaFonta(menuArtikal.getVelicinaFonta());
				menuArtikalSer.setDuljinaJednogRetka(menuArtikal.getDuljinaJednogRetka());
				menuArtikalSer.setFontBold(menuArtikal.isFontBold());
				menuArtikalSer.setMenuNaziv(menuArtikal.getMenuNaziv());
				menuArtikalSer.setX(menuArtikal.getX());
				menuArtikalSer.setY(menuArtikal.getY());
				// A null parametar is never passed to the setter, so the exporter object keeps
				// whatever value it starts with.
				if(menuArtikal.getParametar()!=null){
					menuArtikalSer.setParametar(menuArtikal.getParametar());
				}				
				menuArtikliSer.add(menuArtikalSer);
			}
		}
		return menuArtikliSer.toArray(new MenuArtikal[menuArtikliSer.size()]);
	}

	/**
	 * Exports the tax event-to-supply links that findByKasa returns for the register with the flag
	 * true. Each link is expanded through getPoreznaIsporukaDogadjaja.
	 */
	private PoreznaIsporukaDogadjaja[] getPoreznaIsporukaDogadjajaArray(
			Kasa kasa) {
		Set<PoreznaIsporukaDogadjaja> porezneIsporukeDogadjajaSer = new HashSet<PoreznaIsporukaDogadjaja>();
		for (hr.taltalix.pos.data.PoreznaIsporukaDogadjaja poreznaIsporukaDogadjaja : poreznaIsporukaDogadjajaService.findByKasa(
				kasa, true)) {
			porezneIsporukeDogadjajaSer.add(getPoreznaIsporukaDogadjaja(poreznaIsporukaDogadjaja));
		}
		return porezneIsporukeDogadjajaSer.toArray(new PoreznaIsporukaDogadjaja[porezneIsporukeDogadjajaSer.size()]);
	}

	/**
	 * The starting supply is carried only as its id, while the final supply and the tax event are
	 * converted in full. The same supply can therefore appear both inside a link and in the
	 * top-level supply array.
	 */
	private PoreznaIsporukaDogadjaja getPoreznaIsporukaDogadjaja(
			hr.taltalix.pos.data.PoreznaIsporukaDogadjaja poreznaIsporukaDogadjaja) {
		PoreznaIsporukaDogadjaja poreznaIsporukaDogadjajaSer = new PoreznaIsporukaDogadjaja();
		poreznaIsporukaDogadjajaSer.setAktivno(poreznaIsporukaDogadjaja.isAktivno());
		poreznaIsporukaDogadjajaSer.setPocetnaIsporukaId(poreznaIsporukaDogadjaja.getPocetnaIsporukaId());
		poreznaIsporukaDogadjajaSer.setPoreznaIsporuka(getPoreznaIsporuka(poreznaIsporukaDogadjaja.getZavrsnaIsporuka()));
		poreznaIsporukaDogadjajaSer.setPorezniDogadjaj(getPorezniDogadjaj(poreznaIsporukaDogadjaja.getPorezniDogadjaj()));
		return poreznaIsporukaDogadjajaSer;
	}

	/**
	 * Exports the tax supplies returned for the register with the flag true, each converted by
	 * getPoreznaIsporuka.
	 */
	private PoreznaIsporuka[] getPoreznaIsporukaArray(Kasa kasa) {
		Set<PoreznaIsporuka> porezneIsporukeSer = new HashSet<PoreznaIsporuka>();
		for (hr.taltalix.pos.data.PoreznaIsporuka poreznaIsporuka : poreznaIsporukaService.findByKasa(kasa, true)) {
			porezneIsporukeSer.add(getPoreznaIsporuka(poreznaIsporuka));
		}
		return porezneIsporukeSer.toArray(new PoreznaIsporuka[porezneIsporukeSer.size()]);
	}

	/**
	 * A missing gasId becomes -1 through getLong; the other fields are copied unchanged.
	 */
	private PorezniDogadjaj getPorezniDogadjaj(
			hr.taltalix.pos.data.PorezniDogadjaj porezniDogadjaj) {
		PorezniDogadjaj porezniDogadjajSer = new PorezniDogadjaj();
		porezniDogadjajSer.setAktivno(porezniDogadjaj.isAktivno());
		porezniDogadjajSer.setGasId(getLong(porezniDogadjaj.getGasId()));
		porezniDogadjajSer.setNaziv(porezniDogadjaj.getNaziv());
		porezniDogadjajSer.setSifra(porezniDogadjaj.getSifra());
		return porezniDogadjajSer;
	}

	private PoreznaIsporuka getPoreznaIsporuka(
			hr.taltalix.pos.data.PoreznaIsporuka poreznaIsporuka) {
		PoreznaIsporuka poreznaIsporukaSer = new PoreznaIsporuka();
		poreznaIsporukaSer.setAktivno(poreznaIsporuka.isAktivno());
		poreznaIsporukaSer.setGasId(getLong(poreznaIsporuka.getGasId()));
		poreznaIsporukaSer.setNaziv(poreznaIsporuka.getNaziv());
		poreznaIsporukaSer.setSifra(poreznaIsporuka.getSifra());
		poreznaIsporukaSer.setSzmpSifra(poreznaIsporuka.getSzmpSifra());
		// stopa is narrowed to double without a null check, so a supply with no rate throws
		// NullPointerException.
		poreznaIsporukaSer.setStopa(poreznaIsporuka.getStopa().doubleValue());
		return poreznaIsporukaSer;
	}

	/**
	 * Converts each scancode action that the Orderman service returns for the register.
	 */
	private OrdermanScancodeAkcija[] getOrdermanScancodeAkcijaArray(Kasa kasa) {
		Set<OrdermanScancodeAkcija> ordermanScancodeAkcijaeviSer = new HashSet<OrdermanScancodeAkcija>();
		for (ScancodeAkcija scancodeAkcija : ordermanService.findByKasa(kasa)) {
			ordermanScancodeAkcijaeviSer.add(getOrdermanScancodeAkcija(scancodeAkcija));
		}
		return ordermanScancodeAkcijaeviSer.toArray(new OrdermanScancodeAkcija[ordermanScancodeAkcijaeviSer.size()]);
	}

	private OrdermanScancodeAkcija getOrdermanScancodeAkcija(
			ScancodeAkcija scancodeAkcija) {
		OrdermanScancodeAkcija ordermanScancodeAkcijaSer = new OrdermanScancodeAkcija();
		ordermanScancodeAkcijaSer.setScancode(scancodeAkcija.getScancode());
		ordermanScancodeAkcijaSer.setAkcija(scancodeAkcija.getSifraAkcije());
		// A missing type defaults to ARTIKAL, and the default is written back onto the source
		// ScancodeAkcija. The caller's object is therefore changed by the export. The exported tip
		// is the type's toString text.
		if(scancodeAkcija.getTIP()==null){
			scancodeAkcija.setTIP(ScancodeTip.ARTIKAL);
		}
		ordermanScancodeAkcijaSer.setTip(scancodeAkcija.getTIP().toString());
		ordermanScancodeAkcijaSer.setButtonColor(scancodeAkcija.getButtonColor());
		ordermanScancodeAkcijaSer.setButtonText(scancodeAkcija.getButtonText());
		ordermanScancodeAkcijaSer.setButtonTextSize(scancodeAkcija.getButtonTextSize());
		ordermanScancodeAkcijaSer.setButtonTextBoldState(scancodeAkcija.getButtonTextBoldState());
		return ordermanScancodeAkcijaSer;
	}

	/**
	 * Exports the article groups returned for the register with the flag true, replacing each
	 * group's parent id with the parent's sifra.
	 */
	private GrupaArtikala[] getGrupaArtikala(Kasa kasa) {
		Set<GrupaArtikala> grupeArtikalaSer = new HashSet<GrupaArtikala>();
		for (hr.taltalix.pos.data.GrupaArtikala grupaArtikala : grupaArtikalaService.findByKasa(kasa, true)) {
			GrupaArtikala grupaArtikalaSer = new GrupaArtikala();
			grupaArtikalaSer.setNaziv(grupaArtikala.getNaziv());
			final Long parentId = grupaArtikala.getParentId();
			// Top-level groups have a null parentId and export no parentSifra. For any other
			// group, the parent is loaded by id only to read its sifra, which costs one extra
			// lookup per child group.
			if (null != parentId) {
				grupaArtikalaSer.setParentSifra(grupaArtikalaService.findById(parentId).getSifra());
			}
			grupaArtikalaSer.setSifra(grupaArtikala.getSifra());
			grupaArtikalaSer.setAktivno(grupaArtikala.isAktivno());
			grupeArtikalaSer.add(grupaArtikalaSer);
		}
		return grupeArtikalaSer.toArray(new GrupaArtikala[grupeArtikalaSer.size()]);
	}

	/**
	 * Scans all keyboard items of the register and keeps only the function keys, with their key,
	 * parametar and sifra.
	 */
	private FunkcijaKeyboardItem[] getFunkcijaKeyboardItems(Kasa kasa) {
		Set<FunkcijaKeyboardItem> funkcijaKeyboardItemsSer = new HashSet<FunkcijaKeyboardItem>();
		for (KeyboardItem keyboardItem : kasaService.findKeyboardItems(kasa)) {
			if (keyboardItem instanceof hr.taltalix.pos.data.FunkcijaKeyboardItem) {
				hr.taltalix.pos.data.FunkcijaKeyboardItem funkcijaKeyboardItem = 
					(hr.taltalix.pos.data.FunkcijaKeyboardItem) keyboardItem;
				FunkcijaKeyboardItem funkcijaKeyboardItemSer = new FunkcijaKeyboardItem();
				funkcijaKeyboardItemSer.setKey(funkcijaKeyboardItem.getKey());
				funkcijaKeyboardItemSer.setParametar(funkcijaKeyboardItem.getParametar());
				funkcijaKeyboardItemSer.setSifra(funkcijaKeyboardItem.getSifra());
				funkcijaKeyboardItemsSer.add(funkcijaKeyboardItemSer);
			}
		}
		return funkcijaKeyboardItemsSer.toArray(new FunkcijaKeyboardItem[funkcijaKeyboardItemsSer.size()]);
	}

	/**
	 * Same scan as getFunkcijaKeyboardItems, but keeps only the article keys, which carry the
	 * article's sifra in place of a function.
	 */
	private ArtikalKeyboardItem[] getArtikalKeyboardItems(Kasa kasa) {
		Set<ArtikalKeyboardItem> artikalKeyboardItemsSer = new HashSet<ArtikalKeyboardItem>();
		for (KeyboardItem keyboardItem : kasaService.findKeyboardItems(kasa)) {
			if (keyboardItem instanceof hr.taltalix.pos.data.ArtikalKeyboardItem) {
				hr.taltalix.pos.data.ArtikalKeyboardItem artikalKeyboardItem = 
					(hr.taltalix.pos.data.ArtikalKeyboardItem) keyboardItem;
				ArtikalKeyboardItem artikalKeyboardItemSer = new ArtikalKeyboardItem();
				artikalKeyboardItemSer.setKey(artikalKeyboardItem.getKey());
				artikalKeyboardItemSer.setArtikalSifra(artikalKeyboardItem.getArtikalSifra());
				artikalKeyboardItemsSer.add(artikalKeyboardItemSer);
			}
		}
		return artikalKeyboardItemsSer.toArray(new ArtikalKeyboardItem[artikalKeyboardItemsSer.size()]);
	}

	/**
	 * Exports the scheduled jobs found for the register with the flag true. Each job's objects
	 * come from a second query per job, made in getChronObjects.
	 */
	private ChronJob[] getChronJobs(Kasa kasa) {
		Set<ChronJob> chronJobsSer = new HashSet<ChronJob>();
		for (hr.taltalix.pos.data.ChronJob chronJob : chronJobService.find(kasa, true)) {
			ChronJob chronJobSer = new ChronJob();
			chronJobSer.setChronObject(getChronObjects(chronJob));
			chronJobSer.setConsumes(chronJob.getConsumes());
			chronJobSer.setNaziv(chronJob.getNaziv());
			chronJobSer.setPeriod(chronJob.getPeriod());
			chronJobSer.setVrijeme(chronJob.getVrijeme());
			chronJobSer.setAktivno(chronJob.isAktivno());
			chronJobsSer.add(chronJobSer);
		}
		return chronJobsSer.toArray(new ChronJob[chronJobsSer.size()]);
	}

	/**
	 * Copies sifra, index and naziv of each object attached to the given job.
	 */
	private ChronObject[] getChronObjects(
			hr.taltalix.pos.data.ChronJob chronJob) {
		Set<ChronObject> chronObjectsSer = new HashSet<ChronObject>();
		for (hr.taltalix.pos.data.ChronObject chronObject : chronJobService.findObjects(chronJob)) {
			ChronObject chronObjectSer = new ChronObject();
			chronObjectSer.setSifra(chronObject.getSifra());
			chronObjectSer.setIndex(chronObject.getIndex());
			chronObjectSer.setNaziv(chronObject.getNaziv());
			chronObjectsSer.add(chronObjectSer);
		}
		return chronObjectsSer.toArray(new ChronObject[chronObjectsSer.size()]);
	}

	/**
	 * Returns null for a register without a group, so the exporter field stays empty instead of
	 * holding a blank group.
	 */
	private GrupaKasa getGrupaKasa(hr.taltalix.pos.data.GrupaKasa grupaKasa) {
		if(null == grupaKasa) {
			return null;
		}
		GrupaKasa grupaKasaSer = new GrupaKasa();
		grupaKasaSer.setSifra(grupaKasa.getSifra());
		grupaKasaSer.setNaziv(grupaKasa.getNaziv());
		return grupaKasaSer;
	}

	/**
	 * Only the name of each item group is exported. Groups with equal names collapse only if the
	 * exporter GrupaStavaka objects compare equal.
	 */
	private GrupaStavaka[] getGrupeStavaka(Kasa kasa) {
		Set<GrupaStavaka> grupeStavakaSer = new HashSet<GrupaStavaka>();
		for (hr.taltalix.pos.data.GrupaStavaka grupaStavaka : kasaService.findGrupeStavaka(kasa)) {
			GrupaStavaka grupaStavakaSer = new GrupaStavaka();
			grupaStavakaSer.setNaziv(grupaStavaka.getNaziv());
			grupeStavakaSer.add(grupaStavakaSer);
		}
		return grupeStavakaSer.toArray(new GrupaStavaka[grupeStavakaSer.size()]);
	}

	/**
	 * Converts each waiter of the register into an exporter Korisnik, adding the price lists and
	 * actions that waiter may use. This costs two extra queries per waiter, plus one price-list
	 * lookup for each allowed list.
	 */
	private Korisnik[] getKonobari(Kasa kasa) {
		Set<Korisnik> korisniciSer = new HashSet<Korisnik>();
		for (Konobar konobar : konobarService.find(kasa)) {
			Korisnik korisnik = new Korisnik();
			korisnik.setAktivno(konobar.isAktivno());
			korisnik.setDozvoljeniCjenik(getDozvoljeniCjenici(konobar));
			korisnik.setGasId(getLong(konobar.getGasId()));
			korisnik.setIme(konobar.getIme());
			korisnik.setLozinka(konobar.getLozinka());
			korisnik.setSifra(konobar.getSifra());
			korisnik.setSifraAkcije(getAkcijeKonobara(konobar));
			korisnik.setOib(konobar.getOib());
			korisniciSer.add(korisnik);
		}
		return korisniciSer.toArray(new Korisnik[korisniciSer.size()]);
	}

	/**
	 * Collects the names of the waiter's allowed actions. Because they are Strings in a Set, a
	 * repeated name appears only once.
	 */
	private String[] getAkcijeKonobara(Konobar konobar) {
		Set<String> akcijeKonobaraSer = new HashSet<String>();
		for (AkcijaKase akcijaKase : konobarService.findDozvoljeneAkcije(konobar)) {
			akcijeKonobaraSer.add(akcijaKase.getName());
		}
		return akcijeKonobaraSer.toArray(new String[akcijeKonobaraSer.size()]);
	}

	/**
	 * Allowed price lists are exported by sifra, each price list loaded by its id. Repeated sifra
	 * values collapse into one entry in the Set.
	 */
	private String[] getDozvoljeniCjenici(Konobar konobar) {
		Set<String> dozvoljeniCjeniciSer = new HashSet<String>();
		for (CjenikKonobara cjenikKonobara : konobarService.findDozvoljeniCjenici(konobar, true)) {
			dozvoljeniCjeniciSer.add(cjenikService.findById(cjenikKonobara.getCjenikId()).getSifra());
		}
		return dozvoljeniCjeniciSer.toArray(new String[dozvoljeniCjeniciSer.size()]);
	}

	/**
	 * Returns null when the register has no print settings. Otherwise a null header or footer
	 * becomes an empty string, so the exporter never receives null text.
	 */
	private PrintParametri getPrintParametri(hr.taltalix.pos.data.PrintParametri printParametri) {
		PrintParametri printParametriSer = null;
		if (null != printParametri) {
			printParametriSer = new PrintParametri();
			String racunFooter = printParametri.getRacunFooter();
			printParametriSer.setRacunFooter(null != racunFooter ? racunFooter : "");
			String header = printParametri.getRacunHeader();
			printParametriSer.setRacunHeader(null != header ? header : "");
		}
		return printParametriSer;
	}

	/**
	 * Exports the payment types returned for the register with the flag true, each converted by
	 * getVrstaNaplate.
	 */
	private VrstaNaplate[] getVrsteNaplate(Kasa kasa) {
		HashSet<VrstaNaplate> vrsteNaplateSer = new HashSet<VrstaNaplate>();
		for (hr.taltalix.pos.data.VrstaNaplate vrstaNaplate : vrstaNaplateService.findByKasa(kasa, true)) {
			vrsteNaplateSer.add(getVrstaNaplate(vrstaNaplate));
		}
		return vrsteNaplateSer.toArray(new VrstaNaplate[vrsteNaplateSer.size()]);
	}

	/**
	 * irn is set only when present; otherwise the exporter object keeps its initial value. gasId
	 * falls back to -1 through getLong.
	 */
	private VrstaNaplate getVrstaNaplate(hr.taltalix.pos.data.VrstaNaplate vrstaNaplate) {
		VrstaNaplate vrstaNaplateSer = new VrstaNaplate();
		vrstaNaplateSer.setBrojKopija(vrstaNaplate.getBrojKopija());
		BigDecimal irn = vrstaNaplate.getIrn();
		if(null != irn) {
			vrstaNaplateSer.setIrn(irn.doubleValue());
		}
		vrstaNaplateSer.setNaziv(vrstaNaplate.getNaziv());
		vrstaNaplateSer.setObavezniPodaci(vrstaNaplate.isObavezniPodaci());
		vrstaNaplateSer.setObr(vrstaNaplate.isObr());
		vrstaNaplateSer.setSifra(vrstaNaplate.getSifra());
		vrstaNaplateSer.setPluginTip(vrstaNaplate.getPluginTip());
		vrstaNaplateSer.setGasId(getLong(vrstaNaplate.getGasId()));
		vrstaNaplateSer.setSifraZaFiskalizaciju(vrstaNaplate.getSifraZaFiskalizaciju());
		return vrstaNaplateSer;
	}

	/**
	 * Each price list of the register is converted in full, including its priced items and its
	 * allowed payment types.
	 */
	private Cjenik[] getCjenici(Kasa kasa) {
		HashSet<Cjenik> cjeniciSer = new HashSet<Cjenik>();
		for (hr.taltalix.pos.data.Cjenik cjenik : cjenikService.findByKasa(kasa)) {
			cjeniciSer.add(getCjenik(kasa, cjenik));
		}
		return cjeniciSer.toArray(new Cjenik[cjeniciSer.size()]);
	}

	/**
	 * Priced items are queried per register and price list, so the same price list can carry
	 * different items when exported for another register.
	 */
	private Cjenik getCjenik(Kasa kasa, hr.taltalix.pos.data.Cjenik cjenik) {
		Cjenik cjenikSer = new Cjenik();
		cjenikSer.setSifra(cjenik.getSifra());
		cjenikSer.setNaziv(cjenik.getNaziv());
		cjenikSer.setArtikalCjenika(getArtikliCjenika(kasa, cjenik));
		cjenikSer.setCjenikVrstaNaplate(getCjeniciVrsteNaplate(cjenik));
		cjenikSer.setAktivno(cjenik.isAktivno());
		cjenikSer.setGasId(getLong(cjenik.getGasId()));
		cjenikSer.setSifraMjestaPrihoda(cjenik.getSifraMjestaPrihoda());
		return cjenikSer;
	}

	/**
	 * The payment types allowed for a price list are exported by the payment type's sifra,
	 * together with the link's own aktivno flag.
	 */
	private CjenikVrstaNaplate[] getCjeniciVrsteNaplate(
			hr.taltalix.pos.data.Cjenik cjenik) {
		Set<CjenikVrstaNaplate> cjeniciVrsteNaplate = new HashSet<CjenikVrstaNaplate>();
		for (hr.taltalix.pos.data.CjenikVrstaNaplate cjenikVrstaNaplate : vrstaNaplateService.findCjeniciVrsteNaplate(cjenik)) {
			CjenikVrstaNaplate cjenikVrstaNaplateSer = new CjenikVrstaNaplate();
			cjenikVrstaNaplateSer.setVrstaNaplateSifra(cjenikVrstaNaplate.getVrstaNaplate().getSifra());
			cjenikVrstaNaplateSer.setAktivno(cjenikVrstaNaplate.isAktivno());
			cjeniciVrsteNaplate.add(cjenikVrstaNaplateSer);
		}
		return cjeniciVrsteNaplate.toArray(new CjenikVrstaNaplate[cjeniciVrsteNaplate.size()]);
	}

	/**
	 * Collects the priced items that artikalService returns for this register and price list, each
	 * converted by getArtikalCjenika.
	 */
	private ArtikalCjenika[] getArtikliCjenika(Kasa kasa,
			hr.taltalix.pos.data.Cjenik cjenik) {
		HashSet<ArtikalCjenika> artikliSer = new HashSet<ArtikalCjenika>();
		for (hr.taltalix.pos.data.ArtikalCjenika artikalCjenika : artikalService.findArtikliCjenika(kasa, cjenik)) {
			artikliSer.add(getArtikalCjenika(artikalCjenika));
		}
		return artikliSer.toArray(new ArtikalCjenika[artikliSer.size()]);
	}

	/**
	 * Converts a priced item together with its full article, its cost centre and its amounts.
	 * cijena, maksimalanPopust and obavezanPopust are BigDecimal values narrowed to double without
	 * null checks, so each must be present. The stored id is exported as well.
	 */
	private ArtikalCjenika getArtikalCjenika(
			hr.taltalix.pos.data.ArtikalCjenika artikalCjenika) {
		ArtikalCjenika artikalCjenikaSer = new ArtikalCjenika();
		artikalCjenikaSer.setId(artikalCjenika.getId());
		artikalCjenikaSer.setAktivno(artikalCjenika.isAktivno());
		artikalCjenikaSer.setArtikal(getArtikal(artikalCjenika.getArtikal()));
		artikalCjenikaSer.setCijena(artikalCjenika.getCijena().doubleValue());
		artikalCjenikaSer.setMaksimalanPopust(artikalCjenika.getMaksimalanPopust().doubleValue());
		// The cost centre is converted unconditionally, so a priced item without one throws
		// NullPointerException in getMjestoTroska.
		artikalCjenikaSer.setMjestoTroska(getMjestoTroska(artikalCjenika.getMjestoTroska()));
		artikalCjenikaSer.setObavezanPopust(artikalCjenika.getObavezanPopust().doubleValue());
		return artikalCjenikaSer;
	}

	/**
	 * Copies the cost centre's identifying fields and its order-printing flag; a missing gasId
	 * becomes -1.
	 */
	private MjestoTroska getMjestoTroska(
			hr.taltalix.pos.data.MjestoTroska mjestoTroska) {
		MjestoTroska mjestoTroskaSer = new MjestoTroska();
		mjestoTroskaSer.setSifra(mjestoTroska.getSifra());
		mjestoTroskaSer.setNaziv(mjestoTroska.getNaziv());
		mjestoTroskaSer.setIspisNarudzbe(mjestoTroska.isIspisNarudzbe());
		mjestoTroskaSer.setAktivno(mjestoTroska.isAktivno());
		mjestoTroskaSer.setGasId(getLong(mjestoTroska.getGasId()));
		return mjestoTroskaSer;
	}

	/**
	 * Unboxes an optional id, using -1 to mark a missing value: null gives -1, and 42 gives 42.
	 */
	private long getLong(final Long l) {
		return null != l ? l.longValue() : -1l;
	}

	/**
	 * Copies the article's identifying and grouping fields and converts its tax group in full, so
	 * every article must have a tax group.
	 */
	private Artikal getArtikal(hr.taltalix.pos.data.Artikal artikal) {
		Artikal artikalSer = new Artikal();
		artikalSer.setSifra(artikal.getSifra());
		artikalSer.setNaziv(artikal.getNaziv());
		artikalSer.setIzmjenjivaCijena(artikal.isIzmjenjivaCijena());
		artikalSer.setPostotakRacuna(artikal.isPostotakRacuna());
		artikalSer.setPoreznaGrupa(getPoreznaGrupa(artikal.getPoreznaGrupa()));
		artikalSer.setIdKalkulacije(artikal.getIdKalkulacije());
		artikalSer.setBarcode(artikal.getBarCode());
		artikalSer.setGasId(getLong(artikal.getGasId()));
		artikalSer.setKnjigovodstvenaGrupa(artikal.getKnjigovodstvenaGrupa());
		artikalSer.setTehnoloskaGrupa(artikal.getTehnoloskaGrupa());
		artikalSer.setParametar(artikal.getParametar());
		return artikalSer;
	}

	/**
	 * pdv and ppot are narrowed to double and must be non-null. The starting supply id uses -1
	 * when missing, while the final supply is exported by its sifra and only when present.
	 */
	private PoreznaGrupa getPoreznaGrupa(hr.taltalix.pos.data.PoreznaGrupa poreznaGrupa) {
		PoreznaGrupa poreznaGrupaSer = new PoreznaGrupa();
		poreznaGrupaSer.setAktivno(poreznaGrupa.isAktivno());
		poreznaGrupaSer.setGasId(getLong(poreznaGrupa.getGasId()));
		poreznaGrupaSer.setNaziv(poreznaGrupa.getNaziv());
		poreznaGrupaSer.setPdv(poreznaGrupa.getPdv().doubleValue());
		poreznaGrupaSer.setPocetnaPoreznaIsporukaId(getLong(poreznaGrupa.getPocetnaPoreznaIsporukaId()));
		poreznaGrupaSer.setPpot(poreznaGrupa.getPpot().doubleValue());
		poreznaGrupaSer.setSifra(poreznaGrupa.getSifra());
		hr.taltalix.pos.data.PoreznaIsporuka zavrsnaPoreznaIsporuka = poreznaGrupa.getZavrsnaPoreznaIsporuka();
		if(null != zavrsnaPoreznaIsporuka) {
			poreznaGrupaSer.setZavrsnaPoreznaIsporukaSifra(zavrsnaPoreznaIsporuka.getSifra());
		}
		return poreznaGrupaSer;
	}
	
	/**
	 * Converts each Orderman article group of the register to its id, name and scancode.
	 */
	private OmanGrupaArtikla[] getOmanGrupaArtikala(Kasa kasa) {
		HashSet<OmanGrupaArtikla> grupaArtikalaSer = new HashSet<OmanGrupaArtikla>();
		for (hr.taltalix.pos.data.OmanGrupaArtikla grupaArtikla : ordermanService.findByKasaOmanGrupe(kasa)) {
			grupaArtikalaSer.add(getGrupaArtikala(grupaArtikla));
		}
		return grupaArtikalaSer.toArray(new OmanGrupaArtikla[grupaArtikalaSer.size()]);
	}
	/**
	 * Walks the register's Orderman groups and exports every link each group has to a priced item.
	 * The links are fetched with one query per group.
	 */
	private OmanGrupaArtikalaVeza[] getOmanGrupaArtikalaVeza(Kasa kasa) {
		HashSet<OmanGrupaArtikalaVeza> grupaArtikalaSer = new HashSet<OmanGrupaArtikalaVeza>();
		for (hr.taltalix.pos.data.OmanGrupaArtikla omanGrupaArtikla : ordermanService.findByKasaOmanGrupe(kasa)) {
			for (hr.taltalix.pos.data.OmanGrupaArtikalaVeza veza : ordermanService.findByGrupaOmanGartVeza(omanGrupaArtikla)) {
				grupaArtikalaSer.add(getGrupaArtikalaVeza(veza));
			}
		}
		return grupaArtikalaSer.toArray(new OmanGrupaArtikalaVeza[grupaArtikalaSer.size()]);
	}
	/**
	 * Exports the register's parameters as text: key and tip go through toString, and the value
	 * through getValueOrDefault(null). Each entry carries the register's id as idKase.
	 */
	private ParametarKase[] getParametreKase(Kasa kasa){
		HashSet<ParametarKase> parametrikase = new HashSet<ParametarKase>();
		for (hr.taltalix.pos.data.ParametarKase parametarkase : parametriKaseService.findAllByKasa(kasa)) {
			ParametarKase paramSer = new ParametarKase();
			paramSer.setIdKase(kasa.getId());
			paramSer.setKey(parametarkase.getKey().toString());
			paramSer.setValue(parametarkase.getValueOrDefault(null));
			paramSer.setTip(parametarkase.getTip().toString());
			parametrikase.add(paramSer);
		}
		return parametrikase.toArray(new ParametarKase[parametrikase.size()]);
	}

	/**
	 * Overload of getGrupaArtikala for Orderman groups. The Kasa overload above builds ordinary
	 * article groups; this one copies only id, naziv and scancode.
	 */
	private OmanGrupaArtikla getGrupaArtikala(
			hr.taltalix.pos.data.OmanGrupaArtikla grupaArtikala) {
		OmanGrupaArtikla grupaArtikalaSer = new OmanGrupaArtikla();
		grupaArtikalaSer.setId(grupaArtikala.getId());
		grupaArtikalaSer.setNaziv(grupaArtikala.getNaziv());
		grupaArtikalaSer.setScancode(grupaArtikala.getScancode());
		return grupaArtikalaSer;
	}
	
	/**
	 * Exports a link as a pair of ids: the group id and the priced-item id.
	 */
	private OmanGrupaArtikalaVeza getGrupaArtikalaVeza(
			hr.taltalix.pos.data.OmanGrupaArtikalaVeza grupaArtikalaVeza) {
		OmanGrupaArtikalaVeza grupaArtikalaVezaSer = new OmanGrupaArtikalaVeza();
		grupaArtikalaVezaSer.setIdGrupe(grupaArtikalaVeza.getGrupaId());
		grupaArtikalaVezaSer.setIdArtiklaCjenika(grupaArtikalaVeza.getArtikalCjenikaId());
		return grupaArtikalaVezaSer;
	}

	/**
	 * Together with getTargetClasses, declares the only conversion this converter handles: POS
	 * Kasa to exporter Kasa.
	 */
	public Class[] getSourceClasses() {
		return new Class[]{Kasa.class};
	}

	public Class[] getTargetClasses() {
		return new Class[]{hr.taltalix.posexporter.data.Kasa.class};
	}

	/**
	 * Injection setters. None checks its argument, so a null passed here surfaces only later, as a
	 * NullPointerException inside doConvert.
	 */
	public void setArtikalService(ArtikalService artikalService) {
		this.artikalService = artikalService;
	}

	public void setCjenikService(CjenikService cjenikService) {
		this.cjenikService = cjenikService;
	}

	public void setKonobarService(KonobarService konobarService) {
		this.konobarService = konobarService;
	}

	public void setVrstaNaplateService(VrstaNaplateService vrstaNaplateService) {
		this.vrstaNaplateService = vrstaNaplateService;
	}

	public void setVrstaNaplateSlikaService(VrstaNaplateSlikaService vrstaNaplateSlikaService) {
		this.vrstaNaplateSlikaService = vrstaNaplateSlikaService;
	}

	public void setGrupaArtikalaService(GrupaArtikalaService grupaArtikalaService) {
		this.grupaArtikalaService = grupaArtikalaService;
	}

	public void setChronJobService(ChronJobService chronJobService) {
		this.chronJobService = chronJobService;
	}

	public void setOrdermanService(OrdermanService ordermanService) {
		this.ordermanService = ordermanService;
	}

	public void setPoreznaIsporukaService(
			PoreznaIsporukaService poreznaIsporukaService) {
		this.poreznaIsporukaService = poreznaIsporukaService;
	}

	public void setPoreznaIsporukaDogadjajaService(
			PoreznaIsporukaDogadjajaService poreznaIsporukaDogadjajaService) {
		this.poreznaIsporukaDogadjajaService = poreznaIsporukaDogadjajaService;
	}

	public void setKasaService(KasaService kasaService) {
		this.kasaService = kasaService;
	}

	public void setKupacService(KupacService kupacService) {
		this.kupacService = kupacService;
	}

	/**
	 * parametriKaseService is the only injected service that also has a getter.
	 */
	public ParametriKaseService getParametriKaseService() {
		return parametriKaseService;
	}

	public void setParametriKaseService(ParametriKaseService parametriKaseService) {
		this.parametriKaseService = parametriKaseService;
	}

}
