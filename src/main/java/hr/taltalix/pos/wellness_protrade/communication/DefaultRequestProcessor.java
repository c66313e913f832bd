package hr.taltalix.pos.wellness_protrade.communication;

/**
 * Implementira {@link RequestProcessor} sučelje i predstavlja podrazumijevanog
 * procesora kojem se dolazi u chainu na kraju. Uvijek vraća isti string kao
 * odgovor.
 *
 * Treba biti zadnji u chain of responsibility rješenju.
 *
 * @see RequestProcessor
 *
 */
public class DefaultRequestProcessor implements RequestProcessor {

	/**
	 * Ignores the request and never forwards it, so a chain ending here always produces a reply
	 * rather than null.
	 */
	@Override
	public String processRequest(String request) {
		//dummy - can't understand
		StringBuilder sb = new StringBuilder();
		sb.append("<gatwriter><error>\n").append("</error></gatwriter>");
		return sb.toString();
	}

}
