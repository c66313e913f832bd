/*
 * Cancels or deletes one or more items on an open, unpaid bill, together with their attachment
 * items, and then recalculates the bill once. checkFinish requires an open register, a non-empty
 * list containing no already cancelled items, an open bill that contains the items, and no payment
 * on the bill or its guest order. For each item, its attachments are loaded first; the item is
 * then either deleted or matched by a new storno item, and each attachment is handled the same way
 * and linked to the parent's result. The storno items created are collected and returned by
 * getStorniraneStavke, while deleted items are not.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.calc.RacunCalculator;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.StornoTipStavke;
import hr.taltalix.pos.guestordering.PosGuestOrderingService;
import hr.taltalix.pos.model.RemoveStavkeProcessor;
import hr.taltalix.pos.model.StavkaFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RemoveStavkeProcessorImpl extends AbstractRacunProcessor implements RemoveStavkeProcessor {

    /**
     * The items to process; setStavka and setStavke replace its contents rather than append to
     * them.
     */
    private final List<Stavka> stavke;
    /**
     * Collects only newly created storno items, in creation order across all processed items and
     * their attachments.
     */
    private final List<Stavka> storniraneStavke;
    private StavkaFactory stavkaFactory;
    private RacunCalculator racunCalculator;
    private StavkaService stavkaService;
    private NaplataRacunaService naplataRacunaService;
    private StornoTipStavke stornoTip;
    private PosGuestOrderingService guestOrderingService;

    public RemoveStavkeProcessorImpl() {
        stavke = new ArrayList<>();
        storniraneStavke = new ArrayList<>();
    }

    @Override
    protected void checkFinish() throws ProcessorException {
        super.checkFinish();
        if (!kasa.isDozvoljenUnos()) {
            throw new ProcessorException(BUNDLE, "error.kasa.nijeOtvorena");
        }
        if (null == stavke || stavke.isEmpty()) {
            throw new ProcessorException(BUNDLE, "error.stavka.neMozeteUkoniti0Stavaka");
        }
        if (isAnyStornirana()) {
            throw new ProcessorException(BUNDLE, "error.stavka.ozeteUklonitiStornirane");
        }
        if (!racun.isOtvoren()) {
            throw new ProcessorException(BUNDLE, "error.racun.moraBitiOtvoren");
        }
        // Every requested item must be a valid item of this bill, otherwise the whole operation is
        // rejected.
        if (!stavkaService.findValidneStavkeSadrze(racun, stavke)) {
            throw new ProcessorException(BUNDLE, "error.stavka.nePripadajuIstomRc");
        }
        if (naplataRacunaService.findNaplacen(racun) || racun.isPlaceno()) {
            throw new ProcessorException(BUNDLE, "error.racun.naplacen");
        }
        if (null != racun.getIdNarudzbeGosta()) {
            NarudzbaGosta narudzbaGosta = guestOrderingService.findById_2(racun.getIdNarudzbeGosta());
            if (null != narudzbaGosta && narudzbaGosta.isOznakaPlaceno()) {
                throw new ProcessorException(BUNDLE, "error.nijeMoguceStorniratiNaplacenuNarudzbu");
            }
        }
    }

    private boolean isAnyStornirana() {
        for (Stavka stavka : stavke) {
            if (stavka.isStornirana()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void doProcessorStuff() throws ProcessorException {
        for (Stavka stavka : stavke) {
            stornoStuff(stavka);
        }
        racunCalculator.calculate(racun);
    }

    private void stornoStuff(Stavka stavka) {
        // Attachments are looked up before the parent is handled, while the parent still exists
        // and is not yet cancelled.
        List<Stavka> allStavke = stavkaService.findPrilogStavke(racun.getId(), stavka.getId());
        Stavka storniranaStavka = stornirajStavku(stavka);

        for (Stavka st : allStavke) {
            // When the parent was deleted, stornirajStavku returns the parent itself, so its
            // attachments are linked to the parent's own id instead of a storno id.
            stornirajStavku(st, storniranaStavka.getId());
        }
    }

    private Stavka stornirajStavku(Stavka stavka, Long idStavkePriloga) {
        // Deleted items produce no storno record and are returned unchanged.
        if (isDeletable(stavka)) {
            stavkaService.delete(stavka);
            return stavka;
        }
        Stavka stornoStavka = stavkaFactory.storno(stavka);
        stornoStavka.setPoslanaNarudzba(false);
        stornoStavka.setRedniBroj(stavkaService.findNextRedniBroj(racun));
        stornoStavka.setIdStavkePriloga(idStavkePriloga);
        // The storno item is saved before the cross-links are set, so that getId returns its
        // assigned id.
        stavkaService.save(stornoStavka);
        // The original and its storno point at each other through stornoId and share the same
        // storno type.
        stavka.setStornoId(stornoStavka.getId());
        stavka.setStornoTip(stornoTip);
        stornoStavka.setStornoId(stavka.getId());
        stornoStavka.setStornoTip(stornoTip);
        stornoStavka.setStopaPopust(stavka.getStopaPopust());
        // The storno is marked as sent only for the RAZDVOJENE storno type.
        stornoStavka.setPoslanaNarudzba(stornoTip.equals(StornoTipStavke.RAZDVOJENE));
        stavkaService.save(stavka);
        storniraneStavke.add(stornoStavka);
        return stornoStavka;
    }

    private Stavka stornirajStavku(Stavka stavka) {
        return stornirajStavku(stavka, null);
    }

    /**
     * Items already sent as an order are never deleted. An unsent item is deleted when there is no
     * bill, or when the bill is open and the storno is manual (RUCNI); otherwise it is deleted
     * only if every payment on the bill uses a cash plugin.
     */
    private boolean isDeletable(Stavka stavka) {
        if (!stavka.isPoslanaNarudzba()) {
            if (null != racun) {
                if (racun.isOtvoren() && stornoTip.equals(StornoTipStavke.RUCNI)) {
                    return true;
                }
                return naplataRacunaService.isAllPluginTypeGotovina(racun);
            }
            return true;
        }
        return false;
    }

    @Override
    public void setStavka(Stavka stavka) throws ProcessorException {
        checkProcessorState();
        stavke.clear();
        stavke.add(stavka);
    }

    @Override
    public void setStavke(Collection<Stavka> stavke) throws ProcessorException {
        // A null or empty collection is rejected with IllegalArgumentException before the
        // processor state is checked.
        if (null == stavke || stavke.isEmpty()) {
            throw new IllegalArgumentException();
        }
        checkProcessorState();
        this.stavke.clear();
        this.stavke.addAll(stavke);
    }

    @Override
    public void setTipStorna(StornoTipStavke stornoTip) {
        checkProcessorState();
        this.stornoTip = stornoTip;
    }

    @Override
    public List<Stavka> getStorniraneStavke() {
        return storniraneStavke;
    }

    public void setStavkaFactory(StavkaFactory stavkaFactory) {
        this.stavkaFactory = stavkaFactory;
    }

    public void setRacunCalculator(RacunCalculator racunCalculator) {
        this.racunCalculator = racunCalculator;
    }

    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }

    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }

    public void setGuestOrderingService(PosGuestOrderingService guestOrderingService) {
        this.guestOrderingService = guestOrderingService;
    }
}
