package hr.taltalix.pos.data;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.orderman.OrdermanApplicationServer;

import java.math.BigDecimal;

public class StavkaZaRazdvajanje implements Comparable<StavkaZaRazdvajanje> {

	/**
	 * Stavka računa.
	 */
	private Stavka stavka;
	
	/**
	 * Broj računa na koji se prebacuje stavka. 
	 */
	private int racun = 1;
	
	/**
	 * Količina artikla koji se prebacuje na ovaj račun.
	 */
	private BigDecimal kolicina;

	public StavkaZaRazdvajanje(Stavka stavka) {
		// Defaults to splitting off the item's whole current quantity.
		this(stavka, stavka.getKolicina());
	}
	
	public StavkaZaRazdvajanje(Stavka stavka, BigDecimal kolicina) {
		
		this.stavka = stavka;
		this.kolicina = kolicina;
	}

	/**
	 * Vraća originalnu stavku računa.
	 * @return
	 *		originalna stavka računa
	 */
	public Stavka getStavka() {
		
		return stavka;
	}

	/**
	 * Postavlja originalnu stavku računa.
	 * @param pStavka
	 *		originalna stavka računa
	 */
	public void setStavka(Stavka pStavka) {
		
		stavka = pStavka;
	}
	
	/**
	 * Vraća naziv stavke računa.
	 * @return
	 *		naziv stavke
	 */
	public String getNaziv() {
		
		// The short name is used only when the server setting is on and the item actually has a
		// non-empty short name.
		if(OrdermanApplicationServer.isUseKraciNazivArtikla() && !UtilitiesText.isNullOrEmpty(stavka.getKraciNaziv())) {
			return stavka.getKraciNaziv();
		}
		return stavka.getNaziv();
	}
	
	/**
	 * Vraća broj računa na koji se artikl prebacuje.
	 * @return 
	 * 		broj računa
	 */
	public int getRacun() {
	
		return racun;
	}
	
	/**
	 * Postavlja broj računa na koji se artikl prebacuje.
	 * @param racun 
	 * 		broj računa
	 */
	public void setRacun(int racun) {
	
		this.racun = racun;
	}
	
	/**
	 * Vraća količinu artikla koji se prebacuje na račun <code>racun</code>.
	 * @return 
	 * 		količina
	 */
	public BigDecimal getKolicina() {
	
		return kolicina;
	}
	
	/**
	 * Postavlja količinu artikla koji se prebacuje na račun <code>racun</code>.
	 * @param kolicina 
	 * 		količina
	 */
	public void setKolicina(BigDecimal kolicina) {
	
		this.kolicina = kolicina;
	}
	
	/**
	 * Smanjuje količinu trenutne stavke računa sa novim smanjenjem.
	 * @param kolicina
	 */
	public void subtractKolicina(BigDecimal kolicina) {
		
		// Subtracts in place; the result is not held at or above zero here.
		setKolicina(this.kolicina.subtract(kolicina));
	}
	
	/**
	 * Vraća <code>true</code> ukoliko su ispunjeni uvjeti da je točka razdvajanja valjana, <code>false</code> inače.
	 * Razdvajanje računa nije dopušteno 
	 * <ul>
	 * <li>kod stavki koje imaju povratnu naknadu</li>
	 * <li>nije dopušteno prebaciti više količine od trenutno raspoložive na stavci računa</li>
	 * <li>ukoliko se ukupna količina trenutne stavke računa prebacije na novi račun br. 2</li>
	 * <li>ukoliko nije unesena količina veća od nule</li>
	 * </ul>
	 * @param kolicina
	 * 		količina koja se prebacuje na račun br. 2
	 * @return
	 * 		<code>true</code> ukoliko je točka razdvajanja valjana, <code>false</code> inače.
	 */
	public boolean isValid(final BigDecimal kolicina) {
		
		// Valid only if 0 < kolicina < current quantity and the item's return-fee amount is not
		// above zero. Moving the whole quantity is rejected, so with 3 on the item, 2 passes and 3
		// fails.
		return BigDecimal.ZERO.compareTo(kolicina) < 0 && (getKolicina().compareTo(kolicina) > 0) 
			&& stavka.getIznosPovratnaNaknada().compareTo(BigDecimal.ZERO) <= 0;
	}
	
	public Stavka getNewStavka() {
		
		// The copy gets id -1 and no invoice link, so it is not tied to the source row or invoice.
		// It carries only this split's quantity.
		Stavka stavka = new Stavka(this.stavka);
		stavka.setId(-1L);
		stavka.setRacunId(null);
		stavka.setKolicina(kolicina);
		
		
		return stavka;
		
	}

	/**
	 * Uspoređuje dvije stavke po nazivu, npr. za sortiranje liste sa {@link java.util.Collections#sort(java.util.List)}.
	 * @param o
	 * 		stavka računa
	 */
	@Override
	public int compareTo(StavkaZaRazdvajanje o) {

		// Sorts by the full name, not the short name getNaziv may return.
		return stavka.getNaziv().compareTo(o.getStavka().getNaziv());
	}
}
