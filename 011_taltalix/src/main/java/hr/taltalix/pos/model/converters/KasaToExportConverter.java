/*
 * Builds an export copy of one register together with everything attached to it, reading each part
 * through the injected services. doConvert copies the register's scalar settings directly and
 * hands each collection to a private get helper. Each helper runs one service query, builds a
 * fresh export object per returned row and gathers the results in a HashSet. Helpers nest: price
 * lists pull their article entries, which pull articles, tax groups and final tax supplies; menu
 * layers pull their items; table layouts pull their components. Missing ids become -1 through
 * getLong, and a few nullable texts and rates get neutral defaults.
 */
package hr.taltalix.pos.model.converters;

import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.ArtikalService;
import hr.taltalix.pos.data.ChronJobService;
import hr.taltalix.pos.data.CjenikKonobara;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.KupacService;
import hr.taltalix.pos.data.MenuItem;
import hr.taltalix.pos.data.PoreznaIsporukaDogadjajaService;
import hr.taltalix.pos.data.PoreznaIsporukaService;
import hr.taltalix.pos.data.PrintParametri;
import hr.taltalix.pos.data.VrstaNaplateService;
import hr.taltalix.pos.data.VrstaNaplateSlikaService;
import hr.taltalix.pos.data.maticni.Artikal;
import hr.taltalix.pos.data.maticni.ArtikalCjenika;
import hr.taltalix.pos.data.maticni.ChronJob;
import hr.taltalix.pos.data.maticni.Cjenik;
import hr.taltalix.pos.data.maticni.CjenikVrsteNaplate;
import hr.taltalix.pos.data.maticni.GrupaKasa;
import hr.taltalix.pos.data.maticni.KomponentaStola;
import hr.taltalix.pos.data.maticni.Korisnik;
import hr.taltalix.pos.data.maticni.Kupac;
import hr.taltalix.pos.data.maticni.LayoutStola;
import hr.taltalix.pos.data.maticni.MenuArtikal;
import hr.taltalix.pos.data.maticni.MenuFunkcija;
import hr.taltalix.pos.data.maticni.MenuSloj;
import hr.taltalix.pos.data.maticni.MjestoTroska;
import hr.taltalix.pos.data.maticni.ParametarKase;
import hr.taltalix.pos.data.maticni.PoreznaGrupa;
import hr.taltalix.pos.data.maticni.PoreznaIsporuka;
import hr.taltalix.pos.data.maticni.PoreznaIsporukaDogadjaja;
import hr.taltalix.pos.data.maticni.PorezniDogadjaj;
import hr.taltalix.pos.data.maticni.PrintParametar;
import hr.taltalix.pos.data.maticni.Slijed;
import hr.taltalix.pos.data.maticni.Stol;
import hr.taltalix.pos.data.maticni.VrstaNaplate;
import hr.taltalix.pos.data.maticni.VrstaNaplateSlika;
import hr.taltalix.pos.data.persistence.KomponenteStolaService;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.data.persistence.StolService;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import org.springframework.binding.convert.ConversionContext;
import org.springframework.binding.convert.support.AbstractConverter;

/**
 * Converts a register from the data layer into the hr.taltalix.pos.data.maticni.Kasa export tree. It
 * copies the nested price lists, users, menus, tax data, payment types and tables. Every service
 * field must be injected through its setter before conversion, because a missing one throws
 * NullPointerException on first use.
 */
public class KasaToExportConverter extends AbstractConverter {

    /**
     * Used for menu layers, courses (Slijed) and the next order and invoice numbers.
     */
    private KasaService kasaService;
    private ArtikalService artikalService;
    /**
     * Lists the register's price lists, and getDozvoljeniCjenici also uses it to resolve a
     * price-list id to its code.
     */
    private CjenikService cjenikService;
    private KonobarService konobarService;
    /**
     * Used in three places: the register's payment types, the payment links of each price list,
     * and resolving payment-type ids to codes for payment images.
     */
    private VrstaNaplateService vrstaNaplateService;
    private VrstaNaplateSlikaService vrstaNaplateSlikaService;
    private ChronJobService chronJobService;
    private PoreznaIsporukaService poreznaIsporukaService;
    private PoreznaIsporukaDogadjajaService poreznaIsporukaDogadjajaService;
    private KupacService kupacService;
    private ParametriKaseService parametriKaseService;
    /**
     * Supplies both the register's table layouts and the components of each layout.
     */
    private KomponenteStolaService komponenteStolaService;
    private StolService stolService;

    @Override
    protected Object doConvert(Object o, Class aClass, ConversionContext conversionContext) {
        // The cast throws ClassCastException for any other source type; getSourceClasses declares
        // Kasa as the only supported source.
        Kasa kasa = (Kasa) o;
        hr.taltalix.pos.data.maticni.Kasa kasaSer = new hr.taltalix.pos.data.maticni.Kasa();
        kasaSer.setAutomatskeNarudzbe(kasa.isAutomatskeNarudzbe());
        kasaSer.setChronJob(getChronJobs(kasa));
        kasaSer.setCjenik(getCjenici(kasa));
        kasaSer.setDatum(kasa.getDatum());
        kasaSer.setDefaultCjenikSifra(kasa.getDefaultCjenikSifra());
        kasaSer.setDefaultSmjestajniObjekt(kasa.getDefaultSmjestajniObjekt());
        kasaSer.setDefaultVrstaNaplateSifra(kasa.getDefaultVrstaNaplateSifra());
        // A null gasId is exported as -1 through getLong rather than as a missing value.
        kasaSer.setGasId(getLong(kasa.getGasId()));
        kasaSer.setGodina(kasa.getGodina());
        kasaSer.setGrupaKasa(getGrupaKasa(kasa.getGrupaKasa()));
        kasaSer.setSlijedovi(getSlijedove(kasa));
        // A null exchange-rate correction is exported as BigDecimal.ZERO, so this field is never
        // null in the export; tecaj on the rate line below follows the same rule.
        kasaSer.setKorekcijaTecaja(null != kasa.getKorekcijaTecaja() ? kasa.getKorekcijaTecaja() : BigDecimal.ZERO);
        kasaSer.setKorisnici(getKonobari(kasa));
        kasaSer.setMaxBrojIspisaRacuna(kasa.getMaxBrojIspisaRacuna());
        kasaSer.setPrijenosOtvorenih(kasa.isPrijenosOtvorenih());
        kasaSer.setMenuSlojevi(getMenuSlojevi(kasa));
        kasaSer.setPoreznaIsporuka(getPorezneIsporuke(kasa));
        kasaSer.setPorezneIsporukeDogadjaja(getPoreznaIsporukaDogadjaji(kasa));
        kasaSer.setNaziv(kasa.getNaziv());
        kasaSer.setJedanCjenikPoRacunu(kasa.isJedanCjenikPoRacunu());
        kasaSer.setPrijavaPriNaplati(kasa.isPrijavaPriNaplati());
        kasaSer.setPrikazProtuvrijednosti(kasa.isPrikazProtuvrijednosti());
        kasaSer.setPrikazOsnoviceNaRacunu(kasa.isPrikazOsnoviceNaRacunu());
        kasaSer.setIspisSlijedova(kasa.isIspisSlijedova());
        kasaSer.setObavezanUnosStornoNapomene(kasa.isObavezanUnosStornoNapomene());
        kasaSer.setPrintParametri(getPrintParametar(kasa.getPrintParametri()));
        kasaSer.setSifra(kasa.getSifra());
        kasaSer.setTecaj(null != kasa.getTecaj() ? kasa.getTecaj() : BigDecimal.ZERO);
        // A null currency becomes an empty string instead of null.
        kasaSer.setValuta(null != kasa.getValuta() ? kasa.getValuta() : "");
        kasaSer.setVrstaNaplate(getVrsteNaplate(kasa));
        kasaSer.setVrstaNaplateSlika(getVrsteNaplateSlika(kasa));
        // The next order and invoice numbers are queried from kasaService at conversion time, so
        // they reflect the stored data when the export runs, not a field held on the register
        // object.
        kasaSer.setSlijedeciBrojNarudzbe(kasaService.findBrojSlijedeceNarudzbe(kasa));
        kasaSer.setSlijedeciBrojRacuna(kasaService.findBrojSlijedecegRacuna(kasa));
        kasaSer.setIzvozPriZatvaranju(kasa.isIzvozPriZatvaranju());
        kasaSer.setZabranjenRadSOtvorenimRacunima(kasa.isZabranjenRadSOtvorenimRacunima());
        kasaSer.setViseKorisnikaPoStolu(kasa.isViseKorisnikaPoStolu());
        kasaSer.setNaplataNaDanOdlaska(kasa.isNaplataNaDanOdlaska());
        // Customers come from kupacService.findAll(), which takes no register, so the customer
        // list is not narrowed to this register.
        kasaSer.setKupac(getKupci());
        kasaSer.setOibObveznika(kasa.getOibObveznika());
        kasaSer.setOznakaPoslovnogProstora(kasa.getOznakaPoslovnogProstora());
        kasaSer.setuSustavuPdv(kasa.getUSustavuPdv());
        // The value is copied only when it is set; if it is null the setter is skipped and the new
        // export object keeps its initial value.
        if (kasa.getFiskalizacijaEnabled() != null) {
            kasaSer.setFiskalizacijaEnabled(kasa.getFiskalizacijaEnabled());
        }
        kasaSer.setOfline(kasa.isOfline());
        kasaSer.setParametarKase(getParametriKase(kasa));
        kasaSer.setLayoutStola(getLayoutStolova(kasa));
        kasaSer.setOznakaFiskalnogSustava(kasa.getOznakaFiskalnogSustava());
        kasaSer.setLoyaltySustavEnabled(kasa.isLoyaltySustavEnabled());
        kasaSer.setCentralniKonobari(kasa.isCentralniKonobari());
        kasaSer.setVerzijaBaze(kasa.getVerzijaBaze());
        kasaSer.setViseNaplata(kasa.isViseNaplata());
        kasaSer.setDefaultOrganizacijskaJedinica(kasa.getDefaultOrganizacijskaJedinica());
        kasaSer.setObavezanUnosBrojaGostiju(kasa.isObavezanUnosBrojaGostiju());
        kasaSer.setObavezanUnosBrojaStola(kasa.isObavezanUnosBrojaStola());
        kasaSer.setDomacaValuta(kasa.getDomacaValuta());
        kasaSer.setPrikazBrojaGostiju((kasa.isPrikazBrojaGostiju()));
        kasaSer.setOnlinePrijepisPrometa(kasa.getOnlinePrijepisPrometa());
        // Tables go last; getStolove stamps each one with this register's id.
        kasaSer.setStolovi(getStolove(kasa));
        return kasaSer;
    }

    /**
     * Converts each table layout of the register together with its components and collects them in
     * a set.
     */
    private Set<LayoutStola> getLayoutStolova(Kasa kasa) {
        Set<LayoutStola> layoutsStola = new HashSet<>();
        for (hr.taltalix.pos.data.LayoutStola layoutStola : komponenteStolaService.findAllLayoutsByKasa(kasa)) {
            LayoutStola layoutStolaSer = new LayoutStola();
            layoutStolaSer.setNaziv(layoutStola.getNaziv());
            layoutStolaSer.setRedosljed(layoutStola.getRedosljed());
            // The image is copied only when present, so a layout without a picture keeps the
            // export object's initial value.
            if (layoutStola.getSlikaBlob() != null) {
                layoutStolaSer.setSlikaBlob(layoutStola.getSlikaBlob());
            }
            layoutStolaSer.setZadaniSloj(layoutStola.isZadaniSloj());
            // Components are fetched by a separate query for each layout, so n layouts cost n + 1
            // calls to komponenteStolaService.
            layoutStolaSer.setKomponenteStola(getKomponenteStola(layoutStola));
            layoutsStola.add(layoutStolaSer);
        }
        return layoutsStola;
    }

    /**
     * Builds one export customer for every row that findAll returns, copying the address, name,
     * OIB and code fields.
     */
    private Set<Kupac> getKupci() {
        Set<Kupac> kupciSer = new HashSet<>();
        for (hr.taltalix.pos.data.Kupac kupac : kupacService.findAll()) {
            Kupac kupacSer = new Kupac();
            kupacSer.setAdresa(kupac.getAdresa());
            kupacSer.setGrad(kupac.getGrad());
            kupacSer.setNaziv(kupac.getNaziv());
            kupacSer.setOib(kupac.getOib());
            kupacSer.setPostanskiBroj(kupac.getPostanskiBroj());
            kupacSer.setSifra(kupac.getSifra());
            kupciSer.add(kupacSer);
        }
        return kupciSer;
    }

    /**
     * Exports payment-type images keyed by payment-type code instead of by id, so the receiving
     * side can match them without the source database's ids.
     */
    private Set<VrstaNaplateSlika> getVrsteNaplateSlika(Kasa kasa) {
        Set<VrstaNaplateSlika> vrstaNaplateSlikeSer = new HashSet<>();
        for (hr.taltalix.pos.data.VrstaNaplateSlika vrstaNaplateSlika : vrstaNaplateSlikaService.findByKasa(kasa)) {
            VrstaNaplateSlika vrstaNaplateSlikaSer = new VrstaNaplateSlika();
            // Each image's payment-type id is resolved through vrstaNaplateService.findById; a
            // missing payment type would make getSifra() throw NullPointerException.
            vrstaNaplateSlikaSer.setVrstaNaplateSifra(vrstaNaplateService.findById(vrstaNaplateSlika.getVrstaNaplateId()).getSifra());
            vrstaNaplateSlikaSer.setSlikaBlob(vrstaNaplateSlika.getSlikaBlob());

            vrstaNaplateSlikeSer.add(vrstaNaplateSlikaSer);
        }
        return vrstaNaplateSlikeSer;
    }

    /**
     * Gathers menu layers from five queries into one set. Each query's results are converted
     * separately, so a layer returned by two queries is converted once for each.
     */
    private Set<MenuSloj> getMenuSlojevi(Kasa kasa) {
        Set<MenuSloj> menuSlojeviSer = new HashSet<>();

        for (hr.taltalix.pos.data.MenuSloj menuSloj : kasaService.findMenuSlojevi(kasa)) {
            menuSlojeviSer.add(getMenuSloj(kasa, menuSloj));
        }

        for (hr.taltalix.pos.data.MenuSloj menuSloj : kasaService.findSlojeveZaGrupeArtikala(kasa)) {
            menuSlojeviSer.add(getMenuSloj(kasa, menuSloj));
        }

        // Adds the layers whose type is 4, as kasaService interprets that value.
        for (hr.taltalix.pos.data.MenuSloj menuSloj : kasaService.findMenuSlojeviByType(kasa, 4)) {
            menuSlojeviSer.add(getMenuSloj(kasa, menuSloj));
        }

        // The small and the permanent layer are single optional layers; either one is added only
        // when its query returns non-null.
        hr.taltalix.pos.data.MenuSloj maliSloj = kasaService.findMaliMenuSloj(kasa);
        if (null != maliSloj) {
            menuSlojeviSer.add(getMenuSloj(kasa, maliSloj));
        }

        hr.taltalix.pos.data.MenuSloj stalniSloj = kasaService.findStalniMenuSloj(kasa);
        if (null != stalniSloj) {
            menuSlojeviSer.add(getMenuSloj(kasa, stalniSloj));
        }

        return menuSlojeviSer;
    }

    /**
     * Copies one layer's look and size and fills its articles and functions through getMenuArtikli
     * and getMenuFunkcije.
     */
    private MenuSloj getMenuSloj(Kasa kasa, hr.taltalix.pos.data.MenuSloj menuSloj) {
        MenuSloj menuSlojSer = new MenuSloj();
        menuSlojSer.setBgColor(menuSloj.getBgColor());
        menuSlojSer.setFgColor(menuSloj.getFgColor());
        // getMenuArtikli and getMenuFunkcije each call kasaService.findMenuItems on their own, so
        // every layer's items are queried twice and split by runtime type.
        menuSlojSer.setMenuArtikli(getMenuArtikli(kasa, menuSloj));
        menuSlojSer.setMenuFunkcija(getMenuFunkcije(kasa, menuSloj));
        menuSlojSer.setNaziv(menuSloj.getNaziv());
        menuSlojSer.setFontBold(menuSloj.isFontBold());
        // The font size is widened to BigDecimal because the export type stores it that way.
        menuSlojSer.setVelicinaFonta(BigDecimal.valueOf(menuSloj.getVelicinaFonta()));
        menuSlojSer.setRedosljed(menuSloj.getRedosljed());
        menuSlojSer.setSirina(menuSloj.getSirina());
        menuSlojSer.setTip(menuSloj.getTip());
        menuSlojSer.setVisina(menuSloj.getVisina());
        return menuSlojSer;
    }

    /**
     * Keeps only the items that are MenuFunkcija instances from the layer's item list; all other
     * item kinds are ignored here.
     */
    private Set<MenuFunkcija> getMenuFunkcije(Kasa kasa, hr.taltalix.pos.data.MenuSloj menuSloj) {
        Set<MenuFunkcija> menuFunkcijeSer = new HashSet<>();
        for (MenuItem menuItem : kasaService.findMenuItems(kasa, menuSloj)) {
            if (menuItem instanceof hr.taltalix.pos.data.MenuFunkcija) {
                hr.taltalix.pos.data.MenuFunkcija menuFunkcija = (hr.taltalix.pos.data.MenuFunkcija) menuItem;
                MenuFunkcija menuFunkcijaSer = new MenuFunkcija();
                menuFunkcijaSer.setAkcija(menuFunkcija.getAkcija());
                menuFunkcijaSer.setBgColor(menuFunkcija.getBgColor());
                menuFunkcijaSer.setFgColor(menuFunkcija.getFgColor());
                menuFunkcijaSer.setFontBold(menuFunkcija.isFontBold());
                menuFunkcijaSer.setVelicinaFonta(BigDecimal.valueOf(menuFunkcija.getVelicinaFonta()));
                menuFunkcijaSer.setDuljinaJednogRetka(menuFunkcija.getDuljinaJednogRetka());
                // The export name comes from getMenuNaziv, the label shown on the menu, not from
                // any other name field.
                menuFunkcijaSer.setNaziv(menuFunkcija.getMenuNaziv());
                menuFunkcijaSer.setSifra(menuFunkcija.getSifra());
                menuFunkcijaSer.setX(menuFunkcija.getX());
                menuFunkcijaSer.setY(menuFunkcija.getY());

                menuFunkcijeSer.add(menuFunkcijaSer);
            }
        }
        return menuFunkcijeSer;
    }

    /**
     * Keeps only the MenuArtikal items of the layer and refers to each article by its code
     * (artikalSifra) instead of by object.
     */
    private Set<MenuArtikal> getMenuArtikli(Kasa kasa, hr.taltalix.pos.data.MenuSloj menuSloj) {
        Set<MenuArtikal> menuArtikliSer = new HashSet<>();
        for (MenuItem menuItem : kasaService.findMenuItems(kasa, menuSloj)) {
            if (menuItem instanceof hr.taltalix.pos.data.MenuArtikal) {
                hr.taltalix.pos.data.MenuArtikal menuArtikal = (hr.taltalix.pos.data.MenuArtikal) menuItem;
                MenuArtikal menuArtikalSer = new MenuArtikal();
                menuArtikalSer.setArtikalSifra(menuArtikal.getArtikalSifra());
                menuArtikalSer.setBgColor(menuArtikal.getBgColor());
                menuArtikalSer.setFgColor(menuArtikal.getFgColor());
                menuArtikalSer.setFontBold(menuArtikal.isFontBold());
                menuArtikalSer.setVelicinaFonta(BigDecimal.valueOf(menuArtikal.getVelicinaFonta()));
                menuArtikalSer.setDuljinaJednogRetka(menuArtikal.getDuljinaJednogRetka());
                menuArtikalSer.setFontBold(menuArtikal.isFontBold());
                menuArtikalSer.setNaziv(menuArtikal.getMenuNaziv());
                menuArtikalSer.setX(menuArtikal.getX());
                menuArtikalSer.setY(menuArtikal.getY());
                // The parameter is copied only when non-null; otherwise the export object keeps
                // its initial value.
                if (menuArtikal.getParametar() != null) {
                    menuArtikalSer.setParametar(menuArtikal.getParametar());
                }
                menuArtikliSer.add(menuArtikalSer);
            }
        }
        return menuArtikliSer;
    }

    /**
     * Collects the register's links between tax events and tax supplies, using the same true flag
     * in findByKasa as the other tax and price queries.
     */
    private Set<PoreznaIsporukaDogadjaja> getPoreznaIsporukaDogadjaji(Kasa kasa) {
        Set<PoreznaIsporukaDogadjaja> porezneIsporukeDogadjajaSer = new HashSet<>();
        for (hr.taltalix.pos.data.PoreznaIsporukaDogadjaja poreznaIsporukaDogadjaja : poreznaIsporukaDogadjajaService.findByKasa(kasa, true)) {
            porezneIsporukeDogadjajaSer.add(getPoreznaIsporukaDogadjaja(poreznaIsporukaDogadjaja));
        }
        return porezneIsporukeDogadjajaSer;
    }

    /**
     * Turns one event-to-supply link into an export object. The starting supply travels only as
     * its id, while the final supply and the event are converted in full.
     */
    private PoreznaIsporukaDogadjaja getPoreznaIsporukaDogadjaja(
            hr.taltalix.pos.data.PoreznaIsporukaDogadjaja poreznaIsporukaDogadjaja) {
        PoreznaIsporukaDogadjaja poreznaIsporukaDogadjajaSer = new PoreznaIsporukaDogadjaja();
        poreznaIsporukaDogadjajaSer.setAktivno(poreznaIsporukaDogadjaja.isAktivno());
        poreznaIsporukaDogadjajaSer.setPocetnaIsporukaId(poreznaIsporukaDogadjaja.getPocetnaIsporukaId());
        // The link's final supply (getZavrsnaIsporuka) is what goes into the export's
        // poreznaIsporuka field.
        poreznaIsporukaDogadjajaSer.setPoreznaIsporuka(getPoreznaIsporuka(poreznaIsporukaDogadjaja.getZavrsnaIsporuka()));
        poreznaIsporukaDogadjajaSer.setPorezniDogadjaj(getPorezniDogadjaj(poreznaIsporukaDogadjaja.getPorezniDogadjaj()));
        return poreznaIsporukaDogadjajaSer;
    }

    /**
     * Collects the register's tax supplies, each converted by getPoreznaIsporuka.
     */
    private Set<PoreznaIsporuka> getPorezneIsporuke(Kasa kasa) {
        Set<PoreznaIsporuka> porezneIsporukeSer = new HashSet<>();
        for (hr.taltalix.pos.data.PoreznaIsporuka poreznaIsporuka : poreznaIsporukaService.findByKasa(kasa, true)) {
            porezneIsporukeSer.add(getPoreznaIsporuka(poreznaIsporuka));
        }
        return porezneIsporukeSer;
    }

    /**
     * Converts a tax event, mapping a null gasId to -1.
     */
    private PorezniDogadjaj getPorezniDogadjaj(hr.taltalix.pos.data.PorezniDogadjaj porezniDogadjaj) {
        PorezniDogadjaj porezniDogadjajSer = new PorezniDogadjaj();
        porezniDogadjajSer.setAktivno(porezniDogadjaj.isAktivno());
        porezniDogadjajSer.setGasId(getLong(porezniDogadjaj.getGasId()));
        porezniDogadjajSer.setNaziv(porezniDogadjaj.getNaziv());
        porezniDogadjajSer.setSifra(porezniDogadjaj.getSifra());
        return porezniDogadjajSer;
    }

    /**
     * Shared by the supply list, the event links and the tax groups. It dereferences its argument
     * at once, so a null supply throws NullPointerException.
     */
    private PoreznaIsporuka getPoreznaIsporuka(hr.taltalix.pos.data.PoreznaIsporuka poreznaIsporuka) {
        PoreznaIsporuka poreznaIsporukaSer = new PoreznaIsporuka();
        poreznaIsporukaSer.setAktivno(poreznaIsporuka.isAktivno());
        poreznaIsporukaSer.setGasId(getLong(poreznaIsporuka.getGasId()));
        poreznaIsporukaSer.setNaziv(poreznaIsporuka.getNaziv());
        poreznaIsporukaSer.setSifra(poreznaIsporuka.getSifra());
        poreznaIsporukaSer.setSzmpSifra(poreznaIsporuka.getSzmpSifra());
        poreznaIsporukaSer.setStopa(poreznaIsporuka.getStopa());
        return poreznaIsporukaSer;
    }

    /**
     * Converts the register's scheduled jobs returned by chronJobService.find(kasa, true).
     */
    private Set<ChronJob> getChronJobs(Kasa kasa) {
        Set<ChronJob> chronJobsSer = new HashSet<>();
        for (hr.taltalix.pos.data.ChronJob chronJob : chronJobService.find(kasa, true)) {
            ChronJob chronJobSer = new ChronJob();
            chronJobSer.setConsumes(chronJob.getConsumes());
            chronJobSer.setNaziv(chronJob.getNaziv());
            chronJobSer.setPeriod(chronJob.getPeriod());
            chronJobSer.setVrijeme(chronJob.getVrijeme());
            chronJobSer.setAktivno(chronJob.isAktivno());
            chronJobSer.setSifra(chronJob.getSifra());
            chronJobSer.setVrijemeZavrsava(chronJob.getVrijemeZavrsava());
            chronJobSer.setParametar(chronJob.getParametar());
            // The repeat type is exported as its toString() text, so a job with a null repeat type
            // throws NullPointerException here.
            chronJobSer.setTipPonavljanja(chronJob.getTipPonavljanja().toString());
            chronJobsSer.add(chronJobSer);
        }
        return chronJobsSer;
    }

    /**
     * A register without a group exports a null group instead of an empty object.
     */
    private GrupaKasa getGrupaKasa(hr.taltalix.pos.data.GrupaKasa grupaKasa) {
        if (null == grupaKasa) return null;

        GrupaKasa grupaKasaSer = new GrupaKasa();
        grupaKasaSer.setSifra(grupaKasa.getSifra());
        grupaKasaSer.setNaziv(grupaKasa.getNaziv());
        return grupaKasaSer;
    }

    /**
     * Converts courses, renaming getRedoslijed to the export's redoslijedSlijeda.
     */
    private Set<Slijed> getSlijedove(Kasa kasa) {
        Set<Slijed> slijedoviSet = new HashSet<>();
        for (hr.taltalix.pos.data.Slijed slijed : kasaService.findSlijedove(kasa)) {
            Slijed item = new Slijed();
            item.setNaziv(slijed.getNaziv());
            item.setRedoslijedSlijeda(slijed.getRedoslijed());
            slijedoviSet.add(item);
        }
        return slijedoviSet;
    }

    /**
     * Builds one export user per waiter of the register, each with its allowed price-list codes
     * and allowed action names.
     */
    private Set<Korisnik> getKonobari(Kasa kasa) {
        Set<Korisnik> korisniciSer = new HashSet<>();
        for (Konobar konobar : konobarService.find(kasa)) {
            Korisnik korisnik = new Korisnik();
            korisnik.setAktivno(konobar.isAktivno());
            // Allowed price lists travel as a set of codes, built by getDozvoljeniCjenici.
            korisnik.setDozvoljeniCjenik(getDozvoljeniCjenici(konobar));
            korisnik.setGasId(getLong(konobar.getGasId()));
            korisnik.setIme(konobar.getIme());
            korisnik.setLozinka(konobar.getLozinka());
            korisnik.setSifra(konobar.getSifra());
            // Allowed actions travel as a set of names taken from AkcijaKase.getName().
            korisnik.setSifraAkcije(getAkcijeKonobara(konobar));
            korisnik.setOib(konobar.getOib());
            korisnik.setForeignOperator(konobar.getForeignOperator());
            korisnik.setNazivZaIspis(konobar.getNazivZaIspis());
            korisniciSer.add(korisnik);
        }
        return korisniciSer;
    }

    /**
     * Uses getName() of each allowed action, so the export holds names rather than the AkcijaKase
     * values themselves.
     */
    private Set<String> getAkcijeKonobara(Konobar konobar) {
        Set<String> akcijeKonobaraSer = new HashSet<>();
        for (AkcijaKase akcijaKase : konobarService.findDozvoljeneAkcije(konobar)) {
            akcijeKonobaraSer.add(akcijaKase.getName());
        }
        return akcijeKonobaraSer;
    }

    /**
     * Turns each price-list link of the waiter into that price list's code. Each link costs one
     * cjenikService.findById call, and an id with no price list throws NullPointerException.
     */
    private Set<String> getDozvoljeniCjenici(Konobar konobar) {
        Set<String> dozvoljeniCjeniciSer = new HashSet<>();
        for (CjenikKonobara cjenikKonobara : konobarService.findDozvoljeniCjenici(konobar, true)) {
            dozvoljeniCjeniciSer.add(cjenikService.findById(cjenikKonobara.getCjenikId()).getSifra());
        }
        return dozvoljeniCjeniciSer;
    }

    /**
     * Returns null when the register has no print parameters; otherwise copies the texts, the
     * images and the flags.
     */
    private PrintParametar getPrintParametar(PrintParametri printParametri) {
        PrintParametar printParametriSer = null;
        if (null != printParametri) {
            printParametriSer = new PrintParametar();
            String racunFooter = printParametri.getRacunFooter();
            // A null footer or header is exported as an empty string instead of null.
            printParametriSer.setRacunFooter(null != racunFooter ? racunFooter : "");
            String header = printParametri.getRacunHeader();
            printParametriSer.setRacunHeader(null != header ? header : "");
            // Both receipt images are copied only when present, leaving the export object's
            // initial value otherwise.
            if (printParametri.getImage80Blob() != null) {
                printParametriSer.setImage80(printParametri.getImage80Blob());
            }
            if (printParametri.getImageA4Blob() != null) {
                printParametriSer.setImageA4(printParametri.getImageA4Blob());
            }
            printParametriSer.setKoristiImage80(printParametri.isKoristiImage80());
            printParametriSer.setKoristiImageA4(printParametri.isKoristiImageA4());
            // Source flags named Header map onto export flags named Zaglavlje, for both the A4 and
            // the 80 layout.
            printParametriSer.setKoristiZaglavljeA4(printParametri.isKoristiHeaderA4());
            printParametriSer.setKoristiZaglavlje80(printParametri.isKoristiHeader80());
        }
        return printParametriSer;
    }

    /**
     * Collects the register's payment types returned by findByKasa(kasa, true).
     */
    private Set<VrstaNaplate> getVrsteNaplate(Kasa kasa) {
        HashSet<VrstaNaplate> vrsteNaplateSer = new HashSet<>();
        for (hr.taltalix.pos.data.VrstaNaplate vrstaNaplate : vrstaNaplateService.findByKasa(kasa, true)) {
            vrsteNaplateSer.add(getVrstaNaplate(vrstaNaplate));
        }
        return vrsteNaplateSer;
    }

    /**
     * Converts one payment type and maps its gasId through getLong.
     */
    private VrstaNaplate getVrstaNaplate(hr.taltalix.pos.data.VrstaNaplate vrstaNaplate) {
        VrstaNaplate vrstaNaplateSer = new VrstaNaplate();
        vrstaNaplateSer.setBrojKopija(vrstaNaplate.getBrojKopija());
        BigDecimal irn = vrstaNaplate.getIrn();
        if (null != irn) {
            // intValue() drops any fractional part and keeps only the low 32 bits, so 12.7 becomes
            // 12. A null irn leaves the field unset.
            vrstaNaplateSer.setIrn(irn.intValue());
        }
        vrstaNaplateSer.setNaziv(vrstaNaplate.getNaziv());
        vrstaNaplateSer.setObavezniPodaci(vrstaNaplate.isObavezniPodaci());
        vrstaNaplateSer.setObr(vrstaNaplate.isObr());
        vrstaNaplateSer.setSifra(vrstaNaplate.getSifra());
        vrstaNaplateSer.setPluginTip(vrstaNaplate.getPluginTip());
        vrstaNaplateSer.setGasId(getLong(vrstaNaplate.getGasId()));
        vrstaNaplateSer.setSifraZaFiskalizaciju(vrstaNaplate.getSifraZaFiskalizaciju());
        vrstaNaplateSer.setRedosljed(vrstaNaplate.getRedosljed());
        return vrstaNaplateSer;
    }

    /**
     * Each price list of the register is expanded with its article entries and its payment-type
     * links.
     */
    private Set<Cjenik> getCjenici(Kasa kasa) {
        Set<Cjenik> cjeniciSer = new HashSet<>();
        for (hr.taltalix.pos.data.Cjenik cjenik : cjenikService.findByKasa(kasa, true)) {
            cjeniciSer.add(getCjenik(kasa, cjenik));
        }
        return cjeniciSer;
    }

    private Cjenik getCjenik(Kasa kasa, hr.taltalix.pos.data.Cjenik cjenik) {
        Cjenik cjenikSer = new Cjenik();
        cjenikSer.setSifra(cjenik.getSifra());
        cjenikSer.setNaziv(cjenik.getNaziv());
        // The article entries depend on both the register and the price list, because
        // artikalService filters by both.
        cjenikSer.setArtikalCjenika(getArtikliCjenika(kasa, cjenik));
        cjenikSer.setCjenikVrsteNaplate(getCjeniciVrsteNaplate(cjenik));
        cjenikSer.setAktivno(cjenik.isAktivno());
        cjenikSer.setGasId(getLong(cjenik.getGasId()));
        cjenikSer.setSifraMjestaPrihoda(cjenik.getSifraMjestaPrihoda());
        return cjenikSer;
    }

    /**
     * Exports each price list's payment types as codes with an active flag.
     */
    private Set<CjenikVrsteNaplate> getCjeniciVrsteNaplate(hr.taltalix.pos.data.Cjenik cjenik) {
        Set<CjenikVrsteNaplate> cjeniciVrsteNaplate = new HashSet<>();
        for (CjenikVrstaNaplate cjenikVrstaNaplate: vrstaNaplateService.findCjeniciVrsteNaplate(cjenik, true)) {
            CjenikVrsteNaplate cjenikVrstaNaplateSer = new CjenikVrsteNaplate();
            // getVrstaNaplate() must be non-null, because only its code is read here.
            cjenikVrstaNaplateSer.setVrstaNaplateSifra(cjenikVrstaNaplate.getVrstaNaplate().getSifra());
            cjenikVrstaNaplateSer.setAktivno(cjenikVrstaNaplate.isAktivno());
            cjeniciVrsteNaplate.add(cjenikVrstaNaplateSer);
        }
        return cjeniciVrsteNaplate;
    }

    /**
     * Entries come from artikalService.findArtikliCjenika for this register and price list.
     */
    private Set<ArtikalCjenika> getArtikliCjenika(Kasa kasa, hr.taltalix.pos.data.Cjenik cjenik) {
        Set<ArtikalCjenika> artikliSer = new HashSet<>();
        for (hr.taltalix.pos.data.ArtikalCjenika artikalCjenika : artikalService.findArtikliCjenika(kasa, cjenik, true)) {
            artikliSer.add(getArtikalCjenika(artikalCjenika));
        }
        return artikliSer;
    }

    /**
     * The entry keeps its own id. Its article and cost centre are converted in full for every
     * entry, so an article listed in two price lists is exported twice.
     */
    private ArtikalCjenika getArtikalCjenika(hr.taltalix.pos.data.ArtikalCjenika artikalCjenika) {
        ArtikalCjenika artikalCjenikaSer = new ArtikalCjenika();
        artikalCjenikaSer.setId(artikalCjenika.getId());
        artikalCjenikaSer.setAktivno(artikalCjenika.isAktivno());
        artikalCjenikaSer.setArtikal(getArtikal(artikalCjenika.getArtikal()));
        // Price and both discounts are turned from BigDecimal into double, so a null amount throws
        // NullPointerException, and a value such as 12.50 becomes 12.5 with binary rounding.
        artikalCjenikaSer.setCijena(artikalCjenika.getCijena().doubleValue());
        artikalCjenikaSer.setMaksimalanPopust(artikalCjenika.getMaksimalanPopust().doubleValue());
        // getMjestoTroska dereferences its argument, so every entry must have a cost centre.
        artikalCjenikaSer.setMjestoTroska(getMjestoTroska(artikalCjenika.getMjestoTroska()));
        artikalCjenikaSer.setObavezanPopust(artikalCjenika.getObavezanPopust().doubleValue());
        return artikalCjenikaSer;
    }

    /**
     * Converts a cost centre, mapping a null gasId to -1.
     */
    private MjestoTroska getMjestoTroska(hr.taltalix.pos.data.MjestoTroska mjestoTroska) {
        MjestoTroska mjestoTroskaSer = new MjestoTroska();
        mjestoTroskaSer.setSifra(mjestoTroska.getSifra());
        mjestoTroskaSer.setNaziv(mjestoTroska.getNaziv());
        mjestoTroskaSer.setIspisNarudzbe(mjestoTroska.isIspisNarudzbe());
        mjestoTroskaSer.setAktivno(mjestoTroska.isAktivno());
        mjestoTroskaSer.setGasId(getLong(mjestoTroska.getGasId()));
        return mjestoTroskaSer;
    }

    /**
     * Maps a missing id to the sentinel -1 and unboxes other values unchanged: getLong(null) is -1
     * and getLong(42L) is 42.
     */
    private long getLong(Long aLong) {
        return null != aLong ? aLong : -1;
    }

    /**
     * Copies the article fields and converts its tax group. The source getter getBarCode feeds the
     * export's setBarcode.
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
        artikalSer.setPovratnaNaknada(artikal.getPovratnaNaknada());
        artikalSer.setParametar(artikal.getParametar());
        artikalSer.setOznakaProizvoda(artikal.getOznakaProizvoda());
        artikalSer.setKomentari(artikal.getKomentari());
        artikalSer.setSubtotal(artikal.getSubtotal());
        return artikalSer;
    }

    /**
     * Converts a tax group, nesting its final supply in full while keeping the starting supply
     * only as an id.
     */
    private PoreznaGrupa getPoreznaGrupa(hr.taltalix.pos.data.PoreznaGrupa poreznaGrupa) {
        PoreznaGrupa poreznaGrupaSer = new PoreznaGrupa();
        poreznaGrupaSer.setAktivno(poreznaGrupa.isAktivno());
        poreznaGrupaSer.setGasId(getLong(poreznaGrupa.getGasId()));
        poreznaGrupaSer.setNaziv(poreznaGrupa.getNaziv());
        poreznaGrupaSer.setPdv(poreznaGrupa.getPdv());
        // A null starting-supply id becomes -1, like the gasId just above it.
        poreznaGrupaSer.setPocetnaPoreznaIsporukaId(getLong(poreznaGrupa.getPocetnaPoreznaIsporukaId()));
        poreznaGrupaSer.setPpot(poreznaGrupa.getPpot());
        poreznaGrupaSer.setSifra(poreznaGrupa.getSifra());
        hr.taltalix.pos.data.PoreznaIsporuka zavrsnaPoreznaIsporuka = poreznaGrupa.getZavrsnaPoreznaIsporuka();
        // getPoreznaIsporuka dereferences its argument at once, so a tax group must carry a final
        // supply.
        poreznaGrupaSer.setZavrsnaPoreznaIsporuka(getPoreznaIsporuka(zavrsnaPoreznaIsporuka));
        return poreznaGrupaSer;
    }

    /**
     * Copies each register parameter as key, value and type; the type is exported as its
     * toString() text.
     */
    private Set<ParametarKase> getParametriKase(Kasa kasa) {
        Set<ParametarKase> parametrikase = new HashSet<>();
        for (hr.taltalix.pos.data.ParametarKase parametarkase : parametriKaseService.findAllByKasa(kasa)) {
            ParametarKase paramSer = new ParametarKase();
            paramSer.setKey(parametarkase.getKey());
            paramSer.setValue(parametarkase.getValue());
            // A parameter with a null type throws NullPointerException at this toString().
            paramSer.setTip(parametarkase.getTip().toString());
            parametrikase.add(paramSer);
        }
        return parametrikase;
    }

    /**
     * Converts the positioned components of one layout; each component's type is exported as its
     * toString() text.
     */
    private Set<KomponentaStola> getKomponenteStola(hr.taltalix.pos.data.LayoutStola layoutStola) {
        Set<KomponentaStola> komponenteStola = new HashSet<>();
        for (hr.taltalix.pos.data.KomponentaStola komponentaStola : komponenteStolaService.findAllByLayoutStola(layoutStola)) {
            KomponentaStola ksSer = new KomponentaStola();
            ksSer.setBrojStola(komponentaStola.getBrojStola());
            ksSer.setBrojStolica(komponentaStola.getBrojStolica());
            ksSer.setBgColor(komponentaStola.getBgColor());
            ksSer.setX(komponentaStola.getX());
            ksSer.setY(komponentaStola.getY());
            ksSer.setHeight(komponentaStola.getHeight());
            ksSer.setWidth(komponentaStola.getWidth());
            ksSer.setTip(komponentaStola.getTip().toString());
            komponenteStola.add(ksSer);
        }
        return komponenteStola;
    }

    /**
     * Converts the register's tables from stolService.findAll(kasa), copying the table number and
     * the number of chairs.
     */
    private Set<Stol> getStolove(Kasa kasa) {
        Set<Stol> stolovi = new HashSet<>();
        for (hr.taltalix.pos.data.Stol stol : stolService.findAll(kasa)) {
            Stol stolSer = new Stol();
            stolSer.setBrojStola(stol.getBrojStola());
            stolSer.setBrojStolica(stol.getBrojStolica());
            // The register id comes from the register being converted, not from the table row.
            stolSer.setIdKase(kasa.getId());
            stolovi.add(stolSer);
        }
        return stolovi;
    }

    /**
     * Tells the conversion framework which source type this converter handles, so a registry
     * lookup for Kasa selects it.
     */
    @Override
    public Class[] getSourceClasses() {
        return new Class[]{Kasa.class};
    }

    /**
     * Declares the export Kasa as the only target type.
     */
    @Override
    public Class[] getTargetClasses() {
        return new Class[]{hr.taltalix.pos.data.maticni.Kasa.class};
    }

    /**
     * These setters are the only way services enter the converter; each one overwrites its field.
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

    public void setChronJobService(ChronJobService chronJobService) {
        this.chronJobService = chronJobService;
    }

    public void setPoreznaIsporukaService(PoreznaIsporukaService poreznaIsporukaService) {
        this.poreznaIsporukaService = poreznaIsporukaService;
    }

    public void setPoreznaIsporukaDogadjajaService(PoreznaIsporukaDogadjajaService poreznaIsporukaDogadjajaService) {
        this.poreznaIsporukaDogadjajaService = poreznaIsporukaDogadjajaService;
    }

    public void setKasaService(KasaService kasaService) {
        this.kasaService = kasaService;
    }

    public void setKupacService(KupacService kupacService) {
        this.kupacService = kupacService;
    }

    /**
     * parametriKaseService is the only service that also has a public getter.
     */
    public ParametriKaseService getParametriKaseService() {
        return parametriKaseService;
    }

    public void setParametriKaseService(ParametriKaseService parametriKaseService) {
        this.parametriKaseService = parametriKaseService;
    }

    public void setKomponenteStolaService(KomponenteStolaService komponenteStolaService) {
        this.komponenteStolaService = komponenteStolaService;
    }

    public void setStolService(StolService stolService) {
        this.stolService = stolService;
    }
}
