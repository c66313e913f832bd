/*
 * Routes remote order requests through a chain of handler links that is built once in the
 * constructor. The chain has 53 fixed links, starting at OrdersGetById. Up to three optional
 * payment links are appended after them, depending on which beans the Spring context defines when
 * the handler is created. processRequest does no checks of its own. It hands every request to the
 * head link with the waiter, method, URL parameters and payload.
 */
package hr.taltalix.pos.remote.requesthandlers;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.model.NaplataPluginAction;
import hr.taltalix.pos.remote.RemoteSecurityController;
import hr.taltalix.pos.remote.requesthandlers.basic.HttpAnyRequestHandler;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.CardPaymentDeclined;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.GuestOrders;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrderCardPricelists;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersAddStavka;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersAddressPayment;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersAgencyPayment;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersBrzaNaplataPayment;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersCardPayment;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersCashPayment;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersChangeCijenaStavke;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersChangeHoldMode;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersChangeKolicinaStavka;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersChangeToKonobar;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersDiscountInfo;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersFinish;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersGetById;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersGuestPayment;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersItemComment;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersListAll;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersListAllForTable;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersListAllForUnion;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersListTableReservations;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersMenu;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersMenuItems;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersNew;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersOperaLoyalty;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersOperaPayment;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersPayments;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersPrePayment;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersPriceListAll;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersPriceListChange;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersPrintHoldItems;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersProtelPayment;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersRazdvajanjeNarudzbe;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersRazdvajanjeStavke;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersRazdvajanjeStavkeSpajanje;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersRemark;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersRemoveStolicuStavci;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersSecondaryPayments;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersSetCardPriceList;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersSetGuestNumber;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersSetStavkaCourse;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersSetStolicuStavci;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersSetTable;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersStorno;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersStornoStavka;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrdersUnion;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.PostGuestOrders;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.PostTableReservation;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.PrefferedPaymentParameters;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.PrintHoldItemsLevel;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.ReciptTerminalConfirmation;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.RequestHandlerChainLink;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.RequestHandlerChainLinkBean;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.TableReservations;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Arrays;
import java.util.Map;

import org.springframework.context.ApplicationContext;

/**
 * Adds to HttpAnyRequestHandler only the chain construction and the processRequest override; the
 * security controller is passed to the base class untouched.
 */
public class OrdersRequestHandler extends HttpAnyRequestHandler {
    /**
     * Head of the chain: every request enters at OrdersGetById.
     */
    private OrdersGetById firstLink;

    /**
     * The chain, optional links included, is fixed here. Beans that appear in the context after
     * construction are not picked up by this handler.
     */
    public OrdersRequestHandler(RemoteSecurityController remoteSecurityController, ApplicationContext applicationContext, Kasa kasa) {
        super(remoteSecurityController);

        createLinks(applicationContext, kasa);
    }

    private void createLinks(ApplicationContext applicationContext, Kasa kasa) {
        firstLink = new OrdersGetById();

        // Each call's result becomes the attach point for the next line, so statement order is
        // chain order. After OrdersGetById, a request meets these 52 links in the order written.
        // Links that are given applicationContext or kasa get them only at construction; the
        // others take no arguments.
        RequestHandlerChainLink nextLink = firstLink.addNextChainLink(new OrdersListAll());
        nextLink = nextLink.addNextChainLink(new OrdersNew(applicationContext));
        nextLink = nextLink.addNextChainLink(new OrdersAddStavka(applicationContext));
        nextLink = nextLink.addNextChainLink(new OrdersPayments(applicationContext));
        nextLink = nextLink.addNextChainLink(new OrdersSecondaryPayments(applicationContext));
        nextLink = nextLink.addNextChainLink(new OrdersBrzaNaplataPayment());
        nextLink = nextLink.addNextChainLink(new OrdersStorno(applicationContext));
        nextLink = nextLink.addNextChainLink(new OrdersStornoStavka());
        nextLink = nextLink.addNextChainLink(new OrdersFinish());
        nextLink = nextLink.addNextChainLink(new OrdersCashPayment(applicationContext));
        nextLink = nextLink.addNextChainLink(new OrdersOperaPayment(applicationContext));
        nextLink = nextLink.addNextChainLink(new OrdersCardPayment(applicationContext));
        nextLink = nextLink.addNextChainLink(new OrdersAgencyPayment(applicationContext));
        nextLink = nextLink.addNextChainLink(new OrdersAddressPayment(applicationContext));
        nextLink = nextLink.addNextChainLink(new OrdersGuestPayment(applicationContext));
        nextLink = nextLink.addNextChainLink(new OrdersSetTable());
        nextLink = nextLink.addNextChainLink(new OrdersChangeKolicinaStavka());
        nextLink = nextLink.addNextChainLink(new OrdersChangeCijenaStavke());
        nextLink = nextLink.addNextChainLink(new OrdersSetStavkaCourse(kasa, applicationContext));
        nextLink = nextLink.addNextChainLink(new OrdersPriceListAll());
        nextLink = nextLink.addNextChainLink(new OrdersPriceListChange());
        nextLink = nextLink.addNextChainLink(new OrdersSetCardPriceList());
        nextLink = nextLink.addNextChainLink(new OrdersItemComment());
        nextLink = nextLink.addNextChainLink(new OrdersMenu(kasa, applicationContext));
        nextLink = nextLink.addNextChainLink(new OrdersMenuItems());
        nextLink = nextLink.addNextChainLink(new OrdersChangeToKonobar());
        nextLink = nextLink.addNextChainLink(new OrdersListAllForUnion());
        nextLink = nextLink.addNextChainLink(new OrdersUnion(applicationContext));
        nextLink = nextLink.addNextChainLink(new OrdersRazdvajanjeStavke(applicationContext));
        nextLink = nextLink.addNextChainLink(new OrdersRazdvajanjeStavkeSpajanje(applicationContext));
        nextLink = nextLink.addNextChainLink(new OrdersRazdvajanjeNarudzbe(applicationContext));
        nextLink = nextLink.addNextChainLink(new OrdersListAllForTable());
        nextLink = nextLink.addNextChainLink(new OrdersSetGuestNumber(applicationContext));
        nextLink = nextLink.addNextChainLink(new OrdersDiscountInfo(applicationContext));
        nextLink = nextLink.addNextChainLink(new OrdersProtelPayment(applicationContext));
        nextLink = nextLink.addNextChainLink(new OrdersRemark());
        nextLink = nextLink.addNextChainLink(new OrdersPrePayment(applicationContext));
        nextLink = nextLink.addNextChainLink(new GuestOrders(applicationContext));
        nextLink = nextLink.addNextChainLink(new PostGuestOrders(applicationContext));
        nextLink = nextLink.addNextChainLink(new OrdersListTableReservations(applicationContext));
        nextLink = nextLink.addNextChainLink(new PrefferedPaymentParameters(applicationContext));
        nextLink = nextLink.addNextChainLink(new TableReservations(applicationContext));
        nextLink = nextLink.addNextChainLink(new PostTableReservation(applicationContext));
        nextLink = nextLink.addNextChainLink(new OrdersSetStolicuStavci());
        nextLink = nextLink.addNextChainLink(new OrdersRemoveStolicuStavci());
        nextLink = nextLink.addNextChainLink(new OrdersChangeHoldMode());
        nextLink = nextLink.addNextChainLink(new OrdersPrintHoldItems());
        nextLink = nextLink.addNextChainLink(new PrintHoldItemsLevel());
        nextLink = nextLink.addNextChainLink(new OrdersOperaLoyalty(applicationContext));
        nextLink = nextLink.addNextChainLink(new ReciptTerminalConfirmation());
        nextLink = nextLink.addNextChainLink(new CardPaymentDeclined(applicationContext));
        // Last fixed link. The conditional blocks below append after it, so the optional payment
        // links always sit at the very end of the chain.
        nextLink = nextLink.addNextChainLink(new OrderCardPricelists(applicationContext, kasa));

        // Example: with payCardNaplataProcessor defined and no narukvica action, the chain ends
        // OrderCardPricelists, ordersPayCardPaymentPost, flexiPansionPayment. With both defined,
        // ordersNarukvicaPaymentPost follows flexiPansionPayment. With neither,
        // OrderCardPricelists stays last.
        if (isPayCardAvailable(applicationContext)) {
            // getBean looks the link up by name, and the cast requires that bean to be a
            // RequestHandlerChainLinkBean. A bean of another type throws ClassCastException and
            // aborts construction of the handler.
            RequestHandlerChainLinkBean paycard = (RequestHandlerChainLinkBean) applicationContext.getBean("ordersPayCardPaymentPost");
            nextLink = nextLink.addNextChainLink(paycard);
            // Added under the paycard condition with no presence check of its own. A context that
            // defines payCardNaplataProcessor must therefore also define flexiPansionPayment, or
            // getBean throws during construction. This bean only needs to be a
            // RequestHandlerChainLink.
            nextLink = nextLink.addNextChainLink((RequestHandlerChainLink) applicationContext.getBean("flexiPansionPayment"));
        }

        // Checked independently of the paycard block, so either optional group can be present
        // without the other.
        if (isGantnerAvailable(applicationContext)) {
            RequestHandlerChainLinkBean narukvica = (RequestHandlerChainLinkBean) applicationContext.getBean("ordersNarukvicaPaymentPost");
            nextLink = nextLink.addNextChainLink(narukvica);
        }
    }

    /**
     * Looks only at the names of beans of type NaplataPluginAction, so a bean named
     * narukvicaNaplataPluginAction of another type does not count. The match ignores case: a bean
     * named NarukvicaNaplataPluginAction also enables the link. No beans of that type gives an
     * empty array and so false.
     */
    private boolean isGantnerAvailable(ApplicationContext applicationContext) {
        return Arrays.stream(applicationContext.getBeanNamesForType(NaplataPluginAction.class)).anyMatch(p -> p.equalsIgnoreCase("narukvicaNaplataPluginAction"));
    }

    @Override
    public RequestResponse processRequest(String method, String payload, Map<String, Object> urlParams, RemoteKonobar remoteKonobar) throws RequestProcessingException {
        // Unlike InfoRequestHandler, this method makes no login or ping test. Every request it
        // receives goes to the head link, and that link's result is returned as is.
        return firstLink.processRequest(remoteKonobar, method, urlParams, payload);
    }

    /**
     * Only checks that some bean is registered under the name payCardNaplataProcessor, whatever
     * its type; the bean itself is not fetched here.
     */
    private boolean isPayCardAvailable(ApplicationContext applicationContext) {
        return applicationContext.containsBean("payCardNaplataProcessor");
    }
}
