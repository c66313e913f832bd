/*
 * Returns a closed bill, with its payments and tip data, to a remote device after checking that
 * the storno action is permitted. The check passes when the requesting waiter has the
 * STORNO_RACUNA action. It also passes when the body's authCode matches a waiter on this till who
 * has that action; otherwise the request fails with a 400. The bill id comes from path part 2, and
 * the reply is a JSON object built from the closed bill with one entry per payment.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.common.utilities.Utilities;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.persistence.AkcijaKonobaraService;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.RacunSNaplatom;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.context.ApplicationContext;

public class ReceiptGetById extends AbstractRequestHandlerChainLink {

    private final KonobarService konobarService;
    private final AkcijaKonobaraService akcijaKonobaraService;

    public ReceiptGetById(ApplicationContext applicationContext) {
        konobarService = (KonobarService) applicationContext.getBean("konobarService");
        akcijaKonobaraService = (AkcijaKonobaraService) applicationContext.getBean("akcijaKonobaraService");
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches any POST with two path parts whose first part is receipts. Part 2 is not checked
        // here; actualProcessRequest converts it to the bill id.
        return getParametersSize(parameters) == 2
                && isRequestMethod(requestMethod, "POST")
                && parameters.get("1").equals("receipts");
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar,
                                                   String requestMethod,
                                                   Map<String, Object> parameters,
                                                   String requestBodyContent) {
        Long idRacuna = convertParameterToLong(parameters.get("2"));
        JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
        String authCode = getParamAsString(jsonObject, "authCode", true);

        // The till used for the authCode lookup and for the payment and tip flags comes from the
        // bills controller's KasaController.
        KasaController kasaController = remoteKonobar.getRemoteRacuniController().getRacuniController().getKasaController();
        // Permission is checked before the bill is read, so a refused request returns none of the
        // bill's data.
        if (!isOdradiStornoEnabled(remoteKonobar.getKonobar(), authCode, kasaController.getKasa().getId())) {
            throw new RequestProcessingException(400, "Nije dozvoljeno izvršiti storno funkciju!");
        }

        // The result is used without a null check, so the id must name a closed bill.
        RacunSNaplatom racunSNaplatama = remoteKonobar.getRemoteRacuniController().getRacuniController().getRacunService().findZatvoreniSNaplatomByRacunId(idRacuna);
        // The tip payment found here only feeds tipPluginType; the tip amount itself comes from
        // getiznosNapojnice.
        NaplataRacuna napojnica = extractNapojnica(racunSNaplatama.getNaplateRacuna());

        JSONObject racunObj = new JSONObject();
        racunObj.put("id", racunSNaplatama.getIdRacuna());
        racunObj.put("identifier", racunSNaplatama.getRedniBrojRacuna());
        racunObj.put("total", racunSNaplatama.getRacunTotal());
        racunObj.put("changeablePaymentType", canChangePayment(racunSNaplatama, kasaController));
        racunObj.put("payment", getPaymentsData(racunSNaplatama.getNaplateRacuna()));
        // canAddTip passes true as the third argument, while the terminal confirmation handler
        // calls the two-argument form.
        racunObj.put("canAddTip", canAddNapojnica(racunSNaplatama, kasaController, true));
        racunObj.put("tip", getiznosNapojnice(racunSNaplatama));
        // tipPluginType is null when no payment is marked as excluded from the total.
        racunObj.put("tipPluginType", Objects.nonNull(napojnica) ? napojnica.getVrstaPlacanjaPluginTip() : null);

        return new DefaultRequestResponse(200, racunObj.toString());
    }

    private boolean isOdradiStornoEnabled(Konobar stornoKonobar, String authCode, Long kasaId) {
        // The logged-in waiter's own right is checked first. The authCode is consulted only when
        // that fails, and a null or empty code, or one that matches no waiter on this till, gives
        // false.
        if (canStorno(stornoKonobar)) {
            return true;
        }
        if (UtilitiesText.isNullOrEmpty(authCode)) {
            return false;
        }
        Konobar stornoAutorizirao = getKonobar(authCode, kasaId);
        if (Objects.isNull(stornoAutorizirao)) {
            return false;
        }
        return canStorno(stornoAutorizirao);
    }

    private Konobar getKonobar(String lozinka, long idKase) {
        // The code is hashed with MD5 before the lookup, so the service compares hashes rather
        // than the typed code, limited to the till idKase.
        String lozinkaMD5 = Utilities.getMD5(lozinka);
        return konobarService.findByKasaLozinka(idKase, lozinkaMD5, false);
    }

    private boolean canStorno(Konobar stornoKonobar) {
        // A missing waiter never has the right, and the service is asked only about a real one.
        if (null == stornoKonobar) {
            return false;
        }
        return akcijaKonobaraService.findCanDo(stornoKonobar, "STORNO_RACUNA");
    }

    /**
     * The tip's payment: the last payment whose amount is not included in the bill's total; null
     * when the bill has no tip payment.
     */
    private NaplataRacuna extractNapojnica(List<NaplataRacuna> naplataRacunaList) {
        NaplataRacuna napojnica = null;
        for (NaplataRacuna naplataRacuna : naplataRacunaList) {
            // Each later match overwrites an earlier one, so with two excluded payments the last
            // one is returned.
            if (!naplataRacuna.isIznosUkljucenUTotal()) {
                napojnica = naplataRacuna;
            }
        }
        return napojnica;
    }

    // ako se radi o veza racunu uzeti 0 za napojnicu, za narudzbe je to upisano u napojnicaIznos
    private BigDecimal getiznosNapojnice(RacunSNaplatom racunSNaplatom) {
        if (Objects.isNull(racunSNaplatom.getNapojnicaVeza())) {
            return racunSNaplatom.getNapojnicaIznos();
        }
        return BigDecimal.ZERO;
    }

    // naziv i total naplate, sifra vrste naplate
    private JSONArray getPaymentsData(List<NaplataRacuna> naplataRacunaList) {
        // One JSON object per payment, in list order. terminalName, externalRbr and
        // authorizedAmount come from the payment's details under the CT_ ids, whatever the payment
        // type.
        JSONArray naplateData = new JSONArray();
        for (NaplataRacuna naplataRacuna : naplataRacunaList) {
            JSONObject vrstaNaplateData = new JSONObject();
            vrstaNaplateData.put("name", naplataRacuna.getSredstvoPlacanjaNaziv());
            vrstaNaplateData.put("code", naplataRacuna.getSredstvoPlacanjaSifra());
            vrstaNaplateData.put("pluginTip", naplataRacuna.getVrstaPlacanjaPluginTip());
            vrstaNaplateData.put("total", naplataRacuna.getTotal());
            vrstaNaplateData.put("terminalName", naplataRacuna.getDetaljVrijednostById("CT_TerminalName"));
            vrstaNaplateData.put("externalRbr", naplataRacuna.getDetaljVrijednostById("CT_InvoiceNumber"));
            vrstaNaplateData.put("authorizedAmount", naplataRacuna.getDetaljVrijednostById("CT_AuthorizedAmount"));
            naplateData.add(vrstaNaplateData);
        }

        return naplateData;
    }
}
