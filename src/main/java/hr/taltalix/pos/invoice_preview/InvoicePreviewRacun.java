/*
 * Mutable JSON payload of one bill or pro-forma bill for the invoice preview service, serialized
 * by Gson through its @Expose fields. Each setter assigns exactly one field, and each getter
 * returns the stored value unchanged. No field is derived from another and nothing is validated,
 * so amounts, texts and lists reach the JSON exactly as last set. Primitive booleans are sent as
 * false when never set, while wrapper, object and list fields stay null until a setter fills them.
 */
package hr.taltalix.pos.invoice_preview;

import com.google.gson.annotations.Expose;

import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

/**
 * Racun (ili predracun) kako se salje servisu za pregled i slanje racuna (invoice preview) kao
 * JSON. Postavljaci vracaju isti objekt, pa se racun slaze u lancu (InvoicePreviewDTOFactory).
 */
public class InvoicePreviewRacun {

	@Expose private Long idRacuna;
	@Expose private String shema;
	/**
	 * The primitive flags success, predracun, isPrepaid, r1 and potpisRequired default to false,
	 * so a bill built without their setters still sends them, as false.
	 */
	@Expose private boolean success;
	@Expose private String racunHeader;
	@Expose private String racunFooter;
	@Expose private String redniBrojRacuna;
	@Expose private Integer brojIspisa;
	@Expose private Integer brojIspisaPredracuna;
	@Expose private String kasaSifra;
	@Expose private String kasa;
	@Expose private String kupac;
	@Expose private String datumIspisa;
	@Expose private String datumRacuna;
	@Expose private String racunKonobar;
	@Expose private boolean predracun;
	/**
	 * Wrapper Boolean, unlike predracun, so it can stay null; default Gson output leaves a null
	 * field out instead of sending false.
	 */
	@Expose private Boolean prateciDokument;
	/**
	 * The JSON key is isPrepaid, from the field name, while the accessors are isPrepaid() and
	 * setIsPrepaid().
	 */
	@Expose private boolean isPrepaid;
	/**
	 * Amounts are BigDecimal and pass through without rounding, so any scale wanted in the JSON
	 * must already be on the value handed to the setter.
	 */
	@Expose private BigDecimal totalIznos;
	@Expose private String domacaValuta;
	@Expose private String jir;
	@Expose private String zastitniKod;
	@Expose private String qrCode;
	@Expose private BigDecimal ukupnoPorez;
	@Expose private boolean r1;
	@Expose private boolean potpisRequired;
	@Expose private String brojKartice;
	@Expose private String stranaValuta;
	@Expose private BigDecimal tecaj;
	@Expose private BigDecimal totalStraniIznos;
	@Expose private BigDecimal popust;
	@Expose private BigDecimal loyaltyPopust;
	@Expose private String prepaidNaziv;
	@Expose private BigDecimal iznosBezPrepaida;
	@Expose private BigDecimal prepaidPreostaliIznos;
	@Expose private String reservationId;
	@Expose private String totalNaziv;
	/**
	 * The three lists are held by reference: a setter stores the caller's list itself, so items
	 * the caller adds to it later still appear when the bill is serialized.
	 */
	@Expose private List<InvoicePreviewNaplata> naplate;
	@Expose private List<InvoicePreviewStavka> stavke;
	@Expose private List<InvoicePreviewPorez> porezi;
	/**
	 * Wrapper Boolean like prateciDokument, so an unset value is distinct from false and is
	 * omitted from default Gson output.
	 */
	@Expose private Boolean isUredajZaPotpisivanjeUKvaru;
	@Expose private OznakaFiskalnogSustava oznakaFiskalnogSustava;
	/**
	 * Year as text. The Integer field year further down is a separate key, and nothing here keeps
	 * the two equal.
	 */
	@Expose private String godina;
	@Expose private BigDecimal iznosNapojnice;
	@Expose private String template;
	@Expose private String loyaltyCardNumber;
	@Expose private String sifraKonobara;
	@Expose private String sifraCjenika;
	@Expose private String redniBrojPredracuna;
	@Expose private BigDecimal nepovratniIznos;
	@Expose private BigDecimal preostaloFlexi;
	/**
	 * Nested object, written as its own JSON object under the same Gson settings as this bill.
	 */
	@Expose private InvoicePreviewKasa cashRegister;
	/**
	 * These two are LocalDateTime values, while datumIspisa and datumRacuna are already formatted
	 * strings; each is set separately and none is filled from another.
	 */
	@Expose private LocalDateTime vrijemeFiskalizacije;
	@Expose private LocalDateTime vrijeme;
	@Expose private String stol;
	@Expose private Integer brojGostiju;
	@Expose private String napomena;
	@Expose private String mjestoPrihoda;
	/**
	 * invoiceNumber, currency, invoiceTotal, infoCurrency, exchangeRate, guestCardNumber and
	 * totalWithoutPrepaid are keys separate from Croatian-named fields such as redniBrojRacuna,
	 * domacaValuta and totalIznos. Setting one leaves the other unchanged.
	 */
	@Expose private String invoiceNumber;
	@Expose private String currency;
	@Expose private BigDecimal invoiceTotal;
	@Expose private String infoCurrency;
	@Expose private BigDecimal exchangeRate;
	@Expose private String guestCardNumber;
	@Expose private BigDecimal totalWithoutPrepaid;
	@Expose private String porezniDogadjaj;
	/**
	 * Integer year, separate from the String godina above.
	 */
	@Expose private Integer year;

	public Long getIdRacuna() {
		return idRacuna;
	}

	/**
	 * Overwrites any earlier value. Calling a setter twice keeps the last value, and passing null
	 * clears the field, which default Gson output then omits.
	 */
	public InvoicePreviewRacun setIdRacuna(Long idRacuna) {
		this.idRacuna = idRacuna;
		return this;
	}

	public String getShema() {
		return shema;
	}

	public InvoicePreviewRacun setShema(String shema) {
		this.shema = shema;
		return this;
	}

	public boolean isSuccess() {
		return success;
	}

	/**
	 * Only stores the flag; nothing in this class sets it from the other fields.
	 */
	public InvoicePreviewRacun setSuccess(boolean success) {
		this.success = success;
		return this;
	}

	public String getRacunHeader() {
		return racunHeader;
	}

	public InvoicePreviewRacun setRacunHeader(String racunHeader) {
		this.racunHeader = racunHeader;
		return this;
	}

	public String getRacunFooter() {
		return racunFooter;
	}

	public InvoicePreviewRacun setRacunFooter(String racunFooter) {
		this.racunFooter = racunFooter;
		return this;
	}

	public String getRedniBrojRacuna() {
		return redniBrojRacuna;
	}

	public InvoicePreviewRacun setRedniBrojRacuna(String redniBrojRacuna) {
		this.redniBrojRacuna = redniBrojRacuna;
		return this;
	}

	public Integer getBrojIspisa() {
		return brojIspisa;
	}

	public InvoicePreviewRacun setBrojIspisa(Integer brojIspisa) {
		this.brojIspisa = brojIspisa;
		return this;
	}

	public Integer getBrojIspisaPredracuna() {
		return brojIspisaPredracuna;
	}

	public InvoicePreviewRacun setBrojIspisaPredracuna(Integer brojIspisaPredracuna) {
		this.brojIspisaPredracuna = brojIspisaPredracuna;
		return this;
	}

	public String getKasaSifra() {
		return kasaSifra;
	}

	public InvoicePreviewRacun setKasaSifra(String kasaSifra) {
		this.kasaSifra = kasaSifra;
		return this;
	}

	public String getKasa() {
		return kasa;
	}

	public InvoicePreviewRacun setKasa(String kasa) {
		this.kasa = kasa;
		return this;
	}

	public String getKupac() {
		return kupac;
	}

	public InvoicePreviewRacun setKupac(String kupac) {
		this.kupac = kupac;
		return this;
	}

	public String getDatumIspisa() {
		return datumIspisa;
	}

	public InvoicePreviewRacun setDatumIspisa(String datumIspisa) {
		this.datumIspisa = datumIspisa;
		return this;
	}

	public String getDatumRacuna() {
		return datumRacuna;
	}

	public InvoicePreviewRacun setDatumRacuna(String datumRacuna) {
		this.datumRacuna = datumRacuna;
		return this;
	}

	public String getRacunKonobar() {
		return racunKonobar;
	}

	public InvoicePreviewRacun setRacunKonobar(String racunKonobar) {
		this.racunKonobar = racunKonobar;
		return this;
	}

	public boolean isPredracun() {
		return predracun;
	}

	/**
	 * Sets only the flag. redniBrojPredracuna and brojIspisaPredracuna are separate fields and are
	 * not checked against it.
	 */
	public InvoicePreviewRacun setPredracun(boolean predracun) {
		this.predracun = predracun;
		return this;
	}

	public Boolean getPrateciDokument() {
		return prateciDokument;
	}

	public InvoicePreviewRacun setPrateciDokument(Boolean prateciDokument) {
		this.prateciDokument = prateciDokument;
		return this;
	}

	public boolean isPrepaid() {
		return isPrepaid;
	}

	/**
	 * Named setIsPrepaid rather than setPrepaid, matching the field isPrepaid.
	 */
	public InvoicePreviewRacun setIsPrepaid(boolean isPrepaid) {
		this.isPrepaid = isPrepaid;
		return this;
	}

	public BigDecimal getTotalIznos() {
		return totalIznos;
	}

	/**
	 * Stores the amount as given. No check ties it to the sum of stavke or to naplate.
	 */
	public InvoicePreviewRacun setTotalIznos(BigDecimal totalIznos) {
		this.totalIznos = totalIznos;
		return this;
	}

	public String getDomacaValuta() {
		return domacaValuta;
	}

	public InvoicePreviewRacun setDomacaValuta(String domacaValuta) {
		this.domacaValuta = domacaValuta;
		return this;
	}

	public String getJir() {
		return jir;
	}

	public InvoicePreviewRacun setJir(String jir) {
		this.jir = jir;
		return this;
	}

	public String getZastitniKod() {
		return zastitniKod;
	}

	public InvoicePreviewRacun setZastitniKod(String zastitniKod) {
		this.zastitniKod = zastitniKod;
		return this;
	}

	public String getQrCode() {
		return qrCode;
	}

	public InvoicePreviewRacun setQrCode(String qrCode) {
		this.qrCode = qrCode;
		return this;
	}

	public BigDecimal getUkupnoPorez() {
		return ukupnoPorez;
	}

	/**
	 * Not summed from porezi here. It is set on its own, so it shows whatever the caller passes
	 * even if that differs from the rows in the list.
	 */
	public InvoicePreviewRacun setUkupnoPorez(BigDecimal ukupnoPorez) {
		this.ukupnoPorez = ukupnoPorez;
		return this;
	}

	public boolean isR1() {
		return r1;
	}

	public InvoicePreviewRacun setR1(boolean r1) {
		this.r1 = r1;
		return this;
	}

	public boolean isPotpisRequired() {
		return potpisRequired;
	}

	public InvoicePreviewRacun setPotpisRequired(boolean potpisRequired) {
		this.potpisRequired = potpisRequired;
		return this;
	}

	public String getBrojKartice() {
		return brojKartice;
	}

	public InvoicePreviewRacun setBrojKartice(String brojKartice) {
		this.brojKartice = brojKartice;
		return this;
	}

	public String getStranaValuta() {
		return stranaValuta;
	}

	public InvoicePreviewRacun setStranaValuta(String stranaValuta) {
		this.stranaValuta = stranaValuta;
		return this;
	}

	public BigDecimal getTecaj() {
		return tecaj;
	}

	/**
	 * Stored as given. totalStraniIznos is not computed from this rate and totalIznos, so it has
	 * to be set by its own call.
	 */
	public InvoicePreviewRacun setTecaj(BigDecimal tecaj) {
		this.tecaj = tecaj;
		return this;
	}

	public BigDecimal getTotalStraniIznos() {
		return totalStraniIznos;
	}

	public InvoicePreviewRacun setTotalStraniIznos(BigDecimal totalStraniIznos) {
		this.totalStraniIznos = totalStraniIznos;
		return this;
	}

	public BigDecimal getPopust() {
		return popust;
	}

	public InvoicePreviewRacun setPopust(BigDecimal popust) {
		this.popust = popust;
		return this;
	}

	public BigDecimal getLoyaltyPopust() {
		return loyaltyPopust;
	}

	public InvoicePreviewRacun setLoyaltyPopust(BigDecimal loyaltyPopust) {
		this.loyaltyPopust = loyaltyPopust;
		return this;
	}

	public String getPrepaidNaziv() {
		return prepaidNaziv;
	}

	public InvoicePreviewRacun setPrepaidNaziv(String prepaidNaziv) {
		this.prepaidNaziv = prepaidNaziv;
		return this;
	}

	public BigDecimal getIznosBezPrepaida() {
		return iznosBezPrepaida;
	}

	public InvoicePreviewRacun setIznosBezPrepaida(BigDecimal iznosBezPrepaida) {
		this.iznosBezPrepaida = iznosBezPrepaida;
		return this;
	}

	public BigDecimal getPrepaidPreostaliIznos() {
		return prepaidPreostaliIznos;
	}

	public InvoicePreviewRacun setPrepaidPreostaliIznos(BigDecimal prepaidPreostaliIznos) {
		this.prepaidPreostaliIznos = prepaidPreostaliIznos;
		return this;
	}

	public String getReservationId() {
		return reservationId;
	}

	public InvoicePreviewRacun setReservationId(String reservationId) {
		this.reservationId = reservationId;
		return this;
	}

	public String getTotalNaziv() {
		return totalNaziv;
	}

	public InvoicePreviewRacun setTotalNaziv(String totalNaziv) {
		this.totalNaziv = totalNaziv;
		return this;
	}

	public List<InvoicePreviewNaplata> getNaplate() {
		return naplate;
	}

	/**
	 * Stores the list reference. A null list leaves the key out of default Gson output, while an
	 * empty list is written as [].
	 */
	public InvoicePreviewRacun setNaplate(List<InvoicePreviewNaplata> naplate) {
		this.naplate = naplate;
		return this;
	}

	public List<InvoicePreviewStavka> getStavke() {
		return stavke;
	}

	/**
	 * Same rules as setNaplate: the list is kept by reference, and null and empty produce
	 * different JSON.
	 */
	public InvoicePreviewRacun setStavke(List<InvoicePreviewStavka> stavke) {
		this.stavke = stavke;
		return this;
	}

	public List<InvoicePreviewPorez> getPorezi() {
		return porezi;
	}

	/**
	 * Same rules as setNaplate. ukupnoPorez is not updated from these rows.
	 */
	public InvoicePreviewRacun setPorezi(List<InvoicePreviewPorez> porezi) {
		this.porezi = porezi;
		return this;
	}

	public Boolean getIsUredajZaPotpisivanjeUKvaru() {
		return isUredajZaPotpisivanjeUKvaru;
	}

	/**
	 * Takes a Boolean, so null can be passed to clear the value.
	 */
	public InvoicePreviewRacun setIsUredajZaPotpisivanjeUKvaru(Boolean isUredajZaPotpisivanjeUKvaru) {
		this.isUredajZaPotpisivanjeUKvaru = isUredajZaPotpisivanjeUKvaru;
		return this;
	}

	public OznakaFiskalnogSustava getOznakaFiskalnogSustava() {
		return oznakaFiskalnogSustava;
	}

	public InvoicePreviewRacun setOznakaFiskalnogSustava(OznakaFiskalnogSustava oznakaFiskalnogSustava) {
		this.oznakaFiskalnogSustava = oznakaFiskalnogSustava;
		return this;
	}

	public String getGodina() {
		return godina;
	}

	/**
	 * String year. setYear takes an Integer for the separate year key.
	 */
	public InvoicePreviewRacun setGodina(String godina) {
		this.godina = godina;
		return this;
	}

	public BigDecimal getIznosNapojnice() {
		return iznosNapojnice;
	}

	public InvoicePreviewRacun setIznosNapojnice(BigDecimal iznosNapojnice) {
		this.iznosNapojnice = iznosNapojnice;
		return this;
	}

	public String getTemplate() {
		return template;
	}

	public InvoicePreviewRacun setTemplate(String template) {
		this.template = template;
		return this;
	}

	public String getLoyaltyCardNumber() {
		return loyaltyCardNumber;
	}

	public InvoicePreviewRacun setLoyaltyCardNumber(String loyaltyCardNumber) {
		this.loyaltyCardNumber = loyaltyCardNumber;
		return this;
	}

	public String getSifraKonobara() {
		return sifraKonobara;
	}

	public InvoicePreviewRacun setSifraKonobara(String sifraKonobara) {
		this.sifraKonobara = sifraKonobara;
		return this;
	}

	public String getSifraCjenika() {
		return sifraCjenika;
	}

	public InvoicePreviewRacun setSifraCjenika(String sifraCjenika) {
		this.sifraCjenika = sifraCjenika;
		return this;
	}

	public String getRedniBrojPredracuna() {
		return redniBrojPredracuna;
	}

	public InvoicePreviewRacun setRedniBrojPredracuna(String redniBrojPredracuna) {
		this.redniBrojPredracuna = redniBrojPredracuna;
		return this;
	}

	public BigDecimal getNepovratniIznos() {
		return nepovratniIznos;
	}

	public InvoicePreviewRacun setNepovratniIznos(BigDecimal nepovratniIznos) {
		this.nepovratniIznos = nepovratniIznos;
		return this;
	}

	public BigDecimal getPreostaloFlexi() {
		return preostaloFlexi;
	}

	public InvoicePreviewRacun setPreostaloFlexi(BigDecimal preostaloFlexi) {
		this.preostaloFlexi = preostaloFlexi;
		return this;
	}

	public InvoicePreviewKasa getCashRegister() {
		return cashRegister;
	}

	public InvoicePreviewRacun setCashRegister(InvoicePreviewKasa cashRegister) {
		this.cashRegister = cashRegister;
		return this;
	}

	public LocalDateTime getVrijemeFiskalizacije() {
		return vrijemeFiskalizacije;
	}

	/**
	 * Stores the date-time as given. The formatted string dates are not updated from it.
	 */
	public InvoicePreviewRacun setVrijemeFiskalizacije(LocalDateTime vrijemeFiskalizacije) {
		this.vrijemeFiskalizacije = vrijemeFiskalizacije;
		return this;
	}

	public LocalDateTime getVrijeme() {
		return vrijeme;
	}

	public InvoicePreviewRacun setVrijeme(LocalDateTime vrijeme) {
		this.vrijeme = vrijeme;
		return this;
	}

	public String getStol() {
		return stol;
	}

	public InvoicePreviewRacun setStol(String stol) {
		this.stol = stol;
		return this;
	}

	public Integer getBrojGostiju() {
		return brojGostiju;
	}

	/**
	 * Integer, so null is allowed and removes the key from default Gson output.
	 */
	public InvoicePreviewRacun setBrojGostiju(Integer brojGostiju) {
		this.brojGostiju = brojGostiju;
		return this;
	}

	public String getNapomena() {
		return napomena;
	}

	public InvoicePreviewRacun setNapomena(String napomena) {
		this.napomena = napomena;
		return this;
	}

	public String getMjestoPrihoda() {
		return mjestoPrihoda;
	}

	public InvoicePreviewRacun setMjestoPrihoda(String mjestoPrihoda) {
		this.mjestoPrihoda = mjestoPrihoda;
		return this;
	}

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	/**
	 * Separate from setRedniBrojRacuna; both must be called if both keys are wanted.
	 */
	public InvoicePreviewRacun setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
		return this;
	}

	public String getCurrency() {
		return currency;
	}

	public InvoicePreviewRacun setCurrency(String currency) {
		this.currency = currency;
		return this;
	}

	public BigDecimal getInvoiceTotal() {
		return invoiceTotal;
	}

	/**
	 * Separate from setTotalIznos; no value is copied between the two.
	 */
	public InvoicePreviewRacun setInvoiceTotal(BigDecimal invoiceTotal) {
		this.invoiceTotal = invoiceTotal;
		return this;
	}

	public String getInfoCurrency() {
		return infoCurrency;
	}

	public InvoicePreviewRacun setInfoCurrency(String infoCurrency) {
		this.infoCurrency = infoCurrency;
		return this;
	}

	public BigDecimal getExchangeRate() {
		return exchangeRate;
	}

	/**
	 * Separate from setTecaj; each key carries only what its own setter received.
	 */
	public InvoicePreviewRacun setExchangeRate(BigDecimal exchangeRate) {
		this.exchangeRate = exchangeRate;
		return this;
	}

	public String getGuestCardNumber() {
		return guestCardNumber;
	}

	public InvoicePreviewRacun setGuestCardNumber(String guestCardNumber) {
		this.guestCardNumber = guestCardNumber;
		return this;
	}

	public BigDecimal getTotalWithoutPrepaid() {
		return totalWithoutPrepaid;
	}

	/**
	 * Separate from setIznosBezPrepaida; nothing here derives one from the other.
	 */
	public InvoicePreviewRacun setTotalWithoutPrepaid(BigDecimal totalWithoutPrepaid) {
		this.totalWithoutPrepaid = totalWithoutPrepaid;
		return this;
	}

	public String getPorezniDogadjaj() {
		return porezniDogadjaj;
	}

	public InvoicePreviewRacun setPorezniDogadjaj(String porezniDogadjaj) {
		this.porezniDogadjaj = porezniDogadjaj;
		return this;
	}

	public Integer getYear() {
		return year;
	}

	/**
	 * Integer year key. setGodina takes a String for the godina key.
	 */
	public InvoicePreviewRacun setYear(Integer year) {
		this.year = year;
		return this;
	}

}
