/*
 * Creates and saves a new bill (Racun) for the inherited till and waiter. Callers supply the
 * services, the price list, the table, the guest count and optional guest-order details through
 * setters. checkFinish rejects a till that is not open, a till that already holds bills dated
 * after its business date, and a missing price list. doProcessorStuff copies values from the till,
 * waiter, price list and table into a new bill, saves it through RacunService and exposes it
 * through getRacun.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.persistence.AkcijaKonobaraService;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.model.AddRacunProcessor;

import java.util.Date;
import java.util.Objects;

public class AddRacunProcessorImpl extends AbstractKasaKonobarProcessor implements AddRacunProcessor {

    private Racun racun;
    private Cjenik cjenik;
    private BasicStol basicStol;
    private RacunService racunService;
    private int brojGostiju;

    private KasaService kasaService;
    private AkcijaKonobaraService akcijaKonobaraService;
    private String predracunRBR;
    private String napomena;
    private String komentarNarudzbe;
    private Long idNarudzbeGosta;
    private String brojStolaPSO;
    private String nacinPotrosnjeCard;
    private Long idRezervacijeStola;

    @Override
    protected void checkFinish() throws ProcessorException {

        // Superclass checks run first, and their failures propagate before the till is looked up.
        super.checkFinish();
        // The open-for-entry flag is read from the till that KasaService returns, not from the
        // inherited kasa object.
        Kasa dbKasa = kasaService.find(kasa);
        if (dbKasa.isDozvoljenUnos()) {

            Date datum = kasa.getDatum();
            // A bill may not be added while the till holds bills dated after its current date; the
            // error message shows that date formatted.
            if (racunService.hasRacuniZaDatumVeciOd(kasa, datum)) {

                throw new ProcessorException(BUNDLE, "error.racun.nePostojeZaDatumVeciOd", new Object[]{ TextFormatter.getDate(datum) });
            }
            // A missing price list must fail here, because doProcessorStuff reads its id, name and
            // revenue-place code with no null check.
            if (cjenik == null) {

                throw new ProcessorException(BUNDLE, "error.cjenik.nijeDefiniran", new Object[]{});
            }
        } else {

            // A till that does not allow entry fails with the not-open error, and the date and
            // price list checks are skipped.
            throw new ProcessorException(BUNDLE, "error.kasa.nijeOtvorena", new Object[]{});
        }
    }

    public boolean hasRights() {

        // True only if the waiter service lets the inherited waiter perform the IZRADA_RACUNA
        // action.
        return akcijaKonobaraService.findCanDo(konobar, "IZRADA_RACUNA");
    }

    @Override
    public void doProcessorStuff() throws ProcessorException {

        // Every call builds a fresh bill and replaces the one getRacun returned before.
        racun = new Racun();
        racun.setKonobarId(konobar.getId());
        racun.setCreatorId(konobar.getId());
        racun.setKasaId(kasa.getId());
        // The bill date is the till's business date, while datumVrijeme below is the current clock
        // time.
        racun.setDatum(kasa.getDatum());
        racun.setCjenikId(cjenik.getId());
        racun.setCjenikNaziv(cjenik.getNaziv());
        racun.setSifraMjestaPrihoda(cjenik.getSifraMjestaPrihoda());
        // One timestamp is used for both the creation time and the opening time, so the two are
        // always equal.
        Date datumVrijeme = new Date();
        racun.setDatumVrijeme(datumVrijeme);
        racun.setGodina(kasa.getGodina());
        // With no table set, the table number and the seat are both stored as -1.
        racun.setStol(basicStol != null ? basicStol.getBroj() : -1);
        racun.setStolica(basicStol != null ? basicStol.getStolica() : -1);
        racun.setBrojGostiju(brojGostiju);
        racun.setDomacaValuta(kasa.getDomacaValuta());
        racun.setStranaValuta(kasa.getValuta());
        racun.setTecaj(kasa.getTecaj());
        racun.setTecajIzracun(kasa.getTecajIzracun());
        racun.setKonobarPodaci(konobar != null ? konobar.getKonobarPodaci() : null);
        racun.setNazivKonZaIspis(konobar != null ? konobar.getNazivZaIspis() : null);
        racun.setKonobarOib(konobar != null ? konobar.getOib() : null);
        racun.setForeignOperator(konobar != null ? konobar.getForeignOperator() : null);
        racun.setVrijemeOtvaranja(datumVrijeme);
        // A new bill starts with zero payments.
        racun.setBrojNaplata(0);
        // The order number comes from the till's order counter.
        racun.setRedniBrojNarudzbe(kasaService.sljedeciBrojNarudzbe(kasa.getId()));
        racun.setPredracunRBR(predracunRBR);

        racun.setIdNarudzbeGosta(idNarudzbeGosta != null ? idNarudzbeGosta : null);
        // The note and the order comment are kept only when a guest order id is present; for
        // example, a note "x" with a null idNarudzbeGosta is stored as null.
        racun.setNapomena(napomena != null && idNarudzbeGosta != null ? napomena : null);
        racun.setKomentarNarudzbe(komentarNarudzbe != null && idNarudzbeGosta != null ? komentarNarudzbe : null);
        racun.setBrojStolaPSO(brojStolaPSO != null ? brojStolaPSO : null);
        racun.setNacinPotrosnjeCard(Objects.nonNull(nacinPotrosnjeCard) ? nacinPotrosnjeCard : null);
        racun.setIdRezervacijeStola(Objects.nonNull(idRezervacijeStola) ? idRezervacijeStola : null);
        // The bill is saved only after all fields are filled, so a failure in an earlier getter
        // leaves nothing saved.
        racunService.save(racun);
    }

    @Override
    public void setCjenik(Cjenik cjenik) throws ProcessorException {

        this.cjenik = cjenik;
    }

    @Override
    public void setBasicStol(BasicStol basicStol) throws ProcessorException {

        this.basicStol = basicStol;
    }

    @Override
    public Racun getRacun() {
        return racun;
    }

    @Override
    public RacunService getRacunService() {

        return racunService;
    }

    @Override
    public void setRacunService(RacunService racunService) {

        this.racunService = racunService;
    }

    @Override
    public void setBrojGostiju(int brojGostiju) {

        // Unlike the other setters, the guest count first passes checkProcessorState, so any
        // rejection it raises happens before the value is stored.
        checkProcessorState();
        this.brojGostiju = brojGostiju;
    }

    @Override
    public void setPredracunRBR(String predracunRBR) {
        this.predracunRBR = predracunRBR;
    }

    @Override
    public void setNapomena(String napomena) {
        this.napomena = napomena;
    }

    @Override
    public void setBrojStolaPSO(String brojStolaPSO) {
        this.brojStolaPSO = brojStolaPSO;
    }

    @Override
    public void setKomentarNarudzbe(String komentarNarudzbe) {
        this.komentarNarudzbe = komentarNarudzbe;
    }

    @Override
    public void setIdNarudzbeGosta(Long idNarudzbeGosta) {
        this.idNarudzbeGosta = idNarudzbeGosta;
    }

    @Override
    public void setNacinPotrosnjeCard(String nacinPotrosnjeCard) {
        this.nacinPotrosnjeCard = nacinPotrosnjeCard;
    }

    @Override
    public void setIdRezervacijeStola(Long idRezervacijeStola) {
        this.idRezervacijeStola = idRezervacijeStola;
    }

    public void setAkcijaKonobaraService(AkcijaKonobaraService akcijaKonobaraService) {
        this.akcijaKonobaraService = akcijaKonobaraService;
    }

    /**
     * @param kasaService the kasaService to set
     */
    public void setKasaService(KasaService kasaService) {
        this.kasaService = kasaService;
    }
}
