/*
 * Turns a bill into JasperReports rows: setRacun and the two print-flag setters each rebuild the
 * row list through fill(), which asks StavkaService for the bill's valid items, drops side-dish
 * items unless they are to be printed, and looks up each item's article through
 * ArtikalCjenikaService. next() then walks the rebuilt list once, and getFieldValue() maps a
 * report field name to a value of the current item. Both services must be set before a non-null
 * bill is set, because setting the bill loads the rows at once.
 */
package hr.taltalix.pos.print;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedList;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * JasperReports data source with one row per valid item of the bill (the row joins the item with
 * its article and, when sequences are printed, its sequence as the group). Side-dish items are
 * left out unless they are printed on the bill. setRacun reads the rows.
 */
public class RacunDataSource implements JRDataSource {

	/**
	 * One row: the item, its article and its group.
	 */
	public static class Joiner {
		private final Stavka stavka;
		private final Artikal artikal;
		private final String grupa;

		public Joiner(Stavka stavka, Artikal artikal, String grupa) {
			this.stavka = stavka;
			this.artikal = artikal;
			this.grupa = grupa;
		}

		public Stavka getStavka() {
			return stavka;
		}

		public Artikal getArtikal() {
			return artikal;
		}

		public String getGrupa() {
			return grupa;
		}

		public BigDecimal getKolicina() {
			return stavka.getKolicina();
		}

		public BigDecimal getJedinicnaCijena() {
			return stavka.getJedinicnaCijena();
		}

		public BigDecimal getIznos() {
			return stavka.getIznos();
		}
	}

	protected StavkaService stavkaService;
	protected ArtikalCjenikaService artikalCjenikaService;
	protected Racun racun;
	protected LinkedList<Joiner> lista = new LinkedList<Joiner>();
	private boolean ispisSlijedova;
	private boolean ispisPrilogaNaRacunu;
	private Iterator<Joiner> iterator;
	private Joiner current;

	public void setIspisSlijedova(boolean ispisSlijedova) {
		this.ispisSlijedova = ispisSlijedova;
		fill();
	}

	public void setIspisPrilogaNaRacunu(boolean ispisPrilogaNaRacunu) {
		this.ispisPrilogaNaRacunu = ispisPrilogaNaRacunu;
		fill();
	}

	public void setRacun(Racun racun) {
		this.racun = racun;
		fill();
	}

	private void fill() {
		// A fresh list, so rows from an earlier bill or flag setting never remain; with a null
		// bill it stays empty and next() returns false at once.
		lista = new LinkedList<Joiner>();
		if (null != racun) {
			try {
				for (Stavka stavka : stavkaService.findValidneStavke(racun)) {
					// Boolean.TRUE.equals treats a null side-dish flag as a normal item, so only
					// items marked true are dropped, and only while ispisPrilogaNaRacunu is false.
					if (Boolean.TRUE.equals(stavka.isPrilogStavke()) && !ispisPrilogaNaRacunu) {
						continue;
					}
					ArtikalCjenika artikalCjenika = artikalCjenikaService.findById(stavka.getArtikalCjenikaId());
					Artikal artikal = null == artikalCjenika ? null : artikalCjenika.getArtikal();
					// The article is null when no price-list entry is found for the item; the
					// group is the item's sequence only when ispisSlijedova is set, otherwise
					// null.
					lista.add(new Joiner(stavka, artikal, ispisSlijedova ? stavka.getSlijed() : null));
				}
			} catch (ServiceException e) {
				// A failing service call comes out of whichever setter triggered the load as an
				// unchecked exception.
				throw new IllegalStateException(e.getMessage(), e);
			}
		}
		// A new iterator restarts the rows, so calling any of the three setters while a report is
		// reading starts it again from the first row.
		iterator = lista.iterator();
		current = null;
	}

	@Override
	public boolean next() throws JRException {
		if (null == iterator || !iterator.hasNext()) {
			return false;
		}
		current = iterator.next();
		return true;
	}

	@Override
	public Object getFieldValue(JRField jrField) throws JRException {
		// Valid only after next() has returned true; before that current is null.
		Stavka stavka = current.getStavka();
		String name = jrField.getName();
		if ("Grupa".equals(name)) {
			return current.getGrupa();
		}
		if ("Stavka".equals(name)) {
			return stavka.getNaziv();
		}
		if ("Kolicina".equals(name)) {
			return stavka.getKolicina();
		}
		if ("CijenaNumber".equals(name)) {
			return stavka.getJedinicnaCijena();
		}
		if ("CijenaIliPostotakStr".equals(name)) {
			// An item with a bill percentage shows that percentage with two decimals and a % sign;
			// any other item shows its unit price with two decimals.
			return null != stavka.getPostotakRacuna() ? TextFormatter.getCurrency(stavka.getPostotakRacuna(), 2) + "%"
					: TextFormatter.getCurrency(stavka.getJedinicnaCijena(), 2);
		}
		if ("Iznos".equals(name)) {
			return stavka.getIznos();
		}
		if ("StopaPopust".equals(name)) {
			return stavka.getStopaPopust();
		}
		if ("OznakaPopust".equals(name)) {
			// signum ignores scale, so a discount rate of 0.00 gives an empty mark, just as a null
			// rate does.
			return null != stavka.getStopaPopust() && stavka.getStopaPopust().signum() != 0 ? "%" : "";
		}
		if ("HasSpecificPopust".equals(name)) {
			return stavka.hasStavkaSpecificPopust();
		}
		if ("PoreznaOznaka".equals(name)) {
			return stavka.getPoreznaOznaka();
		}
		// Field names in the report must match one of the names above exactly; any other name
		// makes the fill fail with JRException.
		throw new JRException("Nepoznato polje: " + name);
	}

	public void setStavkaService(StavkaService stavkaService) {
		this.stavkaService = stavkaService;
	}

	public void setArtikalCjenikaService(ArtikalCjenikaService artikalCjenikaService) {
		this.artikalCjenikaService = artikalCjenikaService;
	}
}
