package hr.taltalix.pos.messages;

/**
 * A message that also carries progress: value steps out of max, counted from 0.
 */
public class ProgressMessage extends Message {

	private final int max;
	private final int value;

	public ProgressMessage(int max, int value, String text) {
		super(text);
		this.max = max;
		this.value = value;
	}

	public int getMin() {
		return 0;
	}

	public int getMax() {
		return max;
	}

	public int getValue() {
		return value;
	}
}
