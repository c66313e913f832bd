package hr.taltalix.eftpos;

/**
 * Postavke jednog EFT POS uredjaja kase (EftPosConfiguration): naziv uredjaja koji se biljezi
 * uz naplatu.
 */
public class EftPosProprety {

	private final String nazivUredjaja;

	public EftPosProprety(String nazivUredjaja) {
		this.nazivUredjaja = nazivUredjaja;
	}

	public String getNazivUredjaja() {
		return nazivUredjaja;
	}
}
