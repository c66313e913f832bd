package hr.taltalix.pos.calc;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

/**
 * Total racuna kao zbroj iznosa stavki (iznosi stavki vec su umanjeni za popuste), zbroj totala
 * vise racuna te ostatak totala nakon placenog dijela.
 */
public class DefaultRacunTotalIznosCalculator implements RacunTotalIznosCalculator {

	private final IznosRounder iznosRounder = new DefaultIznosRounder(2);

	@Override
	public void calculate(Racun racun, List<Stavka> stavke) {
		BigDecimal total = BigDecimal.ZERO;
		for (Stavka stavka : stavke) {
			total = total.add(stavka.getIznos());
		}
		racun.setTotal(iznosRounder.round(total));
	}

	/**
	 * Zbroj totala zadanih racuna.
	 */
	public BigDecimal calculate(Collection<Racun> racuni) {
		if (null == racuni) {
			throw new IllegalArgumentException("racuni == null");
		}
		BigDecimal total = BigDecimal.ZERO;
		for (Racun racun : racuni) {
			total = total.add(racun.getTotal());
		}
		return iznosRounder.round(total);
	}

	/**
	 * Ostatak totala racuna kad se plati zadani iznos.
	 */
	@Override
	public BigDecimal calculateTotalsFromIznos(Racun racun, BigDecimal iznos) {
		if (null == racun) {
			throw new IllegalArgumentException("racun == null");
		}
		return calculateTotalsFromIznos(racun.getTotal(), iznos);
	}

	/**
	 * Ostatak totala kad se plati zadani iznos; iznos ne smije biti veci od totala.
	 */
	public BigDecimal calculateTotalsFromIznos(BigDecimal racunTotal, BigDecimal iznos) {
		if (null == racunTotal) {
			throw new IllegalArgumentException("racunTotal == null");
		}
		if (null == iznos) {
			throw new IllegalArgumentException("iznos == null");
		}
		if (iznos.compareTo(racunTotal) > 0) {
			throw new IllegalArgumentException("Iznos " + iznos + " je veci od totala " + racunTotal);
		}
		return racunTotal.subtract(iznos);
	}
}
