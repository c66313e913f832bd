package hr.taltalix.pos.ui.naplata;

import hr.taltalix.persistence.AkcijaKonobaraService;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Panel of a second payment of a bill (part of the bill paid by another payment type). The
 * concrete panel is named by the payment plugin (NaplataListener.getDrugaNaplata()) and created by
 * reflection with the constructor below; it chooses among the allowed payment types and shows the
 * chosen type's details panel.
 */
public abstract class DrugaNaplataPanel extends DetaljiNaplatePanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Payment types the second payment may use.
	 */
	protected final List<VrstaNaplate> vrsteNaplate;
	protected Map<VrstaNaplate, DetaljiNaplatePanel> detaljiPanelMap;
	protected AkcijaKonobaraService akcijaKonobaraService;

	public DrugaNaplataPanel(KagApplication application, Kasa kasa, Racun racun, NaplataPanel naplataPanel, VrstaNaplate vrstaNaplate,
			NaplataRacuna naplataRacuna, Boolean hasMishConnection, List<VrstaNaplate> vrsteNaplate) {
		super(application, kasa, naplataPanel, vrstaNaplate, naplataRacuna, racun, hasMishConnection);
		this.vrsteNaplate = vrsteNaplate;
		this.isDrugaNaplataPanel = true;
	}

	/**
	 * The details panels of the payment window, by payment type, shared with the first payment.
	 */
	public void setDetaljiPanelMap(Map<VrstaNaplate, DetaljiNaplatePanel> detaljiPanelMap) {
		this.detaljiPanelMap = detaljiPanelMap;
	}

	public void setAkcijaKonobaraService(AkcijaKonobaraService akcijaKonobaraService) {
		this.akcijaKonobaraService = akcijaKonobaraService;
	}

	/**
	 * The second payment is filled in and will be made.
	 */
	public abstract Boolean getDrugaNaplataUsed();

	/**
	 * The user cleared (cancelled) the second payment.
	 */
	public abstract boolean isPonistiTriggered();

	/**
	 * The second payment with its details; its amount is what the first payment does not cover.
	 */
	public abstract NaplataDataHolder collectDetailsForDrugaNaplata(NaplataRacuna prvaNaplata, Racun racun);

	/**
	 * Shows the amount of the second payment.
	 */
	public abstract void replaceTotal1TextBoxValue(BigDecimal total);

	/**
	 * The bill's total changed (e.g. a discount): the second payment follows it.
	 */
	public abstract void updateRacunTotal();

	/**
	 * The first payment changed; the second payment is what remains of the bill.
	 */
	public abstract void updatePrvaNaplata(NaplataRacuna prvaNaplata);
}
