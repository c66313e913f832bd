/*
 * Imports the master data of one Kasa from an exporter file into the local database and reconciles
 * each kind of record with what is already stored. A caller picks the Kasa with setSifra or
 * setKasa, then runs updateAll, which loads the exported Kasa and runs a fixed sequence of steps.
 * The steps cover Kasa settings and counters, vrste naplate, porezne isporuke and events, cjenici
 * with their Artikal, PoreznaGrupa and MjestoTroska rows, korisnici, chron jobs, slijedovi, menus,
 * FileImporter beans, kupci, parametri, table components and stolovi. Most steps first deactivate
 * or delete the stored rows, then create or update the rows in the file, matched by sifra or
 * naziv. The kasa field is state shared by every step, and updateKasa replaces it with the stored
 * copy.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.NotCriticalProcessorException;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.persistence.AkcijaKonobaraService;
import hr.taltalix.pos.data.AkcijaKonobara;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.ArtikalService;
import hr.taltalix.pos.data.ChronJob;
import hr.taltalix.pos.data.ChronJobService;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikKonobara;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.KomponentaStola;
import hr.taltalix.pos.data.KomponentaStolaType;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.KupacService;
import hr.taltalix.pos.data.MenuItem;
import hr.taltalix.pos.data.MenuItemService;
import hr.taltalix.pos.data.MjestoTroska;
import hr.taltalix.pos.data.MjestoTroskaService;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.ParametarService;
import hr.taltalix.pos.data.PonavljanjeType;
import hr.taltalix.pos.data.PoreznaGrupa;
import hr.taltalix.pos.data.PoreznaGrupaService;
import hr.taltalix.pos.data.PoreznaIsporuka;
import hr.taltalix.pos.data.PoreznaIsporukaDogadjaja;
import hr.taltalix.pos.data.PoreznaIsporukaDogadjajaService;
import hr.taltalix.pos.data.PoreznaIsporukaService;
import hr.taltalix.pos.data.PorezniDogadjaj;
import hr.taltalix.pos.data.PorezniDogadjajService;
import hr.taltalix.pos.data.PosexporterKasaService;
import hr.taltalix.pos.data.PrintParametri;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.TipDokumenta;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.VrstaNaplateService;
import hr.taltalix.pos.data.VrstaNaplateSlikaService;
import hr.taltalix.pos.data.maticni.ArtikalCjenika;
import hr.taltalix.pos.data.maticni.CjenikVrsteNaplate;
import hr.taltalix.pos.data.maticni.Korisnik;
import hr.taltalix.pos.data.maticni.Kupac;
import hr.taltalix.pos.data.maticni.LayoutStola;
import hr.taltalix.pos.data.maticni.MenuArtikal;
import hr.taltalix.pos.data.maticni.MenuFunkcija;
import hr.taltalix.pos.data.maticni.MenuSloj;
import hr.taltalix.pos.data.maticni.ParametarKase;
import hr.taltalix.pos.data.maticni.PrintParametar;
import hr.taltalix.pos.data.maticni.Slijed;
import hr.taltalix.pos.data.maticni.Stol;
import hr.taltalix.pos.data.maticni.VrstaNaplateSlika;
import hr.taltalix.pos.data.persistence.KomponenteStolaService;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.data.persistence.StolService;
import hr.taltalix.pos.messages.Message;
import hr.taltalix.pos.messages.MessageReceiver;
import hr.taltalix.pos.messages.MessageReceiverAware;
import hr.taltalix.pos.messages.ProgressMessage;
import hr.taltalix.pos.model.FileImporter;
import hr.taltalix.pos.model.PosPodaciImportProcessor;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Not meant for concurrent use: every private step reads and writes the single kasa field.
 * setSifra must run before updateAll so that kasa is set and the lookups are scoped to it.
 */
public class PosPodaciImportProcessorImpl extends ImportProcessorSupport implements PosPodaciImportProcessor,
        ApplicationContextAware, MessageReceiverAware {

    private static final Log LOG = LogFactory.getLog(PosPodaciImportProcessorImpl.class);
    /**
     * Used when an exported menu item has a duljinaJednogRetka of 0.
     */
    private static final Integer DEFAULT_DULJINA_JEDNOG_RETKA = Integer.valueOf(10);
    /**
     * Used when an exported menu layer or item has a font size that compares equal to zero.
     */
    private static final Integer DEFAULT_VELICINA_FONTA = Integer.valueOf(15);
    //services
    protected Kasa kasa;
    protected KasaService kasaService;
    protected CjenikService cjenikService;
    protected VrstaNaplateService vrstaNaplateService;
    protected ArtikalService artikalService;
    protected MjestoTroskaService mjestoTroskaService;
    private PoreznaGrupaService poreznaGrupaService;
    protected VrstaNaplateSlikaService vrstaNaplateSlikaService;
    private KonobarService konobarService;
    private ChronJobService chronJobService;
    private RacunService racunService;
    private PoreznaIsporukaDogadjajaService poreznaIsporukaDogadjajaService;
    private PoreznaIsporukaService poreznaIsporukaService;
    private PorezniDogadjajService porezniDogadjajService;
    protected ApplicationContext applicationContext;
    private AkcijaKonobaraService akcijaKonobaraService;
    protected MenuItemService menuItemService;
    private KupacService kupacService;
    
    protected ParametriKaseService parametriKaseService;
    protected KomponenteStolaService komponenteStolaService;
    protected ArtikalCjenikaService artikalCjenikaService;
    private ParametarService parametarService;
    protected PosexporterKasaService posexporterKasaService;
    private StolService stolService;

    private MessageReceiver messageReceiver;
    /**
     * Only getAvailableExporterKasa reads this file; updateAll loads its data through
     * getExporterKasa by kasa.
     */
    protected File file;

    /**
     * Filled only by updateAll's general catch block and returned as is by
     * getNotCriticalExceptionMessages. Nothing in this class clears it, so the messages from
     * earlier runs stay in it.
     */
    private final List<String> errorMesssages = new ArrayList<>();

    @Override
    public void setPosexporterFile(File file)
    {
        this.file = file;
    }

    @Override
    public void setSifra(String sifra) throws ProcessorException
    {
        // checkProcessorState comes from ImportProcessorSupport, and setSifra and canFinish both
        // call it first.
        checkProcessorState();

        // An unknown sifra does not fail here. It yields an unsaved Kasa that holds only that
        // sifra, and updateKasa later treats it as a Kasa that has not been initialised.
        kasa = kasaService.findBySifra(sifra);
        if(null == kasa)
        {
            kasa = new Kasa();
            kasa.setSifra(sifra);
        }
    }

    @Override
    public void setKasa(Kasa kasa) throws ProcessorException
    {
        // Only the sifra of the given Kasa is used; the stored copy is looked up again, so other
        // values on the argument are ignored.
        setSifra(kasa.getSifra());
    }

    /**
     * Loads the exported Kasa that matches the current kasa and runs the full import. A null
     * result makes updateAll fail with error.kasa.import.nemaPodataka.
     */
    protected void updateAll() throws ProcessorException
    {
        hr.taltalix.pos.data.maticni.Kasa kasaSer = getExporterKasa();
        updateAll(kasaSer);
    }

    /**
     * A valid result only sets dozvoljenRad in memory, and a later save in updateKasa persists it.
     * An invalid result saves the Kasa with dozvoljenRad false first, so that the block survives
     * the exception thrown after it.
     */
    protected void handleCheckBrojacRacunaResult(Boolean brojacRacunaValid)
    {
        if(brojacRacunaValid)
        {
            kasa.setDozvoljenRad(true);
        }
        else
        {
            kasa.setDozvoljenRad(false);
            kasaService.save(kasa);
            
            // The method declares no throws clause, so this exception is unchecked. It is raised
            // after the save above has already stored the blocked state.
            throw new NotCriticalProcessorException(BUNDLE, "message.brojacRacunaNijeUredu");
        }
    }
    
    /**
     * Checks the RN counter. When azuriranjeBrojaca says the counters are overwritten from the
     * file, any value is accepted. Otherwise the stored next RN number is compared with the file's
     * value by isBrojacValidan.
     */
    public Boolean checkBrojacRacunaValid(hr.taltalix.pos.data.maticni.Kasa kasaSer,
            Boolean inicijaliziranaKasa)
    {
        if(azuriranjeBrojaca(kasaSer, inicijaliziranaKasa))
        {
            return true;
        }
        
        int brojSlijedecegRacuna =
                kasaService.findBrojSlijedecegRacuna(kasa, TipDokumenta.RN);
        
        return isBrojacValidan(kasaSer, brojSlijedecegRacuna);
    }
    
    /**
     * Same check as checkBrojacRacunaValid, but for the IRN counter, which is read with
     * TipDokumenta.IRN and compared by isBrojacIRNValidan.
     */
    public Boolean checkBrojacIRNRacunaValid(hr.taltalix.pos.data.maticni.Kasa kasaSer,
            Boolean inicijaliziranaKasa)
    {
        if(azuriranjeBrojaca(kasaSer, inicijaliziranaKasa))
        {
            return true;
        }
        
        int brojSlijedecegIRNRacuna =
                kasaService.findBrojSlijedecegRacuna(kasa, TipDokumenta.IRN);
        
        return isBrojacIRNValidan(kasaSer, brojSlijedecegIRNRacuna);
    }

    /**
     * Steps run in a dependency order. Porezne isporuke come before cjenici because
     * updatePoreznaGrupa looks up the zavrsna isporuka by sifra. Cjenici come before korisnici
     * because updateDozvoljeniCjenici needs the cjenici to exist. Vrste naplate come before
     * cjenici and slike because both look them up by sifra. Each step except the FileImporter call
     * is followed by a 500 ms pause, so the 16 pauses add at least 8 seconds to a run.
     */
    protected void updateAll(hr.taltalix.pos.data.maticni.Kasa kasaSer) throws ProcessorException
    {
        try
        {
            if(null == kasaSer)
                throw new ProcessorException(BUNDLE, "error.kasa.import.nemaPodataka",
                    new Object[]
                    {kasa.getSifra()});

            // These drive the progress bar. value goes up after most messages, but the
            // FileImporter, komponente and stolovi messages reuse it. The last message is
            // therefore 14 of 15: 11 steps move it from 1 to 12, FileImporter shows 12, kupci
            // shows 12 and moves it to 13, parametri shows 13 and moves it to 14.
            int max = 15;
            int value = 1;

            // Only a Kasa exported as offline is accepted. getOfline is unboxed here, so a null
            // value fails with a NullPointerException, which the catch block below wraps.
            if(!kasaSer.getOfline())
                throw new ProcessorException(BUNDLE,
                        "message.upozorenjeNavedenaKasaNijeOffline", new Object[0]);

            // The exported verzijaBaze must equal the local "version" parameter exactly; otherwise
            // nothing is imported and both versions are put into the error message.
            Integer dbVersion = parametarService.getInteger("version");

            if(!kasaSer.getVerzijaBaze().equals(dbVersion))
                throw new ProcessorException(BUNDLE,
                        "error.kasa.verzijaOfflineBazeNijeUSkladuSVerzijomOnlineBazeUskladiteVerzije",
                        new Object[]
                        {dbVersion, kasaSer.getVerzijaBaze()});

            LOG.info("Updating kase...");

            postMessage(new ProgressMessage(max, value++, "Kase"));
            // This runs first because it replaces kasa with the stored copy and saves new Kasas,
            // so that the later steps see a real id. It can also stop the import when the counter
            // checks fail.
            updateKasa(kasaSer);
            Thread.sleep(500L);

            LOG.info("Updating vrste naplate...");
            ProgressMessage message = new ProgressMessage(max, value++,
                    BUNDLE.getString("label.vrsteNaplate"));

            postMessage(message);

            // This only clears gasId on every stored vrsta naplate; their aktivno flag is left as
            // it is. The update that follows sets gasId again for each one in the file.
            disableAllVrsteNaplata();
            updateVrsteNaplate(kasaSer.getVrstaNaplate());
            Thread.sleep(500L);

            LOG.info("Updating porezne isporuke...");

            ProgressMessage message1 = new ProgressMessage(max, value++,
                    BUNDLE.getString("label.porezneIsporuke"));

            postMessage(message1);

            // Stored porezne isporuke are deactivated and their gasId cleared. Only those in the
            // file, or those referenced by an isporuka dogadjaja, are then written back with the
            // file's aktivno value.
            disableAllPorezneIsporuke();
            updatePorezneIsporuke(kasaSer.getPoreznaIsporuka());

            Thread.sleep(500L);

            LOG.info("Updating porezne isporuke doga\u0111aja...");

            ProgressMessage message2 = new ProgressMessage(max, value++,
                    BUNDLE.getString("label.porezneIsporuke"));

            postMessage(message2);

            // Porezni dogadjaji and the links between dogadjaj and isporuka are both deactivated
            // before the links are imported, because updatePorezneIsporukeDogadjaja also upserts
            // the dogadjaji that the links reference.
            disablePorezniDogadjaji();
            disableAllPorezneIsporukeDogadjaja();
            updatePorezneIsporukeDogadjaja(kasaSer.getPorezneIsporukeDogadjaja());

            Thread.sleep(500L);

            LOG.info("Disable all Mjesta tro\u0161ka...");
            ProgressMessage message3 = new ProgressMessage(max, value++,
                    BUNDLE.getString("label.mjestaTroska"));

            postMessage(message3);

            // MjestoTroska rows are only deactivated here. updateMjestoTroska reactivates them
            // while the cjenici are imported, so a mjesto troska used by no exported
            // ArtikalCjenika stays inactive.
            disableAllMT();
            Thread.sleep(500L);

            LOG.info("Updating cjenici...");
            postMessage(new ProgressMessage(max, value++, BUNDLE.getString("label.cjenici")));

            disableAllCjenici();
            // Every stored ArtikalCjenika for the Kasa is set inactive first. updateArtikalCjenika
            // then writes the file's aktivno value for the pairs in the file, so pairs missing
            // from the file stay inactive.
            setAllActiveArtikleCjenikaInactive();
            updateCjenici(kasaSer.getCjenik());

            Thread.sleep(500L);

            LOG.info("Updating korisnici...");

            postMessage(new ProgressMessage(max, value++, BUNDLE.getString("label.korisnici")));

            // Korisnici in the file get their aktivno value back in updateKorisnik. Those missing
            // from the file keep aktivno false and a null gasId.
            disableAllKorisnici();
            updateKorisnici(kasaSer.getKorisnici());
            Thread.sleep(500L);

            LOG.info("Updating chronovi...");

            postMessage(new ProgressMessage(max, value++,
                    BUNDLE.getString("label.automatskiProcesi")));
            disableAllChronJobs();
            updateChronJobs(kasaSer.getChronJob());
            Thread.sleep(500L);

            LOG.info("Updating slijedove...");

            postMessage(new ProgressMessage(max, value++, BUNDLE.getString("label.slijedovi")));

            // Slijedovi are synchronised: a stored slijed whose naziv is not in the file is
            // deleted.
            updateSlijedove(kasaSer.getSlijedovi());

            Thread.sleep(500L);

            LOG.info("Updating slike vrsta naplate...");

            postMessage(new ProgressMessage(max, value++, BUNDLE.getString("label.slikeVN")));

            updateVrstaNaplateSlike(kasaSer.getVrstaNaplateSlika());
            Thread.sleep(500L);

            // All menu layers of the Kasa are deleted before createMenuSlojevi creates them again
            // from the file, so the file's menu replaces the stored one.
            kasaService.deleteMenuSlojevi(kasa);

            Thread.sleep(500L);

            LOG.info("Creating menu slojevi...");

            postMessage(new ProgressMessage(max, value++, BUNDLE.getString("label.menu")));
            createMenuSlojevi(kasaSer.getMenuSlojevi());
            Thread.sleep(500L);

            LOG.info("Calling Spring-registered FileImporters...");

            postMessage(new ProgressMessage(max, value,
                    BUNDLE.getString("label.ostalo")));

            // Every FileImporter bean in the Spring context gets the stored and the exported Kasa.
            // This runs after the core master data exists, so the importers can refer to it.
            fileImportersAction(kasa, kasaSer);

            LOG.info("Updating kupci...");

            postMessage(new ProgressMessage(max, value++, BUNDLE.getString("label.kupci")));
            // Kupci are matched by sifra alone, not per Kasa, and they are only created or
            // updated, never deleted.
            updateKupci(kasaSer.getKupac());
            Thread.sleep(500L);

            LOG.info("Updating parametri kase..");

            postMessage(new ProgressMessage(max, value++, BUNDLE.getString("label.vanjskiSustavi")));
            updateParametriKase(kasaSer.getParametarKase());

            Thread.sleep(500L);

            LOG.info("Updating komponente stola...");

            postMessage(new ProgressMessage(max, value, BUNDLE.getString("label.komponenteStola")));
            // The stored LayoutStola rows are deleted and created again in full from the file.
            updateKomponenteStola(kasaSer.getLayoutStola());
            Thread.sleep(500L);

            LOG.info("Updating stolove...");

            postMessage(new ProgressMessage(max, value, BUNDLE.getString("label.stolove")));
            updateStolove(kasaSer.getStolovi());
            Thread.sleep(500L);

        }
        catch(InterruptedException e)
        {
            // An interrupt during a pause leaves the loop as a RuntimeException without adding to
            // the error list.
            throw new RuntimeException(e);
        }
        catch(Exception e)
        {
            // Any other failure thrown inside the try, including the ProcessorExceptions above,
            // becomes a new ProcessorException. Its text joins a bundle message and the cause's
            // message, and that text is also stored for getNotCriticalExceptionMessages. Only the
            // message is carried into the new exception.
            String message = BUNDLE.getString("error.maticni.greskaUPrihvatuMaticnihPodataka")
                    + ":\n" + e.getMessage();
            errorMesssages.add(message);

            throw new ProcessorException(message);
        }
    }

    /**
     * Deactivates every stored chron job of the Kasa. updateChronJob then sets aktivno from the
     * file for the jobs whose naziv the file contains.
     */
    private void disableAllChronJobs()
    {
        Collection<ChronJob> oldChronJobs = chronJobService.findAll(kasa);

        for(ChronJob oldChronJob : oldChronJobs)
        {
            oldChronJob.setAktivno(false);
            chronJobService.save(oldChronJob);
        }
    }

    /**
     * Besides aktivno, the gasId is cleared, and updatePorezniDogadjaj sets it again from the file
     * for the dogadjaji it contains.
     */
    private void disablePorezniDogadjaji()
    {
        List<PorezniDogadjaj> oldPorezniDogadjaji = porezniDogadjajService.findByKasa(kasa);

        for(PorezniDogadjaj porezniDogadjaj : oldPorezniDogadjaji)
        {
            porezniDogadjaj.setAktivno(false);
            porezniDogadjaj.setGasId(null);
            porezniDogadjajService.save(porezniDogadjaj);
        }
    }

    /**
     * Only aktivno is reset here. The links in the file are found again by dogadjaj and
     * pocetnaIsporukaId and then reactivated.
     */
    private void disableAllPorezneIsporukeDogadjaja()
    {
        List<PoreznaIsporukaDogadjaja> oldPorezneIsporukeDogadjaja =
                poreznaIsporukaDogadjajaService.findByKasa(kasa);

        for(PoreznaIsporukaDogadjaja oldPoreznaIsporukaDogadjaja : oldPorezneIsporukeDogadjaja)
        {
            oldPoreznaIsporukaDogadjaja.setAktivno(false);
            poreznaIsporukaDogadjajaService.save(oldPoreznaIsporukaDogadjaja);
        }
    }

    private void disableAllPorezneIsporuke()
    {
        List<PoreznaIsporuka> oldPorezneIsporuke = poreznaIsporukaService.findByKasa(kasa);

        for(PoreznaIsporuka oldPoreznaIsporuka : oldPorezneIsporuke)
        {
            oldPoreznaIsporuka.setAktivno(false);
            oldPoreznaIsporuka.setGasId(null);
            poreznaIsporukaService.save(oldPoreznaIsporuka);
        }
    }

    /**
     * Deactivates and clears gasId on every stored cjenik; updateCjenik reactivates those listed
     * in the file.
     */
    private void disableAllCjenici()
    {
        List<Cjenik> oldCjenici = cjenikService.findByKasa(kasa);
        for(Cjenik oldCjenik : oldCjenici)
        {
            oldCjenik.setAktivno(false);
            oldCjenik.setGasId(null);
            cjenikService.save(oldCjenik);
        }
    }

    private void disableAllVrsteNaplata()
    {
        List<VrstaNaplate> oldVrsteNaplata = vrstaNaplateService.findByKasa(kasa);
        for(VrstaNaplate oldVrstaNaplate : oldVrsteNaplata)
        {
            oldVrstaNaplate.setGasId(null);
            vrstaNaplateService.save(oldVrstaNaplate);
        }
    }

    private void disableAllKorisnici()
    {
        List<Konobar> oldKonobari = konobarService.findByKasa(kasa);
        for(Konobar oldKonobar : oldKonobari)
        {
            oldKonobar.setAktivno(false);
            oldKonobar.setGasId(null);
            konobarService.save(oldKonobar);
        }
    }
    
    private void disableAllMT()
    {
        List<MjestoTroska> oldMjestaTroska = mjestoTroskaService.findByKasa(kasa);
        for (MjestoTroska oldMjestoTroska : oldMjestaTroska)
        {
            oldMjestoTroska.setAktivno(false);
            mjestoTroskaService.save(oldMjestoTroska);
        }
    }

    /**
     * The matched or new Kupac gets the file's address, naziv, oib and sifra, and a new one is
     * linked to no Kasa.
     */
    private void updateKupci(Set<Kupac> kupciSer)
    {
        for (Kupac kupacSer : kupciSer)
        {
            hr.taltalix.pos.data.Kupac kupac = kupacService.findBySifra(kupacSer.getSifra());
            if (null == kupac)
            {
                kupac = new hr.taltalix.pos.data.Kupac();
            }
            kupac.setAdresa(kupacSer.getAdresa());
            kupac.setGrad(kupacSer.getGrad());
            kupac.setNaziv(kupacSer.getNaziv());
            kupac.setOib(kupacSer.getOib());
            kupac.setPostanskiBroj(kupacSer.getPostanskiBroj());
            kupac.setSifra(kupacSer.getSifra());

            kupacService.save(kupac);
        }
    }

    /**
     * Tip and key are converted with enum valueOf, so an unknown name throws
     * IllegalArgumentException and stops the import. The stored row found for the Kasa, tip and
     * key has its value overwritten, and the kasa id, tip and key are written as well.
     */
    protected void updateParametriKase(Set<ParametarKase> parametarKase)
    {
        for (ParametarKase parametarKaseSer : parametarKase)
        {
            ParametarKaseType parametarKaseType = ParametarKaseType.valueOf(parametarKaseSer.getTip());
            ParametarKaseKeyType parametarKaseKeyType = ParametarKaseKeyType.valueOf(parametarKaseSer.getKey());

            hr.taltalix.pos.data.ParametarKase paramKase = parametriKaseService.findByKasaTypeAndKey(kasa, parametarKaseType, parametarKaseKeyType);

                paramKase.setIdKase(kasa.getId());
                paramKase.setTip(parametarKaseType);
                paramKase.setKey(parametarKaseKeyType);
                paramKase.setValue(parametarKaseSer.getValue());
                parametriKaseService.save(paramKase);
        }
    }

    /**
     * LayoutStola rows are tied to the Kasa's idObjekta, not its id. A slika is only set when the
     * file has one; otherwise the new layout keeps its default.
     */
    protected void updateKomponenteStola(Set<LayoutStola> layoutsStolaSer)
    {
        komponenteStolaService.deleteAllLayouts(kasa);

        for (LayoutStola layoutStolaSer : layoutsStolaSer)
        {
            hr.taltalix.pos.data.LayoutStola layoutStola = new hr.taltalix.pos.data.LayoutStola();
            layoutStola.setIdObjekta(kasa.getIdObjekta());
            layoutStola.setNaziv(layoutStolaSer.getNaziv());
            layoutStola.setRedosljed(layoutStolaSer.getRedosljed());
            if(layoutStolaSer.getSlikaBlob() != null)
                layoutStola.setSlikaBlob(layoutStolaSer.getSlikaBlob());
            layoutStola.setZadaniSloj(layoutStolaSer.getZadaniSloj());

            Set<KomponentaStola> komponentaStolas = new HashSet<>();
            // Each exported KomponentaStola is converted into a new entity, so the layout's
            // components are rebuilt and not matched with stored ones.
            for (hr.taltalix.pos.data.maticni.KomponentaStola komponentaStola : layoutStolaSer.getKomponenteStola())
                komponentaStolas.add(deserializeKomponentaStola(komponentaStola));
            layoutStola.setKomponenteStola(komponentaStolas);

            komponenteStolaService.save(layoutStola);
        }
    }
    
    /**
     * Copies position, size, colour and the table and chair numbers. The tip string goes through
     * KomponentaStolaType.valueOf, so a name the enum lacks throws IllegalArgumentException.
     */
    private KomponentaStola deserializeKomponentaStola(hr.taltalix.pos.data.maticni.KomponentaStola komponentaStolaSer)
    {
        KomponentaStola komponentaStola = new KomponentaStola();
        
        komponentaStola.setBrojStola(komponentaStolaSer.getBrojStola());
        komponentaStola.setBrojStolica(komponentaStolaSer.getBrojStolica());
        komponentaStola.setX(komponentaStolaSer.getX());
        komponentaStola.setY(komponentaStolaSer.getY());
        komponentaStola.setWidth(komponentaStolaSer.getWidth());
        komponentaStola.setHeight(komponentaStolaSer.getHeight());
        komponentaStola.setBgColor(komponentaStolaSer.getBgColor());
        komponentaStola.setTip(KomponentaStolaType.valueOf(komponentaStolaSer.getTip()));
        
        return komponentaStola;
    }

    /**
     * Progress messages are silently dropped when no MessageReceiver has been set, so the import
     * also runs without a UI.
     */
    private void postMessage(Message message) throws ProcessorException
    {
        if(null != messageReceiver)
        {
            messageReceiver.post(message);
        }
    }

    private void fileImportersAction(Kasa kasa, hr.taltalix.pos.data.maticni.Kasa kasaSer)
    {
        for(String beanName : applicationContext.getBeanNamesForType(FileImporter.class))
        {
            // Beans are fetched by the names getBeanNamesForType returns, and each gets importAll
            // in turn. An exception from one importer ends the loop and fails updateAll.
            FileImporter fileImporter = (FileImporter) applicationContext.getBean(beanName);
            fileImporter.importAll(kasa, kasaSer);
        }
    }

    private void updateKorisnici(Set<Korisnik> korisniciSer)
    {
        for(Korisnik korisnikSer : korisniciSer)
        {
            updateKorisnik(korisnikSer);
        }
    }

    /**
     * The konobar is matched by Kasa and sifra. A new konobar whose exported lozinka is null is
     * skipped entirely, so no row, actions or allowed cjenici are written for it. An existing
     * konobar keeps its stored lozinka unless the file marks it inactive.
     */
    private void updateKorisnik(Korisnik korisnikSer)
    {
        Konobar konobar = konobarService.findByKasaSifra(kasa, korisnikSer.getSifra());
        if(null == konobar)
        {
            konobar = new Konobar();
            konobar.setKasaId(kasa.getId());
            konobar.setLozinka(korisnikSer.getLozinka());
            if(null == konobar.getLozinka()) {
                return;
            }
        }
        if (!korisnikSer.getAktivno()){
            // Inactive korisnici get the lozinka "-", and this replaces whatever was stored.
            konobar.setLozinka("-");
        }
        konobar.setAktivno(korisnikSer.getAktivno());
        konobar.setIme(korisnikSer.getIme());
        konobar.setSifra(korisnikSer.getSifra());
        konobar.setGasId(korisnikSer.getGasId());
        konobar.setOib(korisnikSer.getOib());
        konobar.setForeignOperator(korisnikSer.getForeignOperator());
        konobar.setNazivZaIspis(korisnikSer.getNazivZaIspis());
        konobarService.save(konobar);

        // These run after the save so that konobar.getId() can be used in the child rows, and they
        // rely on the save having given a new konobar its id.
        updateAkcijeKonobara(konobar, korisnikSer.getSifraAkcije());
        updateDozvoljeniCjenici(konobar, korisnikSer.getDozvoljeniCjenik());
    }

    /**
     * Reconciles the stored actions with the sifre in the file, using AkcijaKonobara equals and
     * hashCode to match a new instance against stored ones. For example, stored {A, B} and file
     * {B, C} give the list {A, B, C} and the remove set {A}. A is deleted, and {B, C} is saved.
     */
    private void updateAkcijeKonobara(Konobar konobar, Set<String> sifraAkcije)
    {
        List<AkcijaKonobara> akcijeKonobara = akcijaKonobaraService.findByKorisnik(konobar);
        Set<AkcijaKonobara> akcijeKonobaraToRemove = new HashSet<>(akcijeKonobara);

        for(String sifra : sifraAkcije)
        {
            AkcijaKonobara akcijaKonobara = new AkcijaKonobara();
            akcijaKonobara.setKonobarId(konobar.getId());
            akcijaKonobara.setSifraAkcije(sifra);
            // Adds only actions not already stored, and then keeps every action named in the file
            // out of the delete set.
            if (!akcijeKonobara.contains(akcijaKonobara))
                akcijeKonobara.add(akcijaKonobara);
            akcijeKonobaraToRemove.remove(akcijaKonobara);
        }
        
        akcijeKonobara.removeAll(akcijeKonobaraToRemove);
        akcijaKonobaraService.deleteAll(akcijeKonobaraToRemove);

        akcijaKonobaraService.saveAll(akcijeKonobara);
    }

    /**
     * Works like updateAkcijeKonobara but for CjenikKonobara links, and it adds to the collection
     * the service returned. A sifra with no cjenik for this Kasa is skipped without error, so that
     * link is neither created nor kept.
     */
    private void updateDozvoljeniCjenici(Konobar konobar, Set<String> dozvoljeniCjenik)
    {
        Collection<CjenikKonobara> dozvoljeniCjenici = konobarService.findDozvoljeniCjenici(konobar);
        Set<CjenikKonobara> dozvoljeniCjeniciToRemove = new HashSet<>(dozvoljeniCjenici);
        
        for(String sifra : dozvoljeniCjenik)
        {
            Cjenik cjenik = cjenikService.findByKasaSifra(kasa, sifra);
            if (null != cjenik)
            {
                CjenikKonobara cjenikKonobara = new CjenikKonobara();
                cjenikKonobara.setCjenikId(cjenik.getId());
                cjenikKonobara.setKonobarId(konobar.getId());
                
                if (!dozvoljeniCjenici.contains(cjenikKonobara))
                    dozvoljeniCjenici.add(cjenikKonobara);
                dozvoljeniCjeniciToRemove.remove(cjenikKonobara);
            }
        }
        
        dozvoljeniCjenici.removeAll(dozvoljeniCjeniciToRemove);
        konobarService.deleteAll(dozvoljeniCjeniciToRemove);
        konobarService.saveAll(dozvoljeniCjenici);
    }

    private void updateChronJobs(Set<hr.taltalix.pos.data.maticni.ChronJob> chronJobsSer)
    {
        for(hr.taltalix.pos.data.maticni.ChronJob chronJob : chronJobsSer)
        {
            updateChronJob(chronJob);
        }
    }

    /**
     * Chron jobs are matched by Kasa and naziv, and a file entry whose naziv is not stored creates
     * a new job. tipPonavljanja goes through PonavljanjeType.valueOf, so an unknown name throws
     * IllegalArgumentException.
     */
    private void updateChronJob(hr.taltalix.pos.data.maticni.ChronJob chronJobSer)
    {
        ChronJob chronJob = chronJobService.find(kasa, chronJobSer.getNaziv());

        if(null == chronJob)
        {
            chronJob = new ChronJob();
            chronJob.setKasaId(kasa.getId());
        }

        chronJob.setNaziv(chronJobSer.getNaziv());
        chronJob.setPeriod(chronJobSer.getPeriod());
        chronJob.setAktivno(chronJobSer.getAktivno());
        chronJob.setVrijeme(chronJobSer.getVrijeme());
        chronJob.setConsumes(chronJobSer.getConsumes());
        chronJob.setSifra(chronJobSer.getSifra());
        chronJob.setParametar(chronJobSer.getParametar());
        chronJob.setVrijemeZavrsava(chronJobSer.getVrijemeZavrsava());
        chronJob.setTipPonavljanja(
                PonavljanjeType.valueOf(chronJobSer.getTipPonavljanja()));
        chronJob.setDaniPonavljanja(chronJobSer.getDaniPonavljanja());

        chronJobService.save(chronJob);
    }

    /**
     * Starts from every stored slijed and removes each one the file updates. What is left, the
     * slijedovi whose naziv the file lacks, is deleted, and an empty file set deletes all of them.
     */
    private void updateSlijedove(Set<Slijed> slijedoviSer)
    {
        Set<hr.taltalix.pos.data.Slijed> slijedToRemove =
                new HashSet<>(kasaService.findSlijedove(kasa));

        for(Slijed slijedSer : slijedoviSer)
        {
            hr.taltalix.pos.data.Slijed slijed = updateSlijed(slijedSer);
            kasaService.save(slijed);
            // Removal uses Slijed equals, so a stored slijed that updateSlijed found again leaves
            // the delete set here.
            slijedToRemove.remove(slijed);
        }

        kasaService.deleteSlijedove(slijedToRemove);
    }

    /**
     * Builds the slijed only and does not save it; the caller saves it. A new slijed gets the
     * current kasa id, which must already be persisted.
     */
    private hr.taltalix.pos.data.Slijed updateSlijed(Slijed slijedSer)
    {
        hr.taltalix.pos.data.Slijed slijed = kasaService.findSlijed(kasa, slijedSer.getNaziv());

        if(null == slijed)
        {
            slijed = new hr.taltalix.pos.data.Slijed();
            slijed.setKasaId(kasa.getId());
        }
        slijed.setNaziv(slijedSer.getNaziv());
        slijed.setRedoslijed(slijedSer.getRedoslijedSlijeda());

        return slijed;
    }

    /**
     * This only creates layers, and updateAll deletes the old ones before calling it. Without that
     * delete, every import would add another copy of each layer.
     */
    protected void createMenuSlojevi(Set<MenuSloj> menuSlojeviSer)
    {
        for(MenuSloj menuSlojSer : menuSlojeviSer)
        {
            createMenuSloj(menuSlojSer);
        }
    }

    private void createMenuSloj(MenuSloj menuSlojSer)
    {
        hr.taltalix.pos.data.MenuSloj menuSloj = new hr.taltalix.pos.data.MenuSloj();

        menuSloj.setKasaId(kasa.getId());
        menuSloj.setBgColor(menuSlojSer.getBgColor());
        menuSloj.setFgColor(menuSlojSer.getFgColor());
        menuSloj.setNaziv(menuSlojSer.getNaziv());
        menuSloj.setRedosljed(menuSlojSer.getRedosljed());
        menuSloj.setSirina(menuSlojSer.getSirina());
        menuSloj.setTip(menuSlojSer.getTip());
        menuSloj.setVisina(menuSlojSer.getVisina());
        menuSloj.setFontBold(menuSlojSer.getFontBold());
        // compareTo is used rather than equals, so 0 and 0.00 both count as zero and get font size
        // 15. Any other value is narrowed to float.
        if(menuSlojSer.getVelicinaFonta().compareTo(BigDecimal.ZERO) == 0)
        {
            menuSloj.setVelicinaFonta(DEFAULT_VELICINA_FONTA.intValue());
        }
        else
        {
            menuSloj.setVelicinaFonta(menuSlojSer.getVelicinaFonta().floatValue());
        }

        // The layer is saved before its items are built because each item takes menuSloj.getId().
        kasaService.save(kasa, menuSloj);

        Set<MenuItem> menuItems = getMenuItems(menuSloj, menuSlojSer.getMenuArtikli(),
                menuSlojSer.getMenuFunkcija());

        menuItemService.saveAll(menuItems);
    }

    /**
     * Builds the MenuArtikal and MenuFunkcija items of one layer and does not save them. The same
     * defaults apply to both: a zero font size becomes 15 and a zero line length becomes 10. A
     * MenuArtikal whose artikal sifra is not found for the Kasa is still created, but its name is
     * marked through getMenuNaziv.
     */
    public Set<MenuItem> getMenuItems(hr.taltalix.pos.data.MenuSloj menuSloj, Set<MenuArtikal>
            menuArtikliSer, Set<MenuFunkcija> menuFunkcijeSer)
    {
        Set<MenuItem> menuItems = new HashSet<>();

        for(MenuArtikal menuArtikalSer : menuArtikliSer)
        {
            Artikal artikal = artikalService.findByKasaSifra(kasa, menuArtikalSer.getArtikalSifra());
            hr.taltalix.pos.data.MenuArtikal menuArtikal = new hr.taltalix.pos.data.MenuArtikal();

            menuArtikal.setArtikalSifra(menuArtikalSer.getArtikalSifra());
            menuArtikal.setBgColor(menuArtikalSer.getBgColor());
            menuArtikal.setFgColor(menuArtikalSer.getFgColor());
            menuArtikal.setMenuNaziv(getMenuNaziv(artikal, menuArtikalSer.getNaziv()));
            menuArtikal.setMenuSlojId(menuSloj.getId());
            menuArtikal.setX(menuArtikalSer.getX());
            menuArtikal.setY(menuArtikalSer.getY());

            menuArtikal.setFontBold(menuArtikalSer.getFontBold());
            if(menuArtikalSer.getVelicinaFonta().compareTo(BigDecimal.ZERO) == 0)
            {
                menuArtikal.setVelicinaFonta(DEFAULT_VELICINA_FONTA.intValue());
            }
            else
            {
                menuArtikal.setVelicinaFonta(menuArtikalSer.getVelicinaFonta().floatValue());
            }

            if(menuArtikalSer.getDuljinaJednogRetka().intValue() == 0)
            {
                menuArtikal.setDuljinaJednogRetka(DEFAULT_DULJINA_JEDNOG_RETKA);
            }
            else
            {
                menuArtikal.setDuljinaJednogRetka(menuArtikalSer.getDuljinaJednogRetka());
            }

            // The exported parametar is stored as its toString text, and a null parametar stays
            // null.
            menuArtikal.setParametar(menuArtikalSer.getParametar() != null ? menuArtikalSer.getParametar().toString() : null);

            menuItems.add(menuArtikal);
        }

        for(MenuFunkcija menuFunkcijaSer : menuFunkcijeSer)
        {
            hr.taltalix.pos.data.MenuFunkcija menuFunkcija = new hr.taltalix.pos.data.MenuFunkcija();

            menuFunkcija.setAkcija(menuFunkcijaSer.getAkcija());
            menuFunkcija.setBgColor(menuFunkcijaSer.getBgColor());
            menuFunkcija.setFgColor(menuFunkcijaSer.getFgColor());
            menuFunkcija.setMenuNaziv(menuFunkcijaSer.getNaziv());
            menuFunkcija.setSifra(menuFunkcijaSer.getSifra());
            menuFunkcija.setParametar(menuFunkcijaSer.getParametar());
            menuFunkcija.setMenuSlojId(menuSloj.getId());
            menuFunkcija.setX(menuFunkcijaSer.getX());
            menuFunkcija.setY(menuFunkcijaSer.getY());

            menuFunkcija.setFontBold(menuFunkcijaSer.getFontBold());
            if(menuFunkcijaSer.getVelicinaFonta().compareTo(BigDecimal.ZERO) == 0)
            {
                menuFunkcija.setVelicinaFonta(DEFAULT_VELICINA_FONTA.intValue());
            }
            else
            {
                menuFunkcija.setVelicinaFonta(menuFunkcijaSer.getVelicinaFonta().floatValue());
            }

            if(menuFunkcijaSer.getDuljinaJednogRetka().intValue() == 0)
            {
                menuFunkcija.setDuljinaJednogRetka(DEFAULT_DULJINA_JEDNOG_RETKA);
            }
            else
            {
                menuFunkcija.setDuljinaJednogRetka(menuFunkcijaSer.getDuljinaJednogRetka());
            }

            menuItems.add(menuFunkcija);
        }

        return menuItems;
    }

    private String getMenuNaziv(Artikal artikal, String naziv)
    {
        // The file's naziv is used as given when the artikal exists; otherwise it gets the marked
        // form from createNazivMenuItema.
        return Objects.isNull(artikal) ? createNazivMenuItema(naziv) : naziv;
    }

    /**
     * Prefixes "*** " and cuts the result to MenuItem.DUZINA_MENU_ITEMA characters. For example, a
     * 30-character naziv becomes a 34-character text and is then trimmed to that limit, so the end
     * of the name is lost.
     */
    private String createNazivMenuItema(String naziv)
    {
        String menuNazivItem = "*** " + naziv;

        if(menuNazivItem.length() <= MenuItem.DUZINA_MENU_ITEMA)
        {
            return menuNazivItem;
        }

        String menuNazivItemNew = menuNazivItem.substring(0, MenuItem.DUZINA_MENU_ITEMA);

        return menuNazivItemNew;
    }

    protected void updateVrstaNaplateSlike(Set<VrstaNaplateSlika> vrstaNaplateSlikeSer)
    {
        Set<hr.taltalix.pos.data.VrstaNaplateSlika> vrstaNaplateSlikeToRemove = new HashSet<>();

        for(VrstaNaplateSlika vrstaNaplateSlikaSer : vrstaNaplateSlikeSer)
        {
            // Each exported slika is created or updated and saved inside createVrstaNaplateSlika.
            hr.taltalix.pos.data.VrstaNaplateSlika vrstaNaplateSlika = createVrstaNaplateSlika(vrstaNaplateSlikaSer);
            vrstaNaplateSlikeToRemove.remove(vrstaNaplateSlika);
        }

        vrstaNaplateSlikaService.deleteAll(vrstaNaplateSlikeToRemove);
    }

    /**
     * The vrsta naplate is looked up by sifra in the current Kasa, and the slika is found by that
     * vrsta naplate and the Kasa. A new slika stores both ids. The blob from the file is set even
     * when null, so an existing image is overwritten.
     */
    private hr.taltalix.pos.data.VrstaNaplateSlika createVrstaNaplateSlika(VrstaNaplateSlika vrstaNaplateSlikaSer)
    {
        VrstaNaplate vrstaNaplate = vrstaNaplateService.findByKasaSifra(kasa, vrstaNaplateSlikaSer.getVrstaNaplateSifra());

        hr.taltalix.pos.data.VrstaNaplateSlika vrstaNaplateSlika = vrstaNaplateSlikaService.findByVrstaNaplateAndKasa(vrstaNaplate, kasa);
        if(null == vrstaNaplateSlika)
        {
            vrstaNaplateSlika = new hr.taltalix.pos.data.VrstaNaplateSlika();
            vrstaNaplateSlika.setKasaId(kasa.getId());
            vrstaNaplateSlika.setVrstaNaplateId(vrstaNaplate.getId());
        }
        
        vrstaNaplateSlika.setSlikaBlob(vrstaNaplateSlikaSer.getSlikaBlob());
        vrstaNaplateSlikaService.save(vrstaNaplateSlika);
        return vrstaNaplateSlika;
    }

    /**
     * Updates an existing Kasa's settings without touching its counters, gasId, naziv, sifra or
     * offline flag. The default cjenik and vrsta naplate sifre are kept only when they exist for
     * this Kasa; otherwise they are stored as null. Print parameters and slijedovi are then
     * synchronised as in the full import.
     */
    protected void updatePosmanagerKasa(hr.taltalix.pos.data.maticni.Kasa kasaSer)
    {
        // datum and godina are taken from the file only under the rule in canSetDatum.
        if(canSetDatum(kasa, kasaSer.getGodina()))
        {
            kasa.setDatum(kasaSer.getDatum());
            kasa.setGodina(kasaSer.getGodina());
        }
        kasa.setAutomatskeNarudzbe(kasaSer.getAutomatskeNarudzbe());
        kasa.setDefaultSmjestajniObjekt(kasaSer.getDefaultSmjestajniObjekt());
        String defaultCjenikSifra = kasaSer.getDefaultCjenikSifra();
        kasa.setDefaultCjenikSifra(cjenikService.exists(kasa, defaultCjenikSifra) ?
                defaultCjenikSifra : null);
        String defaultVrstaNaplateSifra = kasaSer.getDefaultVrstaNaplateSifra();
        kasa.setDefaultVrstaNaplateSifra(vrstaNaplateService.exists(kasa, defaultVrstaNaplateSifra) ?
                defaultVrstaNaplateSifra : null);
        kasa.setDomacaValuta(kasaSer.getDomacaValuta());
        kasa.setJedanCjenikPoRacunu(kasaSer.getJedanCjenikPoRacunu());
        kasa.setKorekcijaTecaja(kasaSer.getKorekcijaTecaja());
        kasa.setMaxBrojIspisaRacuna(kasaSer.getMaxBrojIspisaRacuna());
        kasa.setBrojIspisaKorekcija(kasaSer.getBrojIspisaKorekcija());
        kasa.setPrijenosOtvorenih(kasaSer.getPrijenosOtvorenih());
        kasa.setObavezanUnosBrojaGostiju(kasaSer.getObavezanUnosBrojaGostiju());
        kasa.setObavezanUnosBrojaStola(kasaSer.getObavezanUnosBrojaStola());
        kasa.setPrikazOsnoviceNaRacunu(kasaSer.getPrikazOsnoviceNaRacunu());
        kasa.setIspisSlijedova(kasaSer.getIspisSlijedova());
        kasa.setObavezanUnosNapomeneKodStornoRacuna(kasaSer.getObavezanUnosNapomeneKodStornoRacuna());
        kasa.setPrijavaPriNaplati(kasaSer.getPrijavaPriNaplati());
        kasa.setPrikazProtuvrijednosti(kasaSer.getPrikazProtuvrijednosti());
        kasa.setTecaj(kasaSer.getTecaj());
        kasa.setTecajIzracun(kasaSer.getTecajIzracun());
        kasa.setValuta(kasaSer.getValuta());
        kasa.setIzvozPriZatvaranju(kasaSer.getIzvozPriZatvaranju());
        kasa.setAktivno(true);
        kasa.setZabranjenRadSOtvorenimRacunima(kasaSer.getZabranjenRadSOtvorenimRacunima());
        kasa.setViseKorisnikaPoStolu(kasaSer.getViseKorisnikaPoStolu());
        kasa.setNaplataNaDanOdlaska(kasaSer.getNaplataNaDanOdlaska());
        kasa.setOznakaPoslovnogProstora(kasaSer.getOznakaPoslovnogProstora());
        kasa.setOibObveznika(kasaSer.getOibObveznika());
        kasa.setOznakaFiskalnogSustava(kasaSer.getOznakaFiskalnogSustava());
        kasa.setUSustavuPdv(kasaSer.getuSustavuPdv());
        if (kasaSer.getFiskalizacijaEnabled() != null)
        {
            kasa.setFiskalizacijaEnabled(kasaSer.getFiskalizacijaEnabled());
        }
        kasa.setLoyaltySustavEnabled(kasaSer.getLoyaltySustavEnabled());
        kasa.setCentralniKonobari(kasaSer.getCentralniKonobari());
        kasa.setViseNaplata(kasaSer.getViseNaplata());
        kasa.setDefaultOrganizacijskaJedinica(kasaSer.getDefaultOrganizacijskaJedinica());
        kasa.setPrikazBrojaGostiju(kasaSer.getPrikazBrojaGostiju());

        kasaService.save(kasa);
        updatePrintParametri(kasaSer.getPrintParametri());
        updateSlijedove(kasaSer.getSlijedovi());
    }

    /**
     * Copies ispisNarudzbe to local cost centres matched by sifra. Each cost centre is handled
     * once, and the scan continues with the remaining artikli and cjenici.
     */
    protected void updatePosmanagerPrintMjestaTroska(hr.taltalix.pos.data.maticni.Kasa exporterKasa)
    {
        // Sifre already handled. A second ArtikalCjenika with the same MjestoTroska sifra is
        // skipped, so only the first one seen sets ispisNarudzbe.
        List<String> rijeseniMT = new LinkedList<>();
        for (hr.taltalix.pos.data.maticni.Cjenik cjenik : exporterKasa.getCjenik())
            for (ArtikalCjenika artikalCjenika : cjenik.getArtikalCjenika())
            {
                hr.taltalix.pos.data.maticni.MjestoTroska mjestoTroskaSer = artikalCjenika.getMjestoTroska();
                if (rijeseniMT.contains(mjestoTroskaSer.getSifra()))
                    continue;
                rijeseniMT.add(mjestoTroskaSer.getSifra());
                
                // A MjestoTroska that does not exist locally is ignored; nothing is created here.
                MjestoTroska mjestoTroska = mjestoTroskaService.findByKasaSifra(kasa, mjestoTroskaSer.getSifra());
                if (mjestoTroska != null)
                {
                    mjestoTroska.setIspisNarudzbe(mjestoTroskaSer.getIspisNarudzbe());
                    mjestoTroskaService.save(mjestoTroska);
                    continue;
                }
            }
    }

    /**
     * Allows the date to change only for the same year and only while that year has no closed
     * racuni. A year mismatch, or any closed racun, keeps the stored datum and godina.
     */
    private boolean canSetDatum(Kasa kasa, int godina) throws ProcessorException
    {
        if(kasa.getGodina() != godina)
        {
            return false;
        }

        return kasaService.countZatvoreniRacuni(kasa, godina) == 0;
    }

    private void updateKasa(hr.taltalix.pos.data.maticni.Kasa kasaSer)
    {
        // Swaps kasa for the stored copy when one exists, so a Kasa made in setSifra keeps its
        // unsaved state only when the database has no match.
        prepareKasaForUpdate();

        // An id of -1 marks a Kasa that has not been saved; canFinish uses the same value. Such a
        // Kasa always takes its counters from the file.
        boolean inicijaliziranaKasa = null != kasa && kasa.getId().longValue() != -1L;
        
        kasa.setAutomatskeNarudzbe(kasaSer.getAutomatskeNarudzbe());
        kasa.setDefaultSmjestajniObjekt(kasaSer.getDefaultSmjestajniObjekt());
        kasa.setDefaultCjenikSifra(kasaSer.getDefaultCjenikSifra());
        kasa.setDefaultVrstaNaplateSifra(kasaSer.getDefaultVrstaNaplateSifra());
        kasa.setDomacaValuta(kasaSer.getDomacaValuta());
        kasa.setGasId(kasaSer.getGasId());
        kasa.setJedanCjenikPoRacunu(kasaSer.getJedanCjenikPoRacunu());
        kasa.setKorekcijaTecaja(kasaSer.getKorekcijaTecaja());
        kasa.setMaxBrojIspisaRacuna(kasaSer.getMaxBrojIspisaRacuna());
        kasa.setBrojIspisaKorekcija(kasaSer.getBrojIspisaKorekcija());
        kasa.setPrijenosOtvorenih(kasaSer.getPrijenosOtvorenih());
        kasa.setObavezanUnosBrojaGostiju(kasaSer.getObavezanUnosBrojaGostiju());
        kasa.setObavezanUnosBrojaStola(kasaSer.getObavezanUnosBrojaStola());
        kasa.setPrikazOsnoviceNaRacunu(kasaSer.getPrikazOsnoviceNaRacunu());
        kasa.setIspisSlijedova(kasaSer.getIspisSlijedova());
        kasa.setObavezanUnosNapomeneKodStornoRacuna(kasaSer.getObavezanUnosNapomeneKodStornoRacuna());
        kasa.setNaziv(kasaSer.getNaziv());
        kasa.setPrijavaPriNaplati(kasaSer.getPrijavaPriNaplati());
        kasa.setPrikazProtuvrijednosti(kasaSer.getPrikazProtuvrijednosti());
        kasa.setSifra(kasaSer.getSifra());
        kasa.setTecaj(kasaSer.getTecaj());
        kasa.setTecajIzracun(kasaSer.getTecajIzracun());
        kasa.setValuta(kasaSer.getValuta());
        kasa.setIzvozPriZatvaranju(kasaSer.getIzvozPriZatvaranju());
        kasa.setOnlinePrijepisPrometa(kasaSer.getOnlinePrijepisPrometa());
        kasa.setAktivno(true);
        kasa.setZabranjenRadSOtvorenimRacunima(kasaSer.getZabranjenRadSOtvorenimRacunima());
        kasa.setViseKorisnikaPoStolu(kasaSer.getViseKorisnikaPoStolu());
        kasa.setNaplataNaDanOdlaska(kasaSer.getNaplataNaDanOdlaska());
        kasa.setOznakaPoslovnogProstora(kasaSer.getOznakaPoslovnogProstora());
        kasa.setOibObveznika(kasaSer.getOibObveznika());
        kasa.setOznakaFiskalnogSustava(kasaSer.getOznakaFiskalnogSustava());
        kasa.setUSustavuPdv(kasaSer.getuSustavuPdv());
        if (kasaSer.getFiskalizacijaEnabled() != null)
            kasa.setFiskalizacijaEnabled(kasaSer.getFiskalizacijaEnabled());

        kasa.setOfline(kasaSer.getOfline());
        kasa.setLoyaltySustavEnabled(kasaSer.getLoyaltySustavEnabled());
        kasa.setCentralniKonobari(kasaSer.getCentralniKonobari());
        kasa.setViseNaplata(kasaSer.getViseNaplata());
        kasa.setDefaultOrganizacijskaJedinica(kasaSer.getDefaultOrganizacijskaJedinica());
        kasa.setPrikazBrojaGostiju(kasaSer.getPrikazBrojaGostiju());
        kasa.setOdvojeniIRNBrojac(kasaSer.isOdvojeniIRNBrojac());
        // A Kasa exported without a grupa keeps its stored grupa; the field is not cleared.
        if (null != kasaSer.getGrupaKasa())
            kasa.setGrupaKasa(updateGrupaKasa(kasaSer.getGrupaKasa()));

        // This first save persists the settings before the counter checks, so a later counter
        // failure leaves the new settings in place.
        kasaService.save(kasa);
        updatePrintParametri(kasaSer.getPrintParametri());

        // Read before any counter is changed, and used later as the lower bound for the narudzba
        // number.
        int brojSlijedeceNarudzbe = kasaService.findBrojSlijedeceNarudzbe(kasa);
        
        Date datumSer = kasaSer.getDatum();
        
        // All three checks run, and their results are combined only afterwards. Any false result
        // saves the Kasa as not allowed to work and throws.
        Boolean brojacRacunaValid = checkBrojacRacunaValid(kasaSer, inicijaliziranaKasa);
        Boolean brojacIRNRacunaValid = checkBrojacIRNRacunaValid(kasaSer, inicijaliziranaKasa);
        Boolean brojacFiskRacunaValid = checkBrojacFiskRacunaValid(kasaSer, inicijaliziranaKasa);
        
        handleCheckBrojacRacunaResult(brojacRacunaValid && brojacIRNRacunaValid && brojacFiskRacunaValid);
        
        // True for a Kasa that has not been initialised or for a file from a later godina. In that
        // case the file's datum, godina and all counters replace the stored ones.
        Boolean azuriranjeBrojaca = azuriranjeBrojaca(kasaSer, inicijaliziranaKasa);
        if(azuriranjeBrojaca)
        {
            kasa.setDatum(datumSer);
            kasa.setGodina(kasaSer.getGodina());
            
            kasaService.saveBrojSlijedecegRacuna(kasa, kasaSer.getSlijedeciBrojRacuna(),
                    kasaSer.getSlijedeciBrojIRNRacuna(), kasaSer.getSlijedeciBrojFiskRacuna());
            kasaService.setBrojSlijedeceNarudzbe(kasa, kasaSer.getSlijedeciBrojNarudzbe());
        }
        else
        {
            //ako nije sinkronizacija podataka...
            int slijedeciBrojNarudzbeSer =
                    (kasaSer.getGodina().compareTo(kasa.getGodina()) == 0)
                    ? (kasaSer.getSlijedeciBrojNarudzbe()).intValue() :
                    1;
            int veciBrojNarudzbe = Math.max(slijedeciBrojNarudzbeSer, brojSlijedeceNarudzbe);
            kasaService.setBrojSlijedeceNarudzbe(kasa, veciBrojNarudzbe);
        }

        kasaService.save(kasa);
        
        // Reads the counters again after they are written and blocks the Kasa when they do not
        // match what the file asked for.
        if(!provjeraBrojacaNakonUcitavanja(kasaSer, azuriranjeBrojaca))
            handleCheckBrojacRacunaResult(false);

        // Reached only when no check threw, and it clears any block left from an earlier run.
        kasa.setDozvoljenRad(true);
        String sifra = kasaSer.getSifra();
        kasaService.save(kasa);
        // refresh is needed because id is set when first saved
        kasa = kasaService.findBySifra(sifra);
    }

    /**
     * The kasa's group (its object) is matched by sifra and created when missing.
     */
    private hr.taltalix.pos.data.GrupaKasa updateGrupaKasa(hr.taltalix.pos.data.maticni.GrupaKasa grupaKasaSer)
    {
        hr.taltalix.pos.data.GrupaKasa grupaKasa = new hr.taltalix.pos.data.GrupaKasa(grupaKasaSer.getSifra(), grupaKasaSer.getNaziv());
        // A new group built from the file is used unless a stored group has the same sifra. With
        // several matches, the last one found is the one updated.
        for (hr.taltalix.pos.data.GrupaKasa postojeca : kasaService.findGrupe())
            if (Objects.equals(postojeca.getSifra(), grupaKasaSer.getSifra()))
                grupaKasa = postojeca;
        grupaKasa.setNaziv(grupaKasaSer.getNaziv());
        grupaKasa.setPrikaziGrupu(grupaKasaSer.getPrikaziGrupu());
        return kasaService.save(grupaKasa);
    }

    /**
     * Same gate as the RN check, but it reads the separate fiscal counter with
     * findBrojSlijedecegFiskRacuna and compares it with isBrojacFiskValidan.
     */
    public Boolean checkBrojacFiskRacunaValid(hr.taltalix.pos.data.maticni.Kasa kasaSer,
            Boolean inicijaliziranaKasa)
    {
        if(azuriranjeBrojaca(kasaSer, inicijaliziranaKasa))
        {
            return true;
        }
        
        int brojSlijedecegFiskRacuna =
                kasaService.findBrojSlijedecegFiskRacuna(kasa);
        
        return isBrojacFiskValidan(kasaSer, brojSlijedecegFiskRacuna);
    }

    private void prepareKasaForUpdate()
    {
        Kasa kasaNaBazi = kasaService.find(kasa);

        if(Objects.nonNull(kasaNaBazi))
        {
            kasa = kasaNaBazi;
        }
    }

    /**
     * Decides whether counters are overwritten from the file rather than checked. For example,
     * stored godina N and file godina N+1 give true, while the same godina or an older file gives
     * false.
     */
    public Boolean azuriranjeBrojaca(hr.taltalix.pos.data.maticni.Kasa kasaSer,
            Boolean inicijaliziranaKasa)
    {
        if(!inicijaliziranaKasa)
        {
            return true;
        }
        
        return kasa.getGodina() <  kasaSer.getGodina();
    }

    /**
     * Any godina mismatch counts as valid. For the same godina, the result depends on the file's
     * datum compared with the stored one. An older file goes to checkForDatumDatotekeManji, an
     * equal datum to checkForJednakiDatumi, and a newer file is valid when its number is at least
     * the stored one. For example, a newer file with 110 against a stored 105 is valid.
     */
    private Boolean isBrojacValidan(hr.taltalix.pos.data.maticni.Kasa kasaSer,
            int brojacBaza)
    {
        if(!kasaSer.getGodina().equals(kasa.getGodina()))
        {
            return true;
        }
        
        if(kasaSer.getDatum().compareTo(kasa.getDatum()) < 0)
        {
            return checkForDatumDatotekeManji(kasaSer.getSlijedeciBrojRacuna(), brojacBaza);
        }
        else if(kasaSer.getDatum().compareTo(kasa.getDatum()) == 0)
        {
            return checkForJednakiDatumi(kasaSer.getSlijedeciBrojRacuna(), brojacBaza);
        }
        
        return kasaSer.getSlijedeciBrojRacuna().compareTo(brojacBaza) >= 0;
    }

    /**
     * The same decision as isBrojacValidan, applied to the file's IRN number.
     */
    private Boolean isBrojacIRNValidan(hr.taltalix.pos.data.maticni.Kasa kasaSer,
            int brojacBaza)
    {
        if(!kasaSer.getGodina().equals(kasa.getGodina()))
        {
            return true;
        }
        
        if(kasaSer.getDatum().compareTo(kasa.getDatum()) < 0)
        {
            return checkForDatumDatotekeManji(kasaSer.getSlijedeciBrojIRNRacuna(), brojacBaza);
        }
        else if(kasaSer.getDatum().compareTo(kasa.getDatum()) == 0)
        {
            return checkForJednakiDatumi(kasaSer.getSlijedeciBrojIRNRacuna(), brojacBaza);
        }
        
        return kasaSer.getSlijedeciBrojIRNRacuna().compareTo(brojacBaza) >= 0;
    }

    /**
     * The same decision as isBrojacValidan, applied to the file's fiscal number.
     */
    private Boolean isBrojacFiskValidan(hr.taltalix.pos.data.maticni.Kasa kasaSer,
            int brojacBaza)
    {
        if(!kasaSer.getGodina().equals(kasa.getGodina()))
        {
            return true;
        }
        
        if(kasaSer.getDatum().compareTo(kasa.getDatum()) < 0)
        {
            return checkForDatumDatotekeManji(kasaSer.getSlijedeciBrojFiskRacuna(), brojacBaza);
        }
        else if(kasaSer.getDatum().compareTo(kasa.getDatum()) == 0)
        {
            return checkForJednakiDatumi(kasaSer.getSlijedeciBrojFiskRacuna(), brojacBaza);
        }
        
        return kasaSer.getSlijedeciBrojFiskRacuna().compareTo(brojacBaza) >= 0;
    }

    /**
     * For an equal datum, the file's number may not be higher than the stored one. For example,
     * file 100 against stored 105 is valid, but file 110 against stored 105 is not.
     */
    private Boolean checkForJednakiDatumi(Integer sljedeciBrojRacuna,
            int brojacBaza)
    {
        return sljedeciBrojRacuna.compareTo(brojacBaza) <= 0;
    }

    /**
     * For an older file, a lower number is valid and a higher one is not. An equal number is valid
     * only when provjeraRacuna finds no racuni for the stored datum.
     */
    private Boolean checkForDatumDatotekeManji(Integer sljedeciBrojRacuna, int brojacBaza)
    {
        if(sljedeciBrojRacuna.compareTo(brojacBaza) < 0)
        {
            return true;
        }
        else if(sljedeciBrojRacuna.compareTo(brojacBaza) == 0)
        {
            return !provjeraRacuna();
        }
        
        return false;
    }

    /**
     * Returns false when the Kasa does not allow entry. Otherwise it reports whether any racun
     * exists for the Kasa on its stored datum.
     */
    private Boolean provjeraRacuna()
    {
        if(!kasa.isDozvoljenUnos())
        {
            return false;
        }
        
        Collection<Racun> racuns = racunService.find(kasa, kasa.getDatum());
        return !racuns.isEmpty();
    }

    /**
     * Reads the stored narudzba, RN and IRN numbers after updateKasa has written them. Which
     * comparison applies depends on whether the counters were overwritten from the file.
     */
    private Boolean provjeraBrojacaNakonUcitavanja(
            hr.taltalix.pos.data.maticni.Kasa kasaSer, Boolean odradenoAzuriranjeBrojaca)
    {
        int brojSlijedeceNarudzbe = kasaService.findBrojSlijedeceNarudzbe(kasa);
        int brojSljedecegRacuna = kasaService.findBrojSlijedecegRacuna(kasa, TipDokumenta.RN);
        int brojSljedecegIRNRacuna = kasaService.findBrojSlijedecegRacuna(kasa, TipDokumenta.IRN);
        
        if(odradenoAzuriranjeBrojaca)
        {
            return odradenoAzuriranjeBrojaca(brojSlijedeceNarudzbe,
                brojSljedecegRacuna, brojSljedecegIRNRacuna, kasaSer);
        }
        else
        {
            return nijeOdradenoAzuriranjeBrojaca(brojSlijedeceNarudzbe, kasaSer);
        }
    }

    /**
     * Passes only when the stored narudzba, RN and IRN numbers equal the file's values, and godina
     * and datum match too. The fiscal counter is not among the values compared.
     */
    private Boolean odradenoAzuriranjeBrojaca(Integer brojSljedeceNarudzbe,
            Integer brojSljedecegRacuna, Integer brojSljedecegIRNRacuna,
            hr.taltalix.pos.data.maticni.Kasa kasaSer)
    {
        if(brojSljedeceNarudzbe.equals(kasaSer.getSlijedeciBrojNarudzbe()) &&
                brojSljedecegRacuna.equals(kasaSer.getSlijedeciBrojRacuna()) &&
                    brojSljedecegIRNRacuna.equals(kasaSer.getSlijedeciBrojIRNRacuna()))
        {
            return kasa.getGodina() == kasaSer.getGodina() && kasa.getDatum() == kasaSer.getDatum();
        }
        
        return false;
    }

    /**
     * Always returns true, so the check after loading can only block the Kasa when the counters
     * were overwritten from the file.
     */
    private Boolean nijeOdradenoAzuriranjeBrojaca(Integer brojSljedeceNarudzbe, 
            hr.taltalix.pos.data.maticni.Kasa kasaSer)
    {
        return true;
    }

    /**
     * A null parameter set only detaches the print parameters in memory and returns without a
     * save. Otherwise the stored parameters are updated, or new ones are linked to the Kasa, and
     * the Kasa is saved.
     */
    protected void updatePrintParametri(PrintParametar printParametriSer)
    {
        if(null == printParametriSer)
        {
            kasa.setPrintParametri(null);
            return;
        }

        PrintParametri printParametri = kasa.getPrintParametri();
        if(null == printParametri)
        {
            printParametri = new PrintParametri();
            printParametri.setKasa(kasa);
        }

        printParametri.setRacunFooter(printParametriSer.getRacunFooter());
        printParametri.setRacunHeader(printParametriSer.getRacunHeader());
        Blob blob80 = printParametriSer.getImage80();
        Blob blobA4 = printParametriSer.getImageA4();
        byte[] blobAsBytes80 = null;
        byte[] blobAsBytesA4 = null;

        if(blob80 != null)
        {
            try
            {
                // Blob positions start at 1 in JDBC, so the whole image is read from position 1
                // for its full length. The length is cast to int.
                int blobLength = (int) blob80.length();
                blobAsBytes80 = blob80.getBytes(1, blobLength);
            }
            catch(SQLException e)
            {
                // A read failure is only logged, and that image is then stored as null, replacing
                // any earlier image.
                LOG.warn(e.getMessage());
            }
        }
        if(blobA4 != null)
        {
            try
            {
                int blobLength = (int) blobA4.length();
                blobAsBytesA4 = blobA4.getBytes(1, blobLength);
            }
            catch(SQLException e)
            {
                LOG.warn(e.getMessage());
            }
        }

        printParametri.setImage80(blobAsBytes80);
        printParametri.setImageA4(blobAsBytesA4);
        printParametri.setKoristiHeader80(printParametriSer.getKoristiZaglavlje80());
        printParametri.setKoristiHeaderA4(printParametriSer.getKoristiZaglavljeA4());
        printParametri.setKoristiImageA4(printParametriSer.getKoristiImageA4());
        printParametri.setKoristiImage80(printParametriSer.getKoristiImage80());
        kasa.setPrintParametri(printParametri);
        kasaService.save(kasa);
    }

    private void updateVrsteNaplate(Set<hr.taltalix.pos.data.maticni.VrstaNaplate> vrsteNaplateSer)
    {
        for(hr.taltalix.pos.data.maticni.VrstaNaplate vrstaNaplateSer : vrsteNaplateSer)
        {
            updateVrstaNaplate(vrstaNaplateSer);
        }
    }

    /**
     * Matched by Kasa and sifra, and created for the Kasa when missing. Every field is copied from
     * the file, including gasId, which the disable step cleared.
     */
    private void updateVrstaNaplate(hr.taltalix.pos.data.maticni.VrstaNaplate vrstaNaplateSer)
    {
        VrstaNaplate vrstaNaplate = vrstaNaplateService.findByKasaSifra(kasa, vrstaNaplateSer.getSifra());

        if(null == vrstaNaplate)
        {
            vrstaNaplate = new VrstaNaplate();
            vrstaNaplate.setKasaId(kasa.getId());
        }

        vrstaNaplate.setBrojKopija(vrstaNaplateSer.getBrojKopija());
        Integer irn = vrstaNaplateSer.getIrn();
        // irn arrives as an Integer and is stored as a BigDecimal, with null kept as null. For
        // example, 1 becomes BigDecimal 1.
        vrstaNaplate.setIrn(irn != null ? new BigDecimal(irn.intValue()) : null);
        vrstaNaplate.setNaziv(vrstaNaplateSer.getNaziv());
        vrstaNaplate.setObr(vrstaNaplateSer.getObr());
        vrstaNaplate.setPluginTip(vrstaNaplateSer.getPluginTip());
        vrstaNaplate.setSifra(vrstaNaplateSer.getSifra());
        vrstaNaplate.setSifraZaFiskalizaciju(vrstaNaplateSer.getSifraZaFiskalizaciju());
        vrstaNaplate.setRedosljed(vrstaNaplateSer.getRedosljed());
        vrstaNaplate.setGasId(vrstaNaplateSer.getGasId());
        vrstaNaplate.setMaksimalniIznos(vrstaNaplateSer.getMaksimalniIznos());
        vrstaNaplate.setOznakaNapojnice(vrstaNaplateSer.getOznakaNapojnice());
        vrstaNaplateService.save(vrstaNaplate);
    }

    /**
     * A null entry is ignored. Matching is by Kasa and sifra, and a new row is linked to the Kasa
     * both by reference and by id. aktivno comes from the file, so this can reactivate a row the
     * disable step turned off.
     */
    private void updatePoreznaIsporuka(hr.taltalix.pos.data.maticni.PoreznaIsporuka
            poreznaIsporukaSer)
    {
        if(null == poreznaIsporukaSer)
        {
            return;
        }

        PoreznaIsporuka poreznaIsporuka =
                poreznaIsporukaService.findByKasaAndSifra(kasa, poreznaIsporukaSer.getSifra());

        if(null == poreznaIsporuka)
        {
            poreznaIsporuka = new PoreznaIsporuka();
            poreznaIsporuka.setKasa(kasa);
            poreznaIsporuka.setKasaId(kasa.getId());
        }

        poreznaIsporuka.setAktivno(poreznaIsporukaSer.getAktivno());
        poreznaIsporuka.setGasId(poreznaIsporukaSer.getGasId());
        poreznaIsporuka.setNaziv(poreznaIsporukaSer.getNaziv());
        poreznaIsporuka.setSifra(poreznaIsporukaSer.getSifra());
        poreznaIsporuka.setSzmpSifra(poreznaIsporukaSer.getSzmpSifra());
        poreznaIsporuka.setStopa(poreznaIsporukaSer.getStopa());
        poreznaIsporuka.setOznaka(poreznaIsporukaSer.getOznaka());

        poreznaIsporukaService.save(poreznaIsporuka);
    }

    private void updatePorezneIsporuke(Set<hr.taltalix.pos.data.maticni.PoreznaIsporuka>
            porezneIsporukeSer)
    {
        for(hr.taltalix.pos.data.maticni.PoreznaIsporuka poreznaIsporukaSer : porezneIsporukeSer)
        {
            updatePoreznaIsporuka(poreznaIsporukaSer);
        }
    }

    /**
     * Same pattern as updatePoreznaIsporuka, for a porezni dogadjaj: a null entry is ignored, and
     * an existing row is matched by Kasa and sifra.
     */
    private void updatePorezniDogadjaj(hr.taltalix.pos.data.maticni.PorezniDogadjaj
            porezniDogadjajSer)
    {
        if(null == porezniDogadjajSer)
        {
            return;
        }

        PorezniDogadjaj porezniDogadjaj =
                porezniDogadjajService.findByKasaAndSifra(kasa, porezniDogadjajSer.getSifra());

        if(null == porezniDogadjaj)
        {
            porezniDogadjaj = new PorezniDogadjaj();
            porezniDogadjaj.setKasa(kasa);
            porezniDogadjaj.setKasaId(kasa.getId());
        }

        porezniDogadjaj.setAktivno(porezniDogadjajSer.getAktivno());
        porezniDogadjaj.setGasId(porezniDogadjajSer.getGasId());
        porezniDogadjaj.setNaziv(porezniDogadjajSer.getNaziv());
        porezniDogadjaj.setSifra(porezniDogadjajSer.getSifra());
        porezniDogadjaj.setOpis(porezniDogadjajSer.getOpis());
        porezniDogadjajService.save(porezniDogadjaj);
    }

    private void updatePorezneIsporukeDogadjaja(Set<hr.taltalix.pos.data.maticni.PoreznaIsporukaDogadjaja>
            porezneIsporukeDogadjajaSer)
    {
        for(hr.taltalix.pos.data.maticni.PoreznaIsporukaDogadjaja poreznaIsporukaDogadjajaSer :
                porezneIsporukeDogadjajaSer)
        {
            updatePoreznaIsporukaDogadjaja(poreznaIsporukaDogadjajaSer);
        }
    }

    /**
     * First creates or updates the referenced dogadjaj and isporuka, then reads both back by sifra
     * so that the link points at stored rows. The link itself is matched by dogadjaj and
     * pocetnaIsporukaId, and zavrsnaIsporuka is set to the isporuka read back.
     */
    private void updatePoreznaIsporukaDogadjaja(hr.taltalix.pos.data.maticni.PoreznaIsporukaDogadjaja
            poreznaIsporukaDogadjajaSer)
    {
        updatePorezniDogadjaj(poreznaIsporukaDogadjajaSer.getPorezniDogadjaj());
        PorezniDogadjaj porezniDogadjaj =
                porezniDogadjajService.findByKasaAndSifra(kasa,
                        poreznaIsporukaDogadjajaSer.getPorezniDogadjaj().getSifra());

        updatePoreznaIsporuka(poreznaIsporukaDogadjajaSer.getPoreznaIsporuka());
        PoreznaIsporuka poreznaIsporuka =
                poreznaIsporukaService.findByKasaAndSifra(kasa,
                        poreznaIsporukaDogadjajaSer.getPoreznaIsporuka().getSifra());

        PoreznaIsporukaDogadjaja poreznaIsporukaDogadjaja =
                poreznaIsporukaDogadjajaService.findByDogadjajAndPocetnaIsporuka(porezniDogadjaj,
                        poreznaIsporukaDogadjajaSer.getPocetnaIsporukaId());

        if(null == poreznaIsporukaDogadjaja)
        {
            poreznaIsporukaDogadjaja = new PoreznaIsporukaDogadjaja();
            poreznaIsporukaDogadjaja.setKasaId(kasa.getId());
        }

        poreznaIsporukaDogadjaja.setAktivno(poreznaIsporukaDogadjajaSer.getAktivno());
        poreznaIsporukaDogadjaja.setPocetnaIsporukaId(poreznaIsporukaDogadjajaSer.getPocetnaIsporukaId());
        poreznaIsporukaDogadjaja.setPorezniDogadjaj(porezniDogadjaj);
        poreznaIsporukaDogadjaja.setZavrsnaIsporuka(poreznaIsporuka);

        poreznaIsporukaDogadjajaService.save(poreznaIsporukaDogadjaja);
    }

    private void updateCjenici(Set<hr.taltalix.pos.data.maticni.Cjenik> cjeniciSer)
    {
        for(hr.taltalix.pos.data.maticni.Cjenik cjenikSer : cjeniciSer)
        {
            updateCjenik(cjenikSer);
        }
    }
    
    private void setAllActiveArtikleCjenikaInactive()
    {
        List<hr.taltalix.pos.data.ArtikalCjenika> oldArtikliCjenika = 
                artikalCjenikaService.findByKasa(kasa);
        for (hr.taltalix.pos.data.ArtikalCjenika artikalC : oldArtikliCjenika)
        {
            artikalC.setAktivno(false);
            artikalCjenikaService.save(artikalC);
        }
    }
    
    /**
     * Matched by Kasa and sifra. The cjenik is read back after the save so that its articles and
     * vrste naplate get a stored cjenik id, also for a new cjenik.
     */
    private void updateCjenik(hr.taltalix.pos.data.maticni.Cjenik cjenikSer)
    {
        Cjenik cjenik = cjenikService.findByKasaSifra(kasa, cjenikSer.getSifra());

        if(null == cjenik)
        {
            cjenik = new Cjenik();
            cjenik.setKasaId(kasa.getId());
        }

        cjenik.setAktivno(cjenikSer.getAktivno());
        cjenik.setNaziv(cjenikSer.getNaziv());
        cjenik.setSifra(cjenikSer.getSifra());
        cjenik.setGasId(cjenikSer.getGasId());
        cjenik.setSifraMjestaPrihoda(cjenikSer.getSifraMjestaPrihoda());
        cjenik.setOznakaNapojnice(cjenikSer.getOznakaNapojnice());
        cjenikService.save(cjenik);
        cjenik = cjenikService.findByKasaSifra(kasa, cjenik.getSifra());

        updateArtikliCjenika(cjenik, cjenikSer.getArtikalCjenika());
        updateCjeniciVrstaNaplate(cjenik, cjenikSer.getCjenikVrsteNaplate());
    }

    private void updateArtikliCjenika(Cjenik cjenik, Set<ArtikalCjenika> artikliCjenikaSer)
    {
        for(ArtikalCjenika artikalCjenikaSer : artikliCjenikaSer)
        {
            updateArtikalCjenika(cjenik, artikalCjenikaSer);
        }
    }

    /**
     * The artikal is saved first and then read back by sifra, so the ArtikalCjenika points at a
     * stored artikal. Prices and discounts go through double and BigDecimal.valueOf, so, for
     * example, a value of 12.5 is stored as 12.5.
     */
    private void updateArtikalCjenika(Cjenik cjenik, ArtikalCjenika artikalCjenikaSer)
    {
        updateArtikal(artikalCjenikaSer.getArtikal());

        Artikal artikal = artikalService.findByKasaSifra(kasa, artikalCjenikaSer.getArtikal().getSifra());
        hr.taltalix.pos.data.ArtikalCjenika artikalCjenika = artikalService.findArtikalCjenika(cjenik, artikal);

        if(null == artikalCjenika)
        {
            artikalCjenika = new hr.taltalix.pos.data.ArtikalCjenika();
            artikalCjenika.setCjenikId(cjenik.getId());
        }

        artikalCjenika.setAktivno(artikalCjenikaSer.getAktivno());
        artikalCjenika.setArtikal(artikal);
        artikalCjenika.setCijena(BigDecimal.valueOf(artikalCjenikaSer.getCijena().doubleValue()));
        artikalCjenika.setMaksimalanPopust(BigDecimal.valueOf(artikalCjenikaSer.getMaksimalanPopust().doubleValue()));
        // updateMjestoTroska also reactivates a MjestoTroska that updateAll deactivated earlier,
        // with aktivno taken from the file.
        artikalCjenika.setMjestoTroska(updateMjestoTroska(artikalCjenikaSer.getMjestoTroska()));
        artikalCjenika.setObavezanPopust(BigDecimal.valueOf(artikalCjenikaSer.getObavezanPopust().doubleValue()));
        artikalCjenika.setKpd(artikalCjenikaSer.getKpd());
        artikalCjenikaService.save(artikalCjenika);
    }

    /**
     * The PoreznaGrupa is updated before the artikal so that the artikal links to the stored
     * group. An artikal shared by several cjenici is rewritten once for each of them.
     */
    private void updateArtikal(hr.taltalix.pos.data.maticni.Artikal artikalSer)
    {
        PoreznaGrupa poreznaGrupa = updatePoreznaGrupa(artikalSer.getPoreznaGrupa());

        Artikal artikal = artikalService.findByKasaSifra(kasa, artikalSer.getSifra());

        if(null == artikal)
        {
            artikal = new Artikal();
            artikal.setKasaId(kasa.getId());
        }
        artikal.setIdKalkulacije(artikalSer.getIdKalkulacije());
        artikal.setBarCode(artikalSer.getBarcode());
        artikal.setGasId(artikalSer.getGasId());
        artikal.setIzmjenjivaCijena(artikalSer.getIzmjenjivaCijena());
        artikal.setNaziv(artikalSer.getNaziv());
        artikal.setKraciNaziv(artikalSer.getKraciNaziv());
        artikal.setPoreznaGrupa(poreznaGrupa);
        artikal.setPostotakRacuna(artikalSer.getPostotakRacuna());
        artikal.setSifra(artikalSer.getSifra());
        artikal.setPovratnaNaknada(artikalSer.getPovratnaNaknada());
        artikal.setKnjigovodstvenaGrupa(artikalSer.getKnjigovodstvenaGrupa());
        artikal.setTehnoloskaGrupa(artikalSer.getTehnoloskaGrupa());
        artikal.setParametar(artikalSer.getParametar());
        artikal.setOznakaProizvoda(artikalSer.getOznakaProizvoda());
        artikal.setKomentari(artikalSer.getKomentari());
        artikal.setSubtotal(artikalSer.getSubtotal());
        artikal.setPrilozi(artikalSer.getPrilozi());

        artikalService.save(artikal);
    }

    /**
     * Matched by Kasa and sifra, then read back after the save so that the caller gets the stored
     * row.
     */
    private MjestoTroska updateMjestoTroska(hr.taltalix.pos.data.maticni.MjestoTroska mjestoTroskaSer)
    {
        MjestoTroska mjestoTroska = mjestoTroskaService.findByKasaSifra(kasa, mjestoTroskaSer.getSifra());

        if(null == mjestoTroska)
        {
            mjestoTroska = new MjestoTroska();
            mjestoTroska.setKasaId(kasa.getId());
        }

        mjestoTroska.setAktivno(mjestoTroskaSer.getAktivno());
        mjestoTroska.setIspisNarudzbe(mjestoTroskaSer.getIspisNarudzbe());
        mjestoTroska.setNaziv(mjestoTroskaSer.getNaziv());
        mjestoTroska.setSifra(mjestoTroskaSer.getSifra());
        mjestoTroska.setGasId(mjestoTroskaSer.getGasId());

        mjestoTroskaService.save(mjestoTroska);

        return mjestoTroskaService.findByKasaSifra(kasa, mjestoTroska.getSifra());
    }

    private PoreznaGrupa updatePoreznaGrupa(hr.taltalix.pos.data.maticni.PoreznaGrupa poreznaGrupaSer)
    {
        PoreznaGrupa poreznaGrupa = poreznaGrupaService.findByKasaSifra(kasa, poreznaGrupaSer.getSifra());

        if(null == poreznaGrupa)
        {
            poreznaGrupa = new PoreznaGrupa();
            poreznaGrupa.setKasaId(kasa.getId());
        }

        poreznaGrupa.setAktivno(poreznaGrupaSer.getAktivno());
        poreznaGrupa.setGasId(poreznaGrupaSer.getGasId());
        poreznaGrupa.setNaziv(poreznaGrupaSer.getNaziv());
        poreznaGrupa.setPdv(poreznaGrupaSer.getPdv());
        poreznaGrupa.setPocetnaPoreznaIsporukaId(poreznaGrupaSer.getPocetnaPoreznaIsporukaId());
        poreznaGrupa.setPpot(poreznaGrupaSer.getPpot());
        poreznaGrupa.setSifra(poreznaGrupaSer.getSifra());
        // The zavrsna isporuka is looked up by sifra, so it has to be imported already. A sifra
        // that is not found stores a null link.
        PoreznaIsporuka poreznaIsporuka = poreznaIsporukaService.findByKasaAndSifra(getKasa(), poreznaGrupaSer.getZavrsnaPoreznaIsporuka().getSifra());
        poreznaGrupa.setZavrsnaPoreznaIsporuka(poreznaIsporuka);
        poreznaGrupaService.save(poreznaGrupa);

        return poreznaGrupaService.findByKasaSifra(kasa, poreznaGrupa.getSifra());
    }

    /**
     * Stored links whose vrsta naplate the file lacks for this cjenik stay in the set and are
     * deactivated. Matching relies on CjenikVrstaNaplate equals.
     */
    private void updateCjeniciVrstaNaplate(Cjenik cjenik, Set<CjenikVrsteNaplate>
            cjeniciVrstaNaplate)
    {
        Set<CjenikVrstaNaplate> cjeniciVrstaNaplateToDeactivate =
                new HashSet<>(vrstaNaplateService.findCjeniciVrsteNaplate(cjenik));

        for(CjenikVrsteNaplate cjenikVrstaNaplateSer : cjeniciVrstaNaplate)
        {
            cjeniciVrstaNaplateToDeactivate.remove(updateCjenikVrstaNaplate(cjenik, cjenikVrstaNaplateSer));
        }

        for(CjenikVrstaNaplate cjenikVrstaNaplate : cjeniciVrstaNaplateToDeactivate)
        {
            vrstaNaplateService.deactivateCjenikVrstaNaplate(cjenik, cjenikVrstaNaplate.getVrstaNaplate());
        }
    }

    private CjenikVrstaNaplate updateCjenikVrstaNaplate(Cjenik cjenik,
            CjenikVrsteNaplate cjenikVrstaNaplateSer)
    {
        VrstaNaplate vrstaNaplate = vrstaNaplateService.findByKasaSifra(kasa,
                cjenikVrstaNaplateSer.getVrstaNaplateSifra());

        // The link is saved through the service and then fetched again, so that the object
        // returned is the stored one and can be matched against the deactivation set.
        vrstaNaplateService.saveVrstaNaplate(cjenik, vrstaNaplate);

        CjenikVrstaNaplate cjenikVrstaNaplate =
                vrstaNaplateService.findCjenikVrstaNaplate(cjenik, vrstaNaplate);

        cjenikVrstaNaplate.setAktivno(cjenikVrstaNaplateSer.getAktivno());
        // A link the file marks inactive is also deactivated through the service, in addition to
        // the flag set on the object.
        if (Boolean.FALSE.equals(cjenikVrstaNaplateSer.getAktivno()))
            vrstaNaplateService.deactivateCjenikVrstaNaplate(cjenik, vrstaNaplate);

        return cjenikVrstaNaplate;
    }

    /**
     * Same sync as updateSlijedove: stolovi matched by brojStola are saved, and every stored stol
     * the file does not list is deleted.
     */
    private void updateStolove(Set<Stol> stoloviSer)
    {
        Set<hr.taltalix.pos.data.Stol> stolToRemove =
                new HashSet<>(stolService.findAll(kasa));

        for(Stol stolSer : stoloviSer)
        {
            hr.taltalix.pos.data.Stol stol = updateStol(stolSer);
            stolService.save(stol);
            stolToRemove.remove(stol);
        }

        stolService.deleteAll(stolToRemove);
    }

    /**
     * A new stol gets the Kasa's idObjekta as its group id, while the lookup is done by Kasa and
     * brojStola.
     */
    private hr.taltalix.pos.data.Stol updateStol(Stol stolSer)
    {
        hr.taltalix.pos.data.Stol stol = stolService.findByBrojStola(kasa, stolSer.getBrojStola());

        if(null == stol)
        {
            stol = new hr.taltalix.pos.data.Stol();
            stol.setIdGrupeKasa(kasa.getIdObjekta());
        }
        stol.setBrojStola(stolSer.getBrojStola());
        stol.setBrojStolica(stolSer.getBrojStolica());

        return stol;
    }

    @Override
    public boolean canFinish() throws ProcessorException
    {
        checkProcessorState();

        // A Kasa that has never been saved can always finish; otherwise finishing needs the Kasa
        // to have no open racuni.
        return kasa.getId().longValue() == -1L || !racunService.hasOtvoreniRacuni(kasa);
    }

    protected hr.taltalix.pos.data.maticni.Kasa getExporterKasa() throws ProcessorException
    {
        return posexporterKasaService.find(kasa);
    }

    /**
     * Reads every Kasa in the exporter file and returns the first one, or null for an empty file.
     */
    protected hr.taltalix.pos.data.maticni.Kasa getAvailableExporterKasa() throws ProcessorException
    {
        List<hr.taltalix.pos.data.maticni.Kasa> kasaList = posexporterKasaService.findAll(file);
        if(!kasaList.isEmpty()) {
            return kasaList.get(0);
        }

        return null;
    }

    protected Kasa getKasa()
    {
        return kasa;
    }

    public void setKasaService(KasaService kasaService)
    {
        this.kasaService = kasaService;
    }

    public void setCjenikService(CjenikService cjenikService)
    {
        this.cjenikService = cjenikService;
    }

    public void setVrstaNaplateService(VrstaNaplateService vrstaNaplateService)
    {
        this.vrstaNaplateService = vrstaNaplateService;
    }

    public void setArtikalService(ArtikalService artikalService)
    {
        this.artikalService = artikalService;
    }

    public void setMjestoTroskaService(MjestoTroskaService mjestoTroskaService)
    {
        this.mjestoTroskaService = mjestoTroskaService;
    }

    public void setPoreznaGrupaService(PoreznaGrupaService poreznaGrupaService)
    {
        this.poreznaGrupaService = poreznaGrupaService;
    }

    public void setVrstaNaplateSlikaService(VrstaNaplateSlikaService vrstaNaplateSlikaService)
    {
        this.vrstaNaplateSlikaService = vrstaNaplateSlikaService;
    }

    public void setChronJobService(ChronJobService chronJobService)
    {
        this.chronJobService = chronJobService;
    }

    public void setKonobarService(KonobarService konobarService)
    {
        this.konobarService = konobarService;
    }

    public void setRacunService(RacunService racunService)
    {
        this.racunService = racunService;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws
            BeansException
    {
        this.applicationContext = applicationContext;
    }

    public void setPoreznaIsporukaDogadjajaService(PoreznaIsporukaDogadjajaService
            poreznaIsporukaDogadjajaService)
    {
        this.poreznaIsporukaDogadjajaService = poreznaIsporukaDogadjajaService;
    }

    public void setPoreznaIsporukaService(PoreznaIsporukaService poreznaIsporukaService)
    {
        this.poreznaIsporukaService = poreznaIsporukaService;
    }

    public void setPorezniDogadjajService(PorezniDogadjajService porezniDogadjajService)
    {
        this.porezniDogadjajService = porezniDogadjajService;
    }

    public void setPosexporterKasaService(PosexporterKasaService posexporterKasaService)
    {
        this.posexporterKasaService = posexporterKasaService;
    }

    public void setAkcijaKonobaraService(AkcijaKonobaraService akcijaKonobaraService)
    {
        this.akcijaKonobaraService = akcijaKonobaraService;
    }

    @Override
    public void setMessageReceiver(MessageReceiver messageReceiver)
    {
        this.messageReceiver = messageReceiver;
    }

    public void setMenuItemService(MenuItemService menuItemService)
    {
        this.menuItemService = menuItemService;
    }

    public void setKupacService(KupacService kupacService)
    {
        this.kupacService = kupacService;
    }

    public void setParametriKaseService(ParametriKaseService parametriKaseService)
    {
        this.parametriKaseService = parametriKaseService;
    }

    public void setKomponenteStolaService(KomponenteStolaService komponenteStolaService)
    {
        this.komponenteStolaService = komponenteStolaService;
    }

    public void setArtikalCjenikaService(ArtikalCjenikaService artikalCjenikaService)
    {
        this.artikalCjenikaService = artikalCjenikaService;
    }

    public void setParametarService(ParametarService parametarService)
    {
        this.parametarService = parametarService;
    }

    @Override
    public List<String> getNotCriticalExceptionMessages()
    {
        // The list itself is returned, so callers see later additions and can change it.
        return errorMesssages;
    }
    
    public void setStolService(StolService stolService)
    {
        this.stolService = stolService;
    }
}
