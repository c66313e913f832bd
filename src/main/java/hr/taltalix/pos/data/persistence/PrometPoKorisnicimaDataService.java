/*
 * Declares lookups of PrometPoKorisnicima records on top of the IzvjestajDataService contract,
 * filtered by combinations of Kasa, Konobar and a date. Finder methods return lists of records,
 * and count and sum variants return single Integer or BigDecimal totals.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.PrometPoKorisnicima;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public interface PrometPoKorisnicimaDataService extends IzvjestajDataService<PrometPoKorisnicima> {

	public List<PrometPoKorisnicima> findByKonobar(Konobar konobar, Date datum);
	
	public List<PrometPoKorisnicima> findByKasaKonobar(Kasa kasa, Konobar konobar, Date datum);
	
	public List<PrometPoKorisnicima> findByKasaKonobarPOSt(Kasa kasa, Konobar konobar, Date datum);
	
	public List<PrometPoKorisnicima> findByKasaKonobarPOS(Kasa kasa, Konobar konobar, Date datum);
	
	public List<PrometPoKorisnicima> findKasnoFiskalizirani(Kasa kasa, Date datum);

	/**
	 * This overload and the next differ only by the extra Kasa argument; the same pairing holds
	 * for findSumNenaplaceno.
	 */
	public Integer findCountNenaplaceno(Konobar konobar, Date datum);
	
	public Integer findCountNenaplaceno(Kasa kasa, Konobar konobar, Date datum);

	/**
	 * This takes only a Kasa, with no date argument, unlike the other counts.
	 */
	public Integer findCountNefiskalizirani(Kasa kasa);

	public Integer findCountKasnoFiskalizirani(Kasa kasa, Date datum);
	
	public BigDecimal findSumNenaplaceno(Konobar konobar, Date datum);
	
	public BigDecimal findSumNenaplaceno(Kasa kasa, Konobar konobar, Date datum);
	
	/**
	 * The waiter is passed as a Long id rather than a Konobar, together with a vrsta string.
	 */
	public BigDecimal findSumNapojnica(Kasa kasa, Long konobarId, Date datum, String vrsta);

	/**
	 * Declares the checked ServiceException from hr.taltalix.common.data. The other finders declare no
	 * checked exception.
	 */
	public List<PrometPoKorisnicima> findByRazdoblje(Kasa kasa, Date datumOd, Date datumDo, String oznaka) throws  ServiceException;
	
}
