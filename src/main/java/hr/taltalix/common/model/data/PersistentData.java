/*
 * Base data object holding an id, a version number, and who created and last changed the record
 * and when. Only id carries Gson's Expose, so a Gson configured to honour Expose serializes only
 * the id. When reading JSON, the id is accepted under "id", "property_id" or "unit_id". The
 * StoredFPCall annotation maps it to the parameter "id" or "property_id" with target type 2.
 */
package hr.taltalix.common.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;

import java.io.Serializable;
import java.util.Date;

public class PersistentData implements Serializable, Idable{

	private static final String ID_SERIALIZED_NAME = "id";
	private static final String SO_ID_SERIALIZED_NAME = "property_id";
	private static final String SJ_ID_SERIALIZED_NAME = "unit_id";
	
	/**
	 * Gson uses the alternate names only when deserializing; output always uses "id".
	 */
	@Expose
	@SerializedName(value = ID_SERIALIZED_NAME, alternate = {SO_ID_SERIALIZED_NAME,SJ_ID_SERIALIZED_NAME})
	@StoredFPCall(parametarName = "id", alternateParameterNames = {"property_id"}, targetType = 2)
	private Long id;
	private Integer verzija =null;
	private String unosKorisnik;
	private Date unosDatum;
	private String izmjenaKorisnik;
	private Date izmjenaDatum;
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	public Integer getVerzija() {
		return verzija;
	}
	
	public void setVerzija(Integer verzija) {
		this.verzija = verzija;
	}
	
	public String getUnosKorisnik() {
		return unosKorisnik;
	}

	public void setUnosKorisnik(String unosKorisnik) {
		this.unosKorisnik = unosKorisnik;
	}

	public Date getUnosDatum() {
		return unosDatum;
	}

	public void setUnosDatum(Date unosDatum) {
		this.unosDatum = unosDatum;
	}

	public String getIzmjenaKorisnik() {
		return izmjenaKorisnik;
	}

	public void setIzmjenaKorisnik(String izmjenaKorisnik) {
		this.izmjenaKorisnik = izmjenaKorisnik;
	}

	public Date getIzmjenaDatum() {
		return izmjenaDatum;
	}

	public void setIzmjenaDatum(Date izmjenaDatum) {
		this.izmjenaDatum = izmjenaDatum;
	}
}
