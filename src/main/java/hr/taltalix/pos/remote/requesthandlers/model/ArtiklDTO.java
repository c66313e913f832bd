/*
 * Carries one price list article to the remote device. Each with method sets one field and returns
 * the same object, so a caller fills it in one chained expression. It has no getters, so its
 * values are read only by serializing it, and @Expose marks every field for a Gson instance that
 * skips unmarked fields.
 */
package hr.taltalix.pos.remote.requesthandlers.model;

import com.google.gson.annotations.Expose;

import java.math.BigDecimal;

/**
 * Artikl cjenika kako ga udaljeni uredjaji (POS-T) dobivaju: sifra, naziv, cijena, porezi,
 * cjenik, oznaka proizvoda i zastavice (promjenjiva cijena, obavezni komentar, ima priloge).
 */
public class ArtiklDTO {

	@Expose
	private String id;
	@Expose
	private String identifier;
	@Expose
	private String name;
	@Expose
	private BigDecimal price;
	@Expose
	private BigDecimal pdv;
	@Expose
	private BigDecimal ppot;
	@Expose
	private Long costCenterId;
	@Expose
	private Long priceMenuId;
	@Expose
	private Integer productType;
	/**
	 * The three flags are primitives, so an article that never had them set serializes them as
	 * false, while unset object fields stay null.
	 */
	@Expose
	private boolean changablePrice;
	@Expose
	private boolean requiredComments;
	@Expose
	private boolean hasPrilozi;

	public ArtiklDTO withId(String id) {
		this.id = id;
		return this;
	}

	public ArtiklDTO withIdentifier(String identifier) {
		this.identifier = identifier;
		return this;
	}

	public ArtiklDTO withName(String name) {
		this.name = name;
		return this;
	}

	public ArtiklDTO withPrice(BigDecimal price) {
		this.price = price;
		return this;
	}

	public ArtiklDTO withPdv(BigDecimal pdv) {
		this.pdv = pdv;
		return this;
	}

	public ArtiklDTO withPpot(BigDecimal ppot) {
		this.ppot = ppot;
		return this;
	}

	public ArtiklDTO withCostCenterId(Long costCenterId) {
		this.costCenterId = costCenterId;
		return this;
	}

	public ArtiklDTO withPriceMenuId(Long priceMenuId) {
		this.priceMenuId = priceMenuId;
		return this;
	}

	public ArtiklDTO withProductType(Integer productType) {
		this.productType = productType;
		return this;
	}

	public ArtiklDTO withChangablePrice(boolean changablePrice) {
		this.changablePrice = changablePrice;
		return this;
	}

	public ArtiklDTO withRequiredComments(boolean requiredComments) {
		this.requiredComments = requiredComments;
		return this;
	}

	public ArtiklDTO withHasPrilozi(boolean hasPrilozi) {
		this.hasPrilozi = hasPrilozi;
		return this;
	}
}
