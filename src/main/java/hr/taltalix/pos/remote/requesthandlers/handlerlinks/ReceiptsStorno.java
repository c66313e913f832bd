/*
 * Cancels (storno) an issued receipt in response to a remote PUT request that names the receipt id
 * and the word "remove". actualProcessRequest loads the receipt and rejects missing, order-type or
 * already-cancelled ones. It then reads a JSON body for the note, terminal, tip flag and auth
 * code, and runs STORNO_RACUNA through the remote waiter. In terminal mode it answers with a short
 * JSON confirmation carrying the new storno receipt id. Otherwise it returns the receipt JSON
 * built for the selected printer. In terminal mode, every failure inside the try block first
 * writes a log entry with the terminal's response, then surfaces as a RequestProcessingException.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.common.LogProcessor;
import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaLog;
import hr.taltalix.pos.data.LogType;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.functionarguments.builders.impl.StornoRacunaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.StornoRacunaFunkcijaArguments;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.funkcije.RemoteFunkcijaSifra;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

import org.json.simple.JSONObject;
import org.springframework.context.ApplicationContext;

/**
 * Handler koji je zaduzen za storniranje racuna
 */
public class ReceiptsStorno extends OrderRequestHandlerChainLink {
  /**
   * Used only by saveLogs, which looks up the logProcessor bean when a failure is logged.
   */
  private ApplicationContext applicationContext;
  /**
   * Till whose settings decide whether a QR code goes into the response and whether a storno note
   * is demanded; its id also tags failure logs.
   */
  private final Kasa kasa;

  public ReceiptsStorno(ApplicationContext applicationContext, Kasa kasa) {
    this.applicationContext = applicationContext;
    this.kasa = kasa;
  }

  @Override
  protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
    // Accepts only PUT requests with exactly four parameters, where parameter "2" parses as a long
    // receipt id and parameter "3" equals "remove".
    return
        getParametersSize(parameters) == 4 &&
            isRequestMethod(requestMethod, "PUT") &&
            isParameterLong(parameters.get("2")) &&
            parameters.get("3").equals("remove");
  }

  @Override
  protected RequestResponse actualProcessRequest(
      RemoteKonobar remoteKonobar,
      String requestMethod,
      Map<String, Object> parameters,
      String requestBodyContent
  ) throws RequestProcessingException {
    this.setZatvoreniVlastitiRacuniMode(remoteKonobar);

    Long idRacuna = this.convertParameterToLong(parameters.get("2"));

    Racun racun =
        remoteKonobar
            .getRemoteRacuniController()
            .getRacuniController()
            .getRacunService()
            .findById(idRacuna);

    // An id that finds nothing, a receipt for which isNarudzba() is true, or one already cancelled
    // all give the same 400 error, so the client cannot tell these cases apart.
    if (null == racun || racun.isNarudzba() || racun.isStorniran()) {
      throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeOdabranNitiJedanRacun");
    }

    // The body is parsed once and the same object feeds the terminal lookup, the note, the tip
    // flag and the auth code.
    JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
    RacunPrinter racunPrinter = remoteKonobar.getSelectedPrinter();

    // This flag drives three things: whether a TerminalEft is built, which response shape is
    // returned, and whether failures are logged.
    boolean useTerminal = this.convertParameterToBoolean(parameters.get("use_terminal"));
    // Built before the try block, so an error while reading the terminal from the body skips the
    // failure logging below.
    TerminalEft terminalEft = getTerminalEft(useTerminal, jsonObject);
    try {
      StornoRacunaFunkcijaArguments functionArguments =
          StornoRacunaFunkcijaArgumentsBuilder
              .getInstance()
              .withRacunPrinter(racunPrinter)
              .withRacun(racun)
              .withStornoNapomena(getStornoNapomena(jsonObject))
              .withUseTerminal(useTerminal)
              .withTerminalEft(terminalEft)
              .withStornoNapojnice(getParamAsBoolean(jsonObject, "stornoNapojnica", true))
              .withAuthCode(getAuthCode(jsonObject))
              .createArguments();

      // The storno id in the terminal response is read from this same racun object after the
      // function returns.
      remoteKonobar.executeFunkcija(RemoteFunkcijaSifra.STORNO_RACUNA, functionArguments);
      if (useTerminal) {
        JSONObject responseJSONObject = new JSONObject();
        responseJSONObject.put("identifier", 200);
        responseJSONObject.put("content", "CONFIRM");
        responseJSONObject.put("details", "Račun je storniran.");
        responseJSONObject.put("idStornoRacuna", racun.getStornoId());

        return new DefaultRequestResponse(200, responseJSONObject.toString());
      } else {
        JSONObject racunObj = createRacunResponseJSON(racunPrinter, hasQrCode(kasa));
        return new DefaultRequestResponse(200, racunObj.toString());
      }
    } catch (RequestProcessingException e) {
      if (useTerminal) {
        saveLogs(String.valueOf(racun.getRedniBrojRacuna()), remoteKonobar.getKonobar().getNazivZaIspis(), terminalEft);
      }
      throw e;
    } catch (UserException e) {
      if (useTerminal) {
        saveLogs(String.valueOf(racun.getRedniBrojRacuna()), remoteKonobar.getKonobar().getNazivZaIspis(), terminalEft);
      }
      throw new RequestProcessingException(400, constructNaplataExceptionMessage(e), e);
    } catch (Exception e) {
      if (useTerminal) {
        saveLogs(String.valueOf(racun.getRedniBrojRacuna()), remoteKonobar.getKonobar().getNazivZaIspis(), terminalEft);
      }
      throw new RequestProcessingException(400, e.getMessage(), e);
    }
  }

  /**
   * Wraps the terminal log text in a KasaLog with the till id, receipt number, waiter name and
   * LogType.MONRI_STORNO_FAILED, adds it to the processor and calls finish right away for this
   * single entry.
   */
  private void saveLogs(String redniBrojRacuna, String nazivKonobara, TerminalEft terminalEft) {
    String completeTerminalLog = getCompleteTerminalLog(terminalEft, redniBrojRacuna);
    KasaLog kasaLog = new KasaLog(kasa.getId(), redniBrojRacuna, nazivKonobara, completeTerminalLog, LogType.MONRI_STORNO_FAILED);
    LogProcessor logProcessor = (LogProcessor) applicationContext.getBean("logProcessor");
    logProcessor.addLog(kasaLog);
    logProcessor.finish();
  }

  /**
   * With receipt number 17, terminal T1 and invoice 42, this yields the three bundle titles, each
   * followed by ": " and its value, then "--> " and the terminal response, for example "<rbr>: 17
   * <terminal>: T1 <invoiceNumber>: 42 --> <response>".
   */
  private String getCompleteTerminalLog(TerminalEft terminalEft, String redniBrojRacuna) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(BUNDLE.getString("title.rbr")).append(": ").append(redniBrojRacuna).append(" ");
    stringBuilder.append(BUNDLE.getString("title.terminal")).append(": ").append(terminalEft.getTerminalName()).append(" ");
    stringBuilder.append(BUNDLE.getString("title.invoiceNumber")).append(": ").append(terminalEft.getInvoiceNumber()).append(" ");
    stringBuilder.append("--> ").append(terminalEft.getResponse());

    return stringBuilder.toString();
  }

  /**
   * Returns null without a terminal; otherwise the "terminal" string from the body goes to
   * TerminalEft.getMonri.
   */
  private TerminalEft getTerminalEft(boolean useTerminal, JsonObject jsonObject) {
    if (!useTerminal) {
      return null;
    }
    String terminalObject = getParamAsString(jsonObject, "terminal", true);
    TerminalEft terminalEft = TerminalEft.getMonri(terminalObject);

    return terminalEft;
  }

  private String getStornoNapomena(JsonObject jsonObject) {
    // The third argument comes from the till setting isObavezanUnosNapomeneKodStornoRacuna, so how
    // the "value" field is handled follows that setting.
    String stornoNapomena = getParamAsString(jsonObject, "value", kasa.isObavezanUnosNapomeneKodStornoRacuna());
    return stornoNapomena;
  }

  private String getAuthCode(JsonObject jsonObject) {
    String authCode = getParamAsString(jsonObject, "authCode", false);
    return authCode;
  }
}
