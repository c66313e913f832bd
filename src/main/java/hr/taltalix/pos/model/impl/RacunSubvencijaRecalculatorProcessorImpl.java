/*
 * Applies a prepaid-card subsidy limit to an open bill's discount and then recalculates the bill.
 * The limit is looked up by address id when one is set, otherwise by register, bill and card
 * number, where the card falls back to the bill's own card. When the first limit is exceeded, the
 * regular discount is capped at the limit and the excess becomes a loyalty discount. When the
 * second limit is then exceeded, all discounts are cleared, an error message is stored for
 * getError, and an exception is thrown if throwException was requested. Recalculation runs once
 * for the bill, or once per payment holder when holders were supplied.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.paycardplugin.PrepaidSubvencijaLimit;
import hr.taltalix.pos.calc.RacunCalculator;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.PopustTip;
import hr.taltalix.pos.model.RacunSubvencijaRecalculatorProcessor;
import hr.taltalix.pos.prepaid.PrepaidManager;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

public class RacunSubvencijaRecalculatorProcessorImpl extends AbstractRacunProcessor implements RacunSubvencijaRecalculatorProcessor {

    private RacunCalculator racunCalculator;
    private List<NaplataDataHolder> naplataDataHolders;
    private PrepaidManager prepaidManager;
    private boolean throwException;
    private String error;
    private String prepaidCard;
    private Long adresaId;

    @Override
    protected void checkFinish() throws ProcessorException {
        super.checkFinish();
        if (!kasa.isDozvoljenUnos()) {
            throw new ProcessorException(BUNDLE, "error.kasa.nijeOtvorena");
        }
        if (!racun.isOtvoren()) {
            throw new ProcessorException(BUNDLE, "error.racun.narMoraBitiOtvorena");
        }
    }

    @Override
    public void doProcessorStuff() throws ProcessorException {
        PrepaidSubvencijaLimit limit = getSubvencijaLimit();
        if (Objects.isNull(limit)) {
            // No limit applies, or the bill is flagged as having no discount, so nothing is
            // changed or recalculated.
            return;
        }
        if (racun.isWithoutPopust()) {
            return;
        }
        BigDecimal subvencija = BigDecimal.ZERO;

        racun.setSubvencija(true);
        if (prepaidManager.isFirstSubvencijaLimitPrekoracen(limit, racun)) {
            // Example: a discount amount of 30 with a limit of 20 leaves subvencija = 10 and caps
            // the regular discount at 20.
            BigDecimal iznosLimita = getIznosLimita(limit);
            subvencija = racun.getIznosPopust().subtract(iznosLimita);
            racun.setIznosPopust(iznosLimita);
            racun.setPopustTip(PopustTip.POSTOTAK);
        }

        if (subvencija.compareTo(BigDecimal.ZERO) > 0) {
            // Continuing the example, the loyalty discount becomes 10 and the total discount goes
            // back to 20 + 10 = 30, now split into a regular part and a loyalty part.
            racun.setLoyaltyIznosPopust(subvencija);
            racun.setIznosPopust(racun.getIznosPopust().add(subvencija));
            racun.setPopustTip(PopustTip.POSTOTAK);
            if (prepaidManager.isSecondSubvencijaLimitPrekoracen(limit, racun)) {
                racun.setIznosPopust(BigDecimal.ZERO);
                racun.setLoyaltyIznosPopust(BigDecimal.ZERO);
                racun.setStopaPopust(BigDecimal.ZERO);
                racun.setLoyaltyStopaPopust(BigDecimal.ZERO);
                racun.setSubvencija(false);
                racunCalculator.calculate(racun);
                // If throwException is false, execution continues below and the bill is
                // recalculated again with the cleared discounts.
                this.error = BUNDLE.getString("message.prekoracenLimitSubvencije");
                if (throwException) {
                    throw new ProcessorException(error);
                }
            }
        }

        // With no payment holders, the calculation is done for the order alone.
        if (isCalculateForNarudzba()) {
            racunCalculator.calculate(racun);
            return;
        }

        for (NaplataDataHolder dataHolder : naplataDataHolders) {
            // The flag is reset before every holder's calculation so that none of them changes the
            // payment total.
            racunCalculator.setChangeNaplataTotal(false);
            racunCalculator.calculate(racun, dataHolder.getNaplataRacuna());
        }
    }

    private BigDecimal getIznosLimita(PrepaidSubvencijaLimit limit) {
        // A negative limit is treated as zero, so the whole discount then counts as excess.
        if (limit.getLimit().compareTo(BigDecimal.ZERO) < 0) {
            return BigDecimal.ZERO;
        }
        return limit.getLimit();
    }

    private PrepaidSubvencijaLimit getSubvencijaLimit() {
        if (Objects.nonNull(adresaId)) {
            return prepaidManager.getSubvencijaLimit(racun, adresaId);
        }
        return prepaidManager.getSubvencijaLimit(kasa, racun, getPrepaidCard());
    }

    private String getPrepaidCard() {
        if (UtilitiesText.isNullOrEmpty(prepaidCard)) {
            return racun.getPrepaidCard();
        }
        return prepaidCard;
    }

    private boolean isCalculateForNarudzba() {
        return Objects.isNull(naplataDataHolders) || naplataDataHolders.isEmpty();
    }

    public void setRacunCalculator(RacunCalculator racunCalculator) {
        this.racunCalculator = racunCalculator;
    }

    @Override
    public void setNaplataDataHolders(List<NaplataDataHolder> naplataDataHolders, boolean throwException) {
        this.naplataDataHolders = naplataDataHolders;
        this.throwException = throwException;
    }

    @Override
    public String getError() {
        return error;
    }

    @Override
    public void setPrepaidCard(String brojKartice) {
        this.prepaidCard = brojKartice;
    }

    @Override
    public void setAdresaId(Long adresaId) {
        this.adresaId = adresaId;
    }

    public void setPrepaidManager(PrepaidManager prepaidManager) {
        this.prepaidManager = prepaidManager;
    }
}
