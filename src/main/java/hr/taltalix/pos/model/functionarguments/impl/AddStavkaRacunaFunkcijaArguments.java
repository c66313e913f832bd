package hr.taltalix.pos.model.functionarguments.impl;

import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;
import hr.taltalix.pos.wellness.Rezervacija;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Arguments of adding an article to the bill: the article of the price list and its quantity, or several articles with their quantities, and the optional details of the new item.
 */
public class AddStavkaRacunaFunkcijaArguments implements FunctionArguments {

	private ArtikalCjenika artikalCjenika;
	private Map<ArtikalCjenika, BigDecimal> artikliCjenika;
	private BigDecimal kolicina;
	private Integer raspodjelaKolicina;
	private Rezervacija rezervacija;
	private String paycardId;
	private String komentar;
	private BigDecimal novaCijena;
	private PayCard payCard;
	private boolean mishPrepaid;
	private boolean dodavanjeNapojnice;
	private boolean povratSredstava;
	private boolean dodavanjePrepaidIskoristenja;
	private Integer stolica;
	private BigDecimal fixedPrepaidIskoristenjeIznos;
	private ParametarKaseType vanjskiSustav;
	private RemoteKonobar remoteKonobar;

	public AddStavkaRacunaFunkcijaArguments(ArtikalCjenika artikalCjenika, Map<ArtikalCjenika, BigDecimal> artikliCjenika, BigDecimal kolicina, Integer raspodjelaKolicina, Rezervacija rezervacija, String paycardId, String komentar, BigDecimal novaCijena, PayCard payCard, boolean mishPrepaid, boolean dodavanjeNapojnice, boolean povratSredstava, boolean dodavanjePrepaidIskoristenja, Integer stolica, BigDecimal fixedPrepaidIskoristenjeIznos, ParametarKaseType vanjskiSustav) {
		this.artikalCjenika = artikalCjenika;
		this.artikliCjenika = artikliCjenika;
		this.kolicina = kolicina;
		this.raspodjelaKolicina = raspodjelaKolicina;
		this.rezervacija = rezervacija;
		this.paycardId = paycardId;
		this.komentar = komentar;
		this.novaCijena = novaCijena;
		this.payCard = payCard;
		this.mishPrepaid = mishPrepaid;
		this.dodavanjeNapojnice = dodavanjeNapojnice;
		this.povratSredstava = povratSredstava;
		this.dodavanjePrepaidIskoristenja = dodavanjePrepaidIskoristenja;
		this.stolica = stolica;
		this.fixedPrepaidIskoristenjeIznos = fixedPrepaidIskoristenjeIznos;
		this.vanjskiSustav = vanjskiSustav;
	}

	public ArtikalCjenika getArtikalCjenika() {
		return artikalCjenika;
	}

	/**
	 * Several articles with their quantities.
	 */
	public Map<ArtikalCjenika, BigDecimal> getArtikliCjenika() {
		return artikliCjenika;
	}

	public BigDecimal getKolicina() {
		return kolicina;
	}

	/**
	 * Into how many items the quantity is split.
	 */
	public Integer getRaspodjelaKolicina() {
		return raspodjelaKolicina;
	}

	public Rezervacija getRezervacija() {
		return rezervacija;
	}

	/**
	 * Card data of a prepaid card; null opens the card-reading dialog.
	 */
	public String getPaycardId() {
		return paycardId;
	}

	public String getKomentar() {
		return komentar;
	}

	/**
	 * Price taken over from a guest order instead of the price list.
	 */
	public BigDecimal getNovaCijena() {
		return novaCijena;
	}

	public PayCard getPayCard() {
		return payCard;
	}

	public boolean isMishPrepaid() {
		return mishPrepaid;
	}

	/**
	 * The article is a tip.
	 */
	public boolean isDodavanjeNapojnice() {
		return dodavanjeNapojnice;
	}

	/**
	 * The item returns money.
	 */
	public boolean isPovratSredstava() {
		return povratSredstava;
	}

	/**
	 * The item uses prepaid credit on a pro-forma bill.
	 */
	public boolean isDodavanjePrepaidIskoristenja() {
		return dodavanjePrepaidIskoristenja;
	}

	/**
	 * The chair; null keeps the one selected on the screen.
	 */
	public Integer getStolica() {
		return stolica;
	}

	public BigDecimal getFixedPrepaidIskoristenjeIznos() {
		return fixedPrepaidIskoristenjeIznos;
	}

	/**
	 * External system the bill is charged to.
	 */
	public ParametarKaseType getVanjskiSustav() {
		return vanjskiSustav;
	}

	@Override
	public void setKonobar(RemoteKonobar remoteKonobar) {
		this.remoteKonobar = remoteKonobar;
	}

	/**
	 * The remote waiter the function runs for; null when it runs on the till itself.
	 */
	public RemoteKonobar getRemoteKonobar() {
		return remoteKonobar;
	}
}
