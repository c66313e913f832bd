/*
 * Imports master data for a single register. getGastroObjects pulls every register from
 * gastroFinder and keeps only the first one whose sifra matches the inherited kasa, while
 * getPosObjects wraps that same kasa in a one-element list. Registers are matched by gasId when
 * the local register has one, with sifra as a fallback. update copies the imported fields onto the
 * matched local register and posts a progress message when a receiver is set. Collaborators arrive
 * through setters.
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
import hr.taltalix.pos.model.PodaciKaseImportProcessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class KaseMaticniImportProcessorImpl extends AbstractKasaDependentImportProcessor<Kasa> implements Processor, MessageReceiverAware, PodaciKaseImportProcessor {

    private MaticniPodaciFinder gastroFinder;

    private KasaService kasaService;

    private MessageReceiver messageReceiver;

    @Override
    protected Collection<Kasa> getGastroObjects() {
        // Yields at most one element: the first register whose sifra equals kasa's. If no sifra
        // matches, for example kasa has sifra "5" and the finder lacks it, an empty collection
        // comes back.
        Collection<Kasa> kaseAll = gastroFinder.findKaseAll();
        for (Kasa gastroKasa : kaseAll) {
            if (kasa.getSifra().equals(gastroKasa.getSifra())) {
                return Collections.singleton(gastroKasa);
            }
        }

        return Collections.emptyList();
    }

    @Override
    protected List<Kasa> getPosObjects() {
        // The local side is only the inherited kasa, in a new mutable list, so each import
        // compares against that single register.
        ArrayList<Kasa> kasas = new ArrayList<Kasa>();
        kasas.add(kasa);
        return kasas;
    }

    protected void setCommonProperties(Kasa gastroObject) {
    }

    @Override
    protected BasicService<Kasa> getService() {
        // The raw cast adapts KasaService to the generic BasicService type; it is unchecked, so no
        // type check happens here.
        return (BasicService)kasaService;
    }

    @Override
    protected void update(Kasa object, Kasa importedObject) {
        // Posting is optional: with no receiver set, the fields are still copied and no message is
        // sent.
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
        object.setNaplataNaDanOdlaska(importedObject.isNaplataNaDanOdlaska());
        object.setOnlinePrijepisPrometa(importedObject.getOnlinePrijepisPrometa());
        // The version starts at 1 only when it is still null and the id is above -1. For example,
        // id 0 with a null verzija becomes 1, while id -1 stays null.
        if (null == object.getVerzija() && object.getId() > -1) {
            object.setVerzija(1);
        }
    }

    @Override
    protected boolean posObjectsContains(List<Kasa> posObjects, Kasa gastroObject) {
        for (Kasa kasa : posObjects) {
            // Because && binds tighter than ||, a gasId match counts only when the local gasId is
            // non-null. Otherwise, or if that fails, sifra equality decides. The loop variable
            // shadows the kasa field.
            if (null != kasa.getGasId() && kasa.equalsByGasId(gastroObject)
                    || equalsBySifra(kasa, gastroObject)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Kasa getPosObject(List<Kasa> objects, Kasa gastroObject) {
        // Uses the same matching rule as posObjectsContains and returns the first match, or null
        // if nothing matches.
        for (Kasa kasa : objects) {
            if (null != kasa.getGasId() && kasa.equalsByGasId(gastroObject)
                    || equalsBySifra(kasa, gastroObject)) {
                return kasa;
            }
        }
        return null;
    }

    private boolean equalsBySifra(Kasa posObject, Kasa gastroObject) {
        String posSifra = posObject.getSifra();
        String gasSifra = gastroObject.getSifra();
        // A null local sifra throws a NullPointerException here; a null imported sifra just gives
        // false.
        return posSifra.equals(gasSifra);
    }

    /**
     * getGastroObjects dereferences gastroFinder without a null check, so this must be called
     * before an import runs.
     */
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
