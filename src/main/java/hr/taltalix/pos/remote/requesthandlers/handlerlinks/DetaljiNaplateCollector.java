/*
 * Builds the named payment details (DetaljNaplate key/value pairs) attached to a NaplataRacuna,
 * with one public method per kind of payment: agency, address, hotel guest, card, cash, and the
 * card terminal's reply. The caller passes in the NaplataRacuna, and each method appends details
 * to it in a fixed order. Most methods return the same object so calls can be chained, but the
 * guest method returns nothing. Collaborators arrive through setters and must be set before use:
 * kagApplication is read by the card path and by the guest path when a discount applies, and
 * cjenikService and gastroFinder only by the guest discount check.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.data.NaplataAdresa;
import hr.taltalix.pos.data.NaplataAgencija;
import hr.taltalix.pos.data.NaplataGost;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.OrganizacijskaJedinicaDataService;
import hr.taltalix.pos.data.SmjestajnaJedinica;
import hr.taltalix.pos.data.SmjestajniObjekt;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;

import java.math.BigDecimal;
import java.util.List;
import java.util.ResourceBundle;

public class DetaljiNaplateCollector {

    /**
     * Message bundle for this class; the card path uses it to look up the error text when no
     * card-payment organisational unit can be found.
     */
    protected static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Remote");

    private OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService;
    private CjenikService cjenikService;
    private MaticniPodaciFinder gastroFinder;
    private KagApplication kagApplication;

    /**
     * Adds the device id, the organisational unit, and the agency's id, code and name. It then
     * writes the agency's data again as the customer (KUPAC_*) fields. The agency and unit must be
     * non-null because their getters are called directly.
     */
    public NaplataRacuna collectAgencijaDetaljiNaplate(NaplataRacuna naplataRacuna, NaplataAgencija agencija, OrganizacijskaJedinica getOrganizacijskaJedinica, String AndroidDevId) {

        // String.valueOf turns a null device id into the text "null" instead of throwing.
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ANDROID_DEV_ID.getName(), String.valueOf(AndroidDevId)));

        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_ID.getName(), String.valueOf(getOrganizacijskaJedinica.getId())));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_SIFRA.getName(), getOrganizacijskaJedinica.getSifra()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_NAZIV.getName(), getOrganizacijskaJedinica.getNaziv()));

        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.AGENCIJA_ID.getName(), String.valueOf(agencija.getId())));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.AGENCIJA_SIFRA.getName(), agencija.getSifra()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.AGENCIJA_NAZIV.getName(), agencija.getNaziv()));

        // Customer fields replace a null value with "", so each of the five KUPAC keys is always
        // added. The AGENCIJA_* fields above pass nulls through unchanged.
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_POSTANSKI_BROJ.getName(), agencija.getPostanskiBroj() != null ? agencija.getPostanskiBroj() : ""));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_SIFRA.getName(), agencija.getSifra() != null ? agencija.getSifra() : ""));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_NAZIV.getName(), agencija.getNaziv() != null ? agencija.getNaziv() : ""));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_ADRESA.getName(), agencija.getAdresa() != null ? agencija.getAdresa() : ""));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_GRAD.getName(), agencija.getMjesto() != null ? agencija.getMjesto() : ""));

        return naplataRacuna;
    }

    /**
     * Adds the device id, the organisational unit and the address record. It then maps the address
     * onto the customer fields: the rbr value becomes the customer name and the address name
     * becomes the customer address.
     */
    public NaplataRacuna collectAddressDetaljiNaplate(NaplataRacuna naplataRacuna, NaplataAdresa address, OrganizacijskaJedinica getOrganizacijskaJedinica, String AndroidDevId) {

        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ANDROID_DEV_ID.getName(), String.valueOf(AndroidDevId)));

        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_ID.getName(), String.valueOf(getOrganizacijskaJedinica.getId())));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_SIFRA.getName(), getOrganizacijskaJedinica.getSifra()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_NAZIV.getName(), getOrganizacijskaJedinica.getNaziv()));

        // Read once because it serves both as ADRESA_RBR and, if not blank, as KUPAC_NAZIV below.
        String rbr = address.getRbr();
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ADRESA_RBR.getName(), rbr));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ADRESA_NAZIV.getName(), address.getNaziv()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ADRESA_ID.getName(), String.valueOf(address.getId())));

        String adresaRegija = address.getRegija();
        String adresaUlica = address.getUlica();
        String adresaMjesto = address.getMjesto();

        // Region, street and place are each added only when non-null. A missing value leaves out
        // its key rather than storing an empty string.
        if (null != adresaRegija) {
            naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ADRESA_REGIJA.getName(), adresaRegija));
        }

        if (null != adresaUlica) {
            naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ADRESA_ULICA.getName(), adresaUlica));
        }

        if (null != adresaMjesto) {
            naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ADRESA_MJESTO.getName(), adresaMjesto));
        }

        // Only non-blank values become customer fields. For example, an rbr of "  " trims to ""
        // and adds no KUPAC_NAZIV, while "12" adds KUPAC_NAZIV = "12".
        if (null != rbr && !"".equals(rbr.trim())) {
            naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_NAZIV.getName(), rbr));
        }

        String naziv = address.getNaziv();
        if (null != naziv && !"".equals(naziv.trim())) {
            naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_ADRESA.getName(), naziv));
        }


        return naplataRacuna;
    }

    /**
     * Adds the device id, the chosen organisational unit, the accommodation object and unit, and
     * the guest's id and name. It then maps the unit number and guest name onto the customer
     * fields and adds discount details when the guest has a positive discount rate. The object,
     * unit and guest must be non-null, because their getters are called before any check.
     */
    public void collectGostDetaljiNaplate(NaplataRacuna naplataRacuna, OrganizacijskaJedinica izabraniOj, SmjestajniObjekt smjestajniObjekt, SmjestajnaJedinica smjestajnaJedinica, NaplataGost gost, Long cjenikId, String AndroidDevId) {
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ANDROID_DEV_ID.getName(), String.valueOf(AndroidDevId)));

        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_ID.getName(), String.valueOf(izabraniOj.getId())));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_SIFRA.getName(), izabraniOj.getSifra()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_NAZIV.getName(), izabraniOj.getNaziv()));

        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_ID.getName(), String.valueOf(smjestajniObjekt.getId())));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_SIFRA.getName(), smjestajniObjekt.getSifra()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_NAZIV.getName(), smjestajniObjekt.getNaziv()));

        // The unit id is written only when it is set, so a unit with a null id gets no
        // SMJESTAJNA_JEDINICA_ID key.
        if (null != smjestajnaJedinica.getId()) {
            naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SMJESTAJNA_JEDINICA_ID.getName(), String.valueOf(smjestajnaJedinica.getId())));
        }

        String sjBroj = smjestajnaJedinica.getBroj();
        
        // The unit number is stored as returned, even when null or blank. Only the KUPAC_NAZIV
        // copy below is filtered.
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SMJESTAJNA_JEDINICA_BROJ.getName(), sjBroj));

        // A missing description is stored as "" so SMJESTAJNA_JEDINICA_NAZIV is always present.
        String opis = smjestajnaJedinica.getOpis();
        if (null == opis) {
            opis = "";
        }

        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SMJESTAJNA_JEDINICA_NAZIV.getName(), opis));

        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.GOST_ID.getName(), String.valueOf(gost.getId())));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.IME_I_PREZIME.getName(), gost.getNaziv()));

        // The unit number serves as the customer name and the guest name as the customer address,
        // each only when non-blank.
        if (null != sjBroj && !"".equals(sjBroj.trim())) {
            naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_NAZIV.getName(), sjBroj));
        }

        if (null != gost && null != gost.getNaziv() && !"".equals(gost.getNaziv().trim())) {
            naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_ADRESA.getName(), gost.getNaziv()));
        }

        // A null, zero or negative rate adds neither discount key. A rate of 10 adds
        // STOPA_POPUSTA_GOSTA formatted by TextFormatter.getCurrency, plus a "true"/"false" flag
        // telling whether the price list allows guest discounts.
        BigDecimal stopaPopusta = gost.getStopaPopustGosta();
        if (null != stopaPopusta && stopaPopusta.compareTo(BigDecimal.ZERO) > 0) {
            // The price-list lookup runs only inside this branch, so guests without a discount
            // never touch cjenikService or gastroFinder.
            Boolean stopaPopustaPripadaCjeniku = isStopaPopustaPripadaCjeniku(kagApplication.getKasa(), cjenikId);
            naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.STOPA_POPUSTA_GOSTA.getName(), TextFormatter.getCurrency(stopaPopusta)));

            naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.STOPA_POPUSTA_PRIPADA_CJENIKU.getName(), String.valueOf(stopaPopustaPripadaCjeniku)));
        }

    }

    /**
     * Loads the price list by id, asks gastroFinder for the price-list codes allowed for the
     * register's guest discount, and returns whether this price list's code is among them.
     */
    private Boolean isStopaPopustaPripadaCjeniku(Kasa kasa, Long cjenikId) {
        Cjenik cjenik = cjenikService.findById(cjenikId);

        List<String> dozvoljeniCjenici = gastroFinder.findNacinePotrosnjeZaPopustGosta(kasa);
        return dozvoljeniCjenici.contains(cjenik.getSifra());
    }

    /**
     * Sets the external-system flag from isAnyPMSEnabled and adds the device id and the
     * card-payment unit's code. When a customer is given, it also marks the bill as R1 and adds
     * the customer's details.
     */
    public NaplataRacuna collectCardDetaljiNaplate(NaplataRacuna naplataRacuna, Boolean isAnyPMSEnabled, Kupac kupac, String AndroidDevId) {
        naplataRacuna.setFromVanjskiSustav(isAnyPMSEnabled);
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ANDROID_DEV_ID.getName(), String.valueOf(AndroidDevId)));

        // Derives the card-payment unit from the register's default unit. A null result aborts
        // with HTTP 400 after the flag and device id have already been added, but before any unit
        // or customer detail.
        OrganizacijskaJedinica izabraniOj = OrganizacijskaJedinica.karticnaNaplataOrganizacijskaJedinica(kagApplication.getKasa().getDefaultOrganizacijskaJedinica());
        if (null == izabraniOj) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciTrazeniOJ");
        }

        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_SIFRA.getName(), izabraniOj.getSifra()));

        // Without a customer the bill keeps only the flag, device id and unit code, and no IS_R1
        // key is added.
        if (null == kupac) {
            return naplataRacuna;
        }

        // With a customer, IS_R1 is set to "true" and all six KUPAC fields follow, each turning
        // null into "".
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.IS_R1.getName(), String.valueOf(true)));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_SIFRA.getName(), kupac.getSifra() != null ? kupac.getSifra() : ""));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_NAZIV.getName(), kupac.getNaziv() != null ? kupac.getNaziv() : ""));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_OIB.getName(), kupac.getOib() != null ? kupac.getOib() : ""));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_ADRESA.getName(), kupac.getAdresa() != null ? kupac.getAdresa() : ""));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_POSTANSKI_BROJ.getName(), kupac.getPostanskiBroj() != null ? kupac.getPostanskiBroj() : ""));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_GRAD.getName(), kupac.getGrad() != null ? kupac.getGrad() : ""));

        return naplataRacuna;
    }

    /**
     * Same customer handling as the card path, but it sets no external-system flag and adds no
     * organisational unit. Only the device id is written when no customer is given.
     */
    public NaplataRacuna collectCashDetaljiNaplate(NaplataRacuna naplataRacuna, Kupac kupac, String AndroidDevId) {
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ANDROID_DEV_ID.getName(), String.valueOf(AndroidDevId)));

        if (null == kupac) {
            return naplataRacuna;
        }

        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.IS_R1.getName(), String.valueOf(true)));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_SIFRA.getName(), kupac.getSifra() != null ? kupac.getSifra() : ""));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_NAZIV.getName(), kupac.getNaziv() != null ? kupac.getNaziv() : ""));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_OIB.getName(), kupac.getOib() != null ? kupac.getOib() : ""));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_ADRESA.getName(), kupac.getAdresa() != null ? kupac.getAdresa() : ""));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_POSTANSKI_BROJ.getName(), kupac.getPostanskiBroj() != null ? kupac.getPostanskiBroj() : ""));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_GRAD.getName(), kupac.getGrad() != null ? kupac.getGrad() : ""));

        return naplataRacuna;
    }

    public NaplataRacuna collectTerminalDetaljiNaplate(NaplataRacuna naplataRacuna, TerminalEft terminalData) {
        // When the terminal reports no transaction data, the bill is returned with no terminal
        // details.
        if (terminalData.doesntExist()) {
            return naplataRacuna;
        }

        String response = terminalData.getResponse();

        if (!UtilitiesText.isNullOrEmpty(response)) {
            // the raw response is stored in 200-character parts, numbered from 1
            List<String> responses = UtilitiesText.splitString(response, 200);

            // Keys are the CARD_TERMINAL_RESPONSE name plus a 1-based index. For example, a
            // 450-character response gives parts of 200, 200 and 50 characters stored under
            // suffixes 1, 2 and 3, so i runs from 1 and reads element i-1.
            for (int i=1; i <= responses.size(); i++) {
                String r = responses.get(i-1);

                naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_RESPONSE.getName() + i, r));
            }
        }

        // The two transaction amounts and the tip go through TextFormatter.getCurrency. The other
        // terminal values are stored exactly as the terminal data returns them.
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_TRANSACTION_AMOUNT1.getName(), TextFormatter.getCurrency(terminalData.getTransactionAmount1())));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_TRANSACTION_AMOUNT2.getName(), TextFormatter.getCurrency(terminalData.getTransactionAmount2())));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_INVOICE_NUMBER.getName(), terminalData.getInvoiceNumber()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_IDENTIFIER.getName(), terminalData.getIdentifier()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_APPROVAL_CODE.getName(), terminalData.getApprovalCode()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_AUTHORIZATION_RETURN_CODE.getName(), terminalData.getAuthorizationReturnCode()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_AUTHORIZATION_MESSAGE.getName(), terminalData.getAuthorizationMessage()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_AUTHORIZATION_TYPE.getName(), terminalData.getAuthorizationType()));

        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_TRANSACTION_STATUS.getName(), terminalData.getTransactionStatus()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_TRANSACTION_TYPE.getName(), terminalData.getTransactionType()));

        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_TRANSACTION_DATE.getName(), terminalData.getTransactionDate()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_TRANSACTION_TIME.getName(), terminalData.getTransactionTime()));

        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_TERMINAL_NAME.getName(), terminalData.getTerminalName()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_PAN.getName(), terminalData.getPAN()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_CARD_NAME.getName(), terminalData.getCardName()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_MID.getName(), terminalData.getMid()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_CARD_EXPIRATION_DATE.getName(), terminalData.getCardExpirationDate()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_ACQUIRER_DISPLAY_NAME.getName(), terminalData.getAcquirerDisplayName()));

        // The authorized amount is stored as returned, without the currency formatting used for
        // the other amounts.
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_AUTHORIZED_AMOUNT.getName(), terminalData.getAuthorizedAmount()));

        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_TIP_AMOUNT.getName(), TextFormatter.getCurrency(terminalData.getTipAmount())));

        return naplataRacuna;
    }

    public void setOrganizacijskaJedinicaDataService(OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService) {
        this.organizacijskaJedinicaDataService = organizacijskaJedinicaDataService;
    }

    /**
     * Needed only by the guest discount check, to load the price list by id.
     */
    public void setCjenikService(CjenikService cjenikService) {
        this.cjenikService = cjenikService;
    }

    /**
     * Supplies the list of price-list codes that allow a guest discount for a register.
     */
    public void setGastroFinder(MaticniPodaciFinder gastroFinder) {
        this.gastroFinder = gastroFinder;
    }

    /**
     * Must be set before the card method runs, and before the guest method runs for a guest with a
     * positive discount, because both read the register from it.
     */
    public void setKagApplication(KagApplication kagApplication) {
        this.kagApplication = kagApplication;
    }
}
