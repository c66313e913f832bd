package hr.taltalix.pos.remote.requesthandlers.model;

import com.google.gson.annotations.Expose;

/**
 * Answer to the remote device about a pay card: FOUND or NOTFOUND, and the card's two price lists.
 */
public class PaycardInfoDao {

	public static final String FOUND = "FOUND";
	public static final String NOTFOUND = "NOTFOUND";

	@Expose
	private String status = FOUND;
	@Expose
	private MishObjectDTO pricelist1;
	@Expose
	private MishObjectDTO pricelist2;

	public String getStatus() {
		return status;
	}

	public PaycardInfoDao setStatus(String status) {
		this.status = status;
		return this;
	}

	public MishObjectDTO getPricelist1() {
		return pricelist1;
	}

	public PaycardInfoDao setPricelist1(MishObjectDTO pricelist1) {
		this.pricelist1 = pricelist1;
		return this;
	}

	public MishObjectDTO getPricelist2() {
		return pricelist2;
	}

	public PaycardInfoDao setPricelist2(MishObjectDTO pricelist2) {
		this.pricelist2 = pricelist2;
		return this;
	}
}
