/*
 * Pushes table-reservation changes to the orders panel by sending a GET through the panel client.
 * It does so only when both the reservation and the reservation-sync cash-register parameters are
 * enabled. The client is set up lazily: when isServiceEnabled finds it uninitialised, it reads
 * server, port and timeout from the sync parameters and configures it. Both collaborators come in
 * through setters and must be set before either public method is called.
 */
package hr.taltalix.pos.reservations.impl;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.orderspanel.OrdersPanelServiceClient;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.reservations.RezervacijaStolaSyncService;

import org.eclipse.paho.client.mqttv3.util.Strings;

public class RezervacijaStolaSyncServiceImpl implements RezervacijaStolaSyncService {

  private OrdersPanelServiceClient ordersPanelServiceClient;
  private ParametriKaseService parametriKaseService;

  @Override
  public boolean isServiceEnabled() {
    // The parameters are checked first, so a disabled feature never reads connection settings or
    // touches the client.
    if (!isEnabled()) {
      return false;
    }
    if (!ordersPanelServiceClient.isInitialized()) {
      // If server or port is blank, init throws a UserException, which passes out of both public
      // methods.
      init();
    }
    return ordersPanelServiceClient.isInitialized();
  }

  @Override
  public void sendReservationChanged(String posGroupCode) {
    if (UtilitiesText.isNullOrEmpty(posGroupCode)) {
      return;
    }
    if (isServiceEnabled()) {
      // The group code is appended to the query string as given, without encoding.
      String url = "/api/live/reservations/notify?restaurantCode=" + posGroupCode;
      ordersPanelServiceClient.provideGetResponse(url);
    }
  }

  private boolean isEnabled() {
    return parametriKaseService.isParametarKaseEnabled(
            ParametarKaseType.REZERVACIJE_STOLA
    ) && parametriKaseService.isParametarKaseEnabled(
            ParametarKaseType.SINK_REZ_STOLA
    );
  }

  private void init() {
    String server = parametriKaseService.findByTypeAndKey(
            ParametarKaseType.SINK_REZ_STOLA,
            ParametarKaseKeyType.SERVER
    ).getValueOrDefault("");
    String port = parametriKaseService.findByTypeAndKey(
            ParametarKaseType.SINK_REZ_STOLA,
            ParametarKaseKeyType.PORT
    ).getValueOrDefault("");
    Integer timeout = parametriKaseService.findByTypeAndKey(
            ParametarKaseType.SINK_REZ_STOLA,
            ParametarKaseKeyType.TIMEOUT
    ).getIntegerValueOrDefault(3000);

    if (Strings.isEmpty(server) || Strings.isEmpty(port)) {
      throw new UserException("Nije upisana adresa Panela");
    }
    ordersPanelServiceClient.setClientParameters(server, port, timeout);
  }

  public void setOrdersPanelServiceClient(OrdersPanelServiceClient ordersPanelServiceClient) {
    this.ordersPanelServiceClient = ordersPanelServiceClient;
  }

  public void setParametriKaseService(ParametriKaseService parametriKaseService) {
    this.parametriKaseService = parametriKaseService;
  }
}
