/*
 * Mutable holder of the next counter values for one register, identified by idKase: a general
 * counter, a fisk counter and an IRN counter. All four values are set together in the only
 * constructor and can be changed afterwards through the setters.
 */
package hr.taltalix.pos.data;

public class BrojacRacuna {
	private long idKase;
	private int nextValue;
	private int nextFiskValue;
	private int nextIRNValue;

	/**
	 * There is no no-argument constructor, so every instance must be built with the register id
	 * and all three starting values.
	 */
	public BrojacRacuna(long idKase, int nextValue, int nextFiskValue, int nextIRNValue) {
		super();
		this.idKase = idKase;
		this.nextValue = nextValue;
		this.nextFiskValue = nextFiskValue;
		this.nextIRNValue = nextIRNValue;
	}

	public long getIdKase() {
		return idKase;
	}

	public void setIdKase(long idKase) {
		this.idKase = idKase;
	}

	public int getNextValue() {
		return nextValue;
	}

	public void setNextValue(int nextValue) {
		this.nextValue = nextValue;
	}

	public int getNextFiskValue() {
		return nextFiskValue;
	}

	public void setNextFiskValue(int nextFiskValue) {
		this.nextFiskValue = nextFiskValue;
	}

	public int getNextIRNValue() {
		return nextIRNValue;
	}

	public void setNextIRNValue(int nextIRNValue) {
		this.nextIRNValue = nextIRNValue;
	}
}
