package hr.taltalix.pos.wellness;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Rezervacija wellness usluge koja se naplacuje kao stavka racuna: artikl se dodaje u kolicini
 * proizvoda rezervacije.
 */
public class Rezervacija implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private BigDecimal kolicinaProizvoda;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public BigDecimal getKolicinaProizvoda() {
		return kolicinaProizvoda;
	}

	public void setKolicinaProizvoda(BigDecimal kolicinaProizvoda) {
		this.kolicinaProizvoda = kolicinaProizvoda;
	}
}
