/*
 * Changes the quantity of one bill item, either by editing the item in place or by cancelling it
 * and adding a replacement. checkFinish validates the item, its bill and the requested quantity,
 * loading the bill from the item's bill id unless setRacun supplied one. doProcessorStuff then
 * branches on whether the item was already sent as an order. Unsent items are edited directly,
 * along with their attachment items, and the bill is recalculated. Sent items are cancelled
 * through the removeStavkeProcessor bean, re-added through addStavkaProcessor with the new
 * quantity, and their attachments are re-added to the new item through addPrilogProcessor.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.persistence.AkcijaKonobaraService;
import hr.taltalix.pos.calc.RacunCalculator;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Slijed;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.StornoTipStavke;
import hr.taltalix.pos.guestordering.PosGuestOrderingService;
import hr.taltalix.pos.model.AddPrilogProcessor;
import hr.taltalix.pos.model.AddStavkaProcessor;
import hr.taltalix.pos.model.PromjenaKolicineStavkeProcessor;
import hr.taltalix.pos.model.RemoveStavkeProcessor;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class PromjenaKolicineStavkeProcessorImpl extends AbstractKasaKonobarProcessor implements PromjenaKolicineStavkeProcessor, ApplicationContextAware {

    private Stavka stavka;
    private Stavka novaStavka;
    private RacunService racunService;
    private BigDecimal kolicina;
    private ApplicationContext applicationContext;
    private RacunCalculator racunCalculator;
    private AkcijaKonobaraService akcijaKonobaraService;
    private StavkaService stavkaService;
    private ArtikalCjenikaService artikalCjenikaService;
    private boolean prihvatCijenaIzPSONarudzbi;
    private Racun racun;
    private PosGuestOrderingService guestOrderingService;

    @Override
    protected void checkFinish() throws ProcessorException {
        super.checkFinish();
        if (null == stavka) {
            throw new ProcessorException(BUNDLE, "error.stavka.nistePostavili");
        }
        if (null == stavka.getRacunId()) {
            throw new ProcessorException(BUNDLE, "error.stavka.nePripadaRacunu");
        }
        // Racun stavke se ucitava kad nije postavljen. Naplacenom racunu ili naplacenoj narudzbi
        // gosta kolicina se ne mijenja.
        if (null == racun) {
            racun = racunService.findById(stavka.getRacunId());
        }
        // The bill must not be paid, and if it comes from a guest order, that order must not be
        // marked paid either; a missing guest order record does not block the change.
        if (racun.isPlaceno()) {
            throw new ProcessorException(BUNDLE, "error.racun.naplacen");
        }
        if (null != racun.getIdNarudzbeGosta()) {
            NarudzbaGosta narudzbaGosta = guestOrderingService.findById_2(racun.getIdNarudzbeGosta());
            if (null != narudzbaGosta && narudzbaGosta.isOznakaPlaceno()) {
                throw new ProcessorException(BUNDLE, "error.nijeMoguceIzmjenitiNaplacenuNarudzbu");
            }
        }
        // compareTo is used instead of equals so that zero at any scale, for example 0.00, is
        // rejected as well.
        if ((null == kolicina) || BigDecimal.ZERO.compareTo(kolicina) == 0) {
            throw new ProcessorException(BUNDLE, "error.kolicina.neispravna");
        }
        if (kolicina.compareTo(Stavka.MAX_KOLICINA) > 0) {
            throw new ProcessorException(BUNDLE, "error.kolicina.prevelika");
        }
        if (kolicina.compareTo(Stavka.MIN_KOLICINA) < 0) {
            throw new ProcessorException(BUNDLE, "error.kolicina.premalena");
        }
        // A negative quantity is allowed only when the waiter has the STORNO_NARUDZBE permission.
        if ((kolicina.compareTo(BigDecimal.ZERO) == -1) && !akcijaKonobaraService.findCanDo(konobar, "STORNO_NARUDZBE")) {
            throw new ProcessorException(BUNDLE, "error.kolicina.nijeDozvoljenaNegativna");
        }
        // Lowering the quantity of an item already sent as an order also requires the
        // STORNO_NARUDZBE permission; raising it does not.
        if (stavka.isPoslanaNarudzba() && (kolicina.compareTo(stavka.getKolicina()) == -1)
                && !akcijaKonobaraService.findCanDo(konobar, "STORNO_NARUDZBE")) {
            throw new ProcessorException(BUNDLE, "error.kolicina.neispravna");
        }
        if (stavka.isPrepaidOznakaProizvoda()) {
            throw new ProcessorException(BUNDLE, "error.kolicina.neispravna");
        }
        // An item that is itself an attachment of another item (it has an idStavkePriloga) cannot
        // have its quantity changed on its own.
        if (Objects.nonNull(stavka.getIdStavkePriloga())) {
            throw new ProcessorException(BUNDLE, "error.kolicina.nijeMoguceMijenjati");
        }
    }

    @Override
    public void doProcessorStuff() throws ProcessorException {
        // An unsent item is changed in place, so getStavka afterwards returns the same object.
        if (!stavka.isPoslanaNarudzba()) {
            stavka.setKolicina(kolicina);
            // intValue drops the fraction, so with idKalkulacije 3 and quantity 2.5 the result is
            // 3 * 2 = 6; toIntExact throws ArithmeticException if the product does not fit in an
            // int.
            stavka.setRaspodjelaKolicina(Math.toIntExact(stavka.getIdKalkulacije() * kolicina.intValue()));
            stavkaService.save(stavka);
            novaStavka = stavka;
            // Attachments are found by the saved item's id and bill id, and each one is given the
            // parent's new quantity.
            promjenaKolicineNeispisanogPriloga(novaStavka);
            racunCalculator.calculate(stavka.getRacunId());
        } else {
            // This local bill shadows the racun field and is reloaded from the service, so it does
            // not depend on what setRacun supplied.
            Racun racun = racunService.findById(stavka.getRacunId());
            // Attachments are read before the cancellation runs, because the remove processor
            // cancels the attachments of the item as well.
            List<Stavka> priloziStavke = stavkaService.findPrilogStavke(racun.getId(), stavka.getId());
            RemoveStavkeProcessor removeStavkeProcessor = (RemoveStavkeProcessor) applicationContext.
                    getBean("removeStavkeProcessor");
            removeStavkeProcessor.setKasa(kasa);
            removeStavkeProcessor.setKonobar(konobar);
            removeStavkeProcessor.setRacun(racun);
            removeStavkeProcessor.setStavka(stavka);
            // PRO_KOLIC marks the cancellation as caused by a quantity change.
            removeStavkeProcessor.setTipStorna(StornoTipStavke.PRO_KOLIC);
            removeStavkeProcessor.finish();
            AddStavkaProcessor addStavkaProcessor = (AddStavkaProcessor) applicationContext.
                    getBean("addStavkaProcessor");
            addStavkaProcessor.setKasa(kasa);
            addStavkaProcessor.setKonobar(konobar);
            addStavkaProcessor.setRacun(racun);
            // The replacement is built from the same price-list article, course, seat, comment and
            // taken-over price, and setIzvornaStavkaId links it back to the cancelled item.
            addStavkaProcessor.setArtikalCjenika(artikalCjenikaService.findById(stavka.getArtikalCjenikaId()));
            String grupa = stavka.getSlijed();
            // A course (Slijed) is passed only when the original item has a course group;
            // otherwise the course is null.
            addStavkaProcessor.setSlijed(null != grupa ? new Slijed(grupa, stavka.getRedoslijedSljeda()) : null);
            addStavkaProcessor.setKolicina(kolicina);
            // The replacement starts as not sent.
            addStavkaProcessor.setPoslanaNarudzba(false);
            addStavkaProcessor.setIzvornaStavkaId(stavka.getId());
            addStavkaProcessor.setPansionskaStavka(stavka.isPansionskaStavka());
            addStavkaProcessor.setStolica(stavka.getStolica());
            addStavkaProcessor.setKomentar(stavka.getKomentar());
            addStavkaProcessor.setPreuzetaCijena(stavka.getPreuzetaCijena());
            // The item's taken-over price is passed as the PSO order price only when
            // prihvatCijenaIzPSONarudzbi is enabled.
            if (prihvatCijenaIzPSONarudzbi) {
                addStavkaProcessor.setCijenaStavkeIzPsoNarudzbe(stavka.getPreuzetaCijena());
            }
            addStavkaProcessor.finish();
            // getStavka will return this newly added item rather than the cancelled one.
            novaStavka = addStavkaProcessor.getStavka();
            promjenaKolicineIspisanogPriloga(priloziStavke, novaStavka, racun);
        }
    }

    private List<Stavka> findPriloziZaStavku(Long idStavke, Long racunId) {
        return stavkaService.findPrilogStavke(racunId, idStavke);
    }

    /**
     * For each old attachment, adds a new attachment of the same price-list article to the new
     * item; with no old attachments it returns before fetching the processor bean.
     */
    private void promjenaKolicineIspisanogPriloga(List<Stavka> stariPrilozi, Stavka novaStavka, Racun racun) {
        if (stariPrilozi.isEmpty()) {
            return;
        }
        AddPrilogProcessor addPrilogProcessor = (AddPrilogProcessor) applicationContext.
                getBean("addPrilogProcessor");
        for (Stavka prilog : stariPrilozi) {
            addPrilogProcessor.setKasa(kasa);
            addPrilogProcessor.setKonobar(konobar);
            addPrilogProcessor.setRacun(racun);
            addPrilogProcessor.setStavka(novaStavka);
            addPrilogProcessor.setArtikalCjenika(artikalCjenikaService.findById(prilog.getArtikalCjenikaId()));

            addPrilogProcessor.finish();
        }
    }

    private void promjenaKolicineNeispisanogPriloga(Stavka stavka) {
        List<Stavka> priloziZaStavku = findPriloziZaStavku(stavka.getId(), stavka.getRacunId());
        for (Stavka prilog : priloziZaStavku) {
            prilog.setKolicina(stavka.getKolicina());
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
        racunService = (RacunService) applicationContext.getBean("racunService");
    }

    @Override
    public void setStavka(Stavka stavka) {
        this.stavka = stavka;
    }

    @Override
    public Stavka getStavka() {
        return novaStavka;
    }

    @Override
    public void setKolicina(BigDecimal kolicina) {
        checkProcessorState();
        this.kolicina = kolicina;
    }

    public void setRacunCalculator(RacunCalculator racunCalculator) {
        this.racunCalculator = racunCalculator;
    }

    public void setAkcijaKonobaraService(AkcijaKonobaraService akcijaKonobaraService) {
        this.akcijaKonobaraService = akcijaKonobaraService;
    }

    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }

    public void setArtikalCjenikaService(ArtikalCjenikaService artikalCjenikaService) {
        this.artikalCjenikaService = artikalCjenikaService;
    }

    @Override
    public void setPrihvatCijenaIzPSONarudzbi(boolean prihvatCijenaIzPSONarudzbi) {
        this.prihvatCijenaIzPSONarudzbi = prihvatCijenaIzPSONarudzbi;
    }

    public void setRacun(Racun racun) {
        checkProcessorState();
        this.racun = racun;
    }

    public void setGuestOrderingService(PosGuestOrderingService guestOrderingService) {
        this.guestOrderingService = guestOrderingService;
    }
}
