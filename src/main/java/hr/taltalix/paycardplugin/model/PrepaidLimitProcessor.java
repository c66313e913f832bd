package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.paycardplugin.PrepaidSubvencijaLimit;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.model.data.PayCard;

import java.math.BigDecimal;

/**
 * Trazi limite subvencije prepaid kartice za adresu (ugovor), cjenik i godinu. Kartica se zadaje
 * izravno (setPaycard) ili brojem (setFindPaycardParams), pa se trazi kroz PaycardService; adresa i
 * cvor tada se uzimaju s kartice ako nisu zadani. Sam limit za te podatke daje findLimit
 * implementacije za izvor limita. Nakon finish getLimit vraca pronadjeni limit (null kad ga nema).
 */
public abstract class PrepaidLimitProcessor extends AbstractProcessor {

	private static final long serialVersionUID = 1L;

	private PaycardService paycardService;

	private Long adresaId;
	private Long cjenikGasId;
	private int godina;
	private Kasa kasa;
	private String cvor;
	private String brojKartice;
	private PayCard paycard;
	private PrepaidSubvencijaLimit limit;

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		if (null == paycard && null != brojKartice) {
			paycard = paycardService.findPayCard(kasa, brojKartice, null, BigDecimal.ZERO);
		}
		if (null != paycard) {
			if (null == adresaId) {
				adresaId = paycard.getAdresaId();
			}
			if (null == cvor) {
				cvor = paycard.getCvor();
			}
		}
		limit = null == adresaId ? null : findLimit(adresaId, cjenikGasId, godina, cvor);
	}

	/**
	 * Limiti subvencije za adresu, cjenik (gas id), godinu i cvor kartice (cvor moze biti null), ili
	 * null ako za njih nema limita.
	 */
	protected abstract PrepaidSubvencijaLimit findLimit(Long adresaId, Long cjenikGasId, int godina, String cvor);

	public PrepaidSubvencijaLimit getLimit() {
		return limit;
	}

	public void setAdresaId(Long adresaId) {
		checkProcessorState();
		this.adresaId = adresaId;
	}

	public void setCjenikGasId(Long cjenikGasId) {
		checkProcessorState();
		this.cjenikGasId = cjenikGasId;
	}

	public void setGodina(int godina) {
		checkProcessorState();
		this.godina = godina;
	}

	public void setKasa(Kasa kasa) {
		checkProcessorState();
		this.kasa = kasa;
	}

	public void setCvor(String cvor) {
		checkProcessorState();
		this.cvor = cvor;
	}

	public void setFindPaycardParams(String brojKartice, Kasa kasa) {
		checkProcessorState();
		this.brojKartice = brojKartice;
		this.kasa = kasa;
	}

	public void setPaycard(PayCard paycard) {
		checkProcessorState();
		this.paycard = paycard;
	}

	public void setPaycardService(PaycardService paycardService) {
		this.paycardService = paycardService;
	}
}
