package hr.taltalix.pos.model.event.naplata;

import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;

import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * A payment plugin: handles the payments whose payment type has the plugin's type (tip). It names
 * the payment window's panel for its payment type (uiClass) and for a second payment (drugaNaplata),
 * says whether a payment may be added to a bill, and carries out the payment when the
 * NaplataPluginEvent is published (and, if it needs to, acts after the bill is paid).
 */
public abstract class NaplataListener implements ApplicationListener<ApplicationEvent> {

	private static final Log LOG = LogFactory.getLog(NaplataListener.class);

	private int tip;
	private Class uiClass;
	private Class drugaNaplata;
	private Long npCardAdresaRbr;

	public int getTip() {
		return tip;
	}

	public void setTip(int tip) {
		this.tip = tip;
	}

	/**
	 * The details panel (DetaljiNaplatePanel) of the plugin's payment type.
	 */
	public Class getUiClass() {
		return uiClass;
	}

	public void setUiClass(Class uiClass) {
		this.uiClass = uiClass;
	}

	/**
	 * The second-payment panel (DrugaNaplataPanel) of the plugin's payment type.
	 */
	public Class getDrugaNaplata() {
		return drugaNaplata;
	}

	public void setDrugaNaplata(Class drugaNaplata) {
		this.drugaNaplata = drugaNaplata;
	}

	/**
	 * The address number of the bill's NP card owner, for the payment being checked.
	 */
	public void setNpCardAdresaRbr(Long npCardAdresaRbr) {
		this.npCardAdresaRbr = npCardAdresaRbr;
	}

	protected Long getNpCardAdresaRbr() {
		return npCardAdresaRbr;
	}

	/**
	 * The plugin handles payments of payment types with this plugin type.
	 */
	protected boolean isCorrectType(int tip) {
		return this.tip == tip;
	}

	/**
	 * The payment may be added to the bill.
	 */
	public abstract boolean canAddNaplata(Racun racun, NaplataRacuna naplataRacuna);

	/**
	 * The payment's details in a form to show or print.
	 */
	public abstract Collection<DetaljNaplate> getHumanReadableDetalji(NaplataRacuna naplataRacuna);

	/**
	 * Carries out the payment; true when the plugin handled it.
	 */
	public boolean consumeEvent(NaplataPluginEvent naplataPluginEvent) {
		return consumeEvent(naplataPluginEvent.getKasa(), naplataPluginEvent.getRacun(), naplataPluginEvent.getNaplataRacuna());
	}

	/**
	 * Carries out the payment; a plugin that handles the whole event overrides
	 * consumeEvent(NaplataPluginEvent) instead. Not handled here.
	 */
	public boolean consumeEvent(Kasa kasa, Racun racun, NaplataRacuna naplata) {
		return false;
	}

	/**
	 * Acts after the bill is paid; a plugin with nothing to do then has handled it.
	 */
	public boolean consumePostNaplataEvent(Kasa kasa, Racun racun, List<NaplataDataHolder> naplate) {
		return true;
	}

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (event instanceof NaplataPluginEvent) {
			NaplataPluginEvent naplataEvent = (NaplataPluginEvent) event;
			if (null == naplataEvent.getVrstaNaplate() || !isCorrectType(naplataEvent.getVrstaNaplate().getPluginTip())) {
				return;
			}
			try {
				// a listener that takes every type (a storno listener) picks its payments in canAddNaplata
				if (canAddNaplata(naplataEvent.getRacun(), naplataEvent.getNaplataRacuna()) && consumeEvent(naplataEvent)) {
					naplataEvent.setConsumed(true);
				}
			} catch (RuntimeException e) {
				LOG.error(e.getMessage(), e);
				naplataEvent.setException(e);
			}
		} else if (event instanceof PostNaplataPluginEvent) {
			PostNaplataPluginEvent postEvent = (PostNaplataPluginEvent) event;
			try {
				consumePostNaplataEvent(postEvent.getKasa(), postEvent.getRacun(), postEvent.getNaplataDataHolderList());
			} catch (RuntimeException e) {
				LOG.error(e.getMessage(), e);
				postEvent.setException(e);
			}
		}
	}
}
