/*
 * Releases held items of an open order and sends them to the order printers. The POST handler
 * calls printHoldStavke with no course level, so every held item qualifies. The method is
 * package-visible and also accepts a level. It first collects the items, then marks each one as
 * not held and saves it, notifies listeners and reloads the bill, and only then runs the
 * ISPIS_NARUDZBI function. Service and user errors both end as 400.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.functionarguments.builders.impl.IspisNarudzbiFunkcijaArgumentsBuilder;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * POST /orders/{id}/hold_items: releases every held item of the order and prints the released
 * items on the order printers.
 */
public class OrdersPrintHoldItems extends OrderRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches three segments with "hold_items" third and method POST, as in POST
        // /orders/15/hold_items.
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "POST")
                && "hold_items".equals(parameters.get("3"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        // A null level selects held items of every course.
        printHoldStavke(remoteKonobar, idNarudzbe, null);
        return new DefaultRequestResponse(200, createJsonOrderForNarudzbaId(idNarudzbe, remoteKonobar).toString());
    }

    /**
     * Releases the held items of the order, only those of the given course level when the level
     * is not null, and prints them.
     */
    void printHoldStavke(RemoteKonobar remoteKonobar, Long idNarudzbe, Integer razinaSlijeda) {
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
        if (!narudzba.isNarudzba() || narudzba.isStorniran()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.moraBitiNestorniranaNarudzba");
        }
        RacuniController racuniController = remoteKonobar.getRemoteRacuniController().getRacuniController();
        List<Stavka> zaIspis = new ArrayList<Stavka>();
        for (Stavka stavka : racuniController.getStavkeRacuna(narudzba)) {
            // A cancelled item is never released or printed, even when it is flagged as held.
            if (!stavka.isHold() || stavka.isStornirana()) {
                continue;
            }
            // With a level set, only items whose course order equals it pass: level 2 keeps items
            // of course 2 and drops those of course 1 or with no course.
            if (null != razinaSlijeda && !Objects.equals(razinaSlijeda, stavka.getRedoslijedSljeda())) {
                continue;
            }
            zaIspis.add(stavka);
        }
        // Having nothing to release is an error rather than an empty success, so the device learns
        // that no item was on hold.
        if (zaIspis.isEmpty()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nemaStavakaNaCekanju");
        }
        try {
            // Items are saved one by one; if a save fails midway, the 400 is thrown before
            // printing and the earlier saves are not undone here.
            for (Stavka stavka : zaIspis) {
                stavka.setHold(false);
                racuniController.getRacunService().updateStavka(stavka);
            }
            // Listeners are notified and the bill is reloaded before the print function runs, so
            // the print works on the reloaded bill.
            remoteKonobar.getKasaController().fireHoldStavkeChanged();
            racuniController.refreshRacun();
            racuniController.executeFunkcija("ISPIS_NARUDZBI", "FUNKCIJA",
                    IspisNarudzbiFunkcijaArgumentsBuilder.getInstance().createArguments());
        } catch (ServiceException e) {
            throw new RequestProcessingException(400, e.getMessage(), e);
        } catch (UserException e) {
            // Both kinds of failure end as a 400 with the exception's message.
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
    }
}
