/*
 * Imports only the cash registers whose codes are in sifreKase, copying them from the master-data
 * finder into the local register service. The work runs through the AbstractObjectImportProcessor
 * hooks: getGastroObjects supplies the filtered source registers, getPosObjects the local ones,
 * and posObjectsContains and getPosObject pair them up. update then copies the fields onto the
 * local register. setSifreKase must be called before the import runs, because getGastroObjects
 * reads the list without a null check.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.BasicService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.messages.Message;
import hr.taltalix.pos.messages.MessageReceiver;
import hr.taltalix.pos.messages.MessageReceiverAware;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

public class KasaBySifraImportProcessorImpl extends AbstractObjectImportProcessor<Kasa>
    implements MessageReceiverAware, KasaBySifraImportProcessor {

  private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
  private MaticniPodaciFinder gastroFinder;
  private KasaService kasaService;
  private MessageReceiver messageReceiver;
  private List<String> sifreKase;

  protected Collection<Kasa> getGastroObjects() {
    Collection<Kasa> kase = new LinkedList<Kasa>();
    for (Kasa kasa : gastroFinder.findKaseAll()) {
      // A register is kept when its code appears anywhere in the requested list; registers with
      // other codes are dropped.
      if (sifreKase.contains(kasa.getSifra())) {
        kase.add(kasa);
      }
    }
    // The import aborts unless exactly one register was found per listed code. For example, codes
    // ["01","02"] with only "01" found gives 1 != 2, and a list ["01","01"] with one "01" found
    // also fails.
    if (kase.size() != sifreKase.size()) {
      throw new ProcessorException(BUNDLE.getString("error.nisuPronadjeneSveKaseProvjerite"));
    }
    return kase;
  }

  protected List<Kasa> getPosObjects() {
    return kasaService.findAll();
  }

  /**
   * Registers need no shared properties set before the import.
   */
  protected void setCommonProperties(Kasa gastroObject) {}

  protected BasicService<Kasa> getService() {
    // The raw cast lets the register service act as the base class's generic service.
    return (BasicService) kasaService;
  }

  protected void update(Kasa object, Kasa importedObject) {
    // The progress message is posted before the copy, and only when a receiver has been set.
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
    object.setOnlinePrijepisPrometa(importedObject.getOnlinePrijepisPrometa());
    // A register without a version gets version 1 only when its id is above -1; with id -1 the
    // version stays null.
    if (null == object.getVerzija() && object.getId() > -1) {
      object.setVerzija(1);
    }
  }

  protected boolean posObjectsContains(List<Kasa> posObjects, Kasa gastroObject) {
    for (Kasa kasa : posObjects) {
      // The gasId comparison is used only when the local register has a gasId; otherwise, or when
      // it does not match, the codes decide. Either match is enough.
      if ((null != kasa.getGasId() && kasa.equalsByGasId(gastroObject)) || equalsBySifra(kasa, gastroObject)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Uses the same match rule as posObjectsContains, so the two always agree; returns the first
   * match in list order, or null.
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
    // The local register's code must be non-null because equals is called on it; a null imported
    // code just fails to match.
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

  public void setSifreKase(List<String> sifreKase) {
    this.sifreKase = sifreKase;
  }
}
