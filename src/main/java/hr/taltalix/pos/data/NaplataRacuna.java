/*
 * Holds one payment of a bill: its total, discount type, rate and amount, guest count, payment
 * method name and code, and a set of named detail entries. Constructors either copy from a bill,
 * clone another payment, or build a storno payment that keeps only the detail entries marked for
 * storno and rewires the bill number and year entries to point at the cancelled bill. Detail
 * entries stay unique by name when added through addDetalj. Amount getters round through
 * iznosRounder on every read, while setters store values unrounded.
 */
package hr.taltalix.pos.data;

import hr.taltalix.common.model.data.Idable;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.calc.DefaultIznosRounder;
import hr.taltalix.pos.calc.IznosRounder;
import hr.taltalix.pos.pms.opera.Subtotals;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang.NotImplementedException;

public class NaplataRacuna extends VersionControl implements RacunDependent, Idable {

  /**
   * Starts at -1 until setId assigns a value; getGasId returns this same field.
   */
  private long id = -1;

  private Long racunId;

  private Long cjenikVrstaNaplateId;

  private int brojGostiju = 1;

  /**
   * Name uniqueness is kept by addDetalj, not by the set itself; setDetalji swaps in another set
   * without setting each entry's owner.
   */
  private Set<DetaljNaplate> detalji = new HashSet<>();

  private String sredstvoPlacanjaNaziv;

  private String sredstvoPlacanjaSifra;

  /**
   * Defaults to an empty string, so isZaEftnaplatu is false until a name of at least two
   * characters is set.
   */
  private String eftPosNaziv = "";

  private String stornoEftTransactionId = "";

  private Long chekId;
  
  private Integer vrstaPlacanjaPluginTip;
  
  private boolean vrstaPlacanjaObr;
  
  private Subtotals subtotals;
  
  public Long getChekId() {
    return chekId;
  }

  public void setChekId(Long chekId) {
    this.chekId = chekId;
  }

  private PopustTip popustTip = PopustTip.POSTOTAK;

  private BigDecimal stopaPopust = Stavka.ZERO;

  private BigDecimal iznosPopust = Stavka.ZERO;

  private BigDecimal total = Stavka.ZERO;
  
  private Serializable vanjskiSustavDataObj;

  private boolean fromVanjskiSustav;
  
  private String sifraCjenikaZaPromjenu;
  
  private int redniBroj = 1;
  
  private boolean poslanoVanjskiSustav;
  
  /**
   * Only the storno constructor carries this over; the plain copy constructor leaves it at the
   * default true.
   */
  private boolean iznosUkljucenUTotal = true;
	
  /**
   * Set through setStornoId, which createPromjenaSredstvaNaplateStorno points at the cancelled
   * payment's id; a non-null value makes isStornoNaplata true and takes part in equals and
   * hashCode.
   */
  private Long stornoId;
  
  /**
   * Applied on read by getStopaPopust, getIznosPopust, getJasperIznosPopust and getTotal, so
   * callers never see the raw stored amounts.
   */
  final IznosRounder iznosRounder = new DefaultIznosRounder(2);

  public NaplataRacuna() {

  }

  /**
   * Takes the total, guest count and discount from the bill; id stays -1 and racunId, payment
   * method and details stay unset.
   */
  public NaplataRacuna(Racun racun){
    total = racun.getTotal();
    brojGostiju = racun.getBrojGostiju();
    popustTip = racun.getPopustTip();
    stopaPopust = racun.getStopaPopust();
    iznosPopust = racun.getIznosPopust();
 }
  
  /**
   * The copy constructor it delegates to copies neither the plugin type nor the obr flag, so both
   * are taken from vrstaNaplate here.
   */
  public NaplataRacuna(NaplataRacuna naplataRacuna, VrstaNaplate vrstaNaplate){
	this(naplataRacuna);
    
	this.vrstaPlacanjaPluginTip = vrstaNaplate.getPluginTip();
	this.vrstaPlacanjaObr = vrstaNaplate.isObr();

  }
  
  /**
   * Sets only identity, payment method, total, sequence number and plugin type; discount fields
   * keep their defaults and there are no details.
   */
  public NaplataRacuna(Long id, String sredstvoPlacanjaNaziv, String sredstvoPlacanjaSifra, BigDecimal total, int redniBroj, Integer vrstaPlacanjaPluginTip) {
	  this.id = id;
	  this.sredstvoPlacanjaNaziv = sredstvoPlacanjaNaziv;
	  this.sredstvoPlacanjaSifra = sredstvoPlacanjaSifra;
	  this.vrstaPlacanjaPluginTip = vrstaPlacanjaPluginTip;
	  this.total = total;
	  this.redniBroj = redniBroj;
}

public Integer getVrstaPlacanjaPluginTip() {
		return vrstaPlacanjaPluginTip;
	}

	public void setVrstaPlacanjaPluginTip(Integer vrstaPlacanjaPluginTip) {
		this.vrstaPlacanjaPluginTip = vrstaPlacanjaPluginTip;
	}

	public boolean isVrstaPlacanjaObr() {
		return vrstaPlacanjaObr;
	}

/**
 * The id is not copied and stays -1, and stornoId, plugin type, obr flag and iznosUkljucenUTotal
 * are not copied either. Amounts come through the rounding getters, so the copy holds rounded
 * values. Each detail is cloned and added through addDetalj, so the clones point at this new
 * payment and not at the source.
 */
public NaplataRacuna(NaplataRacuna naplataRacuna) {
    this.racunId = naplataRacuna.getRacunId();
    this.cjenikVrstaNaplateId = naplataRacuna.getCjenikVrstaNaplateId();
    this.total = naplataRacuna.getTotal();
    this.iznosPopust = naplataRacuna.getIznosPopust();
    this.brojGostiju = naplataRacuna.getBrojGostiju();
    this.sredstvoPlacanjaNaziv = naplataRacuna.getSredstvoPlacanjaNaziv();
    this.sredstvoPlacanjaSifra = naplataRacuna.getSredstvoPlacanjaSifra();
    this.stopaPopust = naplataRacuna.getStopaPopust();
    this.popustTip = naplataRacuna.getPopustTip();
    this.redniBroj = naplataRacuna.getRedniBroj();
	this.poslanoVanjskiSustav = naplataRacuna.isPoslanoVanjskiSustav();

    for(DetaljNaplate detaljNaplate: naplataRacuna.getDetalji()) {
      addDetalj(new DetaljNaplate(detaljNaplate));
    }

  }
  /**
   * Bill id, total and discount come from the storno bill; payment method, guest count, sequence
   * number, plugin type and the included-in-total flag come from the original payment. A detail is
   * copied only when its name resolves to a DetaljiNaplateEnum whose copyForStorno is true; names
   * that resolve to nothing are dropped.
   */
  public NaplataRacuna(NaplataRacuna naplataRacuna, Racun stornoRacun) {
	    this.racunId = stornoRacun.getId();
	    this.cjenikVrstaNaplateId = naplataRacuna.getCjenikVrstaNaplateId();
	    this.total = stornoRacun.getTotal();
        this.iznosPopust = stornoRacun.getIznosPopust();
	    this.brojGostiju = naplataRacuna.getBrojGostiju();
	    this.sredstvoPlacanjaNaziv = naplataRacuna.getSredstvoPlacanjaNaziv();
	    this.sredstvoPlacanjaSifra = naplataRacuna.getSredstvoPlacanjaSifra();
	    this.stopaPopust = stornoRacun.getStopaPopust();
	    this.popustTip = stornoRacun.getPopustTip();
	    this.redniBroj = naplataRacuna.getRedniBroj();
	    this.iznosUkljucenUTotal = naplataRacuna.isIznosUkljucenUTotal();
	    this.vrstaPlacanjaPluginTip = naplataRacuna.getVrstaPlacanjaPluginTip();
	    
	    for(DetaljNaplate detaljNaplate: naplataRacuna.getDetalji()) {
	      DetaljiNaplateEnum detaljNaplateEnum = DetaljiNaplateEnum.getByName(detaljNaplate.getNaziv());
	      if(Objects.nonNull(detaljNaplateEnum) && detaljNaplateEnum.getCopyForStorno()) {
	    	  addDetalj(new DetaljNaplate(detaljNaplate));
	      }
	    }
	    
		//na storno racun podaci o redniBroju stornira racuna
		if(null != stornoRacun.getRedniBrojRacuna()) {
			// Requires REDNI_BROJ_RACUNA to be among the copied details, since its value is read
			// after the lookup. The original number moves to REDNI_BROJ_STORNIRANOG_RACUNA and the
			// storno bill's number goes to REDNI_BROJ_STORNO_RACUNA.
			DetaljNaplate redniBrojDetalj = getDetaljById(DetaljiNaplateEnum.REDNI_BROJ_RACUNA.getName());
			removeDetalj(redniBrojDetalj);
			addDetalj(new DetaljNaplate(DetaljiNaplateEnum.REDNI_BROJ_STORNIRANOG_RACUNA.getName(), redniBrojDetalj.getVrijednost()));
			addDetalj(new DetaljNaplate(DetaljiNaplateEnum.REDNI_BROJ_STORNO_RACUNA.getName(), stornoRacun.getRedniBrojRacuna().toString()));
			
			// Requires GODINA_RACUNA to have been copied. The order matters: the old year is read
			// and saved as GODINA_STORNIRANOG_RACUNA before the entry is detached, and only then
			// is GODINA_RACUNA added again with the storno bill's year.
			DetaljNaplate godinaOriginalnogRacunaDetalj   = getDetaljById(DetaljiNaplateEnum.GODINA_RACUNA.getName());
			addDetalj(new DetaljNaplate(DetaljiNaplateEnum.GODINA_STORNIRANOG_RACUNA.getName(), godinaOriginalnogRacunaDetalj.getVrijednost()));
			removeDetalj(godinaOriginalnogRacunaDetalj);			
			addDetalj(new DetaljNaplate(DetaljiNaplateEnum.GODINA_RACUNA.getName(), String.valueOf(stornoRacun.getGodina())));
		}

		// For prepaid bills the card amount shown on the storno becomes the remaining card amount.
		// This runs only when both IZNOS_NA_KARTICI and PREOSTALI_IZNOS_NA_KARTICI were copied.
		if(stornoRacun.isPrepaid()) {
			DetaljNaplate iznosNaKartici = getDetaljById(DetaljiNaplateEnum.IZNOS_NA_KARTICI.getName());
			DetaljNaplate preostaliIznosNaKartici = getDetaljById(DetaljiNaplateEnum.PREOSTALI_IZNOS_NA_KARTICI.getName());
			if(null != iznosNaKartici && null != preostaliIznosNaKartici) {
				iznosNaKartici.setVrijednost(preostaliIznosNaKartici.getVrijednost());				
			}
		}
	  }
  
  /**
   * Besides building the storno copy, it records the cancelled payment's id as stornoId. That
   * makes the result a storno payment and keeps it from being equal to a payment with the same
   * bill and payment type.
   */
  public static NaplataRacuna createPromjenaSredstvaNaplateStorno(NaplataRacuna naplataRacuna, Racun stornoRacun) {
      NaplataRacuna stornoNaplata = new NaplataRacuna(naplataRacuna, stornoRacun);
      stornoNaplata.setStornoId(naplataRacuna.getId());
      return stornoNaplata;
  }

  /**
   * Overwrites only the guest count, the discount fields (already rounded by the source getters)
   * and those details flagged as common. Each common detail replaces any entry of the same name
   * with a fresh copy of its name and value. Details that are not common, totals and the payment
   * method are left untouched.
   */
  public void syncronizeNaplata(NaplataRacuna originalNaplata) {
	  this.brojGostiju 		= originalNaplata.getBrojGostiju();
      this.iznosPopust 		= originalNaplata.getIznosPopust();
      this.stopaPopust 		= originalNaplata.getStopaPopust();
      this.popustTip    	= originalNaplata.getPopustTip();
      
      for(DetaljNaplate detaljNaplate: originalNaplata.getDetalji()) {
    	  if(detaljNaplate.getCommonDetalj()) {
    		  removeDetalj(detaljNaplate.getNaziv());
    		  addDetalj(new DetaljNaplate(detaljNaplate.getNaziv(), detaljNaplate.getVrijednost()));
    	  }
      }
  }

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public void setId(Long id) {
    this.id = id;
  }

  @Override
  public Long getRacunId() {
    return racunId;
  }

  @Override
  public void setRacunId(Long racunId) {
    this.racunId = racunId;
  }

  public Long getCjenikVrstaNaplateId() {
    return cjenikVrstaNaplateId;
  }

  public void setCjenikVrstaNaplateId(Long cjenikVrstaNaplateId) {
    this.cjenikVrstaNaplateId = cjenikVrstaNaplateId;
  }

  public int getBrojGostiju() {
    return brojGostiju;
  }

  public void setBrojGostiju(int brojGostiju) {
    this.brojGostiju = brojGostiju;
  }

  public Set<DetaljNaplate> getDetalji() {
    return detalji;
  }

  public void setDetalji(Set<DetaljNaplate> detalji) {
    this.detalji = detalji;
  }

  /**
   * Keeps the same set instance and adds the given entries as they are, with no owner assignment
   * and no check for duplicate names.
   */
  public void updateDetalji(Set<DetaljNaplate> detalji) {
    this.detalji.clear();
    this.detalji.addAll(detalji);
  }

  /**
   * The owner is set before the entry goes in, and any entry with the same name is removed first,
   * so adding twice under one name replaces the value. The replaced entry keeps its old owner
   * reference.
   */
  public void addDetalj(DetaljNaplate detalj) {
    detalj.setNaplataRacuna(this);
    removeDetalj(detalj.getNaziv());
    detalji.add(detalj);
  }

  /**
   * The entry must not be null, because its owner is cleared after removal.
   */
  public void removeDetalj(DetaljNaplate detalj) {
    detalji.remove(detalj);
    detalj.setNaplataRacuna(null);
  }

  /**
   * Linear scan that removes only the first entry whose name matches; naziv must not be null. The
   * nasao flag is needed because detaljNaplate ends up holding the last entry visited even when no
   * name matched.
   */
  public void removeDetalj(String naziv) {
    DetaljNaplate detaljNaplate = null;
    boolean nasao = false;
    for(DetaljNaplate naplate: detalji) {
      detaljNaplate = naplate;
      if (naziv.equals(detaljNaplate.getNaziv())) {
        nasao = true;
        break;
      }
    }

    if (nasao && null != detaljNaplate) {
      detalji.remove(detaljNaplate);
    }
  }

  /**
   * Compares only the price-list payment type id, the bill id and stornoId. Two payments of the
   * same bill and type with no stornoId are therefore equal whatever their totals or details, and
   * a HashSet keeps only one of them.
   */
  @Override
  public boolean equals(Object o) {
    if(this == o) {
      return true;
    }

    if(!(o instanceof NaplataRacuna)) {
      return false;
    }

    NaplataRacuna naplataRacuna = (NaplataRacuna) o;

    if(cjenikVrstaNaplateId != null ? !cjenikVrstaNaplateId.equals(naplataRacuna.cjenikVrstaNaplateId) :
        naplataRacuna.cjenikVrstaNaplateId != null) {
      return false;
    }

    if(racunId != null ? !racunId.equals(naplataRacuna.racunId) : naplataRacuna.racunId != null) {
      return false;
    }
    
    if(Objects.nonNull(stornoId) ? !stornoId.equals(naplataRacuna.stornoId): Objects.nonNull(naplataRacuna.stornoId)) {
    	return false; 
    }

    return true;
  }

  @Override
  public int hashCode() {
    // stornoId's hash is added after the multiply rather than folded in. Example: racunId 10,
    // cjenikVrstaNaplateId 3 and stornoId 7 give 29*10+3+7 = 300, and with no stornoId the result
    // is 293.
    int result = racunId != null ? racunId.hashCode() : 0;
    result = 29 * result + (cjenikVrstaNaplateId != null ? cjenikVrstaNaplateId.hashCode() : 0)
    		            + (Objects.nonNull(stornoId) ? stornoId.hashCode() : 0);
    return result;
  }

  /**
   * A null name throws IllegalArgumentException; a name with no matching entry returns null. When
   * names repeat, the first entry the iteration meets is returned.
   */
  public DetaljNaplate getDetaljById(String detalj) {
    if (null == detalj) {
      throw new IllegalArgumentException();
    }

    for (DetaljNaplate detaljNaplate : detalji) {
      if (detaljNaplate.getNaziv().equals(detalj)) {
        return detaljNaplate;
      }
    }

    return null;
  }
  
  /**
   * Same lookup rules as getDetaljById, but it returns the entry's value string.
   */
  public String getDetaljVrijednostById(String detalj) {
    if (null == detalj) {
      throw new IllegalArgumentException();
    }

    for (DetaljNaplate detaljNaplate : detalji) {
      if (detaljNaplate.getNaziv().equals(detalj)) {
        return detaljNaplate.getVrijednost();
      }
    }

    return null;
  }

  /**
   * Never throws on a null name: both a null name and a missing entry give an empty string instead
   * of null.
   */
  public String getDetaljVrijednostByIdWithNoException(String detalj) {
    if (Objects.isNull(detalj)) {
      return "";
    }
    String detaljVrijednost = detalji.stream().filter(dn -> dn.getNaziv().equals(detalj)).map(DetaljNaplate::getVrijednost).findFirst().orElse("");
    return detaljVrijednost;
  }
  
  @Override
  public boolean updateNeeded(Object o) {
    // Always reports that an update is needed, whatever object is passed.
    return true;
  }

  /**
   * Unsupported: the gas id is always the record id and cannot be set separately.
   */
  @Override
  public void setGasId(Long gasId) {
    throw new NotImplementedException();
  }

  @Override
  public Long getGasId() {
    return id;
  }

  /**
   * Does nothing; isAktivno always returns true and setAktivno throws, so the record cannot be
   * deactivated.
   */
  @Override
  public void deactivate() {

  }

  @Override
  public boolean isAktivno() {
    return true;
  }

  @Override
  public void setAktivno(boolean aktivno) {
    throw new NotImplementedException();
  }

  public String getSredstvoPlacanjaNaziv() {
    return sredstvoPlacanjaNaziv;
  }

  public void setSredstvoPlacanjaNaziv(String sredstvoPlacanjaNaziv) {
    this.sredstvoPlacanjaNaziv = sredstvoPlacanjaNaziv;
  }

  public String getSredstvoPlacanjaSifra() {
    return sredstvoPlacanjaSifra;
  }

  public void setSredstvoPlacanjaSifra(String sredstvoPlacanjaSifra) {
    this.sredstvoPlacanjaSifra = sredstvoPlacanjaSifra;
  }

  public PopustTip getPopustTip() {
    return popustTip;
  }

  /**
   * Returns null when no discount type is set, so a null round-trips through the string form.
   */
  public String getPopustTipString() {
    PopustTip popustTip = getPopustTip();
    return null == popustTip ? null : popustTip.name();
  }

  public void setPopustTipString(String popustTipString) {
    // An unknown name makes PopustTip.valueOf throw IllegalArgumentException, and a null name
    // throws NullPointerException.
    popustTip = PopustTip.valueOf(popustTipString);
  }

  public void setPopustTip(PopustTip popustTip) {
    this.popustTip = popustTip;
  }

  public BigDecimal getStopaPopust() {
    return iznosRounder.round(stopaPopust);
  }

  public void setStopaPopust(BigDecimal stopaPopust) {
    this.stopaPopust = stopaPopust;
  }

  public BigDecimal getIznosPopust() {
    return iznosRounder.round(iznosPopust);
  }

  /**
   * Returns null instead of a zero discount. Both sides are rounded first because
   * BigDecimal.equals also compares scale. Example: a stored 0 compares equal to rounded zero and
   * gives null, while 5 gives its rounded value.
   */
  public BigDecimal getJasperIznosPopust() {
    BigDecimal result = iznosRounder.round(iznosPopust);
    return result.equals(iznosRounder.round(BigDecimal.ZERO)) ? null : result;
  }
  
  public void setIznosPopust(BigDecimal iznosPopust) {
    this.iznosPopust = iznosPopust;
  }

  public BigDecimal getTotal() {
    return iznosRounder.round(total);
  }

  public void setTotal(BigDecimal total) {
    this.total = total;
  }


  public void setEftPosNaziv(String eftPosNaziv) {
    this.eftPosNaziv = eftPosNaziv;
  }

  public String getEftPosNaziv() {
    return eftPosNaziv;
  }

  /**
   * True only for a non-null name of two or more characters. Example: the default "" and "A" give
   * false, and "AB" gives true.
   */
  public boolean isZaEftnaplatu() {
    return null != eftPosNaziv && eftPosNaziv.length() >= 2;
  }

  public void setStornoEftTransactionId(String stornoEftTransactionId) {
    this.stornoEftTransactionId = stornoEftTransactionId;
  }

  public String getStornoEftTransactionId() {
    return stornoEftTransactionId;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("NaplataRacuna");
    sb.append("{brojGostiju=").append(brojGostiju);
    sb.append(", id=").append(id);
    sb.append(", racunId=").append(racunId);
    sb.append(", cjenikVrstaNaplateId=").append(cjenikVrstaNaplateId);
    sb.append(", detalji=").append(detalji.size());
    sb.append(", sredstvoPlacanjaNaziv='").append(sredstvoPlacanjaNaziv).append('\'');
    sb.append(", sredstvoPlacanjaSifra='").append(sredstvoPlacanjaSifra).append('\'');
    sb.append(", popustTip=").append(popustTip);
    sb.append(", stopaPopust=").append(stopaPopust);
    sb.append(", iznosPopust=").append(iznosPopust);
    sb.append(", total=").append(total);
    sb.append(", eftPosNaziv=").append(eftPosNaziv);
    sb.append('}');
    return sb.toString();
  }
 
  /**
   * Storing external-system data also marks the payment as coming from the external system;
   * setFromVanjskiSustav can clear that flag afterwards.
   */
  public void setVanjskiSustavDataObj(  Serializable vanjskiSustavDataObj, String sifraCjenikaZaPromjenu ) {
  	this.vanjskiSustavDataObj = vanjskiSustavDataObj;
  	this.sifraCjenikaZaPromjenu = sifraCjenikaZaPromjenu;
  	setFromVanjskiSustav(true);
  }

  public Serializable getVanjskiSustavDataObj() {
  	return this.vanjskiSustavDataObj;
  }
  
  public void setFromVanjskiSustav(boolean isFromVanjskiSustav){
  	this.fromVanjskiSustav = isFromVanjskiSustav;
  }

  public boolean isFromVanjskiSustav(){
  	return fromVanjskiSustav;
  }
  
  public String getSifraCjenikaZapromjenu() {
	  return this.sifraCjenikaZaPromjenu;
  }
  
  public void setSifraCjenikaZaPromjenu(String sifraCjenikaZaPromjenu) {
	  this.sifraCjenikaZaPromjenu = sifraCjenikaZaPromjenu;
  }
  
  public int getRedniBroj() {
    return redniBroj;
  }

  public void setRedniBroj(int redniBroj) {
    this.redniBroj = redniBroj;
  }
  
  public boolean isPoslanoVanjskiSustav() {
		return poslanoVanjskiSustav;
  }

   public void setPoslanoVanjskiSustav(boolean poslanoVanjskiSustav) {
	this.poslanoVanjskiSustav = poslanoVanjskiSustav;
  }

   public void setSubtotals(Subtotals subtotals) {
		this.subtotals = subtotals;
	}

   public Subtotals getSubtotals() {
	return subtotals;
}
   
    public boolean isIznosUkljucenUTotal() {
		return iznosUkljucenUTotal;
	}

	public void setIznosUkljucenUTotal(boolean iznosUkljucenUTotal) {
		this.iznosUkljucenUTotal = iznosUkljucenUTotal;
	}

	/**
	 * Uses only the passed entry's name and reads this payment's own value for it. A null entry, a
	 * missing name or an empty value gives null, and a non-numeric value throws
	 * NumberFormatException.
	 */
	public BigDecimal getDetaljVrijednosAsBigDecimal(DetaljNaplate detalj) {		
		if(Objects.isNull(detalj)) {
			return null;
		}
		
		String detaljString = getDetaljVrijednostById(detalj.getNaziv());       
		return UtilitiesText.isNullOrEmpty(detaljString) ? null : new BigDecimal(detaljString);
	}

	/**
	 * Same lookup as the BigDecimal variant; the value must parse as an int, otherwise
	 * NumberFormatException is thrown.
	 */
	public Integer getDetaljVrijednosAsInteger(DetaljNaplate detalj) {		
		if(Objects.isNull(detalj)) {
			return null;
		}
		
		String detaljString = getDetaljVrijednostById(detalj.getNaziv());       
		return  UtilitiesText.isNullOrEmpty(detaljString) ? null : Integer.valueOf(Integer.parseInt(detaljString));
	}
	
	
	/**
	 * Returns null for a null enum or a missing entry; the conversion itself is left to the
	 * entry's getLongValue.
	 */
	public Long getDetaljVrijednostAsLong(DetaljiNaplateEnum detaljiNaplateEnum) {
		if(Objects.isNull(detaljiNaplateEnum))
			return null;
		
		DetaljNaplate detaljNaplate = getDetaljById(detaljiNaplateEnum.getName());
		return Objects.nonNull(detaljNaplate)? detaljNaplate.getLongValue() : null;
	}
	
	public void setStornoId(Long stornoId) {
		this.stornoId = stornoId;
	}
	
	public Long getStornoId() {
		return this.stornoId;
	}
	
	/**
	 * A payment counts as a storno exactly when stornoId is set, which
	 * createPromjenaSredstvaNaplateStorno or setStornoId does.
	 */
	public boolean isStornoNaplata(){
		return Objects.nonNull(stornoId);
	}
}
