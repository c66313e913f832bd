/*
 * Holds a RezervacijaStola record as a mutable bean with one getter and setter per field, used as
 * a Gson mapping target. Each exposed field carries an explicit JSON key from a constant, so
 * renaming a Java field leaves the wire format unchanged. The status field is kept out of JSON
 * mapping and starts out NEODRADJENO on every new instance.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class RezervacijaStola extends VersionControl implements Comparable<RezervacijaStola> {
	
	private static final String ID_NAME = "id";
	private static final String IDGRUPEKASA_NAME = "idGrupeKasa";
	private static final String KONOBAR_NAZIV_NAME = "konobarNaziv";
	private static final String BROJSTOLA_NAME = "brojStola";
	private static final String IMEIPREZIME_NAME = "imeIPrezime";
	private static final String BROJOSOBA_NAME = "brojOsoba";
	private static final String NAPOMENA_NAME = "napomena";
	private static final String DATUMIVRIJEMEOD_NAME = "datumIvrijemeOd";
	private static final String DATUMIVRIJEMEDO_NAME = "datumIvrijemeDo";
	private static final String EMAIL_NAME = "email";
	private static final String BROJTELEFONA_NAME = "brojTelefona";
	private static final String KODREZERVACIJE_NAME = "kodRezervacije";
	private static final String IZMJENASTOLAIZVOR_NAME = "izmjenaStolaIzvor";
	private static final String WEB_NAPOMENA_NAME = "webNapomena";

	/**
	 * id and idGrupeKasa are primitive long, so when a JSON payload omits them they keep the
	 * default 0 rather than null.
	 */
	@SerializedName(value = ID_NAME)
	@Expose
	private long id;
	@SerializedName(value = IDGRUPEKASA_NAME)
	@Expose
	private long idGrupeKasa;
	@SerializedName(value = KONOBAR_NAZIV_NAME)
	@Expose
	private String konobarNaziv;
	/**
	 * brojStola and brojOsoba are boxed Integer, so a missing key leaves them null and unboxing
	 * them then throws NullPointerException.
	 */
	@SerializedName(value = BROJSTOLA_NAME)
	@Expose
	private Integer brojStola;
	@SerializedName(value = IMEIPREZIME_NAME)
	@Expose
	private String imeIPrezime;
	@SerializedName(value = BROJOSOBA_NAME)
	@Expose
	private Integer brojOsoba;
	@SerializedName(value = NAPOMENA_NAME)
	@Expose
	private String napomena;
	/**
	 * Date fields go through Gson's date handling, so their text form follows the format
	 * configured on the Gson instance in use.
	 */
	@SerializedName(value = DATUMIVRIJEMEOD_NAME)
	@Expose
	private Date datumIvrijemeOd;
	@SerializedName(value = DATUMIVRIJEMEDO_NAME)
	@Expose
	private Date datumIvrijemeDo;
	@SerializedName(value = EMAIL_NAME)
	@Expose
	private String email;
	@SerializedName(value = BROJTELEFONA_NAME)
	@Expose
	private String brojTelefona;
	@SerializedName(value = KODREZERVACIJE_NAME)
	@Expose
	private String kodRezervacije;
	@SerializedName(value = IZMJENASTOLAIZVOR_NAME)
	@Expose
	private String izmjenaStolaIzvor;
	@SerializedName(value = WEB_NAPOMENA_NAME)
	@Expose
	private String webNapomena;
	
	private StatusRezervacijeStola status = StatusRezervacijeStola.NEODRADJENO;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public long getIdGrupeKasa() {
		return idGrupeKasa;
	}

	public void setIdGrupeKasa(long idGrupeKasa) {
		this.idGrupeKasa = idGrupeKasa;
	}

	public String getKonobarNaziv() {
		return konobarNaziv;
	}
	
	public void setKonobarNaziv(String konobarNaziv) {
		this.konobarNaziv = konobarNaziv;
	}

	public Integer getBrojStola() {
		return brojStola;
	}

	public void setBrojStola(Integer brojStola) {
		this.brojStola = brojStola;
	}

	public String getImeIPrezime() {
		return imeIPrezime;
	}

	public void setImeIPrezime(String imeIPrezime) {
		this.imeIPrezime = imeIPrezime;
	}

	public Integer getBrojOsoba() {
		return brojOsoba;
	}

	public void setBrojOsoba(Integer brojOsoba) {
		this.brojOsoba = brojOsoba;
	}

	public String getNapomena() {
		return napomena;
	}

	public void setNapomena(String napomena) {
		this.napomena = napomena;
	}

	public Date getDatumIvrijemeOd() {
		return datumIvrijemeOd;
	}

	public void setDatumIvrijemeOd(Date datumIvrijemeOd) {
		this.datumIvrijemeOd = datumIvrijemeOd;
	}

	public Date getDatumIvrijemeDo() {
		return datumIvrijemeDo;
	}

	public void setDatumIvrijemeDo(Date datumIvrijemeDo) {
		this.datumIvrijemeDo = datumIvrijemeDo;
	}

	public StatusRezervacijeStola getStatus() {
		return status;
	}

	public void setStatus(StatusRezervacijeStola status) {
		this.status = status;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBrojTelefona() {
		return brojTelefona;
	}

	public void setBrojTelefona(String brojTelefona) {
		this.brojTelefona = brojTelefona;
	}

	public String getKodRezervacije() {
		return kodRezervacije;
	}

	public void setKodRezervacije(String kodRezervacije) {
		this.kodRezervacije = kodRezervacije;
	}

	public String getIzmjenaStolaIzvor() {
		return izmjenaStolaIzvor;
	}

	public void setIzmjenaStolaIzvor(String izmjenaStolaIzvor) {
		this.izmjenaStolaIzvor = izmjenaStolaIzvor;
	}

	public String getWebNapomena() {
		return webNapomena;
	}

	public void setWebNapomena(String webNapomena) {
		this.webNapomena = webNapomena;
	}
	
	@Override
	public int compareTo(RezervacijaStola o) {
		return 0;
	}
}
