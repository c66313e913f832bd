package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.VrstaNaplate;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.event.EventListenerList;

/**
 * Akcija naplate koju donosi plugin (npr. Paycard): gumb u prozoru naplate. Prozor joj preda kasu,
 * kontrolere i spremnike iznosa i naplate; kad plugin provede naplatu, javi to slusacima
 * (fireActionPerformed), a prozor tada preuzme naplatu i vrstu naplate plugina. Ime akcije
 * (Action.NAME) je ime plugina.
 */
public abstract class NaplataPluginAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	protected Kasa kasa;
	protected KasaController kasaController;
	protected RacuniController racuniController;
	protected CijenaContainer cijenaContainer;
	protected NaplataRacunaContainer naplataRacunaContainer;
	private final EventListenerList listenerList = new EventListenerList();

	public NaplataPluginAction(String name, Icon icon) {
		super(name, icon);
	}

	/**
	 * Pomocna vrsta naplate plugina.
	 */
	public abstract VrstaNaplate getVrstaNaplate();

	/**
	 * Smije li se plugin koristiti na kasi (licenca).
	 */
	public abstract boolean isLicenceValid();

	/**
	 * Naplata koju je plugin proveo, iz spremnika naplate.
	 */
	public NaplataRacuna getNaplataRacuna() {
		return naplataRacunaContainer.getNaplataRacuna();
	}

	public void addActionListener(ActionListener listener) {
		listenerList.add(ActionListener.class, listener);
	}

	public void removeActionListener(ActionListener listener) {
		listenerList.remove(ActionListener.class, listener);
	}

	/**
	 * Javlja slusacima da je naplata pluginom provedena.
	 */
	protected void fireActionPerformed() {
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, String.valueOf(getValue(NAME)));
		for (ActionListener listener : listenerList.getListeners(ActionListener.class)) {
			listener.actionPerformed(event);
		}
	}

	public void setKasa(Kasa kasa) {
		this.kasa = kasa;
	}

	public void setKasaController(KasaController kasaController) {
		this.kasaController = kasaController;
	}

	public void setRacuniController(RacuniController racuniController) {
		this.racuniController = racuniController;
	}

	public void setCijenaContainer(CijenaContainer cijenaContainer) {
		this.cijenaContainer = cijenaContainer;
	}

	public void setNaplataRacunaContainer(NaplataRacunaContainer naplataRacunaContainer) {
		this.naplataRacunaContainer = naplataRacunaContainer;
	}
}
