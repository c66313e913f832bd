/*
 * Turns a Racun and its Kasa, with precomputed tax groups and amounts, into a FiskalniRacun
 * through a builder chain. buildFiskalniRacun draws a fresh UUID message id and fills a
 * FiskalniRacunHRBuilder through getFiskalniRacunBuilder. When the bill carries a pdZKI, it wraps
 * that builder in a PrateciDokumentFiskalnogRacunaBuilder before building. Amounts pass through
 * formatNumberValues and the refundable fee through checkForPovratnaNaknada, and either may return
 * null to leave a value unset. The factory holds only a constant, so instances carry no state
 * between calls.
 */
package hr.taltalix.pos.fiskalizacija.hr.factory;

import hr.taltalix.common.utilities.DateUtilities;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.PovratnaNaknada;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.fiskalizacija.FiskalniPorez;
import hr.taltalix.pos.fiskalizacija.FiskalniRacun;
import hr.taltalix.pos.fiskalizacija.hr.IIIFiskalNaknada;
import hr.taltalix.pos.fiskalizacija.hr.factory.builder.FiskalniRacunHRBuilder;
import hr.taltalix.pos.fiskalizacija.hr.factory.builder.PrateciDokumentFiskalnogRacunaBuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public final class FiskalniRacunHRFactory {

    /**
     * Day.month.year, a literal T, then 24-hour time with seconds; this one pattern is used for
     * both the send time and the bill time.
     */
    private final String DATE_TIME = "dd.MM.yyyy'T'HH:mm:ss";

    private FiskalniRacunHRFactory() {}

    public static FiskalniRacunHRFactory getFactory() {
        return new FiskalniRacunHRFactory();
    }

    public FiskalniRacun buildFiskalniRacun(Racun racun,
                                            Kasa kasa,
                                            Collection<FiskalniPorez> pdv,
                                            Collection<FiskalniPorez> pnp,
                                            BigDecimal iznosOslobodenoPdv,
                                            BigDecimal iznosNePodl,
                                            String vrstaNaplateSifra,
                                            PovratnaNaknada povratnaNaknada) {

        // A new random id is drawn per call, so sending the same bill again produces a different
        // message id.
        final String idPoruke = UUID.randomUUID().toString();

        final FiskalniRacunHRBuilder fiskalniRacunBuilder = getFiskalniRacunBuilder(idPoruke, racun, kasa, pdv, pnp, iznosOslobodenoPdv, iznosNePodl, vrstaNaplateSifra, povratnaNaknada);

        // No pdZKI means a plain bill. Otherwise the populated builder is handed, with that value,
        // to the accompanying-document builder.
        if (UtilitiesText.isNullOrEmpty(racun.getPdZKI())) {
            return fiskalniRacunBuilder.build();
        }
        return getFiskalniRacunForPrateciDokumentBuilder(fiskalniRacunBuilder, racun.getPdZKI()).build();

    }

    private FiskalniRacunHRBuilder getBuilder(Racun racun) {
        if (UtilitiesText.isNullOrEmpty(racun.getPdZKI())) {
            return FiskalniRacunHRBuilder.aBuilder();
        }
        return PrateciDokumentFiskalnogRacunaBuilder.aBuilder();
    }

    private FiskalniRacunHRBuilder getFiskalniRacunBuilder(String idPoruke,
                                                           Racun racun,
                                                           Kasa kasa,
                                                           Collection<FiskalniPorez> pdv,
                                                           Collection<FiskalniPorez> pnp,
                                                           BigDecimal iznosOslobodenoPdv,
                                                           BigDecimal iznosNePodl,
                                                           String vrstaNaplateSifra,
                                                           PovratnaNaknada povratnaNaknada) {

        return FiskalniRacunHRBuilder.aBuilder()
                .setIdPoruke(idPoruke)
                .setDatumVrijeme(DateUtilities.getFormatted(new Date(), DATE_TIME))
                .setOib(kasa.getOibObveznika())
                .setuSustavuPdv(kasa.getUSustavuPdv())
                .setDatumVrijemeRacuna(DateUtilities.getFormatted(racun.getDatumVrijeme(), DATE_TIME))
                .setOznakaSlijednostiBrojaRacuna("N")
                .setBrojcanaOznakaRacuna(racun.getRedniBrojRacuna())
                .setOznakaPoslovnogProstora(kasa.getOznakaPoslovnogProstora())
                .setOznakaNaplatnogUredjaja(kasa.getOznakaNaplatnogUredjaja())
                .setPdv(pdv)
                .setPnp(pnp)
                .setIznosOslobodjenaPdv_11_12_13(formatNumberValues(iznosOslobodenoPdv, false))
                .setIznosNePodlOpor_10(formatNumberValues(iznosNePodl, false))
                .setNaknade(checkForPovratnaNaknada(povratnaNaknada))
                .setIznosUkupno(formatNumberValues(racun.getTotal(), true))
                .setNacinPlacanjaSifra(vrstaNaplateSifra)
                .setOibOperatera(racun.getKonobarOib())
                .setZastitniKod(racun.getZastitniKod())
                .setOznakaNaknadneDostave(racun.isNaknadnaDostavaFiskRacuna())
                .setParagonRacun(racun.getParagonRbr());
    }

    private PrateciDokumentFiskalnogRacunaBuilder getFiskalniRacunForPrateciDokumentBuilder(FiskalniRacunHRBuilder builder,
                                                                                            String predracunZKI) {
        return PrateciDokumentFiskalnogRacunaBuilder.aBuilder()
                .setFiskalniRacunHRBuilder(builder)
                .setPredracunZKI(predracunZKI);
    }

    /**
     * Returns null when there is no fee or it is zero. Otherwise it returns a one-element list
     * labelled "Povratna naknada" with the total rounded half-up to two places, e.g. 0.125 becomes
     * "0.13".
     */
    private List<IIIFiskalNaknada> checkForPovratnaNaknada(PovratnaNaknada povratnaNaknada) {
        if (povratnaNaknada != null ) {
            if(povratnaNaknada.isNotZero()) {
                final IIIFiskalNaknada povratnaNaknadaList =
                        new IIIFiskalNaknada("Povratna naknada",
                                povratnaNaknada.getTotalPovratneNaknade()
                                        .setScale(2, RoundingMode.HALF_UP)
                                        .toString());
                return Collections.singletonList(povratnaNaknadaList);
            }
        }
        return null;
    }

    /**
     * compareTo treats 0 and 0.00 alike, so a zero at any scale counts as zero. Other values are
     * cut, not rounded, to two places toward zero: 12.349 gives "12.34" and -1.239 gives "-1.23".
     */
    private String formatNumberValues(BigDecimal value, Boolean required) {
        if(value.compareTo(BigDecimal.ZERO) == 0 && !required) {
            return null;
        }
        return value.setScale(2, RoundingMode.DOWN).toString();
    }

}
