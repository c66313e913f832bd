/*
 * Imports point-of-sale turnover exported by an offline cash register. A file is read, decrypted
 * and deserialized into an offline invoice list, and the injected services then write the register
 * state, invoices, items and payments. Subclasses call getPrometFromFile and then either update or
 * updateJir. update checks the database version and the register, saves each invoice with its
 * items and payments, links storno pairs and records the register and date in kaseDatumi.
 * updateJir only copies fiscal identifiers onto invoices that were already imported. Existing rows
 * are looked up by register, year and ordinal number, and their ids are reused; -1 is passed when
 * none is found.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.MultitenantHashEncrypterDecrypter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.dataSerilaizers.XmlSerializer;
import hr.taltalix.pos.calc.DefaultIznosRounder;
import hr.taltalix.pos.calc.IznosRounder;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalService;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.ParametarService;
import hr.taltalix.pos.data.PopustTip;
import hr.taltalix.pos.data.PoreznaIsporukaService;
import hr.taltalix.pos.data.PorezniDogadjaj;
import hr.taltalix.pos.data.PorezniDogadjajService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.StornoTip;
import hr.taltalix.pos.data.StornoTipStavke;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.VrstaNaplateService;
import hr.taltalix.pos.data.offline_data_transfer.OfflineDetaljNaplate;
import hr.taltalix.pos.data.offline_data_transfer.OfflineKasa;
import hr.taltalix.pos.data.offline_data_transfer.OfflineNaplata;
import hr.taltalix.pos.data.offline_data_transfer.OfflineRacun;
import hr.taltalix.pos.data.offline_data_transfer.OfflineRacunList;
import hr.taltalix.pos.data.offline_data_transfer.OfflineStavka;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

public abstract class AbstractPrometniPodaciImportProcessorImpl extends AbstractProcessor {
	/**
	 * Supplies the messages for the keyed ProcessorExceptions thrown in this class;
	 * getArtikalCjenika instead rethrows with the caught exception's message.
	 */
	protected final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

    /**
     * Configured with 2 and used only in getStavka to round item amounts and rates before they are
     * stored.
     */
    private final IznosRounder iznosRounder = new DefaultIznosRounder(2);
    
    private KasaService kasaService;
    private RacunService racunService;
    private CjenikService cjenikService;
    private KonobarService konobarService;
    private VrstaNaplateService vrstaNaplateService;
    private ArtikalService artikalService;
    private PorezniDogadjajService porezniDogadjajService;
    private PoreznaIsporukaService poreznaIsporukaService;
    private NaplataRacunaService naplataRacunaService;
    private StavkaService stavkaService;
    
    /**
     * Collects, for each register, the date of every import run through update. Entries accumulate
     * across calls on the same instance and nothing here clears them.
     */
    private final Map<Kasa, List<Date>> kaseDatumi = new HashMap<Kasa, List<Date>>();    

    protected ParametarService parametarService;
    private XmlSerializer xmlSerializer;
    
    protected Kasa selectedKasa; 	

    /**
     * Returns the live map itself, so callers see later additions and can modify it.
     */
    public Map<Kasa, List<Date>> getKaseDatumi() {
		return kaseDatumi;
	}
    
    /**
     * Creates the list the first time a register is seen. Duplicate dates are kept because values
     * are lists, not sets. Grouping relies on Kasa's equals and hashCode, since each run loads the
     * register again through findBySifra.
     */
    protected void addKasaDatum(Kasa kasa, Date datum) {
        List<Date> datumi = kaseDatumi.get(kasa);
        if (null == datumi) {
        	datumi = new LinkedList<Date>();
        	kaseDatumi.put(kasa, datumi);
        }
        datumi.add(datum);
    } 
    
    /**
     * Stops at the first invoice that cannot be found, because updateRacunJir throws. Invoices
     * earlier in the list have already been processed by then.
     */
    private void updateRacuniJir(Kasa kasa, List<OfflineRacun> racuni) {
        for (OfflineRacun offlineRacun : racuni) {
            updateRacunJir(kasa, offlineRacun);
        }
    }    
    
    /**
     * Runs two passes. Every invoice is saved first, so updateStorno can find both the original
     * and the cancelling invoice whatever their order in the list. A storno number of -1 marks an
     * invoice that cancels nothing.
     */
    protected void updateRacuni(Kasa kasa, List<OfflineRacun> racunList) {
    	for (OfflineRacun racun : racunList) {
    		updateRacun(kasa, racun);
    	}
    	for (OfflineRacun offlineRacun : racunList) {
    		if (offlineRacun.getRedniBrojStorno() > -1)
    			updateStorno(kasa, offlineRacun);
    	}
    }

    /**
     * Matches by register, year and invoice number. Only invoices that are neither fiscalized nor
     * orders take the JIR and fiscalization time, so a repeated run leaves fiscalized invoices
     * unchanged.
     */
    private void updateRacunJir(Kasa kasa, OfflineRacun racunSer) {
        Racun racun = racunService.findByRedniBrojRacuna(kasa, racunSer.getGodina(), racunSer.getRedniBrojRacuna());
        
        if (null == racun)
            throw new ProcessorException(BUNDLE, "error.racunNRBRRacunRBR", racunSer.getRedniBrojNarudzbe(), racunSer.getRedniBrojRacuna());
        
        if (!racun.isFiskaliziran() && !racun.isNarudzba()) {
	        racun.setJir(racunSer.getJir());
	        racun.setVrijemeFiskalizacije(racunSer.getVrijemeFiskalizacije());
	        racunService.save(racun);
        }
    }

    /**
     * Reads the whole file into memory, decrypts it and deserializes the text as an
     * OfflineRacunList. Read failures surface as IOException.
     */
    protected OfflineRacunList getPrometFromFile(File file) throws IOException {
    	String content = decrypt(file);
    	return xmlSerializer.deserializeFromString(content, OfflineRacunList.class);
    }
    
	/**
	 * Decodes the raw bytes as UTF-8 before passing the text to the decrypter.
	 */
	private String decrypt(File file) throws IOException {
		return MultitenantHashEncrypterDecrypter.decrypt(new String(
		        Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

    /**
     * Builds a new Racun from the offline record, with the id of any stored match. The price list
     * code and both user codes must resolve to existing records, because their ids are read
     * directly. Items and payments are written only after the invoice itself.
     */
    private void updateRacun(Kasa kasa, OfflineRacun racunSer) {
    	Racun racun = new Racun();
    	racun.setBrojIspisa(racunSer.getBrojIspisa());
    	Cjenik cjenik = getCjenik(kasa, racunSer.getSifraCjenika());
    	racun.setCjenikId(cjenik.getId());
    	racun.setDatum(racunSer.getDatum());
    	racun.setDatumVrijeme(racunSer.getDatumVrijeme());
    	racun.setDomacaValuta(racunSer.getDomacaValuta());
    	racun.setGodina(racunSer.getGodina());
    	racun.setKasaId(kasa.getId());
    	racun.setKonobarId(getKorisnik(kasa, racunSer.getSifraKonobara()).getId());
    	racun.setCreatorId(getKorisnik(kasa, racunSer.getSifraCreator()).getId());
    	racun.setKonobarPodaci(racunSer.getKonobarPodaci());
    	racun.setNazivKonZaIspis(racunSer.getNazivKonZaIspis());
        racun.setKonobarOib(racunSer.getKonobarOib());
        racun.setForeignOperator(racunSer.getForeignOperator());
    	racun.setRedniBrojNarudzbe(racunSer.getRedniBrojNarudzbe());
    	int redniBrojRacuna = racunSer.getRedniBrojRacuna();
		// A value of -1 in the offline data means there is no invoice number, and it is stored as
		// null.
		racun.setRedniBrojRacuna(redniBrojRacuna == -1 ? null : redniBrojRacuna);
    	racun.setStol(racunSer.getStol());
    	racun.setStolica(racunSer.getStolica());
    	racun.setBrojGostiju(racunSer.getBrojGostiju());
    	racun.setStranaValuta(racunSer.getStranaValuta());
    	racun.setZastitniKod(racunSer.getZastitniKod());
    	racun.setJir(racunSer.getJir());
    	racun.setVrijemeFiskalizacije(racunSer.getVrijemeFiskalizacije());
    	racun.setParagonRbr(racunSer.getParagonRbr());
    	racun.setPrepaidCard(racunSer.getPrepaidCard());
    	racun.setVrijemeOtvaranja(racunSer.getVrijemeOtvaranja());
    	
        // The tax event is optional. It is set only when the offline invoice carries a code and
        // the lookup finds a record.
        PorezniDogadjaj porezniDogadjaj = getPorezniDogadjaj(kasa, racunSer);
        if (null != porezniDogadjaj) {
            racun.setPorezniDogadjajNaziv(porezniDogadjaj.getSifra() + " " + porezniDogadjaj.getOpis());
            racun.setPorezniDogadjajId(porezniDogadjaj.getId());
            // the name sent with the offline invoice takes precedence over the one built from the event
            if (null != racunSer.getPorezniDogadjajNaziv()) {
                racun.setPorezniDogadjajNaziv(racunSer.getPorezniDogadjajNaziv());
            } else {
                racun.setPorezniDogadjajNaziv(porezniDogadjaj.getSifra() + " " + porezniDogadjaj.getOpis());
            }
        }
    	BigDecimal tecaj = racunSer.getTecaj();
		racun.setTecaj(tecaj);
		BigDecimal tecajIzracun = racunSer.getTecajIzracun();
		racun.setTecajIzracun(tecajIzracun);
    	racun.setNapomena(racunSer.getNapomena());
    	// Falls back to the stored price list name when the offline invoice sent none.
    	if (null != racunSer.getCjenikNaziv())
    		racun.setCjenikNaziv(racunSer.getCjenikNaziv());
    	else
    		racun.setCjenikNaziv(cjenik.getNaziv());
        // The revenue place code always comes from the current price list, never from the offline
        // data.
        racun.setSifraMjestaPrihoda(cjenik.getSifraMjestaPrihoda());
		racun.setTotal(racunSer.getTotal());
		racun.setStopaPopust(racunSer.getPopustStopa());
        racun.setIznosPopust(racunSer.getPopustIznos());
        // Enum valueOf throws on a null or unknown name, so every offline invoice must carry a
        // valid discount type.
        racun.setPopustTip(PopustTip.valueOf(racunSer.getPopustTip()));
        // Receives -1 when no invoice with this year and number is stored yet; saveImportedRacun
        // is handed that value as is.
        racun.setId(findRacunIdIfExists(racunSer, kasa));
		racun.setBrojNaplata(racunSer.getBrojNaplata());
		racun.setNapojnicaIznos(racunSer.getNapojnicaIznos());
		racun.setVrijemeFiskalizacijeNapojnice(racunSer.getVrijemeFiskalizacijeNapojnice());
		racun.setNapojnicaVeza(racunSer.getNapojnicaVeza());
		String tipStorna = racunSer.getTipStorna();
		// The storno type is skipped for null or empty text.
		if (!UtilitiesText.isNullOrEmpty(tipStorna)) {
			racun.setStornoTip(StornoTip.valueOf(tipStorna));
		}
		String vanjskiSustav = racunSer.getVanjskiSustav();
		// Only null is skipped here, unlike tipStorna where empty text is skipped too.
		if (vanjskiSustav != null) {
			racun.setVanjskiSustav(ParametarKaseType.valueOf(vanjskiSustav));
		}
		racun.setPaycardId(racunSer.getPaycardId());
		racun.setTotalBezPrepaida(racunSer.getTotalBezPrepaida());
	    racun.setLoyaltyStopaPopust(racunSer.getLoyaltyStopaPopust());
	    racun.setLoyaltyIznosPopust(racunSer.getLoyaltyIznosPopust());
	    racun.setLoyaltyInvoice(racunSer.getLoyaltyInvoice());
	    racun.setRbrData(racunSer.getRbrData());
        // Items and payments use racun.getId() as their link, so the invoice must be saved before
        // updateStavke and updateNaplateRacuna run.
        racunService.saveImportedRacun(racun);
        updateStavke(kasa, racun, racunSer.getStavkeRacuna());
        updateNaplateRacuna(kasa, racun, racunSer.getNaplateRacuna());
    }
    
    private Long findRacunIdIfExists(OfflineRacun racunSer, Kasa kasa) {
    	return doFind(kasa, racunSer.getGodina(), racunSer.getRedniBrojRacuna());
	}

	/**
	 * Returns the stored id, or the -1 sentinel that callers pass on when no row matches.
	 */
	private Long doFind(Kasa kasa, Integer godina, Integer redniBrojRacuna) {
		Racun racun = racunService.findByRedniBrojRacuna(kasa, godina, redniBrojRacuna);
        if (null != racun)
            return racun.getId();
        return -1L;
	}

	/**
	 * Returns null when the offline invoice has no tax event code. Otherwise it returns the lookup
	 * result, which updateRacun also checks for null.
	 */
	private PorezniDogadjaj getPorezniDogadjaj(Kasa kasa, OfflineRacun racunSer) {
        String porezniDogadjajSifra = racunSer.getPorezniDogadjajSifra();
        if (null == porezniDogadjajSifra)
            return null;
        return porezniDogadjajService.findByKasaAndSifra(kasa, porezniDogadjajSifra);
    }

	/**
	 * Finds the invoice by year and order number, and the cancelling invoice by storno year and
	 * storno number. It then points each at the other and saves both. If either is missing, a
	 * ProcessorException aborts the rest of the second pass.
	 */
	private void updateStorno(Kasa kasa, OfflineRacun racunSer) {
		Racun racun = racunService.find(kasa, racunSer.getGodina(), racunSer.getRedniBrojNarudzbe());
        if (null == racun) {
            throw new ProcessorException(BUNDLE, "error.narudzbaRacunRBR", racunSer.getRedniBrojNarudzbe(), racunSer.getRedniBrojRacuna());
        }
		Racun storno = racunService.find(kasa, racunSer.getGodinaStorno(), racunSer.getRedniBrojStorno()); 
		if (null == storno) {
		    throw new ProcessorException(BUNDLE, "error.storno.racunPrometRBR", racunSer.getRedniBrojNarudzbe(), racunSer.getRedniBrojRacuna());
		}
		racun.setStornoId(storno.getId());
		storno.setStornoId(racun.getId());
		racunService.save(racun);
		racunService.save(storno);
	}

	private Cjenik getCjenik(Kasa kasa, String cjenikSifra) {
 		return cjenikService.findByKasaSifra(kasa, cjenikSifra);
    }

    private Konobar getKorisnik(Kasa kasa, String korisnikSifra) {
     	return konobarService.findByKasaSifra(kasa, korisnikSifra);
    }

    /**
     * Handles payments one at a time, in the order received.
     */
    private void updateNaplateRacuna(Kasa kasa, Racun racun, List<OfflineNaplata> offlineNaplataList) {
    	for (OfflineNaplata offlineNaplata : offlineNaplataList) {
			updateNaplataRacuna(kasa, racun, offlineNaplata);
		}
    }
    
    /**
     * Reuses the stored payment with the same invoice and ordinal, or starts a new one, and
     * overwrites all of its fields. A re-import therefore replaces payment data instead of adding
     * rows.
     */
    private void updateNaplataRacuna(Kasa kasa, Racun racun, OfflineNaplata offlineNaplata) {
        NaplataRacuna naplataRacuna = findNaplataRacunaIdIfExists(racun, offlineNaplata.getRedniBroj());
        naplataRacuna.setBrojGostiju(offlineNaplata.getBrojGostiju());
        // The price list and payment-means pair from the offline record must map to an existing
        // link record, because its id is read directly.
        naplataRacuna.setCjenikVrstaNaplateId(getCjenikVrstaNaplate(kasa, offlineNaplata.getCjenikVnSifra(), offlineNaplata.getSredstvoPlaSifra()).getId());
        naplataRacuna.updateDetalji(getDetaljiNeplate(naplataRacuna, offlineNaplata.getDetaljiNaplate()));
        naplataRacuna.setTotal(offlineNaplata.getTotal());
        naplataRacuna.setStopaPopust(offlineNaplata.getStopaPopust());
        naplataRacuna.setIznosPopust(offlineNaplata.getIznosPopust());
        naplataRacuna.setPopustTip(PopustTip.valueOf(offlineNaplata.getPopustTip()));
        naplataRacuna.setSredstvoPlacanjaNaziv(offlineNaplata.getSredstvoPlaNaziv());
        naplataRacuna.setSredstvoPlacanjaSifra(offlineNaplata.getSredstvoPlaSifra());
        naplataRacuna.setRacunId(racun.getId());
        naplataRacuna.setRedniBroj(offlineNaplata.getRedniBroj());
        // Any casing of "Y" gives true and any other text gives false. The value must not be null.
        naplataRacuna.setIznosUkljucenUTotal(offlineNaplata.getIznosUkljucenUTotal().equalsIgnoreCase("Y"));
        naplataRacuna.setStornoId(offlineNaplata.getStornoId());
        naplataRacunaService.save(naplataRacuna);
    }

    /**
     * Returns the first stored match if several exist. Otherwise it returns a new unsaved payment,
     * which naplataRacunaService.save then stores.
     */
    private NaplataRacuna findNaplataRacunaIdIfExists(Racun racun, Integer redniBrojNaplate) {
        List<NaplataRacuna> naplataRacunaLista = naplataRacunaService.findExistingNaplataRacunaList(racun.getId(), redniBrojNaplate);
        if (naplataRacunaLista.isEmpty())
            return new NaplataRacuna();
        return naplataRacunaLista.get(0);
    }

    private CjenikVrstaNaplate getCjenikVrstaNaplate(Kasa kasa, String cjenikSifra, String vrstaNaplateSifra) {
        Cjenik cjenik = cjenikService.findByKasaSifra(kasa, cjenikSifra);
        VrstaNaplate vrstaNaplate = vrstaNaplateService.findByKasaSifra(kasa, vrstaNaplateSifra);
        return vrstaNaplateService.findCjenikVrstaNaplate(cjenik, vrstaNaplate);
    }

    /**
     * Collects the details into a HashSet, so details that DetaljNaplate considers equal are kept
     * once.
     */
    private Set<DetaljNaplate> getDetaljiNeplate(NaplataRacuna naplataRacuna, List<OfflineDetaljNaplate> detaljiNaplateSer) {
        Set<DetaljNaplate> detaljiNaplate = new HashSet<DetaljNaplate>();
        for (OfflineDetaljNaplate detaljNaplateSer : detaljiNaplateSer) {
            DetaljNaplate detaljNaplate = getDetaljNeplate(naplataRacuna, detaljNaplateSer);
            if (null != detaljNaplate){
                detaljiNaplate.add(detaljNaplate);
            }
        }
        return detaljiNaplate;
    }

    /**
     * Each detail points back to its payment before updateDetalji receives the set.
     */
    private DetaljNaplate getDetaljNeplate(NaplataRacuna naplataRacuna, OfflineDetaljNaplate detaljNaplateSer) {
        DetaljNaplate detaljNaplate = new DetaljNaplate();
        detaljNaplate.setNaplataRacuna(naplataRacuna);
        detaljNaplate.setNaziv(detaljNaplateSer.getNaziv());
        detaljNaplate.setVrijednost(detaljNaplateSer.getVrijednost());
        return detaljNaplate;
    }

    /**
     * The first pass saves each item, reusing the id of a stored match, and keeps the saved
     * objects so the second pass can resolve references by ordinal.
     */
    private void updateStavke(Kasa kasa, Racun racun, List<OfflineStavka> stavkeSer) {
    	List<Stavka> stavke = new LinkedList<Stavka>();
    	for (OfflineStavka stavkaSer : stavkeSer) {
    		System.out.println("Rbr: " + racun.getRedniBrojRacuna() + ",");
    		Stavka stavka = getStavka(kasa, racun, stavkaSer);
            stavka.setId(findStavkaIdIfExists(racun.getId(), stavka));
            stavkaService.saveImportedStavka(stavka);
            stavke.add(stavka);
		}
    	// links to storno and attachment items need the saved ids, so they are resolved in a second pass
    	for (Stavka stavka : stavke) {
    		if (isStavkeStorned(stavka)) {
    			stavka.setStornoId(getStavkaIdbyRedniBroj(stavke, stavka.getRedniBrojStorna()));
    		}
    		if (isStavkaPrilog(stavka)) {
    			stavka.setIdStavkePriloga(getStavkaIdbyRedniBroj(stavke, stavka.getRbrStavkePriloga()));
    		}
    	}
    	stavkaService.saveAll(stavke);
    }

	/**
	 * Searches only the items of the current invoice. For example, an item whose storno ordinal is
	 * 2 gets the id of the item with ordinal 2. A missing ordinal throws a ProcessorException
	 * before saveAll runs.
	 */
	private long getStavkaIdbyRedniBroj(List<Stavka> stavke, long rbr) {
		return stavke.stream().filter(st -> st.getRedniBroj() == rbr).findFirst()
				.orElseThrow(() -> new ProcessorException(BUNDLE, "error.stavka.nijePronadena")).getId();
	}

	/**
	 * A null or negative attachment ordinal means the item is not an attachment; -1 is the usual
	 * marker.
	 */
	private boolean isStavkaPrilog(Stavka stavka) {
		return stavka.getRbrStavkePriloga() != null && stavka.getRbrStavkePriloga() > -1;
	}

	/**
	 * A storno ordinal of -1 or lower means the item cancels no other item.
	 */
	private boolean isStavkeStorned(Stavka stavka) {
		return stavka.getRedniBrojStorna() > -1;
	}

	/**
	 * Returns the stored item's id when racunService finds a matching item on this invoice, and -1
	 * otherwise.
	 */
	private Long findStavkaIdIfExists(Long idracuna, Stavka stavka) {
    	Stavka stavkaBaza = racunService.findStavka(idracuna, stavka);
        if (null != stavkaBaza)
            return stavkaBaza.getId();
        return -1L;
	}

	/**
	 * Maps one offline item onto a new Stavka. The article price, tax supply and ordinal must be
	 * present, because they are dereferenced directly.
	 */
	private Stavka getStavka(Kasa kasa, Racun racun, OfflineStavka stavkaSer) {
        Stavka stavka = new Stavka();
        ArtikalCjenika artikalCjenika = getArtikalCjenika(kasa, stavkaSer.getCjenikSifra(), stavkaSer.getArtiklSifra());
        stavka.setRbrStavkePriloga(stavkaSer.getRedniBrojStavkePriloga());
        stavka.setArtikalCjenikaId(artikalCjenika.getId());
        stavka.setSlijed(stavkaSer.getSlijed().getNaziv());
        stavka.setRedoslijedSljeda(stavkaSer.getSlijed().getRedoslijedSlijeda());
        stavka.setJedinicnaCijena(stavkaSer.getJedinicnaCijena());
        stavka.setJedinicnaCijenaOriginal(stavkaSer.getJedinicnaCijenaOriginal());
        stavka.setKolicina(stavkaSer.getKolicina());
        stavka.setKomentar(stavkaSer.getKomentar());
        stavka.setNaziv(stavkaSer.getNaziv());
        stavka.setKraciNaziv(stavkaSer.getKraciNaziv());
        // Any casing of "Y" marks the order as sent. The value must be non-null.
        stavka.setPoslanaNarudzba(stavkaSer.getPoslanaNarudzba().equalsIgnoreCase("Y"));
        stavka.setPostotakRacuna(stavkaSer.getPostotakRacuna());
        stavka.setRacunId(racun.getId());
        stavka.setRedniBroj(stavkaSer.getRedniBroj().intValue());
        // The tax supply code must resolve to an existing record for this register.
        stavka.setPoreznaIsporukaId(poreznaIsporukaService.findByKasaAndSifra(kasa, stavkaSer.getPoreznaIsporukaSifra()).getId());
        stavka.setIdKalkulacije(stavkaSer.getIdKalkulacije());
        // The article's external id and price-editability flag come from the current article
        // record, not from the offline item.
        stavka.setGasId(artikalCjenika.getArtikal().getGasId());
        stavka.setIzmjenjivaCijena(artikalCjenika.getArtikal().isIzmjenjivaCijena());
        // Amounts and rates pass through the shared rounder; other numeric fields are copied
        // unrounded.
        stavka.setIznos(iznosRounder.round(stavkaSer.getIznos()));
		stavka.setIznosPopust(iznosRounder.round(stavkaSer.getIznosPopust()));
		stavka.setIznosPdv(iznosRounder.round(stavkaSer.getIznosPdv()));
		stavka.setIznosPpot(iznosRounder.round(stavkaSer.getIznosPpot()));
		stavka.setOsnovicaZaPorez(iznosRounder.round(stavkaSer.getOsnovicaZaPorez()));
		stavka.setStopaPopustMax(iznosRounder.round(stavkaSer.getStopaPopustMax()));
		stavka.setStopaPopust(iznosRounder.round(stavkaSer.getStopaPopust()));
		stavka.setStopaPdv(iznosRounder.round(stavkaSer.getStopaPdv()));
		stavka.setStopaPpot(iznosRounder.round(stavkaSer.getStopaPpot()));
		stavka.setMjestoTroskaGasId(stavkaSer.getMjestoTroskaGasId());
		stavka.setMjestoTroskaSifra(stavkaSer.getMjestoTroskaSifra());
		stavka.setMjestoTroskaNaziv(stavkaSer.getMjestoTroskaNaziv());
		stavka.setIznosPovratnaNaknada(stavkaSer.getIznosPovratneNaknade());
		stavka.setKnjigovodstvenaGrupa(stavkaSer.getKnjigovodstvenaGrupa());
		stavka.setOznakaProizvoda(stavkaSer.getOznakaProizvoda());
		stavka.setVrijemeDodavanja(stavkaSer.getVrijemeDodavanja());
		// A null storno type stays null. Any other value must name a StornoTipStavke constant.
		stavka.setStornoTip(stavkaSer.getStornoTip() == null ? null : StornoTipStavke.valueOf(stavkaSer.getStornoTip()));
		stavka.setIskoristenaKolicina(stavkaSer.getIskoristenaKolicina());
		stavka.setRedniBrojStorna(stavkaSer.getStornoRedniBroj());
        stavka.setLoyaltyIznosPopust(stavkaSer.getLoyaltyIznosPopust());
        stavka.setLoyaltyStopaPopust(stavkaSer.getLoyaltyStopaPopust());
        stavka.setTehnoloskaGrupa(stavkaSer.getTehnoloskGrupa());
        stavka.setSifra(stavkaSer.getSifra());
        stavka.setKpd(stavkaSer.getKpd());
        stavka.setPoreznaOznaka(stavkaSer.getPoreznaOznaka());
        return stavka;
    }

    /**
     * Checks the price list before the article, so an unknown price list is reported first. Every
     * failure, including these keyed ones, is rethrown as a ProcessorException with the original
     * message, and the original is kept as its cause.
     */
    private ArtikalCjenika getArtikalCjenika(Kasa kasa, String cjenikSifra, String artikalSifra) {
    	try {
			Artikal artikal = artikalService.findByKasaSifra(kasa, artikalSifra);
			Cjenik cjenik = cjenikService.findByKasaSifra(kasa, cjenikSifra);
			if (null == cjenik)
				throw new ProcessorException(BUNDLE, "error.pronalazakCjenika", cjenikSifra);
			if (null == artikal)
				throw new ProcessorException(BUNDLE, "error.artikalSifraCjenikSifra", artikalSifra, cjenikSifra, cjenik.getNaziv());
			return artikalService.findArtikalCjenika(artikal, cjenik);
		} catch (Exception e) {
			throw new ProcessorException(e.getMessage(), e);
		}
    }

    // rejects data from an offline database of another version; the cash register state is only advanced if the offline date is not older
    private Kasa updateKasa(OfflineKasa offlineKasa) {
    	// Objects.equals treats two nulls as equal, so a check passes when both versions are
    	// absent and fails when only one is.
    	Integer dbVersion = parametarService.getInteger("version");
    	if (!Objects.equals(offlineKasa.getVerzijaBaze(), dbVersion))
    		throw new ProcessorException(BUNDLE, "error.kasa.verzijaOfflineBazeNijeUSkladuSVerzijomOnlineBazeUskladiteVerzije", offlineKasa.getVerzijaBaze(), dbVersion);
        String sifra = offlineKasa.getSifra();
        Kasa kasa = kasaService.findBySifra(sifra);
        // The register code must exist. An inactive register stops the import before any invoice
        // is touched.
        if (!kasa.isAktivno()) {
            throw new ProcessorException(BUNDLE, "error.kasaNeaktivna", sifra);
        }
        
        Date datum = offlineKasa.getDatum();
        // Advances the date, year, exchange rates and next order and invoice numbers only when the
        // stored date is not after the offline date; equal dates also update. For example, a
        // stored 10th and an offline 9th leave the register unchanged. After saving, the register
        // is reloaded so the caller gets the stored state.
        if (kasa.getDatum().compareTo(datum) <= 0) {
        	kasa.setDatum(datum);
	    	kasa.setGodina(offlineKasa.getGodina());
	    	kasa.setTecaj(offlineKasa.getTecaj());
	    	kasa.setTecajIzracun(offlineKasa.getTecajIzracun());
	    	kasaService.setBrojSlijedeceNarudzbe(kasa, offlineKasa.getRedniBrojNarudzbe());
	    	kasaService.saveBrojSlijedecegRacuna(kasa, offlineKasa.getRedniBrojRacuna(), offlineKasa.getRedniBrojIRNRacuna(), offlineKasa.getRedniBrojFiskRacuna());
	    	kasaService.save(kasa);
	    	kasa = kasaService.findBySifra(sifra);
        }
		return kasa;
    }

    /**
     * Each collaborator is set through these setters and must be present before getPrometFromFile,
     * update or updateJir runs, because they are used without null checks.
     */
    public void setKasaService(KasaService kasaService) {
        this.kasaService = kasaService;
    }

    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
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

    public void setArtikalService(ArtikalService artikalService) {
        this.artikalService = artikalService;
    }

    public void setPorezniDogadjajService(PorezniDogadjajService porezniDogadjajService) {
        this.porezniDogadjajService = porezniDogadjajService;
    }

    public void setPoreznaIsporukaService(PoreznaIsporukaService poreznaIsporukaService) {
        this.poreznaIsporukaService = poreznaIsporukaService;
    }

    /**
     * Runs in a fixed order: register checks and counters first, then invoices, then the date
     * record. The date is recorded only if every invoice imported without an exception.
     */
    protected Kasa update(OfflineRacunList racunList) {
        Kasa kasa = updateKasa(racunList.getOfflineKasa());
        updateRacuni(kasa, racunList.getOfflineKasa().getOfflineRacuni());
        addKasaDatum(kasa, racunList.getDatum());
        return kasa;
    }

    /**
     * Skips the version, active-register and date checks of update. It touches only the JIR fields
     * of invoices that already exist.
     */
    protected Kasa updateJir(OfflineRacunList racunList) {
        String sifra = racunList.getOfflineKasa().getSifra();
        Kasa kasa = kasaService.findBySifra(sifra);
        updateRacuniJir(kasa, racunList.getOfflineKasa().getOfflineRacuni());
        return kasa;
    }
 
    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }

    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }

	/**
	 * Also read directly by subclasses, as the field is protected. Here it supplies the "version"
	 * parameter compared in updateKasa.
	 */
	public void setParametarService(ParametarService parametarService) {
		this.parametarService = parametarService;
	}

	/**
	 * Needed by getPrometFromFile to turn the decrypted text into an OfflineRacunList.
	 */
	public void setXmlSerializer(XmlSerializer xmlSerializer) {
		this.xmlSerializer = xmlSerializer;
	}
}
