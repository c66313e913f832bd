/*
 * Describes one payment type for remote clients in a form Gson can serialise. The constructors
 * copy id, code, name, fiscal fields and combinability from a VrstaNaplate and derive a
 * paymentType label from its code and plugin type. They also mark the entry as preferred when it
 * matches a requested code, and the two longer constructor forms add paid and tip flags.
 */
package hr.taltalix.pos.remote.requesthandlers.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.VrstaNaplate;

public class PaymentDTO {
	/**
	 * These are the JSON key names used by the annotations below; the first eight are public so
	 * other code can refer to the same keys.
	 */
	public static final String ID_NAME = "id";
	public static final String NAME_NAME = "name";
	public static final String IDENTIFIER_NAME = "identifier";
	public static final String FISCAL_IDENTIFIER_NAME = "fiscalIdentifier";
	public static final String FISCAL_NAME_NAME = "fiscalName";
	public static final String FISCALIZATION_REQUIRED_NAME = "fiscalizationRequired";
	public static final String PAYMENT_TYPE_NAME = "paymentType";
	public static final String CAN_BE_COMBINED_NAME = "canBeCombined";
	private static final String PREFFERED_PAYMENT_NAME = "isPreffered";
	private static final String PAYCARD_ID_NAME = "paycardId";
	private static final String IS_PAID_NAME = "isPaid";
	private static final String CAN_ADD_TIP_NAME = "canAddTip";

	@SerializedName(value = ID_NAME)
	@Expose
	private Long id;

	@SerializedName(value = IDENTIFIER_NAME)
	@Expose
	private String identifier;

	@SerializedName(value = NAME_NAME)
	@Expose
	private String name;

	@SerializedName(value = FISCAL_IDENTIFIER_NAME)
	@Expose
	private String fiscalIdentifier;

	@SerializedName(value = FISCAL_NAME_NAME)
	@Expose
	private String fiscalName;

	@SerializedName(value = FISCALIZATION_REQUIRED_NAME)
	@Expose
	private Boolean fiscalizationRequired;

	@SerializedName(value = PAYMENT_TYPE_NAME)
	@Expose
	private String paymentType;

	@SerializedName(value = CAN_BE_COMBINED_NAME)
	@Expose
	private Boolean canBeCombined;

	/**
	 * This field is serialised under the key isPreffered, spelled exactly as in its constant.
	 */
	@SerializedName(value = PREFFERED_PAYMENT_NAME)
	@Expose
	private Boolean preferedPayment;

	@SerializedName(value = PAYCARD_ID_NAME)
	@Expose
	private String paycardId;

	/**
	 * This field and canAddTip are left null by the three-argument constructor, and Gson omits
	 * null fields by default.
	 */
	@SerializedName(value = IS_PAID_NAME)
	@Expose
	private Boolean isPlaceno;

	@SerializedName(value = CAN_ADD_TIP_NAME)
	@Expose
	private Boolean canAddTip;

	public PaymentDTO(VrstaNaplate vrstaNaplate, String paycardId, String prefferedPayment, boolean isPlaceno, boolean canAddTip) {
		this(vrstaNaplate, paycardId, prefferedPayment);
		this.isPlaceno = isPlaceno;
		this.canAddTip = canAddTip;
	}

	/**
	 * vrstaNaplate must be non-null and have a non-null code, because resolvePaymentType always
	 * calls startsWith on that code.
	 */
	public PaymentDTO(VrstaNaplate vrstaNaplate, String paycardId, String prefferedPayment) {
		this.id = vrstaNaplate.getId();
		this.identifier = vrstaNaplate.getSifra();
		this.name = vrstaNaplate.getNaziv();
		this.fiscalIdentifier = vrstaNaplate.getSifraZaFiskalizaciju();
		this.fiscalName = vrstaNaplate.getSifraZaFiskalizaciju();
		this.fiscalizationRequired = vrstaNaplate.isZaFiskaliziranje();
		this.paymentType = resolvePaymentType(vrstaNaplate);
		this.canBeCombined = vrstaNaplate.canBeCombined();
		this.preferedPayment = vrstaNaplate.isPreferred();
		this.paycardId = paycardId;
		// The final preferred flag is true only when a non-empty requested code equals this type's
		// code ignoring case, for example "abc" against "ABC". It replaces the value assigned from
		// isPreferred above.
		this.preferedPayment = !UtilitiesText.isNullOrEmpty(prefferedPayment) && vrstaNaplate.getSifra().equalsIgnoreCase(prefferedPayment);
	}

	public void setPaycardId(String paycardId) {
		this.paycardId = paycardId;
	}

	/**
	 * A code starting with "#" takes precedence and yields the upper-cased name. Otherwise plugin
	 * types map to fixed labels, with 0 and 5 both giving CASH and 3 and 6 both giving ADDRESS,
	 * and any other value such as 4 gives "Nepoznato".
	 */
	String resolvePaymentType(VrstaNaplate vrstaNaplate) {
		
		 if(vrstaNaplate.getSifra().startsWith("#")) return vrstaNaplate.getNaziv().toUpperCase(); 
		switch (vrstaNaplate.getPluginTip()) {
		case -1: return "CARD";
		case 0:  return "CASH";
		case 1:  return "GUEST";
		case 2:  return "AGENCY";
		case 3:  return "ADDRESS";
		case 5:  return "CASH";
		case 6:  return "ADDRESS";
		case 7:  return "OPERA";
		case 8:  return "PROTEL";
		default:
			return "Nepoznato";
		}
	}

}
