package hr.taltalix.pos.messages;

/**
 * A text message posted to a {@link MessageReceiver}, e.g. the name of the object being imported.
 */
public class Message {

	private final String text;

	public Message(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return text;
	}
}
