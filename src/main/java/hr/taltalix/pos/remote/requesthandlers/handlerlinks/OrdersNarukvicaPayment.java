/*
 * Handles a POST that pays an existing order with a wellness bracelet from a remote waiter device.
 * It checks the order, turns the bracelet's track 2 data into a card number, applies an optional
 * discount and charges the bracelet through the NARUKVICA_NAPLATA function. It then closes the
 * bill with the NAPLATA function, using the till's default payment type. The same NaplataRacuna
 * passes through both functions, carrying the total and the device detail. After both succeed, the
 * bill is reloaded from the database by the order id and returned as JSON. A shortfall on the
 * bracelet is instead reported as a 200 response with its own identifier.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.calc.RacunPopustCalculator;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.functionarguments.builders.impl.NaplataFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.NaplataFunkcijaArguments;
import hr.taltalix.pos.naplata.listener.CancelSnimanjeNarukviceException;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.funkcije.RemoteFunkcijaSifra;
import hr.taltalix.pos.remote.funkcije.print.PosTPrinterProvider;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;
import hr.taltalix.wellness_protrade.funkcije.plugin_function_arguments.NarukvicaNaplataFunctionArguments;
import hr.taltalix.wellness_protrade.funkcije.plugin_function_arguments.builders.NarukvicaNaplataFunctionArgumentsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class OrdersNarukvicaPayment extends OrderRequestHandlerChainLink implements RequestHandlerChainLinkBean,
        ApplicationContextAware {

    private PosTPrinterProvider posTPrinterProvider;

    private ApplicationContext applicationContext;

    public void setRacunPopustCalculator(RacunPopustCalculator racunPopustCalculator)
    {
        // Writes the calculator into a field inherited from the superclass.
        this.racunPopustCalculator = racunPopustCalculator;
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches only three-part paths whose third part is narukvica_payments; the order id is
        // taken from part 2 in actualProcessRequest.
        return this.getParametersSize(parameters) == 3 && isRequestMethod(requestMethod, "POST")
                && parameters.get("3").equals("narukvica_payments");
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) throws RequestProcessingException {
        // Bracelet payment is refused outright while any PMS integration is enabled on the till.
        if(remoteKonobar.getKasaController().isAnyPMSEnabled()){
            throw new RequestProcessingException(400, BUNDLE.getString("error.paycardNaplata"));
        }

        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);

        // Both a non-order racun and a cancelled order are rejected before the request body is
        // read.
        if (!narudzba.isNarudzba() || narudzba.isStorniran()) {
            throw new RequestProcessingException(400, BUNDLE.getString("message.remote.nijeOdabranaNitiJednaNarudzba"));
        }

        RacunPrinter racunPrinter = remoteKonobar.getSelectedPrinter();

        try {
        	JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);

        	// The card data object and its msrTrack2 string are mandatory; the discount object is
        	// optional.
        	JsonObject cardData = getParamAsObject(jsonObject, "trackDataStringWrapper", true); 
        	String track2 = getParamAsString(cardData, "msrTrack2", true);
        	String cardNumber = parseCardReader(track2);
        	
        	JsonObject discountObject = getParamAsObject(jsonObject, "discount", false);
        	// The discount is applied to the order before the payment object is built, so the
        	// total set below already includes it.
        	if (narudzbaHasPopust(discountObject)) {
        		narudzba = addPopustToNarudzba(discountObject, remoteKonobar, narudzba);
            }  
        	
        	NaplataRacuna naplataRacuna = new NaplataRacuna();
        	if (narudzbaHasPopust(discountObject)) {
        		addPopustToNaplata(naplataRacuna, narudzba);
            }
        	
        	// This total is what the shortfall response reports if the bracelet charge fails; it
        	// is overwritten after the charge.
        	naplataRacuna.setTotal(narudzba.getTotal());//ukupna cijena
        	
            try
            {
            	narukvicaNaplata(cardNumber, narudzba, naplataRacuna, remoteKonobar);
            }
            catch(CancelSnimanjeNarukviceException e)
            {
            	// Only an insufficient balance becomes a normal 200 reply carrying the requested
            	// total; every other cancel reason becomes an error, which the outer catch wraps
            	// again.
            	if(CancelSnimanjeNarukviceException.CANCEL_SNIMANJE_EXCEPTION_REASONS.NEDOVOLJAN_IZNOS.equals(e.getReason())){
            		//vracamo iznos nedovoljan na narukvici
            		JSONObject racunObj = new JSONObject();
                    racunObj.put("identifier", 402);
                    racunObj.put("content", naplataRacuna.getTotal());
            		return new DefaultRequestResponse(200, racunObj.toString());
            	}
            	throw new RequestProcessingException(400, constructNaplataExceptionMessage(e), e);
            }
            

            // Works on the racun held by the racuni controller after the bracelet charge, not on
            // the order loaded earlier, so the discount is applied a second time to that object.
            Racun racun = remoteKonobar.getRemoteRacuniController().getRacuniController().getRacun();
            
            if (narudzbaHasPopust(discountObject)) {
            	racun = addPopustToNarudzba(discountObject, remoteKonobar, racun);
            }  
            
            naplataRacuna.setTotal(racun.getTotal());//ukupna cijena nakon upisanog popusta
            Cjenik cjenik = findCjenik(remoteKonobar, narudzba.getCjenikId());
            VrstaNaplate defaultVrstaNaplate = remoteKonobar.getKasaController().getDefaultVrstaNaplate();
            // Closing the bill needs a payment type, so a till with no default fails with 400 even
            // though the bracelet was already charged.
            if (null == defaultVrstaNaplate) {
                throw new RequestProcessingException(400, BUNDLE.getString("message.remote.nijeMogucePronaciVrstuNaplate"));
            }

            // A single holder pairs the whole payment with the default payment type; the bill is
            // not split.
            NaplataDataHolder naplataDataHolder = NaplataDataHolder.create(naplataRacuna, defaultVrstaNaplate);
            List<NaplataDataHolder> naplataDataHolderList = new ArrayList<>();
            naplataDataHolderList.add(naplataDataHolder);

            NaplataFunkcijaArguments functionArguments = NaplataFunkcijaArgumentsBuilder.getInstance()
                    .withRacunPrinter(racunPrinter)
                    .withRacun(racun)
                    .withCjenik(cjenik)
                    .withNaplataDataHolderList(naplataDataHolderList)
                    .withNaplataRacuna(naplataRacuna)
                    .createArguments();
            remoteKonobar.executeFunkcija(RemoteFunkcijaSifra.NAPLATA, functionArguments);
        } catch (Exception e) {
            // Any failure in the try block, including parse errors and the
            // RequestProcessingExceptions thrown inside it, is rethrown as a 400 with a message
            // built from the exception.
            throw new RequestProcessingException(400, constructNaplataExceptionMessage(e), e);
        }

        // dohvati sređeni račun s id-em u bazi
        Racun racun = remoteKonobar.getRemoteRacuniController().getRacuniController().getRacunService().findById(idNarudzbe);
        // A missing row after NAPLATA means the bill was not saved, even though both functions
        // returned.
        if (null == racun) {
            // greška kod procesa naplate
            throw new RequestProcessingException(400, BUNDLE.getString("error.remote.nijeMogucePronaciRcNakonIzvrsavanja"));
        }
        JSONObject racunObj = createRacunResponseJSON(racunPrinter, hasQrCode(remoteKonobar.getKasaController().getKasa()));

        return new DefaultRequestResponse(200, racunObj.toString());
    }

    
    /**
     * Charges the bracelet with the given card number against the order and the shared
     * NaplataRacuna, then records the calling device on that NaplataRacuna.
     */
    private void narukvicaNaplata(String cardNumber, Racun narudzba, NaplataRacuna naplataRacuna, RemoteKonobar remoteKonobar)
    		throws CancelSnimanjeNarukviceException{
        
    	NarukvicaNaplataFunctionArguments arguments = NarukvicaNaplataFunctionArgumentsBuilder.getInstance().withCardNumber(cardNumber).withRacun(narudzba).withNaplataRacuna(naplataRacuna).createArguments();
        remoteKonobar.executeFunkcija(RemoteFunkcijaSifra.NARUKVICA_NAPLATA, arguments);

        // Drops any earlier ANDROID_DEV_ID detail before adding the current device id, so the
        // payment never carries two of them.
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.ANDROID_DEV_ID.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ANDROID_DEV_ID.getName(), String.valueOf(remoteKonobar.getAndroidDevId())));
    }
    
    /**
     * Turns raw track 2 data into the card number. Null or empty input is rejected. Input shorter
     * than 8 characters is returned unchanged. Otherwise only the first 8 characters are read as
     * hexadecimal and rendered in decimal: 0000FFFF… becomes 65535, and 000000FF becomes 255.
     */
    private String parseCardReader(String track2) {
        if (UtilitiesText.isNullOrEmpty(track2)) {
            throw new RequestProcessingException(400, BUNDLE.getString("error.paycardNaplata"));
        }

        if (track2.length() < 8) {
            return track2;
        }

        // prvih 8 heksadecimalnih znakova pretvara se u decimalni broj kartice
        String prva4Para = track2.substring(0, 8);

        // Eight hex digits fit in a long without overflow; a non-hex character throws
        // NumberFormatException, which the caller turns into a 400.
        long decimalCardNumber = Long.parseLong(prva4Para, 16);

        return Long.toString(decimalCardNumber);
    }

    public void setPosTPrinterProvider(PosTPrinterProvider posTPrinterProvider) {
        this.posTPrinterProvider = posTPrinterProvider;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
