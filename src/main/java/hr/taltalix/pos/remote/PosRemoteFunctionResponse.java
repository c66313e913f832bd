/*
 * Simple XML mapping of a remote call's reply: a status flag, a response text and a waiter code,
 * each an optional attribute. equals and hashCode both use all three fields and treat null safely,
 * so replies can be compared or used as map keys.
 */
package hr.taltalix.pos.remote;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "PosRemoteFunctionResponse")
public class PosRemoteFunctionResponse {

    public PosRemoteFunctionResponse() {
    }

    public PosRemoteFunctionResponse(Boolean status, String response, String sifraKonobara) {
        this.isOk = status;
        this.response = response;
        this.sifraKonobara = sifraKonobara;
    }

    /**
     * Defaults to false, so a missing status attribute reads as failure; the constructor can still
     * set it to null, which equals and hashCode both handle.
     */
    @Attribute(name = "status", required = false)
    private Boolean isOk = false;

    @Attribute(name = "response", required = false)
    private String response;    // može se koristiti kao poruka o grešci i/ili kao xml koji predstavlja neki model

    @Attribute(name = "sifraKonobara", required = false)
    private String sifraKonobara;

    public Boolean getOk() {
        return isOk;
    }

    public void setOk(Boolean ok) {
        isOk = ok;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getSifraKonobara() {
        return sifraKonobara;
    }

    public void setSifraKonobara(String sifraKonobara) {
        this.sifraKonobara = sifraKonobara;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PosRemoteFunctionResponse that = (PosRemoteFunctionResponse) o;

        // Each field comparison is null-safe: two nulls count as equal, and null against a value
        // counts as unequal.
        if (isOk != null ? !isOk.equals(that.isOk) : that.isOk != null) return false;
        if (response != null ? !response.equals(that.response) : that.response != null) return false;
        return sifraKonobara != null ? sifraKonobara.equals(that.sifraKonobara) : that.sifraKonobara == null;

    }

    @Override
    public int hashCode() {
        // Null fields contribute 0. For example, with isOk false (Boolean hash 1237) and both
        // strings null, the result is 1237 * 31 * 31 = 1,188,757.
        int result = isOk != null ? isOk.hashCode() : 0;
        result = 31 * result + (response != null ? response.hashCode() : 0);
        result = 31 * result + (sifraKonobara != null ? sifraKonobara.hashCode() : 0);
        return result;
    }
}
