/*
 * Imports waiter permissions from the master-data finder for every configured cash register. For
 * each active waiter of each register, it reads the permitted action codes and price lists from
 * the finder and makes the stored records match them: missing entries are added, entries absent
 * from the source are deleted, and the rest are saved again. All collaborators and the register
 * collection come in through setters and must be set before the processor runs.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.persistence.AkcijaKonobaraService;
import hr.taltalix.pos.data.AkcijaKonobara;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikKonobara;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.data.persistence.KonobarServiceImpl;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KonobariDozvoleImportProcessorImpl extends AbstractProcessor implements KonobariDozvoleImportProcessor {
    private final String TITLE = "Prihvat prava korisnika...";   
    private MaticniPodaciFinder gastroFinder;
    private AkcijaKonobaraService akcijaKonobaraService;
    /**
     * Set through setKase; if it is still null when the run starts, the loop throws a
     * NullPointerException.
     */
    private Collection<Kasa> kase;
    private KonobarServiceImpl konobarService;
    private CjenikService cjenikService;

    @Override
    protected void doProcessorStuff() throws ProcessorException {
        // Each register is handled on its own, and only waiters that the service returns as active
        // for that register are synced.
        for (Kasa kasa : kase) {
            Collection<Konobar> konobari = konobarService.findAktivni(kasa);
            for (Konobar konobar : konobari) {
                Collection<AkcijaKonobara> akcijeKonobaraFromGAS = gastroFinder.findKonobariDozvoleByKasa(kasa, konobar);
                updateAkcijeKonobara(konobar, akcijeKonobaraFromGAS);

                Collection<Cjenik> cjeniciKonobaraFromGAS = gastroFinder.findKonobariDozvoljeniCjeniciByKasa(kasa, konobar);
                updateDozvoljeniCjenici(konobar, cjeniciKonobaraFromGAS, kasa);
            }
        }
    }

    private void updateAkcijeKonobara(Konobar konobar, Collection<AkcijaKonobara> sifraAkcije) {
        List<AkcijaKonobara> akcijeKonobara = akcijaKonobaraService.findByKorisnik(konobar);
        // Starts as every stored action, and each code found in the source is taken out of it, so
        // only stale entries remain. Example: stored {A,B} and source {B,C} leave {A} here, while
        // the list becomes {A,B,C}.
        Set<AkcijaKonobara> akcijeKonobaraToRemove = new HashSet<AkcijaKonobara>(akcijeKonobara);
        for (AkcijaKonobara akcijaZaSifru : sifraAkcije) {             
            AkcijaKonobara akcijaKonobara = new AkcijaKonobara();
            akcijaKonobara.setKonobarId(konobar.getId());
            akcijaKonobara.setSifraAkcije(akcijaZaSifru.getSifraAkcije());
            // Matching relies on AkcijaKonobara.equals, because a new object is compared against
            // the loaded ones. The check also stops a duplicate source code from being added
            // twice.
            if (!akcijeKonobara.contains(akcijaKonobara)) {
                akcijeKonobara.add(akcijaKonobara);
            }
            akcijeKonobaraToRemove.remove(akcijaKonobara);
        }
        // Continuing the example, the list becomes {B,C}, {A} is deleted and {B,C} is saved.
        akcijeKonobara.removeAll(akcijeKonobaraToRemove);
        akcijaKonobaraService.deleteAll(akcijeKonobaraToRemove);
        akcijaKonobaraService.saveAll(akcijeKonobara);
    }

    private void updateDozvoljeniCjenici(Konobar konobar, Collection<Cjenik> dozvoljeniCjenik, Kasa kasa) {
        Collection<CjenikKonobara> dozvoljeniCjenici = konobarService.findDozvoljeniCjenici(konobar);
        Set<CjenikKonobara> dozvoljeniCjeniciToRemove = new HashSet<CjenikKonobara>(dozvoljeniCjenici);
        for (Cjenik cjenikSifra : dozvoljeniCjenik) {
            // Source price lists arrive only as codes, so each one is resolved to this register's
            // own price list.
            Cjenik cjenik = cjenikService.findByKasaSifra(kasa, cjenikSifra.getSifra());
            // A code with no price list on this register is skipped, so any stored link that
            // matches only that code stays in the removal set and is deleted.
            if (null != cjenik) {
                CjenikKonobara cjenikKonobara = new CjenikKonobara();
                cjenikKonobara.setCjenikId(cjenik.getId());
                cjenikKonobara.setKonobarId(konobar.getId());
                if (!dozvoljeniCjenici.contains(cjenikKonobara)) {
                    dozvoljeniCjenici.add(cjenikKonobara);
                }
                dozvoljeniCjeniciToRemove.remove(cjenikKonobara);
            }
        }
        dozvoljeniCjenici.removeAll(dozvoljeniCjeniciToRemove);
        konobarService.deleteAll(dozvoljeniCjeniciToRemove);
        konobarService.saveAll(dozvoljeniCjenici);
  
        // For registers with central waiters, a second pass resolves the same codes against the
        // waiter's own register id. It saves each match and then calls deleteAllExcept with the
        // source collection.
        if (kasa.isCentralniKonobari()) {
            for (Cjenik baseCjenik : dozvoljeniCjenik) {
                Cjenik cjenik = cjenikService.findByKasaSifra(konobar.getKasaId(), baseCjenik.getSifra());
                if (null != cjenik) {
                    konobarService.save(konobar, cjenik);
                }
            }
            konobarService.deleteAllExcept(konobar, dozvoljeniCjenik);
        }

    }

    public void setGastroFinder(MaticniPodaciFinder gastroFinder) {
        this.gastroFinder = gastroFinder;
    }

    public void setAkcijaKonobaraService(AkcijaKonobaraService akcijaKonobaraService) {
        this.akcijaKonobaraService = akcijaKonobaraService;
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @Override
    public void setKase(Collection<Kasa> kase) {
        this.kase = kase;        
    }

    public void setKonobarService(KonobarServiceImpl konobarService) {
        this.konobarService = konobarService;
    }

    public void setCjenikService(CjenikService cjenikService) {
        this.cjenikService = cjenikService;
    }

    public KonobarServiceImpl getKonobarService() {
        return konobarService;
    }

}
