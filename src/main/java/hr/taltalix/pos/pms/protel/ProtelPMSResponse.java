package hr.taltalix.pos.pms.protel;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Protel's answer to an invoice: an error carries its reason in Errortext; a plain OK answer is
 * built locally. The POS also builds an error answer when the request could not be made.
 */
@Root(name = "Body", strict = false)
public class ProtelPMSResponse {

    @Element(name = "Errortext", required = false)
    private String responseText;

    private boolean okResponse;

    public ProtelPMSResponse() {
    }

    private ProtelPMSResponse(boolean okResponse, String responseText) {
        this.okResponse = okResponse;
        this.responseText = responseText;
    }

    public static ProtelPMSResponse createPOSOKAnswer() {
        return new ProtelPMSResponse(true, "OK");
    }

    public static ProtelPMSResponse createPOSErrorAnswer(String responseText) {
        return new ProtelPMSResponse(false, responseText);
    }

    public boolean isOkResponse() {
        return okResponse;
    }

    public void setOkResponse(boolean okResponse) {
        this.okResponse = okResponse;
    }

    public String getResponseText() {
        return responseText;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    @Override
    public String toString() {
        return "ProtelPMSResponse{ok=" + okResponse + ", text=" + responseText + "}";
    }
}
