package hr.taltalix.pos.data;

import java.io.Serializable;

/**
 * Link of an article of a price list ({@link ArtikalCjenika}) to an Orderman article group
 * ({@link OmanGrupaArtikla}); redosljed orders the articles within the group.
 */
public class OmanGrupaArtikalaVeza implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long grupaId;
	private Long artikalCjenikaId;
	private Long redosljed;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getGrupaId() {
		return grupaId;
	}

	public void setGrupaId(Long grupaId) {
		this.grupaId = grupaId;
	}

	public Long getArtikalCjenikaId() {
		return artikalCjenikaId;
	}

	public void setArtikalCjenikaId(Long artikalCjenikaId) {
		this.artikalCjenikaId = artikalCjenikaId;
	}

	public Long getRedosljed() {
		return redosljed;
	}

	public void setRedosljed(Long redosljed) {
		this.redosljed = redosljed;
	}
}
