/*
 * Builds one JSON object of till settings that a remote client reads before it works with orders.
 * The values come from three sources: the Kasa passed in, ParametriKaseService lookups, and the
 * KagApplication and its KasaController. Both beans are fetched by name from the Spring context
 * once, in the constructor, and all requests reuse them. Some settings combine sources, such as
 * restricted orders needing both a parameter and a till flag. A ServiceException becomes a 400
 * response with a localized message, without the cause attached.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

import org.json.simple.JSONObject;
import org.springframework.context.ApplicationContext;

public class InfoParameters extends AbstractRequestHandlerChainLink {

    private final Kasa kasa;
    private final ParametriKaseService parametriKaseService;
    private final KagApplication application;

    /**
     * The bean names parametriKaseService and kagApplication must exist in the context, and their
     * beans must be of these types, or the casts fail when the handler is built.
     */
    public InfoParameters(Kasa kasa, ApplicationContext applicationContext) {
        this.kasa = kasa;
        this.parametriKaseService = (ParametriKaseService) applicationContext
                .getBean("parametriKaseService");
        this.application = (KagApplication) applicationContext
                .getBean("kagApplication");
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches a GET with exactly two path parameters whose second one is parameters.
        return (getParametersSize(parameters) == 2
                && isRequestMethod(requestMethod, "GET")
                && parameters.get("2").equals("parameters"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar,
                                                   String requestMethod,
                                                   Map<String, Object> parameters,
                                                   String requestBodyContent) {

        try {
            JSONObject params = new JSONObject();
            params.put("obavezanUnosStola", kasa.isObavezanUnosBrojaStola());
            params.put("omogucenRadSaStolicama", isOmogucenRadSaStolicama());
            params.put("obavezanUnosBrojaGostiju", kasa.isObavezanUnosBrojaGostiju());
            params.put("domesticCurrency", kasa.getDomacaValuta());
            params.put("restrictedOrdersMode", isRestrictedOrdersMode());
            // -1 here tells the client that no guest count is required (see getCheckBrojGostiju).
            params.put("checkBrojGostiju", getCheckBrojGostiju());
            params.put("morePaymentsTypeAllowed", kasa.isViseNaplata());
            params.put("printPrepaymentAllowed", isPrintPrepaymentAllowed());
            params.put("obavezanUnosNapomeneKodStornaRacuna", isRemarkOnReceiptRemoveMandatory());
            params.put("obavezanUnosNapomeneKodStornaNarudzbi", application
                    .isObavezanUnosNapomeneKodStornoNarudzbeEnabled());
            // Put even when null, so the key is still sent, with a JSON null value.
            params.put("notificationServiceUrl", getNotificationServiceUrl());
            params.put("holdItemsAllowed",application.getKasaController().isHoldNacinEnabled());
            // True when the controller has at least one course defined, false for an empty list.
            params.put("coursesAllowed",!application.getKasaController().getSlijedove().isEmpty());
            params.put("flexiPaymentEnabled", isFlexiEnabled());
            // Both tip flags read the boolean value of a DALJINSKO parameter, each under its own
            // key.
            params.put("tipItemEnabled", parametriKaseService.findByTypeAndKey(
                    ParametarKaseType.DALJINSKO, ParametarKaseKeyType.NAPOJ_PO_ZAV_NAPLATE).getBooleanValue());
            params.put("tipAutoStornoEnabled", parametriKaseService.
                    isParametarKaseEnabled(ParametarKaseType.AUTOSTORNO_NAPOJNICE));
            params.put("autorizacijaStornaRacunaEnabled",parametriKaseService.
                    isParametarKaseEnabled(ParametarKaseType.AUTORIZACIJA_STORNA));
            params.put("tipPrePaymentEnabled", parametriKaseService.findByTypeAndKey(
                    ParametarKaseType.DALJINSKO, ParametarKaseKeyType.NAPOJ_PRED_NAPLATU).getBooleanValue());
            return new DefaultRequestResponse(200, params.toString());
        } catch (ServiceException e) {
            throw new RequestProcessingException(
                    400, BUNDLE, "message.remote.nijePronadjenOdgovorNaZahtjev");
        }
    }

    /**
     * Flexi payment counts as enabled when the controller has a flexi product code that is neither
     * null nor empty.
     */
    private boolean isFlexiEnabled() {
        return !UtilitiesText.isNullOrEmpty(application.getKasaController().getSifraFlexiPansionProizvoda());
    }

    /**
     * An AT till never allows printing a prepayment; any other till follows the RAD_S_PREDRACUNOM
     * parameter.
     */
    private Boolean isPrintPrepaymentAllowed() {
        if (kasa.isAT()) {
            return false;
        }
        return parametriKaseService
                .isParametarKaseEnabled(ParametarKaseType.RAD_S_PREDRACUNOM);
    }

    /**
     * True only when the OGRANICENE_NARUDZBE parameter is enabled and the till also forbids
     * working with open receipts; if either is off the result is false.
     */
    public boolean isRestrictedOrdersMode() {
        boolean ograniceneNarudzbe = parametriKaseService
                .isParametarKaseEnabled(ParametarKaseType.OGRANICENE_NARUDZBE);
        if (ograniceneNarudzbe) {
            if (kasa.isZabranjenRadSOtvorenimRacunima()) {
                return true;
            }
        }
        return false;
    }

    private boolean isOmogucenRadSaStolicama() {
        return parametriKaseService.isParametarKaseEnabled(ParametarKaseType.RAD_SA_STOLICAMA);
    }

    /**
     * When the guest count is mandatory, returns the RAZNO/GUEST_NUMBER integer, passing 10 as the
     * default to getIntegerValueOrDefault; otherwise -1.
     */
    private Integer getCheckBrojGostiju() {
        return kasa.isObavezanUnosBrojaGostiju() ?
                    parametriKaseService.
                            findByTypeAndKey(ParametarKaseType.RAZNO, ParametarKaseKeyType.GUEST_NUMBER).
                            getIntegerValueOrDefault(10) : -1;
    }

    private Boolean isRemarkOnReceiptRemoveMandatory() {
        return kasa.isObavezanUnosNapomeneKodStornoRacuna();
    }

    private String getNotificationServiceUrl() {
        boolean isEnabled = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.NOTIFICATIONS);
        if (!isEnabled) return null;
        ParametarKase address = parametriKaseService.findByTypeAndKey(ParametarKaseType.NOTIFICATIONS, ParametarKaseKeyType.SERVER);
        ParametarKase port = parametriKaseService.findByTypeAndKey(ParametarKaseType.NOTIFICATIONS, ParametarKaseKeyType.PORT);
        String serviceUrl = String.format("tcp://%s:%s", address.getTextValue(), port.getTextValue());
        return serviceUrl;
    }
}
