/*
 * Answers a GET request with two parameters, where parameter "2" is "table_reservations", with the
 * till's reservations still in status NEODRADJENO, serialized into the response body. The time
 * window runs from now minus a configured number of minutes to 23:59:59 today. That minute count
 * is read on every request from the till parameter of type REZERVACIJE_STOLA and key
 * VRIJEME_ISTEKLIH.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.RezervacijaStola;
import hr.taltalix.pos.data.StatusRezervacijeStola;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.data.persistence.RezervacijaStolaService;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.springframework.context.ApplicationContext;

/**
 * Handler koji je zaduzen za rad sa rezervacijama stolova
 */
public class TableReservations extends OrderRequestHandlerChainLink {
  private final RezervacijaStolaService tableReservationService;
  private final ParametriKaseService parametriKaseService;

  /**
   * Both services are fetched from the context by bean name once, at construction.
   */
  public TableReservations(ApplicationContext applicationContext) {
    this.tableReservationService = (RezervacijaStolaService) applicationContext.getBean("rezervacijaStolaService");
    this.parametriKaseService = (ParametriKaseService) applicationContext.getBean("parametriKaseService");
  }

  @Override
  protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
    return
        getParametersSize(parameters) == 2 &&
            isRequestMethod(requestMethod, "GET") &&
            parameters.get("2").equals("table_reservations");
  }

  @Override
  protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
    Kasa kasa = remoteKonobar.getKasaController().getKasa();

    // The configured minutes are read again on each request, so a changed parameter takes effect
    // without rebuilding this handler.
    Collection<RezervacijaStola> neodradjeneRezervacije = getNeodradjeneRezervacije(kasa, getVrijemeZaIstekleRezervacije());
    return new DefaultRequestResponse(200, serializeObject(neodradjeneRezervacije));
  }

  /**
   * Example: at 14:00 with 30 minutes configured, the range is 13:30 to 23:59:59 today, so a
   * reservation that started up to 30 minutes ago is still listed, while reservations for tomorrow
   * are not.
   */
  private Collection<RezervacijaStola> getNeodradjeneRezervacije(Kasa kasa, Integer vrijemeIsteklihRezervacija) {
    Calendar calDatumDo = Calendar.getInstance();
    calDatumDo.setTime(new Date());
    // Only the hour, minute and second are moved to the end of today; the date stays as now.
    calDatumDo.set(Calendar.HOUR_OF_DAY, 23);
    calDatumDo.set(Calendar.MINUTE, 59);
    calDatumDo.set(Calendar.SECOND, 59);

    // The minutes are negated to step back from now; the Integer is unboxed here.
    Date datumOd = UtilitiesDate.add(new Date(), Calendar.MINUTE, -vrijemeIsteklihRezervacija);

    return tableReservationService.findAllByRangeAndStatus(
        kasa,
        datumOd,
        calDatumDo.getTime(),
        StatusRezervacijeStola.NEODRADJENO
    );
  }

  private Integer getVrijemeZaIstekleRezervacije() {
    ParametarKase parametarKase = parametriKaseService.findByTypeAndKey(
        ParametarKaseType.REZERVACIJE_STOLA,
        ParametarKaseKeyType.VRIJEME_ISTEKLIH
    );

    // The value returned here is the one negated in getNeodradjeneRezervacije.
    return parametarKase.getIntegerValue();
  }
}
