/*
 * Returns the side dishes of an article, priced from the requested price list. The main article is
 * found by its code, then each code in its comma separated side dish list is looked up in the same
 * price list. The entries found are turned into item DTOs and serialized. An unknown main article
 * fails with 400, but unknown or blank side dish codes are skipped without an error, so the
 * response may be shorter than the list or empty.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;
import hr.taltalix.pos.remote.requesthandlers.model.ArtiklDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * GET /info/product_prilozi/{priceListId}/{productIdentifier}: the side dishes (prilozi) that can
 * go with an article, priced from the price list. The article keeps the codes of its side dishes
 * as a comma separated list; codes the price list does not sell are left out.
 */
public class InfoProductPrilozi extends AbstractRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        return getParametersSize(parameters) == 4
                && isRequestMethod(requestMethod, "GET")
                && "product_prilozi".equals(parameters.get("2"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        Long idCjenika = convertParameterToLong(parameters.get("3"));
        String sifra = (String) parameters.get("4");
        KasaController kasaController = remoteKonobar.getKasaController();
        ArtikalCjenika artikalCjenika = kasaController.getArtikalCjenikaBySifra(idCjenika, sifra);
        if (null == artikalCjenika) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciArtikl", sifra);
        }
        // The response keeps the order of the codes in the article's list, and a code listed twice
        // is looked up and added twice.
        List<ArtikalCjenika> prilozi = new ArrayList<ArtikalCjenika>();
        String sifrePriloga = artikalCjenika.getArtikal().getPrilozi();
        if (null != sifrePriloga) {
            for (String sifraPriloga : sifrePriloga.split(",")) {
                if (sifraPriloga.trim().isEmpty()) {
                    continue;
                }
                // Codes are trimmed before the lookup, so "A1, B2" looks up "B2" rather than "
                // B2".
                ArtikalCjenika prilog = kasaController.getArtikalCjenikaBySifra(idCjenika, sifraPriloga.trim());
                if (null != prilog) {
                    prilozi.add(prilog);
                }
            }
        }
        // The price list id of the request is passed along with the entries found.
        List<ArtiklDTO> odgovor = createItemsForCjenikArray(prilozi, idCjenika);
        return new DefaultRequestResponse(200, serializeObject(odgovor));
    }
}
