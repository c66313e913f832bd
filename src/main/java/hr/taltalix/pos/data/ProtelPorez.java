package hr.taltalix.pos.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

/**
 * Sifra porezne grupe u Protelu za jedan par stopa PDV i PPOT (perzistentni objekt; ekran poreznih
 * grupa u posmanageru zadaje sifru, izvoz racuna u Protel je cita). Dva zapisa su ista kad su im
 * stope iste po vrijednosti.
 */
public class ProtelPorez implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private BigDecimal stopaPdv;
	private BigDecimal stopaPpot;
	private Integer sifra;

	public ProtelPorez() {
	}

	public ProtelPorez(BigDecimal stopaPdv, BigDecimal stopaPpot) {
		this.stopaPdv = stopaPdv;
		this.stopaPpot = stopaPpot;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public BigDecimal getStopaPdv() {
		return stopaPdv;
	}

	public void setStopaPdv(BigDecimal stopaPdv) {
		this.stopaPdv = stopaPdv;
	}

	public BigDecimal getStopaPpot() {
		return stopaPpot;
	}

	public void setStopaPpot(BigDecimal stopaPpot) {
		this.stopaPpot = stopaPpot;
	}

	public Integer getSifra() {
		return sifra;
	}

	public void setSifra(Integer sifra) {
		this.sifra = sifra;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ProtelPorez)) {
			return false;
		}
		ProtelPorez other = (ProtelPorez) o;
		return compare(stopaPdv, other.stopaPdv) && compare(stopaPpot, other.stopaPpot);
	}

	private static boolean compare(BigDecimal a, BigDecimal b) {
		return null == a ? null == b : null != b && a.compareTo(b) == 0;
	}

	@Override
	public int hashCode() {
		return Objects.hash(null == stopaPdv ? null : stopaPdv.stripTrailingZeros(), null == stopaPpot ? null : stopaPpot.stripTrailingZeros());
	}
}
