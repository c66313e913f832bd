/*
 * Imports every cash register from the master-data finder into the local register service, with no
 * filtering by code. It implements the AbstractObjectImportProcessor hooks: the finder and the
 * service supply the two sides, posObjectsContains and getPosObject pair registers by gasId or
 * code, and update copies the fields. Progress text goes to the optional message receiver.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.pos.data.BasicService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.messages.Message;
import hr.taltalix.pos.messages.MessageReceiver;
import hr.taltalix.pos.messages.MessageReceiverAware;

import java.util.Collection;
import java.util.List;

public class KaseImportProcessorImpl extends AbstractObjectImportProcessor<Kasa>
    implements Processor, MessageReceiverAware {

  private MaticniPodaciFinder gastroFinder;
  private KasaService kasaService;
  private MessageReceiver messageReceiver;

  protected Collection<Kasa> getGastroObjects() {
    // Every register the finder returns is imported, so there is no count check here.
    return gastroFinder.findKaseAll();
  }

  protected List<Kasa> getPosObjects() {
    return kasaService.findAll();
  }

  protected void setCommonProperties(Kasa gastroObject) {}

  protected BasicService<Kasa> getService() {
    return (BasicService) kasaService;
  }

  /**
   * Posts a progress message when a receiver is set, then overwrites the local register's fields
   * with the imported values.
   */
  protected void update(Kasa object, Kasa importedObject) {
    if (null != messageReceiver) {
      messageReceiver.post(new Message(importedObject.getSifra() + " - " + importedObject.getNaziv()));
    }
    object.setSifra(importedObject.getSifra());
    object.setNaziv(importedObject.getNaziv());
    object.setOibObveznika(importedObject.getOibObveznika());
    object.setOznakaFiskalnogSustava(importedObject.getOznakaFiskalnogSustava());
    object.setUSustavuPdv(importedObject.getUSustavuPdv());
    object.setOznakaPoslovnogProstora(importedObject.getOznakaPoslovnogProstora());
    object.setFiskalizacijaEnabled(importedObject.getFiskalizacijaEnabled());
    object.setUSustavuPdv(importedObject.getUSustavuPdv());
    object.setAktivno(importedObject.isAktivno());
    object.setOfline(importedObject.isOfline());
    object.setLoyaltySustavEnabled(importedObject.isLoyaltySustavEnabled());
    object.setCentralniKonobari(importedObject.isCentralniKonobari());
    object.setViseNaplata(importedObject.isViseNaplata());
    // This copy includes the NaplataNaDanOdlaska flag as well as the shared register fields.
    object.setNaplataNaDanOdlaska(importedObject.isNaplataNaDanOdlaska());
    object.setOnlinePrijepisPrometa(importedObject.getOnlinePrijepisPrometa());
    // Version 1 is assigned only to registers with no version and an id above -1.
    if (null == object.getVerzija() && object.getId() > -1) {
      object.setVerzija(1);
    }
  }

  protected boolean posObjectsContains(List<Kasa> posObjects, Kasa gastroObject) {
    for (Kasa kasa : posObjects) {
      // A match by gasId is tried only when the local register carries one; otherwise, or on a
      // mismatch, equal codes count as the same register.
      if ((null != kasa.getGasId() && kasa.equalsByGasId(gastroObject)) || equalsBySifra(kasa, gastroObject)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the first local register that matches by the same rule as posObjectsContains, or null
   * when none matches.
   */
  protected Kasa getPosObject(List<Kasa> objects, Kasa gastroObject) {
    for (Kasa kasa : objects) {
      if ((null != kasa.getGasId() && kasa.equalsByGasId(gastroObject)) || equalsBySifra(kasa, gastroObject)) {
        return kasa;
      }
    }
    return null;
  }

  private boolean equalsBySifra(Kasa posObject, Kasa gastroObject) {
    String posSifra = posObject.getSifra();
    String gasSifra = gastroObject.getSifra();
    // The local register's code must not be null, since equals is called on it.
    return posSifra.equals(gasSifra);
  }

  public void setGastroFinder(MaticniPodaciFinder gastroFinder) {
    this.gastroFinder = gastroFinder;
  }

  public void setKasaService(KasaService kasaService) {
    this.kasaService = kasaService;
  }

  public void setMessageReceiver(MessageReceiver messageReceiver) {
    this.messageReceiver = messageReceiver;
  }
}
