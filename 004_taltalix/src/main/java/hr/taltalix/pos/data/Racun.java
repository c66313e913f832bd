/*
 * Holds the state of one bill at a till: numbering, waiter, price list, currency, discount, table,
 * fiscal codes, and loyalty and prepaid card data. A bill counts as an order while it has no
 * receipt number, and once a receipt number is set it cannot be cleared. Fiscal data is read from
 * one of two sets of codes: the accompanying-document codes (pdZKI, pdJIR) when only an
 * accompanying document exists, otherwise the receipt codes (zastitniKod, jir). Two bills are
 * equal when their year, till id and order number match, and hashCode uses the same three fields.
 */
package hr.taltalix.pos.data;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.calc.DefaultIznosRounder;
import hr.taltalix.pos.calc.IznosRounder;
import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;

import java.math.BigDecimal;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * Entitet koji predstavlja racun.
 */

public class Racun extends VersionControl implements GasLinkedKasaDependent, IdableKasaDependent {

    /**
     * Loaded once for the class; it supplies the message thrown by setRedniBrojRacuna and is
     * exposed through getBundle.
     */
    private final static ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
    /**
     * Starts at -1; getId and getGasId both return this value, so it serves as both identifiers.
     */
    private long id = -1;
    private int godina = -1;
    private Integer redniBrojNarudzbe;  //nije racun
    /**
     * Null while the bill is still an order; isNarudzba, isOtvoren, getBrojPratecegDokumenta and
     * getRedniBrojZaIspis all read it.
     */
    private Integer redniBrojRacuna;    //racun
    private Long kasaId;
    private Long cjenikId;
    private Long konobarId;
    private Long creatorId;
    private int brojIspisa;
    private Date datumVrijeme;
    private Date vrijemeOtvaranja;

    private Long stornoId; //ako je null nije storniran
    /**
     * isStorniran looks only at stornoId, so this type has no effect on whether the bill counts as
     * cancelled.
     */
    private StornoTip stornoTip;

    //datum na koji se racun odnosi
    private Date datum;
    // lokacije atributi
    private int stol = -1;
    /**
     * -1 for stol or stolica means no seat; getStolIStolica depends on this value.
     */
    private int stolica = -1;
    /**
     * Defaults to one guest rather than null.
     */
    private Integer brojGostiju = 1;
    private String napomena;
    private String konobarPodaci;

    private String nazivKonZaIspis;
    // valute
    private String domacaValuta = "kn"; //lokalna
    private String stranaValuta; //valuta u kojoj se izrazava tecaj
    /**
     * getUkupnoUValuti divides by this value, and treats null or any zero value, such as 0.00, as
     * no rate.
     */
    private BigDecimal tecaj;

    private Long porezniDogadjajId;
    private String porezniDogadjajNaziv;
    private String cjenikNaziv;

    /**
     * getTotal and the deprecated getIznos return this field unchanged, with no rounding.
     */
    private BigDecimal total = Stavka.ZERO;

    private Long createdFromId;

    // popust
    private PopustTip popustTip = PopustTip.POSTOTAK;
    /**
     * The discount rate and discount amount are stored as given and rounded only when read, so the
     * setters never change the stored scale.
     */
    private BigDecimal stopaPopust = Stavka.ZERO;
    private BigDecimal iznosPopust = Stavka.ZERO;

    private String  konobarOib;
    // fisk poruci
    private String idFiskalnePoruke;
    private String jir; // Jedinstveni identifikator računa
    private String zastitniKod;
    private String paragonRbr;
    
    /**
     * Starts as an empty string, not null.
     */
    private String sifraMjestaPrihoda = "";
    private String paragonSet;
    private String paragonSerija;
    private String paragonSI;
    /**
     * Defaults to false, but the getter returns null if null was set.
     */
    private Boolean foreignOperator = false;
    
    // Loyalty
    private String loyaltyBroj;
    private String loyaltyImePrezime;

    // Prepaid card
    private String prepaidCard;
    private String nacinPotrosnjeCard;
    private BigDecimal preostaliPrepaidIznos;   //stanje na prepaid kartici nakon placanja tog računa
    
    
    private Date vrijemeFiskalizacije;
    
    private String mishSyncPodaci;
    
    private Integer brojNaplata;
    
    private ParametarKaseType vanjskiSustav; //vanjski sustav
    
    private String paycardId;

    private String predracunRBR;
    private String pdZKI; //prateci dokument ZKI
    private String pdJIR; //prateci dokument JIR

    private String komentarNarudzbe;
    private Long idNarudzbeGosta;
    
    /**
     * hasQrCode treats a zero-length array the same as no image.
     */
    private byte[] qrImage;
    
    /**
     * Starts at 0, while brojIspisa is a primitive int that also starts at 0.
     */
    private Integer brojIspisaPredracuna = 0;
    
    private Long idStornoAutorizirao;
    private String stornoAutorizirao;
    
    /**
     * Rounder koristen za iznos i stopu popusta.
     */
    final IznosRounder iznosRounder = new DefaultIznosRounder(2);
    
	private String nacinPotrosnjeCardOwner;

    public String getPrepaidCard() {
        return prepaidCard;
    }

    public void setPrepaidCard(String prepaidCard) {
        this.prepaidCard = prepaidCard;
    }

    public String getNacinPotrosnjeCard() {
        return nacinPotrosnjeCard;
    }

    public void setNacinPotrosnjeCard(String nacinPotrosnjeCard) {
        this.nacinPotrosnjeCard = nacinPotrosnjeCard;
    }

    public String getLoyaltyImePrezime() {
        return loyaltyImePrezime;
    }

    public void setLoyaltyImePrezime(String loyaltyImePrezime) {
        this.loyaltyImePrezime = loyaltyImePrezime;
    }

    public String getLoyaltyBroj() {
        return loyaltyBroj;
    }

    public void setLoyaltyBroj(String loyaltyBroj) {
        this.loyaltyBroj = loyaltyBroj;
    }

    public String getParagonSI() {
        return paragonSI;
    }

    public void setParagonSI(String paragonSI) {
        this.paragonSI = paragonSI;
    }

    public String getParagonSerija() {
        return paragonSerija;
    }

    public void setParagonSerija(String paragonSerija) {
        this.paragonSerija = paragonSerija;
    }

    public String getParagonSet() {
        return paragonSet;
    }
    
    public String getParagonSiRbr(){
    	// Only paragonSI is checked, so a missing set or series is added to the joined text as the
    	// literal word null.
    	if (null == paragonSI){
    		return null;
    	}
    	// Joins the parts as SI-set-series; for example, SI "A", set "1" and series "B" give
    	// "A-1-B".
    	return getParagonSI() + "-" + getParagonSet() + "-" + getParagonSerija();
    }

    public void setParagonSet(String paragonSet) {
        this.paragonSet = paragonSet;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public int getGodina() {
        return godina;
    }

    public void setGodina(int godina) {
        this.godina = godina;
    }

    public Integer getRedniBrojNarudzbe() {
        return redniBrojNarudzbe;
    }

    public void setRedniBrojNarudzbe(Integer redniBrojNarudzbe) {
        this.redniBrojNarudzbe = redniBrojNarudzbe;
    }

    public Integer getRedniBrojRacuna() {
        return redniBrojRacuna;
    }

    /**
     * Postavlja redni broj racuna; vec postavljeni broj ne moze se obrisati.
     */
    public void setRedniBrojRacuna(Integer redniBrojRacuna) {
        // Only clearing an existing number is rejected. Replacing it with another non-null number,
        // or setting it for the first time, is allowed.
        if (null != this.redniBrojRacuna && null == redniBrojRacuna) {
            throw new IllegalArgumentException(BUNDLE.getString("error.redniBrojVecPostavljen"));
        }

        this.redniBrojRacuna = redniBrojRacuna;
    }

    public String getKonobarPodaci() {
        return konobarPodaci;
    }

    public String getNazivKonZaIspis() {
        return nazivKonZaIspis;
    }

    public void setKonobarPodaci(String konobarPodaci) {
        this.konobarPodaci = konobarPodaci;
    }

    public void setNazivKonZaIspis(String nazivKonZaIspis) {
        this.nazivKonZaIspis = nazivKonZaIspis;
    }
    
        
    public String getKonobarOib() {
        return konobarOib;
    }

    public void setKonobarOib(String konobarOib) {
        this.konobarOib = konobarOib;
    }


    public int getBrojIspisa() {
        return brojIspisa;
    }

    public void setBrojIspisa(int brojIspisa) {
        this.brojIspisa = brojIspisa;
    }

    public Date getDatumVrijeme() {
        return datumVrijeme;
    }

    public void setDatumVrijeme(Date datumVrijeme) {
        this.datumVrijeme = datumVrijeme;
    }

    public Date getVrijemeOtvaranja() {
        return vrijemeOtvaranja;
    }

    public void setVrijemeOtvaranja(Date vrijemeOtvaranja) {
        this.vrijemeOtvaranja = vrijemeOtvaranja;
    }

    @Override
    public Long getKasaId() {
        return kasaId;
    }

    @Override
    public void setKasaId(Long kasaId) {
        this.kasaId = kasaId;
    }

    public Long getCjenikId() {
        return cjenikId;
    }

    public void setCjenikId(Long cjenikId) {
        this.cjenikId = cjenikId;
    }

    public Long getKonobarId() {
        return konobarId;
    }

    public void setKonobarId(Long konobarId) {
        this.konobarId = konobarId;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public Long getStornoId() {
        return stornoId;
    }

    public void setStornoId(Long stornoId) {
        this.stornoId = stornoId;
    }

    public Date getDatum() {
        return datum;
    }

    public void setDatum(Date datum) {
        this.datum = datum;
    }

    public String getDomacaValuta() {
        return domacaValuta;
    }

    public void setDomacaValuta(String domacaValuta) {
        this.domacaValuta = domacaValuta;
    }

    public String getStranaValuta() {
        return stranaValuta;
    }

    public void setStranaValuta(String stranaValuta) {
        this.stranaValuta = stranaValuta;
    }

    public BigDecimal getTecaj() {
        return tecaj;
    }

    public void setTecaj(BigDecimal tecaj) {
        this.tecaj = tecaj;
    }

    public boolean isStorniran() {
        // Cancellation depends only on stornoId being present.
        return stornoId != null;
    }

    /**
     * 
     * @return true ako nije storniran i moze se dodavati stavki
     */
    public boolean isOtvoren() {
        // A bill is open only while it is not cancelled and has no receipt number. A bill with a
        // receipt number or a stornoId is closed.
        return !isStorniran() && isNarudzba();
    }

    /**
     * 
     * @return true ako racun jos nema redni broj racuna
     */
    public boolean isNarudzba() {
        // The receipt number is the one switch between order and bill. Setting it moves the bill
        // out of the order state, and setRedniBrojRacuna prevents moving it back.
        return null == redniBrojRacuna;
    }

    public Integer getStol() {
        return stol;
    }

    public void setStol(int stol) {
        this.stol = stol;
    }

    public Integer getBrojGostiju() {
        return brojGostiju;
    }

    public void setBrojGostiju(Integer brojGostiju) {
        this.brojGostiju = brojGostiju;
    }

    public Long getPorezniDogadjajId() {
        return porezniDogadjajId;
    }

    public void setPorezniDogadjajId(Long porezniDogadjajId) {
        this.porezniDogadjajId = porezniDogadjajId;
    }

    public StornoTip getStornoTip() {
        return stornoTip;
    }

    public void setStornoTip(StornoTip stornoTip) {
        this.stornoTip = stornoTip;
    }

    public byte[] getQrImage() {
        return qrImage;
    }

    public void setQrImage(byte[] qrImage) {
        this.qrImage = qrImage;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is not based on id. Two instances with different ids but the same year, till
        // and order number are equal.
        if (this == o) {
            return true;
        }
        if (!(o instanceof Racun)) {
            return false;
        }

        Racun racun = (Racun) o;

        if (godina != racun.godina) {
            return false;
        }
        if (kasaId != null ? !kasaId.equals(racun.kasaId) : racun.kasaId != null) {
            return false;
        }
        return !(redniBrojNarudzbe != null ? !redniBrojNarudzbe.equals(racun.redniBrojNarudzbe) : racun.redniBrojNarudzbe != null);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals with multiplier 29, so equal bills get equal hash
        // codes; a null field adds 0.
        int result = godina;
        result = 29 * result + (redniBrojNarudzbe != null ? redniBrojNarudzbe.hashCode() : 0);
        result = 29 * result + (kasaId != null ? kasaId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Lists only a few fields, and null object fields are written without quotes.
        final StringBuilder buffy = new StringBuilder("Racun {");

        buffy.append("brojIspisa=");
        buffy.append(brojIspisa);

        buffy.append(", ");

        if (datumVrijeme == null) {
            buffy.append("datumVrijeme=null");
        } else {
            buffy.append("datumVrijeme='");
            buffy.append(datumVrijeme);
            buffy.append('\'');
        }

        buffy.append(", ");

        if (datum == null) {
            buffy.append("datum=null");
        } else {
            buffy.append("datum='");
            buffy.append(datum);
            buffy.append('\'');
        }

        buffy.append(", ");

        buffy.append("godina=");
        buffy.append(godina);

        buffy.append(", ");

        buffy.append("id=");
        buffy.append(id);

        buffy.append(", ");

        if (kasaId == null) {
            buffy.append("kasaId=null");
        } else {
            buffy.append("kasaId='");
            buffy.append(kasaId);
            buffy.append('\'');
        }

        buffy.append(", ");

        if (konobarId == null) {
            buffy.append("konobarId=null");
        } else {
            buffy.append("konobarId='");
            buffy.append(konobarId);
            buffy.append('\'');
        }

        buffy.append(", ");

        if (cjenikId == null) {
            buffy.append("cjenikId=null");
        } else {
            buffy.append("cjenikId='");
            buffy.append(cjenikId);
            buffy.append('\'');
        }

        buffy.append(", ");

        // The first redniBroj entry is the order number.
        if (redniBrojNarudzbe == null) {
            buffy.append("redniBroj=null");
        } else {
            buffy.append("redniBroj='");
            buffy.append(redniBrojNarudzbe);
            buffy.append('\'');
        }

        buffy.append(", ");
        
        // The second redniBroj entry is the receipt number, written under the same label.
        if (redniBrojRacuna == null) {
            buffy.append("redniBroj=null");
        } else {
            buffy.append("redniBroj='");
            buffy.append(redniBrojRacuna);
            buffy.append('\'');
        }

        buffy.append(", ");

        buffy.append("stol=");
        buffy.append(stol);

        buffy.append(", ");

        buffy.append("brojGostiju=");
        buffy.append(brojGostiju);

        buffy.append("}");

        return buffy.toString();
    }

    public String getNapomena() {
        return napomena;
    }

    public void setNapomena(String napomena) {
        this.napomena = napomena;
    }

    @Override
    public boolean updateNeeded(Object o) {
        // Reports that an update is needed for any argument, including null.
        return true;
    }

    /**
     * Ignores the given value; the gas id is always the bill id.
     */
    @Override
    public void setGasId(Long gasId) {
    }

    @Override
    public Long getGasId() {
        // Returns the boxed bill id, so a bill that was never assigned an id gives -1.
        return id;
    }

    /**
     * Does nothing; the bill cannot be deactivated through this interface.
     */
    @Override
    public void deactivate() {
    }

    @Override
    public boolean isAktivno() {
        // Always active; setAktivno does not change this.
        return true;
    }

    @Override
    public void setAktivno(boolean aktivno) {
    }

    public BigDecimal getUkupnoUValuti() {
        BigDecimal tecaj = getTecaj();
        // With no rate or a zero rate, returns null instead of dividing.
        if (null == tecaj || BigDecimal.ZERO.compareTo(tecaj) == 0) {  //nije definiran tecaj u racunu ili je nula
            return null;
        }
        // Rounds half-up to two decimals; for example, total 100.00 at rate 7.5345 gives 13.27.
        return getTotal().divide(tecaj, 2, BigDecimal.ROUND_HALF_UP);

    }

    public String getPorezniDogadjajNaziv() {
        return porezniDogadjajNaziv;
    }

    public void setPorezniDogadjajNaziv(String porezniDogadjajNaziv) {
        this.porezniDogadjajNaziv = porezniDogadjajNaziv;
    }

    public String getCjenikNaziv() {
        return cjenikNaziv;
    }

    public void setCjenikNaziv(String cjenikNaziv) {
        this.cjenikNaziv = cjenikNaziv;
    }

    public Long getCreatedFromId() {
        return createdFromId;
    }

    public void setCreatedFromId(Long createdFromId) {
        this.createdFromId = createdFromId;
    }

    public BigDecimal getIznosPopust() {
        // Rounds on each read using the field rounder; the stored amount stays as set.
        return iznosRounder.round(iznosPopust);
    }

    public void setIznosPopust(BigDecimal iznosPopust) {
        this.iznosPopust = iznosPopust;
    }

    public PopustTip getPopustTip() {
        return popustTip;
    }

    public void setPopustTip(PopustTip popustTip) {
        this.popustTip = popustTip;
    }

    public BigDecimal getStopaPopust() {
        // Same read-time rounding as the discount amount.
        return iznosRounder.round(stopaPopust);
    }

    public void setStopaPopust(BigDecimal stopaPopust) {
        this.stopaPopust = stopaPopust;
    }

    public BigDecimal getTotal() {
        return total;
    }
    /**
     * Returns the same field as getTotal.
     */
    @Deprecated

    public BigDecimal getIznos() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public void setIdFiskalnePoruke(String idFiskalnePoruke) {
        this.idFiskalnePoruke = idFiskalnePoruke;
    }

    public String getIdFiskalnePoruke() {
        return idFiskalnePoruke;
    }

    public void setJir(String jir) {
        this.jir = jir;
    }

    public String getJir() {
        return jir;
    }

    public void setZastitniKod(String zastitniKod) {
        this.zastitniKod = zastitniKod;
    }

    public String getZastitniKod() {
        return zastitniKod;
    }

    public void setParagonRbr(String paragonRbr) {
        this.paragonRbr = paragonRbr;
    }

    public String getParagonRbr() {
        return paragonRbr;
    }
    
    public Boolean isNaknadnaDostavaFiskRacuna(){
        // True as soon as any protective code is stored, including an empty string, unlike
        // isPrateciDokument, which also treats empty as absent.
        return (null != zastitniKod);
    }

    public Boolean isNaknadnaDostavaPratecegDokumenta(){
        // Empty and null pdZKI both give false here.
        return !UtilitiesText.isNullOrEmpty(pdZKI);
    }

    /**
     * With an accompanying document only pdJIR counts, so a bill holding a receipt jir but no
     * pdJIR is reported as not fiscalised while in that state.
     */
    public boolean isFiskaliziran(){
        //moze biti racun za koji je poslan prateci dokument ali ne i fiskalni racun
        return isPrateciDokument()? null != pdJIR : null != jir;
    }
    
    public boolean isPredracun() {
        // isRacunZakljucan uses the same test.
        return null != predracunRBR;
    }

    public boolean isPredracunZaFiskalizaciju() {
        // Null checks only, so an empty pdZKI still counts as pending.
        return null != pdZKI && null == pdJIR;
    }
    
    public void setSifraMjestaPrihoda(String sifraMjestaPrihoda) {
        this.sifraMjestaPrihoda = sifraMjestaPrihoda;
    }

    public String getSifraMjestaPrihoda() {
        return sifraMjestaPrihoda;
    }
    
    public static ResourceBundle getBundle() {
        return BUNDLE;
    }

    /**
     * Overload for a primitive id. setId(Long) unboxes its argument, so passing null there throws
     * NullPointerException.
     */
    public void setId(long id) {
        this.id = id;
    }

    public Boolean getForeignOperator() {
        return foreignOperator;
    }

    public void setForeignOperator(Boolean foreignOperator) {
        this.foreignOperator = foreignOperator;
    }
    
    public boolean hasQrCode() {
        // Needs both a non-null array and at least one byte.
        return  null != qrImage && qrImage.length > 0;
    }
    
    public boolean isPrepaid() {
        // Trims first, so a card number made only of spaces is not treated as prepaid.
        return  null != prepaidCard && !prepaidCard.trim().isEmpty();
    }

    public boolean isNacinPotrosnjeCardSet() {
        return  null != nacinPotrosnjeCard;
    }
    
    public BigDecimal getPreostaliPrepaidIznos() {
        return preostaliPrepaidIznos;
    }

    public void setPreostaliPrepaidIznos(BigDecimal preostaliPrepaidIznos) {
        this.preostaliPrepaidIznos = preostaliPrepaidIznos;
    }

    public Date getVrijemeFiskalizacije() {
        return vrijemeFiskalizacije;
    }

    public void setVrijemeFiskalizacije(Date vrijemeFiskalizacije) {
        this.vrijemeFiskalizacije = vrijemeFiskalizacije;
    }

    public Integer getStolica() {
        return stolica;
    }

    public void setStolica(int stolica) {
        this.stolica = stolica;
    }
    
    public String getStolIStolica() {
        // Without a table the result is empty even if a chair is set.
        if (stol == -1) {
            return "";
        }

        // For example, table 5 with chair 2 gives "5.2", and table 5 with chair -1 gives "5".
        if (stolica != -1) {
            return stol + "." + stolica;
        }

        return String.valueOf(stol);
    }

    public Boolean isRacunMishSyncronized() {
        // Reports the bill as synchronized only while no sync data is held; any stored value, even
        // an empty one, means not synchronized.
        return null == mishSyncPodaci;
    }

    public String getMishSyncPodaci() {
        return mishSyncPodaci;
    }

    public void setMishSyncPodaci(String mishSyncPodaci) {
        this.mishSyncPodaci = mishSyncPodaci;
    }

    public Integer getBrojNaplata() {
        return brojNaplata;
    }

    public void setBrojNaplata(Integer brojNaplata) {
        this.brojNaplata = brojNaplata;
    }

    public ParametarKaseType getVanjskiSustav() {
        return vanjskiSustav;
    }

    public void setVanjskiSustav(ParametarKaseType vanjskiSustav) {
        this.vanjskiSustav = vanjskiSustav;
    }

    public String getPaycardId() {
        return paycardId;
    }

    public void setPaycardId(String paycardId) {
        this.paycardId = paycardId;
    }

	public String getNacinPotrosnjeCardOwner() {
		return nacinPotrosnjeCardOwner;
	}

	public void setNacinPotrosnjeCardOwner(String nacinPotrosnjeCardOwner) {
		this.nacinPotrosnjeCardOwner = nacinPotrosnjeCardOwner;
	}
	
	public String getPredracunRBR() {
		return predracunRBR;
	}

	public void setPredracunRBR(String predracunRBR) {
		this.predracunRBR = predracunRBR;
	}

	public String getPdZKI() {
		return pdZKI;
	}

	public void setPdZKI(String pdZKI) {
		this.pdZKI = pdZKI;
	}

	public String getPdJIR() {
		return pdJIR;
	}

	public void setPdJIR(String pdJIR) {
		this.pdJIR = pdJIR;
	}	
    
    public Boolean isRacunZakljucan() {
       // Locked exactly when a pre-bill number exists, the same condition as isPredracun.
       return predracunRBR != null;
    }

    public String getRedniBrojZaIspis(Boolean primjenjenaFiskalizacija, String naplatniUredaj,
        String poslovniProstor, OznakaFiskalnogSustava fiskalizacijskiSustav
    ) {
        // The flag is unboxed, so null throws NullPointerException. Without fiscalisation a
        // missing receipt number prints as "null".
        if (!primjenjenaFiskalizacija) {
            return String.valueOf(redniBrojRacuna);
        }
        StringBuilder sb = new StringBuilder();
        String delimiter = "-";
        // For HR, with receipt 15, premises "PP1" and device "2", the result is "15-PP1-2".
        if (OznakaFiskalnogSustava.HR.equals(fiskalizacijskiSustav)) { 
            sb.append(redniBrojRacuna).append(delimiter).append(poslovniProstor).append(delimiter).append(naplatniUredaj);
        }
        // For SI the same inputs give "PP1-2-15".
        if (OznakaFiskalnogSustava.SI.equals(fiskalizacijskiSustav)) {
            sb.append(poslovniProstor).append(delimiter).append(naplatniUredaj).append(delimiter).append(redniBrojRacuna);
        }
        // Any other system, or null, leaves the builder empty and returns "".
        return sb.toString();
    }

    /**
     * Racun za koji (se) treba ispisati prateci dokument u ispisu racuna i fiskaliziran je samo prateci dokument (ako uopće).
     */
    public Boolean isPrateciDokument() {
    	// True when accompanying-document codes exist but no receipt protective code does;
    	// getFiskData and isFiskaliziran both use this to choose which code set to read.
    	return !UtilitiesText.isNullOrEmpty(pdZKI)
    			&& UtilitiesText.isNullOrEmpty(zastitniKod);
	}

	public String getBrojPratecegDokumenta() {
		// Uses the order number while there is no receipt number, otherwise the receipt number.
		return UtilitiesText.isNullOrEmpty(redniBrojRacuna) 
				? redniBrojNarudzbe.toString() 
				: redniBrojRacuna.toString();
	}

	public String getFiskDataZKI(){
		return getFiskData(zastitniKod, pdZKI);
	}
	
	public String getFiskDataJIR(){
		return getFiskData(jir, pdJIR);
	}
	
	private String getFiskData(String racunFiskData, String racunPdFiskData){
		// Returns the accompanying-document value when only that document exists, otherwise the
		// receipt value. An empty string comes back as null in both cases.
		if (isPrateciDokument()) {
			return !UtilitiesText.isNullOrEmpty(racunPdFiskData) 
					? racunPdFiskData
							: null;
		} else {
			return !UtilitiesText.isNullOrEmpty(racunFiskData)
				? racunFiskData
					: null;					
		}
	}

	public String getKomentarNarudzbe() {
		return komentarNarudzbe;
	}

	public void setKomentarNarudzbe(String komentarNarudzbe) {
		this.komentarNarudzbe = komentarNarudzbe;
	}

	public Long getIdNarudzbeGosta() {
        return idNarudzbeGosta;
    }

    public void setIdNarudzbeGosta(Long idNarudzbeGosta) {
        this.idNarudzbeGosta = idNarudzbeGosta;
    }
	
	public Integer getBrojIspisaPredracuna() {
		return brojIspisaPredracuna;
	}

	public void setBrojIspisaPredracuna(Integer brojIspisaPredracuna) {
		this.brojIspisaPredracuna = brojIspisaPredracuna;
	}

    public String getStornoAutorizirao() {
        return stornoAutorizirao;
    }

    public void setStornoAutorizirao(String stornoAutorizirao) {
        this.stornoAutorizirao = stornoAutorizirao;
    }

    public Long getIdStornoAutorizirao() {
        return idStornoAutorizirao;
    }

    public void setIdStornoAutorizirao(Long idStornoAutorizirao) {
        this.idStornoAutorizirao = idStornoAutorizirao;
    }
}
