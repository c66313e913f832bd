/*
 * Dispatches remote requests for this endpoint through a fixed chain of 24 handler links. The
 * chain is built once in the constructor and kept for the life of the handler. A ping from a
 * waiter who is not logged in is the one case that skips the chain: a fresh InfoPing answers it.
 * Every other request enters at the head link, which is given the waiter, HTTP method, URL
 * parameters and payload. The links receive the Spring context and kasa they need when they are
 * constructed.
 */
package hr.taltalix.pos.remote.requesthandlers;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.remote.RemoteSecurityController;
import hr.taltalix.pos.remote.requesthandlers.basic.HttpAnyRequestHandler;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.CardPaymentCheckTerminal;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.InfoAccommodationFacilities;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.InfoAccommodationFacilitiesUnits;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.InfoAccommodationFacilitiesUnitsGuests;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.InfoAddresses;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.InfoAgencies;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.InfoArrangements;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.InfoComments;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.InfoCourses;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.InfoCustomers;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.InfoMessages;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.InfoMjestaTroska;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.InfoNewComment;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.InfoOrganisationalUnits;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.InfoOrganisationalUnitsOperaGuest;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.InfoOrganisationalUnitsOperaPayCard;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.InfoParameters;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.InfoPaycard;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.InfoPing;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.InfoProductComments;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.InfoProductPrilozi;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.InfoProtelGuest;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.InfoProtelGuestPaycard;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.InfoRemarks;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.PrintMessage;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.RequestHandlerChainLink;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

import org.springframework.context.ApplicationContext;

public class InfoRequestHandler extends HttpAnyRequestHandler {

    /**
     * Head of the chain; its declared type makes InfoOrganisationalUnits the entry point for every
     * chained request.
     */
    private InfoOrganisationalUnits firstLink;

    /**
     * The security controller goes to the base class before the chain exists. The links are
     * created once here, so all requests served by this handler share them.
     */
    public InfoRequestHandler(RemoteSecurityController remoteSecurityController, ApplicationContext applicationContext, Kasa kasa) {
        super(remoteSecurityController);
        createLinks(applicationContext, kasa);
    }

    /**
     * Links that need neither the context nor kasa are built without arguments.
     */
    private void createLinks(ApplicationContext applicationContext, Kasa kasa) {
        firstLink = new InfoOrganisationalUnits(applicationContext, kasa);

        // The result of each addNextChainLink call is kept as the attach point for the following
        // line, so the top-to-bottom order of these statements is the order of the chain. Moving a
        // line changes which link sees a request earlier.
        RequestHandlerChainLink nextLink = firstLink.addNextChainLink(new InfoCustomers(applicationContext));
        nextLink = nextLink.addNextChainLink(new InfoAccommodationFacilities(applicationContext, kasa));
        nextLink = nextLink.addNextChainLink(new InfoAccommodationFacilitiesUnits(applicationContext, kasa));
        nextLink = nextLink.addNextChainLink(new InfoAccommodationFacilitiesUnitsGuests(applicationContext, kasa));
        nextLink = nextLink.addNextChainLink(new InfoAddresses(applicationContext));
        nextLink = nextLink.addNextChainLink(new InfoAgencies(applicationContext));
        nextLink = nextLink.addNextChainLink(new InfoArrangements(applicationContext));
        nextLink = nextLink.addNextChainLink(new InfoOrganisationalUnitsOperaGuest(applicationContext, kasa));
        nextLink = nextLink.addNextChainLink(new InfoOrganisationalUnitsOperaPayCard(applicationContext, kasa));
        nextLink = nextLink.addNextChainLink(new InfoProtelGuest(applicationContext, kasa));
        nextLink = nextLink.addNextChainLink(new InfoProtelGuestPaycard(applicationContext, kasa));
        nextLink = nextLink.addNextChainLink(new InfoComments(kasa));
        nextLink = nextLink.addNextChainLink(new InfoNewComment(applicationContext, kasa));
        nextLink = nextLink.addNextChainLink(new InfoCourses(kasa));
        nextLink = nextLink.addNextChainLink(new InfoParameters(kasa, applicationContext));
        nextLink = nextLink.addNextChainLink(new InfoProductComments());
        nextLink = nextLink.addNextChainLink(new InfoProductPrilozi());
        nextLink = nextLink.addNextChainLink(new InfoPaycard(applicationContext, kasa));
        nextLink = nextLink.addNextChainLink(new InfoRemarks(kasa));
        nextLink = nextLink.addNextChainLink(new CardPaymentCheckTerminal(applicationContext));
        nextLink = nextLink.addNextChainLink(new InfoMessages());
        nextLink = nextLink.addNextChainLink(new PrintMessage());
        nextLink = nextLink.addNextChainLink(new InfoMjestaTroska());
    }

    @Override
    public RequestResponse processRequest(String method, String payload, Map<String, Object> urlParams, RemoteKonobar remoteKonobar) throws RequestProcessingException {
        // A ping is answered even when the waiter is not logged in
        if (!remoteKonobar.isLoggedIn() && urlParams.get("2").equals("ping")) {
            // Reached only for callers who are not logged in: isLoggedIn is tested first, so URL
            // parameter "2" is read only then. A new InfoPing is made for each such request. A
            // logged-in caller's ping goes to the chain instead, which holds no InfoPing link.
            return new InfoPing().processRequest(remoteKonobar, method, urlParams, payload);
        }
        // The head link's result is returned unchanged.
        return firstLink.processRequest(remoteKonobar, method, urlParams, payload);
    }
}
