/*
 * Describes an internet ticket request of one of three kinds, each built through its own static
 * factory. Free tickets may be tied to a receipt and carry an expiry date. Prepaid tickets are
 * tied to a receipt item and a duration. Postpaid tickets are tied to idSmjestajnogObjekta and
 * idGosta. Each factory checks its required arguments for null and throws IllegalArgumentException
 * with a bundle message when one is missing. Otherwise it logs at debug level and passes the
 * values to a private constructor that fills only that kind's fields, leaving the rest null. The
 * public no-argument constructor and the setters allow filling an instance freely, with id at -1
 * until set.
 */
package hr.taltalix.pos.data;

import hr.taltalix.common.utilities.UtilitiesText;

import java.util.Date;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InternetTicket {


	/**
	 * MESSAGE is read once when the class initializes; if the bundle lacks the error.parametri
	 * key, getString throws MissingResourceException and the class cannot initialize.
	 */
	private final static ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
	private final static Log LOGGER = LogFactory.getLog(InternetTicket.class);
	private final static String MESSAGE = BUNDLE.getString("error.parametri");

	private long id = -1;
	private Long idKase;
	private Long idRacuna;
	private Long idStavke;
	private Long idSmjestajnogObjekta;
	private Long idGosta;
	private Integer rbrNarudzbe;
	private String godina;
	private Date datumZahtjeva;
	private Date datumIstekaRacuna;
	private Integer trajanje;
	/**
	 * Defaults to an empty string, but every factory requires a non-null konobar.
	 */
	private String konobar = "";
	private String username;
	private String password;
	private String napomena;

	/**
	 * Free kind: idRacuna may be null here, while trajanje, idStavke, idSmjestajnogObjekta and
	 * idGosta stay null.
	 */
	private InternetTicket(long idKase, Long idRacuna, String godina, Integer rbrNarudzbe, Date datumIstekaRacuna, Date datumZahtjeva, String konobar, String username, String password, String napomena) {
		this.idKase = idKase;
		this.idRacuna = idRacuna;
		this.godina = godina;
		this.rbrNarudzbe = rbrNarudzbe;
		this.datumIstekaRacuna = datumIstekaRacuna;
		this.datumZahtjeva = datumZahtjeva;
		this.konobar = konobar;
		this.username = username;
		this.password = password;
		this.napomena = napomena;

	}

	/**
	 * Prepaid kind: idRacuna and idStavke arrive as primitives and are boxed again;
	 * datumIstekaRacuna, idSmjestajnogObjekta and idGosta stay null.
	 */
	private InternetTicket(long idKase, long idRacuna, long idStavke, String godina, Integer rbrNarudzbe, Integer trajanje, Date datumZahtjeva, String konobar, String username, String password, String napomena) {
		this.idKase = idKase;
		this.idRacuna = idRacuna;
		this.idStavke = idStavke;
		this.godina = godina;
		this.rbrNarudzbe = rbrNarudzbe;
		this.trajanje = trajanje;
		this.datumZahtjeva = datumZahtjeva;
		this.konobar = konobar;
		this.username = username;
		this.password = password;
		this.napomena = napomena;

	}

	/**
	 * Postpaid kind: no receipt, order number, expiry or duration, only the two ids plus the
	 * shared request data.
	 */
	private InternetTicket(long idKase, long idSmjestajnogObjekta, long idGosta, String konobar, String godina, Date datumZahtjeva, String username, String password, String napomena) {
		this.idKase = idKase;
		this.idSmjestajnogObjekta = idSmjestajnogObjekta;
		this.idGosta = idGosta;
		this.konobar = konobar;
		this.godina = godina;
		this.datumZahtjeva = datumZahtjeva;
		this.username = username;
		this.password = password;
		this.napomena = napomena;

	}
	/**
	 * Leaves idKase null, so getIdKase, which unboxes it, needs setIdKase first.
	 */
	public InternetTicket() {
	}

	public static InternetTicket createFreeInternetTicket(Long idKase, Long idRacuna, String godina, Integer rbrNarudzbe, Date datumIstekaRacuna, Date datumZahtjeva, String konobar, String username, String password, String napomena){
		// Everything but idRacuna and napomena is required. The check runs before the constructor
		// call, so unboxing idKase there never meets null.
		if(null != idKase && null != godina && null != rbrNarudzbe && null !=datumIstekaRacuna && null != datumZahtjeva && null != konobar && null != username && null != password) {
			if(LOGGER.isDebugEnabled()) {
				// The debug text only tells a ticket with a receipt from one without; it does not
				// change what is built.
				if(null == idRacuna)
					LOGGER.debug("Creating FreeInternetTicket...");
				else
					LOGGER.debug("Creating FreeRacunInternetTicket...");
			}
		} else {
			throw new IllegalArgumentException(MESSAGE);
		}
		return new InternetTicket(idKase, idRacuna, godina, rbrNarudzbe, datumIstekaRacuna, datumZahtjeva, konobar, username, password, napomena);
	}

	public static InternetTicket createPrepaidInternetTicket(Long idKase, Long idRacuna, Long idStavke, String godina, Integer rbrNarudzbe, Integer trajanje, Date datumZahtjeva, String konobar, String username, String password, String napomena){
		// Every argument but napomena is required; idRacuna and idStavke must be non-null because
		// the constructor takes them as primitive longs.
		if(null != idKase && null != idRacuna  && null != idStavke && null != godina && null != rbrNarudzbe && null != trajanje && null != datumZahtjeva && null != konobar && null != username && null != password) {
			if(LOGGER.isDebugEnabled()) {
				LOGGER.debug("Creating PrepaidInternetTicket...");
			}
		} else {
			throw new IllegalArgumentException(MESSAGE);
		}
		return new InternetTicket(idKase, idRacuna, idStavke, godina, rbrNarudzbe, trajanje, datumZahtjeva, konobar, username, password, napomena);
	}

	public static InternetTicket createPostpaidInternetTicket(Long idKase, Long idSmjestajnogObjekta, Long idGosta, String konobar, String godina, Date datumZahtjeva, String username, String password, String napomena){
		// Requires all but napomena; rbrNarudzbe is not part of this kind at all.
		if(null != idKase && null != idSmjestajnogObjekta && null != idGosta && null != konobar && null != godina && null != datumZahtjeva && null != username && null != password) {
			if(LOGGER.isDebugEnabled()) {
				LOGGER.debug("Creating PostpaidInternetTicket...");
			}
		} else {
			throw new IllegalArgumentException(MESSAGE);
		}
		return new InternetTicket(idKase, idSmjestajnogObjekta, idGosta, konobar, godina, datumZahtjeva, username, password, napomena);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Returns a primitive, unboxing the stored Long.
	 */
	public long getIdKase() {
		return idKase;
	}

	public void setIdKase(Long idKase) {
		this.idKase = idKase;
	}

	public Long getIdRacuna() {
		return idRacuna;
	}

	public void setIdRacuna(Long idRacuna) {
		this.idRacuna = idRacuna;
	}

	public Long getIdStavke() {
		return idStavke;
	}

	public void setIdStavke(Long idStavke) {
		this.idStavke = idStavke;
	}

	public Long getIdSmjestajnogObjekta() {
		return idSmjestajnogObjekta;
	}

	public void setIdSmjestajnogObjekta(Long idSmjestajnogObjekta) {
		this.idSmjestajnogObjekta = idSmjestajnogObjekta;
	}

	public Long getIdGosta() {
		return idGosta;
	}

	public void setIdGosta(Long idGosta) {
		this.idGosta = idGosta;
	}

	public String getGodina() {
		return godina;
	}

	public void setGodina(String godina) {
		this.godina = godina;
	}

	public Integer getRbrNarudzbe() {
		return rbrNarudzbe;
	}

	public void setRbrNarudzbe(Integer rbrNarudzbe) {
		this.rbrNarudzbe = rbrNarudzbe;
	}

	public Date getDatumZahtjeva() {
		return datumZahtjeva;
	}

	public void setDatumZahtjeva(Date datumZahtjeva) {
		this.datumZahtjeva = datumZahtjeva;
	}

	public Date getDatumIstekaRacuna() {
		return datumIstekaRacuna;
	}

	public void setDatumIstekaRacuna(Date datumIstekaRacuna) {
		this.datumIstekaRacuna = datumIstekaRacuna;
	}

	public Integer getTrajanje() {
		return trajanje;
	}

	public void setTrajanje(Integer trajanje) {
		this.trajanje = trajanje;
	}

	public String getKonobar() {
		return konobar;
	}

	public void setKonobar(String konobar) {
		this.konobar = konobar;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNapomena() {
		return napomena;
	}

	public void setNapomena(String napomena) {
		this.napomena = napomena;
	}
}
