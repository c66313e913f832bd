/*
 * Models the Body message that closes an invoice in Protel, serialized with the Simple XML
 * framework. createInvoice converts raw POS values into the field types, formatting the invoice
 * time as yyyyMMddHHmmss, and the revenue items are written inline as repeated Item elements. The
 * payment item is not serialized with the body: it is transient, and an empty $VP$ element marks
 * where its separately serialized XML must be spliced in, as the accompanying test does.
 */
package hr.taltalix.pos.pms.protel;

import hr.taltalix.common.utilities.DateUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

/**
 * Poruka zatvaranja racuna za Protel
 */
@Root(name = "Body")
public class ProtelPMSCloseInvoice {

    /**
     * Field declaration order gives the element order in the output, as the test's expected XML
     * shows: Invoice, Outlet, User, Creation, the Items, then $VP$.
     */
    @Element(name = "Invoice")
    private String Invoice = null;

    @Element(name = "Outlet")
    private Integer Outlet = null;

    @Element(name = "User")
    private Long User = null;

    @Element(name = "Creation")
    private String Creation = null;

    /**
     * Inline means there is no wrapper element, so each revenue item appears directly under Body
     * as its own Item element.
     */
    @ElementList(entry = "Item", inline = true)
    private Collection<ProtelPMSRevenueStavkaItem> items = new ArrayList<ProtelPMSRevenueStavkaItem>();

    /**
     * Written separately; its XML replaces the empty <$VP$> placeholder element below.
     */
    @Transient
    private ProtelPMSPaymentItem vrstaPlacanja;

    /**
     * The empty string serializes as an empty <$VP$></$VP$> pair, and that exact text is what gets
     * replaced, so changing the element name or the default value breaks the splice.
     */
    @Element(name = "$VP$", required = false)
    private String vrstaPlacanjaPlaceholder = "";

    public ProtelPMSCloseInvoice() {
    }

    public ProtelPMSCloseInvoice(final String invoice, final Integer outlet, final Long user, final String date,
                                 final Collection<ProtelPMSRevenueStavkaItem> items, final ProtelPMSPaymentItem vrstaPlacanja) {
        this.Invoice = invoice;
        this.Outlet = outlet;
        User = user;
        Creation = date;
        this.items = items;
        this.vrstaPlacanja = vrstaPlacanja;
    }

    /**
     * rbr must not be null because toString is called on it. Example: a date of 27 June 2014 at
     * 13:14:15 becomes the Creation value 20140627131415.
     */
    public static ProtelPMSCloseInvoice createInvoice(final Integer rbr, final Integer sifraKaseOutlet, final Long konobarSifra, final Date datumVrijemeRacuna,
                                                      final List<ProtelPMSRevenueStavkaItem> stavke, final ProtelPMSPaymentItem vrstaPlacanja) {
        ProtelPMSCloseInvoice invoice = new ProtelPMSCloseInvoice();
        invoice.setInvoice(rbr.toString());
        invoice.setOutlet(sifraKaseOutlet);
        invoice.setUser(konobarSifra);
        invoice.setCreation(DateUtilities.getFormatted(datumVrijemeRacuna, "yyyyMMddHHmmss"));
        invoice.setStavke(stavke);
        invoice.setvrstaPlacanja(vrstaPlacanja);
        return invoice;
    }

    public String getInvoice() {
        return Invoice;
    }

    public void setInvoice(String invoice) {
        Invoice = invoice;
    }

    public Integer getOutlet() {
        return Outlet;
    }

    public void setOutlet(Integer outlet) {
        Outlet = outlet;
    }

    public Long getUser() {
        return User;
    }

    public void setUser(Long user) {
        User = user;
    }

    public String getCreation() {
        return Creation;
    }

    public void setCreation(String creation) {
        Creation = creation;
    }

    public Collection<ProtelPMSRevenueStavkaItem> getStavke() {
        return items;
    }

    public void setStavke(Collection<ProtelPMSRevenueStavkaItem> items) {
        this.items = items;
    }

    private void setvrstaPlacanja(ProtelPMSPaymentItem vrstaPlacanja) {
        this.vrstaPlacanja = vrstaPlacanja;
    }

    public ProtelPMSPaymentItem getVrstaPlacanja() {
        return vrstaPlacanja;
    }
}
