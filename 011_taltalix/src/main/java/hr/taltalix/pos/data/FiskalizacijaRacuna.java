/*
 * Holds the outcome of fiscalizing one receipt: receipt id, fiscal message id, processing time,
 * error code with its message, and the register-side fiscalization date. The constructor fills
 * every field at once, and accessors then read or adjust them. Two records count as the same when
 * they share receipt id and message id, whatever their own id or error state.
 */
package hr.taltalix.pos.data;

import hr.taltalix.common.model.data.Idable;

import java.util.Date;

public class FiskalizacijaRacuna
        extends VersionControl
        implements Idable {

	private long id;
	private Long racunId = null;
	private String idFiskalnePoruke = null;
	private Date datumVrijemeObrade = null;
	private String sifraGreske = null;
    private String poruka = null;
	private Date datumBlagajneFiskalizacije;

	public FiskalizacijaRacuna(Long racunId, String idFiskalnePoruke, Date datumVrijemeObrade, String sifraGreske, String poruka, Date datumBlagajneFiskalizacije){
		// The id starts at -1 and stays so until setId assigns one; it takes no part in equals or
		// hashCode.
		this.id = -1l;
		this.racunId = racunId;
		this.idFiskalnePoruke = idFiskalnePoruke;
		this.datumVrijemeObrade = datumVrijemeObrade;
		this.sifraGreske = sifraGreske;
        this.poruka = poruka;
		this.datumBlagajneFiskalizacije = datumBlagajneFiskalizacije;
	}


	public Long getId() {
		return this.id;
	}

	/**
	 * The argument is unboxed into the long field, so it must not be null.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	public Long getRacunId() {
		return racunId;
	}

	public void setRacunId(Long racunId) {
		this.racunId = racunId;
	}

	public String getIdFiskalnePoruke() {
		return idFiskalnePoruke;
	}

	public void setIdFiskalnePoruke(String idFiskalnePoruke) {
		this.idFiskalnePoruke = idFiskalnePoruke;
	}

	public Date getDatumVrijemeObrade() {
		return datumVrijemeObrade;
	}

	public void setDatumVrijemeObrade(Date datumVrijemeObrade) {
		this.datumVrijemeObrade = datumVrijemeObrade;
	}


	public String getSifraGreske() {
		return sifraGreske;
	}

	public void setSifraGreske(String sifraGreske) {
		this.sifraGreske = sifraGreske;
	}

	public String getPoruka() {
        return poruka;
    }

    public void setPoruka(String poruka) {
        this.poruka = poruka;
    }

    /**
     * Joins code and message for display, with a line break before the message; null fields print
     * as the text null. Code E1 with message Bad gives Sifra greske: E1, then Bad on the next
     * line.
     */
    public String getSifraGreskeIPoruka(){
        return "Sifra greske: " + sifraGreske + " \n " + poruka;
    }

	public Date getDatumBlagajneFiskalizacije() {
		return datumBlagajneFiskalizacije;
	}

	public void setDatumBlagajneFiskalizacije(Date datumBlagajneFiskalizacije) {
		this.datumBlagajneFiskalizacije = datumBlagajneFiskalizacije;
	}

	/**
	 * Any code of one or more characters counts as an error, and an empty code as success;
	 * sifraGreske must be set, because length() is called on it directly.
	 */
	public boolean hasError(){
		return sifraGreske.length() >= 1;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		FiskalizacijaRacuna that = (FiskalizacijaRacuna) o;

		// Null-aware comparison: two nulls match, but a null and a value do not.
		if (idFiskalnePoruke != null ? !idFiskalnePoruke.equals(that.idFiskalnePoruke) : that.idFiskalnePoruke != null)
			return false;
		if (racunId != null ? !racunId.equals(that.racunId) : that.racunId != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal records always share a hash
		// code.
		int result = racunId != null ? racunId.hashCode() : 0;
		result = 31 * result + (idFiskalnePoruke != null ? idFiskalnePoruke.hashCode() : 0);
		return result;
	}
}
