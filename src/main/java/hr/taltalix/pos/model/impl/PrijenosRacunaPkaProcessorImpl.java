/*
 * Synchronizes a collection of invoices for one register, creating a fresh synchronize processor
 * for each invoice through the abstract factory method. Invoices already synchronized are skipped.
 * On success the invoice's payments are saved again and counted. When the synchronize processor
 * names another invoice to retry with, both go to retryList, which a second pass processes with
 * retrying disabled. Failure log entries collect in failedLogs, and the counters record how many
 * invoices were transferred out of how many.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.MishSynchronizeProcessor;
import hr.taltalix.pos.model.PrijenosRacunaPkaProcessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class PrijenosRacunaPkaProcessorImpl extends AbstractProcessor implements PrijenosRacunaPkaProcessor {

  private static final Log LOG = LogFactory.getLog(PrijenosRacunaPkaProcessorImpl.class);

  private NaplataRacunaService naplataRacunaService;
  private KonobarService konobarService;
  private Kasa kasa;
  private Collection<Racun> racuni;
  /**
   * Passed unchanged to every synchronize processor; defaults to false.
   */
  private Boolean throwSynchronizeExceptionOnFail = false;

  /**
   * Counts invoices synchronized successfully in either pass.
   */
  private int brojPrebacenihRacuna;
  /**
   * Starts at the input size and grows by one for each retry pair queued.
   */
  private int ukupnoRacuna;
  /**
   * When not set explicitly, this is looked up from the first unsynchronized invoice and reused
   * for every later one.
   */
  private Konobar konobar;
  private final List<hr.taltalix.pos.data.KasaLog> failedLogs = new LinkedList<hr.taltalix.pos.data.KasaLog>();
  /**
   * Holds pairs queued in the first pass: the invoice to retry with, then the original invoice.
   */
  private final List<Racun> retryList = new ArrayList<Racun>();

  
  protected void doProcessorStuff() throws ProcessorException {
    ukupnoRacuna = racuni.size();
    // The first pass may queue retries and the second may not, so retryList is not appended to
    // while it is being iterated.
    syncronizeRacuni(racuni, true);
    syncronizeRacuni(retryList, false);
  }

  
  private void syncronizeRacuni(Collection<Racun> racuniToSync, Boolean retryAllowed) {
    for (Racun racun : racuniToSync) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Sinkronizacija računa " + racun.getRedniBrojRacuna() + " --- " + racun.getMishSyncPodaci());
      }
      // An already synchronized invoice is skipped without touching the counters.
      if (racun.isRacunMishSyncronized()) {
        continue;
      }
      // A new processor is created for each invoice, so no per-invoice state carries over.
      MishSynchronizeProcessor mishSynchronizeProcessor = createMishSynchronizeProcessor();
      mishSynchronizeProcessor.setKasa(kasa);

      if (null == konobar) {
        konobar = getKonobarById(racun.getKonobarId());
      }
      mishSynchronizeProcessor.setKonobar(konobar);
      mishSynchronizeProcessor.setRacun(racun);
      mishSynchronizeProcessor.setMishRevertType(MishSynchronizeProcessor.MISH_REVERT_TYPES.NEUSPJELI_REVERT);
      List<NaplataRacuna> naplataRacunaList = naplataRacunaService.findByRacun(racun);
      // Payment data is handed over only when the invoice has payments; each payment is paired
      // with its payment type.
      if (!naplataRacunaList.isEmpty()) {
        List<NaplataDataHolder> naplataDataHolders = new ArrayList<NaplataDataHolder>();
        for (NaplataRacuna naplataRacuna : naplataRacunaList) {
          VrstaNaplate vrstaNaplate = getVrstaNaplate(naplataRacuna);
          naplataDataHolders.add(NaplataDataHolder.create(naplataRacuna, vrstaNaplate));
        }
        mishSynchronizeProcessor.setNaplataRacuna(naplataDataHolders);
      }
      mishSynchronizeProcessor.setThrowExceptionOnFail(throwSynchronizeExceptionOnFail);
      mishSynchronizeProcessor.finish();
      // On success every payment of the invoice is saved again, and the invoice counts as
      // transferred.
      if(mishSynchronizeProcessor.isRacunSyncronized()){
        if (!naplataRacunaList.isEmpty()) {
          for (NaplataRacuna naplataRacuna : naplataRacunaList) {
            naplataRacunaService.save(naplataRacuna);
          }
        }
        brojPrebacenihRacuna++;
        if (LOG.isDebugEnabled()) {
          LOG.debug(racun.getRedniBrojRacuna() + " Uspješno sinkroniziran");
        }
        continue;
      }
      //Ponovni pokušaj sinkronizacije računa u drugom prolazu
        Racun needToRetry = mishSynchronizeProcessor.needToRetryWith();
        // When a retry target exists in the first pass, it takes the failed invoice's sync data
        // and is queued ahead of it. ukupnoRacuna grows by one: for example, 5 invoices with one
        // retry pair give 6.
        if(needToRetry!=null && retryAllowed){
          needToRetry.setMishSyncPodaci(racun.getMishSyncPodaci());
          retryList.add(needToRetry);
          retryList.add(racun);
          ukupnoRacuna++; // moramo inkrementirati jer zapravo smo u petlji i ukupno je nevalja
          continue;
        }
       //if account could not be saved by retry for some reason
       if (mishSynchronizeProcessor.failedLogMessageExist()) {
         failedLogs.add(mishSynchronizeProcessor.getFailedLogMessage());
       }
      
    }
  }

  private VrstaNaplate getVrstaNaplate(NaplataRacuna naplataRacuna) {
    return naplataRacunaService.findVrstaNaplate(naplataRacuna);
  }

  private Boolean isAkcijaStorno(NaplataRacuna naplataRacuna) {
    // Returns true as soon as any detail type flagged for storno is present on the payment.
    for (DetaljiNaplateEnum detalj : DetaljiNaplateEnum.values()) {
      if (detalj.getForStornoAction() && null != naplataRacuna.getDetaljById(detalj.name())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Must return a new, unconfigured processor on each call.
   */
  public abstract MishSynchronizeProcessor createMishSynchronizeProcessor();
  
  
  
  public void setKasa(Kasa kasa) {
    this.kasa = kasa;
  }

  public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
    this.naplataRacunaService = naplataRacunaService;
  }

  public void setKonobarService(final KonobarService konobarService) {
    this.konobarService = konobarService;
  }

  public int getBrojPrebacenihRacuna() {
    return brojPrebacenihRacuna;
  }

  public void setRacuni(final Collection<Racun> racuni) throws ProcessorException {
    this.racuni = racuni;
  }
  public void setKonobar(Konobar konobar) {
    this.konobar = konobar;
  }

  public int getUkupnoRacuna() {
    return ukupnoRacuna;
  }

  private Konobar getKonobarById(Long konobarId) {
    return konobarService.findById(konobarId);
  }

  public void throwSynchronizeExceptionOnFails(Boolean throwExceptionOnFail) {
    this.throwSynchronizeExceptionOnFail = throwExceptionOnFail;
  }
  
  /**
   * Returns the live list, so callers see entries added by later runs.
   */
  public List<hr.taltalix.pos.data.KasaLog> getFailedLogs(){
    return this.failedLogs;
  }
}
