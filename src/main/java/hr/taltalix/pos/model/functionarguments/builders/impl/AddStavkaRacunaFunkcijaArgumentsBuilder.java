/*
 * Collects the values for adding a bill item through chained with... calls, then hands them all at
 * once to a new AddStavkaRacunaFunkcijaArguments in createArguments. getInstance gives each caller
 * its own builder, so callers share no state. One builder can be read by createArguments more than
 * once, and each call makes a fresh arguments object from the values set so far.
 */
package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.AddStavkaRacunaFunkcijaArguments;
import hr.taltalix.pos.wellness.Rezervacija;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Fluent builder of the AddStavkaRacunaFunkcijaArguments; a value never given stays null (false).
 */
public class AddStavkaRacunaFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<AddStavkaRacunaFunkcijaArguments, AddStavkaRacunaFunkcijaArgumentsBuilder> {

	private ArtikalCjenika artikalCjenika;
	/**
	 * The builder keeps the caller's map itself, not a copy, and passes that same map on in
	 * createArguments.
	 */
	private Map<ArtikalCjenika, BigDecimal> artikliCjenika;
	private BigDecimal kolicina;
	private Integer raspodjelaKolicina;
	private Rezervacija rezervacija;
	private String paycardId;
	private String komentar;
	private BigDecimal novaCijena;
	private PayCard payCard;
	/**
	 * These are primitive flags, so an unset flag is false, while the object fields above stay
	 * null.
	 */
	private boolean mishPrepaid;
	private boolean dodavanjeNapojnice;
	private boolean povratSredstava;
	private boolean dodavanjePrepaidIskoristenja;
	/**
	 * This is an Integer, not an int, so an unset seat stays null rather than 0.
	 */
	private Integer stolica;
	private BigDecimal fixedPrepaidIskoristenjeIznos;
	private ParametarKaseType vanjskiSustav;

	public static AddStavkaRacunaFunkcijaArgumentsBuilder getInstance() {
		return new AddStavkaRacunaFunkcijaArgumentsBuilder();
	}

	public AddStavkaRacunaFunkcijaArgumentsBuilder withArtikalCjenika(ArtikalCjenika artikalCjenika) {
		this.artikalCjenika = artikalCjenika;
		return this;
	}

	public AddStavkaRacunaFunkcijaArgumentsBuilder withArtikliCjenika(Map<ArtikalCjenika, BigDecimal> artikliCjenika) {
		this.artikliCjenika = artikliCjenika;
		return this;
	}

	public AddStavkaRacunaFunkcijaArgumentsBuilder withKolicina(BigDecimal kolicina) {
		this.kolicina = kolicina;
		return this;
	}

	public AddStavkaRacunaFunkcijaArgumentsBuilder withRaspodjelaKolicina(Integer raspodjelaKolicina) {
		this.raspodjelaKolicina = raspodjelaKolicina;
		return this;
	}

	public AddStavkaRacunaFunkcijaArgumentsBuilder withRezervacija(Rezervacija rezervacija) {
		this.rezervacija = rezervacija;
		return this;
	}

	public AddStavkaRacunaFunkcijaArgumentsBuilder withPaycardId(String paycardId) {
		this.paycardId = paycardId;
		return this;
	}

	public AddStavkaRacunaFunkcijaArgumentsBuilder withKomentar(String komentar) {
		this.komentar = komentar;
		return this;
	}

	public AddStavkaRacunaFunkcijaArgumentsBuilder withNovaCijena(BigDecimal novaCijena) {
		this.novaCijena = novaCijena;
		return this;
	}

	public AddStavkaRacunaFunkcijaArgumentsBuilder withPayCard(PayCard payCard) {
		this.payCard = payCard;
		return this;
	}

	public AddStavkaRacunaFunkcijaArgumentsBuilder withMishPrepaid(boolean mishPrepaid) {
		this.mishPrepaid = mishPrepaid;
		return this;
	}

	public AddStavkaRacunaFunkcijaArgumentsBuilder withDodavanjeNapojnice(boolean dodavanjeNapojnice) {
		this.dodavanjeNapojnice = dodavanjeNapojnice;
		return this;
	}

	public AddStavkaRacunaFunkcijaArgumentsBuilder withPovratSredstava(boolean povratSredstava) {
		this.povratSredstava = povratSredstava;
		return this;
	}

	public AddStavkaRacunaFunkcijaArgumentsBuilder withDodavanjePrepaidIskoristenja(boolean dodavanjePrepaidIskoristenja) {
		this.dodavanjePrepaidIskoristenja = dodavanjePrepaidIskoristenja;
		return this;
	}

	public AddStavkaRacunaFunkcijaArgumentsBuilder withStolica(Integer stolica) {
		this.stolica = stolica;
		return this;
	}

	public AddStavkaRacunaFunkcijaArgumentsBuilder withFixedPrepaidIskoristenjeIznos(BigDecimal fixedPrepaidIskoristenjeIznos) {
		this.fixedPrepaidIskoristenjeIznos = fixedPrepaidIskoristenjeIznos;
		return this;
	}

	public AddStavkaRacunaFunkcijaArgumentsBuilder withVanjskiSustav(ParametarKaseType vanjskiSustav) {
		this.vanjskiSustav = vanjskiSustav;
		return this;
	}

	/**
	 * The function takes no parameter from its menu button.
	 */
	@Override
	public AddStavkaRacunaFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
		// This returns null rather than this, so no with... call may follow it in a chain; a call
		// on the result would throw a NullPointerException.
		return null;
	}

	@Override
	public AddStavkaRacunaFunkcijaArguments createArguments() {
		// The arguments are passed by position, so their order must match the constructor's. Three
		// BigDecimal values (kolicina, novaCijena, fixedPrepaidIskoristenjeIznos), two Integer
		// values (raspodjelaKolicina, stolica) and four booleans in a row share types. Swapping
		// any two of a kind still compiles but gives the function the wrong values.
		return new AddStavkaRacunaFunkcijaArguments(artikalCjenika, artikliCjenika, kolicina, raspodjelaKolicina, rezervacija, paycardId, komentar, novaCijena, payCard, mishPrepaid, dodavanjeNapojnice, povratSredstava, dodavanjePrepaidIskoristenja, stolica, fixedPrepaidIskoristenjeIznos, vanjskiSustav);
	}
}
