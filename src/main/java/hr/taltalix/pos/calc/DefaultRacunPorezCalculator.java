package hr.taltalix.pos.calc;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;

import java.math.BigDecimal;
import java.util.List;

/**
 * Porezi sadrzani u iznosu stavke. PDV i PPOT racunaju se unatrag iz iste osnovice: iznos bez
 * povratne naknade podijeljen s (1 + stopaPdv/100 + stopaPpot/100). Npr. 100 uz 23 % PDV i 3 %
 * PPOT daje osnovicu 79.37, PDV 18.25 i PPOT 2.38.
 */
public class DefaultRacunPorezCalculator {

	private static final BigDecimal STO = new BigDecimal(100);

	private final IznosRounder iznosRounder = new DefaultIznosRounder(2);

	public void calculate(Racun racun, List<Stavka> stavke) {
		for (Stavka stavka : stavke) {
			calculate(stavka);
		}
	}

	public void calculate(Stavka stavka) {
		BigDecimal stopaPdv = nula(stavka.getStopaPdv());
		BigDecimal stopaPpot = nula(stavka.getStopaPpot());
		BigDecimal iznos = stavka.getIznosMinusPovratnaNaknada();
		BigDecimal djelitelj = STO.add(stopaPdv).add(stopaPpot);
		BigDecimal osnovica = iznos.multiply(STO).divide(djelitelj, 10, BigDecimal.ROUND_HALF_UP);
		BigDecimal pdv = iznosRounder.round(osnovica.multiply(stopaPdv).divide(STO));
		BigDecimal ppot = iznosRounder.round(osnovica.multiply(stopaPpot).divide(STO));
		stavka.setIznosPdv(pdv);
		stavka.setIznosPpot(ppot);
		stavka.setOsnovicaZaPorez(iznosRounder.round(iznos.subtract(pdv).subtract(ppot)));
	}

	private static BigDecimal nula(BigDecimal broj) {
		return null == broj ? BigDecimal.ZERO : broj;
	}
}
