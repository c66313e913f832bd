/*
 * Connects to the orders panel through a client whose connection settings are read from
 * cash-register parameters of type ORDERS_PANEL. isServiceEnabled first checks the enabling
 * parameter, then configures the client lazily on first use and reports whether that setup took
 * effect. ping and isServiceAvailable only ask the client and turn a ServiceException into false.
 * Both collaborators are injected by setters and must be set before any call.
 */
package hr.taltalix.pos.orderspanel.impl;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.orderspanel.OrdersPanelServiceClient;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.orderspanel.OrdersPanelService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Veza s panelom narudzbi (bean "orderPanelService"): ukljucuje se parametrom kase ORDERS_PANEL,
 * a adresa, port i timeout su parametri SERVER, PORT i TIMEOUT istog tipa. Klijent se postavlja
 * pri prvoj provjeri je li servis ukljucen.
 */
public class OrdersPanelServiceImpl implements OrdersPanelService {

	private static final Log LOGGER = LogFactory.getLog(OrdersPanelServiceImpl.class);

	private OrdersPanelServiceClient ordersPanelServiceClient;
	private ParametriKaseService parametriKaseService;

	@Override
	public boolean isServiceEnabled() {
		if (!isEnabled()) {
			return false;
		}
		// Setup runs only while the client reports uninitialized, so parameters are read again on
		// later calls until it succeeds; a UserException from init reaches the caller.
		if (!ordersPanelServiceClient.isInitialized()) {
			init();
		}
		return ordersPanelServiceClient.isInitialized();
	}

	private void init() {
		String server = parametriKaseService.findByTypeAndKey(ParametarKaseType.ORDERS_PANEL, ParametarKaseKeyType.SERVER).getValueOrDefault("");
		String port = parametriKaseService.findByTypeAndKey(ParametarKaseType.ORDERS_PANEL, ParametarKaseKeyType.PORT).getValueOrDefault("");
		// A missing timeout falls back to 3000, while server and port default to empty strings so
		// the check below rejects them.
		Integer timeout = parametriKaseService.findByTypeAndKey(ParametarKaseType.ORDERS_PANEL, ParametarKaseKeyType.TIMEOUT).getIntegerValueOrDefault(3000);
		if (UtilitiesText.isNullOrEmpty(server) || UtilitiesText.isNullOrEmpty(port)) {
			throw new UserException("Nije upisana adresa Panela");
		}
		ordersPanelServiceClient.setClientParameters(server, port, timeout);
	}

	@Override
	public boolean isEnabled() {
		return parametriKaseService.isParametarKaseEnabled(ParametarKaseType.ORDERS_PANEL);
	}

	/**
	 * Provjerava vezu s panelom; neuspjeh se zapisuje u log.
	 */
	@Override
	public void ping() {
		if (!isServiceAvailable()) {
			LOGGER.warn("Panel narudzbi ne odgovara");
		}
	}

	@Override
	public boolean isServiceAvailable() {
		try {
			// A failed ping is logged with its stack trace and reported as false instead of being
			// thrown.
			return ordersPanelServiceClient.ping();
		} catch (ServiceException e) {
			LOGGER.error("PING panela narudzbi nije uspio --- " + e.getMessage(), e);
			return false;
		}
	}

	public void setOrdersPanelServiceClient(OrdersPanelServiceClient ordersPanelServiceClient) {
		this.ordersPanelServiceClient = ordersPanelServiceClient;
	}

	public void setParametriKaseService(ParametriKaseService parametriKaseService) {
		this.parametriKaseService = parametriKaseService;
	}
}
