/*
 * Does the same chain step as the clear-card processor, but for the "clearexcesslist" id. Other
 * requests pass unchanged to next. A claimed one is answered by uid with errorcode 1 (missing), 2
 * (not "1234567") or 0 ("OK."), inside a response element that carries the clearexcesslist id.
 */
package hr.taltalix.pos.wellness_protrade.communication;

import hr.taltalix.pos.communication.CommunicationException;

import java.util.Map;

public class ClearExcessListRequestProcessor extends AbstractGatRequestProcessor implements RequestProcessor {

	public ClearExcessListRequestProcessor(RequestProcessor next) {
		super(next);
	}

	@Override
	public String processRequest(String request) throws CommunicationException {
		// This is null only for a well-formed gatwriter message whose request id differs, compared
		// case-insensitively. Parse errors propagate as CommunicationException.
		Map<String,String> req = parse(request,"clearexcesslist");
		if(null == req){
			return next.processRequest(request);
		}
		String uid = req.get("uid");
		// Null means the request had no uid child. An empty uid element gives "" and is reported
		// as a wrong card.
		if(null == uid){
			StringBuilder sb = new StringBuilder();
			sb.append("<gatwriter>\n");
			sb.append("\t<response id=\"clearexcesslist\">\n");
			sb.append("\t\t<").append(ERRORCODE).append(">").append("1").append("</").append(ERRORCODE).append(">\n");
			sb.append("\t\t<").append(ERRORMESSAGE).append(">").append("NO CARD NUMBER RECEIVED.").append("</").append(ERRORMESSAGE).append(">\n");
			sb.append("\t</response>\n");
			sb.append("</gatwriter>");
			return sb.toString();
		}else if(!uid.equals("1234567")){
			StringBuilder sb = new StringBuilder();
			sb.append("<gatwriter>\n");
			sb.append("\t<response id=\"clearexcesslist\">\n");
			sb.append("\t\t<").append(ERRORCODE).append(">").append("2").append("</").append(ERRORCODE).append(">\n");
			sb.append("\t\t<").append(ERRORMESSAGE).append(">").append("WRONG CARD.").append("</").append(ERRORMESSAGE).append(">\n");
			sb.append("\t</response>\n");
			sb.append("</gatwriter>");
			return sb.toString();
		}else{
			// This branch is reached only when uid is exactly "1234567", so any whitespace inside
			// the element yields code 2 instead.
			StringBuilder sb = new StringBuilder();
			sb.append("<gatwriter>\n");
			sb.append("\t<response id=\"clearexcesslist\">\n");
			sb.append("\t\t<").append(ERRORCODE).append(">").append("0").append("</").append(ERRORCODE).append(">\n");
			sb.append("\t\t<").append(ERRORMESSAGE).append(">").append("OK.").append("</").append(ERRORMESSAGE).append(">\n");
			sb.append("\t</response>\n");
			sb.append("</gatwriter>");
			return sb.toString();
		}
	}

}
