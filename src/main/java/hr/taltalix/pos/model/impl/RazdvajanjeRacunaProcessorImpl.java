/*
 * Splits an open bill into the bill itself plus one or more new bills. Callers set the items that
 * stay on the original with setStavkeRacuna and register each new bill's items with addRacun.
 * checkFinish then requires that the bill is open, belongs to the set register, and that both
 * collections are non-empty. doProcessorStuff cancels every valid original item not kept and
 * copies quantities onto kept ones, then flags and recalculates the original. For each registered
 * list it then creates a bill carrying over the original's table, guests, notes and price list,
 * and adds copies of the items linked back by source id.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.calc.RacunCalculator;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.BasicStolBuilder;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Slijed;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.StornoTipStavke;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.AddRacunProcessor;
import hr.taltalix.pos.model.AddStavkaProcessor;
import hr.taltalix.pos.model.RazdvajanjeRacunaProcessor;
import hr.taltalix.pos.model.RemoveStavkeProcessor;
import hr.taltalix.pos.wellness.PosWellnessService;
import hr.taltalix.pos.wellness.Rezervacija;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public abstract class RazdvajanjeRacunaProcessorImpl extends AbstractRacunProcessor
	implements RazdvajanjeRacunaProcessor  {

    private ArtikalCjenikaService artikalCjenikaService;
    private CjenikService cjenikService;
    private RacunService racunService;
    private StavkaService stavkaService;

    /**
     * Items that stay on the original bill. As a HashSet, membership and matching depend on
     * Stavka's equals and hashCode, so equal entries collapse into one.
     */
    private final Set<Stavka> preostaleStavke = new HashSet<Stavka>();
    /**
     * One item list per new bill, in the order addRacun was called.
     */
    private final List<List<Stavka>> stavkeNovihRacuna = new LinkedList<List<Stavka>>();
    private RacunCalculator racunCalculator;

    private PosWellnessService posWellnessService;

    /**
     * Validation runs before processing: closed or missing bill, wrong or missing register, an
     * emptied original, or no new bills each abort with a bundle message.
     */
    @Override
    protected void checkFinish() throws ProcessorException {
        super.checkFinish();
        if (null == racun || !racun.isOtvoren()) {
            throw new ProcessorException(BUNDLE, "error.racun.narMoraBitiOtvorena", new Object[0]);
        }

        if (null == kasa || !racun.getKasaId().equals(kasa.getId())) {
            throw new ProcessorException(BUNDLE, "error.racun.nePripadaPostavljenojKasi", new Object[0]);
        }

        if (preostaleStavke.isEmpty()) {
            throw new ProcessorException(BUNDLE, "error.racun.neSmijeOstatiPrazan", new Object[0]);
        }

        if (stavkeNovihRacuna.isEmpty()) {
            throw new ProcessorException(BUNDLE, "error.racun.nisuPostavljeniNovi", new Object[0]);
        }
    }

    @Override
    public void doProcessorStuff() throws ProcessorException {
        // Each valid original item is either cancelled with type RAZDVOJENE, when absent from the
        // kept set, or has its quantity overwritten from the equal kept entry; e.g. an item of
        // quantity 3 whose kept entry has quantity 1 ends with quantity 1.
        for (Stavka stavka : stavkaService.findValidneStavke(racun)) {
            if (!preostaleStavke.contains(stavka)) {
                stornoStavke(stavka);
            } else {
                // The set offers no lookup by equality, so the whole set is scanned for the equal
                // element.
                for (Stavka novaStavka : preostaleStavke) {
                    if (stavka.equals(novaStavka)) {
                        stavka.setKolicina(novaStavka.getKolicina());
                    }
                }
            }
        }
        // Flagging and recalculation come after all cancellations and quantity changes, so the
        // totals reflect the reduced contents.
        racun.setRacunRazdvojenFlag();
        racunCalculator.calculate(racun);

        for (List<Stavka> stavkeList : stavkeNovihRacuna) {
            // Sorts the stored copy in place using Stavka's natural order, which fixes the order
            // items are added to the new bill.
            Collections.sort(stavkeList);
            AddRacunProcessor addRacunProcessor = createAddRacunProcessor();
            addRacunProcessor.setKasa(kasa);
            addRacunProcessor.setKonobar(konobar);
            addRacunProcessor.setCjenik(cjenikService.findById(racun.getCjenikId()));
            // A negative table number means no table, so no BasicStol is passed.
            int stol = racun.getStol();
            addRacunProcessor.setBasicStol(stol > -1
                    ? BasicStolBuilder.getInstance()
                            .withBroj(stol)
                            .withStolica(racun.getStolica())
                            .createBasicStol()
                    : null);
            addRacunProcessor.setBrojGostiju(racun.getBrojGostiju());
            addRacunProcessor.setNapomena(racun.getNapomena());
            addRacunProcessor.setKomentarNarudzbe(racun.getKomentarNarudzbe());
            addRacunProcessor.setIdNarudzbeGosta(racun.getIdNarudzbeGosta());
            addRacunProcessor.setNacinPotrosnjeCard(racun.getNacinPotrosnjeCard());
            try {
                addRacunProcessor.finish();
            } catch (ProcessorException e) {
                throw new ProcessorException(e);
            }
            for (Stavka stavka : stavkeList) {
                AddStavkaProcessor addStavkaProcessor = createAddStavkaProcessor();
                addStavkaProcessor.setKasa(kasa);
                addStavkaProcessor.setKonobar(konobar);
                // Items are attached to the bill the add processor has just created.
                addStavkaProcessor.setRacun(addRacunProcessor.getRacun());
                addStavkaProcessor.setKolicina(stavka.getKolicina());
                addStavkaProcessor.setArtikalCjenika(artikalCjenikaService.findById(stavka.getArtikalCjenikaId()));
                String grupa = stavka.getSlijed();
                addStavkaProcessor.setSlijed(
                    null != grupa ? new Slijed(grupa, stavka.getRedoslijedSljeda()) : null);
                addStavkaProcessor.setPoslanaNarudzba(true);
                addStavkaProcessor.setRezervacija(getRezervacija(stavka.getIdRezervacije()));
                // The source item id links each copy back to the original item.
                addStavkaProcessor.setIzvornaStavkaId(stavka.getId());
                addStavkaProcessor.setStolica(stavka.getStolica());
                addStavkaProcessor.setKomentar(stavka.getKomentar());
                try {
                    addStavkaProcessor.finish();
                } catch (ProcessorException e) {
                    throw new ProcessorException(e);
                }
            }
        }
    }

    /**
     * Converts a failed cancellation into an unchecked UserException, so it leaves
     * doProcessorStuff unwrapped, unlike failures when adding bills or items.
     */
    private void stornoStavke(Stavka stavka) {
        try {
            RemoveStavkeProcessor removeStavkeProcessor = createRemovetavkeProcessor();
            removeStavkeProcessor.setKasa(kasa);
            removeStavkeProcessor.setKonobar(konobar);
            removeStavkeProcessor.setRacun(racun);
            removeStavkeProcessor.setStavka(stavka);
            removeStavkeProcessor.setTipStorna(StornoTipStavke.RAZDVOJENE);
            removeStavkeProcessor.finish();
        } catch (ProcessorException e) {
            throw new UserException(e.getMessage(), e);
        }
    }

    /**
     * A null reservation id gives null without calling the wellness service.
     */
    private Rezervacija getRezervacija(final Long idRezervacije) {
        if (idRezervacije == null) {
            return null;
        }
        return posWellnessService.findRezervacijuById(idRezervacije);
    }


    // processors are supplied by subclasses
    abstract public AddRacunProcessor createAddRacunProcessor();
    abstract public AddStavkaProcessor createAddStavkaProcessor();
    abstract public RemoveStavkeProcessor createRemovetavkeProcessor();


    /**
     * Replaces any previously set items instead of adding to them.
     */
    @Override
    public void setStavkeRacuna(Collection<Stavka> stavke) {
        checkProcessorState();
        preostaleStavke.clear();
        preostaleStavke.addAll(stavke);
    }

    @Override
    public void addRacun(Collection<Stavka> stavke) {
        checkProcessorState();
        stavkeNovihRacuna.add(new LinkedList<Stavka>(stavke));
    }

    @Override
    public Racun getRacun() {
        return racunService.findLastOtvoreni(kasa, konobar);
    }


    @Override
    public RacunService getRacunService() {
        return racunService;
    }

    //SPRING
    @Override
    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
    }

    public void setRacunCalculator(RacunCalculator racunCalculator) {
        this.racunCalculator = racunCalculator;
    }

    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }

    public void setCjenikService(CjenikService cjenikService) {
        this.cjenikService = cjenikService;
    }

    public void setArtikalCjenikaService(ArtikalCjenikaService artikalCjenikaService) {
        this.artikalCjenikaService = artikalCjenikaService;
    }

    public void setPosWellnessService(PosWellnessService posWellnessService) {
        this.posWellnessService = posWellnessService;
    }

}
