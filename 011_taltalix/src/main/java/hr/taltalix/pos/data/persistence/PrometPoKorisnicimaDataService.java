/*
 * Declares report queries that return PrometPoKorisnicima, on top of IzvjestajDataService for that
 * type. It covers lists filtered by Konobar, Kasa and a date, plus Integer counts and BigDecimal
 * sums.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.PrometPoKorisnicima;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public interface PrometPoKorisnicimaDataService extends IzvjestajDataService<PrometPoKorisnicima> {

    List<PrometPoKorisnicima> findByKonobar(Konobar konobar, Date date);

    public List<PrometPoKorisnicima> findByKasaKonobar(Kasa kasa, Konobar konobar, Date startDate);
    
    /**
     * Naplaćeni promet
     */
    public List<PrometPoKorisnicima> findByKasaKonobarPOSt(Kasa kasa, Konobar konobar, Date date);
    public List<PrometPoKorisnicima> findByKasaKonobarPOS(Kasa kasa, Konobar selectedKonobar, Date datum);
    public List<PrometPoKorisnicima> findKasnoFiskalizirani(Kasa kasa, Date date);

    /**
     * Each count and sum comes in two forms, with and without a Kasa argument, so the result can
     * be asked for across all Kasa entries or for one.
     */
    public Integer findCountNenaplaceno(Konobar selectedKonobar, Date datum);
    public Integer findCountNenaplaceno(Kasa kasa, Konobar selectedKonobar, Date datum);

    /**
     * Unlike the other counts, this one takes no date, only a Kasa.
     */
    public Integer findCountNefiskalizirani(Kasa kasa);

    public Integer findCountKasnoFiskalizirani(Kasa kasa, Date datum);

    public BigDecimal findSumNenaplaceno(Konobar selectedKonobar, Date datum);
    public BigDecimal findSumNenaplaceno(Kasa kasa, Konobar selectedKonobar, Date datum);

}
