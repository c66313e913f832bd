/*
 * Imports the waiters that belong to one cash register from the master-data finder. The
 * register-dependent base class provides the kasa field and the BUNDLE, and this class supplies
 * the source list, the field copy and the progress title.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.model.PodaciKaseImportProcessor;

import java.util.Collection;

public class KonobariImportProcessorImpl extends AbstractKasaDependentImportProcessor<Konobar>
    implements PodaciKaseImportProcessor {
  /**
   * The title is read once from the base class's bundle when the class loads.
   */
  private static final String TITLE = BUNDLE.getString("title.prihvatKorisnika");
  private MaticniPodaciFinder gastroFinder;

  protected Collection<Konobar> getGastroObjects() {
    // kasa is the inherited register; it must be set before the import runs.
    return gastroFinder.findKonobariByKasa(kasa);
  }

  protected void update(Konobar object, Konobar importedObject) {
    // Sifra, name, OIB, foreign operator, active flag and print name are overwritten from the
    // imported waiter.
    object.setSifra(importedObject.getSifra());
    object.setIme(importedObject.getIme());
    object.setOib(importedObject.getOib());
    object.setForeignOperator(importedObject.getForeignOperator());
    object.setAktivno(importedObject.isAktivno());
    object.setNazivZaIspis(importedObject.getNazivZaIspis());
  }

  public void setGastroFinder(MaticniPodaciFinder gastroFinder) {
    this.gastroFinder = gastroFinder;
  }

  public String getTitle() {
    return TITLE;
  }
}
