/*
 * Pays an existing order over a POST request with a payment type chosen by id. The chain link
 * takes requests with exactly three path parameters, the third being "cash_payments", and reads
 * the order id from the second. It loads the order and its price list, then parses the JSON body
 * for a payment type id that must belong to that price list. A match runs the payment function
 * through the remote waiter with the receipt printer. The order is then reloaded so the reply
 * carries its receipt number and the printer's output.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.remote.funkcije.RemoteFunkcijaSifra;
import hr.taltalix.pos.remote.funkcije.print.PosTRacunPrinter;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class OrdersAgencyPaymentPayment extends OrderRequestHandlerChainLink {

    /**
     * Raw JSON body, expected to hold a numeric "id"; it is parsed only after the order passes the
     * open and not-voided check.
     */
    private String requestBodyContent;

    public OrdersAgencyPaymentPayment(String name, RemoteKonobar remoteKonobar, Map<String, Object> map, String requestBodyContent) {
        super(name, remoteKonobar, map);
        this.requestBodyContent = requestBodyContent;
    }

    @Override
    protected boolean isForMe() {
        return getParametersSize() == 3 &&
                isRequestMethod("POST") &&
                getParameters().get("3").equals("cash_payments");
    }

    @Override
    protected RequestResponse actualProcessRequest() throws RequestProcessingException {
        RemoteKonobar remoteKonobar = getRemoteKonobar();
        Long ordersAgencyId = convertParameterToLong(getParameters().get("2"));
        Racun racun = findNarudzba(remoteKonobar, ordersAgencyId);
        Cjenik cjenik = findCjenik(remoteKonobar, racun.getCjenikId());

        // Only an open order that is not voided is paid; anything else gets a 400.
        if(racun.isNarudzba() &&
                !racun.isStorniran()) {
            PosTRacunPrinter posTRacunPrinter = (PosTRacunPrinter) remoteKonobar.getKasaController().getRacunPrinterByName("posTRacunPrinter");
            try {
                JSONObject paymentObject = (JSONObject) new JSONParser().parse(requestBodyContent);
                // json-simple parses whole numbers as Long, so the cast fits and equals compares
                // Long with Long; a decimal id fails the cast and ends in the catch as a 400.
                Long id = (Long)paymentObject.get("id");
                Collection<?> vrsteNaplate = remoteKonobar.getKasaController().getCjeniciVrstaNaplate(cjenik);
                VrstaNaplate vrstaNaplateFinded = null;
                // Walks a HashSet copy of the price list's payment types and keeps the first one
                // whose id matches.
                for (Object vrstaNaplateObject : new HashSet<Object>(vrsteNaplate)) {
                    VrstaNaplate vrstaNaplate = (VrstaNaplate) vrstaNaplateObject;
                    if (vrstaNaplate.getId().equals(id)) {
                        vrstaNaplateFinded = vrstaNaplate;
                        break;
                    }
                }
                // payment is executed only when the requested payment type belongs to the price list
                if (vrstaNaplateFinded != null) {
                    NaplataRacuna naplataRacuna = new NaplataRacuna();
                    remoteKonobar.executeFunkcija(
                            RemoteFunkcijaSifra.NAPLATA,
                            posTRacunPrinter,
                            racun,
                            cjenik,
                            vrstaNaplateFinded,
                            naplataRacuna);
                } else {
                    throw new RequestProcessingException(
                            400, "Nije mogu\u0107e izvr\u0161iti naplatu");
                }
            } catch (Exception ex) {
                // Every failure in the block, including the 400 thrown just above and any error
                // from the payment function, is rethrown as a 400 with the same message and the
                // original as its cause.
                throw new RequestProcessingException(
                        400, "Nije mogu\u0107e izvr\u0161iti naplatu",
                        ex);
            }
            // Looks the order up again by the same id after payment, so the reply uses the state
            // the payment function stored.
            Racun racun1 = (Racun) remoteKonobar.getRemoteRacuniController().getRacuniController().getRacunService().findById(ordersAgencyId);
            if(null == racun1) {
                throw new RequestProcessingException(
                        400, "Nije mogu\u0107e pronaci racun nakon izvrsavanja fuinkcije!");
            }
            JSONObject orderAgencyJSON = new JSONObject();
            orderAgencyJSON.put("identifier", racun1.getRedniBrojRacuna());
            orderAgencyJSON.put("content", "Uspje\u0161no napla\u0107eno.");
            // Output of the same printer passed to the payment function; it is returned as details
            // and also echoed to standard output.
            orderAgencyJSON.put("details", posTRacunPrinter.getPrintString());
            System.out.println("---------------------------------");
            System.out.println(posTRacunPrinter.getPrintString());
            System.out.println("---------------------------------");

            return new DefaultRequestResponse(200, orderAgencyJSON.toString());
        } else {
            throw new RequestProcessingException(
                    400, "Nije odabrana niti jedna narud\u017eba!");
        }
    }
}
