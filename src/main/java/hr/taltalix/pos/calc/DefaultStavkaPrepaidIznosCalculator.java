/*
 * Sets the price of a bill's prepaid item so that it offsets the other items, and records the
 * bill's total without the prepaid part. Only the first non-cancelled prepaid, refund or tip item
 * counts. A regular prepaid item is capped either by the bill's remaining balance, when forced, or
 * by the balance from prepaidManager, and is then checked with checkIfDovoljanIznos. The services
 * arrive through setters and must be set before calculate runs.
 */
package hr.taltalix.pos.calc;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.persistence.KasaServiceImpl;
import hr.taltalix.pos.prepaid.MisHPrepaidManager;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.util.Assert;

public class DefaultStavkaPrepaidIznosCalculator implements StavkaPrepiadIznosCalculator {

	private StavkaService stavkaService;
	
	private MisHPrepaidManager prepaidManager;
	
	private KasaServiceImpl kasaService;
	
	
	private final IznosRounder iznosRounder = new DefaultIznosRounder(2);
	
	@Override
	public void calculate(Racun racun, List<Stavka> stavke, Boolean forceMaxPrepaidIznosStavke) {
		Assert.notNull(racun);
		// A non-prepaid bill, or a bill with no live prepaid item, keeps its full total as the
		// total without prepaid.
		if (!racun.isPrepaid()) {
			racun.setTotalBezPrepaida(racun.getTotal());
			return;
		}
		final Stavka stavka = findPrepaid(stavke);
		if (null == stavka) {
			racun.setTotalBezPrepaida(racun.getTotal());
			return;
		}
		// Refund and tip items keep their own amount, which is subtracted from the total: a total
		// of 50 with an item of 10 gives 40.
		if (stavka.isPovratPrepaidSredstava() || stavka.isPrepaidNapojnica() ) {
			racun.setTotalBezPrepaida(racun.getTotal().subtract(stavka.getIznos()));
			return;
		}
		
		final Kasa kasa = kasaService.findById(racun.getKasaId());
		
		// A null Boolean here fails on unboxing. For example, with items of 45 and a remaining
		// balance of 30 the price becomes -30; with a balance of 60 it becomes -45.
		if (forceMaxPrepaidIznosStavke) {
			final BigDecimal preostalo = racun.getPreostaliPrepaidIznos();
			final BigDecimal ukupnaCijenaStavaka = getIznosStavkaNoPrepaid(stavke);
			BigDecimal maxIznos = ukupnaCijenaStavaka;
			if (preostalo.compareTo(ukupnaCijenaStavaka) == -1 ) {
				maxIznos = preostalo;
			}			
			saveJedinicnuCijenuStavke(stavka, maxIznos.negate());
			racun.setTotalBezPrepaida(ukupnaCijenaStavaka);						
		} else {
			final BigDecimal ukupnaCijenaStavaka = getIznosStavkaNoPrepaid(stavke);
			final BigDecimal preostaliPrepaidIznos = prepaidManager.getPreostaliIznosNaRacunu(racun, kasa, racun.getPrepaidCard());
			saveJedinicnuCijenuStavke(stavka, ukupnaCijenaStavaka.negate());
			// Without amount control the price is capped at the balance. With control it keeps the
			// full negative sum, so checkIfDovoljanIznos sees the whole amount.
			if (!prepaidManager.isPrepaidKontrolaIznosa(racun.getKasaId()) 
					&& ukupnaCijenaStavaka.compareTo(preostaliPrepaidIznos) == 1) {								
				saveJedinicnuCijenuStavke(stavka, preostaliPrepaidIznos.negate());
			}
			racun.setTotalBezPrepaida(ukupnaCijenaStavaka);
		}					
		// Receives the positive amount taken from the card, so it checks what was set above.
		prepaidManager.checkIfDovoljanIznos(racun, kasa, stavka.getJedinicnaCijena().negate());
				
	}

	
	private void saveJedinicnuCijenuStavke(Stavka stavka, BigDecimal jedinicnaCijena) {					
		stavka.setJedinicnaCijenaOriginal(jedinicnaCijena);		
		stavka.setJedinicnaCijena(jedinicnaCijena);
	}

	private Stavka findPrepaid(List<Stavka> stavke) {
		for (Stavka stavka : stavke ) {
			if ((Stavka.PREPAID.equals(stavka.getOznakaProizvoda())
				|| Stavka.PREPAID_POVRAT.equals(stavka.getOznakaProizvoda())
				|| Stavka.PREPAID_NAPOJNICA.equals(stavka.getOznakaProizvoda())) 
				&& !stavka.isStornirana()){
				return stavka;
			}
		}
		return null;
	}
		
	/**
	 * Adds every non-cancelled item that has no prepaid product mark, then rounds the sum through
	 * the two-decimal rounder.
	 */
	private BigDecimal getIznosStavkaNoPrepaid(List<Stavka> stavke) {
		BigDecimal ukupno = BigDecimal.ZERO;
		for (Stavka stavka : stavke ) {
			if (!stavka.isStornirana() && !stavka.isPrepaidOznakaProizvoda()) {
				ukupno = ukupno.add(stavka.getIznos());
			}
		}
		return iznosRounder.round(ukupno);
	}
	
	public void setStavkaService(final StavkaService stavkaService) {
		Assert.notNull(stavkaService);
		this.stavkaService = stavkaService;
	}

	public void setPrepaidManager(MisHPrepaidManager prepaidManager) {
		this.prepaidManager = prepaidManager;
	}
	
	public MisHPrepaidManager getPrepaidManager() {
		return prepaidManager;
	}
	
	public void setKasaService(KasaServiceImpl kasaService) {
		this.kasaService = kasaService;
	}
	
	public KasaServiceImpl getKasaService() {
		return kasaService;
	}
	
}
