/*
 * Aggregates receipt items into per-rate tax lines for fiscal messages. Both public methods feed
 * each item's rate, taxable base and tax amount into a map keyed by rate, summing the bases and
 * amounts of items that share a rate. Each group is then converted into the FiskalniPorez type the
 * target fiscal system expects. Output order follows HashMap iteration, not rate order.
 */
package hr.taltalix.pos.fiskalizacija;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.calc.OsnovicaZaPorezCalculator;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.fiskalizacija.hr.IIIFiskalPorez;
import hr.taltalix.pos.fiskalizacija.si.IIIFiskalTaxesPerSeller;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public final class IIIFiskalPorezCalculator {

    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

    private IIIFiskalPorezCalculator() {
    }

    /**
     * HR, AT and a null system all produce IIIFiskalPorez entries, and SI produces
     * IIIFiskalTaxesPerSeller. Any other value raises a RuntimeException with a localized message.
     * Zero-rate VAT groups are kept.
     */
    public static Collection<FiskalniPorez> calculatePdv(
            final Collection<Stavka> stavke, final OsnovicaZaPorezCalculator osnovicaZaPorezCalculator, final OznakaFiskalnogSustava oznakaFiskalnogSustava) {
        final Map<BigDecimal, PoreznaStavka> pdvMap = new HashMap<>();
        for (final Stavka stavka : stavke) {
            addPorez(pdvMap, stavka.getStopaPdv(), osnovicaZaPorezCalculator.calculate(stavka), stavka.getIznosPdv());
        }
        if (OznakaFiskalnogSustava.HR.equals(oznakaFiskalnogSustava) || OznakaFiskalnogSustava.AT.equals(oznakaFiskalnogSustava) || null == oznakaFiskalnogSustava) {
            return convertToIIIFiskalPorez(pdvMap);
        } else if (OznakaFiskalnogSustava.SI.equals(oznakaFiskalnogSustava)) {
            return convertToIIIFiskalTaxesPerSeller(pdvMap);
        } else {
            throw new RuntimeException(BUNDLE.getString("error.nepoznataOznakaFisk"));
        }
    }

    /**
     * Groups by stopaPpot and iznosPpot, and always returns the IIIFiskalPorez form whatever the
     * fiscal system.
     */
    public static Collection<FiskalniPorez> calculatePnp(
            final Collection<Stavka> stavke, final OsnovicaZaPorezCalculator osnovicaZaPorezCalculator) {
        final Map<BigDecimal, PoreznaStavka> ppotMap = new HashMap<>();
        for (final Stavka stavka : stavke) {
            addPorez(ppotMap, stavka.getStopaPpot(), osnovicaZaPorezCalculator.calculate(stavka), stavka.getIznosPpot());
        }
        return convertToIIIFiskalPorezPNP(ppotMap);
    }

    private static Collection<FiskalniPorez> convertToIIIFiskalPorezPNP(final Map<BigDecimal, PoreznaStavka> ppotMap) {
        final Collection<FiskalniPorez> fiskPnp = new ArrayList<>();
        for (final PoreznaStavka porez : ppotMap.values()) {
            // compareTo ignores scale, so a zero rate is dropped whether it is written as 0, 0.0
            // or 0.00. Items whose rate is zero therefore add no line.
            if (porez.stopa.compareTo(BigDecimal.ZERO) != 0) {
                fiskPnp.add(IIIFiskalPorez.createFromBigDecimal(porez.stopa, porez.getOsnovica(), porez.getIznos()));
            }
        }
        return fiskPnp;
    }

    private static Collection<FiskalniPorez> convertToIIIFiskalPorez(final Map<BigDecimal, PoreznaStavka> ppotMap) {
        final Collection<FiskalniPorez> fiskPnp = new ArrayList<>();
        for (final PoreznaStavka porez : ppotMap.values()) {
            fiskPnp.add(IIIFiskalPorez.createFromBigDecimal(porez.stopa, porez.getOsnovica(), porez.getIznos()));
        }
        return fiskPnp;
    }

    private static Collection<FiskalniPorez> convertToIIIFiskalTaxesPerSeller(final Map<BigDecimal, PoreznaStavka> ppotMap) {
        final Collection<FiskalniPorez> fiskPnp = new ArrayList<>();
        for (final PoreznaStavka porez : ppotMap.values()) {
            fiskPnp.add(IIIFiskalTaxesPerSeller.createFromBigDecimal(porez.stopa, porez.getOsnovica(), porez.getIznos()));
        }
        return fiskPnp;
    }

    /**
     * The rate is rounded before lookup because BigDecimal.equals, and so HashMap, treats 25.0 and
     * 25.00 as different keys; after setScale(2) both become 25.00. Each tax amount is rounded
     * half-up before summing, so items of 1.255 and 1.245 add up as 1.26 + 1.25 = 2.51. The base
     * is summed unrounded.
     */
    private static void addPorez(final Map<BigDecimal, PoreznaStavka> porezMap, BigDecimal stopa, BigDecimal osnovica,
            BigDecimal iznos) {
        stopa = stopa.setScale(2, RoundingMode.HALF_UP);
        iznos = iznos.setScale(2, RoundingMode.HALF_UP);
        final PoreznaStavka porez = porezMap.get(stopa);
        if (null == porez) {
            porezMap.put(stopa, new PoreznaStavka(stopa, osnovica, iznos));
        } else {
            porez.add(osnovica);
            porez.addIznos(iznos);
        }
    }

    /**
     * Running totals for one rate; equality and hash use the rate alone, matching the map key.
     */
    private static class PoreznaStavka {

        /**
         * Already rounded to two decimals by addPorez.
         */
        private final BigDecimal stopa;
        private BigDecimal osnovica;
        private BigDecimal iznos;

        public PoreznaStavka(final BigDecimal stopa, final BigDecimal osnovica, final BigDecimal iznos) {
            this.osnovica = osnovica;
            this.stopa = stopa;
            this.iznos = iznos;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            final PoreznaStavka pdvStavka = (PoreznaStavka) o;

            if (stopa != null ? !stopa.equals(pdvStavka.stopa) : pdvStavka.stopa != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            return stopa != null ? stopa.hashCode() : 0;
        }

        public BigDecimal getOsnovica() {
            return osnovica;
        }

        /**
         * A null running total takes the incoming value and a null increment is ignored, so the
         * sum stays null only while every contribution is null.
         */
        public void add(final BigDecimal osnovica) {
            if (null == this.osnovica) {
                this.osnovica = osnovica;
            } else if (null != osnovica) {
                this.osnovica = this.osnovica.add(osnovica);
            }
        }

        public void addIznos(final BigDecimal pdvIznos) {
            if (null == iznos) {
                iznos = pdvIznos;
            } else if (null != pdvIznos) {
                iznos = iznos.add(pdvIznos);
            }
        }

        public BigDecimal getIznos() {
            return iznos;
        }

        public BigDecimal getStopa() {
            return stopa;
        }
    }
}
