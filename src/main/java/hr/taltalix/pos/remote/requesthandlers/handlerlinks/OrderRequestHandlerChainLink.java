/*
 * Serves as the shared base for request-handler chain links that work on guest orders and bills.
 * It turns bills, line items, menu layers and payment methods into JSON for remote clients, and
 * looks up bills, items and price lists through the RacuniController reached via RemoteKonobar. It
 * also applies discounts, guest discounts and loyalty data to a bill and checks totals against a
 * payment terminal. Finding an order or bill also makes it the controller's current bill, so later
 * controller calls act on it. Payment methods for a bill come from a pipeline that starts with the
 * price list's preferred methods, adds licensed plugins, removes forbidden ones, applies OBR,
 * prepaid and guest rules, and then sorts the result into PaymentDTOs that carry a tip flag.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.common.ParserProvider;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.persistence.MultitenantSupport;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.calc.RacunIznosCalculator;
import hr.taltalix.pos.calc.RacunPopustCalculator;
import hr.taltalix.pos.calc.RacunTotalIznosCalculator;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.MenuArtikal;
import hr.taltalix.pos.data.MenuFunkcija;
import hr.taltalix.pos.data.MenuItem;
import hr.taltalix.pos.data.MenuSloj;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.PopustTip;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunSNaplatom;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.guestordering.PosGuestOrderingService;
import hr.taltalix.pos.invoice_preview.InvoiceForWSS;
import hr.taltalix.pos.model.MagneticStripeCardParser;
import hr.taltalix.pos.model.NaplataPluginAction;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.funkcije.print.PostPrintable;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;
import hr.taltalix.pos.remote.requesthandlers.model.CardDataDTO;
import hr.taltalix.pos.remote.requesthandlers.model.PaymentDTO;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public abstract class OrderRequestHandlerChainLink extends AbstractRequestHandlerChainLink {

    /**
     * Recalculates a bill after addPopustToNarudzba changes its discount; nothing in this class
     * assigns it, so it must be set before that method runs.
     */
    protected RacunIznosCalculator racunIznosCalculator;
    /**
     * Applies the guest percentage discount in addPopustNaGosta; like the other collaborators, it
     * must be assigned before use.
     */
    protected RacunPopustCalculator racunPopustCalculator;
    protected RacunTotalIznosCalculator racunTotalIznosCalculator;
    protected RacunPopustCalculator operaLoyaltyPopustCalculator;
    /**
     * Fills payment details for the second payment in collectSecondNaplataDetalji, either cash or
     * card.
     */
    protected DetaljiNaplateCollector collector;
    /**
     * Supplies the magnetic-stripe parser that resolveCardNumber uses to turn a raw track2 string
     * into a card number.
     */
    protected ParserProvider parserProvider;

    /**
     * Switches the waiter's controller to the combination of open bills and the waiter's own
     * bills, and only does so when either flag is off. If both are already set, it touches
     * nothing.
     */
    void setOtvoreniVlastitiRacuniMode(RemoteKonobar remoteKonobar) {
        RacuniController racuniController = remoteKonobar.getRemoteRacuniController().getRacuniController();
        if (!racuniController.isOtvoreniRacuniMode() || !racuniController.isVlastitiRacuniMode()) {
            racuniController.setVlastitiRacuniMode();
            racuniController.setOtvoreniRacuniMode();
        }
    }

    /**
     * Same as the open-bills variant, but selects the combination of closed bills and the waiter's
     * own bills.
     */
    void setZatvoreniVlastitiRacuniMode(RemoteKonobar remoteKonobar) {
        RacuniController racuniController = remoteKonobar.getRemoteRacuniController().getRacuniController();
        if (!racuniController.isZatvoreniRacuniMode() || !racuniController.isVlastitiRacuniMode()) {
            racuniController.setVlastitiRacuniMode();
            racuniController.setZatvoreniRacuniMode();
        }
    }

    JSONObject createJsonNewOrder(Konobar konobar, Racun narudzba, Cjenik cjenik, boolean holdMode) {
        // Passing null for the items matches the (Konobar, Racun, Cjenik, Collection, boolean)
        // overload, so a new order is serialized with an empty occupied-table set and a null item
        // collection handed on to createStavkeArray.
        return createJsonOrder(konobar, narudzba, cjenik, null, holdMode);
    }

    /**
     * Builds the full order JSON. The tax totals are always sent as zero here, and the price-list
     * version is always 0. The cashier, priceList and tableNumber objects appear only when their
     * source is non-null.
     */
    JSONObject createJsonOrder(Konobar konobar, Racun narudzba, Cjenik cjenik, Collection<Stavka> stavke, HashSet<Integer> occupiedTables, boolean holdMode) {
        JSONObject racunObj = new JSONObject();
        racunObj.put("id", narudzba.getId());
        racunObj.put("identifier", narudzba.getRedniBrojNarudzbe());
        racunObj.put("total", narudzba.getTotal());
        racunObj.put("totalPdv", BigDecimal.ZERO);
        racunObj.put("totalPpot", BigDecimal.ZERO);
        racunObj.put("numberOfGuests", narudzba.getBrojGostiju());
        // sharedTable is true whenever the order's table is not in occupiedTables. The convenience
        // overloads pass an empty set, so for them it is always true; a null table also gives
        // true, because HashSet.contains(null) is false.
        racunObj.put("sharedTable", !occupiedTables.contains(narudzba.getStol()));
        racunObj.put("guestOrderId", narudzba.getIdNarudzbeGosta());
        racunObj.put("lineItems", createStavkeArray(stavke, narudzba.getCjenikId()));
        racunObj.put("holdMode", holdMode);
        racunObj.put("paycardId", narudzba.getNacinPotrosnjeCard());

        if (null != konobar) {
            JSONObject konobarObj = new JSONObject();
            konobarObj.put("id", konobar.getId());
            konobarObj.put("name", konobar.getIme());
            konobarObj.put("identifier", konobar.getSifra());
            konobarObj.put("pin", "12345");
            racunObj.put("cashier", konobarObj);
        }

        if (null != cjenik) {
            JSONObject cjenikObj = new JSONObject();
            cjenikObj.put("id", cjenik.getId());
            cjenikObj.put("identifier", cjenik.getSifra());
            cjenikObj.put("name", cjenik.getNaziv());
            cjenikObj.put("version", 0);
            racunObj.put("priceList", cjenikObj);
        }

        if (null != narudzba.getStol()) {
            JSONObject stolObj = new JSONObject();
            stolObj.put("table", narudzba.getStol());
            stolObj.put("chair", narudzba.getStolica());
            racunObj.put("tableNumber", stolObj);
        }

        return racunObj;
    }


    /**
     * Metoda koja vraća total narudžbe bez korištenja terminala.
     *
     * @param jsonObject JSON Objekt (body HTTP zahtjeva)
     * @param narudzba Trenutna narudžba
     * @return total narudžbe
     * @throws Exception u slučaju greške pri čitanju parametara
     */
    protected BigDecimal getOrderTotal(JsonObject jsonObject, Racun narudzba) throws Exception {
        // Without a terminal the tipless amount is irrelevant, so ZERO is passed only to fill the
        // parameter.
        return getOrderTotal(jsonObject, narudzba, BigDecimal.ZERO, false);
    }


    /**
     * Metoda koja vraća total narudžbe, po potrebi provjeren prema iznosu s POS terminala.
     *
     * @param jsonObject JSON Objekt (body HTTP zahtjeva)
     * @param narudzba Trenutna narudžba
     * @param tiplessTransactionAmount Iznos transakcije s terminala
     * @param useTerminal Označava da li se total provjerava prema iznosu s terminala
     * @return total narudžbe
     * @throws Exception ako iznos s terminala ne odgovara totalu narudžbe ili u slučaju greške pri čitanju parametara
     */
    protected BigDecimal getOrderTotal(JsonObject jsonObject, Racun narudzba, BigDecimal tiplessTransactionAmount, boolean useTerminal)
            throws Exception
    {
        // With a terminal, the stored order total must equal the terminal amount, and the
        // request's "total" is not read at all.
        if (useTerminal) {
            BigDecimal total = getTotalFromTerminal(narudzba.getTotal(), tiplessTransactionAmount);
            return total;
        }

        // Reads the client's "total" as required. It is returned only when the request carries
        // split payments, a non-zero discount or loyalty data; in every other case the server-side
        // order total wins.
        BigDecimal total = getParamAsBigDecimal(jsonObject, "total", true);

        if (jsonObject.has("secondaryPaymentsList")) { return total; }

        JsonObject discountObject = getParamAsObject(jsonObject, "discount", false);
        // When the discount value is zero and there is no loyalty block inside the discount,
        // execution continues to the top-level loyaltyData check.
        if (narudzbaHasPopust(discountObject)) { return total; }
        if (jsonObject.has("loyaltyData")) { return total; }

        return narudzba.getTotal();
    }

    private BigDecimal getTotalFromTerminal(BigDecimal total, BigDecimal tiplessTransactionAmount) throws Exception {

        // compareTo ignores scale, so 25.0 and 25.00 match. With an order total of 25.00 and a
        // terminal amount of 24.50, the exception message lists both amounts after their localized
        // labels.
        if (tiplessTransactionAmount.compareTo(total) != 0) {
            throw new Exception(BUNDLE.getString("error.iznosNaplacenNaTerminaluNeOdgovaraTotaluRacuna")
                    + " " + BUNDLE.getString("label.narudzba") + ": " + total
                    + " " + BUNDLE.getString("label.iznosNaTerminalu") + ": " + tiplessTransactionAmount);
        }

        return total;
    }

    JSONObject createJsonOrder(Konobar konobar, Racun narudzba, Cjenik cjenik, Collection<Stavka> stavke) {
        return createJsonOrder(konobar, narudzba, cjenik, stavke, new HashSet<Integer>(), false);
    }

    JSONObject createJsonOrder(Konobar konobar, Racun narudzba, Cjenik cjenik, Collection<Stavka> stavke, boolean holdMode) {
        return createJsonOrder(konobar, narudzba, cjenik, stavke, new HashSet<Integer>(), holdMode);
    }

    /**
     * Emits one container per map key, in HashMap iteration order (which is not sorted). Each
     * container lists every order of that key as id, identifier, total and chair.
     */
    JSONArray createJsonOrderForTableList(HashMap<Long,ArrayList<Racun>> narudzbeKonobara) {
        JSONArray narudzbeZaStol = new JSONArray();
        for (Long aLong : narudzbeKonobara.keySet()) {
            JSONObject ordersContainer = new JSONObject();
            JSONArray tableOrders = new JSONArray();

            ArrayList<Racun> narudzbeZaJednogKonobara = narudzbeKonobara.get(aLong);
            for (Racun narudzba : narudzbeZaJednogKonobara) {
                JSONObject narudzbaObj = new JSONObject();
                narudzbaObj.put("id", narudzba.getId());
                narudzbaObj.put("identifier", narudzba.getRedniBrojNarudzbe());
                narudzbaObj.put("total", narudzba.getTotal());
                narudzbaObj.put("chair", narudzba.getStolica());
                tableOrders.add(narudzbaObj);
            }
            ordersContainer.put("tableOrders", tableOrders);
            // The cashier, guest count and table are taken from the first order of the list only.
            // An empty list yields a container that holds just an empty tableOrders array.
            if (!narudzbeZaJednogKonobara.isEmpty()) {
                Racun prvaNarudzba = narudzbeZaJednogKonobara.iterator().next();
                JSONObject konobarObj = new JSONObject();
                konobarObj.put("id", prvaNarudzba.getKonobarId());
                konobarObj.put("name", prvaNarudzba.getKonobarPodaci());
                konobarObj.put("identifier", "");
                konobarObj.put("pin", "12345");
                ordersContainer.put("cashier", konobarObj);
                ordersContainer.put("numberOfGuests", prvaNarudzba.getBrojGostiju());
                ordersContainer.put("table", prvaNarudzba.getStol());
            }

            narudzbeZaStol.add(ordersContainer);
        }

        return narudzbeZaStol;
    }

    JSONObject createJsonOrderForNarudzbaId(Long idNarudzbe, RemoteKonobar remoteKonobar) {
        // findNarudzba throws 400 when the id is unknown, and as a side effect sets this order as
        // the controller's current bill, without the true flag used by findRacun.
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
        
        // Only an order that is still an order and has not been reversed is serialized; closed or
        // reversed bills get the same 400 as a missing one. The hold mode is read from the
        // controller's current state.
        if (narudzba.isNarudzba() && !narudzba.isStorniran()) {
            boolean holdIspisStavkeMode = remoteKonobar.getRemoteRacuniController().getRacuniController().isHoldIspisStavkeMode();
            Collection<Stavka> stavke = findStavke(remoteKonobar, narudzba);
            Cjenik cjenik = findCjenik(remoteKonobar, narudzba.getCjenikId());
            return createJsonOrder(remoteKonobar.getKonobar(), narudzba, cjenik, stavke, holdIspisStavkeMode);
        } else {
            throw new RequestProcessingException(400,
                    BUNDLE, "message.remote.nijeOdabranaNitiJednaNarudzba");
        }
    }

    List<NaplataDataHolder> getNaplataDataHolders(RemoteKonobar remoteKonobar, Long racunId) {
        // A null id is rejected up front with the same 400 message used when no order is selected,
        // before the controller is queried.
        if (null == racunId) {
            throw new RequestProcessingException(400,
                    BUNDLE, "message.remote.nijeOdabranaNitiJednaNarudzba");
        }

        return remoteKonobar.getRemoteRacuniController().getRacuniController().getNaplataDataHolders(racunId);
    }

    /**
     * Looks the bill up by id, then makes it the controller's current bill with flag false.
     * Callers rely on that side effect for later controller calls.
     */
    public Racun findNarudzba(RemoteKonobar remoteKonobar, Long idNarudzbe) throws RequestProcessingException {
        RacuniController racuniController = remoteKonobar.getRemoteRacuniController().getRacuniController();
        Racun narudzba = racuniController.getRacunService().findById(idNarudzbe);
        if (null == narudzba) {
            throw new RequestProcessingException(400,
                    BUNDLE, "message.remote.nijeOdabranaNitiJednaNarudzba");
        }
        // Must run after the null check, so the controller is never handed a null bill.
        racuniController.setRacun(narudzba, false);
        return narudzba;
    }

    /**
     * Metoda za pronalazak računa. U slučaju da račun za zadani idRacuna ne postoji baca RequestProcessingException.
     *
     * @param remoteKonobar instanca RemoteKonobara
     * @param idNarudzbe identifikacijska oznaka računa
     * @return pronađeni račun
     */
    Racun findRacun(RemoteKonobar remoteKonobar, Long idNarudzbe) throws RequestProcessingException {
        RacuniController racuniController = remoteKonobar.getRemoteRacuniController().getRacuniController();
        Racun racun = racuniController.getRacunService().findById(idNarudzbe);
        if (null == racun) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeOdabranNitiJedanRacun");
        }
        // Differs from findNarudzba only in the flag passed to setRacun (true here) and in the
        // error message key.
        racuniController.setRacun(racun, true);
        return racun;
    }

    /**
     * Unlike the order lookups, this does not change controller state; it only fails with 400 when
     * the price list id is unknown.
     */
    public Cjenik findCjenik(RemoteKonobar remoteKonobar, Long cjenikId) throws RequestProcessingException {
        Cjenik cjenik = remoteKonobar.getRemoteRacuniController().getRacuniController().getCjenikService().findById(cjenikId);
        if (null == cjenik) {
            throw new RequestProcessingException(400,
                    BUNDLE, "message.remote.nijeMogucePronaciTrazeniCjenik");
        }
        return cjenik;
    }

    Collection<Stavka> findStavke(RemoteKonobar remoteKonobar, Racun narudzba) {
        Collection<Stavka> stavke = remoteKonobar.getRemoteRacuniController().getRacuniController().getStavkeRacuna(narudzba);
        return stavke;
    }

    Stavka findStavka(RemoteKonobar remoteKonobar, Long idStavke) {
        return remoteKonobar.getRemoteRacuniController().getRacuniController().getStavka(idStavke);
    }

    /**
     * Recognizes the belt printer only by an exact, case-sensitive name match. Any other name, or
     * a null printer, counts as a non-belt printer.
     */
    boolean isPrinterBeltPrinter(RacunPrinter racunPrinter) {
        if (null == racunPrinter) {
            return false;
        }
        return racunPrinter.getNaziv().equals("Belt printer");
    }

    /**
     * Maps a payment method to the client's payment-type string. A code starting with "#"
     * overrides everything and yields the upper-cased name, so a method named "Voucher" with code
     * "#V" becomes "VOUCHER".
     */
    String reslovePaymentType(VrstaNaplate vrstaNaplate) {
        if (vrstaNaplate.getSifra().startsWith("#")) {
            return vrstaNaplate.getNaziv().toUpperCase();
        }
        // Plugin types 0 and 5 both map to CASH, and 3 and 6 both map to ADDRESS. Any type not
        // listed, such as 4 or 9, aborts the request with 400.
        switch (vrstaNaplate.getPluginTip()) {
            case -1:
                return "CARD";
            case 0:
                return "CASH";
            case 1:
                return "GUEST";
            case 2:
                return "AGENCY";
            case 3:
                return "ADDRESS";
            case 5:
                return "CASH";
            case 6:
                return "ADDRESS";
            case 7:
                return "OPERA";
            case 8:
                return "PROTEL";
            default:
                throw new RequestProcessingException(400,
                        BUNDLE, "error.remote.konverzijaVrsteNaplate");
        }
    }

    JSONObject createRacunResponseJSON(RacunPrinter racunPrinter, boolean hasQrCode) {
        return createRacunResponseJSON(racunPrinter, hasQrCode, false);
    }

    String createRacunResponseToJSON(InvoiceForWSS invoicePreviewRacun) {
        String jsonString = gson.toJson(invoicePreviewRacun);

        return jsonString;
    }

    public JSONObject createRacunResponseJSON(RacunPrinter racunPrinter, boolean hasQrCode, boolean canAddTip) {
        return createRacunResponseJSON(racunPrinter, hasQrCode, canAddTip, false);
    }

    /**
     * Builds the payment response. The details text is the success message, or a "#"-prefixed
     * error text when tip fiscalization failed.
     */
    public JSONObject createRacunResponseJSON(RacunPrinter racunPrinter, boolean hasQrCode, boolean canAddTip, boolean tipFiscalizationFailed) {
        JSONObject racunObj = new JSONObject();

        racunObj.put("details", getDetails(tipFiscalizationFailed));
        racunObj.put("canAddTip", canAddTip);

        // For the belt printer the response carries the printed lines themselves with identifier
        // 200. This relies on any printer with that name implementing PostPrintable, otherwise the
        // cast below throws ClassCastException.
        if (isPrinterBeltPrinter(racunPrinter)) {

            PostPrintable posTPrinter = (PostPrintable) racunPrinter;
            racunObj.put("identifier", 200);
            racunObj.put("content", "");
            JSONArray itemsArr = new JSONArray();
            for (String printItem : posTPrinter.getPrintStringArr()) {
                // Strips every literal "{n}" marker from each print line; the braces are escaped
                // because replaceAll takes a regex.
                itemsArr.add(printItem.replaceAll("\\{n}", ""));
            }
            racunObj.put("printContents", itemsArr);
            racunObj.put("hasQrCode", hasQrCode);
            racunObj.put("hasStyles", racunPrinter.isBoldSupport());

        } else {
            // Other printers get identifier 307 and no print lines, and hasQrCode is forced to
            // false whatever the caller passed.
            racunObj.put("identifier", 307);
            racunObj.put("content", "");
            racunObj.put("hasQrCode", false);
            racunObj.put("hasStyles", false);
        }
        System.out.println(racunObj);
        return racunObj;
    }

    /**
     * Metoda za provjeru fiskalizacije neuspješne daljinske napojnice prije naplate
     *
     * @param racunSNaplatom       račun s naplatom
     * @param naplataDataHolderList lista naplata
     * @param isDaljinskoNapojnicaPredNaplatuEnabled oznaka da li je uključena daljinska napojnica prije naplate
     * @return true ako je neuspješna fiskalizacija pri naplati s napojnicom
     */
    protected boolean isTipFiscalizationFailed(RacunSNaplatom racunSNaplatom, List<NaplataDataHolder> naplataDataHolderList, boolean isDaljinskoNapojnicaPredNaplatuEnabled) {
        // The check applies only when remote tip-before-payment is enabled.
        if (!isDaljinskoNapojnicaPredNaplatuEnabled) {
            return false;
        }

        // If every payment is included in the total, there is no separate tip payment and nothing
        // can have failed. An empty list also returns false, because allMatch is true on an empty
        // stream.
        if (naplataDataHolderList.stream().allMatch(NaplataDataHolder::isUkljucenaUTotal)) {
            return false;
        }
        // With a separate payment present, a null or zero tip amount on the bill marks failure;
        // compareTo makes 0.00 count as zero.
        return Objects.isNull(racunSNaplatom.getNapojnicaIznos()) || racunSNaplatom.getNapojnicaIznos().compareTo(BigDecimal.ZERO) == 0;
    }

    /**
     * @param tipFiscalizationFailed oznaka za neuspješnu fiskalizaciju napojnice
     * @return #-prefiksiran poruka u slučaju neuspješne fiskalizacije
     */
    private String getDetails(boolean tipFiscalizationFailed) {
        // The leading "#" lets the client tell the failure text apart from the normal success
        // message.
        return tipFiscalizationFailed
                ? "#" + BUNDLE.getString("error.neuspjesnaFiskalizacijaNapojnice")
                : BUNDLE.getString("message.remote.uspjesnoNaplaceno");
    }

    /**
     * Always answers true for any till. It is protected so that subclasses can override it.
     */
    protected boolean hasQrCode(Kasa kasa) {
        return true;
    }

    /**
     * Builds one menu layer: its grid size, its localized name, and one entry per item positioned
     * by X/Y. Names are localized in the waiter's language.
     */
    JSONObject createJsonMenu(RemoteKonobar remoteKonobar, Long idCjenika, MenuSloj sloj, List<MenuItem> slojItems) {
        String jezik = remoteKonobar.getKonobar().getJezik();
        Collection<ArtikalCjenika> artikliCjenika = remoteKonobar.getArtikliCjenika(idCjenika);

        JSONObject slojItem = new JSONObject();
        slojItem.put("id", sloj.getId());
        slojItem.put("identifier", sloj.getId());
        slojItem.put("gridWidth", sloj.getSirina());
        slojItem.put("gridHeight", sloj.getVisina());
        slojItem.put("name", sloj.getNazivLocalized(jezik));
        JSONArray itemsArr = new JSONArray();
        for (MenuItem item : slojItems) {
            // The exact class is compared, not instanceof. Anything that is not exactly
            // MenuFunkcija is cast to MenuArtikal.
            if (item.getClass().equals(MenuFunkcija.class)) {
                MenuFunkcija itemTemp = (MenuFunkcija) item;
                JSONObject itemObj = new JSONObject();
                itemObj.put("id", itemTemp.getId());
                itemObj.put("identifier", itemTemp.getId());
                itemObj.put("positionX", itemTemp.getX());
                itemObj.put("positionY", itemTemp.getY());
                // getRGB returns ARGB, and substring(2) drops the alpha byte. An opaque red
                // 0xFFFF0000 gives "ffff0000", then "ff0000", then "#ff0000".
                itemObj.put("backgroundColor", "#" + Integer.toHexString(item.getBackground().getRGB()).substring(2));
                itemObj.put("color", "#" + Integer.toHexString(item.getForeground().getRGB()).substring(2));
                itemObj.put("name", itemTemp.getNazivLocalized(jezik));
                itemObj.put("menuType", "group");
                itemObj.put("enabled", "true");
                itemsArr.add(itemObj);
            } else {
                MenuArtikal itemTemp = (MenuArtikal) item;
                JSONObject itemObj = new JSONObject();
                itemObj.put("id", itemTemp.getId());
                itemObj.put("positionX", itemTemp.getX());
                itemObj.put("positionY", itemTemp.getY());
                itemObj.put("backgroundColor", "#" + Integer.toHexString(item.getBackground().getRGB()).substring(2));
                itemObj.put("color", "#" + Integer.toHexString(item.getForeground().getRGB()).substring(2));
                itemObj.put("name", itemTemp.getNazivLocalized(jezik));
                itemObj.put("menuType", "item");
                // Prices, tax rates and flags come from the price-list entry matched by article
                // code. An item with no entry stays visible but is disabled, with zero prices and
                // an empty identifier.
                ArtikalCjenika artikalCjenika = findArtikalCjenika(artikliCjenika, itemTemp);
                if (null != artikalCjenika) {
                    itemObj.put("identifier", artikalCjenika.getArtikal().getSifra());
                    itemObj.put("price", artikalCjenika.getCijena());
                    itemObj.put("pdv", artikalCjenika.getArtikal().getPoreznaGrupa().getPdv());
                    itemObj.put("ppot", artikalCjenika.getArtikal().getPoreznaGrupa().getPpot());
                    // Both the cost-center id and the price-menu id carry the price list id.
                    itemObj.put("costCenterId", idCjenika);
                    itemObj.put("priceMenuId", idCjenika);
                    itemObj.put("productType", artikalCjenika.getArtikal().getOznakaProizvoda());
                    itemObj.put("changablePrice", artikalCjenika.getArtikal().isIzmjenjivaCijena());
                    itemObj.put("hasRequiredComments", hasKomentarInArtikal(artikalCjenika));
                    // hasPrilozi only says whether the article's side-dish reference is non-null.
                    itemObj.put("hasPrilozi", Objects.nonNull(artikalCjenika.getArtikal().getPrilozi()));
                    itemObj.put("enabled", true);
                } else {
                    itemObj.put("identifier", "");
                    itemObj.put("price", 0);
                    itemObj.put("pdv", 0);
                    itemObj.put("ppot", 0);
                    itemObj.put("priceMenuId", 0);
                    itemObj.put("costCenterId", 0);
                    itemObj.put("productType", "1");
                    itemObj.put("changablePrice", false);
                    itemObj.put("enabled", false);
                    itemObj.put("hasRequiredComments", false);
                }
                itemsArr.add(itemObj);
            }
        }
        slojItem.put("items", itemsArr);

        return slojItem;
    }

    /**
     * Linear search that returns the first price-list entry whose article code equals the menu
     * item's code, or null when none matches.
     */
    private ArtikalCjenika findArtikalCjenika(Collection<ArtikalCjenika> artikliCjenika, MenuArtikal menuArtikal) {
        for (ArtikalCjenika artikalCjenika : artikliCjenika) {
            if (artikalCjenika.getArtikal().getSifra().equals(menuArtikal.getArtikalSifra())) {
                return artikalCjenika;
            }
        }
        return null;
    }

    JSONObject getVrstaNaplateJson(VrstaNaplate vn) {
        JSONObject vrstaNaplateObj = new JSONObject();
        vrstaNaplateObj.put("id", vn.getId());
        vrstaNaplateObj.put("identifier", vn.getSifra());
        vrstaNaplateObj.put("name", vn.getNaziv());
        vrstaNaplateObj.put("fiscalIdentifier", vn.getSifraZaFiskalizaciju());
        vrstaNaplateObj.put("fiscalName", vn.getSifraZaFiskalizaciju());
        vrstaNaplateObj.put("fiscalizationRequired", vn.isZaFiskaliziranje());
        // reslovePaymentType can throw 400, so one unmappable payment method fails the whole
        // listing.
        vrstaNaplateObj.put("paymentType", reslovePaymentType(vn));
        vrstaNaplateObj.put("canBeCombined", vn.canBeCombined());
        vrstaNaplateObj.put("isPreffered", vn.isPreferred());
        return vrstaNaplateObj;
    }

    protected JSONObject createSpajanjeRazdvajanjeStavkaJson(Stavka stavka) {
        JSONObject stavkaJson = new JSONObject();
        stavkaJson.put("itemId", stavka.getId());
        stavkaJson.put("name", stavka.getNaziv());
        stavkaJson.put("total", stavka.getIznos());
        stavkaJson.put("quantity", stavka.getKolicina());
        // wantedQuantity starts at the full quantity, so by default a split or merge moves the
        // whole item.
        stavkaJson.put("wantedQuantity", stavka.getKolicina());
        return stavkaJson;
    }

    /**
     * Inserts the exception's message, after removeExcessOraText trims it, into the localized
     * "cannot perform payment" template.
     */
    protected String constructNaplataExceptionMessage(Exception exception) {
        return MessageFormat.format(
                UtilitiesText.createMessage(BUNDLE, "error.remote.nijeMoguceIzvrsitiNaplatuSArgumentom", ""),
                UtilitiesText.removeExcessOraText(exception.getMessage()));
    }

    protected Racun addPopustToNarudzba(JsonObject jsonObject, RemoteKonobar remoteKonobar, Racun narudzba) {
        // Missing keys default to zero, "" and "". An empty discountType makes PopustTip.valueOf
        // throw IllegalArgumentException, so a discountType is effectively required.
        BigDecimal discountValue = jsonObject.has("discountValue") ? jsonObject.get("discountValue").getAsBigDecimal() : BigDecimal.ZERO;
        String discountMode = jsonObject.has("discountMode") ? jsonObject.get("discountMode").getAsString() : "";
        String discountType = jsonObject.has("discountType") ? jsonObject.get("discountType").getAsString() : "";
        PopustTip popustTip = PopustTip.valueOf(discountType.toUpperCase());
        BigDecimal iznosPopust;
        // Only mode "popust" keeps the value positive; any other mode stores it negated. A value
        // of -10 gives 10 for "popust" and -10 for any other mode.
        if (discountMode.equals("popust")) {
            iznosPopust = discountValue.abs();
        } else {
            iznosPopust = (discountValue.abs()).negate();
        }

        narudzba.setPopustTip(popustTip);
        // An IZNOS discount goes into the amount with a zero rate; any other type stores the same
        // signed value as the rate with a zero amount.
        if (popustTip.equals(PopustTip.IZNOS)) {
            narudzba.setStopaPopust(BigDecimal.ZERO);
            narudzba.setIznosPopust(iznosPopust);
        } else {
            narudzba.setStopaPopust(iznosPopust);
            narudzba.setIznosPopust(BigDecimal.ZERO);
        }
        // Loyalty data is copied before recalculation, so the calculator sees it together with the
        // new discount fields.
        setLoyaltyFields(jsonObject, narudzba, remoteKonobar);
        racunIznosCalculator.calculate(narudzba, (List) remoteKonobar.getRemoteRacuniController().getRacuniController().getStavkeRacuna(narudzba));
        return narudzba;
    }

    /**
     * Copies the recalculated total and the bill's overall discount amount, rate and type onto the
     * payment, so the payment matches the bill.
     */
    protected NaplataRacuna addPopustToNaplata(NaplataRacuna naplataRacuna, Racun narudzba) {
        naplataRacuna.setTotal(narudzba.getTotal());
        naplataRacuna.setIznosPopust(narudzba.getUkupanIznosPopust());
        naplataRacuna.setStopaPopust(narudzba.getUkupnaStopaPopusta());
        naplataRacuna.setPopustTip(narudzba.getPopustTip());
        return naplataRacuna;
    }

    /**
     * Metoda za dodavanje popusta gosta na račun.
     *
     * @param naplataRacuna       podaci računa za naplatu
     * @param racun               račun
     * @param remoteKonobar       kod za poslužitelja
     */
    protected void addPopustNaGosta(NaplataRacuna naplataRacuna, Racun racun, RemoteKonobar remoteKonobar) {
        // Both details are looked up by name. The second is dereferenced without a null check, so
        // it must be present whenever a non-zero guest rate is.
        DetaljNaplate stopaPopustaGostaDetalj = naplataRacuna.getDetaljById(DetaljiNaplateEnum.STOPA_POPUSTA_GOSTA.getName());
        DetaljNaplate pripadaCjeniku = naplataRacuna.getDetaljById(DetaljiNaplateEnum.STOPA_POPUSTA_PRIPADA_CJENIKU.getName());
        // The zero test is a string comparison, so only exactly "0" skips. The discount applies
        // only when the price-list flag reads exactly "true".
        if (stopaPopustaGostaDetalj != null && !stopaPopustaGostaDetalj.getVrijednost().equals("0") && pripadaCjeniku.getVrijednost().equals("true")) {
            racun.setPopustTip(PopustTip.POSTOTAK);
            racun.setStopaPopust(UtilitiesText.stringToBigDecimal(stopaPopustaGostaDetalj.getVrijednost()));
            // After the bill becomes a percentage discount at the guest rate, the discount
            // calculator recomputes it over all items, and the result is copied onto the payment.
            racunPopustCalculator.calculate(racun, (List) remoteKonobar.getRemoteRacuniController().getRacuniController().getStavkeRacuna(racun));
            addPopustToNaplata(naplataRacuna, racun);
        }
    }

    /**
     * Carries the discount type, rate and amount from the old payment to its replacement, so
     * changing the payment method keeps the discount.
     */
    protected void proceedPopustOnPaymentChange(NaplataRacuna oldNaplata, NaplataRacuna newNaplata) {
        newNaplata.setPopustTip(oldNaplata.getPopustTip());
        newNaplata.setStopaPopust(oldNaplata.getStopaPopust());
        newNaplata.setIznosPopust(oldNaplata.getIznosPopust());
    }

    /**
     * Accepts only Double or Long. A failed cast is swallowed and simply leaves that variable
     * null. Any other type, such as Integer or String, and null itself end in a 400 price-format
     * error.
     */
    protected BigDecimal getBigDecimalValue(Object object) {
        Double valueDouble = null;
        Long valueLong = null;
        try {
            valueDouble = (Double) object;
        } catch (Exception e) {
            //nothing to do here
        }
        try {
            valueLong = (Long) object;
        } catch (Exception e) {
            //nothing to do here
        }
        if (valueDouble != null) {
            // new BigDecimal(double) keeps the exact binary value before rounding to two places.
            // 2.675 is stored as 2.67499…, so it becomes 2.67 and not 2.68.
            return new BigDecimal(valueDouble).setScale(2, RoundingMode.HALF_UP);
        } else if (valueLong != null) {
            return new BigDecimal(valueLong).setScale(2, RoundingMode.HALF_UP);
        } else {
            throw new RequestProcessingException(400,
                    BUNDLE, "message.remote.neispravanFormatCijene");
        }
    }

    protected boolean narudzbaHasPopust(JsonObject discountObject) {
        // A JSON null discount means no discount.
        if (discountObject.isJsonNull()) {
            return false;
        } else {
            BigDecimal discountValue = getBigDecimalValue(discountObject.get("discountValue").getAsDouble());
            // Zero is compared at the same scale, because BigDecimal.equals also compares scale.
            // The value is always at scale 2 here, so 0 becomes 0.00 and matches.
            if (!discountValue.equals(BigDecimal.ZERO.setScale(discountValue.scale()))) {
                return true;
            }
            // A zero discount still counts as a discount when the discount object carries loyalty
            // data.
            if (discountObject.has("loyaltyData")) {
                return true;
            }
        }
        return false;
    }

    protected void collectSecondNaplataDetalji(NaplataRacuna naplataRacuna, Kupac kupac, VrstaNaplate vrstaNaplate, RemoteKonobar remoteKonobar) {
        // The second payment may only be cash or card. Any other resolved type, including GUEST or
        // OPERA, is rejected with 400.
        String paymentType = reslovePaymentType(vrstaNaplate);

        switch (paymentType) {
            case "CASH": {
                collector.collectCashDetaljiNaplate(naplataRacuna, kupac, remoteKonobar.getAndroidDevId());
                break;
            }
            case "CARD": {
                // Card details are collected with the flag false; the device id is passed the same
                // way as for cash.
                collector.collectCardDetaljiNaplate(naplataRacuna, false, kupac, remoteKonobar.getAndroidDevId());
                break;
            }
            default: {
                throw new RequestProcessingException(400,
                        BUNDLE, "error.remote.konverzijaVrsteNaplate");
            }
        }
    }

    /**
     * Order matters. Guest-order data decides first whether the order is already paid, since a
     * paid order skips plugins and forbidden-method rules. Plugins are added before the prepaid
     * and forbidden filters run, so those filters can also remove plugin methods.
     */
    protected List<PaymentDTO> getAvailableVrsteNaplate(Racun racun, Cjenik cjenik, RemoteKonobar remoteKonobar, MultitenantSupport application, NaplataRacunaService naplataRacunaService, PosGuestOrderingService guestOrderingService, boolean pluginPaymentsEnabled) {
        NarudzbaGosta narudzbaGosta = getNarudzbaGosta(racun.getIdNarudzbeGosta(), guestOrderingService);
        String sifraVrstePlacanjaPso = getSifraVrstePlacanjaPso(narudzbaGosta);
        boolean isPlaceno = isNarudzbaNaplacena(narudzbaGosta);

        // Copies the preferred methods into a new HashSet. Later steps add to it and remove from
        // it in place, and a set drops duplicates.
        Set<VrstaNaplate> vrsteNaplateCjenika = new HashSet<>(remoteKonobar.getKasaController().getPrefferedVrsteNaplateCjenika(cjenik, null, isPlaceno));
        RacuniController racuniController = remoteKonobar.getRemoteRacuniController().getRacuniController();
        boolean dopustenRucniOdabirGosta = racuniController.findCanDo("DOPUSTEN_RUCNI_ODABIR_GOSTA");
        boolean isPrepaid = racun.isPrepaid();

        // The fourth argument is !pluginPaymentsEnabled, so plugin methods are added only when
        // plugin payments are enabled.
        Set<VrstaNaplate> vrstaNaplateWithPlugins = addPluginPayments(vrsteNaplateCjenika, application, isPrepaid, !pluginPaymentsEnabled, isPlaceno);


        if (isPrepaid) {
            removeNedozvoljeneNaplateForPrepaid(vrstaNaplateWithPlugins, racuniController, racun, remoteKonobar.getKasaController().isIrnEnabledForPrepaid());
        }

        if (!isPlaceno) {
            removeNedozvoljeneNaplate(vrstaNaplateWithPlugins, remoteKonobar, racuniController, racun);
        }

        // Applies the per-method checks (OBR history, prepaid capability, manual guest choice) and
        // the downgrade of OBR and IRN methods when there is no Mish connection.
        Set<VrstaNaplate> filteredVrsteNaplate = getVrsteNaplate(racun, remoteKonobar, application, naplataRacunaService, vrstaNaplateWithPlugins, dopustenRucniOdabirGosta);
        String[] nedozvoljeneVrsteNaplateZaNapojnicu = remoteKonobar.getKasaController().getNedozvoljeneVrsteNaplateZaNapojnicu();
        return convertVPToPaymentDTO(filteredVrsteNaplate, racun, sifraVrstePlacanjaPso, isPlaceno, nedozvoljeneVrsteNaplateZaNapojnicu, cjenik.getOznakaNapojnice());
    }

    /**
     * Checks run in order. Prepaid bills, price lists without the tip flag and already-paid guest
     * orders never allow tips. After that, a method may be tipped unless its code is on the
     * forbidden list, and a null or empty list allows every method.
     */
    private boolean canBeTipped(VrstaNaplate vrstaNaplate, Racun racun, String[] nedozvoljeneVPNapojnice, boolean isCjenikOznakaNapojnice, boolean isPlaceno) {
        if (racun.isPrepaid()) {
            return false;
        }
        if (!isCjenikOznakaNapojnice) {
            return false;
        }
        if (isPlaceno) {
            return false;
        }
        if (Objects.isNull(nedozvoljeneVPNapojnice) || nedozvoljeneVPNapojnice.length == 0) {
            return true;
        }
        return Arrays.stream(nedozvoljeneVPNapojnice).noneMatch(sifra -> vrstaNaplate.getSifra().equals(sifra));
    }

    /**
     * A bill without a guest order counts as unpaid.
     */
    private boolean isNarudzbaNaplacena(NarudzbaGosta narudzbaGosta) {
        if (Objects.isNull(narudzbaGosta)) {
            return false;
        }
        return narudzbaGosta.isOznakaPlaceno();
    }

    private String getSifraVrstePlacanjaPso(NarudzbaGosta narudzbaGosta) {
        if (Objects.isNull(narudzbaGosta)) {
            return null;
        }
        return narudzbaGosta.getSifraVrstePlacanja();
    }

    private Set<VrstaNaplate> getVrsteNaplate(Racun racun, RemoteKonobar remoteKonobar, MultitenantSupport application, NaplataRacunaService naplataRacunaService, Set<VrstaNaplate> vrstaNaplateWithPlugins, boolean dopustenRucniOdabirGosta) {
        Set<VrstaNaplate> filteredVrsteNaplate = new HashSet<>();

        Boolean checkForPrepaid = checkForPrepaid(remoteKonobar, racun);
        List<VrstaNaplate> vrsteNaplate = naplataRacunaService.findVrsteNaplate(racun);

        boolean oldVnIsObr = Objects.nonNull(vrsteNaplate) && vrsteNaplate.stream().anyMatch(VrstaNaplate::isObr);

        for (VrstaNaplate vn : vrstaNaplateWithPlugins) {
            // && binds tighter than ||, so three independent rules each skip a method. If any
            // earlier payment on this bill was OBR, only OBR methods remain. A prepaid bill
            // without IRN allows only prepaid-capable methods. Plugin type 1 methods are hidden
            // unless manual guest selection is allowed.
            if (oldVnIsObr && !vn.isObr() || checkForPrepaid && !vn.canUseForPrepaid() || (!dopustenRucniOdabirGosta && vn.getPluginTip() == 1)) {
                continue;
            }

            // bez Mish veze OBR i IRN vrste naplate se svode na običnu naplatu
            if (!application.hasMishConnection() && (vn.isObr() || (null != vn.getIrn() && vn.getIrn().compareTo(BigDecimal.ZERO) > 0))) {
                // This changes the VrstaNaplate instance in the set itself; no copy is made here.
                vn.setPluginTip(0);
                vn.setObr(false);
            }
            filteredVrsteNaplate.add(vn);
        }
        return filteredVrsteNaplate;
    }

    protected List<PaymentDTO> convertVPToPaymentDTO(Collection<VrstaNaplate> vrsteNaplate, Racun racun, String prefferedPayment, boolean isPlaceno, String[] nedozvoljeneVPNapojnice, boolean isCjenikOznakaNapojnice) {
        // Keeps the preferred method when the order is paid, sorts by configured order and then by
        // name ignoring case, and computes the tip flag for each method separately.
        List<PaymentDTO> sortiraneVrsteNaplate = vrsteNaplate.stream()
                .filter(vp -> filterForPlaceno(isPlaceno, prefferedPayment, vp))
                .sorted(Comparator.comparing(VrstaNaplate::getRedosljed).thenComparing(VrstaNaplate::getNaziv, String.CASE_INSENSITIVE_ORDER))
                .map(vn -> createPaymentDTO(vn, racun.getBrojKoristeneKartice(), prefferedPayment, isPlaceno, canBeTipped(vn, racun, nedozvoljeneVPNapojnice, isCjenikOznakaNapojnice, isPlaceno)))
                .collect(Collectors.toList());

        return sortiraneVrsteNaplate;
    }

    /**
     * An unpaid order keeps every method. A paid order keeps only the method whose code matches
     * the guest's chosen one, ignoring case, or every method when no choice was recorded.
     */
    private boolean filterForPlaceno(boolean isPlaceno, String prefferedPayment, VrstaNaplate vn) {
        if (!isPlaceno) {
            return true;
        }

        if (UtilitiesText.isNullOrEmpty(prefferedPayment)) {
            return true;
        }

        if (prefferedPayment.equalsIgnoreCase(vn.getSifra())) {
            return true;
        }

        return false;
    }

    protected List<PaymentDTO> convertVPToPaymentDTO(Collection<VrstaNaplate> vrsteNaplate, Racun racun) {
        // Defaults: no preferred payment, not paid, no forbidden tip methods, and the price list
        // treated as allowing tips.
        return convertVPToPaymentDTO(vrsteNaplate, racun, null, false, new String[0], true);
    }

    private PaymentDTO createPaymentDTO(VrstaNaplate vrstaNaplate, String paycardId, String prefferedPayment, boolean isPlaceno, boolean canAddTip) {
        PaymentDTO paymentDTO = new PaymentDTO(vrstaNaplate, paycardId, prefferedPayment, isPlaceno, canAddTip);

        // The paycard id is set again only when it is non-empty, on top of what the constructor
        // received.
        if (!UtilitiesText.isNullOrEmpty(paycardId)) {
            paymentDTO.setPaycardId(paycardId);
        }

        return paymentDTO;
    }

    /**
     * Returns true only for a prepaid bill at a till where IRN is not enabled for prepaid; in that
     * case getVrsteNaplate requires prepaid-capable methods.
     */
    private boolean checkForPrepaid(RemoteKonobar remoteKonobar, Racun racun) {
        if (!racun.isPrepaid()) {
            return false;
        }

        return !remoteKonobar.getKasaController().isIrnEnabledForPrepaid();
    }

    private void removeNedozvoljeneNaplateForPrepaid(Set<VrstaNaplate> vrsteNaplate, RacuniController racuniController, Racun racun, boolean isIrnEnabledForPrepaid) {
        Collection<Stavka> stavke = racuniController.getStavkeRacuna(racun);
        // Without a prepaid item, the method returns at once and nothing is removed, not even IRN
        // methods. With one, only the first prepaid item's product tag selects the allowed list.
        Optional<Stavka> prepaidStavkaOptional = stavke.stream().filter(Stavka::isPrepaid).findFirst();
        if (!prepaidStavkaOptional.isPresent()) {
            return;
        }

        Stavka prepaidStavka = prepaidStavkaOptional.get();
        List<String> dozvoljeneVrsteNaplate = racuniController.getKasaController().getDozvoljeneVrsteNaplateZaPrepaid(prepaidStavka.getOznakaProizvoda());

        if (!isIrnEnabledForPrepaid) {
            vrsteNaplate.removeIf(VrstaNaplate::isNaplataIrn);
        }

        // An empty allow list means no restriction by code; only the IRN removal above then
        // applies.
        if (dozvoljeneVrsteNaplate.isEmpty()) {
            return;
        }

        // Keeps only methods whose code appears in the allow list, ignoring case. Codes "CASH" and
        // "cash" match.
        vrsteNaplate.removeIf(vn ->
                dozvoljeneVrsteNaplate.stream().noneMatch(dvn ->
                        dvn.equalsIgnoreCase(vn.getSifra())));
    }

    private void removeNedozvoljeneNaplate(Set<VrstaNaplate> vrsteNaplate, RemoteKonobar remoteKonobar, RacuniController racuniController, Racun racun) {
        // A hot-meal bill uses only the mandatory hot-meal list. The general forbidden list and
        // the tip list are skipped.
        if (isTopliObrok(remoteKonobar, racuniController, racun)) {
            removeForTopliObrok(vrsteNaplate, remoteKonobar);
            return;
        }

        String[] zabranjeneVrsteNaplate = remoteKonobar.getKasaController().getZabranjeneVrsteNaplate();
        List<String> zabranjeneVP = new ArrayList<>(Arrays.asList(zabranjeneVrsteNaplate));
        // Forbidden codes are the till's general list plus, when the bill contains the tip
        // product, the methods not allowed for tips; matching ignores case.
        zabranjeneVP.addAll(getZabranjeneForNapojnica(remoteKonobar, racuniController, racun));
        vrsteNaplate.removeIf(vn -> zabranjeneVP.stream().anyMatch(zvn -> zvn.equalsIgnoreCase(vn.getSifra())));
    }

    private List<String> getZabranjeneForNapojnica(RemoteKonobar remoteKonobar, RacuniController racuniController, Racun racun) {
        if (!isNapojnica(remoteKonobar, racuniController, racun)) {
            // This is a raw empty list, so addAll above receives no codes when there is no tip
            // item.
            return Collections.EMPTY_LIST;
        }

        String[] zabranjeneVPNapojnica = remoteKonobar.getKasaController().getNedozvoljeneVrsteNaplateZaNapojnicu();
        return Arrays.asList(zabranjeneVPNapojnica);
    }

    private void removeForTopliObrok(Set<VrstaNaplate> vrsteNaplate, RemoteKonobar remoteKonobar) {
        String[] obavezneVrsteNaplate = remoteKonobar.getKasaController().getObavezneVrsteNaplateZaTopliObrok();
        // A hot-meal bill with no mandatory methods configured is a user-facing error, not an
        // empty choice.
        if (obavezneVrsteNaplate.length == 0) {
            throw new UserException(BUNDLE, "message.vrstaPlacanja.topliObrokNijePronaden");
        }
        vrsteNaplate.removeIf(naplata -> Arrays.stream(obavezneVrsteNaplate).noneMatch(ovn -> ovn.equalsIgnoreCase(naplata.getSifra())));
    }

    private boolean containsSpecificStavka(String sifra, RacuniController racuniController, Racun racun) {
        // A till without a tip product code never reports a tip item.
        if (UtilitiesText.isNullOrEmpty(sifra)) { return false; }
        return racuniController.containsNapojnica(racun, sifra, racuniController.getKasa());
    }

    private boolean isNapojnica(RemoteKonobar remoteKonobar, RacuniController racuniController, Racun racun) {
        String sifraNapojnice = remoteKonobar.getKasaController().getSifraProizvodaNapojnice();
        return containsSpecificStavka(sifraNapojnice, racuniController, racun);
    }

    private boolean isTopliObrok(RemoteKonobar remoteKonobar, RacuniController racuniController, Racun racun) {
        String[] sifreProizvodaZaTopliObrok = remoteKonobar.getKasaController().getSifreProizvodaZaTopliObrok();
        return racuniController.isRacunContainsTopliObrok(racun, sifreProizvodaZaTopliObrok);
    }

    private boolean isPrepaidIskoristenje(RacuniController racuniController, Racun racun) {
        Collection<Stavka> stavkeRacuna = racuniController.getStavkeRacuna(racun);

        return stavkeRacuna.stream()
                .anyMatch(stavka -> stavka.getOznakaProizvoda().compareTo(Stavka.PREPAID_POVRAT) == 0);
    }

    private NarudzbaGosta getNarudzbaGosta(Long idNarudzbeGosta, PosGuestOrderingService guestOrderingService) {
        // A bill not tied to a guest order has no guest order, so the lookup is skipped and null
        // tells callers it is unpaid with no preferred method.
        if (null == idNarudzbeGosta) { return null; }
        return guestOrderingService.findById_2(idNarudzbeGosta);
    }

    /**
     * Returns the same set it received. Plugin methods are added to it in place, and only when the
     * order is unpaid, the loyalty flag is off and the bill is not prepaid.
     */
    private Set<VrstaNaplate> addPluginPayments(Set<VrstaNaplate> vrstaNaplateList, MultitenantSupport application, boolean isPrepaid, boolean isLoyalty, boolean isNaplaceno) {
        if (isNaplaceno) {
            return vrstaNaplateList;
        }

        if (isLoyalty) {
            return vrstaNaplateList;
        }

        if (isPrepaid) {
            return vrstaNaplateList;
        }

        String[] availabelPlugins = application.getAvailabelPlugins();

        // Each plugin name is looked up as a bean; this needs the application to be a
        // KagApplication and the bean to be a NaplataPluginAction. Only licensed plugins become
        // methods, named by their "Name" value.
        Set<VrstaNaplate> pluginVrsteNaplate = Arrays.stream(availabelPlugins)
                .map(ap -> ((KagApplication) application).getBean(ap))
                .map(NaplataPluginAction.class::cast)
                .filter(NaplataPluginAction::isLicenceValid)
                .map(bean -> bean.getValue("Name"))
                .map(plugin -> VrstaNaplate.createPostPluginVrstaNaplate(plugin.toString()))
                .collect(Collectors.toSet());

        vrstaNaplateList.addAll(pluginVrsteNaplate);
        return vrstaNaplateList;
    }

    protected CardDataDTO parseCardData(JsonObject cardData) {
        // Missing card data fails with IllegalArgumentException carrying the localized "card data
        // not found" text.
        if (UtilitiesText.isNullOrEmpty(cardData)) {
            throw new IllegalArgumentException(BUNDLE.getString("message.kartica.podaciNisuPronadeni"));
        }
        CardDataDTO cardDataDTO = gson.fromJson(cardData, CardDataDTO.class);

        String cardNumber = resolveCardNumber(cardDataDTO);

        // The raw track2 is replaced by the parsed card number, so callers see the number rather
        // than the stripe record.
        cardDataDTO.setTrack2(cardNumber);

        return cardDataDTO;
    }

   protected String serializeData(Object data) {
        return gson.toJson(data);
   }

    /**
     * Postavlja loyalty podatke iz JSON objekta na račun; greške pri čitanju se ignoriraju.
     * @param jsonObject Objekt sa svim bitnim podacima
     * @param racun Račun
     */
    protected void setLoyaltyFields(JsonObject jsonObject, Racun racun, RemoteKonobar remoteKonobar) {
        // The fields are set one by one inside the try. If a later field is missing, for example
        // loyaltyIznosPopust, the number and invoice set before it stay on the bill, and the error
        // is dropped.
        if (!jsonObject.has("loyaltyData")) { return; }
        try {
            JsonObject loyaltyObject = gson.fromJson(jsonObject.get("loyaltyData"), JsonObject.class);
            racun.setLoyaltyBroj(loyaltyObject.get("loyaltyBroj").getAsString());
            racun.setLoyaltyInvoice(loyaltyObject.get("loyaltyInvoice").getAsString());
            racun.setLoyaltyIznosPopust(loyaltyObject.get("loyaltyIznosPopust").getAsBigDecimal());
            racun.setLoyaltyStopaPopust(loyaltyObject.get("loyaltyStopaPopust").getAsBigDecimal());
        } catch (Exception e) {
        }
    }

    /**
     * Metoda za generiranje validnog broja kartice na osnovu track2 zapisa
     *
     * @param cardNumberCandidate track2 holder
     * @return broj kartice
     */
    protected String resolveCardNumber(String cardNumberCandidate) {
        // The parser is chosen by the candidate string and two fixed flags. A ParseException
        // becomes a 400 carrying the parser's message.
        MagneticStripeCardParser paycardParser = parserProvider.getParser(cardNumberCandidate, true, false);

        try {
            paycardParser.parse(cardNumberCandidate);
        } catch (ParseException e) {
            throw new RequestProcessingException(
                    400,
                    e.getMessage(),
                    e
            );
        }

        return paycardParser.getParsed();
    }

    protected String resolveCardNumber(CardDataDTO cardDataDTO) {
        String track2 = cardDataDTO.getTrack2();
        return resolveCardNumber(track2);
    }

    /**
     * A note is required only when the bill has none and the price list's code is in the
     * configured list. An empty list never requires one.
     */
    protected boolean isNapomenaForCjenikRequired(Cjenik cjenik, String[] sifreCjenika, Racun narudzba) {
        if (!UtilitiesText.isNullOrEmpty(narudzba.getNapomena())) {
            return false;
        }

        if (sifreCjenika.length == 0) {
            return false;
        }

        return Arrays.stream(sifreCjenika).anyMatch(sifre -> sifre.equals(cjenik.getSifra()));
    }

    protected List<NaplataDataHolder> addNapojnicaHolder(NaplataRacuna naplataRacuna, int redniBrojNaplate, VrstaNaplate vrstaNaplate, BigDecimal tipAmount, boolean isAnyPmsEnabled) {
        // The tip payment starts as a copy of the original, synced so that it carries the same
        // details. It is then made into a separate payment that is not part of the total, with the
        // tip amount, its own method and sequence number, not yet sent to an external system.
        NaplataRacuna napojnica = new NaplataRacuna(naplataRacuna);
        napojnica.syncronizeNaplata(naplataRacuna); //sync za detalje
        napojnica.setIznosUkljucenUTotal(false);
        napojnica.setTotal(tipAmount);
        napojnica.setSredstvoPlacanjaSifra(vrstaNaplate.getSifra());
        napojnica.setSredstvoPlacanjaNaziv(vrstaNaplate.getNaziv());
        napojnica.setRedniBroj(redniBrojNaplate);
        napojnica.setPoslanoVanjskiSustav(false);
        // The tip payment is marked as coming from an external system whenever any PMS is enabled.
        napojnica.setFromVanjskiSustav(isAnyPmsEnabled);
        NaplataDataHolder naplataDataHolder = NaplataDataHolder.create(napojnica, vrstaNaplate);
        List<NaplataDataHolder> naplataDataHolders = new ArrayList<>();
        naplataDataHolders.add(naplataDataHolder);
        return naplataDataHolders;
    }

    protected boolean isSamePayment(JsonObject paymentObject, JsonObject paymentObject2) {
        if (paymentObject.has("identifier") && paymentObject2.has("identifier")) {
            // Compares the identifiers' JSON text, so the string "5" (serialized with quotes) and
            // the number 5 are different payments. A missing identifier on either side also counts
            // as different.
            return paymentObject.get("identifier").toString().equals(paymentObject2.get("identifier").toString());
        }
        return false;
    }

    /**
     * Metoda za dohvaćanje vrste naplate na osnovu cjenika.
     * Ukoliko terminal ne postoji, metoda vraća vrstu naplate pronađenu po ID-u.
     * Inače dohvaća cjenikVrstaNaplate za karticu izdavatelja s terminala i vraća njezinu vrstu naplate.
     *
     * @param remoteKonobar     konobar
     * @param idVrsteNaplate    id vrste naplate za pronalazak cjenika vrste naplate
     * @param cjenik            cjenik
     * @param terminalEft       podaci o transakciji na terminalu
     * @return  odgovarajuća instanca vrste naplate
     */
    protected VrstaNaplate getVrstaNaplate(RemoteKonobar remoteKonobar, Long idVrsteNaplate, Cjenik cjenik, TerminalEft terminalEft) {
        // The method is first resolved by price list and id. When a terminal transaction exists,
        // the card name it reports may switch it to the issuer-specific method configured for that
        // price list.
        VrstaNaplate vrstaNaplate = remoteKonobar.getKasaController().getCjeniciVrstaNaplateById(cjenik.getId(), idVrsteNaplate);
        if (terminalEft.doesntExist()) { return vrstaNaplate; }

        CjenikVrstaNaplate defaultCjenikVrstaNaplate = remoteKonobar.getKasaController().getCjenikVrstaNaplate(cjenik, vrstaNaplate);
        String cardName = terminalEft.getCardName();
        CjenikVrstaNaplate cjenikVrstaNaplateForCardIssuer = remoteKonobar.getKasaController().getCjenikVrstaNaplateForCardIssuer(defaultCjenikVrstaNaplate, cjenik.getSifra(), cardName);
        VrstaNaplate vrstaNaplateFromCardIssuer = cjenikVrstaNaplateForCardIssuer.getVrstaNaplate();
        return vrstaNaplateFromCardIssuer;
    }

}
