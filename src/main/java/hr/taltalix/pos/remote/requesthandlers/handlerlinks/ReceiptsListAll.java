/*
 * Lists the requesting waiter's closed receipts for the cash register's current date as a JSON
 * array. Before listing, it checks the PREGLED_ZATVORENIH_RACUNA permission. Each entry has the
 * receipt id, ordinal number, total and tip, and flags saying whether the payment method can be
 * changed or a tip added. It also carries a per-payment array with the payment name, code, total
 * and terminal details.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.RacunSNaplatom;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.context.ApplicationContext;

public class ReceiptsListAll extends AbstractRequestHandlerChainLink {

    /**
     * The context is accepted for the common handler constructor shape, but nothing is read from
     * it.
     */
    public ReceiptsListAll(ApplicationContext applicationContext) {
        
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Any GET with zero or one path parameter lands here, so the bare receipts path returns
        // the list.
        return getParametersSize(parameters) <= 1
                && isRequestMethod(requestMethod, "GET");
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) throws RequestProcessingException {
        // The permission check runs before any receipts are loaded.
        if (!isEnabled(remoteKonobar)) {
            throw new RequestProcessingException(400, BUNDLE, "error.remote.pravoPregledaRacuna");
        }
        Konobar konobar = remoteKonobar.getKonobar();
        KasaController kasaController = remoteKonobar.getRemoteRacuniController().getRacuniController().getKasaController();
        // Receipts are filtered by the current waiter and by the date stored on the cash register,
        // not by the system date.
        Collection<RacunSNaplatom> racuniSNaplatom = kasaController.getZatvoreneRacuneSNaplatom(konobar, kasaController.getKasa().getDatum());
        JSONArray narudzbeArr = new JSONArray();
        for (RacunSNaplatom racunSNaplatom : racuniSNaplatom) {
            JSONObject racunObj = new JSONObject();
            racunObj.put("id", racunSNaplatom.getIdRacuna());
            racunObj.put("identifier", racunSNaplatom.getRedniBrojRacuna());
            racunObj.put("total", racunSNaplatom.getRacunTotal());
            // Both flags are computed per receipt through inherited checks against the same
            // cash-register controller.
            racunObj.put("changeablePaymentType", canChangePayment(racunSNaplatom, kasaController));
            racunObj.put("payment", getPaymentsData(racunSNaplatom.getNaplateRacuna()));
            racunObj.put("canAddTip", canAddNapojnica(racunSNaplatom, kasaController, true));
            racunObj.put("tip", getiznosNapojnice(racunSNaplatom));
            narudzbeArr.add(racunObj);
        }
        return new DefaultRequestResponse(200, narudzbeArr.toString());
    }
    
    // ako se radi o veza racunu uzeti 0 za napojnicu, za narudzbe je to upisano u napojnicaIznos
    private BigDecimal getiznosNapojnice(RacunSNaplatom racunSNaplatom) {
        // For example, a receipt with no tip link returns its stored napojnicaIznos, while a
        // linked receipt reports BigDecimal.ZERO.
        if (Objects.isNull(racunSNaplatom.getNapojnicaVeza())) {
            return racunSNaplatom.getNapojnicaIznos();
        }
        return BigDecimal.ZERO;
    }
    
    private Boolean isEnabled(RemoteKonobar remoteKonobar) {
        return remoteKonobar.getRemoteRacuniController().getRacuniController().findCanDo("PREGLED_ZATVORENIH_RACUNA");
    }
    
    // naziv i total naplate, sifra vrste naplate
    private JSONArray getPaymentsData(List<NaplataRacuna> naplataRacunaList) {
        // Builds one object per payment in list order. The terminal name, external invoice number
        // and authorised amount are read from the payment's details under their CT_ keys.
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
