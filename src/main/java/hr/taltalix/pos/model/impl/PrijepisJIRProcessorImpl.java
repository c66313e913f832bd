/*
 * Copies the fiscal identifiers of a register's fiscalized invoices for one date into the master
 * data through GastroUpdater. Before writing it checks three things: the date must not be the
 * register's open entry day, there must be fiscalized invoices for that date, and, unless online
 * transcription is enabled, the turnover for that date must already be exported. On a NOVA_VEZA
 * connection it commits after the write and rolls back on any failure.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.persistence.MISHSupport;
import hr.taltalix.pos.data.GasRacunJIR;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.persistence.GastroUpdater;
import hr.taltalix.pos.model.IzvozPrometnihPodatakaProcessor;
import hr.taltalix.pos.plugins.model.ConnectionType;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Date;

public class PrijepisJIRProcessorImpl extends AbstractProcessor implements IzvozPrometnihPodatakaProcessor {

  private RacunService racunService;
  private GastroUpdater gastroUpdater;
  private MaticniPodaciFinder gastroFinder;

  private Kasa kasa;
  private Date datumZaIzvoz;
  private Boolean deleteExisting;
  
  public Kasa getKasa() {
    return kasa;
  }
  public void setKasa(Kasa kasa) {
    this.kasa = kasa;
  }
  public Date getDatumZaIzvoz() {
    return datumZaIzvoz;
  }
  public void setDatumZaIzvoz(Date datumZaIzvoz) {
    // Stored after normalizing through UtilitiesDate.getDate, the same call used when comparing it
    // with the register's date.
    this.datumZaIzvoz = UtilitiesDate.getDate(datumZaIzvoz);
  }
  public void setDeleteExisting(boolean deleteExisting) {
    this.deleteExisting = deleteExisting;
  }
  /**
   * The waiter name is accepted and ignored.
   */
  public void setImeKonobara(String imeKonobara) {}
  
  protected void doProcessorStuff() throws ProcessorException {
    // Refuses when the chosen date is the register's current date and entry is still allowed on
    // it.
    if(UtilitiesDate.getDate(datumZaIzvoz).equals(kasa.getDatum()) && kasa.isDozvoljenUnos()) {
      throw new ProcessorException(MessageFormat.format(BUNDLE.getString("message.blagajnaJeOtvorenaZaDan") + "{0}!", UtilitiesDate.format(datumZaIzvoz)));
    }
    Collection<GasRacunJIR> racuni = racunService.getFiskaliziraniRacuniZaDatum(kasa, datumZaIzvoz);
    if(racuni.isEmpty()) {
      throw new ProcessorException(BUNDLE.getString("message.nemaFiskRacunaNaOdabraniDatum"));
    }
    // Without online transcription, the turnover for that date must already be exported.
    if (!kasa.getOnlinePrijepisPrometa() && !gastroFinder.findPrometIzvezen(kasa, datumZaIzvoz)) {
        throw new ProcessorException(MessageFormat.format(BUNDLE.getString("message.prometZaDan") + "{0} " + BUNDLE.getString("message.nijeIzvezen"), UtilitiesDate.format(datumZaIzvoz)));
    }
    try {
      if (null != kasa && null != racuni) {
        gastroUpdater.prijepisJIR(kasa, racuni);
      }
      // The commit and rollback happen here only on a NOVA_VEZA connection; on other connection
      // types this method does neither.
      if (MISHSupport.getCurrentConnectionType().equals(ConnectionType.NOVA_VEZA)) {
        MISHSupport.getConnection().commit();
      }
    } catch (Exception e) {
      if (MISHSupport.getCurrentConnectionType().equals(ConnectionType.NOVA_VEZA)) {
        try {
          MISHSupport.getConnection().rollback();
        } catch (Exception e1) {
          // If the rollback itself fails, its exception is thrown in place of the original one.
          throw new ProcessorException(e1);
        }
      }
      throw new ProcessorException(e);
    }
  }
  
  public void setGastroUpdater(GastroUpdater gastroUpdater) {
    this.gastroUpdater = gastroUpdater;
  }
  public void setGastroFinder(MaticniPodaciFinder gastroFinder) {
    this.gastroFinder = gastroFinder;
  }
  public void setRacunService(RacunService racunService) {
    this.racunService = racunService;
  }
}
