/*
 * Simple XML mapping of a remote call under the PosFunctionCall root element. It carries a
 * function code, a waiter code and one string argument, each an optional attribute. The
 * no-argument constructor lets the framework build an instance and fill the fields during
 * deserialisation.
 */
package hr.taltalix.pos.remote;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="PosFunctionCall")
public class PosFunctionCall {


    /**
     * The default NULL value keeps the code non-null when the attribute is absent from the XML.
     */
    @Attribute(name="funkcijaSifra", required=false)
    private RemoteFunkcijaSifra funkcijaSifra = RemoteFunkcijaSifra.NULL;

    @Attribute(name="sifraKonobara", required=false)
    private String sifraKonobara;

    @Attribute(name="argument1", required=false)
    private String argument1;

    public PosFunctionCall() {
    }

    public PosFunctionCall(RemoteFunkcijaSifra funkcijaSifra, String sifraKonobara, String argument1) {
        this.funkcijaSifra = funkcijaSifra;
        this.sifraKonobara = sifraKonobara;
        this.argument1 = argument1;
    }

    public RemoteFunkcijaSifra getFunkcijaSifra() {
        return funkcijaSifra;
    }

    public void setFunkcijaSifra(RemoteFunkcijaSifra funkcijaSifra) {
        this.funkcijaSifra = funkcijaSifra;
    }

    public String getSifraKonobara() {
        return sifraKonobara;
    }

    public void setSifraKonobara(String sifraKonobara) {
        this.sifraKonobara = sifraKonobara;
    }

    public String getArgument1() {
        return argument1;
    }

    public void setargument1(String argument1) {
        this.argument1 = argument1;
    }
}
