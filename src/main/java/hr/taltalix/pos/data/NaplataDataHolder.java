/*
 * Pairs one bill payment (NaplataRacuna) with its payment method (VrstaNaplate) and a consumed
 * flag. Lists of these pairs can be built from payments, split back into parallel lists, or used
 * to make new payments. collectNaplataList wraps payments without a method, so setVrstaNaplate
 * must be called on each holder before extractVrsteNaplateList or isPrekoracenMaxTotal depend on
 * it. The two clone methods build a fresh payment from the held one, either moved to another
 * method or as its storno, numbered one past a given last number, and wrap it in a new holder. For
 * a holder without a payment, getRbr, getTotal and isStornoNaplata answer -1, zero and false.
 */
package hr.taltalix.pos.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NaplataDataHolder {
    
    /**
     * Samo jedna instanca naplate.
     * 
     */
    private NaplataRacuna naplataRacuna;
    private VrstaNaplate vrstaNaplate;
    private boolean consumed;
    /**
     * Fixed when the holder is built: true when no payment is given or the payment is flagged as
     * included in the total; setNaplataRacuna does not recompute it.
     */
    private final boolean isUkljucenaUTotal;

    /**
     * Konstruktor
     * 
     * 
     * @param naplataRacuna, vrstaNaplate
     */
    public NaplataDataHolder(NaplataRacuna naplataRacuna, VrstaNaplate vrstaNaplate) {
        this.naplataRacuna = naplataRacuna;
        this.vrstaNaplate = vrstaNaplate;

        this.isUkljucenaUTotal = Objects.isNull(naplataRacuna) || naplataRacuna.isIznosUkljucenUTotal();

    }

    public static NaplataDataHolder create(NaplataRacuna naplataRacuna, VrstaNaplate vrstaNaplate) {    
        return new NaplataDataHolder(naplataRacuna, vrstaNaplate);

    }

    public void setConsumed(boolean isUsed) {
        this.consumed = isUsed;
    }

    public boolean isConsumed() {
        return consumed;
    }
    
    /**
     * Konstruktor.
     * 
     * 
     * @param naplataRacuna
     */
    public NaplataDataHolder(NaplataRacuna naplataRacuna) { 
        // vrstaNaplate stays null here until the caller sets it with setVrstaNaplate.
        this.naplataRacuna = naplataRacuna;

        this.isUkljucenaUTotal = Objects.isNull(naplataRacuna) || naplataRacuna.isIznosUkljucenUTotal();
    }

    // getters and setters
    public NaplataRacuna getNaplataRacuna() {
        return naplataRacuna;
    }

    public void setNaplataRacuna(NaplataRacuna naplataRacuna) {
        this.naplataRacuna = naplataRacuna;
    }

    public VrstaNaplate getVrstaNaplate() {
        return vrstaNaplate;
    }

    public void setVrstaNaplate(VrstaNaplate vrstaNaplate) {
        this.vrstaNaplate = vrstaNaplate;
    }

    /**
     * Izdvaja listu naplata iz liste NaplataDataHolder instanci.
     * NaplataDataHolder instance moraju imati naplatu koja nije prazna (null).
     * 
     * Ovu metodu je potrebo pozvati tek nakon iniciranja sredstva naplate
     * i inicirane naplate (vidjeti metode setNaplataRacuna i setVrstaNaplate)
     * 
     * 
     * @param naplataDataHolders, lista NaplataDataHolder instanci
     * 
     * @return lista NaplataRacuna instanci
     */
    public static List<NaplataRacuna> extractNaplataList(List<NaplataDataHolder> naplataDataHolders) {
        // Keeps input order, so entry i of the result belongs to holder i; a holder without a
        // payment adds a null entry, an empty input gives an empty list and a null list fails with
        // NullPointerException.
        List<NaplataRacuna> naplataRacunaList = new ArrayList<>();
        for (NaplataDataHolder naplataDataHolder : naplataDataHolders) { 
            naplataRacunaList.add(naplataDataHolder.getNaplataRacuna());     
        }
        return naplataRacunaList;
    }

    /**
     * Izdvaja listu sredstava naplata iz psrosljedene liste
     * instaci NaplataDataHolder.
     * 
     * 
     * @param naplataDataHolders, lista instanci NaplataDataHolder
     *        koja ima svaka definiranu vrstu naplate
     * 
     * @return lista sredstava naplata.
     */
    public static List<VrstaNaplate> extractVrsteNaplateList(List<NaplataDataHolder> naplataDataHolders) {
        // Same order-preserving walk as extractNaplataList; holders made by collectNaplataList add
        // null here until setVrstaNaplate is called.
        List<VrstaNaplate> vrstaNaplateList = new ArrayList<>();
        for (NaplataDataHolder naplataDataHolder : naplataDataHolders) { 
            vrstaNaplateList.add(naplataDataHolder.getVrstaNaplate());     
        }
        return vrstaNaplateList;
    }

    /**
     * Collect naplata instances.
     * Kasnije analogija (inverznost) ovoj metodi su metode
     * extractNaplataList i extractVrsteNaplateList.
     * 
     * 
     * @param naplataRacunaList, lista NaplataRacuna objekata
     * 
     * @return lista NaplataDataHolder objekata
     */
    public static List<NaplataDataHolder> collectNaplataList(List<NaplataRacuna> naplataRacunaList) {
        List<NaplataDataHolder> naplataDataHolderList = new ArrayList<>();
        for (NaplataRacuna naplataRacuna : naplataRacunaList) {
            // Uses the one-argument constructor, so each new holder has no payment method and
            // consumed is false.
            naplataDataHolderList.add(new NaplataDataHolder(naplataRacuna));
        }
        return naplataDataHolderList;
    }

    public NaplataDataHolder cloneWithNewVrstaNaplate(int redniBrojZadnjeNaplate,
            VrstaNaplate novaVrstaNaplate,
            Long noviCjenikVrstaNaplateId, boolean isAnyPMSEnabled) {

        // The held payment must be non-null, since it is read here and below; the copy keeps its
        // data and only the fields tied to the new method and position are overridden.
        NaplataRacuna novaNaplataRacuna = new NaplataRacuna(naplataRacuna);
        novaNaplataRacuna.syncronizeNaplata(naplataRacuna);
        novaNaplataRacuna.setIznosUkljucenUTotal(naplataRacuna.isIznosUkljucenUTotal());
        novaNaplataRacuna.setCjenikVrstaNaplateId(noviCjenikVrstaNaplateId);
        novaNaplataRacuna.setSredstvoPlacanjaSifra(novaVrstaNaplate.getSifra());
        novaNaplataRacuna.setSredstvoPlacanjaNaziv(novaVrstaNaplate.getNaziv());
        // The copy is numbered one past the given last number, e.g. last 3 gives 4.
        novaNaplataRacuna.setRedniBroj(redniBrojZadnjeNaplate + 1);
        // The two external-system flags are always opposite: with any PMS enabled the copy is
        // marked as coming from it and not yet sent, otherwise it counts as already sent.
        novaNaplataRacuna.setPoslanoVanjskiSustav(!isAnyPMSEnabled);
        novaNaplataRacuna.setFromVanjskiSustav(isAnyPMSEnabled);

        NaplataDataHolder newHolder = NaplataDataHolder.create(novaNaplataRacuna, novaVrstaNaplate);

        return newHolder;
    }

    public NaplataDataHolder cloneForStornoNaplataBezStornoRacuna(Racun racun, int redniBrojZadnjeNaplate, boolean isAnyPMSEnabled) {
        // Starts from the factory's storno of the held payment for this bill, then forces the bill
        // id and mirrors amounts with flipped sign: a total of 12.50 with discount 1.00 becomes
        // -12.50 and -1.00, while discount rate and type are copied unchanged.
        NaplataRacuna stornoNaplata = NaplataRacuna.createPromjenaSredstvaNaplateStorno(naplataRacuna, racun);

        stornoNaplata.setRacunId(racun.getId());
        stornoNaplata.setTotal(naplataRacuna.getTotal().negate());
        stornoNaplata.setIznosPopust(naplataRacuna.getIznosPopust().negate());
        stornoNaplata.setStopaPopust(naplataRacuna.getStopaPopust());
        stornoNaplata.setPopustTip(naplataRacuna.getPopustTip());
        // Negates the guest count already on the storno, not the one on the held payment.
        stornoNaplata.setBrojGostiju(stornoNaplata.getBrojGostiju() * -1);
        stornoNaplata.setFromVanjskiSustav(isAnyPMSEnabled);
        stornoNaplata.setRedniBroj(redniBrojZadnjeNaplate + 1);
        stornoNaplata.setPoslanoVanjskiSustav(!isAnyPMSEnabled);

        // EFT name and transaction id are copied into their own fields only when the matching
        // detail exists on the storno; otherwise those fields keep what the factory set.
        DetaljNaplate eftNaziv = stornoNaplata.getDetaljById(DetaljiNaplateEnum.EFT_NAZIV.getName());
        if (Objects.nonNull(eftNaziv)) {
            stornoNaplata.setEftPosNaziv(eftNaziv.getVrijednost());
        }
        DetaljNaplate eftTransId = stornoNaplata.getDetaljById(DetaljiNaplateEnum.EFT_TRANS_ID.getName());
        if (Objects.nonNull(eftTransId)) {
            stornoNaplata.setStornoEftTransactionId(eftTransId.getVrijednost());
        }

        NaplataDataHolder newHolder = NaplataDataHolder.create(stornoNaplata, vrstaNaplate);

        return newHolder;
    }

    public Integer getRbr() {
        if (null == naplataRacuna ) {
            // -1 marks a holder without a payment.
            return Integer.valueOf(-1);
        }
        return naplataRacuna.getRedniBroj();
    }
    
    public boolean isPrekoracenMaxTotal() {
        if (!hasVrstaNaplateMaksimalniIznos()) {
            return false; // nema definiranog ogranicenja
        }
        // Equal counts as exceeded: a total of -100.00 against a maximum of 100 gives abs 100.00,
        // compareTo 0, so true.
        return this.naplataRacuna.getTotal().abs()
                .compareTo(this.vrstaNaplate.getMaksimalniIznos()) != -1;
    }

    private boolean hasVrstaNaplateMaksimalniIznos() {
        // -1 means no limit; compareTo ignores scale, so -1.00 also means no limit. Requires
        // vrstaNaplate to be set.
        return this.vrstaNaplate.getMaksimalniIznos().compareTo(BigDecimal.valueOf(-1L)) != 0;
    }

    public boolean isUkljucenaUTotal() {
        return this.isUkljucenaUTotal; 
    }

    public boolean isStornoNaplata() {
        if (Objects.isNull(this.naplataRacuna)) {
            return false;
        }
        return this.naplataRacuna.isStornoNaplata();
    }

    public BigDecimal getTotal() {
        if (Objects.isNull(this.naplataRacuna)) {
            return BigDecimal.ZERO;
        }
        return this.naplataRacuna.getTotal();
    }
}
