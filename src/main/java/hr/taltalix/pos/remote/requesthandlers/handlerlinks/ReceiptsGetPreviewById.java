/*
 * Renders a text preview of a closed receipt for a GET on {x}/{receiptId}/preview. The receipt is
 * loaded by id, and terminal data is rebuilt from the first payment that counts toward the total.
 * That is done by joining its detail values named CT_Response1, CT_Response2 and so on into one
 * string. The belt printer is configured with the receipt, cash register and terminal data, then
 * printed. Its print string is returned as the "content" of a JSON message.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.eftpos.worldline.WpiPurchaseResponse;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.remote.funkcije.print.PosTRacunPrinter;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.json.simple.JSONObject;
import org.springframework.context.ApplicationContext;

public class ReceiptsGetPreviewById extends AbstractRequestHandlerChainLink {
    
    private NaplataRacunaService napaltaRacunService;
    
    
    
    public ReceiptsGetPreviewById(ApplicationContext applicationContext) {
        this.napaltaRacunService = (NaplataRacunaService) applicationContext.getBean("naplataRacunaService");
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Parameter "2" holds the receipt id and parameter "3" must be "preview".
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "GET")
                && parameters.get("3").equals("preview");
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) throws RequestProcessingException {
        Long idRacuna = convertParameterToLong(parameters.get("2"));
        Racun racun = remoteKonobar.getRemoteRacuniController()
                                      .getRacuniController()
                                      .getRacunService()
                                      .findById(idRacuna);
        // A missing receipt is rejected here alongside orders and cancelled receipts, all with the
        // same 400 message.
        if (racun == null || racun.isNarudzba() || racun.isStorniran()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeOdabranNitiJedanRacun");
        }
        TerminalEft terminalData = getTerminalData(racun.getId());
        JSONObject message = new JSONObject();
        message.put("identifier", 200);
        message.put("content", getPrintedRacun(remoteKonobar, racun, terminalData));
        message.put("hasStyles", false);
        message.put("details", "Racun preview " + racun.getRedniBrojRacuna());
        return new DefaultRequestResponse(200, message.toString());
    
    }
    
    private String getPrintedRacun(RemoteKonobar remoteKonobar, Racun racun, TerminalEft terminalData) {
        // The belt printer comes from remoteKonobar, so every setter is applied on each call to
        // reset state from any earlier print. It prints one copy, without bold.
        PosTRacunPrinter racunPrinter = remoteKonobar.getBeltPrinter();
        racunPrinter.setRacun(racun);
        racunPrinter.setKasa(remoteKonobar.getKasaController().getKasa());
        racunPrinter.setBrojIspisa(1);
        racunPrinter.setBoldSupport(false);
        racunPrinter.setPotpisRequired(remoteKonobar.getRemoteRacuniController().getRacuniController().isPotpisRequired(racun, Collections.emptyList()));
        racunPrinter.setTerminalData(terminalData);
        // print() must run before getPrintString(), which returns the text the print produced.
        racunPrinter.print();
        return racunPrinter.getPrintString();
    }

    private TerminalEft getTerminalData(Long racunId) {
        List<NaplataRacuna> naplateRacuna = napaltaRacunService.findNaplataRacunaList(racunId);
        // Only the first payment included in the total is used; if there is none, or it has no
        // CT_Response details, the default TerminalEft instance is returned.
        NaplataRacuna naplataRacuna = naplateRacuna.stream().filter(NaplataRacuna::isIznosUkljucenUTotal).findFirst().orElse(null);
        if (Objects.isNull(naplataRacuna)) {
            return TerminalEft.getInstance();
        }
        // Null details are skipped; the remaining detail names are matched by prefix here and by
        // exact name in getFullJson.
        List<DetaljNaplate> terminalResponseJsonDetails = naplataRacuna.getDetalji().stream().filter(dn -> Objects.nonNull(dn) && dn.getNaziv().startsWith("CT_Response")).collect(Collectors.toList());
        if (terminalResponseJsonDetails.isEmpty()) {
            return TerminalEft.getInstance();
        }
        String fullJson = getFullJson(terminalResponseJsonDetails);
        TerminalEft terminalData = getTerminalEft(fullJson);        
        return terminalData;
    }
    
    /**
     * Joins the parts in numeric order by name, not by list order, and stops at the first gap. For
     * example, details CT_Response1 and CT_Response3 give size 2: i=0 appends part 1, i=1 finds no
     * CT_Response2 and returns part 1 alone.
     */
    private String getFullJson(List<DetaljNaplate> terminalResponseJsonDetails) {
        StringBuilder fullJson = new StringBuilder();
        for (int i = 0; i < terminalResponseJsonDetails.size(); i++) {
            int responseOrder = i + 1;
            DetaljNaplate detaljNaplate = terminalResponseJsonDetails.stream().filter(dn -> dn.getNaziv().equals("CT_Response" + responseOrder)).findFirst().orElse(null);
            if (Objects.isNull(detaljNaplate)) {
                return fullJson.toString();
            }
            fullJson.append(detaljNaplate.getVrijednost());
        }
        return fullJson.toString();
    }
    
    /**
     * Uses the same choice as the card-payment handler: a string that parses as a Worldline
     * response gives a Worldline wrapper, and anything else is handed to getMonri.
     */
    private TerminalEft getTerminalEft(String terminalData) {
        WpiPurchaseResponse wpiResponse = TerminalEft.getWorldlineTerminalData(terminalData);
        if (Objects.nonNull(wpiResponse)) {
            TerminalEft terminal = TerminalEft.getWorldline(wpiResponse, terminalData);
            return terminal;
        }
        TerminalEft terminal = TerminalEft.getMonri(terminalData);
        return terminal;        
    }
    
}
