/*
 * Plain serializable holder with no logic beyond accessors and toString. Callers set each field
 * and read it back, and nothing is checked or derived, so any field, including scancode and TIP,
 * stays null until it is set.
 */
package hr.taltalix.pos.data;

import java.io.Serializable;

/**
 * Action bound to a scancode of the Orderman menu card of one Kasa. The sifra akcije names the
 * article, group or filter (see {@link ScancodeTip}); the button fields say how the key is drawn.
 */
public class ScancodeAkcija implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long kasaId;
	private Integer scancode;
	private String sifraAkcije;
	/**
	 * The field is spelled TIP and its accessors follow it as getTIP and setTIP rather than
	 * getTip, so bean-style mapping sees the property as TIP.
	 */
	private ScancodeTip TIP;
	private String buttonColor;
	private String buttonText;
	/**
	 * The boxed types stay null when unset, so readers must check for null before unboxing them to
	 * int or boolean.
	 */
	private Integer buttonTextSize;
	private Boolean buttonTextBoldState;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getKasaId() {
		return kasaId;
	}

	public void setKasaId(Long kasaId) {
		this.kasaId = kasaId;
	}

	public Integer getScancode() {
		return scancode;
	}

	public void setScancode(Integer scancode) {
		this.scancode = scancode;
	}

	public String getSifraAkcije() {
		return sifraAkcije;
	}

	public void setSifraAkcije(String sifraAkcije) {
		this.sifraAkcije = sifraAkcije;
	}

	public ScancodeTip getTIP() {
		return TIP;
	}

	public void setTIP(ScancodeTip tip) {
		this.TIP = tip;
	}

	public String getButtonColor() {
		return buttonColor;
	}

	public void setButtonColor(String buttonColor) {
		this.buttonColor = buttonColor;
	}

	public String getButtonText() {
		return buttonText;
	}

	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}

	public Integer getButtonTextSize() {
		return buttonTextSize;
	}

	public void setButtonTextSize(Integer buttonTextSize) {
		this.buttonTextSize = buttonTextSize;
	}

	public Boolean getButtonTextBoldState() {
		return buttonTextBoldState;
	}

	public void setButtonTextBoldState(Boolean buttonTextBoldState) {
		this.buttonTextBoldState = buttonTextBoldState;
	}

	@Override
	public String toString() {
		// Only id, kasaId, scancode, sifraAkcije and TIP are printed; the four button fields are
		// left out of the text.
		return "ScancodeAkcija{id=" + id + ", kasaId=" + kasaId + ", scancode=" + scancode + ", sifraAkcije="
				+ sifraAkcije + ", TIP=" + TIP + "}";
	}
}
