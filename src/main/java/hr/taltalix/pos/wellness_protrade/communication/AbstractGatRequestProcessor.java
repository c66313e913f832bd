package hr.taltalix.pos.wellness_protrade.communication;

import hr.taltalix.pos.communication.CommunicationException;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Base for chain-of-responsibility handlers: parse returns null when the request id is not this
 * handler's, and the subclass then hands the request to next.
 */
public abstract class AbstractGatRequestProcessor implements RequestProcessor {

	private static final String REQUEST = "request";
	private static final String ROOT = "gatwriter";

	protected static final String ERRORCODE = "errorcode";
	protected static final String ERRORMESSAGE = "errormessage";

	protected RequestProcessor next;

	/**
	 * Standardni konstruktor sa definiranim nasljednikom u chain of responsibility
	 * rješenju.
	 * @param next
	 */
	public AbstractGatRequestProcessor(RequestProcessor next){
		this.next = next;
	}

	protected Map<String,String> parse(String request,String elementToParse) throws CommunicationException{
		//parse xml
		DOMParser parser;
		Map<String,String> response=null;
		StringReader reader=null;
		try{
			parser = new DOMParser();
			// no external entities or DTDs
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			reader = new StringReader(request);
			parser.parse(new InputSource(reader));

			Document doc = parser.getDocument();
			Element ele = doc.getDocumentElement();
			// Root name is matched ignoring case; any other root ends in an exception.
			if(null != ele && ele.getNodeName().equalsIgnoreCase(ROOT)){
				NodeList nl = ele.getElementsByTagName(REQUEST);
				if(nl.getLength() < 1){
					throw new CommunicationException("Nije odgovor!");
				}
				//find the request element
				Node n = getChildByName(nl, REQUEST);
				NamedNodeMap nnm = n.getAttributes();
				Node src = nnm.getNamedItem("id");
				if(null == src){
					throw new CommunicationException("No id!");
				}else{
					String srcVal = src.getNodeValue();
					// Case-insensitive, so id="ClearCard" is handled by the clearcard processor.
					if(!srcVal.equalsIgnoreCase(elementToParse)){
						//not ours, pass it down the chain
						return null;
					}
				}
				//list all on same level
				NodeList gatReqs = n.getChildNodes();
				response = new HashMap<String,String>();
				// Children whose names contain "#" (text, comments) are skipped. Each value is the
				// element's first child, so <request id="clearcard"><uid>1234567</uid></request>
				// gives {uid=1234567}. An empty element such as <value/> gives "". A repeated name
				// keeps the last value.
				for(int i=0;i<gatReqs.getLength();i++)
				{
					Node node = gatReqs.item(i);
					String name = node.getNodeName();
					if(null != name && !"".equals(name)){
						if(name.indexOf("#")==-1){
							Node tekst = node.getChildNodes().item(0);
							response.put(node.getNodeName(), null == tekst ? "" : tekst.getNodeValue());
						}
					}
				}
			}else{
				throw new CommunicationException("Neispravan odgovor!");
			}
		}catch(Exception e){
			throw new CommunicationException("Greška u podacima!",e);
		}finally{
			if(null != reader){
				reader.close();
			}
		}

		// Null only when the id belongs to another handler; otherwise a map, possibly empty.
		return response;
	}

	/**
	 * Returns the first node whose name matches ignoring case, or null when the list is null or
	 * nothing matches.
	 */
	private Node getChildByName(NodeList nl, String name){
		if(null == name || name.length() == 0){
			throw new IllegalArgumentException("name == empty");
		}

		if(null == nl){
			return null;
		}

		for(int i=0;i<nl.getLength();i++){
			Node n = nl.item(i);
			if(n.getNodeName().equalsIgnoreCase(name)){
				return n;
			}
		}
		return null;
	}
}
