/*
 * Holds one layer of a table layout: an id, the owning object id, naziv, redosljed, the image in
 * two forms, a default-layer flag and a set of KomponentaStola. The image is kept as bytes in
 * slika and as a SerialBlob in slikaBlob. setSlikaBlob refreshes slika from the blob, and
 * getSlikaBlob builds its result from both fields through ConvertUtils.
 */
package hr.taltalix.pos.data;

import hr.taltalix.dataSerilaizers.ConvertUtils;

import java.util.HashSet;
import java.util.Set;

import javax.sql.rowset.serial.SerialBlob;

/**
 * Entitet koji opisuje jedan od slojeva layouta stolova.
 *
 */
public class LayoutStola extends VersionControl {

	private long id = -1;

	private long idObjekta;

	/**
	 * Starts as an empty string, so toString returns a non-null value until setNaziv(null) is
	 * called.
	 */
	private String naziv = "";

	private Integer redosljed = 0;

	private byte[] slika = null;

	private SerialBlob slikaBlob;
        
        private Boolean zadaniSloj = false;

	/**
	 * Starts as an empty HashSet. The setter replaces the reference instead of copying elements.
	 */
	private Set<KomponentaStola> komponenteStola = new HashSet<KomponentaStola>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getIdObjekta() {
		return idObjekta;
	}

	public void setIdObjekta(long idObjekta) {
		this.idObjekta = idObjekta;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public Integer getRedosljed() {
		return redosljed;
	}

	public void setRedosljed(Integer redosljed) {
		this.redosljed = redosljed;
	}

	public byte[] getSlika() {
		return slika;
	}

	/**
	 * Changes only the byte array and leaves slikaBlob as it was. getSlikaBlob passes both to
	 * ConvertUtils.getImageBlob.
	 */
	public void setSlika(byte[] slika) {
		this.slika = slika;
	}

    public SerialBlob getSlikaBlob() {
        return ConvertUtils.getImageBlob(slikaBlob, slika);
    }

    public void setSlikaBlob(SerialBlob slikaBlob) {
        this.slikaBlob = slikaBlob;
        this.slika = ConvertUtils.getBytesFromBlob(slikaBlob);
    }

    @Override
    public String toString() {
        return naziv;
    }

    public Set<KomponentaStola> getKomponenteStola() {
        return komponenteStola;
    }

    public void setKomponenteStola(Set<KomponentaStola> komponenteStola) {
        this.komponenteStola = komponenteStola;
    }

    /**
     * Returns the boxed field, which is false by default but becomes null after
     * setZadaniSloj(null).
     */
    public Boolean isZadaniSloj() {
        return zadaniSloj;
    }

    public void setZadaniSloj(Boolean zadaniSloj) {
        this.zadaniSloj = zadaniSloj;
    }
}
